package app.res;

import de.zentedor.syr.connect.R;

/**
 * Defaults of the permission dialogs, the cipher resources and shared texts.
 */
public final class AppResources {
    public static final int DEFAULT_MESSAGE = R.string.permissionSettingsButton;
    public static final int DEFAULT_STYLE = R.string.permissionGroupsMessage;
    public static final int DEFAULT_THEME = R.string.permissionDialogTitle;
    public static final int DEFAULT_TIMEOUT = 30000;  // request timeout in milliseconds, not a resource
    public static final int DEFAULT_TITLE = R.string.permissionDeniedMessage;
    public static final int GROUPS_MESSAGE = R.string.permissionContinueButton;
    /**
     * Two key and vector pairs: one for request values, a separate one for passwords.
     */
    public static final int IV_RES_ID = R.string.cipher_iv;
    public static final int KEY_RES_ID = R.string.cipher_key;
    public static final int PASSWORD_IV_RES_ID = R.string.cipher_password_iv;
    public static final int PASSWORD_KEY_RES_ID = R.string.cipher_password_key;
    public static final int dpiLabel = R.string.dpiLabel;
    public static final int errorMessage = R.string.errorMessage;
    public static final int negativeButton = R.string.negativeButton;
    public static final int positiveButton = R.string.positiveButton;
    public static final int unknownError = R.string.unknownError;
    public static final int websiteUrl = R.string.websiteUrl;
}
