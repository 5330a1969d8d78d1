/*
 * Adapts a list of Request_luku_model entries into rows for LukuFragment. Each row shows the site
 * name and request date plus a status derived from the entry's dates: COMPLETE, PURCHASED or
 * PENDING. That status decides which single action button is visible. Tapping the visible button
 * hides the list, shows the form and reports the entry, its position and a mode to the fragment.
 */
package com.torrilin.dawncloud;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class LukuAdapter extends RecyclerView.Adapter<LukuAdapter.ViewHolder> implements View.OnClickListener {


    /**
     * The caller's list is used directly, so size and clicks read it live.
     */
    private List<Request_luku_model> tafutaList;
    Context context;
    Config config;
    /**
     * The two panels whose visibility is swapped when a row button is tapped.
     */
    RelativeLayout list_content, form_content;
    LukuFragment frag;
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView name, subname, status;
        ImageButton open, edit;


        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            subname = (TextView) view.findViewById(R.id.subname);
            status = (TextView) view.findViewById(R.id.status);
            open = (ImageButton) view.findViewById(R.id.open);
            edit = (ImageButton) view.findViewById(R.id.edit);


        }
    }

    public LukuAdapter(Context context, List<Request_luku_model> tafutaList, RelativeLayout list_content, RelativeLayout form_content, LukuFragment frag) {
        this.tafutaList = tafutaList;
        this.context = context;
        config = new Config(context);
        this.list_content = list_content;
        this.form_content = form_content;
        this.frag = frag;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Request_luku_model site = tafutaList.get(position);
        holder.name.setText(site.site_name);
        holder.subname.setText(site.request_date);
        // The adapter itself is the click listener for both buttons, and each button's tag stores
        // the position it was last bound to.
        holder.edit.setImageResource(R.drawable.ic_edit_black_24dp);
        holder.edit.setVisibility(View.VISIBLE);
        holder.edit.setTag(position);
        holder.edit.setOnClickListener(this);
        holder.open.setImageResource(R.drawable.ic_add_a_photo_black_24dp);
        holder.open.setTag(position);
        holder.open.setOnClickListener(this);
        // A date counts as set only when it is non-null, non-empty and not the text "null". For
        // example, topup_date "null" with date "x" gives PURCHASED, which shows only the edit
        // button.
        if (site.topup_date != null && site.topup_date.length() > 0 && !site.topup_date.equals("null")) {
            holder.status.setText("COMPLETE");
            holder.edit.setVisibility(View.GONE);
            holder.open.setVisibility(View.VISIBLE);
        } else if (site.date != null && site.date.length() > 0 && !site.date.equals("null")) {
            holder.status.setText("PURCHASED");
            holder.edit.setVisibility(View.VISIBLE);
            holder.open.setVisibility(View.GONE);
        }else{
            holder.status.setText("PENDING");
            holder.edit.setVisibility(View.GONE);
            holder.open.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        return tafutaList.size();
    }

    @Override
    public void onClick(View view) {
        // Reads back the position stored as a tag in onBindViewHolder.
        int pos = (int) view.getTag();
        switch (view.getId()) {
            case R.id.open:
                form_content.setVisibility(View.VISIBLE);
                list_content.setVisibility(View.GONE);
                // Mode 2 marks the photo button and mode 1 the edit button when the entry goes to
                // the fragment.
                frag.getBackId(tafutaList.get(pos),pos,2);
                break;
            case R.id.edit:
                form_content.setVisibility(View.VISIBLE);
                list_content.setVisibility(View.GONE);
                frag.getBackId(tafutaList.get(pos),pos,1);
                break;

        }
    }

}
