package app.callbacks;

import app.util.ContextUtils;

public interface InstanceFactory<Instance, Param>
{
	/**
	 * Return an instance that is ready to use
	 * 
	 * @return The instance to return
	 */
	public abstract Instance create(Param parameter);

	/**
	 * A factory that returns either a fixed instance or a new instance of a class
	 */
	public final static class ClassOrInstanceFactory<Instance> implements InstanceFactory<Instance, Object>
	{
		/**
		 * Used to create a new instance on each call when no fixed instance is stored.
		 */
		private final Class<? extends Instance> type;
		private Instance instance = null;

		public ClassOrInstanceFactory(Class<? extends Instance> type)
		{
			this.type = type;
		}

		/**
		 * Create a new factory for the class of the passed-in instance, and store the instance in it (so that only this
		 * very instance will be returned should it be requested at any time)
		 * 
		 * @param instance
		 *            The instance to return all the time (must not be null)
		 */
		public ClassOrInstanceFactory(Instance instance)
		{
			// The unchecked cast is valid because the instance's runtime class is a subtype of
			// Instance.
			this.type = (Class<? extends Instance>) instance.getClass();
			this.instance = instance;
		}

		@Override
		public final Instance create(Object parameter)
		{
			// The parameter is ignored.
			return getInstance();
		}

		public final Instance getInstance()
		{
			// A stored instance is always returned; otherwise every call creates a new object.
			return (instance != null ? instance : (Instance) ContextUtils.createInstance(type));
		}
	}
}
