/*
 * Implements the member sign-in screen. On start it checks a stored "loggedInEzCom" flag and goes
 * straight to the main screen when that flag is "1". Otherwise it shows a member ID and password
 * form, prefilled from preferences. Tapping sign in validates the fields and connectivity, then
 * posts them with Volley. The reply's ResponseCode selects an error message or, on "1", saves the
 * member profile to the shared preferences file, starts Firebase anonymous sign-in and topic
 * subscription, and opens either the password-update screen or the main screen. Fields carry the
 * typed credentials and parsed profile from the click handler to the asynchronous response
 * callback.
 */
package com.belrania.iebapp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belrania.Utility.utils;
import com.belrania.model.ConnectionDetector;
import com.belrania.model.PublicVariableLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields are written by the click handler and read later by the Volley callbacks
 * and request parameters, which Volley runs on the main thread.
 */
@SuppressWarnings("deprecation")
public class SignInPage extends Activity {

    // TextView
    TextView tSignUpRequest, tForgetPassword;
    // Button
    Button bSignIn;
    // EditText
    EditText etMemberId, etPassword;
    // Network Connection
    ConnectionDetector cd;
    /**
     * Refreshed from the connection detector on every sign-in attempt, so an earlier value never
     * decides a later attempt.
     */
    Boolean isInternetConnected = false;
    Context context;
    HttpResponse response;
    HttpEntity entity;
    String responseText, regId;
    // ************************************************************************
    // Runtime Permission android 6.0 *****************************************
    private static final int REQUEST_PERMISSION_SETTING = 101;
    String[] permissionsRequired = new String[]{Manifest.permission.SEND_SMS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Points at the same preferences file that holds the saved profile and login flag.
     */
    private SharedPreferences permissionStatus;
    private boolean sentToSettings = false;
    // ************************************************************************
    // Store data after interact with server
    private String sMemberId, sPassword;
    private ArrayList<String> sEmailList;
    /**
     * sResponseCode drives the reply branch: null, "0", "2" and "1" each have a case, and any
     * other code leaves the message view as it was.
     */
    private String sClientID, sCompanyId, sSmsOptions, sDataError, sResponseText, sResponseCode;
    /**
     * Profile values copied from ResponseData and then into preferences. Some keys change on the
     * way: memberPicture is saved as userImagePath, memberName as userName, and the "address"
     * field as memberAddressJson.
     */
    private String memberName;
    private String memberEmail;
    private String memberMobile;
    private String memberId;
    private String memberGender;
    private String memberBloodGroup;
    private String memberPicture;
    private String memberDivisionShortName;
    private String memberDivisionId;
    private String memberCenterName;
    private String memberPhone1;
    private String memberPhone2;
    private String memberTypeName;
    private String memberTypeId;
    private String memberDivisionFullName;
    private String memId;
    private String memberAddressJson;
    private String memberEducationJson;
    private String memberCenterId;
    // Progress bar
    private ProgressBar pbar;
    // Text view to show login status
    private TextView messageView;
    /**
     * Assigned only when a sign-in succeeds, just before the profile is written.
     */
    SharedPreferences sharedpreferences;
    // JSON Node names
    private static final String TAG_SIGN_IN_CLIENT_INFO = "clientRegisterInfo";
    private static final String TAG_CLIENT_ID = "id_client";
    private static final String TAG_COMPANY_ID = "id_company";
    private static final String TAG_SMS_OPTIONS = "smsOption";
    private static final String TAG_DATA_ERROR = "dataError";

    // JSONArray
    JSONArray jSongArray = null;

    /**
     * Either forwards an already signed-in member, or builds the form and wires the three tappable
     * views.
     */
    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A member who is already signed in goes straight to the main screen
        if ("1".equals(getSharedPreferences(PublicVariableLink.sharedStorage, Context.MODE_PRIVATE).getString("loggedInEzCom", ""))) {
            // The flag is set only by a successful sign-in that did not require a password change.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning here skips inflating the layout and attaching listeners for an activity
            // that is already finishing.
            return;
        }
        setContentView(R.layout.activity_sign_in_page);

        etMemberId = (EditText) findViewById(R.id.userMobileNumber);
        etPassword = (EditText) findViewById(R.id.userPwNumber);
        bSignIn = (Button) findViewById(R.id.signIn);

        pbar = (ProgressBar) findViewById(R.id.marker_progress_signIn);
        pbar.setVisibility(ProgressBar.INVISIBLE);

        tSignUpRequest = (TextView) findViewById(R.id.text01);
        tForgetPassword = (TextView) findViewById(R.id.text00);
        messageView = (TextView) findViewById(R.id.message_view);

        // Prefill the member ID saved by a previous sign-in
        SharedPreferences pref = getSharedPreferences(PublicVariableLink.sharedStorage, Context.MODE_PRIVATE);
        // The empty default means a first launch shows an empty field.
        sMemberId = pref.getString("memberId", "").trim();
        if (sMemberId != null) {
            // Show the user
            sMemberId = sMemberId.replace("-", "");
            etMemberId.setText(sMemberId);
        }

        // ************************************************************************
        permissionStatus = getSharedPreferences(PublicVariableLink.sharedStorage, MODE_PRIVATE);

        ImageView img = (ImageView) findViewById(R.id.view_pagerRes);
        // The cast requires the layout's image drawable to be an AnimationDrawable, otherwise it
        // throws ClassCastException here.
        AnimationDrawable frameAnimation = (AnimationDrawable) img.getDrawable();
        frameAnimation.start();

        // Used by proceedAfterPermission to check connectivity before each request.
        cd = new ConnectionDetector(this);
        tSignUpRequest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Go to Registration activity
                Intent signUp = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW hands the registration link to whatever app handles it, usually a
                // browser.
                signUp.setData(Uri.parse(PublicVariableLink.iebRegistrationLink));
                startActivity(signUp);
            }
        });
        tForgetPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Go to Forget password activity
                Intent forgetPasswordPage = new Intent(SignInPage.this,
                        ForgetPasswordPage.class);
                startActivity(forgetPasswordPage);
            }
        });
        bSignIn.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unused")
            @Override
            public void onClick(View v) {
                // Tapping goes straight to validation and the network call; no permission request
                // is made on this path.
                proceedAfterPermission();
            }
        });
    }

    // ************************************************************************
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 202 is handled here; every other code falls through to the default
        // handling.
        switch (requestCode) {
            case 202:
                // Reads the first two results, so a 202 request must have asked for at least two
                // permissions.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    proceedAfterPermission();
                } else {
                    // Sign-in proceeds whether or not storage permission was granted; a refusal
                    // only adds the toast.
                    proceedAfterPermission();
                    Toast.makeText(SignInPage.this, "You must grant storage permission for offline viewing!!", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    // ************************************************************************

    private static final int PERMISSION_CALLBACK_CONSTANT = 100;

    /**
     * Posts the member ID and password to the login service and handles the result.
     */
    private void LoginTask() {
        // The progress bar shown here is hidden again in both the success and error listeners.
        pbar.setVisibility(ProgressBar.VISIBLE);
        // The endpoint is the shared base link with "login.jsp" appended.
        String url = PublicVariableLink.urlLinkRecharge + "login.jsp";
        // Volley sends a POST whose form body comes from getParams below; the response string
        // arrives in onResponse.
        StringRequest strRe = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    public void onResponse(String response) {
                        Log.e("ResponseFinal=", response);

                        pbar.setVisibility(ProgressBar.INVISIBLE);
                        JSONObject jsonRootObject;
                        JSONObject ResponseData = null;
                        String rData;

                        // A reply that cannot be read must not leave the code of an earlier attempt
                        sResponseCode = null;
                        if (response != null) {
                            try {
                                jsonRootObject = new JSONObject(response);

                                // ResponseText is read before ResponseCode. If either key is
                                // missing, JSONException leaves sResponseCode null and "Server is
                                // not responding!" is shown.
                                sResponseText = jsonRootObject.getString(
                                        "ResponseText").trim();
                                sResponseCode = jsonRootObject.getString(
                                        "ResponseCode").trim();
                                // After successfull Response extract all data
                                rData = jsonRootObject.getString(
                                        "ResponseData").trim();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                rData = "";
                            }
                        } else {
                            Log.e("ServiceHandler",
                                    "Couldn't get any data from the url");
                            rData = "";
                        }
                        // After getting wrong userId and pw it showed the message
                        if (sResponseCode == null) {
                            // Covers a null body, unparseable JSON, and a reply missing
                            // ResponseText or ResponseCode.
                            messageView.setText("Server is not responding!");
                        } else if (sResponseCode.equals("0")) {
                            // UserId Id Wrong
                            messageView
                                    .setText("Sorry, You are not Registered with IEB");
                        } else if (sResponseCode.equals("2")) {
                            // Password is Wrong
                            messageView.setText("Password is incorrect");
                        } else if (sResponseCode.equals("1")) {
                            // This empty object is immediately replaced by the parsed rData; the
                            // assignment only gives the variable a value.
                            ResponseData = new JSONObject();
                            try {
                                // Any missing profile key throws before editor.commit(). In that
                                // case nothing is saved and no navigation happens; only the toast
                                // is shown.
                                ResponseData = new JSONObject(rData);
                                memberCenterId = ResponseData.getString("memberCenterId");
                                memberGender = ResponseData.getString("memberGender");
                                memberBloodGroup = ResponseData.getString("memberBloodGroup");
                                memberPicture = ResponseData.getString("memberPicture");
                                memberName = ResponseData.getString("memberName");
                                memberEmail = ResponseData.getString("memberEmail");
                                memberDivisionShortName = ResponseData.getString("memberDivisionShortName");
                                memberDivisionId = ResponseData.getString("memberDivisionId");
                                memberCenterName = ResponseData.getString("memberCenterName");
                                memberPhone1 = ResponseData.getString("memberPhone1");
                                memberPhone2 = ResponseData.getString("memberPhone2");
                                memberTypeName = ResponseData.getString("memberTypeName");
                                memberTypeId = ResponseData.getString("memberTypeId");
                                memberDivisionFullName = ResponseData.getString("memberDivisionFullName");
                                memberMobile = ResponseData.getString("memberMobile");
                                memId = ResponseData.getString("memId");
                                memberId = ResponseData.getString("memberId");
                                memberAddressJson = ResponseData.getString("address");

                                //******************************************************************
                                // Life member menu is shown for life status "0" unless the member is an Associate Member
                                boolean showLifeMemberMenu;
                                // Example: status "0" with type "Life Member" gives true; status
                                // "0" with "associate member" (case ignored) gives false; status
                                // "1" gives false regardless of type.
                                if ((!ResponseData.getString("memberLifeStatus").equals("0")) || (ResponseData.getString("memberTypeName").equalsIgnoreCase("Associate Member"))) {
                                    showLifeMemberMenu = false;
                                } else {
                                    showLifeMemberMenu = true;
                                }

                                // A "2" routes the member to the password-update screen and also
                                // keeps the login flag unset, so the next launch returns to this
                                // form.
                                boolean isForceChangePass = ResponseData.getString("forcePassStatus").equals("2");

                                // ******* Storing Data in Shared Preferences ******************************************
                                sharedpreferences = getSharedPreferences(PublicVariableLink.sharedStorage,
                                        Context.MODE_PRIVATE);
                                Editor editor = sharedpreferences.edit();
                                // Store all information Shared Preferences
                                editor.putString("userInfo", response);
                                editor.putBoolean("lifeMemberMenu", showLifeMemberMenu);
                                // Without this flag, onCreate will not skip the form on a later
                                // launch.
                                if (!isForceChangePass)
                                    editor.putString("loggedInEzCom", "1");
                                editor.putString("memberCenterId", memberCenterId);
                                editor.putString("memberGender", memberGender);
                                editor.putString("memberBloodGroup", memberBloodGroup);
                                editor.putString("userImagePath", memberPicture);
                                editor.putString("userName", memberName);
                                editor.putString("memberEmail", memberEmail);
                                editor.putString("memberDivisionShortName", memberDivisionShortName);
                                editor.putString("memberDivisionId", memberDivisionId);
                                editor.putString("memberCenterName", memberCenterName);
                                editor.putString("memberPhone1", memberPhone1);
                                editor.putString("memberPhone2", memberPhone2);
                                editor.putString("memberTypeName", memberTypeName);
                                editor.putString("memberTypeId", memberTypeId);
                                editor.putString("memberDivisionFullName", memberDivisionFullName);
                                editor.putString("memberMobile", memberMobile);
                                editor.putString("memId", memId);
                                editor.putString("memberId", memberId);
                                editor.putString("memberAddressJson", memberAddressJson);

                                //******************************************************************
                                editor.putString("password", sPassword);
                                //******************************************************************
                                editor.commit();
                                // Sign in anonymously to firebase

                                FirebaseAuth mAuth = FirebaseAuth.getInstance();

                                // The listener is bound to this activity. The outcome is only
                                // logged, and navigation below does not wait for it.
                                mAuth.signInAnonymously()
                                        .addOnCompleteListener(SignInPage.this, new OnCompleteListener<AuthResult>() {
                                            @Override
                                            public void onComplete(@NonNull Task<AuthResult> task) {
                                                if (!task.isSuccessful()) {
                                                    Log.w("FirebaseSignIn", "signInAnonymously:failure", task.getException());
                                                }
                                            }
                                        });


                                // Subscribe to the topic "General" so notifications sent to it are received
                                FirebaseMessaging.getInstance().subscribeToTopic("General")
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            // Only logs whether the subscription succeeded; it
                                            // does not affect the sign-in flow.
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                String msg = "subscription successful";
                                                if (!task.isSuccessful()) {
                                                    msg = "subscription failed";
                                                }
                                                Log.w("FirebaseSignIn", msg);
                                            }
                                        });

                                // Go to next page
                                if (isForceChangePass) {
                                    // The forced-change path does not register the device token;
                                    // only the normal path calls utils.registerDeviceToken.
                                    Intent updatePasswordPage = new Intent(
                                            SignInPage.this, UpdatePasswordPage.class);
                                    startActivity(updatePasswordPage);
                                    // Finishing removes the sign-in screen, so Back from the next
                                    // screen does not return here.
                                    finish();
                                } else {
                                    utils.registerDeviceToken(SignInPage.this);
                                    Intent myIntent = new Intent(
                                            SignInPage.this, MainActivity.class);
                                    startActivity(myIntent);
                                    finish();
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                // The toast shows the raw exception text, which usually names the
                                // missing or malformed key.
                                Toast.makeText(getApplicationContext(), e1.toString(), Toast.LENGTH_LONG).show();
                            }


                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Handles transport and HTTP errors. The message view keeps its previous text;
                // only the toast and log report the failure.
                Toast.makeText(getApplicationContext(), "Server Error, Please try again later", Toast.LENGTH_LONG).show();
                Log.e("ResponseError=", "" + error.toString());
                pbar.setVisibility(ProgressBar.INVISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("key", PublicVariableLink.privateKey);
                map.put("memberId", sMemberId);
                map.put("password", sPassword);
                return map;
            }
        };
        // The request joins the app-wide queue held by SingletonVolley rather than a queue owned
        // by this activity.
        SingletonVolley.getInstance(SignInPage.this).
                addToRequestQueue(strRe);

    }

    // ************************************************************************
    private void proceedAfterPermission() {
        // Connectivity is checked before the fields, but it is only used once both fields are
        // non-empty.
        isInternetConnected = cd.isConnectingToInternet();
        // Reading the fields here overwrites the value prefilled from preferences with whatever is
        // currently typed.
        sMemberId = etMemberId.getText().toString();
        sPassword = etPassword.getText().toString();
        // Only an exactly empty string is rejected; for example, "  " passes and is sent as typed.
        if (sMemberId.equals("")) {
            messageView.setText("Please insert Member ID");
        } else if (sPassword.equals("")) {
            messageView.setText("Please insert Password");

        } else {
            if (isInternetConnected) {
                LoginTask();

            } else {
                messageView.setText("Please Connect to Internet");

            }
        }
    }

    /**
     * Pager adapter over four fixed drawables, creating one ImageView per page.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private int[] mImagesEdgeRestaurant = new int[]{
                R.drawable.image5,
                R.drawable.image4,
                R.drawable.image1,
                R.drawable.image2

        };

        @Override
        public int getCount() {
            return mImagesEdgeRestaurant.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, so identity comparison is enough.
            return view == ((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = SignInPage.this;
            ImageView imageView = new ImageView(context);
            // position runs from 0 to getCount() - 1, so indexing the array directly stays in
            // range.
            imageView.setImageResource(mImagesEdgeRestaurant[position]);
            ((ViewPager) container).addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }
    }

    @Override
    public void onBackPressed() {
        // Open the device "Home Screen" instead of going back
        Intent i = new Intent();
        i.setAction(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }
}
