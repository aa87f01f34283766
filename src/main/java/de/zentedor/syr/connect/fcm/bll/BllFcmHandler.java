/*
 * Handles an incoming FCM message by showing a notification whose tap intent opens MainActivity,
 * leaving the notification itself to the message data.
 */
package de.zentedor.syr.connect.fcm.bll;

import android.content.Intent;

import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.tools.fcm.bll.FcmMessageHandler;

import app.util.AppContext;

public final class BllFcmHandler extends FcmMessageHandler {
    @Override
    protected final FcmMessageHandler.EmptyResult buildNotification(final AppContext appContext, final FcmMessageHandler.MessageData messageData) {
        /* show notification */
        final Intent resultIntent = new Intent(appContext.getAppContext(), MainActivity.class);
        // The result of showNotification is handed back unchanged to the base handler.
        return messageData.showNotification(appContext, resultIntent, true);
    }
}
