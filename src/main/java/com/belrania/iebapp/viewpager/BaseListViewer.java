/*
 * Holds the views and paging state that list fragments share. A subclass first builds objectList
 * and mAdapter, then calls initialize to find the list, progress bar, empty view and bottom
 * loading view in its layout and attach the adapter.
 */
package com.belrania.iebapp.viewpager;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrania.iebapp.R;
import com.belrania.iebapp.model.Model;
import com.belrania.iebapp.presenter.Presenter;

import java.util.List;

public abstract class BaseListViewer<T extends Model> extends Fragment {
    protected Presenter mPresenter;
    protected TextView emptyStateView;
    protected ProgressBar mProgressBar;
    protected ListView mListView;
    protected List<T> objectList;
    protected ArrayAdapter mAdapter;
    protected View view, bottomMoreLoadingView;
    /**
     * totalPage is a large default that lets paging continue until setTotalPage supplies the real
     * count; pages are numbered from 1.
     */
    protected int totalPage = 1000, currentPage = 1;
    String filterSearchString;

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }


    protected void initialize(View view) {
        filterSearchString = "";
        this.view = view;
        emptyStateView = (TextView) view.findViewById(R.id.empty_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading_indicator);
        mListView = (ListView) view.findViewById(R.id.list);
        // mAdapter must already be set by the subclass, or the list gets a null adapter.
        mListView.setAdapter(mAdapter);
        bottomMoreLoadingView = view.findViewById(R.id.loadItemsLayout_listView);
        // The empty view is shown in place of the list whenever the adapter has no rows.
        mListView.setEmptyView(emptyStateView);
    }


}
