/*
 * Models a shutter's state and maps device codes in and out. fromCode reads the codes the device
 * reports, while toCode and getOppositeCode produce the codes written back. The nested record
 * stores the state through IntEnumSetting and refuses new targets while the shutter is moving. It
 * also builds a toggle command whose icon, value and flags follow the current state.
 */
package app.device2;

import android.content.Context;
import android.os.Parcel;

import app.util2.StringUtils;

import app.device4.ActionHandler2.ToggleHandler;
import app.device4.BindingItem.FlaggedBinding;
import app.device4.ValueSink;
import app.callbacks.ContextHolder;
import app.res.IntRes;
import resources2.StringIds;
import app.settings3.IntEnumSetting;

public enum ShutterState {
    vbUnknown,
    vbClosed,
    vbOpened,
    vbInMotion_Closing,
    vbInMotion_Opening;

    public final int getOppositeCode() {
        // Only vbOpened yields vbClosed's code 1; every other state, including vbUnknown and both
        // motion states, yields vbOpened's code 2.
        return ((this == vbOpened) ? vbClosed : vbOpened).toCode();
    }

    public final boolean isNotOpening() {
        // True for vbUnknown, vbClosed and vbInMotion_Closing.
        return (this != vbOpened) && (this != vbInMotion_Opening);
    }

    public final boolean isInMotion() {
        return (this == vbInMotion_Closing) || (this == vbInMotion_Opening);
    }

    public final String getLabel(Context context) {
        return StringUtils.getResourceString(context, this.getLabelRes());
    }

    public final String getLabelForView(ContextHolder holder) {return getLabel(holder.getContext());}


    public final int getLabelRes() {
        // Only vbOpened gets the opened label; vbUnknown and both motion states show the closed
        // label.
        switch (this) {
            case vbOpened:
                return StringIds.shutterOpenedLabel;
            default: return StringIds.shutterClosedLabel;
        }
    }



    public static final ShutterState fromCode(int code) {
        // Inbound codes differ from the ones toCode writes: 10 and 20 are the resting states, 21
        // and 30 both mean opening, 11 means closing, and anything else is unknown.
        switch (code) {
            case 10:
                return vbClosed;
            case 20:
                return vbOpened;

            case 21:
            case 30:
                return vbInMotion_Opening;
            case 11:
                return vbInMotion_Closing;
            default: return vbUnknown;
        }
    }

    //region private

    private int toCode() {
        switch (this) {
            case vbOpened:
                return 2;
            case vbClosed:
                return 1;

            default: return 0;
        }
    }
    //endregion


    public static final ShutterState fromBoolean(boolean value) {
        return value ? vbOpened : vbClosed;
    }

    //region StateRecord

    public static final class ShutterStateRecord extends IntEnumSetting<ShutterState> {

        public ShutterStateRecord(ValueSink value$sink, Parcel source) {
            super(value$sink, source, vbUnknown);
        }


        public final FlaggedBinding buildCommand(int targetKey, ToggleHandler toggleHandler) {
            boolean notOpening = this.getValue().isNotOpening();
            // When the shutter is not opening, the command shows the closed icon with value 1;
            // otherwise it shows the open icon with value 0.
            FlaggedBinding result = new FlaggedBinding(targetKey, toggleHandler, true, notOpening ? IntRes.shutterClosedIcon : IntRes.shutterOpenIcon, notOpening ? 1 : 0)
                    .setPriority(StringIds.shutterCommandLabel);

            if (this.getValue().isInMotion()) {
                // A moving shutter also gets flag 2 and mode 1 on the same binding.
                result.addFlag(2).setModeInt(1);
            }

            return result;
        }

        public final boolean requestByIndex(int mode) {
            // Index 0 requests vbOpened; any other index requests vbClosed.
            return this.requestState(mode == 0);
        }

        @Override
        protected final ShutterState enumFromInt(int value) {
            return fromCode(value);
        }

        // stores the code of the opposite state
        @Override
        protected final int intFromEnum(ShutterState value) {
            return value.getOppositeCode();
        }

        public final boolean requestTransition(ShutterState value) {
            // A request made while the shutter is moving is dropped and reports false; otherwise
            // the result of updateValue is returned.
            if (this.getValue().isInMotion()) return false;
            return super.updateValue(value);
        }

        public final void startMotion() {
            ShutterState prevValue = this.getValue();
            if (!prevValue.isInMotion()) {
                // vbUnknown and vbClosed start opening and vbOpened starts closing; calling this
                // again while the shutter is moving changes nothing.
                this.updateValue(prevValue.isNotOpening() ? ShutterState.vbInMotion_Opening : ShutterState.vbInMotion_Closing);
            }
        }

        public final boolean requestState(boolean fromOpened) {
            return this.requestTransition(ShutterState.fromBoolean(fromOpened));
        }

    }
    //endregion
}
