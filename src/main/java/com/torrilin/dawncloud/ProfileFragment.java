/*
 * Shows the signed-in user's name and a round placeholder picture, and lets the user change their
 * password. Either newInstance or onAttach sets up the shared helpers, onCreateView finds the
 * views, and onActivityCreated reads the stored user row, builds the progress dialog and a
 * 20-second timer, and wires the two buttons. Save checks the three fields, then shows the dialog,
 * starts the timer and calls postChanges on a new thread, which posts JSON tagged TAG to the
 * server. Each response or error path stops the dialog and timer and reports through a toast on
 * the UI thread; if the timer runs out first, it cancels the tagged request instead.
 */
package com.torrilin.dawncloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    /**
     * Points at the instance that onAttach writes activity into; newInstance sets it, and onAttach
     * sets it itself when it is still null.
     */
    ProfileFragment self;
    Activity activity;
    Toolbar toolbar;
    Context context;
    /**
     * Queried once in onActivityCreated, where column 0 of its rows is read as the name and column
     * 1 as the user id.
     */
    userInfo user;
    Config config;
    ProgressDialog progress;
    /**
     * Started on each send. After 20 seconds it closes the dialog and cancels the request, unless
     * a response or error handler cancels it first.
     */
    CountDownTimer tm;
    /**
     * Tag put on the password request, so the timer can cancel requests carrying it by name.
     */
    static final String TAG = "post";
    TextView username_edtx;
    EditText current_pass_edtx, new_pass_edtx, conf_pass_edtx;
    Button cancel_btn, save_btn;
    MyInterface mCallback;
    String name;
    /**
     * Taken from the last row of the user cursor and sent as user_id; it stays null if the store
     * has no rows.
     */
    String user_id;
    /**
     * Hold the raw text read on each save tap; the length checks trim it, but the JSON body gets
     * the untrimmed values.
     */
    String current_str = "", new_str = "", conf_str = "";
    ImageView thumbnail_view;

    /**
     * Fields are set directly instead of through arguments, so they exist only on instances built
     * here. A fragment the system recreates through the no-argument constructor takes them from
     * its host in onAttach and onCreateView.
     */
    public static Fragment newInstance(Toolbar toolbar, Context context) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.toolbar = toolbar;
        fragment.context = context;
        fragment.user = new userInfo(context);
        fragment.config = new Config(context);
        // onAttach writes the activity through self. A recreated fragment has no self, and
        // onAttach sets it there.
        fragment.self = fragment;
        return fragment;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Null only on an instance not made by newInstance, such as one the system recreated,
        // which then builds its own helpers from the activity.
        if (self == null) {
            self = this;
            context = activity;
            user = new userInfo(activity);
            config = new Config(activity);
        }
        self.activity = activity;
        try {
            // The host must implement MyInterface; otherwise attaching fails with a
            // ClassCastException.
            mCallback = (MyInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Null on a recreated fragment, so it falls back to the host's view with id toolbar.
        if (toolbar == null) {
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        }
        toolbar.setVisibility(View.VISIBLE);
        View view = inflater.inflate(R.layout.profile_layout, container, false);
        username_edtx = (TextView) view.findViewById(R.id.username);
        thumbnail_view = (ImageView) view.findViewById(R.id.thumbnail);
        current_pass_edtx = (EditText) view.findViewById(R.id.current_pass);
        new_pass_edtx = (EditText) view.findViewById(R.id.new_pass);
        conf_pass_edtx = (EditText) view.findViewById(R.id.conf_pass);
        cancel_btn = (Button) view.findViewById(R.id.cancel);
        save_btn = (Button) view.findViewById(R.id.save);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads a bundled picture, resized to 250 by 250 and passed through CircleTransform, into
        // the thumbnail.
        Picasso.with(context)
                .load(R.drawable.profilbilde)
                .resize(250, 250)
                .transform(new CircleTransform()).into(thumbnail_view);


        // Each row overwrites name and user_id, so with several rows the last one wins; with none,
        // both stay null.
        Cursor users = user.getRecord();
        if (users.moveToFirst()) {
            do {
                name = users.getString(0);
                user_id = users.getString(1);
            } while (users.moveToNext());
        }
        if (!users.isClosed()) {
            users.close();
        }

        username_edtx.setText(name);

        // Not cancelable by the user, so only a response, an error or the timer closes it.
        progress = new ProgressDialog(context);
        progress.setCancelable(false);
        progress.setMessage("wait...");
        //Set up a timer with a total timeout of 20 seconds and countdown intervals of 1 second each tick
        tm = new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            // Runs only if tm was not cancelled within 20000 ms; it closes the dialog and cancels
            // requests tagged TAG, which onError then sees as requestCancelledError.
            public void onFinish() {
                progress.cancel();
                AndroidNetworking.cancel(TAG);

            }
        };

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null name and the inclusive flag, the whole back stack is popped, not
                // just the top entry.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        });

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure: empty current, empty
                // new, new and confirm not equal, then new shorter than 8 after trimming. Example:
                // new and confirm both set to "  abcdefg  " pass the match test, but trim to 7
                // characters and are refused.
                current_str = current_pass_edtx.getText().toString();
                new_str = new_pass_edtx.getText().toString();
                conf_str = conf_pass_edtx.getText().toString();
                if (current_str.trim().length() < 1) {
                    Toast.makeText(context, "Current password is required", Toast.LENGTH_SHORT).show();
                } else if (new_str.trim().length() < 1) {
                    Toast.makeText(context, "New password is required", Toast.LENGTH_SHORT).show();
                } else if (!new_str.equals(conf_str)) {
                    Toast.makeText(context, "Password does not match", Toast.LENGTH_SHORT).show();

                } else if (new_str.trim().length() < 8) {
                    Toast.makeText(context, "Password must be at least 8 characters", Toast.LENGTH_SHORT).show();

                } else {

                    //Send Data to server
                    JSONObject jsonObject = new JSONObject();
                    // A JSONException here is only logged, and the request still goes out with
                    // whatever keys were added before it.
                    try {
                        jsonObject.put("current", current_str);
                        jsonObject.put("new", new_str);
                        jsonObject.put("user_id", user_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Without a connection, nothing is shown or started apart from the toast.
                    if (config.isNetworkAvailable()) {
                        progress.show();
                        // The timer starts together with the dialog, so a request that never
                        // answers still releases the screen after 20 seconds.
                        tm.start();
                        // postChanges runs off the UI thread, which is why each view change it
                        // causes goes through activity.runOnUiThread.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                postChanges(jsonObject);
                            }
                        });

                        t.start();
                    } else {

                        Toast.makeText(context, "No Internet connection, Please check and try again", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    /**
     * Posts the body to BASE_URL plus the password path and turns the reply into a toast. It needs
     * onAttach to have run first, since every handler uses activity.
     */
    public void postChanges(final JSONObject jsonObject) {
        String url = config.BASE_URL + "update/user/password";
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject)
                .setTag(TAG)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Response", response.toString());
                        String code;
                        try {
                            // A missing "code" makes getString throw, which ends in the catch
                            // below. Code "1" means the password changed, and clears the three
                            // password fields.
                            code = response.getString("code");
                            if (code.equals("1")) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "successfull changed", Toast.LENGTH_SHORT).show();
                                        current_pass_edtx.setText("");
                                        new_pass_edtx.setText("");
                                        conf_pass_edtx.setText("");
                                    }
                                });
                            } else {
                                // Any other code, including an empty string, is reported as a
                                // wrong current password.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "wrong current password", Toast.LENGTH_SHORT).show();

                                    }
                                });

                            }

                        } catch (JSONException e) {
                            // Logs the parse failure under the same tag and tells the user to
                            // contact the admin.
                            Log.d("post", e.getMessage());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "system error, please contact system admin", Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                        // Reached after every outcome of the try block, so the dialog and timer
                        // stop whether the change worked or not.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.cancel();
                                tm.cancel();
                            }
                        });

                    }

                    @Override
                    public void onError(ANError error) {

                        // Runs first, so the dialog and timer stop before an error message is
                        // chosen.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.cancel();
                                tm.cancel();
                            }
                        });

                        // A nonzero code means the server replied with an HTTP error status; zero
                        // means there was no usable reply, and the detail string below says why.
                        if (error.getErrorCode() != 0) {
                            //reported system error

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "system error, please contact system admin", Toast.LENGTH_SHORT).show();
                                }
                            });


                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            if (error.getErrorDetail() != null) {
                                // A network failure gets a try-again message.
                                if (error.getErrorDetail().equals("connectionError")) {

                                    Runnable aRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "Connection error, try again later", Toast.LENGTH_SHORT).show();
                                        }
                                    };

                                    activity.runOnUiThread(aRunnable);

                                } else if (error.getErrorDetail().equals("requestCancelledError")) {

                                    // Also reached when tm's onFinish cancels the tagged request
                                    // after 20 seconds.
                                    Runnable aRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "Unexpected error, try again later", Toast.LENGTH_SHORT).show();
                                        }
                                    };
                                    activity.runOnUiThread(aRunnable);

                                } else {


                                    // Any other detail, such as parseError, falls back to the
                                    // admin message.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "system error, please contact system admin", Toast.LENGTH_SHORT).show();
                                        }
                                    });


                                }
                            } else {


                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "system error, please contact system admin", Toast.LENGTH_SHORT).show();
                                    }
                                });


                            }
                        }
                    }
                });

    }

}
