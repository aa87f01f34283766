/*
 * Tracks Bluetooth adapter broadcasts and BLE GATT connections and forwards what it learns to a
 * single BluetoothCallback listener. beginReceive registers this receiver for adapter and device
 * actions on a private handler thread, and onReceive turns each matched intent into one listener
 * call; stopReceive undoes this and closes all connections. Scan results from either scan callback
 * are routed to handleLeScan. GATT events arrive at one shared GattCallback, which keeps the list
 * of open GattConnection objects and a queue of GattTask operations run one at a time.
 * enableNotifications queues descriptor writes, and service discovery results reach the listener
 * through handleServices.
 */
package ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;

import app.util.Assertions;
import app.util.PermissionUtils;

import app.util2.ArrayUtils;
import app.util2.ByteUtils;
import app.util2.StringUtils;

import bluetooth.BluetoothCallback;
import bluetooth.ConnectionOptions;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

/**
 * The receiving flag and the context field together mark the span between beginReceive and
 * stopReceive; the scan callbacks and the GATT callback are built lazily and all report back to
 * this one instance.
 */
public final class BluetoothReceiver extends BroadcastReceiver
{
    private static final String tag = BluetoothReceiver.class.getSimpleName();
    private static final String canonicalName = BluetoothReceiver.class.getCanonicalName();

    /**
     * Set by beginReceive and cleared by stopReceive; it is kept only so that stopReceive can
     * unregister from the same context.
     */
    private Context context;
    private BluetoothCallback listener = null;
    private LeScanCallbackImpl legacyScanCallback = null;
    private ScanCallbackImpl leScanCallback = null;
    private GattCallback gattCallback = null;
    private HandlerThread handlerThread = null;
    /**
     * Guards against double registration in beginReceive and double unregistration in stopReceive.
     */
    private boolean receiving = false;

    /**
     * Besides choosing whether rfUuid is subscribed (getLowPower), the option flags here mostly
     * decide which Assertions calls are made.
     */
    private final ConnectionOptions settings;

    public BluetoothReceiver(ConnectionOptions settings)
    {
        this.settings = settings;
    }
    /**
     * Starts the handler thread on first use and reuses it afterwards, so every registration
     * delivers broadcasts on the same background looper rather than the main thread.
     */
    private final Handler getHandler()
    {
        if (this.handlerThread == null)
        {
            this.handlerThread = new HandlerThread(BluetoothReceiver.canonicalName);
            this.handlerThread.start();
        }
        final Looper looper = this.handlerThread.getLooper();
        // HandlerThread.getLooper returns null when the thread is not alive; a null handler passed
        // to registerReceiver means delivery on the main thread.
        return looper != null ? new Handler(looper) : null;
    }
    @SuppressLint("NewApi")
    private static final List<BluetoothGattDescriptor> getDescriptors(final BluetoothGattCharacteristic characteristic)
    {
        // Below JELLY_BEAN_MR2 this yields null, which enableNotifications treats as "no
        // descriptors" and so starts nothing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? characteristic.getDescriptors() : null;
    }
    protected static final String getDeviceName(final BluetoothDevice device)
    {
        return device.getName();
    }
    private final GattCallback getGattCallbackImpl()
    {
        if (this.gattCallback == null)
        {
            this.gattCallback = new GattCallback(this);
        }
        return this.gattCallback;
    }
    /**
     * A null list gives null instead of throwing, unlike findService, whose list must not be null.
     */
    public static final BluetoothGattCharacteristic findCharacteristic(final List<BluetoothGattCharacteristic> characteristics, final UUID uuid)
    {
        BluetoothGattCharacteristic characteristic = null;
        if (characteristics != null)
        {
            final int index = indexOfCharacteristic(characteristics, uuid);
            characteristic = index >= 0 ? characteristics.get(index) : null;
        }
        return characteristic;
    }
    /**
     * Linear scan returning the first match, for example characteristics with UUIDs [u1, none, u2]
     * searched for u2 give index 2; entries with a null UUID are skipped, and a miss gives -1.
     */
    private static final int indexOfCharacteristic(final List<BluetoothGattCharacteristic> characteristics, final UUID uuid)
    {
        int index = 0, count = characteristics.size();
        boolean found = false;
        while (! found && index < count)
        {
            final UUID characteristic = getCharacteristicUuid(characteristics.get(index));
            // The sought uuid must not be null once an entry with a non-null UUID is reached,
            // since equals is called on it.
            found = characteristic != null && uuid.equals(characteristic);
            if (! found)
            {
                ++index;
            }
        }
        return found ? index : -1;
    }
    /**
     * Precondition: services must be non-null, because indexOfService calls size() on it directly.
     */
    public static final BluetoothGattService findService(final List<BluetoothGattService> services, final UUID uuid)
    {
        final int index = indexOfService(services, uuid);
        return index >= 0 ? services.get(index) : null;
    }
    /**
     * Same first-match search as indexOfCharacteristic, applied to services; a miss gives -1,
     * which findService turns into null.
     */
    private static final int indexOfService(final List<BluetoothGattService> services, final UUID uuid)
    {
        int index = 0, count = services.size();
        boolean found = false;
        while (! found && index < count)
        {
            final UUID service = getServiceUuid(services.get(index));
            found = service != null && uuid.equals(service);
            if (! found)
            {
                ++index;
            }
        }
        return found ? index : -1;
    }
    @SuppressLint("NewApi")
    private static final UUID getCharacteristicUuid(final BluetoothGattCharacteristic characteristic)
    {
        if (characteristic == null)
        {
            return null;
        }
        // On releases below JELLY_BEAN_MR2 every UUID reads as null, so both index searches then
        // always miss.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? characteristic.getUuid() : null;
    }
    @SuppressLint("NewApi")
    private static final UUID getServiceUuid(final BluetoothGattService service)
    {
        if (service == null)
        {
            return null;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? service.getUuid() : null;
    }
    @SuppressLint("NewApi")
    private static final Parcelable[] getUuidExtras(final Intent intent)
    {
        // The UUID extra is read only from ICE_CREAM_SANDWICH_MR1 on; earlier releases give null,
        // and onReceive then skips the listener call.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID) : null;
    }
    /**
     * Decides whether enableNotifications should write the enable value into this descriptor.
     */
    @SuppressLint({ "NewApi", "GetInstance" })
    private static final boolean isNotifyDescriptor(final BluetoothGattDescriptor descriptor)
    {
        final UUID uuid = descriptor.getUuid();
        if (uuid != null)
        {
            // Only the most significant 64 bits are examined; the least significant half of the
            // UUID is never read, so its remaining bits are not compared.
            final long value = uuid.getMostSignificantBits();
            // 16-bit short UUID 0x2902 is the Client Characteristic Configuration descriptor
            if (ByteUtils.shiftRightLong(ByteUtils.shiftLeftLong(ByteUtils.shiftRightLong(value, 32), 48), 48) == 0x2902)
            {
                if (Assertions.ENABLED)
                {
                    Assertions.expectSame(BluetoothReceiver.tag, "Discription is a notifier: " + uuid);
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Reports the name and address only when Assertions are enabled, and a null device is ignored.
     */
    public static final void logDevice(final BluetoothDevice device)
    {
        if (Assertions.ENABLED && device != null)
        {
            Assertions.expectSame(BluetoothReceiver.tag, "name: " + getDeviceName(device));
            Assertions.expectSame(BluetoothReceiver.tag, "address: " + device.getAddress());
        }
    }
    @SuppressLint("NewApi")
    public static final void logGatt(final BluetoothGatt gatt)
    {
        if (Assertions.ENABLED && gatt != null)
        {
            // BluetoothGatt.getDevice is reached only from JELLY_BEAN_MR2 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                logDevice(gatt.getDevice());
            }
        }
    }
    /**
     * Builds one line from the descriptor permission bit mask, testing each flag separately; a
     * mask holding only the READ and WRITE bits yields "Permissions:  read write", with a double
     * space because the prefix ends in a space and each flag adds a leading one.
     */
    @SuppressLint("NewApi")
    static final void logDescriptorPermissions(final BluetoothGattDescriptor descriptor)
    {
        if (Assertions.ENABLED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            final int permission = descriptor.getPermissions();
            final boolean  read = (permission & BluetoothGattDescriptor.PERMISSION_READ) > 0, readEncrypted = (permission & BluetoothGattDescriptor.PERMISSION_READ_ENCRYPTED) > 0,
                     readEncryptedMitm = (permission & BluetoothGattDescriptor.PERMISSION_READ_ENCRYPTED_MITM) > 0, write = (permission & BluetoothGattDescriptor.PERMISSION_WRITE) > 0,
                     writeEncrypted = (permission & BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED) > 0, writeEncryptedMitm = (permission & BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED_MITM) > 0,
                     writeSigned = (permission & BluetoothGattDescriptor.PERMISSION_WRITE_SIGNED) > 0, writeSignedMitm = (permission & BluetoothGattDescriptor.PERMISSION_WRITE_SIGNED_MITM) > 0;
            final StringBuilder sb = new StringBuilder();
            sb.append("Permissions: ");
            if (read)
            {
                sb.append(" read");
            }
            if (readEncrypted)
            {
                sb.append(" readEncrypted");
            }
            if (readEncryptedMitm)
            {
                sb.append(" readEncryptedMitm");
            }
            if (write)
            {
                sb.append(" write");
            }
            if (writeEncrypted)
            {
                sb.append(" writeEncrypted");
            }
            if (writeEncryptedMitm)
            {
                sb.append(" writeEncryptedMitm");
            }
            if (writeSigned)
            {
                sb.append(" writeSigned");
            }
            if (writeSignedMitm)
            {
                sb.append(" writeSignedMitm");
            }
            Assertions.expectSame(BluetoothReceiver.tag, sb.toString());
        }
    }
    /**
     * Shared sink of both scan paths; the rssi and scanRecord arguments are accepted but only the
     * device is reported.
     */
    @SuppressLint("NewApi")
    final void handleLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord)
    {
        Assertions.expectSame(BluetoothReceiver.tag, "onLeScan");
        logDevice(device);
    }
    public final void setListener(final BluetoothCallback listener)
    {
        this.listener = listener;
    }
    /**
     * Does nothing unless beginReceive actually registered, so it may be called repeatedly.
     */
    @SuppressLint("NewApi")
    public final void stopReceive()
    {
        if (this.receiving)
        {
            Assertions.expectSame(BluetoothReceiver.tag, "stopReceive");
            // Closing all devices also clears the pending GATT queue, so no queued task runs after
            // receiving stops.
            if (this.gattCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                this.gattCallback.closeAllDevices();
            }
            if (this.context != null)
            {
                this.context.unregisterReceiver(this);
            }
            // Clearing the context and the flag lets a later beginReceive register again.
            this.context = null;
            this.receiving = false;
        }
    }
    /**
     * Below JELLY_BEAN_MR2 the connection is not tracked at all, so GATT events for it would find
     * no matching device.
     */
    @SuppressLint("NewApi")
    final void addDevice(final GattConnection device)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            this.getGattCallbackImpl().addDevice(device);
        }
    }
    /**
     * Registers nothing, and leaves receiving false, when PermissionUtils reports the Bluetooth
     * permission missing; a later call can then try again.
     */
    public final void beginReceive(final Context context)
    {
        if ( ! this.receiving && PermissionUtils.hasBluetooth(context))
        {
            Assertions.expectSame(BluetoothReceiver.tag, "beginReceive");
            this.context = context;
            this.receiving = true;
            final IntentFilter filter = new IntentFilter();
            final EnumSet<ReceiverAction> actions = EnumSet.of(ReceiverAction.rfStateChanged, ReceiverAction.rfDiscoveryStarted, ReceiverAction.rfDiscoveryFinished, ReceiverAction.rfDeviceFound);
            // rfUuid is subscribed only when the low-power option is set, so without it onReceive
            // never sees UUID broadcasts.
            if (this.settings.getLowPower())
            {
                actions.add(ReceiverAction.rfUuid);
            }
            ReceiverAction.addActions(filter, actions);
            // Broadcasts are delivered on the handler thread from getHandler, with no broadcast
            // permission required of the sender.
            context.registerReceiver(this, filter, null, this.getHandler());
        }
    }
    /**
     * Returns true when at least one descriptor of the characteristic passed isNotifyDescriptor;
     * the writes themselves happen later through the GATT queue, so true means queued, not
     * completed.
     */
    @SuppressLint("NewApi")
    public final boolean enableNotifications(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
    {
        boolean downloadStarted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            final List<BluetoothGattDescriptor> descriptors = BluetoothReceiver.getDescriptors(characteristic);
            if (descriptors != null)
            {
                for (final BluetoothGattDescriptor descriptor : descriptors)
                {
                    if (descriptor != null && BluetoothReceiver.isNotifyDescriptor(descriptor))
                    {
                        // Local notification routing is switched on once per characteristic even
                        // if several matching descriptors are found.
                        if (! downloadStarted)
                        {
                            gatt.setCharacteristicNotification(characteristic, true);
                            downloadStarted = true;
                        }
                        // The value is stored on the descriptor object now, and writeDescriptor
                        // sends whatever the descriptor holds when the queued task finally runs.
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // Each matching descriptor becomes its own task, so with two matches two
                        // writes are queued and run one after the other.
                        this.execute(new GattTask() {
                            @Override
                            public final boolean run()
                            {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                                {
                                    // A true result means the write was accepted and its
                                    // completion arrives in onDescriptorWrite, which advances the
                                    // queue.
                                    if (gatt.writeDescriptor(descriptor))
                                    {
                                        if (Assertions.ENABLED)
                                        {
                                            Assertions.expectSame(BluetoothReceiver.tag, "writeDescriptor succeeded: characteristic: " + characteristic.getUuid());
                                        }
                                        return true;
                                    }
                                    if (Assertions.ENABLED)
                                    {
                                        Assertions.expectNotSame(BluetoothReceiver.tag, "writeDescriptor failed: characteristic: " + characteristic.getUuid());
                                    }
                                }
                                // Returning false tells the queue no completion callback will
                                // come, so it moves on to the next task at once.
                                return false;
                            }
                        });
                    }
                }
            }
        }
        return downloadStarted;
    }
    /**
     * Synchronized on the receiver while GattCallback.execute also locks the callback; below
     * JELLY_BEAN_MR2 the task is dropped without running.
     */
    final synchronized void execute(final GattTask newTask)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            this.getGattCallbackImpl().execute(newTask);
        }
    }
    /**
     * Always the same lazily created GattCallback, so every connection using it shares one task
     * queue and one device list.
     */
    final BluetoothGattCallback getCallback()
    {
        return this.getGattCallbackImpl();
    }
    /**
     * Returns the service's characteristics from JELLY_BEAN_MR2 on and null before; with
     * Assertions enabled and the notify option set it also reports each characteristic and
     * descriptor UUID first.
     */
    @SuppressLint("NewApi")
    public final List<BluetoothGattCharacteristic> getGattCharacteristics(final BluetoothGattService service)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            if (Assertions.ENABLED && settings.getNotify())
            {
                Assertions.expectSame(BluetoothReceiver.tag, "getGattCharacteristics");
                final List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                if (characteristics != null)
                {
                    for (final BluetoothGattCharacteristic characteristic : characteristics)
                    {
                        if (characteristic != null)
                        {
                            Assertions.expectSame(BluetoothReceiver.tag, "Characteristic: " + characteristic.getUuid());
                            final List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                            if (descriptors != null)
                            {
                                for (final BluetoothGattDescriptor descriptor : descriptors)
                                {
                                    if (descriptor != null)
                                    {
                                        Assertions.expectSame(BluetoothReceiver.tag, "Descriptor: " + descriptor.getUuid());
                                    }
                                }
                            }
                        }
                    }
                }
                return characteristics;
            }
            else
            {
                return service.getCharacteristics();
            }
        }
        return null;
    }
    /**
     * Null context or intent is reported and otherwise ignored.
     */
    @SuppressLint({ "NewApi", "DefaultLocale" })
    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        if (context != null && intent != null)
        {
            final String action = intent.getAction();
            final ReceiverAction type = ReceiverAction.fromAction(action);
            final BluetoothDevice device;
            // Mapping to listener calls: rfStateChanged goes to onResultReady, rfDiscoveryStarted
            // to onRemoved, rfDiscoveryFinished to onAdded, rfDeviceFound to onDeviceConnected and
            // rfUuid to onDataReceived; each call is skipped when no listener is set.
            switch (type)
            {
                case rfStateChanged:
                    Assertions.expectEqual(BluetoothReceiver.tag, "onReceive rfStateChanged");
                    if (this.listener != null)
                    {
                        this.listener.onResultReady(this);
                    }
                    break;
                case rfDiscoveryStarted:
                    Assertions.expectEqual(BluetoothReceiver.tag, "onReceive rfDiscoveryStarted");
                    if (this.listener != null)
                    {
                        this.listener.onRemoved(this);
                    }
                    break;
                case rfDiscoveryFinished:
                    Assertions.expectEqual(BluetoothReceiver.tag, "onReceive rfDiscoveryFinished");
                    if (this.listener != null)
                    {
                        this.listener.onAdded(this);
                    }
                    break;
                case rfDeviceFound:
                    // The device extra can be absent, so it is checked before being passed on.
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (Assertions.ENABLED && settings.getKeepAlive())
                    {
                        Assertions.expectEqual(BluetoothReceiver.tag, "onReceive rfDeviceFound");
                        BluetoothReceiver.logDevice(device);
                    }

                    if (device != null)
                    {
                        if (this.listener != null)
                        {
                            this.listener.onDeviceConnected(context, device);
                        }
                    }
                    break;
                case rfUuid:
                    Assertions.expectEqual(BluetoothReceiver.tag, "onReceive rfUuid");
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    BluetoothReceiver.logDevice(device);

                    if (device != null)
                    {
                        final Parcelable[] uuidExtra = getUuidExtras(intent);
                        if (uuidExtra != null)
                        {
                            for (final Parcelable uuid : uuidExtra)
                            {
                                Assertions.expectSame(BluetoothReceiver.tag, "uuidExtra - " + uuid);
                            }
                        }
                        else
                        {
                            Assertions.expectSame(BluetoothReceiver.tag, "uuidExtra is null");
                        }
                        // The listener receives UUIDs only when both the device and the UUID array
                        // are present.
                        if (uuidExtra != null)
                        {
                            if (this.listener != null)
                            {
                                this.listener.onDataReceived(device, uuidExtra);
                            }
                        }
                    }
                    break;
                default:
                    Assertions.expectEqual(BluetoothReceiver.tag, "onReceive unknown action: " + action);
            }
        }
        else
        {
            Assertions.expectNotSame(BluetoothReceiver.tag, "onReceive with Null-Context or -Intent");
        }
    }
    /**
     * Created once and reused, so the same instance passed to start a legacy LE scan is available
     * to stop it.
     */
    @SuppressLint("NewApi")
    final BluetoothAdapter.LeScanCallback getLeScanCallback()
    {
        if (this.legacyScanCallback == null)
        {
            this.legacyScanCallback = new LeScanCallbackImpl(this);
        }
        return this.legacyScanCallback;
    }
    /**
     * Same reuse as getLeScanCallback, for the newer scanner API.
     */
    @SuppressLint("NewApi")
    final android.bluetooth.le.ScanCallback getScanCallback()
    {
        if (this.leScanCallback == null)
        {
            this.leScanCallback = new ScanCallbackImpl(this);
        }
        return this.leScanCallback;
    }
    final ConnectionOptions getSettings()
    {
        return settings;
    }
    /**
     * Reached from GattCallback.onServicesDiscovered with a non-null list; the list must be
     * non-null here because the verify logging loop iterates it.
     */
    final void handleServices(final BluetoothGatt gatt, final List<BluetoothGattService> services)
    {
        if (Assertions.ENABLED && settings.getVerify())
        {
            for (final BluetoothGattService service : services)
            {
                if (service != null)
                {
                    final UUID uuid = getServiceUuid(service);
                    if (uuid != null)
                    {
                        Assertions.expectSame(BluetoothReceiver.tag, "Service-UUID: " + uuid.toString());
                    }
                }
            }
        }
        if (this.listener != null)
        {
            this.listener.onServicesDiscovered(gatt, services);
        }
    }
    /**
     * Binds each handled intent action string to a constant; rfUnknown carries no action and is
     * the fallback for anything unmatched.
     */
    private enum ReceiverAction
    {
        rfUnknown(null), rfStateChanged(BluetoothAdapter.ACTION_STATE_CHANGED), rfDiscoveryStarted(BluetoothAdapter.ACTION_DISCOVERY_STARTED), rfDiscoveryFinished(BluetoothAdapter.ACTION_DISCOVERY_FINISHED),
        /**
         * rfUuid holds a null action below ICE_CREAM_SANDWICH_MR1 because getUuidAction returns
         * null there.
         */
        rfDeviceFound(BluetoothDevice.ACTION_NAME_CHANGED), rfUuid(getUuidAction());

        private final String action;

        ReceiverAction(final String action)
        {
            this.action = action;
        }
        /**
         * Adds one filter action per constant in the set, using the constant's action string as
         * stored.
         */
        static final void addActions(final IntentFilter filter, final EnumSet<ReceiverAction> actions)
        {
            for (final ReceiverAction action : actions)
            {
                filter.addAction(action.action);
            }
        }
        @SuppressLint("InlinedApi")
        private static final String getUuidAction()
        {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? BluetoothDevice.ACTION_UUID : null;
        }
        /**
         * Tries constants in declaration order and returns the first whose action equals the given
         * one under StringUtils.equalsNullSafe; rfUnknown is declared first and so is tried before
         * rfUuid, which may also hold null.
         */
        static final ReceiverAction fromAction(final String action)
        {
            boolean found = false;
            int index = 0;
            final ReceiverAction[] actions = values();
            final int count = actions.length;
            while (! found && index < count)
            {
                found = StringUtils.equalsNullSafe(action, actions[index].action);
                if (! found)
                {
                    ++index;
                }
            }
            return found ? actions[index] : rfUnknown;
        }
    }
    /**
     * Adapter for the newer scanner API that reduces each single result to the same arguments the
     * legacy callback receives.
     */
    private static final class ScanCallbackImpl extends ScanCallback
    {
        private static final String tag = ScanCallbackImpl.class.getSimpleName();

        private final BluetoothReceiver receiver;

        ScanCallbackImpl(final BluetoothReceiver receiver)
        {
            this.receiver = receiver;
        }
        @Override
        public final void onBatchScanResults(final List<ScanResult> results)
        {
            // Batch results are only reported, never passed to handleLeScan.
            super.onBatchScanResults(results);
            Assertions.expectEqual(ScanCallbackImpl.tag, "onBatchScanResults");
        }
        @Override
        public final void onScanFailed(final int errorCode)
        {
            super.onScanFailed(errorCode);
            Assertions.expectEqual(ScanCallbackImpl.tag, "onScanFailed: " + errorCode);
        }
        @Override
        public final void onScanResult(final int callbackType, final ScanResult result)
        {
            super.onScanResult(callbackType, result);
            Assertions.expectEqual(ScanCallbackImpl.tag, "onScanResult");

            if (result != null)
            {
                final ScanRecord record = result.getScanRecord();
                // A result without a scan record is forwarded with a null byte array.
                final byte[] scanRecord = record != null ? record.getBytes() : null;
                this.receiver.handleLeScan(result.getDevice(), result.getRssi(), scanRecord);
            }
        }
    }
    /**
     * Legacy LE scan callback that hands every result straight to handleLeScan.
     */
    private static final class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback
    {
        private final BluetoothReceiver receiver;

        LeScanCallbackImpl(final BluetoothReceiver receiver)
        {
            this.receiver = receiver;
        }
        @Override
        public final void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
        {
            this.receiver.handleLeScan(device, rssi, scanRecord);
        }
    }
    // GATT operations are queued and run one at a time; each completion callback starts the next one.
    private static final class GattCallback extends BluetoothGattCallback
    {
        private static final String tag = BluetoothReceiver.GattCallback.class.getSimpleName();

        /**
         * The head of this list is the task currently running; later entries wait until a
         * completion callback calls executeNext.
         */
        private final List<GattTask> pendingTasks = new ArrayList<GattTask>();
        /**
         * Holds each connection at most once, since addDevice checks indexOf before adding.
         */
        private final List<GattConnection> devices = new ArrayList<GattConnection>();
        private final BluetoothReceiver receiver;

        GattCallback(final BluetoothReceiver receiver)
        {
            this.receiver = receiver;
        }
        /**
         * Drops the finished head and runs the new head; for queue [A, B, C] with A done, A is
         * removed and B runs, and if B.run returns false B is removed too and C runs, recursing
         * until a task starts or the queue empties.
         */
        private final synchronized void executeNext()
        {
            if (Assertions.ENABLED && receiver.getSettings().getRetryOnFail())
            {
                Assertions.expectSame(BluetoothReceiver.GattCallback.tag, "executeNext (" + (this.pendingTasks.size() - 1) + " queued).");
            }
            if (this.pendingTasks.size() > 0)
            {
                this.pendingTasks.remove(0);
            }
            // Runs nothing when the queue is empty, so a stray completion callback is harmless.
            if (this.pendingTasks.size() > 0 && ! this.pendingTasks.get(0).run())
            {
                this.executeNext();
            }
        }
        /**
         * Removes the connection only when indexOf finds it; the connection itself is not closed
         * here.
         */
        private final synchronized void removeDevice(final GattConnection device)
        {
            Assertions.expectSame(BluetoothReceiver.GattCallback.tag, "removeDevice");
            int index = this.devices.indexOf(device);
            if (index >= 0)
            {
                this.devices.remove(index);
            }
        }
        /**
         * Duplicates, by equals, are ignored.
         */
        final synchronized void addDevice(final GattConnection device)
        {
            Assertions.expectSame(BluetoothReceiver.GattCallback.tag, "addDevice");
            int index = this.devices.indexOf(device);
            if (index < 0)
            {
                this.devices.add(device);
            }
        }
        /**
         * Clears pending tasks first, then removes and closes each connection in order until the
         * list is empty.
         */
        final synchronized void closeAllDevices()
        {
            if (Assertions.ENABLED)
            {
                Assertions.expectSame(BluetoothReceiver.GattCallback.tag, "closeAllDevices (" + this.devices.size() + ")");
            }
            this.pendingTasks.clear();
            while (this.devices.size() > 0)
            {
                final GattConnection device = this.devices.get(0);
                this.devices.remove(0);
                device.close();
            }
        }
        /**
         * Runs the task immediately only when it is the sole entry, that is when nothing was
         * running; otherwise it waits for executeNext, and a false result from run advances at
         * once.
         */
        final synchronized void execute(final GattTask newTask)
        {
            if (Assertions.ENABLED && receiver.getSettings().getRetryOnFail())
            {
                Assertions.expectSame(BluetoothReceiver.GattCallback.tag, "execute (" + this.pendingTasks.size() + " already stored).");
            }
            this.pendingTasks.add(newTask);
            if(this.pendingTasks.size() == 1 && ! this.pendingTasks.get(0).run())
            {
                this.executeNext();
            }
        }
        /**
         * Returns the first tracked connection whose isConnectedTo reports this gatt, or null when
         * none does.
         */
        final synchronized GattConnection findDevice(final BluetoothGatt gatt)
        {
            boolean found = false;
            int index = 0;
            final int count = this.devices.size();
            while (! found && index < count)
            {
                found = this.devices.get(index).isConnectedTo(gatt);
                if (! found)
                {
                    ++index;
                }
            }
            return found ? this.devices.get(index) : null;
        }
        /**
         * Notifications are not queued tasks, so this callback leaves the queue alone and only
         * routes the characteristic to its connection.
         */
        @Override
        public final void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
        {
            super.onCharacteristicChanged(gatt, characteristic);
            if (characteristic != null)
            {
                if (Assertions.ENABLED && receiver.getSettings().getCache())
                {
                    Assertions.expectSame(BluetoothReceiver.GattCallback.tag, "onCharacteristicChanged: " + characteristic.getUuid() + ", Value: " + characteristic.getStringValue(0));
                }
                final GattConnection device = this.findDevice(gatt);
                if (device != null)
                {
                    device.onCharacteristicChanged(characteristic);
                }
            }
        }
        @Override
        public final void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status)
        {
            super.onCharacteristicRead(gatt, characteristic, status);
            switch (status)
            {
                case BluetoothGatt.GATT_SUCCESS:
                    if (Assertions.ENABLED)
                    {
                        Assertions.expectEqual(BluetoothReceiver.GattCallback.tag, "onCharacteristicRead succeeded: " + characteristic.getStringValue(0));
                    }
                    break;
                default:
                    Assertions.expectEqual(BluetoothReceiver.GattCallback.tag, "onCharacteristicRead other state: " + status);
            }
            // The queue advances whatever the status, so a failed read does not block later tasks.
            this.executeNext();
        }
        @Override
        public final void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status)
        {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (Assertions.ENABLED)
            {
                switch (status)
                {
                    case BluetoothGatt.GATT_SUCCESS:
                        if (Assertions.ENABLED)
                        {
                            Assertions.expectEqual(BluetoothReceiver.GattCallback.tag, "onCharacteristicWrite succeeded: " + characteristic.getStringValue(0) + " bytes: " + ArrayUtils.byteLength(characteristic.getValue()));
                        }
                        break;
                    default:
                    Assertions.expectEqual(BluetoothReceiver.GattCallback.tag, "onCharacteristicWrite other state: " + status);
                }
            }
            // As with reads, the queue advances on success and failure alike.
            this.executeNext();
        }
        /**
         * Connect triggers service discovery, disconnect drops the tracked connection, and other
         * states are only reported.
         */
        @Override
        public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState)
        {
            super.onConnectionStateChange(gatt, status, newState);

            if (gatt != null)
            {
                switch (newState)
                {
                    case BluetoothProfile.STATE_CONNECTED:
                        if (Assertions.ENABLED)
                        {
                            Assertions.expectEqual(BluetoothReceiver.GattCallback.tag, "onConnectionStateChange (STATE_CONNECTED): " + status);
                            BluetoothReceiver.logGatt(gatt);
                        }
                        // Discovery is started directly, not through the task queue; its result
                        // arrives in onServicesDiscovered.
                        gatt.discoverServices();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        if (Assertions.ENABLED && receiver.getSettings().getAutoConnect())
                        {
                            Assertions.expectEqual(BluetoothReceiver.GattCallback.tag, "onConnectionStateChange (STATE_DISCONNECTED): " + status);
                            BluetoothReceiver.logGatt(gatt);
                        }
                        // A disconnected gatt with no tracked connection is ignored.
                        final GattConnection device = this.findDevice(gatt);
                        if (device != null)
                        {
                            if (Assertions.ENABLED)
                            {
                                Assertions.expectSame(BluetoothReceiver.GattCallback.tag, "device closed.");
                            }
                            this.removeDevice(device);
                        }
                        break;
                    default:
                        if (Assertions.ENABLED)
                        {
                            Assertions.expectEqual(BluetoothReceiver.GattCallback.tag, "onConnectionStateChange (other state): " + status);
                            BluetoothReceiver.logGatt(gatt);
                        }
                }
            }
            else
            {
                Assertions.expectNotSame(BluetoothReceiver.GattCallback.tag, "onConnectionStateChange (gatt is null): " + status);
            }
        }
        @Override
        public final void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status)
        {
            super.onDescriptorRead(gatt, descriptor, status);
            if (Assertions.ENABLED)
            {
                final UUID uuid = descriptor.getUuid();
                final String value = StringUtils.bytesToString(descriptor.getValue());
                Assertions.expectEqual(BluetoothReceiver.GattCallback.tag, "onDescriptorRead: " + uuid + ", Value: " + value);
                BluetoothReceiver.logDescriptorPermissions(descriptor);
            }

            // Descriptor reads complete queued tasks too, so the next one is started here.
            this.executeNext();
        }
        @Override
        public final void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status)
        {
            super.onDescriptorWrite(gatt, descriptor, status);
            Assertions.expectEqual(BluetoothReceiver.GattCallback.tag, "onDescriptorWrite");
            // Completion point of the writes queued by enableNotifications; the next queued write
            // starts from here.
            this.executeNext();
        }
        /**
         * Unlike the read and write callbacks, this one does not call executeNext, so a task
         * completing here would leave later tasks waiting.
         */
        @Override
        public final void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status)
        {
            super.onMtuChanged(gatt, mtu, status);
            Assertions.expectEqual(BluetoothReceiver.GattCallback.tag, "onMtuChanged");
        }
        @Override
        public final void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status)
        {
            super.onReadRemoteRssi(gatt, rssi, status);
            Assertions.expectEqual(BluetoothReceiver.GattCallback.tag, "onReadRemoteRssi");
        }
        @Override
        public final void onReliableWriteCompleted(final BluetoothGatt gatt, final int status)
        {
            super.onReliableWriteCompleted(gatt, status);
            Assertions.expectEqual(BluetoothReceiver.GattCallback.tag, "onReliableWriteCompleted");
        }
        /**
         * Does not advance the task queue; a null gatt or null service list reaches no listener.
         */
        @Override
        public final void onServicesDiscovered(final BluetoothGatt gatt, final int status)
        {
            super.onServicesDiscovered(gatt, status);
            Assertions.expectEqual(BluetoothReceiver.GattCallback.tag, "onServicesDiscovered");
            BluetoothReceiver.logGatt(gatt);
            if (gatt != null)
            {
                final List<BluetoothGattService> services = gatt.getServices();
                if (services != null)
                {
                    this.receiver.handleServices(gatt, services);
                }
            }
        }
    }
    /**
     * run starts one GATT operation and returns true only when a completion callback that calls
     * executeNext is expected; false makes the queue skip ahead immediately.
     */
    public interface GattTask
    {
        public boolean run();
    }
}
