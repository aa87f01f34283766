package recycler;

/**
 * An adapter that is told which list view shows it: the host when set as adapter, null when
 * replaced.
 */
public interface AdapterAttachable {

	/**
	 * Receives null when the adapter is replaced, so implementations must accept a null host.
	 */
	void attachHost(AdapterHost host);
}
