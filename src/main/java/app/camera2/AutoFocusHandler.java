/*
 * Relays one camera auto-focus result to the Handler chosen by setHandler, as a message whose what
 * is the stored code and whose obj is the success flag, sent after a delay.
 */
package app.camera2;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import app.util.Assertions;

public final class AutoFocusHandler implements Camera.AutoFocusCallback {

	private static final String logTag = AutoFocusHandler.class.getSimpleName();

	private Handler handler;
	private int msgWhat;

	/* package */
	protected AutoFocusHandler() {
		super();
	}

	/* package */
	protected final void setHandler(Handler handler, int message) {

		this.handler = handler;
		this.msgWhat = message;

	}

	/* (non-Javadoc)
	 * @see android.hardware.Camera.AutoFocusCallback#onAutoFocus(boolean, android.hardware.Camera)
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {

		if (this.handler != null) {

			Message message = this.handler.obtainMessage(this.msgWhat, Boolean.valueOf(success));
			// The result is delivered after 1500 ms.
			this.handler.sendMessageDelayed(message, 1500L);
			// Clearing the handler makes each setHandler call good for one callback; a later
			// callback without a new setHandler only logs an assertion.
			this.handler = null;

		} else {

			Assertions.expectSame(logTag, "Got auto-focus callback, but no handler for it");

		}

	}

}
