package com.belrania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrania.iebapp.R;
import com.belrania.iebapp.model.Notice;

import java.util.List;

/**
 * Notice rows: title, date and short description.
 */
public class NoticeAdapter extends ArrayAdapter<Notice> {
    private int resource;

    public NoticeAdapter(Context context, int resource, List<Notice> notices) {
        super(context, resource, notices);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Notice notice = getItem(position);
        ((TextView) convertView.findViewById(R.id.notice_title)).setText(notice.getNoticeTitle());
        ((TextView) convertView.findViewById(R.id.notice_date)).setText(notice.getNoticeDate());
        ((TextView) convertView.findViewById(R.id.notice_desc)).setText(notice.getNoticeShortDesc());
        return convertView;
    }
}
