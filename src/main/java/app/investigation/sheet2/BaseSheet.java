/*
 * Subclasses start from ReportBuilder.getInstance() as their default value, and every updateValue
 * also stores the new value through ReportBuilder.setInstance, so the shared instance follows each
 * edit.
 */
package app.investigation.sheet2;

import app.investigation.sheet.StatefulSubpageItem;
import app.pagesetup.ReportBuilder;

abstract class BaseSheet extends StatefulSubpageItem<ReportBuilder> {
    @Override
    protected final ReportBuilder createDefault() {
        return ReportBuilder.getInstance();
    }

    @Override
    protected final void updateValue(ReportBuilder value) {
        super.updateValue(value);
        ReportBuilder.setInstance(value);
    }

    @Override
    protected final void onPause2() {
        super.onPause2();
    }
}
