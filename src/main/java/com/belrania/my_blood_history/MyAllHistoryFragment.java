/*
 * Shows a paged list of the user's request and donation history and appends the next page when the
 * user scrolls to the last row. onCreateView builds the presenter and onViewCreated sets up the
 * adapter over objectList before asking for currentPage. The presenter answers through
 * updateListView, which appends the rows and calls postDataLoad. filterLoadFinished is cleared by
 * preDataLoad and by refreshList and set again by postDataLoad, so scrolling starts no new request
 * while one is pending.
 */
package com.belrania.my_blood_history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.belrania.iebapp.R;
import com.belrania.iebapp.model.BloodMyRequestHistoryModel;
import com.belrania.iebapp.presenter.BloodMyRequestDonationHistoryPresenter;
import com.belrania.iebapp.presenter.Presenter;
import com.belrania.iebapp.viewpager.BaseListViewer;
import com.belrania.my_blood_request.MyBloodRequestAdapter;

import java.util.ArrayList;

public class MyAllHistoryFragment extends BaseListViewer<BloodMyRequestHistoryModel> implements AbsListView.OnScrollListener, Presenter.View {
    boolean filterLoadFinished;
    private ProgressBar loadingIndicator;

    public MyAllHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_my_blood_all_history,
                container, false);
        // Created here because onViewCreated calls mPresenter right away and runs after
        // onCreateView.
        mPresenter = new BloodMyRequestDonationHistoryPresenter(this, "bloodRequestDonationInfo.jsp");
        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mListView and emptyStateView are used below, so they must already be set once initialize
        // returns.
        super.initialize(view);
        filterLoadFinished = true;
        loadingIndicator = (ProgressBar) view.findViewById(R.id.loading_indicator);
        objectList = new ArrayList<>();
        // The adapter wraps this same objectList, so addAll followed by notifyDataSetChanged is
        // enough to show new rows.
        mAdapter = new MyBloodRequestAdapter(getActivity(), R.layout.my_blood_request_list_item, objectList);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        preDataLoad();
        mPresenter.updateListViewWithPageNo(currentPage, "");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // This runs on every scroll state change. For example, with totalPage 3, currentPage 1 and
        // 20 rows loaded, page 2 is requested only when row 19 is the last one visible and no load
        // is pending.
        if (currentPage < totalPage && ((view.getLastVisiblePosition() == objectList.size() - 1)) && filterLoadFinished) {
            currentPage++;
            preDataLoad();
            mPresenter.updateListViewWithPageNo(currentPage, "");
        }
    }

    /**
     * Starts over from page 1 with an empty list. No loading indicator is shown for this request,
     * but scroll paging waits for its reply.
     */
    public void refreshList() {
        currentPage = 1;
        filterLoadFinished = false;
        objectList.clear();
        mPresenter.updateListViewWithPageNo(currentPage, "");
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateListView(ArrayList list) {
        // A null reply still reaches postDataLoad, so the indicator hides and paging is unblocked.
        if (list != null) {
            objectList.addAll(list);
        }
        postDataLoad();
    }

    private void preDataLoad() {
        filterLoadFinished = false;
        emptyStateView.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void postDataLoad() {
        mAdapter.notifyDataSetChanged();
        loadingIndicator.setVisibility(View.GONE);
        filterLoadFinished = true;
    }
}
