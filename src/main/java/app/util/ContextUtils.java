package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

import app.res.AppResources;
import app.util2.StringUtils;
import de.zentedor.tools.ui.ViewUtil;

/**
 * Utility methods around an Android Context; nearly every method returns null, zero or a default
 * when given a null Context instead of throwing.
 */
public final class ContextUtils {

  // true when the simple name of this class is not "ApplicationHandle"
  public static final boolean debug = !StringUtils.equalsNullSafe(
      ContextUtils.class.getSimpleName(), "ApplicationHandle");

  // SYSTEM

  public static final PackageManager getPackageManager(final Context context) {
    return null != context ? context.getPackageManager() : null;
  }

  // CLASSES

  public static final Class<?> findClass(final String pValue) {
    // Returns null when the class cannot be loaded; any exception from loading is reported to
    // Assertions and swallowed.
    Class<?> type = null;
    try {
      type = loadClass(pValue);
    } catch (final Exception pError) {
      // --- catch exception here --- //
      Assertions.expectFlag(ContextUtils.class, pError, true);
    }
    return type;
  }

  // UNSORTED

  public static final int getResourceTypeOf(final Context pContext, final int pResourceId) {
    final Resources resources = getResources(pContext);
    return getResourceTypeCode(resources, pResourceId);
  }

  /**
   * type code of the resource id: 0 invalid, 1 not set, 2 bool, 3 color, 4 dimen,
   * 5 drawable or mipmap, 6 id, 7 integer, 8 layout, 9 raw, 10 string, 11 xml
   */
  public static final int getResourceTypeCode(final Resources pResources, final int pResourceId) {
    // Stays 0 when resources are null, the type name is empty or unknown, or the lookup throws, so
    // 0 covers every failure.
    int typeId = 0;
    // Id 0 is checked before resources so that it yields 1 even when no Context is available.
    if (pResourceId == 0) {
      // not set, so report an empty resource
      typeId = 1;
    } else if (null != pResources) {
      try {
        final String typeName = pResources.getResourceTypeName(pResourceId);
        if (StringUtils.isEmpty(typeName)) {
          if (Assertions.ENABLED) {
            Assertions.expectNotEqual(ContextUtils.class,
                "unknown resource type \"" + typeName + "\" for id: " + pResourceId
            );
          }
        } else {
          switch (typeName) {
            case "bool":
              typeId = 2;
              break;
            case "color":
              typeId = 3;
              break;
            case "dimen":
              typeId = 4;
              break;
            case "drawable":
            // Drawable and mipmap share code 5, so callers cannot tell them apart.
            case "mipmap":
              typeId = 5;
              break;
            case "id":
              typeId = 6;
              break;
            case "integer":
              typeId = 7;
              break;
            case "layout":
              typeId = 8;
              break;
            case "raw":
              typeId = 9;
              break;
            case "string":
              typeId = 10;
              break;
            case "xml":
              typeId = 11;
              break;
            // Any type not listed, for example "anim" or "style", falls through with code 0.
            default:
              if (Assertions.ENABLED) {
                Assertions.expectNotEqual(ContextUtils.class,
                    "unknown resource type \"" + typeName + "\"" + " for id: " + pResourceId
                );
              }
              break;
          }
        }
      } catch (final Exception pError) {
        Assertions.expectFlag(ContextUtils.class, pError, true);
      }
    }
    return typeId;
  }

  /**
   * ensures that the instance is of exactly the given type - otherwise a new
   * instance of that type is created.
   */
  public static final <T> T ensureInstance(final T pInstance,
      final Class<? extends T> pType
  ) {
    T instance = pInstance;
    // Only an exact class match keeps the instance; a subclass instance is replaced as well. With
    // a null type and non-null instance, createInstance(null) returns null.
    if (!isSameType(pInstance, pType)) {
      // requested instance is of wrong value so throw the object away
      // and create our own default instance of type pType!
      instance = createInstance(pType);
    }
    return instance;
  }

  /**
   * get the XML file resource for the resource id
   *
   * @return XmlResourceParser
   */
  public static final XmlResourceParser getXmlResource(final Context pContext, final int pId) {
    XmlResourceParser value = null;
    // Id 0 is skipped without asking Resources, so no exception is raised for an unset id.
    if (pId != 0) {
      final Resources resources = getResources(pContext);
      if (null != resources) {
        try {
          // The returned parser is an open resource that the caller has to close.
          value = resources.getXml(pId);
        } catch (final Resources.NotFoundException pException) {
          Assertions.expectFlag(ContextUtils.class, pException, true);
        }
      }
    }
    return value;
  }

  /**
   * create an object of given pType from given class name if class can be
   * loaded and object creation is successfull. In any other cases return
   * null
   */
  public static final <T> T createInstanceByName(final Class<T> pType, final String pTypeName
  ) {
    T instance = null;
    if (null != pType
        && StringUtils.isNotEmpty(pTypeName)
    ) {
      if (Assertions.ENABLED) {
        Assertions.expectSame(ContextUtils.class, "createInstance of class: " + pTypeName);
      }
      try {
        final Class<?> type = loadClass(pTypeName);
        // The instance is created before the assignability check, so the constructor of a
        // non-matching class still runs.
        final Object tmpInstance = createInstance(type);
        if (null != tmpInstance) {
          // Only ClassNotFoundException is caught here; failures in createInstance are already
          // caught there.
          if (pType.isAssignableFrom(type)) {
            if (Assertions.ENABLED) {
              Assertions.expectSame(ContextUtils.class, "instance created");
            }
            instance = (T) tmpInstance;
          } else if (Assertions.ENABLED) {
            Assertions.expectSame(ContextUtils.class, "created object is not valid");
          }
        }
      } catch (final ClassNotFoundException pException) {
        if (Assertions.ENABLED) {
          Assertions.expectNotSame(ContextUtils.class, "createInstance failed");
          Assertions.expectFlag(ContextUtils.class, pException, true);
        }
      }
    }
    return instance;
  }

  /**
   * create a instance checked for given type
   */
  public static final <T> T createInstance(final Class<T> pType) {
    T instance = null;
    if (null != pType) {
      if (Assertions.ENABLED) {
        String info = pType.getSimpleName();
        Assertions.expectSame(ContextUtils.class, "createInstance: " + info);
      }
      try {
        // Needs a public no-argument constructor; every failure, including exceptions thrown by
        // the constructor, ends in null.
        instance = pType.newInstance();
      } catch (final InstantiationException pEx) {
        if (Assertions.ENABLED) {
          Assertions.expectNotSame(ContextUtils.class, "createInstance failed");
          Assertions.expectFlag(ContextUtils.class, pEx, true);
        }
      } catch (final IllegalAccessException pEx) {
        if (Assertions.ENABLED) {
          Assertions.expectNotSame(ContextUtils.class, "createInstance failed");
          Assertions.expectFlag(ContextUtils.class, pEx, true);
        }
      } catch (final Exception pEx) {
        if (Assertions.ENABLED) {
          Assertions.expectNotSame(ContextUtils.class, "createInstance failed");
          Assertions.expectFlag(ContextUtils.class, pEx, true);
        }
      }
    } else if (Assertions.ENABLED) {
      Assertions.expectNotSame(ContextUtils.class, "createInstance failed: class is null!");
    }
    return instance;
  }

  public static final String getFilesDirPath(final Context pContext
  ) {
    String filesDir;
    if (null == pContext) {
      filesDir = null;
    } else {
      // Adds a missing trailing separator so callers can append "name" directly.
      filesDir = FileHelper.ensureTrailingSeparator(pContext.getFilesDir().getAbsolutePath());
    }
    return filesDir;
  }

  /**
   * get external storage dir with trailing separator '/'
   */
  static final String getExternalStorageDir() {
    // Throws NullPointerException if getExternalStorageDirectory returns null, since there is no
    // check.
    final File extStorageDir = Environment.getExternalStorageDirectory();
    final String extPath = extStorageDir.getAbsolutePath();
    return FileHelper.ensureTrailingSeparator(extPath);
  }

  public static final Context getAppContext(final Context pContext
  ) {
    return null != pContext ? pContext.getApplicationContext() : null;
  }

  // UNSORTED

  public static final String getPackageName2(final Context pContext) {
    // Reads the name through the application context, so every Context of the app gives the same
    // package name.
    return pContext != null ? pContext.getApplicationContext().getPackageName() : null;
  }

  /* APPLICATION VERSION */

  public static final String getVersionName(final Context pContext) {
    // "0" is used only when no PackageInfo is found; a found package whose versionName is null
    // gives "" instead.
    final String def = "0";
    final String name = getVersionNameOr(pContext, def);
    return StringUtils.nullToEmpty(name);
  }

  public static final String getVersionNameOr(final Context pContext, final String pDefault) {
    final PackageInfo packageInfo = getPackageInfo(pContext);
    return null != packageInfo ? packageInfo.versionName : pDefault;
  }

  public static final int getVersionCode(final Context pContext) {
    int versionCode = 0;
    final PackageInfo packageInfo = getPackageInfo(pContext);
    if (null != packageInfo) {
      // Uses the int versionCode field; on newer platforms this is deprecated and truncates long
      // version codes.
      versionCode = packageInfo.versionCode;
    }
    return versionCode;
  }

  /** detect certain PackageInfo as defined by given Context. */
  public static final PackageInfo getPackageInfo(final Context pContext) {
    PackageInfo packageInfo = null;
    final PackageManager manager = getPackageManager(pContext);
    if (null != manager) {
      final String name = getPackageName2(pContext);
      if (null != name) {
        try {
          // Flags 0 asks only for basic package data, which is all the version getters read.
          final int flags = 0;
          packageInfo = manager.getPackageInfo(name, flags);
        } catch (PackageManager.NameNotFoundException pError) {
          Assertions.expectFlag(ContextUtils.class, pError, true);
        }
      }
    }
    return packageInfo;
  }

  public static final Resources getResources(final Context pContext) {
    return null != pContext ? pContext.getResources() : null;
  }

  public static final boolean isContextAvailable(final Context pContext) {
    return pContext != null;
  }

  public static final <T> boolean isSameType(final T pValue,
      final Class<? extends T> pType
  ) {
    boolean sameType = true;
    // XOR is true when exactly one of the two is null, which counts as a mismatch.
    if (pValue == null ^ pType == null) {
      sameType = false;
    } else if (pValue == null) {
      // both values are null so they are identical - this also
      // covers that type is null too!
      sameType = true;
    } else {
      // Uses class equality rather than instanceof, so subclasses never match.
      sameType = pValue.getClass().equals(pType);
    }
    return sameType;
  }

  public static final Class<?> loadClass(final String pTypeName
  ) throws ClassNotFoundException {
    return Class.forName(pTypeName);
  }

  public static final String getClassName(final Class<?> pType) {
    // Throws NullPointerException for a null type; there is no null check here or in
    // getClassNameOf.
    return pType.getName();
  }

  public static final String getClassNameOf(final Object pValue) {
    return getClassName(pValue.getClass());
  }

  /**
   * get the app's ContentResolver.
   */
  public static final ContentResolver getContentResolver(final Context pContext
  ) {
    ContentResolver contentResolver = null;
    if (null != pContext) {
      contentResolver = pContext.getContentResolver();
    }
    return contentResolver;
  }

  /**
   * get some Information about the App to make identifying App state as
   * easy as possible
   */
  public static final String getAppInfo(final Context pContext) {
    // All four flags false gives the shortest text: version, locale, model, release and package
    // name only.
    final boolean buildName = false;
    final boolean mode = false;
    final boolean dpi = false;
    final boolean abis = false;
    // Arguments are passed positionally as mode, dpi, abis and build version, not in the order of
    // these local names.
    return buildAppInfoWithLocale(pContext, buildName, mode, dpi, abis);
  }

  /**
   * get some Information about the App to make identifying App state as
   * easy as possible
   */
  public static final String buildAppInfo(final Context pContext,
      final String pLocaleId,
      final boolean pMode,
      final boolean pDpi,
      final boolean pSupportedAbis,
      final boolean pBuildVersion
  ) {
    final String versionName = getVersionName(pContext);
    final String versionCode = String.valueOf(getVersionCode(pContext));
    final String modelInfo = getDeviceModel();
    // Square brackets inside the model name are escaped as character references, so the wrapping
    // brackets stay unambiguous, e.g. "A[1]" becomes "[A&#91;1&#93;]".
    final String modelInfo2 = "[" + StringUtils.nullToEmpty(modelInfo)
        .replace("[", "&#91;")
        .replace("]", "&#93;")
        +
        "]";
    final String androidRelease = getAndroidRelease();
    final String userName = getPackageName2(pContext);

    // "/pga" is shown when debug is true and "/pgi" otherwise; debug depends only on the simple
    // class name.
    String mode = !pMode ? "" : (debug ? "/pga" : "/pgi");
    final String buildType = mode;
    final String buildApiLevel = !pBuildVersion ? "" : "(" + Build.VERSION.SDK_INT + ")";
    String dpi = "";
    if (pDpi) {
      dpi = "-" + StringUtils.getResourceStringOrEmpty(pContext, AppResources.dpiLabel)
          +
          "/"
          +
          ViewUtil.dpToPx(pContext, 100.0F);
    }

    String abis = "";
    if (pSupportedAbis) {
      abis = "-[" + StringUtils.joinEscaped(CameraFeatures.getSupportedAbis(), ",", true) + "]";
    }

    final String separator = "-";
    final StringBuilder builder = new StringBuilder();
    builder.append("App").append(separator);
    // Produces e.g.
    // "App-1.2(12/pga)-de-DE-Android-[Pixel]-14(34)-dpi/263-[arm64-v8a]-com.example"; optional
    // parts join directly with no extra separator.
    builder.append(versionName).append("(").append(versionCode).append(buildType).append(")")
        .append(separator);
    builder.append(StringUtils.nullToEmpty(pLocaleId)).append(separator);
    builder.append("Android").append(separator).append(modelInfo2).append(separator);
    builder.append(androidRelease);
    builder.append(buildApiLevel);
    builder.append(dpi);
    builder.append(abis);
    builder.append(separator);
    builder.append(userName);
    final String info = builder.toString();
    if (Assertions.ENABLED) {
      Assertions.expectEqual(ContextUtils.class, info);
    }
    return info;
  }

  /**
   * get some Information about the App to make identifying App state as
   * easy as possible
   */
  public static final String buildAppInfoWithLocale(final Context pContext,
      final boolean pMode,
      final boolean pDpi,
      final boolean pSupportedAbis,
      final boolean pBuildVersion
  ) {
    final Locale currentLocale = Locale.getDefault();
    // An empty country gives a trailing dash, e.g. "de-".
    final String localeId = currentLocale.getLanguage() + "-" + currentLocale.getCountry();
    return buildAppInfo(pContext, localeId, pMode, pDpi, pSupportedAbis, pBuildVersion);
  }

  /** get the Android App release Information as a string */
  public static final String getAndroidRelease() {
    return Build.VERSION.RELEASE;
  }

  /** get the device model as a string */
  public static final String getDeviceModel() {
    return Build.MODEL;
  }

  /**
   * get Integer resource or default value, if resource not set or
   * available anymore.
   */
  public static final int getIntegerResourceOr(final Context pContext,
      final int pResId,
      final int pDefault
  ) {
    int value = pDefault;
    final Resources resources = getResources(pContext);
    if (null != resources) {
      try {
        value = resources.getInteger(pResId);
      } catch (final Resources.NotFoundException pException) {
        Assertions.expectFlag(ContextUtils.class, pException, true);
        // Sets the default again after the catch so a failed lookup always returns pDefault.
        value = pDefault;
      }
    }
    return value;
  }

  /**
   * get a boolean resource.
   */
  public static final boolean getBooleanResource(final Context pContext, final int pResId) {
    boolean def = false;
    return getBooleanResourceOr(pContext, pResId, def);
  }

  /**
   * get boolean resource or default value, if resource not set or
   * available anymore.
   */
  public static final boolean getBooleanResourceOr(final Context pContext,
      final int pResId,
      final boolean pDefault
  ) {
    boolean value = pDefault;
    final Resources resources = getResources(pContext);
    if (null != resources) {
      try {
        value = resources.getBoolean(pResId);
      } catch (final Resources.NotFoundException pException) {
        Assertions.expectFlag(ContextUtils.class, pException, true);
        value = pDefault;
      }
    }
    return value;
  }

  // CASTING

  public static final <Type extends Object> Type castOrNull(final Object pValue,
      final Class<Type> pType
  ) {
    Type value = null;
    // isInstance is false for null, so a null value returns null without a cast; a null type
    // throws.
    if (pType.isInstance(pValue)) {
      value = pType.cast(pValue);
    }
    return value;
  }

  @SuppressWarnings("unchecked")
  public static final <T1, T2 extends T1> T2 uncheckedCast(final T1 pClass) {
    // Not checked at runtime; a wrong target type fails later with ClassCastException at the place
    // of use.
    return (T2) pClass;
  }
}
