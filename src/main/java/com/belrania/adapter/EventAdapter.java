package com.belrania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrania.iebapp.R;
import com.belrania.model.EventObj;

import java.util.List;

/**
 * Event rows, in the same row layout as notices: title, date and short description.
 */
public class EventAdapter extends ArrayAdapter<EventObj> {
    private int resource;

    public EventAdapter(Context context, int resource, List<EventObj> events) {
        super(context, resource, events);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        EventObj event = getItem(position);
        ((TextView) convertView.findViewById(R.id.notice_title)).setText(event.getTitle());
        ((TextView) convertView.findViewById(R.id.notice_date)).setText(event.getDate());
        ((TextView) convertView.findViewById(R.id.notice_desc)).setText(event.getShortDesc());
        return convertView;
    }
}
