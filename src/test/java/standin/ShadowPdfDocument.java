// Stand-in for Android's native PDF engine (android.graphics.pdf.PdfDocument has no Robolectric implementation): records what is drawn on each page and writes it as a plain PDF 1.4 file.
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
  /**
   * startPage allows one open page at a time, so the i-th canvas belongs to the i-th finished
   * page. A page started but never finished is left out of writeTo.
   */
  private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
  private final List<PageCanvas> pages = new ArrayList<>();
  private PdfDocument.Page current;
  private boolean closed;

  @Implementation
  protected void __constructor__() {
  }

  @Implementation
  protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
    if (closed || current != null) throw new IllegalStateException("document closed or page open");
    final PageCanvas canvas = new PageCanvas(info.getPageHeight());
    pages.add(canvas);
    // The Page constructor is not public, so it is called by reflection with the canvas recorded
    // here.
    current = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
        ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    return current;
  }

  @Implementation
  protected void finishPage(PdfDocument.Page page) {
    // The page is compared by identity; only the page startPage returned can be finished.
    if (page != current) throw new IllegalStateException("not the current page");
    infos.add(page.getInfo());
    current = null;
  }

  @Implementation
  protected List<PdfDocument.PageInfo> getPages() {
    return infos;
  }

  @Implementation
  protected void close() {
    closed = true;
  }

  /** Objects: 1 catalog, 2 page tree, 3 and 4 fonts, then per page: page, content, images. */
  @Implementation
  protected void writeTo(OutputStream out) throws IOException {
    if (closed) throw new IllegalStateException("document is closed");
    final List<byte[]> objects = new ArrayList<>();
    final StringBuilder kids = new StringBuilder();
    // These slots are for the catalog and the page tree, filled once the page object numbers are
    // known. An object's number is its list index plus 1.
    objects.add(null);
    objects.add(null);
    objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
    objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>"));
    for (int i = 0; i < infos.size(); i++) {
      final PdfDocument.PageInfo info = infos.get(i);
      final PageCanvas page = pages.get(i);
      // For example, on the first page the list holds 4 objects, so the page is object 5, its
      // content 6 and its images 7 onwards.
      final int pageObj = objects.size() + 1;
      final StringBuilder xobjects = new StringBuilder();
      objects.add(null);
      objects.add(stream("", page.content.toString().getBytes(StandardCharsets.ISO_8859_1)));
      for (int n = 0; n < page.images.size(); n++) {
        // Each image is named /Im plus its index on the page, matching the name drawBitmap wrote
        // into the content.
        xobjects.append(" /Im").append(n).append(' ').append(objects.size() + 1).append(" 0 R");
        objects.add(page.images.get(n));
      }
      // The content stream is always the object right after the page.
      objects.set(pageObj - 1, ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + info.getPageWidth() + ' ' + info.getPageHeight()
          + "] /Resources << /Font << /F1 3 0 R /F2 4 0 R >> /XObject <<" + xobjects + " >> >> /Contents " + (pageObj + 1) + " 0 R >>"));
      kids.append(pageObj).append(" 0 R ");
    }
    objects.set(0, ascii("<< /Type /Catalog /Pages 2 0 R >>"));
    objects.set(1, ascii("<< /Type /Pages /Kids [" + kids + "] /Count " + infos.size() + " >>"));
    final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
    pdf.write(ascii("%PDF-1.4\n"));
    // Each object's byte offset from the file start goes into the xref table.
    final int[] offsets = new int[objects.size()];
    for (int i = 0; i < objects.size(); i++) {
      offsets[i] = pdf.size();
      pdf.write(ascii((i + 1) + " 0 obj\n"));
      pdf.write(objects.get(i));
      pdf.write(ascii("\nendobj\n"));
    }
    final int xref = pdf.size();
    // Entry 0 heads the free list, so the table counts one more than the objects. Every entry is
    // exactly 20 bytes: a 10-digit offset, a space, a 5-digit generation, a space, "n" and a
    // space, and a newline.
    final StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
    for (int offset : offsets) table.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
    table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
    pdf.write(ascii(table.toString()));
    out.write(pdf.toByteArray());
  }

  private static byte[] ascii(String s) {
    // ISO-8859-1 gives one byte per char below 256, so string lengths equal byte counts and
    // offsets.
    return s.getBytes(StandardCharsets.ISO_8859_1);
  }

  private static byte[] stream(String dict, byte[] data) throws IOException {
    final ByteArrayOutputStream o = new ByteArrayOutputStream();
    // /Length counts only the data bytes, without the newlines around them.
    o.write(ascii("<< " + dict + " /Length " + data.length + " >>\nstream\n"));
    o.write(data);
    o.write(ascii("\nendstream"));
    return o.toByteArray();
  }

  /** The image as an XObject, taken when it is drawn (the renderer may recycle the bitmap later). */
  private static byte[] image(Bitmap bitmap) throws IOException {
    final int w = bitmap.getWidth(), h = bitmap.getHeight();
    final int[] pixels = new int[w * h];
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    // Alpha is dropped, leaving 3 bytes per pixel: a 100×50 bitmap gives 15000 bytes before
    // deflating.
    final byte[] raw = new byte[pixels.length * 3];
    for (int i = 0; i < pixels.length; i++) {
      raw[3 * i] = (byte) Color.red(pixels[i]);
      raw[3 * i + 1] = (byte) Color.green(pixels[i]);
      raw[3 * i + 2] = (byte) Color.blue(pixels[i]);
    }
    final Deflater deflater = new Deflater();
    deflater.setInput(raw);
    deflater.finish();
    final ByteArrayOutputStream o = new ByteArrayOutputStream();
    final byte[] buffer = new byte[8192];
    while (!deflater.finished()) o.write(buffer, 0, deflater.deflate(buffer));
    return stream("/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", o.toByteArray());
  }

  /** Page canvas: turns the drawing calls into PDF content operators (PDF y runs upwards). */
  private static final class PageCanvas extends Canvas {
    private final float height;
    private final StringBuilder content = new StringBuilder();
    private final List<byte[]> images = new ArrayList<>();

    private PageCanvas(float height) {
      this.height = height;
    }

    private void color(Paint paint, String op) {
      final int c = paint.getColor();
      // Each channel 0–255 is scaled to 0–1 with two decimals. For example, 255,128,0 becomes
      // "1.00 0.50 0.00 rg".
      content.append(num(Color.red(c) / 255f)).append(num(Color.green(c) / 255f)).append(num(Color.blue(c) / 255f)).append(op).append('\n');
    }

    private static String num(float value) {
      return String.format(Locale.ROOT, "%.2f ", value);
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
      final float width = paint.measureText(text);
      final Paint.Align align = paint.getTextAlign();
      // PDF text starts at its left edge, while Android's x is the alignment anchor. Text 40 wide,
      // centred at 100, starts at 80.
      final float left = (align == Paint.Align.CENTER) ? x - width / 2 : (align == Paint.Align.RIGHT) ? x - width : x;
      final Typeface face = paint.getTypeface();
      final StringBuilder escaped = new StringBuilder();
      for (char ch : text.toCharArray()) {
        // Parentheses and backslash would end or break the PDF literal string. Chars above 255 fit
        // no single byte and become '?'.
        if (ch == '(' || ch == ')' || ch == '\\') escaped.append('\\');
        escaped.append(ch < 256 ? ch : '?');
      }
      color(paint, "rg");
      content.append("BT /F").append((face != null && face.isBold()) ? 2 : 1).append(' ').append(num(paint.getTextSize())).append("Tf ")
          .append(num(left)).append(num(height - y)).append("Td (").append(escaped).append(") Tj ET\n");
    }

    @Override
    public void drawRect(RectF r, Paint paint) {
      color(paint, "rg");
      // The re operator takes the lower-left corner, so the rectangle's bottom edge is flipped.
      content.append(num(r.left)).append(num(height - r.bottom)).append(num(r.width())).append(num(r.height())).append("re f\n");
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
      color(paint, "RG");
      content.append(num(paint.getStrokeWidth())).append("w ").append(num(startX)).append(num(height - startY)).append("m ")
          .append(num(stopX)).append(num(height - stopY)).append("l S\n");
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
      // The cm matrix scales the unit image square to dst's size and moves it to dst's lower-left
      // corner.
      content.append("q ").append(num(dst.width())).append("0 0 ").append(num(dst.height())).append(num(dst.left))
          .append(num(height - dst.bottom)).append("cm /Im").append(images.size()).append(" Do Q\n");
      try {
        // The index written above is images.size() before this add, so it names this image.
        images.add(image(bitmap));
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
