/*
 * Enumerates status categories, each carrying a StringIds value that CodedItem.getCode returns.
 */
package app.device4;

import app.callbacks.CodedItem;
import resources2.StringIds;

public enum StatusCategory implements CodedItem {

    stGeneral(StringIds.statusCategoryGeneral),
    stLeakage(StringIds.statusCategoryLeakage),
    stWaterTreatment(StringIds.statusCategoryWaterTreatment),
    stDevice(StringIds.statusCategoryDevice),
    stNetwork(StringIds.statusCategoryNetwork),
    stFilling(StringIds.statusCategoryFilling),
    stDosing(StringIds.statusCategoryDosing);

    /**
     * Set once from the constant's StringIds entry; getCode is final, so every constant reports
     * exactly this value.
     */
    private final int code;

    StatusCategory(int code) {
        this.code = code;
    }

    @Override
    public final int getCode() {
        return code;
    }

}
