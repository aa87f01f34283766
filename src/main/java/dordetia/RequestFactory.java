package dordetia;

import app.callbacks.ErrorSource;
import app.callbacks.ListenerRegistry;
import app.callbacks.Supplier;
import app.loader.ThreadedLoader;
import app.util2.TaskThread;
import app.util3.ItemConsumer;
import execution.Operation;

/************************************
 * Wrapper für ein Objekt, das von einem Thread produziert wurde.
 * Dieses Objekt "hält" das Loader-Objekt
 *************************************/
public final class RequestFactory<ThreadType extends TaskThread & ListenerRegistry<ItemConsumer<? super ThreadType>> & Supplier<? extends Data>, Data> 
extends BaseWorkerFragment<ThreadType, ThreadType, Data, RequestFactory<ThreadType, Data>> {

	
	/**
	 * Wraps an existing loader. attachThread() registers this fragment as the loader's result
	 * consumer.
	 */
	public static final <Data> RequestFactory<ThreadedLoader.SimpleThreadedLoader<Data>, Data> ofDataLoader(
			final ThreadedLoader.SimpleThreadedLoader<Data> loader) {
		return new RequestFactory<ThreadedLoader.SimpleThreadedLoader<Data>, Data>()
				.attachThread(loader);
	}
	
	/**
	 * Wraps a worker thread that is already built, such as a download loader.
	 */
	public static final <ThreadType extends TaskThread & ListenerRegistry<ItemConsumer<? super ThreadType>> & Supplier<? extends Data>, Data>
	RequestFactory<ThreadType, Data> create(final ThreadType thread) {
		return new RequestFactory<ThreadType, Data>().attachThread(thread);
	}

	/** Alternative Factory-Methode.<br>
	 * 	Verwendet keinen bestehenden ThreadedLoader, sondern erzeugt einen neuen, 
	 *  um die gewünschte Logik im Context des Threads auszuführen. */
	public static final <Data> RequestFactory<ThreadedLoader.SimpleThreadedLoader<Data>, Data> ofFunction(
			final Operation.CloseableOperation<? super ThreadedLoader.SimpleThreadedLoader<Data>, ? super Object, ? extends Data> generateData) {
		
		// Every call builds a new loader for the operation, so no loader is shared between
		// requests.
		return new RequestFactory<ThreadedLoader.SimpleThreadedLoader<Data>, Data>()
				.attachThread(new ThreadedLoader.SimpleThreadedLoader<Data>(generateData));	
	}
	
	/**
	 * Self-type hook, so listeners receive this concrete type.
	 */
	@Override
	protected final RequestFactory<ThreadType, Data> getThisHolder() { return this; }

	/*****************************
	 * Variante, die zusätzlich den Fehlerstatus des Threads bereitstellt.
	 *****************************/
	public static final class Request<ThreadType extends TaskThread & ListenerRegistry<ItemConsumer<? super ThreadType>>
		& ErrorSource & Supplier<? extends Data>, Data> 
	extends BaseWorkerFragment.ProgressWorkerFragment<ThreadType, ThreadType, Data, Request<ThreadType, Data>> {
		
		/**
		 * Self-type hook for the variant that also carries the error state.
		 */
		@Override
		protected final RequestFactory.Request<ThreadType, Data> getThisHolder() { return this; }				

		//************ static ******************
		public static final <ThreadType extends TaskThread & ListenerRegistry<ItemConsumer<? super ThreadType>>
		& ErrorSource & Supplier<? extends Data>, Data> 		
		RequestFactory.Request<ThreadType, Data> ofThread(
				final Class<Data> cls, final ThreadType thread
				) {
			// cls is never read. It only fixes the Data type argument at the call site.
			return new RequestFactory.Request<ThreadType, Data>()
					.attachThread(thread)
					;
		}
		
		/** Alternative Factory-Methode.<br>
		 * 	Verwendet keinen bestehenden ThreadedLoader, sondern erzeugt einen neuen
		 *  für die übergebene Funktion. */
		public static final <Data> RequestFactory.Request<ThreadedLoader.SimpleThreadedLoader<Data>, Data> ofFunction(
				final Operation.CloseableOperation<? super ThreadedLoader.SimpleThreadedLoader<Data>, ? super Object, ? extends Data> function) {
			// Same as the outer ofFunction, but the result also exposes the loader's error text
			// through getError().
			return new RequestFactory.Request<ThreadedLoader.SimpleThreadedLoader<Data>, Data>()
					.attachThread(new ThreadedLoader.SimpleThreadedLoader<Data>(function));
		}
	}

}
