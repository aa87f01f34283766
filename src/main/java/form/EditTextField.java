/*
 * Builds a form field around an EditText, holding its typing options, hint and input filters on
 * the field and applying them when a view is made. The entered text lives in the inherited text
 * object: syncFromView copies it from the view, and keepHintOnSave makes it parcelled even in
 * partial saves, while the editing options travel only in full saves. restoreState must read
 * exactly the sequence that saveState writes, after the inherited state.
 */
package form;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.ParcelableInputFilter;
import app.callbacks.ParcelableItem;

import app.util2.ListUtils;
import app.util2.StringUtils;

import app.text.CompositeText;

public final class EditTextField extends StyledTextField<EditText, EditTextField> {
    /**
     * Used to deserialize instances of this class.
     */
    public static final Parcelable.Creator<EditTextField> CREATOR = new ParcelableItem.ParcelableItemCreator<EditTextField>() {
        @Override protected EditTextField createInstance() {
            return new EditTextField();
        }

        @Override public EditTextField[] newArray(final int size) {
            return new EditTextField[size];
        }
    };

    /**
     * Created lazily by getHint; while it is null, newView shows an empty hint.
     */
    private CompositeText hint = null;
    private boolean singleLine = true;
    private Integer maxLines = null;
    private Integer inputType = null;
    /**
     * Minimum width in ems, applied to every new view; defaults to 20.
     */
    private int minEms = 20;
    private boolean selectAllOnFocus = false;
    private Integer imeOptions = null;
    /**
     * A boolean presence flag in the parcel tells null apart from a list, so a null list is
     * restored as null rather than as an empty list.
     */
    private List<ParcelableInputFilter> filters = null;

    @Override protected void restoreState(final Parcel in, final boolean full) {
        super.restoreState(in, full);
        if (full) {
            singleLine = ParcelUtils.readBoolean(in);
            maxLines = ParcelUtils.readNullableInt(in);
            minEms = ParcelUtils.readInt(in);
            inputType = ParcelUtils.readNullableInt(in);
            selectAllOnFocus = ParcelUtils.readBoolean(in);
            hint = CompositeText.readNullable(in);
            imeOptions = ParcelUtils.readNullableInt(in);
            final boolean hasFilters = ParcelUtils.readBoolean(in);
            // When the flag is false the collection is not in the parcel at all, so nothing more
            // is read and filters keeps its current value.
            if (hasFilters) {
                filters = new ArrayList<ParcelableInputFilter>();
                ParcelUtils.readParcelableCollection(in, filters);
            }
        }
    }

    /**
     * The field itself, whose text is what the view shows when it is made.
     */
    public EditTextField getInitial() {
        return self();
    }

    public EditTextField addFilter(final ParcelableInputFilter filter) {
        if (filters == null) filters = new ArrayList<ParcelableInputFilter>();
        filters.add(filter);
        return self();
    }

    /**
     * Returning true makes StyledTextField parcel the text in partial saves as well, so typed
     * input is kept when the view is retained.
     */
    @Override protected boolean keepHintOnSave() {
        return true;
    }

    @Override public void syncFromView() {
        super.syncFromView();
        final EditText v = getView();
        // Replaces the stored text with the view's current content, so that saving and later views
        // see what the user typed. With no view the stored text is unchanged.
        if (v != null) getText().setText(StringUtils.toStringOrNull(v.getText()));
    }

    @Override protected void saveState(final Parcel dest, final boolean full) {
        super.saveState(dest, full);
        if (full) {
            ParcelUtils.writeBoolean(dest, singleLine);
            ParcelUtils.writeNullableInt(dest, maxLines);
            ParcelUtils.writeInt(dest, minEms);
            ParcelUtils.writeNullableInt(dest, inputType);
            ParcelUtils.writeBoolean(dest, selectAllOnFocus);
            CompositeText.writeNullable(dest, hint);
            ParcelUtils.writeNullableInt(dest, imeOptions);
            if (filters == null) {
                ParcelUtils.writeBoolean(dest, false);
            } else {
                ParcelUtils.writeBoolean(dest, true);
                ParcelUtils.writeParcelableCollection(dest, filters);
            }
        }
    }

    @Override public boolean isEditable() {
        return true;
    }

    @Override protected EditTextField self() {
        return this;
    }

    public CompositeText getHint() {
        if (hint == null) hint = new CompositeText();
        return hint;
    }

    public EditTextField setHintRes(final int hintRes) {
        getHint().setResId(hintRes);
        return self();
    }

    public EditTextField setImeOptions(final int imeOptions) {
        this.imeOptions = imeOptions;
        return self();
    }

    public EditTextField setInputType(final int inputType) {
        this.inputType = inputType;
        return self();
    }

    @Override protected EditText newView(final Context ctx) {
        final EditText res = new EditText(ctx);
        res.setHint(hint == null ? "" : hint.getText(ctx));
        if (maxLines != null) res.setMaxLines(maxLines);
        res.setSingleLine(singleLine);
        res.setMinEms(minEms);
        // Explicit options replace the view's defaults. In both cases IME_FLAG_NO_EXTRACT_UI is
        // added, so the keyboard does not open a full-screen extract editor.
        int currentImeOptions = imeOptions != null ? imeOptions : res.getImeOptions();
        res.setImeOptions(currentImeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        if (inputType != null) res.setInputType(inputType);
        // Only a non-empty list replaces the view's own filters; an empty or null list leaves them
        // untouched.
        if (!ListUtils.isNullOrEmpty(filters)) {
            InputFilter[] inputFilters = new InputFilter[filters.size()];
            ListUtils.copyToArray(filters, inputFilters, 0);
            res.setFilters(inputFilters);
        }
        if (selectAllOnFocus) res.setSelectAllOnFocus(true);
        return res;
    }

    public EditTextField setPassword() {
        // Text class plus the password variation, which masks the entered characters.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return self();
    }

    public EditTextField setSelectAllOnFocus() {
        selectAllOnFocus = true;
        return self();
    }
}
