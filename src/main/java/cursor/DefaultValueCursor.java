/*
 * Answers every typed getter with a fixed value, leaving count, position, column names, getString
 * and onMoveTo to subclasses.
 */
package cursor;

import android.database.Cursor;

//returns default values for all data fields, string as type and false for isNull
public abstract class DefaultValueCursor extends BaseCursor
{

    @Override
    public final byte[] getBlob(int column)
    {
        // Blobs come back null, while getType never reports a blob column.
        return null;
    }

    @Override
    public final double getDouble(int column)
    {
        return 0;
    }

    @Override
    public final float getFloat(int column)
    {
        return 0;
    }

    @Override
    public final int getInt(int column)
    {
        return 0;
    }

    @Override
    public final long getLong(int column)
    {
        return 0;
    }

    @Override
    public final short getShort(int column)
    {
        return 0;
    }

    @Override
    public final int getType(int column)
    {
        // Since every column reports string type, readers that switch on the type go to getString
        // for each value.
        return Cursor.FIELD_TYPE_STRING;
    }

    @Override
    public final boolean isNull(int column)
    {
        return false;
    }

}
