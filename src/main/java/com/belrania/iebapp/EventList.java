/*
 * Shows a paged, searchable list of events fetched by POST from the server, and keeps a copy of
 * each page in the cache directory for offline reading. loadEvents is the single entry point: it
 * picks the network or, when offline, the cached copy for currentPage. Both paths end in
 * processEventsData, which parses jsonResponse, appends rows to eventList and clears
 * loadingProcessRunning. Scrolling to the last row, swipe-to-refresh and search edits each set
 * currentPage and the busy flag before calling loadEvents; the flag stops a second page request
 * from starting while one is outstanding. A failed load rolls the page number back through
 * onPageLoadFailed.
 */
package com.belrania.iebapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.belrania.adapter.EventAdapter;
import com.belrania.model.ConnectionDetector;
import com.belrania.model.EventObj;
import com.belrania.model.PublicVariableLink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventList extends AppCompatActivity implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private static String CONTENT_REQUEST_URL = PublicVariableLink.urlLinkRecharge + "getNoticeContentInfo.php?IdClient=";
    /**
     * Static, so it is shared by every instance and kept across activity recreation; onCreate
     * resets it to 1. It is both the page number sent to the server and the number in the cache
     * file name, so it must name the page being requested when loadEvents runs.
     */
    public static int currentPage = 1;
    /**
     * Page count reported by the last parsed response; onScrollStateChanged asks for more only
     * while currentPage is below it. It is zero until a response arrives, so no scroll paging
     * happens before the first page loads.
     */
    public static int totalPage;
    public static boolean pageFlag;
    /**
     * True from the moment a load starts until processEventsData or onPageLoadFailed ends it;
     * while it is true, scrolling does not start another page.
     */
    boolean loadingProcessRunning = false;
    /**
     * Current query with spaces written as %20; empty means no filter. It is sent with every
     * request and also decides whether a response gets cached.
     */
    String filterSearchString = "";
    private EventAdapter mEventAdapter;
    private ListView mListView;
    private TextView emptyStateView;
    private ProgressBar mProgressBar;
    MaterialSearchView searchView;
    private SwipeRefreshLayout swipeRefreshLayout;
    boolean isSwipeRefresh;
    private String sMemberId;
    private String sPassword;
    /**
     * Last request queued; kept so refresh and search can cancel it before starting a new one,
     * which stops an older page from being appended to a freshly cleared list.
     */
    StringRequest stringRequest;
    private static boolean checkMultiConstruct;
    /**
     * Backing list shared with mEventAdapter; it is only appended to or cleared, and each change
     * is followed by notifyDataSetChanged.
     */
    private List<EventObj> eventList;
    String jsonResponse;
    int currentItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Credentials must be in place before loadEvents, because getParams reads them when the
        // request is sent.
        loadCredentials();
        isSwipeRefresh = false;
        // The static paging state may survive from an earlier instance, so it is reset here before
        // the first load.
        EventList.currentPage = 1;
        totalPage = 0;
        currentItem = -1;
        mProgressBar = (ProgressBar) findViewById(R.id.loading_indicator);
        searchView = (MaterialSearchView) findViewById(R.id.search_view_mat);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyStateView = (TextView) findViewById(R.id.empty_view);
        eventList = new ArrayList<>();
        mEventAdapter = new EventAdapter(this, R.layout.notice_item, eventList);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setAdapter(mEventAdapter);
        mListView.setOnScrollListener(this);
        mListView.setEmptyView(emptyStateView);
        // Marked busy before the first load so that a scroll event during it cannot start page 2.
        loadingProcessRunning = true;
        loadEvents();

    }

    /**
     * Reads the stored member id and password; missing keys give empty strings, which are still
     * sent to the server.
     */
    private void loadCredentials() {
        SharedPreferences storageData = getSharedPreferences(PublicVariableLink.sharedStorage, MODE_PRIVATE);
        this.sMemberId = storageData.getString("memberId", "");
        this.sPassword = storageData.getString("password", "");
    }

    /**
     * Restarts from page 1. The list is emptied first so the fresh page 1 is not appended after
     * old rows, and any pending request is cancelled so its response cannot arrive after the
     * reset.
     */
    @Override
    public void onRefresh() {
        loadingProcessRunning = true;
        swipeRefreshLayout.setRefreshing(true);
        eventList.clear();
        mEventAdapter.notifyDataSetChanged();
        currentPage = 1;
        isSwipeRefresh = true;
        if (stringRequest != null) stringRequest.cancel();
        loadEvents();
    }

    /**
     * Parses jsonResponse, which must hold an object with ResponseText, ResponseCode, ResponseData
     * and TotalPage; a missing key throws JSONException. ResponseData is itself a JSON array
     * encoded as a string, so it is parsed a second time. Every path ends by stopping the refresh
     * spinner and clearing loadingProcessRunning.
     */
    private void processEventsData() {
        try {
            JSONObject mainObject = new JSONObject(jsonResponse);
            String passedResponseText = mainObject.getString("ResponseText").trim();
            String passedResponseCode = mainObject.getString("ResponseCode").trim();
            String passedResponseData = mainObject.getString("ResponseData").trim();
            // Read before the code check, so totalPage is updated even when the server reports a
            // failure.
            totalPage = mainObject.getInt("TotalPage");
            if (passedResponseCode.equals("1")) {

                JSONArray dataArray = new JSONArray(passedResponseData);

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataJSonObject = dataArray.getJSONObject(i);
                    String eventId = dataJSonObject.getString("eventId");
                    String eventTitle = dataJSonObject.getString("eventTitle");
                    String eventCategory = dataJSonObject.getString("eventCategory");
                    String eventShortDesc = dataJSonObject.getString("eventShortDesc");
                    String eventDate = dataJSonObject.getString("eventDate");
                    // Each element must carry all five keys, since getString throws on a missing
                    // one. The row is built from id, title, short description and date, with the
                    // fixed status "Completed".
                    EventObj event = new EventObj(eventId, eventTitle, eventShortDesc, eventDate, "Completed");
                    eventList.add(event);
                }
                mEventAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);

                loadingProcessRunning = false;
            } else {
                // The server's own text is shown as the error message.
                Toast.makeText(this, passedResponseText, Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
                loadingProcessRunning = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ResponseFinal=", e.toString());
            swipeRefreshLayout.setRefreshing(false);
            loadingProcessRunning = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs on every scroll state change. Example: totalPage 3, currentPage 1, 20 rows loaded;
        // when the list settles with position 19 visible (19 == 20 - 1) and no load is running,
        // currentPage becomes 2 and page 2 is requested. The filter is kept, so search results
        // page the same way.
        if (!loadingProcessRunning && currentPage < totalPage && view.getLastVisiblePosition() == eventList.size() - 1) {
            loadingProcessRunning = true;
            currentPage++;

            isSwipeRefresh = false;
            loadEvents();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    /**
     * Chooses the source by connectivity. Offline, it reads the Java-serialized String stored for
     * currentPage and passes it through processEventsData as if it had just arrived; a missing or
     * unreadable file counts as a failed load.
     */
    private void loadEvents() {
        ConnectionDetector cd = new ConnectionDetector(this);
        boolean isInternetConnected = cd.isConnectingToInternet();
        if (isInternetConnected) {
            this.loadFromInternet();
        } else {
            try {
                File f = new File(getCacheDir(), "");
                // The name must match the one written in loadFromInternet; for example, page 2 is
                // eventsCache2.srl.
                String cacheName = "eventsCache" + currentPage + ".srl";
                File file = new File(f, cacheName);
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                jsonResponse = (String) in.readObject();
                in.close();
                processEventsData();

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Cant read from cache!", Toast.LENGTH_SHORT).show();
                onPageLoadFailed();
            }
        }
    }

    // A page that never loaded is asked for again by the next scroll
    private void onPageLoadFailed() {
        swipeRefreshLayout.setRefreshing(false);
        // Example: page 3 fails, so currentPage drops back to 2 and the next scroll to the bottom
        // asks for 3 again; page 1 is never lowered.
        if (currentPage > 1) currentPage--;
        loadingProcessRunning = false;
    }

    /**
     * Posts to eventInfo.jsp and handles the reply in Volley's main-thread callbacks. A successful
     * body is parsed first and then, for unfiltered lists, written to the cache file for
     * currentPage, replacing any older copy of that page.
     */
    private void loadFromInternet() {
        mProgressBar.setVisibility(View.VISIBLE);
        String LINK = PublicVariableLink.urlLinkRecharge + "eventInfo.jsp";
        stringRequest = new StringRequest(Request.Method.POST,
                LINK,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("ResponseFinal=", response);
                mProgressBar.setVisibility(View.INVISIBLE);
                if (response != null) {
                    jsonResponse = response;
                    processEventsData();
                    // Search results are not cached: offline reads look up a page by its number alone
                    if (!filterSearchString.isEmpty()) return;
                    try {
                        File f = new File(getCacheDir(), "");
                        String cacheName = "eventsCache" + currentPage + ".srl";
                        File file = new File(f, cacheName);
                        // Stored as a serialized String; the offline path reads it back with
                        // readObject and a String cast.
                        ObjectOutput out = new ObjectOutputStream(new FileOutputStream(file));
                        out.writeObject(jsonResponse);
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors land here; the spinner is hidden and the page is
                        // rolled back so it can be retried.
                        Toast.makeText(getApplicationContext(), "Server Error, Please try again later", Toast.LENGTH_LONG).show();
                        Log.e("ResponseError=", "" + error);
                        mProgressBar.setVisibility(View.INVISIBLE);
                        onPageLoadFailed();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", PublicVariableLink.privateKey);
                params.put("memberId", sMemberId);
                params.put("password", sPassword);
                params.put("currentPage", Integer.toString(EventList.currentPage));
                // Encoded spaces are sent decoded, as the form encodes them itself
                params.put("filter", filterSearchString.replace("%20", " "));
                return params;
            }
        };

        SingletonVolley.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Binds the search view to the toolbar's search item and reacts to its text and open/close
     * events; returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_mat, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String strSearchParam) {
                eventList.clear();
                mEventAdapter.notifyDataSetChanged();
                strSearchParam = strSearchParam.trim();
                strSearchParam = strSearchParam.replace(" ", "%20");
                filterSearchString = strSearchParam;
                EventList.currentPage = 1;
                if (!loadingProcessRunning) {
                    loadingProcessRunning = true;
                    loadEvents();
                } else {
                    if (stringRequest != null)
                        stringRequest.cancel();
                    loadingProcessRunning = true;
                    loadEvents();
                }
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                Log.d("U-DEBUG-100", "SEARCH SHOWN");
            }

            @Override
            public void onSearchViewClosed() {
                Log.d("U-DEBUG", "SEARCH CLOSED");
                eventList.clear();
                mEventAdapter.notifyDataSetChanged();
                EventList.currentPage = 1;
                filterSearchString = "";
                if (stringRequest != null)
                    stringRequest.cancel();
                loadEvents();
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_search:
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                return true;
            case android.R.id.home:
                this.onBackPressed();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
