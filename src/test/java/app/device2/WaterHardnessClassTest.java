package app.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaterHardnessClassTest {
    @Test
    public void upperBoundsAreInclusive() {
        // A negative hardness maps to inherited.
        assertEquals(WaterHardnessClass.whcInherited, WaterHardnessClass.fromHardness(-0.1F));
        // 8.0 is still low and 14.0 still mid, so each upper bound belongs to the lower class.
        assertEquals(WaterHardnessClass.whcLow, WaterHardnessClass.fromHardness(8.0F));
        assertEquals(WaterHardnessClass.whcMid, WaterHardnessClass.fromHardness(8.1F));
        assertEquals(WaterHardnessClass.whcMid, WaterHardnessClass.fromHardness(14.0F));
        assertEquals(WaterHardnessClass.whcHigh, WaterHardnessClass.fromHardness(14.1F));
        // A null box yields null, not a class.
        assertNull(WaterHardnessClass.fromBoxedHardness(null));
    }
}
