package com.zalmetix.notify;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetix.decatur.objects.NotifyServer;
import com.zalmetix.notify.activity.SplashActivity;
import com.zalmetix.notify.service.NativeService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.shared.ui.ViewIds;
import gateway.GatewayStandIn;

/**
 * Does the host's part: Robolectric records the starts that the app asks for; this starts them,
 * and works the screens as a user does.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<NativeService> service;
    public ActivityController<? extends Activity> main;
    public int port;

    /** Runs what the main looper has due, with the layout passes. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles the main looper until the condition holds (the core and query threads are real). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Starts as the launcher does, runs the service the splash asks for and opens the main screen. */
    public ActivityController<? extends Activity> start() {
        final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        idle();
        service = Robolectric.buildService(NativeService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        main = open(shadowOf(app).getNextStartedActivity());
        return main;
    }

    /** Opens what the activity of parent asked for, pausing it as a dialog over it does. */
    public ActivityController<? extends Activity> openFrom(ActivityController<? extends Activity> parent) {
        parent.pause();
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** Hands the finished child's result to the parent that started it for a result, and resumes the parent. */
    public static void returnTo(ActivityController<? extends Activity> parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        parent.resume();
        idle();
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> open(Intent intent) {
        try {
            final Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            final ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a gateway stand-in on a free loopback port, its key "key" and operator "operator". */
    public void startGateway(String password, String... departments) {
        try {
            final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            final GatewayStandIn gateway = new GatewayStandIn("key", "operator", password, departments);
            final Thread thread = new Thread(() -> {
                try {
                    gateway.serve(socket);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            thread.setDaemon(true);
            thread.start();
            port = socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Asks the gateway stand-in, as a client or the core would. */
    public List<List<String>> askGateway(String... request) {
        try {
            return GatewayStandIn.ask("127.0.0.1:" + port, request);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The broadcasts the gateway recorded: caption, text, flags, received, out-of, unique id, department. */
    public List<List<String>> broadcasts() {
        return askGateway("list", "key", "operator", "secret");
    }

    /** Starts the app with one server, connected to a gateway with the departments Sales (2 clients) and Support (1). */
    public void startWithAServer() {
        startGateway("secret", "Sales=ann,bob", "Support=carl");
        final ActivityController<? extends Activity> list = openServers(start());
        addServer(list, "Head office", "127.0.0.1", String.valueOf(port), "secret");
        waitConnected(list.get(), 0);
        click(list.get(), ViewIds.iconContainerLeft);
        main.resume();
        idle();
    }

    /** Ends the service as the Back of the main screen does, so that the next start makes a new core. */
    public void stop() {
        if (main == null) {
            return;
        }
        main.pause();
        // lets queries in flight end, so the query queue is idle for the next test
        for (int i = 0; i < 25; i++) {
            idle();
            sleep(20);
        }
        service.destroy();
        idle();
        NotifyServer.clearServers();
    }

    public ActivityController<? extends Activity> openServers(ActivityController<? extends Activity> main) {
        main.get().findViewById(R.id.menuServers).performClick();
        return openFrom(main);
    }

    public void addServer(ActivityController<? extends Activity> list, String name, String address, String port, String password) {
        click(list.get(), R.id.leftContent);
        final Activity create = openFrom(list).get();
        type(create, R.id.nameEditText, name);
        type(create, R.id.addressEditText, address);
        type(create, R.id.portEditText, port);
        type(create, R.id.keyEditText, "key");
        type(create, R.id.operatorEditText, "operator");
        type(create, R.id.passwordEditText, password);
        click(create, ViewIds.iconContainerRight);
        returnTo(list, create);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the first item in a container, such as a bar's left, right or a button bar's half. */
    public static void click(Activity activity, int containerId) {
        ((ViewGroup) activity.findViewById(containerId)).getChildAt(0).performClick();
    }

    public static ViewGroup row(Activity list, int position) {
        final ListView listView = list.findViewById(R.id.listview);
        shadowOf(listView).populateItems();
        return (ViewGroup) listView.getChildAt(position);
    }

    public static int rowCount(Activity list) {
        return ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount();
    }

    public static int iconOf(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    public static String label(View view) {
        return ((TextView) view.findViewById(R.id.mainLabel)).getText().toString();
    }

    public static void waitConnected(Activity list, int position) {
        waitFor("the server to connect and list its departments", () -> iconOf(row(list, position)) == R.drawable.ic_icon_server
                && row(list, position).findViewById(R.id.expandContract).getVisibility() == View.VISIBLE);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
