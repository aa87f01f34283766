package recycler;

/**
 * A list view that hands itself to adapters implementing {@link AdapterAttachable}.
 */
public interface AdapterHost {
}
