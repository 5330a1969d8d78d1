/*
 * Binds the dashboard's list of Items into cards, each showing the item's name and a thumbnail
 * that Picasso loads, resizes to 200 by 200 and shapes with CircleTransform. The adapter itself is
 * the click listener for every card and thumbnail. Each of those views carries its list position
 * as its tag, and onClick maps that position to a fragment that replaces the content of
 * fragment_container and is pushed on the back stack. mContext must be a FragmentActivity, and the
 * toolbar is handed to each fragment it creates.
 */
package com.torrilin.dawncloud;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class DashBoardItemAdapter extends RecyclerView.Adapter<DashBoardItemAdapter.MyViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<Item> albumList;
    Toolbar toolbar;
    Fragment  sitesFragment;
    Fragment  lukuFragment;
    Fragment  fuelFragment;
    Fragment  spareFragment;
    Fragment  dashboardFragment;
    Fragment  profileFragment;
    FragmentTransaction transaction;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count;
        public ImageView thumbnail;
        public CardView cardView;

        /**
         * Looks up the title, thumbnail and card views in the dashboard_item layout.
         */
        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            cardView=(CardView)view.findViewById(R.id.card_view);
        }
    }


    public DashBoardItemAdapter(Context mContext, List<Item> albumList, Toolbar toolbar) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.toolbar=toolbar;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Item album = albumList.get(position);
        holder.title.setText(album.getName());

        // loading album cover using Picasso library
        Picasso.with(mContext).load(album.getThumbnail())
                .resize(200, 200)
                .transform(new CircleTransform())
                .into(holder.thumbnail);
        // Tags are set again on every bind because holders are recycled for other positions;
        // onClick reads the tag to learn which card was tapped.
        holder.cardView.setTag(position);
        holder.cardView.setOnClickListener(this);

        // The thumbnail gets the same tag and listener, so tapping the image or the card leads to
        // the same screen.
        holder.thumbnail.setTag(position);
        holder.thumbnail.setOnClickListener(this);
    }


    @Override
    public void onClick(View view){
        // Unboxes the Integer position stored by onBindViewHolder.
        int pos =(Integer)view.getTag();
        Bundle bundle=new Bundle();
        // Fresh fragments are built on every click, each given mContext and toolbar.
        sitesFragment=SitesFragment.newInstance(0,mContext,toolbar);
        lukuFragment=LukuFragment.newInstance(0,mContext,toolbar);
        fuelFragment=FuelFragment.newInstance(0,mContext,toolbar);
        spareFragment=SpareFragment.newInstance(0,mContext,toolbar);
        dashboardFragment=DashboardFragment.newInstance(toolbar,mContext);
        profileFragment=ProfileFragment.newInstance(toolbar,mContext);

        // mContext must be a FragmentActivity for this cast, and each click begins its own
        // transaction.
        transaction = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();

        // Positions 0 and 1 both open SitesFragment, with tab argument 1 or 2. Positions 2 to 5
        // open the luku, fuel, spare and profile screens, so tapping the fourth card, position 3,
        // shows FuelFragment. Any other position commits nothing.
        switch (pos){
            case 0:
                bundle.putString("tab","1");
                sitesFragment.setArguments(bundle);
                // Custom animations apply only to operations added after them, so they are set
                // before replace.
                transaction.setCustomAnimations(R.anim.enter,R.anim.exit);
                transaction.replace(R.id.fragment_container, sitesFragment,"SitesFragment");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The back stack entry lets Back return to the dashboard.
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case 1:
                bundle.putString("tab","2");
                sitesFragment.setArguments(bundle);
                transaction.setCustomAnimations(R.anim.enter,R.anim.exit);
                transaction.replace(R.id.fragment_container, sitesFragment,"SitesFragment");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case 2:
                transaction.setCustomAnimations(R.anim.enter,R.anim.exit);
                transaction.replace(R.id.fragment_container,lukuFragment,"lukuFragment");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case 3:
                transaction.setCustomAnimations(R.anim.enter,R.anim.exit);
                transaction.replace(R.id.fragment_container, fuelFragment,"FuelFragment");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case 4:
                transaction.setCustomAnimations(R.anim.enter,R.anim.exit);
                transaction.replace(R.id.fragment_container, spareFragment,"SpareFragment");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case 5:
                transaction.setCustomAnimations(R.anim.enter,R.anim.exit);
                transaction.replace(R.id.fragment_container, profileFragment,"ProfileFragment");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
            break;
        }
    }


    @Override
    public int getItemCount() {
        // The card count follows albumList, which the adapter holds by reference, so a change to
        // the list appears only after a notify call.
        return albumList.size();
    }
}
