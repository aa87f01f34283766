package app.util3;

import android.os.Parcelable;

import androidx.annotation.Nullable;

/** Интерфейс сохранения и восстановления состояния элемента. */

public interface StatefulView {
    /**
     * Saves the element's state so it can be restored later.
     */
    Parcelable onSaveInstanceState();
    /**
     * The parcelable passed in may be null.
     */
    void onRestoreInstanceState(@Nullable Parcelable parcelable);
}
