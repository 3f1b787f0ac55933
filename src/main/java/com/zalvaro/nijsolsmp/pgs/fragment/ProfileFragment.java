/*
 * Builds a read-only student profile screen from a student record stored on the device. The record
 * is looked up by the id in ConstantData.studentid. That one map then supplies the avatar, which
 * Picasso loads, the full name, and two label/value lists. Each list inflates one attendancerow
 * view per field. Each list pairs a label array with a key array by index, so the two arrays of a
 * list must stay the same length and in the same order.
 */
package com.zalvaro.nijsolsmp.pgs.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvaro.nijsolsmp.pgs.Data.Common;
import com.zalvaro.nijsolsmp.pgs.Data.ConstantData;
import com.zalvaro.nijsolsmp.pgs.Data.UserDbHandler;
import com.zalvaro.nijsolsmp.pgs.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class ProfileFragment extends Fragment {
	public ProfileFragment() {
	}
	/**
	 * generallist receives the personal-detail rows and studentlist the school rows, each filled
	 * once per onCreateView.
	 */
	public LinearLayout generallist,studentlist;
	CircleImageView profile_image;
	TextView studentname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.fragment_profile, container,false);		
		UserDbHandler udb=new UserDbHandler(getActivity());
		// parseInt throws NumberFormatException if studentid is not a plain integer string. Every
		// later lookup reads this map by column key, such as stdGender or stdSurname.
		HashMap<String, String> Student=udb.getStudentById(Integer.parseInt(ConstantData.studentid));
		
		profile_image=(CircleImageView)rootView.findViewById(R.id.profile_image);
		studentname=(TextView)rootView.findViewById(R.id.studentname);
		
		generallist=(LinearLayout)rootView.findViewById(R.id.generallist);
		studentlist=(LinearLayout)rootView.findViewById(R.id.studentlist);
		
		// default avatar depends on the student's gender
		int imgdefault = R.drawable.avm;
		// Matching is on the lowercased value, so "F", "f" and "Female" all pick avf. Any other
		// value keeps avm. A missing stdGender key throws here.
		if(Student.get("stdGender").toLowerCase().equals("f") || Student.get("stdGender").toLowerCase().equals("female")){
			imgdefault = R.drawable.avf;
    	}
		// The gender default shows both while the photo loads and if it fails. The loaded image is
		// scaled to 90x90 before it is placed in the circle view.
		Picasso.with(getActivity()).load(Common.photoUrl(Student.get("stdPhoto"))).placeholder(imgdefault).resize(90, 90).error(imgdefault).into(profile_image);
		
		// A missing name or surname key turns into the text "null", because Java string
		// concatenation prints null that way.
		studentname.setText(Student.get("stdStudentName")+" "+Student.get("stdSurname"));
		
		// Left-column labels, matched by index to STDGCOLUMN. For example, index 4 "Gender" shows
		// the value stored under stdGender.
		final String[] STDGTCOLUMN = new String[] { 	"Surname",
												 		"Name",
												 		"Father Name",
												 		"Address",
												 		"Gender",
												 		"Blood Group",
												 		"Mobile No",
												 		"Birth Date",
												 		"Birth Place",
												 		"Email"};

		final String[] STDGCOLUMN = new String[] { 	"stdSurname",
													"stdStudentName",
													"stdFatherName",
													"stdAddress",
													"stdGender",
													"stdBloodGroup",
													"stdMobileNo",
													"stdBirthDate",
													"stdBirthPlace",
													"stdEmail"};
		
		// Labels for the school-details list, matched by index to the four keys in STDSCOLUMN.
		final String[] STDSTCOLUMN = new String[] {  "Gr No",
												 "Roll No",
												 "Standard",
												 "Class"};

		final String[] STDSCOLUMN = new String[] {  "stdGrNo",
													"stdRollNo",
													"stdCurrentStandard",
													"stdCurrentClass"};
		
		View rView;
		TextView atdate;
		TextView atstatus;
		for(int i=0;i<STDGCOLUMN.length;i++){			
			 // The row is inflated with no parent, so it gets its layout parameters only when
			 // addView attaches it to the list.
			 rView = inflater.inflate(R.layout.attendancerow, null);
			 
			 atdate = (TextView)rView.findViewById(R.id.atdate);
			 atdate.setText(STDGTCOLUMN[i]);
			 atdate.setGravity(Gravity.LEFT);
			 
			 atstatus = (TextView)rView.findViewById(R.id.atstatus);
			 // A key absent from the map gives null, which the TextView shows as empty text.
			 atstatus.setText(Student.get(STDGCOLUMN[i]));
			 atstatus.setGravity(Gravity.LEFT);
			generallist.addView(rView);
		}
		
		// The loop is bounded by the key array, so STDSTCOLUMN needs at least as many entries or
		// indexing fails.
		for(int i=0;i<STDSCOLUMN.length;i++){
			 rView = inflater.inflate(R.layout.attendancerow, null);
			 
			 atdate = (TextView)rView.findViewById(R.id.atdate);
			 atdate.setText(STDSTCOLUMN[i]);
			 atdate.setGravity(Gravity.LEFT);
			 
			 atstatus = (TextView)rView.findViewById(R.id.atstatus);
			 atstatus.setText(Student.get(STDSCOLUMN[i]));
			 atstatus.setGravity(Gravity.LEFT);
			 studentlist.addView(rView);
		}
		

		return rootView;
	}

}
