package com.jalsarel.treasurear.ui.mission;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.IntentFilterUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.TaskInfo;
import com.jalsarel.webserverar.types.BooleanType;
import com.jalsarel.webserverar.types.MatchStatType;
import com.jalsarel.webserverar.util.DateTimeUtil;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main view of a mission, containing list of task and leader board
 */
public class TaskNavFragment extends Fragment {
    public static String SWITCH_TYPE = "SWITCH_TYPE";
    public static String MISSION_INFO = "MISSION_INFO";
    public static String MATCH_INFO = "MATCH_INFO";
    public static boolean needRefresh = false;

    private TaskListSubFragment taskListSubFragment;
    private LeaderBoardSubFragment leaderBoardSubFragment;

    private RelativeLayout loTaskList, loLeaderBoard;
    private View lineTaskList, lineLeaderBoard;
    private TextView txtTaskList, txtLeaderBoard, txtTimer, txtDesc, txtLocation;
    private ImageView imgLocation, imgTask;
    private LinearLayout navBar;
    private FrameLayout content;
    private int currentIndex;
    private MissionInfo missionInfo;
    private MatchStat matchStat;
    private List<TaskInfo> lstTaskInfo;

    // Timer for calculating elapsed time
    private Timer timer;
    private Handler handler = new Handler();

    // get fragment manager
    private FragmentManager fManager;

    public TaskNavFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_nav, container, false);

        loTaskList = (RelativeLayout) view.findViewById(R.id.loTaskList);
        loLeaderBoard = (RelativeLayout) view.findViewById(R.id.loLeaderBoard);

        lineTaskList = view.findViewById(R.id.lineTaskList);
        lineLeaderBoard = view.findViewById(R.id.lineLeaderBoard);

        txtTaskList = (TextView) view.findViewById(R.id.txtTaskList);
        txtLeaderBoard = (TextView) view.findViewById(R.id.txtLeaderBoard);

        txtLocation = (TextView) view.findViewById(R.id.txtLocation);
        imgLocation = (ImageView) view.findViewById(R.id.imgLocation);
        imgTask = (ImageView) view.findViewById(R.id.imgTask);
        txtDesc = (TextView) view.findViewById(R.id.txtDesc);

        txtTimer = (TextView) view.findViewById(R.id.txtTimer);
        navBar = (LinearLayout) view.findViewById(R.id.navBar);

        //add nav button click event
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.loTaskList:
                        setChoiceItem(0);
                        break;
                    case R.id.loLeaderBoard:
                        setChoiceItem(1);
                        break;
                    default:
                        break;
                }
            }
        };
        loTaskList.setOnClickListener(onClickListener);
        loLeaderBoard.setOnClickListener(onClickListener);

        // get fragment manager
        fManager = getChildFragmentManager();

        // set display on initialization
        setChoiceItem(0);

        return view;
    }

    /**
     * switch sub-view
     *
     * @param index 0 for the task list, 1 for the leader board
     */
    public void setChoiceItem(int index) {
        // Steps: reset both tab styles, hide every added sub-fragment, then highlight and add or
        // show the chosen one.
        currentIndex = index;

        FragmentTransaction fTransaction = fManager.beginTransaction();

        clearChoice();
        hideFragments(fTransaction);
        switch (index) {
            case 0:
                lineTaskList.setVisibility(View.VISIBLE);
                txtTaskList.setTextColor(getResources().getColor(R.color.content_text));
                if (taskListSubFragment == null) {
                    taskListSubFragment = new TaskListSubFragment();
                    // Each sub-fragment is added once. Later switches only hide and show it, so
                    // its views and state are kept.
                    fTransaction.add(R.id.content, taskListSubFragment);
                } else {
                    fTransaction.show(taskListSubFragment);
                }
                break;

            case 1:
                lineLeaderBoard.setVisibility(View.VISIBLE);
                txtLeaderBoard.setTextColor(getResources().getColor(R.color.content_text));
                if (leaderBoardSubFragment == null) {
                    leaderBoardSubFragment = new LeaderBoardSubFragment();
                    fTransaction.add(R.id.content, leaderBoardSubFragment);
                } else {
                    fTransaction.show(leaderBoardSubFragment);
                }
                // The leader board gets fresh tasks and mission info on every switch to it. So
                // missionInfo must be set before index 1 is chosen.
                leaderBoardSubFragment.setTaskInfo(MissionManager.getTasksByMissionId(missionInfo.getMiId()));
                leaderBoardSubFragment.setMissionInfo(missionInfo);
                break;
            default:
                break;
        }
        // Applied at once, so that the leader board's view is there before the reply that
        // setMissionInfo asked for.
        fTransaction.commitNow(); // remember to commit
    }

    /**
     * hide all fragment
     *
     * @param fTransaction transaction to add the hide operations to
     */
    private void hideFragments(FragmentTransaction fTransaction) {
        if (taskListSubFragment != null) {
            fTransaction.hide(taskListSubFragment);
        }
        if (leaderBoardSubFragment != null) {
            fTransaction.hide(leaderBoardSubFragment);
        }
    }

    /**
     * set all the icon to off mode
     */
    private void clearChoice() {
        lineTaskList.setVisibility(View.GONE);
        lineLeaderBoard.setVisibility(View.GONE);

        txtTaskList.setTextColor(getResources().getColor(R.color.disabled_text));
        txtLeaderBoard.setTextColor(getResources().getColor(R.color.disabled_text));
    }

    @Override
    public void onPause() {
        super.onPause();
        //stop elapsed time timer
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        //if not login, then login fragment
        if (TreasureApplication.getInstance().getUserInfo() == null) {
            // Asks the receiver of this action to swap this screen for the login fragment. The
            // true extra selects the login side.
            Intent msgIntent = new Intent(IntentFilterUtil.SWITCH_MISSION_TASK);
            msgIntent.putExtra(TaskNavFragment.SWITCH_TYPE, true); //true means change to login fm
            TreasureApplication.getInstance().sendBroadcast(msgIntent);
        } else {
            // Needs updateMissionInfo(MissionInfo) and updateMatchStat to have been called before
            // the fragment resumes.
            updateMissionInfo();
            //resume elapsed time timer
            startTimer();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, it reloads mission data, restarts the timer and
        // goes back to the task list tab.
        if (!hidden) {

            updateMissionInfo();
            //resume elapsed time timer
            startTimer();

            //reset nav to index 0 so that load new data
            setChoiceItem(0);
        } else {
            //stop elapsed time timer
            stopTimer();
        }
    }

    private void updateMissionInfo() {
        //load static mission ui elements
        if (missionInfo.getMiLocationVerify().intValue() == BooleanType.TRUE) {
            txtLocation.setVisibility(View.VISIBLE);
            imgLocation.setVisibility(View.VISIBLE);
            txtLocation.setText(missionInfo.getMiLocationDesc());
        } else {
            txtLocation.setVisibility(View.GONE);
            imgLocation.setVisibility(View.GONE);
        }
        txtDesc.setText(missionInfo.getMiDesc());
        ImageUtil.displayImage(missionInfo.getMiImageUrl(), imgTask);

        //load list of task
        taskListSubFragment.setMissionInfo(missionInfo);

        //hide the nav bar for free matches
        if (matchStat.getMsType().intValue() == MatchStatType.FREE) {
            navBar.setVisibility(View.GONE);
        } else {
            navBar.setVisibility(View.VISIBLE);
        }
    }

    public void updateMissionInfo(MissionInfo missionInfo) {
        this.missionInfo = missionInfo;
    }

    public void updateMatchStat(MatchStat matchStat) {
        this.matchStat = matchStat;
    }

    //stop elapsed time timer
    private void stopTimer() {
        // Only non-free matches ever create a timer, so free matches have nothing to cancel. A
        // fragment that never resumed with a user has none either.
        if (matchStat.getMsType().intValue() != MatchStatType.FREE && timer != null) {
            timer.cancel();
        }
    }

    //resume elapsed time timer
    private void startTimer() {
        if (matchStat.getMsType().intValue() == MatchStatType.FREE) {
            txtTimer.setText(R.string.na);
        } else {
            // A timer started on an earlier resume while hidden is cancelled, so only one ticks.
            if (timer != null) {
                timer.cancel();
            }
            //create elapsed time timer
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the text update is posted to
                    // the main thread through the handler.
                    handler.post(new Runnable() {
                        public void run() {
                            Date currentTime = new Date();
                            // Elapsed time since the match start. A start of 1000 ms and a current
                            // time of 91500 ms give 90500 ms.
                            long durationMS = currentTime.getTime() - matchStat.getMsStartTime().getTime();
                            txtTimer.setText(DateTimeUtil.convertDuration(durationMS));
                        }
                    });
                }
            };
            // Runs at once, then every 100 ms, so the shown duration lags by at most about a tenth
            // of a second.
            timer.schedule(timerTask, 0, 100);
        }
    }
}
