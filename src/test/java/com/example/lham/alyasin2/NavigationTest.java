/*
 * Drives Navigation's drawer, back button and settings pager under Robolectric, with a new
 * activity launched for each test as a field initializer. Values written to "save_setting" before
 * openSettings are read when the settings pages are built. The helpers idle the main looper after
 * each action, because fragment transactions are committed on it.
 */
package com.example.lham.alyasin2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private final SharedPreferences preferences =
            RuntimeEnvironment.getApplication().getSharedPreferences("save_setting", Context.MODE_PRIVATE);
    private final Navigation activity = Start.launch().get();

    private void openSettings() {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The replace transaction only runs when the looper does, so the settings views exist only
        // after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Switch setting(int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Child order need not follow page order, so a page's switch is found by matching its text
        // to that page's tab title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Switch toggle = (Switch) pager.getChildAt(i);
            if (toggle.getText().equals(pager.getAdapter().getPageTitle(position))) return toggle;
        }
        throw new AssertionError("no page " + position);
    }

    private boolean showsHome() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment;
    }

    @Test
    public void startsOnHomeWithTheAppTitle() {
        assertTrue(showsHome());
        assertEquals(activity.getString(R.string.app_name), Navigation.toolbarTitle.getText().toString());
    }

    @Test
    public void drawerOpensSettingsWithTabsShowingTheStoredValues() {
        preferences.edit().putString("mood", "night").commit();
        openSettings();
        assertEquals("تنظیمات", Navigation.toolbarTitle.getText().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("اسکرول خودکار", tabs.getTabAt(0).getText().toString());
        assertEquals("حالت شب", tabs.getTabAt(1).getText().toString());
        // Scroll has no stored value, so it reads as off. Mood was stored as night, so its switch
        // starts on.
        assertFalse(setting(0).isChecked());
        assertTrue(setting(1).isChecked());
    }

    @Test
    public void changedSettingsApplyOnHome() {
        openSettings();
        // Each click toggles a switch, which stores scroll_on and night at once. Going back
        // rebuilds HomeFragment, which reads them into its static fields.
        setting(0).performClick();
        setting(1).performClick();
        back();
        assertEquals("scroll_on", HomeFragment.scrollMode);
        assertEquals("night", HomeFragment.moodMode);
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Row 1's translation must now use night_text, which shows the list was bound with the new
        // mood.
        TextView translation = list.getLayoutManager().findViewByPosition(1).findViewById(R.id.mani);
        assertEquals(activity.getColor(R.color.night_text), translation.getCurrentTextColor());
    }

    @Test
    public void backOnSettingsReturnsHomeAndBackOnHomeLeaves() {
        openSettings();
        back();
        assertTrue(showsHome());
        assertEquals(activity.getString(R.string.app_name), Navigation.toolbarTitle.getText().toString());
        // The first back only swaps fragments, and only the second, on home, finishes the
        // activity.
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
