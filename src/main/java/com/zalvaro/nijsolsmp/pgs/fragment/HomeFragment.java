/*
 * Shows the home menu grid and, when online, quietly refreshes the logged-in student's record from
 * the server. The menu comes from four parallel static arrays handed to HomemenuAdapter.
 * StudentsyncTask reads the stored user id and password for ConstantData.studentid from the local
 * database and sends them to Webservice.login in the background. On success it updates the shared
 * student id fields and stores the returned profile through UserDbHandler. No dialog is shown and
 * a failure produces no message, while Notify builds a system notification that opens
 * NotificationView.
 */
package com.zalvaro.nijsolsmp.pgs.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zalvaro.nijsolsmp.pgs.Data.Common;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.Data.UserDbHandler;
import com.zalvaro.nijsolsmp.pgs.MainActivity;
import com.zalvaro.nijsolsmp.pgs.NotificationView;
import com.zalvaro.nijsolsmp.pgs.R;
import com.zalvaro.nijsolsmp.pgs.adapter.HomemenuAdapter;
import com.zalvaro.nijsolsmp.pgs.webservice.Webservice;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * The four arrays are read together by index: entry i of each describes one menu cell, so all
     * must keep six entries in the same order. For example, index 4 is "Feedback" with colour
     * #EB6363 and number 6.
     */
    static final String[] Micon = new String[]{"{gmd-calendar-check}", "{gmd-border-color}", "{faw-file-text-o}", "{gmd-account-circle}", "{gmd-comment-edit}", "{faw-table}"};
    static final String[] Mtext = new String[]{"Attendance", "Homework", "Test", "Profile", "Feedback", "Time Table"};
    static final String[] Mtextcolor = new String[]{"#46D7C1", "#517CF9", "#49C2F4", "#F9B851", "#EB6363", "#9949F4"};
    static final Integer[] Mnumber = new Integer[]{2, 3, 4, 5, 6, 7};
    GridView gridView;
    /**
     * Set in onAttach, which runs before onCreateView, so the task constructor can use it as a
     * Context.
     */
    private Activity activity;
    private StudentsyncTask mssAuthTask = null;

    public HomeFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reassigns the same activity, now cast to MainActivity. The cast throws if the host is
        // any other activity.
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        gridView = (GridView) rootView.findViewById(R.id.homemenu_gridview);
        HomemenuAdapter adapterViewAndroid = new HomemenuAdapter(getActivity(), Micon, Mtext, Mtextcolor, Mnumber);
        gridView.setAdapter(adapterViewAndroid);

        // The sync starts on every view creation. The task constructor reads the database on the
        // main thread before execute is called.
        if (Common.hasInternetConnection(getActivity())) {
            mssAuthTask = new StudentsyncTask();
            mssAuthTask.execute("");
        } else {
            Common.noInternetMessage(getActivity());
        }
        return rootView;
    }

    /**
     * roll is used as the notification id, so a later call with the same roll replaces the earlier
     * notification instead of adding one.
     */
    private void Notify(int roll, String notificationTitle, String notificationMessage) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getActivity())
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMessage);

        Intent resultIntent = new Intent(getActivity(), NotificationView.class);
        // The stack puts NotificationView's declared parent activities beneath it, so pressing
        // back from that screen goes through them.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getActivity());
        stackBuilder.addParentStack(NotificationView.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(roll, mBuilder.build());
    }

    public class StudentsyncTask extends AsyncTask<String, String, JSONObject> {
        String studentsync_response = "";
        private final String msid;
        private final String mpass;

        StudentsyncTask() {
            UserDbHandler udb = new UserDbHandler(activity);
            // ConstantData.studentid must hold a decimal integer, or parseInt throws here inside
            // onCreateView. The returned map supplies the stdUid and stdPass keys read below.
            HashMap<String, String> Student = udb.getStudentById(Integer.parseInt(ConstantData.studentid));
            msid = Student.get("stdUid");
            mpass = Student.get("stdPass");
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            studentsync_response = "";
            try {
                // The stored id and password are sent with the third argument "yes".
                studentsync_response = Webservice.login(msid, mpass, "yes");
                if (ConstantData.log_enable) {
                    // The response carries the student's password, so its body is not logged.
                    System.out.println("studentsync_response received");
                }
            } catch (Exception e) {
                if (ConstantData.log_enable) {
                    System.out.println("Error : " + e.toString());
                }
            }
            JSONObject json = null;
            try {
                json = new JSONObject(studentsync_response);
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
            // Null when the call failed or the body was not JSON. onPostExecute then throws at its
            // first getString and ends silently in the catch.
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                String SUCCESS = json.getString("success");
                String SUCCESS_MSG = json.getString("success_msg");
                String ERROR = json.getString("error");
                String ERROR_MSG = json.getString("error_msg");
                if (SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")) {
                    final JSONObject jsondata = new JSONObject(json.getString("data"));
                    // Overwrites the shared ids with the values the server returned, before the
                    // record is stored.
                    ConstantData.studentid = jsondata.getString("stdId");
                    ConstantData.studentuserid = jsondata.getString("stdUid");
                    // 21 values in a fixed order that addStudent receives by position. A key
                    // missing from data throws and nothing is stored.
                    String[] STDCOLUMN = {jsondata.getString("stdId"), jsondata.getString("stdGrNo"), jsondata.getString("stdSurname"), jsondata.getString("stdStudentName"), jsondata.getString("stdFatherName"), jsondata.getString("stdAddress"), jsondata.getString("stdGender"), jsondata.getString("stdBloodGroup"), jsondata.getString("stdMobileNo"), jsondata.getString("stdBirthDate"), jsondata.getString("stdBirthPlace"), jsondata.getString("stdCast"), jsondata.getString("stdReligion"), jsondata.getString("stdRollNo"), jsondata.getString("stdEmail"), jsondata.getString("stdPhoto"), jsondata.getString("stdUid"), jsondata.getString("stdPass"), jsondata.getString("schCode"), jsondata.getString("stdCurrentStandard"), jsondata.getString("stdCurrentClass")};
                    UserDbHandler udb = new UserDbHandler(activity);
                    udb.addStudent(STDCOLUMN);
                } else if (SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")) {

                }
            } catch (Exception e) {
                if (ConstantData.log_enable) {
                    e.printStackTrace();
                    Log.e("Error", e.toString());
                }
            }
            // Cleared only after the reply has been handled, whether or not it succeeded.
            mssAuthTask = null;
        }

        @Override
        protected void onCancelled() {
            mssAuthTask = null;
        }
    }
}
