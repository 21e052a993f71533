/*
 * Integer identifiers of boolean resources, kept as fixed named constants.
 */
package app.resources;

public final class BoolResources {

    public final static int abc_action_bar_embed_tabs = 0x7f040000;
    public final static int isTablet = 0x7f040003;

}
