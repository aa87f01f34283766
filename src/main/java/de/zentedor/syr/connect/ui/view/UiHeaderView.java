/*
 * Header bar for a subpage. After super(context), initViews looks up the children and styles the
 * back icon, logo, separator, menu icon and next-page text colour from the HeaderConfig. It then
 * sends clicks on back, menu and the next-page hotspot to the single onClick. The next-page action
 * shows an icon or a text: a nonzero setIvNextPage or setTvNextPage hides the other view, and
 * passing 0 collapses the hotspot. When no menu icon is configured, menuButton stays null, which
 * disables its click and lets setTvNextPageIfNoMenu show its text.
 */
package de.zentedor.syr.connect.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import app.settings.HeaderConfig;
import app.settings.SettingsProvider;

import de.zentedor.syr.connect.ui.activity.UiMainpageMenuActivity;
import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtils;

import resources2.LayoutIds;
import res.ViewIds;

/**
 * Header einer Unterseite.
 */
public final class UiHeaderView extends InflatingLayout implements View.OnClickListener {

    /** Next click Listener */
    private OnNextPageClickListener nextPageListener;

    /** Back Button */
    private View backButton;

    /** Menu Button */
    private View menuButton;

    /** Next Page Aktion Hotspot */
    private View nextPageContainer;

    /** Next Page Aktion Text */
    private TextView nextPageTextView;

    /** Next Page Aktion Icon */
    private ImageView nextPageIconView;

    /**
     * Constructor
     *
     * @param context Es wird nur ein Context benötigt, niemals ein AttributeSet.
     */
    public UiHeaderView(final Context context) {
        super(context);

        // A child missing from the layout leaves its field null. onClick rejects a null view
        // first, so a null field never matches a click.
        this.nextPageListener = null;
        this.backButton = null;
        this.menuButton = null;
        this.nextPageContainer = null;
        this.nextPageTextView = null;
        this.nextPageIconView = null;

        this.initViews();
    }

    /**
     * Initialise
     */
    private void initViews() {
        this.backButton = this.findViewById(ViewIds.back_button);

        final ImageView ivSettings = (ImageView) this
                .findViewById(ViewIds.iv_menu);

        this.nextPageContainer = this.findViewById(ViewIds.next_page);

        this.nextPageTextView = (TextView) this
                .findViewById(ViewIds.tv_next_page);

        this.nextPageIconView = (ImageView) this
                .findViewById(ViewIds.iv_next_page);

        final ImageView ivBack = (ImageView) this
                .findViewById(ViewIds.iv_back);

        final ImageView ivLogo = (ImageView) this
                .findViewById(ViewIds.iv_logo);

        final View separator = this
                .findViewById(ViewIds.separator);

        // The HeaderConfig is resolved from this view, and every icon, padding and colour set
        // below comes from it.
        final HeaderConfig headerConfig = SettingsProvider.resolveSubpageConfig(this);

        if (ivBack != null) {
            ViewUtils.setImageResourceSafe(ivBack, headerConfig.getBackIcon());
            final int bottomPadding = headerConfig.getBackBottomPadding();
            // Padding is applied only when nonzero, so a config value of 0 keeps the padding the
            // layout gives the back icon.
            if (bottomPadding != 0) {
                ViewUtils.setPaddingRes(ivBack, 0, 0, 0, bottomPadding);
            }
        }

        if (ivLogo != null) {
            ViewUtils.setImageResourceSafe(ivLogo, headerConfig.getLogoIcon());
            final int leftPadding = headerConfig.getLogoLeftPadding();
            final int verticalPadding = headerConfig.getLogoVerticalPadding();
            // The logo always gets config padding: left from the config, top and bottom both from
            // the vertical value, and right forced to 0.
            ViewUtils.setPaddingRes(ivLogo, leftPadding, verticalPadding, 0, verticalPadding);
        }

        if (separator != null) {
            final Integer separatorColor = headerConfig.getSeparatorColor();
            if (separatorColor != null) {
                separator.setBackgroundColor(separatorColor);
            }
            // A null colour hides the separator, and any colour shows it. So the config alone
            // decides whether the line appears.
            ViewUtils.setVisible(separator, (separatorColor != null));
        }

        final int iconMenuResId;
        // With no menu view the id is 0. That routes the code into the same "no menu" result as a
        // config that returns 0.
        if (ivSettings == null) {
            iconMenuResId = 0;
        } else {
            iconMenuResId = headerConfig.getMenuIcon();
        }
        if (ivSettings != null) {
            if (iconMenuResId == 0) {
                ViewUtils.setVisible(ivSettings, false);
            } else {
                ViewUtils.setImageResourceSafe(ivSettings, iconMenuResId);
            }
        }
        // Example: getMenuIcon() returns 0, so the icon is hidden and menuButton is null. No
        // listener is attached to it, and setTvNextPageIfNoMenu will show its text.
        this.menuButton = iconMenuResId == 0 ? null : ivSettings;

        if (this.nextPageTextView != null) {
            ViewUtils.setTextColorRes(this.nextPageTextView, headerConfig.getNextPageTextColor());
        }

        // menuButton may be null here when no menu icon is configured.
        ViewUtils.setClickListeners(this, this.backButton, this.menuButton, this.nextPageContainer);
    }

    @Override
    protected boolean shouldDispatchToChildren() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.ui_header;
    }

    @Override
    public void onClick(final View view) {
        if (view != null) {
            if (view == this.backButton) {
                // The Activity is derived from the context. If none is found, a back click does
                // nothing.
                final Activity activity = ViewUtils.getActivity(this.getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            } else if (view == this.menuButton) {
                UiMainpageMenuActivity.start(this.getContext());
            } else if (view == this.nextPageContainer) {
                // Without a listener the hotspot is inert. The listener receives the header
                // itself, not the clicked child.
                if (this.nextPageListener != null) {
                    this.nextPageListener.onNextPageClick(this);
                }
            }
        }
    }

    /**
     * Example: a nonzero id shows the icon, hides the text and shows the hotspot. Passing 0 hides
     * the icon and collapses the hotspot, but leaves the text view untouched.
     */
    public void setIvNextPage(@DrawableRes final int imageId) {
        ViewUtils.setImageResourceSafe(this.nextPageIconView, imageId);
        ViewUtils.setVisible(this.nextPageIconView, (imageId != 0));
        if (imageId != 0) {
            ViewUtils.setVisible(this.nextPageTextView, false);
        }
        ViewUtils.setVisibleOrGone((imageId != 0), this.nextPageContainer);
    }

    public void setOnNextPageClickListener(final OnNextPageClickListener l) {
        this.nextPageListener = l;
    }

    /**
     * Mirror of setIvNextPage. A nonzero text id hides the icon, and 0 collapses the hotspot.
     */
    public void setTvNextPage(@StringRes final int textId) {
        ViewUtils.setTextResource(this.nextPageTextView, textId);
        ViewUtils.setVisible(this.nextPageTextView, (textId != 0));
        if (textId != 0) {
            ViewUtils.setVisible(this.nextPageIconView, false);
        }
        ViewUtils.setVisibleOrGone((textId != 0), this.nextPageContainer);
    }

    public void setTvNextPageIfNoMenu(@StringRes final int textId) {
        // Example: with a menu button present, 0 is passed, so the text is hidden and the hotspot
        // collapses whatever textId was given.
        final int visibleTextId = this.menuButton != null ? 0 : textId;
        this.setTvNextPage(visibleTextId);
    }

    public UiHeaderView hideNextPage() {
        // Returns this so the call can be chained right after construction.
        ViewUtils.setVisibleOrGone(false, this.nextPageContainer);

        return this;
    }

    @SuppressWarnings("unused")
    public void hideMenuButton() {
        // menuButton is null when no menu icon was configured.
        ViewUtils.setVisible(this.menuButton, false);
    }

    /**
     * ClickListener
     */
    public interface OnNextPageClickListener {
        void onNextPageClick(View view);
    }
}
