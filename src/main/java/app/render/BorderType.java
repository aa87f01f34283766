package app.render;

/**
 * Table borders: the four outer edges, the lines between cells, or all of them.
 */
public enum BorderType {
  btNone,
  btAll,
  btLeft,
  btTop,
  btRight,
  btBottom,
  /**
   * btInner means the lines between cells in both directions. The next two values take one
   * direction each.
   */
  btInner,
  btInnerHorizontal,
  btInnerVertical
}
