/*
 * Shows blood requests in a list that loads page by page through a presenter, which passes each
 * loaded page back to updateListView to be appended. Reaching the last row loads the next page.
 * Pull-to-refresh, each change to the search text and closing the search all clear the list,
 * cancel any pending request and reload page 1. The filter, currentPage and filterLoadFinished are
 * shared by these paths, so each path resets them before it asks for data.
 */
package com.belrania.iebapp.viewpager;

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

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.belrania.blood_request.BloodAllRequestAdapter;
import com.belrania.iebapp.MainActivity;
import com.belrania.iebapp.R;
import com.belrania.iebapp.model.BloodAllRequest;
import com.belrania.iebapp.presenter.BloodAllRequestPresenter;
import com.belrania.iebapp.presenter.Presenter;

import java.util.ArrayList;

public class BloodAllRequestListFragment extends BaseListViewer<BloodAllRequest> implements SwipeRefreshLayout.OnRefreshListener, Presenter.View {
    public static boolean pageFlag;
    /**
     * Guards the scroll listener: false while a page request is in flight and set back to true by
     * updateListView, so repeated scroll stops cannot request the same page twice.
     */
    boolean filterLoadFinished = true;
    int currentItem;
    MaterialSearchView searchView;
    MainActivity activity;
    boolean isSwipeRefresh;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateOptionsMenu uses this view, so it must already have been found here.
        searchView = (MaterialSearchView) getActivity().findViewById(R.id.search_view_mat);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.activity_blood_request_list_fragment, container, false);
        // The fragment is passed as the presenter's Presenter.View, whose updateListView receives
        // each loaded page.
        mPresenter = new BloodAllRequestPresenter(this);
        pageFlag = false;
        setHasOptionsMenu(true);
        return view;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        isSwipeRefresh = false;
        currentPage = 1;

        //----------------SwipeRefreshLayout-----------------------------------

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(BloodAllRequestListFragment.this);

        // The adapter wraps this same list, so clearing or adding to objectList and then calling
        // notifyDataSetChanged changes what is shown.
        objectList = new ArrayList<>();
        mAdapter = new BloodAllRequestAdapter(getActivity(), R.layout.blood_request_list_item, objectList);
        // This must come after the adapter is created, since initialize attaches mAdapter to the
        // list.
        super.initialize(view);

        AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads another page only while pages remain; with the default totalPage of 1000,
                // that lasts until setTotalPage lowers the count.
                if (currentPage < totalPage) {
                    // Runs only when the scroll state changes, not on every movement. With 10 rows
                    // loaded, a last visible position of 9 equals size - 1, so page 2 is requested
                    // with the current filter.
                    if (absListView.getLastVisiblePosition() == objectList.size() - 1 && filterLoadFinished) {
                        filterLoadFinished = false;
                        currentItem = absListView.getFirstVisiblePosition();
                        bottomMoreLoadingView.setVisibility(View.VISIBLE);
                        currentPage++;
                        isSwipeRefresh = false;
                        mProgressBar.setVisibility(View.VISIBLE);
                        mPresenter.updateListViewWithPageNo(currentPage, filterSearchString);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        };

        mListView.setEmptyView(emptyStateView);
        mListView.setOnScrollListener(scrollListener);

        mProgressBar.setVisibility(View.VISIBLE);
        // The first load asks for page 1 with no filter.
        mPresenter.updateListViewWithPageNo(1, "");
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // The old rows are cleared first, so the new page 1 replaces them rather than extending
        // them.
        objectList.clear();
        mAdapter.notifyDataSetChanged();
        currentPage = 1;
        // Cancelled so a pending later page is not appended to the cleared list.
        mPresenter.cancelCurrentVolleyRequest();

        isSwipeRefresh = true;
        filterSearchString = "";
        mProgressBar.setVisibility(View.VISIBLE);
        mPresenter.updateListViewWithPageNo(currentPage, "");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Each change to the text starts again from an empty list and page 1.
                objectList.clear();
                mAdapter.notifyDataSetChanged();

                // Spaces are trimmed and inner spaces are escaped as in URL encoding; " O positive
                // " becomes "O%20positive".
                newText = newText.trim();

                newText = newText.replace(" ", "%20");
                Log.d("U-101", newText);

                filterSearchString = newText;

                currentPage = 1;
                // Reset here so that further filtered pages can load even if an earlier request
                // was cancelled before updateListView ran.
                filterLoadFinished = true;
                // Cancelled so that results for the old query do not land in the new list.
                mPresenter.cancelCurrentVolleyRequest();

                mProgressBar.setVisibility(View.VISIBLE);
                mPresenter.updateListViewWithPageNo(currentPage, filterSearchString);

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

                objectList.clear();
                mAdapter.notifyDataSetChanged();

                currentPage = 1;
                // Closing the search drops the filter and reloads the unfiltered first page.
                filterSearchString = "";

                mPresenter.cancelCurrentVolleyRequest();

                mProgressBar.setVisibility(View.VISIBLE);
                mPresenter.updateListViewWithPageNo(currentPage, "");
            }
        });
    }

    @Override
    public void updateListView(ArrayList o) {
        if (currentPage <= 1) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // A null or empty page adds no rows, but the code still falls through to hide the spinners
        // and allow paging again.
        if (o != null && o.size() > 0) {
            Log.d("UIU-101", ((BloodAllRequest) o.get(0)).getBloodRequestAddress());
            // Rows are appended, so pages build up in the order they arrive.
            objectList.addAll(o);

            mAdapter.notifyDataSetChanged();
        }
        swipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        // Lets the scroll listener request the next page.
        filterLoadFinished = true;
        bottomMoreLoadingView.setVisibility(View.GONE);
    }


}
