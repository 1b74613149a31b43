/*
 * Shows tasks with the finance-received status (Constants.TaskStatus.CWR) in a paged
 * pull-to-refresh list. onCreateView sets the layout and shows a progress dialog; initData builds
 * the adapter and requests page 1; addListener handles pull-down and load-more. All loads go
 * through queryAcceptTask, whose queryType selects replace (1 and 2) or append (3) on the shared
 * taskList. The pageNo field tracks paging, with 0 marking that the last load-more found no rows.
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
 * 财务已收款任务展示页面
 */
public class CwReceiveFragment extends BaseFragment {

    public static String TAG = "CwReceiveFragment";
    /**
     * Public static reload flag: when set, the next onResume refetches page 1 and resets the flag
     * to false.
     */
    public static boolean isRefresh = false;

    private PullToRefreshLayout ptrl;   //刷新控件
    private List<TaskModel> taskList;
    private ListView taskListView;
    private CommonAdapter adapter;
    private CustomProgressDialog progressDialog;

    /**
     * Page last requested. Reset to 1 on refresh, flagged resume or visibility change, and
     * incremented on load-more. It becomes 0 after an empty load-more page and takes queryFail's
     * result after a failure.
     */
    private int pageNo = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must exist before initView calls findViewById.
        setFragmentContentView(R.layout.fragment_accept_refresh);

        progressDialog = CustomProgressDialog.createDialog(getFragment());
        progressDialog.show();

        // initView must run before initData, which sets the adapter on taskListView, and before
        // addListener, which registers on ptrl.
        initView();
        initData();
        addListener();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void initView() {
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        taskListView = (ListView) findViewById(R.id.listView_accept);
    }

    public void initData() {
        taskList = new ArrayList<>();
        // Each row always shows the id; the detail fields are filled only when getDetail returns
        // non-null.
        adapter = new CommonAdapter<TaskModel>(getFragment(), taskList, R.layout.task_accept_item) {
            @Override
            public void convert(ViewHolderModel helper, final TaskModel item, int position) {
                TaskDetailModel detailModel = item.getDetail();

                helper.setText(R.id.tv_task_id, item.getId());
                if (detailModel != null) {

                    helper.setText(R.id.tv_person_name, detailModel.getClient_name());
                    helper.setText(R.id.tv_machine_name, detailModel.getDevice());
                    helper.setText(R.id.tv_task_time, item.getCreate_time());
                    helper.setText(R.id.tv_task_address, detailModel.getClient_address());

                }

                LinearLayout ll_task_item = helper.getView(R.id.ll_task_item);

                ll_task_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens TaskDetailActivity with the task id and the type tag
                        // "acceptFragment".
                        Intent intent = new Intent(getFragment(), TaskDetailActivity.class);
                        intent.putExtra("taskId", item.getId());
                        intent.putExtra("taskType", "acceptFragment");
                        startActivity(intent);
                    }
                });
            }
        };

        taskListView.setAdapter(adapter);

        // Initial load with queryType 1 and no pull control.
        queryAcceptTask(pageNo, 1, null);
    }


    public void addListener() {
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                progressDialog.show();
                // 下拉刷新操作
                pageNo = 1;
                // queryType 2 clears the list on success and ends the refresh animation 3000 ms
                // later.
                queryAcceptTask(pageNo, 2, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                if (pageNo == 0) {
                    // 千万别忘了告诉控件刷新完毕了哦！
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    }.sendEmptyMessageDelayed(0, 3000);
                } else {
                    // e.g. pageNo 1 becomes 2 and that page is appended with queryType 3.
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
        if (isRefresh) {
            progressDialog.show();
            pageNo = 1;
            // Runs before super.onResume; a second resume without a new flag does not reload.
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
        // Any hide or show resets paging and reloads page 1 with queryType 1.
        pageNo = 1;
        queryAcceptTask(pageNo, 1, null);
    }

    /**
     * Sends user id, company id, the CWR status code and the page number. pageNum is the page
     * asked for, while pageNo may have moved on before the reply arrives.
     */
    private void queryAcceptTask(final int pageNum, final int queryType, final PullToRefreshLayout pullToRefreshLayout) {
        RequestParams requestParams = new RequestParams(Constants.TASK_LIST);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("company_id", Setting.getCompanyId());
        requestParams.addBodyParameter("status", Constants.TaskStatus.CWR.getStatusCode());
        requestParams.addBodyParameter("page", pageNum + "");

        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String json) {

                progressDialog.dismiss();

                if (!TextUtils.isEmpty(json)) {
                    // A null parse result, an empty body or a non-success code each end in
                    // queryFail.
                    TaskListModel taskListModel = GsonTools.changeJsonToBean(json, TaskListModel.class);
                    if (taskListModel != null) {
                        if (Constants.SUCCESS_CODE.equals(taskListModel.getCode())) {

                            // Pull refresh: the list is replaced even by an empty page.
                            if (queryType == 2) {
                                taskList.clear();
                                if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                    taskList.addAll(taskListModel.getResult());
                                }

                                adapter.setmDatas(taskList);
                                adapter.notifyDataSetChanged();

                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        // 千万别忘了告诉控件刷新完毕了哦！
                                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                    }
                                }.sendEmptyMessageDelayed(0, 3000);
                            } else if (queryType == 3) {
                                // Append mode: a non-empty page grows the list; an empty one sets
                                // pageNo to 0 so later load-more gestures stop requesting.
                                if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                    taskList.addAll(taskListModel.getResult());
                                } else {
                                    pageNo = 0;
                                }

                                adapter.setmDatas(taskList);
                                adapter.notifyDataSetChanged();

                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        // 千万别忘了告诉控件刷新完毕了哦！
                                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                    }
                                }.sendEmptyMessageDelayed(0, 3000);

                            } else {
                                // queryType 1 path: replace the list; no pull control exists here.
                                taskList.clear();
                                if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                    taskList.addAll(taskListModel.getResult());
                                }

                                adapter.setmDatas(taskList);
                                adapter.notifyDataSetChanged();
                            }

                            // The hint shows the locally loaded count, e.g. 20 after two 10-row
                            // pages, and is set only on a success code.
                            TaskFragment.tv_cwReceive_hint.setText(taskList.size()+"");
                        } else {
                            LogUtil.i(TAG, "财务已收款工单获取失败:" + json);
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
                progressDialog.dismiss();
                LogUtil.i(TAG, "财务已收款工单获取失败:" + ex);
                // Transport errors share the same failure handling, passing the captured page and
                // type.
                pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
            }
        });
    }
}
