/*
 * Lists the attendance records returned by Webservice.attendance(), one inflated row per record,
 * inside a LinearLayout. When a connection exists, onCreateView starts an AttendanceTask. The task
 * fetches and parses the reply on a background thread. onPostExecute then, on the main thread,
 * appends a row with stndDate and sadPresent for each element of the "data" array, or toasts the
 * server's error message. mAuthTask tracks the running task so onDestroyView can cancel it and
 * close its dialog.
 */
package com.zalvaro.nijsolsmp.pgs.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvaro.nijsolsmp.pgs.Data.Common;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.R;
import com.zalvaro.nijsolsmp.pgs.webservice.Webservice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceFragment extends Fragment {
    /**
     * Receives one attendancerow view per record, appended in onPostExecute in the order the array
     * lists them.
     */
    public LinearLayout attendancelist;
    /**
     * Non-null only while a fetch is in flight; both completion callbacks set it back to null.
     */
    private AttendanceTask mAuthTask = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_attendance, container, false);
        attendancelist=(LinearLayout)rootView.findViewById(R.id.attendancelist);
        if (Common.hasInternetConnection(getActivity())) {
            mAuthTask = new AttendanceTask();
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
    public class AttendanceTask extends AsyncTask<String, String, JSONObject>

    {
        String attendance_response = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the dialog stays until onPostExecute, onCancelled or onDestroyView
            // dismisses it.
            pd = ProgressDialog.show(getActivity(), "", "Loading...",
                    true, false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Reset so a failed call leaves an empty response rather than a stale one.
            attendance_response = "";
            try {
                // Exceptions from the call are caught and only logged. The parse below then fails,
                // json stays null, and onPostExecute shows the no-internet message through its
                // catch.
                attendance_response = Webservice.attendance();
                if (ConstantData.log_enable)
                {
                    System.out.println("attendance_response::" + attendance_response);
                }
            } catch (Exception e) {
                if (ConstantData.log_enable)
                {
                    System.out.println("Error : " + e.toString());
                }
            }

            JSONObject json = null;
            try {
                json = new JSONObject(attendance_response);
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

            // Returns null when either the request or the parse failed.
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject  json) {
            // Cleared first, so onDestroyView no longer cancels a task that has reached this
            // point.
            mAuthTask = null;
            try {

                // Each of the four keys must exist; a missing key throws, and the catch shows the
                // no-internet message with no rows added.
                String SUCCESS = json.getString("success");
                String SUCCESS_MSG = json.getString("success_msg");
                String ERROR = json.getString("error");
                String ERROR_MSG = json.getString("error_msg");


                JSONObject ld ;
                JSONArray jsondata ;
                // Rows are built only when success is "1" and error is "0"; a "0"/"1" pair shows
                // the error toast, and any other pair does nothing.
                if (SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")) {
                    // "data" is read as text and parsed again, so it may be a JSON array or a
                    // string that holds one; an empty array adds no rows.
                    jsondata = new JSONArray(json.getString("data"));
                    if (ConstantData.log_enable)
                    {
                        Log.e("", "get jsondata length::: " +jsondata.length());
                    }
                    LayoutInflater layoutinflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    for(int i=0; i < jsondata.length();i++){
                        if (ConstantData.log_enable)
                        {
                            Log.e("", "get jsondata.get::: " + jsondata.get(i));
                        }
                        // Each element is turned into text and parsed as an object. An element
                        // that is not an object throws here, the loop stops, and the rows already
                        // added stay on screen.
                        ld = new JSONObject(""+jsondata.get(i));

                        if (ConstantData.log_enable)
                        {
                            Log.e("", "get stndDate::: "+ld.getString("stndDate")+"  get sadPresent::: "+ld.getString("sadPresent"));
                        }
                            // Inflated without a parent, so the layout params on the row's root
                            // element are not applied, and the LinearLayout uses its defaults when
                            // the row is added.
                            View rView = layoutinflater.inflate(R.layout.attendancerow, null);

                            TextView atdate=(TextView)rView.findViewById(R.id.atdate);
                            atdate.setText(ld.getString("stndDate"));
                            TextView atstatus=(TextView)rView.findViewById(R.id.atstatus);
                            // The status is shown exactly as the server sends it, with no mapping.
                            atstatus.setText(ld.getString("sadPresent"));
                            attendancelist.addView(rView);

                    }

                }
                else if (SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")) {
                    Common.ShowToast(getActivity(), ERROR_MSG);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (ConstantData.log_enable) {Log.e("Error", e.toString());}
                Common.noInternetMessage(getActivity());
            }
            // Runs after the try and after the catch, so the dialog closes whether rows were built
            // or not.
            pd.dismiss();
        }

        @Override
        protected void onCancelled() {
            // Called in place of onPostExecute when the task was cancelled, for example from
            // onDestroyView.
            mAuthTask = null;
            pd.dismiss();

        }
    }
}
