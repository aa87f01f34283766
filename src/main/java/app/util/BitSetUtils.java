/*
 * Helpers for java.util.BitSet that walk set bits with nextSetBit starting from index 0. They
 * count and list those bits, test for a set bit at or after an index or inside a half-open range,
 * copy or OR one set into another, and compare two sets where null may stand for empty. The
 * methods keep no state. toIndexArray relies on cardinality to size its result before filling it.
 */
package app.util;

import java.util.BitSet;

public final class BitSetUtils {


    /**
     * Rejects negative bounds and inverted ranges; an equal pair such as (5, 5) passes as an empty
     * range.
     */
    @SuppressWarnings( "boxing" )
    private static final void checkRange( final int fromIndex, final int toIndex ) {
        if( fromIndex < 0 ) {
            throw new IndexOutOfBoundsException( "fromIndex < 0: " + fromIndex );
        }
        if( toIndex < 0 ) {
            throw new IndexOutOfBoundsException( "toIndex < 0: " + toIndex );
        }
        if( fromIndex > toIndex ) {
            throw new IndexOutOfBoundsException( "fromIndex: " + fromIndex + " > toIndex: "
                    + toIndex );
        }
    }

    public static final void replaceWith( final BitSet bitSet, final BitSet other ) {
        // Skipping the same instance matters: clearing first would wipe the source before orInto
        // copies it back.
        if( bitSet != other ) {
            bitSet.clear();
            orInto( bitSet, other );
        }
    }

    public static final int cardinality( final BitSet bitSet ) {
        int x = 0;
        int counter = 0;
        // Each pass jumps to the next set bit at or after x and steps one past it; nextSetBit
        // returns -1 once none remain. For bits {2, 7}: x becomes 2, then 7, then -1, giving 2.
        while( true ) {
            x = bitSet.nextSetBit( x );
            if( x < 0 ) {
                break;
            }
            ++counter;
            ++x;
        }

        return counter;
    }

    public static final boolean bitSetsEqual( final BitSet bs1, final BitSet bs2, final boolean treatEmptyAsNull ) {
        final boolean result;

        // Null and empty are conflated only when the flag is on and at least one side is null;
        // then (null, empty) is equal while (null, {3}) is not.
        if( ! treatEmptyAsNull || ( null != bs1 && null != bs2 ) ) {
            result = Nulls.equal( bs1, bs2 );
        } else {
            result = isNullOrEmpty( bs1 ) && isNullOrEmpty( bs2 );
        }

        return result;
    }



    public static final boolean hasBitFrom( final BitSet set, final int index ) {
        final int nextSet = set.nextSetBit( index );
        return 0 <= nextSet;
    }


    public static final boolean hasBitInRange( final BitSet set, final int fromIndex, final int toIndex ) {
        final boolean result;

        // An empty range answers false before checkRange runs, so (-1, -1) returns false instead
        // of throwing.
        if( fromIndex == toIndex ) {
            result = false;
        } else {
            checkRange( fromIndex, toIndex );

            final int nextSet = set.nextSetBit( fromIndex );
            if( nextSet < 0 ) {
                result = false;
            } else {
                // toIndex is exclusive: bits {4} with range [0, 4) give false, with [0, 5) true.
                result = ( nextSet < toIndex );
            }
        }

        return result;
    }

    public static final boolean isNullOrEmpty( final BitSet bitSet ) {
        return null == bitSet || bitSet.isEmpty();
    }

    public static final void orInto( final BitSet bitSet, final BitSet other ) {
        if( null != other ) {
            bitSet.or( other );
        }
    }

    public static final void setAll( final BitSet bitSet, final int[] indices ) {
        for( final int i : indices ) {
            // Negative indices are skipped rather than passed to BitSet.set.
            if( i >= 0 ) {
                bitSet.set( i );
            }
        }
    }

    public static final int[] toIndexArray( final BitSet bitSet ) {
        // Counting first lets the loop fill the array in ascending bit order without growing it;
        // bits {1, 5} give [1, 5].
        final int size = cardinality( bitSet );
        final int[] result = new int[ size ];
        int x = 0;
        int idx = 0;
        while( true ) {
            x = bitSet.nextSetBit( x );

            if( x < 0 ) {
                break;
            }
            result[ idx ] = x;

            ++idx;
            ++x;
        }

        return result;
    }
}
