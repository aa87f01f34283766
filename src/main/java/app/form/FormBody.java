package app.form;

import app.download.UrlUtils;
import app.util.AppContext;
import app.util.ChainWriter;
import app.util2.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import v7.ExtraInfo;

/**
 * URL-encoded form body, fields in the order they were added. Names and plain values are encoded
 * with the given space encoding; a FieldValue writes its own, already encoded, text.
 */
public final class FormBody implements ExtraInfo
{
	public interface FieldValue
	{
		void writeValue(AppContext context, ChainWriter writer) throws IOException;
	}

	private final UrlUtils.SpaceEncoding encoding;
	private final List<String> names = new ArrayList<>();
	/**
	 * Parallel to names: entry i of each list forms one field. A value is a String, a FieldValue
	 * or null.
	 */
	private final List<Object> values = new ArrayList<>();

	public FormBody(UrlUtils.SpaceEncoding encoding)
	{
		this.encoding = encoding;
	}

	public final FormBody addString(String name, String value)
	{
		names.add(name);
		values.add(value);
		return this;
	}

	public final FormBody addField(String name, FieldValue value)
	{
		names.add(name);
		values.add(value);
		return this;
	}

	public final FormBody addInteger(String name, int value)
	{
		return addString(name, Integer.toString(value));
	}

	@Override
	public final String getContentType(AppContext context)
	{
		return "application/x-www-form-urlencoded; charset=utf-8";
	}

	@Override
	public final void writeBody(AppContext context, OutputStream out) throws IOException
	{
		final StringBuilder body = new StringBuilder();
		final ChainWriter writer = new StringUtils.BuilderWriter(body);
		for (int i = 0; i < names.size(); i++)
		{
			// '&' goes between fields, never before the first one.
			if (i > 0)
				writer.append('&');
			// Names are always encoded. A FieldValue is written as it is, so it must encode its
			// own text.
			writer.append(encoding.encodeUtf8(names.get(i))).append('=');
			final Object value = values.get(i);
			// A null value still writes "name=", giving an empty value.
			if (value instanceof FieldValue)
				((FieldValue) value).writeValue(context, writer);
			else if (value != null)
				writer.append(encoding.encodeUtf8((String) value));
		}
		// The whole body is built in memory, then sent as UTF-8 to match the declared charset.
		out.write(StringUtils.toBytes(body.toString(), StringUtils.UTF_8));
	}
}
