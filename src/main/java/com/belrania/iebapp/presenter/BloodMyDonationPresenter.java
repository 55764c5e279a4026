/*
 * Parses the user's own blood-donation history response into BloodMyDonationModel items. It reuses
 * the BloodMyHistoryBasePresenter setup, but always targets bloodMyDonationInfo.jsp and replaces
 * the cache the base chose with BLOOD_MY_DONATION_LIST_CACHE. getListObjects checks ResponseCode,
 * records the page count and maps each ResponseData entry. On any failure it shows a Toast and
 * returns null.
 */
package com.belrania.iebapp.presenter;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.belrania.iebapp.model.BloodMyDonationModel;
import com.belrania.iebapp.util.CacheManager;
import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.model.ConnectionDetector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodMyDonationPresenter extends BloodMyHistoryBasePresenter<BloodMyDonationModel> {

    public static final String BLOOD_MY_DONATION_LIST_API_ENDPOINT = "bloodMyDonationInfo.jsp";

    public BloodMyDonationPresenter(View view, String apiEndPoint) {
        // The base constructor receives the fixed donation endpoint, which is not
        // bloodRequestDonationInfo.jsp, so it first builds a BLOOD_MY_REQUEST_LIST_CACHE manager.
        // The assignment below swaps that for the donation cache. Context, detector and
        // preferences are rebuilt from the same Fragment context.
        super(view, BLOOD_MY_DONATION_LIST_API_ENDPOINT, "BloodMyDonation");
        this.context = ((Fragment) view).getContext();
        cd = new ConnectionDetector(context);
        cacheManager = new CacheManager(CacheManager.Cache.BLOOD_MY_DONATION_LIST_CACHE, context);
        preferenceManager = new PreferenceManager(context);

    }

    @Override
    protected ArrayList<BloodMyDonationModel> getListObjects(String objectDataJSON) {
        try {
            JSONObject jsonObject = new JSONObject(objectDataJSON);
            int code=checkResponseCode(jsonObject);
            if(code==REQUEST_CODE_SUCCESS){
                // Set before the entries are read, so the page count changes even if a later entry
                // fails and null is returned.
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


                // Each entry must carry all eleven keys read below; unlike the all-requests
                // parser, there is no BloodRequestDate. One missing key aborts the whole list
                // through the outer catch. An empty ResponseData array returns an empty list.
                JSONArray jsonArray = jsonObject.getJSONArray(RESPONSE_DATA_KEY);
                ArrayList<BloodMyDonationModel> bloodMyDonationModelList=new ArrayList<>();

                for(int i=0;i<jsonArray.length();i++){

                    JSONObject bloodMyDonationDataJson = jsonArray.getJSONObject(i);

                    BloodMyDonationModel bloodMyDonationModel = new BloodMyDonationModel();

                    bloodMyDonationModel.setMemberId(bloodMyDonationDataJson.getString(MEMBER_ID));
                    bloodMyDonationModel.setBloodRequestId(bloodMyDonationDataJson.getString(BLOOD_REQUEST_ID));
                    bloodMyDonationModel.setMemberType(bloodMyDonationDataJson.getString(MEMBER_TYPE));
                    bloodMyDonationModel.setBloodRequestMobileNumber(bloodMyDonationDataJson.getString(BLOOD_REQUEST_MOBILE_NUMBER));
                    bloodMyDonationModel.setMemberIEBId(bloodMyDonationDataJson.getString(MEMBER_IEB_ID));
                    bloodMyDonationModel.setMemberName(bloodMyDonationDataJson.getString(MEMBER_NAME));
                    bloodMyDonationModel.setBloodRequestDetails(bloodMyDonationDataJson.getString(BLOOD_REQUEST_DETAILS));
                    bloodMyDonationModel.setBloodRequestName(bloodMyDonationDataJson.getString(BLOOD_REQUEST_NAME));
                    bloodMyDonationModel.setBloodType(bloodMyDonationDataJson.getString(BLOOD_TYPE));
                    bloodMyDonationModel.setBloodRequestAddress(bloodMyDonationDataJson.getString(BLOOD_REQUEST_ADDRESS));
                    bloodMyDonationModel.setMemberPicture(bloodMyDonationDataJson.getString(MEMBER_PICTURE));

                    bloodMyDonationModelList.add(bloodMyDonationModel);
                }
                return bloodMyDonationModelList;

            }else if(code==MALFORMED_JSON){
                Toast.makeText(context, "Received JSON data doesn't match what this app expects !!", Toast.LENGTH_LONG).show();
            } else{
                Toast.makeText(context, "Wrong parameter has been sent with the request !", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Failed to connect", Toast.LENGTH_SHORT).show();
        }
        return null;
    }
}
