package com.belrania.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrania.iebapp.R;
import com.belrania.iebapp.model.Notice;

import java.util.List;

/**
 * Notice rows: title, date and short description. A row with a file link opens it in the browser.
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

        final String fileLink = notice.getNoticeFileLink();
        if (fileLink != null && fileLink.length() > 0) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fileLink)));
                }
            });
        } else {
            convertView.setOnClickListener(null);
        }
        return convertView;
    }
}
