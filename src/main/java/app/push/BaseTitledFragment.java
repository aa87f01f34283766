/*
 * Passes a push token to background work. sendToken creates a shared AppContext on first use. It
 * then starts a thread that queues work to store the token on the push registration. Unless
 * shouldSkipOnce(true) returns true, it also starts a second thread that may start the push work
 * after a delay.
 */
package app.push;

import androidx.core.app.JobIntentService;

import app.util.AppContext;
import app.util.Assertions;
import app.util2.TaskThread;

import de.zentedor.tools.fcm.bll.FcmMessageHandler;

public
abstract
class BaseTitledFragment extends JobIntentService
{
	/**
	 * Created by the first sendToken call and reused afterwards; both background threads read it.
	 */
	private AppContext pushContext = null;

	protected
	final
	void sendToken(String token)
	{
		if (this.pushContext == null)
			this.pushContext = new AppContext(this);
		new Thread(new Runnable()
		{
			private static void applyToken(String token, PushManager.PushRegistration authorization)
			{
				authorization.setToken(token);
			}

      @Override
			public
			final
			void run()
			{
				FcmMessageHandler.requestWork(pushContext,
				    authorization -> applyToken(token, authorization));
				if (!PushManager.getInstance(pushContext).shouldSkipOnce(true))
					new TaskThread()
					{
					  @Override
						public
						final
						void run()
						{
						  try
						  {
							  // Waits 30,000 ms before checking again. Work starts only if
							  // shouldSkipOnce(false) is false and the settings dialog is not
							  // initialized.
							  Thread.sleep(30000L);
						    if (!PushManager.getInstance(pushContext).shouldSkipOnce(false) && !PushManager.PushSettingsDialog.isInitialized())
						      FcmMessageHandler.startWork(pushContext);
						  }
						  catch (Exception e)
						  {
						    Assertions.expectFlag(this, e, true);
						  }
						}
					}.start();
			}
		}).start();
	}
}
