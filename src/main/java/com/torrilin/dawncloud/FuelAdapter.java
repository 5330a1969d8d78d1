/*
 * Shows fuel requests in a RecyclerView and hands a chosen request to FuelFragment. Each row shows
 * the site name, the date, and the status joined with the login time. The status decides which of
 * the two buttons appear. One adapter instance listens to every button. It reads the row position
 * from the button's tag, swaps the list panel for the form panel, and calls the fragment's
 * getBackId with the request, its position and a mode number.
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

public class FuelAdapter extends RecyclerView.Adapter<FuelAdapter.ViewHolder> implements View.OnClickListener {
    private List<Request_fuel_model> tafutaList;
    Context context;
    Config config;
    RelativeLayout list_content, form_content;
    FuelFragment frag;
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView name,subname,status;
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

    public FuelAdapter(Context context, List<Request_fuel_model> l, RelativeLayout list_content, RelativeLayout form_content, FuelFragment frag)
    {
        tafutaList =l;
        this.context = context;
        this.config = new Config(context);
        this.list_content = list_content;
        this.form_content = form_content;
        this.frag = frag;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Request_fuel_model site = tafutaList.get(position);
        holder.name.setText(site.site_name);
        holder.subname.setText(site.date);
        // For example, status APPROVED with login time 08:00 shows as "APPROVED, 08:00".
        holder.status.setText(site.status + ", " + site.login_time);


        holder.open.setImageResource(R.drawable.ic_add_a_photo_black_24dp);
        holder.edit.setImageResource(R.drawable.ic_edit_black_24dp);

        // Approved requests can be edited, completed ones opened; others show no actions
        if(site.status.equals("SENT")){
            holder.edit.setVisibility(View.GONE);
            holder.open.setVisibility(View.GONE);

        }
       else  if(site.status.equals("APPROVED")){
            holder.edit.setVisibility(View.VISIBLE);
            holder.open.setVisibility(View.GONE);

         }
       else if(site.status.equals("COMPLETE")){
            holder.edit.setVisibility(View.GONE);
            holder.open.setVisibility(View.VISIBLE);
        }

       else {

            // Any other status, including the same word in different letter case, hides both
            // buttons, since equals compares exactly. A null status would throw at the first
            // equals.
            holder.edit.setVisibility(View.GONE);
            holder.open.setVisibility(View.GONE);
        }

        // Holders are recycled, so both buttons are re-tagged with the current position on every
        // bind. onClick relies on that tag to find the item.
        holder.open.setTag(position);
        holder.open.setOnClickListener(this);
        holder.edit.setTag(position);
        holder.edit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The cast unboxes the Integer tag set during binding.
        int pos = (int) view.getTag();
        switch (view.getId()){
            case R.id.open:
                form_content.setVisibility(View.VISIBLE);
                list_content.setVisibility(View.GONE);
                // Mode 2 marks the photo button, which is only visible for COMPLETE. Mode 1 marks
                // the edit button, which is only visible for APPROVED.
                frag.getBackId(tafutaList.get(pos), pos , 2);

                break;
            case R.id.edit:
                form_content.setVisibility(View.VISIBLE);
                list_content.setVisibility(View.GONE);
                frag.getBackId(tafutaList.get(pos), pos , 1);

                break;
        }

    }

    @Override
    public int getItemCount() {
        return tafutaList.size();
    }
}
