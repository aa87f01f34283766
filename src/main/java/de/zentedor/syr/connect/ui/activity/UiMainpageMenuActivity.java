/*
 * A dialog-style menu screen that lists the configured menu entries, shows the user name and a
 * subpage button while the login is valid, and closes through its back views. start stores the
 * name of the calling screen in an intent extra. consume compares that name with each tapped
 * entry's required activities and lets the entry run its own action only when there is no match.
 * An OK answer to the login dialog (request code 1) is replayed through consume as a consent
 * entry.
 */
package de.zentedor.syr.connect.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.adapter.SelectionAdapter;
import app.ui.ExtendedIntent;
import app.util3.ItemConsumer;
import app.profile.ProfileStore;
import app.settings.PageConfig;
import app.settings.SettingsProvider;
import theme.ThemeStyle;
import app.util2.StringUtils;
import app.util.ContextUtils;
import app.util.IntentBuilder;
import app.util.PluginScreen;
import app.ui.value.ColorValue;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.BaseDialog;
import de.zentedor.tools.ui.CsRecyclerViewLinear;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.ViewAnimations;
import de.zentedor.tools.ui.ViewUtils;

import res.ViewIds;

public final class UiMainpageMenuActivity extends BaseDialog implements View.OnClickListener, ItemConsumer<PageConfig.MenuItemList.MenuEntry>
{
    // Extra key holding the class name of the calling activity
    private static final int menuKey = ViewIds.key_caller;
    /**
     * Found in restoreFragmentState; a view missing from the layout stays null and never matches
     * in onClick.
     */
    private ImageView menuIcon;
    private View backButton;
    private View subpageButton;

    public UiMainpageMenuActivity()
    {
        menuIcon = null;
        backButton = null;
        subpageButton = null;
    }

    /**
     * Returns true only when the stored caller name equals the class name of one of the given
     * classes; a null or empty array, or a missing or empty stored name, gives false. For example,
     * required classes {A, B} with a caller stored under B's name give true.
     */
    private final boolean matchesAnyClass(Class<?>[] classes)
    {
        if(classes == null || classes.length == 0)
        {
            return false;
        }
        else
        {
            String activityClassName = getIntentWrapper().getStringById(menuKey);
            if(StringUtils.isEmpty(activityClassName))
            {
                return false;
            }
            for(Class<?> current : classes)
            {
                String expectedClassName = ContextUtils.getClassName(current);
                if(activityClassName.equals(expectedClassName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static final void start(Context context)
    {
        IntentBuilder intent = BaseActivity.newLauncher(context, UiMainpageMenuActivity.class);
        String activityClassName;
        // A reflected activity is recorded by its item name rather than by its own class name.
        if(context instanceof CsReflectedActivity)
        {
            activityClassName = ((CsReflectedActivity)context).getItemName();
        }
        else
        {
            activityClassName = ContextUtils.getClassNameOf(context);
        }
        intent.putStringById(menuKey, activityClassName);
        BaseActivity.launchWith(context, intent);
    }

    @Override
    public final void consume(PageConfig.MenuItemList.MenuEntry item)
    {
        // Passes isEnabled whether the entry ran its own action; when it answers true, the menu
        // closes.
        boolean willShowDialog;
        Class<?>[] requiredClasses = item.getRequiredActivities();
        if(!matchesAnyClass(requiredClasses))
        {
            item.consume(this);
            willShowDialog = true;
        }
        else
        {
            willShowDialog = false;
        }
        boolean wasHandled = item.isEnabled(this, willShowDialog);
        if(wasHandled)
        {
            finish();
        }
    }

    @Override
    protected final ThemeStyle createSystemBarTint()
    {
        return ThemeStyle.getDefault();
    }

    @Override
    protected final boolean dispatchResult(int requestCode, int resultCode, ExtendedIntent data)
    {
        // Code 1 is the login dialog opened from the subpage button.
        if(requestCode != 1)
        {
            return super.dispatchResult(requestCode, resultCode, data);
        }
        // An OK result is replayed as a consent entry through the same path
        // as a tapped item.
        if(resultCode == Activity.RESULT_OK)
        {
            PageConfig.MenuItemList.MenuEntry entry = new PageConfig.MenuItemList.ConsentItem();
            consume(entry);
        }
        // Every code 1 result is consumed here, even a cancelled one, so the base class never sees
        // it.
        return true;
    }

    @Override
    protected final void restoreFragmentState(PluginScreen savedState)
    {
        super.restoreFragmentState(savedState);
        PageConfig pageConfig = SettingsProvider.resolveMenuConfig(this);
        int menuLayout = pageConfig.getMenuLayout();
        setContentView(menuLayout);
        ColorValue backgroundColor = pageConfig.getBackground();
        if(backgroundColor != null)
        {
            View background = findViewById(ViewIds.ll_background);
            backgroundColor.applyTo(background);
        }
        CsRecyclerViewLinear menuView = (CsRecyclerViewLinear) findViewById(ViewIds.rv_menu);
        if(menuView != null)
        {
            // The adapter reports taps to this activity, so a chosen entry reaches consume. Only
            // the entries that the configuration reports as visible for this context are listed.
            menuView.setAdapter(new SelectionAdapter(SettingsProvider.resolveMenuConfig(this).getItemLayout()).setListener(this).setItems(pageConfig.getVisibleItems(this), false));
        }
        menuIcon = (ImageView) findViewById(ViewIds.iv_back);
        backButton = findViewById(ViewIds.l_back);
        subpageButton = findViewById(ViewIds.vw_subpage_button);
        TextView titleView = (TextView) findViewById(ViewIds.tv_menu_title);
        ProfileStore profileData = ProfileStore.getInstanceFor(this);
        // The title gets the user name only while logged in; otherwise it is given null.
        ViewUtils.setTextSafe(titleView, profileData.isLoggedIn() ? profileData.getUser().getName() : null);
        boolean showNowLoggedIn = profileData.hasValidLogin(getThreadSafeContext());
        // The subpage button and the title are visible only with a valid login and are gone
        // otherwise.
        ViewUtils.setVisibleOrGone(showNowLoggedIn, subpageButton, titleView);
        int menuIconId = pageConfig.getBackArrowIcon();
        ViewUtils.setImageResourceSafe(menuIcon, menuIconId);
        ViewUtils.setClickListeners(this, new View[] { menuIcon, backButton, subpageButton });
    }

    @Override
    protected final void onFinished()
    {
        ViewAnimations.applyTransitionReveal(this);
    }

    @Override
    public final void onClick(View view)
    {
        if(view != null)
        {
            // Opens the login dialog under code 1, whose OK answer dispatchResult turns into a
            // consent entry; both back views just close the menu.
            if(view == subpageButton)
            {
                UiReflectedSubpageActivityItem.openSubpageFor(this, 1);
            }
            else if(view == menuIcon || view == backButton)
            {
                finish();
            }
        }
    }

    @Override
    protected final void applyOrientationLock()
    {
        ViewAnimations.applyTransitionPush(this);
    }
}
