/*
 * Shows the QR-code subpage for the logged-in account: it loads the BriteRexLogin model through a
 * retained request, fills the invite, ticket and company views from it, and turns button presses
 * into QR requests. The loaded model is kept in state, and onClick and handleActivityResult read
 * it, so employee, invite and coupon requests do nothing until onItem has run. Request codes tie
 * the flow together: 1 is the limit picker, which leads to a coupon request; 2 is the scanner,
 * which leads to the search subpage; and 3 is that search, whose return closes this page. Each QR
 * request carries a parcelable QrShareAction that is invoked with the result and opens an
 * unlock-code screen labelled for that kind of code.
 */
package app.subpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.ads.ActionHandler;
import app.api.ApiCall;
import app.api.Registrant;
import app.loader.ValueTask;
import app.formatter.IntegerListFormatter;
import app.loader.ParamTask;
import dordetia.ApiCaller;
import dordetia.RequestFactory;
import app.model3.Itinerary;
import app.model3.MediaAsset;
import app.model3.Stop;
import app.picker.PickerBase;
import app.picker.PickerGroup;
import app.briterex.BriteRexLogin;
import app.qrcode2.QrType;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.text.CompositeText;
import app.ui.ExtendedIntent;
import app.ui.screens.SearchSubpageItem;
import app.ui.value.TextValue;
import app.util.AppContext;
import app.util.IntentBuilder;
import app.util.ParcelUtils;
import app.util.PluginScreen;
import app.util2.ArrayUtils;
import app.util2.StringUtils;
import app.util3.ItemConsumer;
import app.util3.PairListener;
import app.xml.state.StoreStateElement;
import qrcode.CouponQr;
import qrcode.TicketQr;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.CsButtonExtended;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.LoadingLayout;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.zxing.ui.CsZxingHistoryView;

public final class QrCodeSubpage extends UiReflectedSubpageActivityItem
	implements View.OnClickListener, ItemConsumer.ItemHandler<BriteRexLogin>
{

	/**
	 * Builds the intent for this page, flags it as a subpage and starts it for a result under the
	 * given key.
	 */
	public static final void start(
		Activity activity,
		int resultKey
	) {
		IntentBuilder ib = UiReflectedSubpageActivityItem
			.createSubpageIntent(activity, QrCodeSubpage.class);
		UiReflectedSubpageActivityItem.markAsSubpage(ib);

		CsBaseActivity.launchForResultWith(activity, resultKey, ib, null);
	}

	@Override
	protected final boolean isSubpageEnabled() {
		return true;
	}

	/**
	 * Limits offered by the limit picker; handleActivityResult maps the picker's value back into
	 * this array, so reordering it changes which limit each row sends.
	 */
	private static final int[] wheelValues =
		new int[] { 1, 2, 3, 4, 5, 10, 15, 20, 25, 30 };

	/**
	 * The loading request is both retained in the saved screen state and attached as a fragment
	 * under this key, so a recreated page reuses the existing request instead of attaching
	 * another.
	 */
	private static final int resultKey = ViewIds.key_primary;

	private static BriteRexLogin loadModel(
		ApiCaller caller,
		AppContext context
	) {
		// Resolves the model through BriteRexLogin.getInstance with the application context rather
		// than the calling context.
		return BriteRexLogin.getInstance(context.getAppContext());
	}

	private static final ValueTask<ApiCaller, BriteRexLogin>
		createLoader(
			AppContext context
		) {
		// Binds loadModel to the given context; onCreate2 passes the thread-safe context here.
		return new ParamTask<>(
			(caller, ctx) -> loadModel(caller, ctx),
			context
		);
	}

	/**
	 * Model delivered to onItem; it stays null until loading finishes, which is why the click and
	 * result handlers check it before use.
	 */
	private BriteRexLogin state = null;

	@Override
	public final void onItem(
		BriteRexLogin item
	) {
		// Receives the loaded model and updates every dependent view; it ends with a history
		// refresh, so the list is filled the first time data arrives, while later refreshes come
		// from onResume2.
		state = item;

		Itinerary itineray = item.getUser();
		Stop firstStop = itineray == null ? null : itineray.getFirstStop();
		// Invitation is only possible when the account has a first stop whose access type is
		// the head's.
		boolean allowInvitation =
			firstStop != null && firstStop.getAccessType().isHead();

		ViewUtils.setVisible(inviteButton, allowInvitation);

		boolean loggedIn = state.hasValidLogin(this);
		boolean hasCode = state.hasUserCode();
		boolean isCompanyUser = itineray != null && itineray.matchesCriteria(this);

		// The ticket view needs both a valid login and an itinerary matching this page's criteria;
		// with a null itinerary, isCompanyUser is false, so showTicket is false too.
		boolean showTicket =
			loggedIn && isCompanyUser;

		// The no-invite hint shows only for a logged-in account that lacks a user code, e.g.
		// loggedIn true and hasCode false.
		ViewUtils.setVisibleOrGone(
			loggedIn && !hasCode,
			noInviteView
		);
		// showTicket picks which of inviteContainer and inviteLayout is shown.
		ViewUtils.showOneOf(
			showTicket,
			inviteContainer,
			inviteLayout
		);

		// Without an itinerary both text views are cleared, and companyCodeView keeps whatever
		// visibility it had before.
		if(itineray == null) {
			infoView.setValue(null);
			valueView.setValue(null);
		} else {
			String first = itineray.describeFirstStop();

			// The company code row appears only when the first stop has a non-empty description.
			ViewUtils.setVisible(companyCodeView, StringUtils.isNotEmpty(first));

			infoView.setValue(
				itineray.formatDescription(
					getContext(),
					0,
					StringIds.text_company_info,
					StringIds.text_company_info_alt
				)
			);
			valueView.setValue(itineray.describeFirstStop());
		}

		refreshHistory();
	}

	/**
	 * Runs an API call behind a progress wrapper showing the request-progress text; every QR
	 * request from this page goes through here.
	 */
	private final void execute(
		ApiCall.ApiCallState<?> call
		) {
		call
			.toWrapper()
			.setPrimaryTextRes(StringIds.text_request_progress)
			.installInto(getContext());
	}


	private CsButtonExtended scanButton;
	private CsButtonExtended employeeButton;
	private CsButtonExtended limitButton;
	private CsButtonExtended inviteButton;

	private View inviteLayout;
	private View noInviteView;
	private View inviteContainer;

	private View companyCodeView;

	private CsTextView infoView;
	private CsTextView valueView;

	private CsZxingHistoryView historyView;

	@Override
	protected final void onCreate2(
		PluginScreen savedInstanceState
	) {
		super.onCreate2(savedInstanceState);

		// Reuses the request saved under resultKey when the screen is being restored; otherwise a
		// new loader request is attached.
		RequestFactory.Request<?, BriteRexLogin> request =
			savedInstanceState == null ?
				null :
				(RequestFactory.Request<?, BriteRexLogin>) savedInstanceState
					.getItem(resultKey);

		if(request == null) {
			request = attachFragment(
				resultKey, RequestFactory.Request.ofFunction(createLoader(getThreadSafeContext()))
				);
		}

		setContentLayout(LayoutIds.subpage_qr_code);

		scanButton = findViewInActivity(ViewIds.btn_scan);
		employeeButton = findViewInActivity(ViewIds.btn_employee);
		limitButton = findViewInActivity(ViewIds.btn_limit);

		inviteButton = findViewInActivity(ViewIds.btn_invite);
		inviteLayout = findViewInActivity(ViewIds.invite_layout);

		inviteContainer = findViewInActivity(ViewIds.invite_container);
		noInviteView = findViewInActivity(ViewIds.no_invite_view);

		companyCodeView = findViewInActivity(ViewIds.company_code_view);

		infoView = findViewInActivity(ViewIds.info_text);
		valueView = findViewInActivity(ViewIds.value_text);

		historyView = findViewInActivity(ViewIds.history_view);

		scanButton.setTextStyle(Typeface.BOLD);

		UiSubpageLayout frame = findViewByClassChecked(UiSubpageLayout.class);

		ViewUtils.setClickListeners(this, scanButton, employeeButton, limitButton, inviteButton);

		// The callback is given this page, which implements the BriteRexLogin item handler, so the
		// loaded data arrives in onItem.
		frame
			.loadContent(
				request,
				new LoadingLayout.LoadTaskCallback<>(this)
			);
	}

	@Override
	public final void onResume2() {
		super.onResume2();

		// History is refreshed on resume only after the model has arrived; before that, onItem
		// does the first refresh.
		if(state != null) {
			refreshHistory();
		}
	}

	private final void refreshHistory() {
		historyView.loadHistory(
				getActivity(),
				ActionHandler.getInstance()
			);
	}

	@Override
	protected final boolean handleActivityResult(int request, int result, ExtendedIntent intent) {
		switch(request) {
			case 1:
				// Case 1 is the limit picker: on OK with a loaded itinerary, the value
				// getColumnExtent(0) returns is used as an index into wheelValues, e.g. 5 gives a
				// limit of 10, and a coupon request for that limit is sent with share action 1.
				if(result == Activity.RESULT_OK) {
					BriteRexLogin state = this.state;

					Itinerary itinerary =
						state == null ?
							null :
							state.getUser();

					if(itinerary != null) {
						PickerBase picker =
							(PickerGroup) CsWheelViewActivity2.findFragment(intent);

						if(picker != null) {
							int limit =
								ArrayUtils.getIntOrZero(
									wheelValues,
									picker.getColumnExtent(0)
								);

							execute(
								new CouponQr.CouponQrHolder(
									itinerary,
									limit
								).withCallback(
									new QrShareAction(1)
								)
							);
						}
					}
				}
				return true;

			case 2:
				// Case 2 follows the scanner, whatever its result, and opens the search subpage
				// from a link with auto-search, under request code 3.
				new SearchSubpageItem.SearchArgs()
					.setFromLink()
					.setAutoSearch()
					.launch(
						getActivity(),
						3
					);
				return true;

			case 3:
				// Case 3 closes this page once the search subpage returns, regardless of its
				// result.
				finishActivity();
				return true;

			default:
				return super.handleActivityResult(request, result, intent);
		}
	}

	@Override
	public final void onClick(
		View _button
	) {
		if(_button == scanButton) {
			// Opens the scanner with the torch, scanner and account-reload flags all set, so its
			// mode value is 1|2|4 = 7; its return arrives as request 2.
			QrScannerSubpage.openScannerOptions(getActivity(), 2, true, true, true);
			return;
		}

		if(_button == employeeButton) {
			// Employee and invite codes both need the model's itinerary; without one the click is
			// ignored.
			Itinerary company =
				state == null ?
					null :
					state.getUser();

			if(company == null) {
				return;
			}

			// Share action 3 carries the profile, so the resulting screen can put the person's
			// name under the employee-code label.
			execute(
				new TicketQr.TicketQrHolder(
					company,
					QrType.qrtEmployee
				).withCallback(
					new QrShareAction(3)
						.withDetails(
							company.getOrCreateProfile()
						)
				)
			);

			return;
		}

		if(_button == limitButton) {
			// Builds a one-column picker over wheelValues with offset 4 and opens it under request
			// 1, where the chosen value becomes the coupon limit.
			PickerGroup group = new PickerGroup();

			group
				.newColumn()
				.addSegment(
					IntegerListFormatter.ofArray(wheelValues)
				)
				.setOffset(4);
			group.getStyle()
				.setResId(StringIds.title_limit_picker);

			CsWheelViewActivity2
				.start(getActivity(), 1, group);
			return;
		}

		if(_button == inviteButton) {
			Itinerary company =
				state == null ?
					null :
					state.getUser();

			if(company == null) {
				return;
			}
			// Same as the employee flow, but with the company-invite type and share action 2,
			// which labels the code as an invite code.
			execute(
				new TicketQr.TicketQrHolder(
					company,
					QrType.qrtCompanyInvite
				).withCallback(
					new QrShareAction(2)
						.withDetails(
							company.getOrCreateProfile()
						))
			);
		}
	}

	/**
	 * Callback attached to a QR request that turns the returned store item into an unlock-code
	 * screen; it can be written into and read back from a Parcel, and its action code picks coupon
	 * (1), invite (2) or employee (3) labels.
	 */
	public static final class QrShareAction
		implements Parcelable, PairListener.PairHandler<Context, StoreStateElement>
	{

		public static final Parcelable.Creator<QrShareAction>
			CREATOR = new Creator<QrShareAction>() {
				@Override
				public final QrShareAction createFromParcel(Parcel source) {
					return new QrShareAction(source);
				}

				@Override
				public final QrShareAction[] newArray(int size) {
					return new QrShareAction[size];
				}
			};

		/**
		 * Action code set by the creating handler; any value other than 1 to 3 makes accept return
		 * without doing anything.
		 */
		private final int action;

		/**
		 * Optional person shown next to invite and employee codes; action 1 does not read it.
		 */
		private Registrant registrant;

		QrShareAction(
			int action
		) {
			this.action = action;
		}

		private QrShareAction(
			Parcel source
		) {
			// Reads fields in the same order writeToParcel writes them, action first and then the
			// registrant; changing one order without the other breaks restoring.
			action = ParcelUtils.readInt(source);

			registrant =
				Registrant.readRegistrant(source);
		}

	    @Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(
				Parcel dest,
				int flags) {
			ParcelUtils.writeInt(dest, action);

			Registrant.writeRegistrant(dest, registrant);
		}

		public final QrShareAction withDetails(
			Registrant registrant
		) {
			this.registrant = registrant;
			return this;
		}

		@Override
		public final void accept(
			Context context,
			StoreStateElement item
		) {
			// Builds the unlock-code state from the store item's value, adds a primary label for
			// the action and a secondary title, then installs it into the given context; a missing
			// store item stops it without showing anything.
			BriteRexUnlockSubpage.UnlockCodeState nextActivity;

			int type;

			switch(action) {
				case 1: {
					MediaAsset coupon = item.getStore();
					if(coupon == null) {
						return;
					}

					nextActivity =
						new BriteRexUnlockSubpage.UnlockCodeState()
							.withCodeText(
								coupon.getValue()
							)
							.withPrimaryLabel(
								TextValue.ofResource(
									StringIds.label_coupon_code
								)
							);

					type = StringIds.title_coupon_code;
					break;
				}
				case 2: {
					MediaAsset coupon = item.getStore();
					if(coupon == null) {
						return;
					}

					nextActivity =
						new BriteRexUnlockSubpage.UnlockCodeState()
							.withCodeText(
								coupon.getValue()
							);

					// With a registrant, the label becomes the invite label, a colon, a line
					// break, then the first name and surname separated by a space.
					nextActivity
						.withPrimaryLabel(
								registrant == null ?
									TextValue.ofResource(
										StringIds.label_invite_code
									) :
									new CompositeText()
											.appendResId(
												StringIds.label_invite_code
											)
											.appendText(
												":\r\n"
											)
											.appendText(
												registrant.getFirstName()
											)
											.appendSpace()
											.appendText(
												registrant.getSurname()
										)
							);

					type = StringIds.title_invite_code;
					break;
				}
				case 3: {
					MediaAsset coupon = item.getStore();
					if(coupon == null) {
						return;
					}

					nextActivity =
						new BriteRexUnlockSubpage.UnlockCodeState()
							.withCodeText(
								coupon.getValue()
							);

					nextActivity
						.withPrimaryLabel(
								registrant == null ?
									TextValue.ofResource(
										StringIds.label_employee_code
									) :
									new CompositeText()
											.appendResId(
												StringIds.label_employee_code
											)
											.appendText(
												":\r\n"
											)
											.appendText(
												registrant.getFirstName()
											)
											.appendSpace()
											.appendText(
												registrant.getSurname()
										)
							);

					type = StringIds.title_employee_code;
					break;
				}

				default: {
					return;
				}
			}

			// The secondary label is the title resource chosen in the switch, e.g.
			// title_coupon_code for action 1.
			nextActivity
				.withSecondaryLabel(
					TextValue.ofResource(type)
				)
				.installInto(context);
		}
	}
}
