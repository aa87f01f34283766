/*
 * Configures a report run and builds the intent that launches it. ReportConfig is a Parcelable
 * launcher holding dialog options and a FileSettings, which carries the key, report creator,
 * title, description, limit and an optional callback for the finished file. create wraps the
 * settings in a dialog intent and, when the key's files need permissions not yet granted, nests it
 * in a permission-request intent. FileSettings is the dialog's task: createListener validates
 * inputs and builds the File-producing operation, and runTask passes that File to the callback.
 */
package report;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.loader.ThreadedLoader;

import app.ui.ActivityLauncher;
import app.ui.ExtendedIntent;
import app.ui.ValidationException;

import app.util.AppContext;
import app.util.CacheKey;
import app.util.ContextUtils;
import app.util.IntentBuilder;
import app.util.ParcelUtils;
import app.util.PermissionUtils;
import app.util.Triple;

import app.util2.IntentUtils;

import app.util3.PairListener;

import de.zentedor.tools.ui.AsyncResultDialog;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.IntentPermissionActivity;

import execution.Operation;

import reporting.BaseTitledFragment;
import reporting.ReportTask;

import creator.ReportCreator;

import java.io.File;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

public final class ReportConfig extends ActivityLauncher.LauncherBase implements Parcelable
{
  public static final Parcelable.Creator<ReportConfig> CREATOR=new Parcelable.Creator<ReportConfig>()
  {
      
      @Override
      public ReportConfig createFromParcel(Parcel source)
      {
          return new ReportConfig(source);
      }
      
      @Override
      public ReportConfig[] newArray(int size)
      {
          return new ReportConfig[size];
      }
  };

  private final FileSettings settings;
  private final AsyncResultDialog.DialogArgs.DialogOptions factory;
  
  /**
   * Reads settings first and options second, the same order writeToParcel uses; reordering either
   * side corrupts the restored object.
   */
  @SuppressWarnings("unchecked")
  private ReportConfig(Parcel source)
  {
      this.settings=ParcelUtils.readParcelableWithCreator(source, FileSettings.CREATOR);
      this.factory=AsyncResultDialog.DialogArgs.DialogOptions.readOptions(source);
  }
  
  /**
   * The Parcelable bound matters because FileSettings.writeToParcel casts the creator to
   * Parcelable and would otherwise write null.
   */
  public <Listener extends ReportCreator&Parcelable>
  ReportConfig(CacheKey path, Listener creator, AsyncResultDialog.DialogArgs.DialogOptions options)
  {
      this.settings=new FileSettings(path, creator);
      this.factory=options;
  }
    
  /**
   * Replaces any earlier provider on the shared settings and returns this for chaining; the
   * Parcelable bound keeps it writable to a parcel.
   */
  public final <E extends PairListener<Context, File>&Parcelable> ReportConfig setFileProvider(E fileProvider)
  {
      this.settings.fileProvider=fileProvider;
      return this;
  }
  
  public final ReportConfig setTitle(String title)
  {
      this.settings.name=title;
      return this;
  }
  
  @Override
  public final IntentBuilder create(Context context)
  {
      // The dialog intent is built first and returned as is unless permissions turn out to be
      // missing below.
      IntentBuilder i=new AsyncResultDialog.DialogArgs(this.factory, this.settings).create(context);
      // Permissions are collected for both getFiles(false) and getFiles(true); a null array or a
      // null entry is skipped.
      PermissionUtils.Permission[][] files={this.settings.path.getFiles(false), this.settings.path.getFiles(true)};
      EnumSet<PermissionUtils.Permission> required=null;
      final int length=files.length;
      // Builds the union of both arrays, creating the EnumSet lazily so required stays null when
      // nothing is needed; {A,B} and {B} give {A,B}.
      for(int index=0; index<length; ++index)
          if(files[index]!=null)
              for(PermissionUtils.Permission perm:files[index])
                  if(perm!=null)
                      if(required==null)
                          required=EnumSet.of(perm);
                      else if(!required.contains(perm))
                          required.add(perm);
      // Only when some required permission is not granted is the dialog intent wrapped as the
      // fragment of a permission-activity intent carrying the set.
      if(required!=null&&!PermissionUtils.allGranted(context, required, false))
          i=
          new IntentPermissionActivity.IntentOptions()
          .addPermissionSet(required).setFragment(i).create(context);
      return i;
  }

  @Override
  public final int describeContents()
  {
      return 0;
  }

  public final ReportConfig withDefaultFileProvider()
  {
      // Installs the PDF attachment provider from IntentUtils as the file callback.
      return setFileProvider(IntentUtils.PdfAttachment.forPdf());
  }
  
  @Override
  public final void writeToParcel(Parcel dest, int flags)
  {
      // Settings must be non-null here; the constructor reads them back with FileSettings.CREATOR.
      ParcelUtils.writeNonNullParcelable(dest, this.settings);
      AsyncResultDialog.DialogArgs.DialogOptions.writeOptions(dest, this.factory);
  }
  
  /**
   * Instances are shared with ReportConfig, so setter calls made before create are included in
   * what the dialog receives.
   */
  public static final class FileSettings implements AsyncResultDialog.StatefulTask<File>, Parcelable
  {
  public static final Parcelable.Creator<FileSettings> CREATOR=new Parcelable.Creator<FileSettings>()
  {
      
      @Override
      public FileSettings createFromParcel(Parcel source)
      {
          return new FileSettings(source);
      }
      
      @Override
      public FileSettings[] newArray(int size)
      {
          return new FileSettings[size];
      }
  };
      
    private String name;
    private final CacheKey path;
    private String description=null;
    private int limit=0;

    private final ReportCreator creator;
    private PairListener<Context, File> fileProvider;
    
    /**
     * Field order mirrors writeToParcel; creator and fileProvider are restored by class name and
     * cast without a check.
     */
    @SuppressWarnings("unchecked")
    private FileSettings(Parcel source)
    {
        this.name=ParcelUtils.readString(source);
        this.path=CacheKey.fromParcel(source);
        this.description=ParcelUtils.readString(source);
        this.limit=ParcelUtils.readInt(source);
        this.creator=(ReportCreator)ParcelUtils.readParcelableByName(source);
        this.fileProvider=(PairListener<Context, File>)ParcelUtils.readParcelableByName(source);
    }

    @SuppressWarnings("unchecked")
    private <
    Listener extends ReportCreator&Parcelable
    >
    FileSettings(CacheKey path, Listener creator)
    {
        this.name=null;
        this.path=path;
        this.description=null;
        this.limit=0;
        this.creator=creator;
        this.fileProvider=null;
    }

    /**
     * No state is kept beyond the parcel: saveState returns null and restoreState ignores its
     * bundle.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void restoreState(Bundle state)
    {
    }

    @Override
    public Bundle saveState()
    {
        return null;
    }

    @Override
    public int runTask(BaseActivity activity, File file, AtomicReference<ExtendedIntent> intentRef)
    {
        PairListener<Context, File> runAfter=this.fileProvider;
        if(runAfter!=null)
            runAfter.accept(activity, file);
        // RESULT_OK is returned whether or not a callback ran.
        return Activity.RESULT_OK;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Operation.CloseableOperation<
    ? super ThreadedLoader.SimpleThreadedLoader<File>
    , ? super Object
    , ? extends File
    > createListener(AppContext context)
    {
        CacheKey path=this.path;
        // Validation happens at run time: a key without a suffix, or a creator that came back null
        // from a parcel, throws ValidationException.
        if(path.hasSuffix()==false)
            throw new ValidationException("no file path defined");
        ReportCreator reportCreator=this.creator;
        if(reportCreator==null)
            throw new ValidationException("no report creator defined");
        // The Triple bundles a ReportTask built from context, description, key and title with the
        // limit and the creator.
        return new BaseTitledFragment(
                new Triple<ReportTask, Integer, ReportCreator
                >(
                        new ReportTask(context, this.description, path, this.name)
                        , this.limit
                        , reportCreator)
                );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order must match the parcel constructor: name, path, description, limit, creator,
        // fileProvider.
        ParcelUtils.writeStringOrNull(dest, this.name);
        CacheKey.writeTo(dest, this.path);
        ParcelUtils.writeStringOrNull(dest, this.description);
        ParcelUtils.writeInt(dest, this.limit);
        // castOrNull yields null for an object that is not Parcelable, so such a creator or
        // provider is written as null.
        ParcelUtils.writeNullableParcelableWithName(dest, ContextUtils.castOrNull(this.creator, Parcelable.class));
        ParcelUtils.writeNullableParcelableWithName(dest, ContextUtils.castOrNull(this.fileProvider, Parcelable.class));
    }
    
  }


}
