/*
 * Mirrors pane and drawer menu view ids of the generated R class, each equal to its R.id
 * counterpart.
 */
package shared.library.core;

import com.zalmetix.notify.R;

public final class ViewIds {

    public static final int singlePane = R.id.singlePane;
    public static final int singlePaneParent = R.id.singlePaneParent;
    public static final int dualPane = R.id.dualPane;
    public static final int mainmenuPanel = R.id.mainmenuPanel;
    public static final int menuPane = R.id.menuPane;
}
