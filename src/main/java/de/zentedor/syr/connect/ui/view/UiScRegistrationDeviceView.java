/*
 * Provides one device's block of a registration form, built from a Route: a headline and
 * register-code line, a checkbox, a device image, an optional area picker and optional project and
 * device name fields. setRegisterCode fills the labels and checkbox with listeners muted. It and
 * checkbox changes only set a pending flag; the image is loaded in the next onMeasure. The area
 * picker works in three steps: setAreaSelection registers this view as a result handler, onClick
 * opens a wheel picker with areaRequestCode, and handleRequest stores the picked index through
 * updateAreaLabel. Saved state keeps the four child widgets' states plus areaIndex.
 */
package de.zentedor.syr.connect.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.device3.UiConfig;
import app.settings.SettingsProvider;
import app.device2.AccessState;
import app.catalog.Route;
import app.chart.StringPair;
import app.chart.WifiCredential;
import app.formatter.StringListFormatter;
import image.ImageLoader;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import app.ui.ExtendedIntent;
import app.ui.ParcelableStateBase;
import app.ui.RequestInterceptor;
import app.util.Assertions;
import app.util.ParcelUtils;
import app.util2.ArrayUtils;
import app.util2.StringUtils;
import account.ApplicationIdElement;
import account.PlaceRecord;
import app.order.RequestDocument;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.TabOrderedViewGroup;
import de.zentedor.tools.ui.ViewUtil;

import resources2.StringIds;
import app.res.StyleableIds;

import java.io.InputStream;

public final class UiScRegistrationDeviceView extends InflatingLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, RequestInterceptor {

	/**
	 * Styleable array read in the constructor for the three visibility flags handled in
	 * readLayoutAttributes.
	 */
	private static final int[] styleAttrs4 = StyleableIds.UiScRegistrationDeviceView;

	/**
	 * Child states sit in fixed slots: 0 checkbox, 1 area label, 2 project name, 3 device name;
	 * restoreState reads them back by the same indices.
	 */
	private static final class DeviceViewSavedState extends ParcelableStateBase {

		private final Parcelable[] parcelables;
		private final int areaIndex;

		DeviceViewSavedState(Parcelable superState, UiScRegistrationDeviceView parent) {
			super(superState);
			parcelables = new Parcelable[4];
			parcelables[0] = ViewUtil.saveState(parent.checkBox);
			parcelables[1] = ViewUtil.saveState(parent.areaLabel);
			parcelables[2] = ViewUtil.saveState(parent.projectNameField);
			parcelables[3] = ViewUtil.saveState(parent.deviceNameField);
			areaIndex = parent.areaIndex;
		}

		/**
		 * Reads the array and then the int, the same order writeToParcel writes them, so the two
		 * must change together.
		 */
		private DeviceViewSavedState(Parcel in, ClassLoader loader) {
			super(in, loader);
			parcelables = in.readParcelableArray(loader);
			areaIndex = ParcelUtils.readInt(in);
		}

		final void restoreState(UiScRegistrationDeviceView view) {
			ViewUtil.restoreState(view.checkBox, ArrayUtils.getOrNull(parcelables, 0));
			ViewUtil.restoreState(view.areaLabel, ArrayUtils.getOrNull(parcelables, 1));
			ViewUtil.restoreState(view.projectNameField, ArrayUtils.getOrNull(parcelables, 2));
			ViewUtil.restoreState(view.deviceNameField, ArrayUtils.getOrNull(parcelables, 3));
			// areaList is not saved, so after restore with no list set updateAreaLabel passes null
			// text to setTextIfNotNull, leaving the label text restored from slot 1 and only
			// re-storing areaIndex.
			view.updateAreaLabel(areaIndex);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeParcelableArray(parcelables, flags);
			ParcelUtils.writeInt(out, areaIndex);
		}

		public static final Parcelable.Creator<DeviceViewSavedState> CREATOR = new Parcelable.Creator<DeviceViewSavedState>() {
			@Override
			public DeviceViewSavedState createFromParcel(Parcel in) {
				// This class's loader is handed to readParcelableArray so the nested widget states
				// can be unmarshalled.
				return new DeviceViewSavedState(in, UiScRegistrationDeviceView.class.getClassLoader());
			}

			@Override
			public DeviceViewSavedState[] newArray(int size) {
				return new DeviceViewSavedState[size];
			}

		};
	}

	private ImageView imageView;
	private TextView firstLabel;
	private TextView registerCodeLabel;
	private TextView areaLabel;
	private CompoundButton checkBox;
	private CsEditText projectNameField;
	private CsEditText deviceNameField;
	/**
	 * Position in areaList of the current area; used as the wheel's start offset and returned by
	 * getAreaIndex.
	 */
	private int areaIndex = 0;

	/**
	 * Cleared while setRegisterCode and onRestoreInstanceState change widgets in code, so
	 * onCheckedChanged and onClick ignore those changes.
	 */
	private boolean listenersEnabled = true;
	/**
	 * Set by scheduleImageUpdate and consumed by onMeasure, which performs the actual image load.
	 */
	private boolean imageUpdatePending = false;
	private Route registerCode = null;
	private WifiCredential.WifiCredentialList areaList = null;
	/**
	 * Zero means no area picker is configured; onClick and handleRequest both treat 0 as "off".
	 */
	private int areaRequestCode = 0;

	public UiScRegistrationDeviceView(Context context, AttributeSet attrs) {
		super(false, context, attrs);

		TypedArray attrArray = TabOrderedViewGroup.obtainStyledArray(context, attrs, styleAttrs4);

		readLayoutAttributes(attrArray);
	}

	@Override
	protected final int getLayoutId() {
		// The same device config supplies the finders used in readLayoutAttributes, so the layout
		// and the finders must describe the same views.
		UiConfig.RegistrationDeviceConfig viewConfig = SettingsProvider.resolveDeviceCache(this).getRegistrationDeviceView();

		return viewConfig.getLayout();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (listenersEnabled) {
			if (buttonView == checkBox) {
				scheduleImageUpdate();
			}
		}
		// else just nothing happened, don't bother
	}

	@Override
	protected final boolean shouldDispatchToChildren() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (listenersEnabled) {
			// Same conditions setAreaSelection uses to show the label, so a click on a label that
			// should be hidden opens nothing.
			if ((v == areaLabel) && (areaRequestCode != 0) && (areaList != null) && (!areaList.isEmpty())) {
				Activity activity = ViewUtil.getHostActivity(getContext());

				if (activity != null) {
					PickerColumn column = new PickerColumn();
					// The offset preselects the current area, e.g. areaIndex 2 starts the wheel on
					// the third entry of getPasswords().
					column.addSegment(StringListFormatter.create(areaList.getPasswords())).setOffset(areaIndex);

					UiReflectedSubpageActivityItem.showWheelView(activity, areaRequestCode, column, StringIds.area_title);
				}
			}
		}
		// else just nothing happened, don't bother
	}

	@Override
	public final boolean handleRequest(BaseActivity context, int requestCode, int resultCode, ExtendedIntent data) {
		// A request code of 0 is never claimed, even when areaRequestCode is 0. A matching code
		// returns true even on cancel, so the result is consumed here without changing the
		// selection.
		if ((requestCode != 0) && (requestCode == areaRequestCode)) {
			if (resultCode == Activity.RESULT_OK) {
				PickerBase picker = CsWheelViewActivity2.findFragment(data);

				if (picker != null) {
					// The extent of column 0 is taken as the new index into areaList.
					updateAreaLabel(picker.getColumnExtent(0));
				}
			}
			// else quietly "ignore"

			return true;
		}

		return false;
	}

	private void readLayoutAttributes(TypedArray attrArray) {
		// Must inflate before getViewGroup so the finders below can locate the children.
		ensureInflated();

		ViewGroup rootView = getViewGroup();
		UiConfig.RegistrationDeviceConfig viewConfig = SettingsProvider.resolveDeviceCache(this).getRegistrationDeviceView();

		imageView = viewConfig.findDeviceImage(rootView);
		firstLabel = viewConfig.findHeadline(rootView);
		registerCodeLabel = viewConfig.findSubline(rootView);
		checkBox = viewConfig.findCompoundWithFilter(rootView);
		areaLabel = viewConfig.findSelectArea(rootView);
		projectNameField = viewConfig.findProjectName(rootView);
		deviceNameField = viewConfig.findDeviceName(rootView);

		boolean attrEdtProjectNameVisible = true;
		boolean attrBtnSelectionVisible = true;
		boolean attrEdtDeviceNameVisible = true;

		// Every flag defaults to visible; an index not handled here only trips an assertion when
		// assertions are enabled, and the array is recycled even if reading throws.
		if (attrArray != null) {
			try {
				for (int i = 0, n = attrArray.getIndexCount(); i < n; ++i) {
					int index = attrArray.getIndex(i);

					if (index == StyleableIds.UiScRegistrationDeviceView_edtProjectNameVisible) {
						attrEdtProjectNameVisible = attrArray.getBoolean(index, attrEdtProjectNameVisible);
					} else if (index == StyleableIds.UiScRegistrationDeviceView_btnSelectionVisible) {
						attrBtnSelectionVisible = attrArray.getBoolean(index, attrBtnSelectionVisible);
					} else if (index == StyleableIds.UiScRegistrationDeviceView_edtDeviceNameVisible) {
						attrEdtDeviceNameVisible = attrArray.getBoolean(index, attrEdtDeviceNameVisible);
					} else if (Assertions.ENABLED) {
						Assertions.expectNotSame(this, "Unhandled Index: " + index);
					}
				}
			} finally {
				attrArray.recycle();
			}
		}

		// Applied only after the lookups above, since the setters act on the found views.
		setEdtProjectNameVisible(attrEdtProjectNameVisible);
		setBtnSelectionVisible(attrBtnSelectionVisible);
		setEdtDeviceNameVisible(attrEdtDeviceNameVisible);

		ViewUtil.setCheckedListener(this, checkBox);
		ViewUtil.setClickListener(this, areaLabel);
	}

	/**
	 * With the area_title string "Area" and entry "North" at selectedIndex, the label becomes
	 * "Area: North". areaIndex is stored even when the label or list is null, so getAreaIndex
	 * still reports the last choice.
	 */
	private void updateAreaLabel(int selectedIndex) {
		if (areaLabel != null) {
			String labelText = null;

			if (areaList != null) {
				labelText = StringUtils.join(": ", StringUtils.getResourceStringOfDefault(this, StringIds.area_title, null), areaList.getPasswordAt(getContext(), selectedIndex));
			}

			ViewUtil.setTextIfNotNull(areaLabel, labelText);
		}

		areaIndex = selectedIndex;
	}

	private void setBtnSelectionVisible(boolean visible) {
		ViewUtil.setVisible(visible, areaLabel);
	}

	private void setEdtDeviceNameVisible(boolean visible) {
		ViewUtil.setVisible(visible, deviceNameField);
	}

	private void setEdtProjectNameVisible(boolean visible) {
		ViewUtil.setVisible(visible, projectNameField);
	}

	/**
	 * Defers the load: requestLayout leads to onMeasure, so several changes before the next layout
	 * pass cost one image load.
	 */
	private void scheduleImageUpdate() {
		imageUpdatePending = true;
		requestLayout();
	}

	/**
	 * Request code and list are stored even when the picker stays hidden. dispatcher is only used
	 * when both are usable, so it may be null otherwise.
	 */
	public final void setAreaSelection(BaseActivity dispatcher, WifiCredential.WifiCredentialList list, int requestCode) {
		areaRequestCode = requestCode;
		areaList = list;

		boolean useDispatcher = (requestCode != 0) && (list != null) && !list.isEmpty();

		setBtnSelectionVisible(useDispatcher);

		if (useDispatcher) {
			dispatcher.addResultHandler(this);
		}
		// else don't care for now
	}

	/**
	 * code must be non-null. With a headline, the title goes there and the subline gets
	 * "register_code: code". Without one, the subline gets "title\nregister_code: code".
	 */
	public final void setRegisterCode(Route code) {
		boolean previousListenerState = listenersEnabled;
		listenersEnabled = false;
		registerCode = code;
		SettingsProvider.ConnectConfig.ConnectSettings.ItemBase registerTarget = code.getData();
		String codeValue = code.getCode();

		if (firstLabel != null) {
			ViewUtil.setTextResource(firstLabel, registerTarget.getTitle());

			if (registerCodeLabel != null) {
				String codeString = StringUtils.join(": ", StringUtils.getResourceStringDefault(getContext(), StringIds.register_code, ""), codeValue);

				ViewUtil.setTextIfNotNull(registerCodeLabel, codeString);
			}
		} else if (registerCodeLabel != null) {
			Context context = getContext();

			StringBuilder builder = new StringBuilder();
			builder.append(StringUtils.getResourceStringOrEmpty(context, registerTarget.getTitle())).append("\n");
			builder.append(StringUtils.getResourceStringDefault(context, StringIds.register_code, ""));

			ViewUtil.setTextIfNotNull(registerCodeLabel, StringUtils.join(": ", builder.toString(), codeValue));
		}

		// One result drives both checked and enabled, so when it is false the box shows unchecked
		// and the user cannot check it.
		boolean targetEnabledState = registerTarget.isDrufi(this, codeValue);

		ViewUtil.setChecked(checkBox, targetEnabledState);
		ViewUtil.setEnabled(checkBox, targetEnabledState);
		scheduleImageUpdate();	// force image update
		// Refreshes the area label for the current index in case the list was set before this
		// call.
		updateAreaLabel(areaIndex);

		// Restores the prior flag instead of setting true, so a call made while listeners are
		// already muted keeps them muted.
		listenersEnabled = previousListenerState;
	}

	/**
	 * A hidden checkbox counts as unchecked, which selects the image variant in onMeasure.
	 */
	public final boolean isCheckBoxChecked() {
		return ViewUtil.isVisible(checkBox) && checkBox.isChecked();
	}

	public String getDeviceName() {
		// Null when the field is hidden or its trimmed text is empty.
		return ViewUtil.isVisible(deviceNameField) ? StringUtils.emptyToNull(ViewUtil.getTrimmedText(deviceNameField)) : null;
	}

	public final int getAreaIndex() {
		return areaIndex;
	}

	/**
	 * Returns (projectName, code) only when a code is set, the project field is visible and both
	 * strings are non-empty; otherwise null.
	 */
	public StringPair buildCredentials() {
		if ((registerCode != null) && (ViewUtil.isVisible(projectNameField))) {
			String credential = registerCode.getCode();
			String projectName = ViewUtil.getTrimmedText(projectNameField);

			if (StringUtils.isNotEmptyAll(credential, projectName)) {
				return new StringPair(projectName, credential);
			}
		}

		return null;
	}

	public final void fillRegistrationRequest(RequestDocument.BaseRequest dst, UiScRegistrationUserDataView userData) {
		// The place record is added only for a visible project field, with the mobile number taken
		// from the user-data view.
		if (ViewUtil.isVisible(projectNameField)) {
			dst.addRecord(new PlaceRecord().setName(projectNameField.getStringValue()).setSms(userData.getMobileNumber()));
		}

		ApplicationIdElement aid = new ApplicationIdElement();

		// The application id element is always set on dst, but its value stays unset when the
		// checkbox is hidden.
		if (ViewUtil.isVisible(checkBox)) {
			aid.setAid(checkBox.isChecked() ? AccessState.daWithDrufi : AccessState.daWithoutDrufi);
		}

		dst.setApplicationId(aid);
	}

	/**
	 * Hidden fields are skipped; if any visible name field is empty an error dialog is shown and
	 * false returned.
	 */
	public boolean validateInput() {
		boolean result = true;

		if (ViewUtil.isVisible(projectNameField)) {
			result = StringUtils.isNotEmpty(projectNameField.getStringValue());
		}

		if (ViewUtil.isVisible(deviceNameField)) {
			result = result && StringUtils.isNotEmpty(deviceNameField.getStringValue());
		}

		if (!result) {
			new ContentDialog().withTitleRes(StringIds.registration_error_title).setMessageRes(StringIds.registration_incomplete).withPositiveRes(StringIds.ok).detachFromManager(getContext());
		}

		return result;
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageUpdatePending) {
			// The flag is cleared first so each scheduled update loads once. With no register code
			// a null stream is passed, leaving the image empty.
			imageUpdatePending = false;

			if (imageView != null) {
				InputStream imageStream = null;

				if (registerCode != null) {
					boolean enabled = isCheckBoxChecked();

					// The checkbox state picks which of the Route's two image variants is opened.
					imageStream = registerCode.openStream(getContext(), enabled);
				}
				// else no code, no image

				ImageLoader.showImage(imageView, imageStream);
			}
		}
		// else no pending update

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected final Parcelable onSaveInstanceState() {
		return new DeviceViewSavedState(super.onSaveInstanceState(), this);
	}

	@Override
	protected final void onRestoreInstanceState(Parcelable state) {
		// Listeners are muted so restoring the checkbox does not schedule an image update. A state
		// of another type goes to super unchanged.
		boolean previousListenerState = listenersEnabled;
		listenersEnabled = false;

		if (!(state instanceof DeviceViewSavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			DeviceViewSavedState typed = (DeviceViewSavedState)state;
			Parcelable superState = typed.getSuperState();

			super.onRestoreInstanceState(superState);
			typed.restoreState(this);
		}

		listenersEnabled = previousListenerState;
	}
}
