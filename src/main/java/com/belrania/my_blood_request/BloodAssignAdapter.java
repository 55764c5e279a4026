/*
 * Shows members as selectable rows with name, division, mobile number, picture and a checkbox, and
 * records which ones are picked. A tap on a row toggles the member's own checked flag and adds or
 * removes its id in the markedMemberIds set, which the caller passes in. markAll and unmarkAll
 * tick the checkboxes of attached rows by walking a fixed view tree and set isMarkAll, which
 * getView uses to show every row as checked. Neither method changes markedMemberIds or the
 * members' flags.
 */
package com.belrania.my_blood_request;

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
import com.belrania.iebapp.model.Member;
import com.belrania.model.RoundedImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BloodAssignAdapter extends ArrayAdapter<Member> {
    private static final String TAG = "ContactsAdapter";

    private Activity context;
    private Context appContext;
    /**
     * Holds the same list given to the ArrayAdapter constructor.
     */
    private final List<Member> members;

    /**
     * Owned by the caller. The adapter only adds or removes member ids here.
     */
    private HashSet<String> markedMemberIds;
    /**
     * While true, getView shows every row as checked, whatever each member's flag says. Any row
     * tap clears it.
     */
    private boolean isMarkAll;

    public BloodAssignAdapter(Activity context, Context appContext,
                              ArrayList<Member> members, HashSet<String> markedMemberIds) {
        super(context, 0, members);
        this.context = context;
        this.appContext = appContext;
        this.members = members;
        this.markedMemberIds = markedMemberIds;
        isMarkAll = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Member currentMember = getItem(position);
        View listItemView = convertView;

        // Recycled rows are reused, so every view below is rebound for each position.
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.sms_list_item, parent, false);
        }

        TextView contactNameView = (TextView) listItemView.findViewById(R.id.contact_name);
        TextView contactDesignationView = (TextView) listItemView.findViewById(R.id.contact_designation);
        TextView contactStatusView = (TextView) listItemView.findViewById(R.id.contact_status);
        RoundedImageView contactPicView = (RoundedImageView) listItemView.findViewById(R.id.contact_pic);

        contactNameView.setText(currentMember.getName());
        contactDesignationView.setText(currentMember.getDivisionFullName());
        contactStatusView.setText(currentMember.getMobile());
        // Picasso loads the picture in the background into this row's image view.
        Picasso.with(context).load(currentMember.getPicture()).into(contactPicView);

        CheckBox contactCheckView = (CheckBox)listItemView.findViewById(R.id.contact_check);

        // isMarkAll wins over the member's flag, and both branches set the box, so a recycled row
        // never keeps a stale state.
        if(isMarkAll){
            contactCheckView.setChecked(true);
        }else if(currentMember.isChecked()){
            contactCheckView.setChecked(true);
        }else{
            contactCheckView.setChecked(false);
        }
        // A new listener is bound on each call, so a recycled row acts on the member now at this
        // position.
        listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMarkAll = false;
                CheckBox checkboxDrop = (CheckBox) v.findViewById(R.id.contact_check);
                // Toggle example: a checked row becomes unchecked, its member flag becomes false,
                // and its id leaves markedMemberIds. An unchecked row does the opposite.
                if (checkboxDrop.isChecked()) { // already checked
                    checkboxDrop.setChecked(false);
                    currentMember.setChecked(false);
                    markedMemberIds.remove(currentMember.getId());
                } else {
                    checkboxDrop.setChecked(true);
                    currentMember.setChecked(true);
                    markedMemberIds.add(currentMember.getId());
                }
                BloodAssignAdapter.this.notifyDataSetChanged();

            }
        });
        return listItemView;
    }

    /**
     * Only attached rows are counted by getChildCount. Rows scrolled into view later pick up the
     * checked state from isMarkAll in getView. The nested cast path must match the sms_list_item
     * layout, or the casts throw ClassCastException.
     */
    public void markAll(ListView listViewFilter){

        int size = listViewFilter.getChildCount();
        for(int i=0; i<size; i++){
            LinearLayout layout1 = (LinearLayout) listViewFilter.getChildAt(i);
            LinearLayout layout2 = (LinearLayout) layout1.getChildAt(0);
            LinearLayout layout3 = (LinearLayout) layout2.getChildAt(0);
            LinearLayout layout4 = (LinearLayout) layout3.getChildAt(1);
            CheckBox checkbox = (CheckBox) ((RelativeLayout) layout4.getChildAt(0)).getChildAt(1);
            checkbox.setChecked(true);
        }

        isMarkAll = true;
    }

    /**
     * Uses the same view walk as markAll but unticks the boxes. Member flags and markedMemberIds
     * are left unchanged, so getView shows the stored choices again.
     */
    public void unmarkAll(ListView listViewFilter){

        int size = listViewFilter.getChildCount();
        for(int i=0; i<size; i++){
            LinearLayout layout1 = (LinearLayout) listViewFilter.getChildAt(i);
            LinearLayout layout2 = (LinearLayout) layout1.getChildAt(0);
            LinearLayout layout3 = (LinearLayout) layout2.getChildAt(0);
            LinearLayout layout4 = (LinearLayout) layout3.getChildAt(1);
            CheckBox checkbox = (CheckBox) ((RelativeLayout) layout4.getChildAt(0)).getChildAt(1);
            checkbox.setChecked(false);
        }

        isMarkAll = false;
    }


}
