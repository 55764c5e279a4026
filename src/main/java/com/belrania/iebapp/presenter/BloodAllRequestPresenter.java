/*
 * Turns the all-blood-requests JSON response into a list of BloodAllRequest items for a
 * Fragment-backed view. The constructor binds the presenter to the all-requests endpoint and
 * BLOOD_ALL_LIST_CACHE, and builds its connectivity and preference helpers from the Fragment's
 * context. getListObjects overrides the Presenter hook that receives a response body. It checks
 * ResponseCode, records the page count, and then maps each ResponseData entry field by field. On
 * any failure it shows a Toast and returns null.
 */
package com.belrania.iebapp.presenter;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.belrania.iebapp.model.BloodAllRequest;
import com.belrania.iebapp.util.CacheManager;
import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.model.ConnectionDetector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodAllRequestPresenter extends Presenter<BloodAllRequest> {

    private final static String BLOOD_ALL_LIST_API_ENDPOINT = "bloodAllRequestInfo.jsp";


    /**
     * The view must be a Fragment, because it is cast to one to get the Context used by the
     * connection detector, cache and preference helpers. Any other View implementation fails here
     * with a ClassCastException.
     */
    public BloodAllRequestPresenter(View view) {
        super(view, BLOOD_ALL_LIST_API_ENDPOINT, "bloodAllRequest");
        this.context=((Fragment)view).getContext();
        cd = new ConnectionDetector(context);
        this.cacheManager = new CacheManager(CacheManager.Cache.BLOOD_ALL_LIST_CACHE, context);
        this.apiEndPoint=BLOOD_ALL_LIST_API_ENDPOINT;
        this.preferenceManager = new PreferenceManager(context);
    }

    @Override
    protected ArrayList<BloodAllRequest> getListObjects(String objectDataJSON) {
        try {
            JSONObject jsonObject = new JSONObject(objectDataJSON);
            int code=checkResponseCode(jsonObject);
            if(code==REQUEST_CODE_SUCCESS){
                // The page count is taken from the top-level object before any item is read. It is
                // therefore already updated even when a later entry fails to parse and the method
                // returns null.
                super.setTotalPageOfListView(jsonObject);

                final String RESPONSE_DATA_KEY="ResponseData";
                final String MEMBER_ID = "MemberId";
                final String BLOOD_REQUEST_ID = "BloodRequestId";
                final String MEMBER_TYPE = "MemberType";
                final String BLOOD_REQUEST_MOBILE_NUMBER = "BloodRequestMobileNumber";
                final String MEMBER_IEB_ID = "MemberIEBId";
                final String MEMBER_NAME = "MemberName";
                final String BLOOD_REQUEST_DETAILS = "BloodRequestDetails";
                final String BLOOD_REQUEST_NAME = "BloodRequestName";
                final String BLOOD_TYPE = "BloodType";
                final String BLOOD_REQUEST_ADDRESS = "BloodRequestAddress";
                final String MEMBER_PICTURE = "MemberPicture";
                final String BLOOD_REQUEST_DATE = "BloodRequestDate";

                // A missing ResponseData array, or a missing key in any entry (all twelve below
                // are required), throws JSONException. The outer catch turns that into a "Failed
                // to connect" Toast and a null result, and items already built are discarded. An
                // empty array gives an empty list, not null.
                JSONArray jsonArray = jsonObject.getJSONArray(RESPONSE_DATA_KEY);
                ArrayList<BloodAllRequest> bloodAllRequestList=new ArrayList<>();

                for(int i=0;i<jsonArray.length();i++){
                    JSONObject bloodListJsonObject = jsonArray.getJSONObject(i);
                    BloodAllRequest bloodAllRequest = new BloodAllRequest();

                    bloodAllRequest.setMemberId(bloodListJsonObject.getString(MEMBER_ID));
                    bloodAllRequest.setBloodRequestId(bloodListJsonObject.getString(BLOOD_REQUEST_ID));
                    bloodAllRequest.setMemberType(bloodListJsonObject.getString(MEMBER_TYPE));
                    bloodAllRequest.setBloodRequestDate(bloodListJsonObject.getString(BLOOD_REQUEST_DATE));
                    bloodAllRequest.setBloodRequestMobileNumber(bloodListJsonObject.getString(BLOOD_REQUEST_MOBILE_NUMBER));
                    bloodAllRequest.setMemberIEBId(bloodListJsonObject.getString(MEMBER_IEB_ID));
                    bloodAllRequest.setMemberName(bloodListJsonObject.getString(MEMBER_NAME));
                    bloodAllRequest.setBloodRequestDetails(bloodListJsonObject.getString(BLOOD_REQUEST_DETAILS));
                    bloodAllRequest.setBloodRequestName(bloodListJsonObject.getString(BLOOD_REQUEST_NAME));
                    bloodAllRequest.setBloodType(bloodListJsonObject.getString(BLOOD_TYPE));
                    bloodAllRequest.setBloodRequestAddress(bloodListJsonObject.getString(BLOOD_REQUEST_ADDRESS));
                    bloodAllRequest.setMemberPicture(bloodListJsonObject.getString(MEMBER_PICTURE));

                    bloodAllRequestList.add(bloodAllRequest);
                }
                return bloodAllRequestList;

            }else if(code==MALFORMED_JSON){
                Toast.makeText(context, "Received JSON data doesn't match what this app expects !!", Toast.LENGTH_LONG).show();
            } else{
                Toast.makeText(context, "Wrong parameter has been sent with the request !", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Failed to connect", Toast.LENGTH_SHORT).show();
        }

        // Reached on every non-success path, so callers must treat null as no data, which is
        // different from an empty list.
        return null;
    }


}
