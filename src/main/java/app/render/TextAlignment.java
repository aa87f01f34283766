package app.render;

/**
 * Horizontal alignment of report text; taDefault leaves it to the report's default.
 */
public enum TextAlignment {
  taDefault,
  taLeftJustify,
  taCenter,
  taRightJustify;

  public static TextAlignment orDefault(TextAlignment alignment) {
    return (alignment != null) ? alignment : taDefault;
  }
}
