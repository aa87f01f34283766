package app.device4;

/**
 * Owner of resources that live as long as a screen shows its device.
 */
public final class ResourceOwner {

   /**
    * A connection held while the screen is shown; it is reset at intervals to read fresh values.
    */
   public interface LifecycleResource {
      /**
       * Reopens the connection so the next reads return fresh values.
       */
      void resetConnection();

      /**
       * Sends the values changed on the screen to the connected device.
       */
      void sendBluetoothData();
   }

   /**
    * Holds only nested types and is never instantiated.
    */
   private ResourceOwner() {
   }
}
