/*
 * Pools AtomicBoolean instances, resetting each obtained one to the requested initial state before
 * returning it.
 */
package app.pool;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AtomicBooleanPool extends ObjectPool<AtomicBoolean> {
  public final AtomicBoolean acquire(boolean initialState) {
    AtomicBoolean b = obtain();
    b.set(initialState);
    return b;
  }

  @Override
  protected final AtomicBoolean create() {
    return new AtomicBoolean();
  }
}
