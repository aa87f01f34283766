/*
 * Loads plain-text responses and turns the body into a character sequence. The stream reaches
 * onStreamLoaded, which parses it through parseContent unless it is null, and passes the result to
 * deliverParsed. StringLoader decodes the body with a chosen charset, keeps the string for get,
 * and notifies one listener per registration.
 */
package app.download;

import app.callbacks.ListenerRegistry;
import app.callbacks.Supplier;
import app.util.AppContext;
import app.util.IoUtils;
import app.util3.ItemConsumer;

import java.io.FilterInputStream;
import java.nio.charset.Charset;

public abstract class ParsedLoader<Parsed extends CharSequence> extends StreamLoader {
  /***
   required by derived - receives the parsed result, or null if there was no stream
   ***/
  protected abstract void deliverParsed(Parsed result);
  
  protected abstract Parsed parseContent(FilterInputStream stream);

  @Override
  protected final void onStreamLoaded(FilterInputStream i){
    // A null stream skips parsing and delivers null, so parseContent is never called with null.
    deliverParsed(i==null?
        null
        :
          parseContent(i)
    );
  }
  
  protected ParsedLoader(AppContext context){
    // Only content types in the plain-type code list pass the base content-type check.
    super(context,MimeTypes.plainTypeCodes);
  }
  
  /***
   provides plain string output
   ***/
  public static final class StringLoader extends ParsedLoader<String> implements ListenerRegistry<ItemConsumer<? super StringLoader>>,Supplier<String>{
    private String mResult=null;
    
    private ItemConsumer<? super StringLoader> mResultCallback=null;

    
    public StringLoader(AppContext context,Charset charset){
      super(context);
      mCharset=charset;
    }
    
    private final Charset mCharset;
    
    @Override
    protected final String parseContent(FilterInputStream i)
    {
      // The stream need not be closed here; the base deliver step closes it after onStreamLoaded
      // unless skipStreamClose was called.
      return IoUtils.readStringCharset(i,mCharset);
    }
        
    @Override
    protected final void deliverParsed(String result){
      mResult=result;
      // This is a one-shot hand-off: the listener is cleared before being called, so it fires at
      // most once per addListener.
      ItemConsumer<? super StringLoader> callback=mResultCallback;
      mResultCallback=null;
      if(callback!=null){
        callback.consume(this);
      }
    }
    /***
     result string - null if nothing was delivered
     ***/
    @Override
    public final String get(){
      return mResult;
    }
    
    @Override
    public final void addListener(ItemConsumer<? super StringLoader> callback){
      mResultCallback=callback;
    }
    
    @Override
    public final void interrupt(){
      // Clearing the listener first leaves any later delivery with no one to notify.
      mResultCallback=null;
      super.interrupt();
    }
  }

}
