/*
 * Shows the user's unfinished missions in a pull-to-refresh list that pages results from the
 * server, falls back to locally stored missions when a request fails, and patches rows in place as
 * download-progress broadcasts arrive. refreshMissionList sends CmdGetMissionInfo with the current
 * row count as the offset and appends each returned page to lstMissionInfo, which the inner
 * adapter reads directly. The static needRefresh flag makes the next onResume or reshow of the
 * fragment reload the first page. DownloadProgressReceiver is registered only between onResume and
 * onPause, and it hands each matching row to the adapter's updateView.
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
import com.jalsarel.treasurear.ui.widget.TreasureProgressBar;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.IntentFilterUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.treasurear.util.StringUtil;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdGetMissionInfo;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.types.MissionRecordStatusType;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MissionNotFinishedListSubFragment extends Fragment {
    /**
     * Backing list shared by the adapter, the receiver and the refresh callbacks, kept in server
     * page order; a pull-down reload clears it.
     */
    private List<MissionInfo> lstMissionInfo = new ArrayList<MissionInfo>();

    private MissionListAdapter adapter;

    private PullToRefreshListView listView;

    /**
     * Static, so it is shared by every instance; setting it true asks for one full reload the next
     * time a fragment resumes or is shown, and whoever runs that reload clears it first.
     */
    public static boolean needRefresh = false;

    /**
     * Created once per fragment so that the instance unregistered in onPause is the same one
     * registered in onResume.
     */
    private DownloadProgressReceiver receiver = new DownloadProgressReceiver();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mission_list, container, false);

        adapter = new MissionNotFinishedListSubFragment.MissionListAdapter(this.getContext());

        listView = (PullToRefreshListView) view.findViewById(R.id.listView);

        listView.setAdapter(adapter);
        // BOTH allows a pull-down reload and a pull-up for the next page; an empty page later
        // narrows this to PULL_FROM_START.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The check runs on the rows still held, before refreshMissionList(true) clears
                // them and fetches the list again.
                MissionManager.checkMission(lstMissionInfo);
                //未完成的任务，判断是否状态发生变化
                refreshMissionList(true);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Appends the next page, because the request offset is the current row count.
                refreshMissionList(false);
            }
        });

        // Ensures the onResume that follows view creation loads the first page.
        needRefresh = true;

        return view;
    }

    /**
     * With pullDownRefresh true the list is emptied and requested again from index 0; with false
     * the request starts after the rows already held, for example CURRENT_INDEX "20" when 20 rows
     * are loaded. Nothing happens before onCreateView has built the list view.
     */
    public void refreshMissionList(final boolean pullDownRefresh) {
        if (listView != null) {
            final CmdGetMissionInfo cmdGetMissionInfo = new CmdGetMissionInfo();

            if (pullDownRefresh) {
                lstMissionInfo.clear();
                // Notifies at once so the adapter's count matches the emptied list while the
                // request is in flight.
                adapter.notifyDataSetChanged();
                // Re-enables pull-up in case an earlier empty page had switched it off.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            // The offset is read after any clearing, so a reload always asks from 0.
            cmdGetMissionInfo.getParams().put("CURRENT_INDEX", String.valueOf(lstMissionInfo.size()));
            cmdGetMissionInfo.getParams().put("MISSION_RECORD_TYPE", String.valueOf(MissionRecordStatusType.NOT_FINISHED));

            TreasureHttpClient.get(cmdGetMissionInfo, new AsyncHttpResponseHandler() {
                @Override
                public void onRetry(int retryNo) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // A JSONException or BusinessException skips the rest and only ends the
                        // refresh animation, leaving the list as it was.
                        List<MissionInfo> lstReturn = cmdGetMissionInfo.parseResult(JSonUtil.parseJSonResultList(response));
                        lstMissionInfo.addAll(lstReturn);
                        // Only the newly received page is checked; rows already held were checked
                        // when they arrived.
                        MissionManager.checkMission(lstReturn);
                        adapter.notifyDataSetChanged();
                        // Every success and failure path calls this, otherwise the refresh
                        // indicator keeps spinning.
                        listView.onRefreshComplete();

                        // An empty page means the end was reached, so pull-up stays disabled until
                        // the next pull-down reload sets BOTH again.
                        if (lstReturn.size() == 0) {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } catch (JSONException | BusinessException ex) {
                        listView.onRefreshComplete();
                    }
                }

                // Rows from the local mission store are shown only in an empty list, as after a
                // reload, so a failed next page adds nothing twice.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    //显示离线任务
                    List<MissionInfo> lstLocal = MissionManager.getLocalMissions();
                    if (lstLocal.size() != 0 && lstMissionInfo.size() == 0) {
                        lstMissionInfo.addAll(lstLocal);
                        adapter.notifyDataSetChanged();
                    }
                    // The indicator is stopped even when no local rows were added.
                    listView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Called by a row's download button when no user is signed in.
     */
    private void showLoginActivity() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * When the fragment becomes visible again, rows are re-checked and redrawn so download and
     * open states are current. needRefresh is cleared before reloading so that a single show
     * triggers only one reload.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // 重新显示到最前端的时候，要做的操作
        if (!hidden) {
            MissionManager.checkMission(lstMissionInfo);
            adapter.notifyDataSetChanged();

            if (needRefresh) {
                needRefresh = false;
                refreshMissionList(true);
            }
        }
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        this.getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Progress updates arrive only while resumed; rows redrawn through getView read progress
        // from MissionManager anyway.
        IntentFilter filter = new IntentFilter(IntentFilterUtil.DOWNLOADING_MISSION);
        this.getActivity().registerReceiver(receiver, filter);

        if (needRefresh) {
            needRefresh = false;
            refreshMissionList(true);
        }

        super.onResume();
    }

    /**
     * Reads the MissionId, IsFinished and IsSuccess extras, where absent booleans count as false
     * and so as a plain progress update. It shows a toast on completion and then updates every row
     * whose mission id matches.
     */
    class DownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String missionId = intent.getExtras().getString("MissionId");

            boolean isFinished = intent.getExtras().getBoolean("IsFinished");
            boolean isSuccess = intent.getExtras().getBoolean("IsSuccess");

            if(isFinished){
                if(isSuccess){
                    ToastUtils.show(getContext(), R.string.downloadSuccess);
                }else{
                    ToastUtils.show(getContext(), R.string.downloadFailed);
                }
            }

            // All rows are scanned, so a mission listed twice gets both of its rows updated.
            for (int i = 0; i < lstMissionInfo.size(); i++) {
                if (lstMissionInfo.get(i).getMiId().equals(missionId)) {
                    adapter.updateView(i, missionId, isFinished, isSuccess);
                }
            }
        }
    }

    /**
     * Draws rows straight from the outer lstMissionInfo, so any change to that list must be
     * followed by notifyDataSetChanged.
     */
    public class MissionListAdapter extends BaseAdapter {
        private Context mContext;

        private LayoutInflater mInflater;

        public MissionListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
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
            // Ids are positions, so they change when the list is cleared or reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MissionInfo entity = lstMissionInfo.get(position);
            ViewHolder viewHolder = null;

            // The click listeners are attached once per inflated row and read their mission from
            // the view tag, so a recycled row acts on whichever mission it was last bound to.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.mission_not_finished_item, null);
                viewHolder = new ViewHolder();
                viewHolder.txtMissionName = (TextView) convertView.findViewById(R.id.txtMissionName);
                viewHolder.missionProgressBar = (TreasureProgressBar) convertView.findViewById(R.id.missionProgressBar);
                viewHolder.txtSize = (TextView) convertView.findViewById(R.id.txtSize);
                viewHolder.imgTask = (ImageView) convertView.findViewById(R.id.imgTask);
                viewHolder.loMissionProgress = (RelativeLayout) convertView.findViewById(R.id.loMissionProgress);
                viewHolder.loDownload = (RelativeLayout) convertView.findViewById(R.id.loDownload);
                viewHolder.loOpen = (RelativeLayout) convertView.findViewById(R.id.loOpen);
                viewHolder.loProgress = (RelativeLayout) convertView.findViewById(R.id.loProgress);
                viewHolder.loOpen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MissionInfo mi = (MissionInfo) v.getTag();

                        // 邀请码任务显示邀请码窗口
                        if (mi.getMiInviteCode() != null) {
                            // A mission with an invite code opens the code window instead of being
                            // opened directly.
                            new InviteCodeInputWindow(getContext(), v, mi);
                        } else {
                            // The mission is serialized with this date pattern and broadcast as
                            // SWITCH_MISSION_TASK with SWITCH_TYPE false, leaving the switch to
                            // whatever receives that broadcast.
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
                        // Downloading requires a signed-in user; without one the login screen
                        // opens instead.
                        if (TreasureApplication.getInstance().getUserInfo() == null) {
                            showLoginActivity();
                        } else {
                            MissionInfo mi = (MissionInfo) v.getTag();
                            // Marking the mission as downloading and then reloading redraws its
                            // row with the round progress layout.
                            MissionManager.addDownloadingMission(mi);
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

            // The logo is set first so a recycled row never shows the previous mission's image
            // while ImageUtil loads this one.
            viewHolder.imgTask.setImageResource(R.drawable.action_bar_logo);
            viewHolder.progressBar.setProgress(MissionManager.getProgress(entity.getMiId()));

            // Each row shows exactly one of three states: downloading (round progress only),
            // already stored locally (open button plus mission progress), or neither (download
            // button).
            if (MissionManager.getDownloadingMission().contains(entity.getMiId())) {
                //正在下载中的任务显示下载进度
                viewHolder.loProgress.setVisibility(View.VISIBLE);
                viewHolder.loOpen.setVisibility(View.GONE);
                viewHolder.loDownload.setVisibility(View.GONE);
                viewHolder.loMissionProgress.setVisibility(View.GONE);
            } else {
                //非下载中的任务
                viewHolder.loProgress.setVisibility(View.GONE);
                if (TreasureApplication.getInstance().localMissionList.get(entity.getMiId()) != null) {
                    viewHolder.loOpen.setVisibility(View.VISIBLE);
                    viewHolder.loDownload.setVisibility(View.GONE);
                    viewHolder.loMissionProgress.setVisibility(View.VISIBLE);
                    //显示任务进度
                    viewHolder.missionProgressBar.setProgress(MissionManager.getMissionProgress(entity.getMiId(), entity.getMiVersion()));
                } else {
                    viewHolder.loMissionProgress.setVisibility(View.GONE);
                    viewHolder.loOpen.setVisibility(View.GONE);
                    viewHolder.loDownload.setVisibility(View.VISIBLE);
                }
            }

            // Tags are rebound on every call so the listeners set at inflation see this row's
            // mission.
            viewHolder.loDownload.setTag(entity);
            viewHolder.loOpen.setTag(entity);

            ImageUtil.displayImage(entity.getMiImageUrl(), viewHolder.imgTask);

            return convertView;
        }

        /**
         * Updates one visible row without rebinding the list. The list index is shifted by one for
         * the header row, and off-screen rows are skipped because getView redraws them later. For
         * example, index 3 with first visible position 2 gives pos 4 and child offset 2.
         */
        private void updateView(int index, String missionId, boolean isFinished, boolean isSuccess) {
            int pos = index + 1;//header占据一行
            int visiblePos = ((ListView) listView.getRefreshableView()).getFirstVisiblePosition();
            int lastVisiblePos = ((ListView) listView.getRefreshableView()).getLastVisiblePosition();
            if (pos < visiblePos || pos > lastVisiblePos)
                return;
            int offset = pos - visiblePos;
            View view = ((ListView) listView.getRefreshableView()).getChildAt(offset);
            ViewHolder holder = (ViewHolder) view.getTag();
            // Success gives the same layout getView uses for a locally stored mission; failure
            // brings back the download button; an unfinished download only moves the round
            // progress bar.
            if (isFinished) {
                if (isSuccess) {
                    holder.loProgress.setVisibility(View.GONE);
                    holder.loOpen.setVisibility(View.VISIBLE);
                    holder.loDownload.setVisibility(View.GONE);
                    holder.loMissionProgress.setVisibility(View.VISIBLE);
                    //显示任务进度
                    holder.missionProgressBar.setProgress(MissionManager.getMissionProgress(missionId, lstMissionInfo.get(index).getMiVersion()));
                } else {
                    holder.loProgress.setVisibility(View.GONE);
                    holder.loOpen.setVisibility(View.GONE);
                    holder.loDownload.setVisibility(View.VISIBLE);
                }
            } else {
                if (view.getTag() != null)
                    holder.progressBar.setProgress(MissionManager.getProgress(missionId));
            }
        }
    }

    /**
     * Caches a row's child views; it is stored as the row's tag, and updateView reads it back from
     * there.
     */
    public static class ViewHolder {
        public TextView txtMissionName;
        public TreasureProgressBar missionProgressBar;
        public TextView txtSize;
        public ImageView imgTask;
        public RelativeLayout loMissionProgress;
        public RelativeLayout loDownload;
        public RelativeLayout loOpen;
        public RelativeLayout loProgress;
        public RoundProgressView progressBar;
    }
}
