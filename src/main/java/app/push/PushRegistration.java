/*
 * Builds the form-encoded request that asks the push server's GenerateToken endpoint for a token,
 * and derives a locale-aware cache key. registerRequest sets the audience to the RegisterPushToken
 * URL and forms the subject from the host plus the request type. buildRequest assembles the form
 * and wires one listener as both the response and the failure handler.
 */
package app.push;

import app.download.ParsedLoader;
import app.download.UrlUtils;
import app.form.FormBody;
import app.push.config.PushSettings;
import w7.FailureListener;
import w7.ResponseListener;
import app.util.AppContext;
import app.util.Assertions;
import app.util.ChainWriter;
import app.util.ContextUtils;
import app.util2.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

final
class PushRegistration
{
	/**
	 * Form field value that writes its entries separated by commas, each URL-encoded with spaces
	 * as plus signs.
	 */
	private static
	final
	class AudienceList extends ArrayList<String> implements FormBody.FieldValue
	{
		public AudienceList(int initialSize)
		{
			super(initialSize);
		}

    @Override
		public final void writeValue(AppContext context, ChainWriter writer) throws IOException
		{
			// first suppresses the separator before the first entry; for example, entries "a b"
			// and "c" are written as a+b,c.
			boolean first = true;
			for (final String entry : this)
			{
				if (first)
					first = false;
				else
					writer.append(',');
				writer.append(UrlUtils.SpaceEncoding.SPACE_AS_PLUS.encodeUtf8(entry));
			}
		}
	}

	static
	final
	<Listener extends ResponseListener & FailureListener>
	ParsedLoader.StringLoader registerRequest(AppContext context, TokenRequest request, String host, Integer idleDays, Listener listener)
	{
		final AudienceList audience = new AudienceList(1);
		audience.add(PushSettings.get(context).getUrl() + "RegisterPushToken");
		// For example, the host followed by CLIENT_CREATE becomes the subject.
		return buildRequest(context, host + request.getType(), audience, idleDays, listener);
	}

	private
	static
	final
	<Listener extends ResponseListener & FailureListener>
	ParsedLoader.StringLoader buildRequest(AppContext context, String subject, AudienceList audience, Integer idleDays, Listener listener)
	{
		final ParsedLoader.StringLoader request = new ParsedLoader.StringLoader(context, StringUtils.UTF_8);
		{
			final FormBody body = new FormBody(UrlUtils.SpaceEncoding.SPACE_AS_PLUS);
			body.addString("subject", subject);
			body.addField("audience", audience);
			// ttl is sent only when idleDays is given; null leaves the field out.
			if (idleDays != null)
				body.addInteger("ttl", idleDays);

			if (Assertions.ENABLED)
				Assertions.expectAll(request, body, context);
			// The same listener object receives both responses and failures.
			request.setRequestBody(body).addResponseListener(listener).addFailureListener(listener).setUrl(PushSettings.get(context).getUrl() + "GenerateToken");
		}
		return request;
	}

	static
	final
	String getCacheKey(AppContext context)
	{
		return ContextUtils.buildAppInfoWithLocale(context.getAppContext(), true, true, true, true) + '#';
	}
}
