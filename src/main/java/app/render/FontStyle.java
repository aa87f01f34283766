package app.render;

/**
 * Font style flags of report text.
 */
public enum FontStyle {
  fsNormal,
  fsBold,
  fsItalic,
  fsUnderline,
  fsStrikeThru
}
