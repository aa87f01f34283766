/*
 * Lists the settable device actions, each tied to a fixed command string that getCommand returns
 * unchanged.
 */
package app.device.protocol;

public enum ActionCommand {
    setUnknown(""),
    setUnixTime("SETUNIXTIME"),
    setWlanSsid("SETSSID"),
    setWlanPassword("SETPASSWORD"),
    setWlanSaveData("SAVEWLANDATA"),
    setWlanConnect("WLANCONNECT"),

    setVolWarning("SETVOLWARNING"),
    setVolCurrent("SETVOLCURRENT"),
    setVolCartridge("SETVOLCARTRIDGE"),
    setVolCartridgeMax("SETVOLCARTRIDGEMAX"),
    setCartridgeType("SETCARTRIDGETYPE"),
    setCartridgeLiters("SETCARTRIDGELITERS"),
    setWaterHardnessIn("SETWATERHARDNESS"),
    setWaterHardnessOut("SETWATERHARDNESSOUT"),
    setWaterHardnessUnit("SETWATERHARDNESSUNIT"),
    setSaveAll("SAVEALL");

    /**
     * Set once by the constructor; unlike Command, this enum has no lookup from a string back to
     * its constant.
     */
    private final String command;

    ActionCommand(String command) {
        this.command = command;
    }

    public final String getCommand() {
        return this.command;
    }
}
