/*
 * Shows a row or column of CsButtonExtended buttons, one per label from a LabelSource, and keeps
 * their activated state in step with a BitSet of selected indices in single or multi selection
 * mode. XML attributes fill the fields and the initial bits, then addButtons creates or hides
 * buttons to match the label count. Changes only set dirty flags, which updateButtons applies at
 * once or during the next measure pass, rewriting position state, text, selection and images.
 * Clicks go through updateSelection, which applies the mode's rule about removing the last
 * selection, then notify the OnActionListener; the bits survive save and restore through
 * SavedState.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.res.StyleableIds;
import app.res.ThemeAttrIds;
import app.callbacks.ParcelWritable;
import app.ui.ParcelableStateBase;
import app.util.BitSetUtils;
import app.util.DebugLog;
import app.util.BitFlags;
import app.util.LabelSource;
import app.util2.ArrayUtils;
import app.util2.ListUtils;
import app.util2.MathUtils;
import app.util2.StringUtils;
import app.util3.StatefulView;

import java.util.ArrayList;
import java.util.BitSet;

public class CsActionListSimple extends CsLinearLayout implements View.OnClickListener, StatefulView {

	/**
	 * Called after each click on a usable button; selected is the button's state after the click,
	 * and changed is false when the mode refused the toggle.
	 */
	public static interface OnActionListener {
		void onActionChanged(CsActionListSimple view, int index, boolean selected, boolean changed);
	}

	// Flags
	// 1<<0 ... Extra
	// 1<<1 ... Images
	// 1<<2 ... Text
	// 1<<3 ... Selected
	private static final int F_EXTRA = 1<<0;
	private static final int F_IMAGES = 1<<1;
	private static final int F_TEXT = 1<<2;
	private static final int F_SELECTED = 1<<3;

	/**
	 * F_MIN refreshes everything except activation, so rebuilding the buttons keeps the current
	 * activation unless a selection refresh is also requested.
	 */
	private static final int F_MIN = F_EXTRA | F_IMAGES | F_TEXT;
	private static final int F_ALL = F_SELECTED | F_MIN; // 1+2+4+8

	private static final int[] DEF_STYLE_ATTRS = StyleableIds.attrSetIds;

	// Mode values
	private static final int M_ALWAYS_SELECTED = 0;
	private static final int M_TOGGLE = 1;
	private static final int M_FROM_USER_ONLY = 2;

	private ArrayList<CsButtonExtended> buttons = null;
	private LabelSource itemSource = null;
	private OnActionListener actionListener = null;
	private SelectionMode selectionType = SelectionMode.stSingle;
	/**
	 * Desired selection, read by updateButtons and saved with the view state; it may name indices
	 * beyond the current button count.
	 */
	private SelectionState state = new SelectionState();
	/**
	 * Built lazily from the activated buttons; null until getMultiSelectedIntern first runs, then
	 * kept in step by setButtonSelected and updateButtons.
	 */
	private BitSet multiSelected = null;
	private int mode = M_ALWAYS_SELECTED;
	private int textSize = -1;
	private int textStyle = Typeface.NORMAL;
	private int paddingLeft = 0, paddingTop = 0;
	private int paddingRight = 0, paddingBottom = 0;
	private int[] imageIndices = null;
	private int backgroundRes = 0;
	private int textColorRes = 0;
	private int imageLeftRes = 0;
	private int imageRightRes = 0;
	/**
	 * Integer.MIN_VALUE means not set, so addButtons chooses the sizes from orientation and
	 * equalWeight.
	 */
	private int layoutWidth = Integer.MIN_VALUE;
	private int layoutHeight = Integer.MIN_VALUE;
	private boolean equalWeight = true;
	/**
	 * Starts as F_ALL so the first updateButtons call fills in every aspect of each button.
	 */
	private int dirtyFlags = F_ALL;

	public CsActionListSimple(Context context, AttributeSet attrs) {
		this(context, attrs, ThemeAttrIds.defStyleAttr);
	}

	public CsActionListSimple(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(TabOrderedViewGroup.obtainStyledArrayWithDefault(context, attrs, defStyle, DEF_STYLE_ATTRS));
	}

	/**
	 * Changes one button's activation. In multi mode a change is dropped only when it would clear
	 * the sole selected index and the mode forbids that. In single mode, selecting first
	 * deactivates the current selection, and deselecting passes the same mode check. If the button
	 * already has the requested state, preventUpdate stays true and nothing happens.
	 */
	private final void updateSelection(int index, boolean selected, boolean fromUser) {
		boolean preventUpdate = true;
		if(selectionType == SelectionMode.stMulti) {
			if(isButtonSelected(index) ^ selected) {
				final BitSet sel = getMultiSelectedIntern();
				// Example: with selection {2}, deselecting 2 gives nextSetBit(0) = 2 >= 2 and
				// nextSetBit(3) = -1, so under M_ALWAYS_SELECTED it is refused; with {2,5} it goes
				// through.
				preventUpdate = !selected && !canChangeSelection(fromUser) && sel.nextSetBit(0) >= index && sel.nextSetBit(index + 1) < 0;
			}
		} else {
			if(isButtonSelected(index) ^ selected) {
				preventUpdate = !selected && !canChangeSelection(fromUser);
				if(selected) {
					// getSelected reads multiSelected, building it from the buttons on first use,
					// so the button that is actually active is the one deactivated.
					setButtonSelected(getSelected(), false);
				}
			}
		}
		if(!preventUpdate) {
			setButtonSelected(index, selected);
		}
	}

	public static final void selectIndex(CsActionListSimple view, int index) {
		if(view != null) {
			view.setSelected(index);
		}
	}

	/**
	 * Seeds state.bits for setItemSourceAndSelect and returns whether addButtons must refresh
	 * activation. A negative index on an empty selection needs nothing, while a negative index on
	 * a non-empty selection clears it.
	 */
	private final boolean applySingleSelection(int index) {
		boolean updateAdapter = true;
		if(state.bits.isEmpty()) {
			if(index >= 0) {
				state.bits.set(index);
			} else {
				updateAdapter = false;
			}
		} else if(index < 0) {
			state.bits.clear();
		} else {
			final int selectedIndex = state.bits.nextSetBit(0);
			updateAdapter = selectedIndex != index || state.bits.nextSetBit(selectedIndex) >= 0;
			if(updateAdapter) {
				state.bits.clear();
				state.bits.set(index);
			}
		}
		return updateAdapter;
	}

	private static final void setViewSelected(View view, boolean selected) {
		ViewUtils.setActivated(selected, view);
	}

	/**
	 * Acts only on an index that has a usable button, and updates the view, state.bits and, once
	 * built, multiSelected together so they stay aligned.
	 */
	private final void setButtonSelected(int index, boolean selected) {
		final CsButtonExtended v = getButton(index);
		if(v != null) {
			setViewSelected(v, selected);
			state.bits.set(index, selected);
			if(multiSelected != null) {
				multiSelected.set(index, selected);
			}
		}
	}

	/**
	 * Reads every attribute first and recycles the array in finally. It then derives the initial
	 * selection and the padding from the collected values, and builds the buttons with a full
	 * refresh. A null array still builds the buttons, using the field defaults.
	 */
	private final void applyAttributes(TypedArray a) {
		if(a == null) {
			addButtons(true);
			return;
		}
		int paddingAll = 0;
		// Boxed values tell an absent attribute apart from an explicit 0, so a per-side padding
		// overrides paddingAll only when it is given.
		Integer selectedIndex = null;
		String[] itemIndices = null;
		Integer paddingLeft = null;
		Integer paddingTop = null;
		Integer paddingRight = null;
		Integer paddingBottom = null;
		String imageIndicesArray = null;
		try {
			final int mx = a.getIndexCount();
			for(int i = 0; i < mx; i++) {
				final int attr = a.getIndex(i);
				if(attr == StyleableIds.attrItemSource) {
					itemSource = new LabelSource().setResId(a.getResourceId(attr, 0));
				} else if(attr == StyleableIds.attrSelectionType) {
					selectionType = SelectionMode.fromValue(a.getInt(attr, 0));
				} else if(attr == StyleableIds.attrSelectedIndex) {
					selectedIndex = a.getInt(attr, -1);
				} else if(attr == StyleableIds.attrItems) {
					itemIndices = StringUtils.splitOrEmpty(a.getString(attr), ",");
				} else if(attr == StyleableIds.attrMode) {
					mode = a.getInt(attr, mode);
				} else if(attr == StyleableIds.attrLayoutWidth) {
					layoutWidth = a.getLayoutDimension(attr, layoutWidth);
				} else if(attr == StyleableIds.attrLayoutHeight) {
					layoutHeight = a.getLayoutDimension(attr, layoutHeight);
				} else if(attr == StyleableIds.attrEqualWeight) {
					equalWeight = a.getBoolean(attr, equalWeight);
				} else if(attr == StyleableIds.attrPadding) {
					paddingAll = a.getDimensionPixelSize(attr, paddingAll);
				} else if(attr == StyleableIds.attrPaddingLeft) {
					paddingLeft = a.getDimensionPixelSize(attr, paddingLeft != null ? paddingLeft : 0);
				} else if(attr == StyleableIds.attrPaddingTop) {
					paddingTop = a.getDimensionPixelSize(attr, paddingTop != null ? paddingTop : 0);
				} else if(attr == StyleableIds.attrPaddingRight) {
					paddingRight = a.getDimensionPixelSize(attr, paddingRight != null ? paddingRight : 0);
				} else if(attr == StyleableIds.attrPaddingBottom) {
					paddingBottom = a.getDimensionPixelSize(attr, paddingBottom != null ? paddingBottom : 0);
				} else if(attr == StyleableIds.attrBackground) {
					backgroundRes = a.getResourceId(attr, backgroundRes);
				} else if(attr == StyleableIds.attrTextColor) {
					textColorRes = a.getResourceId(attr, textColorRes);
				} else if(attr == StyleableIds.attrTextSize) {
					textSize = a.getDimensionPixelSize(attr, textSize);
				} else if(attr == StyleableIds.attrTextStyle) {
					textStyle = a.getInt(attr, textStyle);
				} else if(attr == StyleableIds.attrImageIndices) {
					imageIndicesArray = a.getString(attr);
				} else if(attr == StyleableIds.attrImageLeft) {
					imageLeftRes = a.getResourceId(attr, imageLeftRes);
				} else if(attr == StyleableIds.attrImageRight) {
					imageRightRes = a.getResourceId(attr, imageRightRes);
				} else if(DebugLog.ENABLED) {
					DebugLog.log(this, "Unhandled Index: " + attr);
				}
			}
		} finally {
			a.recycle();
		}
		state.bits.clear();
		switch(selectionType) {
			case stMulti: {
				// Multi mode: a non-empty items list wins and sets all of its indices; otherwise a
				// non-negative selectedIndex alone is used.
				if(ArrayUtils.isEmptyArray(itemIndices)) {
					if(selectedIndex != null && selectedIndex >= 0) {
						state.bits.set(selectedIndex);
					}
				} else {
					BitSetUtils.setAll(state.bits, ArrayUtils.parseIntArray(itemIndices));
				}
			} break;
			default: {
				// Single mode: an explicit selectedIndex wins; otherwise the first parsed entry of
				// items is used, so items "3,1" selects 3.
				if(selectedIndex == null && itemIndices != null) {
					int[] indices = ArrayUtils.parseIntArray(itemIndices);
					if(ArrayUtils.isValidIntIndex(indices, 0)) {
						selectedIndex = indices[0];
					}
				}
				if(selectedIndex != null && selectedIndex >= 0) {
					state.bits.set(selectedIndex);
				}
			} break;
		}
		// Example: padding 8 with paddingTop 2 gives 8, 2, 8, 8 for left, top, right, bottom.
		this.paddingLeft = paddingLeft != null ? paddingLeft : paddingAll;
		this.paddingTop = paddingTop != null ? paddingTop : paddingAll;
		this.paddingRight = paddingRight != null ? paddingRight : paddingAll;
		this.paddingBottom = paddingBottom != null ? paddingBottom : paddingAll;
		if(imageIndicesArray != null) {
			// A literal NONE resets the list to null; any other string is parsed as
			// comma-separated indices.
			if(!imageIndicesArray.equals("NONE")) {
				this.imageIndices = ArrayUtils.parseIntArray(StringUtils.splitOrEmpty(imageIndicesArray, ","));
			} else {
				this.imageIndices = null;
			}
		}
		addButtons(true);
	}
	/**
	 * Buttons beyond the label count stay in the list but hidden, so the usable count is the
	 * smaller of the two sizes.
	 */
	private final int getButtonsCount() {
		if(buttons == null) return 0;
		return Math.min(buttons.size(), getCount());
	}

	private final int getCount() {
		return itemSource != null ? itemSource.getCount(getContext()) : 0;
	}

	/**
	 * On the first call it copies the activation of each usable button; with no button list it
	 * starts empty.
	 */
	private final BitSet getMultiSelectedIntern() {
		if(multiSelected == null) {
			if(buttons != null) {
				final int len = getButtonsCount();
				multiSelected = new BitSet(Math.max(len, 1));
				for(int i = 0; i < len; i++) {
					if(isViewActivated(buttons.get(i))) {
						multiSelected.set(i);
					}
				}
			} else {
				multiSelected = new BitSet(1);
			}
		}
		return multiSelected;
	}

	private final CsButtonExtended getButton(int index) {
		// The index must be valid for the list and below the label count, so hidden surplus
		// buttons are never returned.
		if(ListUtils.isValidIndex(buttons, index) && index < getCount()) {
			return buttons.get(index);
		}
		return null;
	}
	@Override
	protected final boolean isStateEnabled() {
		return false;
	}
	private final boolean isButtonSelected(int index) {
		final CsButtonExtended v = getButton(index);
		return v != null && isViewActivated(v);
	}
	private static final boolean isViewActivated(View v) {
		return v.isActivated();
	}

	/**
	 * Decides whether a deselection that would leave nothing selected may proceed: always in
	 * M_TOGGLE, only for calls that do not come from a click in M_FROM_USER_ONLY, and never
	 * otherwise.
	 */
	private final boolean canChangeSelection(boolean fromUser) {
		switch(mode) {
			case M_TOGGLE:
			return true;
			case M_FROM_USER_ONLY:
			return !fromUser;
			default:
			return false;
		}
	}

	/**
	 * Does nothing when flags is 0 or every requested bit is already pending, because a refresh is
	 * then already queued. Otherwise it applies the change at once, or requests a layout so that
	 * onMeasure applies it.
	 */
	private final void markDirty(int flags, boolean update) {
		if(flags != 0 && !BitFlags.allBitsSet(dirtyFlags, flags)) {
			dirtyFlags |= flags;
			if(update) {
				updateButtons();
			} else {
				requestLayout();
			}
		}
	}
	/**
	 * Clears the dirty flags before working, so a repeated call does nothing and a flag set during
	 * the pass is kept for later. Only the first getButtonsCount buttons are touched.
	 */
	private final void updateButtons() {
		final int flags = dirtyFlags;
		if(flags != 0) {
			dirtyFlags = 0;
			final int len = buttons == null ? 0 : getButtonsCount();
			final int last = len - 1;
			final boolean isHorizontal = getOrientation() == LinearLayout.HORIZONTAL;
			final Context ctx = getContext();

			boolean updateExtra = BitFlags.allBitsSet(flags, F_EXTRA);
			boolean updateImages = BitFlags.allBitsSet(flags, F_IMAGES);
			boolean updateText = BitFlags.allBitsSet(flags, F_TEXT);
			boolean updateSelections = BitFlags.allBitsSet(flags, F_SELECTED);

			Boolean setSelected = null;
			boolean clearIfNone = false;
			if(updateSelections) {
				// With M_ALWAYS_SELECTED and no selected index among the usable buttons, the first
				// button is activated instead; state.bits is not changed for it.
				clearIfNone = mode == M_ALWAYS_SELECTED && !BitSetUtils.hasBitInRange(state.bits, 0, len);
				if(selectionType == SelectionMode.stSingle) {
					// In single mode setSelected turns false after the first set bit, so only the
					// lowest selected index is activated; bits {1,3} activate button 1 only.
					setSelected = true;
				}
				if(multiSelected != null) {
					// multiSelected is rebuilt in the loop from the activation actually applied.
					multiSelected.clear();
				}
			}
			for(int i = 0; i < len; i++) {
				final CsButtonExtended button = buttons.get(i);

				if(updateExtra) {
					// 1 first, 2 middle or only, 4 last, 8 horizontal
					int extra = 0;
					// Example: three horizontal buttons get 9, 10 and 12; a lone vertical button
					// gets 7.
					if(i == 0) {
						extra |= 1;
					}
					if(i == last) {
						extra |= 4;
					}
					if(len == 1 || i > 0 && i < last) {
						extra |= 2;
					}
					if(isHorizontal) {
						extra |= 8;
					}
					button.setExtraState(extra);
				}
				if(updateText) {
					String text;
					// A missing label falls back to the index itself; with no source at all the
					// labels are placeholders numbered from 1.
					if(itemSource != null) {
						text = itemSource.resolve(ctx, i);
						if(text == null) {
							text = "" + i;
						}
					} else {
						text = (isHorizontal ? "Btn " : "Button ") + (i + 1);
					}
					button.setText(text);
				}
				if(updateSelections) {
					boolean selected = false;
					if(clearIfNone) {
						clearIfNone = false;
						selected = true;
					} else if(state.bits.get(i)) {
						if(setSelected != null) {
							if(!setSelected) {
								selected = false;
							} else {
								setSelected = false;
								selected = true;
							}
						} else {
							selected = true;
						}
					}
					setViewSelected(button, selected);
					if(selected && multiSelected != null) {
						multiSelected.set(i);
					}
				}
				if(updateImages) {
					// A null imageIndices gives every button both drawables; otherwise only the
					// listed indices get them and the rest have them cleared.
					boolean enabled = imageIndices == null || ArrayUtils.indexOfInt(imageIndices, i) >= 0;
					if(enabled) {
						button.setImageLeftDrawable(ViewUtils.getDrawable(ctx, imageLeftRes));
						button.setImageRightDrawable(ViewUtils.getDrawable(ctx, imageRightRes));
					} else {
						button.setImageLeftBitmap(null);
						button.setImageRightBitmap(null);
					}
				}
			}
		}
	}
	/**
	 * Matches the button list to the label count. Surplus buttons are hidden rather than removed,
	 * existing ones are shown again, and missing ones are created, styled and added. The argument
	 * forces a selection refresh; when it is false a refresh is still requested if the count
	 * change could affect which button is active.
	 */
	private final void addButtons(boolean updateSelection) {
		final int count = getCount();
		if(buttons == null) {
			buttons = new ArrayList<>(count);
		} else {
			buttons.ensureCapacity(count);
		}
		final int countExists = buttons.size();
		for(int i = count; i < countExists; i++) {
			buttons.get(i).setVisibility(View.GONE);
		}
		for(int i = 0; i < count && i < countExists; i++) {
			buttons.get(i).setVisibility(View.VISIBLE);
		}
		final int missing = count - countExists;
		if(missing > 0) {
			if(!updateSelection) {
				// Example: an empty list, empty bits and M_ALWAYS_SELECTED give true, so the first
				// new button gets activated; bits {4} with 3 existing buttons also give true,
				// since index 4 may now exist.
				updateSelection = state.bits.isEmpty() ? countExists == 0 && mode == M_ALWAYS_SELECTED : BitSetUtils.hasBitFrom(state.bits, countExists);
			}
			int w = layoutWidth, h = layoutHeight;
			if(w == Integer.MIN_VALUE) {
				if(getOrientation() == LinearLayout.VERTICAL) {
					w = equalWeight ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
				} else {
					// With equal weight the main-axis size is 0 and weight 1 splits the space
					// evenly, while the cross axis fills the parent.
					w = equalWeight ? 0 : LayoutParams.WRAP_CONTENT;
				}
			}
			if(h == Integer.MIN_VALUE) {
				if(getOrientation() == LinearLayout.VERTICAL) {
					h = equalWeight ? 0 : LayoutParams.WRAP_CONTENT;
				} else {
					h = equalWeight ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
				}
			}
			final Context ctx = getContext();
			final boolean enabled = isEnabled();
			for(int i = 0; i < missing; i++) {
				final CsButtonExtended button = new CsButtonExtended(ctx);
				button.setOnClickListener(this);
				button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				button.setEnabled(enabled);
				if(textSize != -1) {
					button.setTextSizePx(textSize);
				}
				if(textStyle != Typeface.NORMAL) {
					button.setTextStyle(textStyle);
				}
				if(textColorRes != 0) {
					final ColorStateList textColors = ViewUtils.getColorStateList(ctx, textColorRes);
					if(textColors != null) {
						button.setTextColor(textColors);
					}
				}
				if(backgroundRes != 0) {
					button.setBackground(ViewUtils.getDrawable(ctx, backgroundRes));
				}
				buttons.add(button);
				super.addView(button, w, h);
				if(equalWeight) {
					final ViewGroup.LayoutParams params = button.getLayoutParams();
					if(params instanceof LinearLayout.LayoutParams) {
						((LinearLayout.LayoutParams)params).weight = 1.0f;
					}
				}
			}
		} else if(missing < 0) {
			if(!updateSelection && mode == M_ALWAYS_SELECTED) {
				// After shrinking, always-selected mode refreshes when no selected index remains
				// among the usable buttons, so the first one gets activated.
				updateSelection = !BitSetUtils.hasBitInRange(state.bits, 0, count);
			}
		}
		// F_MIN leaves activation alone, while F_ALL also re-applies state.bits.
		markDirty(updateSelection ? F_ALL : F_MIN, true);
	}
	public static final void bindActionListener(OnActionListener listener, CsActionListSimple view) {
		if(view != null) {
			view.setActionListener(listener);
		}
	}
	public static final void bindActionListenerTo(CsActionListSimple view, OnActionListener listener) {
		if(view != null) {
			view.setActionListener(listener);
		}
	}

	private final CsActionListSimple setItemSourceInternal(LabelSource itemSource, boolean reset) {
		this.itemSource = itemSource;
		addButtons(reset);
		return this;
	}
	private final CsActionListSimple setItemsFromArray(String[] items, boolean reset) {
		return setItemSourceInternal(new LabelSource().setStrings(items), reset);
	}
	public final OnActionListener getActionListener() {
		return actionListener;
	}

	public final int getChildPaddingBottom() {
		return paddingBottom;
	}

	public final int getChildPaddingLeft() {
		return paddingLeft;
	}

	public final int getChildPaddingRight() {
		return paddingRight;
	}

	public final int getChildPaddingTop() {
		return paddingTop;
	}

	public final int[] getMultiSelected() {
		return BitSetUtils.toIndexArray(getMultiSelectedIntern());
	}
	/**
	 * Lowest activated index taken from multiSelected, or -1 when none is set.
	 */
	public final int getSelected() {
		return getMultiSelectedIntern().nextSetBit(0);
	}
	public final SelectionMode getSelectionType() {
		return selectionType;
	}
	@Override
	public final void onClick(View v) {
		if(buttons != null && v instanceof CsButtonExtended) {
			// indexOf returns -1 for a button not in the list; getButton then yields null and the
			// click is ignored.
			final int index = buttons.indexOf(v);
			final CsButtonExtended button = getButton(index);
			if(button != null) {
				boolean selected = false, changed = false;
				final boolean oldSelected = isViewActivated(button);
				// Requests the opposite state; the mode may refuse it, so the result is read back
				// from the view afterwards.
				updateSelection(index, !oldSelected, true);
				selected = isViewActivated(button);
				changed = oldSelected != selected;
				if(actionListener != null) {
					actionListener.onActionChanged(this, index, selected, changed);
				}
			}
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Pending flags are applied before measuring because text and images change the button
		// sizes.
		updateButtons();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state) {
		if(!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		final SavedState in = (SavedState)state;
		super.onRestoreInstanceState(in.getSuperState());
		int flags = 0;
		// Only a differing selection is marked dirty, through requestLayout, so it is applied at
		// the next measure.
		if(!in.state.bits.equals(this.state.bits)) {
			flags |= F_SELECTED;
		}
		this.state = in.state;
		if(flags != 0) {
			markDirty(flags, false);
		}
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		// SavedState holds a reference to this view's SelectionState and writes its bits when
		// parcelled.
		return new SavedState(super.onSaveInstanceState(), this);
	}
	public final void setActionListener(OnActionListener actionListener) {
		this.actionListener = actionListener;
	}
	public final void setChildPadding(int padding) {
		setChildPaddingAll(padding, padding, padding, padding);
	}
	public final void setChildPaddingAll(int left, int top, int right, int bottom) {
		// Negative values are clamped to 0; existing buttons get the new padding now, and new
		// buttons get it in addButtons.
		this.paddingLeft = MathUtils.maxInt(left, 0);
		this.paddingTop = MathUtils.maxInt(top, 0);
		this.paddingRight = MathUtils.maxInt(right, 0);
		this.paddingBottom = MathUtils.maxInt(bottom, 0);
		if(buttons != null) {
			for(View v : buttons) {
				v.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
			}
		}
	}
	@Override
	public final void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		ViewUtils.setEnabled(enabled, buttons);
	}

	public final CsActionListSimple setItemSourceAndSelect(LabelSource itemSource, int index) {
		final boolean updateAdapter = applySingleSelection(index);
		// The selection is set before the source so that addButtons sees the new bits.
		return setItemSourceInternal(itemSource, updateAdapter);
	}

	@Override
	public final void setOrientation(int orientation) {
		final int old = getOrientation();
		super.setOrientation(orientation);
		if(old != orientation) {
			markDirty(F_EXTRA, false);
		}
	}

	public final void setSelected(BitSet bits) {
		// Replaces the bits and refreshes at once, only when they differ.
		if(!BitSetUtils.bitSetsEqual(state.bits, bits, true)) {
			BitSetUtils.replaceWith(state.bits, bits);
			markDirty(F_SELECTED, true);
		}
	}

	public final void setSelected(int index) {
		selectItem(index, true);
	}

	public final void setSelected(int[] indices) {
		// Nothing changes when both the current selection and indices are empty; otherwise the
		// bits are replaced, and a null array clears them.
		boolean updateView = false;
		if(state.bits.isEmpty()) {
			if(!ArrayUtils.isEmptyInts(indices)) {
				state.bits.clear();
				BitSetUtils.setAll(state.bits, indices);
				updateView = true;
			}
		} else {
			state.bits.clear();
			if(indices != null) {
				BitSetUtils.setAll(state.bits, indices);
			}
			updateView = true;
		}
		if(updateView) {
			markDirty(F_SELECTED, true);
		}
	}
	public final void setSelectionType(SelectionMode selectionType) {
		if(this.selectionType != selectionType) {
			this.selectionType = selectionType;
			// Activation is redone at the next measure, since single mode shows only the lowest
			// selected bit.
			markDirty(F_SELECTED, false);
		}
	}

	public final CsActionListSimple setItems(String[] items) {
		// Passing false lets addButtons decide from the count change whether activation must be
		// redone.
		return setItemsFromArray(items, false);
	}

	public final CsActionListSimple setImageRightRes(int imageRightRes) {
		if(this.imageRightRes != imageRightRes) {
			this.imageRightRes = imageRightRes;
			markDirty(F_IMAGES, false);
		}
		return this;
	}

	public final CsActionListSimple setMode(int mode) {
		if(this.mode != mode) {
			// The refresh is skipped only when moving from M_TOGGLE or M_FROM_USER_ONLY to another
			// value that is not M_ALWAYS_SELECTED; M_TOGGLE to M_FROM_USER_ONLY passes 0, which
			// markDirty ignores.
			final boolean update = !((this.mode == M_TOGGLE || this.mode == M_FROM_USER_ONLY) && mode != M_ALWAYS_SELECTED);
			this.mode = mode;
			markDirty(update ? F_SELECTED : 0, false);
		}
		return this;
	}

	public final CsActionListSimple setImageIndices(int ...imageIndices) {
		// Example: replacing one empty array with another does not refresh; null to non-null,
		// non-null to null, or a non-empty array on either side does.
		final boolean update = this.imageIndices == null ? imageIndices != null : imageIndices == null || this.imageIndices.length != 0 || imageIndices.length != 0;
		if(update) {
			this.imageIndices = imageIndices;
			markDirty(F_IMAGES, false);
		}
		return this;
	}
	/**
	 * selectOnly is used as the target state, so false deselects; the call counts as not coming
	 * from the user.
	 */
	public final void selectItem(int index, boolean selectOnly) {
		updateSelection(index, selectOnly, false);
	}

	private static final class SelectionState implements ParcelWritable {
		private final BitSet bits;

		SelectionState() {
			bits = new BitSet(2);
		}
		SelectionState(Parcel src) {
			bits = (BitSet)src.readSerializable();
		}
		@Override
		public final void writeParcel(Parcel out) {
			// The BitSet is Java-serialized into the parcel and read back with readSerializable.
			out.writeSerializable(bits);
		}
	}

	private static final class SavedState extends ParcelableStateBase {
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public final SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public final SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
		private final SelectionState state;

		SavedState(Parcel src) {
			// The super state is read first and the bits second, matching the order in which
			// writeToParcel writes them.
			super(src, CsActionListSimple.class.getClassLoader());
			state = new SelectionState(src);
		}
		SavedState(Parcelable superState, CsActionListSimple owner) {
			super(superState);
			this.state = owner.state;
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			state.writeParcel(dest);
		}
	}
}
