/*
 * Binds each Rating to a rating_item row. getView reuses convertView when one is given and
 * inflates a new row otherwise. It then shades the row by position and copies the Rating's fields
 * into the row's text views. The adapter works over the caller's own list, so callers add items to
 * that list and then call notifyDataSetChanged.
 */
package com.belrania.iebapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RatingAdapter} is an {@link ArrayAdapter} that can provide the layout for each list
 */
public class RatingAdapter extends ArrayAdapter<Rating> {

    /**
     * Kept alongside the list passed to ArrayAdapter; getView reads items through getItem instead.
     */
    private final List<Rating> ratings;
    private Context appContext;
    private Activity context;


    public RatingAdapter(Activity context, ArrayList<Rating> ratings) {
        super(context, 0, ratings);
        this.context=context;
        this.ratings=ratings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Get the current Rating
        Rating currentRating = getItem(position);

        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(R.layout.rating_item, parent, false);
        }

        // Alternate row background colors

        if (position % 2 == 1) {
            listItemView.setBackgroundColor(Color.WHITE);
        } else {
            listItemView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }

        TextView name = (TextView) listItemView.findViewById(R.id.rating_name);
        TextView score= (TextView) listItemView.findViewById(R.id.rating_score);
        TextView count = (TextView) listItemView.findViewById(R.id.rating_count);

        TextView designationTextView = (TextView) listItemView.findViewById(R.id.rating_designation);
        TextView unitTextView = (TextView) listItemView.findViewById(R.id.rating_unit);
        TextView uploadCountTextView = (TextView) listItemView.findViewById(R.id.rating_content_upload_count);
        TextView bloodDonationCountTextView = (TextView) listItemView.findViewById(R.id.rating_blood_donation_count);



        name.setText(currentRating.getName());
        // Appending "" turns the value into a String before it reaches setText.
        score.setText(currentRating.getTotalPoint()+"");
        count.setText(currentRating.getNoOfContentsShared());
        designationTextView.setText(currentRating.getDesignation());
        unitTextView.setText(currentRating.getUnit());
        uploadCountTextView.setText(currentRating.getUploadCount());
        bloodDonationCountTextView.setText(currentRating.getBloodDonationCount());

        return listItemView;
    }

}
