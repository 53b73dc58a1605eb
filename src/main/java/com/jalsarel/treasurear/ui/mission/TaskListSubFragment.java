/*
 * Shows a mission's tasks as a pull-to-refresh list and decides which tasks the signed-in user may
 * open. `setMissionInfo` stores the mission and loads its tasks through `refreshTaskList`, which
 * replaces `lstTaskInfo` and notifies the adapter. The inner adapter reads `lstTaskInfo` and
 * `missionInfo` from the fragment on every call. Its `getView` picks each row's timeline image
 * from whether the task is finished, unlocked or locked. Its click listener reads the row's task
 * from the view tag and checks the same prerequisites before starting `TaskInfoActivity`. A
 * prerequisite string holds one task id, or several ids joined by ':', and each id is checked with
 * `MissionManager.isTaskFinished` for the mission id, mission version and user phone.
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
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.ui.setting.LoginActivity;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.TaskInfo;
import com.jalsarel.webserverar.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskListSubFragment extends Fragment {
    /**
     * Null until `setMissionInfo` is called; `refreshTaskList`, `getView` and the click listener
     * all dereference it.
     */
    private MissionInfo missionInfo;
    /**
     * Replaced as a whole on each refresh, not edited in place. Row order matters, because the
     * last position gets the "end" timeline images.
     */
    private List<TaskInfo> lstTaskInfo = new ArrayList<TaskInfo>();
    private PullToRefreshListView listView;
    private TaskListAdapter adapter;
    /**
     * Created with the looper of the thread that builds the fragment; it is used only to defer
     * `onRefreshComplete`.
     */
    private Handler handler = new Handler();

    public TaskListSubFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_list, container, false);

        // The adapter is created here, so `setMissionInfo`, which calls `refreshTaskList` and
        // through it `adapter.notifyDataSetChanged`, needs `onCreateView` to have run first.
        adapter = new TaskListAdapter(this.getContext());

        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Only pulling from the top is enabled, so the pull-down callback is the one the user
        // triggers. The pull-up handler exists because `OnRefreshListener2` requires both.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshTaskList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshTaskList(false);
            }
        });
        return view;
    }

    /**
     * Loads the mission's tasks from `MissionManager` by mission id, swaps them into `lstTaskInfo`
     * and tells the adapter to rebind. The argument does not change what is loaded.
     */
    private void refreshTaskList(boolean pullUpRefresh) {
        lstTaskInfo = MissionManager.getRandomTasksByMissionId(missionInfo.getMiId());
        adapter.notifyDataSetChanged();

        // `onRefreshComplete` is posted to run as a later message on the handler's thread, instead
        // of inside the refresh callback that started this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Caches one row's subviews and is stored as the row view's tag, so a recycled row skips the
     * `findViewById` lookups.
     */
    public static class ViewHolder {
        public TextView txtTaskName;
        public TextView txtTaskDesc;
        public ImageView imgTask;
        public ImageView imgTimeLine;
        public RelativeLayout loTaskItem;
    }


    /**
     * A non-static inner class, so each call reads the fragment's current `lstTaskInfo` and
     * `missionInfo`. A list swapped in by `refreshTaskList` is therefore seen after
     * `notifyDataSetChanged`.
     */
    public class TaskListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * Holds the task for the row being bound and is overwritten on every `getView` call; the
         * click listener does not read it.
         */
        TaskInfo entity;

        public TaskListAdapter(Context context) {
            mContext = context;
            this.mInflater = LayoutInflater.from(context);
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
            // The id is just the row position, so it identifies a row only until the list is
            // reloaded.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            entity = lstTaskInfo.get(position);
            // With no user signed in, no task counts as finished.
            UserInfo user = TreasureApplication.getInstance().getUserInfo();
            final String uiPhone = user == null ? null : user.getUiPhone();

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.task_item, null);
                viewHolder = new ViewHolder();
                viewHolder.txtTaskName = (TextView) convertView.findViewById(R.id.txtTaskName);
                viewHolder.txtTaskDesc = (TextView) convertView.findViewById(R.id.txtTaskDesc);
                viewHolder.imgTask = (ImageView) convertView.findViewById(R.id.imgTask);
                viewHolder.imgTimeLine = (ImageView) convertView.findViewById(R.id.imgTimeLine);
                viewHolder.loTaskItem = (RelativeLayout) convertView.findViewById(R.id.loTaskItem);
                // Attached once, when a row is first inflated. Because rows are recycled, it reads
                // the task from `v.getTag()`, which each bind resets, rather than capturing
                // `position` or `entity`; a tap therefore acts on the task the row currently
                // shows.
                viewHolder.loTaskItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TreasureApplication.getInstance().getUserInfo() == null) {
                            showLoginActivity();
                        } else {
                            final TaskInfo taskInfo = (TaskInfo) v.getTag();

                            //check for pre-requisite task
                            if (taskInfo.getTiPreIndex() == null || "".equals(taskInfo.getTiPreIndex())) {
                                showTaskInfoActivity(missionInfo, taskInfo);
                            } else {
                                //has pre-requisite
                                if (taskInfo.getTiPreIndex().contains(":")) {
                                    //several pre-requisites, all must be finished
                                    String[] arrayPreTaskId = taskInfo.getTiPreIndex().split(":");
                                    // Reassigned for each id, and the loop returns at the first
                                    // unfinished one, so reaching the check below means every id
                                    // was finished. Example: "3:5" splits into ["3", "5"]; if 3 is
                                    // finished and 5 is not, the toast names task 5 and nothing
                                    // opens.
                                    boolean isQualified = true;
                                    for (String preTaskId : arrayPreTaskId) {
                                        isQualified = MissionManager.isTaskFinished(missionInfo.getMiId(), preTaskId, missionInfo.getMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone());
                                        if (!isQualified) {
                                            // Stays empty when no task in the loaded list has that
                                            // id; the toast is then shown with an empty name.
                                            String preTaskName = "";
                                            for (TaskInfo tInfo : lstTaskInfo) {
                                                if (tInfo.getTiId().equals(preTaskId)) {
                                                    preTaskName = tInfo.getTiName();
                                                    break;
                                                }
                                            }
                                            ToastUtils.show(getActivity(), getResources().getString(R.string.unlockTask, preTaskName));
                                            return;
                                        }
                                    }

                                    if (isQualified) {
                                        showTaskInfoActivity(missionInfo, taskInfo);
                                    }
                                } else {
                                    //check for single
                                    if (!MissionManager.isTaskFinished(missionInfo.getMiId(), taskInfo.getTiPreIndex(), missionInfo.getMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone())) {
                                        // Same name lookup as the multi-prerequisite case, using
                                        // the whole prerequisite string as the single id.
                                        String preTaskName = "";
                                        for (TaskInfo tInfo : lstTaskInfo) {
                                            if (tInfo.getTiId().equals(taskInfo.getTiPreIndex())) {
                                                preTaskName = tInfo.getTiName();
                                                break;
                                            }
                                        }
                                        ToastUtils.show(getActivity(), getResources().getString(R.string.unlockTask, preTaskName));
                                    } else {
                                        showTaskInfoActivity(missionInfo, taskInfo);
                                    }
                                }
                            }
                        }
                    }
                });
                // The row view's tag holds the `ViewHolder`, while `loTaskItem`'s tag holds the
                // bound `TaskInfo`; these are two separate tags.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.txtTaskName.setText(entity.getTiName());
            viewHolder.txtTaskDesc.setText(entity.getTiDesc());
            // Set on every bind, including recycled rows, so the shared click listener always sees
            // this row's task.
            viewHolder.loTaskItem.setTag(entity);

            // Only the first of several ';'-separated image URLs is shown; for example
            // "a.png;b.png" yields "a.png", and a value without ';' is used whole.
            String url = entity.getTiDisplayImgUrl();
            if (url.contains(";")) {
                url = url.split(";")[0];
            }

            //if finished, change timeline
            if (MissionManager.isTaskFinished(missionInfo.getMiId(), entity.getTiId(), missionInfo.getMiVersion(), uiPhone)) {
                // A finished task gets the plain timeline image, or its end variant when the row
                // is the last position (size - 1).
                if (position == lstTaskInfo.size() - 1) {
                    viewHolder.imgTimeLine.setImageResource(R.drawable.timeline_end);
                } else {
                    viewHolder.imgTimeLine.setImageResource(R.drawable.timeline);
                }
            } else {
                //last item uses the end variants of the timeline
                if (position == lstTaskInfo.size() - 1) {

                    // Null and "" count as "no prerequisite" when drawing the row, as on a click.
                    if (entity.getTiPreIndex() != null && !"".equals(entity.getTiPreIndex())) {
                        // With several prerequisites, the first unfinished id sets the locked
                        // image and stops the loop. Only when all are finished does the row get
                        // the grey (unlocked) image.
                        if (entity.getTiPreIndex().contains(":")) {
                            //several pre-requisites, all must be finished
                            String[] arrayPreTaskId = entity.getTiPreIndex().split(":");
                            boolean isQualified = true;
                            for (String preTaskId : arrayPreTaskId) {
                                if (!MissionManager.isTaskFinished(missionInfo.getMiId(), preTaskId, missionInfo.getMiVersion(), uiPhone)) {
                                    isQualified = false;
                                    viewHolder.imgTimeLine.setImageResource(R.drawable.timeline_lock_end);
                                    break;
                                }
                            }

                            if (isQualified) {
                                viewHolder.imgTimeLine.setImageResource(R.drawable.timeline_grey_end);
                            }
                        } else {
                            //check for single
                            if (MissionManager.isTaskFinished(missionInfo.getMiId(), entity.getTiPreIndex(), missionInfo.getMiVersion(), uiPhone)) {
                                viewHolder.imgTimeLine.setImageResource(R.drawable.timeline_grey_end);
                            } else {
                                viewHolder.imgTimeLine.setImageResource(R.drawable.timeline_lock_end);
                            }
                        }
                    } else {
                        // A last task with no prerequisite is unlocked and gets the grey end
                        // image.
                        viewHolder.imgTimeLine.setImageResource(R.drawable.timeline_grey_end);
                    }
                } else {
                    // The same locked / unlocked decision as above, using the non-end timeline
                    // images for rows that are not last.
                    if (entity.getTiPreIndex() != null && !"".equals(entity.getTiPreIndex())) {
                        //check for pre-requisite
                        if (entity.getTiPreIndex().contains(":")) {
                            //several pre-requisites, all must be finished
                            String[] arrayPreTaskId = entity.getTiPreIndex().split(":");
                            boolean isQualified = true;
                            for (String preTaskId : arrayPreTaskId) {
                                if (!MissionManager.isTaskFinished(missionInfo.getMiId(), preTaskId, missionInfo.getMiVersion(), uiPhone)) {
                                    isQualified = false;
                                    viewHolder.imgTimeLine.setImageResource(R.drawable.timeline_lock);
                                    break;
                                }
                            }

                            if (isQualified) {
                                viewHolder.imgTimeLine.setImageResource(R.drawable.timeline_grey);
                            }
                        } else {
                            //check for single
                            if (MissionManager.isTaskFinished(missionInfo.getMiId(), entity.getTiPreIndex(), missionInfo.getMiVersion(), uiPhone)) {
                                viewHolder.imgTimeLine.setImageResource(R.drawable.timeline_grey);
                            } else {
                                viewHolder.imgTimeLine.setImageResource(R.drawable.timeline_lock);
                            }
                        }
                    } else {
                        viewHolder.imgTimeLine.setImageResource(R.drawable.timeline_grey);
                    }
                }
            }

            // Runs on every bind, so a recycled row never keeps the previous task's image. The URL
            // is resolved against the mission id first.
            ImageUtil.displayImage(MissionManager.getResourceUrl(url, missionInfo.getMiId()), viewHolder.imgTask);
            return convertView;
        }
    }

    /**
     * Reached only from a row tap while no user is signed in.
     */
    private void showLoginActivity() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        getContext().startActivity(intent);
    }

    private void showTaskInfoActivity(MissionInfo missionInfo, TaskInfo taskInfo) {
        // Both objects go into the Intent as JSON strings, with `Date` fields written in the given
        // pattern. The `missionInfo` parameter shadows the field of the same name.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create();
        String mInfo = gson.toJson(missionInfo);
        String tInfo = gson.toJson(taskInfo);

        Intent intent = new Intent(getContext(), TaskInfoActivity.class);
        intent.putExtra(TaskInfoActivity.MISSION_INFO, mInfo);
        intent.putExtra(TaskInfoActivity.TASK_INFO, tInfo);

        getContext().startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Storing the mission also reloads the list immediately, so each call shows a fresh task list
     * for that mission.
     */
    public void setMissionInfo(MissionInfo missionInfo) {
        this.missionInfo = missionInfo;
        refreshTaskList(true);
    }
}
