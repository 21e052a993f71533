package com.zalmetix.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.view.KeyEvent;

import com.zalmetix.library.common.activity.SinglePaneActivity;
import com.zalmetix.notify.service.NativeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    }

    @Test
    public void backOnTheMainScreenStopsTheService() {
        final Activity main = host.start().get();

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals(NativeService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
