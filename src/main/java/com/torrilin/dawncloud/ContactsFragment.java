/*
 * Shows two image buttons. The call button opens the dialer prefilled with a fixed support number,
 * and the email button opens a chooser for a plain-text mail with a preset recipient, subject and
 * body. onCreateView makes the toolbar visible and finds both buttons. onActivityCreated runs
 * after it and attaches the click listeners, so the button fields are set before use.
 */
package com.torrilin.dawncloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * Shows the support call and email buttons. newInstance sets toolbar, context, user and config;
 * a fragment the system recreates takes toolbar and context from its host.
 */
public class ContactsFragment extends Fragment {
    userInfo user;
    String user_id;
    Activity activity;
    ContactsFragment self;
    Toolbar toolbar;
    Context context;
    String name;
    ImageButton callView;
    ImageButton emailView;
    Config config;
    MyInterface mCallback;
/**
 * Fields are set directly rather than through setArguments. A fragment the system recreates gets
 * toolbar and context back in onCreateView, but user and config stay null.
 */
public static ContactsFragment newInstance(Toolbar toolbar, Context context){
    ContactsFragment fragment=new ContactsFragment();
    fragment.toolbar=toolbar;
    fragment.context=context;
    fragment.user=new userInfo(context);
    fragment.config=new Config(context);
    fragment.self=fragment;
    return fragment;
}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the system recreated through the no-argument constructor, after a rotation
        // or a process restore, takes the toolbar and context from its host.
        if (toolbar == null) {
            // The host must hold a view with id toolbar that is a support Toolbar.
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            context = getActivity();
        }
        toolbar.setVisibility(Toolbar.VISIBLE);
        View view= inflater.inflate(R.layout.fragment_contacts, container, false);
        callView=(ImageButton)view.findViewById(R.id.thumbnail_call);
        emailView=(ImageButton)view.findViewById(R.id.thumbnail_email);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final  String phone = "+255700000000";
                // ACTION_DIAL only fills in the number in the dialer, so the user still places the
                // call.
                Intent in = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                startActivity(in);
            }
        });

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                 // EXTRA_EMAIL takes an array of recipients, here a single support address.
                 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@contact.example" });
                 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "help for downcloud");
                 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "add message here...");
                 // The chooser lets the user pick among the apps that handle ACTION_SEND with
                 // text/plain.
                 context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
        });

    }

}
