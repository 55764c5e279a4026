/*
 * Reads a leave application from shared preferences and builds a subject line and a multi-line
 * body from it. It shows them in a text view and posts them with the user id to
 * createUserTicket.php through the Volley queue from SingletonVolley. The reply is JSON with
 * ResponseCode and ResponseText: the text is shown in a toast, and the screen closes only when the
 * code is "1". The values must be stored under NewLeaveFragment.DblPref before this activity
 * starts, because any missing key reads as an empty string.
 */
package com.belrania.leave;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belrania.iebapp.R;
import com.belrania.iebapp.SingletonVolley;
import com.belrania.model.PublicVariableLink;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the leave form saved by NewLeaveFragment and submits it as a ticket.
 */
public class NewLeaveDetailSubmitActivity extends AppCompatActivity {

    private String sEid, sSubject, sBody;
    private ProgressBar pbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_leave_detail_submit);
        SharedPreferences sharedpreferences = getSharedPreferences(NewLeaveFragment.DblPref, MODE_PRIVATE);
        sEid = sharedpreferences.getString("userId", "");
        // For example, sLeaveType "Casual", sStartDate "d1" and sEndDate "d2" give the subject
        // "Casual leave from d1 to d2".
        sSubject = sharedpreferences.getString("sLeaveType", "") + " leave from "
                + sharedpreferences.getString("sStartDate", "") + " to " + sharedpreferences.getString("sEndDate", "");
        // Each stored field goes on its own labelled line, and a missing key leaves the label with
        // nothing after it.
        sBody = "Number of days: " + sharedpreferences.getString("sNumberOfDays", "")
                + "\nReason: " + sharedpreferences.getString("sLeaveReason", "")
                + "\nAddress: " + sharedpreferences.getString("sLeaveAddress", "")
                + "\nDuty carried out by: " + sharedpreferences.getString("sLeaveDutyCarriedOutBy", "");

        TextView tvLeaveDetail = (TextView) findViewById(R.id.leaveDetail);
        tvLeaveDetail.setText(sSubject + "\n\n" + sBody);
        pbar = (ProgressBar) findViewById(R.id.marker_progress_leave);
        // Hidden at first and shown only while a submit request is pending.
        pbar.setVisibility(View.INVISIBLE);
        Button bSubmit = (Button) findViewById(R.id.bLeaveSubmit);
        bSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubmitTask();
            }
        });
    }

    private void SubmitTask() {
        pbar.setVisibility(View.VISIBLE);
        // The endpoint is the ticket base URL from PublicVariableLink with the script name added
        // to the end.
        String LINK = PublicVariableLink.urlLinkTicket + "createUserTicket.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, LINK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("ResponseFinal=", response);
                        pbar.setVisibility(View.INVISIBLE);
                        // These defaults cover a reply that is not valid JSON: the code stays
                        // null, so the screen stays open, and the toast text is empty.
                        String sResponseCode = null, sResponseText = "";
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            sResponseCode = mainObject.getString("ResponseCode").trim();
                            sResponseText = mainObject.getString("ResponseText").trim();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getApplicationContext(), sResponseText, Toast.LENGTH_LONG).show();
                        // Only code "1" closes the screen. Any other code, or a reply that cannot
                        // be parsed, keeps the form open so the user can submit again.
                        if ("1".equals(sResponseCode)) {
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this for network failures and non-success HTTP replies, and
                        // hiding the spinner lets the user try again.
                        Toast.makeText(getApplicationContext(), "Server Error, Please try again later", Toast.LENGTH_LONG).show();
                        Log.e("ResponseError=", "" + error);
                        pbar.setVisibility(View.INVISIBLE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, and sends eid, subject and
                // body as form fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("eid", sEid);
                params.put("subject", sSubject);
                params.put("body", sBody);
                return params;
            }
        };
        // Only queued here; the listeners above run once Volley completes or fails the request.
        SingletonVolley.getInstance(this).addToRequestQueue(stringRequest);
    }
}
