/*
 * Callback that receives a source object together with related data.
 */
package app.util3;

public interface PairConsumer<Source, Data> {
    void accept(Source source, Data data);
}
