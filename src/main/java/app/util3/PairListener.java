/*
 * Two-argument callback, with a nested interface of the same shape.
 */
package app.util3;

public interface PairListener<SourceType, DataType> {
    void accept(SourceType source, DataType data);

    static interface PairHandler<SourceType, DataType> {
        void accept(SourceType source, DataType data);
    }
}
