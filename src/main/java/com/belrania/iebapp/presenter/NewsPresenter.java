/*
 * Turns the post-content endpoint's JSON into News objects for a list screen hosted in a Fragment.
 * The constructor gives the base Presenter its connection detector, news cache and preference
 * store. The base class then feeds getListObjects either the network reply or the cached body for
 * a page and sends the result to the view. A null result means the body could not be used, and
 * each such case shows a toast.
 */
package com.belrania.iebapp.presenter;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.belrania.iebapp.model.News;
import com.belrania.iebapp.util.CacheManager;
import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.model.ConnectionDetector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsPresenter extends Presenter<News> {

    public static final String NEWS_LIST_API_ENDPOINT = "postContentInfo.jsp";

    public NewsPresenter(View v) {
        super(v, NEWS_LIST_API_ENDPOINT,"newsRequest");
        // The view must be a Fragment. The context taken from it is shared by every helper built
        // below, and the base class's loading methods rely on those helpers being set.
        context = ((Fragment)view).getContext();
        cd = new ConnectionDetector(context);
        cacheManager = new CacheManager(CacheManager.Cache.NEWS_LIST_CACHE, context);
        apiEndPoint = NewsPresenter.NEWS_LIST_API_ENDPOINT;
        preferenceManager = new PreferenceManager(context);
    }

    @Override
    protected ArrayList<News> getListObjects(String JSON) {
        try {
            JSONObject json = new JSONObject(JSON);
            // The result is "1" when the list is built. A missing ResponseCode shows the
            // malformed-data toast, and any other value shows the wrong-parameter toast. Both of
            // those fall through to return null.
            int responseCode = checkResponseCode(json);

            if (responseCode == REQUEST_CODE_SUCCESS) {
                // The page count is pushed to the view first, so it is updated even if building
                // the items fails further down.
                setTotalPageOfListView(json);
                JSONArray jsonArray = json.getJSONArray("ResponseData");
                ArrayList<News> newsList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    News news = new News();
                    // Each element must carry every key read here. A single missing key throws
                    // JSONException, which discards the whole list with a "Failed to connect"
                    // toast.
                    news.setContentPostLink(jsonObject.getString("contentPostLink"));
                    news.setContentPostShare(jsonObject.getString("contentPostShare"));
                    news.setOwnContentFlag(jsonObject.getString("ownContentFlag"));
                    news.setContentOwnerPic(jsonObject.getString("contentOwnerPic"));
                    news.setContentId(jsonObject.getString("contentId"));
                    news.setContentTitle(jsonObject.getString("contentTitle"));
                    news.setContentDesc(jsonObject.getString("contentDesc") + " ");//trailing space appended to the description
                    news.setContentOwnerType(jsonObject.getString("contentOwnerType"));

                    news.setContentCategory(jsonObject.getString("contentCategory"));
                    news.setContentPostPicture(jsonObject.getString("contentPostPicture"));
                    news.setContentOwnerName(jsonObject.getString("contentOwnerName"));
                    news.setContentShortDesc(jsonObject.getString("contentShortDesc"));
                    news.setContentOwnerIEBId(jsonObject.getString("contentOwnerIEBId"));
                    news.setContentOwnerId(jsonObject.getString("contentOwnerId"));
                    // The value read from contentDate is stored as-is through the date-time
                    // setter. No parsing or reformatting happens here.
                    news.setContentDateTime(jsonObject.getString("contentDate"));
                    news.setContentType(jsonObject.getString("contentType"));
                    news.setContentPictureLinkOpt(jsonObject.getString("contentPictureLinkOpt"));
                    news.setContentVideoLinkOpt(jsonObject.getString("contentVideoLinkOpt"));
                    newsList.add(news);
                }
                return newsList;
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
