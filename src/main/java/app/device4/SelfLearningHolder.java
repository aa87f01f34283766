package app.device4;

/**
 * A device view whose profiles can be edited (self-learning phase).
 */
public interface SelfLearningHolder extends DeviceView {
}
