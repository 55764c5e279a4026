/*
 * Shows the user's blood requests with patient details, a coloured blood-group circle and donor
 * actions. When a request already has donors, the first button shows the donor count and opens a
 * dialog listing them, and the second button is shown. When a request has no donors, only the
 * first button is shown, labelled "Select donors". Both assign buttons go through addDonorEvent,
 * which starts BloodDonorAssign for a result.
 */
package com.belrania.my_blood_request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrania.donor.DonorAdapter;
import com.belrania.iebapp.BloodDonorAssign;
import com.belrania.iebapp.MainActivity;
import com.belrania.iebapp.R;
import com.belrania.iebapp.model.BloodDonor;
import com.belrania.iebapp.model.BloodMyHistoryBaseModel;
import com.belrania.iebapp.model.BloodMyRequestHistoryModel;

import java.util.ArrayList;
import java.util.List;

public class MyBloodRequestAdapter<T extends BloodMyHistoryBaseModel> extends ArrayAdapter<T> {
    Context context;

    public MyBloodRequestAdapter(Context context, int resource, List<T> requestList) {
        super(context,resource,requestList);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.my_blood_request_list_item, parent, false);
        }

        TextView listLocation = (TextView) convertView.findViewById(R.id.list_location);
        TextView listName = (TextView) convertView.findViewById(R.id.list_name);
        TextView listBloodGroup = (TextView) convertView.findViewById(R.id.blood_group);
        TextView listPhoneNumber = (TextView) convertView.findViewById(R.id.list_number);

        Button btnAssignDonors = (Button) convertView.findViewById(R.id.btn_assign_donors);
        final Button btnAssignMoreDonors = (Button) convertView.findViewById(R.id.btn_assign_more_donors);

        // Every item must be a BloodMyRequestHistoryModel with a non-null donor list, because both
        // are used without checks.
        final BloodMyRequestHistoryModel currentRequest = (BloodMyRequestHistoryModel)getItem(position);

        // With 3 donors, the first button reads "3 Donors" and the second button is shown. With 0
        // donors, the first button reads "Select donors" and the second is hidden.
        if (currentRequest.getBloodDonorList().size() > 0) {
            btnAssignMoreDonors.setVisibility(View.VISIBLE);
            btnAssignDonors.setText(currentRequest.getBloodDonorList().size() + " Donors");
            // Listeners are replaced on every bind, so a recycled row always acts on its current
            // request.
            btnAssignDonors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // A new dialog and view are built on each tap, and the exit image cancels that
                  // dialog.
                  final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                  // The view is inflated with no parent because the dialog becomes its container
                  // through setView.
                  View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.blood_donor_list_dialog,null);
                  final ListView listView = (ListView)dialogView.findViewById(R.id.listview_donors);


                  ImageView exitBtn = (ImageView) dialogView.findViewById(R.id.donor_exit);
                  exitBtn.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick (View v){
                          alertDialog.cancel();
                      }
                  });

                  ArrayList<BloodDonor>bloodDonors = currentRequest.getBloodDonorList();
                  // The donor adapter is given the model's own donor list.
                  DonorAdapter donorAdapter = new DonorAdapter(context,R.layout.donor_item,bloodDonors);
                  listView.setAdapter(donorAdapter);
                  donorAdapter.notifyDataSetChanged();

                  alertDialog.setView(dialogView);
                  alertDialog.show();
                }
            });
            btnAssignMoreDonors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        addDonorEvent(view, currentRequest, position);
                }
            });
        }
        else {
            // Visibility is set in both branches, so a recycled row that once had donors does not
            // keep the second button visible.
            btnAssignMoreDonors.setVisibility(View.GONE);
            btnAssignDonors.setText("Select donors");
            btnAssignDonors.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        addDonorEvent(view, currentRequest, position);
                }
            });
        }

        listName.setText("Patient:"+currentRequest.getBloodRequestName());

        listPhoneNumber.setText(currentRequest.getBloodRequestMobileNumber());
        listLocation.setText(currentRequest.getBloodRequestAddress().replace("%20"," "));

        listBloodGroup.setText(currentRequest.getBloodType());
        GradientDrawable bloodGroupCircle = (GradientDrawable) listBloodGroup.getBackground().mutate();
        int bloodGroupColor = getBloodGroupColor(currentRequest.getBloodType());
        bloodGroupCircle.setColor(bloodGroupColor);

        return convertView;
    }

    /**
     * Passes the request id under "checkDonors" and the row index under "viewPosition". The reply
     * comes back to the hosting Activity's onActivityResult with BLOOD_DONOR_ASSIGN_REQUEST.
     */
    private void addDonorEvent(View view, BloodMyRequestHistoryModel currentRequest, int position){
        Intent intent = new Intent(getContext(), BloodDonorAssign.class);
        intent.putExtra("checkDonors", currentRequest.getBloodRequestId());
        intent.putExtra("viewPosition", position);
        ((Activity)getContext()).startActivityForResult(intent,MainActivity.BLOOD_DONOR_ASSIGN_REQUEST);
    }

    /**
     * Uses the same exact-label mapping as the donation adapter, with blood_default for any other
     * label.
     */
    private int getBloodGroupColor(String bloodGroup){
        int colorResourceId;

        switch (bloodGroup){

            case "O -":
                colorResourceId = R.color.Oneg;
                break;
            case "O +":
                colorResourceId = R.color.Opos;
                break;
            case "A +":
                colorResourceId = R.color.Apos;
                break;
            case "A -":
                colorResourceId = R.color.Aneg;
                break;
            case "B +":
                colorResourceId = R.color.Bpos;
                break;
            case "B -":
                colorResourceId = R.color.Bneg;
                break;

            case "AB +":
                colorResourceId = R.color.ABpos;
                break;
            case "AB -":
                colorResourceId = R.color.ABneg;
                break;
            default:
                colorResourceId = R.color.blood_default;
                break;
        }
        return ContextCompat.getColor(getContext(),colorResourceId);
    }
}
