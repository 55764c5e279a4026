/*
 * Lists member ratings page by page, with a search box that restarts the list for new filter text.
 * Every request goes through RatingAsyncTask. Its onPreExecute clears filterLoadFinished and its
 * onPostExecute appends the results and sets the flag again. That flag gates scroll-triggered
 * paging in onScrollStateChanged. It also decides whether onQueryTextChange cancels a running task
 * before starting a new one. Each query change, and each close of the search, clears ratings and
 * resets filterCurrentPage to 1, so paging starts again from the first page of the current filter.
 */
package com.belrania.iebapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.belrania.model.PublicVariableLink;
import com.belrania.post.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged rating list with a search filter. Every request is baseUrl + filter + "&currentpage=" +
 * page, and pages are appended to the list.
 */
public class RatingActivity extends AppCompatActivity implements AbsListView.OnScrollListener{

    List<Rating> ratings;
    View loadingView;
    MaterialSearchView searchView;
    public static boolean isMultKnown;
    /**
     * filterLoadFinished is true while no RatingAsyncTask is in flight. onCreate sets it true, and
     * the first task's onPreExecute then clears it.
     */
    boolean firstLoadDone = false,loaded = false,filterLoadFinished;
    ListView listView;
    RatingAdapter ratingAdapter;
    int filterCurrentPage;
    String filterSearchString;
    /**
     * Built by constructRatingRequestUrl on each visit. It ends with "&filter=", so the search text
     * is appended directly after it.
     */
    public static String baseUrl;
    /**
     * Not assigned in this class. While it is 0, filterCurrentPage (at least 1) is never below it,
     * so scrolling requests no further page.
     */
    public static int totalPage;
    /**
     * Holds the most recent task, so that a query change or closing the search can cancel it.
     */
    private RatingAsyncTask ratingAsyncTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        filterSearchString = "";
        filterCurrentPage = 1;
        filterLoadFinished = true;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchView = (MaterialSearchView) findViewById(R.id.search_view_rating);

        constructRatingRequestUrl();

        loadingView = findViewById(R.id.loadItemsLayout_listView);

        ratings=new ArrayList<Rating>();
        ratingAdapter=new RatingAdapter(this,(ArrayList<Rating>) ratings);

        listView=(ListView) findViewById(R.id.listview_rating);
        listView.setOnScrollListener(this);
        listView.setAdapter(ratingAdapter);

        ratingAsyncTask=new RatingAsyncTask();
        // The first load has an empty filter, so the URL ends with "&filter=&currentpage=1".
        ratingAsyncTask.execute(baseUrl+filterSearchString+"&currentpage="+filterCurrentPage);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_search_rating, menu);
        MenuItem item = menu.findItem(R.id.action_search_rating);
        // Binds the search view to the menu action, so tapping the item opens the search box.
        searchView.setMenuItem(item);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit does nothing here; filtering happens in onQueryTextChange on every text
                // change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The shown rows are cleared before the new search, so pages from the old filter
                // are not mixed with the new ones.
                ratings.clear();
                ratingAdapter.notifyDataSetChanged();
                // Trims and percent-encodes the text for the URL. " ab cd " becomes "ab%20cd",
                // "a&b" becomes "a%26b".
                String query= Uri.encode(newText.trim());


                filterSearchString = query;
                filterCurrentPage = 1;

                // If no task is running, one is started directly. Otherwise the running task is
                // cancelled first, and AsyncTask then skips its onPostExecute, so its rows are not
                // appended. Both branches issue the same page-1 request.
                if (filterLoadFinished) {
                    filterLoadFinished = false;
                    ratingAsyncTask = new RatingAsyncTask();
                    ratingAsyncTask.execute(baseUrl+filterSearchString+"&currentpage="+filterCurrentPage);
                } else {
                    ratingAsyncTask.cancel(true);
                    ratingAsyncTask = new RatingAsyncTask();
                    ratingAsyncTask.execute(baseUrl+filterSearchString+"&currentpage="+filterCurrentPage);
                }

                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {
                // Closing the search returns to the unfiltered list from page 1 and cancels
                // whatever load is running, as onQueryTextChange does.
                ratings.clear();
                ratingAdapter.notifyDataSetChanged();

                filterSearchString = "";
                filterCurrentPage = 1;
                ratingAsyncTask.cancel(true);
                ratingAsyncTask = new RatingAsyncTask();
                ratingAsyncTask.execute(baseUrl + filterSearchString + "&currentpage=" + filterCurrentPage);
            }
        });
        return true;

    }


    private void constructRatingRequestUrl() {
        SharedPreferences sharedPreferences = this.getSharedPreferences(PublicVariableLink.sharedStorage, Context.MODE_PRIVATE);
        // Parameters are appended in the order IdClient, ratingOrder=DESC, IdCompany, verifyCode,
        // filter. The three preference values fall back to defaults when missing.
        baseUrl=PublicVariableLink.urlLinkRecharge+"getClientRatingListInfo.php?IdClient="+sharedPreferences.getString("userId","5");
        baseUrl+="&ratingOrder=DESC";
        baseUrl+="&IdCompany=";
        baseUrl+=sharedPreferences.getString("companyId","3");
        baseUrl+="&verifyCode=";
        baseUrl+=sharedPreferences.getString("verifyCode","7096");
        baseUrl+="&filter=";
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only after the first load has finished (firstLoadDone), while no
        // load is running, when more pages exist and the last row is visible.
        if (firstLoadDone==true && filterLoadFinished==true && filterCurrentPage < totalPage && view.getLastVisiblePosition() == ratings.size() - 1) {
            // Shows the footer loading view, which RatingAsyncTask.onPostExecute hides again.
            loadingView.setVisibility(View.VISIBLE);
            loaded = true;
            // For example, with totalPage 3 and page 1 loaded, reaching the last row fetches page
            // 2, then page 3. Paging then stops, since 3 is not below 3.
            filterCurrentPage = filterCurrentPage + 1;
            ratingAsyncTask = new RatingAsyncTask();
            ratingAsyncTask.execute(baseUrl+filterSearchString+"&currentpage="+filterCurrentPage);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
    /**
     * Shows a short toast explaining which count the tapped icon stands for. Any other view ID
     * does nothing.
     */
    public void showIdentity(View v) {
        switch (v.getId()) {
            case R.id.img_donation:
                Toast.makeText(this, "Blood donated by this members", Toast.LENGTH_SHORT).show();
                break;
            case R.id.img_rating:
                Toast.makeText(this, "Rating of this members", Toast.LENGTH_SHORT).show();
                break;
            case R.id.img_upload:
                Toast.makeText(this, "Content uploaded by this members", Toast.LENGTH_SHORT).show();
                break;
            case R.id.img_share:
                Toast.makeText(this, "Content shared by this members", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private class RatingAsyncTask extends AsyncTask<String, Void, List<Rating>> {


        public RatingAsyncTask() {

        }

        @Override
        protected void onPreExecute() {
            // Set on the UI thread when execute is called. The flag is therefore already false
            // before any later scroll or text event can check it.
            filterLoadFinished = false;
            super.onPreExecute();
        }

        @Override
        protected List<Rating> doInBackground(String... urls) {
            // Don't perform the request if there are no URLs, or the first URL is null.
            if (urls.length < 1 || urls[0] == null) {
                return null;
            }

            Log.d("U-DEBUG0   ", urls[0]);

            // Perform the HTTP request for rating data and process the response.
            List<Rating> result = Utils.fetchAllRating(urls[0]);
            return result;


        }


        @Override
        protected void onPostExecute(List<Rating> ratingResponse) {
            // Only add results when there are any.
            if (ratingResponse != null && !ratingResponse.isEmpty()) {
                ratings.addAll(ratingResponse);
            }
            // Set even when the response was null or empty, so paging is unlocked after the first
            // response whatever it held.
            firstLoadDone = true;
            // Update the information displayed to the user.
            loadingView.setVisibility(View.GONE);
            ratingAdapter.notifyDataSetChanged();
            // Set last, after the adapter update. This reopens paging and makes the next query
            // change take the no-cancel branch.
            filterLoadFinished = true;

        }
    }
}
