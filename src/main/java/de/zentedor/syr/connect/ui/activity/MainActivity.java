/*
 * A main page screen that builds its layout from the main page configuration and keeps a login
 * area and an optional custom button in step with the profile store. restoreFragmentState caches
 * the button customizer, the login flags and the views that onClick, dispatchResult and
 * refreshLoginInfo later compare against or update. onResume calls refreshLoginInfo, so a login
 * change made on another screen shows up when the user returns. Tapping the menu icon opens the
 * menu dialog. Tapping the subpage view shows a confirmation dialog under request code 1, and an
 * OK answer logs the user out.
 */
package de.zentedor.syr.connect.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ExtendedIntent;
import app.profile.ProfileStore;
import app.settings.MainpageConfig;
import app.settings.SettingsProvider;
import systembar.BarTint;
import theme.ThemeStyle;
import app.util.ContextUtils;
import app.util.IntentBuilder;
import app.util.PluginScreen;
import app.ui.value.ColorValue;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.datatype.UiMainpageButtonCustomizer;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ViewUtils;

import resources2.LayoutIds;
import res.ViewIds;

public final class MainActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Taken from the main page configuration; because customView is created by it, it is set
     * whenever customView is non-null.
     */
    private UiMainpageButtonCustomizer customizer;
    /**
     * True when the configuration has a login section or the customizer also binds login info;
     * while false, refreshLoginInfo only deselects the subpage view.
     */
    private boolean showLoginInfo;
    /**
     * Chooses a translucent rather than an opaque status bar in createSystemBarTint.
     */
    private boolean useAltStyle;
    /**
     * Holds the icon only when a menu drawable is configured, so onClick ignores taps on an icon
     * that was hidden.
     */
    private ImageView menuIcon;
    private TextView titleView;
    /**
     * Null unless the configuration has a login section; onClick compares taps against it and
     * refreshLoginInfo updates its selected and activated states.
     */
    private View subpageView;
    private View customView;

    public MainActivity()
    {
        showLoginInfo = false;
        useAltStyle = false;
        menuIcon = null;
        titleView = null;
        subpageView = null;
        customView = null;
    }

    /**
     * Request code 1 is the code dispatchResult treats as the answer to this dialog.
     */
    public static final void openSubpage(MainActivity activity)
    {
        UiReflectedSubpageActivityItem.openSubpageFor(activity, 1);
    }

    /**
     * Without shouldClearStack the intent only targets this activity and keeps the current back
     * stack.
     */
    private static final IntentBuilder createIntent(Context context, boolean shouldClearStack)
    {
        IntentBuilder intent = new IntentBuilder(context, MainActivity.class);
        if(shouldClearStack)
        {
            // Start in a new task, replacing any existing one
            intent.getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    public static final void start(Context context, boolean shouldClearStack)
    {
        launchWith(context, createIntent(context, shouldClearStack));
    }

    /**
     * Reads the profile store on every call instead of caching it, so each resume reflects the
     * current login. The subpage view is selected while the login is valid and activated while the
     * store reports the profile active.
     */
    private final void refreshLoginInfo()
    {
        if(showLoginInfo)
        {
            ProfileStore appState = ProfileStore.getInstanceFor(this);
            boolean isLoggedIn = appState.hasValidLogin(this);
            if(titleView != null)
            {
                // titleView is null without a login section, so the user name is shown only when
                // one is configured.
                ViewUtils.setTextSafe(titleView, appState.getUser().getName());
            }
            ViewUtils.setSelected(subpageView, isLoggedIn);
            View subpage = subpageView;
            if(subpage != null)
            {
                subpage.setActivated(appState.isActive());
            }
            View button = customView;
            if(button != null)
            {
                UiMainpageButtonCustomizer buttonCustomizer = customizer;
                // Only a customizer that implements WithLoginInfo gets the profile store; any
                // other keeps its button as it was created.
                if(buttonCustomizer instanceof UiMainpageButtonCustomizer.WithLoginInfo)
                {
                    ((UiMainpageButtonCustomizer.WithLoginInfo) buttonCustomizer).bindWithLoginInfo(button, this, appState);
                }
            }
        }
        else
        {
            ViewUtils.setSelected(subpageView, false);
        }
    }

    @Override
    protected final ThemeStyle createSystemBarTint()
    {
        ThemeStyle tint = new ThemeStyle();
        BarTint tintStatus = tint.getStatusBar();
        if(useAltStyle)
        {
            tintStatus.setTranslucent();
        }
        else
        {
            tintStatus.setOpaque();
        }
        BarTint tintNavigation = tint.getNavigationBar();
        tintNavigation.setTranslucent();
        return tint;
    }

    @Override
    protected final boolean dispatchResult(int requestCode, int resultCode, ExtendedIntent data)
    {
        // The customizer sees every result first, and a true answer stops all further handling,
        // including the logout below.
        if(customView != null && customizer.shouldDisplay(customView, this, requestCode, resultCode, data))
        {
            return true;
        }
        // Only code 1, the login dialog started by openSubpage, is handled here.
        if(requestCode != 1)
        {
            return super.dispatchResult(requestCode, resultCode, data);
        }
        // A cancelled dialog still returns true, so the
        // result never reaches the base class.
        if(resultCode == Activity.RESULT_OK)
        {
            ProfileStore appState = ProfileStore.getInstanceFor(this);
            appState.logout(this);
            // Refreshing right away shows the logged-out state without waiting for the next
            // resume.
            refreshLoginInfo();
        }
        return true;
    }

    @Override
    protected final void restoreFragmentState(PluginScreen savedState)
    {
        super.restoreFragmentState(savedState);
        MainpageConfig config = SettingsProvider.getMainpageConfig(getThreadSafeContext());
        customizer = config.getButtonCustomizer();
        MainpageConfig.LoginConfig loginConfig = config.getLogin();
        // Either a login section or a login-aware customizer turns the login refresh on.
        showLoginInfo = (loginConfig != null || (customizer instanceof UiMainpageButtonCustomizer.WithLoginInfo));
        useAltStyle = config.isStatusBarTranslucent();
        // The content view has to be set before any of the view lookups below can succeed.
        setContentView(LayoutIds.activity_main);
        ViewStub topBackgroundStub = (ViewStub) findViewById(ViewIds.vst_top_background);
        View parentView = findViewById(ViewIds.sv_content);
        ViewStub bottomContentStub = (ViewStub) findViewOf(parentView, ViewIds.vst_bottom_content);
        if(parentView != null)
        {
            // The bottom gap is applied only when the layout params support margins; any other
            // type leaves the margin unchanged.
            ViewGroup.MarginLayoutParams parentParams = ContextUtils.castOrNull(parentView.getLayoutParams(), ViewGroup.MarginLayoutParams.class);
            if(parentParams != null)
            {
                int marginBottom = config.getGapBottom();
                // The configured gap is a dimension resource.
                int marginBottomPx = ViewUtils.getDimensionPixelSize(this, marginBottom);
                parentParams.bottomMargin = marginBottomPx;
                parentView.setLayoutParams(parentParams);
            }
        }
        int backgroundLayout = config.getBackgroundLayout();
        ViewUtils.setStubLayout(topBackgroundStub, backgroundLayout);
        int companyImageLayout = config.getCompanyImageLayout();
        ViewUtils.setStubLayout(bottomContentStub, companyImageLayout);
        // A null result means no extra button. A non-null button is added last with width -1
        // (MATCH_PARENT) and height -2 (WRAP_CONTENT).
        customView = customizer.createButton(this, config);
        if(customView != null)
        {
            ViewGroup buttonContainer = (ViewGroup) findViewOf(parentView, ViewIds.vllc_buttons);
            if(buttonContainer != null)
            {
                buttonContainer.addView(customView, -1, -2);
            }
        }
        View loginContainer = findViewById(ViewIds.l_login);
        boolean showMenuButton = true;
        ImageView foundMenuIcon = (loginContainer != null) ? ((ImageView) loginContainer.findViewById(ViewIds.iv_menu)) : null;
        int menuDrawableId = config.getMenuDrawable();
        // A drawable id of 0 means no menu. The icon is then hidden and not stored, and the
        // container may be hidden further down.
        if(menuDrawableId != 0)
        {
            menuIcon = foundMenuIcon;
            ViewUtils.setImageResourceSafe(foundMenuIcon, menuDrawableId);
        }
        else
        {
            menuIcon = null;
            ViewUtils.setVisible(foundMenuIcon, false);
            showMenuButton = false;
        }
        View foundSubpageView = (loginContainer != null) ? loginContainer.findViewById(ViewIds.vw_subpage_page) : null;
        TextView foundTitleView = (loginContainer != null) ? ((TextView) loginContainer.findViewById(ViewIds.tv_title)) : null;
        // Without a login section the subpage view is hidden and both fields are cleared, so
        // refreshLoginInfo and onClick skip it.
        if(loginConfig == null)
        {
            ViewUtils.setVisible(foundSubpageView, false);
            subpageView = null;
            titleView = null;
        }
        else
        {
            subpageView = foundSubpageView;
            titleView = foundTitleView;
            int paddingHorizontal = loginConfig.getPaddingHorizontal();
            int paddingVertical = loginConfig.getPaddingVertical();
            ViewUtils.setPaddingRes(foundSubpageView, paddingHorizontal, paddingVertical);
            int textColor = loginConfig.getTextColor();
            // A color id of 0 keeps the text color set by the layout.
            if(textColor != 0)
            {
                ViewUtils.setTextColorRes(foundTitleView, textColor);
            }
            ColorValue backgroundColor = loginConfig.getBackground();
            if(backgroundColor != null)
            {
                backgroundColor.applyTo(foundSubpageView);
            }
            // A login section keeps the container visible even with no menu icon, so the container
            // is hidden only when neither a menu nor a login section is configured.
            showMenuButton = true;
        }
        if(!showMenuButton)
        {
            ViewUtils.setVisibleOrGone(false, loginContainer);
        }
        // Listeners are set even on hidden views; onClick reacts only to the views stored in the
        // fields.
        ViewUtils.setClickListeners(this, new View[] { foundMenuIcon, foundSubpageView });
    }

    @Override
    public final void onClick(View view)
    {
        if(view != null)
        {
            if(view == menuIcon)
            {
                UiMainpageMenuActivity.start(this);
            }
            else if(view == subpageView)
            {
                openSubpage(this);
            }
        }
    }

    @Override
    protected final void onResume()
    {
        super.onResume();
        refreshLoginInfo();
    }
}
