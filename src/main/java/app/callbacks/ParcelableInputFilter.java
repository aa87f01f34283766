/*
 * Combines InputFilter and Parcelable so a text input filter can also be parceled.
 */
package app.callbacks;

import android.os.Parcelable;
import android.text.InputFilter;

public interface ParcelableInputFilter extends InputFilter, Parcelable
{
}
