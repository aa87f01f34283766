/*
 * Gives a value task a single-use attributes object. produce takes the attributes and clears the
 * field before the null check, then passes them to produceWith. release also drops them, so a
 * second produce on the same task fails that check.
 */
package app.loader;

import app.callbacks.TaskException;
import app.ui.ValidationException;
import dordetia.ApiCaller;

public abstract class AttributedTask<CallerType extends ApiCaller, Output,Attributes> extends ValueTask<CallerType,Output>{
	protected AttributedTask(Attributes attributes){this.attributes=attributes;}
	protected final Output produce(CallerType caller) throws InterruptedException, TaskException {
		final Attributes attributes=this.attributes;
		this.attributes=null;
		ValidationException.requireNotNull(attributes);
		return this.produceWith(caller,attributes);
	}
	protected abstract Output produceWith(CallerType caller, Attributes attributes) throws InterruptedException, TaskException;
	protected void release(){this.attributes=null;super.release();}

	private Attributes attributes;
}
