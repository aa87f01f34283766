package app.render;

import dordetia.ApiCaller;
import app.layout.LayoutElement;

/**
 * Draws a laid-out element, for example one page of a report table.
 */
public interface Renderable {
  void accept(LayoutElement element, ApiCaller caller) throws InterruptedException;
}
