/*
 * Scans barcodes from the camera preview with ZXing and draws a viewfinder overlay on top of it.
 * CaptureHandler asks the camera for frames, which go to a DecodeThread. Its DecodeHandler crops
 * and decodes each frame and answers with decode_succeeded or decode_failed. CaptureHandler then
 * either requests the next frame or passes the result to onResult. onResult marks the result
 * points on the barcode bitmap and hands the result to a HistoryStore: the shared instance in
 * intent mode, or one owned by DelegatingIntentListener, which records the scanned text so
 * onCreate can return it to the activity. While decoding, possible result points travel from the
 * decode thread through ResultPointForwarder into ViewfinderView under a lock on the point list.
 * Settings changed after createMessageHandler has run do not reach the existing CaptureHandler,
 * which only receives copies of them.
 */
package de.zentedor.tools.zxing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.ui.ExtendedIntent;
import app.ui.FragmentCallbacks;
import app.camera.PreviewCropper;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.CameraPreview;
import de.zentedor.tools.ui.MeasuredView;
import de.zentedor.tools.ui.TabOrderedViewGroup;
import de.zentedor.tools.ui.ViewUtil;
import app.history.HistoryStore;
import app.history.ResultHandler;
import app.camera2.AutoFocusController;
import app.camera2.CameraManager;
import res.ZxingColor;
import res.ZxingId;
import res.ZxingStyleable;
import app.util2.StringUtils;
import app.util.Assertions;
import app.util.ContextUtils;

import image.CroppedImage;
import image.IntentHandler;

import result.ParsedResult;
import result.ResultParserFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import com.google.zxing.common.HybridBinarizer;

/**
 * Hosts the preview plus a ViewfinderView overlay and is the CameraCallbacks target for both the
 * decode thread and CaptureHandler; its onCreate puts the last non-intent-mode scan into the
 * owner's result.
 */
public class CsZxingCameraView extends CameraPreview implements CameraCallbacks, FragmentCallbacks.CreateListener {

    /**
     * Styleable array for this view, read once by the constructor through readAttributes.
     */
    private final static int[] ATTRS = ZxingStyleable.CsZxingCameraView;

    /**
     * Transparent overlay that darkens everything outside a centered frame, draws a border and a
     * pulsing laser line, and plots candidate points from the decoder. While no result bitmap is
     * set it schedules its own redraw every 80 ms.
     */
    public static final class ViewfinderView extends MeasuredView {

        /**
         * Laser alpha steps, rising to full opacity and falling back again. Each draw uses one
         * entry and advances scannerAlpha modulo the 8 entries, so one pulse spans 8 redraws,
         * roughly 640 ms at the 80 ms redraw delay.
         */
        private final static int[] PULSE_ALPHA = {
                0, 
                64, 
                128, 
                192, 
                255, 
                192, 
                128, 
                64 
        };

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * While non-null, onDraw fills the mask with resultColor, draws this bitmap into the frame
         * and schedules no further redraws; clearResultBitmap recycles it.
         */
        private Bitmap resultBitmap;

        /**
         * Viewfinder rectangle in view coordinates, recomputed in onMeasure. It is empty until the
         * first measure, and onDraw draws nothing while it is empty.
         */
        private final Rect frame = new Rect(0, 0, 0, 0);

        /**
         * The same rectangle mapped by the PreviewCropper into preview coordinates. It is created
         * lazily by onMeasure or onDraw, whichever first runs with a camera manager attached.
         */
        private Rect previewFrame = null;
        private PreviewCropper cameraManager;

        /**
         * The colors are read once here, so color resources changed later are not picked up by an
         * existing view.
         */
        ViewfinderView(final Context context) {
            super(context);
            initColors();
        }

        private int maskColor = 0;
        private int frameColor = 0;
        private int resultColor = 0;
        private int laserColor = 0;
        private int resultPointColor = 0;

        /**
         * In the layout editor the resources are skipped and all five colors stay 0.
         */
        private final void initColors() {
            if (isInEditMode() == false) {
                maskColor = ViewUtil.getColor2(getContext(), ZxingColor.viewfinder_mask);
                frameColor = ViewUtil.getColor2(getContext(), ZxingColor.viewfinder_frame);
                resultColor = ViewUtil.getColor2(getContext(), ZxingColor.result_points);
                laserColor = ViewUtil.getColor2(getContext(), ZxingColor.viewfinder_laser);
                resultPointColor = ViewUtil.getColor2(getContext(), ZxingColor.possible_result_points);
            }
        }

        /**
         * Set from createCameraManager. Until it is set, onDraw returns at once and onMeasure
         * skips the preview mapping.
         */
        public void setCameraManager(final PreviewCropper cameraManager) {
            this.cameraManager = cameraManager;
        }

        @Override
        public void onDraw(final Canvas canvas) {
            // Reads the field once, so the whole draw works with a single manager reference.
            final PreviewCropper cameraManager = this.cameraManager;
            if (cameraManager == null) {
                return;
            }

            // This framing rect from the camera manager only gates drawing and serves as the
            // denominator of the point scale below; the mask and border use the measured field
            // frame.
            final Rect frame = cameraManager.getFramingRect();
            if (frame == null) {
                return;
            }

            if (this.frame.width() <= 0 || this.frame.height() <= 0) {
                return;
            }

            // Covers the case where onMeasure ran before a camera manager was attached.
            if (previewFrame == null) {

                previewFrame = new Rect();
                cameraManager.getFramingRectInPreview(this.frame, previewFrame);
            }
            final Rect previewFrame = this.previewFrame;

            final int width = canvas.getWidth();
            final int height = canvas.getHeight();
            final Rect theFrame = this.frame;

            paint.setColor(resultBitmap != null ? resultColor : maskColor);

            // Four mask strips: above, left of, right of and below the frame. The +1 offsets keep
            // the right and bottom edges inside, so for frame (125,100,875,700) the right strip
            // starts at x 876 and the bottom strip at y 701.
            canvas.drawRect(0, 0, width, theFrame.top, paint);
            canvas.drawRect(0, theFrame.top, theFrame.left, theFrame.bottom + 1,
                    paint);
            canvas.drawRect(theFrame.right + 1, theFrame.top, width,
                    theFrame.bottom + 1, paint);
            canvas.drawRect(0, theFrame.bottom + 1, width, height, paint);

            if (resultBitmap != null) {

                // setAlpha after setColor keeps resultColor's RGB and draws the bitmap at alpha
                // 160 of 255.
                paint.setAlpha(160);
                canvas.drawBitmap(resultBitmap, null, theFrame, paint);

            } else {

                // Two-pixel border drawn as top, left, right and bottom bars lying on or just
                // inside the frame edges.
                paint.setColor(frameColor);
                canvas.drawRect(theFrame.left, theFrame.top, theFrame.right + 1,
                        theFrame.top + 2, paint);
                canvas.drawRect(theFrame.left, theFrame.top + 2,
                        theFrame.left + 2, theFrame.bottom - 1, paint);
                canvas.drawRect(theFrame.right - 1, theFrame.top, theFrame.right + 1,
                        theFrame.bottom - 1, paint);
                canvas.drawRect(theFrame.left, theFrame.bottom - 1, theFrame.right + 1,
                        theFrame.bottom + 1, paint);

                paint.setColor(laserColor);
                // Takes the current pulse step, then advances the index so the next draw uses the
                // following entry.
                paint.setAlpha(PULSE_ALPHA[scannerAlpha]);
                scannerAlpha = (scannerAlpha + 1) % PULSE_ALPHA.length;

                // For a frame from top 100 to bottom 700, middle is 400 and the laser fills rows
                // 399 to 401.
                final int middle = theFrame.height() / 2 + theFrame.top;
                canvas.drawRect(theFrame.left + 2, middle - 1, theFrame.right - 1,
                        middle + 2, paint);

                // Maps decoder coordinates to the preview rect. For a 600 px wide framing rect and
                // a 300 px wide preview rect, scaleX is 0.5, so a point at x 200 lands at
                // previewFrame.left + 100.
                final float scaleX = previewFrame.width() / (float) frame.width();
                final float scaleY = previewFrame.height() / (float) frame.height();

                List<ResultPoint> currentPossible = possibleResults;
                final List<ResultPoint> currentLast = this.lastPossibleResults;
                final int frameLeft = previewFrame.left;
                final int frameTop = previewFrame.top;
                boolean rotated = cameraManager.isPortrait();

                // Each draw swaps in a fresh list for the decoder to fill and keeps the old one as
                // lastPossibleResults. A point thus shows large in one draw, small and dim in the
                // next, and is then gone.
                if (currentPossible.isEmpty()) {
                    this.lastPossibleResults = null;
                } else {
                    // addPossibleResult reads possibleResults on every call, so after this swap
                    // new points go to the new list while this loop iterates the old one.
                    possibleResults = createResultList();
                    this.lastPossibleResults = currentPossible;
                    paint.setAlpha(160);
                    paint.setColor(resultPointColor);
                    try {
                        // Locks the same list object that addPossibleResult locks, so the decode
                        // thread waits while the list is iterated.
                        synchronized (currentPossible) {
                            for (final ResultPoint point : currentPossible) {
                                final int pointX = (int) (point.getX() * scaleX)
                                        + frameLeft;
                                final int pointY = (int) (point.getY() * scaleY)
                                        + frameTop;
                                // a rotated preview swaps the axes
                                if (rotated) {
                                    canvas.drawCircle(pointY, pointX, 6.0f, paint);
                                } else {
                                    canvas.drawCircle(pointX, pointY, 6.0f, paint);
                                }
                            }
                        }
                    } catch (final ConcurrentModificationException ex) {
                        // A concurrent change ends plotting of the current points for this draw;
                        // the exception is passed to Assertions.expectFlag, and the previous
                        // points are still drawn below.
                        Assertions.expectFlag(this, ex, false);
                    }
                }
                // Points from the previous draw are drawn at alpha 80 with radius 3, half the
                // radius of the current ones.
                if (currentLast != null) {
                    paint.setAlpha(80);
                    paint.setColor(resultPointColor);
                    synchronized (currentLast) {
                        for (final ResultPoint point : currentLast) {
                            final int pointX = (int) (point.getX() * scaleX)
                                    + frameLeft;
                            final int pointY = (int) (point.getY() * scaleY)
                                    + frameTop;
                            if (rotated) {
                                canvas.drawCircle(pointY, pointX, 3.0f, paint);
                            } else {
                                canvas.drawCircle(pointX, pointY, 3.0f, paint);
                            }
                        }
                    }
                }

                // Schedules the next animation step after 80 ms and invalidates only the frame
                // grown by 6 px on each side, the radius of the larger point circles. The
                // result-bitmap branch skips this, so the loop stops until clearResultBitmap
                // redraws.
                final int diff = 6;
                postInvalidateDelayed(80L, theFrame.left - diff, theFrame.top - diff,
                        theFrame.right + diff, theFrame.bottom + diff);
            }
        }

        /**
         * Written by the decode thread through addPossibleResult and replaced by onDraw on each
         * draw that finds points in it.
         */
        private List<ResultPoint> possibleResults = createResultList();
        private List<ResultPoint> lastPossibleResults;

        /**
         * Small initial capacity; addPossibleResult trims the list so it does not grow past 20.
         */
        private final static List<ResultPoint> createResultList() {
            return new ArrayList<ResultPoint>(5);
        }

        /**
         * Runs on the decode thread, called through ResultPointForwarder.
         */
        public void addPossibleResult(final ResultPoint point) {
            final List<ResultPoint> points = possibleResults;
            synchronized (points) {
                points.add(point);
                final int size = points.size();
                // When the 21st point arrives, size is 21 and subList(0, 11) is cleared, leaving
                // the newest 10.
                if (size > 20) {
                    // keep only the 10 most recent points
                    points.subList(0, size - 10).clear();
                }
            }
        }

        /**
         * Recomputes the centered viewfinder frame at 75% of the measured size and refreshes its
         * preview mapping.
         */
        @Override
        protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (Assertions.ENABLED) {
                Assertions.expectSame(this, "onMeasure()");
            }

            final int width = getMeasuredWidth();
            final int height = getMeasuredHeight();

            // For a 1000 by 800 view the frame is 750 by 600 at left 125, top 100, giving (125,
            // 100, 875, 700).
            final int frameWidth = Math.round(width * 0.75F);
            final int frameHeight = Math.round(height * 0.75F);

            final int frameLeft = (width - frameWidth) / 2;
            final int frameTop = (height - frameHeight) / 2;

            frame.set(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight);

            // Refreshes the preview mapping for the new frame when a camera manager is attached;
            // otherwise onDraw computes it later.
            if (cameraManager != null) {

                if (previewFrame == null) {
                    previewFrame = new Rect();
                }
                final Rect newFrame = this.previewFrame;
                cameraManager.getFramingRectInPreview(frame, newFrame);
            }

        }

        /**
         * Clears the field before recycling, so the next onDraw takes the scanning branch and
         * restarts the 80 ms redraw loop triggered by this invalidate.
         */
        public void clearResultBitmap() {
            final Bitmap bitmap = resultBitmap;
            resultBitmap = null;
            if (bitmap != null) {
                bitmap.recycle();
            }
            invalidate();
        }

        /**
         * Index into PULSE_ALPHA for the next laser draw.
         */
        private int scannerAlpha = 0;
    }

    /**
     * Format flags from XML attributes or setters. They reach the decoder only through
     * createMessageHandler, where decodeOther is passed as the multiScan argument.
     */
    private boolean decode1D = true;
    private boolean decodeQr = true;
    private boolean decodeDataMatrix = true;
    private boolean decodeOther = false;
    /**
     * Receives return_scan_result intents through CaptureHandler.
     */
    private IntentHandler decodeListener;
    /**
     * ResultHandler given to HistoryStore.getInstance in intent mode, and the delegate of
     * DelegatingIntentListener when useIntentForced is set.
     */
    private ResultHandler intentListener = null;
    /**
     * When null or empty, DecodeThread builds the format list from the decode flags instead.
     */
    private Collection<BarcodeFormat> formats;
    /**
     * Added as the CHARACTER_SET hint only when non-null.
     */
    private String characterSet;

    private ViewfinderView detectorView;

    /**
     * True sends results to the shared HistoryStore; false routes them through doNotSaveHandler so
     * onCreate can return the text. Set by startPreviewWithConfig.
     */
    private boolean intentMode = true;
    /**
     * When true, handleDecodeResult finishes the current activity on each result;
     * disableFinishOnResult turns this off.
     */
    private boolean finishOnResult = true;
    /**
     * Created on the first non-intent-mode result and reused afterwards. Its delegate is fixed at
     * that moment, so later changes to intentListener or useIntentForced do not reach it.
     */
    private DelegatingIntentListener doNotSaveHandler = null;
    /**
     * Chooses whether DelegatingIntentListener receives intentListener as its delegate or none.
     */
    private boolean useIntentForced = false;

    public CsZxingCameraView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(TabOrderedViewGroup.obtainStyledArray(context, attrs, ATTRS));
    }

    /**
     * Reads only the indices present in the XML and keeps the field defaults for the rest. The
     * array is recycled in finally even if reading throws; a null array skips straight to building
     * the overlay.
     */
    private final void readAttributes(final TypedArray array) {
        if (array != null) {
            try {

                for (int i = 0, count = array.getIndexCount(); i < count; i++) {

                    final int index = array.getIndex(i);

                    if (index == ZxingStyleable.CsZxingCameraView_decode1D) {

                        decode1D = array.getBoolean(index, decode1D);

                    } else if (index == ZxingStyleable.CsZxingCameraView_decodeQr) {

                        decodeQr = array.getBoolean(index, decodeQr);

                    } else if (index == ZxingStyleable.CsZxingCameraView_decodeDataMatrix) {

                        decodeDataMatrix = array.getBoolean(index, decodeDataMatrix);

                    } else if (index == ZxingStyleable.CsZxingCameraView_decodeOther) {

                        decodeOther = array.getBoolean(index, decodeOther);

                    } else {
                        if (Assertions.ENABLED) {
                            Assertions.expectNotSame(this, "Unhandled Index: " + index);
                        }
                    }
                }
            } finally {
                array.recycle();
            }
        }

        // The overlay is built after the attributes are read and starts hidden; onCameraReady
        // makes it visible.
        detectorView = new ViewfinderView(getContext());
        detectorView.setBackgroundColor(ViewUtil.getColor(getContext(), android.R.color.transparent));
        addPreviewView(detectorView);

        ViewUtil.setSize(detectorView, -1, -1);
        ViewUtil.setVisibleOrGone(detectorView, false);
    }

    /**
     * Format sets that DecodeThread merges according to the flags. oneDFormats is a mutable
     * EnumSet, and the static block adds the product formats to it, so it holds nine formats.
     */
    private static final class FormatSets {

        private static final Collection<BarcodeFormat> qrFormats =
                EnumSet.of(BarcodeFormat.QR_CODE);
        private static final Collection<BarcodeFormat> dataMatrixFormats =
                EnumSet.of(BarcodeFormat.DATA_MATRIX);
        private static final Collection<BarcodeFormat> productFormats =
                EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14);
        private static final Collection<BarcodeFormat> oneDFormats =
                EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF);
        static {
            oneDFormats.addAll(productFormats);
        }
    }

    @Override
    protected void onCameraReady() {
        super.onCameraReady();
        showDetectorView();
    }

    /**
     * In intent mode the activity is finished before the result is stored in the shared
     * HistoryStore. Otherwise the result goes to the private DelegatingIntentListener's store
     * first and the activity is finished afterwards. Returns what HistoryStore.add returns.
     */
    protected boolean handleDecodeResult(Result rawResult, ParsedResult result, Bitmap barcode) {
        if (intentMode) {

            if (finishOnResult) {
                final Activity act = currentActivity();
                if (act != null && act.isFinishing() == false) {
                    act.finish();
                }
            }

            final HistoryStore handler = HistoryStore.getInstance(getContext(), intentListener);
            return handler.add(getContext(), rawResult, result, barcode);
        }

        boolean result2;
        // Created lazily on the first result and kept for later ones.
        if (doNotSaveHandler == null) {
            doNotSaveHandler = new DelegatingIntentListener(getContext(),
                    useIntentForced ? intentListener : null);
        }
        result2 = doNotSaveHandler.intentHandler.add(getContext(), rawResult, result, barcode);
        if (finishOnResult) {
            final Activity act = currentActivity();
            if (act != null && act.isFinishing() == false) {
                act.finish();
            }
        }
        return result2;
    }

    /**
     * intentMode is stored before the permission request is configured on CameraPreview.
     */
    public final void startPreviewWithConfig(
            final BaseActivity caller, final boolean intentMode, final int requestCode,
            final boolean requestPermission, final boolean succeedOnDenied) {
        this.intentMode = intentMode;
        super.setPermissionRequest(caller, requestCode, requestPermission, succeedOnDenied);
    }

    /**
     * Background looper thread whose DecodeHandler owns the MultiFormatReader. Callers reach it
     * through getHandler, which blocks until run has created the handler.
     */
    private static final class DecodeThread extends Thread {

        private final boolean multiScan;
        private final CameraCallbacks resultView;
        private Handler handler;
        private final CountDownLatch handlerReady;
        private final Map<DecodeHintType, Object> hints;

        DecodeThread(final CameraCallbacks resultHandler,
        		Collection<BarcodeFormat> formats, final String characterSet,
                final ResultPointCallback resultPointCallback, final boolean decodeOneD, final boolean decodeQr, final boolean decodeDataMatrix,
                final boolean multiScan) {
            this.multiScan = multiScan;
            resultView = resultHandler;
            this.handlerReady = new CountDownLatch(1);
            hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

            // With no explicit formats and only decodeQr set, POSSIBLE_FORMATS is just QR_CODE;
            // with all three flags set it holds eleven formats.
            if (formats == null || formats.isEmpty()) {
                final Collection<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
                if (decodeOneD) {
                    decodeFormats.addAll(FormatSets.oneDFormats);
                }
                if (decodeQr) {
                    decodeFormats.addAll(FormatSets.qrFormats);
                }
                if (decodeDataMatrix) {
                    decodeFormats.addAll(FormatSets.dataMatrixFormats);
                }
                formats = decodeFormats;
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);

            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
            // Makes the reader report candidate points to the callback while it searches.
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        }

        /**
         * Waits on the latch counted down in run. An interrupt ends the wait early and returns the
         * field as it is, which is null if run has not yet created the handler.
         */
        final Handler getHandler() {
            try {
                handlerReady.await();
            } catch (final InterruptedException e) {
            }
            return handler;
        }

        @Override
        public void run() {
            // The handler must be created after Looper.prepare so it binds to this thread's
            // looper, and the latch opens only after that. loop blocks until the quit message
            // stops it.
            Looper.prepare();
            handler = new DecodeHandler(resultView, hints, multiScan);
            handlerReady.countDown();
            Looper.loop();
        }
    }

    /**
     * Passes candidate points from the decode thread to the viewfinder's synchronized list.
     */
    private static final class ResultPointForwarder implements ResultPointCallback {

        private final ViewfinderView view;

        ResultPointForwarder(final ViewfinderView detectorView) {
            view = detectorView;
        }

        @Override
        public void foundPossibleResultPoint(final ResultPoint point) {
            view.addPossibleResult(point);
        }
    }

    /**
     * Runs on the decode thread and handles decode and quit messages.
     */
    private static final class DecodeHandler extends Handler {

        private final MultiFormatReader reader;
        private final CameraCallbacks resultView;
        private boolean running = true;
        private final boolean multiScan;

        DecodeHandler(final CameraCallbacks ownerView, final Map<DecodeHintType, Object> hints, final boolean multiScan) {
            this.multiScan = multiScan;
            this.reader = new MultiFormatReader();
            reader.setHints(hints);
            this.resultView = ownerView;
        }

        @Override
        public final void handleMessage(final Message message) {

            // After quit, any decode messages still queued are ignored.
            if (running == false) return;

            final int id = message.what;
            if (id == ZxingId.decode) {

                // obj carries the raw preview bytes, arg1 the frame width and arg2 its height.
                decodeFrame((byte[]) message.obj, message.arg1, message.arg2);

            } else if (id == ZxingId.quit) {

                running = false;
                final Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        }

        /**
         * Crops the frame through the view's PreviewCropper, decodes it with the reused reader,
         * and sends the capture handler at most one reply: decode_succeeded with the result and a
         * bitmap of the crop, or decode_failed when cropping returns null or no barcode is found.
         */
        private final void decodeFrame(final byte[] rawData, final int width, final int height) {

            final long t0 = System.currentTimeMillis();

            final PreviewCropper pc = resultView.getDecoder();
            final CroppedImage source = pc.cropFrame(rawData, width, height, multiScan);

            Result rawResult = null;
            if (source != null) {

                final BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    rawResult = reader.decodeWithState(bitmap);
                } catch (final ReaderException ignored) {
                    // no barcode in this frame
                } finally {
                    // reset clears reader state between frames, whether decoding succeeded or not.
                    reader.reset();
                }
            }

            // When no capture handler is available, the outcome of this frame is dropped.
            final Handler handler = resultView.getCaptureHandler();

            if (rawResult != null) {

                final long t1 = System.currentTimeMillis();
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, "Found barcode in " + (t1 - t0) + " ms");
                }
                if (handler != null) {

                    final Message message = Message.obtain(handler, ZxingId.decode_succeeded, rawResult);
                    final Bundle bundle = new Bundle();

                    // The cropped image travels as a parcelable under barcode_bitmap, the key
                    // CaptureHandler reads back.
                    bundle.putParcelable("barcode_bitmap", source.toBitmap());

                    message.setData(bundle);
                    message.sendToTarget();
                }

            } else {

                if (handler != null) {

                    final Message message = Message.obtain(handler, ZxingId.decode_failed);
                    message.sendToTarget();
                }
            }
        }
    }

    @Override
    public final void onResult(final Result rawResult, final Bitmap barcode) {
        drawResultPoints(barcode, rawResult);
        handleDecodeResult(rawResult, ResultParserFactory.create(getContext(), rawResult), barcode);
    }

    @Override
    public final Handler getCaptureHandler() {
        return getMessageHandler();
    }

    @Override
    public final PreviewCropper getCameraManager() {
        // The cast holds because createCameraManager returns a PreviewCropper.
        return (PreviewCropper) super.getCameraManager();
    }

    public final ViewfinderView getDetectorView() {
        return detectorView;
    }

    @Override
    public final PreviewCropper getDecoder() {
    	return getCameraManager();
    }

    @Override
    public final ViewfinderView getViewfinder() {
    	return getDetectorView();
    }

    @Override
    protected CameraManager createCameraManager(final Context context) {
        final PreviewCropper pc = new PreviewCropper(context);
        if (detectorView != null) {
            detectorView.setCameraManager(pc);
        }
        return pc;
    }

    @Override
    protected final AutoFocusController createMessageHandler() {
        return new CaptureHandler(this, decodeListener, formats, characterSet, getCameraManager(),
                decode1D, decodeQr, decodeDataMatrix, decodeOther);
    }

    @Override
    public final CaptureHandler getMessageHandler() {
        return (CaptureHandler) super.getMessageHandler();
    }

    /**
     * Drives the scan loop on the camera side, starting the decode thread and exchanging frame and
     * result messages with it.
     */
    public static final class CaptureHandler extends AutoFocusController {

        /**
         * qrCsPreview while frames are being decoded, qrCsSuccess after a result until
         * restart_preview, and qrCsDone after stop.
         */
        private enum State {
            qrCsPreview, qrCsSuccess, qrCsDone
        }

        private State state;

        private final CameraCallbacks view;
        private final IntentHandler decodeListener;
        private final DecodeThread decodeThread;

        CaptureHandler(final CameraCallbacks view, final IntentHandler decodeListener,
                       final Collection<BarcodeFormat> formats, final String characterSet, final PreviewCropper cameraManager,
                       final boolean decodeOneD, final boolean decodeQr, final boolean decodeDataMatrix,
                       final boolean multiScan) {
            super(cameraManager, false);
            this.view = view;
            this.decodeListener = decodeListener;
            this.decodeThread = new DecodeThread(view, formats, characterSet,
                    new ResultPointForwarder(view.getViewfinder()), decodeOneD, decodeQr, decodeDataMatrix, multiScan);
            decodeThread.start();
            // Setting qrCsSuccess first lets restartPreviewIfSuccess pass its state check and
            // request the first frame and focus.
            state = State.qrCsSuccess;

            getCameraManager().startPreview();
            restartPreviewIfSuccess();
        }

        /**
         * Acts only after a success, so a second restart message cannot queue a second frame
         * request. decodeThread.getHandler may block until the decode thread is ready.
         */
        private void restartPreviewIfSuccess() {

            if (state == State.qrCsSuccess) {
                state = State.qrCsPreview;
                getCameraManager().requestPreviewFrame(decodeThread.getHandler(), ZxingId.decode);
                getCameraManager().requestAutoFocus(this, ZxingId.auto_focus);
                view.getViewfinder().clearResultBitmap();
            }
        }

        /**
         * Marks the state done, stops the preview, sends quit and waits up to 500 ms for the
         * thread. It then drops decode results still queued here so none reach onResult; an
         * interrupt ends the wait silently.
         */
        @Override
        public final void stop() {
            state = State.qrCsDone;
            getCameraManager().stopPreview();
            final Message message = Message.obtain(decodeThread.getHandler(), ZxingId.quit);
            message.sendToTarget();
            try {

                decodeThread.join(500L);

            } catch (final InterruptedException ignored) {}

            removeMessages(ZxingId.decode_succeeded);
            removeMessages(ZxingId.decode_failed);
            super.stop();
        }

        @Override
        public void handleMessage(final Message message) {
            final int what = message.what;
            // Focus is re-requested only while previewing, so the focus loop pauses after a
            // success and ends after stop.
            if (what == ZxingId.auto_focus) {
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, "Got auto-focus message");
                }
                if (state == State.qrCsPreview) {
                    getCameraManager().requestAutoFocus(this, ZxingId.auto_focus);
                }
            } else if (what == ZxingId.restart_preview) {
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, "Got restart preview message");
                }
                restartPreviewIfSuccess();
            } else if (what == ZxingId.decode_succeeded) {
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, "Got decode succeeded message");
                }
                // Entering qrCsSuccess makes a later restart_preview message effective.
                state = State.qrCsSuccess;
                final Bundle bundle = message.getData();
                final Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable("barcode_bitmap");
                view.onResult((Result) message.obj, barcode);
            } else if (what == ZxingId.decode_failed) {
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, "zxing_decode_failed");
                }
                // A failed frame immediately requests the next one, which keeps decoding until a
                // success or stop.
                state = State.qrCsPreview;
                getCameraManager().requestPreviewFrame(decodeThread.getHandler(), ZxingId.decode);
            } else if (what == ZxingId.return_scan_result) {
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, "Got return scan result message");
                }
                // Without a decode listener the intent is dropped.
                if (decodeListener != null) {
                    decodeListener.handle((Intent) message.obj);
                } else {
                    if (Assertions.ENABLED) {
                        Assertions.expectNotSame(this, "Scan result message, DecodeListener not setted. Doing nothing.");
                    }
                }
            }
        }
    }

    /**
     * Afterwards handleDecodeResult leaves the current activity running.
     */
    public final void disableFinishOnResult() {
        finishOnResult = false;
    }

    public final void setDecode1D(final boolean decode1D) {
        this.decode1D = decode1D;
    }

    public final void setDecodeQr(final boolean decodeQr) {
        this.decodeQr = decodeQr;
    }

    public final void setDecodeDataMatrix(final boolean decodeDataMatrix) {
        this.decodeDataMatrix = decodeDataMatrix;
    }

    /**
     * Takes effect only for message handlers created afterwards.
     */
    public final void setDecodeListener(final IntentHandler listener) {
        this.decodeListener = listener;
    }

    /**
     * Reuses intentListener when it is an IntentHandler of the same type as clazz; otherwise
     * ContextUtils.ensureInstance is given the current decode listener and clazz.
     */
    public final void setDecodeListener(final Class<? extends IntentHandler> clazz) {
        final ResultHandler currentAct = this.intentListener;
        final IntentHandler decodeListener = this.decodeListener;
        final IntentHandler listener;
        // reuse the intent listener if it already is an instance of the requested class
        if (currentAct != null && currentAct instanceof IntentHandler &&
                ContextUtils.isSameType(currentAct, clazz)) {

            listener = (IntentHandler) currentAct;
        } else {

            listener = ContextUtils.ensureInstance(decodeListener, clazz);
        }
        setDecodeListener(listener);
    }

    /**
     * The decode listener is set first, so setIntentListenerClass can reuse that same object when
     * ContextUtils.isSameType matches it with clazz.
     */
    public final <T extends IntentHandler&ResultHandler> void setDecodeAndIntentClass(
        final Class<? extends T> clazz, final boolean useIntentForced) {

        setDecodeListener((Class<? extends IntentHandler>) clazz);
        setIntentListenerClass((Class<? extends ResultHandler>) clazz, useIntentForced);
    }

    public final <T extends IntentHandler&ResultHandler> void setDecodeAndIntentListener(
        final T listener) {

        setDecodeAndIntentListenerImpl(listener, false);
    }

    public final <T extends IntentHandler&ResultHandler> void setDecodeAndIntentListenerImpl(
        final T listener, final boolean useIntentForced) {

        setDecodeListener((IntentHandler) listener);
        setIntentListenerImpl((ResultHandler) listener, useIntentForced);
    }

    public final <T extends IntentHandler&ResultHandler> void setDecodeAndIntentListener(
        final Class<? extends T> clazz) {

        final boolean useIntentForced = false;
        setDecodeAndIntentClass(clazz, useIntentForced);
    }

    public final void setIntentListener(final ResultHandler listener) {
        setIntentListenerImpl(listener, false);
    }

    /**
     * useIntentForced matters only in non-intent mode, where it decides whether
     * DelegatingIntentListener forwards to this listener; both values are read when
     * doNotSaveHandler is first created.
     */
    public final void setIntentListenerImpl(final ResultHandler listener, final boolean useIntentForced) {
        this.intentListener = listener;
        this.useIntentForced = useIntentForced;
    }

    public final void setIntentListener(final Class<? extends ResultHandler> clazz) {
        setIntentListenerClass(clazz, false);
    }

    /**
     * Mirror of setDecodeListener(Class): reuses decodeListener when it is a ResultHandler of the
     * same type, otherwise asks ContextUtils.ensureInstance.
     */
    public final void setIntentListenerClass(final Class<? extends ResultHandler> clazz, final boolean useIntentForced) {
        final IntentHandler currentAct = this.decodeListener;
        final ResultHandler intentListener = this.intentListener;
        final ResultHandler listener;
        // reuse the decode listener if it already is an instance of the requested class
        if (currentAct != null && currentAct instanceof ResultHandler &&
                ContextUtils.isSameType(currentAct, clazz)) {

            listener = (ResultHandler) currentAct;
        } else {

            listener = ContextUtils.ensureInstance(intentListener, clazz);
        }
        setIntentListenerImpl(listener, useIntentForced);
    }

    /**
     * Called from onCameraReady; does nothing before the overlay exists.
     */
    protected void showDetectorView() {
        if (detectorView != null) {
            detectorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void setChildsVisibility(boolean makeVisible) {
        ViewUtil.setVisibleOrGone(detectorView, makeVisible);
        super.setChildsVisibility(makeVisible);
    }

    private final static void drawLine(final Canvas canvas, final Paint paint, final ResultPoint a, final ResultPoint b) {
        canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
    }

    /**
     * Draws into the decoded barcode bitmap itself: a 3 px border inset by 2 px, then the points
     * as one 4 px line for two points, two lines at the 3 px stroke for four-point UPC-A or EAN-13
     * results, and 10 px dots otherwise.
     */
    private final void drawResultPoints(final Bitmap barcode, final Result rawResult) {
        final ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
            final Canvas canvas = new Canvas(barcode);
            final Paint paint = new Paint();
            paint.setColor(ViewUtil.getColor2(getContext(), ZxingColor.result_border));
            paint.setStrokeWidth(3.0f);
            paint.setStyle(Paint.Style.STROKE);
            final Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
            canvas.drawRect(border, paint);

            paint.setColor(ViewUtil.getColor2(getContext(), ZxingColor.result_points));
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawLine(canvas, paint, points[0], points[1]);
            } else if (points.length == 4
                    && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13)) {

                drawLine(canvas, paint, points[0], points[1]);
                drawLine(canvas, paint, points[2], points[3]);
            } else {

                paint.setStrokeWidth(10.0f);

                for (final ResultPoint point : points) {
                    canvas.drawPoint(point.getX(), point.getY(), paint);
                }
            }
        }
    }

    /**
     * Reads the text that onCreate stores under the same key. Returns null for a null intent, a
     * missing key or empty text.
     */
    public final static String getQrText(final ExtendedIntent result) {
        final String text;
        if (result == null) {
            text = null;
        } else {
            final String name = "CsZxingCameraViewQrText";
            text = result.getStringOr(name, null);
        }
        return StringUtils.isEmpty(text) == false ? text : null;
    }

    @Override
    public final void onCreate(final BaseActivity owner) {
        if (intentMode == false && doNotSaveHandler != null) {
            if (Assertions.ENABLED) {
                Assertions.expectSame(this, "doNotSaveHandler.result = " + doNotSaveHandler.lastResult);
            }
            final ExtendedIntent output = ExtendedIntent.createEmpty();
            output.putString("CsZxingCameraViewQrText", doNotSaveHandler.lastResult);
            owner.setResultWith(Activity.RESULT_OK, output);
        }
    }

    /**
     * ResultHandler behind a private HistoryStore that records the scanned value. ISBN, product,
     * phone and text are recorded unless a delegate exists and refuses them. handleUri records
     * only when a delegate exists and accepts. Every other method just forwards, returning false
     * without a delegate.
     */
    private final static class DelegatingIntentListener implements ResultHandler {

        private DelegatingIntentListener(final Context context, final ResultHandler delegate) {
            // The store receives this object as its ResultHandler.
            this.intentHandler = new HistoryStore(context, this);
            this.delegate = delegate;
        }

        /**
         * Last recorded value, read by onCreate.
         */
        private String lastResult = null;
        private ResultHandler delegate = null;
        private final HistoryStore intentHandler;

        @Override
        public final boolean addCalendarEvent(
            final Context context, final String summary, final String description, final Date start, final Date end, final String location) {
            return delegate == null ? false : delegate.addCalendarEvent(context, summary, description, start, end, location);
        }

        @Override
        public final boolean addSms(final Context context, final String[] phones, final String body) {
            return delegate == null ? false : delegate.addSms(context, phones, body);
        }

        @Override
        public final boolean handleIsbn(final Context context, final String isbn) {
            if (delegate != null && !delegate.handleIsbn(context, isbn))
                return false;
            lastResult = isbn;
            return true;
        }

        @Override
        public boolean handleProductSearch(Context context, String productID) {
            if (delegate != null && !delegate.handleProductSearch(context, productID))
                return false;
            lastResult = productID;
            return true;
        }

        @Override
        public final boolean handleOpenUri(final Context context, final String url) {
            return delegate == null ? false : delegate.handleOpenUri(context, url);
        }

        @Override
        public final boolean handlePhone(final Context context, final String phoneNumber) {
            if (delegate != null && !delegate.handlePhone(context, phoneNumber))
                return false;
            lastResult = phoneNumber;
            return true;
        }

        @Override
        public final boolean handleWifi(final Context context, final String ssid, String networkEncryption, final String networkPassword) {
            return delegate == null ? false : delegate.handleWifi(context, ssid, networkEncryption, networkPassword);
        }

        @Override
        public final boolean handleUri(final Context context, final String url) {
            // Unlike handleText, a missing delegate means nothing is recorded and false is
            // returned.
            if (delegate != null && delegate.handleUri(context, url)) {
                lastResult = url;
                return true;
            }
            return false;
        }

        @Override
        public final boolean handleEmail(final Context context, final String email, final String subject, final String body) {
            return delegate == null ? false : delegate.handleEmail(context, email, subject, body);
        }

        @Override
        public final boolean handleAddressbook(final Context context, final String name,
                                               final String organization, final List<String> addresses,
                                               final List<String> addressTypes, final List<String> phones, final List<String> phoneTypes,
                                               final List<String> emails, final List<String> emailTypes) {
            return delegate == null ? false : delegate.handleAddressbook(context, name, organization, addresses, addressTypes, phones, phoneTypes, emails, emailTypes);
        }

        @Override
        public final boolean handleText(final Context context, final String text) {
            // A missing delegate counts as acceptance, so the text is recorded and true is
            // returned.
            if (delegate != null && !delegate.handleText(context, text)) {
                return false;
            }
            lastResult = text;
            return true;
        }

        @Override
        public final boolean handleGeo(final Context context, final double latitude, final double longitude, final double altitude) {
            return delegate == null ? false : delegate.handleGeo(context, latitude, longitude, altitude);
        }
    }
}
