package app.device4;

/**
 * Outcome of setting a value from user input: refused, the same as before, or changed.
 */
public enum SetValueResult {
   svFailed,
   /**
    * The input was accepted but equals the current value, so nothing changed.
    */
   svUnchanged,
   svChanged
}
