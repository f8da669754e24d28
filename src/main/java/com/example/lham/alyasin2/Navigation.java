/*
 * Hosts the app in one activity: a toolbar, a drawer menu and a container whose content is swapped
 * between HomeFragment and DoaFragment. Static fields hold the toolbar title view, the current
 * page, a single shared MediaPlayer and the font names. The fragments read and set these fields.
 * The player outlives this activity instance because it lives in a static field.
 */
package com.example.lham.alyasin2;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

public class Navigation extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static TextView toolbarTitle;
    // 2 while HomeFragment shows, 3 while DoaFragment shows; each fragment sets it.
    public static int currentPage;
    public static MediaPlayer mediaPlayer;
    // Fonts under assets/font, named without .ttf.
    public static String titleFontName = "Samim_Bold";
    public static String bodyFontName = "B Mitra";
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
                (Toolbar) findViewById(R.id.toolbar), R.string.open_drawer, R.string.close_drawer);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // Only the first creation loads the audio and later activities reuse the static player, so
        // Start.launch sets it to null to give each launch a new one.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.alyasin);
        }
        // After recreation the fragment manager brings back the shown fragment, and a new
        // HomeFragment here would replace it.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Only the settings entry leads to DoaFragment, and every other item goes home.
        show(item.getItemId() == R.id.nav_settings ? new DoaFragment() : new HomeFragment());
        drawer.closeDrawers();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back from DoaFragment returns home instead of leaving, and back on home finishes the
        // activity.
        if (currentPage == 3) {
            show(new HomeFragment());
        } else super.onBackPressed();
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
