/*
 * Sends a fixed list of commands over a load task and reports success once any reply value
 * arrives. The commands come from the constructor, not from the reader. CommandReader marks a
 * reply on string, array or object tokens, and isComplete needs both the base check and that mark.
 * The result carries no data and is always Boolean.TRUE.
 */
package app.device3;

import app.util.AppContext;
import app.util.Assertions;
import app.util.JsonParser;

import io.request.StreamRequest;

import java.util.List;

public final class CommandTask extends LoadTask<CommandTask.CommandReader, Object> {
	private final List<String> commands;

	CommandTask(final AppContext ctx, final NamedValue connData, final List<String> commands) {
		super(ctx, connData, new CommandReader(), 3, 0L, 0L, false);
		this.commands = commands;
	}

	@Override
	protected final List<String> getCommandNames(final CommandReader readValue) {
		return commands;
	}

	@Override
	final Object getResult(final CommandReader readValue) {
		return Boolean.TRUE;
	}

	@Override
	final boolean isComplete(final CommandReader readValue) {
		return super.isComplete(readValue) && readValue.hasReceived();
	}

	@Override
	final void configure(final StreamRequest.StreamTask streamTask) {
		super.configure(streamTask);

		// Shorter connect timeout than the 20000 that WflQueryTask uses for its network scan.
		streamTask.setConnectTimeout(5000);
	}

	static final class CommandReader implements JsonParser.Clearable {
		private boolean received = false;

		@Override
		public final boolean handle(final JsonParser parser, final int pos) {
			if (parser.isStringAt(pos)) {
				//a plain value counts as a reply
				received = true;

				if (Assertions.ENABLED) {
					Assertions.log(this, "read \"" + parser.getText() + "\" - value: \"" + parser.getValue().toString() + "\"");
				}

				return true;
			} else if (parser.isArrayBeginAt(pos) || parser.isObjectBeginAt(pos)) {
				//an array or object counts as a reply too
				if (Assertions.ENABLED) {
					Assertions.log(this, "read \"" + parser.getText() + "\" - value: [[array or object]]");
				}

				received = true;

				return true;
			} else {
				return false;
			}
		}

		final boolean hasReceived() {
			return received;
		}

		@Override
		public final void clear() {
			received = false;
		}
	}
}
