package com.zalmetix.notify;

import static com.zalmetix.notify.Host.click;
import static com.zalmetix.notify.Host.row;
import static com.zalmetix.notify.Host.text;
import static com.zalmetix.notify.Host.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.SeekBar;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.shared.ui.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    /** Send now, then the recipients screen, waiting for its first server's validation. */
    static Activity openRecipients(Host host, boolean waitConnected) {
        host.main.get().findViewById(R.id.sendNowButton).performClick();
        final Activity list = host.openFrom(host.main).get();
        // Skipped when the first server is not expected to connect, as with the unreachable one
        // added first in the last test.
        if (waitConnected) {
            Host.waitConnected(list, 0);
        }
        return list;
    }

    /** Sets the form: severity, then ensure visible, audible alert, display timer, auto-close and acknowledge (1 = ticked). */
    static void fillForm(Activity main, String caption, int... options) {
        // Needs at least six options: options[0] sets the severity and options[1] to options[5]
        // tick the boxes below in order; further values, such as the expected flags in the cases
        // table, are ignored.
        type(main, R.id.captionEditText, caption);
        type(main, R.id.textEditText, caption + " text");
        ((SeekBar) main.findViewById(R.id.severitySeekBar)).setProgress(options[0]);
        final int[] boxes = { R.id.ensureVisibleCheckBox, R.id.audibleAlertCheckBox, R.id.enableDisplayTimerCheckBox,
                R.id.autoCloseCheckBox, R.id.userCanAcknowledgeCheckBox };
        for (int i = 0; i < boxes.length; i++) {
            ((CheckBox) main.findViewById(boxes[i])).setChecked(options[i + 1] == 1);
        }
    }

    /** Send now, Send All. */
    static void sendToAll(Host host) {
        final Activity list = openRecipients(host, true);
        // The left half of the button bar is Send All; returnTo then hands the recipients screen's
        // result back to the main screen.
        click(list, R.id.leftContent);
        Host.returnTo(host.main, list);
    }

    /**
     * Sends to the two departments picked on the recipients screen, checks that the main screen
     * shows Sent and then the counts of 0 of 3 clients (2 in Sales, 1 in Support), and that one
     * acknowledgement raises the count to 1 / 3.
     */
    @Test
    public void sendToTickedDepartmentsThenFollowTheAcknowledgements() {
        host.startWithAServer();
        type(host.main.get(), R.id.captionEditText, "Fire drill");
        type(host.main.get(), R.id.textEditText, "Leave the building");
        final Activity list = openRecipients(host, true);
        // Expanding row 0 shows the server's departments as its children 1 and 2; clicking each
        // ticks Sales and then Support, and each click needs an idle pass.
        row(list, 0).findViewById(R.id.expandContract).performClick();
        Host.idle();
        row(list, 0).getChildAt(1).performClick();
        Host.idle();
        row(list, 0).getChildAt(2).performClick();
        Host.idle();
        // The right half of the button bar sends only to the ticked departments, giving one
        // broadcast for each.
        click(list, R.id.rightContent);
        Host.returnTo(host.main, list);

        // The Sent caption shows as soon as the result is back, before the counter query has
        // answered.
        assertEquals("Sent \"Fire drill\"", text(host.main.get(), R.id.acknowledgementCaption));
        Host.waitFor("a broadcast to each department", () -> host.broadcasts().size() == 2);
        final List<List<String>> broadcasts = host.broadcasts();
        assertEquals("Sales", broadcasts.get(0).get(6));
        assertEquals("Support", broadcasts.get(1).get(6));
        assertEquals("Leave the building", broadcasts.get(0).get(1));
        Host.waitFor("the counts", () -> text(host.main.get(), R.id.acknowledgementCaption).equals("Acknowledgements (0 / 3)"));

        // Acknowledging the Sales broadcast as ann makes the counts read 1 / 3.
        host.askGateway("ack", broadcasts.get(0).get(5), "ann");
        Host.waitFor("the acknowledgement", () -> text(host.main.get(), R.id.acknowledgementCaption).equals("Acknowledgements (1 / 3)"));
    }

    @Test
    public void theFormsOptionsMakeTheMessagesFlags() {
        host.startWithAServer();
        // Each row is a full option list for fillForm plus, in column 6, the flags expected as a
        // decimal string in broadcast column 2; row 0, for example, expects 0x800 | 0x1000 = 6144.
        final int[][] cases = {
                // severity, ensure visible, audible, timer, auto-close, acknowledge -> flags
                { 0, 0, 0, 0, 0, 0, 0x800 | 0x1000 },
                { 1, 1, 1, 0, 1, 0, 0x40 | 8 | 0x100 | 0x1000 },
                { 2, 0, 0, 1, 1, 1, 0x400 | 4 | 0x1000 },
                { 3, 0, 0, 1, 1, 0, 0x20 | 4 | 0x80 | 0x200 | 0x1000 },
                { 4, 0, 0, 1, 0, 1, 0x10 | 0x80 | 0x1000 },
        };
        for (int i = 0; i < cases.length; i++) {
            fillForm(host.main.get(), "Case " + i, cases[i]);
            sendToAll(host);
            // Broadcasts accumulate over the loop, so after case i the gateway holds i + 1 of them
            // and index i is this case's.
            final int sent = i + 1;
            Host.waitFor("broadcast " + sent, () -> host.broadcasts().size() == sent);
            final List<String> broadcast = host.broadcasts().get(i);
            assertEquals("Case " + i, broadcast.get(0));
            // Send All records "*" as the department.
            assertEquals("*", broadcast.get(6));
            assertEquals("Case " + i, String.valueOf(cases[i][6]), broadcast.get(2));
        }
    }

    @Test
    public void anUnreachableGatewayShowsSendingFailedAndTheOtherGatewaysCountsStillShow() {
        // The server named Gone points at loopback port 1 and is added first, so it is row 0 and
        // the recipients screen is opened without waiting for it to connect.
        host.startGateway("secret", "Sales=ann,bob", "Support=carl");
        final ActivityController<? extends Activity> servers = host.openServers(host.start());
        host.addServer(servers, "Gone", "127.0.0.1", "1", "secret");
        host.addServer(servers, "Head office", "127.0.0.1", String.valueOf(host.port), "secret");
        // The servers screen is left without returnTo, so the main screen is resumed directly.
        click(servers.get(), ViewIds.iconContainerLeft);
        host.main.resume();
        type(host.main.get(), R.id.captionEditText, "Staff meeting");
        final Activity list = openRecipients(host, false);
        click(list, R.id.leftContent);
        Host.returnTo(host.main, list);

        // The failed send is reported only by a toast, so the latest toast's text is polled.
        Host.waitFor("the failure", () -> "The message could not be sent".equals(ShadowToast.getTextOfLatestToast()));
        // the counter query of the unreachable gateway fails too; the other's counts still show
        Host.waitFor("the counts", () -> text(host.main.get(), R.id.acknowledgementCaption).equals("Acknowledgements (0 / 3)"));
    }
}
