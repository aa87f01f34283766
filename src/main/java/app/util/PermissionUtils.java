/*
 * Maps a fixed set of app permissions to Android manifest names and permission groups, checks and
 * requests them, and builds a dialog listing permission groups. Every check ends in hasPermission,
 * which asks the application context through checkCallingOrSelfPermission. requestPermissionNames
 * first drops names that are empty, already granted or repeated. If nothing is left, it hands the
 * BaseActivity a result directly; otherwise it calls ActivityCompat.requestPermissions. For the
 * dialog, names or enum sets become distinct group names, each group's PermissionGroupInfo is
 * loaded from the PackageManager, and each group becomes one text row in a ContentDialog.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.util2.ArrayUtils;
import app.util2.ListUtils;
import app.util2.MathUtils;
import app.util2.StringUtils;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.ViewUtil;
import form.StyledTextField;
import form.TextViewField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public final class PermissionUtils {

    /**
     * Groups the Permission constants; a group's name is the platform permission-group string used
     * to load its PermissionGroupInfo and to deduplicate dialog rows and rationale entries.
     */
    private enum PermissionGroup {
        permissionGroupStorage,
        permissionGroupCamera,
        permissionGroupLocation,
        ;

        public final String getName() {
            switch (this) {
                case permissionGroupStorage:
                    return "android.permission-group.STORAGE";
                case permissionGroupCamera:
                    // Below API level 17 the camera group has no name, so camera gets no group
                    // label, no rationale entry and no dialog row there.
                    return Build.VERSION.SDK_INT >= 17 ? "android.permission-group.CAMERA"
                            : null;
                case permissionGroupLocation:
                    return "android.permission-group.LOCATION";
            }
            return null;
        }
    }

    /**
     * Each constant carries its group; hasGrantedSibling compares constants by that group, and
     * requests and checks use the manifest name.
     */
    public enum Permission {
        permissionReadExternalStorage(PermissionGroup.permissionGroupStorage),
        permissionWriteExternalStorage(PermissionGroup.permissionGroupStorage),
        permissionCamera(PermissionGroup.permissionGroupCamera),
        permissionAccessFineLocation(PermissionGroup.permissionGroupLocation),
        permissionAccessCoarseLocation(PermissionGroup.permissionGroupLocation),
        ;

        Permission(PermissionGroup group) {
            this.group = group;
        }

        /**
         * Scans all constants and compares manifest names ignoring case; returns null for empty
         * input or no match. Because getManifestName depends on API level, below 16 the
         * write-storage name matches the read constant first, since it is declared first.
         */
        public final static Permission fromName(String name) {
            if (StringUtils.isEmpty(name)) return null;
            final Permission[] values = Permission.values();
            int i = 0, iCount = values.length;
            while (i < iCount) {
                final Permission item = values[i++];
                if (name.equalsIgnoreCase(item.getManifestName())) return item;
            }
            return null;
        }

        /**
         * Prefers the group label, so both storage constants show the same text; falls back to the
         * manifest name when no label can be loaded.
         */
        public final String displayName(Context context) {
            final String label = loadLabel(context);
            return label == null ? getManifestName() : label;
        }

        private final String loadLabel(Context context) {
            final PackageManager packageManager = ContextUtils.getPackageManager(context);
            final PermissionGroupInfo group = findGroupInfo(packageManager);
            if (group == null) return null;
            try {
                final CharSequence label = group.loadLabel(packageManager);
                // An empty label counts as missing, so displayName falls back to the manifest
                // name.
                if (label.length() == 0)
                    return null;
                return label.toString();
            } catch (Exception ex) {
                // A failed label load is reported to Assertions and treated as no label.
                Assertions.expectNoError(PermissionUtils.class, ex);
            }
            return null;
        }

        public final String getManifestName() {
            switch (this) {
                case permissionReadExternalStorage:
                    // Below API level 16 the read constant uses the write permission name, so
                    // checking or requesting read storage there checks or requests write storage.
                    return Build.VERSION.SDK_INT >= 16 ? "android.permission.READ_EXTERNAL_STORAGE"
                            : "android.permission.WRITE_EXTERNAL_STORAGE";
                case permissionWriteExternalStorage:
                    return "android.permission.WRITE_EXTERNAL_STORAGE";
                case permissionCamera:
                    return "android.permission.CAMERA";
                case permissionAccessFineLocation:
                    return "android.permission.ACCESS_FINE_LOCATION";
                case permissionAccessCoarseLocation:
                    return "android.permission.ACCESS_COARSE_LOCATION";
            }
            return null;
        }

        public final String getGroupName() {
            return group.getName();
        }

        /**
         * Returns null without a PackageManager or when the group has no name on this API level,
         * e.g. camera below 17.
         */
        private final PermissionGroupInfo findGroupInfo(final PackageManager packageManager) {
            if (packageManager == null) return null;
            final String groupName = getGroupName();
            if (groupName == null) return null;
            return queryGroupInfo(packageManager, groupName);
        }

        /**
         * Shared by findGroupInfo and loadGroupInfos; any exception from the lookup is reported to
         * Assertions and yields null.
         */
        private static final PermissionGroupInfo queryGroupInfo(final PackageManager packageManager, String groupName) {
            try {
                return packageManager.getPermissionGroupInfo(groupName, PackageManager.GET_META_DATA);
            } catch (Exception ex) {
                Assertions.expectNoError(PermissionUtils.class, ex);
            }
            return null;
        }

        /**
         * On denial with showMessage set, a long toast names the permission, but only when the
         * context resolves to an Activity.
         */
        final boolean isGranted(Context context, boolean showMessage) {
            if (hasPermission(context, getManifestName())) return true;
            if (showMessage) {
                final Activity activity = ViewUtil.getActivity(context);
                if (activity != null) {
                    ViewUtil.showToast(activity, "Access denied: "
                            + displayName(context), Toast.LENGTH_LONG);
                }
            }
            return false;
        }

        /**
         * True when another constant of the same group is granted; for coarse location this checks
         * fine location. collectRationale uses it to skip groups that already have a granted
         * member. Sibling checks never show a toast.
         */
        final boolean hasGrantedSibling(Context context) {
            final Permission[] values = Permission.values();
            if (ArrayUtils.isEmptyArray(values)) return false;
            int i = 0, iCount = values.length;
            while (i < iCount) {
                final Permission item = values[i++];
                if (item != this && item.group == this.group && item.isGranted(context, false))
                    return true;
            }
            return false;
        }

        /**
         * A null iterable gives null; null elements are skipped and duplicates are kept.
         */
        public final static List<String> namesOf(Iterable<Permission> permissions) {
            if (permissions == null) return null;
            List<String> result = new ArrayList<>();
            for (Permission perm : permissions) {
                if (perm != null) result.add(perm.getManifestName());
            }
            return result;
        }

        /**
         * Varargs form used by requestPermissions, with the same rules as namesOf.
         */
        public final static List<String> namesOfAll(Permission... permissions) {
            if (permissions == null) return null;
            List<String> result = new ArrayList<>();
            for (Permission perm : permissions) {
                if (perm != null) result.add(perm.getManifestName());
            }
            return result;
        }

        private final PermissionGroup group;
    }

    /**
     * Turns manifest names into distinct group names, then into group infos; null when no name
     * maps to a constant with a group name.
     */
    private static final List<PermissionGroupInfo> resolveGroupInfos(final PackageManager packageManager, List<String> permissions) {
        permissions = normalizeNames(permissions);
        return permissions == null ? null : loadGroupInfos(packageManager, permissions);
    }

    /**
     * Expects a non-null list. Unknown names and constants without a group name are dropped, and
     * first-seen order is kept; fine plus coarse location yield the location group once. Returns
     * null rather than an empty list.
     */
    private static final List<String> normalizeNames(List<String> permissions) {
        List<String> results = null;
        for (String item : permissions) {
            final Permission perm = Permission.fromName(item);
            if (perm != null) {
                final String groupName = perm.getGroupName();
                if (StringUtils.isNotEmpty(groupName)) {
                    if (results == null) results = new ArrayList<>();
                    if (!results.contains(groupName)) results.add(groupName);
                }
            }
        }
        return results;
    }

    /**
     * The list holds group names, as produced by normalizeNames or collectRationaleNames. Groups
     * that fail to load are skipped, and the result is null when none load.
     */
    private static final List<PermissionGroupInfo> loadGroupInfos(final PackageManager packageManager, List<String> permissions) {
        List<PermissionGroupInfo> results = null;
        for (String item : permissions) {
            final PermissionGroupInfo group = Permission.queryGroupInfo(packageManager, item);
            if (group != null) {
                if (results == null) results = new ArrayList<>();
                results.add(group);
            }
        }
        return results;
    }

    public final static boolean isGranted(Context context, Permission permission) {
        return checkGranted(context, permission, false);
    }

    /**
     * A null permission counts as not granted.
     */
    public final static boolean checkGranted(Context context, Permission permission, boolean showMessage) {
        return permission != null && permission.isGranted(context, showMessage);
    }

    /**
     * Walks to the longer of the two arrays, so a permission without a matching result counts as
     * denied. For an index past the permissions array, a name comes from ArrayUtils.getOrNull and
     * is added only if non-empty. Example: permissions {A, B, C} with results {GRANTED, DENIED}
     * give [B, C]. Duplicates are dropped, and null is returned when nothing is denied.
     */
    public final static List<String> deniedPermissions(String[] permissions, int[] results) {
        List<String> result = null;
        final int nresults = results == null ? 0 : results.length,
                nmax = Math.max(ArrayUtils.objectLength(permissions), nresults);
        for (int i = 0; i < nmax; i++) {
            final boolean hasResult = i < nresults && isGrantResult(results[i]);
            if (!hasResult) {
                final String permission = ArrayUtils.getOrNull(permissions, i);
                if (StringUtils.isNotEmpty(permission)) {
                    if (result == null) result = new ArrayList<>();
                    if (!result.contains(permission)) result.add(permission);
                }
            }
        }
        return result;
    }

    /**
     * An empty name is never granted. The check runs against the application context; when none
     * can be obtained, the answer is whether the given context is available. With Assertions
     * enabled, the outcome is also passed to Assertions.
     */
    private final static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        if (!StringUtils.isEmpty(permission)) {
            final Context context2 = ContextUtils.getAppContext(context);
            if (context2 != null) {
                hasPermission =
                        context2.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                hasPermission = ContextUtils.isContextAvailable(context);
            }
        }
        if (Assertions.ENABLED) {
            String msg = "Permission " + (hasPermission ? "granted" : "denied") + ": " + permission;
            if (hasPermission)
                Assertions.expectEqual(PermissionUtils.class, msg);
            else
                Assertions.expectNotSame(PermissionUtils.class, msg);
        }
        return hasPermission;
    }

    /**
     * Stops at the first denial, so with showMessage at most one toast appears. A null element
     * counts as denied; a null iterable counts as all granted.
     */
    public final static boolean allGranted(Context context, Iterable<Permission> permissions, boolean showMessage) {
        if (permissions != null) {
            for (Permission item : permissions) {
                if (!checkGranted(context, item, showMessage)) return false;
            }
        }
        return true;
    }

    /**
     * Array form of allGranted, with the same null rules.
     */
    public final static boolean allGrantedArray(Context context, Permission[] permissions, boolean showMessage) {
        if (permissions != null) {
            for (Permission item : permissions) {
                if (!checkGranted(context, item, showMessage)) return false;
            }
        }
        return true;
    }

    public final static boolean isGrantResult(int grantResult) {
        return grantResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only the results array decides the outcome; a null array on either side, or no results,
     * gives true.
     */
    public final static boolean allGrantedResults(String[] permissions, int[] results, boolean showMessage) {
        boolean result = true;
        if (permissions != null && results != null) {
            final int count = results.length;
            for (int i = 0; result && i < count; i++) {
                result = isGrantResult(results[i]);
            }
        }
        return result;
    }

    /**
     * From M on, true only when the activity would show a rationale for every listed permission,
     * so an empty list gives true; below M always false. The list must be non-null.
     */
    public final static boolean shouldShowRationale(Activity activity, List<String> permissions) {
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String permission : permissions) {
                    if (!activity.shouldShowRequestPermissionRationale(permission)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Pairs names with results up to the shorter array, then shows one short toast listing each
     * distinct denied name.
     */
    public final static void showDeniedResults(Activity activity, String[] permissions, int[] results) {
        if (activity != null && permissions != null && results != null) {
            final int count = MathUtils.minInt(permissions.length, results.length);
            List<String> names = new ArrayList<>();
            String name;
            for (int i = 0; i < count; i++) {
                if (!isGrantResult(results[i])) {
                    name = permissions[i];
                    final Permission perm = Permission.fromName(name);
                    // Deduplication happens after mapping because display names can coincide, e.g.
                    // both storage constants share one group label.
                    if (perm != null) name = perm.displayName(activity);
                    if (!names.contains(name)) names.add(name);
                }
            }
            if (names.size() > 0) {
                ViewUtil.showToast(activity, "Access denied: " + StringUtils.join(names, ", "),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Treats every listed name as denied; the list must be non-null whenever an activity is given.
     */
    public final static void showDeniedNames(Activity activity, List<String> permissions) {
        if (activity != null && !permissions.isEmpty()) {
            String name;
            List<String> names = new ArrayList<>();
            for (String item : permissions) {
                name = item;
                final Permission perm = Permission.fromName(name);
                if (perm != null) name = perm.displayName(activity);
                if (!names.contains(name)) names.add(name);
            }
            if (names.size() > 0) {
                ViewUtil.showToast(activity, "Access denied: " + StringUtils.join(names, ", "),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The Bluetooth, network, Wi-Fi and internet checks pass raw manifest names straight to
     * hasPermission, so they never show a toast.
     */
    public final static boolean hasBluetooth(Context context) {
        return hasPermission(context, "android.permission.BLUETOOTH");
    }

    public final static boolean hasBluetoothAdmin(Context context) {
        return hasPermission(context, "android.permission.BLUETOOTH_ADMIN");
    }

    public final static boolean hasCamera(Context context) {
        return checkGranted(context, Permission.permissionCamera, false);
    }

    /**
     * Uses the raw name rather than the enum constant, unlike hasFineLocation, but reaches the
     * same hasPermission check.
     */
    public final static boolean hasCoarseLocation(Context context) {
        return hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * readable picks the read constant, which below API level 16 checks the write permission.
     */
    final static boolean hasStorage(Context context, boolean readable) {
        return readable ? hasReadStorage(context) : hasWriteStorage(context);
    }

    public final static boolean hasFineLocation(Context context) {
        return hasFineLocationOpt(context, false);
    }

    public final static boolean hasFineLocationOpt(Context context, boolean showMessage) {
        return checkGranted(context, Permission.permissionAccessFineLocation, showMessage);
    }

    /**
     * Same check as hasCamera.
     */
    public final static boolean hasCameraAccess(Context context) {
        return checkGranted(context, Permission.permissionCamera, false);
    }

    public final static boolean hasInternet(Context context) {
        return hasPermission(context, "android.permission.INTERNET");
    }

    public final static boolean hasNetworkState(Context context) {
        return hasPermission(context, "android.permission.ACCESS_NETWORK_STATE");
    }

    private final static boolean hasReadStorage(Context context) {
        return isGranted(context, Permission.permissionReadExternalStorage);
    }

    public final static boolean hasWifiState(Context context) {
        return hasPermission(context, "android.permission.ACCESS_WIFI_STATE");
    }

    private final static boolean hasWriteStorage(Context context) {
        return isGranted(context, Permission.permissionWriteExternalStorage);
    }

    public final static boolean canChangeNetworkState(Context context) {
        return hasPermission(context, "android.permission.CHANGE_NETWORK_STATE");
    }

    public final static boolean canChangeWifiState(Context context) {
        return hasPermission(context, "android.permission.CHANGE_WIFI_STATE");
    }

    /**
     * Converts the constants to manifest names; null entries are dropped before the request.
     */
    public final static void requestPermissions(BaseActivity activity, int requestId, Permission... permissions) {
        requestPermissionNames(activity, requestId, Permission.namesOfAll(permissions));
    }

    /**
     * When nothing is left to request, the activity gets dispatchPermissionsResult with null
     * arrays and true instead of a system request. Below M that is the case for every call,
     * because filterUngranted returns null there.
     */
    public final static void requestPermissionNames(BaseActivity activity, int requestId, final Collection<String> permissions) {
        if (activity != null) {
            List<String> requestedPermissions = filterUngranted(activity, permissions);
            if (ListUtils.isNullOrEmpty(requestedPermissions)) {
                activity.dispatchPermissionsResult(requestId, null, null, true);
                return;
            }
            String[] requestedArray = ListUtils.toStringArray2(requestedPermissions);
            if (Assertions.ENABLED) {
                String msg = "requestPermissions: "
                        + StringUtils.join(requestedArray, ", ");
                Assertions.expectSame(PermissionUtils.class, msg);
            }
            // The system answers later through the activity's permission-result callback, carrying
            // the same requestId.
            ActivityCompat.requestPermissions(activity,
                    requestedArray, requestId);
        }
    }

    /**
     * Lists group infos for permissions in either set that are not granted, need a rationale and
     * have no granted sibling. Returns null without a PackageManager, below M, or when nothing
     * qualifies.
     */
    public final static List<PermissionGroupInfo> getGroupInfos(Activity activity, EnumSet<Permission> enabledInitial, EnumSet<Permission> enabledAlways) {
        final PackageManager packageManager = ContextUtils.getPackageManager(activity);
        if (packageManager == null) return null;
        List<String> names = collectRationaleNames(activity, enabledInitial, enabledAlways);
        return names == null ? null : loadGroupInfos(packageManager, names);
    }

    /**
     * Feeds the list built from enabledInitial into the pass over enabledAlways, so a group found
     * in both sets appears once. The M check guards collectRationale's direct call to
     * shouldShowRequestPermissionRationale.
     */
    private final static List<String> collectRationaleNames(Activity activity, EnumSet<Permission> enabledInitial, EnumSet<Permission> enabledAlways) {
        return ListUtils.isNullOrEmpty(enabledInitial) && ListUtils.isNullOrEmpty(enabledAlways) ? null : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                collectRationale(collectRationale(null, activity, enabledInitial), activity, enabledAlways) : null);
    }

    /**
     * Returns null below M. From M on it keeps non-empty, ungranted names, skipping repeats
     * compared ignoring case, and returns null when none remain.
     */
    private final static List<String> filterUngranted(Context context, final Collection<String> permissions) {
        if (ListUtils.isNullOrEmpty(permissions)) return null;
        List<String> results = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String item : permissions) {
                if (!StringUtils.isNotEmpty(item)) continue;
                if (hasPermission(context, item)) continue;
                if (StringUtils.indexOfIgnoreCase(results, item, true) >= 0) continue;

                if (results == null) results = new ArrayList<>();
                results.add(item);
            }
        }
        return results;
    }

    /**
     * Appends to results, which may be null, and creates the list on first use. A constant adds
     * its group name only when it is not granted, the activity would show a rationale for it, and
     * no sibling in its group is granted. Group names are compared ignoring case.
     */
    private final static List<String> collectRationale(List<String> results, Activity activity, EnumSet<Permission> enabled) {
        if (ListUtils.isNullOrEmpty(enabled)) return results;
        for (Permission item : enabled) {
            boolean result = !item.isGranted(activity, false) &&
                    activity.shouldShowRequestPermissionRationale(item.getManifestName());
            if (result && !item.hasGrantedSibling(activity)) {
                final String groupName = item.getGroupName();
                if (StringUtils.isNotEmpty(groupName) && StringUtils.indexOfIgnoreCase(results, groupName, true) < 0) {
                    if (results == null) results = new ArrayList<>();
                    results.add(groupName);
                }
            }
        }
        return results;
    }

    public final static ContentDialog buildDialog(final Context context, final List<PermissionGroupInfo> groups, int title,
                                                  int message, int confirm) {
        final PackageManager packageManager = ContextUtils.getPackageManager(context);
        if (packageManager == null) return null;
        return buildDialogFor(context, packageManager, groups, title, message, confirm);
    }

    /**
     * Returns null when there are no groups, or when the title, message or confirm resource
     * resolves to an empty string, so callers must handle a missing dialog.
     */
    private static final ContentDialog buildDialogFor(final Context context, final PackageManager packageManager,
                                                      final List<PermissionGroupInfo> groups, int title, int message, int confirm) {
        if (ListUtils.isNullOrEmpty(groups)) return null;
        if (!(StringUtils.isNotEmpty(StringUtils.getResourceStringOrEmpty(context, title))
                && StringUtils.isNotEmpty(StringUtils.getResourceStringOrEmpty(context, message))
                && StringUtils.isNotEmpty(StringUtils.getResourceStringOrEmpty(context, confirm))))
            return null;
        ContentDialog dialog = new ContentDialog();
        fillDialog(packageManager, dialog, groups, title, message, confirm);
        return dialog;
    }

    /**
     * The dialog gets a negative button, the confirm resource as positive button, the title and no
     * cancel. The message field comes first, then one row per group.
     */
    private static final void fillDialog(final PackageManager packageManager, ContentDialog dialog, final List<PermissionGroupInfo> groups,
                                         int title, int message, int confirm) {
        dialog.withNegative().withPositiveRes(confirm).notCancelable().withTitleRes(title);
        {
            StyledTextField<TextView, TextViewField> field = new TextViewField();
            field.getText().setResId(message);
            dialog.addField(field);
        }
        // Rows are taken by removing from the front, so the caller's list is empty afterwards and
        // keeps its order on screen.
        while (groups.size() > 0) {
            PermissionGroupInfo group = groups.remove(0);
            StyledTextField<TextView, TextViewField> field = new TextViewField();
            field.setDrawableRes(group.icon).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            boolean hasName = true;
            // A label resource wins; otherwise the label is loaded from the PackageManager, and if
            // that is empty the row has no name.
            if (group.labelRes != 0) {
                field.getText().appendResId(group.labelRes);
            } else {
                final String name = StringUtils.toStringOrNull(group.loadLabel(packageManager));
                if (StringUtils.isNotEmpty(name)) {
                    field.getText().appendText(name);
                } else {
                    hasName = false;
                }
            }
            // With a name, the description follows in parentheses; label L and description D give
            // "L (D)", and without a name just "D".
            if (group.descriptionRes != 0) {
                if (!hasName) {
                    field.getText().appendResId(group.descriptionRes);
                } else {
                    field.getText().appendText(" (").appendResId(group.descriptionRes).appendText(")");
                }
            } else {
                final String description = StringUtils.toStringOrNull(group.loadDescription(packageManager));
                if (!hasName) {
                    field.getText().appendText(description);
                } else {
                    field.getText().appendText(" (").appendText(description).appendText(")");
                }
            }
            dialog.addField(field);
        }
    }

    public final static ContentDialog buildDialogNames(final Context context, final List<String> permissions, int title, int message, int confirm) {
        final PackageManager packageManager = ContextUtils.getPackageManager(context);
        if (packageManager == null) return null;
        // Accepts manifest names and drops unknown ones; fine and coarse location collapse into
        // one location row. The list must be non-null.
        return buildDialogFor(context, packageManager, resolveGroupInfos(packageManager, permissions), title, message, confirm);
    }
}
