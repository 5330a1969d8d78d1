/*
 * Builds the dashboard in code as a two-column RecyclerView whose DashBoardItemAdapter gets the
 * six items and the toolbar. newInstance hands the toolbar and context over as plain fields, which
 * a system recreation does not restore, so onCreateView takes both from the host activity when
 * they are missing.
 */
package com.torrilin.dawncloud;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

/**
 * The dashboard: a grid of the six screens, in the order DashBoardItemAdapter opens them.
 */
public class DashboardFragment extends Fragment {
    Toolbar toolbar;
    Context context;

    /**
     * Not kept in a Bundle, so these two fields are null in a fragment the system recreates.
     */
    public static Fragment newInstance(Toolbar toolbar, Context context) {
        DashboardFragment fragment = new DashboardFragment();
        fragment.toolbar = toolbar;
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the system recreated through the no-argument constructor takes the toolbar
        // and context from its host.
        if (toolbar == null) {
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            context = getActivity();
        }
        // Made visible each time the dashboard is built, whatever state another screen left the
        // toolbar in.
        toolbar.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = new RecyclerView(context);
        // Two columns for six items give three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(new DashBoardItemAdapter(context, Arrays.asList(
                new Item("Service", R.drawable.dashboard_service),
                new Item("Maintenance", R.drawable.dashboard_maintenance),
                new Item("Luku", R.drawable.dashboard_luku),
                new Item("Fuel", R.drawable.dashboard_fuel),
                new Item("Spare", R.drawable.dashboard_spare),
                new Item("Profile", R.drawable.profilbilde)), toolbar));
        return recyclerView;
    }
}
