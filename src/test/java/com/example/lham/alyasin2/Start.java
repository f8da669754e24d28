/*
 * Provides the launch and settle helpers the other tests share, and its own test renders the
 * launched activity to a PNG with native graphics. launch clears the static player and registers
 * the audio's length before setup. MediaPlayer.create in onCreate then gets a 520000 ms source.
 * settle waits a fixed half second rather than on a signal.
 */
package com.example.lham.alyasin2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: the Android host's part under Robolectric. It registers the audio's length (Robolectric
 * decodes no audio), launches Navigation, prints the toolbar title and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static ActivityController<Navigation> launch() {
        // The player is static: each launch, in a test's own sandbox, makes its own.
        Navigation.mediaPlayer = null;
        // The source is keyed by the android.resource URI of the raw file. MediaInfo gives a
        // length of 520000 ms and a preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.example.lham.alyasin2/" + R.raw.alyasin),
                new ShadowMediaPlayer.MediaInfo(520000, 0));
        // setup takes the activity through create, start and resume and makes it visible before
        // returning.
        return Robolectric.buildActivity(Navigation.class).setup();
    }

    /** Lets Glide decode off the main thread, then runs the main looper for the given time. */
    public static void settle(long millis) throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void start() throws Exception {
        Navigation activity = launch().get();
        settle(300);
        System.out.println("Toolbar title: " + Navigation.toolbarTitle.getText());
        View window = activity.getWindow().getDecorView();
        // Draws the decor view at its laid-out size into an ARGB bitmap; native graphics mode
        // makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
