/*
 * Collects a new leave request: number of days, reason, address, who carries out the duties, a
 * leave type from a radio group, and start and end dates from a date-picker dialog. Each date
 * button sets the static dateCheck before showing SelectDateFragment, whose callback writes the
 * chosen date into the static sStartDate or sEndDate and onto that button. Next checks that every
 * value is non-empty, saves all seven under fixed keys in the "dblpref" preferences, and then
 * starts NewLeaveDetailSubmitActivity. Otherwise it shows a toast.
 */
package com.belrania.leave;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.belrania.iebapp.R;

import java.util.Calendar;

public class NewLeaveFragment extends Fragment {

	public static final String DblPref = "dblpref";

	/**
	 * Static so that the static nested dialog class can set their labels; they refer to the
	 * buttons of the most recently created view.
	 */
	static Button bStartDate,bEndDate,bNext;
    /**
     * Static, so these values outlive a single fragment instance; a date picked on an earlier
     * visit still counts as filled.
     */
    private static String sStartDate = "",sEndDate = "";
	/**
	 * Set to 1 for the start date and 2 for the end date; the dialog callback reads it to decide
	 * which date it sets.
	 */
	private static int dateCheck;
	EditText etNumberOfDays,etLeaveReason,etLeaveAddress,etLeaveDutyCarriedOutBy;
	private String sNumberOfDays,sLeaveReason,sLeaveAddress,sLeaveDutyCarriedOutBy,sLeaveType;
	SharedPreferences sharedpreferences;
	private RadioGroup radioLeaveGroup;

    private RadioButton radioLeaveButton;
    private int selectedRadioId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View rootView = inflater.inflate(
				R.layout.new_leave, container, false);

		// Hide soft keyboard from this fragment
		getActivity()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		bStartDate = (Button) rootView.findViewById(R.id.bLeaveStartDate);
		bEndDate = (Button) rootView.findViewById(R.id.bLeaveEndDate);
		bNext = (Button) rootView.findViewById(R.id.bNewLeaveNext);
		
		etNumberOfDays = (EditText) rootView.findViewById(R.id.numberOfDays);
		etLeaveReason = (EditText) rootView.findViewById(R.id.leaveReason);
		etLeaveAddress = (EditText) rootView.findViewById(R.id.leaveAddress);
		etLeaveDutyCarriedOutBy = (EditText) rootView.findViewById(R.id.leaveCarridOutBy);
		
		radioLeaveGroup = (RadioGroup) rootView.findViewById(R.id.radioLeaveGroup);
		
	
		
		
		bStartDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Must be set before the dialog is shown, because the dialog has no other way to
				// know which button opened it.
				dateCheck = 1;
				DialogFragment newFragment = new SelectDateFragment();
				newFragment.show(getFragmentManager(), "DatePicker");
			}
		});

		bEndDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				dateCheck = 2;
				DialogFragment newFragment = new SelectDateFragment();
				newFragment.show(getFragmentManager(), "DatePicker");
			}
		});
		
		
		bNext.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // getCheckedRadioButtonId returns -1 when nothing is checked, and the lookup that
				 // follows then yields no button.
				 selectedRadioId = radioLeaveGroup.getCheckedRadioButtonId();
                 radioLeaveButton = (RadioButton) rootView.findViewById(selectedRadioId);
				
				sNumberOfDays = etNumberOfDays.getText().toString();
				sLeaveReason = etLeaveReason.getText().toString();
				sLeaveAddress = etLeaveAddress.getText().toString();
				sLeaveDutyCarriedOutBy = etLeaveDutyCarriedOutBy.getText().toString();
				
				// no leave type selected counts as empty
				sLeaveType = radioLeaveButton != null ? radioLeaveButton.getText().toString() : "";
				
				
				// Only emptiness is checked, so whitespace-only text passes and the number of days
				// is not checked to be numeric.
				if (sNumberOfDays.length() !=0  && sLeaveReason.length() !=0 && sLeaveAddress.length() !=0  && sLeaveDutyCarriedOutBy.length() !=0 && sLeaveType.length() !=0  && sStartDate.length() !=0 && sEndDate.length() !=0 ) {
	                   sharedpreferences = getActivity().getSharedPreferences(DblPref, Context.MODE_PRIVATE); 
	                   SharedPreferences.Editor editor = sharedpreferences.edit();
	                   
	                   
	                   
	                   editor.putString("sNumberOfDays", sNumberOfDays);
	                   editor.putString("sLeaveReason", sLeaveReason);
	                   editor.putString("sLeaveAddress", sLeaveAddress);
	                   editor.putString("sLeaveDutyCarriedOutBy", sLeaveDutyCarriedOutBy);
	                   editor.putString("sLeaveType", sLeaveType);
	                   editor.putString("sStartDate", sStartDate);
	                   editor.putString("sEndDate", sEndDate);
	                   
	                   
	                   // The values are written synchronously before the next screen is started.
	                   editor.commit();
	                   
	                   // The form data is passed only through the preferences written above, not
	                   // through the intent.
	                   Intent intent = new Intent(getActivity(), NewLeaveDetailSubmitActivity.class);
	                   startActivity(intent);
	               } else {
	                   Toast.makeText(getActivity(), "Fill up Correctly", Toast.LENGTH_LONG).show();
	               }
				
			
			}
		});
		
		return rootView;
	}

	public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		
	        @Override
	        public Dialog onCreateDialog(Bundle savedInstanceState) {
	            // Use the current date as the default date in the picker
	            final Calendar calendar = Calendar.getInstance();
	            // The picker opens on today's date.
	            int year = calendar.get(Calendar.YEAR);
	            int month = calendar.get(Calendar.MONTH);
	            int day = calendar.get(Calendar.DAY_OF_MONTH);
			    
	            // Create a new instance of DatePickerDialog and return it
	            return new DatePickerDialog(getActivity(), this, year, month, day);
	        }

	        @Override
	        public void onDateSet(DatePicker view, int year, int month, int day) {
	            // Calendar months are zero-based
	        	populateSetDate(year, month+1, day);
	          
	        }
	        
	        // Method of set date   
	        public void populateSetDate(int year, int month, int day) {
	        		        	          	
	        	  // When dateCheck is neither 1 nor 2 (its initial value is 0), neither date
	        	  // changes.
	        	  if (dateCheck == 1 ) {	        		        		  
	        		  sStartDate = day+"/"+month+"/"+year; 
	  				bStartDate.setText(sStartDate);
	        	  }
	        	  
	        	  if (dateCheck == 2) { 
	        		  
	        		 
	     			 
	        		  sEndDate = day+"/"+month+"/"+year;  
		  				 		  				 
		  				 
		  				bEndDate.setText(sEndDate); 
		  				
	        	  }
	        	         	       
	          }	        
	    
	    }  

}
