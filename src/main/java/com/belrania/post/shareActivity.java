/*
 * Shows a post's title and description from the launching intent, opens the Facebook share dialog
 * for it, and meanwhile reports the share to the server. onCreate reads the extras, builds the
 * link content and starts ShareAsyncTask with the post id. The task puts the member id and post id
 * in the query string and sends the stored password as a form field. onPostExecute then hides the
 * progress bar and shows the server's ResponseText, or a fixed message when there is no reply or
 * it cannot be parsed.
 */
package com.belrania.post;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.belrania.Utility.utils;
import com.belrania.iebapp.R;
import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.model.PublicVariableLink;

import java.io.IOException;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by the "Share" action of a new-post notification. It shares the post like PostAdapter's
 * share button does and counts the share with the same postContentShareRating.jsp request.
 */
public class shareActivity extends AppCompatActivity {

    /**
     * Ends with memberId= so that doInBackground can append the member id and then
     * &postContentId=.
     */
    private static String CONTENT_REQUEST_URL = PublicVariableLink.urlLinkRecharge + "postContentShareRating.jsp?key=&memberId=";
    private ProgressBar pbar;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        String id = getIntent().getStringExtra("id");
        String des = getIntent().getStringExtra("des");
        String link = getIntent().getStringExtra("link");
        String title = getIntent().getStringExtra("title");
        String photoLink = getIntent().getStringExtra("photoLink");

        TextView tvTitle = (TextView) findViewById(R.id.share_post_title);
        TextView tvDesc = (TextView) findViewById(R.id.share_post_desc);
        pbar = (ProgressBar) findViewById(R.id.share_progress);
        tvResult = (TextView) findViewById(R.id.share_result);
        // Extras may be absent, and an empty or missing text leaves the layout's own text in
        // place.
        if (!TextUtils.isEmpty(title)) tvTitle.setText(utils.decodeUnicode(title));
        if (!TextUtils.isEmpty(des)) tvDesc.setText(utils.decodeUnicode(des));

        // As PostAdapter does, a post without a link shares a placeholder link
        String sLinkForShare = !TextUtils.isEmpty(link) ? link : !TextUtils.isEmpty(photoLink) ? photoLink : "https://www.google.com";
        // The SDK is initialised before the share content is built and the dialog is shown.
        FacebookSdk.sdkInitialize(getApplicationContext());
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setQuote(title + "\n" + des)
                .setContentUrl(Uri.parse(sLinkForShare))
                .build();
        // The dialog and the count request are independent, so the request starts as soon as show
        // returns, whether or not the member completes the share.
        ShareDialog.show(this, content);
        // The post id becomes params[0] in doInBackground.
        new ShareAsyncTask().execute(id);
    }

    private class ShareAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String responseText = null;
            // The member id and password are read from stored preferences on the background
            // thread.
            PreferenceManager prMan = new PreferenceManager(shareActivity.this);
            HttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(CONTENT_REQUEST_URL + prMan.getMemberId() + "&postContentId=" + params[0]);
            try {
                // The body is URL-encoded as UTF-8, and only the password goes in it; the ids stay
                // in the query string.
                post.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("password", prMan.getPassword())), "UTF-8"));
                HttpResponse response = client.execute(post);
                // Trimmed so that surrounding whitespace does not reach the JSON parse in
                // onPostExecute.
                responseText = EntityUtils.toString(response.getEntity()).trim();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs after both success and a caught IOException, and shuts down the client's
            // connections.
            client.getConnectionManager().shutdown();
            return responseText;
        }

        @Override
        protected void onPostExecute(String responseText) {
            String message;
            // Null means the request threw. A body that is not JSON, or that lacks ResponseText,
            // makes getString throw and falls through to the parsing message.
            if (responseText != null) {
                try {
                    message = new JSONObject(responseText).getString("ResponseText");
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = "JSON Parsing Error , Malformed JSON !";
                }
            } else {
                message = "No response from server!";
            }
            // Runs on the main thread, so the views can be touched; the bar is hidden in every
            // outcome.
            pbar.setVisibility(View.GONE);
            tvResult.setText(message);
        }
    }
}
