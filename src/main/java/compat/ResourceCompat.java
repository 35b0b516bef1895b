package compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;

/**
 * Helpers for loading resources from a context.
 */
public final class ResourceCompat
{

	/**
	 * Static helpers only; the private constructor prevents instances.
	 */
	private ResourceCompat()
	{
	}

	/**
	 * Load a ColorStateList from a resource ID.
	 *
	 * @param context Context against which the color state list should be loaded.
	 * @param resId   The desired resource identifier.
	 * @return A color state list.
	 */
	public static ColorStateList getColorStateList(@NonNull final Context context, @ColorRes final int resId)
	{
		// ContextCompat chooses the loader for the running API level and, where supported, applies
		// the context's theme.
		return ContextCompat.getColorStateList(context, resId);
	}


	/**
	 * Returns a drawable object associated with a particular resource ID.
	 *
	 * @param context application context
	 * @param id      The desired resource identifier.
	 * @return An object that can be used to draw this resource, or {@code null}.
	 */
	@Nullable
	public static Drawable getDrawable(@NonNull Context context, @DrawableRes int id)
	{
		// AppCompatDrawableManager can load vector and tinted drawables on older API levels; the
		// result may be null.
		return AppCompatDrawableManager.get().getDrawable(context, id);
	}
}
