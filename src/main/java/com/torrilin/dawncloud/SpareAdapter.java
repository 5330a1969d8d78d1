/*
 * Feeds a RecyclerView with spare requests, showing each site name and date with an add-photo
 * button per row. The adapter itself is the click listener for every button, and each button's tag
 * carries its row position. onClick uses that position to hide the list layout, show the form
 * layout and hand the row's model to the fragment through getBackId.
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

public class SpareAdapter extends RecyclerView.Adapter<SpareAdapter.ViewHolder> implements View.OnClickListener {

    private List<Request_spare_model> tafutaList;
    Context context;
    Config config;
    RelativeLayout list_content;
    RelativeLayout form_content;
    SpareFragment frag;


    /**
     * Keeps the same list object it is given, so changes to that list appear once the adapter is
     * notified.
     */
    public SpareAdapter(Context context, List<Request_spare_model> tafutaList, RelativeLayout list_content, RelativeLayout form_content,SpareFragment frag) {
        this.tafutaList = tafutaList;
        this.context = context;
        this.config = new Config(context);
        this.list_content =list_content;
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

        Request_spare_model site = tafutaList.get(position);

        holder.name.setText(site.site_name);
        holder.subname.setText(site.date);
        holder.open.setImageResource(R.drawable.ic_add_a_photo_black_24dp);
        // The tag is rewritten on every bind because row views are recycled; onClick relies on it
        // being an Integer position.
        holder.open.setTag(position);
        holder.open.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The position as of the last bind of this row.
        int pos = (Integer) view.getTag();

        switch (view.getId()) {
            // Only the open button is handled; clicks from any other id do nothing.
            case R.id.open:
                form_content.setVisibility(View.VISIBLE);
                list_content.setVisibility(View.GONE);
                frag.getBackId(tafutaList.get(pos));
                break;
            default:
                break;
        }

    }


    @Override
    public int getItemCount() {
        return tafutaList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView subname;
        ImageButton open;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            subname = (TextView) view.findViewById(R.id.subname);

            open = (ImageButton) view.findViewById(R.id.open);
        }
    }


}
