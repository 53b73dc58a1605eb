/*
 * Shows a paged, pull-to-refresh list of all missions, lets the user download or open each one,
 * and tracks download progress on the rows. refreshMissionList requests a page whose start index
 * is the current list size and appends the result to lstMissionInfo, which the adapter reads for
 * every row; a pull-down clears the list first, so the request starts again at index 0. A receiver
 * that is registered between onResume and onPause passes download broadcasts to updateView, which
 * changes only a row that is on screen. Opening a mission first asks the server for its available
 * matches. openMatch then either switches to the task view by broadcast, checks enrollment first,
 * or asks for an invite code.
 */
package com.jalsarel.treasurear.ui.mission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.jalsarel.treasurear.ui.widget.SelectMatchWindow;
import com.jalsarel.treasurear.ui.widget.TreasureProgressBar;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.IntentFilterUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.treasurear.util.StringUtil;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdCheckMatchEnroll;
import com.jalsarel.webserverar.command.CmdGetAvailableMatchStat;
import com.jalsarel.webserverar.command.CmdGetMissionInfo;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.types.MatchStatType;
import com.jalsarel.webserverar.types.MissionRecordStatusType;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MissionAllListSubFragment extends Fragment {

    /**
     * Backing list for the adapter. It grows by appending each fetched page and is cleared only by
     * a pull-down refresh, so its size doubles as the paging offset sent to the server.
     */
    private List<MissionInfo> lstMissionInfo = new ArrayList<MissionInfo>();
    private PullToRefreshListView listView;
    private MissionListAdapter adapter;
    private Button btnReload;
    private RelativeLayout loNoSingal;
    /**
     * Created once with the fragment, so the same instance is registered in onResume and
     * unregistered in onPause.
     */
    private DownloadProgressReceiver receiver = new DownloadProgressReceiver();
    /**
     * Static, so every instance of this class shares one flag. onCreateView sets it, and whichever
     * of onResume or onHiddenChanged sees it first clears it and starts one pull-down refresh.
     */
    public static boolean needRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.all_mission_list, container, false);

        adapter = new MissionListAdapter(getContext());

        // 无网络提醒
        loNoSingal = (RelativeLayout) view.findViewById(R.id.loNoSingal);
        // Stays hidden until a fetch fails; onFailure shows this panel and hides the list.
        loNoSingal.setVisibility(View.GONE);
        btnReload = (Button) view.findViewById(R.id.btnReload);
        btnReload.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Undoes what onFailure did: the list comes back and the panel goes away before
                // the reload starts.
                loNoSingal.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // setRefreshing() puts the list into its refreshing state so the spinner shows while
                // the reload runs.
                listView.setRefreshing();
                refreshMissionList(true);
            }
        });

        // 填充 list
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads from the start, and pull-up, which loads the next
        // page. refreshMissionList narrows this to PULL_FROM_START once a page comes back empty,
        // and a pull-down widens it again.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // 检查已有任务后重新获取
                        MissionManager.checkMission(lstMissionInfo);
                        refreshMissionList(true);
                    }
                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // A pull-up keeps the existing rows, so the request sends the number of
                        // rows already loaded as its start index.
                        refreshMissionList(false);
                    }
                }
        );

        // 自动下拉刷新
        needRefresh = true;

        return view;
    }

    // 获取最新数据
    public void refreshMissionList(final boolean pullDownRefresh)
    {
        // 控件已初始化时才刷新
        if(listView != null) {
            // When listView is still null, as before onCreateView runs, the call returns without
            // fetching anything.
            final CmdGetMissionInfo cmdGetMissionInfo = new CmdGetMissionInfo();

            // 下拉刷新清空列表
            if(pullDownRefresh) {
                // Clearing before the request makes the size sent below 0, so the server returns
                // the first page. Notifying now empties the rows on screen while the fetch runs.
                this.lstMissionInfo.clear();
                adapter.notifyDataSetChanged();
                // Re-enables pull-up in case an earlier empty page had limited the list to
                // pull-down only.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            // Paging offset. With 20 rows loaded, a pull-up sends CURRENT_INDEX=20; a pull-down
            // has just cleared the list, so it sends 0.
            cmdGetMissionInfo.getParams().put("CURRENT_INDEX", String.valueOf(this.lstMissionInfo.size()));
            cmdGetMissionInfo.getParams().put("MISSION_RECORD_TYPE", String.valueOf(MissionRecordStatusType.ALL));

            // The request is asynchronous, so the handler below runs later, after this method has
            // returned.
            TreasureHttpClient.get(cmdGetMissionInfo, new AsyncHttpResponseHandler() {
                @Override
                public void onRetry(int retryNo) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    try {
                        List<MissionInfo> lstReturn = cmdGetMissionInfo.parseResult(JSonUtil.parseJSonResultList(bytes));
                        // New rows are appended after the existing ones, which matches the offset
                        // the request was sent with.
                        lstMissionInfo.addAll(lstReturn);

                        // 检查新取得的任务
                        MissionManager.checkMission(lstReturn);

                        adapter.notifyDataSetChanged();
                        // Ends the spinner of the pull gesture. Each catch branch and onFailure
                        // also call it, so a handled outcome does not leave the list in its
                        // refreshing state.
                        listView.onRefreshComplete();

                        // 没有返回数据，表示没有下一页数据，更改为只能下拉刷新
                        if (lstReturn.size() == 0) {
                            // An empty page means there is no more data. For example, with 20 rows
                            // loaded, the request with CURRENT_INDEX=20 returns 0 rows, so pull-up
                            // stays off until the next pull-down restores BOTH.
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    catch(JSONException jsonEx) {
                        // 无视,不可能
                        listView.onRefreshComplete();
                    }
                    catch (BusinessException ex){
                        // 翻页异常，无视，logic 上不可能
                        listView.onRefreshComplete();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A failed fetch swaps the list for the no-signal panel; its reload button
                    // swaps them back and retries with a pull-down.
                    loNoSingal.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                }
            });
        }
    }

    // 画面转移到登录画面
    private void showLoginActivity() {
        // Started from the fragment's context. Both click listeners return right after this call,
        // so no mission action runs without a logged-in user.
        Intent intent = new Intent(getContext(), LoginActivity.class);
        getContext().startActivity(intent);
    }

    /*
    * hidden 后这个方法会被调用到
    * */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // When the fragment becomes visible again, checkMission and notifyDataSetChanged redraw
        // every row from MissionManager's current state, which may have changed while the fragment
        // was hidden.
        super.onHiddenChanged(hidden);
        if(!hidden) {
            // 重新检查任务
            MissionManager.checkMission(lstMissionInfo);
            adapter.notifyDataSetChanged();

            // 如果需要的话
            if(needRefresh){
                // 避免执行多次，需要 reset 一下
                needRefresh = false;
                // setRefreshing shows the spinner before the fetch starts, as the reload button
                // does.
                listView.setRefreshing();
                refreshMissionList(true);
            }
        }
    }

    // 暂停接受广播
    @Override
    public void onPause()
    {
        // Pairs with the registration in onResume, so this receiver gets broadcasts only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }
    // 开始接受广播
    @Override
    public void onResume()
    {
        // 注册广播
        IntentFilter filter = new IntentFilter(IntentFilterUtil.DOWNLOADING_MISSION);
        getActivity().registerReceiver(receiver, filter);

        // 如果需要的话
        if(needRefresh){
            // 避免执行多次，需要 reset 一下
            needRefresh = false;
            // Unlike onHiddenChanged and the reload button, this path starts the refresh without
            // calling setRefreshing.
            refreshMissionList(true);
        }
        super.onResume();
    }

    /**
     * 接受广播的广播类
     */
    class DownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 从 intent 中提取内容
            String missionId = intent.getExtras().getString("MissionId");
            boolean isFinished = intent.getExtras().getBoolean("IsFinished");
            boolean isSuccess = intent.getExtras().getBoolean("IsSuccess");

            // A toast appears only on the last broadcast of a download, when IsFinished is true;
            // progress broadcasts only update the row.
            if(isFinished){
                // 发下载完成提醒
                if(isSuccess){
                    ToastUtils.show(getContext(), R.string.downloadSuccess);
                } else {
                    ToastUtils.show(getContext(), R.string.downloadFailed);
                }
            }

            // Scans the whole loaded list and updates every row whose id matches; a mission that
            // is not in the loaded pages is ignored. The index passed is the data position, and
            // updateView shifts it for the header.
            for(int i=0; i< lstMissionInfo.size(); i++) {
                MissionInfo missionInfo = lstMissionInfo.get(i);
                if(missionInfo.getMiId().equals(missionId)) {
                    // 如果控件可见，才去修改内容
                    adapter.updateView(i, missionId, isFinished, isSuccess);
                }
            }
        }
    }


    // viewholder
    public static class ViewHolder {
        /**
         * Cached child views of one row. The holder is stored as the row view's tag, so a recycled
         * row skips findViewById.
         */
        public TextView txtMissionName;
        public TextView txtDownload;
        public TreasureProgressBar missionProgressBar;
        public TextView txtSize;
        public TextView txtParticipate;
        public TextView txtDuration;
        public ImageView imgTask;
        public RelativeLayout loMissionProgress;
        public RelativeLayout loMissionDurartion;
        public RelativeLayout loDownload;
        public RelativeLayout loParticipate;
        public RelativeLayout loOpen;
        public RelativeLayout loProgress;
        public RoundProgressView progressBar;
    }

    //用BaseAdapter控制List内容
    public class MissionListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        public MissionListAdapter(Context c) {
            this.mContext = c;
            this.mInflater = LayoutInflater.from(c);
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
            // The row id is just the position, so ids shift whenever the list is cleared and
            // reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The entity is read by position on every call, and a recycled row is rebound from it
            // below. The click listeners read the mission back from the button tags, not from this
            // variable.
            final MissionInfo entity = lstMissionInfo.get(position);
            final ViewHolder viewHolder;

            // 普通显示
            if (convertView == null) {
                // Inflated with a null parent, so the layout params of the XML root are not
                // applied to the row.
                convertView = mInflater.inflate(R.layout.mission_all_item, null);

                // View holder
                viewHolder = new ViewHolder();
                viewHolder.txtMissionName = (TextView) convertView.findViewById(R.id.txtMissionName);
                viewHolder.txtDownload = (TextView) convertView.findViewById(R.id.txtDownload);
                viewHolder.missionProgressBar = (TreasureProgressBar) convertView.findViewById(R.id.missionProgressBar);
                viewHolder.txtSize = (TextView) convertView.findViewById(R.id.txtSize);
                viewHolder.txtParticipate = (TextView) convertView.findViewById(R.id.txtParticipate);
                viewHolder.txtDuration = (TextView) convertView.findViewById(R.id.txtDuration);
                viewHolder.imgTask = (ImageView) convertView.findViewById(R.id.imgTask);
                viewHolder.loMissionProgress= (RelativeLayout) convertView.findViewById(R.id.loMissionProgress);
                viewHolder.loMissionDurartion = (RelativeLayout) convertView.findViewById(R.id.loMissionDurartion);
                viewHolder.loParticipate= (RelativeLayout) convertView.findViewById(R.id.loParticipate);
                viewHolder.loDownload = (RelativeLayout) convertView.findViewById(R.id.loDownload);
                viewHolder.loOpen = (RelativeLayout) convertView.findViewById(R.id.loOpen);
                viewHolder.loProgress = (RelativeLayout) convertView.findViewById(R.id.loProgress);
                // This listener is attached only when the row is first inflated. It reads the
                // mission from the clicked view's tag, so a recycled row still opens the mission
                // it currently shows.
                viewHolder.loOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        // 未登录判断
                        if(TreasureApplication.getInstance().getUserInfo() == null){
                            // 显示登录界面,并结束
                            showLoginActivity();
                            return;
                        }

                        final MissionInfo mi = (MissionInfo)view.getTag();
                        final CmdGetAvailableMatchStat cmdGetAvailableMatchStat = new CmdGetAvailableMatchStat();
                        cmdGetAvailableMatchStat.getParams().put("MISSION_ID", mi.getMiId());
                        TreasureHttpClient.get(cmdGetAvailableMatchStat, new AsyncHttpResponseHandler() {
                            @Override
                            public void onRetry(int retryNo) {
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                                try {
                                    List<MatchStat> lst = cmdGetAvailableMatchStat.parseResult(JSonUtil.parseJSonResultList(bytes));
                                    // 只有一个，直接进入下一步
                                    if (lst.size() == 1) {
                                        // Exactly one match goes straight to openMatch; zero
                                        // matches, or two or more, go to the selection window
                                        // instead.
                                        MatchStat ms = lst.get(0);
                                        openMatch(mi, ms);
                                    } else {
                                        // 多比赛选择窗口
                                        SelectMatchWindow selectMatchWin = new SelectMatchWindow(getContext(), view, lst, mi);
                                    }
                                } catch (JSONException e) {
                                    // 可能数据解析错误
                                } catch (BusinessException ex) {
                                    // err
                                    ExceptionManager.handlerException(ex);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                                // 可能无网络异常了
                                listView.onRefreshComplete();
                            }
                        });
                    }
                });
                viewHolder.progressBar = (RoundProgressView) convertView.findViewById(R.id.roundProgressBar);

                // The tag set here is how the else branch below, and updateView, get the holder
                // back from a recycled row.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 使用 Viewholder 显示文本和图像
            viewHolder.txtMissionName.setText(entity.getMiName());
            // The size is narrowed with intValue before StringUtil formats it for display.
            viewHolder.txtSize.setText(StringUtil.getFileSize(entity.getMiSize().intValue()));
            ImageUtil.displayImage(entity.getMiImageUrl(), viewHolder.imgTask);

            // 文本部分
            if(!MissionManager.isMissionFileExist(entity))
            {
                // Only the label changes: a mission whose file already exists offers a
                // re-download, and the same layout handles both cases.
                viewHolder.txtDownload.setText(R.string.download);
            } else {
                viewHolder.txtDownload.setText(R.string.reDownload);
            }
            // The download listener is replaced on every bind. Like the open listener, it reads
            // the mission from the tag set further down, and that tag is set before this method
            // returns, so it is in place before any click.
            viewHolder.loDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 未登录判断
                    if(TreasureApplication.getInstance().getUserInfo() == null){
                        // 显示登录界面,并结束
                        showLoginActivity();
                        return;
                    }
                    // After the mission is queued, a full pull-down reload rebinds every row. The
                    // rebind shows this row's progress layout, because the downloading set now
                    // contains its id.
                    MissionInfo mi = (MissionInfo) view.getTag();
                    // 开始下载的时候， ＋ 队列
                    MissionManager.addDownloadingMission(mi);
                    // 让列表进入刷新状态
                    refreshMissionList(true);
                }
            });

            // A recycled row may have any layout showing, so every layout is reset here and the
            // checks below choose which one appears.
            viewHolder.loParticipate.setVisibility(View.VISIBLE);
            viewHolder.txtParticipate.setText(entity.getMiDownload().toString());
            viewHolder.loDownload.setVisibility(View.VISIBLE);
            viewHolder.loMissionProgress.setVisibility(View.GONE);
            viewHolder.loMissionDurartion.setVisibility(View.GONE);
            viewHolder.loProgress.setVisibility(View.GONE);
            viewHolder.loOpen.setVisibility(View.GONE);
            // 把 Tag 塞到 2 按钮中 （让开始的按钮也能取得信息）
            viewHolder.loDownload.setTag(entity);
            viewHolder.loOpen.setTag(entity);
            // Order of precedence: a mission that is downloading shows progress; otherwise a
            // mission in the application's local list shows Open; otherwise Download.
            if(MissionManager.getDownloadingMission().contains(entity.getMiId())){
                viewHolder.loProgress.setVisibility(View.VISIBLE);
                viewHolder.loOpen.setVisibility(View.GONE);
                viewHolder.loDownload.setVisibility(View.GONE);
                viewHolder.loMissionProgress.setVisibility(View.GONE);
            } else {
                viewHolder.loProgress.setVisibility(View.GONE);
                // localMissionList is keyed by mission id, and any non-null entry counts as
                // present on the device.
                if(TreasureApplication.getInstance().localMissionList.get(entity.getMiId()) != null)
                {
                    viewHolder.loOpen.setVisibility(View.VISIBLE);
                    viewHolder.loDownload.setVisibility(View.GONE);
                } else {
                    viewHolder.loOpen.setVisibility(View.GONE);
                    viewHolder.loDownload.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        // 外部需要更新 view
        private void updateView(int index, String missionId, boolean isFinished, boolean isSuccess) {

            // 如果控件可见，才去修改内容（列表有下拉头，位置加 1）
            int i = index + 1;
            // Both bounds are inclusive positions in the refreshable ListView and include the
            // pull-to-refresh header.
            int visiblePos = ((ListView)listView.getRefreshableView()).getFirstVisiblePosition();
            int lastVisiblePos = ((ListView)listView.getRefreshableView()).getLastVisiblePosition();

            // 不可视区域 return
            if (i < visiblePos || i > lastVisiblePos) { return; }

            // 如果可视区域
            int offset = i - visiblePos;
            // getChildAt counts only the attached children, so the list position is converted. For
            // example, data index 3 is list position 4, and with positions 2 to 9 visible it is
            // child 4 - 2 = 2.
            View view = ((ListView)listView.getRefreshableView()).getChildAt(offset);
            ViewHolder holder = (ViewHolder) view.getTag();
            // Right after a reload the list is notified but not laid out again, and this child
            // may be its footer. The next layout binds the row from MissionManager's state.
            if (holder == null) { return; }

            // A finished download switches the row to Open on success, or back to Download on
            // failure, using the same layouts that getView chooses between.
            if (isFinished) {
                if (isSuccess) {
                    // 下载完成时候， － 队列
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

                    // The value drawn comes from MissionManager, looked up by id; the broadcast
                    // itself carries no progress value.
                    holder.progressBar.setProgress(MissionManager.getProgress(missionId));
                }
            }

        }

        /**
         * Decides how a chosen match is opened. Without an invite code, a FREE match sends
         * SWITCH_MISSION_TASK at once with the mission and match as JSON, and any other type first
         * asks the server about enrollment and switches only if that succeeds. With an invite
         * code, the invite window takes over.
         */
        private void openMatch(MissionInfo mi, MatchStat ms) {
            // 如果有邀请码，就进入邀请码输入窗口
            if(mi.getMiInviteCode() == null || "".equals(mi.getMiInviteCode())) {
                CmdCheckMatchEnroll cmdCheckMatchEnroll = new CmdCheckMatchEnroll();
                cmdCheckMatchEnroll.getParams().put("MISSION_ID", ms.getMsMiId());
                cmdCheckMatchEnroll.getParams().put("VERSION", ms.getMsMiVersion().toString());
                cmdCheckMatchEnroll.getParams().put("DEVICE_ID", TreasureApplication.getInstance().getDeviceId_2());
                // Gson with a fixed date pattern turns the mission and the match into the JSON
                // strings carried as intent extras.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

                // 把比赛的任务版本设置到任务信息中
                mi.setMiVersion(ms.getMsMiVersion());
                final String input = gson.toJson(mi);
                final String input2 = gson.toJson(ms);

                // 如果是免费任务，直接画面转换
                if(ms.getMsType().intValue() == MatchStatType.FREE) {
                    Intent msgIntent = new Intent(IntentFilterUtil.SWITCH_MISSION_TASK);
                    // setPackage limits the broadcast to receivers in this app's package.
                    msgIntent.setPackage(TreasureApplication.getInstance().getPackageName());
                    msgIntent.putExtra(TaskNavFragment.SWITCH_TYPE, false);
                    msgIntent.putExtra(TaskNavFragment.MISSION_INFO, input);
                    msgIntent.putExtra(TaskNavFragment.MATCH_INFO, input2);
                    TreasureApplication.getInstance().sendBroadcast(msgIntent);
                } else {
                    // 进入画面之前，先去判断有没有报名
                    // 有可能其他地方报名了
                    TreasureHttpClient.get(cmdCheckMatchEnroll, new AsyncHttpResponseHandler() {
                        @Override
                        public void onRetry(int retryNo) {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                            try {
                                // parseResult is called for its exception only. If it returns, the
                                // device counts as enrolled and the switch goes ahead; if it
                                // throws BusinessException, the switch is skipped.
                                cmdCheckMatchEnroll.parseResult(JSonUtil.parseJSonResultString(bytes));
                                // 画面转换
                                Intent msgIntent = new Intent(IntentFilterUtil.SWITCH_MISSION_TASK);
                                msgIntent.setPackage(TreasureApplication.getInstance().getPackageName());
                                msgIntent.putExtra(TaskNavFragment.SWITCH_TYPE, false);
                                msgIntent.putExtra(TaskNavFragment.MISSION_INFO, input);
                                msgIntent.putExtra(TaskNavFragment.MATCH_INFO, input2);
                                TreasureApplication.getInstance().sendBroadcast(msgIntent);
                            } catch (JSONException e) {
                                // 可能数据解析错误
                            } catch (BusinessException ex) {
                                // 未报名
                                if ("err200003".equals(ex.getErrorCode())) {
                                    if (ms.getMsLink().toLowerCase().startsWith("http")) {
                                        Intent it = new Intent("android.intent.action.VIEW", Uri.parse(ms.getMsLink()));
                                        startActivity(it);
                                    }
                                    else
                                    {
                                        ToastUtils.show(getContext(), R.string.msgNotEnrolled);
                                    }
                                }
                                else if (!ex.getErrorCode().startsWith("err")){
                                    // A code without the err prefix is shown to the user as the
                                    // toast text itself; any other err code goes to
                                    // ExceptionManager.
                                    ToastUtils.show(getContext(), ex.getErrorCode());
                                } else {
                                    ExceptionManager.handlerException(ex);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                            // 可能无网络异常了
                            listView.onRefreshComplete();
                        }
                    });
                }
            } else {
                // 输入邀请码画面转换
                InviteCodeInputWindow window = new InviteCodeInputWindow(getContext(), MissionAllListSubFragment.this.getView(), mi, ms);
            }
        }
    }
}
