/*
 * Pairs each query constant with a fixed command string and maps an incoming string back to its
 * constant. fromCommand scans the constants in declaration order; when none matches, it reports
 * the miss through Assertions and returns getUnknown.
 */
package app.device.protocol;

import app.util.Assertions;

public enum Command {
    getUnknown(""),
    getAck("ACK"),
    getHardwareStatus("GETSTATUS"),
    getWlanList("GETWLANLIST"),
    getWlanStartList("STARTLIST"),
    getWlanAddList("ADDLIST"),
    getWlanEndList("ENDLIST"),
    getWlanStatus("GETWLANSTATUS"),
    getWlanSsid("GETSSID"),

    getVersion("GETVERSION"),
    getSerial("GETSERIAL"),
    getVolWarning("GETVOLWARNING"),
    getVolTotal("GETVOLTOTAL"),
    getVolCurrent("GETVOLCURRENT"),
    getVolCartridge("GETVOLCARTRIDGE"),
    getVolCartridgeMax("GETVOLCARTRIDGEMAX"),
    getCartridgeType("GETCARTRIDGETYPE"),
    getCartridgeLiters("GETCARTRIDGELITERS"),
    getWaterHardnessIn("GETWATERHARDNESS"),
    getWaterHardnessOut("GETWATERHARDNESSOUT"),
    getWaterHardnessUnit("GETWATERHARDNESSUNIT");

    private static final String TAG = Command.class.getSimpleName();

    private final String command;

    Command(String command) {
        this.command = command;
    }

    /**
     * Matching uses exact, case-sensitive String.equals, so "getstatus" resolves to getUnknown
     * rather than getHardwareStatus. A null argument never equals a stored string, so it also ends
     * at getUnknown.
     */
    public static final Command fromCommand(String command) {
        Command[] values = Command.values();
        int numValues = values.length;
        boolean found = false;

        int idx = 0;
        // Stops at the first match with idx on it; with no match, idx ends equal to numValues and
        // found stays false.
        while (!found && idx < numValues) {
            Command action = values[idx];

            if (action.command.equals(command))
                found = true;
            else
                idx++;
        }
        if (found)
            return values[idx];

        Assertions.expectNotSame(TAG, "unknown action: " + command);
        return getUnknown;
    }

    public final String getCommand() {
        return this.command;
    }
}
