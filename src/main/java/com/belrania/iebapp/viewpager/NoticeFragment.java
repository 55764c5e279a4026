/*
 * Shows notices in a paged, searchable list whose data comes from a NoticePresenter, which reports
 * each loaded page through updateListView and the page count through setTotalPage. All the
 * handlers share objectList, which backs the adapter, along with currentPage, totalPage,
 * filterSearchString and filterLoadFinished, which decide whether another page may be requested.
 * Scrolling to the last row asks for the next page of the current filter. Pull-to-refresh, a
 * change in the search text and closing the search each clear the rows, reset to page 1, cancel
 * the pending request and then load page 1 again.
 */
package com.belrania.iebapp.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.belrania.adapter.NoticeAdapter;
import com.belrania.iebapp.MainActivity;
import com.belrania.iebapp.R;
import com.belrania.iebapp.model.Notice;
import com.belrania.iebapp.presenter.NoticePresenter;
import com.belrania.iebapp.presenter.Presenter;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * TAB CONTROLLER LIKE NOTICE FRAGMENT.
 *Presenter HAS THE FULL CONTROL OF DATA LOAD FROM SERVER.
 * FRAGMENT JUST RENDERS THE DATA. 
 */
public class NoticeFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,Presenter.View {
    private View bottomMoreLoadingView;
    private TextView emptyStateView;
    private NoticeAdapter mAdapter;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<Notice> objectList ;
    private ListView mListView;
    MainActivity activity;
    /**
     * Upper bound until the presenter reports the real count; scroll loading stops once
     * currentPage reaches it.
     */
    public int totalPage = 1000;
    public int currentPage =1;
    int currentItem;
    MaterialSearchView searchView;
    private  Presenter mPresenter;
    /**
     * Static, so the value is shared by every instance of this fragment; it is reset to false each
     * time a view is created.
     */
    public static boolean pageFlag = false;
    /**
     * True when no page request is in flight. The scroll handler clears it, so only one next-page
     * request runs at a time, and updateListView sets it again.
     */
    boolean filterLoadFinished = true;
    /**
     * Query sent with every page request. Refresh and closing the search reset it to empty.
     */
    String filterSearchString = "";
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The search view belongs to the activity's layout, not this fragment's;
        // onCreateOptionsMenu uses this field to attach its listeners.
        searchView = (MaterialSearchView) getActivity().findViewById(R.id.search_view_mat);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View rootView = inflater.inflate(R.layout.fragment_notice, container, false);
        // A new presenter is made for each view, with this fragment as its callback target.
        mPresenter = new NoticePresenter(this);
        bottomMoreLoadingView = rootView.findViewById(R.id.loadItemsLayout_listView);
        pageFlag = false;
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        currentPage = 1;
        currentItem = -1;
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading_indicator);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyStateView = (TextView) view.findViewById(R.id.empty_view);
        objectList = new ArrayList<>();
        mAdapter= new NoticeAdapter(getActivity(),R.layout.notice_item,objectList);
        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(emptyStateView);
        AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when the scroll state changes. Example: with 20 rows, currentPage
                // 1, totalPage 5 and no load in flight, a last visible position of 19 (size minus
                // 1) requests page 2.
                if((currentPage <totalPage) &&view.getLastVisiblePosition() == (objectList.size()-1) && filterLoadFinished){
                    filterLoadFinished = false;
                    bottomMoreLoadingView.setVisibility(View.VISIBLE);
                    currentItem  = view.getFirstVisiblePosition();
                    currentPage++;
                    mProgressBar.setVisibility(View.VISIBLE);
                    mPresenter.updateListViewWithPageNo(currentPage,filterSearchString);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        };
        mListView.setOnScrollListener(onScrollListener);
        mProgressBar.setVisibility(View.VISIBLE);
        // The first page is requested as soon as the view exists, with whatever filter is
        // currently set.
        mPresenter.updateListViewWithPageNo(1,filterSearchString);

    }


    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // The rows are cleared before page 1 is requested, because updateListView appends and
        // would otherwise add page 1 after the old rows.
        objectList.clear();
        mAdapter.notifyDataSetChanged();
        currentPage = 1;
        filterSearchString = "";
        // Re-enables scroll loading, even if a next-page request was in flight when the refresh
        // began.
        filterLoadFinished = true;
        // Cancelled so a pending later page is not appended to the cleared list.
        mPresenter.cancelCurrentVolleyRequest();
        mProgressBar.setVisibility(View.VISIBLE);
        mPresenter.updateListViewWithPageNo(currentPage,filterSearchString);
    }

    // called by the presenter with the loaded page
    @Override
    public void updateListView(ArrayList objects) {
        if (currentPage <= 1) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // A null or empty page adds no rows, but the refresh spinner still stops.
        if (objects != null&& objects.size() >=1) {
            Log.d("UIU-101",((Notice)objects.get(0)).getNoticeTitle());
            // Each page is appended in the order its callback arrives.
            objectList.addAll(objects);
            mAdapter.notifyDataSetChanged();
        }
        swipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        bottomMoreLoadingView.setVisibility(View.GONE);
        // Allows the scroll handler to request the following page.
        filterLoadFinished= true;
    }

    @Override
    public void setTotalPage(int totalPage) {
        // Replaces the default of 1000, which ends scroll paging sooner when fewer pages exist.
        this.totalPage =totalPage;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, because every text change has already started a
                // filtered load.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                objectList.clear();
                mAdapter.notifyDataSetChanged();
                // Only spaces are escaped. For example, " fee notice " becomes "fee%20notice", and
                // other characters pass through unchanged.
                String encodedQuery =  query.trim().replace(" ","%20");
                Log.d("U-101",encodedQuery);
                filterSearchString = encodedQuery;
                currentPage = 1;
                filterLoadFinished = true;
                // The pending request is cancelled so that a page for the previous query is not
                // added under the new one.
                mPresenter.cancelCurrentVolleyRequest();
                mProgressBar.setVisibility(View.VISIBLE);
                mPresenter.updateListViewWithPageNo(currentPage,filterSearchString);
                return false;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                Log.d("U-DEBUG-100","SEARCH SHOWN");
            }

            @Override
            public void onSearchViewClosed() {
                Log.d("U-DEBUG","SEARCH CLOSED");
                // Closing the search drops the filtered rows and reloads page 1 with no query.
                objectList.clear();
                mAdapter.notifyDataSetChanged();
                currentPage = 1;
                filterSearchString = "";
                mPresenter.cancelCurrentVolleyRequest();
                mProgressBar.setVisibility(View.VISIBLE);
                mPresenter.updateListViewWithPageNo(currentPage,"");
            }
        });
    }
}
