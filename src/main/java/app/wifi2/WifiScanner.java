/*
 * Runs one Wi-Fi scan on a worker thread and reports progress to a ScanListener through state
 * codes 0 to 3. run first tries to scan directly. If scanning is unavailable and Wi-Fi is off, it
 * registers a ScanMonitor and turns Wi-Fi on, and onScanStatus retries once the state reaches
 * enabled. A started scan registers a ScanResultsReceiver whose callback fetches the results,
 * stores them for getResults, reports state 3 and interrupts. interrupt clears the listener and
 * unregisters both receivers.
 */
package app.wifi2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import dordetia.HandlerWorkerThread;

import app.util.Assertions;
import app.util.AppContext;
import app.util.CameraFeatures;
import app.util2.ListUtils;
import app.receiver.ListenerReceiver;
import app.wifi.receiver.ScanResultsReceiver;
import monitor.ScanMonitor;
import app.network.WifiUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Receivers are created lazily under the object lock, and each callback acts only if it comes from
 * the receiver currently held, so an event from a released receiver is ignored. onScanFinished
 * reports state 3 before calling interrupt, because interrupt clears the listener. run returns
 * early only while a callback is pending; it finishes with failure and no results when the device
 * lacks Wi-Fi, there is no WifiManager, Wi-Fi is on but scanning unavailable, or enabling fails.
 * Example: Wi-Fi off, run reports 1; WIFI_STATE_ENABLED then leads tryScan to report 2; a failed
 * startScanFrom still fetches results through startScan(false).
 */
public final class WifiScanner extends HandlerWorkerThread implements ScanResultsReceiver.ScanResultsListener, ScanMonitor.ScanStatusListener { /* States: 0 INIT, 1 ACTIVATING_WIFI, 2 SEARCHING_NETWORKS, 3 FINISHED */ private final void notifyState(int value) { if (Assertions.ENABLED) { Assertions.expectSame(this, (value == 0) ? "INIT" : (value == 1) ? "ACTIVATING_WIFI" : (value == 2) ? "SEARCHING_NETWORKS" : "FINISHED"); } final ScanListener listener = this.listener; if (listener != null) { listener.onScanState(this, value); } } @SuppressLint("MissingPermission") private final void startScan(final boolean succeeded) { if (!(isInterrupted())) { releasePrimaryScan(); final WifiManager wifiManager = this.wifiManager; onScanFinished(succeeded, (wifiManager == null) ? null : ScanResultsReceiver.getScanResultsFor(appContext, wifiManager)); } } private final void onScanFinished(final boolean succeeded, final List<ScanResult> results) { if (!(isInterrupted())) { releaseSecondaryScan();releasePrimaryScan(); if (Assertions.ENABLED) { if (succeeded) { Assertions.expectSame(this, "Scan succeeded"); } else { Assertions.reportFailure(this, "Scan failed"); } Assertions.expectSame(this, "Networks: " + ListUtils.sizeOf(results)); if (results != null) { final Iterator<ScanResult> iterator = results.iterator(); while (iterator.hasNext()) { Assertions.expectSame(this, "Network: " + iterator.next()); } } } synchronized (this) { this.scanResults = results; } notifyState(3); interrupt(); } } private final synchronized void startPrimaryScan() { if (primaryScanner == null) { primaryScanner = new ScanResultsReceiver(); primaryScanner.register(appContext, this, getHandlerThread()); } } private final synchronized void startSecondaryScan() { if (secondaryScanner == null) { secondaryScanner = new ScanMonitor(); secondaryScanner.register(appContext, this, getHandlerThread()); } } private final synchronized void releasePrimaryScan() { ListenerReceiver.unregisterFrom(primaryScanner, appContext); primaryScanner = null; } private final synchronized void releaseSecondaryScan() { ListenerReceiver.unregisterFrom(secondaryScanner, appContext); secondaryScanner = null; } private final boolean tryScan(final WifiManager wifiManager) { if (ScanResultsReceiver.isScanAvailableFor(appContext, wifiManager)) { notifyState(2); startPrimaryScan(); if (!WifiUtils.startScanFrom(appContext, wifiManager)) { startScan(false); } return true; } return false; } public final List<ScanResult> getResults() { return scanResults; } public final void setScanListener(final ScanListener listener) { this.listener = listener; } @Override public final void interrupt() { listener = null;releaseSecondaryScan();releasePrimaryScan();super.interrupt(); } @Override @SuppressLint("MissingPermission") public final void onScanResults(final ScanResultsReceiver receiver, final Context context, final boolean results) { if (receiver == primaryScanner) { startScan(results); } } @Override @SuppressLint("MissingPermission") public final void onScanStatus(final ScanMonitor receiver, final Context context, final int state) { if ((receiver == secondaryScanner) && (state == WifiManager.WIFI_STATE_ENABLED) && !isInterrupted()) { releaseSecondaryScan(); final WifiManager wifiManager = this.wifiManager; if ((wifiManager == null) || !tryScan(wifiManager)) { onScanFinished(false, null); } } } @SuppressLint("MissingPermission") @Override public final void run() { super.run();notifyState(0); if (CameraFeatures.hasWifi(appContext.getAppContext())) { if ((wifiManager = WifiUtils.getWifiManagerFrom(appContext)) != null) { if (tryScan(wifiManager)) { return; } if (!wifiManager.isWifiEnabled()) { notifyState(1); startSecondaryScan(); if (WifiUtils.setWifiEnabled(appContext.getAppContext(), wifiManager, true)) { return; } } } } onScanFinished(false, null); } private WifiManager wifiManager = null; private ScanMonitor secondaryScanner = null; private ScanResultsReceiver primaryScanner = null; private ScanListener listener = null; private List<ScanResult> scanResults = null; WifiScanner(final AppContext appContext) { super(appContext); } public interface ScanListener { void onScanState(Object source, int state); } }
