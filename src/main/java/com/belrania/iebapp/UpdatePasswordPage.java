package com.belrania.iebapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belrania.Utility.utils;
import com.belrania.model.PublicVariableLink;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forced password change, opened by SignInPage when the login reply has forcePassStatus "2".
 * The member is treated as signed in only after the new password has been accepted.
 */
public class UpdatePasswordPage extends Activity {

    EditText etNewPassword, etConfirmPassword;
    Button bUpdate;
    private ProgressBar pbar;
    private TextView messageView;
    private String sMemberId, sPassword, sNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        etNewPassword = (EditText) findViewById(R.id.newPassword);
        etConfirmPassword = (EditText) findViewById(R.id.confirmPassword);
        bUpdate = (Button) findViewById(R.id.updatePassword);
        pbar = (ProgressBar) findViewById(R.id.marker_progress_update);
        pbar.setVisibility(View.INVISIBLE);
        messageView = (TextView) findViewById(R.id.message_view);
        SharedPreferences storageData = getSharedPreferences(PublicVariableLink.sharedStorage, MODE_PRIVATE);
        sMemberId = storageData.getString("memberId", "");
        sPassword = storageData.getString("password", "");
        bUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sNewPassword = etNewPassword.getText().toString();
                if (sNewPassword.equals("") || etConfirmPassword.getText().toString().equals("")) {
                    messageView.setText("Please insert the new password");
                } else if (!sNewPassword.equals(etConfirmPassword.getText().toString())) {
                    messageView.setText("Passwords do not match");
                } else {
                    UpdateTask();
                }
            }
        });
    }

    private void UpdateTask() {
        pbar.setVisibility(View.VISIBLE);
        String LINK = PublicVariableLink.urlLinkRecharge + "changePassword.jsp";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, LINK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("ResponseFinal=", response);
                        pbar.setVisibility(View.INVISIBLE);
                        String sResponseCode = null, sResponseText = "";
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            sResponseCode = mainObject.getString("ResponseCode").trim();
                            sResponseText = mainObject.getString("ResponseText").trim();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("1".equals(sResponseCode)) {
                            SharedPreferences.Editor editor = getSharedPreferences(PublicVariableLink.sharedStorage, MODE_PRIVATE).edit();
                            editor.putString("password", sNewPassword);
                            editor.putString("loggedInEzCom", "1");
                            editor.commit();
                            utils.registerDeviceToken(UpdatePasswordPage.this);
                            startActivity(new Intent(UpdatePasswordPage.this, MainActivity.class));
                            finish();
                        } else {
                            messageView.setText(sResponseText);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Server Error, Please try again later", Toast.LENGTH_LONG).show();
                        Log.e("ResponseError=", "" + error);
                        pbar.setVisibility(View.INVISIBLE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", PublicVariableLink.privateKey);
                params.put("memberId", sMemberId);
                params.put("password", sPassword);
                params.put("newPassword", sNewPassword);
                return params;
            }
        };
        SingletonVolley.getInstance(this).addToRequestQueue(stringRequest);
    }
}
