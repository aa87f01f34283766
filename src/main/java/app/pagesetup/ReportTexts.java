/*
 * Maps six inherited address strings to the report's first name, last name, street, city, phone
 * and notes. Getters and setters read and write them directly with no checks, so null passes
 * through. The creator mapper rebuilds instances from a parcel for ReportBuilder.
 */
package app.pagesetup;

import android.os.Parcel;

import app.model2.PostalAddress;
import app.util3.Converter;

public final class ReportTexts extends PostalAddress
{
    private ReportTexts(Parcel source) {super(source);}

    public String getNotes() {return postalPlace;}

    public String getFirstName() {
        return name;
    }

    public String getStreet() {
        return zip;
    }

    public String getCity() {
        return street;
    }

    public String getLastName() {
        return subName;
    }

    public String getPhone() {
        return town;
    }

    public void setFirstName(String value) {
        name=value;
    }

    public void setNotes(String value) {
        this.postalPlace=value;
    }

    public void setStreet(String value) {
        this.zip=value;
    }

    public void setCity(String value) {
        this.street=value;
    }

    public void setLastName(String value) {
        this.subName=value;
    }

    public void setPhone(String value) {
        this.town=value;
    }

    static final Converter.Mapper<Parcel, ReportTexts> creator = source -> new ReportTexts(source);
}
