/*
 * Lists DeviceStore records, named by the two XML strings passed to the superclass.
 */
package store;

import app.api.XmlRecordList;

public final class ConfigStore extends XmlRecordList<DeviceStore> {

    public ConfigStore() {
        super("dcs", "dco");
    }

    @Override
    protected final DeviceStore newChild() {
        return new DeviceStore();
    }
}
