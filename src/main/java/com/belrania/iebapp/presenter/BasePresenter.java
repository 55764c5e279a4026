/*
 * Holds the shared state and the response-code check for the presenters. Each subclass passes the
 * endpoint and Volley tag through this constructor, sets the context, connection detector, cache
 * and preference helpers itself, and turns a JSON body into its model through getObject.
 */
package com.belrania.iebapp.presenter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.belrania.iebapp.util.CacheManager;
import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.model.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePresenter<T> {
    protected static final int REQUEST_CODE_FAILURE = 0;
    protected static final int REQUEST_CODE_SUCCESS = 1;
    protected static final int MALFORMED_JSON = 2;
    protected static final int WRONG_PARAMETER = 0;
    protected final String TAG_VOLLEY_REQUEST;
    protected StringRequest stringRequest;
    protected RequestQueue mRequestQueue;
    protected ConnectionDetector cd;
    protected CacheManager cacheManager;
    protected PreferenceManager preferenceManager;
    protected T object;
    protected MemberDetailPresenter.View view;
    protected Context context;
    protected String apiEndPoint;

    public BasePresenter(String apiEndPoint,String TAG_VOLLEY_REQUEST) {
        this.apiEndPoint = apiEndPoint;
        this.TAG_VOLLEY_REQUEST = TAG_VOLLEY_REQUEST;
    }

    /**
     * Maps the server's ResponseCode string to a local code. A missing key gives MALFORMED_JSON
     * (2), exactly "1" gives REQUEST_CODE_SUCCESS, and any other value, such as "0" or even "2",
     * gives REQUEST_CODE_FAILURE (0).
     */
    protected int checkResponseCode(JSONObject jsonObject){
        String JSON_RESPONSE_CODE_KEY = "ResponseCode";
        String responseCode;
        try {
            responseCode = jsonObject.getString(JSON_RESPONSE_CODE_KEY);
        } catch (JSONException e) {
            responseCode = null;
            e.printStackTrace();
        }
        if(responseCode==null){
            return MALFORMED_JSON;
        }
        if(responseCode.equals(Integer.toString(REQUEST_CODE_SUCCESS))){
            return REQUEST_CODE_SUCCESS;
        }else {
            return REQUEST_CODE_FAILURE;
        }
    }
    protected abstract T getObject(String objectDataJSON);
}
