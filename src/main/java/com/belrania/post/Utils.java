package com.belrania.post;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.belrania.iebapp.Rating;
import com.belrania.iebapp.RatingActivity;
import com.belrania.model.PublicVariableLink;
import com.belrania.model.ServiceHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fetch methods block: call them on a background thread.
 */
public class Utils {

    private static final String TAG = "post.Utils";
    public static final String PERMISSION_READ_EXTERNAL = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Returns the polls of the reply, or an empty list when the call or the parsing fails.
     */
    public static List<Poll> fetchPollData(String url) {
        List<Poll> polls = new ArrayList<>();
        String json = httpGet(url);
        if (json == null) {
            return polls;
        }
        try {
            JSONArray data = new JSONObject(json).getJSONArray("ResponseData");
            for (int i = 0; i < data.length(); i++) {
                JSONObject poll = data.getJSONObject(i);
                polls.add(new Poll(poll.getString("pollQuestion"), poll.getString("totalVote"),
                        poll.getInt("yesPercent"), poll.getString("voteStatus"), poll.getBoolean("pollOpen")));
            }
            return polls;
        } catch (JSONException e) {
            Log.e(TAG, "Poll reply not understood", e);
            return new ArrayList<>();
        }
    }

    /**
     * Returns one page of ratings, or an empty list when the call or the parsing fails. Sets
     * RatingActivity.totalPage from the reply's TotalPage.
     */
    public static List<Rating> fetchAllRating(String url) {
        List<Rating> ratings = new ArrayList<>();
        String json = httpGet(url);
        if (json == null) {
            return ratings;
        }
        try {
            JSONObject reply = new JSONObject(json);
            RatingActivity.totalPage = reply.getInt("TotalPage");
            JSONArray data = reply.getJSONArray("ResponseData");
            for (int i = 0; i < data.length(); i++) {
                JSONObject rating = data.getJSONObject(i);
                ratings.add(new Rating(rating.getString("name"), rating.getString("totalPoint"),
                        rating.getString("noOfContentsShared"), rating.getString("designation"),
                        rating.getString("unit"), rating.getString("uploadCount"),
                        rating.getString("bloodDonationCount")));
            }
            return ratings;
        } catch (JSONException e) {
            Log.e(TAG, "Rating reply not understood", e);
            return new ArrayList<>();
        }
    }

    /**
     * Returns the contact details reply for a numeric member Id, or null when the call fails.
     */
    public static String fetchPostOwnerData(String idClient) {
        return httpGet(PublicVariableLink.baseURL + "getClientContactDetailsInfo.php?IdClient=" + idClient);
    }

    public static boolean checkIfAlreadyHavePermissions(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The result goes to the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestForSpecificPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    private static String httpGet(String url) {
        return new ServiceHandler().makeServiceCall(url, ServiceHandler.GET);
    }
}
