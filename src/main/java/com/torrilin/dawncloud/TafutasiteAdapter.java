/*
 * Shows a list of Site_model entries in a RecyclerView, putting each site's name and subname into
 * a row. Each row's open button is tagged with its position and uses this adapter as its click
 * listener. On a click, the adapter reads that site's fields and its first generator id, then
 * hands them to the fragment's updateView.
 */
package com.torrilin.dawncloud;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TafutasiteAdapter extends RecyclerView.Adapter<TafutasiteAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * The list reference is kept as passed in, so getItemCount and onClick read its current
     * contents.
     */
    private List<Site_model> tafutaList;
    Context context;

    Config config;

    SitesFragment frag;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subname, name;
        ImageButton open;


        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            subname = (TextView) view.findViewById(R.id.subname);
            open = (ImageButton) view.findViewById(R.id.open);

        }
    }


    public TafutasiteAdapter(Context context, List<Site_model> tafutaList, SitesFragment sitesFragment) {
        this.tafutaList = tafutaList;
        this.context = context;
        config = new Config(context);
        frag = sitesFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tafuta_site_row, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Site_model site = tafutaList.get(position);
        holder.name.setText(site.name);
        holder.subname.setText(site.subname);
        // The tag stores the bound position, and onClick reads it back to find the site. Because
        // rows are recycled, each rebind overwrites the tag with the new position.
        holder.open.setTag(position);
        holder.open.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Only open buttons get this listener, and they always carry an Integer tag set in
        // onBindViewHolder.
        int pos = (int) view.getTag();
        switch (view.getId()) {


            case R.id.open:

                if (tafutaList.size() > 0) {
                    try {
                        try {
                            // The generator id is the first generator's id parsed as an int, or 0
                            // when the generators list is empty. For example, generators whose
                            // first id is "7" pass 7.
                            frag.updateView(tafutaList.get(pos).name, tafutaList.get(pos).zone, tafutaList.get(pos).grid, tafutaList.get(pos).shelter, tafutaList.get(pos).status, tafutaList.get(pos).cell, tafutaList.get(pos).id, tafutaList.get(pos).code, hasIndex(0, tafutaList.get(pos).generators) == false ? 0 : Integer.valueOf(tafutaList.get(pos).generators.get(0).id), tafutaList.get(pos).cat);
                        } catch (NullPointerException e) {
                            // A null generators list or null fragment ends up here, so the click
                            // does nothing.
                            ;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // A stale tag past the end of a shrunken list lands here, so the click is
                        // ignored.
                        ;
                    }

                }
                break;
        }
    }

    // Method that tests whether an int value is within an index range.
    public boolean hasIndex(int index, ArrayList<Generator> list) {
        // With index 0, this returns false for an empty list and true for a list holding one or
        // more generators.
        return index < list.size();
    }

    @Override
    public int getItemCount() {
        return tafutaList.size();
    }
}
