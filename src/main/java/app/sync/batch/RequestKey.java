/*
 * Value key of two DataCharacter slots and one FinderPattern, any of which may be null. Its
 * equality and hashing treat null as a value of its own.
 */
package app.sync.batch;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

final class RequestKey {
    private final DataCharacter first;
    private final DataCharacter second;
    private final FinderPattern status;

    RequestKey(DataCharacter firstRoute, DataCharacter secondRoute, FinderPattern cardinal, boolean isPending) {
        this.first = firstRoute;
        this.second = secondRoute;
        this.status = cardinal;
    }

    private static boolean equalsNullSafe(Object obj, Object obj2) {
        // Two nulls are equal; a null and a non-null are never equal.
        return obj == null ? obj2 == null : obj.equals(obj2);
    }

    private static int hashNullSafe(Object obj) {
        if (obj == null) {
            return 0;
        }
        return obj.hashCode();
    }

    FinderPattern getStatus() {
        return this.status;
    }

    DataCharacter getFirst() {
        return this.first;
    }

    DataCharacter getSecond() {
        return this.second;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RequestKey)) {
            return false;
        }
        RequestKey cardinal = (RequestKey) obj;
        return equalsNullSafe(this.first, cardinal.first) && equalsNullSafe(this.second, cardinal.second) && equalsNullSafe(this.status, cardinal.status);
    }

    public boolean isSecondNull() {
        return this.second == null;
    }

    @Override
    public int hashCode() {
        // Because of the XOR, swapping first and second gives the same hash, though the
        // order-sensitive equals still tells the two keys apart. Identical first and second cancel
        // out, leaving only the status hash.
        return hashNullSafe(this.first) ^ hashNullSafe(this.second) ^ hashNullSafe(this.status);
    }

    @Override
    public String toString() {
        StringBuilder append = new StringBuilder().append("[ ").append(this.first).append(" , ").append(this.second).append(" : ");
        FinderPattern supplierX = this.status;
        // Prints the status by its getValue number, as in "[ first , second : value ]", or the
        // word null when it is absent.
        return append.append(supplierX == null ? "null" : Integer.valueOf(supplierX.getValue())).append(" ]").toString();
    }
}
