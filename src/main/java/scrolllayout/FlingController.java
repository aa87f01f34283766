/*
 * Turns vertical touch input into scroll offsets for a FlingListener. onTouchEvent reports each
 * finger move as a pixel delta, and a detected fling starts a Scroller. A Handler polls that
 * Scroller message by message and reports the change since the last poll. Message 0 marks a fling
 * run and message 1 a settle run that starts after onFlingStop. When the scroller finishes, a 0
 * run calls finishFling and a 1 run calls endScroll. onFlingStart and onFlingEnd bracket the
 * scrolling flag, and fling drives the same polling loop from code.
 */
package scrolllayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FlingController {
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings from position 0 with the negated vertical velocity and no horizontal range;
            // the y bounds span nearly the whole int range.
            lastPosition = 0;
            scroller.fling(0, lastPosition, 0, (int)-velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            sendMessage(0);

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }
    };
    private FlingListener listener;
    private Scroller scroller;
    private Context context;

    private float lastTouchY;
    private int lastPosition;
    private boolean scrolling;

    public FlingController(Context context, FlingListener listener) {
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);

        this.listener = listener;
        this.context = context;
    }

    @SuppressLint("HandlerLeak")
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int curY = scroller.getCurrY();

            // Delta is previous minus current, matching the negated fling velocity: a scroller
            // moving from 0 to -50 reports +50.
            int delta = lastPosition - curY;
            lastPosition = curY;

            if(delta != 0)
                listener.onScrollBy(delta);

            // Being less than one pixel from the final position counts as finished.
            if(Math.abs(curY - scroller.getFinalY()) < 1) {
                int finalY = scroller.getFinalY();
                scroller.forceFinished(true);
            }

            // Keeps polling with the same message code until the scroller finishes; after that, a
            // 0 run moves into the settle phase and a 1 run ends scrolling.
            if(!scroller.isFinished()) {
                scrollHandler.sendEmptyMessage(msg.what);
            } else if(msg.what == 0){
                finishFling();
            } else {
                endScroll();
            }
        }
    };

    private void removeMessages() {
        scrollHandler.removeMessages(0);
        scrollHandler.removeMessages(1);
    }

    private void finishFling() {
        listener.onFlingStop();
        // Posts message 1, which polls the scroller once more and calls endScroll once it is
        // finished.
        sendMessage(1);
    }

    private void sendMessage(int message) {
        // Pending 0 and 1 messages are dropped first, so only one polling chain runs at a time.
        removeMessages();
        scrollHandler.sendEmptyMessage(message);
    }

    private void beginScroll() {
        if (!scrolling) {
            scrolling = true;
            listener.onFlingStart();
        }
    }

    void endScroll() {
        if (scrolling) {
            listener.onFlingEnd();
            scrolling = false;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN: //事件分派的起点，如果返回false，我们就无法获取该TouchEvent的后续事件了，onScroll等都无法获得处理机会了
                lastTouchY = event.getY();
                scroller.forceFinished(true);
                removeMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta is current y minus previous y: a move from 200 to 180 reports -20.
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    beginScroll();
                    listener.onScrollBy(delta);
                    lastTouchY = event.getY();
                }
                break;
        }

        // When the detector reports the event as unhandled, an ACTION_UP with no fling ends the
        // gesture through finishFling.
        if(!gestureDetector.onTouchEvent(event)) {
            if(event.getAction() == MotionEvent.ACTION_UP)
                finishFling();
        }
        return true;
    }

    public void fling(int velocity, int time) {
        scroller.forceFinished(true);
        lastPosition = 0;
        // The velocity argument is used as the distance dy, over time milliseconds, with 400 used
        // when time is 0.
        scroller.startScroll(0, 0, 0, velocity, time != 0 ? time : 400);

        sendMessage(0);
        beginScroll();
    }

    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        // A Scroller's interpolator is fixed when it is constructed, so a new one is created; any
        // running motion is stopped first.
        scroller = new Scroller(context, interpolator);
    }

    public void stop() {
        scroller.forceFinished(true);
    }

    public interface FlingListener {
        void onFlingStart();
        void onFlingEnd();
        void onScrollBy(int offset);
        void onFlingStop();
    }
}
