package app.investigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Screens.next;
import static standin.Screens.nextForResult;
import static standin.Screens.nextIntent;
import static standin.Screens.returnTo;
import static standin.Screens.tap;
import static standin.Screens.tapText;
import static standin.Screens.type;
import static standin.Screens.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import app.investigation.sheet.ReportFragment;
import app.layout.PdfRenderer;
import app.pagesetup.ReportBuilder;
import app.util.AppContext;
import app.util.CacheKey;
import app.util3.StorageLocation;
import de.zentedor.syr.connect.R;
import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.tools.ui.ViewUtils;

import dordetia.ApiCaller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import report.ReportConfig;

import standin.ShadowPdfDocument;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPdfDocument.class)
public class InvestigationSheetsTest {

  /** J14: menu, sheets filled one after the other (a value picked on a wheel), a photo picked, the report written and opened. */
  @Test
  public void filledSheetsBecomeAPdfReportThatIsOpened() throws Exception {
    // The report is written below the external files directory, so storage must read as mounted.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    final Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    // Granted up front so no permission request interrupts the flow.
    shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    tap(main.findViewById(R.id.iv_menu));
    final Activity menu = next(main);
    tapText(menu, main.getString(R.string.cfg_investigation_sheets));
    final Activity buttons = next(menu);
    tap(buttons.findViewById(R.id.vwSecondButton));
    final Activity general = next(buttons);
    type(general.findViewById(R.id.title_field), "Musterweg 5");

    tap(general.findViewById(R.id.contact_button));
    final Activity contact = nextForResult(general);
    type(contact.findViewById(R.id.contact_primary).findViewById(R.id.field_1), "Anna");
    type(contact.findViewById(R.id.contact_primary).findViewById(R.id.field_2), "Beispiel");
    type(contact.findViewById(R.id.contact_secondary).findViewById(R.id.field_0), "Muster GmbH");
    // Each confirm returns the sheet opened next: contact, usage, building, tapping, photos.
    final Activity usage = confirm(general, contact);
    // Typed as 4.5, it must appear in the PDF as "4.50 bar".
    type(usage.findViewById(R.id.usage_selector_first).findViewById(R.id.building_amount_edit), "4.5");
    // The PDF checks at the end depend on these row counts.
    pickOnWheel(usage, R.id.tariff_button, 2);
    pickOnWheel(usage, R.id.usage_type_button, 4);
    pickOnWheel(usage, R.id.hotel_button, 23);
    final Activity building = confirm(general, usage);
    assertEquals(main.getString(R.string.inspector_title), ((TextView) building.findViewById(R.id.building_detail_first).findViewById(R.id.details_button_title)).getText().toString());
    tap(building.findViewById(R.id.building_checkbox_third).findViewById(R.id.invShCheckbox));
    final Activity tapping = confirm(general, building);
    type(tapping.findViewById(R.id.tapping_first).findViewById(R.id.tapping_value_edit), "17");
    final Activity photos = confirm(general, tapping);

    tap(photos.findViewById(R.id.add_photo_button));
    final Activity picker = nextForResult(photos);
    final Intent pick = nextIntent(picker);
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    // Hands the picker a file URI, as a picker app would.
    shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(main)));
    returnTo(photos, picker);
    tap(photos.findViewById(R.id.next_page));
    returnTo(general, photos);

    tap(general.findViewById(R.id.report_button));
    final Activity dialog = next(general);
    // The report is built before the dialog finishes. Its view intent exists only after that.
    waitUntil(dialog::isFinishing);
    final Intent view = nextIntent(dialog);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("application/pdf", view.getType());
    // The file is shared through the app's content provider with a read grant, so the viewer can
    // open it without file access of its own.
    assertEquals("de.zentedor.syr.connect.provider", view.getData().getAuthority());
    assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    final File pdf = new File(main.getExternalFilesDir(null), "investigation_sheets/report2.pdf");
    assertTrue(view.getData().getPath().endsWith("/investigation_sheets/report2.pdf"));
    // ISO-8859-1 maps each byte to one char, so binary bytes survive and plain text operators can
    // be searched.
    final String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(text.startsWith("%PDF-"));
    for (String entry : new String[] {"Musterweg 5", "Anna Beispiel", "Muster GmbH", "4.50 bar", "Copper", "Hotel", "23", "17", "Flagged"})
      assertTrue(entry, text.contains("(" + entry + ") Tj"));
    // Splitting yields one more part than there are matches, hence the minus one.
    assertEquals("logo and photo", 2, text.split("/Subtype /Image").length - 1);
  }

  /** Report page layout: A4 pages, rows kept inside the 10 mm margins, a row that does not fit moves to the next page. */
  @Test
  public void rowsThatDoNotFitContinueOnTheNextPageInsideTheMargins() throws Exception {
    final PdfRenderer renderer = new PdfRenderer(new AppContext(RuntimeEnvironment.getApplication()));
    // 80 rows overflow one page but fit on two.
    for (int i = 1; i <= 80; i++) renderer.getLayout().makeTextElementFromString("Row " + i);
    renderer.layoutReport(CALLER);
    assertEquals(2, renderer.getDocument().getPages().size());
    // 595 x 842 points is A4 (210 x 297 mm at 72 points per inch).
    assertEquals(595, renderer.getDocument().getPages().get(1).getPageWidth());
    assertEquals(842, renderer.getDocument().getPages().get(1).getPageHeight());
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    renderer.getDocument().writeTo(out);
    // The trailing space skips "/Type /Pages". Part 0 is what precedes the first page, so the
    // pages are parts 1 and 2.
    final String[] pages = out.toString("ISO-8859-1").split("/Type /Page ");
    int row = 0;
    for (int page = 1; page <= 2; page++) {
      final Matcher text = Pattern.compile("([\\d.]+) ([\\d.]+) Td \\(Row (\\d+)\\)").matcher(pages[page]);
      while (text.find()) {
        assertEquals(++row, Integer.parseInt(text.group(3)));
        final float y = Float.parseFloat(text.group(2));
        // 28.35 pt = 10 mm (10 / 25.4 * 72). PDF y grows upward, so the top limit is 842 - 28.35.
        assertTrue("row " + row + " at " + y, Float.parseFloat(text.group(1)) >= 28.35f && y >= 28.35f && y <= 842 - 28.35f);
      }
      // After page 1 some rows remain, and after page 2 none do.
      assertTrue(row < 80 == (page == 1));
    }
    assertEquals(80, row);
  }

  /** A report whose file has no name is refused before anything is written. */
  @Test
  public void reportWithoutFileNameIsRefused() throws Exception {
    final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The null file name is what makes the report be refused.
    new ReportConfig(new CacheKey().set(StorageLocation.stExternalFiles, "investigation_sheets", null), ReportBuilder.createNew(),
        ReportFragment.reportOptions()).withDefaultFileProvider().installInto(main);
    final Activity dialog = next(main);
    assertTrue(dialog.isFinishing());
    // Refusal leaves a cancelled result and starts no viewer.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
    assertNull(shadowOf(dialog).peekNextStartedActivity());
  }

  /**
   * Never interrupted and runs on the calling thread, so the layout and the task run
   * synchronously.
   */
  private static final ApiCaller CALLER = new ApiCaller() {
    @Override public boolean isInterrupted() { return false; }
    @Override public void checkInterrupted() { }
    @Override public Thread getCurrentThread() { return Thread.currentThread(); }
  };

  /** Confirms a sheet with its next-page action; the general sheet then opens the next one. */
  private static Activity confirm(Activity general, Activity sheet) throws Exception {
    tap(sheet.findViewById(R.id.next_page));
    returnTo(general, sheet);
    return nextForResult(general);
  }

  /** Opens a details button's wheel, turns it the given rows on and takes the value. */
  private static void pickOnWheel(Activity sheet, int button, int rows) throws Exception {
    tap(sheet.findViewById(button).findViewById(R.id.details_button));
    final Activity picker = nextForResult(sheet);
    final WheelView wheel = ViewUtils.findChildOfType(picker.getWindow().getDecorView(), WheelView.class, true);
    // The turn is relative to the current item, so the starting selection does not matter.
    wheel.setCurrentItem(wheel.getCurrentItem() + rows);
    final int ok = ((TextView) picker.findViewById(R.id.leftTextId)).getCurrentTextColor();
    // The OK text must be opaque and differ from the background to be visible.
    assertEquals(0xFF, Color.alpha(ok));
    assertNotEquals(((ColorDrawable) picker.findViewById(R.id.rootLayoutId).getBackground()).getColor(), ok);
    tap(picker.findViewById(R.id.leftTextId));
    returnTo(sheet, picker);
  }

  /** A picture made for the run, as a picker app would hand it over. */
  private static Uri photo(Activity context) throws Exception {
    final Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.BLUE);
    final File file = new File(context.getCacheDir(), "photo.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return Uri.fromFile(file);
  }
}
