package app.render;

/**
 * Report section an item is drawn into; the detail section is the default.
 */
public enum SectionType {
  rsecHeader,
  rsecDetail,
  rsecFooter;

  public static SectionType orDefault(SectionType section) {
    return (section != null) ? section : rsecDetail;
  }
}
