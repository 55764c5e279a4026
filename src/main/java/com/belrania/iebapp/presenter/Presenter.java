/*
 * Shared loading logic for paged list screens. updateListViewWithPageNo sends a network POST when
 * connected, or reads the cached body for that page when not. Both paths end in
 * updateListViewFromJSON, which asks the subclass's getListObjects for items and hands them to the
 * View. Subclasses must assign context, cd, cacheManager and preferenceManager in their
 * constructors before any page is loaded. Every request carries the presenter's tag, so
 * cancelCurrentVolleyRequest can drop the pending ones.
 */
package com.belrania.iebapp.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belrania.iebapp.SingletonVolley;
import com.belrania.iebapp.model.Model;
import com.belrania.iebapp.util.CacheManager;
import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.iebapp.util.RequestParamKey;
import com.belrania.model.ConnectionDetector;
import com.belrania.model.PublicVariableLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Presenter <T extends Model> {

    /**
     * These are the results checkResponseCode returns. Only REQUEST_CODE_SUCCESS is matched
     * against the server, and it is compared as the string "1".
     */
    protected static final int REQUEST_CODE_FAILURE = 0;
    protected static final int REQUEST_CODE_SUCCESS = 1;
    protected static final int MALFORMED_JSON = 2;
    /**
     * The tag is set by each subclass and attached to every request, so cancelAll drops only the
     * requests that carry it.
     */
    protected final String TAG_VOLLEY_REQUEST;

    protected View view;
    protected Context context;
    protected ConnectionDetector cd;
    protected CacheManager cacheManager;
    protected String apiEndPoint;

    protected PreferenceManager preferenceManager;

    protected RequestQueue mRequestQueue;
    protected StringRequest stringRequest;

    public Presenter(View view, String apiEndPoint, String tag) {
        this.view = view;
        this.apiEndPoint = apiEndPoint;
        this.TAG_VOLLEY_REQUEST = tag;
    }

    /**
     * mRequestQueue is assigned only when a network request is made; before that there is nothing
     * to cancel.
     */
    public void cancelCurrentVolleyRequest(){
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(TAG_VOLLEY_REQUEST);
    }

    public void updateListViewWithPageNo(final int pageNo, final String filter) {
        if (cd.isConnectingToInternet()) {
            updateListViewWithDataFromInternet(pageNo, filter);
        } else {
            updateListViewFromCache(pageNo);
        }
    }

    protected int checkResponseCode(JSONObject json) {
        String responseCodeReceived = null;
        try {
            // A missing ResponseCode throws here and leaves the value null, which maps to
            // MALFORMED_JSON. Any value other than "1", such as "0" or "3", maps to
            // REQUEST_CODE_FAILURE.
            responseCodeReceived = json.getString("ResponseCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (responseCodeReceived == null) {
            return MALFORMED_JSON;
        } else if (responseCodeReceived.equals(Integer.toString(REQUEST_CODE_SUCCESS))) {
            return REQUEST_CODE_SUCCESS;
        } else {
            return REQUEST_CODE_FAILURE;
        }
    }

    protected void updateListViewWithDataFromInternet(final int pageNo, final String filter) {
        // The URL is the shared base URL plus the subclass endpoint. The reply arrives later
        // through Volley's listeners, so the view is updated only after this method has returned.
        stringRequest = new StringRequest(Request.Method.POST, PublicVariableLink.baseURL + apiEndPoint,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                ArrayList list = updateListViewFromJSON(response);

                // Only unfiltered pages are cached, keyed by page number, because offline reads
                // look up by page alone. A body that gave no list (a failure ResponseCode or an
                // unreadable body) is not cached.
                if (list != null && TextUtils.isEmpty(filter))
                    cacheManager.writeToCache(Integer.toString(pageNo), response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Error while making the request", Toast.LENGTH_SHORT).show();
                Log.d("ResponseFinal=", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put(RequestParamKey.KEY.getKey(), preferenceManager.getKey());
                params.put(RequestParamKey.MEMBER_ID.getKey(), preferenceManager.getMemberId());
                params.put(RequestParamKey.PASSWORD.getKey(), preferenceManager.getPassword());
                // filter must not be null, since replaceAll is called on it. Encoded spaces become
                // real spaces, so "civil%20eng" is sent as "civil eng".
                params.put(RequestParamKey.FILTER.getKey(), filter.replaceAll("%20", " "));
                params.put(RequestParamKey.CURRENT_PAGE.getKey(), Integer.toString(pageNo));
                return params;
            }
        };
        stringRequest.setTag(TAG_VOLLEY_REQUEST);
        // The queue is kept in a field so that cancelCurrentVolleyRequest can reach it later.
        mRequestQueue = SingletonVolley.getInstance(context).getRequestQueue();
        mRequestQueue.add(stringRequest);
    }

    protected void updateListViewFromCache(final int pageNo) {
        String cachedResponse = cacheManager.readFromCache(Integer.toString(pageNo));
        // The view is updated even on a cache miss, receiving null, before the toast is shown.
        updateListViewFromJSON(cachedResponse);
        if (cachedResponse == null)
            Toast.makeText(context, "Cant read from cache!", Toast.LENGTH_SHORT).show();
    }

    protected ArrayList updateListViewFromJSON(String response) {
        ArrayList list = null;
        if (response != null)
            list = getListObjects(response);
        // This is called with null when the body is absent or did not parse, so View
        // implementations must accept a null list.
        view.updateListView(list);
        return list;
    }

    public void setTotalPageOfListView(JSONObject json) {
        try {
            // A missing or non-integer TotalPage is only logged, and the view's page count is left
            // unchanged.
            int totalPage = json.getInt("TotalPage");
            view.setTotalPage(totalPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected ArrayList<T> getListObjects(String response) {
        return null;
    }

    public interface View<T> {
        void updateListView(ArrayList<T> list);
        void setTotalPage(int totalPage);
    }

}
