package app.settings;

import app.callbacks.ThreadSafeContextHost;
import app.locale.LocaleSet;
import app.ui.DataConsumer;
import app.util.XmlAttrReader;

/**
 * Wraps a parsed item and forwards execution to it
 * 
 * @param <Type> the wrapped item
 */
public final class InvestigationSheetsAction<Type extends XmlAttrReader.ValueItem & DataConsumer<ThreadSafeContextHost>>
	extends LocaleSet.HandlerWrapper<Type>
	implements DataConsumer<ThreadSafeContextHost> {
	
	/**
	 * Execution is forwarded unchanged to the wrapped handler.
	 */
	public InvestigationSheetsAction(Type handler) {
		super(handler);
	}
	
	@Override
	public final void consume(ThreadSafeContextHost host) {
		handler.consume(host);
	}

}
