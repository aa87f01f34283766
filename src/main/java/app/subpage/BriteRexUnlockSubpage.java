/*
 * Shows an unlock code with two text labels on a subpage. A caller fills an UnlockCodeState
 * through its with-methods and calls create, which parcels the state into the launch intent under
 * ARG_STATE_KEY. onCreate2 reads that state back and hands the code bytes and resolved labels to
 * the unlock code view.
 */
package app.subpage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.TextProvider;
import resources2.LayoutIds;
import res.ViewIds;
import app.ui.ActivityLauncher;
import app.util.BundleAccessor;
import app.util.IntentBuilder;
import app.util.ParcelUtils;
import app.util.PluginScreen;
import app.util2.ArrayUtils;

import de.zentedor.briterex.ui.view.UiBriteRexUnlockCodeView;
import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;

public final class BriteRexUnlockSubpage extends UiReflectedSubpageActivityItem
{
	/**
	 * Key under which create stores the state and onCreate2 requires it.
	 */
	private static final int ARG_STATE_KEY = ViewIds.argKey1;

	/**
	 * Builder and parcel carrier for the launch arguments; its with-methods return this so calls
	 * can be chained before create.
	 */
	public final static class UnlockCodeState extends ActivityLauncher.LauncherBase implements Parcelable
	{
		private TextProvider<?> secondaryLabel = null, primaryLabel = null;
		private byte[] code = null;

		/**
		 * Reads fields in the order writeToParcel writes them: primary label, secondary label,
		 * code. The two methods must change together.
		 */
		private UnlockCodeState(Parcel in)
		{
			super();
			primaryLabel = ParcelUtils.readParcelableByName(in);
			secondaryLabel = ParcelUtils.readParcelableByName(in);
			code = ParcelUtils.readByteArray(in);
		}

		public UnlockCodeState()
		{
			super();
		}

		public final UnlockCodeState withCodeText(String codeText)
		{
			// Decodes the text with the view's base64 helper and stores the bytes via withCode.
			return withCode(UiBriteRexUnlockCodeView.decodeBase64Code(codeText));
		}

		public final UnlockCodeState withCode(byte[] bytes)
		{
			// An empty array is stored as null, so the view gets null rather than zero bytes.
			this.code = ArrayUtils.isEmptyBytes(bytes) ? null : bytes;
			return this;
		}

		/**
		 * The bound requires labels to be Parcelable as well as TextProvider, which makes the
		 * casts in writeToParcel hold.
		 */
		public final <E extends TextProvider<?> & Parcelable> UnlockCodeState withPrimaryLabel(E x)
		{
			this.primaryLabel = x;
			return this;
		}

		public final <E extends TextProvider<?> & Parcelable> UnlockCodeState withSecondaryLabel(E x)
		{
			this.secondaryLabel = x;
			return this;
		}

		@Override
		public final IntentBuilder create(Context ctx)
		{
			final IntentBuilder intent = createSubpageIntent(ctx, BriteRexUnlockSubpage.class);
			intent.putParcelableById(ARG_STATE_KEY, this);
			return intent;
		}

		@Override
		public final int describeContents()
		{
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel out, int flags)
		{
			ParcelUtils.writeNullableParcelableWithName(out, (Parcelable)primaryLabel);
			ParcelUtils.writeNullableParcelableWithName(out, (Parcelable)secondaryLabel);
			ParcelUtils.writeByteArray(out, code);
		}

		public final static Creator<UnlockCodeState> CREATOR = new Creator<UnlockCodeState>()
		{
			@Override
			public final UnlockCodeState createFromParcel(Parcel in)
			{
				return new UnlockCodeState(in);
			}

			@Override
			public final UnlockCodeState[] newArray(int size)
			{
				return new UnlockCodeState[size];
			}
		};
	}

	@Override
	protected final boolean isSubpageEnabled()
	{
		return true;
	}

	@Override
	protected final void onCreate2(PluginScreen state)
	{
		super.onCreate2(state);

		final BundleAccessor args = getLifecycleHost();
		final UnlockCodeState codeState = (UnlockCodeState)args.getRequiredParcelableById(ARG_STATE_KEY);

		setContentLayout(LayoutIds.layActivityBonusUnlock);
		final UiBriteRexUnlockCodeView unlockCodeView = (UiBriteRexUnlockCodeView)findViewInActivityChecked(ViewIds.vwBriteRexUnlockCodeView);

		final Context context = getContext();
		// Labels are unset unless withPrimaryLabel or withSecondaryLabel was called, so they may
		// be null when resolved here.
		unlockCodeView.setCode(codeState.code);
		unlockCodeView.setTexts(TextProvider.TextProviders.resolve(context, codeState.primaryLabel), TextProvider.TextProviders.resolve(context, codeState.secondaryLabel));
	}
}
