/*
 * Maps four inherited region strings to owner, registration, model and date through plain getters
 * and setters; the creator mapper rebuilds it from a parcel for ReportBuilder.
 */
package app.pagesetup;

import android.os.Parcel;

import app.model2.RegionInfo;
import app.util3.Converter;

public final class ReportInfo extends RegionInfo
{
    private ReportInfo(Parcel source) {
        super(source);
    }

    public String getOwner() {
        return code;
    }

    public String getRegistration() {
        return zone;
    }

    public String getModel() {
        return state;
    }

    public String getDate() {
        return type;
    }
    
    public void setOwner(String value) {
        code=value;
    }

    public void setRegistration(String value) {
        zone=value;
    }

    public void setModel(String value) {
        state=value;
    }

    public void setDate(String value) {
        type=value;
    }

    static final Converter.Mapper<Parcel, ReportInfo> creator = source -> new ReportInfo(source);
}
