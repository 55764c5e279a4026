/*
 * Turns the notice endpoint's JSON into Notice objects for a list screen hosted in a Fragment. The
 * constructor wires the connection detector, notice cache and preference store that the base
 * Presenter uses to load pages online or from cache. Both paths hand the body to getListObjects,
 * whose list or null goes to the view.
 */
package com.belrania.iebapp.presenter;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.belrania.iebapp.model.Notice;
import com.belrania.iebapp.util.CacheManager;
import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.model.ConnectionDetector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticePresenter extends Presenter<Notice> {

    private static final String NOTICE_LIST_API_ENDPOINT = "noticeInfo.jsp";

    public NoticePresenter(View v) {
        super(v, NOTICE_LIST_API_ENDPOINT,"noticeRequest");
        // Casting to Fragment means the view must be one. Its context backs every helper created
        // below.
        context = ((Fragment)view).getContext();
        cd = new ConnectionDetector(context);
        cacheManager = new CacheManager(CacheManager.Cache.NOTICE_LIST_CACHE, context);
        apiEndPoint = NoticePresenter.NOTICE_LIST_API_ENDPOINT;
        preferenceManager = new PreferenceManager(context);
    }

    @Override
    protected ArrayList<Notice> getListObjects(String JSON) {
        try {
            JSONObject json = new JSONObject(JSON);
            // "1" builds the list. A missing ResponseCode or any other value shows a toast instead
            // and returns null.
            int responseCode = checkResponseCode(json);

            if (responseCode == REQUEST_CODE_SUCCESS) {
                // TotalPage reaches the view before the items are read, so it is set even if an
                // item later fails.
                setTotalPageOfListView(json);
                JSONArray jsonArray = json.getJSONArray("ResponseData");
                ArrayList<Notice> notices = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Notice notice = new Notice();
                    // All nine keys must exist in every element. Otherwise the JSONException
                    // discards the page and null is returned.
                    notice.setNoticeFileLink(jsonObject.getString("noticeFileLink"));
                    notice.setNoticeOfficeId(jsonObject.getString("noticeOfficeId"));
                    notice.setNoticeDate(jsonObject.getString("noticeDate"));
                    notice.setNoticeShortDesc(jsonObject.getString("noticeShortDesc"));
                    notice.setNoticeDesc(jsonObject.getString("noticeDesc"));
                    notice.setNoticeCategory(jsonObject.getString("noticeCategory"));
                    notice.setNoticeType(jsonObject.getString("noticeType"));
                    notice.setNoticeId(jsonObject.getString("noticeId"));
                    notice.setNoticeTitle(jsonObject.getString("noticeTitle"));
                    notices.add(notice);
                }
                return notices;
            }
            else if (responseCode == MALFORMED_JSON) {
                Toast.makeText(context, "Received JSON data doesn't match what this app expects !!", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(context, "Wrong parameter has been sent with the request !", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Failed to connect", Toast.LENGTH_SHORT).show();
        }
        return null;
    }
}
