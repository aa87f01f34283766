/*
 * Collects up to nine text fields of contact or entity data under a title, with the visible fields
 * and the field that gets the keyboard Done action chosen by a mode attribute. The constructor
 * allocates a nine-slot holder, fills it from the inflated layout and then reads the title, IME
 * and mode attributes. Three collect/populate pairs copy field text to and from ReportInfo,
 * TextBlock and ReportTexts, each through a fixed set of slot positions. The whole holder is saved
 * and restored as one unit.
 */
package de.zentedor.syr.connect.investigation.sheet.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtils;

import app.util.Assertions;

import app.collage.TextBlock;

import app.pagesetup.ReportInfo;
import app.pagesetup.ReportTexts;

import resources2.LayoutIds;
import resources2.StringIds;
import app.res.StyleableIds;
import res.ViewIds;

import app.util2.StringUtils;

import savedstate.HolderSavedState;
import savedstate.ViewListHolder;

public final class UiInvShContactPersonView extends InflatingLayout {
    private static final int[] styleableAttrs = StyleableIds.CONTACT_ATTRS;
    private CsTextView titleView;
    /**
     * Slots 0 to 8 map one-to-one to FIELD_0 to FIELD_8; the collect and populate methods address
     * them by these positions.
     */
    private final ViewListHolder<CsEditText> fieldEdits;
    private boolean listenerEnabled = true;

    public UiInvShContactPersonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Allocated before readLayoutAttributes, which fills its nine slots.
        this.fieldEdits = new ViewListHolder<>(new CsEditText[9]);
        this.readLayoutAttributes(this.obtainOwnStyledArray(attrs, styleableAttrs));
    }

    @Override
    protected final boolean shouldDispatchToChildren() { return false; }

    @Override
    protected final int getLayoutId() { return LayoutIds.CONTACT_PERSON; }

    private final void readLayoutAttributes(final TypedArray attrs) {
        // resourceId holds the mode attribute and stays 0 when it is unset; bImeOption stays false
        // unless the attribute is given.
        String title = null; int resourceId = 0; boolean bImeOption = false;
        this.titleView = (CsTextView)this.findView(ViewIds.CONTACT_TITLE);
        this.fieldEdits.views[0] = (CsEditText)this.findView(ViewIds.FIELD_0);
        this.fieldEdits.views[1] = (CsEditText)this.findView(ViewIds.FIELD_1);
        this.fieldEdits.views[2] = (CsEditText)this.findView(ViewIds.FIELD_2);
        this.fieldEdits.views[3] = (CsEditText)this.findView(ViewIds.FIELD_3);
        this.fieldEdits.views[4] = (CsEditText)this.findView(ViewIds.FIELD_4);
        this.fieldEdits.views[5] = (CsEditText)this.findView(ViewIds.FIELD_5);
        this.fieldEdits.views[6] = (CsEditText)this.findView(ViewIds.FIELD_6);
        this.fieldEdits.views[7] = (CsEditText)this.findView(ViewIds.FIELD_7);
        this.fieldEdits.views[8] = (CsEditText)this.findView(ViewIds.FIELD_8);

        if (attrs != null) {
            try {
                // Only attributes actually set in XML are visited; an unknown index trips the
                // debug assertion when assertions are enabled.
                for (int i = 0, count = attrs.getIndexCount(); i < count; ++i) {
                    final int index = attrs.getIndex(i);
                    if (index == StyleableIds.CONTACT_TITLE) title = attrs.getString(index);
                    else if (index == StyleableIds.CONTACT_IME_ENABLED) bImeOption = attrs.getBoolean(index, bImeOption);
                    else if (index == StyleableIds.CONTACT_MODE) resourceId = attrs.getInt(index, resourceId);
                    else if (Assertions.ENABLED) Assertions.expectNotSame(this, "Unhandled Index: " + index);
                }
            } finally {
                attrs.recycle();
            }
        }

        if (title != null) setTitle(title);

        /* index of the field that gets the done action; defaults to the last one */
        int fieldIndex = this.fieldEdits.views.length - 1;
        // Mode 0, and any value other than 1 or 2, keeps all nine fields visible and leaves the
        // Done action on field 8.
        switch (resourceId) {
        // Mode 1 leaves fields 1 to 6 visible, so 6 is the last one and gets Done; these are the
        // slots collectDetails reads.
        case 1: {
            /* hide the first and the last two fields */
            fieldIndex = 6;
            ViewUtils.setVisibleOrGone(false,
                this.fieldEdits.views[0],
                this.fieldEdits.views[7],
                this.fieldEdits.views[8]
            );
        } break;

        // Mode 2 leaves fields 0, 3, 4 and 5 visible, so 5 gets Done; these are the slots
        // collectContact reads.
        case 2: {
            /* hint on the first field, hide the group and the fields not needed here */
            fieldIndex = 5;
            this.fieldEdits.views[0].setHint(StringIds.HINT_FIRST_FIELD);
            ViewUtils.setVisibleOrGone(false, this.findViewById(ViewIds.HINT_GROUP),
                this.fieldEdits.views[1],
                this.fieldEdits.views[2],
                this.fieldEdits.views[6],
                this.fieldEdits.views[7],
                this.fieldEdits.views[8]
            );
        } break;
        }

        // Without the IME attribute no field's IME options are changed; a missing field at the
        // chosen index is skipped.
        if (bImeOption && (this.fieldEdits.views[fieldIndex] != null)) {
            this.fieldEdits.views[fieldIndex].setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    private final void setTitle(final String title) {
        if (this.titleView != null) {
            this.titleView.setValue(title);
        }
    }

    /**
     * Trimmed field text, passed through StringUtils.nullToEmpty before it reaches a report
     * object.
     */
    private static final String textOf(final CsEditText em) {
        return StringUtils.nullToEmpty(ViewUtils.getTrimmedText(em));
    }

    /**
     * A missing field is skipped, so populating works even when a slot was not found in the
     * layout.
     */
    private static final void setTextSafely(final CsEditText em, final String newValue) {
        if (em != null) em.displayString(false, newValue);
    }

    /**
     * Reads slots 0, 3, 4 and 5; slots 1, 2 and 6 to 8 play no part in the contact data.
     */
    public final void collectContact(final ReportInfo reportInfo) {
        reportInfo.setOwner(textOf(this.fieldEdits.views[0]));
        reportInfo.setModel(textOf(this.fieldEdits.views[3]));
        reportInfo.setRegistration(textOf(this.fieldEdits.views[4]));
        reportInfo.setDate(textOf(this.fieldEdits.views[5]));
    }

    /**
     * Writes back the same four slots that collectContact reads.
     */
    public final void populateContact(final ReportInfo reportInfo) {
        setTextSafely(this.fieldEdits.views[0], reportInfo.getOwner());
        setTextSafely(this.fieldEdits.views[3], reportInfo.getModel());
        setTextSafely(this.fieldEdits.views[4], reportInfo.getRegistration());
        setTextSafely(this.fieldEdits.views[5], reportInfo.getDate());
    }

    /**
     * Uses all nine slots in order, the set that stays visible when no mode is given.
     */
    public final void collectEntity(final TextBlock entity) {
        entity.setTitle(textOf(this.fieldEdits.views[0]));
        entity.setFooter(textOf(this.fieldEdits.views[1]));
        entity.setHeader(textOf(this.fieldEdits.views[2]));
        entity.setHint(textOf(this.fieldEdits.views[3]));
        entity.setTagLine(textOf(this.fieldEdits.views[4]));
        entity.setSuffix(textOf(this.fieldEdits.views[5]));
        entity.setNote(textOf(this.fieldEdits.views[6]));
        entity.setCaption(textOf(this.fieldEdits.views[7]));
        entity.setSubtitle(textOf(this.fieldEdits.views[8]));
    }

    public final void populateEntity(final TextBlock entity) {
        setTextSafely(this.fieldEdits.views[0], entity.getTitle());
        setTextSafely(this.fieldEdits.views[1], entity.getFooter());
        setTextSafely(this.fieldEdits.views[2], entity.getHeader());
        setTextSafely(this.fieldEdits.views[3], entity.getHint());
        setTextSafely(this.fieldEdits.views[4], entity.getTagLine());
        setTextSafely(this.fieldEdits.views[5], entity.getSuffix());
        setTextSafely(this.fieldEdits.views[6], entity.getNote());
        setTextSafely(this.fieldEdits.views[7], entity.getCaption());
        setTextSafely(this.fieldEdits.views[8], entity.getSubtitle());
    }

    /**
     * Reads slots 1 to 6; slots 0, 7 and 8 play no part in the details.
     */
    public final void collectDetails(final ReportTexts reportTexts) {
        reportTexts.setFirstName(textOf(this.fieldEdits.views[1]));
        reportTexts.setLastName(textOf(this.fieldEdits.views[2]));
        reportTexts.setCity(textOf(this.fieldEdits.views[3]));
        reportTexts.setStreet(textOf(this.fieldEdits.views[4]));
        reportTexts.setPhone(textOf(this.fieldEdits.views[5]));
        reportTexts.setNotes(textOf(this.fieldEdits.views[6]));
    }

    public final void populateDetails(final ReportTexts reportTexts) {
        setTextSafely(this.fieldEdits.views[1], reportTexts.getFirstName());
        setTextSafely(this.fieldEdits.views[2], reportTexts.getLastName());
        setTextSafely(this.fieldEdits.views[3], reportTexts.getCity());
        setTextSafely(this.fieldEdits.views[4], reportTexts.getStreet());
        setTextSafely(this.fieldEdits.views[5], reportTexts.getPhone());
        setTextSafely(this.fieldEdits.views[6], reportTexts.getNotes());
    }

    @Override
    protected final void onRestoreInstanceState(final Parcelable state) {
        // Restore runs with the flag cleared and then puts back its previous value.
        final boolean bEnabled = this.listenerEnabled; this.listenerEnabled = false;
        if (!(state instanceof HolderSavedState)) super.onRestoreInstanceState(state);
        else {
            final HolderSavedState savedState = (HolderSavedState)state;
            super.onRestoreInstanceState(savedState.getSuperState());
            savedState.restoreViews(this.fieldEdits);
        }
        this.listenerEnabled = bEnabled;
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        // Always wraps the whole holder, unlike the single-field views, which fall back to the
        // superclass state when their field is missing.
        return new HolderSavedState(super.onSaveInstanceState(), this, this.fieldEdits);
    }
}
