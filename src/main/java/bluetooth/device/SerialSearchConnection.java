/*
 * Runs one GATT session that asks a device for its serial number and compares it with the serial
 * being searched for. After onConnected, a HardwarePoller timer sends hardware-status requests; a
 * ready reply stops it, and when polling concludes the session either requests the serial or
 * treats the device as not matching. Replies arrive through onReceive, are split into command and
 * argument, handled here, and then passed to any CommandListener. A matching serial marks the
 * owning UartDeviceConnection as found, fires the SearchCallback once and cancels discovery; a
 * mismatch disconnects, and onClose lowers the owner's open count.
 */
package bluetooth.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.callbacks.ThreadCallback;
import app.device2.HardwareState;
import app.ui.ThreadConsumer;
import app.util.Assertions;
import app.util2.DurationThread;
import app.util2.StringUtils;

import ble.BluetoothController;
import ble.GattConnection;

import app.device.protocol.Command;
import app.device.protocol.CommandListener;
import app.device.protocol.ActionSender;
import app.device.protocol.SearchCallback;
import app.device.protocol.ActionCommand;

public class SerialSearchConnection extends GattConnection
  implements ActionSender<ActionCommand>
{
  private HardwarePoller hardwarePoller = null;
  private CommandListener listener = null;
  /**
   * found stays true after a match, so a later non-matching or null serial reply does not
   * disconnect the session.
   */
  private boolean found = false;
  private final String searchSerial;
  private SearchCallback callback;

  SerialSearchConnection(BluetoothController paramBluetoothController, String paramString, SearchCallback paramSearchCallback)
  {
    super(paramBluetoothController);
    this.searchSerial = paramString;
    this.callback = paramSearchCallback;
    setCloseListener(paramSearchCallback);
  }

  /**
   * These three values set the message framing and write pacing used by the GattConnection base
   * class.
   */
  @Override
  protected final char getEndMarker()
  {
    return 3;
  }

  @Override
  protected final char getStartMarker()
  {
    return 2;
  }

  @Override
  protected final long getWriteDelay()
  {
    return 75L;
  }

  /**
   * Both helpers return false without writing when the command text is empty, because combineKey
   * then yields null.
   */
  private final boolean matchSerial(String paramString1, String paramString2)
  {
    String str = combineKey(paramString1, paramString2);
    return (str != null) && (write(str));
  }

  private final boolean matchSerialSince(String paramString1, String paramString2, long paramLong)
  {
    String str = combineKey(paramString1, paramString2);
    return (str != null) && (writeWithTimeout(str, paramLong));
  }

  private final void onHardwareStatus(String paramString)
  {
    // Only an argument that converts to hsHardwareReady stops the poller as active; other states
    // are ignored, so the timer keeps polling. An exception is reported only when assertions are
    // enabled.
    if ((this.hardwarePoller != null) && (HardwareState.fromCode(StringUtils.fromLocalisedStringAsInt(paramString)) == HardwareState.hsHardwareReady))
      try
      {
        this.hardwarePoller.setHardwareReady(true);
        return;
      }
      catch (Exception e)
      {
        if (Assertions.ENABLED)
          Assertions.expectFlag(this, e, true);
      }
  }

  @Override
  protected final void onClose()
  {
    // Stops polling and drops both callbacks so no late reply reaches them, then lets the owner
    // count this session as closed, which may report that no device was found.
    if (this.hardwarePoller != null)
      this.hardwarePoller.stopTimer();
    this.listener = null;
    this.callback = null;
    if ((this.controller instanceof UartDeviceConnection))
      ((UartDeviceConnection)this.controller).decrementOpenCount();
    super.onClose();
  }

  @Override
  protected final void onConnected(BluetoothGatt paramBluetoothGatt, BluetoothGattCharacteristic paramBluetoothGattCharacteristic, BluetoothGattCharacteristic paramBluetoothGattCharacteristic1)
  {
    super.onConnected(paramBluetoothGatt, paramBluetoothGattCharacteristic, paramBluetoothGattCharacteristic1);
    // found is cleared for each connection, and the poller is created only once, so a repeated
    // onConnected does not start a second timer.
    this.found = false;
    if (this.hardwarePoller == null)
    {
      this.hardwarePoller = new HardwarePoller(this);
      this.hardwarePoller.startTimer();
    }
  }

  @Override
  protected final void onReceive(byte[] paramArrayOfByte)
  {
    // a message is either "command" or "command:argument"
    String strCommand = new String(paramArrayOfByte);
    // The split is at the first colon, so "abc:1:2" gives command "abc" and argument "1:2", while
    // "abc" alone gives a null argument.
    int i = strCommand.indexOf(':');
    String str;
    if (i < 0)
    {
      str = null;
    }
    else
    {
      String strName = strCommand.substring(0, i);
      str = strCommand.substring(i + 1);
      strCommand = strName;
    }
    Command localCommand = Command.fromCommand(strCommand);
    switch (localCommand)
    {
    case getHardwareStatus:
      onHardwareStatus(str);
      break;
    case getSerial:
      onSerialNo(str);
      break;
    default:
      break;
    }
    // The listener sees every reply, including those already handled above; the field is read into
    // a local because onClose can set it to null.
    CommandListener localListener = this.listener;
    if (localListener != null)
      localListener.onCommand(localCommand, str);
  }

  private final synchronized void onSerialNo(String paramString)
  {
    if (Assertions.ENABLED)
      Assertions.expectSame(this, "serialNo: " + paramString + "(searching: " + this.searchSerial + ")");
    // A null serial, which the poller sends when hardware never became ready, never equals the
    // search serial and so takes the disconnect branch unless a match already happened. Nulling
    // callback makes any further match do nothing.
    if (this.searchSerial.equals(paramString))
    {
      if (this.callback != null)
      {
        this.found = true;
        if ((this.controller instanceof UartDeviceConnection))
          ((UartDeviceConnection)this.controller).markFound();
        this.callback.onEvent(this);
        this.callback = null;
        this.controller.cancelDiscovery();
      }
    }
    else if ((this.gatt != null) && (!this.found))
      this.controller.disconnectGatt(this.gatt);
  }

  private final void clearPoller()
  {
    this.hardwarePoller = null;
  }

  private final String combineKey(String paramString1, String paramString2)
  {
    // "abc" with "5" becomes "abc:5"; a null argument sends the command alone, and an empty
    // command sends nothing.
    if (paramString1.length() == 0)
      return null;
    return paramString2 != null ? paramString1 + ":" + paramString2 : paramString1;
  }

  private final void requestSerial()
  {
    sendCommand(Command.getSerial, null);
  }

  public final boolean matchesCommandSince(Command paramCommand, String paramString, long paramLong)
  {
    return matchSerialSince(paramCommand.getCommand(), paramString, paramLong);
  }

  @Override
  public final boolean matchesDevice(ActionCommand paramSearchDevice, String paramString)
  {
    return matchSerial(paramSearchDevice.getCommand(), paramString);
  }

  public final boolean matchesDeviceSince(ActionCommand paramSearchDevice, String paramString, long paramLong)
  {
    return matchSerialSince(paramSearchDevice.getCommand(), paramString, paramLong);
  }

  public final String getSearchSerial()
  {
    return this.searchSerial;
  }

  public final void setListener(CommandListener paramCommandListener)
  {
    this.listener = paramCommandListener;
  }

  public final boolean sendCommand(Command paramCommand, String paramString)
  {
    return matchSerial(paramCommand.getCommand(), paramString);
  }

  private static final class HardwarePoller
    implements ThreadConsumer, ThreadCallback
  {
    private boolean hardwareActive = false;
    private boolean started = false;
    private DurationThread timer = new DurationThread(new DurationThread.DurationThreadBuilder(1000L).setMaxDuration(10000L).setWaitFullDuration(false).setDurationListener(this).setThreadEndHandler(this));
    private final SerialSearchConnection owner;

    HardwarePoller(SerialSearchConnection paramSerialSearchConnection)
    {
      this.owner = paramSerialSearchConnection;
    }

    @Override
    public final void accept(Thread paramThread)
    {
      this.owner.sendCommand(Command.getHardwareStatus, null);
    }

    /**
     * Concludes polling: the poller detaches itself from the owner, then requests the serial if
     * hardware was reported ready, or reports a null serial so an unmatched session disconnects.
     */
    @Override
    public final void onValue(Thread paramThread)
    {
      if (Assertions.ENABLED)
        Assertions.expectSame(this, "Hardware is active: " + (this.hardwareActive ? "yes" : "no"));
      this.owner.clearPoller();
      if (this.hardwareActive)
      {
        this.owner.requestSerial();
        return;
      }
      this.owner.onSerialNo(null);
    }

    final void setHardwareReady(boolean paramBoolean)
    {
      // The state is recorded before the timer is interrupted, so the concluding step sees it.
      this.hardwareActive = paramBoolean;
      stopTimer();
    }

    final void startTimer()
    {
      // started keeps the timer from being started twice.
      if (!this.started)
      {
        this.started = true;
        this.timer.start();
      }
    }

    final void stopTimer()
    {
      this.timer.interrupt();
    }
  }
}
