/*
 * Lists the picture categories fetched from the server in a pull-to-refresh list, and tapping a
 * row opens ActivityPictorial for that category. initWidget runs once, on the first onCreateView,
 * wiring the list and the status text and sending the first request. Each valid response replaces
 * list and, if it is non-empty, hands it to GalleryListAdapter. The login text shows the empty,
 * failure and loading states, and tapping it cancels pending requests and fetches again. A
 * downward refresh also fetches again, and onFinish ends the refresh animation after either
 * outcome.
 */
package com.evmelio.android.yidianhui.ui.learn;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.learn.adapter.GalleryListAdapter;
import com.evmelio.android.yidianhui.ui.learn.bean.PictureClassBean;
import com.evmelio.android.yidianhui.ui.learn.json.PictureClassListJson;
import com.evmelio.android.yidianhui.ui.main.BaseFragment;
import com.evmelio.android.yidianhui.util.JsonValidatorUtil;
import com.evmelio.android.yidianhui.widget.pulltorefresh.PullToRefreshBase;
import com.evmelio.android.yidianhui.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FragmentPictorialClass extends BaseFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener{

    private View view;
    private PullToRefreshListView classRefreshList;
    private ListView classList;
    private TextView login;

    private GalleryListAdapter listAdapter;
    /**
     * One client per fragment, so cancelAllRequests affects only this screen's requests.
     */
    private AsyncTaskHttp asyncTaskHttp = new AsyncTaskHttp();
    /**
     * Replaced by each valid response. onItemClick indexes it, so it must match what the adapter
     * shows.
     */
    private List<PictureClassBean> list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_picrorial_class, null);
            initWidget();
        }
        return view;
    }

    private void initWidget() {
        listAdapter = new GalleryListAdapter(getActivity());
        classRefreshList = (PullToRefreshListView) view.findViewById(R.id.pictorial_list);
        // The row listener and adapter go on the inner ListView returned by getRefreshableView,
        // not on the wrapper.
        classList = classRefreshList.getRefreshableView();
        login = (TextView) view.findViewById(R.id.login);
        login.setOnClickListener(this);
        classList.setOnItemClickListener(this);
        classRefreshList.setRefreshEnbled(false);
        classRefreshList.setOnRefreshListener(this);
        classList.setAdapter(listAdapter);

        asyncTaskHttp.getPictureClassList();
    }

    /**
     * The list is requested in initWidget, so this BaseFragment hook has no work.
     */
    @Override
    protected void lazyLoad() {
    }

    /**
     * Only the status text registers this listener, so any click is a retry. Pending requests are
     * cancelled first so an older response cannot overwrite the new one.
     */
    @Override
    public void onClick(View view) {
        asyncTaskHttp.cancelAllRequests(true);
        login.setText("加载中...");
        login.setVisibility(View.VISIBLE);
        asyncTaskHttp.getPictureClassList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent mIntent = new Intent(getActivity(), ActivityPictorial.class);
        Bundle bundle = new Bundle();
        // Indexes list by the row id, not the position, so the adapter's ids must equal list
        // positions.
        bundle.putString("father_id", list.get((int) id).class_id);
        // For example, tapping the row with id 2 sends the class_id and class_name of list element
        // 2, which ActivityPictorial reads back as father_id and class_name.
        bundle.putString("class_name", list.get((int) id).class_name);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }

    @Override
    public void onRefresh() {}

    @Override
    public void onUpRefresh() {}

    /**
     * A downward pull reloads without cancelling a request already in flight; onFinish stops the
     * refresh animation.
     */
    @Override
    public void onDownRefresh() {
        asyncTaskHttp.getPictureClassList();
    }

    private class AsyncTaskHttp extends AsyncHttpClient {

        public void getPictureClassList() {
            // Unlike the request in ActivityPictorial, this one sends no father_id parameter.
            super.get("http://www.store.example/mobile/index.php?act=picture&op=picture_class",
                    new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String json = new String(responseBody);
                    JsonValidatorUtil util = new JsonValidatorUtil();
                    if (util.validate(json)) {
                        list = new PictureClassListJson().json2PictureClassList(json);
                        // A valid but empty response shows a no-categories message in place of the
                        // list.
                        if (list.size() == 0) {
                            login.setVisibility(View.VISIBLE);
                            login.setText("暂无分类");
                            classRefreshList.setVisibility(View.GONE);
                        }else {
                            // The adapter receives the same list object that onItemClick indexes.
                            listAdapter.setListChildrens(list);
                            listAdapter.notifyDataSetChanged();
                            login.setVisibility(View.GONE);
                            classRefreshList.setVisibility(View.VISIBLE);
                        }
                    }else {
                        login.setText("加载失败");
                        login.setVisibility(View.VISIBLE);
                        classRefreshList.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    login.setText("加载失败");
                    login.setVisibility(View.VISIBLE);
                    classRefreshList.setVisibility(View.GONE);
                    // onFinish also completes the refresh, after this callback returns.
                    classRefreshList.onRefreshComplete();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    classRefreshList.onRefreshComplete();
                }
            });
        }
    }

}
