package app.render;

/**
 * How the watermark is repeated over a page.
 */
public enum WatermarkStyle {
  wsDefault,
  wsZvplan
}
