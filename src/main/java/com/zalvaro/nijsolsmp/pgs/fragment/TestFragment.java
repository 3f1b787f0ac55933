/*
 * Fetches a list of tests from the web service in the background and adds one row per test to a
 * LinearLayout. onCreateView starts a TestTask only when Common reports a connection. The task
 * shows a progress dialog, calls Webservice.test on a worker thread, and parses the reply into a
 * JSONObject. It then builds the rows in onPostExecute on the main thread. mAuthTask is shared
 * between the fragment and the task: it is set on start and cleared when the task finishes or is
 * cancelled, and onDestroyView uses it to stop a task still running.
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

public class TestFragment extends Fragment {
	public TestFragment() {
	}
	/**
	 * Receives one inflated testrow view per test entry.
	 */
	public LinearLayout testlist;
	/**
	 * Non-null only while a request is in flight, which is what onDestroyView checks.
	 */
	private TestTask mAuthTask = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.fragment_test, container,false);		
		
		testlist=(LinearLayout)rootView.findViewById(R.id.testlist);		
		
		if (Common.hasInternetConnection(getActivity())){
			mAuthTask = new TestTask();
			// A single empty argument is passed; doInBackground never reads its params.
			mAuthTask.execute(new String[]{""});
    	}
		else{
			Common.noInternetMessage(getActivity());
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// a request still running is dropped, and its dialog closed while the window is there
		if (mAuthTask != null) {
			mAuthTask.cancel(true);
			// pd is created in onPreExecute, which runs on the main thread during execute, so it
			// is set before this point can be reached.
			mAuthTask.pd.dismiss();
		}
		super.onDestroyView();
	}
	
	public class TestTask extends AsyncTask<String, String, JSONObject> {
		ProgressDialog pd;
        /**
         * Stays empty if the web call throws. The parse below then fails and the task returns
         * null.
         */
        String test_response = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable by the user. It closes only in onPostExecute,
            // onCancelled or onDestroyView.
            pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
            pd.show();
        }
		@Override
		protected JSONObject doInBackground(String... params) {
			test_response = "";
            try {
            	test_response = Webservice.test();
                
            	if(ConstantData.log_enable)
            	System.out.println("test_response::" + test_response);

            } catch (Exception e) {
            	if(ConstantData.log_enable)
            	System.out.println("Error : " + e.toString());
            }
            // json remains null when the reply is empty or not a JSON object. onPostExecute then
            // throws at its first getString and ends in its catch block.
            JSONObject json = null;
			try {
				json = new JSONObject(test_response);
				if(ConstantData.log_enable)
				Log.e("", "get json::: OK");

			} catch (JSONException e) {
				if(ConstantData.log_enable)
				e.printStackTrace();
			} catch (Exception e) {
				if(ConstantData.log_enable)
				e.printStackTrace();
			}
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			// Cleared first so that a later onDestroyView does not try to cancel a task that has
			// already finished.
			mAuthTask = null;
            try {

            	// All four keys must be present. getString throws JSONException for any missing
            	// key, which jumps to the catch below without adding rows.
            	String SUCCESS = json.getString("success");
            	String SUCCESS_MSG = json.getString("success_msg");
            	String ERROR = json.getString("error");
            	String ERROR_MSG = json.getString("error_msg");

            	// Rows are built only for success "1" with error "0". The pair "0"/"1" shows
            	// error_msg as a toast, and any other combination changes nothing on screen.
            	if (SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")) {
            		
            		// data is read as a string and parsed again, so it must hold a JSON array or
            		// the string form of one.
            		JSONArray jsondata = new JSONArray(json.getString("data"));
            		if(ConstantData.log_enable)
            		Log.e("", "get jsondata length::: "+jsondata.length());

            		JSONObject ld;
            		LayoutInflater inflater = (LayoutInflater)
           			 getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            		for (int i = 0; i < jsondata.length(); i++) {
            			if(ConstantData.log_enable)
            			Log.e("", "get jsondata.get::: "+jsondata.get(i));
            			// Each element is reparsed from its string form. An element that is not an
            			// object, or lacks one of the read keys, throws and stops the remaining
            			// rows.
            			ld = new JSONObject(""+jsondata.get(i));
            			if(ConstantData.log_enable)
            			Log.e("", "get stndDate::: "+ld.getString("examDate")+"  get sadPresent::: "+ld.getString("subject"));
            			
            			View rView = inflater.inflate(R.layout.testrow, null);
            	           
            	           TextView examDate = (TextView) rView.findViewById(R.id.examDate);
            	           examDate.setText(ld.getString("examDate"));	
            	           
            	           TextView testsubject = (TextView) rView.findViewById(R.id.testsubject);
            	           testsubject.setText(ld.getString("subject"));	
            	           
            	           TextView chapterName = (TextView) rView.findViewById(R.id.chapterName);
            	           chapterName.setText(ld.getString("chapterName"));	
            	           
            	           TextView testMark = (TextView) rView.findViewById(R.id.testMark);
            	           // special mark codes sent by the server
            	           String mark = ld.getString("obtnMark")+"/"+ld.getString("examMark");
            	           // Ordinary marks show as obtained/total, for example obtnMark "45" and
            	           // examMark "50" give "45/50". The code 112 shows "Absent" with no
            	           // total.
            	           if(ld.getString("obtnMark").equals("111")){
            	        	   mark = "00";
            	           }else if(ld.getString("obtnMark").equals("112")){
            	        	   mark = "Absent";
            	           }else if(ld.getString("obtnMark").equals("113")){
            	        	   mark = "Copy Case";
            	           }
            	           testMark.setText(mark);
            	           
            	           // Rows are appended in the order of the array.
            	           testlist.addView(rView);
            			
            		}
            		
		         } else {
		          if (SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")) {
		           Common.ShowToast(getActivity(), ERROR_MSG);
		          }
		         }
            	
             } catch (Exception e) {
                 e.printStackTrace();
                 if(ConstantData.log_enable)
                 Log.e("Error", e.toString());
                 // Any failure, including a null reply, shows the no-internet message. Rows
                 // already added before the failure stay on screen.
                 Common.noInternetMessage(getActivity());
             }
            // Placed after the try block so the dialog closes on both the success and failure
            // paths.
            pd.dismiss();
		}
		
		@Override
        protected void onCancelled() {
            mAuthTask = null;
            pd.dismiss();            
		}
		
}
}
