package app.listing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.res.ColorIds;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.IdRes;
import resources2.LayoutIds;
import app.util.BitmapUtils;
import app.util.ContactList.Contact;
import app.util.ContactList.PostalAddress;
import app.util2.ContactTextBuilder;
import app.util2.ContactTextBuilder.Row;
import app.util2.ContactTextBuilder.RowKind;
import app.util2.ContactTextBuilder.SpacerLine;
import app.util2.IntentUtils;
import app.util3.NumberHolder;

import de.zentedor.tools.ui.ViewUtil;

import java.util.List;

/**
 * An adapter that can be used to display a list of contact-text lines<br>
 * <br>
 * Whenever required, an action listener will be notified when any of the clickable parts in the contact text's rows
 * were activated by the user
 */
public class ContactListAdapter extends ArrayAdapter<Row> implements AdapterView.OnItemClickListener
{
	private final Activity activity;
	private final int layoutResId;
	private final int titleViewId;
	private final int iconViewId;
	private final int accessoryViewId;
	private final int personIconRes;
	private final int addressIconRes;
	private final int emailIconRes;
	private final int phoneIconRes;
	private final int websiteIconRes;
	private final int checkmarkRes;
	private final int defaultBackgroundRes;
	private final int firstBackgroundRes;
	private final int lastBackgroundRes;
	private final int bothBackgroundRes;
	private final int separatorHeight;
	private final int nullItemHeight;
	/**
	 * Taken from the first inflated row and reused for every normal row.
	 */
	private int cachedRowHeight = 0; // only valid if the adapter's rows have all
										// the same height!
	private DefaultActionHandler actionHandler = null;

	/**
	 * Create a new adapter with the listener set to null and using the default icon layout
	 * 
	 * @see ContactListAdapter#ContactListAdapter(Activity, ListView, List, int, int, int, int, int, int)
	 */
	public ContactListAdapter(Activity activity, ListView list, List<Row> objects)
	{
		this(activity, list, objects, 0, DrawableIds.addressIcon, DrawableIds.emailIcon, DrawableIds.phoneIcon, DrawableIds.websiteIcon, 0);
	}

	/**
	 * Create a new adapter using the default list layout
	 * 
	 * @see #ContactListAdapter(Activity, List, ListView, int, int, int, int, int, int, int, int, int, int, int, int,
	 *      int, int, float, int)
	 * @param personIconRes
	 *            The resource to use for the person type or 0 to not show an icon for person rows
	 * @param addressIconRes
	 *            The resource to use for the address type or 0 to not show an icon for address rows
	 * @param emailIconRes
	 *            The resource to use for the email type or 0 to not show an icon for email rows
	 * @param phoneIconRes
	 *            The resource to use for the phone type or 0 to not show an icon for phone rows
	 * @param websiteIconRes
	 *            The resource to use for the website type or 0 to not show an icon for website rows
	 * @param nullItemHeight
	 *            The height to use for empty items
	 */
	public ContactListAdapter(Activity activity, ListView list, List<Row> objects, int personIconRes, int addressIconRes, int emailIconRes, int phoneIconRes, int websiteIconRes, int nullItemHeight)
	{
		// Separator height comes from a dimension resource and is rounded in the main constructor.
		this(activity, objects, list, LayoutIds.contactRow, IdRes.titleView, IdRes.accessoryView, IdRes.iconView, //
				personIconRes, addressIconRes, emailIconRes, phoneIconRes, websiteIconRes, //
				DrawableIds.checkmark, DrawableIds.defaultBackground, DrawableIds.firstBackground, DrawableIds.lastBackground, DrawableIds.bothBackground, //
				activity.getResources().getDimension(DimenIds.separatorHeight), nullItemHeight);
	}

	/**
	 * Create a new adapter
	 * 
	 * @param activity
	 *            The calling activity
	 * @param objects
	 *            The contact rows to display in the listview
	 * @param list
	 *            The listview to connect to
	 * @param layoutResId
	 *            An XML layout resource that should be used to display the contact rows
	 * @param titleViewId
	 *            The ID of the view that displays the partial texts of a contact row - must be a &lt;TextView&gt;
	 * @param accessoryViewId
	 *            The ID of the view that displays the accessory image (i.e. the checkmark image)
	 * @param iconViewId
	 *            The ID of the view that displays the icons (e.g. the &quot;telephone&quot;,
	 *            &quot;address&quot;, &quot;website&quot; or other icons)
	 * @param personIconRes
	 *            The resource to use for the person type or 0 to not show an icon for person rows
	 * @param addressIconRes
	 *            The resource to use for the address type or 0 to not show an icon for address rows
	 * @param emailIconRes
	 *            The resource to use for the email type or 0 to not show an icon for email rows
	 * @param phoneIconRes
	 *            The resource to use for the phone type or 0 to not show an icon for phone rows
	 * @param websiteIconRes
	 *            The resource to use for the website type or 0 to not show an icon for website rows
	 * @param checkmarkRes
	 *            The resource to show for forced contacts
	 * @param defaultBackgroundRes
	 *            The resource that is used as default background image of rows
	 * @param firstBackgroundRes
	 *            The resource that is used as background image of the first row
	 * @param lastBackgroundRes
	 *            The resource that is used as background image of the last row
	 * @param bothBackgroundRes
	 *            The resource that is used as background image of a row both first and last
	 * @param separatorHeight
	 *            The height to use for separator items
	 * @param nullItemHeight
	 *            The height to use for empty items
	 */
	public ContactListAdapter(Activity activity, List<Row> objects, ListView list, int layoutResId, int titleViewId, int accessoryViewId, int iconViewId, //
			int personIconRes, int addressIconRes, int emailIconRes, int phoneIconRes, int websiteIconRes, //
			int checkmarkRes, int defaultBackgroundRes, int firstBackgroundRes, int lastBackgroundRes, int bothBackgroundRes, //
			float separatorHeight, int nullItemHeight)
	{
		super(activity, layoutResId, objects);

		this.activity = activity;
		this.layoutResId = layoutResId;
		this.titleViewId = titleViewId;
		this.iconViewId = iconViewId;
		this.accessoryViewId = accessoryViewId;
		this.personIconRes = personIconRes;
		this.addressIconRes = addressIconRes;
		this.emailIconRes = emailIconRes;
		this.phoneIconRes = phoneIconRes;
		this.websiteIconRes = websiteIconRes;
		this.checkmarkRes = checkmarkRes;
		this.defaultBackgroundRes = defaultBackgroundRes;
		this.firstBackgroundRes = firstBackgroundRes;
		this.lastBackgroundRes = lastBackgroundRes;
		this.bothBackgroundRes = bothBackgroundRes;
		// Rounded to whole pixels because layout heights are ints; for example 1.6 becomes 2.
		this.separatorHeight = Math.round(separatorHeight);
		this.nullItemHeight = nullItemHeight;

		if (list != null)
		{
			// The adapter handles its own taps by opening the tapped row.
			list.setOnItemClickListener(this);

			list.setAdapter(this);
			list.setBackgroundColor(activity.getResources().getColor(ColorIds.listBackground));
			// The divider height is set to 0, so the divider color is never seen.
			list.setDivider(new ColorDrawable(0xFFFF00));
			list.setDividerHeight(0);
		}
	}

	/**
	 * Return an action handler for our rows (creates a new handler if none is set)
	 * 
	 * @return The action handler for our rows - never null
	 */
	private final DefaultActionHandler getActionHandler()
	{
		// Created lazily, so setting null restores the default on the next use.
		if (this.actionHandler == null) this.actionHandler = new DefaultActionHandler();

		return this.actionHandler;
	}

	public final void openItemAt(int index)
	{
		// Out-of-range positions, such as header or footer rows, are ignored.
		if ((index >= 0) && (index < getCount())) openItem(getItem(index));
	}

	public final void openItem(Row item)
	{
		if (item != null) item.performAction(getContext(), getActionHandler());
	}

	/**
	 * Set the action listener that should be called whenever the user activates a row that is clickable
	 * 
	 * @param actionHandler
	 *            The handler to use (use null to reset this to the default handler)
	 * @return self
	 */
	public final ContactListAdapter setActionHandler(DefaultActionHandler actionHandler)
	{
		this.actionHandler = actionHandler;

		return this;
	}

	/**
	 * Bind the text to the view - override this to change how the text is bound
	 * 
	 * @param view
	 *            The view that is about to be bound to the text
	 * @param text
	 *            The text to bind
	 */
	protected void bindText(TextView view, Spanned text)
	{
		view.setText(text);
	}

	@Override
	public final View getView(int pos, View cachedView, ViewGroup parent)
	{
		final TextView titleView;
		final ImageView iconView, accessoryView;
		final ViewGroup.LayoutParams params;
		final Row row;
		final Context context;
		NumberHolder oldPosition;
		int bgRes, imgRes;
		boolean forced;
		View result;

		// 1. create or reuse a view object
		if (cachedView == null)
		{
			result = activity.getLayoutInflater().inflate(layoutResId, parent, false);

			// Only the first inflated view sets this, so all normal rows share that layout height.
			if (cachedRowHeight == 0) cachedRowHeight = result.getLayoutParams().height;
		}
		else
			result = cachedView;

		// 2. find out to which row the view is connected
		context = result.getContext();
		// The view tag is keyed by the layout id and records the position last bound.
		oldPosition = (NumberHolder) result.getTag(layoutResId);

		// Binding is skipped when the view already shows this position, even if the row data at
		// that position changed.
		if ((oldPosition == null) || (oldPosition.getInt() != pos))
		{
			row = getItem(pos);

			titleView = (titleViewId == 0 ? null : (TextView) result.findViewById(titleViewId));
			accessoryView = (accessoryViewId == 0 ? null : (ImageView) result.findViewById(accessoryViewId));
			iconView = (iconViewId == 0 ? null : (ImageView) result.findViewById(iconViewId));
			params = result.getLayoutParams();

			// Null rows, separators and free space stay in the list as invisible spacers with
			// fixed heights.
			ViewUtil.setVisible(result, (row != null && row.getKind() != RowKind.ctSeparator && row.getKind() != RowKind.ctFreeSpace));

			// 3. show or hide any parts of the view row
			if (row == null)
			{
				if (params.height != nullItemHeight) params.height = nullItemHeight;
				result.setLayoutParams(params);
			}
			else if (row.getKind() == RowKind.ctSeparator)
			{
				if (params.height != separatorHeight) params.height = separatorHeight;
				result.setLayoutParams(params);
			}
			else if (row.getKind() == RowKind.ctFreeSpace)
			{
				// Free-space rows always use a fixed height of 25 pixels.
				if (params.height != 25) params.height = 25;
				result.setLayoutParams(params);
			}
			else
			{
				if (params.height != cachedRowHeight) params.height = cachedRowHeight;
				result.setLayoutParams(params);

				// bind background image
				bgRes = 0;
				// A row that is both first and last uses bothBackgroundRes, falling back to the
				// default when that is 0.
				if (row.isFirst() && row.isLast()) bgRes = bothBackgroundRes == 0 ? defaultBackgroundRes : bothBackgroundRes;
				else if (row.isFirst()) bgRes = firstBackgroundRes == 0 ? defaultBackgroundRes : firstBackgroundRes;
				else if (row.isLast()) bgRes = lastBackgroundRes == 0 ? defaultBackgroundRes : lastBackgroundRes;

				// Middle rows and unset first or last backgrounds end up with the default
				// background.
				if (bgRes == 0) bgRes = defaultBackgroundRes;
				result.setBackgroundResource(bgRes);

				// show or hide the icon and accessory view
				imgRes = 0;
				if (iconView != null) switch (row.getKind())
				{
					case ctAddress:
						imgRes = addressIconRes;
						break;
					case ctEmail:
						imgRes = emailIconRes;
						break;
					case ctPhone:
						imgRes = phoneIconRes;
						break;
					case ctWebsite:
					case ctWebsiteLogo:
						imgRes = websiteIconRes;
						break;
					case ctPerson:
						imgRes = personIconRes;
						break;
				}

				forced = row.isForced();
				// Old images are released before reuse, so a recycled view shows no stale icon.
				BitmapUtils.releaseView(iconView);
				// A zero resource leaves the icon hidden, including for kinds the switch does not
				// handle.
				if (imgRes != 0) iconView.setImageResource(imgRes);
				ViewUtil.setVisible(iconView, (imgRes != 0));

				if (accessoryView != null)
				{
					BitmapUtils.releaseView(accessoryView);
					// The checkmark is set only for forced rows whose first part is a SpacerLine.
					if (forced) if (row.getPart(0) instanceof SpacerLine)
					{
						accessoryView.setImageResource(checkmarkRes);
					}
				}
				ViewUtil.setVisible(accessoryView, forced);
				// A forced row shows the accessory instead of the title, so its text is not bound.
				ViewUtil.setVisible(titleView, !forced);

				// bind the row's text
				if ((titleView != null) && !forced) bindText(titleView, row.buildSpanned(context));
			}
			// The existing holder is updated in place to avoid allocating on each recycle.
			if (oldPosition == null) result.setTag(layoutResId, new NumberHolder(pos));
			else
				oldPosition.setNumber(pos);
		}
		// else: we already did exactly this for the given view when it showed up for the first time

		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> sender, View tappedView, int position, long id)
	{
		openItemAt(position);
	}

	/**
	 * A default action handler that performs the default actions for rows in a ContactListAdapter
	 */
	public static class DefaultActionHandler implements ContactTextBuilder.ActionListener
	{
		public DefaultActionHandler()
		{
		}

		@Override
		public void openUri(Context context, Uri uri)
		{
			IntentUtils.viewUri(context, uri);
		}

		@Override
		public void addContact(Context context, Contact contact)
		{
			IntentUtils.addContact(context, contact);
		}

		@Override
		public void openMap(Context context, String address)
		{
			// This map action sends an email to the address with empty subject and body.
			IntentUtils.sendEmail(context, address, "", "");
		}

		@Override
		public void openAddress(Context context, PostalAddress address)
		{
			IntentUtils.showAddress(context, address);
		}

		@Override
		public void dial(Context context, String phoneNumber)
		{
			IntentUtils.dialPhone(context, phoneNumber);
		}
	}
}
