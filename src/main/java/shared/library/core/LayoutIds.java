/*
 * Mirrors the single-pane, dialog and dual-pane container layout ids of the generated R class.
 */
package shared.library.core;

import com.zalmetix.notify.R;

public final class LayoutIds {

    public static final int container_singlepane = R.layout.container_singlepane;
    public static final int container_dialog = R.layout.container_dialog;
    public static final int container_dualpane = R.layout.container_dualpane;
}
