/*
 * Keeps a single process-wide login session for a UserAccount, loaded from a file named by the
 * device cache and saved through the base session. update stores a new account, persists it and
 * hands its user token to the push registration. logout ends in clearCache, which logs out the
 * BriteRex login, then the base session, then clears the push user id. hasValidLogin also ends an
 * active login once thirty minutes have passed since its recorded login date.
 */
package app.profile;

import android.content.Context;

import account.UserAccount;

import app.api.UserSession;
import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.push.PushManager;
import app.briterex.BriteRexLogin;
import app.settings.SettingsProvider;
import app.util.AppContext;
import app.util.Assertions;
import app.util2.DateUtil;
import app.util3.ItemConsumer;

import de.zentedor.tools.fcm.bll.FcmMessageHandler;

import java.util.Date;

import resources2.StringIds;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ProfileStore extends UserSession<UserAccount> {

    /**
     * Created lazily by getInstance; logout compares against it.
     */
    private static ProfileStore instance;

    private ProfileStore(String filename) {
        super(filename, UserAccount.class);

        if (Assertions.ENABLED)
            Assertions.expectSame(this, "Create Filename: " + filename);
    }

    /**
     * The BriteRex login is logged out before the base session, then the push user id is cleared
     * by sending a null token.
     */
    private void clearCache(AppContext app) {
        BriteRexLogin.getInstance(app.getAppContext())
                .logout(app);

        super.logout(app);

        notifyServer(app, null);
    }

    private void notifyServer(AppContext app, String userToken) {
        // Queues push work whose consumer writes the token into the registration, so a null token
        // removes the user id from it.
        FcmMessageHandler.requestWork(app, new ItemConsumer<PushManager.PushRegistration>() {
            @Override
            public void consume(PushManager.PushRegistration item) {
                item.setUserId(userToken);
            }
        });
    }

    public static ProfileStore getInstance(AppContext app) {
        if (instance == null) {

            // State is loaded before the field is assigned, so the field is only set to a loaded
            // store.
            ProfileStore store = new ProfileStore(SettingsProvider.createDeviceCache(app).getLoginFilename());
            store.loadState(app.getAppContext());

            instance = store;
        }

        return instance;
    }

    @Override
    public boolean hasValidLogin(ThreadSafeContextHost cx) {
        if (super.hasValidLogin(cx)) {

            // Only active accounts expire; a login that is valid but not allowed stays valid here.
            if (isActive()) {

                Date loginDate = getLoginDate();

                if (loginDate != null) {

                    // Example: a login at 10:00:00 checked at 10:30:00 gives 1 800 000 ms, which
                    // reaches the limit, logs out and reports false; at 10:29:59 it stays valid.
                    long l = DateUtil.toMillis(loginDate);
                    long now = DateUtil.toMillis(new Date());

                    // 30 minutes
                    if ((now - l) >= 1800000L) {
                        logout(cx);
                        return false;
                    }
                }
            }

            return true;
        }

        return false;
    }

    @Override
    protected void onUserChanged(UserAccount value) {
    }

    @Override
    protected void restoreExtra(Context cx, Node doc) {
        inheritLoginData(BriteRexLogin.getInstance(cx));
    }

    @Override
    protected void writeExtra(Document doc, Node root) {
    }

    public boolean isActive() {
        return isLoggedIn()
                && getUser().isAllowed();
    }

    public int getLoginMessageRes() {
        return isActive()
                ? StringIds.STATUS_ACTIVE
                : StringIds.STATUS_INACTIVE;
    }

    public void update(AppContext app, UserAccount account) {
        setUser(account);

        // The account is persisted before the push user id is updated.
        persist(app.getAppContext());

        String token;
        if (account != null)
            token = account.getUserToken();
        else
            token = null;

        notifyServer(app, token);
    }

    @Override
    public UserSession<UserAccount> logout(AppContext app) {

        // Only a store other than the singleton runs the base logout here; clearCache runs it for
        // every store, so such a store goes through it twice.
        if (this != instance)
            super.logout(app);

        clearCache(app);

        return this;
    }

    public static ProfileStore getInstanceFor(ThreadSafeContextProvider app) {
        return instance != null
                ? instance
                : getInstance(app.getThreadSafeContext());
    }
}
