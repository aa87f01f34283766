/*
 * Text value whose transform first applies the StringOrResText transform and then replaces each
 * newline with an HTML br tag.
 */
package app.text2;

import android.os.Parcelable;

import app.text.StringOrResText;

import app.callbacks.ParcelableItem;

import app.util2.StringUtils;

/**
 * Text whose line breaks are turned into HTML breaks.
 */
public final class LineBreakText extends StringOrResText {

	public static final Parcelable.Creator<LineBreakText> CREATOR = new ParcelableItem.ParcelableItemCreator<LineBreakText>() {

		@Override
		protected LineBreakText createInstance() {
			return new LineBreakText();
		}

		@Override
		public LineBreakText[] newArray(int size) {
			return new LineBreakText[size];
		}

	};

	public LineBreakText() {
	}

	@Override
	protected String transform(final String in) {
		String str = super.transform(in);
		if (StringUtils.isNotEmpty(str)) {
			// Only non-empty results are rewritten, so "a\nb" becomes "a<br/>b".
			str = StringUtils.replaceRegex(str, "\n", "<br/>");
		}
		return str;
	}

}
