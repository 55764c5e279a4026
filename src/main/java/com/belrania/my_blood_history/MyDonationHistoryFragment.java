/*
 * Shows the user's donation history as a paged list and appends the next page when the user
 * scrolls to the last row. The flow and the filterLoadFinished guard work the same way as in the
 * all-history fragment, but this fragment uses a donation presenter and a donation adapter.
 * updateListView also logs each reply and its size.
 */
package com.belrania.my_blood_history;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.belrania.iebapp.R;
import com.belrania.iebapp.model.BloodMyDonationModel;
import com.belrania.iebapp.presenter.BloodMyDonationPresenter;
import com.belrania.iebapp.presenter.Presenter;
import com.belrania.iebapp.viewpager.BaseListViewer;
import com.belrania.my_blood_request.MyBloodDonationAdapter;

import java.util.ArrayList;

public class MyDonationHistoryFragment extends BaseListViewer<BloodMyDonationModel>
        implements AbsListView.OnScrollListener, Presenter.View{
    boolean filterLoadFinished;
    private ProgressBar loadingIndicator;

    public MyDonationHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_my_blood_donation_history,
                container, false);
        // Uses the donation presenter, which calls back into updateListView through
        // Presenter.View.
        mPresenter = new BloodMyDonationPresenter(this, "bloodRequestDonationInfo.jsp");
        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.initialize(view);
        filterLoadFinished = true;
        loadingIndicator = (ProgressBar) view.findViewById(R.id.loading_indicator);
        objectList = new ArrayList<>();
        // MyBloodDonationAdapter casts every item to BloodMyDonationModel, so this list must hold
        // only that type.
        mAdapter = new MyBloodDonationAdapter(getActivity(), R.layout.my_blood_request_list_item, objectList);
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
        // A new page is requested only when more pages remain, the last loaded row is visible and
        // the previous load has finished. For example, with 10 rows loaded, the last visible
        // position must be 9.
        if(currentPage < totalPage && ((view.getLastVisiblePosition() == objectList.size()-1)) && filterLoadFinished ){
            currentPage++;
            preDataLoad();
            mPresenter.updateListViewWithPageNo(currentPage, "");
        }
    }

    @Override
    public void updateListView(ArrayList list) {
        Log.d("U-2001", String.valueOf(list));
        // Log lines show the reply and its size. A null reply is skipped, but postDataLoad still
        // hides the indicator.
        if(list!=null){
            objectList.addAll(list);
            Log.d("U-2001", list.size()+"");
        }
        postDataLoad();
    }

    private void preDataLoad(){
        filterLoadFinished = false;
        emptyStateView.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void postDataLoad(){
        mAdapter.notifyDataSetChanged();
        loadingIndicator.setVisibility(View.GONE);
        filterLoadFinished = true;
    }
}
