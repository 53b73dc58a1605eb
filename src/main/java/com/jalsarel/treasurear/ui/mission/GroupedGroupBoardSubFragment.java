/*
 * Shows a pull-to-refresh ranking of groups in a grouped mission, built on the client from
 * per-task statistics. The host supplies mission info, match state and the player's own group
 * through the three setters. refreshGroupList reads matchStat, and the adapter reads missionInfo
 * and currentGroup, so all three must be set before the fragment resumes and draws rows. Each
 * refresh fetches task stats asynchronously, sums their levels per group id, sorts the groups and
 * notifies the adapter. The adapter then draws rank, image, name and score for each group and
 * highlights the player's own.
 */
package com.jalsarel.treasurear.ui.mission;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdGetTaskStat;
import com.jalsarel.webserverar.matchgroup.MatchGroup;
import com.jalsarel.webserverar.matchgroup.TaskStat;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 分组积分排行榜
 */
public class GroupedGroupBoardSubFragment extends Fragment {

    private GroupScoreAdapter adapter; // 积分排行榜适配器
    private PullToRefreshListView listView; // 积分排行榜
    private RelativeLayout loContainer;
    private MissionInfo missionInfo; // 当前任务信息
    private MatchStat matchStat;  // 任务状态
    private MatchGroup currentGroup; // 所属组
    /**
     * Group totals that back the adapter; mapMatchGroup indexes the same MatchGroup objects by
     * group id, so repeated ids add to a single entry.
     */
    private List<MatchGroup> lstMatchGroup = new ArrayList<>();
    private Map<String, MatchGroup> mapMatchGroup = new HashMap<>();
    private Handler handler = new Handler();
    /**
     * Replaced as a whole by each parsed reply.
     */
    private List<TaskStat> lstTaskStat = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.leader_board, container, false);
        adapter = new GroupScoreAdapter(this.getContext());
        loContainer=(RelativeLayout)view.findViewById(R.id.loContainer);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        // 设置PullToRefresh的适配器
        listView.setAdapter(adapter);
        // 设置PullToRefresh的模式
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // With the mode set to pull from the start, the pull-down callback is the one the gesture
        // drives; both callbacks run the same refresh.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新积分排行榜
                refreshGroupList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新积分排行榜
                refreshGroupList(false);
            }
        });
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 刷新积分排行榜
            refreshGroupList(false);
        }
    }

    @Override
    public void onResume() {
        // Refetches on every resume, so matchStat must already be set.
        refreshGroupList(false);
        super.onResume();
    }

    /**
     * 设置当前任务
     *
     * @param missionInfo
     */
    public void setMissionInfo(MissionInfo missionInfo) {
        this.missionInfo = missionInfo;
        // Switching missions drops the groups computed for the previous one; the next successful
        // refresh rebuilds them.
        this.lstMatchGroup.clear();
        this.mapMatchGroup.clear();
    }

    /**
     * 设置任务状态
     *
     * @param ms
     */
    public void setMatchStat(MatchStat ms) {
        this.matchStat = ms;
    }

    public void setMatchGroup(MatchGroup mg) {
        // Used to highlight the matching row; it must be non-null before any row is drawn, because
        // getView compares its id.
        this.currentGroup = mg;
    }

    /**
     * 刷新积分排行榜
     */
    private void refreshGroupList(boolean isRefresh) {
        final CmdGetTaskStat cmdGetTaskStat = new CmdGetTaskStat();
        // 组装参数
        cmdGetTaskStat.getParams().put("MISSION_ID", matchStat.getMsMiId());
        // Only mission id and version are sent; grouping and totals are worked out here from the
        // returned task stats.
        cmdGetTaskStat.getParams().put("VERSION", matchStat.getMsMiVersion().toString());
        // Asynchronous. On failure the list keeps its last content; a reply that fails to parse
        // leaves it empty. Either way the pull indicator is reset.
        TreasureHttpClient.get(cmdGetTaskStat, new AsyncHttpResponseHandler() {

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the old rows stay and only the pull indicator is reset.
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // Cleared before parsing, so a parse exception leaves both collections empty,
                    // and the catches notify the adapter of that.
                    lstMatchGroup.clear();
                    mapMatchGroup.clear();
                    lstTaskStat = cmdGetTaskStat.parseResult(JSonUtil.parseJSonResultList(response));
                    for (TaskStat taskStat : lstTaskStat) {
                        // Stats with a null or empty group id are skipped and count toward no
                        // group.
                        if (taskStat.getGroupId() != null && !"".equals(taskStat.getGroupId())) {
                            if (mapMatchGroup.containsKey(taskStat.getGroupId())) {
                                MatchGroup mg = mapMatchGroup.get(taskStat.getGroupId());
                                // A repeated group id adds this stat's level to that group's
                                // running score. Example: stats (A, 3), (B, 5), (A, 2) give A = 5
                                // and B = 5, with A first in the list before sorting.
                                mg.setScore(mg.getScore() + taskStat.getLevel());
                            } else {
                                MatchGroup mg = new MatchGroup(
                                        taskStat.getGroupId(),
                                        taskStat.getGroupName(),
                                        taskStat.getGroupColor(),
                                        taskStat.getGroupUrl(),
                                        taskStat.getGroupBackground(),
                                        0,
                                        0
                                );
                                // The first stat seen for a group sets its score directly; the
                                // object goes into both the list and the map so later stats find
                                // it.
                                mg.setScore(taskStat.getLevel());
                                lstMatchGroup.add(mg);
                                mapMatchGroup.put(taskStat.getGroupId(), mg);
                            }
                        }
                    }
                    // 排序
                    Collections.sort(lstMatchGroup);
                    // Order comes from MatchGroup's own comparison; the adapter reads this list
                    // directly, so notifying after the sort shows the new order.
                    adapter.notifyDataSetChanged();
                    // The indicator reset is posted so it runs after this callback returns; the
                    // error paths below reset it directly.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                } catch (BusinessException e) {
                    ExceptionManager.handlerException(e);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                } catch (JSONException e) {
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Reads the fragment's lstMatchGroup directly and keeps no copy, so list changes appear after
     * notifyDataSetChanged.
     */
    public class GroupScoreAdapter extends BaseAdapter {
        MatchGroup entity;
        private Context mContext;
        private LayoutInflater mInflater;

        public GroupScoreAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lstMatchGroup.size();
        }

        @Override
        public Object getItem(int position) {
            return lstMatchGroup.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder = null;
            // entity is a field that each call overwrites; it holds only the row now being bound.
            entity = lstMatchGroup.get(position);
            // Recycled rows reuse the ViewHolder stored in their tag, so the view lookups happen
            // once per inflated row.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.grouped_group_board_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imgHead = (ImageView) convertView
                        .findViewById(R.id.imgHead);
                viewHolder.txtOrder = (TextView) convertView
                        .findViewById(R.id.txtOrder);
                viewHolder.txtGroupName = (TextView) convertView
                        .findViewById(R.id.txtGroupName);
                viewHolder.txtScore = (TextView) convertView
                        .findViewById(R.id.txtScore);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 显示组头像
            int width = 500;
            // The image URL is resolved against the current mission id, so missionInfo must be
            // set.
            String picUrl = entity.getGroupBackground();
            picUrl = MissionManager.getResourceUrl(picUrl, missionInfo.getMiId());
            // The rank below is the entity's index in the sorted list plus one, so the first group
            // shows 1.
            ImageUtil.displayRoundImage(picUrl, viewHolder.imgHead, width);

            // 排名
            viewHolder.txtOrder
                    .setText(String.valueOf(lstMatchGroup.indexOf(entity) + 1));
            viewHolder.txtGroupName.setText(entity.getGroupName());
            viewHolder.txtScore.setText(String.valueOf(entity.getScore()));

            // 自己所属组的背景不同
            if (currentGroup.getGroupId().equals(entity.getGroupId())) {
                // Both branches set a background because a recycled row may still carry the
                // highlight from another group.
                convertView.setBackgroundResource(R.color.board_bg);
            } else {
                convertView.setBackgroundResource(R.color.white_bg);
            }

            return convertView;
        }

    }

    /**
     * Keeps one row's views in that row's tag so a recycled row can skip the lookups.
     */
    public static class ViewHolder {
        public ImageView imgHead;
        public TextView txtOrder;
        public TextView txtGroupName;
        public TextView txtScore;
    }
}
