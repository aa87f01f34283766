/*
 * Parses the mainpage config node into plain settings and two child configs. Attributes fill the
 * fields directly; a "buttons" child becomes a ButtonListConfig whose entries each pair visual
 * data (title, drawable, optional info dialog) with an action object that decides availability and
 * what a tap does, and a "login" child becomes a LoginConfig. The button customizer is only named
 * during parsing and is instantiated lazily on first request.
 */
package app.settings;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;

import app.callbacks.ThreadSafeContextHost;
import app.dialog.MessageDialogActivity;
import app.res.DimenRes;
import app.ui.DataConsumer;
import app.ui.value.ColorValue;
import app.util.ContextUtils;
import app.util.XmlAttrReader;

import de.zentedor.syr.connect.ui.datatype.UiMainpageButtonCustomizer;
import de.zentedor.syr.connect.ui.datatype.UiMainpageButtonsStandardCustomizer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Config item for the mainpage xml config node
 */
public final class MainpageConfig implements XmlAttrReader.ValueItem {
	/**
	 * A list of button configs in the order their child nodes are handled, plus the
	 * chainStyleSpread flag taken from the buttons node's own attribute.
	 */
	public final static class ButtonListConfig extends ArrayList<ButtonListConfig.ButtonConfig<?>> implements XmlAttrReader.ValueItem {
		private boolean chainStyleSpread = false;

		/**
		 * Container for a button config item
		 * 
		 * Combines universal and button specific parts.
		 * 
		 * @param <Type> the button-specific config implementation
		 */
		public final static class ButtonConfig<Type extends XmlAttrReader.ValueItem & Availability & DataConsumer<ThreadSafeContextHost>>
			implements XmlAttrReader.ValueItem, Availability, DataConsumer<ThreadSafeContextHost> {
			private int title = 0;
			private int drawable = 0;
			private ButtonInfoConfig info = null;
			/**
			 * The action object supplies availability and tap behaviour; this wrapper adds the
			 * shared visual attributes and the optional info config.
			 */
			private final Type item;

			/**
			 * Called from ButtonListConfig.handleNode with a fresh action object for each accepted
			 * child node.
			 */
			ButtonConfig(Type item) {
				super();
				this.item = item;
			}

			@Override
			public final boolean isAvailable(final Context context) {
				// Availability comes entirely from the wrapped action, so a QR button's
				// availability is the cached camera check of QrCodeAction.
				return item.isAvailable(context);
			}

			/**
			 * Gets the pushbutton's drawable resource ID
			 * @return the drawable resource ID (0 if not set)
			 */
			@DrawableRes
			public final int getDrawable() {
				return drawable;
			}

			/**
			 * Gets the button's info config
			 * @return the info config (null if not set)
			 */
			public final ButtonInfoConfig getInfo() {
				return info;
			}

			/**
			 * Gets the pushbutton's label
			 * @return the pushbutton's label resource ID (0 if not set)
			 */
			public final int getTitle() {
				return title;
			}

			@Override
			public final boolean handleNode(final XmlAttrReader input, final int eventType) {
				// The wrapped item sees every event first, so when it and this wrapper both know
				// an attribute name the item's handling wins and the wrapper's field stays unset.
				if(item.handleNode(input, eventType))
					return true;
				if(input.isAtAttribute(eventType)) {
					if(input.attributeNameIs("title"))
						title = input.getAttribute().resourceOf(10);
					else if(input.attributeNameIs("drawable"))
						drawable = input.getAttribute().resourceOf(5);
					else
						return false;
					return true;
				}
				if(input.isAtNodeStart(eventType)) {
					// The new info config is stored before its children are parsed; a second info
					// child replaces the first.
					if(input.nodeNameIs("info")) {
						ButtonInfoConfig infoBtnCfg = new ButtonInfoConfig();
						info = infoBtnCfg;
						input.parseChildren(infoBtnCfg);
						return true;
					}
				}
				return false;
			}

			@Override
			public final void consume(final ThreadSafeContextHost host) {
				// Taps go to the wrapped action; the info config is not consumed here.
				item.consume(host);
			}

			/**
			 * Info message config of a button, shown as a message dialog
			 */
			public final static class ButtonInfoConfig implements XmlAttrReader.ValueItem, DataConsumer<ThreadSafeContextHost> {
				/**
				 * title and text are read only by consume, which passes them with the HTML flag to
				 * the message dialog; only drawable has a getter.
				 */
				private int title = 0;

				private int text = 0;

				private boolean textIsHtml = false;

				private int drawable = 0;

				ButtonInfoConfig() {
					super();
				}

				public final int getDrawable() {
					return drawable;
				}

				@Override
				public final boolean handleNode(final XmlAttrReader input, final int eventType) {
					if(input.isAtAttribute(eventType)) {
						if(input.attributeNameIs("title"))
							title = input.getAttribute().resourceOf(10);
						else if(input.attributeNameIs("text"))
							text = input.getAttribute().resourceOf(10);
						else if(input.attributeNameIs("textIsHtml"))
							textIsHtml = input.getAttribute().toBoolean();
						else if(input.attributeNameIs("drawable"))
							drawable = input.getAttribute().resourceOf(5);
						else
							return false;
						return true;
					}
					return false;
				}

				@Override
				public final void consume(final ThreadSafeContextHost host) {
					MessageDialogActivity.showWithResources(host.getContext(), title, text, textIsHtml);
				}

			}

		}

		ButtonListConfig() {
			super();
		}

		public final boolean isChainStyleSpread() {
			return chainStyleSpread;
		}

		@Override
		public final boolean handleNode(final XmlAttrReader input, final int eventType) {
			// chainStyleSpread is the one attribute accepted here; any other attribute returns
			// false.
			if(input.isAtAttribute(eventType)) {
				if(input.attributeNameIs("chainStyleSpread")) {
					chainStyleSpread = input.getAttribute().toBoolean();
					return true;
				}
				return false;
			}
			if(input.isAtNodeStart(eventType)) {
				final ButtonConfig<?> button;
				// Four node names are accepted, each wrapped with a fresh action object; any other
				// child node returns false and adds nothing.
				if(input.nodeNameIs("connect"))
					button = new ButtonConfig<>(new ConnectAction());
				else if(input.nodeNameIs("qrCode")) {
					final ButtonConfig<QrCodeAction> btnQr = new ButtonConfig<>(new QrCodeAction());
					button = btnQr;
				} else if(input.nodeNameIs("briteRex"))
					button = new ButtonConfig<>(new BriteRexAction());
				else if(input.nodeNameIs("contact"))
					button = new ButtonConfig<>(new ContactAction());
				else
					return false;
				// The button is parsed from its node before being appended, using the element
				// returned by parseElement.
				add(input.parseElement(button));
				return true;
			}
			return false;
		}
	}

	/**
	 * Settings of the optional login node; padding and text color stay 0 and background stays null
	 * when their attributes are absent.
	 */
	public static final class LoginConfig implements XmlAttrReader.ValueItem {
		private int paddingHorizontal = 0, paddingVertical = 0;

		private int textColor = 0;

		private ColorValue background = null;

		public LoginConfig() {
			super();
		}

		public final ColorValue getBackground() {
			return background;
		}

		public final int getPaddingHorizontal() {
			return paddingHorizontal;
		}

		public final int getPaddingVertical() {
			return paddingVertical;
		}

		public final int getTextColor() {
			return textColor;
		}

		@Override
		public final boolean handleNode(final XmlAttrReader input, final int eventType) {
			if(input.isAtAttribute(eventType)) {
				if(input.attributeNameIs("paddingHorizontal"))
					paddingHorizontal = input.getAttribute().resourceOf(4);
				else if(input.attributeNameIs("paddingVertical"))
					paddingVertical = input.getAttribute().resourceOf(4);
				else if(input.attributeNameIs("textColor"))
					textColor = input.getAttribute().resourceOf(3);
				else if(input.attributeNameIs("background"))
					background = input.getAttribute().toColorValue();
				else
					return false;
				return true;
			}
			return false;
		}
	}
	private boolean statusBarTranslucent = false;
	@LayoutRes
	private int backgroundLayout = 0;
	@LayoutRes
	private int companyImageLayout = 0;
	private String buttonCustomizerName = null;
	/**
	 * Stays null until getButtonCustomizer first runs, then holds the instance returned by every
	 * later call.
	 */
	private AtomicReference<UiMainpageButtonCustomizer> buttonCustomizer = null;
	
	private int menuDrawable = 0;

	/**
	 * Defaults to DimenRes.mainpageGapBottom and is only replaced when a gapBottom attribute is
	 * parsed.
	 */
	private int gapBottom = DimenRes.mainpageGapBottom;

	private LoginConfig loginConfig = null;

	/**
	 * Remains null when the config has no buttons node.
	 */
	private ButtonListConfig buttonListConfig = null;

	public MainpageConfig() {
		super();
	}

	/**
	 * Gets background layout for mainpage
	 * @return the background layout resource ID (0 if not set)
	 */
	@LayoutRes
	public final int getBackgroundLayout() {
		return backgroundLayout;
	}

	/**
	 * Gets the button customizer named in the config, or the standard one
	 * @return the button customizer, created on first call
	 */
	public final UiMainpageButtonCustomizer getButtonCustomizer() {
		// The customizer is chosen once: if buttonCustomizerName is set,
		// ContextUtils.createInstanceByName builds that class, and when the name is missing or
		// that call yields null the standard customizer is used. Because the result is cached,
		// call this only after parsing; a call made before the buttonCustomizer attribute is read
		// fixes the standard customizer for good.
		if(buttonCustomizer == null) {
			final Class<UiMainpageButtonCustomizer> cNew = UiMainpageButtonCustomizer.class;
			final String cName = buttonCustomizerName;
			UiMainpageButtonCustomizer newInstance = cName == null ? null : ContextUtils.createInstanceByName(cNew, cName);
			if(newInstance == null)
				newInstance = new UiMainpageButtonsStandardCustomizer();
			buttonCustomizer = new AtomicReference<>(newInstance);
		}
		return buttonCustomizer.get();
	}

	/**
	 * Gets list of buttons
	 */
	public final ButtonListConfig getButtonList() {
		return buttonListConfig;
	}

	/**
	 * Gets company info image layout for mainpage
	 * @return the layout resource ID (0 if not set)
	 */
	@LayoutRes
	public final int getCompanyImageLayout() {
		return companyImageLayout;
	}

	/**
	 * Gets the bottom gap
	 * @return the bottom gap dimension resource ID
	 */
	public final int getGapBottom() {
		return gapBottom;
	}

	/**
	 * Gets the login config or null if the config node is undefined
	 */
	public final LoginConfig getLogin() {
		return loginConfig;
	}

	public final int getMenuDrawable() {
		return menuDrawable;
	}

	/**
	 * Checks if translucent status bar is enabled
	 */
	public final boolean isStatusBarTranslucent() {
		return statusBarTranslucent;
	}

	@Override
	public final boolean handleNode(final XmlAttrReader input, final int eventType) {
		// Attributes and child nodes are handled in separate branches; each recognised name
		// returns true and anything else returns false.
		if(input.isAtAttribute(eventType)) {
			if(input.attributeNameIs("statusBarTranslucent"))
				statusBarTranslucent = input.getAttribute().toBoolean();
			else if(input.attributeNameIs("backgroundLayout"))
				backgroundLayout = input.getAttribute().resourceOf(8);
			else if(input.attributeNameIs("companyImageLayout"))
				companyImageLayout = input.getAttribute().resourceOf(8);
			else if(input.attributeNameIs("buttonCustomizer"))
				buttonCustomizerName = input.getAttribute().getString();
			else if(input.attributeNameIs("menuDrawable"))
				menuDrawable = input.getAttribute().resourceOf(5);
			else if(input.attributeNameIs("gapBottom"))
				gapBottom = input.getAttribute().resourceOf(4);
			else
				return false;
			return true;
		}
		if(input.isAtNodeStart(eventType)) {
			// A second buttons or login node replaces the config parsed from the first.
			if(input.nodeNameIs("buttons"))
				buttonListConfig = input.parseElement(new ButtonListConfig());
			else if(input.nodeNameIs("login"))
				loginConfig = input.parseElement(new LoginConfig());
			else
				return false;
			return true;
		}
		return false;
	}

}
