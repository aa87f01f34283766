package format;

/**
 * The screen that shows a picker and lets it format the selected cell.
 */
public interface FormatListener {
}
