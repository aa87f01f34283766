/*
 * Parses the menu page config: attributes set background, back arrow icon and menu layout, a
 * "buttons" child fills a list of menu entries, and an "itemLayout" child describes the per-entry
 * view. Each entry both parses its own node and acts as the tap handler, and getVisibleItems
 * filters the list per host at call time. Entry types differ in when they are enabled, which
 * activities they require and what consuming them starts.
 */
package app.settings;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import app.callbacks.ThreadSafeContextHost;
import app.connect.subpage.ConnectSubpageItem;
import app.profile.ProfileStore;
import resources2.LayoutIds;
import resources2.StringIds;
import app.subpage.ButtonsSubpage;
import app.subpage.ItemListSubpage;
import app.subpage.QrScannerSubpage;
import app.text2.LineBreakText;
import app.ui.DataConsumer;
import app.ui.screens.ReflectedSubpageFragment;
import app.ui.screens.SearchSubpageItem;
import app.ui.value.ColorValue;
import app.ui.value.TextValue;
import app.util.ContextUtils;
import app.util.XmlAttrReader;
import app.ads.UrlOpener;

import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.tools.fcm.bll.FcmMessageHandler;
import de.zentedor.tools.ui.ContentDialog;

import java.util.ArrayList;
import java.util.List;

public final class PageConfig implements XmlAttrReader.ValueItem {
    private ColorValue background = null;

    /**
     * Defaults to LayoutIds.menuLayout until a menuLayout attribute is parsed.
     */
    @LayoutRes
    private int menuLayout = LayoutIds.menuLayout;
	
	@DrawableRes
	private int backArrowIcon = 0;

    /**
     * Created once and filled in place by parseChildren, so repeated buttons nodes append to the
     * same list instead of replacing it.
     */
    private final MenuItemList buttons = new MenuItemList();

    private ItemLayoutConfig itemLayout = null;

	/**
	 * Builds a new list on every call, keeping the entries whose isVisible returns true for this
	 * host, so resource and availability checks run again on each call.
	 */
	public final List<MenuItemList.MenuEntry> getVisibleItems(final ThreadSafeContextHost host) {
	    final List<MenuItemList.MenuEntry> ret = new ArrayList<>(buttons.size());
		for(final MenuItemList.MenuEntry entry : buttons) {
			if(entry.isVisible(host))
				ret.add(entry);
		}
		return ret;
	}
	
	@DrawableRes
	public final int getBackArrowIcon() {
		return backArrowIcon;
	}
	
	public final ColorValue getBackground() {
		return background;
	}

	public final ItemLayoutConfig getItemLayout() {
		// Lazily supplies a default when no itemLayout node was parsed: layout
		// LayoutIds.menuItemLayout with both view ids -1. A parsed itemLayout node without a
		// layout attribute keeps layout 0, since this default applies only while the field is
		// null.
		if(itemLayout == null) {
			itemLayout = new ItemLayoutConfig();
			itemLayout.layout = LayoutIds.menuItemLayout;
		}
		return itemLayout;
	}

	@LayoutRes
	public final int getMenuLayout() {
		return menuLayout;
	}

	@Override
	public final boolean handleNode(final XmlAttrReader input, final int eventType) {
		if(input.isAtAttribute(eventType)) {
			if(input.attributeNameIs("background"))
				background = input.getAttribute().toColorValue();
			else if(input.attributeNameIs("backArrowIcon"))
				backArrowIcon = input.getAttribute().resourceOf(5);
			else if(input.attributeNameIs("menuLayout"))
				menuLayout = input.getAttribute().resourceOf(8);
			else
				return false;
			return true;
		}
		if(input.isAtNodeStart(eventType)) {
			if(input.nodeNameIs("buttons"))
				input.parseChildren(buttons);
            else if(input.nodeNameIs("itemLayout"))
                itemLayout = input.parseElement(new ItemLayoutConfig());
			else
				return false;
			return true;
		}
		return false;
	}

    public final static class ItemLayoutConfig implements XmlAttrReader.ValueItem {
        @LayoutRes
        private int layout = 0;

        /**
         * Starts at -1, not 0, so an absent textView attribute is distinguishable from a parsed
         * id; imageView follows the same rule.
         */
        private int textView = -1;

        private int imageView = -1;

        public ItemLayoutConfig() {
            super();
        }

        @IdRes
        public final int getImageView() {
            return imageView;
        }

        @LayoutRes
        public final int getLayout() {
            return layout;
        }

        @IdRes
        public final int getTextView() {
            return textView;
        }

        @Override
        public final boolean handleNode(final XmlAttrReader input,
                                      final int eventType) {
            if(input.isAtAttribute(eventType)) {
                if(input.attributeNameIs("layout"))
                    layout = input.getAttribute()
                        .resourceOf(8);
                else if(input.attributeNameIs("textView"))
                    textView = input.getAttribute().resourceOf(6);
                else if(input.attributeNameIs("imageView"))
                    imageView = input.getAttribute()
                            .resourceOf(6);
                else
                    return false;
                return true;
            }
            return false;
        }
    }
	
	/**
	 * Main menu item container
	 * 
	 * This is the item itself here and not a config item like in mainpage.
	 */
	public final static class MenuItemList extends ArrayList<MenuItemList.MenuEntry> implements XmlAttrReader.ValueSink {
		/**
		 * A MainpageItem that logs the profile out as a side effect: isEnabled logs out whenever
		 * it is asked off the mainpage, and consume logs out before starting the main activity.
		 */
		public final static class ConsentItem extends MainpageItem {

			@Override
			public final boolean isEnabled(final ThreadSafeContextHost host, final boolean isMainpage) {
				if(!isMainpage) {
					ProfileStore.getInstanceFor(host).logout(host);
				}
				return super.isEnabled(host, isMainpage);
			}

			@Override
			public final void consume(final ThreadSafeContextHost host) {
				ProfileStore.getInstanceFor(host).logout(host);
				super.consume(host);
			}
		}
		/**
		 * Despite its name this entry is an FCM menu item: never enabled, visible only while
		 * FcmMessageHandler.isHandled is true, showing StringIds.fcmMenuItem with no icon, and
		 * starting FCM work when consumed.
		 */
		private final static class SeparatorItem extends MenuEntry {

			@Override
			public final boolean isEnabled(final ThreadSafeContextHost host, final boolean isMainpage) {
				return false;
			}

			@Override
			public final Class<?>[] getRequiredActivities() {
				// Null means no required activities; callers of getRequiredActivities must accept
				// null, as several entry types return it.
				return null;
			}

			@Override
			public final void consume(final ThreadSafeContextHost host) {
				FcmMessageHandler.startWorkFor(host);
			}

			@StringRes
			@Override
			public final int getTextResId() {
				return StringIds.fcmMenuItem;
			}

			@Override
			protected final boolean isVisible(final ThreadSafeContextHost host) {
				return FcmMessageHandler.isHandled(host);
			}

			@DrawableRes
			@Override
			public int getIconResId() {
				return 0;
			}
		}

		/**
		 * Entry for "privacyTerms" nodes; it is never enabled and, when consumed, builds a dialog
		 * from the messageTitle and messageText string resources and passes it to
		 * detachFromManager with the host's context.
		 */
		private final static class MessageItem extends MenuItem {
			@StringRes
			private int messageTitle = 0;
			@StringRes
			private int messageText = 0;

			@Override
			public final boolean isEnabled(final ThreadSafeContextHost host, final boolean isMainpage) {
				return false;
			}

			@Override
			public final Class<?>[] getRequiredActivities() {
				return null;
			}

			@Override
			public final boolean handleNode(final XmlAttrReader input, final int eventType) {
				// MenuItem's text, visible and icon attributes are tried first; other names fall
				// through to the message attributes.
				if(super.handleNode(input, eventType))
					return true;
				if(input.isAtAttribute(eventType)) {
					if(input.attributeNameIs("messageTitle"))
						messageTitle = input.getAttribute().resourceOf(10);
					else if(input.attributeNameIs("messageText"))
						messageText = input.getAttribute().resourceOf(10);
					else
						return false;
					return true;
				}
				return false;
			}

			@Override
			public final void consume(final ThreadSafeContextHost host) {
				ContentDialog dialog = new ContentDialog().withTitleRes(messageTitle).setHtmlMessage().withPositive();
				// The message body is set as a LineBreakText from messageText after the dialog is
				// marked for an HTML message.
				dialog.getMessageText().set(new LineBreakText().withResId(messageText));
				dialog.detachFromManager(host.getContext());
			}
		}

		/**
		 * Entry for "investigationSheets" nodes that launches the buttons subpage.
		 */
		private final static class InvestigationItem extends MenuItem {
			@Override
			public final Class<?>[] getRequiredActivities() {
				return null;
			}

			@Override
			public final void consume(final ThreadSafeContextHost host) {
				ButtonsSubpage.launch(host.getContext());
			}
		}

		/**
		 * Config item for a generic action (simple button all-in-one)
		 * @param <Type> the action implementation
		 */
		private final static class ActionItem<Type extends XmlAttrReader.ValueItem & Availability & DataConsumer<ThreadSafeContextHost>>
			extends MenuItem {
			private final Type action;

			/**
			 * Set per node name by MenuItemList.handleNode; the contact entry passes null.
			 */
			private final Class<?>[] requiredActivities;

			ActionItem(final Type action, final Class<?>[] requiredActivities) {
				super();
				this.action = action;
				this.requiredActivities = requiredActivities;
			}

			@Override
			public final Class<?>[] getRequiredActivities() {
				return requiredActivities;
			}

			@Override
			protected final boolean isVisible(final ThreadSafeContextHost host) {
				// Both checks must pass: the visible resource from MenuItem and the wrapped
				// action's availability; a qrCode entry on a device without a camera is dropped
				// even when visible is unset.
				return super.isVisible(host)
					&& action.isAvailable(host.getContext());
			}

			@Override
			public final boolean handleNode(final XmlAttrReader input, final int eventType) {
				// MenuItem's attribute names win and the action only sees events MenuItem rejects;
				// with ContactAction, for example, text goes to MenuItem while plist falls through
				// to the action.
				return super.handleNode(input, eventType)
					|| action.handleNode(input, eventType);
			}

			@Override
			public final void consume(final ThreadSafeContextHost host) {
				action.consume(host);
			}
		}

		private final static class ContactOverviewItem extends MenuItem {
			private int xmlResId = 0;

			@Override
			public final Class<?>[] getRequiredActivities() {
				return null;
			}

			@Override
			public final boolean handleNode(final XmlAttrReader input, final int eventType) {
				if(super.handleNode(input, eventType))
					return true;
				if(input.isAtAttribute(eventType)
					&& input.attributeNameIs("xml")) {
					xmlResId = input.getAttribute().resourceOf(11);
					return true;
				}
				return false;
			}

			@Override
			public final void consume(final ThreadSafeContextHost host) {
				// Uses the item list subpage, unlike ContactOverviewAction, which opens the map
				// subpage for the same kind of xml id.
				ItemListSubpage.launch(host.getContext(), xmlResId);
			}
		}

		private final static class LinkItem extends MenuItem {
			private TextValue link = null;

			@Override
			public final Class<?>[] getRequiredActivities() {
				return null;
			}

			@Override
			public final boolean handleNode(final XmlAttrReader input, final int eventType) {
				if(super.handleNode(input, eventType))
					return true;
				if(input.isAtAttribute(eventType)
					&& input.attributeNameIs("link")) {
					link = input.getAttribute().toTextValue();
					return true;
				}
				return false;
			}

			@Override
			public final void consume(final ThreadSafeContextHost host) {
			    // Without a link attribute the path is null and is passed to UrlOpener.open as is.
			    final String path = link == null ? null : link.resolveFromView(host);
				UrlOpener.open(host.getContext(), path);
			}
		}
		private static class MainpageItem extends MenuItem {

			@Override
			public boolean isEnabled(final ThreadSafeContextHost host, final boolean isMainpage) {
				// Enabled only when the caller reports it is not on the mainpage.
				return !isMainpage;
			}

			@Override
			public final Class<?>[] getRequiredActivities() {
				return new Class[] { MainActivity.class };
			}

			@Override
			public void consume(final ThreadSafeContextHost host) {
				MainActivity.start(host.getContext(), true);
			}
		}

		/**
		 * Common contract of menu entries: isVisible decides whether getVisibleItems keeps the
		 * entry, isEnabled defaults to true and is overridden per type, and consume runs the
		 * entry's action.
		 */
		public abstract static class MenuEntry implements DataConsumer<ThreadSafeContextHost> {
			public boolean isEnabled(final ThreadSafeContextHost host, final boolean isMainpage) {
				return true;
			}

			public abstract Class<?>[] getRequiredActivities();

			@StringRes
			abstract public int getTextResId();

			protected abstract boolean isVisible(ThreadSafeContextHost host);

			@DrawableRes
			public abstract int getIconResId();
		}
		/**
		 * Implements main menu item behaviour
		 */
		public abstract static class MenuItem extends MenuEntry implements XmlAttrReader.ValueItem {
			@StringRes
			private int text = 0;

			/**
			 * Boolean resource id; 0 means always visible, otherwise the resource value decides.
			 * For example, a visible attribute pointing to a bool resource that is false removes
			 * the entry from getVisibleItems.
			 */
			private int visible = 0;
			@DrawableRes
			private int icon = 0;

			@Override
			public int getIconResId() {
				return icon;
			}

			@StringRes
			@Override
			public final int getTextResId() {
				return text;
			}

			@Override
			protected boolean isVisible(final ThreadSafeContextHost host) {
				return visible == 0
					|| ContextUtils.getBooleanResource(host.getContext(), visible);
			}

			@Override
			public boolean handleNode(final XmlAttrReader input, final int eventType) {
				if(input.isAtAttribute(eventType)) {
					// Subclasses call this first and handle their own names only when it returns
					// false, so they cannot reuse text, visible or icon.
					if(input.attributeNameIs("text"))
						text = input.getAttribute().resourceOf(10);
					else if(input.attributeNameIs("visible"))
						visible = input.getAttribute().resourceOf(2);
					else if(input.attributeNameIs("icon"))
						icon = input.getAttribute().resourceOf(5);
					else
						return false;
					return true;
				}
				return false;
			}
		}
		MenuItemList() {
			super();
		}

		/**
		 * Appends the FCM entry only when at least one entry was parsed, so an empty buttons node
		 * stays empty and otherwise that entry is last at this point.
		 */
		@Override
		public final void finish() {
			if(size() >= 1)
				add(new SeparatorItem());
		}

		@Override
		public final boolean handleNode(final XmlAttrReader input, final int eventType) {
			// Only node starts create entries; each known name makes a fresh entry, parseElement
			// fills it from the node, and the result is appended in the order the nodes are
			// handled. Unknown names and all other events return false.
			if(input.isAtNodeStart(eventType)) {
				final MenuItem button;
				/** All possible menu items **/
				if(input.nodeNameIs("mainpage"))
					button = new MainpageItem();
				else if(input.nodeNameIs("connect"))
					button = new ActionItem<>(new ConnectAction(), new Class[] { ReflectedSubpageFragment.class, SearchSubpageItem.class });
				else if(input.nodeNameIs("qrCode"))
					button = new ActionItem<>(new QrCodeAction(), new Class[] { QrScannerSubpage.class });
				else if(input.nodeNameIs("briteRex"))
					button = new ActionItem<>(new BriteRexAction(), new Class[] { ConnectSubpageItem.class });
				else if(input.nodeNameIs("url"))
					button = new LinkItem();
				else if(input.nodeNameIs("contactOv"))
					button = new ContactOverviewItem();
				else if(input.nodeNameIs("contact"))
					button = new ActionItem<>(new ContactAction(), null);
				else if(input.nodeNameIs("investigationSheets"))
					button = new InvestigationItem();
				else if(input.nodeNameIs("privacyTerms"))
					button = new MessageItem();
				else
					return false;
				add(input.parseElement(button));
				return true;
			}
			return false;
		}
	}
}
