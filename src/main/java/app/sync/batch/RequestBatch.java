/*
 * Pairs a list of RequestKey items with a count and a boolean flag, and defines equality and
 * hashing on the items and the flag only, so count never affects lookups in hashed collections.
 */
package app.sync.batch;

import java.util.ArrayList;
import java.util.List;

final class RequestBatch {
    private final List<RequestKey> items;
    private final int count;
    private final boolean flag;

    RequestBatch(List<RequestKey> mathKeyList, int count, boolean other) {
        // Copies the list, so later changes to the caller's list cannot alter the batch or its
        // hash code.
        this.items = new ArrayList(mathKeyList);
        this.count = count;
        this.flag = other;
    }

    List<RequestKey> getItems() {
        return this.items;
    }

    int getCount() {
        return this.count;
    }

    /**
     * Compares only the items and ignores the flag, unlike equals.
     */
    boolean matchesItems(List<RequestKey> mathKeyList) {
        return this.items.equals(mathKeyList);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RequestBatch)) {
            return false;
        }
        RequestBatch pendingRequest = (RequestBatch) obj;
        return this.items.equals(pendingRequest.getItems()) && this.flag == pendingRequest.flag;
    }

    @Override
    public int hashCode() {
        return this.items.hashCode() ^ Boolean.valueOf(this.flag).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + this.items + " }";
    }
}
