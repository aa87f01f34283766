/*
 * Lists ApplicationIdElement records under its own two XML names, and serves as each child record
 * of ConfigStore.
 */
package store;

import account.ApplicationIdElement;

import app.api.XmlRecordList;

public final class DeviceStore extends XmlRecordList<ApplicationIdElement> {

    public DeviceStore() {
        super("dvs", "dvi");
    }

    @Override
    protected final ApplicationIdElement newChild() {
        return new ApplicationIdElement();
    }

}
