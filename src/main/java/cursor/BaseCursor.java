package cursor;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import app.util2.ArrayUtils;
import app.util2.StringUtils;

/**
 * Cursor base whose position rules are fixed here; subclasses supply position, count, column names
 * and the actual move through onMoveTo.
 */
public abstract class BaseCursor implements Cursor
{
    private boolean closed=false;
    private Bundle extras=null;

    @Override
    public final void close()
    {
        // Only a flag is kept; nothing is released, and requery clears it again.
        this.closed=true;
    }

    //copy string from column into buffer
    @Override
    public final void copyStringToBuffer(int column, CharArrayBuffer buffer)
    {
        //convert string into char array
        char[] chars=getString(column).toCharArray();
        //check chars length
        int count=chars.length;
        // The buffer array is reused when it is long enough, so it may hold stale chars beyond
        // sizeCopied.
        if(buffer.data.length<count)
            //recreate buffer's data
            buffer.data = new char[count];
        if(count>0)
            //copy chars into buffer
            System.arraycopy(chars, 0, buffer.data, 0, count);
        //remember char array size
        buffer.sizeCopied=count;
    }
    
    @Override
    public final void deactivate()
    {
    }
    
    @Override
    public final int getColumnCount()
    {
        // Column count is the length of the array returned by getColumnNames.
        return ArrayUtils.objectLength(getColumnNames());
    }
    
    @Override
    public final int getColumnIndex(String name)
    {
        // Lookup ignores case, so columns differing only in case resolve to the same index.
        return StringUtils.indexOfIgnoreCase(getColumnNames(), name, false);
    }

    @Override
    public final int getColumnIndexOrThrow(String name)
    {
        // Delegates without throwing, so a missing name yields whatever getColumnIndex returns.
        return getColumnIndex(name);
    }

    @Override
    public final String getColumnName(int column)
    {
        return ArrayUtils.getOrNull(getColumnNames(), column);
    }

    @Override
    public final Bundle getExtras()
    {
        // Never returns null; an unset or cleared extras bundle reads as Bundle.EMPTY.
        return extras==null?Bundle.EMPTY:extras;
    }

    @Override
    public final Uri getNotificationUri()
    {
        return null;
    }

    @Override
    public final boolean getWantsAllOnMoveCalls()
    {
        return false;
    }

    @Override
    public final boolean isAfterLast()
    {
        // An empty cursor is after last at any position, -1 included, as in Android's cursors.
        return getCount()==0||getPosition()>=getCount();
    }

    @Override
    public final boolean isBeforeFirst()
    {
        return getPosition()<0;
    }

    @Override
    public final boolean isClosed()
    {
        return this.closed;
    }

    @Override
    public final boolean isFirst()
    {
        return getPosition()==0;
    }

    @Override
    public final boolean isLast()
    {
        // An empty cursor has no last row, so this is false for it even at position -1.
        return getCount()>0&&getPosition()==getCount()-1;
    }

    @Override
    public final boolean move(int offset)
    {
        if(offset!=0)
        {
            //calculate new position
            int pos=getPosition();
            // Adding a positive offset is only done when it cannot pass Integer.MAX_VALUE; for
            // example pos 5 and offset MAX_VALUE clamps to MAX_VALUE, which then lands on 'after
            // last'.
            if(offset<=0||Integer.MAX_VALUE-offset>pos)
                pos+=offset;//overflow was not detected
            else
                pos=Integer.MAX_VALUE;//overflow was detected
            // Moves past either end are clamped to -1 or count and reported as failures, rather
            // than rejected without moving.
            if(pos<-1)//cursor is beyond 'before first' element
            {
                moveToPosition(-1);//set position to 'before first'
                return false;
            }
            int count=getCount();
            if(pos>count)//cursor is beyond 'after last' element
            {
                moveToPosition(count);//set position to 'after last'
                return false;
            }
            return moveToPosition(pos);
        }
        //don't change the position
        return true;
    }

    @Override
    public final boolean moveToFirst()
    {
        // Checks count first so an empty cursor does not move to 0, which moveToPosition would
        // accept as 'after last'.
        return getCount()>0&&moveToPosition(0);
    }

    @Override
    public final boolean moveToLast()
    {
      int count=getCount();
      return count>0&&moveToPosition(count-1);
    }

    @Override
    public final boolean moveToNext()
    {
        return moveToPosition(getPosition()+1);
    }

    @Override
    public final boolean moveToPosition(int position)
    {
        // Returns true only on a row (0..count-1); -1 and count are still taken, as 'before first'
        // and 'after last'. onMoveTo is not called when the position is unchanged.
        if(position==getPosition())
            //position does not change
            return position>=0&&position<getCount();
        else if(position>=-1&&position<=getCount())
        {
            //trigger move to new position
            onMoveTo(position);
            return position>=0&&position<getCount();
        }
        return false;
    }

    /**
     * Called only with a position in -1..count that differs from the current one; the
     * implementation must make getPosition return it afterwards.
     */
    protected abstract void onMoveTo(int position);

    @Override
    public final boolean moveToPrevious()
    {
        return moveToPosition(getPosition()-1);
    }

    @Override
    public final void registerContentObserver(ContentObserver observer)
    {
    }

    @Override
    public final void registerDataSetObserver(DataSetObserver observer)
    {
    }

    @Override
    public final boolean requery()
    {
        //reset closed state
        this.closed=false;
        return true;
    }

    @Override
    public final Bundle respond(Bundle extras)
    {
        // Echoes the given bundle back unchanged.
        return extras;
    }

    @Override
    public final void setExtras(Bundle param)
    {
        this.extras=param;
    }

    @Override
    public final void setNotificationUri(ContentResolver resolver, Uri uri)
    {
    }

    @Override
    public final void unregisterContentObserver(ContentObserver observer)
    {
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer)
    {
    }
}
