/*
 * Turns one parcel-backed record into a printed report. The record holds three text blocks,
 * insets, page, box, brush, image and layout styles, a title and a list of image URIs, all in
 * fields inherited from ParcelRecord. render fills one main table in a fixed order: a heading with
 * a logo, the title and date, a three-column text block grid, five titled style sections, an
 * insets table and two footnotes. It then appends one stretched bitmap table for each image that
 * loads. Each add* helper opens a nested table with makeSpacedElement, which gets one float per
 * column, and then emits exactly that many cells per row. One shared instance is kept through the
 * static getInstance, resetInstance and setInstance methods.
 */
package app.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import dordetia.ApiCaller;
import resources2.StringIds;
import app.layout.EmptyCell;
import app.layout.ReportBuilderBase;
import app.layout.StyledElement;
import app.layout.Table;
import app.model.parcel.ParcelRecord;
import app.model.parcel.Score;
import app.render.BorderType;
import app.render.FontStyle;
import app.render.PictureSizeMode;
import creator.ReportCreator;
import app.settings.SettingsProvider;
import app.util.AppContext;
import app.util.Assertions;
import app.util2.StringUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public final class Collage extends ParcelRecord<TextBlock, Insets, PageStyle, BoxStyle, BrushStyle, ImageStyle, LayoutStyle> implements ReportCreator {

    /**
     * The mappers follow the order of the type parameters: TextBlock, Insets, PageStyle, BoxStyle,
     * BrushStyle, ImageStyle, LayoutStyle.
     */
    private Collage(final Parcel source) {
        super(source, TextBlock.CREATOR, Insets.CREATOR, PageStyle.CREATOR, BoxStyle.CREATOR, BrushStyle.CREATOR,
                ImageStyle.CREATOR, LayoutStyle.CREATOR);
    }

    /**
     * getInstance calls this when no shared record exists; it delegates to the Parcel constructor
     * with null.
     */
    private Collage() {
        this(null);
    }

    /**
     * Builds a six-column row: a blank cell, the bold title label, the record title, a blank cell,
     * the bold date label and today's date.
     */
    private final void addDateRow(final Context context, final Table table) {
        // this table section shows the heading and current date
        final Table row = table.makeSpacedElement(3.0F, 1.0F, 3.0F, 1.0F, 1.0F, 1.0F);
        row.removeRowLimit();
        row.setBorderWidth(2, BorderType.btNone);
        row.setHeaderRows(0);
        row.makeTextElementFromString("");
        row.makeTextFromResource(context, StringIds.titleLabel).getStyle().setStyleFlags(FontStyle.fsBold);
        row.makeTextElementFromString(getTitle()).setMaxLines(-986896);
        row.makeTextElementFromString("");
        row.makeTextFromResource(context, StringIds.dateLabel).getStyle().setStyleFlags(FontStyle.fsBold);
        final Calendar calendar = Calendar.getInstance();
        // The date comes from the device clock at render time. It is formatted as two-digit day,
        // month and year separated by dots, using the default locale.
        row.makeTextElementFromString((new SimpleDateFormat("dd.MM.yy")).format(calendar.getTime())).
                setMaxLines(-986896);
    }

    /**
     * Emits four cells in order: a clipped label from resource currentId, then the three strings.
     * This fills exactly one row of a four-column table such as the one in addFlagRow.
     */
    private final void addTripleRow(final Table table, final Context context, final int currentId, final String primary_info,
                                    final String secondary_info, final String tertiary_info) {
        // this table section shows heading followed by primary, secondary and tertiary info rows
        table.makeTextFromResource(context, currentId).setClipped(true);
        table.makeTextElementFromString(primary_info).setMaxLines(-986896);
        table.makeTextElementFromString(secondary_info).setMaxLines(-986896);
        table.makeTextElementFromString(tertiary_info).setMaxLines(-986896);
    }

    /**
     * Emits a label cell from the resource id and then a value cell, which fills one row of a
     * two-column table.
     */
    private final void addTextRow(final Table table, final Context context, final int currentId, final String info) {
        // this table section shows heading followed by primary info row
        table.makeTextFromResource(context, currentId);
        table.makeTextElementFromString(info).setMaxLines(-986896);
    }

    /**
     * Builds a two-column heading: the report heading text next to a drawable. The bold flag and
     * text size 125 are set on the row's style, so they apply to the whole row. When there is no
     * sheet cache, 0 is passed as the drawable id instead of the cached PDF logo type.
     */
    private final void addHeaderRow(final Context context, final Table table, final Score sheetCache) {
        // this table section shows the report heading and a drawable
        final Table row = table.makeSpacedElement(8.0F, 1.0F);
        row.makeTextFromResource(context, StringIds.reportHeading);
        row.getStyle().setTextSize(125.0F);
        row.getStyle().setStyleFlags(FontStyle.fsBold);
        row.makeDrawable(context, sheetCache != null ? sheetCache.getPdfLogoType() : 0);
    }

    /**
     * Adds one cell made of two text pieces: the hint first, then the tag line and suffix joined
     * with a single space.
     */
    private final static void addLengthRow(final Table table, final TextBlock details) {
        // this cell shows the hint followed by the tag line and suffix
        final String length = StringUtils.join(" ", details.getTagLine(), details.getSuffix());
        final EmptyCell cell = table.makeTextElement();
        cell.addText(details.getHint(), false);
        cell.addText(length, false);
        cell.setMaxLines(-986896);
    }

    /**
     * Mirrors addLengthRow: the footer and header joined by a space form the first piece, and the
     * title forms the second.
     */
    private final static void addWidthRow(final Table table, final TextBlock details) {
        // this cell shows the footer and header followed by the title
        final String length = StringUtils.join(" ", details.getFooter(), details.getHeader());
        final EmptyCell cell = table.makeTextElement();
        cell.addText(length, false);
        cell.addText(details.getTitle(), false);
        cell.setMaxLines(-986896);
    }

    /**
     * Adds four label and value rows of page style data, with the first row marked as the header.
     * Stroke width goes through formatInt, and opacity goes through formatDouble with precision
     * argument 3.
     */
    private final void addStatsRow(final Context context, final Table table) {
        // this table section shows the page style values
        final Table row = table.makeSpacedElement(2.0F, 2.0F);
        row.removeRowLimit();
        row.setBorderWidth(2, BorderType.btAll);
        row.setHeaderRows(1);
        addTextRow(row, context, StringIds.fillLabel, details.getFill().getLabel(context));
        addTextRow(row, context, StringIds.strokeWidthLabel, StringUtils.formatInt(details.getStrokeWidth()));
        addTextRow(row, context, StringIds.opacityLabel, StringUtils.formatDouble(details.getOpacity(), 3));
        addTextRow(row, context, StringIds.shapeLabel, details.getShape().getLabel(context));
    }

    /**
     * Adds a single-column bold row holding the resource text for the given id. render places one
     * of these before each of the five style sections.
     */
    private final void addSectionTitle(final Context context, final Table table, final int currentId) {
        // this table section shows a bold section title
        final Table row = table.makeSpacedElement(2.0F);
        row.removeRowLimit();
        row.setBorderWidth(2, BorderType.btAll);
        row.setHeaderRows(0);
        row.getStyle().setStyleFlags(FontStyle.fsBold);
        row.makeTextFromResource(context, currentId);
    }

    /**
     * Adds six rows of box style values, with the first row marked as the header. Background and
     * border are printed with toString, align and font use their context labels, and spacing is
     * formatted with precision argument 2.
     */
    private final void addPersonRow(final Context context, final Table table) {
        // this table section shows the box style values
        final Table row = table.makeSpacedElement(2.0F, 2.0F);
        row.removeRowLimit();
        row.setBorderWidth(2, BorderType.btAll);
        row.setHeaderRows(1);
        addTextRow(row, context, StringIds.backgroundLabel, infoDetails.getBackground().toString());
        addTextRow(row, context, StringIds.borderLabel, infoDetails.getBorder().toString());
        addTextRow(row, context, StringIds.alignLabel, infoDetails.getAlign().getLabel(context));
        addTextRow(row, context, StringIds.fontLabel, infoDetails.getFont().getLabel(context));
        addTextRow(row, context, StringIds.spacingLabel, StringUtils.formatDouble(infoDetails.getSpacing(), 2));
        addTextRow(row, context, StringIds.paddingLabel, StringUtils.formatInt(infoDetails.getPadding()));
    }

    /**
     * Adds two rows from the image style: the label value under the first-choice text and the icon
     * value under the second-choice text.
     */
    private final void addNameRow(final Context context, final Table table) {
        // this table section shows the image style values
        final Table row = table.makeSpacedElement(2.0F, 2.0F);
        row.removeRowLimit();
        row.setBorderWidth(2, BorderType.btAll);
        row.setHeaderRows(0);
        addTextRow(row, context, StringIds.firstChoiceLabel, innerDetails.getLabel().getLabel(context));
        addTextRow(row, context, StringIds.secondChoiceLabel, innerDetails.getIcon().getLabel(context));
    }

    /**
     * Builds a four-column grid with the primary, secondary and tertiary text blocks as columns in
     * that order. Every row emits four cells, one label followed by one call per block. After the
     * heading row come the width row, the length row and three triple rows (note, caption,
     * subtitle).
     */
    private final void addFlagRow(final Context context, final Table table) {
        // this table section shows the three text blocks side by side
        final Table row = table.makeSpacedElement(2.0F, 2.0F, 2.0F, 2.0F);
        row.removeRowLimit();
        row.setBorderWidth(2, BorderType.btAll);
        row.setHeaderRows(0);
        // This empty clipped corner cell sits above the row labels so the three column headings
        // line up with the three block columns.
        row.makeTextElement().setClipped(true);
        row.makeTextFromResource(context, StringIds.firstColumnHeader);
        row.makeTextFromResource(context, StringIds.secondColumnHeader);
        row.makeTextFromResource(context, StringIds.thirdColumnHeader);
        row.makeTextFromResource(context, StringIds.widthRowLabel).setClipped(true);
        addWidthRow(row, primary);
        addWidthRow(row, secondary);
        addWidthRow(row, tertiary);
        row.makeTextFromResource(context, StringIds.lengthRowLabel).setClipped(true);
        addLengthRow(row, primary);
        addLengthRow(row, secondary);
        addLengthRow(row, tertiary);
        addTripleRow(row, context, StringIds.noteRowLabel, primary.getNote(), secondary.getNote(), tertiary.getNote());
        addTripleRow(row, context, StringIds.captionRowLabel, primary.getCaption(), secondary.getCaption(), tertiary.getCaption());
        addTripleRow(row, context, StringIds.subtitleRowLabel, primary.getSubtitle(), secondary.getSubtitle(), tertiary.getSubtitle());
    }

    /**
     * Adds the colour row and then the brush row, reusing the first and second choice labels that
     * the image section also uses.
     */
    private final void addPairRow(final Context context, final Table table) {
        // this table section shows the brush style values
        final Table row = table.makeSpacedElement(2.0F, 2.0F);
        row.removeRowLimit();
        row.setBorderWidth(2, BorderType.btAll);
        row.setHeaderRows(0);
        addTextRow(row, context, StringIds.firstChoiceLabel, personDetails.getColor().getLabel(context));
        addTextRow(row, context, StringIds.secondChoiceLabel, personDetails.getBrush().getLabel(context));
    }

    /**
     * Adds six rows of layout style values, each printed through its context label.
     */
    private final void addDetailRow(final Context context, final Table table) {
        // this table section shows layout details
        final Table row = table.makeSpacedElement(2.0F, 2.0F);
        row.removeRowLimit();
        row.setBorderWidth(2, BorderType.btAll);
        row.setHeaderRows(0);
        addTextRow(row, context, StringIds.marginsLabel, shortDetails.getMargins().getLabel(context));
        addTextRow(row, context, StringIds.frameLabel, shortDetails.getFrame().getLabel(context));
        addTextRow(row, context, StringIds.textStyleLabel, shortDetails.getTextStyle().getLabel(context));
        addTextRow(row, context, StringIds.borderStyleLabel, shortDetails.getBorderStyle().getLabel(context));
        addTextRow(row, context, StringIds.shadowLabel, shortDetails.getShadow().getLabel(context));
        addTextRow(row, context, StringIds.effectsLabel, shortDetails.getEffects().getLabel(context));
    }

    /**
     * Adds an explicit name and value heading row as the header, then eight integer rows in this
     * order: left, width, offset X, top, offset Y, height, right, bottom. This section does not
     * call removeRowLimit, unlike the other sections.
     */
    private final void addOptionRow(final Context context, final Table table) {
        // this table section shows insets
        final Table row = table.makeSpacedElement(2.0F, 2.0F);
        row.setBorderWidth(2, BorderType.btAll);
        row.setHeaderRows(1);
        row.makeTextFromResource(context, StringIds.insetsNameHeader);
        row.makeTextFromResource(context, StringIds.insetsValueHeader);
        addTextRow(row, context, StringIds.leftLabel, StringUtils.formatInt(taps.getLeft()));
        addTextRow(row, context, StringIds.widthLabel, StringUtils.formatInt(taps.getWidth()));
        addTextRow(row, context, StringIds.offsetXLabel, StringUtils.formatInt(taps.getOffsetX()));
        addTextRow(row, context, StringIds.topLabel, StringUtils.formatInt(taps.getTop()));
        addTextRow(row, context, StringIds.offsetYLabel, StringUtils.formatInt(taps.getOffsetY()));
        addTextRow(row, context, StringIds.heightLabel, StringUtils.formatInt(taps.getHeight()));
        addTextRow(row, context, StringIds.rightLabel, StringUtils.formatInt(taps.getRight()));
        addTextRow(row, context, StringIds.bottomLabel, StringUtils.formatInt(taps.getBottom()));
    }

    @Override
    public final void render(final ApiCaller caller, final AppContext contextProvider,
                             final ReportBuilderBase targetBuilder) throws InterruptedException {
        // The sheet cache read from settings only decides which logo addHeaderRow draws.
        final Context appContext = contextProvider.getAppContext();
        final Score sheetCache = SettingsProvider.getSheetCache(contextProvider);
        final StyledElement container = targetBuilder.getLayout();
        final Table mainTable = container.makeEmptyElement();
        mainTable.setVisible(true);
        // The 7.0 padding applies to the main table that holds every text section. The bitmap
        // tables added later are separate elements of the container.
        mainTable.setPadding(7.0F);
        addHeaderRow(appContext, mainTable, sheetCache);
        // Empty text cells act as spacers between the groups of sections.
        mainTable.makeTextElementFromString("");
        addDateRow(appContext, mainTable);
        mainTable.makeTextElementFromString("");
        addFlagRow(appContext, mainTable);
        mainTable.makeTextElementFromString("");
        addSectionTitle(appContext, mainTable, StringIds.statsSectionTitle);
        addStatsRow(appContext, mainTable);
        addSectionTitle(appContext, mainTable, StringIds.personSectionTitle);
        addPersonRow(appContext, mainTable);
        addSectionTitle(appContext, mainTable, StringIds.pairSectionTitle);
        addPairRow(appContext, mainTable);
        addSectionTitle(appContext, mainTable, StringIds.nameSectionTitle);
        addNameRow(appContext, mainTable);
        addSectionTitle(appContext, mainTable, StringIds.detailSectionTitle);
        addDetailRow(appContext, mainTable);
        mainTable.makeTextElementFromString("");
        mainTable.makeTextFromResource(appContext, StringIds.insetsTitle).getStyle()
                .setStyleFlags(FontStyle.fsBold);
        addOptionRow(appContext, mainTable);
        // This spacer is enlarged to size 75 before the two footnotes, which are set small at size
        // 29.
        mainTable.makeTextElementFromString("").getStyle().setTextSize(75.0F);
        mainTable.makeTextFromResource(appContext, StringIds.firstFootnote).getStyle().setTextSize(29.0F);
        mainTable.makeTextFromResource(appContext, StringIds.secondFootnote).getStyle().setTextSize(29.0F);
        // This is the only interruption check in render. It runs after the whole text part is
        // built and before any image is loaded.
        caller.checkInterrupted();
        // Null URIs are skipped. An image that throws IOException while loading is passed to
        // Assertions.expectFlag and then skipped, so the remaining URIs still get processed. Each
        // bitmap that loads gets its own table in the container, outside the main table, and is
        // stretched to fit.
        for (final Uri enclosure : uris) {
            if (enclosure != null) {
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(appContext.getContentResolver(), enclosure);
                } catch (final IOException exc) {
                    Assertions.expectFlag(this, exc, true);
                }
                if (bitmap != null) {
                    final Table enclosureTable = container.makeEmptyElement();
                    enclosureTable.setVisible(true);
                    enclosureTable.makeBitmapElement(bitmap).setScaleMode(PictureSizeMode.psStretch);
                }
            }
        }
    }

    /**
     * This is the shared record used by the static accessors. It is null until the first
     * getInstance call and again after resetInstance clears it.
     */
    private static Collage instance;

    /**
     * Clears the current record and returns a new one built by getInstance.
     */
    public static final Collage resetInstance() {
        instance = null;
        return getInstance();
    }

    /**
     * Creates the record on the first call. Later calls return the same object until resetInstance
     * or setInstance replaces it.
     */
    public static final Collage getInstance() {
        if (instance == null) {
            instance = new Collage();
        }
        return instance;
    }

    /**
     * Replaces the shared record, for example with one restored through CREATOR. Passing null
     * makes the next getInstance call build a new record.
     */
    public static final void setInstance(final Collage collage) {
        instance = collage;
    }

    /**
     * This is the Parcelable creator Android uses to rebuild a Collage from a Parcel through the
     * private constructor.
     */
    public final static Parcelable.Creator<Collage> CREATOR = new Parcelable.Creator<Collage>() {
        @Override
        public final Collage createFromParcel(final Parcel source) {
            return new Collage(source);
        }

        @Override
        public final Collage[] newArray(final int size) {
            return new Collage[size];
        }
    };

    public final PageStyle getStyle() {
        return details;
    }

    /**
     * addDateRow prints this title.
     */
    public final String getTitle() {
        return tag;
    }

    public final BoxStyle getBoxStyle() {
        return infoDetails;
    }

    public final ImageStyle getImageStyle() {
        return innerDetails;
    }

    /**
     * getHeader returns the primary block, getSubheader the secondary and getFooter the tertiary.
     * This matches the column order that addFlagRow prints.
     */
    public final TextBlock getHeader() {
        return primary;
    }

    public final TextBlock getFooter() {
        return tertiary;
    }

    public final TextBlock getSubheader() {
        return secondary;
    }

    /**
     * Returns the list field itself, so changes made through it affect what render iterates over.
     */
    public final ArrayList<Uri> getImages() {
        return uris;
    }

    public final BrushStyle getBrushStyle() {
        return personDetails;
    }

    public final LayoutStyle getLayoutStyle() {
        return shortDetails;
    }

    public final Insets getInsets() {
        return taps;
    }

    /**
     * The title passes through StringUtils.nullToEmpty before it is stored.
     */
    public final void setTitle(final String title) {
        this.tag = StringUtils.nullToEmpty(title);
    }

    /**
     * Stores the given list reference as is. render skips null entries in it.
     */
    public final void setImages(final ArrayList<Uri> list) {
        this.uris = list;
    }
}
