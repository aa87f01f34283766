package resources2;

/**
 * String resource identifiers for a maintenance confirmation note and a tab label.
 */
public final class StringIds {
    public static final int maintenanceConfirmationNote = R.string.preference_next_maintenance_set_confirmation_note;
    public static final int maintenanceDateTab = R.string.tab_maintenance_date;
}
