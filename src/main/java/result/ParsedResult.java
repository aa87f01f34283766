package result;

import app.scan.ScreenFragment;
import app.scanresult.Node2;
import app.scanresult.RenderState;

/**
 * Common base holding the raw node; the format is always read from it.
 */
public abstract class ParsedResult {

  private final Node2 source;

  ParsedResult(final Node2 source) {
    this(source, null);
  }

  /**
   * The content argument is accepted but never kept.
   */
  ParsedResult(final Node2 source, final ScreenFragment content) {
    super();
    this.source = source;
  }

  public Node2 getSource() {
    return this.source;
  }

  public final RenderState getFormat() {
    // Throws if the source node is null.
    return this.source.getFormat();
  }

}
