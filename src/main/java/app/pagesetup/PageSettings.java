/*
 * Page settings kept in the inherited FacilityDetails fields: each setter writes one field, a
 * describe method formats it for display, and a build method creates a picker column for editing
 * it. Depth, width and height are stored as scales through toScale, and buildDimension turns the
 * stored scale back into a picker offset. The other values are stored as given, and most of their
 * describe methods return an empty string when the value is 0. Instances are created from a Parcel
 * through CREATOR.
 */
package app.pagesetup;

import android.content.Context;
import android.os.Parcel;

import app.building.BuildingType;
import app.device2.WaterHardnessUnit;
import app.formatter.FloatRangeFormatter;
import app.formatter.IntRangeFormatter;
import app.model.PipeMaterial;
import app.model2.FacilityDetails;
import app.picker.PickerColumn;
import resources2.StringIds;
import app.util2.StringUtils;
import app.util3.Converter;

import widget.range.RangeBase;

public final class PageSettings extends FacilityDetails {
  /**
   * Maps a Parcel to a new instance through the private constructor, which passes the Parcel to
   * the parent.
   */
  static final Converter.Mapper<Parcel,PageSettings> CREATOR = PageSettings::new;

  private PageSettings(Parcel in) {
    super(in);
  }

  /**
   * Picker offset to scale: offset / 10 + 1, so 5 gives 1.5, 0 gives 1.0 and -10 gives 0.
   */
  private static final float toScale(int offset) {
    return offset / 10F + 1F;
  }

  /**
   * Integer column whose suffix shows the label of WaterHardnessUnit.whDh without spacing; its
   * offset is the stored value y.
   */
  private static final PickerColumn buildTextRow(int y, int quality) {
    final PickerColumn spacer = new PickerColumn();
    final RangeBase range = IntRangeFormatter.createRangeFlagged(0, 1, quality + 1, true);
    range.getSuffix().setResId(WaterHardnessUnit.whDh.getLabelRes());
    range.withoutSpacing();
    spacer.addSegment(range);
    spacer.setOffset(y);
    return spacer;
  }

  /**
   * Reverses toScale to find the picker offset: 1.5 gives round(0.5 * 10) = 5 and 1.0 gives 0,
   * while a stored 0 gives -1 instead of -10.
   */
  private static final PickerColumn buildDimension(float value, int quality) {
    final int rowY = ((value == 0F) ? -1 : Math.round((value - 1F) * 10f));
    final PickerColumn spacer = new PickerColumn();
    final RangeBase range = FloatRangeFormatter.create(1F, 0.1F, quality, 1, true);
    range.getSuffix().setResId(StringIds.dimensionUnit);
    spacer.addSegment(range);
    spacer.setOffset(rowY);
    return spacer;
  }

  /**
   * Same integer column as buildTextRow, but with no unit suffix and no spacing change.
   */
  private static final PickerColumn buildSpacer(int offset, int quality) {
    final PickerColumn spacer = new PickerColumn();
    spacer.addSegment(IntRangeFormatter.createRangeFlagged(0, 1, quality + 1, true));
    spacer.setOffset(offset);
    return spacer;
  }

  public final boolean isFlipped() {
    return newBuild;
  }

  /**
   * Depth is kept in boundLeft as a scale, so setDepth(5) stores 1.5; buildDepth and
   * describeDimensions read it back from there.
   */
  public final void setDepth(int z) {
    boundLeft = toScale(z);
  }

  public final void setWidth(int w) {
    boundWidth = toScale(w);
  }

  public final void setHeight(int h) {
    boundHeight = toScale(h);
  }

  public final void setTopMargin(int top) {
    wallHeight = top;
  }

  public final void setBottomMargin(int bottom) {
    heatBase = bottom;
  }

  public final void setLeftMargin(int left) {
    heatAbove = left;
  }

  public final void setRightMargin(int right) {
    heatRating = right;
  }

  public final void setFlipped(boolean flipped) {
    this.newBuild = flipped;
  }

  public final void setPaper(BuildingType type) {
    orientation = type;
  }

  public final void setColor(PipeMaterial color) {
    this.pipeMaterial = color;
  }

  /**
   * Negative values are clamped to 0 and the stored value is returned; -3 stores and returns 0.
   */
  public final double setWeight(double weight) {
    this.minPressure = Math.max(weight, 0);
    return this.minPressure;
  }

  public final void setHeaderHeight(int height) {
    usableArea = height;
  }

  /**
   * Same clamping as setWeight, applied to maxPressure.
   */
  public final double setMass(double mass) {
    this.maxPressure = Math.max(mass, 0);
    return this.maxPressure;
  }

  public final void setFooterHeight(int height) {
    depthFloor = height;
  }

  /**
   * Returns an empty string only when all three stored scales are 0. Otherwise it formats width x
   * height x depth with one decimal place each, followed by the unit string.
   */
  public final String describeDimensions(Context c) {
    return ((boundWidth == 0F) && (boundHeight == 0F) && (boundLeft == 0F))
      ? ""
      : StringUtils.formatFloat(boundWidth, 1, true) + " x " + StringUtils.formatFloat(boundHeight, 1, true) + " x "
        + StringUtils.formatFloat(boundLeft, 1, true) + ' ' + StringUtils.getResourceStringOrEmpty(c, StringIds.dimensionUnit);
  }

  /**
   * Includes the number even when it is 0, unlike the left, bottom, right and header descriptions.
   */
  public final String describeTopMargin(Context c) {
    return StringUtils.formatInt(wallHeight) + ' ' + WaterHardnessUnit.whDh.getLabel(c);
  }

  public final String describeLeftMargin() {
    return (heatAbove == 0) ? "" : StringUtils.formatInt(heatAbove);
  }

  public final String describeBottomMargin() {
    return (heatBase == 0) ? "" : StringUtils.formatInt(heatBase);
  }

  public final String describeRightMargin() {
    return (heatRating == 0) ? "" : StringUtils.formatInt(heatRating);
  }

  public final BuildingType getPaper() {
    return orientation;
  }

  public final PipeMaterial getColor() {
    return pipeMaterial;
  }

  public final double getWeight() {
    return minPressure;
  }

  public final String describeHeaderHeight() {
    return (usableArea == 0) ? "" : StringUtils.formatInt(usableArea);
  }

  public final double getMass() {
    return maxPressure;
  }

  /**
   * Like describeTopMargin, the value is always shown, followed by the whDh unit label.
   */
  public final String describeFooterHeight(Context c) {
    return StringUtils.formatInt(depthFloor) + ' ' + WaterHardnessUnit.whDh.getLabel(c);
  }

  /**
   * Depth uses quality 90, while width and height below use 491.
   */
  public final PickerColumn buildDepth() {
    return buildDimension(boundLeft, 90);
  }

  public final PickerColumn buildWidth() {
    return buildDimension(boundWidth, 491);
  }

  public final PickerColumn buildHeight() {
    return buildDimension(boundHeight, 491);
  }

  /**
   * Top margin and footer height use the column with the unit suffix; the other margins and the
   * header use the plain spacer column.
   */
  public final PickerColumn buildTopMargin() {
    return buildTextRow(wallHeight, 50);
  }

  public final PickerColumn buildHeaderHeight() {
    return buildSpacer(usableArea, 100);
  }

  public final PickerColumn buildFooterHeight() {
    return buildTextRow(depthFloor, 100);
  }

  public final PickerColumn buildLeftMargin() {
    return buildSpacer(heatAbove, 100);
  }

  public final PickerColumn buildRightMargin() {
    return buildSpacer(heatRating, 100);
  }

  public final PickerColumn buildBottomMargin() {
    return buildSpacer(heatBase, 100);
  }
}
