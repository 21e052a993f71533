/*
 * Mirrors four layout resource ids of the generated R class as constants of this package; each
 * value equals its R.layout counterpart.
 */
package app.shared.ui;

import com.zalmetix.notify.R;

public final class LayoutIds {

    public static final int fragment_content = R.layout.fragment_content;
    public static final int component_actionbar = R.layout.component_actionbar;
    public static final int component_actionbar_icon = R.layout.component_actionbar_icon;
    public static final int listitem_overflowitem = R.layout.listitem_overflowitem;
}
