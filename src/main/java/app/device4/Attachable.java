package app.device4;

/**
 * A part that reports its changes to the owner it is attached to.
 */
public interface Attachable {
   /**
    * The listener is the owner that this part reports its changes to.
    */
   void attach(ValueSink listener);
}
