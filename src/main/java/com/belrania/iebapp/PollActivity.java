/*
 * Shows a list of polls fetched from a server, with pull-to-refresh. onCreate builds the request
 * URLs from stored preferences, wires the list view to a PollAdapter over the shared polls list,
 * and starts a PollAsyncTask. That task fetches on a background thread and appends the results on
 * the UI thread. onRefresh clears the list and runs the same task again, and isSwipeRefresh then
 * stops onPostExecute from moving the list selection. constructContentRequestUrl must run before
 * any task starts, because each task is handed POLL_REQUEST_URL as it is executed.
 */
package com.belrania.iebapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.belrania.model.PublicVariableLink;
import com.belrania.post.Poll;
import com.belrania.post.PollAdapter;
import com.belrania.post.Utils;

import java.util.ArrayList;
import java.util.List;

public class PollActivity extends AppCompatActivity implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so these values are shared by every instance of the activity.
     */
    public static int totalPage, currentPage = 1;
    public static boolean pageFlag;
    List<Poll> polls;
    int currentItem;
    PollAdapter pollAdapter;
    ListView listView;
    /**
     * isSwipeRefresh starts false in onCreate and only onRefresh sets it, to true. Once a refresh
     * has run, every later load in the same activity also skips the selection reset.
     */
    boolean loaded = false, loadingProcessRunning = false, firstLoadDone = false,isSwipeRefresh;
    View loadingView;
    /**
     * Built by constructContentRequestUrl on each visit, giving
     * "...IdClient=<userId>&IdCompany=<companyId>".
     */
    private static String POLL_REQUEST_URL, GIVE_VOTE_URL;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        Logger.addLogAdapter(new AndroidLogAdapter());
        constructContentRequestUrl();
        polls = new ArrayList<>();
        isSwipeRefresh=false;

        // Takes the first child of the window's content frame, which is the root of activity_poll,
        // and hands it to the adapter.
        ViewGroup view = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        pollAdapter = new PollAdapter(this, (ArrayList<Poll>) polls,view);

        listView = (ListView) findViewById(R.id.listview_poll);
        listView.setOnScrollListener(this);
        listView.setAdapter(pollAdapter);

        Poll poll1= new Poll("Is Bangladesh going ahead?","105",38,"NoVoted",true);
        Poll poll2= new Poll("Is your distrct improved ?","10",88,"",false);

        PollAsyncTask task = new PollAsyncTask();
        // Starts at -1 so that onPostExecute selects row currentItem + 1 = 0, the top of the list.
        currentItem = -1;
        // The URL is read at this point, so constructContentRequestUrl must already have run
        // above.
        task.execute(POLL_REQUEST_URL);

        // Looked up after the task starts. onPostExecute, which reads it, is posted to the UI
        // thread and cannot run before onCreate returns.
        loadingView = findViewById(R.id.loadItemsLayout_listView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Builds both URLs from their paths with userId, then "&IdCompany=", then companyId. Missing
     * preferences fall back to "5" and "3", giving "...IdClient=5&IdCompany=3".
     */
    private void constructContentRequestUrl() {
        SharedPreferences sharedPreferences = this.getSharedPreferences(PublicVariableLink.sharedStorage, Context.MODE_PRIVATE);
        POLL_REQUEST_URL = PublicVariableLink.urlLinkRecharge + "getPollInfo.php?IdClient=" + sharedPreferences.getString("userId", "5");
        GIVE_VOTE_URL = PublicVariableLink.urlLinkRecharge + "getPollClientInfo.php?IdClient=" + sharedPreferences.getString("userId", "5");
        POLL_REQUEST_URL += "&IdCompany=";
        GIVE_VOTE_URL += "&IdCompany=";
        POLL_REQUEST_URL += sharedPreferences.getString("companyId", "3");
        GIVE_VOTE_URL += sharedPreferences.getString("companyId", "3");
    }


    @Override
    public void onRefresh() {
        // The list is cleared first so the old rows are gone while the fetch runs. onPostExecute
        // appends, so without the clear the refreshed polls would be added after the old ones.
        swipeRefreshLayout.setRefreshing(true);
        polls.clear();
        pollAdapter.notifyDataSetChanged();
        isSwipeRefresh=true;
        new PollAsyncTask().execute(POLL_REQUEST_URL);

    }

    private class PollAsyncTask extends AsyncTask<String, Void, List<Poll>> {


        public PollAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Poll> doInBackground(String... urls) {
            // Runs on a worker thread. Only the first URL is used, and the list comes from
            // Utils.fetchPollData.
            return Utils.fetchPollData(urls[0]);
        }


        @Override
        protected void onPostExecute(List<Poll> postData) {

            // A null or empty result leaves polls unchanged, but the loading view and the refresh
            // spinner are still cleared below.
            if (postData != null && !postData.isEmpty()) {
                polls.addAll(postData);
            }
            pollAdapter.notifyDataSetChanged();

            firstLoadDone = true;
            loadingView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);

            loadingProcessRunning = false;
            if (!isSwipeRefresh){
                // On the first load this is setSelection(0). After a swipe refresh the selection
                // is left where it is.
                listView.setSelection(currentItem + 1);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow, enabled in onCreate, acts like Back and consumes the event.
        if (id == android.R.id.home) {

            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }




}
