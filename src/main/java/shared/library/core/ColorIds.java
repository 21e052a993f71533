/*
 * Mirrors the scrim colour resource id of the generated R class.
 */
package shared.library.core;

import com.zalmetix.notify.R;

public final class ColorIds {

    public static final int scrimColour = R.color.scrimColour;
}
