/*
 * Shows the missions the server reports as finished in a pull-to-refresh list, one page at a time,
 * and lets the user open each mission or download it again. refreshMissionList either clears the
 * list and loads from offset zero, or appends the next page at the current list size. On a network
 * failure, an empty list is filled from local missions. The adapter binds rows from the shared
 * lstMissionInfo and reads download state from MissionManager. DownloadProgressReceiver,
 * registered between onResume and onPause, pushes progress and results into the visible rows. The
 * static needRefresh flag, raised in onCreateView, makes the first of onResume or onHiddenChanged
 * run a single full load.
 */
package com.jalsarel.treasurear.ui.mission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.ui.setting.LoginActivity;
import com.jalsarel.treasurear.ui.widget.InviteCodeInputWindow;
import com.jalsarel.treasurear.ui.widget.RoundProgressView;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.IntentFilterUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.treasurear.util.StringUtil;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdGetMissionInfo;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.TaskInfo;
import com.jalsarel.webserverar.model.TaskRecord;
import com.jalsarel.webserverar.types.MissionRecordStatusType;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 已完成任务列表
 */
public class MissionFinishedListSubFragment extends Fragment {
    private PullToRefreshListView listView;
    private MissionListAdapter adapter;
    /**
     * Backing list for the adapter. Its size is also the offset sent as CURRENT_INDEX, so it must
     * hold exactly the rows already fetched.
     */
    private List<MissionInfo> lstMissionInfo = new ArrayList<MissionInfo>();
    /**
     * Created once with the fragment, so the same instance is registered in onResume and
     * unregistered in onPause.
     */
    private DownloadProgressReceiver receiver = new DownloadProgressReceiver();
    /**
     * Static, so it is shared by every instance of this class.
     */
    public static boolean needRefresh = false;//用于避免重复请求网络

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mission_list, container, false);
        adapter = new MissionListAdapter(getContext());
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // BOTH enables pull-down to reload and pull-up to fetch the next page; refreshMissionList
        // narrows this to PULL_FROM_START once a page comes back empty.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                MissionManager.checkMission(lstMissionInfo);
                // A pull-down passes true, so the list is emptied and the first page is requested
                // again.
                refreshMissionList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up appends, because the request offset is the number of rows already
                // loaded.
                refreshMissionList(false);
            }
        });
        // Cleared by whichever of onResume or onHiddenChanged sees it first, so one view creation
        // causes one initial load.
        needRefresh = true;
        return view;
    }

    /**
     * 刷新列表
     *
     * @param pullUpRefresh 是否清空列表从头刷新
     */
    private void refreshMissionList(boolean pullUpRefresh) {
        final CmdGetMissionInfo cmdGetMissionInfo = new CmdGetMissionInfo();
        // When true, the rows are cleared and the adapter is told at once, so the ListView never
        // draws positions that no longer exist. The mode also goes back to BOTH in case an earlier
        // empty page had turned pull-up off.
        if (pullUpRefresh) {
            lstMissionInfo.clear();
            adapter.notifyDataSetChanged();
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // The offset is the list size after any clearing: "0" for a reload, or "20" for the next
        // page when 20 rows are loaded.
        cmdGetMissionInfo.getParams().put("CURRENT_INDEX", String.valueOf(lstMissionInfo.size()));
        // Limits the server query to records in the FINISHED status.
        cmdGetMissionInfo.getParams().put("MISSION_RECORD_TYPE", String.valueOf(MissionRecordStatusType.FINISHED));

        TreasureHttpClient.get(cmdGetMissionInfo, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The response body is parsed as a JSON result list and converted by the same
                    // command object that built the request.
                    List<MissionInfo> lstReturn = (List<MissionInfo>) cmdGetMissionInfo.parseResult(JSonUtil.parseJSonResultList(response));
                    lstMissionInfo.addAll(lstReturn);
                    // Download status is checked over the whole list, the new page included,
                    // before the adapter redraws.
                    MissionManager.checkMission(lstMissionInfo);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    // An empty page means there are no more records, so pull-up is switched off
                    // until a reload sets the mode back to BOTH.
                    if (lstReturn.size() == 0) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (JSONException | BusinessException e) {
                    // A parse or business error leaves the list as it was and only stops the
                    // refresh indicator.
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                //网络失败时显示本地任务
                List<MissionInfo> lstLocal = MissionManager.getLocalMissions();
                // When the request fails, local missions are shown only in an empty list, as after
                // a reload, so a failed next page adds nothing twice. The spinner is stopped
                // either way.
                if (lstLocal.size() != 0 && lstMissionInfo.size() == 0) {
                    lstMissionInfo.addAll(lstLocal);
                    adapter.notifyDataSetChanged();
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Caches a row's child views so getView looks them up only once per inflated row; the holder
     * is stored as the row view's tag.
     */
    public static class ViewHolder {
        public TextView txtMissionName;
        public TextView txtSize;
        public TextView txtDuration;
        public ImageView imgTask;
        public RelativeLayout loDownload;
        public RelativeLayout loOpen;
        public RelativeLayout loProgress;//下载中
        public RoundProgressView progressBar;
    }

    /**
     * Reads rows directly from the fragment's lstMissionInfo, so every change to that list must be
     * followed by notifyDataSetChanged.
     */
    public class MissionListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;

        public MissionListAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lstMissionInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return lstMissionInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MissionInfo entity = lstMissionInfo.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Click listeners are attached only when a row is first inflated, and recycled
                // rows keep them. They therefore read the mission from the clicked view's tag,
                // which is reset on every bind below, rather than from entity.
                convertView = mInflater.inflate(R.layout.mission_finished_item, null);
                viewHolder = new ViewHolder();
                viewHolder.txtMissionName = (TextView) convertView.findViewById(R.id.txtMissionName);
                viewHolder.txtSize = (TextView) convertView.findViewById(R.id.txtSize);
                viewHolder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);
                viewHolder.imgTask = (ImageView) convertView.findViewById(R.id.imgTask);
                viewHolder.loDownload = (RelativeLayout) convertView.findViewById(R.id.loDownload);
                viewHolder.loOpen = (RelativeLayout) convertView.findViewById(R.id.loOpen);
                viewHolder.loProgress = (RelativeLayout) convertView.findViewById(R.id.loProgress);
                //处理邀请码
                viewHolder.loOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MissionInfo mi = (MissionInfo) v.getTag();
                        // A mission with an invite code goes through the input window first; a
                        // mission without one is opened at once.
                        if (mi.getMiInviteCode() != null) {
                            new InviteCodeInputWindow(MissionFinishedListSubFragment.this.getContext(), v, mi);
                        } else {
                            //通知NAV进行页面切换
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                            String input = gson.toJson(mi);
                            Intent msgIntent = new Intent(IntentFilterUtil.SWITCH_MISSION_TASK);
                            msgIntent.putExtra(TaskNavFragment.SWITCH_TYPE, false);
                            msgIntent.putExtra(TaskNavFragment.MISSION_INFO, input);
                            TreasureApplication.getInstance().sendBroadcast(msgIntent);
                        }
                    }
                });
                viewHolder.loDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TreasureApplication.getInstance().getUserInfo() == null) {//未登录进入登录页
                            showLoginActivity();
                        } else {
                            MissionInfo mi = (MissionInfo) v.getTag();
                            // The mission is marked as downloading, then the list reloads from the
                            // start so its rebound row shows the progress layout.
                            MissionManager.addDownloadingMission(mi);//下载
                            refreshMissionList(true);
                        }
                    }
                });
                viewHolder.progressBar = (RoundProgressView) convertView.findViewById(R.id.roundProgressBar);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.txtMissionName.setText(entity.getMiName());
            viewHolder.txtSize.setText(StringUtil.getFileSize(entity.getMiSize().intValue()));
            viewHolder.imgTask.setImageResource(R.drawable.action_bar_logo);
            List<TaskInfo> lstTaskInfo = MissionManager.getTasksByMissionId(entity.getMiId());
            // Play time is the sum of trDuration over the mission's tasks that have a record with
            // a finish time for the logged-in user; with no user it stays 0.
            long duration = 0;
            if (TreasureApplication.getInstance().getUserInfo() != null) {
                for (TaskInfo taskInfo : lstTaskInfo) {
                    TaskRecord taskRecord = MissionManager.getTaskRecord(entity.getMiId(),
                            taskInfo.getTiId(), entity.getMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone(), false);
                    if (taskRecord != null && taskRecord.getTrFinishTime() != null) {
                        duration = duration + taskRecord.getTrDuration().intValue();
                    }
                }
            }
            // Seconds are split into h:mm:ss. For 3725 this gives hour 1, minute 2, second 5,
            // shown as "1:02:05"; 0 is shown as "00:00:00".
            long hour = duration / 3600;
            long minute = (duration / 60) % 60;
            long second = duration % 60;

            viewHolder.txtDuration.setText((hour == 0 ? "00" : hour) + ":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second));
            viewHolder.progressBar.setProgress(MissionManager.getProgress(entity.getMiId()));

            // A mission in the downloading set shows only the progress view. Otherwise the open
            // button is shown when localMissionList holds the mission id, and the download button
            // when it does not.
            if (MissionManager.getDownloadingMission().contains(entity.getMiId())) {
                viewHolder.loProgress.setVisibility(View.VISIBLE);
                viewHolder.loOpen.setVisibility(View.GONE);
                viewHolder.loDownload.setVisibility(View.GONE);
            } else {//本地已有任务时显示打开按钮
                viewHolder.loProgress.setVisibility(View.GONE);
                if (TreasureApplication.getInstance().localMissionList.get(entity.getMiId()) != null) { // 本地中有文件
                    viewHolder.loOpen.setVisibility(View.VISIBLE);
                    viewHolder.loDownload.setVisibility(View.GONE);
                } else {
                    viewHolder.loOpen.setVisibility(View.GONE);
                    viewHolder.loDownload.setVisibility(View.VISIBLE);
                }
            }

            viewHolder.loDownload.setTag(entity);
            viewHolder.loOpen.setTag(entity);
            ImageUtil.displayImage(entity.getMiImageUrl(), viewHolder.imgTask);
            return convertView;
        }

        /**
         * 更新单个列表项的下载状态
         */
        private void updateView(int index, String missionId, boolean isFinished, boolean isSuccess) {
            // For example, index 2 becomes position 3; with first visible position 1, that row is
            // child 2 of the ListView.
            int position = ++index; //跳过列表头
            //计算显示范围
            int visiblePosFirst = listView.getRefreshableView().getFirstVisiblePosition();
            int visiblePosLast = listView.getRefreshableView().getLastVisiblePosition();
            // 只更新可见的列表项
            if (position >= visiblePosFirst && position <= visiblePosLast) {

                // getChildAt counts only attached children, so the position is made relative to
                // the first visible one.
                View view = listView.getRefreshableView().getChildAt(position - visiblePosFirst);
                ViewHolder holder = (ViewHolder) view.getTag();

                // A finished download replaces the progress view with the open button on success
                // or the download button on failure. An unfinished one only updates the progress
                // ring from MissionManager.
                if (isFinished) { // 本次下载是否结束
                    if (isSuccess) {
                        holder.loProgress.setVisibility(View.GONE);
                        holder.loOpen.setVisibility(View.VISIBLE);
                        holder.loDownload.setVisibility(View.GONE);
                    } else {
                        holder.loProgress.setVisibility(View.GONE);
                        holder.loOpen.setVisibility(View.GONE);
                        holder.loDownload.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view.getTag() != null) {
                        holder.progressBar.setProgress(MissionManager.getProgress(missionId));
                    }
                }
            }
        }
    }

    /**
     * 跳转登录页面
     */
    private void showLoginActivity() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again, the rows are redrawn with the current download state, and the
        // pending first load runs if onResume has not already taken it.
        if (!hidden) {
            MissionManager.checkMission(lstMissionInfo);//检查下载状态
            adapter.notifyDataSetChanged();
            if (MissionFinishedListSubFragment.needRefresh) {
                MissionFinishedListSubFragment.needRefresh = false;
                refreshMissionList(true);
            }
        }
    }

    @Override
    public void onPause() {
        // Balances the registration in onResume, so no progress broadcast reaches the fragment
        // while it is paused.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter(IntentFilterUtil.DOWNLOADING_MISSION);
        getActivity().registerReceiver(receiver, filter);
        if (MissionFinishedListSubFragment.needRefresh) {
            MissionFinishedListSubFragment.needRefresh = false;
            refreshMissionList(true);
        }
        super.onResume();
    }

    /**
     * Receives DOWNLOADING_MISSION broadcasts that carry MissionId, IsFinished and IsSuccess
     * extras.
     */
    class DownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String missionId = intent.getExtras().getString("MissionId");
            boolean isFinished = intent.getExtras().getBoolean("IsFinished");
            boolean isSuccess = intent.getExtras().getBoolean("IsSuccess");
            // A toast is shown only when the download has ended, for either success or failure.
            if (isFinished) { // 下载结束
                if (isSuccess) {
                    ToastUtils.show(getContext(), R.string.downloadSuccess);
                } else {
                    ToastUtils.show(getContext(), R.string.downloadFailed);
                }
            }
            // Every row with a matching id is updated, not just the first one.
            for (int i = 0; i < lstMissionInfo.size(); i++) {
                if (lstMissionInfo.get(i).getMiId().equals(missionId)) {
                    adapter.updateView(i, missionId, isFinished, isSuccess);
                }
            }
        }
    }
}
