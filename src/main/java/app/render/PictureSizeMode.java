package app.render;

/**
 * How a report picture fills its box.
 */
public enum PictureSizeMode {
  psNormal,
  psStretch,
  psCenter,
  psScaleProportional,
  psAutoSize;

  public static PictureSizeMode orDefault(PictureSizeMode mode) {
    return (mode != null) ? mode : psNormal;
  }
}
