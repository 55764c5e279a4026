/*
 * Shows the user's own blood requests as a paged list loaded from the request endpoint. Unlike the
 * other history fragments, it shows no loading indicator for the first request. Scroll paging also
 * stays off, through pagingEnabled, until postDataLoad has run once. setTotalPage stores the page
 * count that onScrollStateChanged checks.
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

public class MyRequestHistoryFragment extends BaseListViewer<BloodMyRequestHistoryModel> implements AbsListView.OnScrollListener, Presenter.View{
    /**
     * This stays false until the first reply arrives, so scrolling cannot request page 2 before
     * page 1 has been delivered.
     */
    boolean pagingEnabled;
    boolean filterLoadFinished;
    private ProgressBar loadingIndicator;
    public MyRequestHistoryFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_my_blood_request_history,
                container, false);
        // Uses the same presenter type as the all-history fragment but a different endpoint.
        mPresenter = new BloodMyRequestDonationHistoryPresenter(this, "bloodMyRequestInfo.jsp");
        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.initialize(view);
        filterLoadFinished = true;
        loadingIndicator = (ProgressBar) view.findViewById(R.id.loading_indicator);
        objectList = new ArrayList<>();
        mAdapter = new MyBloodRequestAdapter(getActivity(), R.layout.my_blood_request_list_item, objectList);
        super.initialize(view);
        mListView.setOnScrollListener(this);
        pagingEnabled = false;
        // The first request skips preDataLoad, so the indicator and empty view are left as they
        // were and filterLoadFinished stays true.
        mPresenter.updateListViewWithPageNo(currentPage, "");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // All four conditions must hold. Before the first reply, pagingEnabled alone blocks
        // paging.
        if(pagingEnabled && currentPage < totalPage && ((view.getLastVisiblePosition() == objectList.size()-1)) && filterLoadFinished){
            currentPage++;
            preDataLoad();
            mPresenter.updateListViewWithPageNo(currentPage, "");
        }
    }

    private void preDataLoad(){
        filterLoadFinished = false;
        emptyStateView.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void postDataLoad(){
        // This turns paging on for good after any reply, even a null one.
        pagingEnabled = true;
        mAdapter.notifyDataSetChanged();
        loadingIndicator.setVisibility(View.GONE);
        filterLoadFinished = true;
    }

    @Override
    public void updateListView(ArrayList list) {
        if(list!=null){
            objectList.addAll(list);
        }
        postDataLoad();
    }

    @Override
    public void setTotalPage(int totalPage) {
        // The presenter reports the page count here, and that count is the upper bound for
        // currentPage.
        this.totalPage = totalPage;
    }
}
