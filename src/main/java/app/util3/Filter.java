package app.util3;

/** Интерфейс фильтров, используемых при перечислении элементов
 *
 * @param <E> Тип перечисляемых данных
 */
public interface Filter<E> {
    /**
     * Returns true to keep the item during enumeration.
     */
    boolean test(E item);
}
