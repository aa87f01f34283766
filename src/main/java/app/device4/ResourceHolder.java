package app.device4;

/**
 * A value with a resource of its own (the unit of a statistic type).
 */
public interface ResourceHolder {
   /**
    * The resource of this value, such as a statistic type's unit.
    */
   int getResourceId();
}
