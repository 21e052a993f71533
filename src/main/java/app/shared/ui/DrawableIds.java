/*
 * Mirrors the overflow-menu drawable resource id of the generated R class.
 */
package app.shared.ui;

import com.zalmetix.notify.R;

public final class DrawableIds {

    public static final int ic_menu_moreoverflow = R.drawable.ic_menu_moreoverflow;
}
