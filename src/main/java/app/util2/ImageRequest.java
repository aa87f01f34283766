/*
 * Describes one image to load: a file path within a storage location or a content Uri, a size
 * limit with a scale-down flag, alt text and a caller tag. It is set up with chained with-methods
 * that return the same object. openStream tries the file path first and the Uri second, and
 * getBuilder keeps one StyleBuilder per request.
 */
package app.util2;

import android.content.Context;
import android.net.Uri;

import app.util.FileHelper;

import app.util3.StorageLocation;

import java.io.InputStream;

public class ImageRequest<E>
{
  private Uri contentUri;

  private String fileName = null;

  private String altText = null;

  private String storageDir = null;

  private String filePath = null;

  private StorageLocation storageType = StorageLocation.stInternalSd;

  private boolean usesCache = false;

  private E tag = null;

  private int maxSize = 0;

  private boolean scaleDown = false;

  private StyleBuilder builder = null;

  public final String getFileName()
  {
    return StringUtils.nullToEmpty(fileName);
  }

  /**
   * Opens the stored file path when it is set. If that yields no stream and a content Uri is set,
   * the Uri is opened instead. It returns null when neither gives a stream.
   */
  public final InputStream openStream(Context context)
  {
    InputStream result;
    if(StringUtils.isNotEmpty(getFilePath()))
      result = FileHelper.openOnThread(null, context, storageDir, getFilePath(), true, storageType);
    else
      result = null;
    if((result == null) && (contentUri != null))
      result = FileHelper.openContentStream(context, contentUri);
    return result;
  }

  protected final String getFilePath()
  {
    return filePath;
  }

  public final int getMaxSize()
  {
    return maxSize;
  }

  public Uri getUri()
  {
    return contentUri;
  }

  public final E getTag()
  {
    return tag;
  }

  /**
   * Builds the StyleBuilder on the first call and returns the same one afterwards. A context
   * passed later is not used.
   */
  public final StyleBuilder getBuilder(Context context)
  {
    if(this.builder == null)
      this.builder = new StyleBuilder(context);
    return this.builder;
  }

  public final String getAltText()
  {
    return StringUtils.nullToEmpty(altText);
  }

  public final boolean isScaleDown()
  {
    return scaleDown;
  }

  public final boolean isUsesCache()
  {
    return usesCache;
  }

  public final ImageRequest<E> withFileName(String fileName)
  {
    this.fileName = fileName;
    return this;
  }

  /**
   * Same as withSize with scale-down off.
   */
  public final ImageRequest<E> withMaxSize(int size)
  {
    return withSize(size, false);
  }

  public final ImageRequest<E> withSize(int size, boolean scaleDown)
  {
    this.maxSize = size;
    this.scaleDown = scaleDown;
    return this;
  }

  public final ImageRequest<E> withUri(Uri uri)
  {
    this.contentUri = uri;
    return this;
  }

  public final ImageRequest<E> withTag(E tag)
  {
    this.tag = tag;
    return this;
  }

  public final ImageRequest<E> withAltText(String altText)
  {
    this.altText = altText;
    return this;
  }
}
