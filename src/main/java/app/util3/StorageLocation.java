/*
 * Lists the storage places an app may use and, for each entry, the permissions needed to read and
 * write there and whether it is external. Several entries copy their attributes from
 * stExternalFiles through the prototype constructor. getDirectory turns the media-folder entries
 * into an absolute path under the app's external files directory. Numeric ids are ordinals, so
 * inserting an entry shifts the id of every later one.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.PermissionUtils;

import app.util.FileHelper;
import app.util2.ArrayUtils;

import java.io.File;

/** Перечисление возможных типов хранилищ, поддерживаемых ОС Android.
 */
@SuppressWarnings("unused")
public enum StorageLocation {
    /** Папка внутреннего хранилища приложения */
    stInternalSd,
    /** Папка внутреннего хранилища приложения без автоматического резервирования */
    stInternalSd_NoAutoBackup,
    /** Папка кэша программы */
    stCache,
    /** Папка внешнего кэша программы */
    stExternalCache(selectPermissions(true), selectPermissions(false), true),
    /** Папка внешней памяти, выделенная для приложения */
    stExternalFiles(selectFilePermissions(true), selectFilePermissions(false), true),
    /**
     * Each entry copies the permissions and external flag of stExternalFiles, so changing that entry
     * changes all of these.
     */
    stExternalFiles_ALARMS(stExternalFiles),
    stExternalFiles_AUDIOBOOKS(stExternalFiles),
    stExternalFiles_DCIM(stExternalFiles),
    stExternalFiles_DOCUMENTS(stExternalFiles),
    stExternalFiles_DOWNLOADS(stExternalFiles),
    stExternalFiles_MOVIES(stExternalFiles),
    stExternalFiles_MUSIC(stExternalFiles),
    stExternalFiles_NOTIFICATIONS(stExternalFiles),
    stExternalFiles_PICTURES(stExternalFiles),
    stExternalFiles_PODCASTS(stExternalFiles),
    stExternalFiles_RINGTONES(stExternalFiles),
    stExternalFiles_SCREENSHOTS(stExternalFiles),
    stAsset,
    stAsset_WithBackup,
    /**
     * Unlike stAsset_WithBackup, this entry inherits the external permissions and external flag.
     */
    stAsset_WithBackupExternal(stExternalFiles),
    stExternalSd_AppFolder(stExternalFiles);

    StorageLocation() {
        // No permissions and not external.
        this(null, null, false);
    }

    /**
     * Copies fields from an already constructed entry. This works because enum constants are built
     * in declaration order, so a prototype must be declared before any entry that uses it. The
     * permission arrays are shared by reference, not copied.
     */
    StorageLocation(StorageLocation prototype) {
        permissionsRead = prototype.permissionsRead;
        permissionsWrite = prototype.permissionsWrite;
        needsPermission = prototype.needsPermission;
        external = prototype.external;
    }

    StorageLocation(@Nullable PermissionUtils.Permission[] permissionsForRead, @Nullable PermissionUtils.Permission[] permissionsForWrite, boolean external) {
        this.permissionsRead = permissionsForRead;
        this.permissionsWrite = permissionsForWrite;
        // A permission counts as required when either array has at least one element.
        this.needsPermission = ArrayUtils.objectLength(permissionsForRead) > 0 || ArrayUtils.objectLength(permissionsForWrite) > 0;
        this.external = external;
    }

    @Nullable
    private static PermissionUtils.Permission[] selectPermissions(boolean forRead) {
        // From API 19 on both arrays are null. Below it, read and write each get a one-element
        // array with the matching external-storage permission.
        return Build.VERSION.SDK_INT >= 19 ? null : buildPermissions(forRead);
    }

    @Nullable
    private static PermissionUtils.Permission[] selectFilePermissions(boolean forRead) {
        // Delegates unchanged to selectPermissions, so the external cache and external files
        // entries get the same arrays.
        return selectPermissions(forRead);
    }

    @Nullable
    private static String buildExternalPath(@Nullable Context context, @Nullable String type, @Nullable String pattern, String postfix) {
        // Returns null when there is no context or when getExternalFilesDir reports no directory.
        if (context == null) {
            return null;
        }
        File filesDir = context.getExternalFilesDir(type);
        if (filesDir == null) {
            return null;
        }
        // A missing trailing separator is added at each join; with pattern "Screenshots" and
        // postfix "x" the result is the files dir, then "/Screenshots/x/".
        return FileHelper.ensureTrailingSeparator(FileHelper.ensureTrailingSeparator(FileHelper.ensureTrailingSeparator(filesDir.getAbsolutePath()) + pattern) + postfix);
    }

    @Nullable
    public static String getDirectory(@Nullable Context context, @NonNull StorageLocation location, String postfix) {
        // type selects a standard subdirectory through getExternalFilesDir, while pattern names a
        // folder appended by hand. Entries without a case leave both unset, so stCache gives the
        // files root, then the postfix, then a trailing separator.
        String type = null;
        String pattern = "";
        switch (location) {
            case stExternalFiles_ALARMS:
                type = Environment.DIRECTORY_ALARMS;
                break;
            case stExternalFiles_AUDIOBOOKS: {
                // Below API 29 a plain Audiobooks folder under the files root replaces the
                // directory constant. The documents and screenshots cases fall back the same way
                // below API 19 and 29.
                if (Build.VERSION.SDK_INT < 29) {
                    pattern = "Audiobooks";
                    break;
                }
                type = Environment.DIRECTORY_AUDIOBOOKS;
                break;
            }
            case stExternalFiles_DCIM:
                type = Environment.DIRECTORY_DCIM;
                break;
            case stExternalFiles_DOCUMENTS: {
                if (Build.VERSION.SDK_INT < 19) {
                    pattern = "Documents";
                    break;
                }
                type = Environment.DIRECTORY_DOCUMENTS;
                break;
            }
            case stExternalFiles_DOWNLOADS:
                type = Environment.DIRECTORY_DOWNLOADS;
                break;
            case stExternalFiles_MOVIES:
                type = Environment.DIRECTORY_MOVIES;
                break;
            case stExternalFiles_MUSIC:
                type = Environment.DIRECTORY_MUSIC;
                break;
            case stExternalFiles_NOTIFICATIONS:
                type = Environment.DIRECTORY_NOTIFICATIONS;
                break;
            case stExternalFiles_PICTURES:
                type = Environment.DIRECTORY_PICTURES;
                break;
            case stExternalFiles_PODCASTS:
                type = Environment.DIRECTORY_PODCASTS;
                break;
            case stExternalFiles_RINGTONES:
                type = Environment.DIRECTORY_RINGTONES;
                break;
            case stExternalFiles_SCREENSHOTS:
                if (Build.VERSION.SDK_INT < 29) {
                    pattern = "Screenshots";
                    break;
                }
                type = Environment.DIRECTORY_SCREENSHOTS;
                break;
        }
        return buildExternalPath(context, type, pattern, postfix);
    }

    @SuppressLint("SupportAnnotationUsage")
    @NonNull
    private static PermissionUtils.Permission[] buildPermissions(boolean forRead) {
        return forRead ?
                new PermissionUtils.Permission[] {PermissionUtils.Permission.permissionReadExternalStorage} :
                new PermissionUtils.Permission[] {PermissionUtils.Permission.permissionWriteExternalStorage};
    }

    @NonNull
    public static StorageLocation fromId(int id) {
        StorageLocation[] items = values();
        boolean found = false;
        int index = 0;
        // Linear search by ordinal. An unknown id, such as -1 or one past the last entry, falls
        // back to the first entry, stInternalSd.
        while (!found && (index < items.length)) {
            found = id == items[index].getId();
            ++index;
        }
        return found ? items[index - 1] : items[0];
    }

    public static int idOf(@Nullable StorageLocation location) {
        // A null location maps to 0, the same id as stInternalSd.
        return location != null ? location.getId() : 0;
    }

    @Nullable
    public final PermissionUtils.Permission[] getPermissions(boolean forRead) {
        return forRead ? permissionsRead : permissionsWrite;
    }

    public final boolean isExternal() {
        return external;
    }

    public final boolean isPermissionRequired() {
        return needsPermission;
    }
    /** Числовой код места хранения (порядковый номер элемента)
     */
    public final int getId() {
        // Being the ordinal, the id depends only on the entry's declaration position.
        return ordinal();
    }

    @Nullable
    private final PermissionUtils.Permission[] permissionsRead;
    @Nullable
    private final PermissionUtils.Permission[] permissionsWrite;

    private final boolean needsPermission;
    private final boolean external;
}
