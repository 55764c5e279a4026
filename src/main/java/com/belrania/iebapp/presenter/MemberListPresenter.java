/*
 * Turns the member-list endpoint's JSON into Member objects for a list screen hosted in a
 * Fragment. The constructor fills in the helpers the base Presenter needs to fetch, cache and read
 * pages offline. The base class then calls getListObjects with each network or cached body and
 * passes the resulting list, or null, to the view.
 */
package com.belrania.iebapp.presenter;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.belrania.iebapp.model.Member;
import com.belrania.iebapp.util.CacheManager;
import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.model.ConnectionDetector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberListPresenter extends Presenter<Member> {

    public static final String MEMBER_LIST_API_ENDPOINT = "memberInfo.jsp";

    public MemberListPresenter(View v) {
        super(v, MEMBER_LIST_API_ENDPOINT,"membersRequest");
        // The view must be a Fragment. Its context feeds the connection detector, cache and
        // preference store created below, and all of them must be set before the base class loads
        // any page.
        context = ((Fragment)view).getContext();
        cd = new ConnectionDetector(context);
        cacheManager = new CacheManager(CacheManager.Cache.MEMBER_LIST_CACHE, context);
        apiEndPoint = MEMBER_LIST_API_ENDPOINT;
        preferenceManager = new PreferenceManager(context);
    }

    @Override
    protected ArrayList<Member> getListObjects(String JSON) {
        try {
            JSONObject json = new JSONObject(JSON);
            // ResponseCode picks the branch. "1" gives a list, and a missing code shows the
            // malformed-data toast. Any other value shows the wrong-parameter toast, and both of
            // those cases return null.
            int responseCode = checkResponseCode(json);

            if (responseCode == REQUEST_CODE_SUCCESS) {
                // The view gets the total page count before any item is read, so a later missing
                // field still leaves that count updated.
                setTotalPageOfListView(json);
                JSONArray jsonArray = json.getJSONArray("ResponseData");
                ArrayList<Member> members = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Member m = new Member();
                    // Every key is required. One absent key in any element throws JSONException,
                    // which drops the whole page and returns null.
                    m.setMemberId(jsonObject.getString("MemberId"));
                    m.setCenterName(jsonObject.getString("CenterName"));
                    m.setMemberType(jsonObject.getString("MemberType"));
                    m.setEmail(jsonObject.getString("Email"));
                    m.setPicture(jsonObject.getString("Picture"));
                    m.setDivisionShortName(jsonObject.getString("DivisionShortName"));
                    m.setDivisionFullName(jsonObject.getString("DivisionFullName"));
                    m.setPhone1View(jsonObject.getString("Phone1View"));
                    m.setMemberLifeStatus(jsonObject.getString("MemberLifeStatus"));
                    m.setId(jsonObject.getString("Id"));
                    m.setMobile(jsonObject.getString("Mobile"));
                    m.setName(jsonObject.getString("Name"));
                    members.add(m);
                }
                return members;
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
