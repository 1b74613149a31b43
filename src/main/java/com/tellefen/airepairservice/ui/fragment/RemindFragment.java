/*
 * Shows the signed-in user's repair reminder messages in a pull-to-refresh list. Each reminder can
 * be opened into its work-order detail screen. Data flows from queryRemindList, which posts the
 * user id, company id and page to the reminder endpoint and fills the shared remindList in place.
 * The adapter then redraws from that same list. The pageNo field is shared by the initial load,
 * pull-down refresh, load-more and onResume, and doubles as an "end reached" flag when it holds 0.
 * Tapping an unread row first asks the server to mark it read, then separately checks the work
 * order before opening TaskDetailActivity.
 */
package com.tellefen.airepairservice.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tellefen.airepairservice.Constants;
import com.tellefen.airepairservice.R;
import com.tellefen.airepairservice.Setting;
import com.tellefen.airepairservice.adapter.CommonAdapter;
import com.tellefen.airepairservice.base.BaseFragment;
import com.tellefen.airepairservice.entity.BackResultModel;
import com.tellefen.airepairservice.entity.RemindListModel;
import com.tellefen.airepairservice.entity.RemindModel;
import com.tellefen.airepairservice.entity.TaskRemindModel;
import com.tellefen.airepairservice.model.ViewHolderModel;
import com.tellefen.airepairservice.ui.activity.TaskDetailActivity;
import com.tellefen.airepairservice.util.GsonTools;
import com.tellefen.airepairservice.util.HttpUtil;
import com.tellefen.airepairservice.util.LogUtil;
import com.tellefen.airepairservice.util.pulltorefresh.PullToRefreshLayout;
import com.tellefen.airepairservice.view.CustomHintDialog;
import com.tellefen.airepairservice.view.CustomProgressDialog;
import com.tellefen.airepairservice.widget.TopBarTitle;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 描述:   检修消息提醒列表
 */
public class RemindFragment extends BaseFragment {
    public static final String TAG = "RemindFragment";
    /**
     * Public static switch: when true at onResume, the first page is reloaded and the flag is
     * cleared, so setting it once causes exactly one reload on the next resume.
     */
    public static boolean isRefresh = false;
    //标题栏
    private TopBarTitle tbt;
    //列表刷新区域
    private PullToRefreshLayout ptrl;
    private ListView listView_remind;

    /**
     * Page number of the last page requested, starting at 1; 0 means a load-more came back empty
     * and no further pages are requested until a refresh resets it to 1.
     */
    private int pageNo = 1;//查询第几页
    private CustomProgressDialog progressDialog;

    /**
     * Same list instance handed to the adapter, so every query clears or appends to it in place
     * and then calls notifyDataSetChanged.
     */
    private List<RemindModel> remindList;
    private CommonAdapter<RemindModel> adapter;
    /**
     * Image settings built once in initData and reused for every avatar bound in the list.
     */
    private ImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is set before initView so its findViewById lookups have a view to search. The
        // progress dialog shown next stays up until the first queryRemindList callback dismisses
        // it.
        setFragmentContentView(R.layout.fragment_remind);
        progressDialog = CustomProgressDialog.createDialog(getFragment());
        progressDialog.show();
        // Order matters: initData uses listView_remind from initView, and addListener uses tbt and
        // ptrl.
        initView();
        initData();
        addListener();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 查找控件ID
     */
    private void initView() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView_remind = (ListView) findViewById(R.id.listView_remind);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        options = HttpUtil.getImageOptions(R.mipmap.default_head_img, true, 0);
        remindList = new ArrayList<>();
        adapter = new CommonAdapter<RemindModel>(getFragment(), remindList, R.layout.remind_item) {
            @Override
            public void convert(ViewHolderModel helper, final RemindModel item, final int position) {
                ImageView iv_remind_item_bg = helper.getView(R.id.iv_remind_item_bg);
                //头像
                if (TextUtils.isEmpty(item.getPortrait())) {
                    iv_remind_item_bg.setImageResource(R.mipmap.default_head_img);
                } else {
                    //显示网络图片
                    x.image().bind(iv_remind_item_bg, item.getPortrait(), options);
                }
                //红点提示
                ImageView iv_remind_item_hint = helper.getView(R.id.iv_remind_item_hint);
                // Status "0" marks an unread reminder and shows the red dot; any other value,
                // including null, hides it. INVISIBLE keeps the row layout the same size either
                // way.
                if ("0".equalsIgnoreCase(item.getStatus())) {
                    iv_remind_item_hint.setVisibility(View.VISIBLE);
                } else {
                    iv_remind_item_hint.setVisibility(View.INVISIBLE);
                }
                //名字
                helper.setText(R.id.tv_remind_name, item.getUsername());
                //时间
                helper.setText(R.id.tv_remind_time, item.getCreate_time());
                //内容
                helper.setText(R.id.tv_remind_text, item.getMessage());
                //每条消息对应的布局
                LinearLayout ll_remind_item = helper.getView(R.id.ll_remind_item);
                // The listener closes over this row's item and position, so each rebind replaces
                // it with one for the current data.
                ll_remind_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //改变消息提醒状态为已读
                        if ("0".equals(item.getStatus())) {
                            //将消息改为已读状态
                            updateRemindStatus(item.getId(), position);
                        }
                        //查询工单详情并打开详情界面
                        queryTaskDetail(item.getList_id());
                    }
                });
            }
        };

        listView_remind.setAdapter(adapter);
        // queryType 1 is the plain first-page load: it replaces the list and has no refresh widget
        // to finish, so null is passed.
        queryRemindList(pageNo, 1, null);
    }

    /**
     * 添加监听器
     */
    private void addListener() {
        // Both side buttons are hidden and their callbacks do nothing; only the title is used.
        tbt.setLeft(false);
        tbt.setRight(false);
        tbt.setTitleText("提醒");
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {

            }

            @Override
            public void setRightBack() {

            }
        });

        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down always restarts from page 1, which also clears the 0 "no more data"
                // flag.
                pageNo = 1;
                //重新加载数据
                progressDialog.show();
                queryRemindList(pageNo, 2, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // With pageNo at 0 no request is sent; the load-more spinner is just closed after
                // 3000 ms through a Handler on the calling thread's Looper.
                if (pageNo == 0) {
                    //没有更多数据
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    }.sendEmptyMessageDelayed(0, 3000);
                    return;
                }
                // The counter is advanced before the request. For example, from 1 it becomes 2 and
                // page 2 is requested; if page 2 comes back empty, the success path sets pageNo to
                // 0.
                pageNo++;
                //加载更多
                progressDialog.show();
                queryRemindList(pageNo, 3, pullToRefreshLayout);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets to page 1 and reloads with queryType 1, then clears the flag so later resumes do
        // not reload again.
        if (isRefresh) {
            pageNo = 1;
            //重新加载数据
            progressDialog.show();
            queryRemindList(pageNo, 1, null);
            isRefresh = false;
        }
    }

    /**
     * 请求消息列表
     */
    private void queryRemindList(final int pageNum, final int queryType, final PullToRefreshLayout pullToRefreshLayout) {
        // queryType selects how results are merged: 1 replaces the list, 2 replaces it and
        // finishes the pull-down, 3 appends and finishes the load-more. pullToRefreshLayout must
        // be non-null for 2 and 3.
        RequestParams requestParams = new RequestParams(Constants.REMIND_LIST);
        requestParams.addBodyParameter("user_id", Setting.getId());
        requestParams.addBodyParameter("company_id", Setting.getCompanyId());
        requestParams.addBodyParameter("page", pageNum + "");
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed before any parsing, so it closes whether the response
                // turns out valid or not.
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    RemindListModel remindListModel = GsonTools.changeJsonToBean(result, RemindListModel.class);
                    if (remindListModel != null) {
                        if (Constants.SUCCESS_CODE.equals(remindListModel.getCode())) {
                            // Unknown queryType values fall through to the final else and behave
                            // like type 1.
                            if (queryType == 2) {
                                //下拉刷新
                                remindList.clear();
                                // A null or empty result still clears the list, so a refresh that
                                // returns nothing shows an empty list.
                                if (remindListModel.getResult() != null && remindListModel.getResult().size() > 0) {
                                    remindList.addAll(remindListModel.getResult());
                                }
                                adapter.setmDatas(remindList);
                                adapter.notifyDataSetChanged();

                                // The refresh indicator is finished 3000 ms after the data is
                                // shown, not immediately.
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                    }
                                }.sendEmptyMessageDelayed(0, 3000);
                            } else if (queryType == 3) {
                                //上拉加载更多
                                if (remindListModel.getResult() != null && remindListModel.getResult().size() > 0) {
                                    remindList.addAll(remindListModel.getResult());
                                } else {
                                    // An empty page marks the end; the next onLoadMore sees 0 and
                                    // skips the network call.
                                    pageNo = 0;//设置没有更多数据
                                }
                                adapter.setmDatas(remindList);
                                adapter.notifyDataSetChanged();
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                                    }
                                }.sendEmptyMessageDelayed(0, 3000);
                            } else {
                                //默认查询第一页列表
                                remindList.clear();
                                // Same replace behaviour as a refresh, but no indicator is touched
                                // because none was passed in.
                                if (remindListModel.getResult() != null && remindListModel.getResult().size() > 0) {
                                    remindList.addAll(remindListModel.getResult());
                                }
                                adapter.setmDatas(remindList);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            LogUtil.i(TAG, "消息列表查询失败:" + result);
                            CustomHintDialog.showCustomHintDialog(getFragment(), remindListModel.getMsg());
                            // On any failure (server code, unparsable JSON, empty body or network
                            // error), pageNo is replaced by queryFail's result, computed from the
                            // current counter, the requested page and the query type.
                            pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
                        }
                    } else {
                        // Reached when GsonTools returns null for a non-empty body.
                        pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
                    }
                } else {
                    pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Network errors also close the dialog first and log the throwable's message.
                progressDialog.dismiss();
                LogUtil.i(TAG, "消息列表查询失败:" + throwable.getMessage());
                pageNo = queryFail(pageNo, pageNum, queryType, pullToRefreshLayout);
            }
        });
    }

    /**
     * 询问服务器修改消息状态
     */
    private void updateRemindStatus(String messageId, final int position) {
        // Sends only the message id. The row index passed in is used after success to update the
        // local copy without reloading the list.
        RequestParams requestParams = new RequestParams(Constants.REMIND_LIST);
        requestParams.addBodyParameter("message_id", messageId);
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    BackResultModel backResultModel = GsonTools.changeJsonToBean(result, BackResultModel.class);
                    if (backResultModel != null) {
                        if (Constants.SUCCESS_CODE.equals(backResultModel.getCode())) {
                            //成功
                            LogUtil.i(TAG, "消息状态修改成功:" + result);
                            //修改List消息状态
                            remindList.get(position).setStatus("1");
                            // With status now "1", the rebind hides the red dot and stops this row
                            // from sending the mark-read request again.
                            adapter.notifyDataSetChanged();
                        } else {
                            LogUtil.i(TAG, "消息状态修改失败:" + result);
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // On failure the local status stays "0", so the dot remains and the next tap
                // retries the request.
                LogUtil.i(TAG, "消息状态修改失败:" + throwable.getMessage());
            }
        });
    }

    /**
     * 点击消息提醒查询工单详情
     */
    private void queryTaskDetail(final String taskId) {
        //先请求网络，查看是否已被修改
        RequestParams requestParams = new RequestParams(Constants.TASK_DETAIL);
        // The work order is fetched first so that orders the user rejected, or no longer holds,
        // are not opened.
        requestParams.addBodyParameter("list_id", taskId);
        requestParams.addBodyParameter("user_id", Setting.getId());
        HttpUtil.httpPost(requestParams, new HttpUtil.HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    TaskRemindModel taskRemindModel = GsonTools.changeJsonToBean(result, TaskRemindModel.class);
                    if (taskRemindModel != null) {
                        if (Constants.SUCCESS_CODE.equals(taskRemindModel.getCode())) {
                            //根据code查询任务状态
                            if (taskRemindModel != null && taskRemindModel.getResult() != null && !Constants.TaskStatus.YJJ.getStatusCode().equals(taskRemindModel.getResult().getStatus())) {
                                Intent intent = new Intent(getFragment(), TaskDetailActivity.class);
                                intent.putExtra("taskId", taskId);
                                startActivity(intent);
                            } else {
                                CustomHintDialog.showCustomHintDialog(getFragment(), "该工单已被您拒绝");
                            }
                        } else {
                            // Any non-success code is reported to the user as the order having
                            // been reassigned to someone else.
                            CustomHintDialog.showCustomHintDialog(getFragment(), "此工单已被重新指派给其他人");
                            LogUtil.i(TAG, "点击消息提醒查询工单详情失败:" + result);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A network error shows the same reassignment hint as a non-success code.
                CustomHintDialog.showCustomHintDialog(getFragment(), "此工单已被重新指派给其他人");
                LogUtil.i(TAG, "点击消息提醒查询工单详情失败:" + throwable.getMessage());
            }
        });
    }

}
