package app.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import app.util.AppContext;
import app.util.XmlUtils;
import v7.ExtraInfo;

/**
 * Form fields of a POST request, sent URL-encoded in the order they were put. A document field is
 * built and serialized when the body is written.
 */
public final class RequestParams implements ExtraInfo {

    /**
     * A form field value that is an XML document.
     */
    public static abstract class DocumentParam {
        protected abstract Document buildDocument(AppContext appContext);
    }

    /**
     * names and values are parallel lists: index i of each is one field. Repeated names are kept
     * and sent in order.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public final RequestParams put(final String name, final String value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public final RequestParams put(final String name, final DocumentParam value) {
        names.add(name);
        values.add(value);
        return this;
    }

    @Override
    public final String getContentType(final AppContext context) {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    public final void writeBody(final AppContext context, final OutputStream out) throws IOException {
        final StringBuilder body = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            final Object value = values.get(i);
            // A document field is built only now, with the context passed to writeBody. A string
            // field may be null.
            final String text = (value instanceof DocumentParam)
                    ? XmlUtils.toXmlString(((DocumentParam) value).buildDocument(context), false)
                    : (String) value;
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(names.get(i), "UTF-8")).append('=');
            // A null value still sends the name, as "name=" with an empty value.
            if (text != null) body.append(URLEncoder.encode(text, "UTF-8"));
        }
        // The bytes are UTF-8, matching the charset in getContentType.
        out.write(body.toString().getBytes("UTF-8"));
    }
}
