/*
 * Validates the student id and password fields and checks connectivity. It then runs one
 * background request at a time against the web service, either sign-in or forgotten password. Both
 * requests share PortalTask, which shows a blocking dialog, parses the reply off the main thread
 * and then dispatches on its success and error flags back on the main thread. A successful sign-in
 * stores the student's row locally, records the ids in ConstantData and shared preferences, and
 * replaces this screen with MainActivity. A forgotten-password success only shows the server's
 * message.
 */
package com.zalvaro.nijsolsmp.pgs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvaro.nijsolsmp.pgs.Data.Common;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.Data.UserDbHandler;
import com.zalvaro.nijsolsmp.pgs.webservice.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a student in (a first student, or another one through "Add Account") and asks the server
 * to send a forgotten password.
 */
public class Login extends AppCompatActivity {
    private EditText studentid, password;
    /** The running request: the progress dialog blocks the screen, so one at a time. */
    private PortalTask mAuthTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        studentid = (EditText) findViewById(R.id.studentid);
        password = (EditText) findViewById(R.id.password);
        Button sign_in_button = (Button) findViewById(R.id.sign_in_button);
        Button forgot_password_button = (Button) findViewById(R.id.forgot_password_button);

        sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        forgot_password_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptForgotPassword();
            }
        });
    }

    private void attemptLogin() {
        // A tap while a request is in flight is ignored. mAuthTask is cleared again in
        // onPostExecute or onCancelled.
        if (mAuthTask != null) {
            return;
        }
        studentid.setError(null);
        password.setError(null);

        String sid = studentid.getText().toString();
        String spass = password.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Only the first empty field gets an error and focus. With both fields empty, the id is
        // flagged and the password stays unmarked until the id is filled.
        if (TextUtils.isEmpty(sid)) {
            studentid.setError(getString(R.string.error_field_required));
            focusView = studentid;
            cancel = true;
        } else if (TextUtils.isEmpty(spass)) {
            password.setError(getString(R.string.error_field_required));
            focusView = password;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else if (Common.hasInternetConnection(getApplicationContext())) {
            mAuthTask = new UserLoginTask(sid, spass);
            mAuthTask.execute("");
        } else {
            Common.noInternetMessage(getApplicationContext());
        }
    }

    private void attemptForgotPassword() {
        if (mAuthTask != null) {
            return;
        }
        studentid.setError(null);
        String sid = studentid.getText().toString();

        if (TextUtils.isEmpty(sid)) {
            studentid.setError(getString(R.string.error_field_required));
            studentid.requestFocus();
        } else if (Common.hasInternetConnection(getApplicationContext())) {
            mAuthTask = new ForgotPasswordTask(sid);
            mAuthTask.execute("");
        } else {
            Common.noInternetMessage(getApplicationContext());
        }
    }

    /**
     * Shows the progress dialog while the request runs, then reads the server's envelope: success
     * goes to onSuccess, a refusal shows error_msg, no answer shows the connection message.
     */
    private abstract class PortalTask extends AsyncTask<String, String, JSONObject> {
        ProgressDialog pd;

        abstract String request();

        abstract void onSuccess(JSONObject json) throws JSONException;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so the user cannot dismiss it. Only
            // onPostExecute or onCancelled closes it.
            pd = ProgressDialog.show(Login.this, "", "Loading...", true, false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // Runs on the worker thread. Any failure, whether from the network call or from a
                // reply that is not a JSON object, becomes a null result.
                return new JSONObject(request());
            } catch (Exception e) {
                if (ConstantData.log_enable) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Cleared before parsing, so a new request can start even if handling this reply
            // throws.
            mAuthTask = null;
            try {
                // A null result, or a reply missing any of the three keys, throws here and lands
                // in the catch, which shows the shared message. error_msg must be present even on
                // success. Flags are compared as strings: success "1" with error "0" calls
                // onSuccess, "0" with "1" shows error_msg, and any other pair shows nothing.
                String SUCCESS = json.getString("success");
                String ERROR = json.getString("error");
                String ERROR_MSG = json.getString("error_msg");

                if (SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")) {
                    onSuccess(json);
                } else if (SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")) {
                    Common.ShowToast(getApplicationContext(), ERROR_MSG);
                }
            } catch (Exception e) {
                if (ConstantData.log_enable) {
                    Log.e("Error", e.toString());
                }
                Common.noInternetMessage(getApplicationContext());
            }
            pd.dismiss();
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            pd.dismiss();
        }
    }

    public class UserLoginTask extends PortalTask {
        private final String msid;
        private final String mpass;

        UserLoginTask(String sid, String spass) {
            msid = sid;
            mpass = spass;
        }

        @Override
        String request() {
            return Webservice.login(msid, mpass, "no");
        }

        @Override
        void onSuccess(JSONObject json) throws JSONException {
            // data is read as text and parsed again, so it may arrive either as a nested object or
            // as an encoded string.
            JSONObject jsondata = new JSONObject(json.getString("data"));
            // Same 21 fields, in the same order, as UserDbHandler.STDCOLUMN.
            String[] STDCOLUMN = new String[UserDbHandler.STDCOLUMN.length];
            for (int i = 0; i < STDCOLUMN.length; i++) {
                // Every column must be present in data. One missing key throws JSONException,
                // which onPostExecute catches, so nothing is saved and the shared message shows.
                STDCOLUMN[i] = jsondata.getString(UserDbHandler.STDCOLUMN[i]);
            }
            new UserDbHandler(getApplicationContext()).addStudent(STDCOLUMN);

            // The ids are set in ConstantData for the running process and persisted in shared
            // preferences under studentid and studentuserid.
            ConstantData.studentid = jsondata.getString("stdId");
            ConstantData.studentuserid = jsondata.getString("stdUid");
            SharedPreferences.Editor sharedPreferencesEditor = getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
            sharedPreferencesEditor.putString("studentid", ConstantData.studentid);
            sharedPreferencesEditor.putString("studentuserid", ConstantData.studentuserid);
            // commit writes synchronously, so the ids are on disk before MainActivity starts.
            sharedPreferencesEditor.commit();

            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP drops any activities above an existing MainActivity, as when this screen
            // was opened from Add Account. finish then removes the login screen itself.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    public class ForgotPasswordTask extends PortalTask {
        private final String msid;

        ForgotPasswordTask(String sid) {
            msid = sid;
        }

        @Override
        String request() {
            return Webservice.forgotpassword(msid);
        }

        @Override
        void onSuccess(JSONObject json) throws JSONException {
            // success_msg is read only here, so a sign-in reply need not carry it.
            Common.ShowToast(getApplicationContext(), json.getString("success_msg"));
        }
    }
}
