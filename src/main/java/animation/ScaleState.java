/*
 * Holds X and Y scale factors that start at 1; the constructor ignores its listener.
 */
package animation;

import android.animation.ValueAnimator;

public class ScaleState
{
   protected float scaleX=1;
   protected float scaleY=1;
   
   public ScaleState(ValueAnimator.AnimatorUpdateListener state)
   {
   }
   
   public float getScaleY()
   {
       return this.scaleY;
   }
   
   public float getScaleX()
   {
       return this.scaleX;
   }
}
