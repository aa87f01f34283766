package app.settings;

import android.content.Context;

import app.callbacks.ContextHolder;
import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.callbacks.ValueListener;
import app.device3.UiConfig;
import app.util.CacheKey;
import app.util.FileHelper;
import app.util.XmlPullReader;
import app.util.XmlWriter;
import app.util3.StorageLocation;

import de.zentedor.tools.ui.ContentDialog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stores and accesses settings that are version-controlled.
 */
public final class VersionedSettings implements XmlPullReader.TagListener, XmlWriter.WriteAction, ValueListener {

    /* The singleton instance. */
    private static VersionedSettings instance = null;


    /**
     * Returns the current instance, triggers loading if necessary.
     */
    private static final VersionedSettings getInstance(final ContextHolder contextHolder) {
        // The singleton is created and loaded lazily on first use; this check is not synchronized,
        // so concurrent first calls can each create and load an instance.
        if (instance == null) {
            instance = new VersionedSettings();
            instance.load(contextHolder.getContext());
        }

        return instance;
    }


    /* The (counter) version for settings that have to be updated and confirmed. */
    private final AtomicInteger version = new AtomicInteger(0);

    /* Indicates that data should be saved. */
    private boolean dirty = false;


    /* Singleton, use getInstance(). */
    private VersionedSettings() {
        // Do nothing on construction.
    }


    /* ---------- Terms of use ---------- */

    /**
     * Compares current local settings version with version in given config.
     *
     * @param contextHost The context holder of the current context. MUST NOT be null.
     * @return A dialog that allows the user to read the changed setting, or null if dialog is not needed.
     */
    public static final ContentDialog checkUpdate(final ThreadSafeContextHost contextHost) {
        ContentDialog result = null;
        final UiConfig.TermsOfUseConfig config = SettingsProvider.resolveDeviceCache(contextHost).getTermsOfUse();

        if (config != null) {
            final VersionedSettings vs = getInstance(contextHost);

            // Any difference, lower or higher, counts as a change: the stored version starts at 0
            // and is only updated by refresh(), so a config version of 0 never shows the dialog.
            if (vs.version.get() != config.getVersion()) {
                result = config.createTermsDialog();
            }
        }

        return result;
    }


    /* ---------- Load/save ---------- */

    /**
     * Defines where the settings file comes from and goes to.
     *
     * @return A new equivalent request instance. Never null.
     */
    private final static CacheKey createSettingsRequest() {
        // A fresh key is built on each call so load and save always address the same gzipped file
        // in the non-backed-up internal location.
        return new CacheKey().setGzipped(StorageLocation.stInternalSd_NoAutoBackup, "syrlib" + FileHelper.SEPARATOR, "userSettings.xml", true);
    }


    /**
     * Loads the settings file.
     *
     * @param context The current context. MUST NOT be null.
     */
    private final void load(final Context context) {
        new XmlPullReader.Builder().openAsset(context, createSettingsRequest(), true).parse(this);
        // Reading sets the version through readState, which does not mark dirty, but this reset
        // keeps a just-loaded state from being written straight back.
        dirty = false; // Reading is not changing.
    }

    /**
     * Saves the settings file, if anything changed.
     *
     * @param contextHolder The current context. MAY NOT be null.
     */
    private final void saveIfDirty(final ContextHolder contextHolder) {
        if (dirty) {
            new XmlWriter().writeUtf8(contextHolder.getContext(), createSettingsRequest(), true, true, this);
            // Cleared only after the write call returns; if writeUtf8 throws, the flag stays set
            // and the next refresh tries again.
            dirty = false;
        }
    }


    /* ---------- API ---------- */

    /**
     * Synchronizes settings version with version given in the config.
     *
     * @param contextProvider A provider for thread safe (-> application) context. MUST NOT be null.
     */
    private final void syncVersion(final ThreadSafeContextProvider contextProvider) {
        final UiConfig.TermsOfUseConfig toU = SettingsProvider.resolveDeviceCache(contextProvider).getTermsOfUse();

        if (toU != null) {
            // onValueChanged, and with it the dirty flag, is expected to fire only when the stored
            // version actually differs from the config.
            ValueListener.ValueListeners.updateIfChanged(this, version, toU.getVersion());
        }
    }

    /**
     * Updates when state of this context changed.
     *
     * @param contextHost The context holder of the current context. MUST NOT be null.
     */
    public static final void refresh(final ThreadSafeContextHost contextHost) {
        // Sync must run before save, so that a changed version is persisted in the same call.
        final VersionedSettings vs = getInstance(contextHost);
        vs.syncVersion(contextHost);
        vs.saveIfDirty(contextHost);
    }


    /* ---------- Persistence ---------- */

    @Override
    public final void writeTo(final XmlWriter writer) throws IOException {
        // The last argument is passed as false to intAttributeIf, which decides whether the
        // attribute is written at all.
        writer.intAttributeIf("eav", version.get(), false);
    }

    @Override
    public final void onValueChanged(final Object source) {
        this.dirty = true;
    }

    @Override
    public final boolean handleNode(final XmlPullReader reader, final int depth) {
        if (reader.isAtAttribute(depth) && reader.attributeNameIs("eav")) {
            // A missing or unreadable value falls back to 0, the same as a never-saved state.
            version.set(reader.getAttribute().getIntOr(0));
            return true;
        }

        return false;
    }

}
