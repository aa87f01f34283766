package app.render;

/**
 * Vertical alignment of an element in a taller row; unset keeps it at the top.
 */
public enum VerticalAlignment {
  vaCenter,
  vaBottom
}
