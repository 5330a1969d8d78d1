/*
 * Lists maintenance records in a RecyclerView and opens the chosen one for editing in another
 * screen. The constructor fixes one site context for the whole list: site name, id, grid status,
 * category, generator id and a tab value. Each row shows the record's name, time and date. The
 * photo button carries its row position as a tag. The shared onClick uses that position to build
 * an Intent whose target activity depends on the tab, adds the site extras and starts it.
 */
package com.torrilin.dawncloud;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> implements View.OnClickListener {
    private List<Maintanance> tafutaList;
    Context context;
    Config config;
    /**
     * These values come from the constructor and are copied into every Intent, so one adapter
     * serves a single site and tab.
     */
    String site_name, site_id,grid_status,generator_id,cat,tab;
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView name,subname,status;
        ImageButton open,edit;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            subname = (TextView) view.findViewById(R.id.subname);
            status = (TextView) view.findViewById(R.id.status);
            open = (ImageButton) view.findViewById(R.id.open);
            edit = (ImageButton) view.findViewById(R.id.edit);
        }
    }

    public ListAdapter(Context context, List<Maintanance> l, String site_name, String site_id,String grid_status,String cat,String generator_id,String tab)
    {
        tafutaList =l;
        this.context = context;
        this.site_name = site_name;
        this.site_id = site_id;
        this.grid_status = grid_status;
        this.generator_id = generator_id;
        this.cat = cat;
        this.tab = tab;
        this.config = new Config(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Maintanance site = tafutaList.get(position);
        holder.name.setText(site.name);
        holder.subname.setText(site.time);
        holder.status.setText(site.date);


        holder.edit.setImageResource(R.drawable.ic_edit_black_24dp);
        holder.edit.setVisibility(View.VISIBLE);
        holder.edit.setTag(position);
        holder.edit.setOnClickListener(this);
         holder.edit.setVisibility(View.GONE);
        holder.open.setImageResource(R.drawable.ic_add_a_photo_black_24dp);
        // The tag stores the position at bind time so onClick can look up the item. It is reset on
        // each bind because holders are reused.
        holder.open.setTag(position);
        holder.open.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        int pos = (int) view.getTag();
        switch (view.getId()){
            case R.id.open:
                Intent i = new Intent();
                // tab "1" opens a service record, tab "2" a maintenance record
                if(tab != null){
                    if(tab.equals("1")) {
                        i.setClass(context, ServiceActivity.class);
                        i.putExtra("operation", "edit");
                        // The service screen receives the record id as service_id. The maintenance
                        // branch below uses maintain_id instead and also passes grid_status and
                        // cat.
                        i.putExtra("service_id",tafutaList.get(pos).id);
                    }
                    else if(tab.equals("2")) {
                        i.setClass(context, MaintanceActivity.class);
                        i.putExtra("operation", "edit");
                        i.putExtra("maintain_id",tafutaList.get(pos).id);
                        i.putExtra("grid_status",grid_status);
                        i.putExtra("cat",cat);

                    }

                }
                // These extras are added whatever the tab, so both target screens receive site_id,
                // site_name, generator_id and mode "1".
                i.putExtra("site_id", site_id);
                i.putExtra("mode", String.valueOf(1));
                i.putExtra("site_name", site_name);
                i.putExtra("generator_id", generator_id);

                context.startActivity(i);



                break;
        }

    }

    @Override
    public int getItemCount() {
        return tafutaList.size();
    }
}
