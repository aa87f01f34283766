package app.device3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.device2.WifiState;
import app.util.Assertions;
import app.util.AppContext;
import app.util.JsonParser;
import io.request.StreamRequest;

import java.util.ArrayList;
import java.util.List;

/** Задача загрузки состояния подключения (запрос get/WFS).
 * Завершается, когда устройство сообщает о подключении.
 */

public final class WfsStatusRequest extends LoadTask<WfsStatusRequest.WfsStatusParser, Object> {
    WfsStatusRequest(@NonNull AppContext context, @NonNull NamedValue command) {
        // The numeric arguments are handed to LoadTask unchanged; their meaning is defined there.
        super(context, command, new WfsStatusParser(), 5, 2000L, 0L, true);
    }

    @Nullable
    @Override
    protected final List<String> getCommandNames(@NonNull WfsStatusParser parser) {
        // A new mutable list is built on every call, so the caller may change it.
        List<String> names = new ArrayList<>();
        names.add("get/WFS");
        return names;
    }

    @Override
    final Object getResult(@NonNull WfsStatusParser handler) {
        // The result is always true; reaching it at all is what signals success.
        return true;
    }

    @Override
    final boolean isComplete(@NonNull WfsStatusParser parser) {
        // The task finishes only once the base condition holds and the last WFS status was
        // wsConnected, so other states keep it running.
        return super.isComplete(parser) && parser.isConnected();
    }

    @Override
    final void configure(@NonNull StreamRequest.StreamTask task) {
        super.configure(task);
        // A 20000 ms connect timeout replaces whatever the base configure set.
        task.setConnectTimeout(20000);
    }

    /** Разбирает ответ на запрос getWFS и запоминает полученное состояние подключения.
     */
    static final class WfsStatusParser implements JsonParser.Visitor {
        /**
         * Starts at wsIdle, so isConnected is false until a WFS value arrives.
         */
        private WifiState status = WifiState.wsIdle;

        @Override
        public final boolean handle(@NonNull JsonParser parser, int source) {
            // Only a string key named getWFS or WFS is taken; any other entry returns false and is
            // left to other handlers.
            if (parser.isStringAt(source) && parser.textEqualsAny("getWFS", "WFS")) {
                int value = parser.getValue().asInt();
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, parser.getText() + ": " + value);
                }
                // A later WFS value overwrites an earlier one, so only the last reported state
                // counts.
                status = WifiState.fromCode(value);
                return true;
            }
            return false;
        }

        final boolean isConnected() {
            return status == WifiState.wsConnected;
        }
    }
}
