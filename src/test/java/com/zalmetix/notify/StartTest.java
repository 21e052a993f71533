/*
 * Robolectric tests of how the app starts and ends. The splash must lead to a single-pane main
 * screen showing the send-message fragment, with a foreground service notification whose tap
 * returns to that screen. Back on the main screen stops the service and finishes the activity. A
 * second launch that is not the task root finishes without starting or stopping a service. A fresh
 * Host per test is stopped after each test.
 */
package com.zalmetix.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.view.KeyEvent;

import com.zalmetix.library.common.activity.SinglePaneActivity;
import com.zalmetix.notify.activity.SplashActivity;
import com.zalmetix.notify.service.NativeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.serverlist.SendMessageFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void splashStartsTheServiceThenTheMainScreen() {
        final Activity main = host.start().get();

        assertTrue(main instanceof SinglePaneActivity);
        assertTrue(((SinglePaneActivity) main).getContentFragment() instanceof SendMessageFragment);
        final Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        assertEquals("Notify alert service", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Notify", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent of the notification's tap is checked. It must name SinglePaneActivity
        // and carry the fragment's canonical name as its action.
        final Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SinglePaneActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(SendMessageFragment.class.getCanonicalName(), tap.getAction());
    }

    @Test
    public void backOnTheMainScreenStopsTheService() {
        final Activity main = host.start().get();

        // Only the key-down event is sent; that is enough to stop the service and finish.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // The next recorded service stop must be the native service.
        assertEquals(NativeService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSecondLaunchIntoTheTaskClosesAndStartsNothing() {
        host.start();
        final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(host.app, SplashActivity.class.getName());
        final ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class, launch);
        // The task-root flag is set before setup, so the splash already sees it during creation.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.setup();
        Host.idle();

        assertTrue(second.get().isFinishing());
        // Both checks are null, meaning no service start or stop is queued after the second
        // launch.
        assertNull(shadowOf(host.app).getNextStartedService());
        assertNull(shadowOf(host.app).getNextStoppedService());
    }
}
