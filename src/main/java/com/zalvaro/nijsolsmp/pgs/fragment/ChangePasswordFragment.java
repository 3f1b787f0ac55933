/*
 * Lets the user type a new password twice and sends it to the server. The button calls
 * attemptLogin. It checks that both fields are filled and equal, and marks and focuses the first
 * field that fails. Otherwise it starts a ChangpassTask when a connection exists. The task calls
 * Webservice.changepassword on a background thread. On success it toasts the server message and
 * moves MainActivity.result to selection 1; on a server error it toasts the error message.
 * mAuthTask blocks a second request while one runs and lets onDestroyView cancel it.
 */
package com.zalvaro.nijsolsmp.pgs.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zalvaro.nijsolsmp.pgs.Data.Common;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.MainActivity;
import com.zalvaro.nijsolsmp.pgs.R;
import com.zalvaro.nijsolsmp.pgs.webservice.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment {
    private EditText newpassword,confirmpassword;
    /**
     * Non-null while a request is running; attemptLogin checks it to ignore repeated clicks.
     */
    private ChangpassTask mAuthTask = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);

        newpassword=(EditText)rootView.findViewById(R.id.newpassword);
        confirmpassword=(EditText)rootView.findViewById(R.id.confirmpassword);
        Button changepass_button=(Button)rootView.findViewById(R.id.changepass_button);

        changepass_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // a request still running is dropped, and its dialog closed while the window is there
        if (mAuthTask != null) {
            mAuthTask.cancel(true);
            mAuthTask.pd.dismiss();
        }
        super.onDestroyView();
    }

    private void attemptLogin() {
        // A request is already in flight, so further clicks do nothing until onPostExecute or
        // onCancelled clears mAuthTask.
        if (mAuthTask != null) {
            return;
        }

        // Old errors are cleared first, so after this run only the current failing field shows
        // one.
        newpassword.setError(null);
        confirmpassword.setError(null);

        String npass = newpassword.getText().toString();
        String cpass = confirmpassword.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Checks run in order and stop at the first failure. For example, with both fields empty
        // only newpassword is marked; with "abc" and "abd", confirmpassword gets the mismatch
        // text.
        if (TextUtils.isEmpty(npass)) {
            newpassword.setError(getString(R.string.error_field_required));
            focusView = newpassword;
            cancel = true;
        }
        else if (TextUtils.isEmpty(cpass)) {
            confirmpassword.setError(getString(R.string.error_field_required));
            focusView = confirmpassword;
            cancel = true;
        }
        else if(!npass.equals(cpass)){
            confirmpassword.setError("Password is not match");
            focusView = confirmpassword;
            cancel = true;
        }

        if (cancel) {
            // focusView is assigned in every branch that sets cancel, so it is non-null here.
            focusView.requestFocus();
        } else {
            if (Common.hasInternetConnection(getActivity())) {
                // Only the new password is sent; the confirmation serves just for the check above.
                mAuthTask = new ChangpassTask(npass);
                mAuthTask.execute("");
            } else {
                Common.noInternetMessage(getActivity());
            }
        }
    }
    public class ChangpassTask extends AsyncTask<String, String, JSONObject>

    {
        String changepass_response = "";
        ProgressDialog pd;
        /**
         * Captured when the task is built, so the background thread reads a fixed value instead of
         * the live EditText.
         */
        private final String mnpass;
        ChangpassTask(String npass) {
            this.mnpass = npass;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the dialog stays up until onPostExecute, onCancelled or
            // onDestroyView dismisses it.
            pd = ProgressDialog.show(getActivity(), "", "Loading...",
                    true, false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Reset so a failed call leaves an empty response.
            changepass_response = "";
            try {
                // Exceptions are caught and only logged. The parse below then fails, json stays
                // null, and onPostExecute falls into its catch and shows the no-internet message.
                changepass_response = Webservice.changepassword(mnpass);
                if (ConstantData.log_enable)
                {
                    System.out.println("changepass_response::" + changepass_response);
                }
            } catch (Exception e) {
                if (ConstantData.log_enable)
                {
                    System.out.println("Error : " + e.toString());
                }
            }

            JSONObject json = null;
            try {
                json = new JSONObject(changepass_response);
                if (ConstantData.log_enable)
                {
                    Log.e("", "get json::: OK");
                }
            } catch (JSONException e) {
                if (ConstantData.log_enable)
                {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                if (ConstantData.log_enable)
                {
                    e.printStackTrace();
                }
            }

            // Returns null when the request or the parse failed.
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject  json) {
            // Cleared before the result is handled, so the button works again and onDestroyView
            // leaves this finished task alone.
            mAuthTask = null;
            try {

                // All four keys are required; a missing one throws, and the catch shows the
                // no-internet message.
                String SUCCESS = json.getString("success");
                String SUCCESS_MSG = json.getString("success_msg");
                String ERROR = json.getString("error");
                String ERROR_MSG = json.getString("error_msg");


                // Success needs success "1" and error "0"; other pairs besides "0"/"1" show
                // nothing.
                if (SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")) {
                    Common.ShowToast(getActivity(), SUCCESS_MSG);
                    // Moves MainActivity.result to selection 1 with the flag true, the same call
                    // that the home menu tiles make with their own positions.
                    MainActivity.result.setSelection(1L, true);
                }
                else if (SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")) {
                    Common.ShowToast(getActivity(), ERROR_MSG);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (ConstantData.log_enable) {Log.e("Error", e.toString());}
                Common.noInternetMessage(getActivity());
            }
            // Runs after the try and the catch alike, so the dialog closes on every outcome
            // handled above.
            pd.dismiss();
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            // Also clears mAuthTask, so a new request can start after a cancel.
            pd.dismiss();

        }
    }
}
