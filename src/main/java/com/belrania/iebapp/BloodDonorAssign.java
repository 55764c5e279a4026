/*
 * Shows a paged, searchable list of members fetched from the server and lets the user pick blood
 * donors, one by one or all at once, returning the choice to the calling screen. onCreate builds
 * the request URL and starts a FilteredContactsAsyncTask, whose background step calls
 * Utils.fetchContactData to POST the stored password, read JSON or an on-disk page cache, and
 * parse it into Member objects. onPostExecute appends each page to contactsList, which the adapter
 * displays. The scroll listener and search callbacks start further tasks, and the shared flags and
 * static page counters decide when a new page may load. The floating button packs either every
 * loaded contact id or the individually marked ids into the result intent.
 */
package com.belrania.iebapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.belrania.iebapp.model.Member;
import com.belrania.iebapp.util.PreferenceManager;
import com.belrania.model.ConnectionDetector;
import com.belrania.model.PublicVariableLink;
import com.belrania.my_blood_request.BloodAssignAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodDonorAssign extends AppCompatActivity {

    private ListView lv;
    private String sCompanyId, sUpdate, sUserId;
    private String spass;
    private String verifyCode;
    /**
     * Base request URL, built in onCreate; it ends in "filter=" so the search string and then
     * "&currentpage=N" can be appended directly.
     */
    private static String filterUrl = "";
    private boolean markAll;
    private TextView noDataFoundTextView;
    private ProgressBar pbar;
    /**
     * Every page loaded so far, in load order; the adapter shows this same list object, so it is
     * only mutated in place and then notified.
     */
    ArrayList<Member> contactsList;
    /**
     * Ids chosen one by one; the adapter receives this same set, and it is returned to the caller
     * when "select all" is off.
     */
    HashSet<String> markedMemberIds;
    BloodAssignAdapter bloodAssignAdapter;
    private FilteredContactsAsyncTask getFilteredContactsAsyncTask;

    private MaterialSearchView searchView;
    String  filterSearchString;
    /**
     * Static, so initList must reset these for each new screen; totalPage stays -1 until a
     * response with ResponseCode 1 has been parsed.
     */
    public static int filterCurrentPage;
    public static int totalPage;
    boolean  firstLoadDone;
    /**
     * True while no fetch is running; cleared in onPreExecute and set again in onPostExecute, it
     * keeps scrolling from queuing duplicate page requests.
     */
    boolean filterLoadFinished;
    int currentItem;

    LinearLayout extraLoading;
    LinearLayout markAllLayout;
    FloatingActionButton fabButton;
    private String bloodReqID;
    /**
     * Passed in by the caller and echoed back unchanged so it can locate the item this selection
     * belongs to.
     */
    int retPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blood_donor_assign);
        bloodReqID =getIntent().getStringExtra("checkDonors");
        // Defaults to 0 when the caller sends no position.
        retPosition=getIntent().getIntExtra("viewPosition",0);

        // Must run before the first request below, which with these defaults ends in
        // "&filter=&currentpage=1".
        initList();
        extraLoading = (LinearLayout) findViewById(R.id.extra_loading);
        markAll=false;
        markAllLayout=(LinearLayout)findViewById(R.id.mark_all_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Choose Blood Donors");
         // Created before the adapter, which is handed this set.
         markedMemberIds = new HashSet<>();
        fabButton=(FloatingActionButton)findViewById(R.id.fab);

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // In "select all" mode only the contacts loaded so far are sent, by their Id
                // rather than MemberId, with the flag "t"; otherwise the marked set is sent with
                // "f".
                if(markAll) {
                    ArrayList<String> contactsIds=new ArrayList<>();
                   for(int i=0;i<contactsList.size();i++){
                       contactsIds.add(contactsList.get(i).getId());
                   }
                    intent.putExtra("markall","t");
                    intent.putExtra("contactsList",contactsIds);
                }else{
                    intent.putExtra("markall","f");
                    intent.putExtra("markedMemberIds",markedMemberIds);
                }
                intent.putExtra("bloodReqID",bloodReqID);
                intent.putExtra("retPosition",retPosition);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        PreferenceManager authorizedUser = new PreferenceManager(this);
        String memberId = authorizedUser.getMemberId();
        spass = authorizedUser.getPassword();
         // The key parameter is left empty, and the password is not part of this URL;
         // makeHttpRequest sends it in the request body.
         filterUrl = PublicVariableLink.urlLinkRecharge +"memberInfo.jsp?memberId="+memberId+"&key=&filter=";



        pbar = (ProgressBar) findViewById(R.id.marker_progress);
        noDataFoundTextView = (TextView) findViewById(R.id.NodataFound);
        lv = (ListView) findViewById(R.id.lvEmployeeList);

        // The empty view starts hidden so the no-data text does not show before the first page
        // arrives.
        lv.setEmptyView(noDataFoundTextView);
        lv.getEmptyView().setVisibility(View.GONE);

        contactsList=new ArrayList<>();
        bloodAssignAdapter=new BloodAssignAdapter(this,getApplicationContext(),contactsList,markedMemberIds);

        lv.setAdapter(bloodAssignAdapter);

        getFilteredContactsAsyncTask = new FilteredContactsAsyncTask();
        // Loads page 1 with no filter; filterSearchString is "" after initList.
        getFilteredContactsAsyncTask.execute(filterUrl + filterSearchString + "&currentpage=" + filterCurrentPage);
        final ImageView imageView=(ImageView)findViewById(R.id.mark_image);
        final TextView markButton=(TextView)findViewById(R.id.mark_btn);

        // Toggles between marking and unmarking every row; the markAll flag then decides what the
        // floating button returns.
        markAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!markAll){
                    imageView.setImageResource(R.drawable.checked);
                    markButton.setText("Deselect All");
                    bloodAssignAdapter.markAll(lv);
                    markAll=true;
                }else{
                    imageView.setImageResource(R.drawable.unchecked);
                    markButton.setText("Select All");
                    bloodAssignAdapter.unmarkAll(lv);
                    markAll=false;
                }
            }
        });

        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Load the next page once the last item is visible
                if (firstLoadDone && filterLoadFinished && filterCurrentPage < totalPage && (view.getLastVisiblePosition() == contactsList.size() - 1)) {
                    extraLoading.setVisibility(View.VISIBLE);
                    currentItem = view.getFirstVisiblePosition();
                    filterCurrentPage++;
                    getFilteredContactsAsyncTask = new FilteredContactsAsyncTask();
                    getFilteredContactsAsyncTask.execute(filterUrl + filterSearchString + "&currentpage=" + filterCurrentPage);
                }

                // Logged with any password value masked.
                Log.d("U-DEBUG", (filterUrl + filterSearchString + "&currentpage=" + filterCurrentPage).replaceAll("password=[^&]*", "password=***"));
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };


        lv.setOnScrollListener(onScrollListener);
        searchView = (MaterialSearchView) findViewById(R.id.search_view_mat);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke restarts from an empty list and page 1.
                contactsList.clear();
                bloodAssignAdapter.notifyDataSetChanged();
                Log.d("U-DEBUG", (filterUrl + newText).replaceAll("password=[^&]*", "password=***"));
                // Only spaces are escaped; other characters go into the URL as typed.
                filterSearchString = newText.trim().replace(" ", "%20");
                filterCurrentPage = 1;

                // Both branches start a fresh page-1 task; when a load is still running it is
                // cancelled first, and a cancelled AsyncTask skips onPostExecute, so its stale
                // page is not appended.
                if (filterLoadFinished) {
                    filterLoadFinished = false;
                    getFilteredContactsAsyncTask = new FilteredContactsAsyncTask();
                    getFilteredContactsAsyncTask.execute(filterUrl + filterSearchString + "&currentpage=" + filterCurrentPage);
                } else {
                    getFilteredContactsAsyncTask.cancel(true);
                    getFilteredContactsAsyncTask = new FilteredContactsAsyncTask();
                    getFilteredContactsAsyncTask.execute(filterUrl + filterSearchString + "&currentpage=" + filterCurrentPage);
                }
                return false;
            }
        });


        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                Log.d("U-DEBUG", "SEARCH SHOWN");
            }

            @Override
            public void onSearchViewClosed() {
                Log.d("U-DEBUG", "SEARCH CLOSED");
                // Reloads page 1 using whatever search string was last typed, cancelling any load
                // still in progress.
                filterCurrentPage = 1;
                getFilteredContactsAsyncTask.cancel(true);
                getFilteredContactsAsyncTask = new FilteredContactsAsyncTask();
                getFilteredContactsAsyncTask.execute(filterUrl + filterSearchString + "&currentpage=" + filterCurrentPage);
            }
        });

    }

    /**
     * Default paging and search state; also clears the static counters left by an earlier instance
     * of this screen.
     */
    private void initList(){
        filterCurrentPage = 1;
        totalPage = -1;
        firstLoadDone = false;
        filterSearchString = "";
        filterLoadFinished = true;
        currentItem = -1;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_sms, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // Attaches the search view to the toolbar item; searchView is assigned in onCreate, which
        // runs before the menu is created.
        searchView.setMenuItem(item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs inside the background task: builds the URL, performs the POST, caches or restores the
     * raw JSON per page, and parses it. It reads spass, filterSearchString and filterCurrentPage
     * from the activity and writes totalPage.
     */
    private class Utils {
        private static final String LOG_TAG = "Utils";
        private static final String TAG_USER_ID = "id_client";
        private static final String TAG_PAGE_COUNT="totalpages";
        private static final String TAG_IMAGE_PATH = "profilePic";
        private static final String TAG_VERSITY_NAME = "versityName";
        private static final String TAG_DEPARTMENT = "posting";
        private static final String TAG_DESIGNATION = "designationName";
        private static final String TAG_CONCERN = "companyName";
        private static final String TAG_EMPLOYEE_NAME = "fullName";
        private static final String TAG_HOME_DISTRICT = "homeDistrictName";
        private static final String TAG_OFFICE_DISTRICT = "officeDistrictName";
        private static final String TAG_OFFICE_THANA = "officeThanaName";
        private  final static String TAG_CONTACT_DATA="conListData";
        private  final static String TAG_URGENT_MOBILE_NUMBER="mobileNumber";
        private  final static String TAG_EMPLOYEE_BLOODGROUP="bloodGroup";
        private  final static String TAG_EMPLOYEE="clientDetalstInfo";

        private ConnectionDetector cd;


        Utils() {
            cd = new ConnectionDetector(getApplicationContext());
        }

        /**
         * Returns null for a malformed address, which makeHttpRequest turns into an empty
         * response.
         */
        private URL createUrl(String stringUrl) {
            URL url = null;
            try {
                url = new URL(stringUrl);
            } catch (MalformedURLException e) {
                Log.e(LOG_TAG, "Problem building the URL ", e);
            }
            return url;
        }

        /**
         * Returns "" for a null URL, a non-200 status or an IOException during the exchange, so
         * callers never get null back from here.
         */
        private String makeHttpRequest(URL url) throws IOException {
            String jsonResponse = "";
            if (url == null) return jsonResponse;
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
                // Waits at most 10 seconds for data and 15 seconds to connect.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.connect();
                // The password goes in the form body, never in the URL
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(("password=" + URLEncoder.encode(spass, "UTF-8")).getBytes(Charset.forName("UTF-8")));
                outputStream.close();
                if (urlConnection.getResponseCode() == 200) {
                    inputStream = urlConnection.getInputStream();
                    jsonResponse = readFromStream(inputStream);
                } else {
                    Log.e(LOG_TAG, "Error response code: " + urlConnection.getResponseCode());
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Problem retrieving the Post JSON results.", e);
            } finally {
                // Runs on every path, including errors, so the connection is released.
                if (urlConnection != null) urlConnection.disconnect();
                if (inputStream != null) inputStream.close();
            }
            return jsonResponse;
        }


        /**
         * Joins lines without separators, which leaves JSON content intact; a null stream gives
         * "".
         */
        private String readFromStream(InputStream inputStream) throws IOException {
            StringBuilder output = new StringBuilder();
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line = reader.readLine();
                while (line != null) {
                    output.append(line);
                    line = reader.readLine();
                }
            }
            return output.toString();
        }

        /**
         * Returns null on empty input, on a ResponseCode other than 1, or on a JSONException,
         * showing a toast for the last three cases. A single member missing any field fails the
         * whole page.
         */
        private List<Member> extractContactsFromJson(String contactDataJSON) {
            if (TextUtils.isEmpty(contactDataJSON)) {
                return null;
            }


            try {
                JSONObject baseJsonResponse = new JSONObject(contactDataJSON);
                // ResponseCode is read as a string and then converted to an int.
                int status = Integer.parseInt(baseJsonResponse.getString("ResponseCode"));

                if (status == 1) {
                    // Stored for the scroll listener, which compares filterCurrentPage against it.
                    totalPage = baseJsonResponse.getInt("TotalPage");
                    JSONArray list = baseJsonResponse.getJSONArray("ResponseData");
                    ArrayList<Member> tempList = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject jsonMember = list.getJSONObject(i);
                        Member member = new Member();
                        member.setMemberId(jsonMember.getString("MemberId"));
                        member.setCenterName(jsonMember.getString("CenterName"));
                        member.setEmail(jsonMember.getString("Email"));
                        member.setPicture(jsonMember.getString("Picture"));
                        member.setDivisionShortName(jsonMember.getString("DivisionShortName"));
                        member.setDivisionFullName(jsonMember.getString("DivisionFullName"));
                        member.setId(jsonMember.getString("Id"));
                        member.setMobile(jsonMember.getString("Mobile"));
                        member.setName(jsonMember.getString("Name"));

                        tempList.add(member);
                    }

                    return tempList;
                } else if (status == 2){
                    showToast("Received JSON data doesn't match what this app expects !!", Toast.LENGTH_LONG);
                    return null;
                }else{
                    showToast("Wrong parameter has been sent with the request !", Toast.LENGTH_LONG);
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("Failed to connect", Toast.LENGTH_SHORT);

            }

            return null;
        }

        // Parsing runs in the background task, so toasts go to the UI thread
        private void showToast(final String text, final int duration) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BloodDonorAssign.this, text, duration).show();
                }
            });
        }

        /**
         * When online, fetches the page and, if no search is active, caches the raw JSON in
         * contactCache<page>.srl under the app cache dir. When offline, reads that same file
         * instead; a missing file leaves the response null, so parsing returns null.
         */
        public List<Member> fetchContactData(String requestUrl) {

            Log.d("U-200", requestUrl.replaceAll("password=[^&]*", "password=***"));
            URL url = createUrl(requestUrl);
            String jsonResponse = null;
            try {
                if (cd.isConnectingToInternet()) {
                    jsonResponse = makeHttpRequest(url);
                    Log.d("U-200", jsonResponse);

                    try {
                        // Only unfiltered pages are cached
                        if(TextUtils.isEmpty(filterSearchString)){
                            ObjectOutput out = new ObjectOutputStream(new FileOutputStream(
                                    new File(new File(getCacheDir(), ""),
                                            "contactCache"+filterCurrentPage+".srl")));
                            out.writeObject(jsonResponse);
                            out.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Offline: read the page from the cache
                    try {
                        // Offline reading does not check the search string, so a filtered request
                        // while offline returns the cached unfiltered page.
                        ObjectInputStream cacheStream = new ObjectInputStream(
                                new FileInputStream(new File(new File(getCacheDir(), ""),
                                        "contactCache" + filterCurrentPage + ".srl")));
                        jsonResponse = (String) cacheStream.readObject();
                        cacheStream.close();
                        Log.e("MasterEdit", filterCurrentPage + " cache ");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        Log.e("MasterEdit", filterCurrentPage + " cache error class");
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("MasterEdit", filterCurrentPage + " cache error IO");
                    }
                }

            } catch (IOException e) {
                Log.e(LOG_TAG, "Problem making the HTTP request.", e);
            }
            return extractContactsFromJson(jsonResponse);
        }
    }

    /**
     * Runs one page fetch: flags the load as busy, fetches and parses in the background, then
     * appends the result on the UI thread.
     */
    private class FilteredContactsAsyncTask extends AsyncTask<String, Void, List<Member>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            filterLoadFinished = false;
        }

        @Override
        protected List<Member> doInBackground(String... strings) {
            // Treats a missing URL argument as a page with no data.
            if (strings.length < 1 || strings[0] == null) {
                return null;
            }

            Utils utils = new Utils();
            List<Member> contacts = utils.fetchContactData(strings[0]);
            return contacts;
        }

        @Override
        protected void onPostExecute(List<Member> data) {

            // A null or empty page adds nothing, but the steps below still run so the spinners
            // hide and paging or searching can continue.
            if (data != null && !data.isEmpty()) {
                contactsList.addAll(data);
            }

            bloodAssignAdapter.notifyDataSetChanged();

            // Set even after a failed load, which lets the scroll listener request more pages once
            // totalPage is known.
            firstLoadDone = true;
            filterLoadFinished = true;
            extraLoading.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the bar keeps its space in the layout.
            pbar.setVisibility(View.INVISIBLE);
        }
    }




}
