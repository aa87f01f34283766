/*
 * Lays out a service order as a document: one content table of text sections, then one element for
 * each photo that can be loaded. The getters expose the six typed parts inherited from
 * ServiceOrder under report names, and the sections read the data through them. render adds
 * sections in a fixed order, separated by empty text lines: score header, title, info block,
 * description and measures, a divider, signature, buttons with flags and counts, date stamp with
 * footer, and closing text. One builder is kept in a static field; createNew or setInstance
 * replaces it, and getInstance creates it lazily. Rows share helpers that underline values with a
 * bottom border.
 */
package app.pagesetup;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import app.building.BuildingType;
import app.collage.TextBlock;
import app.layout.ReportBuilderBase;
import app.layout.StyledElement;
import app.layout.Table;
import app.layout.TextStyle;
import app.model.parcel.Score;
import app.model2.ServiceOrder;
import app.util.AppContext;
import app.util.Assertions;

import dordetia.ApiCaller;

import app.render.BorderType;
import creator.ReportCreator;

import app.settings.SettingsProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import static app.util2.StringUtils.formatDouble;
import static app.util2.StringUtils.formatInt;
import static app.util2.StringUtils.getResourceStringDefault;
import static app.util2.StringUtils.nullToEmpty;
import static app.render.BorderType.btAll;
import static app.render.BorderType.btBottom;
import static app.render.BorderType.btLeft;
import static app.render.BorderType.btNone;
import static app.render.FontStyle.fsBold;
import static app.render.PictureSizeMode.psStretch;
import static app.render.TextAlignment.taCenter;
import static resources2.StringIds.*;

// The ReportBuilder lays out a service order as a report document, followed by its photos.
// makeTextElementFromString with an empty string is just a suitable line break element.

public final class ReportBuilder extends ServiceOrder<ReportTexts,ReportInfo,TextBlock,ReportSummary,PageSettings,ReportDetails>
        implements ReportCreator
{
    /**
     * Layout constants shared by all sections. defaultSpan is the usual border width and lineSpan
     * the heavier divider. The four font sizes go from the score title down to the footer.
     * spacing, topOffset and bottomSpacing are paddings.
     */
    private static int defaultSpan=2,largeFontSize=100,mediumFontSize=75,smallFontSize=50,tinyFontSize=40,
            spacing=7,topOffset=0,bottomSpacing=30,lineSpan=5;
    /**
     * Shared builder returned by getInstance; every caller sees the same object until createNew or
     * setInstance replaces it.
     */
    private static ReportBuilder instance;

    /**
     * Parcel factory that rebuilds a builder through the parcel constructor, so the parts come
     * back through the same creators.
     */
    public static final Parcelable.Creator<ReportBuilder> CREATOR=new Parcelable.Creator<ReportBuilder>()
    {
        @Override public ReportBuilder createFromParcel(Parcel source) {return new ReportBuilder(source);}

        @Override public ReportBuilder[] newArray(int size) {return new ReportBuilder[size];}
    };

    /**
     * Fresh builder for getInstance, handing null to the parcel constructor in place of a parcel.
     */
    private ReportBuilder() {this(null);}

    private ReportBuilder(Parcel source) {
        // The part factories are passed in the order of the type parameters: texts, info, text
        // block, summary, page settings, details.
        super(source,ReportTexts.creator,ReportInfo.creator,TextBlock.CREATOR,ReportSummary.creator,PageSettings.CREATOR,ReportDetails.creator);}

    public static ReportBuilder createNew() {
        // Dropping the old builder first makes getInstance build a new empty one.
        instance=null;
        return getInstance();
    }

    public static ReportBuilder getInstance()
    {
        if (instance==null) instance=new ReportBuilder();
        return instance;
    }

    public static void setInstance(ReportBuilder builder) {
        instance=builder;}

    /**
     * Bottom-only border at the default width, used as the underline beneath entered values.
     */
    private void applyBottomBorder(Table table) {table.setBorderWidth(defaultSpan,btBottom);}

    // Summary getters and setters
    //<editor-fold desc="">
    public ReportSummary getSummary() {
        return extractionPoints;
    }

    public ReportTexts getHeader() {
        return customer;
    }

    public TextBlock getContact() { return company; }

    public PageSettings getDescription() { return objectDetails;}

    public ReportDetails getStatus() { return houseConnectionDetails;}

    public ReportInfo getVehicle() { return object;}

    public String getTitle() { return note;}

    public ArrayList<Uri> getPhotos() { return photos;}

    public void setTitle(String title) {
        // A null title is stored as empty text, so the title entry still gets a string.
        note=nullToEmpty(title);
    }

    public void setPhotos(ArrayList<Uri> photos) {
        this.photos = photos;
    }

    /**
     * The order of calls here is the order of the output. Photos are added straight to the layout
     * rather than to content, so each one follows the text table as its own element.
     */
    @Override public void render(ApiCaller target, AppContext context, ReportBuilderBase myBuilder) throws InterruptedException
    {
        Context activity=context.getAppContext();
        // The cached sheet may be null; addScoreHeader then asks for logo type 0.
        Score sheet=SettingsProvider.getSheetCache(context);
        StyledElement layout = myBuilder.getLayout();

        Table content=layout.makeEmptyElement();
        content.setVisible(true);
        // Padding of 14 around the whole content table; nested sections add their own borders
        // inside it.
        content.setPadding(14);
        addScoreHeader(activity,content,sheet);
        content.makeTextElementFromString("");
        addTitle(activity,content);
        content.makeTextElementFromString("");
        addInfoBlock(activity,content);
        content.makeTextElementFromString("");
        addSecondPageSections(activity,content);
        // A separate empty child with the heavier lineSpan bottom border divides the description
        // and measures from the signature, and it holds one blank line.
        Table end=content.makeEmptyElement();
        end.setBorderWidth(lineSpan,btBottom);
        end.makeTextElementFromString("");
        addSignature(activity,content);
        content.makeTextElementFromString("");
        addFirstPageSections(activity,content);
        addThirdPageSections(activity,content);

        // The closing text is centred and is the last element of the content table.
        content.makeTextFromResource(activity,closingText).setAlignment(taCenter);

        // This is the only interruption check. It comes after the text layout and before any photo
        // is decoded; the loop below does not check again.
        target.checkInterrupted();

        // Null URIs are skipped; the rest are decoded in list order.
        for (Uri uri:photos) if (uri!=null)
        {
            Bitmap bitmap = null;
            try {
                // Decodes the full image through the content resolver. An IOException is reported
                // to Assertions.expectFlag and leaves bitmap null, so that photo is left out.
                bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
            } catch (IOException ex) {
                Assertions.expectFlag(this, ex, true);
            }
            if (bitmap != null) {
                // Each photo gets its own visible table holding one bitmap stretched to fill it.
                Table photo=layout.makeEmptyElement();
                photo.setVisible(true);
                photo.makeBitmapElement(bitmap).setScaleMode(psStretch);
            }
        }
    }
    //</editor-fold>

    // Actual sections
    //<editor-fold desc="">

    // uppermost score header
    private void addScoreHeader(Context context,Table container,Score sheet)
    {
        // Score title and logo share one spaced element; the text size and bold flags are set on
        // the element style after the title is added.
        Table element=container.makeSpacedElement(8,1);
        element.makeTextFromResource(context,scoreTitle);
        element.getStyle().setTextSize(largeFontSize);
        element.getStyle().setStyleFlags(fsBold);
        element.makeDrawable(context,sheet!=null ? sheet.getPdfLogoType() : 0);
    }

    // case/request title block
    private void addTitle(Context context,Table container)
    {
        // A bold label, then an underlined entry holding the title, both at the medium size set on
        // the element style.
        Table element=container.makeSpacedElement(9,11,20);
        element.removeRowLimit();
        element.setBorderWidth(defaultSpan,btNone);
        element.getStyle().setTextSize(mediumFontSize);
        element.makeTextFromResource(context,titleLabel).getStyle().setStyleFlags(fsBold);
        Table entry=element.makeEmptyElement();
        applyBottomBorder(entry);
        entry.makeTextElementFromString(getTitle());
    }

    // first customer/contact block
    private void addInfoBlock(Context context,Table container)
    {
        // Detail rows sit in one section bordered on all sides at the default width; the row limit
        // is removed before the fourteen rows are added.
        Table section=container.makeSpacedElement(1,1);
        section.removeRowLimit();
        section.setBorderWidth(defaultSpan,btAll);

        // insert customer values
        addDetailRows(context,section);
    }

    private void addDetailRows(Context context,Table container)
    {
        // A true flag bolds both label and value; only the customer name, company and owner rows
        // use it. Combined values join two parts with a single space, so first name A and last
        // name B print as "A B".
        addRow(container,context,customerNameLabel,getHeader().getFirstName()+" "+getHeader().getLastName(),true);
        addRow(container,context,companyLabel,getContact().getTitle(),true);
        addRow(container,context,streetLabel,getHeader().getCity(),false);
        addRow(container,context,contactNameLabel,getContact().getFooter()+" "+getContact().getHeader(),false);
        addRow(container,context,placeLabel,getHeader().getStreet()+" "+getHeader().getPhone(),false);
        addRow(container,context,streetLabel,getContact().getHint(),false);
        addRow(container,context,notesLabel,getHeader().getNotes(),false);
        addRow(container,context,placeLabel,getContact().getTagLine()+" "+getContact().getSuffix(),false);
        addRow(container,context,ownerLabel,getVehicle().getOwner(),true);
        addRow(container,context,notesLabel,getContact().getNote(),false);
        addRow(container,context,streetLabel,getVehicle().getModel(),false);
        addRow(container,context,captionLabel,getContact().getCaption(),false);
        addRow(container,context,placeLabel,getVehicle().getRegistration()+" "+getVehicle().getDate(),false);
        addRow(container,context,subtitleLabel,getContact().getSubtitle(),false);
    }

    // count block
    private void addSummaryRows(Context context,Table container)
    {
        // Counts print as formatted integers in a box with only a left border; completion prints
        // as the yes or no string.
        Table box=container.makeSpacedElement(5,4);
        box.removeRowLimit();
        box.setBorders(btLeft);

        addLabelledText(box,context,totalLabel,formatInt(getSummary().getTotal()),"");
        addLabelledText(box,context,photoCountLabel,formatInt(getSummary().getPhotoCount()),"");
        addLabelledText(box,context,labourLabel,formatInt(getSummary().getLabour()),"");
        addLabelledText(box,context,repairCountLabel,formatInt(getSummary().getRepairCount()),"");
        addLabelledText(box,context,partsLabel,formatInt(getSummary().getParts()),"");
        addLabelledText(box,context,damageCountLabel,formatInt(getSummary().getDamageCount()),"");
        addLabelledText(box,context,extrasLabel,formatInt(getSummary().getExtras()),"");
        boolean flag=getSummary().isComplete();
        // Picks the yes or no resource, with null as the default passed to
        // getResourceStringDefault.
        addLabelledText(box,context,completeLabel,getResourceStringDefault(context,flag ? yesText : noText,null),"");
    }

    // flags block
    private void addFlagRows(Context context,Table container)
    {
        // Inspector and damage type print through toString, repair type through its context label,
        // and the urgent and approved flags as yes or no.
        Table box=container.makeSpacedElement(5,4);
        box.removeRowLimit();

        boolean flag;
        addLabelledText(box,context,inspectorLabel,getStatus().getInspector().toString(),"");
        // The unit is appended straight after the number, so a mileage of 120 prints as "120 bar".
        addLabelledText(box,context,mileageLabel,formatInt(getStatus().getMileage())," bar");
        addLabelledText(box,context,damageTypeLabel,getStatus().getDamageType().toString(),"");
        addLabelledText(box,context,repairTypeLabel,getStatus().getRepairType().getLabel(context),"");
        flag=getStatus().isUrgent(); addLabelledText(box,context,urgentLabel,getResourceStringDefault(context,flag ? yesText : noText,null),"");
        flag=getStatus().isApproved(); addLabelledText(box,context,approvedLabel,getResourceStringDefault(context,flag ? yesText : noText,null),"");
    }

    // large signature block
    private void addSignature(Context context,Table container)
    {
        // Signature block with a heavy bottom border: a bold title cell above a section padded by
        // topOffset and bottomSpacing.
        Table container1=container.makeSpacedElement(7,1,1,1);
        container1.removeRowLimit();
        container1.setBorderWidth(lineSpan,btBottom);

        StyledElement container2=container1.makeEmptyElement();
        container2.makeTextFromResource(context,signatureTitle).getStyle().setStyleFlags(fsBold);

        Table signSection=container1.makeEmptyElement();
        signSection.setPaddingHV(topOffset,bottomSpacing);

        // A flagged status adds a small note of size 30 under the title and puts the flagged text
        // in the section; otherwise the section holds the no text.
        if (getStatus().isFlagged())
        {
            container2.makeTextFromResource(context,flaggedNote).getStyle().setTextSize(30.0F);
            signSection.makeTextFromResource(context,flaggedText);
        }
        else signSection.makeTextFromResource(context,noText);
    }

    /**
     * Footer row: two blank elements, then a box bordered on all sides holding three bold, centred
     * lines at the tiny font size with spacing padding.
     */
    private void addFooter(Context context,Table target)
    {
        Table row1=target.makeEmptyElement();
        row1.setBorders(btNone);
        row1.makeTextElementFromString("");

        row1.makeTextElementFromString("");

        Table container1=row1.makeEmptyElement();
        container1.setBorders(btAll);

        Table container2=container1.makeEmptyElement();
        container2.setBorders(btNone);
        container2.getStyle().setTextSize(tinyFontSize);
        container2.setPadding2(spacing);
        container2.setAlignment(taCenter);
        container2.makeTextFromResource(context,footerLine1).getStyle().setStyleFlags(fsBold);
        container2.makeTextFromResource(context,footerLine2).getStyle().setStyleFlags(fsBold);
        container2.makeTextFromResource(context,footerLine3).getStyle().setStyleFlags(fsBold);
    }

    /**
     * Buttons, flag rows and summary rows, in that order, in one borderless section.
     */
    private void addFirstPageSections(Context context,Table container2)
    {
        Table page1=container2.makeSpacedElement(1,1);
        page1.removeRowLimit();
        page1.setBorderWidth(defaultSpan,btNone);

        addNavButtons(context,page1);
        addFlagRows(context,page1);
        addSummaryRows(context,page1);
    }

    /**
     * Description rows followed by measure rows in one borderless section.
     */
    private void addSecondPageSections(Context context,Table container)
    {
        Table page2=container.makeSpacedElement(1,1);
        page2.removeRowLimit();
        page2.setBorderWidth(defaultSpan,btNone);

        addDescriptionRows(context,page2);
        addMeasureRows(context,page2);
    }

    /**
     * The date stamp sits in a cell bordered on all sides, followed by the footer.
     */
    private void addThirdPageSections(Context activity,Table container)
    {
        Table page3=container.makeSpacedElement(1,1);
        page3.removeRowLimit();
        page3.setBorderWidth(defaultSpan,btNone);

        Table cell=page3.makeEmptyElement();
        cell.setBorderWidth(defaultSpan,btAll);
        addDateStamp(activity,cell);

        addFooter(activity,page3);
    }

    private void addNavButtons(Context activity,Table page)
    {
        addButton(page,btNone,activity,firstSectionTitle);
        // Only the second button has a left border, which separates it from the first.
        addButton(page,btLeft,activity,secondSectionTitle);
    }

    private void addDescriptionRows(Context context,Table container)
    {
        Table box=container.makeSpacedElement(5,4);
        box.setBorderWidth(defaultSpan,btNone);

        // The building type label always comes first, before any margin row.
        addLabelledText(box,context,paperLabel,getDescription().getPaper().getLabel(context),"");
        int id;
        String value;
        // Only apartment houses, hospitals and hotels add a row, their right, bottom and left
        // margin, as UsageSheet offers them. Any other type adds none.
        if (getDescription().getPaper()==BuildingType.oApartmentHouse)
        {
            id=rightMarginLabel; value=getDescription().describeRightMargin();
            addLabelledText(box,context,id,value,"");
        }
        else if (getDescription().getPaper()==BuildingType.oHospital)
        {
            id=bottomMarginLabel; value=getDescription().describeBottomMargin();
            addLabelledText(box,context,id,value,"");
        }
        else if (getDescription().getPaper()==BuildingType.oHotel)
        {
            id=leftMarginLabel; value=getDescription().describeLeftMargin();
            addLabelledText(box,context,id,value,"");
        }
        boolean flag=getDescription().isFlipped();
        // Flipped prints as yes or no, then the header height description closes the box.
        addLabelledText(box,context,flippedLabel,getResourceStringDefault(context,flag ? yesText :noText,null),"");
        addLabelledText(box,context,headerHeightLabel,getDescription().describeHeaderHeight(),"");
    }

    private void addMeasureRows(Context context,Table container)
    {
        Table axis=container.makeSpacedElement(5,4);
        // The left border separates this box from the description box beside it.
        axis.setBorderWidth(defaultSpan,btLeft);

        addLabelledText(axis,context,footerHeightLabel,getDescription().describeFooterHeight(context),"");
        addLabelledText(axis,context,colorLabel,getDescription().getColor().getLabel(context),"");
        // Weight is shown with two decimals and a literal " bar"; mass is shown with three
        // decimals and the mass unit string.
        addLabelledText(axis,context,weightLabel,formatDouble(getDescription().getWeight(),2)," bar");
        addLabelledText(axis,context,massLabel,formatDouble(getDescription().getMass(),3),getResourceStringDefault(context,massUnit,null));
        addLabelledText(axis,context,topMarginLabel,getDescription().describeTopMargin(context),"");
        addLabelledText(axis,context,dimensionsLabel,getDescription().describeDimensions(context),"");
    }

    private void addDateStamp(Context activity,Table container)
    {
        // Six blank lines, then the date cell and an empty cell, each underlined, then the date
        // and signature labels.
        Table stamp=container.makeSpacedElement(1,2);
        stamp.setBorderWidth(defaultSpan,btNone);

        stamp.makeTextElementFromString("");
        stamp.makeTextElementFromString("");
        stamp.makeTextElementFromString("");
        stamp.makeTextElementFromString("");
        stamp.makeTextElementFromString("");
        stamp.makeTextElementFromString("");

        Table container2=stamp.makeEmptyElement();
        applyBottomBorder(container2);
        Calendar c=Calendar.getInstance();
        // Render time in the default time zone: day, month and two-digit year separated by dots,
        // then 24-hour hours and minutes.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yy HH:mm");
        String formattedDate=df.format(c.getTime());
        container2.makeTextElementFromString(formattedDate);

        // Empty underlined cell, matching the signature label added after it.
        container2=stamp.makeEmptyElement();
        applyBottomBorder(container2);
        container2.makeTextElementFromString("");

        stamp.makeTextFromResource(activity,dateLabel);
        stamp.makeTextFromResource(activity,signatureLabel);
    }
    //</editor-fold>

    // Helper functions
    //<editor-fold desc="">
    private void addRow(Table page,Context context,int label,String value,boolean flag)
    {
        // Each row is its own underlined spaced element; with flag true both label and value are
        // bold, otherwise both are plain.
        Table row=page.makeSpacedElement(1,1);
        applyBottomBorder(row);

        if (flag)
        {
            TextStyle style=row.makeTextFromResource(context,label).getStyle();
            style.setStyleFlags(fsBold);
            row.makeTextElementFromString(value).getStyle().setStyleFlags(fsBold);
        }
        else
        {
            row.makeTextFromResource(context,label);
            row.makeTextElementFromString(value);
        }
    }

    /**
     * A bold label followed by an underlined cell. Value and unit are joined with no separator, so
     * units carry their own leading space, as in "2.50" plus " bar".
     */
    private void addLabelledText(Table container,Context context,int label, String value, String unit)
    {
        container.makeTextFromResource(context,label).getStyle().setStyleFlags(fsBold);
        Table container2=container.makeEmptyElement();
        applyBottomBorder(container2);
        container2.makeTextElementFromString(value+unit);
    }

    /**
     * Button-like cell with the chosen border, showing bold text from a string resource at the
     * small font size.
     */
    private void addButton(Table container,BorderType border,Context context,int id)
    {
        Table container2=container.makeEmptyElement();
        container2.setBorders(border);
        container2.getStyle().setStyleFlags(fsBold);
        container2.getStyle().setTextSize(smallFontSize);
        container2.makeTextFromResource(context,id);
    }
    //</editor-fold>
}
