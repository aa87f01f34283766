/*
 * Static helpers that let screens change Android views, resources, keyboard focus and dialogs
 * without first checking for null, mostly by returning early or falling back to a default. Most
 * calls funnel into a few base methods: setTextSafe for text, the ColorStateList setters with
 * their white fallback, setVisibility for visibility changes, and getDimensionPixelSize for
 * dimension lookups. Image helpers decode streams through BitmapUtils, sized by the ImageView's
 * layout params, then scale or frame the bitmap. Focus removal uses a private list of per-view
 * focus snapshots that lives for a single call. ProgressWebViewClient keeps per-instance load
 * state and a progress dialog across WebView callbacks; the class has no static mutable state.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import app.callbacks.TextProvider;
import androidx.core.content.ContextCompat;
import app.drawable.ScaledDrawable;
import app.listing.SelectableListAdapter;
import app.text.CompositeText;
import app.util3.NumberHolder;
import app.util3.StatefulView;
import app.res.ThemeAttrIds;
import app.util2.LinkHandler;
import app.util2.StringUtils;
import app.util.Assertions;
import app.util.BitmapUtils;
import app.util.ContextUtils;
import app.util.FileHelper;
import app.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Utils zur Vereinfachung von Operationen auf {@link View}s
 * (wobei fast ausschließlich static methods verwendet werden.)
 */
public class ViewUtils {
    /**
     * Resource id 0 returns 0 without touching resources, and so does a context that ContextUtils
     * cannot resolve to Resources. The result 0 cannot be told apart from a real fully transparent
     * colour. The lookup uses Resources.getColor(int), which takes no theme, so theme-dependent
     * colour resources are not resolved against the context's theme.
     */
    public static final int getColor(Context context, int resource) {
        if (resource == 0) {
            return 0;
        }
        Resources resources = ContextUtils.getResources(context);
        return resources != null ? resources.getColor(resource) : 0;
    }

	/**
	 * Only VISIBLE counts: INVISIBLE, GONE and a null view all give false.
	 */
	public static final boolean isVisible(final View view) {
		if (view == null) return false;
		return view.getVisibility() == View.VISIBLE;
	}

    /**
     * Takes whatever getTrimmedText returns and maps null to an empty string through
     * StringUtils.nullToEmpty, so a null view or null text still gives a non-null result.
     */
    public static final String getNonEmptyText(final TextView textView) {
    	return StringUtils.nullToEmpty(getTrimmedText(textView));
    }

    /**
     * A null view gives null; otherwise the CharSequence is converted by
     * StringUtils.toStringOrNull, so callers must handle a null result.
     */
    public static final String getTrimmedText(final TextView textView) {
    	return (textView == null) ? null : StringUtils.toStringOrNull(textView.getText());
    }

    /**
     * Goes through setTextSafe, which turns null into "", so the view ends with empty text instead
     * of keeping its old text.
     */
    public static final void clearText(final TextView textView) {
    	setTextSafe(textView, null);
    }

	/**
	 * With isResource the string is handed to StringUtils.fromHtmlNullSafe together with the
	 * view's context; without it the string is used as is, and null becomes "".
	 */
	public static final void setTextMaybeResource(final TextView textView, final String textOrResource, final boolean isResource) {

		if (textView == null) return;

		final CharSequence text = isResource ? StringUtils.fromHtmlNullSafe(textView.getContext(), textOrResource)
		                                     : (textOrResource == null ? "" : textOrResource); //$NON-NLS-1$
		// Only the resource branch can produce null; in that case the view keeps its current text
		// instead of being cleared.
		if (text != null) {
			setTextSafe(textView, text);
		}

	}

    /**
     * Id 0 clears the text instead of reaching TextView.setText(int), which would try to resolve 0
     * as a string resource.
     */
    public static final void setTextResource(final TextView textView, final int resourceId) {

    	if (textView == null) return;

    	if (resourceId == 0) {
    		setTextSafe(textView, "");
    	} else {
    		textView.setText(resourceId);
    	}

    }

    /**
     * A null provider clears the text; otherwise the provider builds the text with the view's own
     * context.
     */
    public static final void setText(final TextView textView, final TextProvider<?> provider) {

    	if (textView == null) return;

    	setTextSafe(textView, (provider != null) ? provider.getText(textView.getContext()) : null);

    }

    public static final boolean isChecked(final Checkable checkbox) {
    	return isChecked(checkbox, false);
    }

    /**
     * The default applies only to a null checkbox; any real checkbox reports its own state.
     */
    public static final boolean isChecked(final Checkable checkbox, final boolean defaultValue) {
		return (checkbox == null) ? defaultValue : checkbox.isChecked();
    }

	public static final void setChecked(final Checkable checkbox, final boolean isChecked) {

		if (checkbox == null) return;

		checkbox.setChecked(isChecked);

	}

	/**
	 * The listener comes first so the varargs overload can follow; a null listener removes any
	 * listener already on the checkbox.
	 */
	public static final void setCheckedListener(final CompoundButton.OnCheckedChangeListener listener, final CompoundButton checkbox) {

		if (checkbox == null) return;

		checkbox.setOnCheckedChangeListener(listener);

	}

    /**
     * The first checkbox is handled on its own so that at least one can be passed without building
     * an array; null entries are skipped in both parts.
     */
    public static final void setCheckedListeners(final CompoundButton.OnCheckedChangeListener listener, final CompoundButton checkbox, final CompoundButton... checkboxes) {

    	setCheckedListener(listener, checkbox);

    	setCheckedListeners(listener, checkboxes);

    }

    /**
     * An explicit null array is ignored, and null elements inside it are skipped one by one.
     */
    public static final void setCheckedListeners(final CompoundButton.OnCheckedChangeListener listener, final CompoundButton[] checkboxes) {

		if (checkboxes == null) return;

		for (final CompoundButton checkbox : checkboxes) {

			if (checkbox != null) {

				checkbox.setOnCheckedChangeListener(listener);

			}

		}

    }

    public static final void setClickListener(final View.OnClickListener listener, final View view) {

		if (view == null) return;

		view.setOnClickListener(listener);

    }

    /**
     * Same split as the checkbox variant: the single view, then each non-null entry of the
     * varargs.
     */
    public static final void setClickListeners(final View.OnClickListener listener, final View view, final View... views) {

    	setClickListener(listener, view);

    	setClickListeners(listener, views);

    }

    public static final void setClickListeners(final View.OnClickListener listener, final View[] views) {

		if (views == null) return;

    	for (final View view : views) {

    		if (view != null) {

	    		view.setOnClickListener(listener);

    		}
    		
    	}

    }

    /**
     * Inclusive range: SDK 21, 22 and 23 give true. getDrawable uses this to choose ContextCompat
     * over the plain Resources lookup.
     */
    public static final boolean isApiLevel21To23() {
        final int sdkInt = Build.VERSION.SDK_INT;
		return (sdkInt >= 21 && sdkInt <= 23);
    }

    /**
     * Null context or id 0 returns null without a lookup. A missing resource is reported through
     * Assertions.expectFlag and also returns null, and the text-colour setters turn that null into
     * white.
     */
    public static final ColorStateList getColorStateList(final Context context, final int resource) {
       if (context == null) return null;
         if (resource == 0) {
            return null;
        }
        // ContextCompat resolves the list against the context's theme, unlike the theme-less
        // getColor above.
        try {
            return ContextCompat.getColorStateList(context, resource);
        } catch (Resources.NotFoundException e) {
            Assertions.expectFlag(ViewUtils.class, e, true);
            return null;
        }
    }

    /**
     * Takes a plain colour int; only a null view is guarded.
     */
    @SuppressWarnings("deprecation")
	public static final void setTextColor(final int color, final TextView textView) {

    	if (textView == null) return;
        textView.setTextColor(color);

    }

    /**
     * A null list does not leave the colour unchanged: the view turns white. A failed resource
     * lookup therefore shows up as white text.
     */
    public static final void setTextColor(final ColorStateList colorList, final TextView textView) {
        if (textView == null) return;

        if (colorList == null) {
            setTextColor(Color.WHITE, textView);
        } else {
            textView.setTextColor(colorList);
        }
    }

    /**
     * The first view and the varargs share one colour. With a null list, every view goes through
     * the int overloads in white, so the fallback matches the single-view setter.
     */
    @SuppressLint("ResourceAsColor")
	public static final void setTextColor(final ColorStateList colorList, final TextView textView, final TextView... views) {

        if (colorList == null) {
            setTextColors(Color.WHITE, textView, views);     // Absicherung (Defaultfarbe bei leerer ColorList)
        } else {
            if (textView != null) {
                textView.setTextColor(colorList);
            }
            if (views != null) {
                setTextColors(colorList, views);
            }
        }

    }

	/**
	 * Null entries are skipped; each remaining view goes through the single-view int setter.
	 */
	public static final void setTextColors(final int color, final TextView[] views) {

		if (views == null) return;

		for (final TextView view : views) {

			if (view != null) {

				ViewUtils.setTextColor(color, view);

			}

		}

	}

	/**
	 * Eine {@link ColorStateList} wird auf alle übergebenen {@link TextView}s
	 * angewendet.
	 */
	@SuppressLint("ResourceAsColor")
	public static final void setTextColors(final ColorStateList colorList, final TextView[] views) {

		// A null list falls back to white for the whole array, like the other list setters.
		if (views == null) return;

		if (colorList == null) {
			setTextColors(Color.WHITE, views);
		} else {
			for (final TextView view : views) {

				if (view != null) {

					view.setTextColor(colorList);

				}

			}
		}

	}

	/**
	 * First view plus varargs; the single-view setter guards the null view and the array setter
	 * guards a null array.
	 */
	public static final void setTextColors(final int color, final TextView view, final TextView... views) {

		setTextColor(color, view);

		setTextColors(color, views);

	}

	/**
	 * Resolves the colour with the view's own context. Example: resId 0 makes getColorStateList
	 * return null, so the text becomes white rather than keeping its colour.
	 */
	public static final void setTextColorRes(final TextView textView, final int resId) {

		if (textView == null) return;

		final Context context = textView.getContext();
		final ColorStateList colorList = ViewUtils.getColorStateList(context, resId);

		ViewUtils.setTextColor(colorList, textView);

	}


	/**
	 * Uses the given context for every view instead of each view's own context; a null context or
	 * id 0 gives null and so white text for all views.
	 */
	@SuppressLint("ResourceAsColor")
	public static final void setTextColorRes(final Context context, final int resourceId, final TextView view, final TextView... views) {

		final ColorStateList colorList = getColorStateList2(context, resourceId);
		setTextColor(colorList, view, views);

	}


	/**
	 * Hides with INVISIBLE, so the view keeps its layout space, unlike setVisibleOrGone.
	 * setVisibility is skipped when the state already matches, which avoids needless invalidation.
	 */
	public static final void setVisible(final View view, final boolean isVisible) {
		if (view == null) return;
		final int newVisibility = isVisible ? View.VISIBLE : View.INVISIBLE;
		if (view.getVisibility() != newVisibility) {
			view.setVisibility(newVisibility);
		}
	}

	/**
	 * A null array is ignored; null entries are passed on and dropped by the single-view overload.
	 */
	public static final void setVisible(final boolean isVisible, final View... views) {

		if (views == null) return;

		for (final View view : views) {

			setVisible(view, isVisible);

		}

	}

	public static final void setActivated(final boolean isActivated, final View view) {

		if (view == null) return;

		view.setActivated(isActivated);

	}

	/**
	 * The first view is set before the varargs null check, so it is updated even when the array is
	 * null.
	 */
	public static final void setActivated(final boolean isActivated, final View view, final View... views) {

		setActivated(isActivated, view);

		if (views == null) return;

		for (final View eachView : views) {

			setActivated(isActivated, eachView);

		}

	}

	public static final void setEnabled(final View view, final boolean isEnabled) {

		if (view == null) return;

		view.setEnabled(isEnabled);

	}

	/**
	 * Argument-order variant that forwards to setEnabled(View, boolean).
	 */
	public static final void setEnabled(final boolean isEnabled, final View view) {

		setEnabled(view, isEnabled);

	}

	/**
	 * Same pattern as setActivated: the first view always, then each varargs entry if the array
	 * exists.
	 */
	public static final void setEnabled(final boolean isEnabled, final View view, final View... views) {

		setEnabled(view, isEnabled);

		if (views == null) return;

		for (final View eachView : views) {

			setEnabled(eachView, isEnabled);

		}

	}

	/**
	 * Works on any list of views; null elements are dropped by the single-view overload.
	 */
	public static final void setEnabled(final boolean isEnabled, final List<? extends View> views) {

		if (views == null) return;

		for (final View view : views) {

			setEnabled(view, isEnabled);

		}

	}

	/**
	 * Touches only direct children, not deeper descendants and not the group itself; the group
	 * must be non-null. propagateEnabled covers the whole subtree.
	 */
	public static final void setChildrenEnabled(final ViewGroup group, final boolean isEnabled) {

		final int childCount = group.getChildCount();

		for (int i = 0; i < childCount; i++) {

			final View child = group.getChildAt(i);
			if (child != null) {
				child.setEnabled(isEnabled);
			}

		}

	}

	/**
	 * Routes through setVisibility, so it inherits the same-state skip and the UI-thread retry.
	 */
	public static final void setVisibleOrGone(final View view, final boolean isVisible) {

		setVisibility(view, isVisible ? View.VISIBLE : View.GONE);

	}

	public static final void setVisibleOrGone(final boolean isVisible, final View view) {

		ViewUtils.setVisibleOrGone(view, isVisible);

	}

	public static final void setVisibleOrGone(final boolean isVisible, final View view, final View otherView) {

		ViewUtils.setVisibleOrGone(view, isVisible);

		ViewUtils.setVisibleOrGone(otherView, isVisible);

	}

	public static final void setVisibleOrGone(final boolean isVisible, final View view, final View... views) {

		ViewUtils.setVisibleOrGone(view, isVisible);

		if (views == null) return;

		for (final View eachView : views) {

			ViewUtils.setVisibleOrGone(eachView, isVisible);

		}

	}

	/**
	 * Returns early for a null view or an unchanged state. An IllegalStateException from
	 * setVisibility leads to one retry posted through runOnUiThread, which runs only when the
	 * view's context resolves to an Activity; otherwise the change is dropped.
	 */
	public static final void setVisibility(final View view, final int visibility) {

		if ((view == null) || (view.getVisibility() == visibility)) return;

		try {
			view.setVisibility(visibility);
		} catch (IllegalStateException e) {
			Assertions.expectNotSame(ViewUtils.class, e);
			// erneuter Versuch im UI-Thread
			runOnUiThread(view.getContext(), new Runnable() {

				@Override
				public final void run() {

					// The Assertions call, including its message string, runs only when
					// Assertions.ENABLED is set.
					if (Assertions.ENABLED) {
						Assertions.expectSame(ViewUtils.class, "setVisibilityState in UI-Thread as fallback");
					}

					view.setVisibility(visibility);

				}

			});
		}

	}

	/**
	 * Einblenden des Softkeyboards auf Anforderung
	 */
	public static final void showSoftInput(final View view) {
		// Each step may be missing (view, context, input service); any gap makes the call a silent
		// no-op.
		if (view != null) {
			final Context context = view.getContext();
			if (context != null) {
				final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputManager != null) {
					inputManager.showSoftInput(view, 1);
				}
			}
		}
	}

	/**
	 * Ausblenden des Soft-Keyboards ohne Aktion
	 */
	public static final void hideSoftInput(final View view) {
		// Hiding needs the view's window token, so a view that is not attached to a window cannot
		// close the keyboard.
		if (view != null) {
			final Context context = view.getContext();
			if (context != null) {
				final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputManager != null) {
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	/**
	 * ORs the flags into the existing system UI visibility, so this can set bits but never clear
	 * them; flags 0 skip the call.
	 */
	private static final void setSystemUiFlags(final View view, final int flags) {

		if ((view == null) || (flags == 0)) return;

		final int uiFlags = view.getSystemUiVisibility();
		view.setSystemUiVisibility(uiFlags | flags);

	}

	/**
	 * The window must be non-null; its decor view carries the flags for the whole window.
	 */
	public static final void setSystemUiFlags(final Window window, final int flags) {

		final View decorView = window.getDecorView();
		setSystemUiFlags(decorView, flags);

	}

	/**
	 * A null activity gives 0; otherwise the rotation of the activity's default display.
	 */
	public static final int getRotation(final Activity activity) {

		return (activity != null) ? activity.getWindowManager().getDefaultDisplay().getRotation() : 0;

	}

	/**
	 * Always writes into the caller's Point: the default display's width and height on success, 0
	 * by 0 with false when there is no context, window manager or display.
	 */
	public static final boolean getScreenSize(final Context context, final Point size) {

		if (context != null) {
			final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			final Display display = (windowManager == null) ? null : windowManager.getDefaultDisplay();
			if (display == null) {
				size.set(0, 0);
				return false;
			}
			size.set(display.getWidth(), display.getHeight());
			return true;
		}

		size.set(0, 0);
		return false;

	}

	/**
	 * The context must be non-null. resolveAttribute follows references, and the value is then
	 * read in order: an inline colour becomes a single-colour list, a reference is loaded as a
	 * colour list, any other value with a resource id is loaded by that id, and an unset attribute
	 * gives null. Example: an attribute set to a literal red has a type in the colour range, so
	 * ColorStateList.valueOf wraps that one colour.
	 */
	public static final ColorStateList resolveColorStateList(final Context context, final int attrId) {

    	final Resources.Theme theme = context.getTheme();
    	if (theme == null) {
    		return null;
    	}

        final TypedValue value = new TypedValue();
        theme.resolveAttribute(attrId, value, true);

        final int type = value.type;

        if ((type >= TypedValue.TYPE_FIRST_COLOR_INT) && (type <= TypedValue.TYPE_LAST_COLOR_INT)) {
			return ColorStateList.valueOf(value.data);
        }

        // A TYPE_REFERENCE value carries the target id in data, so that id is looked up as a
        // colour list.
        if (type == TypedValue.TYPE_REFERENCE) {
	        return getColorStateList2(context, value.data);
        }

        // allow color ids
        if (value.resourceId != 0) {
	        return getColorStateList2(context, value.resourceId);
        }

        return null;

    }

	/**
	 * Only a null view is guarded; the resource id goes straight to setImageResource.
	 */
	public static final void setImageResourceSafe(final ImageView imageView, final int resId) {

		if (imageView == null) return;

        imageView.setImageResource(resId);

	}

	/**
	 * Decode bounds come from the layout params, which must be set; they may be MATCH_PARENT or
	 * WRAP_CONTENT rather than pixel sizes. With a null view the stream is closed here, since
	 * nothing else will read it.
	 */
	public static final boolean setImageStream(final ImageView imageView, final InputStream stream, final boolean transform) {

		if (imageView != null) {
			return setImageStream(imageView, stream, transform, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
		}

		IoUtils.closeQuietly(stream);
		return false;

	}

	/**
	 * Releases the view's previous bitmap through BitmapUtils before decoding the new one. With
	 * transform the decoded bitmap is replaced by a shadowed version. The return value says
	 * whether that final bitmap is non-null.
	 */
	public static final boolean setImageStream(final ImageView imageView, final InputStream stream, final boolean transform, final int width, final int height) {

		if (imageView != null) {
			BitmapUtils.releaseView(imageView);
			Bitmap bitmap = BitmapUtils.decodeStream(stream, width, height);
			if (transform) {
				bitmap = BitmapUtils.addShadow(bitmap);
			}
			imageView.setImageBitmap(bitmap);
			return bitmap != null;
		}

		IoUtils.closeQuietly(stream);
		return false;

	}

	/**
	 * Decodes, scales the bitmap onto the view, and only then closes the stream. It returns the
	 * unscaled decoded bitmap, not the scaled one shown. An IOException from closing clears the
	 * image and returns null.
	 */
	private static final Bitmap loadImageScaled(final ImageView imageView, final InputStream stream, final int width, final int height,
			final int targetWidth, final int targetHeight, final int mode) {

		Bitmap result = null;

		try {
			final Bitmap bitmap = BitmapUtils.decodeStream(stream, width, height);
			setImageBitmapScaled(imageView, bitmap, targetWidth, targetHeight, mode);
			if (stream != null) {
				stream.close();
			}
			result = bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			imageView.setImageBitmap(null);
		}

		return result;

	}

	/**
	 * The old bitmap is released before the null check on the view. A null bitmap clears the
	 * image; otherwise BitmapUtils.scale gets the target size and mode.
	 */
	public static final void setImageBitmapScaled(final ImageView imageView, final Bitmap bitmap, final int targetWidth, final int targetHeight, final int mode) {

		BitmapUtils.releaseView(imageView);

		if (imageView != null) {
			imageView.setImageBitmap((bitmap != null) ? BitmapUtils.scale(bitmap, targetWidth, targetHeight, mode) : null);
		}

	}

	/**
	 * The layout params give the decode bounds and the target size gives the scale; the bitmap
	 * returned by loadImageScaled is discarded.
	 */
	public static final void setImageStreamScaled(final ImageView imageView, final InputStream stream, final int targetWidth, final int targetHeight, final int mode) {

		if (imageView != null) {
			loadImageScaled(imageView, stream, imageView.getLayoutParams().width, imageView.getLayoutParams().height, targetWidth, targetHeight, mode);
		}

	}

	/**
	 * Opens the raw resource through FileHelper and hands the stream to the stream variant.
	 */
	public static final void setImageResourceScaled(final Context context, final ImageView imageView, final int resId, final int targetWidth, final int targetHeight, final int mode) {

		setImageStreamScaled(imageView, FileHelper.openRawResource(context, resId), targetWidth, targetHeight, mode);

	}

    /**
     * Shorthand for no AttributeSet and no default style attribute or resource.
     */
    public static final TypedArray obtainStyledAttributes(final Context context, final int[] attrIds) {

    	return obtainStyledAttributes(context, null, attrIds);

    }

    public static final TypedArray obtainStyledAttributes(final Context context, final AttributeSet attrs, final int[] attrIds) {

    	return obtainStyledAttributes(context, attrs, attrIds, 0);

    }

    public static final TypedArray obtainStyledAttributes(final Context context, final AttributeSet attrs, final int[] attrIds, final int defStyle) {

    	return obtainStyledAttributes(context, attrs, attrIds, defStyle, 0);

    }

    /**
     * A null context or attribute array returns null instead of a TypedArray, so callers must
     * check before reading and recycling.
     */
    public static final TypedArray obtainStyledAttributes(final Context context, final AttributeSet attrs, final int[] attrIds, final int defStyleAttr, final int defStyleRes) {

    	if (context == null || attrIds == null) return null;

    	return context.obtainStyledAttributes(attrs, attrIds, defStyleAttr, defStyleRes);

    }

    /**
     * Alias of getColor with the same 0 results.
     */
    public static final int getColor2(final Context context, final int id) {

    	return getColor(context, id);

    }

    /**
     * Alias of getColorStateList; resolveColorStateList and setTextColorRes(Context, ...) go
     * through it.
     */
    public static final ColorStateList getColorStateList2(final Context context, final int id) {

    	return getColorStateList(context, id);

    }


	/**
	 * Alias used by the padding helpers; any failure gives 0 pixels.
	 */
	public static final int getDimensionPixelSize2(final Context context, final int resource) {
		return getDimensionPixelSize(context, resource);
	}

	/**
	 * Id 0 and any exception during lookup give 0, so 0 can mean an unresolved resource as well as
	 * a real zero dimension. getPixelSize relies on this to tell id 0 apart.
	 */
	public static final int getDimensionPixelSize(final Context context, final int resource) {
		if (resource == 0) {
			return 0;
		}
		try {
			final Resources resources = ContextUtils.getResources(context);
			return (resources != null) ? resources.getDimensionPixelSize(resource) : 0;
		} catch (Exception e) {
			return 0;
		}

	}

	/**
	 * writeTo must be non-null. It is always written: the four margins when the params are
	 * MarginLayoutParams, zeros otherwise. Only the first case returns true.
	 */
	public static final boolean getMargins(final View view, final Rect writeTo) {

		final ViewParent parent = view == null ? null : view.getParent();
		final ViewGroup.LayoutParams params = view == null ? null : view.getLayoutParams();

		if (params != null) {
			if (params instanceof ViewGroup.MarginLayoutParams) {
				final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) params;
				writeTo.set(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
				return true;
			} else {
				writeTo.set(0, 0, 0, 0);
			}
		} else {
			writeTo.set(0, 0, 0, 0);
		}

		return false;

	}

	/**
	 * Liest die Margins eines Views aus, dessen Parent ein FrameLayout, LinearLayout oder RelativeLayout ist.
	 * Parameterrückgabe: Left-Top-Right-Bottom Margin, wie im Layout vorgesehen
	 */
	public static final boolean readMargins(final View view, final NumberHolder left, final NumberHolder top, final NumberHolder right, final NumberHolder bottom) {

		final ViewParent parent = (view == null) ? null : view.getParent();

		if (parent == null) return false;
		if (parent instanceof FrameLayout) {
			final FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) view.getLayoutParams();
			if (left != null) {
				left.setNumber(frameParams.leftMargin);
			}
			if (top != null) {
				top.setNumber(frameParams.topMargin);
			}
			if (right != null) {
				right.setNumber(frameParams.rightMargin);
			}
			if (bottom != null) {
				bottom.setNumber(frameParams.bottomMargin);
			}
			return true;
		} else if (parent instanceof LinearLayout) {
			final LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams();
			if (left != null) {
				left.setNumber(linearParams.leftMargin);
			}
			if (top != null) {
				top.setNumber(linearParams.topMargin);
			}
			if (right != null) {
				right.setNumber(linearParams.rightMargin);
			}
			if (bottom != null) {
				bottom.setNumber(linearParams.bottomMargin);
			}
			return true;
		} else if (parent instanceof RelativeLayout) {
			final RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			if (left != null) {
				left.setNumber(relativeParams.leftMargin);
			}
			if (top != null) {
				top.setNumber(relativeParams.topMargin);
			}
			if (right != null) {
				right.setNumber(relativeParams.rightMargin);
			}
			if (bottom != null) {
				bottom.setNumber(relativeParams.bottomMargin);
			}
			return true;
		}

		return false;

	}

	/**
	 * Shortcut for the same margin on all four sides.
	 */
	public static final void setMargins(final View view, final int uniformMargin) {

		setMargins(view, uniformMargin, uniformMargin, uniformMargin, uniformMargin);

	}

	/**
	 * Only MarginLayoutParams are changed; other params and a null view are left alone.
	 * setLayoutParams is called again so the change triggers a new layout.
	 */
	public static final void setMargins(final View view, final int left, final int top, final int right, final int bottom) {

		final ViewGroup.LayoutParams params = view == null ? null : view.getLayoutParams();

		if (params != null) {
			if (params instanceof ViewGroup.MarginLayoutParams) {
				final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) params;
				lp.leftMargin = left;
				lp.topMargin = top;
				lp.rightMargin = right;
				lp.bottomMargin = bottom;
				view.setLayoutParams(lp);
			}
		}

	}

	/**
	 * Width and height may be pixel sizes or MATCH_PARENT and WRAP_CONTENT. A view without layout
	 * params is ignored.
	 */
	public static final void setSize(final View view, final int width, final int height) {

		if (view == null) return;

		view.getParent();

		final ViewGroup.LayoutParams params = view.getLayoutParams();

		if (params != null) {
			params.width = width;
			params.height = height;
			view.setLayoutParams(params);
		}

	}

	/**
	 * The resource id goes straight to setBackgroundResource; only a null view is guarded.
	 */
	public static final void setBackgroundRes(final int resId, final View view) {

		if (view == null) return;

        view.setBackgroundResource(resId);

	}

	/**
	 * Adds to the current padding instead of replacing it, so two calls with the same rect double
	 * the extra space.
	 */
	public static final void addPadding(final View view, final Rect padding) {
		if (view == null) return;
		if (padding == null) return;
		view.setPadding(view.getPaddingLeft() + padding.left, view.getPaddingTop() + padding.top, view.getPaddingRight() + padding.right, view.getPaddingBottom() + padding.bottom);
	}

    /**
     * Adds the dimension only to left and right; top and bottom keep their values. Example: left
     * padding 8px plus a 4px dimen gives 12px. An unresolvable id adds 0.
     */
    public static final void addPaddingRes(final View view, final int resId) {

		if (view == null) return;

	    final int roundedPadding = getDimensionPixelSize2(view.getContext(), resId);

	    final int left = view.getPaddingLeft();
		final int right = view.getPaddingRight();
	    view.setPadding(left + roundedPadding, view.getPaddingTop(), right + roundedPadding, view.getPaddingBottom());

    }



	/**
	 * Both arguments are dimen resource ids, one per axis. An id of 0 keeps that axis's current
	 * padding, and both 0 means no call at all. Example: a 10px horizontal dimen with vertical 0
	 * sets left and right to 10 and keeps top and bottom. A failed lookup sets that axis to 0.
	 */
	public static final void setPaddingRes(final View view, final int horizontal, final int vertical) {

		if (view == null) return;

		if ((horizontal != 0) || (vertical != 0)) {

			final Context context = view.getContext();

			final int left, right;

			if (horizontal == 0) {
				left = view.getPaddingLeft();
				right = view.getPaddingRight();
			} else {
				final int roundedHorizontal = getDimensionPixelSize2(context, horizontal);
				left = roundedHorizontal;
				right = roundedHorizontal;
			}

			final int top, bottom;

			if (vertical == 0) {
				top = view.getPaddingTop();
				bottom = view.getPaddingBottom();
			} else {
				final int roundedHorizontal = getDimensionPixelSize2(context, vertical);
				top = roundedHorizontal;
				bottom = roundedHorizontal;
			}

			view.setPadding(left, top, right, bottom);

		}

	}

	/**
	 * Per-side version of the same rule: each non-zero id replaces that side with its dimension in
	 * pixels, and 0 keeps the side's current padding.
	 */
	public static final void setPaddingRes(final View view, final int left, final int top, final int right, final int bottom) {

		if (view == null) return;

		if ((left != 0) || (top != 0) || (right != 0) || (bottom != 0)) {

			final Context context = view.getContext();

			view.setPadding(left == 0 ? view.getPaddingLeft() : getDimensionPixelSize2(context, left),			// LEFT
							top == 0 ? view.getPaddingTop() : getDimensionPixelSize2(context, top),				// TOP
							right == 0 ? view.getPaddingRight() : getDimensionPixelSize2(context, right),		// RIGHT
							bottom == 0 ? view.getPaddingBottom() : getDimensionPixelSize2(context, bottom));	// BOTTOM

		}

	}

	/**
	 * Null-tolerant accessor used by the dp and keyboard helpers.
	 */
	public static final Context getContext(final View view) {
		return (view != null) ? view.getContext() : null;
	}

	/**
	 * Null when ContextUtils yields no Resources.
	 */
	public static final DisplayMetrics getDisplayMetrics(final Context context) {
		final Resources resources = ContextUtils.getResources(context);
		return (resources != null) ? resources.getDisplayMetrics() : null;
	}

	/**
	 * Liefert eine Dimension aus dem Theme in Pixeln oder den Defaultwert.
	 */
	public static final int getThemeDimension(final Context context, final int attrId, final int defaultValue) {

		final DisplayMetrics metrics = getDisplayMetrics(context);
		if (metrics == null) {
			return defaultValue;
		}

		final Resources.Theme theme = context.getTheme();
		if (theme == null) {
			return defaultValue;
		}

		final TypedValue value = new TypedValue();
		theme.resolveAttribute(attrId, value, true);

		if (value.type == TypedValue.TYPE_DIMENSION) {
			// complexToDimensionPixelSize rounds to whole pixels and keeps a non-zero size at
			// least one pixel.
			return TypedValue.complexToDimensionPixelSize(value.data, metrics);
		}

		return defaultValue;

	}

	/**
	 * Null context or id 0 give null. On SDK 21 to 23 the lookup goes through ContextCompat; on
	 * other levels it uses the theme-less Resources.getDrawable(int).
	 */
	public static final Drawable getDrawable(final Context context, final int resId) {
		if ((context == null) || (resId == 0)) {
			return null;
		}

		final Drawable drawable;
		if (ViewUtils.isApiLevel21To23()) {
			drawable = ContextCompat.getDrawable(context, resId);
		} else {
			final Resources resources = context == null ? null : context.getResources();
			drawable = (resources != null) ? resources.getDrawable(resId) : null;
		}
		return drawable;
	}

	/**
	 * The array must be non-null. On SDK 21 to 23 the referenced resource id is reloaded through
	 * getDrawable(Context, int); when the entry has no resource id, such as an inline colour, the
	 * array builds the drawable itself.
	 */
	public static final Drawable getDrawable(final Context context, final TypedArray array, final int index) {

		if (ViewUtils.isApiLevel21To23()) {
			final int resourceId = array.getResourceId(index, 0);
			if (resourceId == 0) {
				return array.getDrawable(index);
			}
			return getDrawable(context, resourceId);
		}

		return array.getDrawable(index);

	}

	/**
	 * The view must be non-null; its context stands in for the caller's.
	 */
	public static final Drawable getDrawable(final View view, final TypedArray array, final int index) {

		return getDrawable(view.getContext(), array, index);

	}

	/**
	 * resourceId is used as the attribute index in the array. Any exception from reading it as a
	 * dimension, such as a value that is not a dimension, falls back to reading it as a plain
	 * integer with the same default.
	 */
	public static final int getDimensionOrInt(final TypedArray a, final int resourceId, final int defaultValue) {

		try {
			return a.getDimensionPixelSize(resourceId, defaultValue);
		} catch (Exception e) {
			// suppressed
		}

		return a.getInt(resourceId, defaultValue);

	}

    public static final Activity getActivity(final Context context) {
        return getActivity2(context);
    }

	/**
	 * Unwraps ContextWrapper layers recursively until an Activity appears. A wrapper whose base
	 * context is itself stops the search, which prevents endless recursion. Any other context type
	 * gives null.
	 */
	private static final Activity getActivity2(final Context context) {
		if (context == null) {
			return null;
		}
		if (context instanceof Activity) {
			return (Activity) context;
		}
		if (context instanceof ContextWrapper) {
			final Context baseContext = ((ContextWrapper) context).getBaseContext();
			if (baseContext == context) {
				return null;
			}
			return getActivity2(baseContext);
		}
		return null;
	}

	/**
	 * Rückgabe, ob die Activity durch Finishen nicht mehr existent ist.
	 */
	public static final boolean isActivityFinishing(final Context context) {
		if (context == null) {
			return false;
		}
		if (context instanceof Activity) {
			return ((Activity) context).isFinishing();
		}
		return true;
	}

	/**
	 * Rückgabe der {@link BaseActivity}, falls diese über eine
	 * fortlaufende Unterreferenzierung des origin-Context erreichbar ist.
	 */
	public static final BaseActivity getHostActivity(final Context context) {

		final Activity activity = getActivity2(context);
		return (activity instanceof BaseActivity) ? (BaseActivity) activity : null;

	}

	/**
	 * The view must be non-null. The walk starts at the parent, so the view itself is never
	 * returned; without a ScrollView ancestor the loop ends at null and null is returned.
	 */
	public static final ScrollView findScrollView(View view) {

		ViewParent parent = view.getParent();

		while ((parent != null) && !(parent instanceof ScrollView)) {

			parent = parent.getParent();

		}

		return (ScrollView) parent;

	}

	@SuppressWarnings("unchecked")
	public static final <E extends View> E findChildOfType(final View view, final Class<? extends E> viewClass, final boolean includeSelf) {

		if (includeSelf && viewClass.isInstance(view)) {
			return (E) view;
		}

		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			final int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final E child = findChildOfType(group.getChildAt(i), viewClass, true);
				if (child != null) {
					return child;
				}
			}
		}

		return null;

	}

	/**
	 * Null-tolerant findViewById; the result type is inferred by the caller.
	 */
	public static final <T extends View> T findView(final View view, final int id) {

		if (view != null) {
			return view.findViewById(id);
		}

		return null;

	}

	public static final <E extends View> E findChildView(final View view, final int id) {

		return (view != null) ? view.findViewById(id) : null;

	}

	/**
	 * Sucht die Id zuerst im Parent und dessen übrigen Kindern, danach schrittweise in den höheren Ebenen.
	 */
	@SuppressWarnings("unchecked")
	public static final <E extends View> E findNearbyView(final View view, final int id) {

		if (view == null) {
			return null;
		}

		final ViewParent parent = view.getParent();

		if (parent instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) parent;
			if (group.getId() == id) {
				return (E) group;
			}
			final int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = group.getChildAt(i);
				if (child != view) {
					final View found = child.findViewById(id);
					if (found != null) {
						return (E) found;
					}
				}
			}
			return findNearbyView(group, id);
		}

		return null;

	}

	/**
	 * Inflates without a root, so the layout's root params are not applied.
	 */
	public static final View inflate(final Context context, final int layoutId) {

		return inflate(context, layoutId, null);

	}

	/**
	 * Context null or layout id 0 give null. With a root, View.inflate also attaches the inflated
	 * layout to it.
	 */
	public static final View inflate(final Context context, final int layoutId, final ViewGroup root) {

		if ((context != null) && (layoutId != 0)) {
			return View.inflate(context, layoutId, root);
		}

		return null;

	}

	/**
	 * Follows WrapperListAdapter chains, such as header or footer wrappers, down to the first
	 * BaseAdapter. A wrapper that returns itself ends the recursion.
	 */
	private static final void notifyDataSetChanged(final ListAdapter adapter) {

		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		} else if (adapter instanceof WrapperListAdapter) {
			final ListAdapter wrappedAdapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
			if ((wrappedAdapter != null) && (wrappedAdapter != adapter)) {
				notifyDataSetChanged(wrappedAdapter);
			}
		}

	}

	/**
	 * Same unwrapping, but aimed at a SelectableListAdapter whose version counter is incremented.
	 */
	private static final void refreshSelection(final ListAdapter adapter) {

		if (adapter instanceof SelectableListAdapter) {
			((SelectableListAdapter) adapter).incrementVersion();
		} else if (adapter instanceof WrapperListAdapter) {
			final ListAdapter wrappedAdapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
			if ((wrappedAdapter != null) && (wrappedAdapter != adapter)) {
				refreshSelection(wrappedAdapter);
			}
		}

	}

	/**
	 * The version is bumped before notifyDataSetChanged, so it is already in place when the list
	 * is told to redraw. A list without an adapter is left alone.
	 */
	public static final void refreshList(final ListView listView) {

		if (listView == null) return;

		final ListAdapter adapter = listView.getAdapter();

		if (adapter != null) {
			refreshSelection(adapter);
			notifyDataSetChanged(adapter);
		}

	}

	/**
	 * A null WebView does nothing. Otherwise a new ProgressWebViewClient built on the same handler
	 * is installed.
	 */
	public static final void setupWebView(final LinkHandler handler, final WebView webView) {

		if (webView != null) {
			setupWebView(handler, webView, new ProgressWebViewClient(handler));
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	public static final void setupWebView(final LinkHandler handler, final WebView webView, final WebViewClient client) {

		if (client != null) {
			webView.setWebViewClient(client);
		}

		final WebSettings settings = webView.getSettings();

		if (settings != null) {
			final boolean zoomEnabled = (handler == null) || handler.isEnabled();
			settings.setBuiltInZoomControls(zoomEnabled);
			settings.setSupportZoom(zoomEnabled);
			if ((handler != null) && handler.isScaleRequested()) {
				handler.applyScale(handler.getScale());
			}
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			settings.setLoadWithOverviewMode(true);
			settings.setSaveFormData(true);
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
		}

	}

	/**
	 * Transparenter Abstandshalter als Divider-Drawable.
	 */
	public static final Drawable createSpacer(final Context context, final int size, final boolean horizontal) {

		if (size > 0) {
			final Drawable drawable = new ColorDrawable(getColor2(context, android.R.color.transparent));
			// && binds before ||: the wrap happens when the measured dimension on the requested
			// axis is missing.
			if (horizontal && drawable.getIntrinsicWidth() <= 0 || !horizontal && drawable.getIntrinsicHeight() <= 0) {
				return new ScaledDrawable(drawable, size, horizontal);
			}
			return drawable;
		}

		return null;

	}

	/**
	 * Turns each CompositeText into text with the given context; null stays null and is then
	 * treated as empty.
	 */
	public static final CsDialogView createProgressView(final Context context, final CompositeText title, final CompositeText message) {

		return createProgressView(context, (title == null) ? null : title.getText(context), (message != null) ? message.getText(context) : null);

	}

	/**
	 * Builds a centred vertical column inside a CsDialogView. An optional title comes first, then
	 * either a bare progress bar or, when there is a message, a horizontal row of progress bar and
	 * message. Spacing comes from the theme's progressSpacing; when that resolves to 0,
	 * createSpacer returns null and the items touch.
	 */
	public static final CsDialogView createProgressView(final Context context, final CharSequence title, final CharSequence message) {

		final CsDialogView dialogView = new CsDialogView(context);
		final int spacing = getThemeDimension(context, ThemeAttrIds.progressSpacing, 0);

		final CsLinearLayout layout = new CsLinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setDividerDrawable(createSpacer(context, spacing, false));
		layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		dialogView.addView(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The title view is added only for non-empty text, so the dialog has no blank row above
		// the progress bar.
		if (StringUtils.isNotEmpty(title)) {
			final TextView titleView = new CsTextView(context);
			setTextSafe(titleView, title);
			titleView.setGravity(Gravity.CENTER);
			layout.addView(titleView, createCenteredParams());
		}

		if (StringUtils.isEmpty(message)) {
			layout.addView(new ProgressBar(context), createCenteredParams());
		} else {
			final CsLinearLayout row = new CsLinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER);
			row.setDividerDrawable(createSpacer(context, spacing, true));
			row.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
			layout.addView(row, createCenteredParams());
			row.addView(new ProgressBar(context), createCenteredParams());
			final TextView messageView = new CsTextView(context);
			setTextSafe(messageView, message);
			messageView.setGravity(Gravity.CENTER);
			row.addView(messageView, createCenteredParams());
		}

		return dialogView;

	}

	/**
	 * Each call builds fresh params, because one params object must not be shared between several
	 * child views.
	 */
	private static final CsLinearLayout.LayoutParams createCenteredParams() {

		final CsLinearLayout.LayoutParams params = new CsLinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		return params;

	}

	/**
	 * Start direkt im UIThread
	 */
	public static final void runOnUiThread(final Activity activity, final Runnable runnable) {
		if (activity != null) {
			activity.runOnUiThread(runnable);
		}
	}

	/**
	 * Start direkt im UIThread unter Verwendung einer Context-Referenz
	 */
	public static final void runOnUiThread(final Context context, final Runnable runnable) {

		runOnUiThread(ViewUtils.getActivity(context), runnable);

	}

	/**
	 * Erzeuge und zeige einen Toasttext aus einer übergebenen Resourcen-ID und bei gesetztem <code>toastDuration</code>-Parameter mit
	 * den gültigen Warte-Konstanten, wie Toast#LENGTH_SHORT oder Toast#LENGTH_LONG.
	 */
	public static final void showToast(final Activity activity, final int textResId, final int toastDuration) {

		if ((activity == null) || (textResId == 0)) return;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Toast toast = makeToast(activity, textResId, toastDuration);

				if (toast != null) {
					toast.show();
				}

			}

		});

	}

	/**
	 * Toast erzeugen, aber nicht anzeigen
	 */
	private static final Toast makeToast(final Context context, final int textResId, final int toastDuration) {

		if (textResId == 0) return null;

		Toast toast = null;

		try {

			toast = Toast.makeText(context, textResId, toastDuration);

		} catch (Resources.NotFoundException e) {

			Assertions.expectNotSame(ViewUtils.class, e);

		}

		return toast;

	}

	/**
	 * Erzeuge und zeige einen Toasttext aus einem übergebenen Stringparameter und bei gesetztem <code>toastDuration</code>-Parameter mit
	 * den gültigen Warte-Konstanten, wie Toast#LENGTH_SHORT oder Toast#LENGTH_LONG.
	 */
	public static final void showToast(final Activity activity, final String text, final int toastDuration) {

		if ((activity == null) || !StringUtils.isNotEmpty(text)) return;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Toast.makeText(activity, text, toastDuration).show();

			}

		});

	}

	/**
	 * Einfacher AlertDialog mit OK/ Abbrechen Buttons für eine Activity / Context
	 */
	public static final void showAlertDialog(final Context context, final String title, final String content, final String okLabel, final DialogInterface.OnClickListener onOkListener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog alert = builder.create();
		alert.setMessage(title);

		alert.setButton(AlertDialog.BUTTON_POSITIVE, content, onOkListener);

		alert.setButton(AlertDialog.BUTTON_NEGATIVE, okLabel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				});

		alert.show();

	}

	/**
	 * Only the state bits of the soft input mode, covered by SOFT_INPUT_MASK_STATE, are compared
	 * with inputMode; the adjust and other bits are kept. Example: the current mode ADJUST_RESIZE
	 * with STATE_HIDDEN and inputMode STATE_VISIBLE gives ADJUST_RESIZE with STATE_VISIBLE. If
	 * inputMode carries non-state bits, it never matches and the mode is rewritten on every call.
	 */
	public static final void showSoftInputWindow(final Window window, final int inputMode) {
		if (window != null) {
			final WindowManager.LayoutParams attrs = window.getAttributes();
			if (attrs != null) {
				final int newInputMode = inputMode;
				final int lastInputMode = attrs.softInputMode;
				final int oldNonInputOptions = (lastInputMode & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE); // Input-Options, außer STATE-Flag flat machen
				final int currentInputModeState = (lastInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
				final boolean differentInputModeState = currentInputModeState != newInputMode;
				if (differentInputModeState) {
					if (Assertions.ENABLED) {
						Assertions.expectSame(ViewUtils.class, "override input state: " + newInputMode);
					}
					window.setSoftInputMode(newInputMode | oldNonInputOptions);
				}
			}
		}
	}

	/**
	 * With no focused view, hideSoftInput gets null and does nothing.
	 */
	public static final void hideKeyboard(final Activity activity) {
		if (activity != null) {
			final View viewWithFocus = activity.getCurrentFocus();
			hideSoftInput(viewWithFocus);
		}
	}

	/**
	 * Hides the keyboard for this view, then, if asked, strips focus from the text views of the
	 * view's Activity; a view whose context is not backed by an Activity skips the focus step.
	 */
	public static final void hideKeyboard(final View view, final boolean finishFocus) {
		hideSoftInput(view);
		if (finishFocus) {
			final Activity activity = getActivity(getContext(view));
			if (activity != null) {
				clearFocusIfNeeded(activity);
			}
		}
	}

	/**
	 * The decor view supplies the window token needed to hide the keyboard.
	 */
	private static final void hideKeyboard(final Window window) {
	    if (window != null) {
			hideSoftInput(window.getDecorView());
		}
	}

	/**
	 * A dialog without a window passes null and nothing happens.
	 */
	public static final void hideKeyboard(final Dialog dialog) {
		if (dialog != null) {
			hideKeyboard(dialog.getWindow());
		}
	}

	/**
	 * Entzieht fokussierten {@link TextView}s des Activity-Fensters den Fokus.
	 *
	 * @param activity Hostactivity mit {@link TextView}s, denen der Focus entzogen werden soll
	 * @return <code>true</code>, wenn der Fokus entfernt werden konnte
	 */
	public static final boolean clearFocusIfNeeded(final Activity activity) {

		final Window window = activity.getWindow();
		return (window != null && FocusStateList.removeTextFocus(window));

	}

	/**
	 * Snapshot of one view's two focusability flags, taken before they are turned off, so they can
	 * be put back exactly as they were.
	 */
	private static final class FocusState {

		private final View view;

		private final boolean wasFocusable;
		private final boolean wasFocusableInTouchMode;

		private FocusState(final View view) {
			this.view = view;

			this.wasFocusable = view.isFocusable();
			this.wasFocusableInTouchMode = view.isFocusableInTouchMode();
		}

		/**
		 * Only flags that were on are switched off. clearFocus comes after that, so focus cannot
		 * come back to this view and moves on to another one.
		 */
		private final void disableFocus() {
			if (this.wasFocusable) {
				this.view.setFocusable(false);
			}
			if (this.wasFocusableInTouchMode) {
				this.view.setFocusableInTouchMode(false);
			}
			this.view.clearFocus();
		}

		/**
		 * Turns back on only the flags that were on before; it restores focusability but does not
		 * request focus.
		 */
		private final void restoreFocus() {
			if (this.wasFocusable) {
				this.view.setFocusable(true);
			}
			if (this.wasFocusableInTouchMode) {
				this.view.setFocusableInTouchMode(true);
			}
		}

		/**
		 * Identity comparison, not equals, so each view is tracked only once.
		 */
		private final boolean isView(final View view) {
			return this.view == view;
		}

	}

	/**
	 * Focussatusspeicherung
	 */
	private static final class FocusStateList extends ArrayList<FocusState> {

		private final void saveAndDisableFocus(final View view) {
			FocusState state = new FocusState(view);
			add(state);
			state.disableFocus();
		}

		private final boolean containsView(final View view) {
			for (FocusState state : this) {
				if (state.isView(view)) {
					return true;
				}
			}
			return false;
		}

		private final void restoreAllFocus() {
			for (FocusState state : this) {
				state.restoreFocus();
			}
		}

		/**
		 * A focused view that is not a TextView, or no focus at all, gives false at once.
		 * Otherwise the focused text view is disabled, and each TextView that takes focus next is
		 * disabled too, until focus lands on a non-TextView, on nothing, or on a text view already
		 * in the list. Focusability of all of them is then restored. The result is true when focus
		 * ended off text views; on false the first view asks for focus again.
		 */
		private static final boolean removeTextFocus(final Window parent) {

			final View children = parent.getCurrentFocus();

			if (children instanceof TextView) {

				if (Assertions.ENABLED) {
					final String removeFocusText = String.valueOf(children);
					Assertions.expectSame(ViewUtils.class, "remove focus from EditText/TextView: " + removeFocusText);
				}

				FocusStateList foundList = new FocusStateList();

				foundList.saveAndDisableFocus(children);

				// der Fokus kann an den nächsten TextView weiterwandern, daher so lange wiederholen
				View newFocus;
				boolean textFocus;
				boolean nextFocus;
				// Ends because each pass either adds a new view to the list or stops, and the
				// window has only finitely many views.
				do {
					newFocus = parent.getCurrentFocus();
					textFocus = newFocus instanceof TextView;
					if (textFocus && !foundList.containsView(newFocus)) {
						foundList.saveAndDisableFocus(newFocus);
						nextFocus = true;
					} else {
						nextFocus = false;
					}
				} while (nextFocus);

				// textFocus can still be true here only when focus came back to a text view
				// already in the list.
				final boolean removed = !textFocus;

				// Restoring comes before requestFocus, because the original view cannot accept
				// focus while it is still marked unfocusable.
				foundList.restoreAllFocus();

				if (!removed) {
					if (Assertions.ENABLED) {
						String tooKeepFocusText = String.valueOf(children);
						Assertions.expectNotSame(ViewUtils.class, "focus couldn''t be removed: " + tooKeepFocusText);
					}
					children.requestFocus();
				} else if (Assertions.ENABLED) {
					String removeFocusText = String.valueOf(children);
					String newFocusText = String.valueOf(newFocus);
					Assertions.expectSame(ViewUtils.class, "focus removed successfully: " + removeFocusText + ", new focus: " + newFocusText);
				}

				return removed;

			}

			return false;
		}

	}

	/**
	 * Uses the configuration orientation; an unresolvable context reports ORIENTATION_UNDEFINED
	 * and so is not landscape.
	 */
	public static final boolean isLandscape(final Context context) {
		return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
	}

	private static final int getOrientation(final Context context) {
		final Resources resources = ContextUtils.getResources(context);
		final Configuration configuration = resources == null ? null : resources.getConfiguration();
		return (configuration == null) ? Configuration.ORIENTATION_UNDEFINED : configuration.orientation;
	}

	/**
	 * Umrechnung von dp in Pixel.
	 */
	public static final int dpToPx(final Context context, final float dp) {
		final Resources resources = ContextUtils.getResources(context);
		return dpToPx(resources, dp);
	}

	/**
	 * Multiplies by the display density and rounds to the nearest pixel. Example: at density 1.5,
	 * 1dp gives 1.5 and rounds to 2. Without Resources the dp value is returned rounded, as if the
	 * density were 1.
	 */
	public static final int dpToPx(final Resources resources, final float dp) {
		final float px = (resources != null) ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()) : dp;
		return Math.round(px);
	}

	/**
	 * Works for any view despite the parameter name; a null view gives a null context and thus the
	 * 1:1 fallback.
	 */
	public static final int dpToPx(final View textView, final float dpSizeInDpPixel) {

		return dpToPx(getContext(textView), dpSizeInDpPixel);

	}

	/**
	 * COMPLEX_UNIT_PX sets the size in raw pixels, so the user's font scale is not applied again.
	 */
	public static final void setTextSize(final int pixelSize, final TextView view) {

		if (view == null) return;

		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize);

	}

	/**
	 * Null becomes "", so the view shows empty text rather than keeping its old text.
	 */
	public static final void setTextSafe(final TextView textView, final CharSequence text) {

		if (textView == null) return;

		textView.setText(text == null ? "" : text);

	}

	/**
	 * A non-zero layout is set and the stub made VISIBLE, which for a ViewStub inflates it. Id 0
	 * leaves the stub's layout resource alone and makes it GONE.
	 */
	public static final void setStubLayout(final ViewStub viewStub, final int resource) {

		if (viewStub == null) return;

		final boolean showView = resource != 0;

		if (showView) {
			viewStub.setLayoutResource(resource);
		}

		setVisibleOrGone(viewStub, showView);

	}

	/**
	 * resultClass must be non-null. A missing tag or a tag of another type gives null instead of a
	 * ClassCastException.
	 */
	public static final <E> E getTag(final View view, final int key, final Class<E> resultClass) {

		if (view == null) return null;

		final Object result = view.getTag(key);

		return resultClass.isInstance(result) ? resultClass.cast(result) : null;

	}

	/**
	 * The key must be a resource id, as View.setTag(int, Object) requires.
	 */
	public static final void setTag(final View view, final int key, final Object value) {
		if (view != null) {
			view.setTag(key, value);
		}
	}

	/**
	 * Null view gives null state.
	 */
	public static final Parcelable saveState(final TextView textView) {

		return (textView == null) ? null : textView.onSaveInstanceState();

	}

	public static final Parcelable saveState(final StatefulView statefulView) {

		return (statefulView == null) ? null : statefulView.onSaveInstanceState();

	}

	/**
	 * A null view or null state is skipped, so calling this with state that was never saved is
	 * harmless.
	 */
	public static final void restoreState(final TextView textView, final Parcelable state) {

		if ((textView == null) || (state == null)) return;

		textView.onRestoreInstanceState(state);

	}

	/**
	 * Same null rule as the TextView variant, for any StatefulView.
	 */
	public static final void restoreState(final StatefulView statefulView, final Parcelable state) {

		if ((statefulView == null) || (state == null)) return;

		statefulView.onRestoreInstanceState(state);

	}

	/**
	 * Both the rect and the view must be non-null; the rect receives the current padding of all
	 * four sides.
	 */
	public static final void getPadding(final Rect rect, final View view) {

		rect.set(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

	}

	/**
	 * WebViewClient that opens a progress dialog when a page starts loading, closes it when the
	 * page finishes, and hands link clicks to the LinkHandler. The fields carry state across these
	 * callbacks for one WebView.
	 */
	public static class ProgressWebViewClient extends WebViewClient {

	    private static final int STATE_NORMAL = 0;
	    private static final int STATE_LOAD = 1;
	    private static final int STATE_IGNORE_SHOULD_OVERRIDE = 2;

	    private final LinkHandler callback;
	    /**
	     * At most one dialog is held; it is set in onPageStarted and cleared after a successful
	     * dismiss.
	     */
	    private ProgressDialog progressDialog;

	    /**
	     * Set to STATE_LOAD on each page start and to STATE_IGNORE_SHOULD_OVERRIDE when the
	     * handler takes a URL; onPageFinished only acts in STATE_LOAD.
	     */
	    private int loadState = STATE_NORMAL;

	    /**
	     * True until the first shouldOverrideUrlLoading call, and passed to the handler on that
	     * call only.
	     */
	    private boolean firstLoad = true;

	    public ProgressWebViewClient(final LinkHandler callback) {

	    	this.callback = callback;

	    }

	    /**
	     * Dismisses only while loading with a dialog that is showing, and drops the reference
	     * afterwards. If dismiss throws, the page is loaded again with the same URL and the
	     * reference is kept. loadState is not reset here.
	     */
	    @Override
	    public final void onPageFinished(WebView view, String url) {
			if (loadState == STATE_LOAD) {
				if (progressDialog != null && progressDialog.isShowing()) {
		            try {
		            	progressDialog.dismiss();
		                progressDialog = null;
					} catch (Exception e) {
						view.loadUrl(url);
					}
	            }
			}
	    }

	    @Override
	    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {

	        super.onPageStarted(view, url, favicon);

			loadState = STATE_LOAD;

			if ((callback != null) && callback.isEnabled() && (progressDialog == null || !progressDialog.isShowing()) && !isActivityFinishing(view.getContext())) {

                progressDialog = ProgressDialog.show(view.getContext(), "", "", true, true, new DialogInterface.OnCancelListener() {

					@Override
					public final void onCancel(final DialogInterface dialog) {
					}

				});

			}

	    }

	    @Override
		public final boolean shouldOverrideUrlLoading(final WebView view, String url) {

	    	final boolean envoiceFirstLoad = firstLoad;
	    	firstLoad = false;

			if (callback != null) {

				if (callback.handleUrl(view.getContext(), url, envoiceFirstLoad)) {

					loadState = STATE_IGNORE_SHOULD_OVERRIDE;

					view.loadUrl(url);

				}

	    		if (callback.isMarked()) {
	    			callback.getSubpage().update();
	    		}

			}

			return true;

		}

	}


	// --- Helpers the screens and views call ---

	/**
	 * A null text leaves the current text untouched.
	 */
	public static final void setTextIfNotNull(final TextView textView, final CharSequence text) {
		if (text != null) {
			setTextSafe(textView, text);
		}
	}

	/**
	 * A pixel size of 0 or less keeps the view's text size.
	 */
	public static final void setTextWithSize(final TextView textView, final CharSequence text, final int pixelSize) {
		setTextSafe(textView, text);
		if (pixelSize > 0) {
			setTextSize(pixelSize, textView);
		}
	}

	/**
	 * Sets the text and, when bold is given, the bold typeface.
	 */
	public static final void applyText(final TextView textView, final CharSequence text, final Boolean bold) {
		setTextSafe(textView, text);
		if ((textView != null) && (bold != null)) {
			textView.setTypeface(null, bold ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
		}
	}

	/**
	 * The size is a dimen resource id; 0 keeps the views' colours.
	 */
	public static final void applyTextColors(final Context context, final int colorResId, final TextView view, final TextView... views) {
		if (colorResId != 0) {
			setTextColorRes(context, colorResId, view, views);
		}
	}

	/**
	 * Applies the text appearance of a style resource.
	 */
	public static final void applyStyle(final View view, final int styleResId) {
		if ((view instanceof TextView) && (styleResId != 0)) {
			((TextView) view).setTextAppearance(styleResId);
		}
	}

	/**
	 * Counts INVISIBLE as not gone; only GONE and null give false.
	 */
	public static final boolean isNotGone(final View view) {
		return (view != null) && (view.getVisibility() != View.GONE);
	}

	// Visibility

	public static final void setHidden(final boolean isHidden, final View view) {
		setVisibleOrGone(view, !isHidden);
	}

	/**
	 * Shows the first view and hides the second, or the other way round.
	 */
	public static final void showOneOf(final boolean showFirst, final View first, final View second) {
		setVisibleOrGone(first, showFirst);
		setVisibleOrGone(second, !showFirst);
	}

	// Enabling

	public static final void setActivated(final View view, final boolean isActivated) {
		setActivated(isActivated, view);
	}

	/**
	 * Enables or disables all descendants of the group (its own setEnabled calls this, so the
	 * group itself is left to the caller).
	 */
	public static final void propagateEnabled(final View view, final boolean isEnabled) {
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				group.getChildAt(i).setEnabled(isEnabled);
				propagateEnabled(group.getChildAt(i), isEnabled);
			}
		}
	}

	/**
	 * Null-tolerant setClickable.
	 */
	public static final void setClickable(final View view, final boolean isClickable) {
		if (view != null) {
			view.setClickable(isClickable);
		}
	}

	/**
	 * Null-tolerant setSelected.
	 */
	public static final void setSelected(final View view, final boolean isSelected) {
		if (view != null) {
			view.setSelected(isSelected);
		}
	}

	/**
	 * A null array is ignored, and null entries are skipped by the single-view overload.
	 */
	public static final void setSelected(final boolean isSelected, final View... views) {
		if (views == null) return;
		for (final View view : views) {
			setSelected(view, isSelected);
		}
	}

	// Images

	/**
	 * Puts the icon left of the button's text; 0 removes it.
	 */
	public static final void setIcon(final TextView button, final int resId) {
		if (button != null) {
			button.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		}
	}

	/**
	 * colorResId is a resource id resolved with the view's context; id 0 makes getColor return 0,
	 * which gives a fully transparent background.
	 */
	public static final void setBackgroundColor(final int colorResId, final View view) {
		if (view != null) {
			view.setBackgroundColor(getColor(view.getContext(), colorResId));
		}
	}

	/**
	 * The bitmap is shown on a frame: background colour, a border, and the accent colour as border
	 * while the view is selected or pressed.
	 */
	public static final void setBitmapStyled(final ImageView imageView, final Bitmap bitmap, final int backgroundColor, final int borderColor, final int accentColor) {
		if (imageView == null) return;
		imageView.setImageBitmap(bitmap);
		final int border = dpToPx(imageView, 1);
		final android.graphics.drawable.GradientDrawable frame = new android.graphics.drawable.GradientDrawable();
		frame.setColor(backgroundColor);
		frame.setStroke(border, borderColor);
		final android.graphics.drawable.GradientDrawable accentFrame = new android.graphics.drawable.GradientDrawable();
		accentFrame.setColor(backgroundColor);
		accentFrame.setStroke(border, accentColor);
		final android.graphics.drawable.StateListDrawable background = new android.graphics.drawable.StateListDrawable();
		background.addState(new int[] { android.R.attr.state_selected }, accentFrame);
		background.addState(new int[] { android.R.attr.state_pressed }, accentFrame);
		// StateListDrawable picks the first matching entry, and an empty state set matches every
		// state, so this default must be added last.
		background.addState(new int[0], frame);
		imageView.setBackground(background);
		imageView.setPadding(border, border, border, border);
	}

	/**
	 * The layout params, which must be set, give the decode bounds. The stream is closed in both
	 * paths, with or without a view, before the bitmap is framed.
	 */
	public static final void loadStreamStyled(final ImageView imageView, final InputStream stream, final int backgroundColor, final int borderColor, final int accentColor) {
		if (imageView == null) {
			IoUtils.closeQuietly(stream);
			return;
		}
		final Bitmap bitmap = BitmapUtils.decodeStream(stream, imageView.getLayoutParams().width, imageView.getLayoutParams().height);
		IoUtils.closeQuietly(stream);
		setBitmapStyled(imageView, bitmap, backgroundColor, borderColor, accentColor);
	}

	/**
	 * Opens the raw resource through FileHelper and passes the stream on; the stream variant
	 * closes it.
	 */
	public static final void loadResourceStyled(final Context context, final ImageView imageView, final int resId, final int backgroundColor, final int borderColor, final int accentColor) {
		loadStreamStyled(imageView, FileHelper.openRawResource(context, resId), backgroundColor, borderColor, accentColor);
	}

	// Resources

	/**
	 * Colour of a theme attribute; 0 when the theme does not set it.
	 */
	public static final int resolveAttr(final Context context, final int attrId) {
		final ColorStateList colors = resolveColorStateList(context, attrId);
		return (colors == null) ? 0 : colors.getDefaultColor();
	}

	/**
	 * Id 0 gives -1, meaning no size is set.
	 */
	public static final int getPixelSize(final Context context, final int resId) {
		return (resId == 0) ? -1 : getDimensionPixelSize(context, resId);
	}

	// Layout

	public static final void setChildPadding(final View view, final Rect padding) {
		if ((view != null) && (padding != null)) {
			view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
		}
	}

	/**
	 * Copies the view's left, top, right and bottom edges into the rectangle.
	 */
	public static final void updateBounds(final View view, final Rect bounds) {
		if ((view != null) && (bounds != null)) {
			bounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		}
	}

	/**
	 * Puts the first icon at the left and the second at the right edge of their row.
	 */
	public static final void positionIcons(final View parent, final View leftIcon, final View rightIcon) {
		alignInParent(leftIcon, RelativeLayout.ALIGN_PARENT_LEFT);
		alignInParent(rightIcon, RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	/**
	 * RelativeLayout params get an align-parent rule, LinearLayout params get START or END
	 * gravity, and any other params are left alone. ALIGN_PARENT_LEFT maps to START, which is on
	 * the right in right-to-left layouts. setLayoutParams is called again so the change is laid
	 * out.
	 */
	private static final void alignInParent(final View view, final int rule) {
		final ViewGroup.LayoutParams params = (view == null) ? null : view.getLayoutParams();
		if (params instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) params).addRule(rule, RelativeLayout.TRUE);
			view.setLayoutParams(params);
		} else if (params instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) params).gravity = (rule == RelativeLayout.ALIGN_PARENT_LEFT) ? Gravity.START : Gravity.END;
			view.setLayoutParams(params);
		}
	}

	// Messages

	/**
	 * Dialogs close when touched outside.
	 */
	public static final void styleDialog(final AlertDialog dialog) {
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(true);
		}
	}

	// Keyboard

	public static final void setCursorVisible(final TextView view, final boolean isVisible) {
		if (view != null) {
			view.setCursorVisible(isVisible);
		}
	}

	/**
	 * Ends editing of a text field: its focus is cleared and, with hideKeyboard, the keyboard is
	 * hidden.
	 */
	public static final void finishEditing(final TextView view, final boolean hideKeyboard) {
		if (view == null) return;
		if (hideKeyboard) {
			hideSoftInput(view);
		}
		view.clearFocus();
	}

}
