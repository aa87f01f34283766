package app.util3;

/** Участник системы обработки элементов
 *
 * @param <E> Тип потребляемых данных
 */
public interface ItemConsumer<E> {
    /**
     * Receives one item at a time; ItemHandler has the same shape.
     */
    void consume(E item);

    static interface ItemHandler<E> {
        void onItem(E item);
    }
}
