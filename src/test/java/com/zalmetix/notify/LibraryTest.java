/*
 * Exercises the shared screen library directly: pane and dialog activities whose intent action
 * names one or two fragment classes joined by "|", the ACTION and BACK extras, the action bar
 * builder, the overflow adapter and the lookup of a helper app by signature. Most tests call
 * host.start first so that the service and main screen exist, then open activities straight from
 * an intent through Host.open. The drawer slides as the window is drawn, so waitDrawn draws into
 * an off-screen bitmap on each poll until the drawer state matches.
 */
package com.zalmetix.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetix.library.common.activity.BaseActivity;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.library.common.activity.SinglePaneHostActivity;
import com.zalmetix.library.common.activity.StackedPaneActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.actionbar.ActionBarBuilder;
import app.actionbar.ActionItem;
import app.actionbar.IconActionItem;
import app.actionbar.overflow.OverflowAdapter;
import app.serverlist.CreateServerFragment;
import app.serverlist.HistoryFragment;
import app.serverlist.dialog.ConfirmDeleteFragment;
import app.shared.ui.ViewIds;
import app.util.BundleUtils;
import app.util2.SignedAppUtils;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Fragment class names, used alone or joined by "|" as the intent action that tells a pane
     * activity which fragments to show.
     */
    private static final String CONFIRM = ConfirmDeleteFragment.class.getName();
    private static final String CREATE = CreateServerFragment.class.getName();
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Builds an intent for cls with the given action and the extras of
     * BundleUtils.createIntBundle(-1), then sets it up through Host.open, which also idles the
     * main looper.
     */
    private ActivityController<? extends Activity> open(Class<? extends Activity> cls, String action) {
        return Host.open(new Intent(host.app, cls).setAction(action).putExtras(BundleUtils.createIntBundle(-1)));
    }

    /** Waits, drawing the screen, for the drawer slides as it is drawn. */
    private static void waitDrawn(Activity activity, String what, BooleanSupplier condition) {
        // A 320 by 470 ARGB_8888 bitmap gives the decor view somewhere to draw; each poll of
        // waitFor draws once before checking, so the slide advances between checks.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        Host.waitFor(what, () -> {
            activity.getWindow().getDecorView().draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /**
     * With CONFIRM|CREATE the first name becomes the drawer's menu pane fragment and the second
     * the content fragment beside it. The drawer is then opened and closed both directly and by
     * toggling. Back is checked with and without a BACK extra.
     */
    @Test
    public void stackedPaneShowsNavigationInTheDrawerAndContentBesideIt() {
        host.start();
        final ActivityController<? extends Activity> controller = open(StackedPaneActivity.class, CONFIRM + "|" + CREATE);
        final StackedPaneActivity stacked = (StackedPaneActivity) controller.get();

        final View menuPane = stacked.findViewById(shared.library.core.ViewIds.menuPane);
        assertTrue(stacked.getSupportFragmentManager().findFragmentById(shared.library.core.ViewIds.menuPane) instanceof ConfirmDeleteFragment);
        assertTrue(stacked.getContentFragment() instanceof CreateServerFragment);
        // The menu pane sits as the second child, index 1, of the main menu panel.
        assertEquals(menuPane, ((ViewGroup) stacked.findViewById(shared.library.core.ViewIds.mainmenuPanel)).getChildAt(1));
        assertFalse(stacked.isDrawerOpen());
        // Each open, toggle or close only starts a slide, so every call is followed by waitDrawn
        // before the next one.
        stacked.openDrawer();
        waitDrawn(stacked, "the drawer to open", stacked::isDrawerOpen);
        stacked.toggleDrawer();
        waitDrawn(stacked, "the drawer to close", () -> !stacked.isDrawerOpen());
        stacked.toggleDrawer();
        waitDrawn(stacked, "the drawer to open again", stacked::isDrawerOpen);
        stacked.closeDrawer();
        waitDrawn(stacked, "the drawer to close again", () -> !stacked.isDrawerOpen());

        // With no BACK extra, Back leaves the activity open.
        stacked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("back with no back action stays", stacked.isFinishing());
        final Bundle back = new Bundle();
        back.putString("BACK", "com.zalmetix.notify.BACK_TO");
        // newIntent delivers a BACK extra naming an action; the next Back starts an activity with
        // that action and finishes this one.
        controller.newIntent(new Intent(host.app, StackedPaneActivity.class).setAction(CONFIRM + "|" + CREATE).putExtras(back));
        stacked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("com.zalmetix.notify.BACK_TO", shadowOf(host.app).getNextStartedActivity().getAction());
        assertTrue(stacked.isFinishing());
    }

    /**
     * A dialog activity showing CONFIRM finishes on a click on singlePaneParent but not on a click
     * on singlePane itself.
     */
    @Test
    public void aDialogClosesOnATapOutsideItsPaneOnly() {
        host.start();
        final DialogActivity dialog = (DialogActivity) open(DialogActivity.class, CONFIRM).get();

        dialog.findViewById(shared.library.core.ViewIds.singlePane).performClick();
        assertFalse(dialog.isFinishing());
        dialog.findViewById(shared.library.core.ViewIds.singlePaneParent).performClick();
        assertTrue(dialog.isFinishing());
    }

    /**
     * With CREATE|CONFIRM the first name fills this host's content and the second is started as a
     * DialogActivity showing that fragment.
     */
    @Test
    public void aSinglePaneHostOpensTheSecondNameInADialog() {
        host.start();
        final SinglePaneHostActivity single = (SinglePaneHostActivity) open(SinglePaneHostActivity.class, CREATE + "|" + CONFIRM).get();

        assertTrue(single.getContentFragment() instanceof CreateServerFragment);
        final Intent dialog = shadowOf(host.app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertTrue(((BaseActivity) Host.open(dialog).get()).getContentFragment() instanceof ConfirmDeleteFragment);

        // A second host opened the same way starts an activity whose action is CONFIRM alone, the
        // second name.
        Host.open(new Intent(host.app, SinglePaneHostActivity.class).setAction(CREATE + "|" + CONFIRM));
        assertEquals(CONFIRM, shadowOf(host.app).getNextStartedActivity().getAction());
    }

    @Test
    public void theActionAndBackExtrasNavigate() {
        host.start();
        final ActivityController<? extends Activity> single = open(SinglePaneHostActivity.class, CONFIRM);

        // An ACTION extra naming a fragment class makes the host, after newIntent and resume,
        // start another SinglePaneHostActivity with that name as its action.
        final Bundle action = new Bundle();
        action.putString("ACTION", HistoryFragment.class.getName());
        single.newIntent(new Intent(host.app, SinglePaneHostActivity.class).setAction(CONFIRM).putExtras(action));
        single.resume();
        final Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(SinglePaneHostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HistoryFragment.class.getName(), next.getAction());

        // A BACK extra makes Back start an activity with the named action and finish the host.
        final Bundle back = new Bundle();
        back.putString("BACK", "com.zalmetix.notify.BACK_TO");
        single.newIntent(new Intent(host.app, SinglePaneHostActivity.class).setAction(CONFIRM).putExtras(back));
        single.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("com.zalmetix.notify.BACK_TO", shadowOf(host.app).getNextStartedActivity().getAction());
        assertTrue(single.get().isFinishing());

        // the main screen, started without extras, follows a back action set on another screen
        single.newIntent(new Intent(host.app, SinglePaneHostActivity.class).setAction(CONFIRM).putExtras(back));
        // Back is sent to host.main here, not to the single-pane host that received the extra.
        host.main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("com.zalmetix.notify.BACK_TO", shadowOf(host.app).getNextStartedActivity().getAction());
        assertTrue(host.main.get().isFinishing());
    }

    /**
     * Five items with the same icon and label are told apart by the tag each created view carries.
     * This shows where the builder puts left, right, embedded and center items, which of them show
     * a right separator, and that the title can be changed after the bar is built.
     */
    @Test
    public void theActionBarPlacesItemsSeparatorsAndTitle() {
        final Activity main = host.start().get();
        final ActionBarBuilder builder = new ActionBarBuilder();
        final List<IconActionItem> items = new ArrayList<IconActionItem>();
        for (int i = 0; i < 5; i++) {
            items.add(new IconActionItem(R.drawable.ic_menu_add, R.string.add, null));
        }
        builder.addLeftItem(items.get(0));
        builder.addLeftItem(items.get(1));
        builder.addRightItem(items.get(2));
        // addItem with true adds the item as embedded, and the bar puts embedded items after the
        // right items.
        builder.addItem(true, items.get(3));
        // Center items are added to the public list directly, as the builder offers no add method
        // for them here.
        builder.centerItems.add(items.get(4));
        builder.setTitle("Before");

        final View bar = builder.createView(main, main.getLayoutInflater(), null, null);
        final ViewGroup left = bar.findViewById(ViewIds.iconContainerLeft);
        final ViewGroup right = bar.findViewById(ViewIds.iconContainerRight);
        assertEquals(items.get(0), left.getChildAt(0).getTag());
        assertEquals(items.get(1), left.getChildAt(1).getTag());
        assertEquals(items.get(2), right.getChildAt(0).getTag());
        assertEquals("embedded items follow the right items", items.get(3), right.getChildAt(1).getTag());
        assertEquals(items.get(4), ((ViewGroup) bar.findViewById(ViewIds.iconContainerCenter)).getChildAt(0).getTag());
        // Expected per item: visible for items followed by another in the same container (0 before
        // 1 on the left, 2 before the embedded 3 on the right), gone for the last of each
        // container and for the lone center item.
        final int[] separators = { View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE };
        for (int i = 0; i < 5; i++) {
            final View view = items.get(i).createView(main, left);
            assertEquals("separator " + i, separators[i], view.findViewById(ViewIds.seperatorRight).getVisibility());
            assertEquals(R.drawable.ic_menu_add, shadowOf(((ImageView) view.findViewById(ViewIds.icon)).getDrawable()).getCreatedFromResId());
        }
        final TextView title = bar.findViewById(ViewIds.title);
        assertEquals("Before", title.getText().toString());
        // setTitle after createView updates the title view already in the bar.
        builder.setTitle("After");
        assertEquals("After", title.getText().toString());
    }

    /**
     * The count is the number of items plus one when a header title is given, with the header at
     * position 0 and item rows after it; a null title gives no header.
     */
    @Test
    public void theOverflowAdapterListsItsRowsAfterAnOptionalHeader() {
        final List<String> clicked = new ArrayList<String>();
        final Drawable icon = new ColorDrawable(0xFF1E88E5);
        final OverflowAdapter.OverflowItem item = new OverflowAdapter.OverflowItem() {
            public Drawable getIcon() {
                return icon;
            }

            public String getTitle() {
                return "Refresh";
            }

            public void onClick() {
                clicked.add(getTitle());
            }
        };
        final OverflowAdapter.OverflowItem[] items = { item };
        final ViewGroup parent = new FrameLayout(host.app);
        // One item with the title "Options" gives 1 + 1 = 2 rows.
        final OverflowAdapter withHeader = new OverflowAdapter("Options", items);

        assertEquals(2, withHeader.getCount());
        assertEquals("Options", ((TextView) withHeader.getView(0, null, parent).findViewById(ViewIds.text)).getText().toString());
        final View row = withHeader.getView(1, null, parent);
        assertEquals("Refresh", ((TextView) row.findViewById(ViewIds.text)).getText().toString());
        // The row shows the very drawable instance that getIcon returns.
        assertEquals(icon, ((ImageView) row.findViewById(ViewIds.image)).getDrawable());
        // Clicking an item row calls that item's onClick, recorded in clicked.
        row.performClick();
        assertEquals(1, clicked.size());
        // With a null title the one item is the only row.
        assertEquals(1, new OverflowAdapter(null, items).getCount());
    }

    /**
     * Checks that no receiver component and version -1 are found before any helper is installed,
     * and which helper is picked once three are installed.
     */
    @Test
    public void signedAppUtilsFindsAnInstalledHelperAndItsVersion() {
        assertNull(SignedAppUtils.getReceiverComponent(host.app));
        assertEquals(-1, SignedAppUtils.getVersionCode(host.app));

        // This app's package info is given one signature, ours; of the three helpers only .other
        // gets a different one.
        final Signature ours = new Signature("0a0b0c");
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).signatures = new Signature[] { ours };
        for (String name : new String[] { "com.zalmetix.utils.other", "com.zalmetix.utils.test", "com.zalmetix.utilsbox" }) {
            final PackageInfo helper = new PackageInfo();
            helper.packageName = name;
            // Versions 7 for .test, 13 for .other and 42 for utilsbox, so the reported version
            // shows which helper was picked.
            helper.versionCode = name.endsWith(".test") ? 7 : name.endsWith(".other") ? 13 : 42;
            // only the helper signed as this app is trusted
            helper.signatures = new Signature[] { name.endsWith(".other") ? new Signature("0d0e0f") : ours };
            shadowOf(host.app.getPackageManager()).installPackage(helper);
        }

        // Of the two helpers signed like this app, utilsbox is the one reported, with its receiver
        // service and version 42 rather than .test's 7.
        assertEquals(new ComponentName("com.zalmetix.utilsbox", "com.zalmetix.utils.URIReceiverService"),
                SignedAppUtils.getReceiverComponent(host.app));
        assertEquals(42, SignedAppUtils.getVersionCode(host.app));
    }
}
