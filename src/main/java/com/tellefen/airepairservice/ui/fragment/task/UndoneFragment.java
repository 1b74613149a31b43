/*
 * Shows the signed-in user's unfinished work orders in a pull-to-refresh list and opens a detail
 * screen when a row is tapped. onCreateView builds the views, then the adapter, then the listener,
 * and starts the first page request. Every later fetch goes through queryAcceptTask, which posts
 * the user, company, status and page to the task list endpoint; on a success code it replaces or
 * extends taskList depending on the query type. pageNo is shared between the listeners and the
 * callback: pull-down resets it to 1, pull-up increments it, and an empty pull-up page sets it to
 * 0.
 */
package com.tellefen.airepairservice.ui.fragment.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.Setting;
import com.tellefen.airepairservice.adapter.CommonAdapter;
import com.tellefen.airepairservice.base.BaseFragment;
import com.tellefen.airepairservice.entity.TaskDetailModel;
import com.tellefen.airepairservice.entity.TaskListModel;
import com.tellefen.airepairservice.entity.TaskModel;
import com.tellefen.airepairservice.model.ViewHolderModel;
import com.tellefen.airepairservice.ui.activity.TaskDetailActivity;
import com.tellefen.airepairservice.ui.fragment.TaskFragment;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.pulltorefresh.PullToRefreshLayout;
import com.tellefen.airepairservice.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 说明 : 工单未完成界面
 */

public class UndoneFragment extends BaseFragment {

    /**
     * Log tag used by both failure messages in queryAcceptTask.
     */
    public static String TAG = "AcceptFragment";
    /**
     * Page number for the next request: 1 after any reset, raised by one per load-more, and 0 once
     * a load-more page came back empty, which makes onLoadMore finish without requesting until a
     * pull-down or reload resets it.
     */
    private int pageNo = 1;
    /**
     * Backing list passed to the adapter; cleared on initial load and pull-down, appended to on
     * load-more.
     */
    private List<TaskModel> taskList;
    private CommonAdapter adapter;
    private PullToRefreshLayout ptrl;
    private ListView taskListView;
    /**
     * Public static flag read in onResume; each time it is set to true, the next resume reloads
     * page 1 once and clears it.
     */
    public static boolean isRefresh = false;


    private CustomProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_accept_refresh);

        // The dialog has to exist before initData runs, because the first request's callbacks call
        // dismiss on it.
        progressDialog = CustomProgressDialog.createDialog(getFragment());
        progressDialog.show();

        // initView must come first: initData uses taskListView and addListener uses ptrl, and both
        // are looked up there.
        initView();
        initData();
        addListener();

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * 初始化视图
     */
    public void initView() {
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);

        taskListView = (ListView) findViewById(R.id.listView_accept);
    }

    /**
     * 初始化数据
     */
    public void initData() {
        taskList = new ArrayList<>();

        // Binds each TaskModel to a task_accept_item row; the id is always set, but name, device,
        // time and address are set only when the detail object is non-null.
        adapter = new CommonAdapter<TaskModel>(getFragment(), taskList, R.layout.task_accept_item) {
            @Override
            public void convert(ViewHolderModel helper, final TaskModel item, int position) {

                //初始化IemView
                TaskDetailModel detailModel = item.getDetail();
                helper.setText(R.id.tv_task_id, item.getId());
                if (detailModel != null) {
                    helper.setText(R.id.tv_person_name, detailModel.getClient_name());
                    helper.setText(R.id.tv_machine_name, detailModel.getDevice());
                    helper.setText(R.id.tv_task_time, item.getCreate_time());
                    helper.setText(R.id.tv_task_address, detailModel.getClient_address());
                }

                //进入详情
                LinearLayout ll_task_item = helper.getView(R.id.ll_task_item);
                // A tap opens TaskDetailActivity with this row's task id and the type string
                // undoneFragment.
                ll_task_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getFragment(),TaskDetailActivity.class);
                        intent.putExtra("taskId", item.getId());
                        intent.putExtra("taskType", "undoneFragment");
                        startActivity(intent);
                    }
                });


            }
        };

        //为ListView 添加数据
        taskListView.setAdapter(adapter);
        // Initial load uses query type 1 with no pull layout, so the callback only replaces the
        // list and calls no finish method.
        queryAcceptTask(pageNo, 1, null);
    }

    /**
     * 事件监听
     */
    public void addListener() {
        //监听下拉加载上拉刷新
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            /**
             * 下拉刷新
             */
            @Override
            public void onRefresh( final PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down always restarts at page 1, which also re-enables load-more after
                // pageNo had been set to 0.
                pageNo = 1;
                progressDialog.show();
                queryAcceptTask(pageNo, 2, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore( final PullToRefreshLayout pullToRefreshLayout) {
                // pageNo 0 means the last load-more returned nothing, so the pull-up indicator is
                // ended after 3000 ms and no request is sent.
                if (pageNo == 0) { //没有更多数据
                    // 结束当前动作
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    }.sendEmptyMessageDelayed(0, 3000);
                } else {
                    // Example: with pages 1 and 2 shown, pageNo is 2, so this requests page 3; if
                    // page 3 is empty, the callback sets pageNo to 0.
                    pageNo++;
                    progressDialog.show();
                    queryAcceptTask(pageNo, 3, pullToRefreshLayout);
                }
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Reloads page 1 once per setting of isRefresh, then clears the flag before calling
        // through to super.
        if (isRefresh) {
            progressDialog.show();
            pageNo = 1;
            queryAcceptTask(pageNo, 1, null);
            isRefresh = false;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads page 1 on every visibility change, whether hidden is true or false, and does so
        // without showing the progress dialog.
        pageNo = 1;
        queryAcceptTask(pageNo, 1, null);
    }


    /**
     * 查询未完成任务
     *
     * @param pageNum   页数
     * @param queryType 查询方式,1初始加载,2下拉刷新,3上拉加载
     */
    private void queryAcceptTask(int pageNum, final int queryType, final PullToRefreshLayout pullToRefreshLayout) {

        // The page number is sent as a string body parameter next to the user id, the company id
        // and the unfinished status code.
        RequestParams requestParams = new RequestParams(Constants.TASK_LIST);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("company_id", Setting.getCompanyId());
        requestParams.addBodyParameter("status", Constants.TaskStatus.WWC.getStatusCode());
        requestParams.addBodyParameter("page", pageNum + "");

        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed before any branch, so it closes on the failure paths
                // below as well.
                progressDialog.dismiss();

                if (!TextUtils.isEmpty(result)) {
                    TaskListModel taskListModel = GsonTools.changeJsonToBean(result, TaskListModel.class);
                    if (taskListModel != null) {
                        // Only a matching success code changes the list. An empty body, an
                        // unparsable body or any other code goes to queryFail, and pageNo takes
                        // whatever queryFail returns.
                        if (Constants.SUCCESS_CODE.equals(taskListModel.getCode())) {
                            if (queryType == 2) { //下拉刷新
                                // Pull-down replaces the whole list; a null or empty result leaves
                                // it empty.
                                taskList.clear();
                                if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                    taskList.addAll(taskListModel.getResult());
                                }

                                //UI更新
                                adapter.setmDatas(taskList);
                                adapter.notifyDataSetChanged();

                                // The refresh indicator is finished 3000 ms after the new data is
                                // shown, posted through a new Handler.
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                    }
                                }.sendEmptyMessageDelayed(0, 3000);


                            } else if (queryType == 3) { //上拉加载
                                // Load-more appends the page; a null or empty page keeps the list
                                // unchanged and sets pageNo to 0, so onLoadMore stops requesting.
                                if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                    taskList.addAll(taskListModel.getResult());
                                } else {
                                    //不再执行加载
                                    pageNo = 0;
                                }

                                //UI更新
                                adapter.setmDatas(taskList);
                                adapter.notifyDataSetChanged();

                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                    }
                                }.sendEmptyMessageDelayed(0, 3000);

                            } else {
                                // Query type 1 covers the initial, resume and visibility reloads;
                                // it replaces the list and has no pull layout to finish.
                                taskList.clear();
                                if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                    taskList.addAll(taskListModel.getResult());
                                }
                                //UI更新
                                adapter.setmDatas(taskList);
                                // After every successful branch, the size of the whole taskList,
                                // not only this page, is written to TaskFragment's static undone
                                // hint. The concatenation with an empty string makes it text,
                                // because TextView.setText with an int looks up a resource id.
                                adapter.notifyDataSetChanged();
                            }

                            //显示条数
                            TaskFragment.tv_undone_hint.setText("" + taskList.size());

                        } else {
                            // For a non-success code the raw response body is logged.
                            LogUtil.i(TAG, "未完成工单获取失败" + result);
                            pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
                        }
                    } else {
                        pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
                    }

                } else {
                    pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request logs and finishes the pull. taskList and the count keep their
                // previous values.
                progressDialog.dismiss();

                LogUtil.i(TAG, "未完成工单获取失败" + ex.getMessage());
                // pageNum is the page that failed and is passed together with the current pageNo;
                // the returned value becomes the new pageNo.
                pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);

            }

        });

    }


}
