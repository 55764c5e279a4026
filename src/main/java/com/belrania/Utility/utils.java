package com.belrania.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.belrania.iebapp.MemberDetail;
import com.belrania.iebapp.R;
import com.belrania.iebapp.SingletonVolley;
import com.belrania.iebapp.util.IntentKey;
import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.model.PublicVariableLink;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.HashMap;
import java.util.Map;

public class utils {

    private static final int MAX_IMAGE_SIDE = 1024;

    /**
     * Loads the image at path into imageView through Universal Image Loader, which NewsFragment
     * initialises.
     */
    public static void displayImage(ImageView imageView, String path) {
        ImageLoader.getInstance().displayImage(path, imageView);
    }

    /**
     * Shows message in a Snackbar on the activity's content view: green for Positive, red for
     * Negative.
     */
    public static void showSnackBar(Context context, Activity activity, String message, enums.MessageType type) {
        SpannableString text = new SpannableString(message);
        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), 0);
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(type == enums.MessageType.Positive
                ? ContextCompat.getColor(context, R.color.colorGreen) : Color.RED);
        snackbar.show();
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales down, keeping the aspect ratio, so that the longer side is at most 1024 px.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= MAX_IMAGE_SIDE) {
            return bitmap;
        }
        float ratio = (float) MAX_IMAGE_SIDE / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }

    /**
     * Undoes the Java escaping (\\uXXXX and the like) applied to post text when it was sent.
     * Null stays null.
     */
    public static String decodeUnicode(String text) {
        return StringEscapeUtils.unescapeJava(text);
    }

    public static String getMemberPictureLink(String memberIebId) {
        return PublicVariableLink.storageURL + memberIebId + ".png";
    }

    /**
     * Opens the profile of the member with this numeric Id.
     */
    public static void openMemberDetailPage(Context context, int memberId) {
        Intent intent = new Intent(context, MemberDetail.class);
        intent.putExtra(IntentKey.MEMBER_ID.getKey(), memberId);
        context.startActivity(intent);
    }

    /**
     * Fetches this install's messaging token and registers it for the signed-in member.
     */
    public static void registerDeviceToken(final Context context) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("deviceToken", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String deviceToken = task.getResult().getToken();
                        Log.d("deviceToken", "log in token");
                        sendDeviceId(deviceToken, context);
                    }
                });
    }

    /**
     * Registers the messaging token for the signed-in member. The reply is only logged.
     */
    public static void sendDeviceId(final String token, Context context) {
        final PreferenceManager preferenceManager = new PreferenceManager(context);
        StringRequest request = new StringRequest(Request.Method.POST, PublicVariableLink.baseURL + "deviceIdRegistration.jsp",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("deviceToken", "registration reply: " + response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("deviceToken", "registration failed: " + error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", preferenceManager.getKey());
                params.put("memberId", preferenceManager.getMemberId());
                params.put("password", preferenceManager.getPassword());
                params.put("deviceId", token);
                return params;
            }
        };
        SingletonVolley.getInstance(context).addToRequestQueue(request);
    }
}
