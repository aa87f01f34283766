/*
 * Exposes inherited dimension fields as the report's counts and a completion flag. Each count
 * setter clamps negative input to 0 and returns the stored value, while setComplete stores its
 * flag unchanged. The creator mapper rebuilds instances from a parcel.
 */
package app.pagesetup;

import android.os.Parcel;

import app.model2.Dimensions;
import app.util3.Converter;

public final class ReportSummary extends Dimensions
{

    private ReportSummary(Parcel source) {
        super(source);
    }

    public int getPhotoCount() {
        return capacity;
    }


    public int getDamageCount() {
        return groundLevel;
    }

    public int getRepairCount() {
        return elevation;
    }

    public boolean isComplete() {
        return fireproof;
    }

    public int getTotal() {
        return breadth;
    }

    public int getExtras() {
        return height;
    }

    public int getLabour() {
        return depth;
    }

    public int getParts() {
        return floors;
    }

    /**
     * For example, setPhotoCount(-2) stores and returns 0, and setPhotoCount(7) stores and returns
     * 7.
     */
    public int setPhotoCount(int value) {
        return capacity=Math.max(value,0);
    }

    public int setDamageCount(int value) {
        return groundLevel=Math.max(value,0);
    }

    public int setRepairCount(int value) {
        return elevation=Math.max(value,0);
    }

    public void setComplete(boolean value) {
        this.fireproof=value;
    }

    public int setTotal(int value) {
        return breadth=Math.max(value,0);
    }

    public int setExtras(int value) {
        return height=Math.max(value,0);
    }

    public int setLabour(int value) {
        return depth=Math.max(value,0);
    }

    public int setParts(int value) {
        return floors=Math.max(value,0);
    }

    static final Converter.Mapper<Parcel,ReportSummary> creator=ReportSummary::new;
}
