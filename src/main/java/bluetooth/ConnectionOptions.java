/*
 * Holds seven boolean connection flags that are read back through plain getters. A caller creates
 * an instance and chains disable calls on that same object to switch off the options it does not
 * want.
 */
package bluetooth;

/**
 * Mutable builder: every option starts enabled except lowPower, each disable call returns this for
 * chaining, and lowPower, which starts disabled, has only its disable call.
 */
public final class ConnectionOptions {

	public final boolean getAutoConnect() { return this.autoConnect; }
	public final boolean getCache() { return this.cache; }
	public final boolean getKeepAlive() { return this.keepAlive; }
	public final boolean getLowPower() { return this.lowPower; }
	public final boolean getNotify() { return this.notify; }
	public final boolean getRetryOnFail() { return this.retryOnFail; }
	public final boolean getVerify() { return this.verify; }

	public final ConnectionOptions disableAutoConnect() {
		this.autoConnect = false;
		return this;
	}

	public final ConnectionOptions disableCache() {
		this.cache = false;
		return this;
	}

	public final ConnectionOptions disableKeepAlive() {
		this.keepAlive = false;
		return this;
	}

	public final ConnectionOptions disableLowPower() {
		this.lowPower = false;
		return this;
	}

	public final ConnectionOptions disableNotify() {
		this.notify = false;
		return this;
	}

	public final ConnectionOptions disableRetryOnFail() {
		this.retryOnFail = false;
		return this;
	}

	public final ConnectionOptions disableVerify() {
		this.verify = false;
		return this;
	}

	/**
	 * These defaults are what a fresh instance reports. No method turns a flag on, so each flag
	 * can only move from its default to false.
	 */
	private boolean lowPower = false;
	private boolean keepAlive = true;
	private boolean autoConnect = true;
	private boolean retryOnFail = true;
	private boolean notify = true;
	private boolean cache = true;
	private boolean verify = true;
}
