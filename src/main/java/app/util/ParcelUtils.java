/*
 * Static read and write helpers for android.os.Parcel, arranged in pairs whose reader must consume
 * exactly what its writer emitted, in the same order, or every later field is misread. Nullable
 * values get a leading marker: a boolean byte, a -1 count, a null class name or a tri-state byte.
 * Polymorphic parcelables are preceded by their class name so the reader can pick a class loader.
 * EnumSets travel as a BitChunkList whose chunks each pack a 32-ordinal block into one long, and
 * boolean arrays are packed 32 flags per int with a narrower final word.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import app.callbacks.ParcelWritable;
import app.callbacks.ParcelableItem;
import app.util2.EnumUtil;
import app.ui.ValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public final class ParcelUtils {

    /**
     * Any byte other than 1 reads as false; writeBoolean only emits 1 or 0.
     */
    public static final boolean readBoolean( final Parcel _in ) {
        return 0x01 == _in.readByte();
    }

    public static final void writeBoolean( final Parcel _out, final boolean val ) {
        final byte valAsByte;
        if( val ) {
            valAsByte = 0x01;         //	true --> 1
        } else {
            valAsByte = 0x00;
        }
        _out.writeByte( valAsByte );  //	false --> 0
    }

    /**
     * Read in Byte
     */
    public static final byte readByte( final Parcel _in ) {
        return _in.readByte();
    }

    /**
     * Write Byte
     */
    public static final void writeByte( final Parcel _out, final byte val ) {
        _out.writeByte( val );
    }

    /**
     * Read in Short
     *
     * @see Parcel#readInt()
     */
    public static final short readShort( final Parcel _in ) {
        // Shorts travel as full ints (see writeShort), and the cast keeps only the low 16 bits.
        return (short) _in.readInt();
    }

    /**
     * Write Short
     */
    public static final void writeShort( final Parcel _out, final short val ) {
        _out.writeInt( val );
    }

    /**
     * Read in Int
     */
    public static final int readInt( final Parcel _in ) {
        return _in.readInt();
    }

    /**
     * Write Int
     */
    public static final void writeInt( final Parcel _out, final int val ) {
        _out.writeInt( val );
    }

    /**
     * Read in Float
     */
    public static final float readFloat( final Parcel _in ) {
        return _in.readFloat();
    }

    /**
     * Write Float
     */
    public static final void writeFloat( final Parcel _out, final float val ) {
        _out.writeFloat( val );
    }

    /**
     * Read in Double
     */
    public static final double readDouble( final Parcel _in ) {
        return _in.readDouble();
    }

    /**
     * Write Double
     */
    public static final void writeDouble( final Parcel _out, final double val ) {
        _out.writeDouble( val );
    }

    /**
     * Read in Long
     */
    public static final long readLong( final Parcel _in ) {
        return _in.readLong();
    }

    /**
     * Write Long
     */
    public static final void writeLong( final Parcel _out, final long val ) {
        _out.writeLong( val );
    }

    /**
     * Write String
     */
    public static final void writeString( final Parcel _out, final String val ) {
        _out.writeString( val );
    }

    public static final void writeStringOrNull( final Parcel _out, final String val ) {
        _out.writeString( val );
    }

    /**
     * Read in String
     */
    public static final String readString( final Parcel _in ) {
        return _in.readString();
    }

    public static final <T extends Parcelable> T readParcelableOfClass( final Parcel _in, final Class<T> clazz ) {
        // The class serves only to supply a loader; Parcel.readParcelable still reads the class
        // name that writeParcelable stored.
        return _in.readParcelable( clazz.getClassLoader() );
    }

    public static final <T extends Parcelable> T readParcelableByClass( final Parcel _in, final Class<T> clazz ) {
        return _in.readParcelable( clazz.getClassLoader() );
    }

    public static final <T extends Parcelable> T readParcelableWithCreator( final Parcel _in, Creator<T> creator ) {
        return creator.createFromParcel( _in );
    }

    /**
     * Reads a class name, then the parcelable using that class's loader.
     */
    public static final <T extends Parcelable> T readParcelableByName( final Parcel _in ) {
        // Pairs with writeParcelableWithName: a null name marks a null value and nothing further
        // is read for it.
        final String className = _in.readString();
        if( null == className ) {
            return null;
        }

        try {
            // Unchecked cast: the loaded class is used only for its loader, so a mismatch with T
            // shows up later at the caller.
            final Class<T> cl = (Class<T>) ContextUtils.loadClass( className );
            final ClassLoader classLoader = cl.getClassLoader();
            return _in.readParcelable( classLoader );
        }
        catch( final ClassNotFoundException e ) {
            // A class that cannot be loaded is reported through Assertions and yields null.
            Assertions.expectFlag( ParcelUtils.class, e, true );
            return null;
        }
    }

    public static final <T extends Parcelable> T readRequiredParcelable( final Parcel _in ) {
        final T parcelable = readParcelableByName( _in );
        // Null here covers both a null marker and a class that failed to load.
        ValidationException.requireNotNull( parcelable );
        return parcelable;
    }

    public static final void writeParcelable( final Parcel _out, final Parcelable value ) {
        // Flags 0 requests no special write options; Parcel.writeParcelable stores the class name
        // before the contents.
        _out.writeParcelable( value, 0x00 );
    }

    public static final void writeParcelableValue( final Parcel _out, final Parcelable value ) {
        _out.writeParcelable( value, 0x00 );
    }

    /**
     * Layout: a boolean byte, then, if present, the contents written directly with no class name,
     * so only readNullableParcelableWithCreator, which is given the creator, can read it back.
     */
    public static final <T extends Parcelable> void writeNullableParcelable( final Parcel _out, final T value ) {
        if( null == value ) {
            writeBoolean( _out, false );
        } else {
            writeBoolean( _out, true );
            writeNonNullParcelable( _out, value );
        }
    }

    public static final <T extends Parcelable> void writeParcelableWithName( final Parcel _out, final T value ) {
        // The name goes first so readParcelableByName can choose a class loader before reading the
        // parcelable itself.
        _out.writeString( ContextUtils.getClassNameOf( value ) );
        _out.writeParcelable( value, 0x00 );
    }

    public static final <T extends Parcelable> void writeNullableParcelableWithName( final Parcel _out, final T val ) {
        if( null == val ) {
            // A null string is the null marker that readParcelableByName checks for.
            _out.writeString( null );
        } else {
            writeParcelableWithName( _out, val );
        }
    }

    public static final <T extends Parcelable> void writeNonNullParcelable( final Parcel _out, final T value ) {
        value.writeToParcel( _out, 0x00 );
    }

    public static final <T extends Parcelable> T readNullableParcelableWithCreator( final Parcel _in, Creator<T> creator ) {
        if( readBoolean( _in ) ) {
            return readParcelableWithCreator( _in, creator );
        } else {
            return null;
        }
    }

    /**
     * Holds 32 flags for one block of indices: bit i stands for index base * 32 + i, and negative
     * marks indices whose sign bit was stripped before the split.
     */
    private static final class BitChunk {
        private final int base;
        private final boolean negative;
        private int bits = 0;

        BitChunk( final int base, final boolean negative ) {
            super();
            this.base = base;
            this.negative = negative;
        }

        BitChunk( final long value ) {
            super();

            // Bit 63 carries the sign flag; masking it off leaves base in bits 32 to 62 and the
            // flag word in the low 32 bits, reversing toLong.
            this.negative = (value & ( 1L << 63 )) == Long.MIN_VALUE;

            final long masked = value & Long.MAX_VALUE;
            base = (int) ( masked >>> 32 );
            bits = (int) masked;
        }

        private final int nextSetBit( int i ) {
            // Returns 32 rather than -1 when no bit at or after i is set, which addTo treats as
            // the end.
            while( i < 32 ) {
                if( isBitSet( i ) ) {
                    break;
                } else {
                    ++i;
                }
            }

            return i;
        }

        private static final int bitMask( final int index ) {
            return 1 << index;
        }

        private final int toIndex( final int bitIndex ) {
            // Rebuilds the original value, e.g. base 1 and bit 5 give 37; for a negative chunk the
            // sign bit stripped in addValue is put back.
            int idx = base * Integer.SIZE + bitIndex;

            if( negative ) {
                idx |= Integer.MIN_VALUE;
            }

            return idx;
        }

        private final boolean isBitSet( final int index ) {
            final int mask = bitMask( index );
            return ( mask == ( bits & mask ) );
        }

        private final long baseBits() {
            return ( (long) base ) << 32;
        }

        // Packs base into the upper half, bits into the lower half and the sign flag into bit 63
        final long toLong() {
            // Masking with 0xFFFFFFFFL stops a set bit 31 from sign-extending over base. Example:
            // base 1 with bits 0x20 packs to 0x0000000100000020.
            final long result = ( bits & 0xFFFFFFFFL ) | baseBits();

            final long maskedResult;
            if( negative ) {
                maskedResult = result | ( 1L << 63 );
            } else {
                maskedResult = result;
            }

            return maskedResult;
        }

        final <E extends Enum<E>> void addTo( final EnumSet<E> enumSet, final E[] values ) {
            for( int x = 0; ; ) {
                x = nextSetBit( x );
                if( x > 31 ) {
                    break;
                } else {
                    // Each set bit becomes an index looked up in values through
                    // EnumUtil.fromOrdinalOrFirst.
                    enumSet.add( EnumUtil.fromOrdinalOrFirst( values, toIndex( x ) ) );
                    ++x;
                }
            }
        }


        /**
         * A chunk is keyed by base and sign together, so value 5 and a stripped negative value 5
         * land in different chunks.
         */
        final boolean matches( final int searchedBase, final boolean negative ) {
            return this.base == searchedBase && this.negative == negative;
        }

        final void setBit( final int bitIndex ) {
            bits = bits | bitMask( bitIndex );
        }
    }

    /**
     * Ordinal set stored as chunks, one per base and sign pair when built through addValue. It is
     * written as a count followed by one packed long per chunk.
     */
    @SuppressWarnings( "serial" )
    public final static class BitChunkList extends ArrayList<BitChunk> implements ParcelableItem {

        public static final Parcelable.Creator<BitChunkList> CREATOR = new ParcelableItem.ParcelableItemCreator<BitChunkList>() {
            @Override
            public final BitChunkList[] newArray( final int size ) {
                return new BitChunkList[ size ];
            }

            @Override
            protected final BitChunkList createInstance() {
                return new BitChunkList();
            }
        };

        /**
         * Linear search over the chunks; null means no chunk has this base and sign yet.
         */
        private final BitChunk findChunk( final int base, final boolean negative ) {
            for( final BitChunk c : this ) {
                if( c.matches( base, negative ) ) {
                    return c;
                }
            }

            return null;
        }

        private final BitChunk getOrCreateChunk( final int base, final boolean negative ) {
            BitChunk c = findChunk( base, negative );
            if( null == c ) {
                c = new BitChunk( base, negative );
                add( c );
            }

            return c;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel( final Parcel _out, final int flags ) {
            final int size = size();
            writeInt( _out, size );

            for( final BitChunk c : this ) {
                writeLong( _out, c.toLong() );
            }
        }

        /**
         * Splits the value into a block number and a bit in it: 37 gives base 1, bit 5. A negative
         * value has its sign bit cleared first and is flagged instead, keeping base non-negative.
         */
        final void addValue( int value ) {
            final boolean negative;
            if( 0 > value ) {
                negative = true;
                value &= Integer.MAX_VALUE;
            } else {
                negative = false;
            }

            final int base = value / Integer.SIZE;
            final int bitIndex = value % Integer.SIZE;

            final BitChunk chunk = getOrCreateChunk( base, negative );
            chunk.setBit( bitIndex );
        }

        final <E extends Enum<E>> void fillEnumSet( final EnumSet<E> enumSet, final E[] values ) {
            for( final BitChunk c : this ) {
                c.addTo( enumSet, values );
            }
        }

        @Override
        public final void readFromParcel( final Parcel _in ) {
            // Reads the count and packed longs that writeToParcel wrote, appending to any chunks
            // already present.
            final int count = readInt( _in );
            for( int x = 0; x < count; ++x ) {
                final long value = readLong( _in );
                add( new BitChunk( value ) );
            }
        }
    }


    // Encodes the set's ordinals as bit chunks; a null set stays null
    static final <E extends Enum<E>> Parcelable enumSetToParcelable( final EnumSet<E> enumSet ) {
        // Ordinals 0, 3 and 33 give two chunks: base 0 with bits 0 and 3, and base 1 with bit 1.
        Parcelable result = null;

        if( null != enumSet ) {
            final BitChunkList list;

            list = new BitChunkList();

            for( final Enum<?> e : enumSet ) {
                final int value = e.ordinal();
                list.addValue( value );
            }

            result = list;
        }

        return result;
    }

    public static final <E extends Enum<E>> void writeEnumSet( final Parcel _out, final EnumSet<E> enumSet ) {
        // Pairs with readEnumSetOfClass: a presence byte, then the chunk list written without a
        // class name.
        writeNullableParcelable( _out, enumSetToParcelable( enumSet ) );
    }

    public static final <E extends Enum<E>> EnumSet<E> readEnumSetOrEmpty( final Parcel _in, final Class<E> clazz ) {
        EnumSet<E> enumSet = readEnumSetOfClass( _in, clazz );
        // Both a null set on the wire and an unresolvable enum class end up as an empty set.
        if( null == enumSet ) {
            enumSet = EnumUtil.emptySetOf( clazz );
        }
        return enumSet;
    }

    public static final <E extends Enum<E>> EnumSet<E> readEnumSetOfClass( final Parcel _in, final Class<E> clazz ) {
        // The reader must pass the same enum class the writer used, since only ordinals are
        // stored.
        final BitChunkList list = readNullableParcelableWithCreator( _in, BitChunkList.CREATOR );
        if( null == list ) {
            return null;
        } else {
            final E[] values = EnumUtil.constantsOf( clazz );
            // A null constants array yields null even though the chunk data has already been
            // consumed.
            if( null == values ) {
                return null;
            } else {
                final EnumSet<E> set = EnumUtil.emptySetOf( clazz );
                list.fillEnumSet( set, values );
                return set;
            }
        }
    }

    /**
     * Delegates to writeNullableParcelableCollection; readParcelableArrayList reads the result.
     */
    public static final <E extends Parcelable> void writeParcelableCollectionNullable( final Parcel _out, final Collection<E> items ) {
        writeNullableParcelableCollection( _out, items );
    }

    // A presence byte, then the collection
    public static final <E extends Parcelable> void writeNullableParcelableCollection( final Parcel _out, final Collection<E> items ) {
        if( null == items ) {
            _out.writeByte( (byte) 0 );
        } else {
            _out.writeByte( (byte) 1 );
            writeParcelableCollection( _out, items );
        }
    }

    /**
     * Count first, then each item with its class name, or a null name for a null item.
     */
    public static final <E extends Parcelable> void writeParcelableCollection( final Parcel _out, final Collection<E> items ) {
        final int count = items.size();
        writeInt( _out, count );
        for( E e : items ) {
            writeNullableParcelableWithName( _out, e );
        }
    }

    public static final <E extends Parcelable> void readParcelableCollection( final Parcel _in, final Collection<E> items ) {
        final int size = readInt( _in );

        // Pre-sizing happens only for ArrayList, the one type here offering ensureCapacity.
        if( items instanceof ArrayList ) {
            final ArrayList<?> itemList = (ArrayList<?>) items;
            itemList.ensureCapacity( size );
        }

        for( int x = 0; x < size; ++x ) {
            final E item = readParcelableByName( _in );
            // Null entries, written as null names, are dropped, so the collection can end up
            // smaller than the count read.
            if( item != null ) {
                items.add( item );
            }
        }
    }


    public static final <E extends Parcelable> void writeTypedList( final Parcel _out, final List<E> items ) {
        _out.writeTypedList( items );
    }

    public static final <E extends Parcelable> void readTypedList( final Parcel _in, final List<E> items, final Creator<E> pcreator ) {
        _in.readTypedList( items, pcreator );
    }

    public static final void writeStringList( final Parcel _out, final List<String> items ) {
        _out.writeStringList( items );
    }

    public static final ArrayList<String> readStringArrayList( final Parcel _in ) {
        return _in.createStringArrayList();
    }

    public static final void readStringListInto( final Parcel _in, final List<String> out ) {
        _in.readStringList( out );
    }

    public static final ArrayList<String> readStringArrayListOrEmpty( final Parcel _in ) {
        final ArrayList<String> list = readStringArrayList( _in );
        if( null == list ) {
            return new ArrayList<String>();
        } else {
            return list;
        }
    }

    public static final String readStringValue( final Parcel _in ) {
        return _in.readString();
    }

    public static final byte[] readByteArray( final Parcel _in ) {
        return _in.createByteArray();
    }

    public static final void writeByteArray( final Parcel _out, final byte[] array ) {
        _out.writeByteArray( array );
    }

    public static final void writeIntArrayData( final Parcel _out, final int[] array ) {
        _out.writeIntArray( array );
    }

    public static final String[] readStringArray( final Parcel _in ) {
        return _in.createStringArray();
    }

    public static final void writeStringArray( final Parcel _out, final String[] array ) {
        _out.writeStringArray( array );
    }

    public static final int[] readIntArrayValue( final Parcel _in ) {
        return _in.createIntArray();
    }

    public static final int[] readIntArray( final Parcel _in ) {
        return _in.createIntArray();
    }


    public static final ArrayList<Integer> readIntArrayList( final Parcel _in ) {
        // Size -1 is the null marker written by writeIntCollection; any negative size gives null.
        final int size = _in.readInt();

        if( 0 <= size ) {
            final ArrayList<Integer> itemList = new ArrayList<Integer>( size );

            readIntsInto( _in, itemList, size );

            return itemList;
        } else {
            return null;
        }
    }

    public static final void readIntArrayListInto( final Parcel _in, final ArrayList<Integer> itemList ) {
        final int size = _in.readInt();

        // A negative size leaves the list untouched.
        if( 0 <= size ) {
            itemList.ensureCapacity( size );
            readIntsInto( _in, itemList, size );
        }
    }

    private static final void readIntsInto( final Parcel _in, final Collection<Integer> itemList, int size ) {
        while( 0 < size ) {
            itemList.add( _in.readInt() );
            --size;
        }
    }

    /**
     * Consumes a count and that many ints without keeping them; a negative count consumes only the
     * count itself.
     */
    private static final void skipIntArray( final Parcel _in ) {
        final int size = _in.readInt();
        int x = 0;
        while( x < size ) {
            _in.readInt();
            ++x;
        }
    }

    /**
     * A null marker on the wire becomes a new empty list.
     */
    public static final ArrayList<Integer> readIntArrayListOrEmpty( final Parcel _in ) {
        final ArrayList<Integer> list = readIntArrayList( _in );
        if( null == list ) {
            return new ArrayList<Integer>();
        } else {
            return list;
        }
    }

    public static final void writeIntArray( final Parcel _out, final int[] array ) {
        _out.writeIntArray( array );
    }

    /**
     * Writes -1 for null, otherwise the size and each unboxed value, the layout readIntArrayList
     * expects.
     */
    public static final void writeIntCollection( final Parcel _out, final Collection<Integer> list ) {
        if( null == list ) {
            _out.writeInt( -1 );
        } else {
            _out.writeInt( list.size() );
            for( final Integer item : list ) {
                _out.writeInt( item );
            }
        }
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    public static final ArrayList<Enum<?>> readEnumListByName( final Parcel _in, final String enumClassName ) {
        return (ArrayList) readEnumListOrSkip( _in, enumClassName );
    }

    // Unknown enum class: the ordinals are skipped so the parcel stays aligned
    private static final <E extends Enum<E>> ArrayList<E> readEnumListOrSkip( final Parcel _in, final String enumClassName ) {
        // EnumUtil.constantsByName resolves the class from its name; null sends the reader down
        // the skip path.
        final E[] values = EnumUtil.constantsByName( enumClassName );

        if( null == values ) {
            skipIntArray( _in );
            return null;
        } else {
            return readEnumArrayList( _in, values );
        }
    }

    private static final <E extends Enum<E>> ArrayList<E> readEnumArrayList( final Parcel _in, final E[] values ) {
        final int size = _in.readInt();

        if( size >= 0 ) {
            final ArrayList<E> itemList = new ArrayList<E>( size );
            readEnumsInto( _in, values, size, itemList );
            return itemList;
        } else {
            return null;
        }
    }

    private static final <E extends Enum<E>> void readEnumsInto( final Parcel _in, final E[] values, final int size, final List<E> out ) {
        for( int x = 0; x < size; ++x ) {
            final E item = readEnumByIndex( _in, values );
            out.add( item );
        }
    }


    /**
     * Same layout as writeIntCollection: -1 for null, otherwise the size and one ordinal per item,
     * read back by readEnumListByName.
     */
    public static final void writeEnumList( final Parcel _out, final List<Enum<?>> list ) {
        if( null == list ) {
            writeInt( _out, -1 );
        } else {
            writeInt( _out, list.size() );

            for( final Enum<?> item : list ) {
                writeEnumOrdinal( _out, item );
            }
        }
    }

    public static final void writeNullableEnum( final Parcel _out, final Enum<?> val ) {
        // Absent enums reuse the nullable-int layout: a boolean byte, then the ordinal.
        final Integer oldValue = null == val ? null : Integer.valueOf( val.ordinal() );
        writeNullableInt( _out, oldValue );
    }

    public static final void writeEnumOrdinal( final Parcel _out, final Enum<?> val ) {
        writeInt( _out, val.ordinal() );
    }

    public static final <E extends Enum<E>> E readNullableEnumOfClass( final Parcel _in, final Class<E> enumClass ) {

        final Integer oldValue = readNullableInt( _in );
        if( null == oldValue ) {
            return null;
        } else {
            final E[] values = EnumUtil.constantsOf( enumClass );
            if( null == values ) {
                return null;
            } else {
                // Ordinals are matched by position, so reordering the enum's constants between
                // writer and reader changes the value returned.
                return EnumUtil.findByOrdinal( values, oldValue );
            }
        }
    }


    /**
     * Same layout as writeEnumList, for arrays.
     */
    public static final void writeEnumArray( final Parcel _out, final Enum<?>[] items ) {
        if( null == items ) {
            writeInt( _out, -1 );
        } else {
            writeInt( _out, items.length );

            for( final Enum<?> item : items ) {
                writeEnumOrdinal( _out, item );
            }
        }
    }

    public static final <E extends Enum<E>> E readEnumOrDefault( final Parcel _in, final E defaultValue ) {
        // The index is read before the class is checked, so the parcel advances by one int even
        // when the default is returned.
        final int index = readInt( _in );

        final E[] values = EnumUtil.constantsOfDeclaringClass( defaultValue );

        if( null == values ) {
            return defaultValue;
        } else {
            return EnumUtil.fromOrdinalOrFirst( values, index );
        }
    }

    public static final <E extends Enum<E>> E readEnumByIndex( final Parcel _in, final E[] values ) {
        final int index = readInt( _in );

        return EnumUtil.fromOrdinalOrFirst( values, index );
    }


    /**
     * The layout depends only on the array length, which is not written, so the reader must pass
     * an array of the same length.
     */
    public static final void writeBooleanArray( final Parcel _out, final boolean[] flags ) {
        final int size = flags.length;
        if( 0 < size ) {
            final int full = Integer.SIZE;

            // Ceiling division: 40 flags give (39 / 32) + 1 = 2 chunks, the first of them a full
            // int.
            final int chunks = ( ( size - 1 ) / full ) + 1;

            // Write full ints
            int flagsIndex;
            int x = 1;
            flagsIndex = 0;
            // Every chunk but the last is a full 32-flag int, with flag y of the chunk in bit y.
            while( x < chunks ) {
                int bitMap = 0;
                for( int y = 0; y < full; ++y ) {
                    final boolean flag;
                    if( flags[ flagsIndex ] ) {
                        flag = true;
                    } else {
                        flag = false;
                    }

                    if( flag ) {
                        bitMap |= 1 << y;
                    }
                    ++flagsIndex;
                }
                _out.writeInt( bitMap );
                ++x;
            }

            // Write the last chunk (1-32 flags) as byte, short or int, depending on its size
            int subSize = size % full;

            // A length that is a multiple of 32 leaves a full last chunk: 64 flags give subSize
            // 32.
            if( 0 == subSize ) {
                subSize = full;
            }

            int bitMap = 0;
            for( int y = 0; y < subSize; ++y ) {
                final boolean flag;
                if( flags[ flagsIndex ] ) {
                    flag = true;
                } else {
                    flag = false;
                }

                if( flag ) {
                    bitMap |= 1 << y;
                }
                ++flagsIndex;
            }


            // The narrowest type holding subSize bits is chosen. 40 flags leave 8, written as a
            // byte. 20 flags use a short, which writeShort still sends as an int.
            if( subSize <= Byte.SIZE ) {
                final byte byteCode = (byte) ( bitMap & 0xFF );
                _out.writeByte( byteCode );
            } else if( subSize <= Short.SIZE ) {
                final short shortCode = (short) ( bitMap & 0xFFFF );
                writeShort( _out, shortCode );
            } else {
                final int intCode = bitMap;
                writeInt( _out, intCode );
            }
        }
    }

    public static final void readBooleanArray( final Parcel _in, final boolean[] array ) {
        final int size = array.length;
        if( 0 < size ) {
            final int bitSize = Integer.SIZE;

            // Must mirror writeBooleanArray's chunk count and last-chunk width exactly, which
            // holds only for the same array length as on writing.
            final int chunks = ( ( size - 1 ) / bitSize ) + 1;

            // Read full ints
            int x = 1;
            int extensionOffset = 0;
            while( x < chunks ) {
                final int bitMap = _in.readInt();
                for( int y = 0; y < bitSize; ++y ) {
                    final boolean value = BitFlags.allBitsSet( bitMap, 1 << y );
                    array[ extensionOffset ] = value;
                    ++extensionOffset;
                }
                ++x;
            }


            // Read the last chunk (1-32 flags), stored as byte, short or int, depending on its size
            int subSize = size % bitSize;

            if( 0 == subSize ) {
                subSize = bitSize;
            }

            final int bitMap;
            if( subSize <= Byte.SIZE ) {
                // readByte sign-extends, but only bits 0 to subSize - 1 are tested below.
                bitMap = readByte( _in );
            } else if( subSize <= Short.SIZE ) {
                bitMap = readShort( _in );
            } else {
                bitMap = readInt( _in );
            }

            for( int y = 0; y < subSize; ++y ) {
                final boolean value = BitFlags.allBitsSet( bitMap, 1 << y );
                array[ extensionOffset ] = value;
                ++extensionOffset;
            }
        }
    }

    /**
     * A presence byte, then the value; readNullableInt reads the same layout.
     */
    public static final void writeNullableInt( final Parcel _out, final Integer val ) {
        if( null == val ) {
            writeBoolean( _out, false );
        } else {
            writeBoolean( _out, true );
            _out.writeInt( val.intValue() );
        }
    }

    public static final Integer readNullableInt( final Parcel _in ) {
        final Integer result;
        if( readBoolean( _in ) ) {
            result = _in.readInt();
        } else {
            result = null;
        }
        return result;
    }

    public static final void writeNullableFloat( final Parcel _out, final Float val ) {
        if( null == val ) {
            writeBoolean( _out, false );
        } else {
            writeBoolean( _out, true );
            _out.writeFloat( val.floatValue() );
        }
    }

    public static final Float readNullableFloat( final Parcel _in ) {
        final Float result;
        if( readBoolean( _in ) ) {
            result = _in.readFloat();
        } else {
            result = null;
        }
        return result;
    }

    // null --> 0, true --> 1, false --> 2
    public static final void writeNullableBoolean( final Parcel _out, final Boolean val ) {
        final byte mapped;

        if( null == val ) {
            mapped = 0;
        } else if( val.booleanValue() ) {
            mapped = 1;
        } else {
            mapped = 2;
        }
        writeByte( _out, mapped );
    }

    public static final Boolean readNullableBoolean( final Parcel _in ) {
        // Any byte other than 1 or 2, including 0, reads as null.
        final byte mapped = readByte( _in );

        final Boolean result;
        switch( mapped ) {
            case 1 : {
                result = Boolean.TRUE;
                break;
            }
            case 2 : {
                result = Boolean.FALSE;
                break;
            }

            default : {
                result = null;
                break;
            }
        }

        return result;
    }

    public static final void writeDate( final Parcel _out, final Date date ) {
        // Same layout as writeNullableDate: a presence byte, then epoch milliseconds.
        writeNullableDate( _out, date );
    }

    public static final void writeNullableDate( final Parcel _out, final Date val ) {
        if( null == val ) {
            writeBoolean( _out, false );
        } else {
            writeBoolean( _out, true );
            writeLong( _out, val.getTime() );
        }
    }

    public static final Date readDate( final Parcel _in ) {
        if( readBoolean( _in ) ) {
            return new Date( readLong( _in ) );
        } else {
            return null;
        }
    }

    /**
     * A missing date is replaced by the current time at the moment of reading.
     */
    public static final Date readDateOrNow( final Parcel _in ) {
        final Date date = readDate( _in );
        if( null == date ) {
            return new Date();
        } else {
            return date;
        }
    }


    /**
     * item is written first, then items in order; the reader has to consume them in that same
     * order.
     */
    public static final void writeAll( final Parcel _out, final ParcelWritable item, final ParcelWritable... items ) {
        item.writeParcel( _out );
        if( null != items ) {
            for( final ParcelWritable i : items ) {
                i.writeParcel( _out );
            }
        }
    }

    public static final void writeFloatArray( final Parcel _out, final float[] array ) {
        _out.writeFloatArray( array );
    }

    public static final float[] readFloatArray( final Parcel _in ) {
        return _in.createFloatArray();
    }

    /**
     * Cast the value to a parcelable; returns null otherwise.
     */
    public static final Parcelable asParcelable( final Object val ) {
        final Parcelable result;

        // Non-Parcelable values become null; with assertions enabled, a non-null one is also
        // reported with its class name.
        if( val instanceof Parcelable ) {
            result = (Parcelable)val;
        } else {
            result = null;

            if( Assertions.ENABLED ) {
                if( null != val ) {
                    final String className= ContextUtils.getClassNameOf( val );

                    Assertions.expectNotSame( ParcelUtils.class, "Value not an instance of Parcelable: " + className );
                }
            }
        }

        return result;
    }

    public static final <T extends Parcelable> ArrayList<T> readParcelableArrayList( final Parcel _in ) {
        // Matches writeNullableParcelableCollection: a zero byte means the whole list was null.
        final byte flag = _in.readByte();
        if( flag == 0 ) {
            return null;
        } else {
            final ArrayList<T> list = new ArrayList<T>();
            readParcelableCollection( _in, list );
            return list;
        }
    }

    public static final <T extends Parcelable> ArrayList<T> readParcelableArrayListOrEmpty( final Parcel _in ) {
        final ArrayList<T> list = readParcelableArrayList( _in );
        if( null == list ) {
            return new ArrayList<T>();
        } else {
            return list;
        }
    }

    public static final <T extends Parcelable> ArrayList<T> readTypedArrayList( final Parcel _in, final Parcelable.Creator<T> creator ) {
        return _in.createTypedArrayList( creator );
    }

    public static final <T extends Parcelable> ArrayList<T> readTypedArrayListOrEmpty( final Parcel _in, final Parcelable.Creator<T> creator ) {
        final ArrayList<T> list = readTypedArrayList( _in, creator );
        if( null == list ) {
            return new ArrayList<T>();
        } else {
            return list;
        }
    }

    // Unbounded, so that callers can ask for an interface type the parcelable also implements.
    @SuppressWarnings("unchecked")
    public static final <T> T readParcelable( final Parcel _in ) {
        // The cast is unchecked, so a type mismatch surfaces as a ClassCastException where the
        // caller assigns the result.
        return (T) ParcelUtils.<Parcelable>readParcelableByName( _in );
    }
}
