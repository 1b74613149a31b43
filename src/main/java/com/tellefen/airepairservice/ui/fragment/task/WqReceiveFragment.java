/*
 * Lists the signed-in user's work orders with status Constants.TaskStatus.WQR in a pull-to-refresh
 * list, and a tap on a row opens TaskDetailActivity. The views, adapter and refresh listener are
 * set up in onCreateView in that order, and the first page is requested straight away. Each later
 * fetch, whether from pull-down, pull-up, resume or a visibility change, goes through
 * queryAcceptTask, whose callback rewrites or extends taskList and updates the adapter. The pageNo
 * field links the pull-up listener to the callback, and the loaded count is written into a static
 * hint view on TaskFragment.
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
 * 说明 : 外勤已收款
 */

public class WqReceiveFragment extends BaseFragment {

    /**
     * Tag for the failure logs written in queryAcceptTask.
     */
    public static String TAG = "WqReceiveFragment";


    /**
     * Next page to ask for. Reset to 1 by pull-down and reloads, raised by load-more, and set to 0
     * when a load-more page is empty, which blocks further load-more requests.
     */
    private int pageNo = 1;
    /**
     * Rows shown by the adapter; replaced on type 1 and type 2 queries and appended to on type 3.
     */
    private List<TaskModel> taskList;
    private CommonAdapter adapter;
    private PullToRefreshLayout ptrl;
    private ListView taskListView;
    /**
     * Public static switch checked in onResume; a true value makes the next resume fetch page 1
     * and then resets it to false.
     */
    public static boolean isRefresh = false;

    /**
     * Shown before each user-started or resume request and dismissed first thing in both
     * callbacks.
     */
    private CustomProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_accept_refresh);

        // Created before initData because the first request's callbacks dismiss this dialog.
        progressDialog = CustomProgressDialog.createDialog(getFragment());
        progressDialog.show();

        // The order matters: initData needs taskListView and addListener needs ptrl, which
        // initView assigns.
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

        // Each TaskModel fills one task_accept_item row; the id is set every time, and the four
        // detail-based texts are set only if getDetail returns non-null.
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
                // A tap starts TaskDetailActivity with the row's id and the type string
                // acceptFragment.
                ll_task_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getFragment(), TaskDetailActivity.class);
                        intent.putExtra("taskId", item.getId());
                        intent.putExtra("taskType", "acceptFragment");
                        startActivity(intent);
                    }
                });

            }
        };

        //为ListView 添加数据
        taskListView.setAdapter(adapter);

        // Type 1 query with a null layout, so no refresh or load-more finish is called for it.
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
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Going back to page 1 here is the only listener path that clears a pageNo of 0.
                pageNo = 1;
                progressDialog.show();
                queryAcceptTask(pageNo, 2, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // When pageNo is 0 no request is made, and the pull-up is finished after 3000 ms.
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
                    // Example: pageNo 1 becomes 2 and page 2 is requested; an empty reply then
                    // sets pageNo to 0.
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
        // One reload per true value of isRefresh; the flag is cleared right after the request is
        // started.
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
        // Runs for both hide and show events, with no progress dialog, and resets paging to page
        // 1.
        pageNo = 1;
        queryAcceptTask(pageNo, 1, null);
    }

    /**
     * 查询外勤已收款任务
     *
     * @param pageNum   页数
     * @param queryType 查询方式,1初始加载,2下拉刷新,3上拉加载
     */
    private void queryAcceptTask(int pageNum, final int queryType, final PullToRefreshLayout pullToRefreshLayout) {

        // The status parameter is the WQR status code, and the page number is converted to a
        // string.
        RequestParams requestParams = new RequestParams(Constants.TASK_LIST);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("company_id", Setting.getCompanyId());
        requestParams.addBodyParameter("status", Constants.TaskStatus.WQR.getStatusCode());
        requestParams.addBodyParameter("page", pageNum + "");

        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Dismissed before the branches so every success path, failed ones included,
                // closes the dialog.
                progressDialog.dismiss();

                if (!TextUtils.isEmpty(result)) {
                    TaskListModel taskListModel = GsonTools.changeJsonToBean(result, TaskListModel.class);
                    if (taskListModel != null) {
                        // Any response that is empty, fails to parse or has another code leaves
                        // the list alone and hands paging to queryFail, whose return value becomes
                        // pageNo.
                        if (Constants.SUCCESS_CODE.equals(taskListModel.getCode())) {
                            if (queryType == 2) { //下拉刷新
                                // A pull-down result replaces the list entirely, even when it
                                // holds no rows.
                                taskList.clear();
                                if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                    taskList.addAll(taskListModel.getResult());
                                }

                                //UI更新
                                adapter.setmDatas(taskList);
                                adapter.notifyDataSetChanged();

                                // The refresh animation is ended with SUCCEED 3000 ms later
                                // through a Handler message.
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                    }
                                }.sendEmptyMessageDelayed(0, 3000);


                            } else if (queryType == 3) { //上拉加载
                                // An empty or null page on load-more marks the end by setting
                                // pageNo to 0 and leaves the rows as they were.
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
                                // Initial, resume and visibility reloads all replace the list
                                // here, without touching a pull layout.
                                taskList.clear();
                                if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                    taskList.addAll(taskListModel.getResult());
                                }
                                //UI更新
                                adapter.setmDatas(taskList);
                                // Once a success branch ends, the full list size is shown in
                                // TaskFragment's static wqReceive hint as a string, since setText
                                // with an int would be taken as a resource id.
                                adapter.notifyDataSetChanged();
                            }

                            //显示条数
                            TaskFragment.tv_wqReceive_hint.setText("" + taskList.size());

                        } else {
                            // A non-success code logs the whole response body.
                            LogUtil.i(TAG, "外勤已收款工单获取失败:" + result);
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
                // On error the pull is finished and logged. The list and the count stay as before.
                progressDialog.dismiss();

                LogUtil.i(TAG, "外勤已收款工单获取失败:" + ex.getMessage());
                // queryFail receives both the current pageNo and the failed pageNum, and its
                // result replaces pageNo.
                pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);

            }
        });

    }


}
