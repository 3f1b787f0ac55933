/*
 * Shows stored notifications and reports their ids to the server. onCreate first sends the user to
 * Login when no student is stored. It then lists every notification from NotificationDbHandler,
 * highest id first, while joining their ids into a comma-separated string. When a connection is
 * available, ReadNotiTask posts that string through Webservice in the background and checks the
 * JSON reply on the UI thread, showing a toast or a connection message. Home and back both return
 * to MainActivity.
 */
package com.zalvaro.nijsolsmp.pgs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvaro.nijsolsmp.pgs.Data.Common;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.Data.NotificationDbHandler;
import com.zalvaro.nijsolsmp.pgs.Data.UserDbHandler;
import com.zalvaro.nijsolsmp.pgs.webservice.Webservice;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationView extends AppCompatActivity{
    public LinearLayout notificationlist;
    /**
     * Holds the running task and is cleared in onPostExecute and onCancelled.
     */
    private ReadNotiTask mAuthTask = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_view);

        UserDbHandler udb1 = new UserDbHandler(getApplicationContext());

        // The return stops setup, so no list is built and no request is sent for a user who is not
        // logged in.
        if (udb1.checkStudentLogin()) {
            Intent i = new Intent(getApplicationContext(), Login.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return;
        }
        getSupportActionBar().setTitle("Notification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);

        notificationlist = (LinearLayout) findViewById(R.id.notificationlist);
        NotificationDbHandler ndb = new NotificationDbHandler(getApplicationContext());
        ArrayList<HashMap<String, String>> list = ndb.getNotification();
        if(ConstantData.log_enable) {
            Log.e("", "list.size() " + list.size());
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The leading "0," keeps the string non-empty. With stored ids 7 and 5 it becomes
        // "0,7,5,", and after the trailing comma is removed it is "0,7,5"; with no rows it ends as
        // "0".
        String notid="0,";
        for (int i = 0; i < list.size(); i++) {
            if(ConstantData.log_enable) {
                Log.e("", "list.get(i).get(notiDesc) " + list.get(i).get(NotificationDbHandler.NOITCOLUMN[3]).toString());
            }
            notid+=list.get(i).get(NotificationDbHandler.NOITCOLUMN[0])+",";
            // One row view is built per notification, inflated without a parent and added in list
            // order, so the highest id appears at the top.
            View rView =  inflater.inflate(R.layout.notificationrow, null);
            TextView notiSubjectId = (TextView) rView.findViewById(R.id.notiSubjectId);
            notiSubjectId.setText(list.get(i).get(NotificationDbHandler.NOITCOLUMN[2]));
            TextView notiHomeworkDetails = (TextView) rView.findViewById(R.id.notiHomeworkDetails);
            notiHomeworkDetails.setText(list.get(i).get(NotificationDbHandler.NOITCOLUMN[3]));
            TextView notiDate = (TextView) rView.findViewById(R.id.notiDate);
            notiDate.setText(list.get(i).get(NotificationDbHandler.NOITCOLUMN[4]));
            notificationlist.addView(rView);
        }
        notid=notid.replaceAll(",$", "");
        // Without a connection no request is sent and only a message is shown.
        if (Common.hasInternetConnection(getApplicationContext())) {
            mAuthTask = new ReadNotiTask(notid);
            mAuthTask.execute("");
        } else {
            Common.noInternetMessage(getApplicationContext());
        }
    }


    /* For Action bar buttons */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch(item.getItemId()) {
            // The Up button opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing
            // MainActivity in the task is brought forward and the activities above it are closed.
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * Starts MainActivity the same way as the Up button, then lets the default handling finish
     * this screen.
     */
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Sends the joined id string in doInBackground and handles the reply in onPostExecute; the
     * progress dialog opens before the request and closes after the reply is handled.
     */
    public class ReadNotiTask extends AsyncTask<String, String, JSONObject> {
        String readnoti_response = "";
        ProgressDialog pd;
        String notiId = "";

        ReadNotiTask(String noti) {
            notiId = noti;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so the user waits until
            // onPostExecute or onCancelled dismisses it.
            pd = ProgressDialog.show(NotificationView.this, "", "Loading...", true, false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            readnoti_response = "";
            try {
                // Any failure is only logged; the response stays empty and the parse below fails.
                readnoti_response=Webservice.notificationread(notiId);
                if(ConstantData.log_enable) {
                    System.out.println("readnoti_response::" + readnoti_response);
                }
            } catch (Exception e1) {
                if(ConstantData.log_enable) {
                    System.out.println("Error : " + e1.toString());
                }
            }
            JSONObject json = null;
            // try parse the string to a JSON object
            try {
                json = new JSONObject(readnoti_response);
                if(ConstantData.log_enable) {
                    Log.e("", "get json::: " + "OK");
                }
            } catch (JSONException e) {
                if(ConstantData.log_enable) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                if(ConstantData.log_enable) {
                    e.printStackTrace();
                }
            }
            // Returns null when the call or the parse failed; onPostExecute handles that case
            // through its catch.
            return json;
        }

        protected void onPostExecute(JSONObject json) {
            mAuthTask = null;
            try {
                // All four keys are required. A missing key throws JSONException and a null json
                // throws NullPointerException, and both end in the catch below with the connection
                // message.
                String SUCCESS = json.getString("success");
                String SUCCESS_MSG = json.getString("success_msg");
                String ERROR = json.getString("error");
                String ERROR_MSG = json.getString("error_msg");
                // A "1"/"0" pair means success, and data must then hold a JSON array string or the
                // catch runs. A "0"/"1" pair is an error shown as a toast, and any other
                // combination shows nothing.
                if (SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")) {
                    JSONArray jsondata = new JSONArray(json.getString("data"));
                    if (ConstantData.log_enable) {
                        Log.e("", "get jsondata length::: " + jsondata.length());
                    }
                } else if (SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")) {
                    Common.ShowToast(getApplicationContext(), ERROR_MSG);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if(ConstantData.log_enable) {
                    Log.e("Error", e.toString());
                }
                Common.noInternetMessage(getApplicationContext());
            }
            // Runs after both the try and the catch paths, so the dialog closes whether the reply
            // succeeded or failed.
            pd.dismiss();
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            pd.dismiss();
        }
    }
}
