/*
 * Tests HomeFragment under Robolectric through the whole activity. Each test launches Navigation
 * via Start.launch, which registers an audio length of 520000 ms, and then drives the list, play
 * button, seek bar, telephony state and Glide. Settings are written straight into "save_setting"
 * before a launch, since HomeFragment reads them when shown. The main looper is advanced by hand
 * to run posted work. The row helpers fetch views by position, so only rows laid out on screen can
 * be checked.
 */
package com.example.lham.alyasin2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Navigation activity;
    private ImageView play;
    private RecyclerView list;

    /**
     * Each call builds a new activity and fetches its views again, so a test can change stored
     * settings or the database and call it again to see the effect.
     */
    private void open() {
        activity = Start.launch().get();
        play = activity.findViewById(R.id.btn_play);
        list = activity.findViewById(R.id.my_recycler_view);
    }

    private void setting(String key, String value) {
        // commit finishes before returning, so the next launch sees the value.
        context.getSharedPreferences("save_setting", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private TextView text(int position, int id) {
        return list.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    private int background(int position) {
        // Row backgrounds are set as plain colours, so the drawable is a ColorDrawable whose
        // colour can be compared with a resource colour.
        return ((ColorDrawable) list.getLayoutManager().findViewByPosition(position).getBackground()).getColor();
    }

    private int color(int id) {
        return context.getColor(id);
    }

    private int icon() {
        // Reports which resource the play button's current drawable was made from, which tells
        // play from pause.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsTheBundledLinesAndKeepsTheCopy() {
        open();
        assertEquals(40, list.getAdapter().getItemCount());
        assertEquals("Line 1", text(0, R.id.matn).getText().toString());
        assertEquals("Translation of line 1", text(0, R.id.mani).getText().toString());
        assertEquals(HomeFragment.titleFont, text(0, R.id.matn).getTypeface());

        // Flags 0 opens the on-device copy read-write. The second launch shows 'Changed' only
        // because createDatabase keeps an existing file instead of copying the asset again.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(context.getDatabasePath("alyasin.db").getPath(), null, 0);
        copy.execSQL("update alyasin set matn = 'Changed' where rowid = 1");
        copy.close();
        open();
        assertEquals("Changed", text(0, R.id.matn).getText().toString());
    }

    @Test
    public void moodSetsDayOrNightColours() {
        open();
        assertEquals(color(R.color.day_background), background(0));
        assertEquals(color(R.color.day_text), text(0, R.id.mani).getCurrentTextColor());
        setting("mood", "night");
        open();
        assertEquals(color(R.color.night_background), background(0));
        assertEquals(color(R.color.night_text), text(0, R.id.mani).getCurrentTextColor());
    }

    @Test
    public void playButtonTogglesPlaybackAndCompletionShowsPlay() {
        open();
        assertEquals(R.drawable.ic_action_play, icon());
        play.performClick();
        assertTrue(Navigation.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_action_pause, icon());
        play.performClick();
        assertFalse(Navigation.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_action_play, icon());

        // Seeking to 519000 of 520000 leaves one second, and idling two seconds runs past the end,
        // so the completion handling must set the icon back to play.
        play.performClick();
        Navigation.mediaPlayer.seekTo(519000);
        idle(2000);
        assertFalse(Navigation.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_action_play, icon());
    }

    @Test
    public void durationShowsRemainingTimeAndOnlyAUserDragSeeks() {
        open();
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        play.performClick();
        idle(10000);
        // 520000 minus the 10000 played leaves 510000 ms, which is 8 minutes and 30 seconds.
        assertEquals("8 : 30 ", ((TextView) activity.findViewById(R.id.songDuration)).getText().toString());
        assertEquals(520000, seekBar.getMax());
        // The 100 ms tolerance lets the bar trail the player between updates.
        assertEquals(Navigation.mediaPlayer.getCurrentPosition(), seekBar.getProgress(), 100);

        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // A change with fromUser true must seek the player to 60000. The later change with
        // fromUser false, as when code moves the bar, must leave the player there.
        listener.onProgressChanged(seekBar, 60000, true);
        idle(0);
        assertEquals(60000, Navigation.mediaPlayer.getCurrentPosition());
        listener.onProgressChanged(seekBar, 1000, false);
        idle(0);
        assertEquals(60000, Navigation.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void autoScrollFollowsTheScheduleOnlyWhenOn() {
        // scrollIndex is static and survives across launches and tests, so it is reset before
        // checking that it stays 0.
        HomeFragment.scrollIndex = 0;
        setting("Scroll", "scroll_off");
        open();
        Navigation.mediaPlayer.seekTo(70000);
        play.performClick();
        idle(1000);
        assertEquals(0, HomeFragment.scrollIndex);
        // With scrolling off, the list stays at its top even though playback is well past the
        // start.
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        setting("Scroll", "scroll_on");
        open();
        Navigation.mediaPlayer.seekTo(70000); // 7:30 left
        play.performClick();
        idle(500);
        assertEquals(4, HomeFragment.scrollIndex);
        // Index 4 is both scrolled to the top and marked with day_marked, since no mood is stored
        // and day is the default.
        assertEquals(4, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals(color(R.color.day_marked), background(4));
    }

    @Test
    public void callPausesPlaybackAndIdleDoesNotResume() {
        open();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        play.performClick();
        // Ringing must pause playback and show play. After play is pressed again, going off hook
        // pauses again, and the return to idle must not resume playback on its own.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(Navigation.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_action_play, icon());
        play.performClick();
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(Navigation.mediaPlayer.isPlaying());
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(Navigation.mediaPlayer.isPlaying());
    }

    @Test
    public void leavingHomeStopsTheUpdaterAndTheCallListener() {
        open();
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        play.performClick();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        idle(1000);
        // After settings replaced HomeFragment, the seek bar must stay at 0. A ringing call must
        // then leave the pause icon untouched, showing that the updater and the call listener both
        // stopped with the fragment.
        assertEquals(0, seekBar.getProgress());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(R.drawable.ic_action_pause, icon());
    }

    @Test
    public void glideLoadsTheBackground() throws Exception {
        // A fresh Glide: an earlier test's load of the same image never got its result onto the
        // main looper, and Glide would make this load wait for it.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        open();
        Start.settle(100);
        assertNotNull(((ImageView) activity.findViewById(R.id.img_bg)).getDrawable());
    }

    @Test
    public void databaseThatCannotBeCopiedEndsInError() {
        File databases = context.getDatabasePath("alyasin.db").getParentFile();
        // Replacing the databases directory with a plain file makes the copy's target unwritable,
        // so the launch must fail.
        databases.delete();
        try {
            assertTrue(databases.createNewFile());
            Start.launch();
            fail();
        } catch (Throwable e) {
            while (e.getCause() != null) e = e.getCause();
            assertEquals("Unable to create database", e.getMessage());
        }
    }
}
