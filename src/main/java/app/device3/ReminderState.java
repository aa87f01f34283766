/*
 * Describes a task that the Wi-Fi permission flow runs, through the TaskInfo interface: string
 * resource ids, the connection options to use and a text for each status code. It keeps a time
 * text and the connector options, and these two values are what it writes to and reads from a
 * Parcel. getStatusMessage turns a status code into text, filling a placeholder with a countdown
 * or with the time text and always adding the status suffix.
 */
package app.device3;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import resources2.StringIds;
import app.text.CompositeText;
import app.util2.StringUtils;
import app.wifi2.WifiConnection;
import app.wifi2.WifiConnector;
import wifi.connect.WifiPermissionActivity.TaskInfo;

public final class ReminderState implements TaskInfo
{
	/**
	 * Rebuilds an instance through the private parcel constructor, which reads in the order
	 * writeToParcel writes.
	 */
	public static final Parcelable.Creator<ReminderState> CREATOR = new Parcelable.Creator<ReminderState>()
	{
		@Override
		public ReminderState createFromParcel(Parcel source)
		{
			return new ReminderState(source);
		}

		@Override
		public ReminderState[] newArray(int size)
		{
			return new ReminderState[size];
		}
	};
	
	private final CompositeText timeSource;
	private final WifiConnector.ConnectorOptions reminderConfig;

	private ReminderState(Parcel parcel)
	{
		timeSource = CompositeText.read(parcel);
		reminderConfig = WifiConnector.ConnectorOptions.readOptions(parcel);
	}
	
	public ReminderState(CompositeText timeSource, WifiConnector.ConnectorOptions reminderConfig)
	{
		this.timeSource = timeSource;
		this.reminderConfig = reminderConfig;
	}
	
	@Override
	public int getMessageId()
	{
		return StringIds.taskMessage;
	}
	
	@Override
	public String getErrorMessage(Context context)
	{
		// Same text as status 0 in getStatusMessage: the initial message followed by the suffix.
		return StringUtils.getResourceStringOrEmpty(context, StringIds.statusInitial) + StringUtils.getResourceStringOrEmpty(context, StringIds.statusSuffix);
	}
	
	@Override
	public boolean isLocationRequired()
	{
		// Always reports that location is required.
		return true;
	}
	
	@Override
	public int getTitleId()
	{
		return StringIds.taskTitle;
	}
	
	@Override
	public int getTitleResId()
	{
		return StringIds.taskHeader;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public int getMessageResId()
	{
		return StringIds.taskDetails;
	}
	
	@Override
	public String getStatusMessage(Context context, WifiConnection connection, WifiConnector.ConnectorOptions options, int status)
	{
		int messageId;
		String messageText;
		
		// Codes 0, 2 and 3 pick a plain message that is finished below the switch; 1, 4 and 5 fill
		// a placeholder and return at once; any other code gives null.
		switch (status) {
			
		case 0:
			messageId = StringIds.statusInitial;
			break;
			
		case 1:
			// Whole seconds left plus one, so the count never shows zero: 2500 ms gives 2 + 1 = 3,
			// and 0 ms gives 1.
			long timeLeft = connection.getTimeLeftMillis() / 1000 + 1;
			messageId = StringIds.statusCountdown;
			messageText = StringUtils.getResourceStringOrEmpty(context, messageId);
			// The pattern is escaped because replaceAllRegex takes a regular expression; every %s
			// in the text is replaced.
			return StringUtils.replaceAllRegex(messageText, "\\%s", StringUtils.formatLong(timeLeft)) + StringUtils.getResourceStringOrEmpty(context, StringIds.statusSuffix);
			
		case 2:
			messageId = StringIds.statusUnavailable;
			break;
			
		case 3:
			messageId = StringIds.statusFailed;
			break;
			
		case 4:
			messageId = StringIds.statusTarget;
			messageText = StringUtils.getResourceStringOrEmpty(context, messageId);
			// Fills the placeholder with the cached text of the time source instead of a
			// countdown.
			return StringUtils.replaceAllRegex(messageText, "\\%s", timeSource.getCachedText(context)) + StringUtils.getResourceStringOrEmpty(context, StringIds.statusSuffix);
			
		case 5:
			// Chooses between two messages by the live connection state and fills them the same
			// way as status 4.
			messageId = connection.isConnected() ? StringIds.statusTargetConnected : StringIds.statusTargetDisconnected;
			messageText = StringUtils.getResourceStringOrEmpty(context, messageId);
			return StringUtils.replaceAllRegex(messageText, "\\%s", timeSource.getCachedText(context)) + StringUtils.getResourceStringOrEmpty(context, StringIds.statusSuffix);
			
		default:
			return null;
		}
		
		// Reached only for statuses 0, 2 and 3, which add the suffix with no placeholder.
		messageText = StringUtils.getResourceStringOrEmpty(context, messageId);
		return messageText + StringUtils.getResourceStringOrEmpty(context, StringIds.statusSuffix);
	}
	
	@Override
	public int getRequestCode()
	{
		return StringIds.taskAction;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The time text is written first, then the options, matching the parcel constructor.
		CompositeText.write(dest, timeSource);
		WifiConnector.ConnectorOptions.writeOptions(dest, reminderConfig);
	}
	
	@Override
	public WifiConnector.ConnectorOptions getConnectionInfo()
	{
		return reminderConfig;
	}
}
