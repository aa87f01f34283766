package app.device4;

/**
 * Receives a change reported by a setting or a sub-object it owns.
 */
public interface ValueSink {
   /**
    * Gets the change a setting or owned sub-object reports.
    */
   void accept(Object value);
}
