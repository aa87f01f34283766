package app.callbacks;

import app.res.AppResources;
import app.text.CompositeText;
import app.util.Assertions;
import app.util.ContextUtils;
import app.util2.StringUtils;
import dordetia.ApiCaller;

/**
 * An exception describing the status of a local file.<br>
 * The message for this file is stored in a {@link CompositeText} that can contain some text and a resource message.<br>
 * An instance of this class might describe the error that occurred while processing a file, or may be thrown by the file
 * processing code to signal that the currently existing file is unsuitable and should be removed.
 */
public final class TaskException extends Exception
{
	/**
	 * Null until first needed; getFile fills it lazily from the cause.
	 */
	private CompositeText file;
	/**
	 * Set only by markRemovable; canRemove also checks the worker before allowing removal.
	 */
	private boolean removable = false;

	public TaskException(String message)
	{
		this(message, null);
	}

	public TaskException(String message, Throwable cause)
	{
		// An empty or null message stores no text, so the description is later built from the
		// cause.
		this(StringUtils.isNotEmpty(message) ? new CompositeText().appendText(message) : null, cause);
	}

	public TaskException(CompositeText file)
	{
		this(file, null);
	}

	public TaskException(CompositeText file, Throwable cause)
	{
		// The empty message is never shown, because getMessage is overridden to render the
		// composite text.
		super("", cause);

		// Wrapping another TaskException without own text reuses its description instead
		// of the generic error text.
		if ((file == null) && (cause instanceof TaskException)) file = ((TaskException) cause).file;
		this.file = file;
	}

	public TaskException(Throwable cause)
	{
		// The cast picks the CompositeText constructor; a bare null would match both two-argument
		// constructors.
		this((CompositeText) null, cause);
	}

	/**
	 * Describe an error
	 * 
	 * @param defaultClassForAnonymousObjects
	 *            An object whose class name is used in the description if the error has no message
	 * @param error
	 *            The error to describe - may be null
	 * @return A description of the error - never null
	 */
	public static final CompositeText describeError(Object defaultClassForAnonymousObjects, Throwable error)
	{
		CompositeText file;
		final String message;

		// Another TaskException keeps its own description and gets no "Error: " prefix.
		if (error instanceof TaskException) return ((TaskException) error).getFile();

		file = new CompositeText();
		// Example: an error with message "disk full" gives "Error: disk full". Without a message
		// the class name is that of the first argument, not of the error; getFile passes this
		// exception.
		file.appendText("Error: ");
		message = (error == null ? null : error.getLocalizedMessage());
		if (StringUtils.isNotEmpty(message)) file.appendText(message);
		else
		{
			// With no message, the class name plus an unknown-error resource keeps the description
			// non-empty.
			file.appendText(ContextUtils.getClassNameOf(defaultClassForAnonymousObjects)).appendText(": ").appendResId(AppResources.unknownError);
		}

		return file;
	}

	public final CompositeText getFile()
	{
		// Computed once and cached; later cause changes are not reflected.
		if (file == null) file = describeError(this, getCause());

		return file;
	}

	/**
	 * Removal is allowed only when marked removable and the worker is not interrupted.
	 */
	public final boolean canRemove(ApiCaller worker)
	{
		// worker is used only when removable is set, so it may be null otherwise.
		if (removable)
		{
			if (worker.isInterrupted())
			{
				// An interrupted worker refuses removal even for a removable file; the assertion
				// only reports it.
				if (Assertions.ENABLED) Assertions.expectNotEqual(this, "file marked as removable, but caller is interrupted");
				return false;
			}
			else
				return true;
		}
		else
			return false;
	}

	@Override
	public final String getLocalizedMessage()
	{
		// Routed to getMessage, so both give the debug form of the composite text.
		return getMessage();
	}

	@Override
	public final String getMessage()
	{
		// The message is the debug form of the composite text, so it may trigger the lazy
		// description.
		return getFile().toDebugString();
	}

	/**
	 * Returns this so the call can be chained in a throw statement.
	 */
	public final TaskException markRemovable()
	{
		if (Assertions.ENABLED) Assertions.expectNotEqual(this, "file marked as removable");
		removable = true;
		return this;
	}
}
