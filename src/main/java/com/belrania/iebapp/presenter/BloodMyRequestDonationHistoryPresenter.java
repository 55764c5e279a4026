/*
 * Parses the history of the user's blood requests, each with the donors attached to it, into
 * BloodMyRequestHistoryModel items. The caller picks the endpoint, and through it the base
 * constructor picks the cache, so this class can serve either history endpoint declared in
 * BloodMyHistoryBasePresenter. getListObjects validates ResponseCode, records the page count, and
 * maps eleven request fields per entry followed by a nested donor list. Errors in request fields
 * discard the whole response, while errors in donor data affect only that entry's donor list.
 */
package com.belrania.iebapp.presenter;

import android.util.Log;
import android.widget.Toast;

import com.belrania.iebapp.model.BloodDonor;
import com.belrania.iebapp.model.BloodMyRequestHistoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodMyRequestDonationHistoryPresenter extends BloodMyHistoryBasePresenter<BloodMyRequestHistoryModel> {

    public BloodMyRequestDonationHistoryPresenter(View view, String apiEndPoint) {
        // No cache or context is set here; all of it comes from BloodMyHistoryBasePresenter. That
        // constructor uses apiEndPoint to decide between BLOOD_MY_ALL_LIST_CACHE and
        // BLOOD_MY_REQUEST_LIST_CACHE.
        super(view, apiEndPoint, "bloodMyRequestDonation");

    }

    @Override
    protected ArrayList<BloodMyRequestHistoryModel> getListObjects(String objectDataJSON) {
        try {
            JSONObject jsonObject = new JSONObject(objectDataJSON);
            int code = checkResponseCode(jsonObject);
            if (code == REQUEST_CODE_SUCCESS) {

                // Set before the entries are read, so the page count changes even if parsing later
                // returns null.
                super.setTotalPageOfListView(jsonObject);

                final String RESPONSE_DATA_KEY = "ResponseData";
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
                final String BLOOD_DONAR_INFO = "BloodDonarInfo";
                final String DONAR_NAME = "DonarName";
                final String DONAR_ID = "DonarId";
                final String DONAR_IEB_ID = "DonarIEBId";
                final String DONAR_PICTURE = "DonarPicture";


                // A missing ResponseData array, or any missing request-level key, jumps to the
                // outer catch and returns null for the whole page. An empty array returns an empty
                // list.
                JSONArray jsonArray = jsonObject.getJSONArray(RESPONSE_DATA_KEY);
                ArrayList<BloodMyRequestHistoryModel> bloodMyRequestHistoryModelList = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject bloodMyRequestHistoryJsonObject = jsonArray.getJSONObject(i);

                    BloodMyRequestHistoryModel bloodMyRequestHistoryModel = new BloodMyRequestHistoryModel();

                    bloodMyRequestHistoryModel.setMemberId(bloodMyRequestHistoryJsonObject.getString(MEMBER_ID));
                    bloodMyRequestHistoryModel.setBloodRequestId(bloodMyRequestHistoryJsonObject.getString(BLOOD_REQUEST_ID));
                    bloodMyRequestHistoryModel.setMemberType(bloodMyRequestHistoryJsonObject.getString(MEMBER_TYPE));
                    bloodMyRequestHistoryModel.setBloodRequestMobileNumber(bloodMyRequestHistoryJsonObject.getString(BLOOD_REQUEST_MOBILE_NUMBER));
                    bloodMyRequestHistoryModel.setMemberIEBId(bloodMyRequestHistoryJsonObject.getString(MEMBER_IEB_ID));
                    bloodMyRequestHistoryModel.setMemberName(bloodMyRequestHistoryJsonObject.getString(MEMBER_NAME));
                    bloodMyRequestHistoryModel.setBloodRequestDetails(bloodMyRequestHistoryJsonObject.getString(BLOOD_REQUEST_DETAILS));
                    bloodMyRequestHistoryModel.setBloodRequestName(bloodMyRequestHistoryJsonObject.getString(BLOOD_REQUEST_NAME));
                    bloodMyRequestHistoryModel.setBloodType(bloodMyRequestHistoryJsonObject.getString(BLOOD_TYPE));
                    bloodMyRequestHistoryModel.setBloodRequestAddress(bloodMyRequestHistoryJsonObject.getString(BLOOD_REQUEST_ADDRESS));
                    bloodMyRequestHistoryModel.setMemberPicture(bloodMyRequestHistoryJsonObject.getString(MEMBER_PICTURE));

                    ArrayList<BloodDonor> bloodDonorList = null;
                    // The inner try keeps donor problems local to one request. For example, three
                    // entries where only the second lacks BloodDonarInfo still yield three models,
                    // with the second holding a null donor list. An empty BloodDonarInfo array
                    // gives an empty, non-null list.
                    try {
                        JSONArray bloodMyRequestDonationResponseArray = bloodMyRequestHistoryJsonObject.getJSONArray(BLOOD_DONAR_INFO);
                        bloodDonorList = new ArrayList<>();
                        for (int j = 0; j < bloodMyRequestDonationResponseArray.length(); j++) {
                            BloodDonor bloodDonor = new BloodDonor();
                            JSONObject bloodMyRequestDonationJsonObject = bloodMyRequestDonationResponseArray.getJSONObject(j);
                            bloodDonor.setDonarName(bloodMyRequestDonationJsonObject.getString(DONAR_NAME));
                            bloodDonor.setDonarId(bloodMyRequestDonationJsonObject.getString(DONAR_ID));
                            bloodDonor.setDonarIEBId(bloodMyRequestDonationJsonObject.getString(DONAR_IEB_ID));
                            bloodDonor.setDonarPicture(bloodMyRequestDonationJsonObject.getString(DONAR_PICTURE));
                            bloodDonorList.add(bloodDonor);
                        }
                    } catch (JSONException e) {
                        // donor info missing (list stays null) or incomplete (list keeps the donors read so far)
                        Log.e("U-100", e.getMessage());
                    }
                    // The model is added whatever happened to its donor list. Anything that reads
                    // the donor list from these models must therefore handle null as well as
                    // empty.
                    bloodMyRequestHistoryModel.setBloodDonorList(bloodDonorList);
                    bloodMyRequestHistoryModelList.add(bloodMyRequestHistoryModel);

                }
                return bloodMyRequestHistoryModelList;

            } else if (code == MALFORMED_JSON) {
                Toast.makeText(context, "Received JSON data doesn't match what this app expects !!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Wrong parameter has been sent with the request !", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Failed to connect", Toast.LENGTH_SHORT).show();
        }
        return null;
    }
}
