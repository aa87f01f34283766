/*
 * Turns the base builder's layout callbacks into an XML report definition held in a DOM document.
 * layoutReport first builds the document skeleton with header, detail and footer sections. The
 * inherited layout then calls addText, addImage, addImageData and addLine, which append elements
 * to the matching section. Coordinates arrive in tenths of a millimetre and are written as
 * millimetre strings, and detail content from later pages is shifted down by whole page heights so
 * all pages share one continuous detail section. The result is handed out through
 * createDocumentSource, and createWriter returns a PDF loader built on this builder.
 */
package app.layout;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Base64;

import dordetia.ApiCaller;
import app.checksum.CipherConfig;
import app.loader.LoadTask;
import app.pdf.PdfDocument;
import app.pdf.PdfLoader;
import app.pdf.PdfPage;
import app.render.FontStyle;
import app.render.PictureSizeMode;
import app.render.SectionType;
import app.render.TextAlignment;
import app.source.DocumentSources;
import app.util.AppContext;
import app.util.Base64Codec;
import app.util.Pair3;
import app.util.XmlUtils;
import app.util2.EnumUtil;
import app.util2.MathUtils;
import app.util2.StringUtils;
import app.util2.TaskThread;
import app.util2.UnsignedConverter;

import java.io.File;
import java.security.SecureRandom;
import java.util.EnumSet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ReportXmlBuilder extends ReportBuilderBase {
  /**
   * One generator, shared by every builder instance, supplies the random bytes for image IVs.
   */
  private static final SecureRandom IV_RANDOM = new SecureRandom();

  private String reportName;

  /**
   * Returns 16 random bytes as Base64 without line breaks, a new value for each encrypted image.
   */
  private static String newImageIv() {
    byte[] iv = new byte[16];
    IV_RANDOM.nextBytes(iv);
    return Base64.encodeToString(iv, Base64.NO_WRAP);
  }

  public ReportXmlBuilder(AppContext context, String reportName) {
    super(context);
    this.reportName = reportName;
  }

  /**
   * Only right-justify and centre get their own names; any other value returned by orDefault is
   * written as Left.
   */
  private static final String alignmentName(TextAlignment value) {
    switch (TextAlignment.orDefault(value)) {
      case taRightJustify: return "Right";
      case taCenter: return "Center";
      default: return "Left";
    }
  }

  /**
   * Writes the red, green and blue components as comma-separated decimals and drops alpha; for
   * example 0xFF336699 gives 51,102,153.
   */
  private static final String rgbString(int argb) {
    return UnsignedConverter.intToUnsignedLong(Color.red(argb)) + ","
      + UnsignedConverter.intToUnsignedLong(Color.green(argb)) + ","
      + UnsignedConverter.intToUnsignedLong(Color.blue(argb));
  }

  /**
   * Null until buildDocument runs; every add method writes into these nodes, so buildDocument must
   * come before any of them.
   */
  private Document document = null;
  private Node reportNode = null;
  private Node headerContent = null;
  private Node detailContent = null;
  private Node footerContent = null;
  /**
   * These heights set the header and footer section heights and also shorten the per-page step in
   * offsetForSection.
   */
  private int headerHeight = 0;
  private int footerHeight = 0;
  /**
   * One-based page counter advanced by advancePage; page 1 adds no detail offset.
   */
  private int pageNumber = 1;

  @Override
  protected final void advancePage(boolean setHeaderFooter) {
    pageNumber++;
  }

  /**
   * Header and footer positions stay page-relative. Detail positions move down by (pageNumber - 1)
   * times the page height less header and footer: on page 3 of a 2970-unit page with zero-height
   * header and footer, a top of 100 becomes 6040.
   */
  private final float offsetForSection(float topMm, SectionType section) {
    switch (SectionType.orDefault(section)) {
      case rsecHeader: case rsecFooter: break;
      default: topMm += (pageNumber - 1) * (getPageSize().y - headerHeight - footerHeight);
    }
    return topMm;
  }

  /**
   * Every section other than header and footer goes to the detail content.
   */
  private final Node sectionNode(SectionType section) {
    switch (SectionType.orDefault(section)) {
      case rsecHeader: return headerContent;
      case rsecFooter: return footerContent;
      default: return detailContent;
    }
  }

  // Builds the Telerik report definition using compact element and attribute keys.
  private final void buildDocument() {
    // Each call replaces the whole document and its section nodes, so items added to an earlier
    // document are no longer reachable through this builder.
    XmlUtils.XmlDocument xmlDocument = XmlUtils.newNamedXmlDocument("l");
    document = xmlDocument.getDocument();
    reportNode = xmlDocument.getNode();

    // The report width is the page width in millimetres, 210.0mm for the default page.
    XmlUtils.setAttributeNode2(document, reportNode, "z", formatMm(getPageSize().x), true);
    XmlUtils.setAttributeNode2(document, reportNode, "e", StringUtils.nullToEmpty(reportName), true);
    XmlUtils.setAttributeNode2(document, reportNode, "m", "Report", true);
    XmlUtils.setAttributeNode2(document, reportNode, "a0", "http://schemas.telerik.com/reporting/2012/3", true);

    Node pageStyle = XmlUtils.createElement(document, reportNode, "p");
    XmlUtils.setAttributeNode2(document, pageStyle, "a", "White", true);
    XmlUtils.setAttributeNode2(document, pageStyle, "a2", "Black", true);
    XmlUtils.setAttributeNode2(document, pageStyle, "a0", "", true);

    Node reportSections = XmlUtils.createElement(document, reportNode, "c");
    XmlUtils.setAttributeNode2(document, reportSections, "a0", "", true);

    Node headerSection = XmlUtils.createElement(document, reportSections, "h");
    XmlUtils.setAttributeNode2(document, headerSection, "f", formatMm(headerHeight), true);
    XmlUtils.setAttributeNode2(document, headerSection, "m", "HeaderSection", true);
    XmlUtils.createElement(document, headerSection, "p");
    // Each section's content container is kept in a field so sectionNode can route added items to
    // it.
    headerContent = XmlUtils.createElement(document, headerSection, "c");

    Node detailSection = XmlUtils.createElement(document, reportSections, "a");
    // Unlike the header and footer, the detail section height is a fixed 1mm; its items are placed
    // through the offsets from offsetForSection.
    XmlUtils.setAttributeNode2(document, detailSection, "f", "1mm", true);
    XmlUtils.setAttributeNode2(document, detailSection, "m", "ContentSection", true);

    XmlUtils.createElement(document, detailSection, "p");
    detailContent = XmlUtils.createElement(document, detailSection, "c");

    Node footerSection = XmlUtils.createElement(document, reportSections, "i");
    XmlUtils.setAttributeNode2(document, footerSection, "f", formatMm(footerHeight), true);
    XmlUtils.setAttributeNode2(document, footerSection, "m", "FooterSection", true);
    XmlUtils.createElement(document, footerSection, "p");
    footerContent = XmlUtils.createElement(document, footerSection, "c");

    Node reportStyles = XmlUtils.createElement(document, reportNode, "s");
    XmlUtils.setAttributeNode2(document, reportStyles, "a0", "", true);

    Node titleStyle = XmlUtils.createElement(document, reportStyles, "q");
    Node titleProps = XmlUtils.createElement(document, titleStyle, "p");
    Node titleSize = XmlUtils.createElement(document, titleProps, "g");
    XmlUtils.setAttributeNode2(document, titleSize, "h", formatMm(0f), true);
    XmlUtils.setAttributeNode2(document, titleSize, "p", formatMm(0f), true);
    Node titleItems = XmlUtils.createElement(document, titleStyle, "m");
    Node titleItem0 = XmlUtils.createElement(document, titleItems, "u");
    XmlUtils.setAttributeNode2(document, titleItem0, "v", "TextItemBase", true);
    Node titleItem1 = XmlUtils.createElement(document, titleItems, "u");
    XmlUtils.setAttributeNode2(document, titleItem1, "v", "HtmlTextBox", true);

    Node captionStyle = XmlUtils.createElement(document, reportStyles, "q");
    Node captionProps = XmlUtils.createElement(document, captionStyle, "p");
    XmlUtils.setBooleanAttr(document, captionProps, "y", true, true);

    // The caption style carries the base alignment, font name and size, and addText writes only
    // the attributes that differ from this base.
    XmlUtils.setAttributeNode2(document, captionProps, "t", alignmentName(DEFAULT_ALIGNMENT), true);
    Node captionFont = XmlUtils.createElement(document, captionProps, "b");
    XmlUtils.setAttributeNode2(document, captionFont, "m", getFontName(), true);
    // With the default size of 35 this writes 2.96mm (see formatFontSize).
    XmlUtils.setAttributeNode2(document, captionFont, "q", formatFontSize(Math.round(getFontSize())), true);
    XmlUtils.setBooleanAttr(document, captionFont, "b", false, true);
    XmlUtils.setBooleanAttr(document, captionFont, "g", false, true);
    XmlUtils.setBooleanAttr(document, captionFont, "w", false, true);

    Node captionItems = XmlUtils.createElement(document, captionStyle, "m");
    Node captionItem = XmlUtils.createElement(document, captionItems, "r");
    XmlUtils.setAttributeNode2(document, captionItem, "v", "ReportItemBase", true);
    XmlUtils.setAttributeNode2(document, captionItem, "s", "t", true);

    Node pageSettings = XmlUtils.createElement(document, reportNode, "j");
    XmlUtils.setAttributeNode2(document, pageSettings, "a0", "", true);
    Node pageSetting = XmlUtils.createElement(document, pageSettings, "j");
    // Page settings name A4 with all four margins at zero; the margins were already applied as
    // padding during layout.
    XmlUtils.setAttributeNode2(document, pageSetting, "n", "A4", true);
    Node pageMargins = XmlUtils.createElement(document, pageSetting, "e");
    Node marginValues = XmlUtils.createElement(document, pageMargins, "f");
    XmlUtils.setAttributeNode2(document, marginValues, "h", formatMm(0f), true);
    XmlUtils.setAttributeNode2(document, marginValues, "p", formatMm(0f), true);
    XmlUtils.setAttributeNode2(document, marginValues, "u", formatMm(0f), true);
    XmlUtils.setAttributeNode2(document, marginValues, "c", formatMm(0f), true);

    // Initialize all sections with empty text blocks.
    addText("", 0, new RectF(0, 0, 0, 0), null, SectionType.rsecHeader, TextAlignment.taDefault, Color.BLACK, Color.WHITE, getFontName());
    addText("", 0, new RectF(0, 0, 0, 0), null, SectionType.rsecDetail, TextAlignment.taDefault, Color.BLACK, Color.WHITE, getFontName());
    addText("", 0, new RectF(0, 0, 0, 0), null, SectionType.rsecFooter, TextAlignment.taDefault, Color.BLACK, Color.WHITE, getFontName());
  }

  /**
   * Any mode that orDefault does not map to a named case is written as Normal.
   */
  private static final String pictureSizeName(PictureSizeMode mode) {
    switch (PictureSizeMode.orDefault(mode)) {
      case psScaleProportional: return "ScaleProportional";
      case psCenter: return "Center";
      case psStretch: return "Stretch";
      case psAutoSize: return "AutoSize";
      default: return "Normal";
    }
  }

  /**
   * Scales the size by 0.8457143 before the millimetre conversion with two decimals: size 35 gives
   * 29.6, written as 2.96mm.
   */
  private static final String formatFontSize(int fontSize) {
    return formatMmWithPrecision(fontSize * 0.8457143F, 2);
  }

  private static final String formatMm(float value) {
    return formatMmWithPrecision(value, 1);
  }

  /**
   * Converts tenths of a millimetre to millimetres, so 2100 becomes 210.0mm with one decimal. A
   * nonzero value that rounds to zero is raised to the smallest step: 0.3 gives 0.1mm instead of
   * 0.0mm, and a negative value of that size also becomes the positive step.
   */
  private static final String formatMmWithPrecision(float value, int decimalPlaces) {
    double valueRounded = MathUtils.roundFloat(value / 10, decimalPlaces);
    if ((value != 0) && (valueRounded == 0)) {
      valueRounded = Math.pow(10, -decimalPlaces);
    }
    return MathUtils.formatDecimal(valueRounded, decimalPlaces) + "mm";
  }

  @Override
  protected final void addImage(Bitmap image, PointF positionMm, PointF sizeMm,
      SectionType section, PictureSizeMode sizeMode, boolean encryptIfPossible) {
    // The bitmap is JPEG-encoded at quality 50 into a string, so both image paths share the XML
    // writing in addImageData.
    String imageData = Base64Codec.encodeJpeg(image, 50);
    addImageData(imageData, positionMm, sizeMm, section, sizeMode, encryptIfPossible);
  }

  @Override
  protected final void addImageData(String imageData, PointF positionMm, PointF sizeMm,
      SectionType section, PictureSizeMode sizeMode, boolean encryptIfPossible) {
    Node sectionNode = sectionNode(section);
    Node imageNode = XmlUtils.createElement(document, sectionNode, "k");

    String encImgData;
    if (encryptIfPossible) {
      // Encrypt the image data.
      CipherConfig cryptoBuilder = new CipherConfig()
        .setKeySize(CipherConfig.KeySize.ks256)
        .setChainMode(CipherConfig.ChainMode.cmCBC)
        .setPadding(CipherConfig.PaddingMode.pmPKCS7)
        .setBase64(true)
        .setIncludeIv(true);
      encImgData = cryptoBuilder.encrypt(imageData, "REPLACE_WITH_BASE64_KEY",
        newImageIv());
    } else {
      encImgData = imageData;
    }
    // A null data string is written as empty; null position or size values default to 0.
    XmlUtils.setAttributeNode2(document, imageNode, "x", StringUtils.nullToEmpty(encImgData), true);
    XmlUtils.setAttributeNode2(document, imageNode, "h", formatMm(positionMm != null ? positionMm.x : 0), true);
    // The vertical position goes through offsetForSection, so detail images follow the page
    // stacking.
    XmlUtils.setAttributeNode2(document, imageNode, "u", formatMm(offsetForSection(positionMm != null ? positionMm.y : 0, section)), true);
    XmlUtils.setAttributeNode2(document, imageNode, "z", formatMm(sizeMm != null ? sizeMm.x : 0), true);
    XmlUtils.setAttributeNode2(document, imageNode, "f", formatMm(sizeMm != null ? sizeMm.y : 0), true);
    XmlUtils.setAttributeNode2(document, imageNode, "k", "image/jpeg", true);
    XmlUtils.setAttributeNode2(document, imageNode, "r", pictureSizeName(sizeMode), true);
    // Records whether encryption was requested for this image.
    XmlUtils.setBoolean(document, imageNode, "a1", encryptIfPossible);

    Node imageStyle = XmlUtils.createElement(document, imageNode, "p");
    XmlUtils.setAttributeNode2(document, imageStyle, "t", "Right", true);
    Node imageCss = XmlUtils.createElement(document, imageStyle, "p");
    XmlUtils.setAttributeNode2(document, imageCss, "o", "NoRepeat", true);
    XmlUtils.setAttributeNode2(document, imageCss, "k", "image/jpeg", true);
  }

  @Override
  protected final void addLine(PointF p1, PointF p2, int lineColor, int lineWidth, SectionType section) {
    // Handle degenerate cases.
    if (p1 == null) {
      p1 = new PointF(0, 0);
    }
    if (p2 == null) {
      p2 = new PointF(0, 0);
    }
    Point pageSize = getPageSize();
    // Both points are clamped into the page, and the caller's PointF objects are changed in place.
    p1.x = MathUtils.clampFloat(p1.x, 0, pageSize.x);
    p1.y = MathUtils.clampFloat(p1.y, 0, pageSize.y);
    p2.x = MathUtils.clampFloat(p2.x, 0, pageSize.x);
    p2.y = MathUtils.clampFloat(p2.y, 0, pageSize.y);
    float left, top, width, height;
    String lineOrientation;
    boolean isDiagonal = false;
    // Equal y values, including two identical points, take this branch and give a horizontal box
    // that is lineWidth high.
    if (p1.y == p2.y) { // Line spans in the horizontal direction
      // Standardize bounding box.
      left = p1.x;
      if (left > p2.x) {
        left = p2.x;
        width = p1.x - left;
      } else {
        width = p2.x - left;
      }
      top = p1.y;
      height = lineWidth;
      lineOrientation = "EW";
    } else {
      if (p1.x == p2.x) { // Line spans in the vertical direction
        // Standardize bounding box.
        top = p1.y;
        if (top > p2.y) {
          top = p2.y;
          height = p1.y - top;
        } else {
          height = p2.y - top;
        }
        left = p1.x;
        width = lineWidth;
        lineOrientation = "NS";
      } else {
        // Diagonal lines keep their bounding box and record a direction: (300,100) to (100,400) is
        // swapped to run left to right, and since the left point has the larger y, top is 100,
        // height 300 and the direction is NESW.
        isDiagonal = true;
        if (p1.x > p2.x) {
          // Order the points from left to right.
          PointF tmpPt = p1;
          p1 = p2;
          p2 = tmpPt;
        }
        left = p1.x;
        width = p2.x - left;
        if (p1.y <= p2.y) {
          top = p1.y;
          height = p2.y - top;
          lineOrientation = "NWSE";
        } else {
          top = p2.y;
          height = p1.y - top;
          lineOrientation = "NESW";
        }
      }
    }
    Node sectionNode = sectionNode(section);
    if (isDiagonal) {
      Node lineNode = XmlUtils.createElement(document, sectionNode, "n");
      XmlUtils.setAttributeNode2(document, lineNode, "z", formatMm(width), true);
      XmlUtils.setAttributeNode2(document, lineNode, "f", formatMm(height), true);
      XmlUtils.setAttributeNode2(document, lineNode, "h", formatMm(left), true);
      XmlUtils.setAttributeNode2(document, lineNode, "u", formatMm(offsetForSection(top, section)), true);

      Node lineStyle = XmlUtils.createElement(document, lineNode, "p");
      // The stroke width uses the same tenths-to-millimetre conversion as positions, so a
      // lineWidth of 5 is written as 0.5mm.
      XmlUtils.setAttributeNode2(document, lineStyle, "j", formatMm(lineWidth), true);
      XmlUtils.setAttributeNode2(document, lineStyle, "i", rgbString(lineColor), true);
      Node lineStroke = XmlUtils.createElement(document, lineNode, "o");
      Node lineStrokePattern = XmlUtils.createElement(document, lineStroke, "d");
      XmlUtils.setAttributeNode2(document, lineStrokePattern, "d", lineOrientation, true);
    } else {
      // Horizontal or vertical lines are drawn as empty text boxes filled with the line color.
      addText("", height, new RectF(left, top, left + width, top + height), null,
        section, TextAlignment.taDefault, Color.BLACK, lineColor, getFontName());
    }
  }

  @Override
  protected void addText(String text, float fontSizePt, RectF bounds, EnumSet<FontStyle> fontStyles,
      SectionType section, TextAlignment alignment, int foreColor, int backColor, String fontNameToUse) {
    // Validate text bounds.
    if (bounds == null) {
      return;
    }
    TextAlignment align = TextAlignment.orDefault(alignment);
    String font = StringUtils.isEmpty(fontNameToUse) ? getFontName() : fontNameToUse;
    // A null style set means normal text, so no bold, italic or underline flag is written.
    EnumSet<FontStyle> fontStyleSpec = (fontStyles == null) ? EnumUtil.toEnumSet(new FontStyle[]{FontStyle.fsNormal}) : fontStyles;
    float width = bounds.width();
    // Non-empty text boxes get one extra tenth of a millimetre of width; empty ones, such as line
    // boxes, keep their exact width.
    if (StringUtils.isNotEmpty(text)) {
      // Widen non-empty text boxes slightly.
      width++;
    }
    Node sectionNode = sectionNode(section);
    // Curly braces become parentheses, so the text {x} is stored as (x).
    String reportText = StringUtils.replaceLiteral(StringUtils.replaceLiteral(text, "{", "("), "}", ")");
    Node textNode = XmlUtils.createElement(document, sectionNode, "t");
    XmlUtils.setAttributeNode2(document, textNode, "z", formatMm(width), true);
    XmlUtils.setAttributeNode2(document, textNode, "f", formatMm(fontSizePt), true);
    XmlUtils.setAttribute(document, textNode, "h", formatMm(bounds.left));
    XmlUtils.setAttributeNode2(document, textNode, "u", formatMm(offsetForSection(bounds.top, section)), true);
    XmlUtils.setAttributeNode2(document, textNode, "x", StringUtils.nullToEmpty(reportText), true);
    XmlUtils.setBooleanAttr(document, textNode, "l", false, true);
    XmlUtils.setAttributeNode2(document, textNode, "s", "t", true);
    Node textStyle = XmlUtils.createElement(document, textNode, "p");
    boolean hasStyle = false;
    // Style attributes are written only where they differ from the defaults: base alignment, white
    // background and black text.
    if (align != DEFAULT_ALIGNMENT) {
      XmlUtils.setAttributeNode2(document, textStyle, "t", alignmentName(align), true);
      hasStyle = true;
    }
    if (backColor != Color.WHITE) {
      XmlUtils.setAttributeNode2(document, textStyle, "a", rgbString(backColor), true);
      hasStyle = true;
    }
    if (foreColor != Color.BLACK) {
      XmlUtils.setAttributeNode2(document, textStyle, "a2", rgbString(foreColor), true);
      hasStyle = true;
    }
    Node textFont = XmlUtils.createElement(document, textStyle, "b");
    boolean hasFont = false;
    // The font name is compared without case, so ARIAL matches Arial and is not written. The size
    // is compared exactly but rounded only when written, so 35.4 is written as 2.96mm.
    if (!StringUtils.equalsIgnoreCase(font, getFontName())) {
      XmlUtils.setAttributeNode2(document, textFont, "m", font, true);
      hasFont = true;
    }
    if (fontSizePt != getFontSize()) {
      XmlUtils.setAttributeNode2(document, textFont, "q", formatFontSize(Math.round(fontSizePt)), true);
      hasFont = true;
    }
    boolean isBold = fontStyleSpec.contains(FontStyle.fsBold);
    if (isBold) {
      XmlUtils.setBooleanAttr(document, textFont, "b", isBold, true);
      hasFont = true;
    }
    boolean isItalic = fontStyleSpec.contains(FontStyle.fsItalic);
    if (isItalic) {
      XmlUtils.setBooleanAttr(document, textFont, "g", isItalic, true);
      hasFont = true;
    }
    boolean isUnderline = fontStyleSpec.contains(FontStyle.fsUnderline);
    if (isUnderline) {
      XmlUtils.setBooleanAttr(document, textFont, "w", isUnderline, true);
      hasFont = true;
    }
    // Empty parts are pruned from the inside out: the font node goes if it got no attribute, then
    // the style node if it also got none, and finally the whole item if its text is empty as well.
    if (!hasFont) { // Remove the font element.
      XmlUtils.removeChild(textStyle, textFont);
      if (!hasStyle) { // Remove the style element.
        XmlUtils.removeChild(textNode, textStyle);
        if (StringUtils.isEmpty(reportText)) { // Remove the whole element.
          XmlUtils.removeChild(sectionNode, textNode);
        }
      }
    }
  }

  @Override
  public final LoadTask<TaskThread, Pair3<PdfDocument, PdfPage>, File> createWriter() {
    return new PdfLoader(this);
  }

  @Override
  protected final int getPageCount() {
    return pageNumber - 1;
  }

  @Override
  public final void layoutReport(ApiCaller apiCaller) throws InterruptedException {
    buildDocument();
    super.layoutReport(apiCaller);
  }

  /**
   * The returned source reads the builder's document field on each request, so it sees the
   * document from the latest layoutReport call, or null before the first one.
   */
  public final DocumentSources.SourceBase createDocumentSource() {
    return new DocumentSource(this);
  }

  private static final class DocumentSource extends DocumentSources.SourceBase {
    private final ReportXmlBuilder builder;

    private DocumentSource(ReportXmlBuilder builder) {
      this.builder = builder;
    }

    @Override
    protected final Document getDocument(AppContext context) {
      ReportXmlBuilder builder = this.builder;
      return (builder == null) ? null : builder.document;
    }

    @Override
    protected final boolean isDocumentShared() {
      return true;
    }
  }
}
