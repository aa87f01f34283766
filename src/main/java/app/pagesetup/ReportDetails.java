/*
 * Exposes inherited connection settings under report names: approval, urgency and flag state,
 * inspector, damage type, repair type and a mileage count. Setters write straight through, except
 * setMileage, which clamps negatives to 0 and returns the stored value, so setMileage(-5) stores
 * and returns 0. The creator mapper builds instances from a parcel for ReportBuilder.
 */
package app.pagesetup;

import android.os.Parcel;

import app.model.PipeMaterial;
import app.model.ProtectionAmount;
import app.model.ProtectionAmountFloat;
import app.model2.ConnectionSettings;
import app.util3.Converter;

public final class ReportDetails extends ConnectionSettings
{
    private ReportDetails(Parcel source) {super(source);}

    public boolean isApproved() {return fixed;}
    public ProtectionAmount getInspector() {return connectionClass;}
    public ProtectionAmountFloat getDamageType() {return measurementSystem;}
    public PipeMaterial getRepairType() {return pressureMode;}
    public boolean isUrgent() {
        return primary;}
    public int getMileage() {return waterPressure;}
    public boolean isFlagged() {return wallSealed;}

    public void setApproved(boolean value) {
        this.fixed=value;}
    public void setInspector(ProtectionAmount value) {connectionClass=value;}
    public void setDamageType(ProtectionAmountFloat value) {measurementSystem=value;}
    public void setRepairType(PipeMaterial value) {pressureMode=value;}

    public void setUrgent(boolean value) {
        this.primary=value;}

    public int setMileage(int value) {return waterPressure=Math.max(value,0);}

    public void setFlagged(boolean value) {this.wallSealed=value;}

    final static Converter.Mapper<Parcel,ReportDetails> creator=ReportDetails::new;
}
