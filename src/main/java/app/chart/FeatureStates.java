package app.chart;

/**
 * States of the optional feature a device offers next to its values.
 */
public final class FeatureStates {
	private FeatureStates() {
	}

	/**
	 * A feature the device switches on and off.
	 */
	public static final class Toggle {
		/**
		 * Set only at construction; no method here changes it.
		 */
		private final boolean active;

		public Toggle(final boolean active) {
			this.active = active;
		}

		public boolean isActive() {
			return active;
		}
	}
}
