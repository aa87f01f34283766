/*
 * Loads app settings from two XML configs and keeps them in one static cache for the process. The
 * first config fills the top-level attributes and two optional string lists. Only when it loads
 * does the second config fill ApiConfig with REST settings and more lists. The lookups return the
 * cached instance either way (getInstance) or only when the first config loaded (get and find).
 * The role and URL checks combine each optional list with its ApiConfig counterpart.
 */
package app.settings2;

import android.annotation.SuppressLint;
import android.content.Context;

import app.api.UserProfile;
import app.callbacks.ThreadSafeContextProvider;
import app.locale.StringList;
import app.util.AppContext;
import app.util.Pair3;
import app.util.XmlAttrReader;
import app.util.XmlReaderBase;
import app.util2.StringUtils;

import app.config.ConfigKeys;

public final class AppSettings implements XmlAttrReader.ValueItem {

	/**
	 * Collects the attributes of the restApi element; every value defaults to an empty string.
	 */
	public static final class SecurityConfig implements XmlAttrReader.ValueItem {
		private String cryptKey = "", cryptVector = "";
		@SuppressLint("Range")
		private String root = "", addAccount = "";

		SecurityConfig() { }

		public String getCryptKey() {
			return cryptKey;
		}

		public String getCryptVector() {
			return cryptVector;
		}

		public String getRoot() {
			// Joins the two attributes, so a missing one adds nothing to the result.
			return root + addAccount;
		}

		@Override
		public boolean handleNode(XmlAttrReader reader, int eventType) {
			// True only for the four known attributes; any other attribute or event returns false.
			if (reader.isAtAttribute(eventType)) {
				if (reader.attributeNameIs("cryptKey")) {
					cryptKey = reader.getAttribute().toString();
				} else if (reader.attributeNameIs("cryptVector")) {
					cryptVector = reader.getAttribute().toString();
				} else if (reader.attributeNameIs("root")) {
					root = reader.getAttribute().toString();
				} else if (reader.attributeNameIs("addAccount")) {
					addAccount = reader.getAttribute().toString();
				} else {
					return false;
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Member variables
	 */

	private static final int APP_CONFIG_KEY = ConfigKeys.APP_CONFIG_KEY;
	private static final int APP_QR_CONFIG_KEY = ConfigKeys.APP_QR_CONFIG_KEY;

	/**
	 * Pairs the settings with whether the first config loaded. It is built on first access and
	 * never reset in this code.
	 */
	private static Pair3<AppSettings, Boolean> cachedResult = null;

	/**
	 * Created up front, so its lists and restApi are never null even when the second config is not
	 * read.
	 */
	private final ApiConfig roleConfig = new ApiConfig();

	@SuppressLint("Range")
	private int appIdNum = 0;
	@SuppressLint("Range")
	private String apiAppNameValue = "";
	@SuppressLint("Range")
	private String urlGenerateQrCodeValue = "";

	private StringList additionalAdminRoles = null;
	private StringList additionalBriteRexDetectionUrlParts = null;

	/**
	 * Constructors
	 */

	private AppSettings() { }

	/**
	 * Implementation
	 */

	public static boolean exists(ThreadSafeContextProvider handler) {
		return find(handler) != null;
	}

	public static AppSettings getInstance(ThreadSafeContextProvider handler) {
		// Returns the instance even when loading failed, in which case it holds only default
		// values.
		return getCacheFor(handler).first;
	}

	private static Pair3<AppSettings, Boolean> getCachedWrapper(Context appContext) {
		// Wraps the plain Context so the shared createCache path can be used.
		if (cachedResult == null) {
			return createCache(new AppContext(appContext));
		}
		return cachedResult;
	}

	private static Pair3<AppSettings, Boolean> createCache(AppContext context) {
		// The check is repeated here because callers test cachedResult only before calling.
		if (cachedResult == null) {
			AppSettings result = new AppSettings();
			// The second config is read only when the first one matched.
			final boolean loaded = XmlAttrReader.matches(context, APP_CONFIG_KEY, result);
			if (loaded) {
				result.loadSettings(context);
			}
			// A failed load is cached as well, so later calls do not try again.
			cachedResult = new Pair3<>(result, loaded);
		}
		return cachedResult;
	}

	private static Pair3<AppSettings, Boolean> getCacheFor(ThreadSafeContextProvider handler) {
		// Same cache as getCachedWrapper, but it takes the context from the provider's thread-safe
		// context.
		return cachedResult == null ? createCache(handler.getThreadSafeContext()) : cachedResult;
	}

	public static AppSettings get(Context appContext) {
		final Pair3<AppSettings, Boolean> result = getCachedWrapper(appContext);
		// Null signals that the first config did not load.
		return result.second ? result.first : null;
	}

	public static AppSettings find(ThreadSafeContextProvider handler) {
		final Pair3<AppSettings, Boolean> result = getCacheFor(handler);
		return result.second ? result.first : null;
	}

	private void loadSettings(AppContext context) {
		// The result is ignored; missing entries leave ApiConfig with its empty defaults.
		XmlAttrReader.matches(context, APP_QR_CONFIG_KEY, roleConfig);
	}

	public String getApiAppName() {
		return apiAppNameValue;
	}

	@Override
	public boolean handleNode(XmlAttrReader reader, int eventType) {
		if (reader.isAtAttribute(eventType)) {
			if (reader.attributeNameIs("appId")) {
				// The value is read as an int rather than as text.
				appIdNum = reader.getAttribute().getInt();
			} else if (reader.attributeNameIs("apiAppName")) {
				apiAppNameValue = reader.getAttribute().toString();
			} else if (reader.attributeNameIs("urlGenerateQrCode")) {
				urlGenerateQrCodeValue = reader.getAttribute().toString();
			} else {
				return false;
			}
			return true;
		}
		else if (reader.isAtNodeStart(eventType)) {
			final StringList list;
			if (reader.nodeNameIs("additionalAdministratorRoles")) {
				// Each occurrence creates a new list, replacing one from an earlier node of the
				// same name.
				additionalAdminRoles = list = new StringList();
			}
			else if (reader.nodeNameIs("additionalBriteRexDetectionUrlParts")) {
				additionalBriteRexDetectionUrlParts = list = new StringList();
			}
			else {
				return false;
			}
			// The nested element is handed to the new list to fill.
			reader.parseElement(list);
			return true;
		}
		return false;
	}

	public int getAppId() {
		return appIdNum;
	}

	public SecurityConfig getRestApi() {
		return roleConfig.restApi;
	}

	public String getUrlGenerateQrCode() {
		return urlGenerateQrCodeValue;
	}

	public StringList getShowInWebViewDomainParts() {
		return roleConfig.showInWebViewDomainParts;
	}

	public boolean hasAdminRole(UserProfile profile) {
		// Either the optional list from the first config or the list from ApiConfig is enough to
		// count as an admin role.
		return profile.hasAnyRoleIn(additionalAdminRoles) || profile.hasAnyRoleIn(roleConfig.administratorRoles);
	}

	public boolean matchesBriteRexDetection(String url) {
		// Matches when the URL contains any part from either the optional list or the ApiConfig
		// list.
		return StringUtils.containsAny(url, additionalBriteRexDetectionUrlParts) || StringUtils.containsAny(url, roleConfig.briteRexDetectionUrlParts);
	}

	/**
	 * Routes the child elements of the second config to their own listeners and ignores
	 * attributes.
	 */
	private static final class ApiConfig implements XmlAttrReader.ValueItem {
		private final SecurityConfig restApi = new SecurityConfig();
		private final StringList administratorRoles = new StringList();
		private final StringList showInWebViewDomainParts = new StringList();
		private final StringList briteRexDetectionUrlParts = new StringList();

		@Override
		public boolean handleNode(XmlAttrReader reader, int eventType) {
			if (reader.isAtNodeStart(eventType)) {
				final XmlReaderBase.NodeListener target;
				if (reader.nodeNameIs("restApi")) {
					target = restApi;
				}
				else if (reader.nodeNameIs("administratorRoles")) {
					target = administratorRoles;
				}
				else if (reader.nodeNameIs("showInWebViewDomainParts")) {
					target = showInWebViewDomainParts;
				}
				else if (reader.nodeNameIs("briteRexDetectionUrlParts")) {
					target = briteRexDetectionUrlParts;
				}
				else {
					return false;
				}
				// Only the four known child elements are consumed; the rest return false.
				reader.parseElement(target);
				return true;
			}
			return false;
		}
	}
}
