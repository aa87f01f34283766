/*
 * Base for fixed-size float buffers that subclasses fill through a shared write position, applying
 * x and y scale factors while filling. values is allocated once at construction. rewind resets
 * only the position and leaves the old floats in place until they are overwritten.
 */
package app.draw;

public abstract class ScaledFloatBuffer<T> {
    protected int position = 0;
    protected float scaleX = 1f;
    protected float scaleY = 1f;
    public final float[] values;

    public ScaledFloatBuffer(final int size) {
        position = 0;
        values = new float[size];
    }

    public void rewind() {
        position = 0;
    }

    /**
     * The scale factors are read during filling, so they must be set before the next draw to
     * affect it.
     */
    public void setScale(float x, float y) {
        scaleX = x;
        scaleY = y;
    }

    public int size() {
        return values.length;
    }
}
