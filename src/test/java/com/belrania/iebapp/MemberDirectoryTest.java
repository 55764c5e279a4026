/*
 * Robolectric tests for the members tab at pager position 6. They cover paging with a load-more
 * footer, opening a profile from a row, and searching and then closing the search with back. The
 * helpers find the tab's fragment by type. They read each row's donor_name field from a freshly
 * built view, and they scroll by setting the selection to the last row.
 */
package com.belrania.iebapp;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrania.iebapp.viewpager.MemberListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MemberDirectoryTest extends AppTestBase {

    @Test
    public void membersTabLoadsTheNextPageAtTheEndUntilTheLastPageAndARowOpensTheProfile() {
        MainActivity main = signIn("F-09339", "pass1234");
        View tab = membersTab(main);
        ListView list = (ListView) tab.findViewById(R.id.list);
        // The first page holds 10 members, and the second page raises the total to 17.
        await(() -> list.getCount() == 10);
        assertEquals("Prof. Dr. Arlen Quist, PEng", row(list, 0));
        View more = tab.findViewById(R.id.loadItemsLayout_listView);
        scrollToEnd(list);
        // The load-more footer is visible while the next page is fetched.
        assertEquals(View.VISIBLE, more.getVisibility());
        await(() -> list.getCount() == 17);
        assertEquals("Habib Mollah", row(list, 12));
        scrollToEnd(list);
        // After the last page a further scroll hides the footer instead of fetching again.
        assertEquals(View.GONE, more.getVisibility());
        // Clicking position 11 opens MemberDetail, which loads and shows that member's name.
        list.performItemClick(list.getAdapter().getView(11, null, list), 11, 11);
        View profile = follow(main, MemberDetail.class).getWindow().getDecorView();
        await(() -> "Jannatul Ferdous".equals(text(profile, R.id.member_name)));
    }

    @Test
    public void searchShowsTheMatchingMembersAndClosingItShowsAllAgain() {
        MainActivity main = signIn("F-09339", "pass1234");
        ListView list = (ListView) membersTab(main).findViewById(R.id.list);
        await(() -> list.getCount() == 10);
        search(main, "Rahman");
        await(() -> list.getCount() == 2);
        assertEquals("Sadia Rahman", row(list, 0));
        assertEquals("Anisur Rahman", row(list, 1));
        // Back closes the open search and restores the unfiltered first page of 10.
        main.onBackPressed();
        await(() -> list.getCount() == 10);
    }

    private static void search(MainActivity main, String query) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.search_view_mat)).getChildAt(0);
        ((EditText) bar.getChildAt(0)).setText(query);
    }

    private static View membersTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(6).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab is found by fragment type rather than by position; the test fails if none is
        // attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MemberListFragment) return f.getView();
        }
        throw new AssertionError("no members tab");
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.donor_name)).getText().toString();
    }

    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // After the selection moves to the last row, a one-pixel upward scroll is made instead of
        // calling the scroll listener directly.
        list.smoothScrollBy(-1, 0);
    }
}
