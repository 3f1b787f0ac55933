/*
 * Fetches the homework list from the server when the view is created and shows one row per entry.
 * HomeworkTask shows a progress dialog, calls the web service in the background and parses the
 * reply. In onPostExecute it inflates a homeworkrow for each item of data, fills in subject,
 * details and date, and appends the row to homeworklist. mAuthTask is non-null only while the
 * request runs, and onDestroyView uses that to cancel it.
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

public class HomeworkFragment extends Fragment {
    /**
     * Receives one inflated row per homework item, added in the order of the data array.
     */
    public LinearLayout homeworklist;

    private HomeworkTask mAuthTask = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_homework, container, false);
        homeworklist = (LinearLayout) rootView.findViewById(R.id.homeworklist);
        // Without a connection no task starts, the list stays empty and only the no-internet
        // message appears.
        if (Common.hasInternetConnection(getActivity())) {
            mAuthTask = new HomeworkTask();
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
    public class HomeworkTask extends AsyncTask<String, String, JSONObject> {
        String homework_response = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Reset so that a thrown service call leaves it empty, which makes the parse below
            // fail and return null.
            homework_response = "";
            try {
                homework_response = Webservice.homework();
                if (ConstantData.log_enable) {
                    System.out.println("homework_response::" + homework_response);
                }
            } catch (Exception e) {
                if (ConstantData.log_enable) {
                    System.out.println("Error : " + e.toString());
                }
            }
            JSONObject json = null;
            try {
                json = new JSONObject(homework_response);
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
            // Cleared first, so onDestroyView does not cancel a task that has already finished.
            mAuthTask = null;
            try {
                // A null json or a missing key throws here and lands in the catch, which shows the
                // no-internet message.
                String SUCCESS = json.getString("success");
                String SUCCESS_MSG = json.getString("success_msg");
                String ERROR = json.getString("error");
                String ERROR_MSG = json.getString("error_msg");
                if (SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")) {
                    // data must be a JSON array. An empty array adds no rows and shows no message.
                    final JSONArray jsondata = new JSONArray(json.getString("data"));
                    if (ConstantData.log_enable) {
                        Log.e("", "get jsondata length::: " + jsondata.length());
                    }
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    for (int i = 0; i < jsondata.length(); i++) {
                        if (ConstantData.log_enable) {
                            Log.e("", "get jsondata.get::: " + jsondata.get(i));
                        }
                        // Each item is turned into text and parsed again, so an element that is
                        // not an object throws and stops the loop, leaving earlier rows in place.
                        JSONObject ld = new JSONObject("" + jsondata.get(i));
                        if (ConstantData.log_enable) {
                            Log.e("", "get stndDate::: " + ld.getString("swkSubjectId") + "  get sadPresent::: " + ld.getString("swkHomeworkDetails"));
                        }
                        // Inflated with no parent, so the layout attributes on the row's root are
                        // not applied before addView.
                        View rView = inflater.inflate(R.layout.homeworkrow, null);
                        TextView swkSubjectId = (TextView) rView.findViewById(R.id.swkSubjectId);
                        swkSubjectId.setText(ld.getString("swkSubjectId"));
                        TextView swkHomeworkDetails = (TextView) rView.findViewById(R.id.swkHomeworkDetails);
                        swkHomeworkDetails.setText(ld.getString("swkHomeworkDetails"));
                        TextView swkDate = (TextView) rView.findViewById(R.id.swkDate);
                        // All three keys must be present in every item. If one is missing, the
                        // loop ends at that item.
                        swkDate.setText(ld.getString("swkDate"));
                        homeworklist.addView(rView);
                    }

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
            // Placed after the try/catch so the dialog closes on every outcome.
            pd.dismiss();
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            // A cancel from onDestroyView arrives here instead of onPostExecute, closing the
            // dialog and freeing mAuthTask.
            pd.dismiss();
        }
    }
}
