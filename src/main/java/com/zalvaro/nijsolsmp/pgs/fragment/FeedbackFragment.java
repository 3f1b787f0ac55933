/*
 * Lets the user type a comment and send it to the server, with a blocking progress dialog while
 * the request runs. A button tap runs attemptFeedback, which rejects an empty comment and, when a
 * connection is present, starts one FeedbackTask. The mAuthTask field is shared by the fragment
 * and the task, and it is non-null only while a request is pending. The task calls the web service
 * off the main thread and parses the reply as JSON. Back on the main thread it shows the server's
 * message and clears the form on success.
 */
package com.zalvaro.nijsolsmp.pgs.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalvaro.nijsolsmp.pgs.Data.Common;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.MainActivity;
import com.zalvaro.nijsolsmp.pgs.R;
import com.zalvaro.nijsolsmp.pgs.webservice.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment {
    /**
     * Held while a send is in flight. Both onPostExecute and onCancelled set it back to null, and
     * that is what lets the next tap start a new request.
     */
    private FeedbackTask mAuthTask = null;
    private EditText feedbackcomment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        feedbackcomment = (EditText) rootView.findViewById(R.id.feedbackcomment);
        Button feedback_button = (Button) rootView.findViewById(R.id.feedback_button);
        feedback_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                attemptFeedback();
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

    private void attemptFeedback() {
        // Ignores taps while a request is pending, so repeated presses never start a second task.
        if (mAuthTask != null) {
            return;
        }
        // Reset errors.
        feedbackcomment.setError(null);
        // Store values at the time of the feedback attempt.
        String feedcomment = feedbackcomment.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Check for an empty comment.
        if (TextUtils.isEmpty(feedcomment)) {
            feedbackcomment.setError(getString(R.string.error_field_required));
            focusView = feedbackcomment;
            cancel = true;
        }
        // Only the empty check sets cancel, so focusView is non-null whenever this branch is
        // taken.
        if (cancel) {
            // There was an error; don't send the feedback and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // With no connection no task is created and mAuthTask stays null, so the user can tap
            // again later.
            if (Common.hasInternetConnection(getActivity())) {
                mAuthTask = new FeedbackTask(feedcomment);
                mAuthTask.execute("");
            } else {
                Common.noInternetMessage(getActivity());
            }
        }
    }
    public class FeedbackTask extends AsyncTask<String, String, JSONObject> {
        /**
         * Reset at the start of doInBackground. If the service call throws, it stays empty, the
         * JSON parse below fails, and null is returned.
         */
        String feedback_response = "";
        private final String afbcomment;
        ProgressDialog pd;
        FeedbackTask(String nafbcomment) {
            afbcomment = nafbcomment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last argument makes the dialog non-cancelable, so the user cannot dismiss it. It
            // closes only in onPostExecute, onCancelled or onDestroyView.
            pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            feedback_response = "";
            try {
                feedback_response = Webservice.feedback(afbcomment);

                if (ConstantData.log_enable) {
                    System.out.println("feedback_response::" + feedback_response);
                }
            } catch (Exception e) {
                if (ConstantData.log_enable) {
                    System.out.println("Error : " + e.toString());
                }
            }
            // Stays null when the body is empty or not valid JSON. onPostExecute then reaches its
            // catch block through that null.
            JSONObject json = null;
            try {
                json = new JSONObject(feedback_response);
                if (ConstantData.log_enable) {
                    Log.e("", "get json::: " + "OK");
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
        protected void onPostExecute(JSONObject json) {
            // Cleared first, so a new send is allowed however the reply is handled below.
            mAuthTask = null;
            try {
                // All four keys must be present. A missing key, or a null json, throws and lands
                // in the catch, which shows the no-internet message.
                String SUCCESS = json.getString("success");
                String SUCCESS_MSG = json.getString("success_msg");
                String ERROR = json.getString("error");
                String ERROR_MSG = json.getString("error_msg");
                // Only the pairs success 1 / error 0 and success 0 / error 1 are acted on. Any
                // other combination just closes the dialog and shows nothing.
                if (SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")) {
                    Common.ShowToast(getActivity(), SUCCESS_MSG);

                    feedbackcomment.setText("");

                    // The keyboard is hidden through whichever view holds focus. With no focused
                    // view there is no window token, so this step is skipped.
                    View view =getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // Calls setSelection on the shared MainActivity.result with identifier 1 and
                    // true as its second argument.
                    MainActivity.result.setSelection(1L, true);

                } else if (SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")) {
                    Common.ShowToast(getActivity(), ERROR_MSG);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (ConstantData.log_enable) {
                    Log.e("Error", e.toString());
                }
                Common.noInternetMessage(getActivity());
            }
            // Placed after the try/catch so the dialog closes on every outcome of the reply.
            pd.dismiss();
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            pd.dismiss();
        }
    }

}
