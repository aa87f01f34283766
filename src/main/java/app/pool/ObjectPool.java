/*
 * Reuses objects between obtain and release. obtain pops the most recently released object or
 * creates a new one, and release only takes back objects currently tracked as in use.
 */
package app.pool;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectPool<E> {
  private final List<E> inUse = new ArrayList<>(1);
  private final List<E> available = new ArrayList<>(1);

  protected E obtain() {
    E e = available.isEmpty() ? create() : available.remove(available.size() - 1);
    inUse.add(e);
    return e;
  }

  protected abstract E create();

  public final void release(E e) {
    int idx = inUse.indexOf(e);
    if (idx >= 0) {
      inUse.remove(idx);
      available.add(e);
    }
  }
}
