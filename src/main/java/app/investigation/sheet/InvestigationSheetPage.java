package app.investigation.sheet;

import app.collage.Collage;

/**
 * Page of the investigation sheet. All pages edit the one shared Collage, so an edit on any page
 * is seen by the others.
 */
abstract class InvestigationSheetPage extends StatefulSubpageItem<Collage> {
    @Override
    protected final Collage createDefault() {
        return Collage.getInstance();
    }

    @Override
    protected final void updateValue(Collage value) {
        // Every value a page takes also becomes the shared instance.
        super.updateValue(value);
        Collage.setInstance(value);
    }
}
