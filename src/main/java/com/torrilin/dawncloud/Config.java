/*
 * Checks for a connected network, hides the soft keyboard, and uploads locally stored records of
 * five kinds as JSON POSTs to paths under BASE_URL through AndroidNetworking. Each upload call
 * sends one record and returns at once. Its listener later raises the shared answered counter, and
 * when the server's code is 1 it deletes the row through sendData and raises count. All upload
 * methods share those two counters and the code field, and the class never resets them. When count
 * or answered reaches the batch size num, the listener cancels the timer, dismisses the progress
 * dialog and shows a toast on the UI thread, so context must be an Activity.
 */
package com.torrilin.dawncloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    /**
     * Number of uploads through this instance whose answer had code 1, raised even when the local
     * delete returns false. The counters carry over on a reused instance: a second batch of 3
     * would start with count at 3, so its first answer, accepted or not, would already show the
     * success toast.
     */
    int count=0;
    /**
     * Number of uploads the server answered through this instance, accepted or not. A batch of num
     * records ends when it reaches num.
     */
    int answered=0;

    /**
     * Read from the dawncloud.base_url system property when the instance is built, with a fixed
     * default. Endpoint paths are appended with no separator, so the value must end in a slash: a
     * base ending in api/ plus services/store gives api/services/store.
     */
    public String BASE_URL=System.getProperty("dawncloud.base_url","https://sync.example/api/");
    String  mBroadcastStringAction = "My Service Location";
    /**
     * Code from the latest parsed answer of any upload on this instance; each listener overwrites
     * it and reads it right away, so it means nothing between answers.
     */
    int code=0;
    /**
     * All five tags hold the same value, so the spare, luku, fuel and service requests share one
     * request tag. postMaintanance tags its request with its URL and uses TAG_MAINTAIN only as a
     * log tag.
     */
    String TAG_SPARE="POST";
    String TAG_LUKU="POST";
    String TAG_FUEL="POST";
    String TAG_MAINTAIN="POST";
    String TAG_SERVICE="POST";
    /**
     * Must be an Activity, because hideKeyboard and every closing runnable cast it to one.
     */
    Context context;
    /**
     * Removes a local record by its row id once the server accepts it.
     */
    SendData sendData;
    Config(Context context){
        this.context=context;
        // One SendData per Config, built from the same context.
        sendData=new SendData(context);
    }
    //checks network connection
    public boolean isNetworkAvailable() {
        // Scans every network the ConnectivityManager reports and returns true if at least one is
        // CONNECTED. With no service, no network list, or a NullPointerException during the scan,
        // the result is false.
        boolean result = false;

        try {
            ConnectivityManager check = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (check != null) {
                NetworkInfo[] info = check.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            result = true;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            result = false;
        }

        return result;
    }

    //hide soft keyboard
    public void hideKeyboard(Activity activity) {
        // The input manager comes from the activity argument, but the focused view is taken from
        // context, so context must also be an Activity. The keyboard is hidden for the window
        // token of that view.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view =((Activity)context).getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //post services
    public void postServices(JSONObject services,
                                final ProgressDialog progress,
                                final CountDownTimer tm, final int id, final int num){
        // Sends one service record. id is its local row id and num is the number of records in
        // the batch. The outcome is handled later in the listener, not in this method.
        final String URL=BASE_URL+"services/store";
        // Queued at HIGH priority under TAG_SERVICE; this call returns before any answer. Every
        // record of one batch must be sent with the same num, since each answer compares the
        // shared counters against the num it carried.
        AndroidNetworking.post(URL)
                .addJSONObjectBody(services)
                .setTag(TAG_SERVICE)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(@NonNull JSONObject response) {
                        //parsing response as json
                        Log.v("response", response.toString());
                        // Every answer, accepted or not, counts toward the end of the batch.
                        ++answered;
                        try {
                            // getInt throws JSONException when code is missing or not a number.
                            // answered is already raised by then, so such an answer still counts
                            // toward the batch and goes to the catch below.
                            code=response.getInt("code");
                            if(code==1){
                                // Only an accepted record is removed locally; a rejected or failed
                                // one stays for a later sync. count rises whether or not Delete
                                // reports success.
                                boolean deleted=sendData.Delete(id);
                                if(deleted){
                                    //Record Deleted
                                }
                                ++count;
                            }
                            // The dialog stays until every record of the batch has answered.
                            // Example: with num 3, the first two answers show nothing. The third
                            // shows the success toast if all three were accepted, else the failed
                            // toast.
                            if(count>=num){
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    // Dialog and toast work is posted through the Activity to its
                                    // UI thread, and tm is cancelled along with the dialog.
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        progress.dismiss();
                                        Toast.makeText(context,"successfull sync",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else if(answered>=num){
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    // Reached only when every answer is in but fewer than num were
                                    // accepted. With num 2, one code 1 and one code 0 give
                                    // answered 2 and count 1, so this toast shows.
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        progress.dismiss();
                                        Toast.makeText(context,"failed to complete sync",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Before the last answer, a parse failure only logs. If it is the last
                            // answer, the system error toast shows even when every earlier record
                            // was accepted, because count is not checked here.
                            e.printStackTrace();
                            if(answered<num){
                                return;
                            }
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.dismiss();
                                    tm.cancel();
                                    Toast.makeText(context,"system error, contact admin for help",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(@NonNull ANError anError) {
                        // handle error
                        if (anError.getErrorCode() != 0) {
                            // received error from server
                            Log.d(TAG_SERVICE, "onError errorCode : " + anError.getErrorCode());
                            Log.d(TAG_SERVICE, "onError errorBody : " + anError.getErrorBody());
                            Log.d(TAG_SERVICE, "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d(TAG_SERVICE, "onError errorDetail : " + anError.getErrorDetail());
                        }
                        // A failed upload answers its record too. Only the batch's last answer
                        // closes the dialog and shows a toast.
                        ++answered;
                        // Errors never delete the record or raise count, and the final toast
                        // depends on which answer comes last. With num 3, two accepts followed by
                        // a timeout end on the system error toast. A timeout followed by two
                        // accepts ends on failed to complete sync.
                        if(answered<num){
                            return;
                        }
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                tm.cancel();
                                Toast.makeText(context,"system error, contact admin for help",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    //post maintanance
    public void postMaintanance(JSONObject maintain,
                                   final ProgressDialog progress,
                                   final CountDownTimer tm, final int id, final int num ){
        // Uploads one maintenance record at MEDIUM priority, tagged with its own URL. Its listener
        // follows the same counting, delete and toast rules as postServices.
        final String URL=BASE_URL+"maintanance/store";
        AndroidNetworking.post(URL)
                .addJSONObjectBody(maintain)
                .setTag(URL)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //parsing response as json
                        Log.d("response", response.toString());
                        // Counted before parsing, as in postServices, so every answer moves the
                        // batch toward its end.
                        ++answered;
                        try {
                            code=response.getInt("code");
                            if(code==1){
                                // Accepted records are deleted locally by row id, and count rises
                                // whatever the delete returns.
                                boolean deleted=sendData.Delete(id);
                                if(deleted){
                                    //Record Deleted
                                }
                                ++count;
                            }
                            if(count>=num){
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        progress.dismiss();
                                        Toast.makeText(context,"successfull sync",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else if(answered>=num){
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        progress.dismiss();
                                        Toast.makeText(context,"failed to complete sync",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // As in postServices, a parse error only closes the dialog when it is
                            // the batch's last answer.
                            e.printStackTrace();
                            if(answered<num){
                                return;
                            }
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.dismiss();
                                    tm.cancel();
                                    Toast.makeText(context,"system error, contact admin for help",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // handle error
                        if (anError.getErrorCode() != 0) {
                            // received error from server
                            Log.d(TAG_MAINTAIN, "onError errorCode : " + anError.getErrorCode());
                            Log.d(TAG_MAINTAIN, "onError errorBody : " + anError.getErrorBody());
                            Log.d(TAG_MAINTAIN, "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d(TAG_MAINTAIN, "onError errorDetail : " + anError.getErrorDetail());
                        }
                        ++answered;
                        // A network or server error counts as an answer but deletes nothing. Only
                        // the last answer of the batch closes the dialog.
                        if(answered<num){
                            return;
                        }
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               progress.dismiss();
                               tm.cancel();
                                Toast.makeText(context,"system error, contact admin for help",Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });

    }

    /**
     * Uploads one spare record to spare/store with the same batch counting as postServices. Its
     * parse-error and network-error endings show a wait-and-try-again toast instead of the system
     * error toast.
     */
    public void postSpare(JSONObject general,
                             final  ProgressDialog progress,
                             final  CountDownTimer tm, final int id,final int num ){
        final String URL=BASE_URL+"spare/store";
        AndroidNetworking.post(URL)
                .addJSONObjectBody(general)
                .setPriority(Priority.HIGH)
                .setTag(TAG_SPARE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(@NonNull final  JSONObject response) {
                        //parsing response as json
                        Log.d("response", response.toString());
                        ++answered;
                        try {

                            // A missing or non-numeric code jumps to the catch, which prints no
                            // stack trace, so such an answer leaves only the response log above.
                            code=response.getInt("code");
                            if(code==1){
                                // Accepted records are deleted by row id, and count rises whatever
                                // the delete returns.
                                boolean deleted=sendData.Delete(id);
                                if(deleted){
                                    //Record Deleted
                                }
                                ++count;
                            }
                            if(count>=num){
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        progress.dismiss();
                                        Toast.makeText(context,"successfull sync",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else if(answered>=num){
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        progress.dismiss();
                                        Toast.makeText(context,"failed to complete sync",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // If this parse failure is the batch's last answer, the dialog closes
                            // with the retry toast; earlier failures return with no UI change.
                            if(answered<num){
                                return;
                            }
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tm.cancel();
                                    progress.dismiss();
                                    Toast.makeText(context,"error while sync, wait to finish and try again", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(@NonNull ANError anError) {
                        // handle error
                        if (anError.getErrorCode() != 0) {
                            // received error from server
                            Log.d(TAG_SPARE, "onError errorCode : " + anError.getErrorCode());
                            Log.d(TAG_SPARE, "onError errorBody : " + anError.getErrorBody());
                            Log.d(TAG_SPARE, "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d(TAG_SPARE, "onError errorDetail : " + anError.getErrorDetail());
                        }
                        // Errors count as answers but never raise count, so one failed spare
                        // upload among num keeps the success toast from showing.
                        ++answered;
                        if(answered<num){
                            return;
                        }
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               tm.cancel();
                               progress.dismiss();
                                Toast.makeText(context,"error while sync, wait to finish and try again", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });

    }

    //luku posting
    public void PostLuku(final JSONObject obj,
                            final  ProgressDialog progress,
                            final CountDownTimer tm, final int id, final int num
    ){
        // Posts one luku record to luku/save rather than a store path. Here the try and the catch
        // both fall through to a shared closing block, instead of each closing the dialog itself.
        final String URL=BASE_URL+"luku/save";
        AndroidNetworking.post(URL)
                .setTag(TAG_LUKU)
                .addJSONObjectBody(obj)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(@NonNull JSONObject response) {
                        //parsing response as json
                        Log.v("response", response.toString());
                        // Raised before parsing, so the closing check at the end sees this answer
                        // whether or not parsing succeeds.
                        ++answered;

                        try {
                            code=response.getInt("code");
                            if(code==1){
                                // Accepted records are deleted by row id, and count rises whatever
                                // the delete returns.
                                boolean deleted=sendData.Delete(id);
                                if(deleted){
                                    //Record Deleted
                                }
                                ++count;
                            }
                            if(count>=num){
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        progress.dismiss();
                                        Toast.makeText(context,"successfull sync",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else if(answered>=num){
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        progress.dismiss();
                                        Toast.makeText(context,"failed to complete sync",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Prints no stack trace. Before the last answer a parse failure
                            // returns here, which skips the closing block as well.
                            if(answered<num){
                                return;
                            }
                            ((Activity)context).runOnUiThread(new Runnable() {
                                // The parse-error branch only shows a toast. At the end of the
                                // batch the common block below closes the dialog.
                                @Override
                                public void run() {
                                    Toast.makeText(context,"system error, please contact system admin",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Also runs after the success and failed branches, so on the last normal
                        // answer dismiss and cancel are posted a second time, after the toast
                        // runnable queued above.
                        if(answered<num){
                            return;
                        }
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                              progress.dismiss();
                              tm.cancel(); 
                            }
                        });

                    }

                    @Override
                    public void onError(@NonNull ANError anError) {
                        // handle error
                        if (anError.getErrorCode() != 0) {
                            // received error from server
                            Log.d(TAG_LUKU, "onError errorCode : " + anError.getErrorCode());
                            Log.d(TAG_LUKU, "onError errorBody : " + anError.getErrorBody());
                            Log.d(TAG_LUKU, "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d(TAG_LUKU, "onError errorDetail : " + anError.getErrorDetail());
                        }
                        // Errors count but delete nothing. This closing runnable shows its toast
                        // before dismissing the dialog, unlike the runnables in the other methods.
                        ++answered;
                        if(answered<num){
                            return;
                        }
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"system error, please contact system admin",Toast.LENGTH_SHORT).show();
                                progress.dismiss();
                                tm.cancel();
                            }
                        });
                    }
                });

    }


    //fuel posting
    public void PostFuel(final JSONObject obj, final ProgressDialog progress,
                            final CountDownTimer tm, final int id, final int num
    ){
        // Posts one fuel record to fuel/store. Its listener matches PostLuku's: the parse-error
        // path only shows a toast, and a shared closing block follows the try.
        final  String URL=BASE_URL+"fuel/store";
        AndroidNetworking.post(URL)
                .setTag(TAG_FUEL)
                .addJSONObjectBody(obj)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(@NonNull JSONObject response) {
                        //parsing response as json
                        Log.v("response", response.toString());
                        // Raised before parsing, so both the success check and the closing block
                        // below see this answer.
                        ++answered;

                        try {
                                    code=response.getInt("code");
                            if(code==1){
                                // Accepted records are deleted by row id, and count rises whatever
                                // the delete returns.
                                boolean deleted=sendData.Delete(id);
                                if(deleted){
                                    //Record Deleted
                                }
                                ++count;
                            }
                            if(count>=num){
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        progress.dismiss();
                                        Toast.makeText(context,"successfull sync",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else if(answered>=num){
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tm.cancel();
                                        progress.dismiss();
                                        Toast.makeText(context,"failed to complete sync",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // No stack trace is printed. A parse failure before the last answer
                            // returns here and skips the closing block.
                            if(answered<num){
                                return;
                            }
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,"system error, contact system admin",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        // Also runs after the success and failed branches, so on the last normal
                        // answer the timer and dialog are closed a second time.
                        if(answered<num){
                            return;
                        }
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tm.cancel();
                                progress.dismiss();
                            }
                        });

                    }

                    @Override
                    public void onError(@NonNull ANError anError) {
                        // handle error
                        if (anError.getErrorCode() != 0) {
                            // received error from server
                            Log.d(TAG_FUEL, "onError errorCode : " + anError.getErrorCode());
                            Log.d(TAG_FUEL, "onError errorBody : " + anError.getErrorBody());
                            Log.d(TAG_FUEL, "onError errorDetail : " + anError.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d(TAG_FUEL, "onError errorDetail : " + anError.getErrorDetail());
                        }
                        ++answered;
                        // Errors count toward num but not toward count, so a failed fuel upload as
                        // the last answer ends on the system error toast.
                        if(answered<num){
                            return;
                        }
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                               tm.cancel();
                                progress.dismiss();
                                Toast.makeText(context,"system error, contact system admin",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }


}
