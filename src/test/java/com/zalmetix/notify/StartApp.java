/*
 * Starts the app the way the launcher does and prints which activity, fragment and service
 * notification it shows. It then draws the main window into a bitmap and saves it as
 * target/main-screen.png. NATIVE graphics mode lets the draw produce real pixels.
 */
package com.zalmetix.notify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalmetix.library.common.activity.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app started as the launcher starts it, Robolectric as its host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        final Host host = new Host();
        final Activity main = host.start().get();
        // The last notification the started service put in the foreground supplies the printed
        // title and text.
        final Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        System.out.println("Activity shown: " + main.getClass().getName() + " (" + main.getIntent().getAction() + ")");
        System.out.println("Fragment shown: " + ((BaseActivity) main).getContentFragment().getClass().getName());
        System.out.println("Service notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getString(Notification.EXTRA_TEXT));

        final View screen = main.getWindow().getDecorView();
        // The bitmap takes the size of the decor view. Bitmap.createBitmap throws if either size
        // is zero.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is taken relative to the working directory. FileOutputStream creates no
        // folders, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
