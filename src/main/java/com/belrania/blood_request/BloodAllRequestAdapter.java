/*
 * Binds blood request records to list rows, colouring each row's blood group circle and call
 * button by blood type, and opens a detail dialog when a row is tapped. getView reuses a recycled
 * row when one is given and then rebinds every field and listener, so no state from an earlier
 * item survives. getBloodGroupColor turns the raw blood type into a colour that both drawables
 * receive. The row's call icon and the dialog's call button each fire a dial intent with the
 * request's mobile number.
 */
package com.belrania.blood_request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrania.iebapp.R;
import com.belrania.iebapp.model.BloodAllRequest;

import java.util.List;

public class BloodAllRequestAdapter  extends ArrayAdapter<BloodAllRequest> {

    /**
     * Kept so the row's call icon can start the dial activity. bloodTextLayout is overwritten on
     * every getView, so it only ever holds the layout of the row bound last.
     */
    Context context;
    RelativeLayout bloodTextLayout;

    /**
     * The resource id goes only to the superclass; getView inflates its own layout instead.
     */
    public BloodAllRequestAdapter(Context context, int resource, List<BloodAllRequest> objects) {
        super(context, resource, objects);
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast requires the adapter to be built with an Activity context; any other
            // Context throws ClassCastException here.
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.blood_request_list_item, parent, false);
        }
        TextView locationView = (TextView) convertView.findViewById(R.id.list_location);
        TextView nameView = (TextView) convertView.findViewById(R.id.list_name);
        TextView bloodTypeView = (TextView) convertView.findViewById(R.id.blood_group);
        TextView numberView = (TextView) convertView.findViewById(R.id.list_number);
        bloodTextLayout = (RelativeLayout) convertView.findViewById(R.id.bloodLayout);
        final BloodAllRequest currentBloodAllRequest = getItem(position);

        // The color lookup uses the raw blood type, before spaces are removed below. A type
        // such as "A +" takes the default color while being shown as "A+".
        int bloodGroupColor = getBloodGroupColor(currentBloodAllRequest.getBloodType());

        ImageView imageView = (ImageView) convertView.findViewById(R.id.make_call);

        // Tint the first state drawable of the call button with the blood group color
        StateListDrawable stateListDrawable = (StateListDrawable) imageView.getBackground().mutate();

        // The constant state exposes the per-state drawables. Index 0 is the first state declared
        // in the selector, and the cast below requires that entry to be a shape, so a
        // GradientDrawable.
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();

        Drawable[] children = drawableContainerState.getChildren();

        GradientDrawable callButtonBackground = (GradientDrawable) children[0];



        // The colour is set on every bind because a recycled row keeps the colour of the item it
        // showed before.
        callButtonBackground.setColor(bloodGroupColor);
        Log.d("Devlog",imageView.getBackground()+"");

        nameView.setText(currentBloodAllRequest.getMemberName());
        numberView.setText(currentBloodAllRequest.getBloodRequestMobileNumber());
        // Only the "%20" escape is turned back into a space, so "Main%20Road" shows as "Main
        // Road"; other escapes stay as they are.
        locationView.setText(currentBloodAllRequest.getBloodRequestAddress().replace("%20", " "));
        // Spaces are removed for display only, so a stored "AB +" shows as "AB+".
        bloodTypeView.setText(currentBloodAllRequest.getBloodType().replace(" ", ""));


        // The listener is set again on every bind, so a recycled row dials the number of the item
        // it now shows, captured in the final local.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves the user to
                // place the call.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + currentBloodAllRequest.getBloodRequestMobileNumber()));
                context.startActivity(callIntent);
            }
        });

        // mutate() gives this row its own drawable state, so setting the colour does not recolour
        // other rows that share the background resource.
        GradientDrawable bloodGroupCircle = (GradientDrawable) bloodTextLayout.getBackground().mutate();


        bloodGroupCircle.setColor(bloodGroupColor);

        convertView.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog and a new layout are built on each tap; nothing is cached between
                // taps.
                final AlertDialog alertDialog=new AlertDialog.Builder((Activity) getContext()).create();
                LayoutInflater factory = ((Activity) getContext()).getLayoutInflater();
                // The layout is inflated with a null parent because the dialog window becomes its
                // container in setView.
                final View dialogLayout = factory.inflate(R.layout.blood_item_dialog, null);
                // The transparent window background lets the shape drawn by the dialog layout show
                // without the default frame behind it.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



                TextView tv_patient_address,tv_patient_name,tv_patient_blood_group,tv_patient_number,tv_requester,tv_requester_designation;
                Button btn_call;

                tv_patient_address = (TextView)dialogLayout.findViewById(R.id.tv_patient_address);
                tv_patient_name=(TextView)dialogLayout.findViewById(R.id.tv_patient_name);
                tv_patient_blood_group=(TextView)dialogLayout.findViewById(R.id.tv_patient_blood_group);
                tv_patient_number=(TextView)dialogLayout.findViewById(R.id.tv_patient_mobile);
                tv_requester=(TextView)dialogLayout.findViewById(R.id.tv_requester);
                tv_requester_designation=(TextView)dialogLayout.findViewById(R.id.tv_requester_designation);
                btn_call=(Button)dialogLayout.findViewById(R.id.btn_call);


                tv_patient_name.setText("Patient:"+ currentBloodAllRequest.getBloodRequestName());
                // Unlike the row, the dialog shows the blood type as stored, spaces included.
                tv_patient_blood_group.setText("Blood Group:"+ currentBloodAllRequest.getBloodType());
                tv_patient_address.setText("Address:"+ currentBloodAllRequest.getBloodRequestAddress().replace("%20"," "));
                tv_patient_number.setText("Phone number:"+currentBloodAllRequest.getBloodRequestMobileNumber());
                tv_requester.setText("Requested By:"+ currentBloodAllRequest.getMemberName());
                tv_requester_designation.setText("Requester's Designation:"+ currentBloodAllRequest.getMemberType());

                btn_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getContext() returns the same context the constructor stored, so this
                        // dials exactly as the row's call icon does.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + currentBloodAllRequest.getBloodRequestMobileNumber()));
                        ((Activity) getContext()).startActivity(callIntent);
                    }
                });


                alertDialog.setView(dialogLayout);
                alertDialog.show();
            }
        });

        return convertView;
    }


    /**
     * Matching is exact and case-sensitive, so "ab+" or "A +" falls to blood_default. A null type
     * throws NullPointerException, since a String switch calls hashCode.
     */
    private int getBloodGroupColor(String bloodType) {
        int colorResourceId;
        switch (bloodType) {
            case "O-":
                colorResourceId = R.color.Oneg;
                break;
            case "O+":
                colorResourceId = R.color.Opos;
                break;
            case "A+":
                colorResourceId = R.color.Apos;
                break;
            case "A-":
                colorResourceId = R.color.Aneg;
                break;
            case "B+":
                colorResourceId = R.color.Bpos;
                break;
            case "B-":
                colorResourceId = R.color.Bneg;
                break;
            case "AB+":
                colorResourceId = R.color.ABpos;
                break;
            case "AB-":
                colorResourceId = R.color.ABneg;
                break;
            default:
                colorResourceId = R.color.blood_default;
                break;
        }
        // ContextCompat resolves the colour resource the same way on old and new API levels.
        return ContextCompat.getColor(getContext(), colorResourceId);
    }
}
