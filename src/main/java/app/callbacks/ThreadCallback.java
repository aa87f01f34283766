package app.callbacks;

/**
 * A callback that reports a {@link Thread} value
 */
public interface ThreadCallback extends Callback<Thread>
{
}
