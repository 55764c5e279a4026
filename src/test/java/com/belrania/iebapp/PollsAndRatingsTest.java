/*
 * Opens the polls and member ratings screens from the main menu and checks their rows, paging,
 * search and icon toasts. It also checks that opening them again does not repeat query parameters
 * in their request addresses. Rows are read through adapter views built fresh, and paging is
 * triggered by reporting an idle scroll at the last row.
 */
package com.belrania.iebapp;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PollsAndRatingsTest extends AppTestBase {

    @Test
    public void pollsOpenFromTheMenuWithQuestionVotesAndPercent() {
        MainActivity main = signIn("F-09339", "pass1234");
        shadowOf(main).clickMenuItem(R.id.action_polls);
        ListView list = follow(main, PollActivity.class).findViewById(R.id.listview_poll);
        // There are three polls: the first shows its vote total and yes percentage, and the last
        // is closed and already voted on by this member.
        await(() -> list.getCount() == 3);
        assertEquals("Should the annual convention last three days?", row(list, 0, R.id.poll_question));
        assertEquals("Total votes: 105", row(list, 0, R.id.poll_total_vote));
        assertEquals("38% Yes", row(list, 0, R.id.poll_yes_percent));
        assertEquals("Open", row(list, 0, R.id.poll_state));
        assertEquals("Closed, you have voted", row(list, 2, R.id.poll_state));
    }

    @Test
    public void ratingsOpenFromTheMenuPageOnScrollSearchAndExplainTheirIcons() {
        RatingActivity rating = openRatings();
        ListView list = rating.findViewById(R.id.listview_rating);
        await(() -> list.getCount() == 10);
        assertEquals("Prof. Dr. Arlen Quist, PEng", row(list, 0, R.id.rating_name));
        assertEquals("420", row(list, 0, R.id.rating_score));

        // The first page has 10 members, and scrolling to the end adds 3 more for 13.
        scrollToEnd(rating, list);
        await(() -> list.getCount() == 13);
        assertEquals("Habib Mollah", row(list, 12, R.id.rating_name));

        // Searching replaces the list with just the matching members.
        search(rating, "Rahman");
        await(() -> list.getCount() == 2);
        assertEquals("Anisur Rahman", row(list, 0, R.id.rating_name));
        assertEquals("Sadia Rahman", row(list, 1, R.id.rating_name));

        // Each icon on a row explains itself with a toast.
        View shown = list.getChildAt(0);
        shown.findViewById(R.id.img_donation).performClick();
        assertEquals("Blood donated by this members", lastToast());
        shown.findViewById(R.id.img_rating).performClick();
        assertEquals("Rating of this members", lastToast());
        shown.findViewById(R.id.img_upload).performClick();
        assertEquals("Content uploaded by this members", lastToast());
        shown.findViewById(R.id.img_share).performClick();
        assertEquals("Content shared by this members", lastToast());
    }

    @Test
    public void searchedRatingsPageWithinTheFilterStopAtTotalPageAndClosingTheSearchShowsAll() {
        RatingActivity rating = openRatings();
        ListView list = rating.findViewById(R.id.listview_rating);
        await(() -> list.getCount() == 10);
        // A one-letter search fills a first page with 10 matches.
        search(rating, "r");
        await(() -> list.getCount() == 10 && "Imran Chowdhury".equals(row(list, 9, R.id.rating_name)));
        // The next page within the filter adds one match for 11 in all. The last page has then
        // been reached, so a further scroll leaves the footer hidden and the count at 11.
        scrollToEnd(rating, list);
        await(() -> list.getCount() == 11);
        assertEquals("Jannatul Ferdous", row(list, 10, R.id.rating_name));
        scrollToEnd(rating, list);
        assertEquals(View.GONE, rating.findViewById(R.id.loadItemsLayout_listView).getVisibility());
        await(() -> true);
        assertEquals(11, list.getCount());

        // The search bar's second child closes the search and brings back the unfiltered first
        // page; row 4 confirms the full order.
        ViewGroup bar = (ViewGroup) ((ViewGroup) rating.findViewById(R.id.search_view_rating)).getChildAt(0);
        bar.getChildAt(1).performClick();
        await(() -> list.getCount() == 10 && "Kamal Uddin".equals(row(list, 4, R.id.rating_name)));
    }

    @Test
    public void pollsAndRatingsOpenedTwiceNameEachQueryParameterOnce() {
        MainActivity main = signIn("F-09339", "pass1234");
        // Opening both screens twice would expose any parameter that gets appended again to a
        // stored address.
        for (int i = 0; i < 2; i++) {
            shadowOf(main).clickMenuItem(R.id.action_polls);
            ListView polls = follow(main, PollActivity.class).findViewById(R.id.listview_poll);
            await(() -> polls.getCount() == 3);
            shadowOf(main).clickMenuItem(R.id.action_rating);
            ListView ratings = follow(main, RatingActivity.class).findViewById(R.id.listview_rating);
            await(() -> ratings.getCount() == 10);
        }
        // The poll address is read through reflection, while the rating address is a reachable
        // static field.
        assertEachParameterOnce(ReflectionHelpers.getStaticField(PollActivity.class, "POLL_REQUEST_URL"));
        assertEachParameterOnce(RatingActivity.baseUrl);
    }

    private RatingActivity openRatings() {
        MainActivity main = signIn("F-09339", "pass1234");
        shadowOf(main).clickMenuItem(R.id.action_rating);
        return follow(main, RatingActivity.class);
    }

    /**
     * Builds the row fresh with no view to reuse, so any position can be read whether or not it is
     * on screen.
     */
    private static String row(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /**
     * Waits for the last row to show, then reports an idle scroll to the activity, which decides
     * whether to load more.
     */
    private static void scrollToEnd(RatingActivity rating, ListView list) {
        list.setSelection(list.getCount() - 1);
        await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        rating.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Opens the search from the toolbar menu and types into the bar's first child, its text field.
     */
    private static void search(RatingActivity rating, String text) {
        ((Toolbar) rating.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search_rating, 0);
        ViewGroup bar = (ViewGroup) ((ViewGroup) rating.findViewById(R.id.search_view_rating)).getChildAt(0);
        ((EditText) bar.getChildAt(0)).setText(text);
    }

    /**
     * Takes everything after '?', splits it on '&', and adds each name before '=' to a set; add
     * returns false on a repeat, which fails with the address. For ?page=1&q=r&page=2 the second
     * page fails. With no '?', indexOf gives -1 and the whole address is split.
     */
    private static void assertEachParameterOnce(String url) {
        Set<String> names = new HashSet<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) assertTrue(url, names.add(pair.split("=")[0]));
    }
}
