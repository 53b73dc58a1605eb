/*
 * Lists the missions the server reports as not yet downloaded in a pull-to-refresh list, and lets
 * a logged-in user start a download from each row. refreshMissionList either clears the list and
 * reloads from offset zero, or appends the next page at the current list size. A row's button
 * sends a download command to the server. When the server answers with the mission, it is handed
 * to MissionManager, the list is reloaded and a DOWNLOAD_MISSION broadcast is sent. The static
 * needRefresh flag, raised in onCreateView, makes the first of onResume or onHiddenChanged run one
 * full load.
 */
package com.jalsarel.treasurear.ui.mission;

import android.content.Context;
import android.content.Intent;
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
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.IntentFilterUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.treasurear.util.StringUtil;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdDownloadMission;
import com.jalsarel.webserverar.command.CmdGetMissionInfo;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.MissionRecord;
import com.jalsarel.webserverar.types.MissionRecordStatusType;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 新任务列表
 */
public class MissionNewListSubFragment extends Fragment {
    private PullToRefreshListView listView;
    private MissionListAdapter adapter;
    /**
     * Backing list for the adapter; its size is the offset sent as CURRENT_INDEX for the next
     * page.
     */
    private List<MissionInfo> lstMissionInfo = new ArrayList<MissionInfo>();
    /**
     * Static, so it is shared by every instance of this class. It is consumed by whichever of
     * onResume or onHiddenChanged runs first after onCreateView sets it.
     */
    public static boolean needRefresh = false;//用于避免重复请求网络

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mission_list, container, false);
        adapter = new MissionListAdapter(getContext());
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // BOTH allows reload by pull-down and the next page by pull-up; an empty page narrows this
        // to PULL_FROM_START.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // true clears the rows and requests from offset 0.
                refreshMissionList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // false keeps the rows and requests from the current row count.
                refreshMissionList(false);
            }
        });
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
        // Clearing notifies the adapter at once and restores BOTH in case an earlier empty page
        // had turned pull-up off.
        if (pullUpRefresh) {
            lstMissionInfo.clear();
            adapter.notifyDataSetChanged();
            listView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        // For example, after a reload the offset is "0"; with 15 rows shown it is "15".
        cmdGetMissionInfo.getParams().put("CURRENT_INDEX", String.valueOf(lstMissionInfo.size()));
        // Only records in the NOT_DOWNLOADED status are requested.
        cmdGetMissionInfo.getParams().put("MISSION_RECORD_TYPE", String.valueOf(MissionRecordStatusType.NOT_DOWNLOADED));

        TreasureHttpClient.get(cmdGetMissionInfo, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    List<MissionInfo> lstReturn = (List<MissionInfo>) cmdGetMissionInfo.parseResult(JSonUtil.parseJSonResultList(response));
                    lstMissionInfo.addAll(lstReturn);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    // No rows back means no further pages, so pull-up stays off until the next
                    // reload.
                    if (lstReturn.size() == 0) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } catch (JSONException | BusinessException e) {
                    // On a parse or business error, only the refresh indicator is stopped.
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The rows already shown are kept; only the indicator stops.
                listView.onRefreshComplete();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Caches a row's child views and is stored as the row view's tag, so recycled rows skip the
     * view lookups.
     */
    public static class ViewHolder {
        public TextView txtMissionName;
        public TextView txtParticipate;
        public TextView txtSize;
        public ImageView imgTask;
        public RelativeLayout btnBg;
    }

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
                // The button listener is attached only on inflation and survives recycling, so it
                // reads the mission from the button's tag, which every bind resets.
                convertView = mInflater.inflate(R.layout.mission_new_item, null);
                viewHolder = new ViewHolder();
                viewHolder.txtMissionName = (TextView) convertView.findViewById(R.id.txtMissionName);
                viewHolder.txtParticipate = (TextView) convertView.findViewById(R.id.txtParticipate);
                viewHolder.txtSize = (TextView) convertView.findViewById(R.id.txtSize);
                viewHolder.imgTask = (ImageView) convertView.findViewById(R.id.imgTask);
                viewHolder.btnBg = (RelativeLayout) convertView.findViewById(R.id.btnBg);
                viewHolder.btnBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TreasureApplication.getInstance().getUserInfo() == null) {  //未登录进入登录页
                            showLoginActivity();
                        } else {
                            MissionInfo mi = (MissionInfo) v.getTag();

                            final CmdDownloadMission cmdDownloadMission = new CmdDownloadMission();

                            // The record names the mission and the user, with the user's phone as
                            // its user id and the nickname as its user name. It is sent as JSON
                            // with this date pattern in the MISSION_RECORD parameter.
                            MissionRecord missionRecord = new MissionRecord();
                            missionRecord.setMrMiId(mi.getMiId());
                            missionRecord.setMrMiName(mi.getMiName());
                            missionRecord.setMrUiId(TreasureApplication.getInstance().getUserInfo().getUiPhone());
                            missionRecord.setMrUiName(TreasureApplication.getInstance().getUserInfo().getUiNickName());
                            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                            String input = gson.toJson(missionRecord);
                            cmdDownloadMission.getParams().put("MISSION_RECORD", input);

                            TreasureHttpClient.get(cmdDownloadMission, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    try {
                                        // The server returns the mission as a single JSON result,
                                        // and that returned object, not the clicked one, is queued
                                        // for download.
                                        MissionInfo mi = (MissionInfo) cmdDownloadMission.parseResult(JSonUtil.parseJSonResultString(response));
                                        MissionManager.addDownloadingMission(mi);//下载
                                        // The list reloads from offset 0 so the rows reflect the
                                        // server's statuses after the download request.
                                        refreshMissionList(true);
                                        //通知开始下载
                                        Intent msgIntent = new Intent(IntentFilterUtil.DOWNLOAD_MISSION);
                                        TreasureApplication.getInstance().sendBroadcast(msgIntent);
                                    } catch (JSONException | BusinessException e) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // A failed request only stops the list's refresh indicator;
                                    // the mission is not queued.
                                    listView.onRefreshComplete();
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                }
                            });
                        }
                    }
                });
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.txtMissionName.setText(entity.getMiName());
            // Shows the mission's miDownload value as text.
            viewHolder.txtParticipate.setText(entity.getMiDownload().toString());
            viewHolder.txtSize.setText(StringUtil.getFileSize(entity.getMiSize().intValue()));
            viewHolder.imgTask.setImageResource(R.drawable.action_bar_logo);
            viewHolder.btnBg.setTag(entity);
            ImageUtil.displayImage(entity.getMiImageUrl(), viewHolder.imgTask);
            return convertView;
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
    public void onResume() {
        // Download state is rechecked and the rows redrawn on every resume; the first resume after
        // onCreateView also runs the full load.
        MissionManager.checkMission(lstMissionInfo);//检查下载状态
        adapter.notifyDataSetChanged();
        if (MissionNewListSubFragment.needRefresh) {
            MissionNewListSubFragment.needRefresh = false;
            refreshMissionList(true);
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Repeats the onResume steps when the fragment is shown again, so whichever of the two
        // comes first takes the pending load.
        if (!hidden) {
            MissionManager.checkMission(lstMissionInfo);//检查下载状态
            adapter.notifyDataSetChanged();
            if (MissionNewListSubFragment.needRefresh) {
                MissionNewListSubFragment.needRefresh = false;
                refreshMissionList(true);
            }
        }
    }
}
