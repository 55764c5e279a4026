/*
 * Shared constructor for the history list presenters. It requires a Fragment view, forwards the
 * endpoint and Volley tag to Presenter, and chooses the cache from the endpoint string.
 */
package com.belrania.iebapp.presenter;

import android.support.v4.app.Fragment;

import com.belrania.iebapp.model.BloodMyHistoryBaseModel;
import com.belrania.iebapp.util.CacheManager;
import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.model.ConnectionDetector;

public abstract class BloodMyHistoryBasePresenter<T extends BloodMyHistoryBaseModel> extends Presenter<T>  {

    public static final String BLOOD_MY_REQUEST_LIST_API_ENDPOINT = "bloodMyRequestInfo.jsp";
    public static final String BLOOD_MY_REQUEST_DONATION_LIST_API_ENDPOINT = "bloodRequestDonationInfo.jsp";


    public BloodMyHistoryBasePresenter(View view, String apiEndPoint, String TAG_VOLLEY_REQUEST) {
        super(view, apiEndPoint, TAG_VOLLEY_REQUEST);

        this.context = ((Fragment) view).getContext();

        cd = new ConnectionDetector(context);

        // Only bloodRequestDonationInfo.jsp selects BLOOD_MY_ALL_LIST_CACHE; any other endpoint,
        // for example bloodMyRequestInfo.jsp, gets BLOOD_MY_REQUEST_LIST_CACHE. A null endpoint
        // throws here.
        if (apiEndPoint.equals(BLOOD_MY_REQUEST_DONATION_LIST_API_ENDPOINT))
            cacheManager = new CacheManager(CacheManager.Cache.BLOOD_MY_ALL_LIST_CACHE, context);
        else
            cacheManager = new CacheManager(CacheManager.Cache.BLOOD_MY_REQUEST_LIST_CACHE, context);
        preferenceManager = new PreferenceManager(context);

    }
}
