/*
 * Load task for one device. The device is wrapped in a ValueHolder, the command names are built
 * from it, and the JSON parser hands each key to the device's parseStatus. finish then calls
 * resetComponent. The result is the same device object given to the constructor.
 */
package app.device3;

import app.util.AppContext;
import app.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Load task for a single device value
 * @param <Type> Data class type
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class ValueHolderList<Type extends DeviceBase<? extends DatedItem>> extends LoadTask<ValueHolderList.ValueHolder<Type>, Type>  {

    private final boolean verbose;

    // verbose is kept for getCommandNames, which passes it to DeviceBase.appendCommands.
    public ValueHolderList(AppContext ctx, NamedValue id, Type value, boolean verbose) {
        super(ctx, id, new ValueHolder<>(value), 7, 0L, 5000L, false);
        this.verbose = verbose;
    }

    @Override
    protected final List<String> getCommandNames(ValueHolderList.ValueHolder<Type> value) {
        // A null holder yields an empty command list.
        ArrayList<String> commands = new ArrayList<>();
        if(value != null)
            DeviceBase.appendCommands(value.getValue(), commands, verbose);
        return commands;
    }

    @Override
    final Type getResult(ValueHolderList.ValueHolder<Type> value) {
        return value.getValue();
    }


    @SuppressWarnings("JavaDoc")
    static final class ValueHolder<Type extends DeviceBase<? extends DatedItem>> implements JsonParser.Finishable {

        private final Type value;

        ValueHolder(Type value) {
            this.value = value;
        }

        /**
         * Called when the parser finishes, to reset the wrapped device.
         */
        @Override
        public final void finish() {
            value.resetComponent();
        }

        /**
         * Returns whether the device consumed the current key.
         */
        @Override
        public final boolean handle(JsonParser reader, int version) {
            return value.parseStatus(reader, version);
        }

        final Type getValue() {
            return value;
        }
    }
}
