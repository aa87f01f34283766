/*
 * Unchecked exception plus static guards that throw it when a value is null, a collection is null
 * or empty, a resource id or int is zero, or a permission is not granted. The guards act as
 * preconditions; only requireNonNullValue returns something, passing its argument through for
 * inline use.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import app.util.PermissionUtils;

import java.util.Collection;

public final class ValidationException extends RuntimeException {
	public ValidationException(String message) {
		super(message);
	}

	public static final void requireNotNull(Object value) {
		if (value == null) {
			throw new ValidationException("object is undefined!");
		}
	}
	
	public static final void requireNotEmpty(Collection<?> collection) {
		if (collection == null) {
			throw new ValidationException("object is undefined!");
		}
		if (collection.isEmpty()) {
			throw new ValidationException("collection is empty!");
		}
	}
	
	public static final <E> E requireNonNullValue(E value) {
		requireNotNull(value);
		return value;
	}

	public static final void requireAccess(Context context, PermissionUtils.Permission permission) {
		// A null permission means nothing to check; checkGranted is asked with false as its third
		// argument, and the message names the permission by its display name.
		if ((permission != null) && !PermissionUtils.checkGranted(context, permission, false)) {
			throw new ValidationException("Access denied: " + permission.displayName(context));
		}
	}
	
	public static final void requireAllAccess(Context context, PermissionUtils.Permission[] permissions) {
		// A null array passes; the first denied permission throws, so later ones are not checked.
		if (permissions != null) {
			for (PermissionUtils.Permission permission: permissions) {
				requireAccess(context, permission);
			}
		}
	}
	
	public static final void requireResource(int resourceId) {
		if (resourceId == 0) {
			throw new ValidationException("resource is undefined!");
		}
	}

	public static final void requireView(View view, int viewId) {
		if (view == null) {
			throw new ValidationException("id not found: ");
		}
	}
	
	public static final void requireNonZero(int value) {
		if (value == 0) {
			throw new ValidationException("value is zero!");
		}
	}
}
