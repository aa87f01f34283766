/*
 * Base of all settings: it holds the owner that is notified on edits and a forced changed flag,
 * and it turns pending changes into outgoing commands. A change is pending when markChanged forced
 * it or when the subclass's hasChanged sees the value differ from the baseline. Every command
 * builder calls consumePendingChange first, which clears only the forced flag. The same value can
 * go out as an XML element, an indexed element, a device action or a "set/..." path string.
 * Subclass constructors must call this constructor before reading their own fields, because its
 * parcel boolean comes first.
 */
package app.settings3;

import android.os.Parcel;

import app.device.protocol.ActionSender;
import app.callbacks.ParcelWritable;
import app.device3.LockableStringList;
import app.device4.NodeUtils;
import app.device4.ValueSink;
import app.download.UrlUtils;
import app.request.XmlUtils;
import app.util.Assertions;
import app.util.ParcelUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

public abstract class Setting<E extends Setting<?>> implements ParcelWritable, NodeUtils.Releasable
{

    private final ValueSink parent;
    private boolean changed;

    Setting(final ValueSink owner, final Parcel source)
    {
        super();

        parent = owner;
        // Reads the forced flag first, matching writeParcel, which subclasses extend by writing
        // their values after it.
        changed = (source == null ? false : ParcelUtils.readBoolean(source));
    }

    abstract boolean hasChanged();

    abstract String getValueString();

    abstract void syncBaseline();

    public void setValue(final String text)
    {
        parseValue(text);
    }

    public abstract void parseValue(final String text);

    final void notifyParent()
    {
        final ValueSink owner = parent;

        if (owner != null)
        {
            owner.accept(this);
        }
    }

    final void clearChanged()
    {
        changed = false;
    }

    public final void markChanged()
    {
        if (!changed)
        {
            changed = true;
        }

        // The owner is notified even when the flag was already set.
        notifyParent();
    }

    // A forced change is reported once; otherwise the value is compared with its baseline.
    private boolean consumePendingChange()
    {
        if (changed)
        {
            changed = false;
            return true;
        }

        return hasChanged();
    }

    private final String getEncodedValue()
    {
        try
        {
            // Encoded with UrlUtils for use inside a set path. On UnsupportedEncodingException the
            // assertion hook runs and null is returned, which the callers treat as nothing to add.
            return UrlUtils.SpaceEncoding.SPACE_AS_P20.encodeUtf8(getValueString());

        }
        catch (final UnsupportedEncodingException e)
        {
            Assertions.expectFlag(this, e, true);
        }

        return null;
    }

    @Override
    public void writeParcel(final Parcel target)
    {
        ParcelUtils.writeBoolean(target, changed);
    }

    public static final <Action> void sendAction(final ActionSender<Action> provider, final Action command, final String value,
                final AtomicBoolean changed)
    {
        if (Assertions.ENABLED)
        {
            final String text = String.valueOf(command);
            Assertions.expectSame(Setting.class, "Bluetooth Tx: " + '"' + text + "\" = \"" + value + '"');
        }

        // The caller's AtomicBoolean is set only when matchesDevice accepts the pair, and it is
        // never cleared here.
        if (provider.matchesDevice(command, value))
        {
            changed.set(true);
        }
    }

    @Override
    public void release()
    {
        clearChanged();
    }

    public final Node addCommand(final XmlUtils.XmlBuilder root, final Node parent, final String name)
    {
        return addCommandAndReset(root, parent, name, false);
    }

    public final Node addCommandAndReset(final XmlUtils.XmlBuilder root, final Node parent, final String name, final boolean reset)
    {
        if (consumePendingChange())
        {
            final String textValue = getValueString();

            if (Assertions.ENABLED)
            {
                Assertions.expectSame(this, "addCmd: " + '"' + name + "\" = \"" + textValue + '"');
            }

            final Node child = root.addElement(parent, name, textValue, true);

            // release clears the forced flag and, in the subclasses shown, restores the baseline,
            // so the edit just written is discarded rather than kept pending.
            if (reset)
            {
                release();
            }

            return child;
        }

        return null;
    }

    public final void addIndexedCommand(final XmlUtils.XmlBuilder root, final Node parent, final String name, final int index)
    {
        if (consumePendingChange())
        {
            final String textValue = getValueString();

            if (Assertions.ENABLED)
            {
                Assertions.expectSame(this, "addCmd: " + '"' + name + index + "\" = \"" + textValue + '"');
            }

            root.addElement(parent, name + index, textValue, true);
        }
    }

    public final <Action> void sendActionCommand(final ActionSender<Action> provider, final Action command, final AtomicBoolean changed)
    {
        if (consumePendingChange())
        {
            // After sending, the forced flag is cleared and the baseline moves to the current
            // value, so the same change is not sent twice.
            sendAction(provider, command, "" + getValueString(), changed);
            clearChanged();
            syncBaseline();
        }
    }

    public final void addIndexedSetCommand(final List<String> list, final String prefix, final int index)
    {
        if (consumePendingChange())
        {
            // Only the forced flag was cleared above; the baseline is not synced, so a change of
            // value against baseline is reported again on the next call.
            final String value = getEncodedValue();

            if (value != null)
            {
                if (Assertions.ENABLED)
                {
                    Assertions.expectSame(this, "addCmd: " + '"' + prefix + "\" = \"" + value + '"');
                }

                list.add("set/" + prefix + index + '/' + value);
            }
        }
    }

    public final void addSetCommandAndFlush(final LockableStringList list, final String name, final boolean flush)
    {
        final boolean added = addSetCommand(list, name);

        // The list is locked only when an entry was actually added and flush is requested.
        if (added && flush)
        {
            list.lock();
        }
    }

    public final boolean addSetCommand(final List<String> list, final String prefix)
    {
        if (consumePendingChange())
        {
            final String value = getEncodedValue();

            if (value != null)
            {
                if (Assertions.ENABLED)
                {
                    Assertions.expectSame(this, "addCmd: " + '"' + prefix + "\" = \"" + value + '"');
                }

                // Example: prefix "vol" and value 7 give "set/vol/7"; the indexed variant puts the
                // index after the prefix, giving "set/vol2/7" for index 2.
                list.add("set/" + prefix + '/' + value);
                return true;
            }
        }

        return false;
    }

}
