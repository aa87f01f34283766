/*
 * Wraps a water-hardness class as an item that both the Item and Layout2 builders can add.
 */
package report.layout;

import app.device2.WaterHardnessClass;

public final class SourceItem implements Item, Layout2 {

    private final WaterHardnessClass image;

    SourceItem(WaterHardnessClass image) {
        this.image = image;
    }

    public final WaterHardnessClass getImage() {
        return image;
    }
}
