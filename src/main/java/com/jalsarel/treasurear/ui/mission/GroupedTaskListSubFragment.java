/*
 * Shows a mission's tasks in a pull-to-refresh list and marks each row with who holds the task and
 * whether it is still locked. setMissionInfo and setMatchStat must be called before the view is
 * created, because refreshTaskList reads missionInfo and matchStat with no null checks and runs
 * from onCreateView. refreshTaskList loads the task list from MissionManager once, then asks the
 * server for per-task stats with CmdGetTaskStat and redraws the list when they arrive.
 * TaskListAdapter joins each task to its stat by task id. Tapping a row checks the prerequisite
 * tasks with MissionManager.isTaskFinished and opens GroupedTaskInfoActivity with the mission,
 * task and match stat as JSON.
 */
package com.jalsarel.treasurear.ui.mission;

import android.content.Context;
import android.content.Intent;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.GroupManager;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdGetTaskStat;
import com.jalsarel.webserverar.matchgroup.MatchGroup;
import com.jalsarel.webserverar.matchgroup.TaskStat;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.TaskInfo;
import com.jalsarel.webserverar.types.GenderType;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GroupedTaskListSubFragment extends Fragment {

    private MissionInfo missionInfo;
    /**
     * Rows shown by the adapter. It is filled only while empty, so a refresh keeps the same random
     * task order instead of drawing a new one. setMissionInfo clears it so the next refresh loads
     * the new mission's tasks.
     */
    private List<TaskInfo> lstTaskInfo = new ArrayList<TaskInfo>();
    private TaskListAdapter adapter;
    private RelativeLayout loContainer;
    private PullToRefreshListView listView;
    /**
     * Created when the fragment is built and used only to post onRefreshComplete after a response.
     */
    private Handler handler = new Handler();
    /**
     * Replaced as a whole on each successful response. A task with no matching stat is drawn as
     * unoccupied.
     */
    private List<TaskStat> lstTaskStat = new ArrayList<TaskStat>();

    private MatchStat matchStat;
    /**
     * The current user's group for this match. getView compares its id with each stat's group id
     * to choose friend or enemy stars, so it must be non-null once any stat has a level above 0.
     */
    private MatchGroup currentGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.grouped_task_list, container, false);

        adapter = new TaskListAdapter(getContext());
        loContainer = (RelativeLayout) contentView.findViewById(R.id.loContainer);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // 设置下拉刷新的模式(PULL_FROM_START)
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置刷新监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 重新刷新列表
                refreshTaskList(true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The boolean is passed through, but refreshTaskList does the same fetch whatever
                // its value.
                refreshTaskList(false);
            }

        });

        // First load. onResume runs after onCreateView and sends a second stats request when the
        // fragment first appears.
        refreshTaskList(false);
        return contentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // show and hide transactions do not call onResume, so this refresh keeps the stats current
        // when a hidden fragment is shown again.
        if(!hidden) {
            // 如果 Fragment 处于显示状态
            refreshTaskList(false);
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, for example on return from GroupedTaskInfoActivity, so finished
        // tasks and new holders appear.
        refreshTaskList(false);
        super.onResume();
    }

    public void setMissionInfo(MissionInfo mi) {
        missionInfo = mi;
        lstTaskInfo.clear();
    }

    public void setMatchStat(MatchStat ms) {
        matchStat = ms;
        // Needs a logged-in user, because getUserInfo() is dereferenced at once. The group is
        // found from the mission id, the version and the user's phone.
        currentGroup = GroupManager.getMatchGroup(ms.getMsMiId(), ms.getMsMiVersion(),
                                                  TreasureApplication.getInstance().getUserInfo().getUiPhone());
    }

    private void refreshTaskList(boolean isRefresh) {

        // If MissionManager returns an empty list, every later refresh tries the load again.
        if(lstTaskInfo.size() == 0) {
            lstTaskInfo = MissionManager.getRandomTasksByMissionId(missionInfo.getMiId());
        }

        final CmdGetTaskStat cmdGetTaskStat = new CmdGetTaskStat();
        // The request's mission id and version come from matchStat, not missionInfo; the version
        // is sent as a string.
        cmdGetTaskStat.getParams().put("MISSION_ID", matchStat.getMsMiId());
        cmdGetTaskStat.getParams().put("VERSION", matchStat.getMsMiVersion().toString());

        TreasureHttpClient.get(cmdGetTaskStat, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // 更新任务状态
                    lstTaskStat = cmdGetTaskStat.parseResult(JSonUtil.parseJSonResultList(responseBody));
                    // Redraws every visible row, and each row runs the task-to-stat join in
                    // getView again with the new list.
                    adapter.notifyDataSetChanged();
                    // Stopping the refresh indicator is posted to the handler's queue, so it runs
                    // in a later pass than the notify call above.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                }
                catch (BusinessException ex) {
                    // On a business error the previous lstTaskStat stays in place; only the
                    // refresh indicator stops.
                    ExceptionManager.handlerException(ex);
                    listView.onRefreshComplete();
                }
                catch (JSONException e) {
                    // On a JSON parse error nothing is shown; the old stats stay and the indicator
                    // stops.
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network failure only the indicator stops; the rows keep their last stats.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * 任务详情页面
     */
    private void showTaskInfoActivity(MissionInfo mi, TaskInfo ti) {
        // One Gson instance serializes all three objects, so their dates share this pattern: local
        // time with a literal T and no zone.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        String mInfo = gson.toJson(mi);
        String tInfo = gson.toJson(ti);
        String mStat = gson.toJson(matchStat);

        // getContext() is used here, so the fragment must be attached when a row is tapped.
        Intent intent = new Intent(getContext(), GroupedTaskInfoActivity.class);
        intent.putExtra(GroupedTaskInfoActivity.MISSION_INFO, mInfo);
        intent.putExtra(GroupedTaskInfoActivity.TASK_INFO, tInfo);
        intent.putExtra(GroupedTaskInfoActivity.MATCH_STAT, mStat);

        getContext().startActivity(intent);
    }

    /**
     * Caches a row's child views. It is stored as the row's tag, so a recycled row skips the
     * findViewById calls.
     */
    public static class ViewHolder {

        public ImageView imgTask;

        public ImageView imgStat;

        public RelativeLayout loOwner;

        public RelativeLayout loTaskItem;

        public RelativeLayout loLock;

        public ImageView imgHead;

        public ImageView imgGender;

        public TextView txtUserName;

        public TextView txtGroupName;
    }

    /**
     * 任务列表适配器
     */
    public class TaskListAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private Context mContext = null;
        /**
         * Reassigned on every getView call and used only during that call. The click listener
         * reads its task from the view tag instead, because this field changes as other rows bind.
         */
        TaskInfo entity = null;

        public TaskListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lstTaskInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return lstTaskInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the item id, so ids change if lstTaskInfo is reloaded in a
            // different order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            entity = lstTaskInfo.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.grouped_task_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imgTask = (ImageView) convertView.findViewById(R.id.imgTask);
                viewHolder.imgStat = (ImageView) convertView.findViewById(R.id.imgStat);
                viewHolder.loOwner = (RelativeLayout) convertView.findViewById(R.id.loOwner);
                viewHolder.loTaskItem = (RelativeLayout) convertView.findViewById(R.id.loTaskItem);
                viewHolder.loLock = (RelativeLayout) convertView.findViewById(R.id.loLock);
                viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
                viewHolder.imgGender = (ImageView) convertView.findViewById(R.id.imgGender);
                viewHolder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
                viewHolder.txtGroupName = (TextView) convertView.findViewById(R.id.txtGroupName);

                // The listener is set once, when the row view is inflated. Recycled rows reuse it,
                // and the task it acts on comes from loTaskItem's tag, which is set again each
                // time the row is bound.
                viewHolder.loTaskItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no logged-in user the tap does nothing.
                        if(TreasureApplication.getInstance().getUserInfo() != null) {
                            TaskInfo ti = (TaskInfo) view.getTag();

                            // TiPreIndex holds the prerequisite task ids. Null or empty means
                            // none, and several ids are colon-separated; for example "3:5" splits
                            // into "3" and "5".
                            if (ti.getTiPreIndex() == null || "".equals(ti.getTiPreIndex())) {
                                // 当前任务没有前置任务
                                showTaskInfoActivity(missionInfo, ti);
                            } else {
                                if (ti.getTiPreIndex().contains(":")) {
                                    // 当前任务前置任务有多个
                                    boolean isAllFinished = true;
                                    String[] preTasks = ti.getTiPreIndex().split(":");

                                    // Stops at the first unfinished prerequisite and shows one
                                    // toast naming it. If that id is not in lstTaskInfo, the name
                                    // in the message is an empty string.
                                    for (String preTaskId : preTasks) {
                                        if(!MissionManager.isTaskFinished(missionInfo.getMiId(), preTaskId, missionInfo.getMiVersion(),
                                                TreasureApplication.getInstance().getUserInfo().getUiPhone())) {
                                            isAllFinished = false;
                                            String preTaskName = "";
                                            for(TaskInfo taskInfo : lstTaskInfo) {
                                                if(taskInfo.getTiId().equals(preTaskId)) {
                                                    preTaskName = taskInfo.getTiName();
                                                    break;
                                                }
                                            }
                                            ToastUtils.show(getActivity(),getResources().getString(R.string.unlockTask,preTaskName));
                                            break;
                                        }
                                    }

                                    if(isAllFinished) {
                                        // 当前任务前置任务已全部完成，可以进行任务
                                        showTaskInfoActivity(missionInfo, ti);
                                    }
                                } else {
                                    // Single-prerequisite case: the whole TiPreIndex string is the
                                    // task id to check.
                                    if (!MissionManager.isTaskFinished(missionInfo.getMiId(), ti.getTiPreIndex(), missionInfo.getMiVersion(),
                                            TreasureApplication.getInstance().getUserInfo().getUiPhone())) {
                                        // 当前任务的前置任务没有完全完成，不能进行任务
                                        String preTaskName = "";
                                        for(TaskInfo taskInfo : lstTaskInfo) {
                                            if(taskInfo.getTiId().equals(ti.getTiPreIndex())) {
                                                preTaskName = taskInfo.getTiName();
                                                break;
                                            }
                                        }
                                        ToastUtils.show(getActivity(),getResources().getString(R.string.unlockTask,preTaskName));
                                    } else {
                                        // 当前任务的前置任务已完成，可以进行任务
                                        showTaskInfoActivity(missionInfo, ti);
                                    }
                                }
                            }
                        }
                    }
                });

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 显示任务相关信息
            boolean isDisplayOwn = false;
            // isInTaskStat records whether any stat matched this task. isDisplayOwn records
            // whether the owner panel should show, so the lock logic below can restore it after
            // deciding the lock state.
            boolean isInTaskStat = false;
            // A linear scan for every row. If several stats share this task id, the last one wins,
            // because each match writes the views again.
            for(TaskStat taskStat : lstTaskStat) {
                if(entity.getTiId().equals(taskStat.getTaskId())) {
                    isInTaskStat = true;
                    // Level 0 means nobody holds the task. Levels 1 to 3 pick a one-, two- or
                    // three-star drawable further below.
                    if (taskStat.getLevel() == 0) {
                        // 无人占领
                        viewHolder.loOwner.setVisibility(View.GONE);
                        viewHolder.imgStat.setBackgroundResource(R.drawable.middle);
                        isDisplayOwn = false;
                    } else {
                        // 显示占领者信息
                        isDisplayOwn = true;
                        viewHolder.loOwner.setVisibility(View.VISIBLE);
                        viewHolder.txtUserName.setText(taskStat.getOwnerName());
                        viewHolder.txtGroupName.setText(taskStat.getGroupName());

                        // A non-empty owner URL is treated as a path under the server URL; for
                        // example "img/a.png" becomes serverUrl + "/img/a.png".
                        if (taskStat.getOwnerUrl() != null && !"".equals(taskStat.getOwnerUrl())) {
                            // 小头像
                            String strHeadImg = TreasureApplication.getInstance().getServerUrl() +
                                    "/" + taskStat.getOwnerUrl();
                            ImageUtil.displayRoundImage(strHeadImg, viewHolder.imgHead, 500);
                        } else {
                            // 默认头像
                            ImageUtil.displayRoundImage("drawable://" + R.drawable.default_head,
                                    viewHolder.imgHead, 500);
                        }

                        // UNKNOWN hides the gender icon. The VISIBLE branch sets an image only for
                        // MALE or FEMALE.
                        if (taskStat.getOwnerGender() == GenderType.UNKNOWN) {
                            // 隐藏性别
                            viewHolder.imgGender.setVisibility(View.GONE);
                        } else {
                            // 显示性别
                            viewHolder.imgGender.setVisibility(View.VISIBLE);
                            if (taskStat.getOwnerGender() == GenderType.MALE) {
                                viewHolder.imgGender.setImageResource(R.drawable.icon_male);
                            } else if (taskStat.getOwnerGender() == GenderType.FEMALE) {
                                viewHolder.imgGender.setImageResource(R.drawable.icon_female);
                            }
                        }

                        // Same group as the user gives friend stars, any other group gives enemy
                        // stars; for example level 2 held by the user's own group shows
                        // friend_star2.
                        if(currentGroup.getGroupId().equals(taskStat.getGroupId())) {
                            //占领者为友军
                            if (taskStat.getLevel() == 1) {
                                viewHolder.imgStat.setBackgroundResource(R.drawable.friend_star1);
                            } else if (taskStat.getLevel() == 2) {
                                viewHolder.imgStat.setBackgroundResource(R.drawable.friend_star2);
                            } else if (taskStat.getLevel() == 3) {
                                viewHolder.imgStat.setBackgroundResource(R.drawable.friend_star3);
                            }
                        } else {
                            //占领者为敌军
                            if (taskStat.getLevel() == 1) {
                                viewHolder.imgStat.setBackgroundResource(R.drawable.enemy_star1);
                            } else if (taskStat.getLevel() == 2) {
                                viewHolder.imgStat.setBackgroundResource(R.drawable.enemy_star2);
                            } else if (taskStat.getLevel() == 3) {
                                viewHolder.imgStat.setBackgroundResource(R.drawable.enemy_star3);
                            }
                        }
                    }
                }
            }

            // Lets the shared click listener find the task bound to this row now, not the one
            // bound when the row was created.
            viewHolder.loTaskItem.setTag(entity);//View添加索引值

            String imgUrl = entity.getTiDisplayImgUrl();
            // 如果包含分号，取分号前的图片
            if (imgUrl.contains(";")) {
                imgUrl = imgUrl.split(";")[0];
            }

            // 是否是已经完成的
            if (MissionManager.isTaskFinished(missionInfo.getMiId(), entity.getTiId(), missionInfo.getMiVersion(),
                    TreasureApplication.getInstance().getUserInfo().getUiPhone())) {
                // 已经完成
                viewHolder.loLock.setVisibility(View.GONE);
                // A finished task is never drawn locked, whatever its prerequisites. The owner
                // panel comes back only if a matching stat had a level above 0.
                viewHolder.imgStat.setVisibility(View.VISIBLE);
                viewHolder.loOwner.setVisibility(isDisplayOwn ? View.VISIBLE : View.GONE);
            } else {
                if (entity.getTiPreIndex() == null || "".equals(entity.getTiPreIndex())) {
                    // 没有前置任务
                    viewHolder.loLock.setVisibility(View.GONE);
                    viewHolder.imgStat.setVisibility(View.VISIBLE);
                    viewHolder.loOwner.setVisibility(isDisplayOwn ? View.VISIBLE : View.GONE);
                } else {
                    // Splits TiPreIndex the same way as the click handler. Keep the two in step,
                    // or a row could look unlocked yet refuse to open, or the other way round.
                    if (entity.getTiPreIndex().contains(":")) {
                        // 有多个前置任务
                        boolean isAllFinished = true;
                        String[] preTasks = entity.getTiPreIndex().split(":");

                        for (String preTaskId : preTasks) {
                            if(!MissionManager.isTaskFinished(missionInfo.getMiId(), preTaskId, missionInfo.getMiVersion(),
                                    TreasureApplication.getInstance().getUserInfo().getUiPhone())) {
                                // 有一个前置任务未完成，未解锁
                                viewHolder.loLock.setVisibility(View.VISIBLE);
                                // A locked row hides the stars and the owner panel even when a
                                // stat says someone holds the task.
                                viewHolder.imgStat.setVisibility(View.GONE);
                                viewHolder.loOwner.setVisibility(View.GONE);
                                isAllFinished = false;
                                break;
                            }
                        }

                        if(isAllFinished) {
                            // 已解锁任务
                            viewHolder.loLock.setVisibility(View.GONE);
                            viewHolder.imgStat.setVisibility(View.VISIBLE);
                            viewHolder.loOwner.setVisibility(isDisplayOwn ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        // 有一个前置任务
                        if (MissionManager.isTaskFinished(missionInfo.getMiId(), entity.getTiPreIndex(), missionInfo.getMiVersion(),
                                TreasureApplication.getInstance().getUserInfo().getUiPhone())) {
                            // 前置任务已完成，解锁当前任务
                            viewHolder.loLock.setVisibility(View.GONE);
                            viewHolder.imgStat.setVisibility(View.VISIBLE);
                            viewHolder.loOwner.setVisibility(isDisplayOwn ? View.VISIBLE : View.GONE);
                        } else {
                            // 前置任务未完成，不能进行当前任务
                            viewHolder.loLock.setVisibility(View.VISIBLE);
                            viewHolder.imgStat.setVisibility(View.GONE);
                            viewHolder.loOwner.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // A recycled row may still show the previous task's owner and star. Resetting both
            // here makes rows with no stat look unoccupied. imgStat visibility still follows the
            // lock logic above.
            if(!isInTaskStat) {
                // 未被占领
                viewHolder.loOwner.setVisibility(View.GONE);
                viewHolder.imgStat.setBackgroundResource(R.drawable.middle);
            }

            //设置图片
            ImageUtil.displayImage(MissionManager.getResourceUrl(imgUrl, missionInfo.getMiId()), viewHolder.imgTask);
            // The first image name is resolved to a full address by MissionManager.getResourceUrl
            // using the mission id, and shown in imgTask before the row is returned.
            return convertView;
        }
    }
}
