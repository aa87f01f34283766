package app.callbacks;

import android.content.Context;
import android.os.Parcelable;

public interface TextProvider<TextType extends CharSequence>
{
	/**
	 * Return the text value for this TextProvider
	 * 
	 * @param context
	 *            A context that might be needed to call {@link Context#getResources()} to generate the text
	 * @return The text
	 */
	public abstract TextType getText(Context context);

	public final static class TextProviders
	{
		/**
		 * The bound forces the argument to implement both TextProvider and Parcelable at compile
		 * time; the value is returned unchanged.
		 */
		public final static <TextType extends CharSequence, Parceling extends TextProvider<? extends TextType> & Parcelable> TextProvider<? extends TextType> asProvider(Parceling textProvider)
		{
			// This implementation ensures that the caller passes in something that 
			// not only implements TextProvider, but also implements Parcelable
			return textProvider;
		}

		public final static <TextType extends CharSequence> TextType resolve(Context context, TextProvider<? extends TextType> provider)
		{
			// A null provider yields null text rather than throwing.
			return provider == null ? null : provider.getText(context);
		}
	}
}
