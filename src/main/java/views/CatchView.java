package views;

/**
 * A view that captures frames of the camera preview.
 */
public interface CatchView {
}
