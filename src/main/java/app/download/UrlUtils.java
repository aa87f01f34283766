/*
 * Helpers for URL query strings: reading a decoded parameter from a query, building an encoded
 * name=value pair, checking an email shape, and percent-encoding text. PercentEncodeWriter streams
 * characters to an underlying writer. Characters in its safe set pass through as they are, while
 * unsafe ones are held in a buffer until a safe character, a flush or a string write forces them
 * out as %XX bytes in the chosen charset. SpaceEncoding picks the safe set that decides whether a
 * space becomes %20 or '+', and it also offers one-shot string encoding.
 */
package app.download;

import app.util.ChainWriter;
import app.util.FlushingWriter;
import app.util2.StringUtils;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.BitSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlUtils {
    /***
     extracts query parameter value using key=
     ***/
    public static final String getQueryParam(String query,String param){
        // A null or empty query or name gives null without searching.
        if(!StringUtils.isNotEmpty(query) || !StringUtils.isNotEmpty(param)){
            return null;
        }
        // Everything after the first "param=" that starts the query or follows '?' or '&' is
        // taken up to the next '&'; for "xparam=1&param=2" and "param" the result is "2".
        Matcher matcher=Pattern.compile("(?:^|[?&])"+Pattern.quote(param)+"=").matcher(query);
        // With no match, value stays null and is passed on through the next two calls.
        String value=matcher.find()?query.substring(matcher.end()):null;
        value = StringUtils.substringBefore(value, "&", value);
        // Decoding happens after the split on '&', so an encoded %26 inside the value survives as
        // part of it.
        value = StringUtils.decodeUri(value);
        return value;
    }
    
	  /***
	   checks for valid email by regular expression
	   ***/
	  public static final boolean isValidEmail(String emailString) {
	    if(!StringUtils.isNotEmpty(emailString)){
	      return false;
	    }
	    Matcher matcher = Pattern.compile("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(emailString);
	    return matcher.matches();
	  }
	  
	  /***
	   builds query param - does not add & prefix
	   ***/
	  public static final String buildParam(String name,String value){
	    // An empty or missing name yields null. Any null from encoding the value becomes empty
	    // text, so the result is at least "name=".
	    if(StringUtils.lengthOrZero(name)>0){
	      return name+"="+StringUtils.nullToEmpty(StringUtils.encodeUri(value));
	    }
	    return null;
	  }
	  
	  public static final class PercentEncodeWriter extends FlushingWriter{
      /**
       * Safe set for the %20 style: ASCII letters, digits and _-!.~'()*. Space is absent, so it
       * gets percent-encoded.
       */
      static final BitSet standardSafeBits(){
        BitSet bitSet=new BitSet(256);
        for(int i='a';i<='z';i++){
          bitSet.set(i);
        }
        for(int i='A';i<='Z';i++){
          bitSet.set(i);
        }
        for(int i='0';i<='9';i++){
          bitSet.set(i);
        }
        bitSet.set('_');
        bitSet.set('-');
        bitSet.set('!');
        bitSet.set('.');
        bitSet.set('~');
        bitSet.set('\'');
        bitSet.set('(');
        bitSet.set(')');
        bitSet.set('*');
        return bitSet;
      }
      /**
       * Safe set for the '+' style: letters, digits, space and -_.*. Space is marked safe so that
       * the write loop can replace it with '+' instead of buffering it.
       */
      static final BitSet plusSafeBits(){
        BitSet bitSet=new BitSet(256);
        for(int i='a';i<='z';i++){
          bitSet.set(i);
        }
        for(int i='A';i<='Z';i++){
          bitSet.set(i);
        }
        for(int i='0';i<='9';i++){
          bitSet.set(i);
        }
        bitSet.set(' ');
        bitSet.set('-');
        bitSet.set('_');
        bitSet.set('.');
        bitSet.set('*');
        return bitSet;
      }
      private final Charset charset;
      private final BitSet safeChars;
      
      /***
        Holds data until forced to flush - this is because a surrogate pair may
        have part written and need another write to complete it.  Data should
        be held in buffer.
     ***/
      private CharArrayWriter buffer = null;
      /**
       * True when a previous write ended on an unsafe high surrogate whose low half has not
       * arrived yet.
       */
      private boolean pendingHighSurrogate=false;
      
      public PercentEncodeWriter(Writer out,int bufferSize,Charset charset,BitSet safeChars){
        super(out,bufferSize);
        this.charset=charset;
        this.safeChars=safeChars;
      }
      
      private final Writer getBuffer(){
        CharArrayWriter buffer=this.buffer;
        if(buffer==null){
          buffer=new CharArrayWriter();
          this.buffer=buffer;
        }
        return buffer;
      }
      
      @Override
      public final void flush() throws IOException{
        // Held characters are encoded before the base flush so they reach the output ahead of it.
        flushPending();
        super.flush();
      }
      
      private final void flushPending() throws IOException{
        encodeBuffer();
        pendingHighSurrogate=false;
      }
      
      private final void encodeBuffer() throws IOException{
        CharArrayWriter buffer=this.buffer;
        /***
         Percent-encodes any held characters and writes them out.
         ***/
        if(buffer!=null && buffer.size()>0){
          String bufferContent=buffer.toString();
          final byte[] bytes;
          Charset charset=this.charset;
          // With no charset, the platform default encoding is used.
          if(charset==null){
            bytes=bufferContent.getBytes();
          }else{
            bytes=bufferContent.getBytes(charset);
          }
          buffer.reset();
          int bytesCount=bytes.length;
          /***
           encode into buffer to flush
           ***/
          for(int i=0;i<bytesCount;i++){
            byte current=bytes[i];
            buffer.append('%');
            // forDigit gives lowercase a-f, and subtracting 32 makes them uppercase. For example,
            // byte 0xE9 gives digits 14 and 9 and is written as "%E9". The 0xF mask keeps the sign
            // extension of negative bytes out of the high digit.
            char hexChar1=Character.forDigit((current>>4) & 0xF,16);
            if(Character.isLetter(hexChar1)){
              hexChar1=(char)(hexChar1-32);
            }
            buffer.append(hexChar1);
            char hexChar2=Character.forDigit(current&0xF,16);
            if(Character.isLetter(hexChar2)){
              hexChar2=(char)(hexChar2-32);
            }
            buffer.append(hexChar2);
          }
          buffer.writeTo(out);
          buffer.reset();
        }
      }
      
      @Override
      public final void write(String str,int startIndex,int count) throws IOException{
        super.write(str,startIndex,count);
        // After the base writer handles the string, held characters are encoded and the surrogate
        // flag is cleared, so nothing stays pending across a string write.
        flushPending();
      }
      
      private static final boolean isLowSurrogate(int c){
        // This is the UTF-16 low-surrogate range, U+DC00 to U+DFFF.
        return (c>=56320 && c<=57343);
      }
      
      @Override
      public final void write(char[] str,int startIndex,int count) throws IOException{
        if(count>0){
          int endIndex=count+startIndex;
          int i=startIndex;
          int chunkStart=i;
          while(i<endIndex){
            char c=str[i];
            // The previous call ended on a lone unsafe high surrogate.
            if(pendingHighSurrogate){
              pendingHighSurrogate=false;
              /***
               Not a low surrogate - the character is handled again as a regular one
               ***/
              if(!isLowSurrogate(c)){
                continue;
              }
              // The low half joins its high half in the buffer, so the pair is encoded together as
              // one code point.
              final Writer buffer=getBuffer();
              buffer.write(c);
              chunkStart=FlushingWriter.writeChunk(out,str,chunkStart,i);
            }else{
              /***
               Holds true for all low and high surrogates as well. 
               ***/
              if(!safeChars.get(c)){
                // Safe text before this character is written out first to keep order, and then the
                // unsafe character is held for encoding.
                chunkStart=FlushingWriter.writeChunk(out,str,chunkStart,i);
                getBuffer().write(c);
                i++;
                /***
                 A high surrogate should index the next character as well or will be pending
                 ***/
                if(c>=55296 && c<=56319){
                  /***
                   We have a high surrogate.  If still in range, check for low.  If not, indicate
                   under pending.
                   ***/
                  if(i<endIndex){
                    // If the pair completes within this call, the low half is held too and the
                    // index steps past both. A character that is not a low surrogate is left for
                    // the next loop pass.
                    c=str[i];
                    if(isLowSurrogate(c)){
                      buffer.write(c);
                      chunkStart=i+1;
                      i=chunkStart;
                    }
                    continue;
                  }
                  // The high half is the last character given, so the next write must supply its
                  // low half.
                  pendingHighSurrogate=true;
                }
                continue;
              }
              // A safe character ends any run of unsafe ones, so the held characters are encoded
              // now, ahead of it.
              encodeBuffer();
              // A space reaches this branch only when the safe set contains it, as the plus set
              // does. Pending text is written before the '+'.
              if(c==' '){
                chunkStart=FlushingWriter.writeChunk(out,str,chunkStart,i);
                out.append('+');
              }
            }
            i++;
          }
          // This writes the remaining safe tail. Held unsafe characters stay buffered until the
          // next safe character, flush or string write.
          FlushingWriter.writeChunk(out,str,chunkStart,endIndex);
        }
      }
    }
    
  /***
   enumeration of the known space encoding strategies
  ***/
  public static enum SpaceEncoding
  {
    SPACE_AS_P20,
    SPACE_AS_PLUS;
    
    /**
     * Both sets are built once and shared by every writer the enum creates.
     */
    private static final BitSet standardSafe=PercentEncodeWriter.standardSafeBits();
    private static final BitSet plusSafe=PercentEncodeWriter.plusSafeBits();
    
    /**
     * SPACE_AS_PLUS uses the set that contains space, and any other value uses the standard set.
     */
    public final ChainWriter createWriter(Writer out,int bufferSize,Charset charset){
      final BitSet safeChars;
      switch(this){
      case SPACE_AS_PLUS:
        safeChars=plusSafe;
        break;
      case SPACE_AS_P20:
      default:
        safeChars=standardSafe;
        break;
      }
      return new PercentEncodeWriter(out,bufferSize,charset,safeChars);
    }
      
      /***
        encodes using UTF-8
       ***/
      public final String encodeUtf8(String str) throws UnsupportedEncodingException{
        return encode(str,"UTF-8");
      }

      public final String encode(String str,String charsetName) throws UnsupportedEncodingException{
        switch(this){
        case SPACE_AS_P20:
          /***
            Make sure that spaces are used as %20
           ***/
          return StringUtils.encodeUriRaw(str);
        // Only this branch uses charsetName; the %20 branch above ignores it.
        case SPACE_AS_PLUS:
          return StringUtils.encodeUrlCharset(str, charsetName);
        default:
          return str;
        }
      }
    }
}
