/*
 * Robolectric tests that drive the server-list screens through the shared Host helper. They cover
 * adding, editing and deleting a server, form checks, servers whose validation fails, the list
 * surviving a restart, and opening screens once the service has stopped. Each test starts from
 * host.start(), which gives the main screen, and moves to the list with openServers. Every child
 * screen is taken with openFrom and handed back with returnTo before the list is checked again.
 */
package com.zalmetix.notify;

import static com.zalmetix.notify.Host.click;
import static com.zalmetix.notify.Host.iconOf;
import static com.zalmetix.notify.Host.label;
import static com.zalmetix.notify.Host.row;
import static com.zalmetix.notify.Host.rowCount;
import static com.zalmetix.notify.Host.text;
import static com.zalmetix.notify.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetix.library.common.activity.BaseActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.serverlist.HistoryFragment;
import app.serverlist.ServerListFragment;
import app.shared.ui.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    /**
     * JUnit 4 makes a new instance for each test method, so each test has its own Host.
     */
    private final Host host = new Host();

    /**
     * Runs even when a test fails, so a failed test is still stopped before the next one starts.
     */
    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void addEditAndDeleteAServer() {
        // The gateway takes the password "secret" and lists two departments; the expanded rows
        // later must show exactly these names.
        host.startGateway("secret", "Sales=ann,bob", "Support=carl");
        final ActivityController<? extends Activity> list = host.openServers(host.start());
        // With no server saved, the placeholder text shows.
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.noServersTextView).getVisibility());

        // The port is the one the gateway from startGateway listens on, read from host.port.
        host.addServer(list, "Head office", "127.0.0.1", String.valueOf(host.port), "secret");
        // Row 0 must connect before its label and departments are read; the departments are only
        // there once the gateway has answered.
        Host.waitConnected(list.get(), 0);
        assertEquals("Head office", label(row(list.get(), 0)));
        assertEquals(View.GONE, list.get().findViewById(R.id.noServersTextView).getVisibility());
        // Expanding adds the department rows under the server. Child 0 is the server header, so
        // Sales and Support are children 1 and 2.
        row(list.get(), 0).findViewById(R.id.expandContract).performClick();
        Host.idle();
        assertEquals("Sales", label(row(list.get(), 0).getChildAt(1)));
        assertEquals("Support", label(row(list.get(), 0).getChildAt(2)));

        // A plain click opens the edit form, which must come back filled with every saved value,
        // the password included.
        row(list.get(), 0).findViewById(R.id.server).performClick();
        final Activity edit = host.openFrom(list).get();
        assertEquals("Head office", text(edit, R.id.nameEditText));
        assertEquals("127.0.0.1", text(edit, R.id.addressEditText));
        assertEquals(String.valueOf(host.port), text(edit, R.id.portEditText));
        assertEquals("secret", text(edit, R.id.passwordEditText));
        // Only the name changes, and the right icon saves it. The list's row then has to connect
        // again under the new name.
        type(edit, R.id.nameEditText, "Branch office");
        click(edit, ViewIds.iconContainerRight);
        Host.returnTo(list, edit);
        click(list.get(), ViewIds.iconContainerRight);
        Host.waitConnected(list.get(), 0);
        assertEquals("Branch office", label(row(list.get(), 0)));

        // A long click asks for confirmation first. The left icon keeps the server (one row stays)
        // and the right icon deletes it (no rows, and the placeholder is back).
        row(list.get(), 0).findViewById(R.id.server).performLongClick();
        final Activity keep = host.openFrom(list).get();
        // The question is the first child of the dialog's pane.
        assertEquals("Delete this server?", ((TextView) ((ViewGroup) keep.findViewById(ViewIds.pane)).getChildAt(0)).getText().toString());
        click(keep, ViewIds.iconContainerLeft);
        Host.returnTo(list, keep);
        assertEquals(1, rowCount(list.get()));

        row(list.get(), 0).findViewById(R.id.server).performLongClick();
        final Activity delete = host.openFrom(list).get();
        click(delete, ViewIds.iconContainerRight);
        Host.returnTo(list, delete);
        assertEquals(0, rowCount(list.get()));
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.noServersTextView).getVisibility());
    }

    @Test
    public void anEmptyNameAddressOrPortShowsItsHintAndSavesNothing() {
        final ActivityController<? extends Activity> list = host.openServers(host.start());
        // The list's left content opens an empty form for a new server.
        click(list.get(), R.id.leftContent);
        final Activity create = host.openFrom(list).get();
        type(create, R.id.addressEditText, "127.0.0.1");
        click(create, ViewIds.iconContainerRight);

        assertEquals(View.VISIBLE, create.findViewById(R.id.gatewayNameValidation).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.gatewayAddressValidation).getVisibility());
        assertEquals(View.VISIBLE, create.findViewById(R.id.gatewayPortValidation).getVisibility());
        assertFalse(create.isFinishing());
        assertEquals(0, rowCount(list.get()));
    }

    @Test
    public void aWrongPasswordOrADeadPortShowsTheWarningIcon() {
        // The gateway knows only "secret". Of the three servers, the first sends the wrong
        // password, the second points at port 1 on the loopback, and only the third can connect.
        host.startGateway("secret", "Sales=ann");
        final ActivityController<? extends Activity> list = host.openServers(host.start());
        host.addServer(list, "Wrong password", "127.0.0.1", String.valueOf(host.port), "guess");
        host.addServer(list, "Dead port", "127.0.0.1", "1", "secret");
        host.addServer(list, "Right password", "127.0.0.1", String.valueOf(host.port), "secret");

        // the queue validates one server after the other, so the first two have ended when the third connects
        Host.waitConnected(list.get(), 2);
        // Positions 0 and 1 are the two failed servers. Each must have no spinner, must show the
        // warning icon and must hide its expand control, so it can't be opened.
        for (int position = 0; position < 2; position++) {
            assertEquals(View.GONE, row(list.get(), position).findViewById(R.id.progressBar).getVisibility());
            assertEquals(R.drawable.ic_icon_server_warning, iconOf(row(list.get(), position)));
            assertEquals(View.INVISIBLE, row(list.get(), position).findViewById(R.id.expandContract).getVisibility());
        }
    }

    @Test
    public void serversOutliveARestart() {
        final ActivityController<? extends Activity> list = host.openServers(host.start());
        // No gateway runs on port 5405; this test checks only that the saved name survives, not
        // that the server connects.
        host.addServer(list, "Head office", "127.0.0.1", "5405", "secret");
        // After the stop, a fresh start must read the list back from storage with the same row 0.
        host.stop();

        assertEquals("Head office", label(row(host.openServers(host.start()).get(), 0)));
    }

    @Test
    public void aValidationLeftOverFromAStoppedServiceDoesNotHoldUpTheNextStart() throws IOException {
        // a gateway that answers nothing and hangs up after two seconds
        final ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Each connection is held for 2000 ms with no answer and then closed, so a validation
        // against it hangs for about two seconds.
        final Thread thread = new Thread(() -> {
            try {
                // The loop ends when slow.close() makes accept throw.
                while (true) {
                    final Socket socket = slow.accept();
                    Thread.sleep(2000);
                    socket.close();
                }
            } catch (IOException | InterruptedException e) {
                // the test has ended
            }
        });
        // As a daemon thread it can't keep the JVM alive if the test ends before the socket is
        // closed.
        thread.setDaemon(true);
        thread.start();
        host.startGateway("secret", "Sales=ann");
        host.addServer(host.openServers(host.start()), "Slow", "127.0.0.1", String.valueOf(slow.getLocalPort()), "secret");
        // the service stops while the slow validation still holds the queue
        host.stop();

        // The new start has to validate its own server at row 1. The wait returns only if that
        // validation is not stuck behind the slow one from the stopped service.
        final ActivityController<? extends Activity> list = host.openServers(host.start());
        host.addServer(list, "Head office", "127.0.0.1", String.valueOf(host.port), "secret");
        Host.waitConnected(list.get(), 1);
        // Closing the socket makes the waiting accept throw, which ends the thread.
        slow.close();
    }

    @Test
    public void theServersAndHistoryScreensOpenWhenTheServiceHasStopped() {
        host.start();
        // The service is destroyed directly, and idle runs the main-looper work that follows, so
        // both screens open with no live service.
        host.service.destroy();
        Host.idle();

        // The list fragment must still load and show its empty placeholder.
        final Activity servers = host.openServers(host.main).get();
        assertTrue(((BaseActivity) servers).getContentFragment() instanceof ServerListFragment);
        assertEquals(View.VISIBLE, servers.findViewById(R.id.noServersTextView).getVisibility());
        host.main.resume();
        // The history menu entry on the main screen must open the history fragment all the same.
        host.main.get().findViewById(R.id.menuHistory).performClick();
        assertTrue(((BaseActivity) host.openFrom(host.main).get()).getContentFragment() instanceof HistoryFragment);
    }
}
