/*
 * Lists tasks with status TaskStatus.YFW in pages, loaded by POST from Constants.TASK_LIST for the
 * current user and company, with pull-down refresh and pull-up paging. Setup in onCreateView shows
 * the dialog, wires the adapter and fetches page 1. The refresh listener, onResume and
 * onHiddenChanged then all call queryAcceptTask. A queryType of 1 or 2 makes the response replace
 * taskList, and 3 makes it append. The pageNo field remembers the last page requested and is set
 * to 0 once a page comes back empty. Each successful load writes the list size into TaskFragment's
 * static tv_service_hint.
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

public class ServiceFragment extends BaseFragment {

    /**
     * Log tag used by LogUtil calls in this fragment.
     */
    public static String TAG = "ServiceFragment";

    private PullToRefreshLayout ptrl;
    private ListView taskListView;

    /**
     * The single list the adapter displays. It is passed at construction and again through
     * setmDatas after each load, and it is changed in place.
     */
    private List<TaskModel> taskList;
    private CommonAdapter adapter;

    /**
     * Built in onCreateView and closed by either response callback. Every request path except
     * onHiddenChanged shows it first.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Static and shared by all instances. Setting it from elsewhere makes the next onResume reload
     * page 1, and the flag is then reset.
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
        // Must run before initView, whose findViewById calls search this layout.
        setFragmentContentView(R.layout.fragment_accept_refresh);
        progressDialog = CustomProgressDialog.createDialog(getFragment());
        // Shown ahead of initData, which sends the first request whose callback closes the dialog.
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
        // The task id is always shown. The remaining four fields are filled only when getDetail
        // returns non-null; otherwise this binding does not set them.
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
                // Rebound on every convert call so the click uses the item now shown in this row.
                ll_task_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getFragment(), TaskDetailActivity.class);
                        intent.putExtra("taskId", item.getId());
                        // Sent with the task id so TaskDetailActivity knows which list the task
                        // came from.
                        intent.putExtra("taskType", "serviceFragment");
                        startActivity(intent);
                    }
                });
            }
        };
        taskListView.setAdapter(adapter);

        // Type 1 never uses the pull layout, so it can be null here.
        queryAcceptTask(pageNo, 1, null);
    }

    public void addListener() {
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Refresh restarts at page 1 and so also undoes a 0 end-of-list marker.
                pageNo = 1;
                progressDialog.show();
                queryAcceptTask(pageNo, 2, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // pageNo 0 means the last load-more returned nothing. The indicator is simply
                // closed after 3000 ms, with no request.
                if (pageNo == 0) {
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    }.sendEmptyMessageDelayed(0, 3000);
                } else {
                    // Incremented before the call. With pages 1 and 2 loaded this requests page 3;
                    // an empty answer turns pageNo into 0.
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
        // The reload happens only when isRefresh is true, and clearing it afterwards makes it a
        // one-time trigger.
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
        // Fires on both hide and show, reloading page 1 without the dialog and dropping any
        // appended pages.
        pageNo = 1;
        queryAcceptTask(pageNo , 1, null);
    }

    /**
     * Sends user id, company id, status and page, then branches on queryType. Type 2 replaces the
     * rows and ends the refresh, type 3 appends and ends the load-more, and any other value only
     * replaces the rows.
     */
    private void queryAcceptTask(int pageNum, final int queryType, final PullToRefreshLayout pullToRefreshLayout) {
        RequestParams requestParams = new RequestParams(Constants.TASK_LIST);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("company_id", Setting.getCompanyId());
        requestParams.addBodyParameter("status", Constants.TaskStatus.YFW.getStatusCode());
        requestParams.addBodyParameter("page", pageNum + "");
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                // Closed before any parsing, so success and failure branches alike end with the
                // dialog gone.
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(json)) {
                    TaskListModel taskListModel =  GsonTools.changeJsonToBean(json, TaskListModel.class);
                    if (taskListModel != null) {
                        if (Constants.SUCCESS_CODE.equals(taskListModel.getCode())) {
                            if (queryType == 2) {
                                taskList.clear();
                                // A missing or empty result just leaves the list cleared.
                                if (taskListModel.getResult() != null && taskListModel.getResult().size() > 0) {
                                    taskList.addAll(taskListModel.getResult());
                                }
                                adapter.setmDatas(taskList);
                                adapter.notifyDataSetChanged();
                                // Ends the refresh animation after a 3000 ms delay.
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
                                    // No rows on this page, so later load-more pulls stop
                                    // requesting until a refresh.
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

                            // Shows the local row total across loaded pages, not a server count.
                            // For example, pages of 10 and 4 rows give "14".
                            TaskFragment.tv_service_hint.setText("" + taskList.size()); // 更新标题显示的工单数

                        } else {
                            LogUtil.i(TAG, "已服务工单获取失败" + json);
                            // A non-success code. queryFail receives the pageNo field and the page
                            // this request asked for, and its return value replaces pageNo.
                            pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
                        }
                    } else {
                        // Parsing the body into a TaskListModel gave null.
                        pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
                    }
                } else {
                    // Empty response body.
                    pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the dialog closes and the pull is finished. The rows already shown
                // stay.
                progressDialog.dismiss();
                // A null exception message is concatenated as the text "null".
                LogUtil.i(TAG, "已服务工单获取失败" + ex.getMessage());
                pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
            }
        });
    }

}
