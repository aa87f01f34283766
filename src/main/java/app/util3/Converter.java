package app.util3;

/** Интерфейс приведения исходного значения типа Source к типу Data.
 *
 * @param <Source> Тип исходных данных
 * @param <Data> Тип данных, к которому производится приведение исходных данных.
 */
public interface Converter<Source, Data> {
    /**
     * Maps one value to another; BiConverter takes two inputs, and Mapper is the same shape under
     * another name.
     */
    Data convert(Source source);

    static interface BiConverter<Source1, Source2, Data> {
        Data convert(Source1 source1, Source2 source2);
    }

    static interface Mapper<Source, Data> {
        Data map(Source source);
    }
}
