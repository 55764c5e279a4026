/*
 * Shows donation history rows in the layout shared with request rows. It hides both assign buttons
 * and fills in patient name, phone number, address and blood group. getView picks the colour of
 * the blood-group circle through getBloodGroupColor, which maps the group label to a colour
 * resource.
 */
package com.belrania.my_blood_request;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belrania.iebapp.R;
import com.belrania.iebapp.model.BloodMyDonationModel;
import com.belrania.iebapp.model.BloodMyHistoryBaseModel;

import java.util.List;

public class MyBloodDonationAdapter<T extends BloodMyHistoryBaseModel> extends ArrayAdapter<T> {
    Context context;

    public MyBloodDonationAdapter(Context context, int resource, List<T> donationList) {
        super(context, resource, donationList);
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The adapter's context must be an Activity because of this cast.
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(
                    R.layout.my_blood_request_list_item, parent, false);
        }

        TextView listLocation = (TextView) convertView.findViewById(R.id.list_location);
        TextView listName = (TextView) convertView.findViewById(R.id.list_name);
        TextView listBloodGroup = (TextView) convertView.findViewById(R.id.blood_group);
        TextView listPhoneNumber = (TextView) convertView.findViewById(R.id.list_number);

        Button btnAssignDonors = (Button) convertView.findViewById(R.id.btn_assign_donors);
        View btnAssignMoreDonorsLayout = convertView.findViewById(R.id.btn_assign_more_donors);

        final BloodMyDonationModel currentRequest = (BloodMyDonationModel) getItem(position);
        // The shared row layout holds assign buttons that only apply to requests, so they are
        // hidden for every donation row.
        btnAssignDonors.setVisibility(View.GONE);
        btnAssignMoreDonorsLayout.setVisibility(View.GONE);

        listName.setText("Patient:" + currentRequest.getBloodRequestName());

        listPhoneNumber.setText(currentRequest.getBloodRequestMobileNumber());
        // Only the "%20" sequence is turned back into a space, so "Main%20Road" becomes "Main
        // Road".
        listLocation.setText(currentRequest.getBloodRequestAddress().replace("%20", " "));

        listBloodGroup.setText(currentRequest.getBloodType());
        // mutate gives this view its own drawable state, so colouring one circle does not recolour
        // the others that share the background.
        GradientDrawable bloodGroupCircle = (GradientDrawable) listBloodGroup.getBackground().mutate();
        int bloodGroupColor = getBloodGroupColor(currentRequest.getBloodType());
        bloodGroupCircle.setColor(bloodGroupColor);

        return convertView;
    }

    /**
     * The labels must match exactly, with a space before the sign. For example, "A+" falls to
     * blood_default. A null label makes the switch throw NullPointerException.
     */
    private int getBloodGroupColor(String bloodGroup) {
        int colorResourceId;

        switch (bloodGroup) {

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
        return ContextCompat.getColor(getContext(), colorResourceId);
    }
}
