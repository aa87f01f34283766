/*
 * Declares a single callback that receives an Android Context for initialization.
 */
package app.util3;

import android.content.Context;

/** Интерфейс обработчика события инициализации
 */
public interface ContextInitializer {
    void initialize(@SuppressWarnings("SameParameterValue") Context context);
}
