/*
 * Turns a request whose body is not needed into a true/false outcome. A 204 status is the only
 * code this loader reports as success. When the stream stage finishes, the stream is closed and
 * the outcome is handed to deliverResult. BooleanResultLoader stores that outcome and notifies one
 * registered listener.
 */
package app.download;

import app.callbacks.ListenerRegistry;
import app.callbacks.Supplier;
import app.util.AppContext;
import app.util.IoUtils;
import app.util3.ItemConsumer;

import java.io.FilterInputStream;
import java.net.HttpURLConnection;

public abstract class NoContentLoader extends StreamLoader {
 /*** 
  only HTTP 204 counts as success
  ***/
  @Override
  protected final boolean isSuccessCode(int code){
    return (code == 204);
  }
  
  /***
   required by derived - receives whether the request succeeded
   ***/
  protected abstract void deliverResult(boolean result);
  
  @Override
  protected final void onStreamLoaded(FilterInputStream i){
    boolean success = (i != null);
    IoUtils.closeQuietly(i);
    if (!success) {
      success = (getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT);
    }
    deliverResult(success);
  }
  
  protected NoContentLoader(AppContext context){
    // Null accepted codes makes the base content-type check accept every type.
    super(context,null);
  }
  
  /***
   provides boolean output
   ***/
  public static final class BooleanResultLoader extends NoContentLoader implements ListenerRegistry<ItemConsumer<? super BooleanResultLoader>>,Supplier<Boolean>{
    public BooleanResultLoader(AppContext context){
      super(context);
    }
    private Boolean mResult=null;
    
    private ItemConsumer<? super BooleanResultLoader> mResultCallback=null;
    
    @Override
    protected final void deliverResult(boolean result){
      mResult=result;
      // The callback is cleared before it runs, so each registration fires at most once, and a new
      // addListener replaces any earlier one.
      ItemConsumer<? super BooleanResultLoader> callback=mResultCallback;
      mResultCallback=null;
      if(callback!=null){
        callback.consume(this);
      }
    }
    /***
     result - null until a result has been delivered
     ***/
    @Override
    public final Boolean get(){
      return mResult;
    }
    
    @Override
    public final void addListener(ItemConsumer<? super BooleanResultLoader> callback){
      mResultCallback=callback;
    }
    
    @Override
    public final void interrupt(){
      // Dropping the callback first leaves any later delivery with no listener to call.
      mResultCallback=null;
      super.interrupt();
    }
  }
}
