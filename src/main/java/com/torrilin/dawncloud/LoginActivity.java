/*
 * Handles sign-in against the backend and keeps the result in a local user record. On start it
 * checks the stored record and, if its status column reads "1", waits eight seconds and then opens
 * the dashboard. Otherwise the user types credentials and the login button starts a 20-second
 * timeout and posts them. A successful reply is saved or updated locally before the dashboard
 * opens, while rejection, parse errors and network errors restore the form with a toast. The
 * shared timer tm and the request tag TAG tie the timeout to the pending request.
 */
package com.torrilin.dawncloud;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Tag shared by both requests, so the timeout's AndroidNetworking.cancel(TAG) reaches
     * whichever one is pending.
     */
    private static final String TAG = "torrilin";
    Button register, login;
    EditText username_tx, password_tx;
    String username, password;
    LoginActivity self;
    Config config;
    TextView desc_login;
    ProgressBar progress;
    CountDownTimer tm;
    userInfo user;
    /**
     * Written only by the callbacks in postMchangiaji.
     */
    boolean mchangiajiAdded = false;
    String user_id;
    LinearLayout input_layout;
    RelativeLayout input_button_layout;
    PercentRelativeLayout loading_layout;
    /**
     * Set from the stored user record in onCreate and left null when no record exists.
     */
    String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        self = LoginActivity.this;
        config = new Config(self);
        user = new userInfo(self);
        loading_layout = (PercentRelativeLayout) findViewById(R.id.during_login);
        input_layout = (LinearLayout) findViewById(R.id.input_parent_login);
        input_button_layout = (RelativeLayout) findViewById(R.id.input_button_layout);
        desc_login = (TextView) findViewById(R.id.desc_login);
        progress = (ProgressBar) findViewById(R.id.progress);
        register = (Button) findViewById(R.id.register);
        login = (Button) findViewById(R.id.login);
        username_tx = (EditText) findViewById(R.id.username);
        password_tx = (EditText) findViewById(R.id.password);

        // Walks every row, so status ends up holding column index 2 of the last row. An empty
        // cursor leaves status null.
        Cursor userdata = user.getRecord();
        if (userdata.getCount() > 0) {
            if (userdata.moveToFirst()) {
                do {
                status = userdata.getString(2);
                } while (userdata.moveToNext());
            }
        }

        // The cursor is closed here, after the loop, whether or not it had rows.
        if ((!userdata.isClosed())) {
            userdata.close();
        }
        if (status != null) {
           if(status.equals("1")){
               // Automatic sign-in. Each tick, the first of which comes right at start, keeps the
               // loading layout visible and the form hidden. After 8000 ms the dashboard opens.
               new CountDownTimer(8000, 1000) {
                   @Override
                   public void onTick(long l) {
                       loading_layout.setVisibility(View.VISIBLE);
                       input_button_layout.setVisibility(View.GONE);
                       input_layout.setVisibility(View.GONE);
                       desc_login.setText("wait...");
                   }
                   @Override
                   public void onFinish() {
                       Intent i = new Intent(self, DashBoardActivity.class);
                       // CLEAR_TOP together with finish() keeps this login screen from remaining
                       // under the dashboard.
                       i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       startActivity(i);
                       finish();
                   }
               }.start();
           }
        }

        // Login timeout of 20 seconds. Each tick rewrites the wait text. On finish the form comes
        // back and any request tagged TAG is cancelled.
        tm = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long l) {
                desc_login.setText("wait...");
            }

            @Override
            public void onFinish() {
                loading_layout.setVisibility(View.GONE);
                input_button_layout.setVisibility(View.VISIBLE);
                input_layout.setVisibility(View.VISIBLE);
                AndroidNetworking.cancel(TAG);

            }
        };
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                username = username_tx.getText().toString();
                password = password_tx.getText().toString();
                tm.start();
                if (config.isNetworkAvailable()) {
                    // Only empty fields are rejected. A field of spaces has length above zero and
                    // is sent.
                    if (username.length() < 1) {
                        Toast.makeText(self, "username is required", Toast.LENGTH_SHORT).show();
                    } else if (password.length() < 1) {
                        Toast.makeText(self, "password is required", Toast.LENGTH_SHORT).show();

                    } else {
                        loading_layout.setVisibility(View.VISIBLE);
                        input_button_layout.setVisibility(View.GONE);
                        input_layout.setVisibility(View.GONE);
                        tm.start();
                        // postLogin runs on a new thread, but its reply arrives through the
                        // listener callbacks rather than as a return value.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                postLogin(username, password);
                            }
                        }).start();
                    }
                } else {
                    Toast.makeText(self, "No Internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void postLogin(String username, String password) {
        // Posts username and password to BASE_URL + "auth/login". Only a "code" of "1" is treated
        // as success.
        final String url = config.BASE_URL + "auth/login";
        AndroidNetworking.post(url)
                .setTag(TAG)
                .addBodyParameter("username", username)
                .addBodyParameter("password", password)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(@NonNull JSONObject response) {
                        Log.v("response", response.toString());
                        // The timeout is stopped as soon as any reply arrives, before it is
                        // parsed, so a slow parse cannot be cut off by the timer.
                        tm.cancel();
                        try {
                            if (response.getString("code").equals("1")) {
                                // On success, "users" must supply username and staff_id, and
                                // "data" must exist; any of these missing throws JSONException.
                                // The name, contact and gender fields are optional and default to
                                // "".
                                JSONObject users=response.getJSONObject("users");
                                final String uname=users.getString("username");
                                final String staff_id=users.getString("staff_id");
                                JSONObject data = response.getJSONObject("data");
                                String ferstname = "";
                                if (data.has("first_name")) {
                                    ferstname = data.getString("first_name");
                                }
                                String lname = "";
                                if (data.has("last_name")) {
                                    lname = data.getString("last_name");
                                }
                                String contact = "";
                                if (data.has("contact")) {
                                    contact = data.getString("contact");
                                }
                                String gender = "";
                                if (data.has("gender")) {
                                    gender = data.getString("gender");
                                }
                                // For example, first_name "A" with no last_name gives "A " with a
                                // trailing space.
                                final String name = ferstname + " " + lname;
                                // These are final copies so the anonymous timer below can read
                                // them.
                                final String finalContact = contact;
                                final String finalGender = gender;

                                // Shows the wait text for 2000 ms before storing the user and
                                // navigating.
                                new CountDownTimer(2000, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                        desc_login.setText("wait...");
                                    }

                                    @Override
                                    public void onFinish() {
                                        Cursor cursor = user.getRecord();
                                        // No stored rows means the user is inserted; otherwise the
                                        // existing record is updated. Both calls pass "1" as the
                                        // third value, and onCreate looks for "1" in column index
                                        // 2 on later launches.
                                        if (cursor.getCount() < 1) {
                                            if (user.saveUserInfo(name, staff_id, "1", finalContact, uname,finalGender)) {
                                                Intent i = new Intent(self, DashBoardActivity.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                                finish();
                                            }else {
                                                // When the save fails, only a toast is shown and the
                                                // loading layout stays on screen.
                                                Toast.makeText(self,"System error, contact system admin",Toast.LENGTH_SHORT).show();
                                            }

                                        }else{
                                            if (user.upDateUserInfo(name,staff_id , "1", finalContact, uname,finalGender)) {
                                                Intent i = new Intent(self, DashBoardActivity.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(i);
                                                finish();
                                            }else {
                                                Toast.makeText(self,"System error, contact system admin",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        // The cursor is closed after either branch has finished
                                        // using it.
                                        cursor.close();

                                    }
                                }.start();

                            } else {
                                // Rejected credentials get the same 2-second wait, then the form
                                // returns with a toast.
                                new CountDownTimer(2000, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                        desc_login.setText("wait...");

                                    }

                                    @Override
                                    public void onFinish() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loading_layout.setVisibility(View.GONE);
                                                input_button_layout.setVisibility(View.VISIBLE);
                                                input_layout.setVisibility(View.VISIBLE);
                                                Toast.makeText(self, "Incorrect credential", Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    }
                                }.start();
                            }
                        } catch (JSONException e) {
                            // Reached when "code", "users", username, staff_id or "data" is
                            // missing. After the 2-second wait the form returns with a system
                            // error toast.
                            Log.d("Error", e.toString());
                            new CountDownTimer(2000, 1000) {
                                @Override
                                public void onTick(long l) {
                                    desc_login.setText("wait...");

                                }

                                @Override
                                public void onFinish() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loading_layout.setVisibility(View.GONE);
                                            input_button_layout.setVisibility(View.VISIBLE);
                                            input_layout.setVisibility(View.VISIBLE);
                                            Toast.makeText(self, "System error, contact system admin", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }.start();

                        }
                    }

                    @Override
                    public void onError(@NonNull ANError error) {
                        // A non-zero code means the server answered with an error body. Zero means
                        // the request failed before a usable reply arrived.
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            Log.d("Error code", "" + error.getErrorCode());
                            Log.d("error", error.getErrorBody());

                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError

                            Log.d("Error code", "" + error.getErrorCode());
                            Log.d("error", error.getErrorDetail());
                        }
                        // Any request failure stops the timeout and brings the form back with a
                        // toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tm.cancel();
                                loading_layout.setVisibility(View.GONE);
                                input_button_layout.setVisibility(View.VISIBLE);
                                input_layout.setVisibility(View.VISIBLE);
                                Toast.makeText(self, "System error, contact system admin", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
    }

    /**
     * Sets mchangiajiAdded from the response: true only when "code" is "1", and false on any other
     * code, a parse failure or a request error. The answer comes after this method returns, so it
     * returns nothing.
     */
    private void postMchangiaji(String userid) {
        final String url = config.BASE_URL + "index.php/Home/addWachangiaji";

        AndroidNetworking.post(url)
                .setTag(TAG)
                .addBodyParameter("userid", userid)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(@NonNull JSONObject response) {
                        Log.v("response", response.toString());
                        // This also stops the shared login timeout, because tm is the same timer
                        // the login button starts.
                        tm.cancel();
                        try {
                            if (response.getString("code").equals("1")) {
                                mchangiajiAdded = true;
                            } else {

                                mchangiajiAdded = false;

                            }
                        } catch (JSONException e) {
                            mchangiajiAdded = false;
                        }

                    }

                    @Override
                    public void onError(@NonNull ANError error) {
                        Log.d("Error", error.getErrorBody() + "");
                        mchangiajiAdded = false;

                    }
                });
    }

}
