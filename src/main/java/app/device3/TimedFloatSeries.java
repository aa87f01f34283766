/*
 * A bar chart entry whose values and date are filled from the XML elements "v", holding
 * comma-separated floats, and "dt". It tracks whether any value is non-zero. handleNode collects
 * data as tags arrive, setValues keeps the non-zero flag in step with the values, and finish
 * ensures at least one value once reading ends.
 */
package app.device3;

import java.util.ArrayList;
import java.util.Date;

import app.api.DeviceInfo;
import com.github.mikephil.charting.data.BarEntry;
import app.util.XmlPullReader;
import app.util.XmlReaderBase;
import app.util2.ArrayUtils;
import app.util2.DateUtil;

public abstract class TimedFloatSeries extends BarEntry implements XmlPullReader.TagListener, XmlReaderBase.Finishable
{
  protected Date date = null;
  private boolean nonZero = false;

  /**
   * Null or empty arrays give false. Example: [0, 0] gives false and [0, 1.5] gives true.
   */
  private static final boolean hasNonZeroValue(float[] values)
  {
    if (values != null && values.length != 0)
    {
      float[] array = values;
      int length = values.length;

      for (int index = 0; index < length; ++index)
      {
        float cur = array[index];
        if (cur != 0.0F)
        {
          return true;
        }
      }
    }
    return false;
  }

  protected TimedFloatSeries(int length)
  {
    // Passes the argument and 0 to BarEntry's x, y constructor.
    super(length, 0.0F);
  }

  /**
   * Values must be set here rather than through setVals directly, or hasNonZero would go stale.
   */
  public final void setValues(float[] values)
  {
    this.nonZero = hasNonZeroValue(values);
    super.setVals(values);
  }

  /**
   * An entry with no values becomes a single 0, so hasNonZero stays false.
   */
  public final void finish()
  {
    float[] values = this.getYVals();
    if (values == null || values.length == 0)
    {
      this.setValues(new float[] { 0.0F });
    }
  }

  protected final boolean hasNonZero()
  {
    return this.nonZero;
  }

  public final boolean handleNode(XmlPullReader reader, int eventType)
  {
    boolean result = false;
    // Only a tag directly followed by a text event is handled; everything else returns false.
    if (reader.isAtText(eventType + 1))
    {
      result = true;
      float[] arrFloat;
      CharSequence val;
      if (reader.nodeNameIs("v"))
      {
        val = reader.getTextValue().toString();
        String valStr = val.toString();
        // An empty "v" text keeps the earlier values but is still reported as handled. Example:
        // "1.5,0,2" becomes [1.5, 0, 2] with the non-zero flag true.
        if (!valStr.isEmpty())
        {
          ArrayList list = new ArrayList();
          ArrayUtils.splitToFloats(",", valStr, list);
          int len = list.size();
          arrFloat = new float[len];

          for (int i = 0; i < len; ++i)
          {
            arrFloat[i] = ((Float)list.get(i)).floatValue();
          }
          this.setValues(arrFloat);
        }
      }
      else if (reader.nodeNameIs("dt"))
      {
        val = reader.getTextValue().toString();
        // A new date format from DeviceInfo is created for each "dt" element.
        this.date = DateUtil.parseDate(DeviceInfo.createDateFormat(), val.toString());
      }
      else
      {
        result = false;
      }
    }

    return result;
  }
}
