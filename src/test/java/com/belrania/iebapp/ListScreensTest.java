/*
 * Robolectric tests that drive the signed-in main screen's list tabs (notices, blood requests,
 * request and donation history) and the events screen through paging, search, pull-to-refresh,
 * offline cache reads and the donor picker. Each test checks rows, toasts, dialogs and started
 * intents. The helpers at the bottom stand in for user gestures. tab selects a pager page and
 * waits for rows. scrollToEnd fires the list's idle-scroll callback at the last row, and
 * pullToRefresh calls the refresh listener directly. offline clears the active network so later
 * loads read the CacheManager store, and several tests write replies into that store before
 * refreshing. A screen must first load online so page "1" is cached, which is why offline comes
 * after tab.
 */
package com.belrania.iebapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.belrania.iebapp.util.CacheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class ListScreensTest extends AppTestBase {

    @Test
    public void noticesTabPagesSearchesRefreshesAndShowsTheUnfilteredCacheOffline() {
        MainActivity main = signIn("F-09339", "pass1234");
        // Position 1 holds the notice list; tab returns only after its first page has rows laid
        // out.
        ListView list = tab(main, 1);
        assertEquals(asList("Annual general meeting", "2024-06-19", "The annual general meeting is on 28 June"),
                row(list, 0, R.id.notice_title, R.id.notice_date, R.id.notice_desc));
        // The first page holds 10 rows and the second page adds 2, so reaching the last row takes
        // the count from 10 to 12.
        scrollToEnd(list);
        await(() -> count(list) == 12);
        assertEquals("App launch", column(list, R.id.notice_title).get(11));
        // A refresh keeps only the fresh first page, dropping the 2 paged rows.
        pullToRefresh(list);
        await(() -> count(list) == 10);
        search(main, "fee");
        await(() -> column(list, R.id.notice_title).equals(asList("Membership fee")));
        // Offline refresh reads cached page 1. It shows all 10 rows rather than the single "fee"
        // match, and without await, because the cached rows are already there when the refresh
        // returns.
        offline();
        pullToRefresh(list);
        assertEquals(10, count(list));
        // Paging offline also comes from the cache, so the last two titles match the online second
        // page.
        scrollToEnd(list);
        assertEquals(asList("Ethics guideline", "App launch"), column(list, R.id.notice_title).subList(10, 12));
    }

    @Test
    public void searchResultsPageOnWithTheSameFilter() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView list = tab(main, 1);
        // Filtered results page too. The final check compares subList(9, count) with 2 titles, so
        // the filtered total is 11: 10 on the first page, then the 11th row from the next page,
        // which is fetched with the same "r" filter.
        search(main, "r");
        await(() -> count(list) == 10 && !column(list, R.id.notice_title).contains("Election schedule"));
        scrollToEnd(list);
        await(() -> count(list) > 10);
        assertEquals(asList("Ethics guideline", "App launch"), column(list, R.id.notice_title).subList(9, count(list)));
    }

    @Test
    public void offlineListsTellWhatIsWrongWithTheCachedReply() {
        ListView list = tab(signIn("F-09339", "pass1234"), 1);
        offline();
        CacheManager cache = new CacheManager(CacheManager.Cache.NOTICE_LIST_CACHE, app());
        // Each case is a cached page-1 reply paired with the toast it must raise. The first has no
        // ResponseCode, the second has code "0", and the third has code "1" but no ResponseText.
        String[][] cases = {
                {"{\"ResponseText\":\"\",\"ResponseData\":[]}", "Received JSON data doesn't match what this app expects !!"},
                {"{\"ResponseCode\":\"0\",\"ResponseText\":\"\",\"ResponseData\":[]}", "Wrong parameter has been sent with the request !"},
                {"{\"ResponseCode\":\"1\",\"ResponseData\":[{\"noticeTitle\":\"x\"}]}", "Failed to connect"}};
        for (String[] c : cases) {
            cache.writeToCache("1", c[0]);
            pullToRefresh(list);
            assertEquals(c[1], lastToast());
            // A bad reply leaves the list empty even though it held rows from the online load.
            assertEquals(0, count(list));
        }
    }

    @Test
    public void pagingStopsAtTheLastTotalPageAReplyGave() throws Exception {
        ListView list = tab(signIn("F-09339", "pass1234"), 1);
        offline();
        CacheManager cache = new CacheManager(CacheManager.Cache.NOTICE_LIST_CACHE, app());
        // The one JSONObject is changed in place by each put, so each later write carries the
        // previous changes as well.
        JSONObject reply = new JSONObject(cache.readFromCache("1"));
        for (Object total : new Object[]{1, null}) {
            // With org.json, putting null removes TotalPage. Both that reply and TotalPage 1 must
            // keep the scroll from asking the cache for page 2, so the cache-miss toast never
            // appears.
            cache.writeToCache("1", reply.put("TotalPage", total).toString());
            pullToRefresh(list);
            scrollToEnd(list);
            assertNotEquals("Cant read from cache!", lastToast());
        }
        // Only page 1 was loaded online here, so with TotalPage 2 the scroll asks the cache for a
        // page it does not hold and the miss toast appears.
        cache.writeToCache("1", reply.put("TotalPage", 2).toString());
        pullToRefresh(list);
        scrollToEnd(list);
        assertEquals("Cant read from cache!", lastToast());
    }

    @Test
    public void bloodRequestsTabPagesSearchesRefreshesShowsTheDetailsAndDials() {
        MainActivity main = signIn("F-09339", "pass1234");
        // Position 2 holds the blood request list; each row shows name, number, location and a
        // group badge.
        ListView list = tab(main, 2);
        assertEquals(asList("Prof. Dr. Arlen Quist, PEng", "01811000012", "Central Hospital, Dhaka", "A+"),
                row(list, 0, R.id.list_name, R.id.list_number, R.id.list_location, R.id.blood_group));
        scrollToEnd(list);
        await(() -> count(list) == 12);
        assertEquals("01811000001", column(list, R.id.list_number).get(11));
        // The "Khulna" search yields two requests, in this order.
        search(main, "Khulna");
        await(() -> column(list, R.id.list_number).equals(asList("01811000010", "01811000005")));
        // Unlike the notice test, this refresh runs while a search is active and still shows a
        // full first page of 10.
        pullToRefresh(list);
        await(() -> count(list) == 10);

        // Tapping a row opens a details dialog. Row 1 belongs to the requester for patient Arif
        // Jahan.
        list.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(asList("Patient:Arif Jahan", "Blood Group:B+", "Address:City Medical College, Dhaka",
                "Phone number:01811000011", "Requested By:Nusrat Jahan", "Requester's Designation:Member"),
                texts(dialog.findViewById(android.R.id.content), R.id.tv_patient_name, R.id.tv_patient_blood_group,
                        R.id.tv_patient_address, R.id.tv_patient_mobile, R.id.tv_requester, R.id.tv_requester_designation));
        // The dialog's call button and the row's own make_call button each start one dial intent.
        // assertDialed takes the next started activity, so the two checks must follow the clicks
        // in order.
        dialog.findViewById(R.id.btn_call).performClick();
        assertDialed(main, "tel:01811000011");
        list.getChildAt(2).findViewById(R.id.make_call).performClick();
        assertDialed(main, "tel:01811000010");
    }

    @Test
    public void aRefreshThatBringsNoRowsStopsItsSpinner() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView notices = tab(main, 1), requests = tab(main, 2);
        offline();
        // A reply that succeeds with no data and TotalPage 0 is written for both lists before
        // either refreshes.
        for (CacheManager.Cache kind : new CacheManager.Cache[]{CacheManager.Cache.NOTICE_LIST_CACHE, CacheManager.Cache.BLOOD_ALL_LIST_CACHE}) {
            new CacheManager(kind, app()).writeToCache("1", "{\"ResponseCode\":\"1\",\"ResponseText\":\"\",\"TotalPage\":0,\"ResponseData\":[]}");
        }
        for (ListView list : asList(notices, requests)) {
            pullToRefresh(list);
            assertEquals(0, count(list));
            // The cast assumes the list sits directly inside the SwipeRefreshLayout. The spinner
            // must stop even though no row arrived to end the load.
            assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
        }
    }

    @Test
    public void aRefreshWhileTheNextPageLoadsShowsOnlyTheFreshFirstPage() {
        ListView list = tab(signIn("F-09339", "pass1234"), 2);
        // The Volley RequestQueue's private set of in-flight requests is read so the test can tell
        // when the requests it starts have finished. The queue's threads change that set, so the
        // copy and every later check hold the set's lock.
        Set<?> inFlight = ReflectionHelpers.getField(SingletonVolley.getInstance(app()).getRequestQueue(), "mCurrentRequests");
        List<Object> earlier = new ArrayList<>();
        synchronized (inFlight) {
            earlier.addAll(inFlight);
        }
        // The scroll starts a page-2 request and the refresh then starts a page-1 request, so both
        // are in flight together.
        scrollToEnd(list);
        pullToRefresh(list);
        // The wait ends once every request still in flight was already in flight before the
        // scroll. A late page-2 reply must not be appended to the fresh 10 rows.
        await(() -> {
            synchronized (inFlight) {
                return earlier.containsAll(inFlight);
            }
        });
        assertEquals(10, count(list));
    }

    @Test
    public void aSearchInAnAppStartedOfflineClosesBackToTheCachedPage() {
        // The notices tab is opened online first so page 1 is cached before the app is started
        // again offline.
        tab(signIn("F-09339", "pass1234"), 1);
        offline();
        // The sign-in page is started fresh and forwards to a new MainActivity, which is followed.
        MainActivity main = follow(start(SignInPage.class, new Intent(app(), SignInPage.class)), MainActivity.class);
        ListView list = tab(main, 1);
        search(main, "fee");
        // The search bar's second child is clicked to close the search. The cached page then comes
        // back with all 10 rows.
        searchBar(main).getChildAt(1).performClick();
        assertEquals(10, count(list));
    }

    @Test
    public void everyBadgeShowsItsOwnGroupsColourWrittenWithOrWithoutTheSpace() {
        MainActivity main = signIn("F-09339", "pass1234");
        // The badge sits in bloodLayout on the request rows and in blood_group on the history
        // rows. Colours are listed in row order.
        assertBadges(tab(main, 2), R.id.bloodLayout, R.color.Apos, R.color.Bpos, R.color.Oneg);
        assertBadges(tab(main, 3), R.id.blood_group, R.color.Apos, R.color.Opos);
    }

    @Test
    public void historyTabsListTheMembersRequestsAndDonationsAndARequestsDonors() {
        MainActivity main = signIn("F-09339", "pass1234");
        // Positions 3, 4 and 5 hold all history, the member's own requests and the member's
        // donations. The first two lists are the first and last pairs of the four.
        ListView all = tab(main, 3);
        assertEquals(asList("Patient:Selina Hasan", "Patient:Abdul Hasan", "Patient:Nasima Akter", "Patient:Sohel Ferdous"),
                column(all, R.id.list_name));
        // Each history row's assign button shows its donor count as "N Donors".
        assertEquals(asList("1 Donors", "2 Donors", "1 Donors", "1 Donors"), column(all, R.id.btn_assign_donors));
        ListView requests = tab(main, 4);
        assertEquals(asList("Patient:Selina Hasan", "Patient:Abdul Hasan"), column(requests, R.id.list_name));
        ListView donations = tab(main, 5);
        assertEquals(asList("Patient:Nasima Akter", "Patient:Sohel Ferdous"), column(donations, R.id.list_name));
        // Donation rows hide the assign button.
        assertEquals(View.GONE, donations.getChildAt(0).findViewById(R.id.btn_assign_donors).getVisibility());
        requests.getChildAt(1).findViewById(R.id.btn_assign_donors).performClick();
        // The donors dialog lists name then designation for each donor; Abdul Hasan's request has
        // 2.
        assertEquals(asList("Tanvir Ahmed", "AM-03121", "Jannatul Ferdous", "M-21007"), donors());
    }

    @Test
    public void donorsPickedOneByOneOrAllAtOnceJoinTheRequestInTheHistory() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView all = tab(main, 3);
        // Row 0 starts at "1 Donors". Picking member rows 1 and 2 brings it to "3 Donors", and its
        // dialog then lists all three.
        pickDonors(main, all.getChildAt(0).findViewById(R.id.btn_assign_more_donors), members -> {
            assertEquals(asList("Nusrat Jahan", "Electrical Engineering", "01711000002"),
                    texts(members.getChildAt(1), R.id.contact_name, R.id.contact_designation, R.id.contact_status));
            members.getChildAt(1).performClick();
            members.getChildAt(2).performClick();
        });
        await(() -> count(all) > 0 && column(all, R.id.btn_assign_donors).get(0).equals("3 Donors"));
        all.getChildAt(0).findViewById(R.id.btn_assign_donors).performClick();
        assertEquals(asList("Rumana Haque", "M-19902", "Nusrat Jahan", "M-12045", "Tanvir Ahmed", "AM-03121"), donors());

        // Marking every member on row 1, which held 2 donors, brings it to 11. The snackbar
        // reports the 9 that were added, since 11 - 2 = 9.
        pickDonors(main, all.getChildAt(1).findViewById(R.id.btn_assign_more_donors),
                members -> ((View) members.getParent()).findViewById(R.id.mark_all_layout).performClick());
        await(() -> count(all) > 1 && column(all, R.id.btn_assign_donors).get(1).equals("11 Donors"));
        assertEquals("9 donor(s) assigned", text(main.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
    }

    @Test
    public void theDonorPickerSaysSoWhenThePasswordWasChangedElsewhere() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView all = tab(main, 3);
        // Changing the stored password in the "eZcomStorage" preferences makes the picker's member
        // request fail. That failure must show the JSON mismatch toast.
        app().getSharedPreferences("eZcomStorage", Context.MODE_PRIVATE).edit().putString("password", "changed-elsewhere").commit();
        all.getChildAt(0).findViewById(R.id.btn_assign_more_donors).performClick();
        start(BloodDonorAssign.class, shadowOf(main).getNextStartedActivityForResult().intent);
        await(() -> "Received JSON data doesn't match what this app expects !!".equals(lastToast()));
    }

    @Test
    public void eventsFromTheMenuPageRefreshAndSearch() {
        MainActivity main = signIn("F-09339", "pass1234");
        // The events screen is opened from the toolbar menu. It pages, refreshes and searches like
        // the notice tab, with 10 rows per first page and 12 in all.
        EventList events = events(main);
        ListView list = events.findViewById(R.id.list);
        assertEquals(asList("Annual general meeting", "2024-06-28", "General meeting of all members in the main hall."),
                row(list, 0, R.id.notice_title, R.id.notice_date, R.id.notice_desc));
        scrollToEnd(list);
        await(() -> count(list) == 12);
        assertEquals("App launch ceremony", column(list, R.id.notice_title).get(11));
        pullToRefresh(list);
        await(() -> count(list) == 10);
        assertEquals("Annual general meeting", column(list, R.id.notice_title).get(0));
        search(events, "seminar");
        await(() -> column(list, R.id.notice_title).equals(asList("Solar energy seminar", "Software quality talk")));
        // The two-word query matches only the event holding both words together.
        search(events, "energy seminar");
        await(() -> column(list, R.id.notice_title).equals(asList("Solar energy seminar")));
        // Closing the search restores the full first page of 10.
        searchBar(events).getChildAt(1).performClick();
        await(() -> count(list) == 10);
    }

    @Test
    public void eventsOpenedOfflinePageThroughTheCache() {
        MainActivity main = signIn("F-09339", "pass1234");
        // Both event pages are loaded online so the cache holds pages 1 and 2 before the screen is
        // opened again offline.
        ListView list = events(main).findViewById(R.id.list);
        scrollToEnd(list);
        await(() -> count(list) == 12);
        offline();
        ListView cached = events(main).findViewById(R.id.list);
        scrollToEnd(cached);
        // The offline page arrives without await, read straight from the cache.
        assertEquals(12, count(cached));
    }

    @Test
    public void eventsThatFailToLoadOfflineOrFromTheServerStopTheSpinnerAndLoadOnTheNextTry() {
        ListView list = events(signIn("F-09339", "pass1234")).findViewById(R.id.list);
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored after each offline stretch.
        NetworkInfo online = network.getActiveNetworkInfo();
        offline();
        scrollToEnd(list);
        // No page 2 has been cached yet, so the offline scroll raises the miss toast.
        assertEquals("Cant read from cache!", lastToast());
        shadowOf(network).setActiveNetworkInfo(online);
        scrollToEnd(list);
        await(() -> count(list) == 12);
        pullToRefresh(list);
        await(() -> count(list) == 10);
        // With the server stopped, the next page fails with the server-error toast.
        server.stop();
        scrollToEnd(list);
        await(() -> "Server Error, Please try again later".equals(lastToast()));
        // Page 2 was cached by the earlier online scroll, so the offline retry shows all 12 rows.
        offline();
        scrollToEnd(list);
        assertEquals(12, count(list));
        shadowOf(network).setActiveNetworkInfo(online);
        // Back online with the server still stopped, the refresh fails, but its spinner must still
        // stop.
        pullToRefresh(list);
        await(() -> !((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    /**
     * Clicks a row's assign-more button, checks that it started the picker for a result with
     * request code 201, and runs that picker. The helper waits for more than two member rows
     * because the callers touch children 1 and 2. After choose runs, the fab ends the picker, and
     * its result code and intent are fed back to main as the reply to the same request.
     */
    private static void pickDonors(MainActivity main, View button, Consumer<ListView> choose) {
        button.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(201, started.requestCode);
        BloodDonorAssign picker = start(BloodDonorAssign.class, started.intent);
        ListView members = picker.findViewById(R.id.lvEmployeeList);
        await(() -> members.getChildCount() > 2);
        choose.accept(members);
        picker.findViewById(R.id.fab).performClick();
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Flattens the latest dialog's donor rows into name, designation pairs.
     */
    private static List<String> donors() {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_donors);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(list); i++) out.addAll(row(list, i, R.id.donor_name, R.id.donor_designation));
        return out;
    }

    /**
     * Consumes one started activity per call and checks that it is a dial of the given tel: URI.
     */
    private static void assertDialed(MainActivity main, String uri) {
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(uri, dial.getDataString());
    }

    /**
     * Compares the colour resource at index i with the fill of row i's badge. getChildAt is used,
     * so only rows already laid out can be checked.
     */
    private static void assertBadges(ListView list, int id, int... colours) {
        for (int i = 0; i < colours.length; i++) {
            assertEquals("row " + i, ContextCompat.getColor(list.getContext(), colours[i]),
                    ((GradientDrawable) list.getChildAt(i).findViewById(id).getBackground()).getColor().getDefaultColor());
        }
    }

    /**
     * Selecting a tab and idling the main looper lets the pager switch pages. instantiateItem then
     * hands back the fragment for that position, whose list is read.
     */
    private static ListView tab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        ListView list = (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView().findViewById(R.id.list);
        // Both counts must be non-zero: the adapter needs data, and child views must be laid out
        // for the getChildAt calls that follow.
        await(() -> count(list) > 0 && list.getChildCount() > 0);
        return list;
    }

    private static EventList events(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_events, 0);
        EventList events = follow(main, EventList.class);
        await(() -> count(events.findViewById(R.id.list)) > 0);
        return events;
    }

    /**
     * A null active network makes the screens treat the device as offline and read their cache.
     */
    private static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The adapter count includes rows not laid out, unlike getChildCount.
     */
    private static int count(ListView list) {
        return list.getAdapter().getCount();
    }

    private static List<String> texts(View row, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(text(row, id));
        return out;
    }

    /**
     * A fresh row view is built with no convertView, so any position can be read, not just the
     * visible ones.
     */
    private static List<String> row(ListView list, int position, int... ids) {
        return texts(list.getAdapter().getView(position, null, list), ids);
    }

    private static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(list); i++) out.add(row(list, i, id).get(0));
        return out;
    }

    /**
     * Selecting the last row and then calling the list's scroll listener with the idle state
     * stands in for a user stopping at the end. On an empty list the selection is -1.
     */
    private static void scrollToEnd(ListView list) {
        list.setSelection(count(list) - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Calls the SwipeRefreshLayout's private listener directly, so the refresh runs at once
     * without a pull gesture. The list's parent must be that layout.
     */
    private static void pullToRefresh(ListView list) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list.getParent(), "mListener").onRefresh();
    }

    private static ViewGroup searchBar(Activity screen) {
        // Child 0 of this bar is the query field and child 1 is the control the tests click to
        // close the search.
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.search_view_mat)).getChildAt(0);
    }

    private static void search(Activity screen, String query) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        ((EditText) searchBar(screen).getChildAt(0)).setText(query);
    }
}
