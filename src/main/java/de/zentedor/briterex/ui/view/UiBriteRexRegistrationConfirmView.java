/*
 * Confirms a registration: a click on its confirm button checks the paired data view's form, sends
 * the filled-in user data as a request and, on a successful answer, saves the login and closes the
 * host activity. Texts come from layout attributes read once in the constructor, which also finds
 * the child views and registers this view for clicks and host lifecycle callbacks. setDataView
 * must be called before clicks do anything. registrationTask ties each answer to the latest
 * request, because onResult ignores any other task.
 */
package de.zentedor.briterex.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.api.ApiLoader;
import app.api.UserSession;
import app.download.ConnectionLoader;
import app.download.ResultListener;
import app.ui.FragmentCallbacks;
import app.briterex.BriteRexLogin;
import app.briterex.res.Layouts;
import app.briterex.res.Styleables;
import res.ViewIds;
import app.text.StringOrResText;
import app.util.Assertions;
import app.util3.PairConsumer;
import app.xml.state.UserStateElement;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtil;
import qrcode.MemberQr;

import java.util.concurrent.atomic.AtomicReference;

public final class UiBriteRexRegistrationConfirmView extends
    InflatingLayout
    implements View.OnClickListener, FragmentCallbacks.CreateListener, ResultListener {

  private static final int[] styleAttrs2 =
      Styleables.confirmView;

  /**
   * Captured from the data view when a request is sent and saved only after a successful answer;
   * null before the first valid click.
   */
  private String loginName;
  private String password;
  private Button confirmButton;
  private TextView detailView;
  private View progressView;
  /**
   * Told RESULT_CANCELED as soon as it is set and RESULT_OK once an account is created.
   */
  private PairConsumer<View, Integer> resultListener;
  private UiBriteRexRegistrationDataView dataView;
  private StringOrResText successAction;
  private String furtherUrlCode;
  /**
   * The only task whose result is acted on; replaced on each valid click and interrupted by
   * resetProgress.
   */
  private ApiLoader<MemberQr, UserStateElement> registrationTask;

  public UiBriteRexRegistrationConfirmView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = obtainOwnStyledArray(attrs, styleAttrs2);
    this.readLayoutAttributes(a);
  }

  private final void readLayoutAttributes(TypedArray a) {
    String confirmText = null;
    String detailText = null;
    StringOrResText successText = null;
    try {
      if (a != null) {
        int aCount = a.getIndexCount();
        for (int i = 0; i < aCount; i++) {
          int attr = a.getIndex(i);
          if (attr == Styleables.confirmViewConfirmText) {
            confirmText = a.getString(attr);
          } else if (attr == Styleables.confirmViewDetailText) {
            detailText = a.getString(attr);
          } else if (attr == Styleables.confirmViewSuccessAction) {
            successText = StringOrResText.fromTypedArray(a, attr);
          } else if (Assertions.ENABLED) {
            Assertions.expectNotSame(this, "Unhandled Index: " + attr);
          }
        }
      }
    } finally {
      // Recycled in finally so the array is released even when reading an attribute throws; only
      // the copied values are used afterwards.
      if (a != null) {
        a.recycle();
      }

    }

    this.detailView = (TextView) findViewInternal(ViewIds.detailText);
    this.confirmButton = (Button) findViewInternal(ViewIds.confirmButton);
    this.progressView = findViewInternal(ViewIds.progressView);
    this.setConfirmTexts(confirmText, detailText, successText);
    ViewUtil.setClickListener(this, this.confirmButton);
    BaseActivity activity = ViewUtil.getHostActivity(this.getContext());
    if (activity != null) {
      activity.addLifecycleCallback(this);
    }
    this.resetProgress();
  }

  private final void setNewAccount(boolean acountCreated) {
    this.saveAccount(this.getContext(), acountCreated, this.loginName,
        this.password);
    // The listener hears only success here; a failure leaves the RESULT_CANCELED it got when it
    // was set.
    if (acountCreated && this.resultListener != null) {
      this.resultListener.accept(this, Activity.RESULT_OK);
    }
  }

  /**
   * Writes nothing when accountExists is false; otherwise stores the name, the password and the
   * saved flag in the login data and persists the session.
   */
  public static final void saveAccount(final Context context,
      boolean accountExists, String loginName, String password) {
    if (accountExists) {
      UserSession session = BriteRexLogin.getInstance(context);
      session.getLoginData().setLoginName(loginName).setPassword(context,
          password).setPasswordSaved(true);
      session.persist(context);
    }
  }

  private static final void setTextOrHide(final TextView view,
      final String text) {
    ViewUtil.setVisible(view, text != null);
    ViewUtil.setTextSafe(view, text);
  }

  @Override
  protected final int getLayoutId() {
    return Layouts.registrationConfirmView;
  }

  private final void resetProgress() {
    ViewUtil.setVisibleOrGone(false, this.progressView);
    ConnectionLoader task = this.registrationTask;
    if (task != null) {
      task.interrupt();
    }
  }

  @Override
  public final void onResult(Object task, final boolean wasSuccess) {
    // Answers from a task replaced by a later click are ignored, as are all answers when no
    // activity can be found.
    if (task != null && task == this.registrationTask) {
      Activity activity = ViewUtil.getActivity(getContext());
      if (activity != null) {
        // Only hiding the progress and finishing go through runOnUiThread; saving the account and
        // showing the success action run on the calling thread.
        activity.runOnUiThread(new Runnable() {
          @Override
          public final void run() {
            resetProgress();
          }
        });
        this.setNewAccount(wasSuccess);
        if (wasSuccess) {
          if (this.successAction != null) {
            this.successAction.showIn(activity, 1);
          }

          activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
              activity.finish();
            }
          });
        }
      }
    }
  }

  @Override
  public final void onClick(View v) {
    if (v != null) {
      // Nothing happens unless a data view is set and its form validates; on a failed validation
      // this method does nothing further.
      if (v == this.confirmButton &&
          this.dataView != null && this.dataView.validateForm()) {
        // Interrupts any earlier request before its successor is built; the identity check in
        // onResult covers an old answer that still arrives.
        this.resetProgress();
        ViewUtil.setVisible(this.progressView, true);
        MemberQr profileResponse = new MemberQr(
            this);
        profileResponse.useMemberTag(this).addMemberCode(this, this.furtherUrlCode);
        // Out-parameters: fillRegistration puts the trimmed login name and password here while
        // filling the request's user.
        AtomicReference loginNameRef = new AtomicReference();
        AtomicReference passwordRef = new AtomicReference();
        this.dataView.fillRegistration(profileResponse.getUser(), loginNameRef,
            passwordRef);
        this.loginName = (String) loginNameRef.get();
        this.password = (String) passwordRef.get();
        this.registrationTask = new ApiLoader<>(this.getContext(),
            UserStateElement.class);
        this.registrationTask.setRequest(profileResponse);
        this.registrationTask.setListener(this);
        this.registrationTask.start();
      }

    }
  }

  public final void setDataView(
      UiBriteRexRegistrationDataView uiBriteRexRegistrationDataView) {
    this.dataView = uiBriteRexRegistrationDataView;
  }

  public final void setFurtherUrlCode(final String furtherUrlCode) {
    this.furtherUrlCode = furtherUrlCode;
  }

  public final void setOnResultListener(
      PairConsumer<View, Integer> resultListener) {
    this.resultListener = resultListener;
    // Reports a cancel right away, so the listener's last value stays RESULT_CANCELED until an
    // account is created.
    if (resultListener != null) {
      resultListener.accept(this, Activity.RESULT_CANCELED);
    }

  }

  @Override
  public final void onCreate(BaseActivity activity) {
    // Hides the progress view and interrupts any running request when the host reports creation.
    this.resetProgress();
  }

  public final void setConfirmTexts(String confirmText,
      final String detailText,
      final StringOrResText successText) {
    setTextOrHide(this.confirmButton, confirmText);
    setTextOrHide(this.detailView, detailText);
    this.successAction = successText;
  }
}
