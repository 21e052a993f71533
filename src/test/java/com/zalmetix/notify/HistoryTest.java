package com.zalmetix.notify;

import static com.zalmetix.notify.Host.iconOf;
import static com.zalmetix.notify.Host.label;
import static com.zalmetix.notify.Host.row;
import static com.zalmetix.notify.Host.rowCount;
import static com.zalmetix.notify.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void historyListsTheSentMessagesNewestFirstAndRefillsTheForm() {
        host.startWithAServer();
        SendTest.fillForm(host.main.get(), "First", 0, 0, 0, 0, 0, 0);
        SendTest.sendToAll(host);
        Host.waitFor("the first broadcast", () -> host.broadcasts().size() == 1);
        // Column 5 is the broadcast's unique id; acknowledging it as ann, one of the three clients
        // (ann, bob, carl), makes the first message read 1 / 3.
        host.askGateway("ack", host.broadcasts().get(0).get(5), "ann");
        // Severity 3 with ensure visible, audible alert, display timer and auto-close ticked and
        // acknowledge left clear.
        SendTest.fillForm(host.main.get(), "Second", 3, 1, 1, 1, 1, 0);
        SendTest.sendToAll(host);
        Host.waitFor("the second broadcast", () -> host.broadcasts().size() == 2);

        host.main.get().findViewById(R.id.menuHistory).performClick();
        final Activity history = host.openFrom(host.main).get();
        Host.waitFor("the history", () -> rowCount(history) == 2);
        assertEquals("Second (0 / 3)", label(row(history, 0)));
        assertEquals(R.drawable.ic_icon_urgency_alert_small, iconOf(row(history, 0)));
        assertEquals("First (1 / 3)", label(row(history, 1)));
        assertEquals("First text", ((TextView) row(history, 1).findViewById(R.id.secondaryLabel)).getText().toString());
        assertEquals(R.drawable.ic_icon_urgency_news_small, iconOf(row(history, 1)));

        final ListView list = history.findViewById(R.id.listview);
        // Position 1 is the older message, First, because rows run newest first.
        list.performItemClick(row(history, 1), 1, 0);
        Host.returnTo(host.main, history);
        final Activity main = host.main.get();
        assertEquals("First", text(main, R.id.captionEditText));
        assertEquals("First text", text(main, R.id.textEditText));
        assertEquals(0, ((SeekBar) main.findViewById(R.id.severitySeekBar)).getProgress());
        assertEquals("News", text(main, R.id.severityLabel));
        assertFalse(((CheckBox) main.findViewById(R.id.ensureVisibleCheckBox)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.audibleAlertCheckBox)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.enableDisplayTimerCheckBox)).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.userCanAcknowledgeCheckBox)).isChecked());

        main.findViewById(R.id.menuHistory).performClick();
        final Activity again = host.openFrom(host.main).get();
        // The reopened history is a new activity, so its rows are waited for afresh before row 0,
        // the newest message Second, is picked.
        Host.waitFor("the history again", () -> rowCount(again) == 2);
        ((ListView) again.findViewById(R.id.listview)).performItemClick(row(again, 0), 0, 0);
        Host.returnTo(host.main, again);
        assertEquals("Second", text(main, R.id.captionEditText));
        assertTrue(((CheckBox) main.findViewById(R.id.enableDisplayTimerCheckBox)).isChecked());
        assertTrue(((CheckBox) main.findViewById(R.id.autoCloseCheckBox)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.userCanAcknowledgeCheckBox)).isChecked());
    }
}
