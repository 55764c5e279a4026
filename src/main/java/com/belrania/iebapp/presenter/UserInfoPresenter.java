/*
 * Loads one member's detail record by POSTing the stored credentials plus the requested member id.
 * The reply is parsed into a MemberDetail with its address, profession and education lists and
 * passed to an Activity-based View. refreshUserInfo does nothing when offline, and no cached body
 * is read back here. Each non-null reply is parsed, shown if it yields a record, and written to
 * the cache under the member id. A reply without a response code triggers the view's
 * wrong-password callback.
 */
package com.belrania.iebapp.presenter;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belrania.iebapp.SingletonVolley;
import com.belrania.iebapp.model.MemberDetail;
import com.belrania.iebapp.util.CacheManager;
import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.iebapp.util.RequestParamKey;
import com.belrania.model.ConnectionDetector;
import com.belrania.model.PublicVariableLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoPresenter extends BasePresenter<MemberDetail> {

    private static final String MEMBER_DETAILS_API_ENDPOINT = "memberDetailsInfo.jsp";
    private View view;
    /**
     * This is the member whose details are requested, and it is also the cache key for their
     * replies.
     */
    private int memberId;

    public interface View<T> {
        void updateUserInfo(MemberDetail t);

        void onWrongPassword();
    }

    public UserInfoPresenter(View view, int memberId) {
        super(MEMBER_DETAILS_API_ENDPOINT, "userInfo");
        this.memberId = memberId;
        this.view = view;
        // The view must be an Activity. The detector, cache, preference store and Volley queue all
        // receive its application context, not the Activity itself.
        this.context = ((Activity) view).getApplicationContext();
        cd = new ConnectionDetector(context);
        cacheManager = new CacheManager(CacheManager.Cache.MEMBER_DETAILS_CACHE, context);
        apiEndPoint = MEMBER_DETAILS_API_ENDPOINT;
        preferenceManager = new PreferenceManager(context);
    }

    public void refreshUserInfo() {
        // When offline, the call returns without touching the view, so the screen keeps whatever
        // it already showed.
        if (cd.isConnectingToInternet())
            updateUserInfoFromInternet();
    }

    private void updateUserInfoFromJSON(String response) {
        MemberDetail memberDetail = null;
        if (response != null)
            memberDetail = getObject(response);
        // A failed parse leaves the view untouched instead of passing null to it.
        if (memberDetail != null) {
            view.updateUserInfo(memberDetail);
        }
    }

    private void updateUserInfoFromInternet() {
        stringRequest = new StringRequest(Request.Method.POST, PublicVariableLink.baseURL + apiEndPoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            updateUserInfoFromJSON(response);
                            // The reply is written after parsing and whatever the result. It is
                            // keyed by member id, so id 42 is stored under "42".
                            cacheManager.writeToCache(Integer.toString(memberId), response);
                        }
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
                // Two member ids are sent: the signed-in member's from preferences, and the one
                // whose details are wanted.
                params.put(RequestParamKey.DETAILS_MEMBER_ID.getKey(), Integer.toString(memberId));
                return params;
            }
        };
        stringRequest.setTag(TAG_VOLLEY_REQUEST);

        mRequestQueue = SingletonVolley.getInstance(context).getRequestQueue();
        mRequestQueue.add(stringRequest);
    }

    @Override
    protected MemberDetail getObject(String JSON) {
        try {
            JSONObject json = new JSONObject(JSON);

            int responseCode = checkResponseCode(json);
            // ResponseText is read before branching. A reply without it throws into the catch
            // below and returns null, even when the code is success.
            String fullResponse = json.getString("ResponseText");

            // 1: success, 2: no response code received
            if (responseCode == REQUEST_CODE_SUCCESS) {
                JSONArray jsonArray = json.getJSONArray("ResponseData");
                // Only the first record is used. An empty ResponseData array throws JSONException,
                // and null is returned.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                MemberDetail memberDetail = new MemberDetail();
                memberDetail.setMemberId(jsonObject.getString("MemberId"));
                memberDetail.setCenterName(jsonObject.getString("CenterName"));
                memberDetail.setEmail(jsonObject.getString("Email"));
                memberDetail.setPicture(jsonObject.getString("Picture"));
                memberDetail.setDivisionShortName(jsonObject.getString("DivisionShortName"));
                memberDetail.setDivisionFullName(jsonObject.getString("DivisionFullName"));
                memberDetail.setId(jsonObject.getString("Id"));
                memberDetail.setMobile(jsonObject.getString("Mobile"));
                memberDetail.setName(jsonObject.getString("Name"));
                memberDetail.setBloodGroup(jsonObject.getString("BloodGroup"));
                memberDetail.setDateOfBirth(jsonObject.getString("DateOfBirth"));
                memberDetail.setGender(jsonObject.getString("Gender"));
                // Nationality is not read from the reply. Every record gets this fixed value.
                memberDetail.setNationality("Bangladeshi");
                // The life-member menu flag is true only when MemberLifeStatus is exactly "0".
                memberDetail.setHasLifeMemberMenu(jsonObject.getString("MemberLifeStatus").equals("0"));

                // Only the first Address entry is used, and all three of its keys must be present.
                JSONObject addressObject = jsonObject.getJSONArray("Address").getJSONObject(0);
                String addressLine1 = addressObject.getString("mAddressLine1");
                String comma = addressLine1.isEmpty() ? "" : ", ";
                String addressLine2 = addressObject.getString("mAddressLine2");
                String secondComma = addressLine2.isEmpty() ? "" : ", ";
                // Separators appear only after non-empty lines. E.g. line1 "Road 5", line2 "" and
                // country "Bangladesh" give "Road 5, Bangladesh". Two empty lines give the country alone.
                String address = addressLine1 + comma + addressLine2 + secondComma + addressObject.getString("mCountry");
                memberDetail.setAddress(address);


                MemberDetail.Profession prof;
                ArrayList<MemberDetail.Profession> profArray = new ArrayList<>();
                JSONArray profArrFromJSON = jsonObject.getJSONArray("Profession");
                for (int i = 0; i < profArrFromJSON.length(); i++) {
                    JSONObject joInner = profArrFromJSON.getJSONObject(i);
                    // Profession is an inner class, so each instance is created through the
                    // enclosing MemberDetail.
                    prof = memberDetail.new Profession();
                    prof.setOrganizationName(joInner.getString("OrganizationName"));
                    prof.setDesignationName(joInner.getString("DesignationName"));
                    // Only the text before the first hyphen of each date is kept. StartDate
                    // "2010-05-01" and EndDate "2015-06-30" give "2010-2015". An empty date leaves
                    // its side blank, as in "-2015".
                    String dateFrom = joInner.getString("StartDate").split("-")[0];
                    String dateTo = joInner.getString("EndDate").split("-")[0];
                    prof.setFrom_To_Date(dateFrom + "-" + dateTo);
                    profArray.add(prof);
                }

                memberDetail.setProfessionList(profArray);

                // Education entries are copied in reply order. Any missing key discards the whole
                // record.
                ArrayList<MemberDetail.Education> eduArray = new ArrayList<>();
                JSONArray eduArrFromJSON = jsonObject.getJSONArray("Education");
                for (int i = 0; i < eduArrFromJSON.length(); i++) {
                    JSONObject joInner = eduArrFromJSON.getJSONObject(i);
                    MemberDetail.Education edu = memberDetail.new Education();
                    edu.setResultTypeName(joInner.getString("ResultTypeName"));
                    edu.setDegreeName(joInner.getString("DegreeName"));
                    edu.setBoardUniversityName(joInner.getString("BoardUniversityName"));
                    edu.setYearOfPassing(joInner.getString("YearOfPassing"));
                    eduArray.add(edu);
                }
                memberDetail.setEducationsList(eduArray);

                return memberDetail;

            } else if (responseCode == MALFORMED_JSON) {
                // checkResponseCode returns MALFORMED_JSON only when ResponseCode is absent, and
                // this branch reports that case to the view as a wrong password.
                Log.d("here_i_am", fullResponse);
                view.onWrongPassword();
            } else {
                // Other non-success codes are only logged. The caller gets null and the view is
                // not told.
                Log.d("here_i_am", fullResponse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("ffdebug", e.toString());
        }
        return null;
    }
}
