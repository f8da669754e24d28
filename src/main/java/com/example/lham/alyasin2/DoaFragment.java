/*
 * Inflates a screen with a tab strip over a swipeable pager whose pages come from
 * TabsPagerAdapter, links the tabs to the pager, and restyles the shared toolbar title exposed
 * statically by Navigation. onCreate records page 3 in Navigation.currentPage before onCreateView
 * runs, so the host sees this page as current once it is created. The attach and detach overrides
 * only call through to the superclass.
 */
package com.example.lham.alyasin2;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.lham.alyasin2.adapter.TabsPagerAdapter;

public class DoaFragment extends android.support.v4.app.Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_doa, container, false);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font/Samim_Bold.ttf");
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The child fragment manager makes the pager's page fragments belong to this fragment
        // rather than to the activity.
        final TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Posting to the tab layout's queue defers linking the tabs until after onCreateView has
        // returned and the view is attached.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        Navigation.toolbarTitle.setText("تنظیمات");
        Navigation.toolbarTitle.setTypeface(font);
        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Navigation.currentPage = 3;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
