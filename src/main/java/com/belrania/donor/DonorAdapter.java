/*
 * Binds blood donor records to list rows, with one text view for the donor's name and a second
 * that receives the donor's ID value. The inflate cast requires an Activity context.
 */
package com.belrania.donor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrania.iebapp.R;
import com.belrania.iebapp.model.BloodDonor;

import java.util.List;

public class DonorAdapter extends ArrayAdapter<BloodDonor> {
    Context context;

    public DonorAdapter(Context context, int resource, List<BloodDonor> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no recycled row to reuse; both texts are set on every
            // call, so a recycled row never shows stale values.
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.donor_item, parent, false);
        }
        BloodDonor bloodDonor = getItem(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.donor_name);
        TextView designationView = (TextView) convertView.findViewById(R.id.donor_designation);
        nameView.setText(bloodDonor.getDonarName());
        designationView.setText(bloodDonor.getDonarIEBId());
        return convertView;
    }
}
