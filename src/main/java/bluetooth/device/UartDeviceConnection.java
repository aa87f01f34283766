/*
 * Searches over Bluetooth for a device that exposes a given GATT service and reports the serial
 * number being searched for. Each device whose services include the service UUID and both
 * characteristics gets its own SerialSearchConnection. The count of open connections, together
 * with the found and connected flags, decides when SearchResultListener is told that no device
 * matched. A match reaches the SearchCallback through the connection and marks this object found
 * via markFound. Instances come only from create, which returns null when the platform or the
 * input cannot support a search.
 */
package bluetooth.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Parcelable;

import app.util.Assertions;
import app.util2.StringUtils;

import bluetooth.ConnectionOptions;

import ble.BluetoothController;
import ble.BluetoothReceiver;

import de.zentedor.tools.ui.BaseActivity;

import app.device.protocol.SearchCallback;
import app.device.protocol.SearchResultListener;

import java.util.List;
import java.util.UUID;

public final class UartDeviceConnection extends BluetoothController
{
  private static final UUID RX_UUID;
  private static final UUID SERVICE_UUID;
  private static final UUID TX_UUID;
  private SearchResultListener callback;
  private boolean connected = false;
  private boolean hardwareFound = false;
  private SearchCallback listener2;
  private int openCount = 0;
  private final String serial;
  private final int timeoutSeconds;

  static
  {
    SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    TX_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    RX_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
  }

  private UartDeviceConnection(BaseActivity paramBaseActivity, String paramString, SearchCallback paramSearchCallback, SearchResultListener paramSearchResultListener, int paramInt)
  {
    super(paramBaseActivity, false, buildConfig());
    this.serial = paramString;
    this.listener2 = paramSearchCallback;
    this.callback = paramSearchResultListener;
    this.timeoutSeconds = paramInt;
  }

  private static final ConnectionOptions buildConfig()
  {
    return new ConnectionOptions().disableKeepAlive().disableAutoConnect().disableCache().disableRetryOnFail().disableLowPower().disableVerify();
  }

  @Override
  protected final int getEnableRequestCode()
  {
    // The timeout value passed to create is handed to the base class as its enable request code.
    return this.timeoutSeconds;
  }

  @Override
  protected final boolean shouldDisableOnPause()
  {
    return false;
  }

  @Override
  protected final boolean shouldDisableOnStart()
  {
    return false;
  }

  @Override
  protected final boolean shouldEnableOnResume()
  {
    return false;
  }

  @Override
  protected final boolean shouldDisableOnStop()
  {
    // Of these lifecycle hooks, only stopping disables the controller.
    return true;
  }

  public static final boolean isSupported(Context paramContext, CharSequence paramCharSequence)
  {
    // Requires API level 18 or later, a non-empty serial and BluetoothController.isAvailable
    // returning true; otherwise returns false.
    if (Build.VERSION.SDK_INT < 18)
      return false;
    if ((paramCharSequence != null) && (paramCharSequence.length() != 0))
      return BluetoothController.isAvailable(paramContext, false);
    return false;
  }

  private final void notifyNotFound()
  {
    // Reports only while no matching serial has been marked; the listener is read once into a
    // local before the null check and the call.
    if (!this.hardwareFound)
    {
      if (Assertions.ENABLED)
        Assertions.expectSame(this, "device not found.");
      SearchResultListener localListener = this.callback;
      if (localListener != null)
        localListener.onResult(this);
    }
  }

  public static final UartDeviceConnection create(BaseActivity paramBaseActivity, String paramString, SearchCallback paramSearchCallback, SearchResultListener paramSearchResultListener, int paramInt)
  {
    // Returns null instead of an instance when isSupported rejects the context or the serial.
    if (!isSupported(paramBaseActivity, paramString))
      return null;
    return new UartDeviceConnection(paramBaseActivity, StringUtils.nullToEmpty(paramString), paramSearchCallback, paramSearchResultListener, paramInt);
  }

  @Override
  public final void onDataReceived(BluetoothDevice paramBluetoothDevice, Parcelable[] paramArrayOfParcelable)
  {
    // Received data is only logged, and only when assertions are enabled.
    if (Assertions.ENABLED)
    {
      for (Parcelable localParcelable : paramArrayOfParcelable)
      {
        if (localParcelable != null)
          Assertions.expectSame(this, localParcelable.toString());
      }
    }
  }

  @Override
  public final void onDeviceConnected(Context paramContext, BluetoothDevice paramBluetoothDevice)
  {
    if (Build.VERSION.SDK_INT >= 18)
      connectViaGatt(paramContext, paramBluetoothDevice);
  }

  @Override
  protected final void onBeforeDisable()
  {
    // Clears the search callback, so connections created after this point carry none.
    this.listener2 = null;
    super.onBeforeDisable();
  }

  @Override
  public final void onAdded(BluetoothReceiver paramBluetoothReceiver)
  {
    super.onAdded(paramBluetoothReceiver);
    // Clearing connected means the last closing connection will also report not found; the
    // immediate notifyNotFound reports it now if no match has been recorded.
    this.connected = false;
    notifyNotFound();
  }

  @Override
  public final void onRemoved(BluetoothReceiver paramBluetoothReceiver)
  {
    super.onRemoved(paramBluetoothReceiver);
    // Resets the search state: no match, no open connections, and connected set, so closing
    // connections do not report not found.
    this.hardwareFound = false;
    this.openCount = 0;
    this.connected = true;
  }

  private final synchronized void incrementOpenCount()
  {
    this.openCount = (1 + this.openCount);
  }

  final synchronized void decrementOpenCount()
  {
    this.openCount -= 1;
    // For example, with two connections open, the first close leaves 1 and the second leaves 0,
    // which reports not found if connected is false and no match was marked.
    if ((!this.connected) && (this.openCount <= 0))
      notifyNotFound();
  }

  @Override
  public final void onServicesDiscovered(BluetoothGatt paramBluetoothGatt, List<BluetoothGattService> paramList)
  {
    BluetoothGattService localService = BluetoothReceiver.findService(paramList, SERVICE_UUID);
    if (localService != null)
    {
      boolean enabled = Assertions.ENABLED;
      if (enabled)
        Assertions.expectEqual(this, "Service-UUID found.");
      List<BluetoothGattCharacteristic> localList = getCallbacks().getGattCharacteristics(localService);
      BluetoothGattCharacteristic localTx = BluetoothReceiver.findCharacteristic(localList, TX_UUID);
      BluetoothGattCharacteristic localRx = BluetoothReceiver.findCharacteristic(localList, RX_UUID);
      if ((localTx != null) && (localRx != null))
      {
        if (enabled)
          Assertions.expectEqual(this, "Characteristics found.");
        SerialSearchConnection localConnection = new SerialSearchConnection(this, this.serial, this.listener2);
        // The count is raised before onConnected, so the connection is counted before anything can
        // close it and decrement.
        incrementOpenCount();
        localConnection.onConnected(paramBluetoothGatt, localTx, localRx);
        return;
      }
    }
    // Devices missing the service or either characteristic are disconnected.
    disconnectGatt(paramBluetoothGatt);
  }

  public final void setCallback(SearchResultListener paramSearchResultListener)
  {
    this.callback = paramSearchResultListener;
  }

  final synchronized void markFound()
  {
    this.hardwareFound = true;
  }
}
