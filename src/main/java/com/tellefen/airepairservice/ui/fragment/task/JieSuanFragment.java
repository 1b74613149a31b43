/*
 * Shows a pull-to-refresh, paged list of tasks with status TaskStatus.YJS, fetched by POST from
 * Constants.TASK_LIST for the current user and company. onCreateView sets the layout, shows the
 * progress dialog, binds the adapter and requests the first page. The refresh listener, onResume
 * and onHiddenChanged all go through queryAcceptTask. Its queryType decides whether the response
 * replaces taskList (types 1 and 2) or is appended to it (type 3). The pageNo field holds the last
 * page asked for, with 0 meaning no more pages. After each successful load, the row count is
 * written to a TextView held statically by TaskFragment.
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
 * 已结算工单
 */
public class JieSuanFragment extends BaseFragment {

    /**
     * Tag passed to LogUtil for this screen's log lines.
     */
    public static String TAG = "JieSuanFragment";

    private PullToRefreshLayout ptrl;
    private ListView taskListView;

    /**
     * Rows behind the adapter. This one instance is given to the adapter when it is built and
     * again through setmDatas after every load, and it is cleared or appended to in place.
     */
    private List<TaskModel> taskList;
    private CommonAdapter adapter;

    /**
     * Created in onCreateView and dismissed by both response callbacks. onResume and the pull
     * listeners show it again before they send a request.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Static, so every instance of this class shares it. Other code can set it so that the next
     * onResume reloads page 1, after which it goes back to false.
     */
    public static boolean isRefresh = false; // 是否需要刷新该Fragment

    /**
     * 当前页码，如果是0则上拉不再加载更多
     */
    private int pageNo = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view must be set before initView, because findViewById looks up views inside
        // it.
        setFragmentContentView(R.layout.fragment_accept_refresh);
        progressDialog = CustomProgressDialog.createDialog(getFragment());
        // Shown before initData because initData sends the first request, and that request's
        // callback dismisses the dialog.
        progressDialog.show();
        initView();
        initData();
        addListener();
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    public void initView() {
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        taskListView = (ListView) findViewById(R.id.listView_accept);
    }

    public void initData() {
        taskList = new ArrayList<>();
        // Each row always gets the task id. Client name, device, creation time and address are set
        // only when the task has a detail object; otherwise this binding leaves those views alone.
        adapter = new CommonAdapter<TaskModel>(getFragment(),taskList, R.layout.task_accept_item) {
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
                // The listener is set again on every bind, so it captures the item that this row
                // now shows.
                ll_task_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getFragment(), TaskDetailActivity.class);
                        intent.putExtra("taskId", item.getId());
                        // Tells TaskDetailActivity which list opened it, along with the task id.
                        intent.putExtra("taskType", "acceptFragment");
                        startActivity(intent);
                    }
                });
            }
        };
        taskListView.setAdapter(adapter);

        // Type 1 replaces the rows and never touches the pull layout, so null is passed for it.
        queryAcceptTask(pageNo, 1, null);
    }

    public void addListener() {
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down refresh starts over at page 1, which also clears the 0 end-of-list
                // marker left by an earlier empty page.
                pageNo = 1;
                progressDialog.show();
                queryAcceptTask(pageNo, 2, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // A pageNo of 0 means an earlier load-more came back empty. No request is sent,
                // and the load-more indicator is closed after 3000 ms.
                if (pageNo == 0) {
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    }.sendEmptyMessageDelayed(0, 3000);
                } else {
                    // The page advances before the request. For example, after pages 1 and 2 are
                    // shown this asks for page 3; if page 3 has no rows, pageNo becomes 0.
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
        // Reloads only when isRefresh was set. The flag is then cleared so later resumes skip the
        // reload.
        if (isRefresh) {
            progressDialog.show();
            pageNo = 1;
            queryAcceptTask(pageNo , 1, null);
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
        // Runs both when the fragment is hidden and when it is shown. It reloads page 1 without
        // showing the dialog, replacing any extra pages loaded so far.
        pageNo = 1;
        queryAcceptTask(pageNo , 1, null);
    }

    /**
     * Posts user id, company id, status and page number, then handles the parsed TaskListModel by
     * queryType. Type 2 replaces the rows and closes the refresh indicator, type 3 appends rows
     * and closes the load-more indicator, and any other value only replaces the rows.
     */
    private void queryAcceptTask(int pageNum, final int queryType, final PullToRefreshLayout pullToRefreshLayout) {
        RequestParams requestParams = new RequestParams(Constants.TASK_LIST);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("company_id", Setting.getCompanyId());
        requestParams.addBodyParameter("status", Constants.TaskStatus.YJS.getStatusCode());
        requestParams.addBodyParameter("page", pageNum + "");
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                // Dismissed first, so every branch below, failures included, leaves the dialog
                // closed.
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(json)) {
                    TaskListModel taskListModel =  GsonTools.changeJsonToBean(json, TaskListModel.class);
                    if (taskListModel != null) {
                        if (Constants.SUCCESS_CODE.equals(taskListModel.getCode())) {
                            if (queryType == 2) {
                                taskList.clear();
                                // A null or empty result leaves the list empty instead of failing.
                                if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                    taskList.addAll(taskListModel.getResult());
                                }
                                adapter.setmDatas(taskList);
                                adapter.notifyDataSetChanged();
                                // The refresh indicator is closed 3000 ms after the rows are
                                // updated.
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                    }
                                }.sendEmptyMessageDelayed(0, 3000);
                            } else if (queryType == 3) {
                                if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                    taskList.addAll(taskListModel.getResult());
                                } else {
                                    // An empty page marks the end of the data. onLoadMore then
                                    // stops sending requests until a refresh sets pageNo back to
                                    // 1.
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

                            // The count is the number of rows held locally across all loaded
                            // pages, not a server total. For example, two pages of 10 rows show
                            // "20".
                            TaskFragment.tv_jiesuan_hint.setText("" + taskList.size()); // 更新标题显示的工单数

                        } else {
                            LogUtil.i(TAG, "已结算工单获取失败" + json);
                            // The server replied with a code other than SUCCESS_CODE. queryFail
                            // gets both the pageNo field and the page this request asked for, and
                            // what it returns becomes the new pageNo.
                            pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
                        }
                    } else {
                        // The body could not be parsed into a TaskListModel.
                        pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
                    }
                } else {
                    // The response body was empty.
                    pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The dialog is closed and the pull is finished. The list keeps the rows it
                // already had.
                progressDialog.dismiss();
                // ex.getMessage() may be null, which string concatenation writes as "null".
                LogUtil.i(TAG, "已结算工单获取失败" + ex.getMessage());
                pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
            }
        });
    }

}
