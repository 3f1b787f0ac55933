/*
 * Shows the student's lecture and exam timetable images fetched from the web service; tapping
 * either image opens it in ImagePreviewFragment. onCreateView reads the student record from the
 * local database for its standard and class, then starts a TimeTableTask when Common reports a
 * connection. The task makes the two timetable calls one after the other on a worker thread.
 * onPostExecute handles each reply in its own try block, so a failure in one still lets the other
 * image load. mAuthTask is shared with onDestroyView, which cancels a running task and closes its
 * dialog.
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
import android.widget.ImageView;

import com.zalvaro.nijsolsmp.pgs.Data.Common;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.Data.UserDbHandler;
import com.zalvaro.nijsolsmp.pgs.R;
import com.zalvaro.nijsolsmp.pgs.webservice.Webservice;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeTableFragment extends Fragment {
	public TimeTableFragment() {
	}
	/**
	 * Non-null only from start until the task completes or is cancelled.
	 */
	private TimeTableTask mAuthTask = null;
	ImageView lecturetime,examtime;
	UserDbHandler udb;
	/**
	 * Student is read by the background task, so it must be set before the task is executed, as
	 * onCreateView does.
	 */
	HashMap<String, String> Student;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.fragment_time_table, container,false);		
		
		udb=new UserDbHandler(getActivity());
		// parseInt throws NumberFormatException if studentid is not a plain integer string.
		Student=udb.getStudentById(Integer.parseInt(ConstantData.studentid));
		
		lecturetime=(ImageView)rootView.findViewById(R.id.lecturetime);
		examtime=(ImageView)rootView.findViewById(R.id.examtime);
		
		if (Common.hasInternetConnection(getActivity())){
			mAuthTask = new TimeTableTask();
			// The task reads no params; the single empty string is only there to satisfy execute.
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
			mAuthTask.pd.dismiss();
		}
		super.onDestroyView();
	}
	
	public class TimeTableTask extends AsyncTask<String, String, JSONObject> {
		ProgressDialog pd;
        /**
         * Both raw replies are kept as fields, because doInBackground returns only the parsed
         * lecture reply and onPostExecute parses the exam reply itself.
         */
        String ltimetable_response = "";
        String etimetable_response = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
            pd.show();
        }
		@Override
		protected JSONObject doInBackground(String... params) {
			ltimetable_response = "";
			etimetable_response = "";
            try {
            	// type "1" is the lecture timetable, "2" the exam timetable
            	ltimetable_response = Webservice.timetable(Student.get("stdCurrentStandard"),Student.get("stdCurrentClass"),"1");
            	if(ConstantData.log_enable)
            	System.out.println("ltimetable_response::" + ltimetable_response);
            	// If the lecture call throws, this call is skipped and etimetable_response stays
            	// empty, so the exam block later fails to parse.
            	etimetable_response = Webservice.timetable(Student.get("stdCurrentStandard"),Student.get("stdCurrentClass"),"2");
            	if(ConstantData.log_enable)
            	System.out.println("etimetable_response::" + etimetable_response);
            } catch (Exception e) {
            	if(ConstantData.log_enable)
            	System.out.println("Error : " + e.toString());
            }
            // Only the lecture reply is parsed and returned; an empty or malformed reply gives
            // null.
            JSONObject json = null;
			try {
				json = new JSONObject(ltimetable_response);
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
			// Cleared first so onDestroyView does not act on a task that has already completed.
			mAuthTask = null;
            try {

            	// An empty lecture reply throws here, skipping straight to this block's catch
            	// before json is touched.
            	JSONObject jsondata = new JSONObject(ltimetable_response);
            	String SUCCESS = json.getString("success");
            	String SUCCESS_MSG = json.getString("success_msg");
            	String ERROR = json.getString("error");
            	String ERROR_MSG = json.getString("error_msg");
            	
            	if (SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")) {
            		// data is read as a string and parsed again as an object; its ttPhoto value is
            		// what Common.Imageloders receives for the image view.
            		jsondata = new JSONObject(json.getString("data"));
            		// A one-element array fits the preview's list-plus-index arguments, and it is
            		// final so the click listener can capture it.
            		final String[] imgp = new String[] {jsondata.getString("ttPhoto")};
            		if(ConstantData.log_enable)
            		Log.e("", "get imgp[0] "+imgp[0]);
        			Common.Imageloders(getActivity(), imgp[0], lecturetime);
        			lecturetime.setOnClickListener(new View.OnClickListener(){
        				@Override
						public void onClick(View v){
        					// Stored in the shared static ConstantData before the preview fragment
        					// is created.
        					ConstantData.imagepreview =7;
	        				Fragment fr = new ImagePreviewFragment();
	        		   	 	Bundle bundle=new Bundle();
	        		   	 	bundle.putStringArray("imglist",imgp);
	        		   		bundle.putInt("curimg", 0);
	           				fr.setArguments(bundle);
	           				// Replaces this fragment in fragment_container without adding to the
	           				// back stack, which also triggers this fragment's onDestroyView.
	           				getFragmentManager().beginTransaction().replace(R.id.fragment_container, fr).commit();
        				}
        			});
            	
            	} else {
		          if (SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")) {
		           Common.ShowToast(getActivity(), ERROR_MSG);
		          }
		         }
             } catch (Exception e) {
                 e.printStackTrace();
                 if(ConstantData.log_enable)
                 Log.e("Error", e.toString());
                 // A lecture failure shows the no-internet message but still lets the exam block
                 // below run.
                 Common.noInternetMessage(getActivity());
             }
            //examtimetable
             try {

             	// A fresh parse of the stored exam reply, independent of the lecture result; an
             	// empty reply throws JSONException here.
             	JSONObject jsone = new JSONObject(etimetable_response);
             	String SUCCESS = jsone.getString("success");
             	String SUCCESS_MSG = jsone.getString("success_msg");
             	String ERROR = jsone.getString("error");
             	String ERROR_MSG = jsone.getString("error_msg");
             	
             	if (SUCCESS.equalsIgnoreCase("1") && ERROR.equalsIgnoreCase("0")) {
             		JSONObject jsondatae = new JSONObject(jsone.getString("data"));
             		
             		// Same one-element array pattern as the lecture image, captured by the exam
             		// image's click listener.
             		final String[] imge = new String[] {jsondatae.getString("ttPhoto")};
             		
         			Common.Imageloders(getActivity(), imge[0], examtime);
         			examtime.setOnClickListener(new View.OnClickListener(){
         				@Override
 						public void onClick(View v){
         					ConstantData.imagepreview =7;
 	        				Fragment fr = new ImagePreviewFragment();
 	        		   	 	Bundle bundle=new Bundle();
 	        		   	 	bundle.putStringArray("imglist",imge);
 	        		   		bundle.putInt("curimg", 0);
 	           				fr.setArguments(bundle);
 	           				getFragmentManager().beginTransaction().replace(R.id.fragment_container, fr).commit();
         				}
         			});
 		          
 		         } else {
 		          if (SUCCESS.equalsIgnoreCase("0") && ERROR.equalsIgnoreCase("1")) {
 		           Common.ShowToast(getActivity(), ERROR_MSG);
 		          }
 		         }
             	
              } catch (Exception e) {
                  e.printStackTrace();
                  if(ConstantData.log_enable)
                  Log.e("Error", e.toString());
                  // If both blocks fail, the no-internet message is shown twice.
                  Common.noInternetMessage(getActivity());
              }
        	
            // Placed after both blocks so the dialog closes whichever of them succeeded or failed.
            pd.dismiss();
		}
		
		@Override
        protected void onCancelled() {
            // AsyncTask calls this after cancel(true) in place of onPostExecute, so neither image
            // is loaded.
            mAuthTask = null;
            pd.dismiss();            
		}
		
}
}
