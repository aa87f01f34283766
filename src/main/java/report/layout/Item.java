/*
 * Builds ordered lists of report items from text and water-hardness images, substituting the
 * NO_VALUE string when text is missing.
 */
package report.layout;

import java.util.ArrayList;

import app.callbacks.ContextHolder;
import app.device2.WaterHardnessClass;
import app.util2.StringUtils;
import resources2.StringIds;

public interface Item {

    final class ItemBuilder extends ArrayList<Item> {

        public final ItemBuilder addText(ContextHolder cx, int index, String text) {
            // A null text becomes the NO_VALUE resource string.
            if (text == null)
                text = StringUtils.getResourceStringOf(cx, StringIds.NO_VALUE);
            add(new TextItem(index, text));
            return this;

        }

        public final ItemBuilder addTextRes(ContextHolder cx, int index, int value) {
            // The resource is resolved with a null default, so an unresolvable id ends up as the
            // placeholder through addText.
            return addText(cx, index, StringUtils.getResourceStringOfDefault(cx, value, null));
        }

        public final ItemBuilder addImage(ContextHolder cx, WaterHardnessClass img) {
            // A missing image becomes a text item whose index is the WATER_HARDNESS_CLASS id,
            // carrying the placeholder.
            if (img == null)
                return addText(cx, StringIds.WATER_HARDNESS_CLASS, null);
            add(new SourceItem(img));
            return this;
        }
    }
}
