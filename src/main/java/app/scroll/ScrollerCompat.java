/*
 * Wraps whichever platform scroller the device supports and forwards each scroll call to it. Below
 * Gingerbread it uses a plain Scroller, and otherwise an OverScroller. The choice is made once in
 * the constructor and recorded in a flag that every method checks.
 */
package app.scroll;

import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

/** 
 scroller compat layer bridging Scroller and OverScroller
 ***/
public final class ScrollerCompat {
  /**
   * Only one of these two is created, matching useLegacyScroller, and the other stays null.
   */
  private Scroller scroller;
  private OverScroller overScroller;
  private boolean useLegacyScroller;
  
  /*** 
   wraps Scroller/OverScroller dependent on platform capability
   ***/
  protected ScrollerCompat(Context context){
    if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.GINGERBREAD){
      useLegacyScroller=true;
      scroller=new Scroller(context);
    }else{
      useLegacyScroller=false;
      overScroller=new OverScroller(context);
    }
  }
  
  /**
   * Advances the animation to the current time and returns true while it is still running, so
   * callers keep redrawing until it returns false.
   */
  protected final boolean computeScroll(){
    if(useLegacyScroller){
      return scroller.computeScrollOffset();
    }
    return overScroller.computeScrollOffset();
  }
  
  /**
   * The resulting position is clamped to the given minimum and maximum on each axis.
   */
  protected final void fling(int startX,int startY,int velocityX,int velocityY,int minX,int maxX,int minY,int maxY){
    if(useLegacyScroller){
      scroller.fling(startX,startY,velocityX,velocityY,minX,maxX,minY,maxY);
    }else{
      overScroller.fling(startX,startY,velocityX,velocityY,minX,maxX,minY,maxY);
    }
  }
  
  /**
   * Passing true stops the animation where it is.
   */
  protected final void forceFinish(boolean finished){
    if(useLegacyScroller){
      scroller.forceFinished(finished);
    }else{
      overScroller.forceFinished(finished);
    }
  }
  
  protected final int getCurrentX(){
    if(useLegacyScroller){
      return scroller.getCurrX();
    }else{
      return overScroller.getCurrX();
    }
  }
  
  protected final int getCurrentY(){
    if(useLegacyScroller){
      return scroller.getCurrY();
    }else{
      return overScroller.getCurrY();
    }
  }
  
  protected final boolean isFinished(){
    if(useLegacyScroller){
      return scroller.isFinished();
    }else{
      return overScroller.isFinished();
    }
  }

}
