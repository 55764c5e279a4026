/*
 * Shows a paged, searchable member list in a ListView. Each page is fetched through
 * MemberListPresenter, and the results are appended when the presenter calls updateListView. The
 * fragment tracks paging state: currentPage counts the pages asked for, filterLoadFinished stops
 * the scroll listener from asking for a page while one is pending, and filterSearchString goes
 * with every fetch. Scrolling to the last row loads the next page. Pull-to-refresh, a change of
 * search text and closing search each clear the list and start again from page 1.
 * onCreateOptionsMenu relies on searchView having been found in onActivityCreated.
 */
package com.belrania.iebapp.viewpager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.belrania.Utility.utils;
import com.belrania.iebapp.R;
import com.belrania.iebapp.model.Member;
import com.belrania.iebapp.presenter.MemberListPresenter;
import com.belrania.iebapp.presenter.Presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged member directory with pull-to-refresh and search. A row opens the member's profile.
 */
public class MemberListFragment extends BaseListViewer<Member> implements SwipeRefreshLayout.OnRefreshListener, Presenter.View {
    /**
     * Set false when a next-page request starts. Set back to true by updateListView and by each
     * reset to page 1.
     */
    boolean filterLoadFinished = true;
    MaterialSearchView searchView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called, and the search item is never bound to
        // the search view.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The search view is in the host activity's layout, not in this fragment's view.
        searchView = (MaterialSearchView) getActivity().findViewById(R.id.search_view_mat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_blood_request_list_fragment, container, false);
        // The presenter gets this fragment as its view, which is how results come back through
        // updateListView.
        mPresenter = new MemberListPresenter(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Paging restarts at 1 each time the view is created, because objectList is rebuilt empty
        // below.
        currentPage = 1;
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        objectList = new ArrayList<>();
        // ArrayAdapter uses objectList itself as its backing list, so changing objectList and
        // calling notifyDataSetChanged updates the rows.
        mAdapter = new MemberAdapter(getActivity(), objectList);
        // Called once objectList and mAdapter exist; the list, empty-state and loading views used
        // below are used only after this call.
        super.initialize(view);
        emptyStateView.setText("No member found");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Member member = objectList.get(position);
                // The member's id string is parsed as a decimal int, and a value such as "12a"
                // throws NumberFormatException here.
                utils.openMemberDetailPage(getActivity(), Integer.parseInt(member.getId()));
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The next page loads once the last row is visible and no load is pending.
                if (currentPage < totalPage && absListView.getLastVisiblePosition() == objectList.size() - 1 && filterLoadFinished) {
                    // Cleared before the request so that further scroll events cannot ask for the
                    // same page twice.
                    filterLoadFinished = false;
                    bottomMoreLoadingView.setVisibility(View.VISIBLE);
                    // With currentPage 2 and totalPage 5, reaching the last row asks for page 3.
                    // Once currentPage reaches 5, no more pages are requested.
                    currentPage++;
                    mPresenter.updateListViewWithPageNo(currentPage, filterSearchString);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        // The main spinner shows only for a first page; later pages show the bottom loading view
        // instead.
        mProgressBar.setVisibility(View.VISIBLE);
        mPresenter.updateListViewWithPageNo(currentPage, filterSearchString);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        objectList.clear();
        mAdapter.notifyDataSetChanged();
        // Resetting the page and reopening the guard lets scrolling load pages again after the
        // refresh. The current search text is kept.
        currentPage = 1;
        filterLoadFinished = true;
        mPresenter.updateListViewWithPageNo(currentPage, filterSearchString);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.action_search);
        // Binds the toolbar search item to searchView, which must already have been set in
        // onActivityCreated.
        searchView.setMenuItem(item);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the search view, since filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Spaces go as "%20"; the presenter turns them back before sending.
                filterSearchString = newText.trim().replace(" ", "%20");
                Log.d("U-101", filterSearchString);
                // Each change of text restarts from page 1. For example, typing "ab" runs two
                // reloads, and the second calls cancelCurrentVolleyRequest before its own fetch.
                reload();
                return false;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
                // Closing search drops the filter text before page 1 is loaded again.
                filterSearchString = "";
                reload();
            }
        });
    }

    /**
     * Drops the rows and any pending page, then loads page 1 for the current filter.
     */
    private void reload() {
        // Rows, page number and guard are all reset together, so that rows from the old filter
        // cannot mix with the new results.
        objectList.clear();
        mAdapter.notifyDataSetChanged();
        currentPage = 1;
        filterLoadFinished = true;
        mPresenter.cancelCurrentVolleyRequest();
        mProgressBar.setVisibility(View.VISIBLE);
        mPresenter.updateListViewWithPageNo(currentPage, filterSearchString);
    }

    @Override
    public void updateListView(ArrayList list) {
        // A null list adds no rows but still falls through to the resets below, so the loading
        // views are hidden and paging is not left blocked.
        if (list != null) {
            objectList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
        swipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        bottomMoreLoadingView.setVisibility(View.GONE);
        // Reopened last so that the next scroll to the bottom can ask for another page.
        filterLoadFinished = true;
    }

    /**
     * One row per member: the name, then the member id and centre.
     */
    static class MemberAdapter extends ArrayAdapter<Member> {

        /**
         * ArrayAdapter keeps this list as its data, and the fragment changes that same list in
         * place.
         */
        MemberAdapter(Context context, List<Member> members) {
            super(context, R.layout.donor_item, members);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and a new row is inflated only when ListView has none to reuse.
            if (convertView == null) {
                // getContext() is cast to Activity, so the adapter must be built with an Activity,
                // as onViewCreated does with getActivity().
                convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.donor_item, parent, false);
            }
            Member member = getItem(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.donor_name);
            TextView detailView = (TextView) convertView.findViewById(R.id.donor_designation);
            nameView.setText(member.getName());
            // For example, memberId "1024" and centre "North" give "1024, North". A null field is
            // shown as the text null.
            detailView.setText(member.getMemberId() + ", " + member.getCenterName());
            return convertView;
        }
    }
}
