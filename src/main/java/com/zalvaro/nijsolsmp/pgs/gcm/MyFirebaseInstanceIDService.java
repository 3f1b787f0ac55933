/*
 * Whenever Firebase issues a new instance ID token, saves it to private preferences with a
 * synchronous commit and, if Common reports a connection, starts an AsyncTask that passes the
 * token to Webservice.updatefcm. The task parses the server reply as JSON in the background. On
 * the main thread it shows the success or error message as a toast, and on success it also calls
 * MainActivity.result.setSelection(1L,true). The ChangfcmAuthTask field holds the running task and
 * is cleared when the task finishes or is cancelled.
 */
package com.zalvaro.nijsolsmp.pgs.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zalvaro.nijsolsmp.pgs.Data.Common;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.MainActivity;
import com.zalvaro.nijsolsmp.pgs.R;
import com.zalvaro.nijsolsmp.pgs.webservice.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores each refreshed FCM token in the app's private preferences under "FCMtoken" and sends it
 * to the server.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
public void onTokenRefresh() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("FCMtoken",refreshedToken);
        // commit writes synchronously, so the token is stored before any network attempt, even
        // when no connection is available.
        editor.commit();

        sendRegistrationToServer(refreshedToken);
    }



    private ChangfcmTaskFI ChangfcmAuthTask = null;


    private void sendRegistrationToServer(String refreshedToken) {
        // Without a connection the token is only stored locally; nothing in this class retries the
        // upload later.
        if(Common.hasInternetConnection(getApplicationContext())){
            ChangfcmAuthTask = new ChangfcmTaskFI(refreshedToken);
            // The "" argument is never read; doInBackground sends only the token captured in the
            // constructor.
            ChangfcmAuthTask.execute("");
        }
    }
    public class ChangfcmTaskFI extends AsyncTask<String, String, JSONObject> {

        String changfcm_response = "";

        private final String mfcmid;


        ChangfcmTaskFI(String fcmid) {
            mfcmid = fcmid;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected JSONObject doInBackground(String... params) {

            // Resetting to empty matters because a thrown updatefcm call leaves this value unset.
            changfcm_response = "";
            JSONObject json = null;
            try {
                changfcm_response = Webservice.updatefcm(mfcmid);
                if (ConstantData.log_enable) {
                    System.out.println("changfcm_response::" + changfcm_response);
                }

            } catch (Exception e) {
                if (ConstantData.log_enable) {
                    System.out.println("Error : " + e.toString());
                }
            }

            /**
             * Check Response
             * */
            try {
                // If the request failed, the string is still empty, so JSONObject throws and the
                // method returns null.
                json = new JSONObject(changfcm_response);
                if (ConstantData.log_enable) {
                    Log.e("", "get json::: OK");
                }

            } catch (JSONException e) {
                if (ConstantData.log_enable) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                if (ConstantData.log_enable) {
                    e.printStackTrace();
                }
            }

            return json;
        }

        @Override
        protected void onPostExecute(final JSONObject json) {

            // Clears the field first so it reflects a finished task even if parsing below throws.
            ChangfcmAuthTask = null;


            try {

                // A null json, or a reply missing any of the four keys, throws into the catch
                // below, which shows the no-internet message.
                String SUCCESS = json.getString("success");
                String SUCCESS_MSG = json.getString("success_msg");

                String ERROR = json.getString("error");
                String ERROR_MSG = json.getString("error_msg");

                // Flags are compared as strings, so "1"/"0" must arrive exactly as is. Any other
                // pairing, such as "1"/"1", shows nothing.
                if (SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")) {

                    Common.ShowToast(getApplicationContext(),SUCCESS_MSG);
                    MainActivity.result.setSelection(1L,true);


                } else if (SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")) {

                    Common.ShowToast(getApplicationContext(),ERROR_MSG);

                }

            } catch (Exception e) {
                e.printStackTrace();
                if (ConstantData.log_enable) {
                    Log.e("Error", e.toString());
                }
                Common.noInternetMessage(getApplicationContext());
            }


        }

        @Override
        protected void onCancelled() {
            // onPostExecute is not called after cancellation, so the field is cleared here
            // instead.
            ChangfcmAuthTask = null;

        }
    }
}
