package app.investigation.sheet;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.ui.ExtendedIntent;
import app.util.BundleState;
import app.util.IntentBuilder;
import app.util.PluginScreen;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiHeaderView;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.UriPickerActivity;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

import java.util.ArrayList;

/**
 * Lists the photos of a sheet; the add button picks one more through the image picker, and the
 * next-page action returns the list to the calling page.
 */
public final class PhotoListPage extends UiReflectedSubpageActivityItem
    implements View.OnClickListener, UiHeaderView.OnNextPageClickListener {
  /**
   * One key serves the intent extra, the saved state and the result. readUris relies on this.
   */
  private static final String photosKey = CsBaseActivity.tagOf(PhotoListPage.class) + "p";
  private static final int PICK_PHOTO = 1;

  private ArrayList<Uri> photos;
  private ArrayAdapter<Uri> adapter;

  public static final void startPhotoPicker(Activity activity, int requestCode, ArrayList<Uri> photos) {
    final IntentBuilder intent = createSubpageIntent(activity, PhotoListPage.class);
    intent.putParcelableList(photosKey, photos);
    CsBaseActivity.launchForResult(activity, requestCode, intent);
  }

  /**
   * The list of a confirmed page; null when the page was left without confirming.
   */
  public static final ArrayList<Uri> readUris(int resultCode, ExtendedIntent data) {
    return ((resultCode == Activity.RESULT_OK) && (data != null)) ? data.<Uri>getParcelableList(photosKey) : null;
  }

  @Override
  protected final boolean isSubpageEnabled() {
    return false;
  }

  @Override
  protected final void onCreate2(PluginScreen state) {
    super.onCreate2(state);
    // Saved state comes first, then the intent, then an empty list. This way a recreated page
    // keeps photos added before recreation instead of reverting to the list it was started with.
    photos = (state == null) ? null : state.<Uri>getParcelableList(photosKey);
    if (photos == null) photos = getLifecycleHost().getParcelableList(photosKey);
    if (photos == null) photos = new ArrayList<>();

    setContentLayout(LayoutIds.photoListPage);
    final ListView list = findViewInActivityChecked(ViewIds.photoList);
    // The adapter wraps the photos list itself. Adding to photos and calling notifyDataSetChanged
    // updates the view.
    adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, photos);
    list.setAdapter(adapter);
    findViewInActivityChecked(ViewIds.addPhotoButton).setOnClickListener(this);
    findViewByClassChecked(UiSubpageLayout.class).setNextPageText(StringIds.strNextPage, this);
  }

  @Override
  protected final void onSaveState(BundleState outState) {
    super.onSaveState(outState);
    outState.putParcelableList(photosKey, photos);
  }

  @Override
  public final void onClick(View view) {
    new UriPickerActivity.UriOptions(false).launch(getActivity(), PICK_PHOTO);
  }

  @Override
  protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
    if (requestCode == PICK_PHOTO) {
      // A null URI adds nothing, but the result still counts as handled.
      final Uri photo = UriPickerActivity.getResultUri(resultCode, data);
      if (photo != null) {
        photos.add(photo);
        adapter.notifyDataSetChanged();
      }
      return true;
    }
    return super.handleActivityResult(requestCode, resultCode, data);
  }

  @Override
  public final void onNextPageClick(View view) {
    final ExtendedIntent data = ExtendedIntent.createEmpty();
    // The result carries the whole list, including photos that were there on entry, under the same
    // key readUris reads.
    data.putParcelableList(photosKey, photos);
    finishWithResult(Activity.RESULT_OK, data);
  }
}
