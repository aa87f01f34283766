package ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import app.util.Assertions;
import app.util.IoUtils;

import bluetooth.CallbackRegistrar;

import java.io.ByteArrayOutputStream;
import java.util.Date;

/**
 * A connection to one external device.
 */
public abstract class GattConnection {

	/**
	 * Wraps Android bluetooth capabilities.
	 */
	private static final class Channel {

		private static final String TAG = "b$a";


		/* The channel characteristic. */
		private final BluetoothGattCharacteristic characteristic;

		/* Indicates that a start character exists. */
		private final boolean hasStart;

		/* The optional start character. */
		private final char startChar;

		/* Indicates that an end character exists (if yes, messages are single line oriented). */
		private final boolean hasEnd;

		/* The optional end character. */
		private final char endChar;

		/* Indicates the owning connection. */
		private final GattConnection owner;


		private ByteArrayOutputStream buffer;


		/* Counters of transmitted and received messages, for logging. */
		private int txCount = 0, rxCount = 0;

		/** Creates a new channel connected to the given characteristic. */
		Channel(final BluetoothGattCharacteristic characteristic, final char startChar, final char endChar, final GattConnection connection) {
			super();
			this.characteristic = characteristic;
			// The NUL character '\0' means no marker; any other value enables framing on that
			// character.
			this.hasStart = (startChar != '\0');
			this.startChar = startChar;
			this.hasEnd = (endChar != '\0');
			this.endChar = endChar;
			this.owner = connection;
		}


		private final void dispatch(final ByteArrayOutputStream data) {
			if (Assertions.ENABLED) {
				// Wraps the log counter before it overflows, so after Integer.MAX_VALUE it
				// continues from Integer.MIN_VALUE.
				if (++rxCount == Integer.MAX_VALUE) {
					rxCount = Integer.MIN_VALUE;
				}
				final byte[] result = data.toByteArray();
				Assertions.expectSame(TAG, "Receive: " + new String(result) + "(Rxs: " + rxCount + ")");
				owner.onReceive(result);
			} else {
				owner.onReceive(data.toByteArray());
			}

			// The shared buffer is emptied after each dispatch so the next message starts empty.
			data.reset();
		}


		/**
		 * Resolves the characteristic as a member of the channel.
		 *
		 * @param c The characteristic as used in the call back. MAY NOT be null.
		 * @return True if this is the characteristic relevant for this channel.
		 */
		final boolean matches(final BluetoothGattCharacteristic c) {
			// Identity comparison: only the same characteristic object matches, not an equal one.
			return (characteristic == c);
		}

		/**
		 * Dispatches the given data to the bluetooth connection owner.
		 *
		 * @param value The incoming fragment. MUST NOT be null, MAY BE empty.
		 */
		final synchronized void receive(final byte[] value) {
			final int count = value.length;

			if (count > 0) {
				if (buffer == null) {
					buffer = new ByteArrayOutputStream();
				}

				// If `end` is present, it is checked before `start`.
				if (hasStart || hasEnd) {
					// Parse the incoming fragment.

					int i = 0, from = 0, rest = 0;

					// Example with start '<' and end '>': fragments "<ab" and "c>" dispatch "abc"
					// once; bytes after the last marker stay buffered for the next fragment.
					while (i < count) {
						if (hasEnd && (value[i] == endChar)) {
							// End fragment found.
							rest = i - from;

							if (rest > 0) {
								// There are chars before the end marker: add them.
								buffer.write(value, from, rest);
							}

							// Dispatch received data.
							dispatch(buffer);
							from = ++i; // Begins at next char.

						} else if (hasStart && (value[i] == startChar)) {
							// Start fragment found.
							if ((buffer.size() > 0) || (!hasEnd && (from > 0) && (i > from))) {
								// Fragment NOT empty: add rest and send.
								rest = i - from;

								if (rest > 0) {
									// There are chars before the start marker: add them.
									buffer.write(value, from, rest);
								}

								dispatch(buffer);
							}
							from = ++i; // Begins at next char.

						} else {
							i++;
						}
					}

					// Add rest.
					rest = count - from;

					if (rest > 0) {
						buffer.write(value, from, rest);
					}

				} else {
					// Just put it all together.
					buffer.write(value, 0, count);
					// Without markers each non-empty fragment is one message.
					dispatch(buffer);
				}
			}
		}


		final boolean writeString(final String text, final long timeoutInMillis) {
			return writeBytes(text.getBytes(), timeoutInMillis);
		}

		final boolean writeBytes(final byte[] value, final long timeoutInMillis) {
			// Empty data, no gatt, or an API below 18 sends nothing and returns false.
			if ((owner.gatt != null) && (value.length > 0) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
				if (Assertions.ENABLED) {
					++txCount;
					Assertions.expectSame(TAG, "Transmit (full): " + new String(value) + "(Txs: " + txCount + ")");
				}

				int offset = 0, sent;
				final ByteArrayOutputStream part = new ByteArrayOutputStream();
				// The end marker adds one byte; the start marker is not counted because it does
				// not advance offset.
				final int fullLength = (value.length + ((endChar != '\0') ? 1 : 0));

				// Send in parts of 20 bytes.
				while (offset < fullLength) {
					// Clear, before reuse as packet.
					part.reset();

					// Packets hold at most 20 bytes; the first loses one byte to the start marker.
					// Example: 45 bytes with both markers go out as 1+19, 20, then 6+1.
					final int size = (((offset == 0) && (startChar != '\0')) ? 19 : 20);
					sent = Math.min(size, value.length - offset);

					// Send start char on request (if set, and if first packet).
					if ((offset == 0) && (startChar != '\0')) {
						part.write(startChar);
					}

					// Send remaining bytes.
					if (sent > 0) {
						part.write(value, offset, sent);
						offset += sent;
					}

					// Send opt. end char, only with last fragment.
					if ((offset == (fullLength - 1)) && (part.size() < 20) && (endChar != '\0')) {
						part.write(endChar);
						++offset;
					}

					// Write channel subsequently.
					final byte[] v = part.toByteArray();
					// Each packet is queued as its own task, so packets go out in order and this
					// method returns before they are written.
					owner.controller.getCallbacks().execute(new BluetoothReceiver.GattTask() {
						@Override
						public final boolean run() {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
								// Wait for the write delay since the last write.
								owner.throttle(timeoutInMillis);

								if (characteristic.setValue(v)) {
									if (owner.gatt.writeCharacteristic(characteristic)) {
										return true;
									} else {
										Assertions.expectNotSame(TAG, "writeCharacteristic failed");
									}
								} else {
									Assertions.expectNotSame(TAG, "setValue failed");
								}
							}

							return false;
						}
					});
				}

				IoUtils.closeQuietly(part);
				// True only means the packets were queued; write failures inside the tasks are not
				// reported back.
				return true;
			} else {
				Assertions.expectNotSame(TAG, "setValue failed");
			}

			return false;
		}
	}


	private static final String TAG = "b";


	/** Registers closing of the connected channels. */
	private CallbackRegistrar closeListener = null;

	/* The adapter in use. */
	protected final BluetoothController controller;

	/* The current gatt connection to a remote device. */
	protected BluetoothGatt gatt;

	/* Channel of the second characteristic (none if null). */
	private Channel writeChannel;

	/* Channel of the first characteristic, also used for writing (none if null). */
	private Channel readChannel;

	/* Stores the last write time. */
	private Date lastWriteTime = null;

	/* The write delay in milliseconds. */
	private long writeDelay = 100L;

	/**
	 * Lets the calling thread wait until the given delay since the last write is over.
	 *
	 * @param delayInMillis The delay in milliseconds. MAY BE 0.
	 */
	private final void throttle(final long delayInMillis) {
		if ((lastWriteTime != null) && (delayInMillis > 0)) {
			final long lastMillis = lastWriteTime.getTime();
			long now = new Date().getTime();

			if ((now - lastMillis) < delayInMillis) {
				// Sleeps only the remaining time; example: delay 100 ms and 30 ms since the last
				// write gives a 70 ms sleep.
				now = (delayInMillis - (now - lastMillis));

				try {
					Assertions.expectSame(TAG, "sleep: " + now);
					Thread.sleep(now);
				} catch (InterruptedException e) {
					Assertions.expectFlag(TAG, e, true);
				}
			}
		}

		// Updated even without waiting, so each call sets the reference point for the next write.
		lastWriteTime = new Date();
	}


	/**
	 * Creates a new connection to remote device.
	 *
	 * @param controller The controller in use.
	 */
	protected GattConnection(BluetoothController controller) {
		this.controller = controller;
	}


	/**
	 * Closes the connection and disconnects the gatt.
	 */
	public final void close() {
		onClose();

		if (gatt != null) {
			controller.disconnectGatt(gatt);
		}
	}

	/**
	 * Message start marker.
	 *
	 * @return The (optional) start marker. '\0' if none.
	 */
	protected char getStartMarker() {
		return '\0';
	}

	/**
	 * Message end marker.
	 *
	 * @return The (optional) end marker. '\0' if none.
	 */
	protected char getEndMarker() {
		return '\0';
	}

	/**
	 * The write delay.
	 *
	 * @return The delay in milliseconds.
	 */
	protected long getWriteDelay() {
		return writeDelay;
	}


	/**
	 * Indicates whether this connection uses the given gatt.
	 *
	 * @param gatt The gatt to compare with.
	 * @return True if it is the gatt of this connection.
	 */
	final boolean isConnectedTo(BluetoothGatt gatt) {
		return this.gatt == gatt;
	}


	/**
	 * Override or register for specific closing steps.
	 */
	protected void onClose() {
		Assertions.expectSame(TAG, "onClose");

		if (closeListener != null) {
			// The listener is notified once and then dropped, so repeated closes do not notify
			// again.
			closeListener.register(this);
		}
		closeListener = null;
	}

	/**
	 * Recieves a sring array from device.
	 *
	 * @param value The incoming buffer
	 */
	protected abstract void onReceive(final byte[] value);

	/**
	 * Dispatches the given fragment, assembles until there is all data.
	 *
	 * @param characteristic The characteristic, having the fragments. MAY NOT be null.
	 */
	final void onCharacteristicChanged(final BluetoothGattCharacteristic characteristic) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if ((writeChannel != null) && writeChannel.matches(characteristic)) {
				this.writeChannel.receive(characteristic.getValue());
			} else if ((readChannel != null) && readChannel.matches(characteristic)) {
				this.readChannel.receive(characteristic.getValue());
			}
		}
	}

	/**
	 * Override or register for specific connection steps.
	 */
	protected void onConnected(final BluetoothGatt gatt, final BluetoothGattCharacteristic sendCharacteristic
			, final BluetoothGattCharacteristic receiveCharacteristic) {
		this.gatt = gatt;
		this.writeDelay = getWriteDelay();
		final char startMarker = getStartMarker();
		final char endMarker = getEndMarker();

		// The send characteristic becomes readChannel, which both receives and writes; the receive
		// characteristic becomes writeChannel.
		readChannel = sendCharacteristic == null ? null : new Channel(sendCharacteristic, startMarker, endMarker, this);
		writeChannel = receiveCharacteristic == null ? null : new Channel(receiveCharacteristic, startMarker, endMarker, this);

		controller.getCallbacks().addDevice(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (sendCharacteristic != null) {
				controller.getCallbacks().enableNotifications(gatt, sendCharacteristic);
			}

			// Notifications are enabled once when both parameters are the same characteristic.
			if ((receiveCharacteristic != null) && (receiveCharacteristic != sendCharacteristic)) {
				controller.getCallbacks().enableNotifications(gatt, receiveCharacteristic);
			}
		}
	}

	/**
	 * Sets a listener for notifications about closing the channel.
	 *
	 * @param listener The listener, MAY BE null.
	 */
	public final void setCloseListener(final CallbackRegistrar listener) {
		this.closeListener = listener;
	}

	/**
	 * Writes with write timeout equal to the write delay.
	 *
	 * @return True if write has been executed without pending errors.
	 */
	protected final boolean write(final String s) {
		return writeWithTimeout(s, writeDelay);
	}

	/**
	 * Writes with arbitrary timeout.
	 *
	 * @return True if write has been executed without pending errors.
	 */
	protected final boolean writeWithTimeout(final String s, final long timeout) {
		// Writes go through readChannel only; without a send characteristic nothing is written and
		// false is returned.
		return (readChannel != null) && readChannel.writeString(s, timeout);
	}
}
