/*
 * Shows employees as checkable rows and keeps a caller-owned set holding the mobile numbers of the
 * checked ones. A row tap flips the check box, the item's checked flag and the number's membership
 * in the set together, then refreshes the list. markAll and unmarkAll tick or clear the boxes
 * currently on screen and set a list-wide flag, and getView lets that flag override each item's
 * own flag while binding.
 */
package com.belrania.contacts;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belrania.iebapp.R;
import com.belrania.model.EmployeeObj;
import com.belrania.model.RoundedImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContactsAdapter extends ArrayAdapter<EmployeeObj> {

    private static final String TAG = ContactsAdapter.class.getSimpleName();
    private final List<EmployeeObj> employeeObjs;
    /**
     * Held by reference, so the caller sees each add and remove. Two employees with the same
     * number share one entry: check both, uncheck one, and the number is gone while the other row
     * stays checked.
     */
    private HashSet<String> mobileNumbers;
    private Activity context;
    /**
     * While true, getView shows every row as checked whatever the item's own flag says.
     */
    private boolean isMarkAll;
    private Context appContext;

    public ContactsAdapter(Activity context,Context applicationContext, ArrayList<EmployeeObj> employeeObjList, HashSet<String> mobileNumbers) {
        super(context, 0, employeeObjList);
        this.context = context;
        this.appContext = applicationContext;
        this.employeeObjs = employeeObjList;
        this.mobileNumbers = mobileNumbers;
        this.isMarkAll = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EmployeeObj currentEmployee = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.sms_list_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.contact_name);
        TextView designation = (TextView) convertView.findViewById(R.id.contact_designation);
        TextView status = (TextView) convertView.findViewById(R.id.contact_status);
        RoundedImageView picture = (RoundedImageView) convertView.findViewById(R.id.contact_pic);
        name.setText(currentEmployee.getEmployeeName());
        designation.setText(currentEmployee.getEmployeeDesignation());
        status.setText(currentEmployee.getEmployeeMobileNumber());
        // Picasso loads the picture asynchronously, tied to the Activity's lifecycle.
        Picasso.with(context).load(currentEmployee.getImagePath()).into(picture);
        CheckBox mark = (CheckBox) convertView.findViewById(R.id.contact_check);
        // The explicit false branch is needed because a recycled row keeps the box state of its
        // previous item.
        if (isMarkAll) {
            mark.setChecked(true);
        }
        else if(currentEmployee.isChecked()){
            mark.setChecked(true);
        }else {
            mark.setChecked(false);
        }


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap leaves mark-all mode, so the refresh below rebinds rows from their own
                // flags. Rows that were only ticked by markAll then show unchecked.
                isMarkAll = false;
                CheckBox mark = (CheckBox) v.findViewById(R.id.contact_check);
                // The toggle follows the box as displayed, not the item's flag.
                if(mark.isChecked()){
                    mark.setChecked(false);
                    currentEmployee.setChecked(false);
                    mobileNumbers.remove(currentEmployee.getEmployeeMobileNumber());
                }

                else {
                    mark.setChecked(true);
                    currentEmployee.setChecked(true);
                    mobileNumbers.add(currentEmployee.getEmployeeMobileNumber());
                }
                // Rebinds the visible rows so they reflect the cleared mark-all flag and the new
                // item state.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Walks only the row views attached to the ListView, along a fixed chain of child indexes. The
     * casts must match the nesting in sms_list_item, or they throw ClassCastException. Rows bound
     * later are checked through isMarkAll, and the number set is not changed here.
     */
    public void markAll(ListView listView){
        for (int i=0;i<listView.getChildCount();i++){
            LinearLayout myLinearLayout =(LinearLayout) listView.getChildAt(i);
            LinearLayout temp = (LinearLayout) myLinearLayout.getChildAt(0);
            LinearLayout temp1 = (LinearLayout) temp.getChildAt(0);
            LinearLayout temp2 = (LinearLayout) temp1.getChildAt(1);
            RelativeLayout temp3 = (RelativeLayout) temp2.getChildAt(0);
            CheckBox mark = (CheckBox) temp3.getChildAt(1);
            mark.setChecked(true);
        }
        isMarkAll=true;
    }


    /**
     * Mirrors markAll. Once the flag is false, later binds take each row's state from the item's
     * own flag.
     */
    public void unmarkAll(ListView listView){
        for (int i=0;i<listView.getChildCount();i++){
            LinearLayout myLinearLayout =(LinearLayout) listView.getChildAt(i);
            LinearLayout temp = (LinearLayout) myLinearLayout.getChildAt(0);
            LinearLayout temp1 = (LinearLayout) temp.getChildAt(0);
            LinearLayout temp2 = (LinearLayout) temp1.getChildAt(1);
            RelativeLayout temp3 = (RelativeLayout) temp2.getChildAt(0);
            CheckBox mark = (CheckBox) temp3.getChildAt(1);
            mark.setChecked(false);
        }
        isMarkAll=false;
    }


}
