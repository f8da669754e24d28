/*
 * Builds a settings pager with one tab per SETTINGS row. Each page is a SettingFragment that gets
 * only its row index as an argument and builds a Switch from that row. The switch reads and writes
 * the row's key in the private "save_setting" preferences. It stores the row's on or off string
 * rather than a boolean, because HomeFragment compares against those strings.
 */
package com.example.lham.alyasin2.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

/** The settings tabs: auto-scroll and night mode, each a switch over its value in "save_setting". */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    // title, key, value when on, value when off (the default HomeFragment reads)
    private static final String[][] SETTINGS = {
            {"اسکرول خودکار", "Scroll", "scroll_on", "scroll_off"},
            {"حالت شب", "mood", "night", "day"}};

    public TabsPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // The position travels in an arguments Bundle, which the framework keeps when it rebuilds
        // the fragment after recreation.
        Fragment fragment = new SettingFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        // Two rows give two tabs, so a row added to SETTINGS adds a tab and a switch with no other
        // change.
        return SETTINGS.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return SETTINGS[position][0];
    }

    public static class SettingFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final String[] setting = SETTINGS[getArguments().getInt("position")];
            final SharedPreferences preferences = getActivity().getSharedPreferences("save_setting", Context.MODE_PRIVATE);
            Switch toggle = new Switch(getContext());
            toggle.setText(setting[0]);
            // A missing key reads as the off value, so the switch starts unchecked. For example,
            // with no "mood" stored it reads "day", which does not equal "night".
            toggle.setChecked(preferences.getString(setting[1], setting[3]).equals(setting[2]));
            // The change is stored at once; HomeFragment reads it when it is next shown.
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    preferences.edit().putString(setting[1], checked ? setting[2] : setting[3]).apply();
                }
            });
            return toggle;
        }
    }
}
