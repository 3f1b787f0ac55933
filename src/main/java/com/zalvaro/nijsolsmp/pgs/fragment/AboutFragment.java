/*
 * Shows a content page from the web service in a WebView. When a connection exists, onCreateView
 * starts an AboutTask. The task shows a blocking progress dialog, calls Webservice.cmspage("2") on
 * a background thread and parses the reply into a JSONObject. Back on the main thread it loads the
 * page's "pgDesc" HTML, or toasts the server's error message. mAuthTask holds the running task and
 * is cleared in onPostExecute and onCancelled, so onDestroyView cancels only a task that has not
 * finished.
 */
package com.zalvaro.nijsolsmp.pgs.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalvaro.nijsolsmp.pgs.Data.Common;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.R;
import com.zalvaro.nijsolsmp.pgs.webservice.Webservice;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends Fragment {
    public WebView wv;
    public final String mimeType = "text/html";
    public final String encoding = "UTF-8";

    private AboutTask mAuthTask = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        wv=(WebView)rootView.findViewById(R.id.aboutwebview);
        wv.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is enabled so scripts inside the HTML that the server sends can run in the
        // page.
        wv.getSettings().setJavaScriptEnabled(true);
        if (Common.hasInternetConnection(getActivity())) {
            mAuthTask = new AboutTask();
            mAuthTask.execute("");
        } else {
            Common.noInternetMessage(getActivity());
        }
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

    public class AboutTask extends AsyncTask<String, String, JSONObject>

    {
        String contact_response = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last argument false makes the dialog non-cancelable. It stays until
            // onPostExecute, onCancelled or onDestroyView dismisses it.
            pd = ProgressDialog.show(getActivity(), "", "Loading...",
                    true, false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Reset so each run starts from an empty response.
            contact_response = "";
            try {
                // Exceptions from the call are caught and only logged. The response then fails to
                // parse, json stays null, and onPostExecute reaches the no-internet message
                // through its catch.
                contact_response = Webservice.cmspage("2");
                if (ConstantData.log_enable)
                {
                    System.out.println("contact_response::" + contact_response);
                }
            } catch (Exception e) {
                if (ConstantData.log_enable)
                {
                    System.out.println("Error : " + e.toString());
                }
            }

            JSONObject json = null;
            try {
                json = new JSONObject(contact_response);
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
            // Cleared before anything else, so onDestroyView will not cancel a task that has
            // already finished.
            mAuthTask = null;
            try {

                // All four keys must be present; a missing key throws JSONException, and the catch
                // shows the no-internet message.
                String SUCCESS = json.getString("success");
                String SUCCESS_MSG = json.getString("success_msg");
                String ERROR = json.getString("error");
                String ERROR_MSG = json.getString("error_msg");

                JSONObject jsondata ;

                // Success means success "1" together with error "0". Any other pair shows nothing,
                // and the dialog is simply closed.
                if (SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")) {
                    // getString also returns a nested object as text, so "data" may be a JSON
                    // object or a string that holds one.
                    jsondata = new JSONObject(json.getString("data"));
                    String html="<html><body>"+jsondata.getString("pgDesc")+"</body></html>";
                    // The HTML is loaded as UTF-8 text/html, with empty strings for both the base
                    // URL and the history URL.
                    wv.loadDataWithBaseURL("",html,"text/html", "UTF-8","");
                }
                else if (SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")) {
                    Common.ShowToast(getActivity(), ERROR_MSG);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (ConstantData.log_enable) {Log.e("Error", e.toString());}
                Common.noInternetMessage(getActivity());
            }
            // Reached after both the try and the catch, so the dialog closes on success, on a
            // server error and on a parse failure.
            pd.dismiss();
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute once the task has been cancelled.
            mAuthTask = null;
            pd.dismiss();

        }
    }
}
