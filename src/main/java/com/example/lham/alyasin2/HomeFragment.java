/*
 * Shows the rows of the alyasin table as text plus translation in a list, drives a play button and
 * seek bar for the player held in Navigation.mediaPlayer, and, when the scroll setting is on,
 * scrolls the list to follow playback. onAttach loads the preferences and fonts, then onCreateView
 * fills the list from the database, reads the settings and starts progressUpdater. progressUpdater
 * reposts itself every 100 ms to refresh the seek bar and the remaining-time label and to pick a
 * row from the remaining time. A call-state listener pauses playback on ringing or off-hook, and
 * onDetach stops both the update loop and that listener.
 */
package com.example.lham.alyasin2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.example.lham.alyasin2.adapter.TextAdapter;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends android.support.v4.app.Fragment {

    /**
     * Static, so these values outlive the fragment instance and can be read from any class;
     * scrollMode must be non-null before progressUpdater first runs, because it calls
     * scrollMode.equals.
     */
    public static String scrollMode;
    public static String moodMode;
    public static Typeface titleFont;
    public static Typeface bodyFont;
    /**
     * Row chosen by progressUpdater; it keeps its last value whenever the remaining time matches
     * no threshold.
     */
    public static int scrollIndex;
    private TextView durationText;
    private SeekBar seekBar;
    private SharedPreferences preferences;
    private DatabaseHelper database;
    private RecyclerView.Adapter adapter;
    private ImageView playButton;
    private RecyclerView recyclerView;
    private Handler handler = new Handler();
    /**
     * Each tick copies the player's duration and position into the seek bar, derives the remaining
     * time, and reschedules itself 100 ms later.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            double totalDuration = Navigation.mediaPlayer.getDuration();
            double currentDuration = Navigation.mediaPlayer.getCurrentPosition();
            seekBar.setMax((int) totalDuration);
            seekBar.setProgress((int) currentDuration);
            final double remaining = totalDuration - currentDuration;

            // Splits the remaining milliseconds into whole minutes and leftover seconds, e.g.
            // 125400 ms gives minutes 2 and seconds 125 - 120 = 5.
            long seconds = TimeUnit.MILLISECONDS.toSeconds((long) remaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) remaining));
            long minutes = TimeUnit.MILLISECONDS.toMinutes((long) remaining);
            // The completion listener is registered again on every tick; when playback ends it
            // restores the play icon and leaves the player paused.
            Navigation.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playButton.setImageResource(R.drawable.ic_action_play);
                    Navigation.mediaPlayer.start();
                    Navigation.mediaPlayer.pause();
                }
            });
            if (scrollMode.equals("scroll_on")) {
                if (Navigation.mediaPlayer.isPlaying()) {
                    // Pick the line to scroll to from the remaining playback time
                    if (seconds == 28 && minutes == 8 || seconds < 28 && minutes == 8) {
                        scrollIndex = 0;
                    }
                    if (seconds == 17 && minutes == 8 || seconds < 17 && minutes == 8) {
                        scrollIndex = 1;
                    }
                    if (seconds == 7 && minutes == 8 || seconds < 7 && minutes == 8) {
                        scrollIndex = 2;
                    }
                    if (seconds == 51 && minutes == 7 || seconds < 51 && minutes == 7) {
                        scrollIndex = 3;
                    }
                    if (seconds == 39 && minutes == 7 || seconds < 39 && minutes == 7) {
                        scrollIndex = 4;
                    }
                    if (seconds == 28 && minutes == 7 || seconds < 28 && minutes == 7) {
                        scrollIndex = 5;
                    }
                    if (seconds == 16 && minutes == 7 || seconds < 16 && minutes == 7) {
                        scrollIndex = 6;
                    }
                    if (seconds == 5 && minutes == 7 || seconds < 5 && minutes == 7) {
                        scrollIndex = 7;
                    }
                    if (seconds == 54 && minutes == 6 || seconds < 54 && minutes == 6) {
                        scrollIndex = 8;
                    }
                    if (seconds == 44 && minutes == 6 || seconds < 44 && minutes == 6) {
                        scrollIndex = 9;
                    }
                    if (seconds == 31 && minutes == 6 || seconds < 31 && minutes == 6) {
                        scrollIndex = 10;
                    }
                    if (seconds == 23 && minutes == 6 || seconds < 23 && minutes == 6) {
                        scrollIndex = 11;
                    }
                    if (seconds == 0 && minutes == 6 || seconds < 0 && minutes == 6) {
                        scrollIndex = 12;
                    }
                    if (seconds == 49 && minutes == 5 || seconds < 49 && minutes == 5) {
                        scrollIndex = 13;
                    }
                    if (seconds == 42 && minutes == 5 || seconds < 42 && minutes == 5) {
                        scrollIndex = 14;
                    }
                    if (seconds == 35 && minutes == 5 || seconds < 35 && minutes == 5) {
                        scrollIndex = 15;
                    }
                    if (seconds == 27 && minutes == 5 || seconds < 27 && minutes == 5) {
                        scrollIndex = 16;
                    }
                    if (seconds == 20 && minutes == 5 || seconds < 20 && minutes == 5) {
                        scrollIndex = 17;
                    }
                    if (seconds == 12 && minutes == 5 || seconds < 12 && minutes == 5) {
                        scrollIndex = 18;
                    }
                    if (seconds == 4 && minutes == 5 || seconds < 4 && minutes == 5) {
                        scrollIndex = 19;
                    }
                    if (seconds == 50 && minutes == 4 || seconds < 50 && minutes == 4) {
                        scrollIndex = 20;
                    }
                    if (seconds == 43 && minutes == 4 || seconds < 43 && minutes == 4) {
                        scrollIndex = 21;
                    }
                    if (seconds == 36 && minutes == 4 || seconds < 36 && minutes == 4) {
                        scrollIndex = 22;
                    }
                    if (seconds == 28 && minutes == 4 || seconds < 28 && minutes == 4) {
                        scrollIndex = 23;
                    }
                    if (seconds == 7 && minutes == 4 || seconds < 7 && minutes == 4) {
                        scrollIndex = 24;
                    }
                    if (seconds == 53 && minutes == 3 || seconds < 53 && minutes == 3) {
                        scrollIndex = 25;
                    }
                    if (seconds == 40 && minutes == 3 || seconds < 40 && minutes == 3) {
                        scrollIndex = 26;
                    }
                    if (seconds == 23 && minutes == 3 || seconds < 23 && minutes == 3) {
                        scrollIndex = 27;
                    }
                    if (seconds == 2 && minutes == 3 || seconds < 2 && minutes == 3) {
                        scrollIndex = 28;
                    }
                    if (seconds == 46 && minutes == 2 || seconds < 46 && minutes == 2) {
                        scrollIndex = 29;
                    }
                    if (seconds == 36 && minutes == 2 || seconds < 36 && minutes == 2) {
                        scrollIndex = 30;
                    }
                    if (seconds == 29 && minutes == 2 || seconds < 29 && minutes == 2) {
                        scrollIndex = 31;
                    }
                    if (seconds == 12 && minutes == 2 || seconds < 12 && minutes == 2) {
                        scrollIndex = 32;
                    }
                    if (seconds == 54 && minutes == 1 || seconds < 54 && minutes == 1) {
                        scrollIndex = 33;
                    }
                    if (seconds == 40 && minutes == 1 || seconds < 40 && minutes == 1) {
                        scrollIndex = 34;
                    }
                    if (seconds == 23 && minutes == 1 || seconds < 23 && minutes == 1) {
                        scrollIndex = 35;
                    }
                    if (seconds == 0 && minutes == 1 || seconds < 0 && minutes == 1) {
                        scrollIndex = 36;
                    }
                    if (seconds == 47 && minutes == 0 || seconds < 47 && minutes == 0) {
                        scrollIndex = 37;
                    }
                    if (seconds == 38 && minutes == 0 || seconds < 38 && minutes == 0) {
                        scrollIndex = 38;
                    }
                    if (seconds == 23 && minutes == 0 || seconds < 23 && minutes == 0) {
                        scrollIndex = 39;
                    }
                    // When the remaining time has reached zero both parts are pinned at 0.
                    if (seconds == 0 && minutes == 0 || seconds < 0 && minutes == 0) {
                        seconds = 0;
                        minutes = 0;
                    }
                    // Any scroll still in progress is stopped before a new smooth scroll to
                    // scrollIndex starts, and every row is then rebound; this repeats on every
                    // tick while playing.
                    recyclerView.stopScroll();
                    recyclerView.smoothScrollToPosition(scrollIndex);
                    adapter.notifyDataSetChanged();
                }
            }
            // A slightly negative remainder, e.g. -1500 ms giving seconds -1 and minutes 0, is
            // shown as 0.
            if (seconds == 0 && minutes == 0 || seconds < 0 && minutes == 0) {
                seconds = 0;
                minutes = 0;
            }
            // Seconds are not zero-padded, so 2 minutes 5 seconds shows as "2 : 5 ".
            durationText.setText(String.format("%d : %d ", minutes, seconds));
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Software rendering is forced for the whole inflated view tree.
        rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ImageView backgroundImage = (ImageView) rootView.findViewById(R.id.img_bg);
        // Glide caches the resized, center-cropped background on disk rather than the raw
        // resource.
        Glide.with(this).load(Integer.valueOf(R.drawable.background)).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().into(backgroundImage);
        durationText = (TextView) rootView.findViewById(R.id.songDuration);
        Typeface durationFont = Typeface.createFromAsset(getContext().getAssets(), "font/B Mitra.ttf");
        durationText.setTypeface(durationFont);
        seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
        playButton = (ImageView) rootView.findViewById(R.id.btn_play);
        // The database must be created and opened before the query below runs.
        initDatabase();
        // Reads every row in cursor order; the arrays are sized from the row count, and j keeps
        // the text and translation of a row at the same index.
        Cursor cursor = database.getWritableDatabase().rawQuery("select * from alyasin", null);
        String[] textArray = new String[cursor.getCount()];
        String[] translationArray = new String[cursor.getCount()];
        int j = 0;
        while (cursor.moveToNext()) {
            String mainText = cursor.getString(cursor.getColumnIndex("matn"));
            String translationText = cursor.getString(cursor.getColumnIndex("mani"));
            textArray[j] = mainText;
            translationArray[j] = translationText;
            j++;
        }
        cursor.close();
        recyclerView = (RecyclerView)rootView.findViewById(R.id.my_recycler_view);
        adapter = new TextAdapter(this, textArray, translationArray);
        LinearLayoutManager linearLayoutManager = new SmoothLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Settings are read before setupSeekBar starts the update loop, since that loop reads
        // scrollMode.
        loadSettings();
        recyclerView.setAdapter(adapter);
        setupSeekBar();
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // The player is shared through Navigation and may already be playing when this view is
        // created, so the icon is set to match its current state.
        if (Navigation.mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_action_pause);
        } else playButton.setImageResource(R.drawable.ic_action_play);

        // The icon shows the action a tap will take: pause while playing, play while paused.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Navigation.mediaPlayer.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_action_play);
                    Navigation.mediaPlayer.pause();
                } else {
                    playButton.setImageResource(R.drawable.ic_action_pause);
                    Navigation.mediaPlayer.start();
                }
                // Each tap re-installs the seek listener and posts progressUpdater again.
                setupSeekBar();
            }
        });
        return rootView;
    }

    /**
     * Runs before onCreateView, so preferences and both fonts are ready by the time loadSettings
     * and the adapter need them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
        Navigation.currentPage = 2;
        Navigation.toolbarTitle.setText(R.string.app_name);
        preferences = getActivity().getSharedPreferences("save_setting", Context.MODE_PRIVATE);
        // Font file names are built from names held in Navigation, e.g. a title name X loads asset
        // font/X.ttf.
        titleFont = Typeface.createFromAsset(getContext().getAssets(),
                "font/" + Navigation.titleFontName + ".ttf");
        bodyFont = Typeface.createFromAsset(getContext().getAssets(),
                "font/" + Navigation.bodyFontName + ".ttf");
    }

    /**
     * Only the exact values scroll_off/scroll_on and day/night are copied; any other stored value
     * leaves the static field as a previous fragment set it, possibly null.
     */
    private void loadSettings() {
        String mode = preferences.getString("Scroll", "scroll_off");
        if (mode.equals("scroll_off")) {
            scrollMode = "scroll_off";
        }
        if (mode.equals("scroll_on")) {
            scrollMode = "scroll_on";
        }
        String mood = preferences.getString("mood", "day");
        if (mood.equals("day")) {
            moodMode = "day";
        }
        if (mood.equals("night")) {
            moodMode = "night";
        }
    }

    /**
     * removeCallbacks drops every pending post of progressUpdater, which ends the repost loop; the
     * call listener is unregistered with LISTEN_NONE.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        handler.removeCallbacks(progressUpdater);
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Seeking happens only for user drags; the updater's own setProgress calls arrive with
     * fromUser false and so do not seek the player back.
     */
    public void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (Navigation.mediaPlayer != null && fromUser) {
                    Navigation.mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        handler.postDelayed(progressUpdater, 100);
    }

    /**
     * A failure to create the database is rethrown as an unchecked Error, which is not caught here
     * and so ends the fragment's setup.
     */
    private void initDatabase() throws Error {
        database = new DatabaseHelper(getActivity());
        try {
            database.createDatabase();

        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        database.openDatabase();
    }

    /**
     * Ringing and off-hook both pause the player and show the play icon; returning to idle does
     * not resume playback.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                Navigation.mediaPlayer.pause();
                playButton.setImageResource(R.drawable.ic_action_play);
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                Navigation.mediaPlayer.pause();
                playButton.setImageResource(R.drawable.ic_action_play);
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Vertical list whose smoothScrollToPosition, reached from recyclerView.smoothScrollToPosition
     * in progressUpdater, runs a CenterSmoothScroller toward the target row.
     */
    private class SmoothLayoutManager extends LinearLayoutManager {

        // vertical, not reversed
        SmoothLayoutManager(Context context) {
            super(context, VERTICAL, false);
        }

        // smooth scroll to the given position
        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        /**
         * Aligns the target row's top with the top of the list instead of the default of scrolling
         * only until it is visible.
         */
        private class CenterSmoothScroller extends LinearSmoothScroller {

            CenterSmoothScroller(Context context) {
                super(context);
            }

            // snap the target item to the start
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Defers to the enclosing layout manager to work out which direction the target
                // lies in.
                return SmoothLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        }
    }

}
