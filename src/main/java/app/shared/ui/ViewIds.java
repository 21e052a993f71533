/*
 * Mirrors view ids of the generated R class as constants, each equal to its R.id counterpart.
 * Tests find action bar parts through these, such as the left, right and center icon containers,
 * an item's icon and separator, and the overflow row's image and text.
 */
package app.shared.ui;

import com.zalmetix.notify.R;

public final class ViewIds {

    public static final int overflowPanel = R.id.overflowPanel;
    public static final int actionBar = R.id.actionBar;
    public static final int pane = R.id.pane;
    public static final int panelContent = R.id.panelContent;
    public static final int panelHandle = R.id.panelHandle;
    public static final int iconContainerLeft = R.id.iconContainerLeft;
    public static final int iconContainerRight = R.id.iconContainerRight;
    public static final int iconContainerCenter = R.id.iconContainerCenter;
    public static final int title = R.id.title;
    public static final int embeddedTitle = R.id.embeddedTitle;
    public static final int icon = R.id.icon;
    public static final int label = R.id.label;
    public static final int iconSpinner = R.id.iconSpinner;
    public static final int seperatorRight = R.id.seperatorRight;
    public static final int image = R.id.image;
    public static final int text = R.id.text;
}
