/*
 * Loads one member's profile and pushes it into an Activity-backed view, in one of two modes fixed
 * at construction: a regular profile (memberDetailsInfo.jsp) or a requested profile
 * (approvalRequestDetailsInfo.jsp). updateDetailsView uses the network when the connection
 * detector reports connectivity, and the cache otherwise. Both routes end in
 * updateDetailsViewFromJSON, which parses with getObject and always calls view.updateDetails,
 * possibly with null. A network body that parses is then written to the cache under the member id,
 * the same key the offline path reads. The mode decides the endpoint, cache, id parameter key and
 * JSON key names.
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

public class MemberDetailPresenter extends BasePresenter<MemberDetail> {
    private static final String MEMBER_DETAILS_API_ENDPOINT = "memberDetailsInfo.jsp";
    private static final String REQUESTED_MEMBER_DETAILS_API_ENDPOINT = "approvalRequestDetailsInfo.jsp";
    private static final String REQUESTED_PREFIX = "Request";
    /**
     * Empty in regular mode and "Request" in requested mode. getObject glues it onto JSON key
     * names, so "MemId" becomes "RequestMemId".
     */
    private String prefix = "";

    /**
     * Sent to the server as the id parameter. As a decimal string it is also the cache key for
     * both reading and writing, so 42 is stored and looked up as "42".
     */
    private int memberId;
    private boolean requestedProfile;
    /**
     * Name of the POST parameter that carries memberId; the other three parameters are the same in
     * both modes.
     */
    private String apiIdParameter;

    /**
     * Only the first vararg is read: (v, 42) and (v, 42, false) build a regular presenter, (v, 42,
     * true) builds a requested one, and extra flags are ignored. The view must be an Activity,
     * because it is cast to one to get its application context.
     */
    public MemberDetailPresenter(View memberDetailView, int memberId, boolean... requestedProfile) {
        // The super call always passes the regular endpoint; requested mode overwrites apiEndPoint
        // below, before any request can be built.
        super(MEMBER_DETAILS_API_ENDPOINT, "memberDetails");
        this.view = memberDetailView;
        this.memberId = memberId;
        this.requestedProfile = (requestedProfile.length >= 1) ? requestedProfile[0] : false;
        this.context = ((Activity) view).getApplicationContext();

        cd = new ConnectionDetector(context);
        // The two modes use separate caches, so a regular and a requested profile with the same id
        // never overwrite each other's cached body.
        if (this.requestedProfile) {
            cacheManager = new CacheManager(CacheManager.Cache.REQUESTED_MEMBER_DETAILS_CACHE, context);
            apiEndPoint = REQUESTED_MEMBER_DETAILS_API_ENDPOINT;
            prefix = REQUESTED_PREFIX;
            apiIdParameter = RequestParamKey.REQUEST_MEMBER_ID.getKey();
        } else {
            cacheManager = new CacheManager(CacheManager.Cache.MEMBER_DETAILS_CACHE, context);
            apiEndPoint = MEMBER_DETAILS_API_ENDPOINT;
            apiIdParameter = RequestParamKey.DETAILS_MEMBER_ID.getKey();
        }

        preferenceManager = new PreferenceManager(context);
    }

    /**
     * A failed network request does not fall back to the cache. The error listener only shows a
     * Toast and logs, and the view is not updated.
     */
    public void updateDetailsView() {
        if (cd.isConnectingToInternet()) {
            updateDetailsViewWithDatafromInternet();
        } else {
            updateDetailsViewFromCache();
        }
    }

    /**
     * A null body and a failed parse both reach the view as updateDetails(null). The view must
     * accept null. Returns what the view was given.
     */
    private MemberDetail updateDetailsViewFromJSON(String memberDetailDataJSON) {
        MemberDetail memberDetail = null;
        if (memberDetailDataJSON != null) {
            // getObject returns null for any non-success ResponseCode or parse error, so the view
            // receives null in those cases too.
            memberDetail = getObject(memberDetailDataJSON);
        }
        view.updateDetails(memberDetail);
        return memberDetail;
    }

    protected void updateDetailsViewFromCache() {
        String memberDetailDataJSON = cacheManager.readFromCache(Integer.toString(memberId));
        updateDetailsViewFromJSON(memberDetailDataJSON);
        // The view has already been given null by this point; the Toast only tells the user why.
        if (memberDetailDataJSON == null) {
            Toast.makeText(context, "Cant read from cache!", Toast.LENGTH_SHORT).show();
        }
    }

    public void updateDetailsViewWithDatafromInternet() {
        // Each call builds a new POST to baseURL plus the mode's endpoint and replaces the stored
        // stringRequest. The listeners run when Volley delivers the result, after this method has
        // returned.
        stringRequest = new StringRequest(Request.Method.POST, PublicVariableLink.baseURL + apiEndPoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MemberDetail memberDetail = updateDetailsViewFromJSON(response);
                        // The raw body is cached only when it gave a profile, and only after the
                        // view has been updated. Later offline reads replay that same body.
                        if (memberDetail != null)
                            cacheManager.writeToCache(Integer.toString(memberId), response);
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
                // Volley asks for the parameters when it builds the request body, so the
                // credentials are read from PreferenceManager at send time, not when the presenter
                // was constructed.
                Map<String, String> params = new HashMap<>();
                params.put(RequestParamKey.KEY.getKey(), preferenceManager.getKey());
                params.put(RequestParamKey.MEMBER_ID.getKey(), preferenceManager.getMemberId());
                params.put(RequestParamKey.PASSWORD.getKey(), preferenceManager.getPassword());
                params.put(apiIdParameter, Integer.toString(memberId));
                return params;
            }
        };

        // The tag lets a caller cancel every member-detail request at once through
        // RequestQueue.cancelAll with TAG_VOLLEY_REQUEST.
        stringRequest.setTag(TAG_VOLLEY_REQUEST);
        // The queue comes from SingletonVolley, which is given the application context obtained in
        // the constructor.
        mRequestQueue = SingletonVolley.getInstance(context).getRequestQueue();
        mRequestQueue.add(stringRequest);

    }


    /**
     * Parses a body into a MemberDetail, or returns null. ResponseCode failures show a Toast
     * first. Any JSONException, including a missing key or an empty ResponseData array, is only
     * logged.
     */
    @Override
    protected MemberDetail getObject(String objectDataJSON) {
        try {
            JSONObject jsonObject = new JSONObject(objectDataJSON);
            int code = checkResponseCode(jsonObject);
            if (code == REQUEST_CODE_SUCCESS) {

                final String RESPONSE_DATA_KEY = "ResponseData";
                // Keys that differ between modes are chosen here. In requested mode they are the
                // prefix plus a Mem name, for example "RequestMemEmailId" instead of "Email".
                final String MEMBER_ID = requestedProfile ? prefix + "MemId" : "MemberId";
                final String CENTER_NAME = "CenterName";
                final String EMAIL = requestedProfile ? prefix + "MemEmailId" : "Email";
                final String PICTURE = requestedProfile ? prefix + "MemPictureLink" : "Picture";
                final String ADDRESS = "Address";
                final String M_ADDRESS_LINE1 = "mAddressLine1";
                final String M_ADDRESS_LINE2 = "mAddressLine2";
                final String M_COUNTRY = "mCountry";
                final String AdddressLine1 = "AddressLine1";
                final String AdddressLine2 = "AddressLine2";
                final String Country = "Country";

                final String DIVISION_SHORT_NAME = "DivisionShortName";
                final String DIVISION_FULL_NAME = "DivisionFullName";
                final String ID = "Id";
                final String MOBILE = requestedProfile ? prefix + "MemMobile" : "Mobile";
                final String DATE_OF_BIRTH = requestedProfile ? prefix + "MemDOB" : "DateOfBirth";
                final String GENDER = requestedProfile ? prefix + "MemGender" : "Gender";
                final String MEMBER_TYPE_NAME = "MemberTypeName";
                final String MEMBER_LIFE_STATUS = "MemberLifeStatus";
                // Built from prefix rather than requestedProfile, so it is "Phone1View" in regular
                // mode. Requested mode never reads it, because that branch sets a fixed value.
                final String PHONE_1_VIEW = prefix + "Phone1View";
                final String NAME = requestedProfile ? prefix + "MemName" : "Name";
                final String BLOOD_GROUP = "BloodGroup";

                final String PROFESSION = "Profession";
                final String EDUCATION = "Education";

                final String PROFESSION_ORGANIZATION_NAME = "OrganizationName";
                final String PROFESSION_DESIGNATION_NAME = "DesignationName";

                final String EDUCATION_RESULT_TYPE_NAME = "ResultTypeName";
                final String EDUCATION_DEGREE_NAME = "DegreeName";
                final String EDUCATION_BOARD_UNIVERSITY_NAME = "BoardUniversityName";
                final String EDUCATION_YEAR_OF_PASSING = "YearOfPassing";

                final String REQUEST_ID = "RequestId";
                final String REQUEST_STATUS = "RequestStatus";
                final String REQUEST_NATIONALITY = "RequestMemNationality";
                final String REQUEST_OLD_MEMBER_ID = "RequestMemOldMemberId";

                JSONArray jsonArray = jsonObject.getJSONArray(RESPONSE_DATA_KEY);
                // Only the first entry of ResponseData is used. An empty array makes
                // getJSONObject(0) throw, which ends in a null result.
                JSONObject jsonObjectData = jsonArray.getJSONObject(0);

                MemberDetail memberDetail = new MemberDetail();

                // Requested mode reads a smaller set of fields from the Request-prefixed keys and
                // fills the rest with fixed values: an empty blood group, life status "0" and
                // Phone1View "1".
                if (requestedProfile) {
                    memberDetail.setMemberId(jsonObjectData.getString(MEMBER_ID));

                    memberDetail.setEmail(jsonObjectData.getString(EMAIL));
                    memberDetail.setPicture(jsonObjectData.getString(PICTURE));
                    memberDetail.setRequestId(jsonObjectData.getString(REQUEST_ID));
                    memberDetail.setMobile(jsonObjectData.getString(MOBILE));
                    memberDetail.setName(jsonObjectData.getString(NAME));
                    memberDetail.setBloodGroup("");
                    memberDetail.setDateOfBirth(jsonObjectData.getString(DATE_OF_BIRTH));
                    memberDetail.setGender(jsonObjectData.getString(GENDER));
                    memberDetail.setOldMemberId(jsonObjectData.getString(REQUEST_OLD_MEMBER_ID));
                    memberDetail.setRequestStatus(jsonObjectData.getString(REQUEST_STATUS));
                    memberDetail.setNationality(jsonObjectData.getString(REQUEST_NATIONALITY));

                    memberDetail.setMemberLifeStatus("0");
                    memberDetail.setPhone1View("1");

                    final String REQUESTED_REQUEST_ADDRESS = "PermanentAddress";

                    JSONArray requestedAddressJSONArray = jsonObjectData.getJSONArray(REQUESTED_REQUEST_ADDRESS);
                    JSONObject addressJSONObject = requestedAddressJSONArray.getJSONObject(0);

                    String addressLine1 = addressJSONObject.getString(AdddressLine1);
                    String addressLine2 = addressJSONObject.getString(AdddressLine2);
                    String country = addressJSONObject.getString(Country);
                    // An empty line is skipped together with its separator, but the country is
                    // always appended. ("A", "", "C") gives "A, C", and ("A", "B", "") gives "A,
                    // B, ".
                    String address = addressLine1 + ((addressLine1.isEmpty()) ? "" : ", ") + addressLine2 + ((addressLine2.isEmpty()) ? "" : ", ") + country;

                    memberDetail.setAddress(address);

                    final String REQUEST_ORGANIZATION_NAME = "OrganizationName";
                    final String REQUEST_DESIGNATION_NAME = "DesignationName";
                    final String REQUEST_PROFESSION_START_DATE = "StartDateProTemp";
                    final String REQUEST_PROFESSION_END_DATE = "EndDateProTemp";

                    ArrayList<MemberDetail.Profession> professionList = new ArrayList<>();
                    JSONArray requestedRequestProfessionArray = jsonObjectData.getJSONArray(PROFESSION);
                    for (int i = 0; i < requestedRequestProfessionArray.length(); i++) {
                        JSONObject requestedRequestProfessionJsonObject = requestedRequestProfessionArray.getJSONObject(i);
                        MemberDetail.Profession profession = memberDetail.new Profession();

                        profession.setOrganizationName(requestedRequestProfessionJsonObject.getString(REQUEST_ORGANIZATION_NAME));
                        profession.setDesignationName(requestedRequestProfessionJsonObject.getString(REQUEST_DESIGNATION_NAME));
                        // Keeps only the text before the first hyphen of each date, so start
                        // "ab-cd" and end "ef-gh" give "ab-ef". A value without a hyphen is kept
                        // whole.
                        String from_to = requestedRequestProfessionJsonObject.getString(REQUEST_PROFESSION_START_DATE).split("-")[0] + "-" + requestedRequestProfessionJsonObject.getString(REQUEST_PROFESSION_END_DATE).split("-")[0];
                        profession.setFrom_To_Date(from_to);

                        professionList.add(profession);
                    }
                    memberDetail.setProfessionList(professionList);

                } else {
                    // Regular mode sets nationality to a fixed value instead of reading it. It is
                    // the only branch that reads CenterName, the division names, Id,
                    // MemberTypeName and MemberLifeStatus.
                    memberDetail.setMemberId(jsonObjectData.getString(MEMBER_ID));
                    memberDetail.setCenterName(jsonObjectData.getString(CENTER_NAME));
                    memberDetail.setEmail(jsonObjectData.getString(EMAIL));
                    memberDetail.setPicture(jsonObjectData.getString(PICTURE));
                    memberDetail.setDivisionShortName(jsonObjectData.getString(DIVISION_SHORT_NAME));
                    memberDetail.setDivisionFullName(jsonObjectData.getString(DIVISION_FULL_NAME));
                    memberDetail.setId(jsonObjectData.getString(ID));
                    memberDetail.setMobile(jsonObjectData.getString(MOBILE));
                    memberDetail.setName(jsonObjectData.getString(NAME));
                    memberDetail.setBloodGroup(jsonObjectData.getString(BLOOD_GROUP));
                    memberDetail.setDateOfBirth(jsonObjectData.getString(DATE_OF_BIRTH));
                    memberDetail.setGender(jsonObjectData.getString(GENDER));
                    memberDetail.setMemberTypeName(jsonObjectData.getString(MEMBER_TYPE_NAME));
                    memberDetail.setMemberLifeStatus(jsonObjectData.getString(MEMBER_LIFE_STATUS));
                    memberDetail.setPhone1View(jsonObjectData.getString(PHONE_1_VIEW));
                    memberDetail.setNationality("Bangladeshi");

                    // The regular address comes from the "Address" array with m-prefixed line
                    // keys, and is joined by the same rule as in requested mode.
                    JSONArray addressJSONArray = jsonObjectData.getJSONArray(ADDRESS);
                    JSONObject addressJSONObject = addressJSONArray.getJSONObject(0);

                    String mAddressLine1 = addressJSONObject.getString(M_ADDRESS_LINE1);
                    String mAddressLine2 = addressJSONObject.getString(M_ADDRESS_LINE2);
                    String mCountry = addressJSONObject.getString(M_COUNTRY);
                    String address = mAddressLine1 + ((mAddressLine1.isEmpty()) ? "" : ", ") + mAddressLine2 + ((mAddressLine2.isEmpty()) ? "" : ", ") + mCountry;

                    memberDetail.setAddress(address);


                    final String PROFESSION_START_DATE = "StartDate";
                    final String PROFESSION_END_DATE = "EndDate";

                    ArrayList<MemberDetail.Profession> professionList = new ArrayList<>();
                    JSONArray professionArray = jsonObjectData.getJSONArray(PROFESSION);
                    for (int i = 0; i < professionArray.length(); i++) {
                        JSONObject professionObject = professionArray.getJSONObject(i);
                        MemberDetail.Profession profession = memberDetail.new Profession();

                        profession.setOrganizationName(professionObject.getString(PROFESSION_ORGANIZATION_NAME));
                        profession.setDesignationName(professionObject.getString(PROFESSION_DESIGNATION_NAME));
                        // Same trimming to the text before the first hyphen as in requested mode,
                        // but from StartDate and EndDate.
                        String from_to = professionObject.getString(PROFESSION_START_DATE).split("-")[0] + "-" + professionObject.getString(PROFESSION_END_DATE).split("-")[0];
                        profession.setFrom_To_Date(from_to);

                        professionList.add(profession);
                    }
                    memberDetail.setProfessionList(professionList);
                }

                // Education is parsed the same way in both modes and is required: a missing
                // Education array, or a missing key in any entry, makes the whole profile null.
                ArrayList<MemberDetail.Education> educationList = new ArrayList<>();
                JSONArray educationArray = jsonObjectData.getJSONArray(EDUCATION);
                for (int i = 0; i < educationArray.length(); i++) {
                    JSONObject educationJsonObject = educationArray.getJSONObject(i);
                    MemberDetail.Education education = memberDetail.new Education();

                    education.setResultTypeName(educationJsonObject.getString(EDUCATION_RESULT_TYPE_NAME));
                    education.setDegreeName(educationJsonObject.getString(EDUCATION_DEGREE_NAME));
                    education.setBoardUniversityName(educationJsonObject.getString(EDUCATION_BOARD_UNIVERSITY_NAME));
                    education.setYearOfPassing(educationJsonObject.getString(EDUCATION_YEAR_OF_PASSING));

                    educationList.add(education);

                }
                memberDetail.setEducationsList(educationList);

                return memberDetail;

            } else if (code == MALFORMED_JSON) {
                Toast.makeText(context, "Received JSON data doesn't match what this app expects !!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Wrong parameter has been sent with the request !", Toast.LENGTH_LONG).show();
            }


        } catch (JSONException e) {
            // Unlike the ResponseCode branches, a parse failure shows no Toast; it is only printed
            // and logged, and the caller sees null.
            e.printStackTrace();
            Log.d("ffdebug", e.toString());
        }
        return null;
    }

    /**
     * Implemented by the Activity that the constructor casts. updateDetails must accept null,
     * since every failed load or parse reaches it as null.
     */
    public interface View<T> {
        void updateDetails(MemberDetail object);
    }
}
