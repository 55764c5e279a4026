/*
 * Lets the member choose whether their mobile number is shown, through one switch whose checked
 * state means hidden. A tap first checks connectivity with isConnected.
 * ToggleMobileNumberAsyncTask then posts the new option value to the URL built in onCreate, with
 * the stored password in the form body. onPostExecute parses the JSON reply. Only ResponseCode 1
 * flips and stores isMobileVisible; any other outcome sets the switch back to match the stored
 * value.
 */
package com.belrania.iebapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;

import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.model.PublicVariableLink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {
    ProgressBar progressBar;
    private static final String TAG = SettingsActivity.class.getSimpleName();
    int homeNumberView;
    /**
     * responseText is written on the worker thread and read in onPostExecute.
     */
    private String responseText, sDataError;
    /**
     * Holds the full URL up to and including "optionValue=", so each request only appends "0" or
     * "1".
     */
    private StringBuilder requestUrl;
    HttpResponse response;
    HttpEntity entity;
    /**
     * isMobileVisible mirrors the stored preference and defaults to true; the switch shows the
     * opposite.
     */
    boolean isMobileVisible, isChecked;

    SharedPreferences preferences;
    SharedPreferences.Editor prefEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        preferences = getSharedPreferences(PublicVariableLink.sharedStorage, Context.MODE_PRIVATE);
        prefEditor = preferences.edit();



        final Switch myMobileToggleBtn = (Switch) findViewById(R.id.tb_toggle_mobile);

        //------------------- View mobile Number ----------------
        isMobileVisible = preferences.getBoolean("isMobileVisible", true);
        // Checked means hidden, so the default, visible, shows the switch off.
        if (isMobileVisible) {
            myMobileToggleBtn.setChecked(false);
        } else {
            myMobileToggleBtn.setChecked(true);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // constructRequestUrl appends to this builder, so it must run after the builder is created
        // and only once. Otherwise the member ID and option would be repeated.
        requestUrl = new StringBuilder(PublicVariableLink.urlLinkRecharge + "memberContactOptionViewSetting.jsp?key=&memberId="); // Base url
        constructRequestUrl();
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        myMobileToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the tap. Checked means the user wants the number
                // hidden, which is sent as "0"; unchecked sends "1" to show it.
                if (myMobileToggleBtn.isChecked()) {
                    if (isConnected()) {
                        // isConnected waits for a ping to exit before the request starts.
                        new ToggleMobileNumberAsyncTask().execute("0");
                    } else {
                        final Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.parent_settings), "Internet not available", Snackbar.LENGTH_INDEFINITE);

                        snackbar.setAction("DISMISS", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                snackbar.dismiss();

                            }
                        });
                        snackbar.show();
                        // Without a connection the switch is put back to unchecked, undoing the
                        // tap.
                        myMobileToggleBtn.setChecked(false);
                    }

                } else {

                    if (isConnected()) {
                       new ToggleMobileNumberAsyncTask().execute("1");
                    } else {
                        final Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.parent_settings), "Internet not available", Snackbar.LENGTH_INDEFINITE);

                        snackbar.setAction("DISMISS", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                snackbar.dismiss();

                            }
                        });
                        snackbar.show();
                        myMobileToggleBtn.setChecked(true);
                    }


                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private class ToggleMobileNumberAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(String... params) {

            // Reset first, so that a failed request leaves null, which onPostExecute reports as no
            // data.
            responseText = null;
            HttpClient client = new DefaultHttpClient();
            // The password is sent in the request body; only the option value is logged
            Log.d("U-100", params[0]);

            // For example, a tap that checks the switch posts to
            // "...memberId=<id>&option=Phone1View&optionValue=0".
            HttpPost post = new HttpPost(requestUrl.toString() + params[0]);
            try {
                List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                formParams.add(new BasicNameValuePair("password",
                        new PreferenceManager(SettingsActivity.this).getPassword()));
                post.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
                response = client.execute(post);
                entity = response.getEntity();
                // The trimmed body is kept whole for onPostExecute to parse. A
                // ClientProtocolException or IOException leaves responseText null.
                responseText = EntityUtils.toString(entity).trim();

            } catch (ClientProtocolException e) {
                // at this point you should show some dialog for error
            } catch (IOException e) {
                // at this point you should show some dialog for error
            }
            // Shuts down the client's connections whether or not the request threw, since both
            // catches fall through to here.
            client.getConnectionManager().shutdown();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // -1 marks failure and remains when there is no body or JSON parsing fails.
            int responseCode = -1;
            if (responseText != null) {
                try {

                    JSONObject jObj = new JSONObject(responseText);
                    // ResponseCode is read as a string and then converted, so {"ResponseCode":"1"}
                    // gives 1.
                    responseCode = Integer.parseInt(jObj.getString("ResponseCode"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            if (responseCode == 1) {
                final Snackbar snackbar=Snackbar
                        .make(findViewById(R.id.parent_settings), "Your changes have been saved successfully",Snackbar.LENGTH_INDEFINITE);

                snackbar.setAction("DISMISS", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();

                    }
                });


                // Inverts the current value. This runs only after the server has
                // confirmed the change.
                isMobileVisible = !isMobileVisible;
                prefEditor.putBoolean("isMobileVisible", isMobileVisible);
                prefEditor.apply();

                snackbar.show();
            } else {
                final Snackbar snackbar=Snackbar
                        .make(findViewById(R.id.parent_settings), "There is some problem. Please try again later",Snackbar.LENGTH_INDEFINITE);

                snackbar.setAction("DISMISS", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();

                    }
                });
                snackbar.show();
                // Puts the switch back because nothing was saved.
                ((Switch) findViewById(R.id.tb_toggle_mobile)).setChecked(!isMobileVisible);
            }

            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Returns true only when a single ping to google.com exits with status 0. A failure to start
     * the process, or an interruption while waiting, gives false. The call blocks until ping
     * finishes.
     */
    public static boolean isConnected() {

        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("ping -c 1 google.com");
            int     exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e)          { }
        catch (InterruptedException e) { }
        return false;
    }
    /**
     * Adds the member ID and the option name after the base "memberId=", giving
     * "...memberId=<id>&option=Phone1View&optionValue=".
     */
    private void constructRequestUrl() {
        PreferenceManager preferenceManager = new PreferenceManager(this);
        requestUrl.append(preferenceManager.getMemberId());
        requestUrl.append("&option=Phone1View&optionValue=");
    }
}
