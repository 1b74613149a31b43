/*
 * Shows a paged, pull-to-refresh list of work orders fetched with the status code of
 * Constants.TaskStatus.YSH for the current user and company; a tap on a row opens
 * TaskDetailActivity tagged checkedFragment. Setup in onCreateView creates the adapter over
 * taskList and loads page 1. Gestures, onResume with the static isRefresh flag, and
 * onHiddenChanged then all call queryAcceptTask, which replaces or appends rows by queryType.
 * pageNo is the shared cursor: 1 after a refresh or reload, incremented per pull-up, and 0 once a
 * pull-up page comes back empty. Each successful query writes the loaded row count into
 * TaskFragment.tv_checked_hint.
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
 * 已审核工单的Fragment
 */
public class CheckedFragment extends BaseFragment {
    /**
     * Log TAG.
     */
    public static String TAG = "CheckedFragment";
    /**
     * 任务列表listView.
     */
    private ListView taskListView;
    /**
     * 任务列表.
     */
    private List<TaskModel> taskList;
    /**
     * ListView数据适配器.
     */
    private CommonAdapter adapter;
    /**
     * 页面加载中的进度对话框
     */
    private CustomProgressDialog progressDialog;
    /**
     * 列表刷新
     */
    public static boolean isRefresh = false;
    /**
     * 页码
     */
    private int pageNo = 1;
    /**
     * 下拉刷新
     */
    private PullToRefreshLayout ptrl;

    /**
     * 构造
     */
    public CheckedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // findViewById in initView depends on this layout being set first; the layout ids are the
        // same ones AcceptFragment uses.
        setFragmentContentView(R.layout.fragment_accept_refresh);
        // Created and shown before initData because the initial query's callbacks dismiss this
        // dialog.
        progressDialog = CustomProgressDialog.createDialog(getFragment());
        progressDialog.show();
        // initView must precede initData and addListener, which use taskListView and ptrl
        // respectively.
        initView();
        initData();

        addListener();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void initView() {
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        taskListView = (ListView) findViewById(R.id.listView_accept);
    }

    /**
     * Builds the list and adapter, then requests page 1 with queryType 1; that type only replaces
     * rows, so no refresh layout is needed and null is passed.
     */
    public void initData() {
        taskList = new ArrayList<>();

        // The adapter keeps the taskList instance that the query callback clears, refills and
        // passes back through setmDatas.
        adapter = new CommonAdapter<TaskModel>(getFragment(), taskList, R.layout.task_accept_item) {
            @Override
            public void convert(ViewHolderModel helper, final TaskModel item, int position) {
                // Only the task id is set unconditionally; the other four fields are filled only
                // when a detail object is present.
                TaskDetailModel detailModel = item.getDetail();
                helper.setText(R.id.tv_task_id, item.getId());
                if (detailModel != null) {
                    helper.setText(R.id.tv_person_name, detailModel.getClient_name());
                    helper.setText(R.id.tv_machine_name, detailModel.getDevice());
                    helper.setText(R.id.tv_task_time, item.getCreate_time());
                    helper.setText(R.id.tv_task_address, detailModel.getClient_address());
                }

                LinearLayout ll_task_item = helper.getView(R.id.ll_task_item);
                // The click listener is rebuilt on every bind and captures the current item, so it
                // always opens that row's task.
                ll_task_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getFragment(), TaskDetailActivity.class);
                        intent.putExtra("taskId", item.getId());
                        // The tag string checkedFragment is passed alongside the task id under the
                        // keys taskId and taskType.
                        intent.putExtra("taskType", "checkedFragment");
                        startActivity(intent);
                    }
                });
            }
        };
        taskListView.setAdapter(adapter);
        queryAcceptTask(pageNo, 1, null);
    }

    /**
     * Registers the refresh and load-more handlers on ptrl, which initView must already have
     * found.
     */
    public void addListener() {
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down resets the cursor to page 1 and uses queryType 2, so the list is
                // cleared before the new rows arrive.
                progressDialog.show();
                pageNo = 1;
                queryAcceptTask(pageNo, 2, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // When pageNo is 0 the last pull-up found no rows, so the indicator is just closed
                // as succeeded after 3000 ms and no request is made.
                if (pageNo == 0) {
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    }.sendEmptyMessageDelayed(0, 3000);
                } else {
                    // The cursor moves forward before the request; e.g. from 1 it becomes 2 and
                    // page 2 is appended, and an empty page 2 turns pageNo into 0.
                    pageNo++;
                    progressDialog.show();
                    //获取数据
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
        // The static isRefresh flag triggers a full reload from page 1 on resume and is then reset
        // to false, so the reload happens once per setting.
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
        // Any visibility change reloads page 1 with queryType 1, discarding rows loaded by earlier
        // pull-ups.
        pageNo = 1;
        queryAcceptTask(pageNo, 1, null);
    }

    /**
     * 查询已审核工单
     *
     * @param pageNum 页数
     * @param queryType 查询类型(0无页面提示,1进入界面,2下拉刷新,3上啦加载更多)
     * @param pullToRefreshLayout 下拉刷新插件
     */
    private void queryAcceptTask(final int pageNum, final int queryType, final PullToRefreshLayout pullToRefreshLayout) {
        // The request is the same as AcceptFragment's except for the status code, taken from
        // Constants.TaskStatus.YSH; the page goes as a string such as "2".
        RequestParams requestParams = new RequestParams(Constants.TASK_LIST);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("company_id", Setting.getCompanyId());
        requestParams.addBodyParameter("status", Constants.TaskStatus.YSH.getStatusCode());
        requestParams.addBodyParameter("page", pageNum + "");
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                // Dismissing first means the dialog closes whatever the body turns out to be.
                progressDialog.dismiss();
                // Empty bodies, bodies that parse to null and non-success codes all fall through
                // to queryFail, whose result replaces pageNo.
                if (!TextUtils.isEmpty(json)) {
                    TaskListModel taskListModel = GsonTools.changeJsonToBean(json, TaskListModel.class);
                    if (taskListModel != null) {
                        if (Constants.SUCCESS_CODE.equals(taskListModel.getCode())) {
                            // Type 2 clears then refills, type 3 appends to existing rows, and
                            // every other type clears and refills without using
                            // pullToRefreshLayout, which may be null there.
                            if (queryType == 2) {
                                taskList.clear();
                                if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                    taskList.addAll(taskListModel.getResult());
                                }
                                adapter.setmDatas(taskList);
                                adapter.notifyDataSetChanged();
                                // The refresh indicator is finished after a 3000 ms delay on a
                                // Handler created here, bound to the calling thread's Looper.
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                    }

                                }.sendEmptyMessageDelayed(0, 3000);
                            } else if (queryType == 3) {
                                // Only a non-empty page is appended; otherwise pageNo becomes 0 to
                                // stop further requests from pull-up until a refresh or reload.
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
                                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                    }

                                }.sendEmptyMessageDelayed(0, 3000);
                            } else {
                                taskList.clear();
                                if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                    taskList.addAll(taskListModel.getResult());
                                }
                                adapter.setmDatas(taskList);
                                adapter.notifyDataSetChanged();
                            }
                            // The count is the size of the accumulated taskList, so after pages of
                            // 10 and 3 rows the hint reads 13.
                            TaskFragment.tv_checked_hint.setText(taskList.size() + "");
                        } else {
                            LogUtil.i(TAG, "已审核工单获取失败" + json);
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
                // On error the dialog is closed and the message logged, then queryFail sets pageNo
                // as in the failure branches above.
                progressDialog.dismiss();
                LogUtil.i(TAG,"已审核工单获取失败" + ex.getMessage());
                pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
            }
        });

    }
}
