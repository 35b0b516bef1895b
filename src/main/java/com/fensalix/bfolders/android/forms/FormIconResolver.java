/*
 * Maps an item kind to the drawable used as its section icon, looked up by the kind's enum
 * ordinal; AbstractFormView calls it when building section headers.
 */
package com.fensalix.bfolders.android.forms;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.bfolders.forms.ItemKind;

public class FormIconResolver {

    // Icons by kind ordinal, starting at ordinal 1
    private static int[] iconResIds = new int[]{
            ResourceIds.DrawableIds.kindIcon1,
            ResourceIds.DrawableIds.kindIcon2,
            ResourceIds.DrawableIds.kindIcon3,
            ResourceIds.DrawableIds.kindIcon4,
            ResourceIds.DrawableIds.kindIcon5,
            ResourceIds.DrawableIds.kindIcon6,
            ResourceIds.DrawableIds.kindIcon7,
            ResourceIds.DrawableIds.kindIcon8,
            ResourceIds.DrawableIds.kindIcon9,
            ResourceIds.DrawableIds.kindIcon10,
            ResourceIds.DrawableIds.kindIcon11,
            ResourceIds.DrawableIds.kindIcon12,
            ResourceIds.DrawableIds.kindIcon13,
            ResourceIds.DrawableIds.kindIcon14,
            ResourceIds.DrawableIds.kindIcon15,
            ResourceIds.DrawableIds.kindIcon16,
            ResourceIds.DrawableIds.kindIcon17,
            ResourceIds.DrawableIds.kindIcon18,
            ResourceIds.DrawableIds.kindIcon19,
            ResourceIds.DrawableIds.kindIcon20,
            ResourceIds.DrawableIds.kindIcon21,
            ResourceIds.DrawableIds.kindIcon22,
            ResourceIds.DrawableIds.kindIcon23,
            ResourceIds.DrawableIds.kindIcon24,
            ResourceIds.DrawableIds.kindIcon25,
            ResourceIds.DrawableIds.kindIcon26,
            ResourceIds.DrawableIds.kindIcon27,
            ResourceIds.DrawableIds.kindIcon28,
            ResourceIds.DrawableIds.kindIcon29,
            ResourceIds.DrawableIds.kindIcon30};

    /**
     * Ordinal 0 has no icon and gives null. Any other ordinal n reads entry n - 1, so ordinal 1
     * uses kindIcon1 and ordinal 30 uses kindIcon30, the last of the 30 entries. A null kind
     * throws NullPointerException at ordinal(), so addSectionHeader checks for null before
     * calling.
     */
    public static Drawable getIconDrawable(Context context, ItemKind kind) {
        if (kind.ordinal() == 0) {
            return null;
        }
        return context.getResources().getDrawable(iconResIds[kind.ordinal() - 1]);
    }
}
