/*
 * Lets a member request a password reset. onCreate prefills the first field with the stored member
 * id and wires the button, whose clicks go to proceedAfterPermission; that method checks the three
 * fields in order, then connectivity, and only then calls SubmitTask. SubmitTask posts the member
 * id and mobile number to forgotPassword.jsp. The response handler shows the server's ResponseText
 * in messageView, green for ResponseCode "1" and red otherwise, then clears all three fields.
 * Values travel from the fields to the request through sMemberId and sUserMobileNumber, which
 * getParams reads when the request is sent.
 */
package com.belrania.iebapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

public class ForgetPasswordPage extends Activity {
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final String TAG_CLIENT_ID = "id_client";
    private static final String TAG_COMPANY_ID = "id_company";
    private static final String TAG_SIGN_IN_CLIENT_INFO = "clientRegisterInfo";
    private static final String TAG_DATA_ERROR = "dataError";
    private static final String TAG_SMS_OPTIONS = "smsOption";

    EditText etMemberId, etEmailAddress, etUserMobileNumber;
    String regId;
    SharedPreferences sharedpreferences;
    HttpResponse response;
    String responseText;
    Button bSignIn;
    TextView tLoginPage;
    HttpEntity entity;
    Context context;
    private ProgressBar pbar;
    private TextView messageView;
    ConnectionDetector cd;
    Boolean isInternetConnected = false;
    String[] permissionsRequired = new String[]{android.Manifest.permission.SEND_SMS, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CALL_PHONE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    private SharedPreferences permissionStatus;
    private boolean sentToSettings = false;


    private String sMemberId;
    private String sEmail;
    private String sUserMobileNumber;
    private String sCompanyId;
    private ArrayList<String> sEmailList;
    private String memId;
    private String memberId;
    private String memberName;
    private String memberMobile;
    private String memberEmail;
    private String memberGender;
    private String memberBloodGroup;
    private String memberType;
    private String memberDivisionId;
    private String memberDivisionFullName;
    private String memberDivisionShortName;
    private String memberCenterId;
    private String memberCenterName;
    private String memberPicture;
    private String memberPhone1;
    private String memberPhone2;
    private String memberAddressJson;
    private String memberEducationJson;
    private String sSmsOptions;
    private String sDataError;
    private String sResponseText;
    private String sResponseCode;
    private String sClientID;

    JSONArray jSongArray = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_passowrd_page);
        // Field names and view ids differ: etMemberId is bound to userMobileNumber, etEmailAddress
        // to userPwNumber and etUserMobileNumber to userMblNumber.
        etMemberId = (EditText) findViewById(R.id.userMobileNumber);
        etEmailAddress = (EditText) findViewById(R.id.userPwNumber);
        etUserMobileNumber = (EditText) findViewById(R.id.userMblNumber);
        bSignIn = (Button) findViewById(R.id.signIn);
        pbar = (ProgressBar) findViewById(R.id.marker_progress_signIn);
        pbar.setVisibility(View.INVISIBLE);
        tLoginPage = (TextView) findViewById(R.id.text00);
        messageView = (TextView) findViewById(R.id.message_view);
        SharedPreferences storageData = getSharedPreferences(PublicVariableLink.sharedStorage, MODE_PRIVATE);
        // The stored member id with dashes removed, e.g. "12-34-56" becomes "123456"; a missing
        // key gives an empty field. It sits in sUserMobileNumber only until proceedAfterPermission
        // overwrites that from the mobile field.
        this.sUserMobileNumber = storageData.getString("memberId", "").trim();
        this.sUserMobileNumber = this.sUserMobileNumber.replace("-","");
        etMemberId.setText(sUserMobileNumber);
        permissionStatus = getSharedPreferences(PublicVariableLink.sharedStorage, MODE_PRIVATE);
        ImageView imageView = (ImageView) findViewById(R.id.view_pagerRes);
        // The cast needs the layout's image drawable to be an AnimationDrawable; any other
        // drawable throws ClassCastException during onCreate.
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
        frameAnimation.start();
        cd = new ConnectionDetector(this);
        tLoginPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens SignInPage on top of this screen without finishing this activity.
                Intent intent = new Intent(ForgetPasswordPage.this, SignInPage.class);

                startActivity(intent);
            }
        });
        bSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No permission is requested here; the click goes straight to validation and
                // submission.
                proceedAfterPermission();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 202) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                //call when permission granted
                proceedAfterPermission();

            } else {
                //permission not granted by user
                proceedAfterPermission();
                Toast.makeText(this, "You must grant storage permission for offline viewing!!", Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the spinner and queues a POST through SingletonVolley. The form fields are cleared
     * only after a response arrives; a network error leaves them in place for another try.
     */
    private void SubmitTask() {
        pbar.setVisibility(View.VISIBLE);

        String LINK = PublicVariableLink.urlLinkRecharge + "forgotPassword.jsp";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                LINK,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String passedResponse) {
                            Log.e("ResponseFinal=", passedResponse);
                            pbar.setVisibility(View.INVISIBLE);
                            // A reply that cannot be read must not show the result of an earlier request
                            sResponseText = "Server is not responding!";
                            sResponseCode = null;
                            if (passedResponse != null) {
                                try {
                                    JSONObject mainObject = new JSONObject(passedResponse);
                                    // Example: a body with ResponseText but no ResponseCode sets
                                    // the text, then getString throws for the code, which stays
                                    // null, so the server's text is shown in red.
                                    sResponseText = mainObject.getString("ResponseText").trim();
                                    sResponseCode = mainObject.getString("ResponseCode").trim();
                                    // ResponseData must also be present; if it is missing the
                                    // parse throws after text and code are already set, so the
                                    // code still decides the colour.
                                    String sResponseData = mainObject.getString("ResponseData").trim();


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.e("ServiceHandler", "Couldn't get any data from the url");
                            }

                            // Constant-first equals, so a null code falls into the red branch
                            // instead of throwing.
                            if ("1".equals(sResponseCode)) {
                                messageView.setText(sResponseText);
                                messageView.setTextColor(ContextCompat.getColor(ForgetPasswordPage.this, R.color.colorGreen));

                            } else {
                                messageView.setText(sResponseText);
                                messageView.setTextColor(Color.RED);
                            }
                            // Runs after every response, success or not.
                            etMemberId.setText("");
                            etEmailAddress.setText("");
                            etUserMobileNumber.setText("");

                        }
                    },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a Volley error, a toast is shown and the spinner hidden; messageView
                        // and the fields keep their previous contents.
                        Toast.makeText(getApplicationContext(), "Server Error, Please try again later", Toast.LENGTH_LONG).show();
                        Log.e("ResponseError=", "" + error);
                        pbar.setVisibility(View.INVISIBLE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Built when Volley writes the POST body, from the values proceedAfterPermission
                // copied out of the fields; the email is not among them.
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", PublicVariableLink.privateKey);
                params.put("memberId", sMemberId);
                params.put("memberMobileNumber", sUserMobileNumber);

                return params;
            }
        };

        SingletonVolley.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * Validates in a fixed order and shows the message of the first empty field, e.g. an empty
     * member id shows "Please Log In First" even when the others are empty too. Values are not
     * trimmed, so a field holding only a space passes. Connectivity is checked last, only once all
     * three fields are filled.
     */
    private void proceedAfterPermission() {
        isInternetConnected = cd.isConnectingToInternet();
        sMemberId = etMemberId.getText().toString();
        sEmail = etEmailAddress.getText().toString();
        sUserMobileNumber = etUserMobileNumber.getText().toString();
        if (sMemberId.equals("")) {
            messageView.setText("Please Log In First");
            messageView.setTextColor(Color.RED);
        } else if (sEmail.equals("")) {
            messageView.setText("Please insert E-mail Address");
            messageView.setTextColor(Color.RED);
        } else if (sUserMobileNumber.equals("")) {
            messageView.setText("Please insert Mobile Number");
            messageView.setTextColor(Color.RED);
        } else if (isInternetConnected) {

            SubmitTask();
        } else {
            messageView.setText("Please Connect to Internet");
        }
    }


    @Override
    public void onBackPressed() {
        Intent a = new Intent();
        a.setAction(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);
        startActivity(a);
    }

    /**
     * Pager adapter over four fixed drawables. Each page is a new ImageView added to the ViewPager
     * and returned as its own key, so isViewFromObject is an identity check and destroyItem
     * removes that same view.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private int[] mImagesEdgeRestaurant = new int[]{
                R.drawable.image5,
                R.drawable.image4,
                R.drawable.image1,
                R.drawable.image2,
        };

        @Override
        public int getCount() {
            return mImagesEdgeRestaurant.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = ForgetPasswordPage.this;
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(mImagesEdgeRestaurant[position]);
            ((ViewPager) container).addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }
    }
}
