/*
 * Shows the player's own battle standing in a grouped mission: group name and image, score, kills,
 * deaths, and a minutes-and-seconds countdown drawn from digit images. The host passes in the
 * mission and match state through setMissionInfo and setMatchStat. Both must be set before the
 * fragment resumes, because onResume and onHiddenChanged call refreshKillBoard, which reads them.
 * refreshKillBoard looks up the player's group, fetches the player's own kill-board entry
 * asynchronously, fills the counters and restarts the countdown. Each second the countdown changes
 * the shared killBoardItem on the handler's thread, until it reaches zero, the match ends, or the
 * fragment is destroyed.
 */
package com.jalsarel.treasurear.ui.mission;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.ui.widget.KillCodeInputWindow;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.GroupManager;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdGetKillBoardList;
import com.jalsarel.webserverar.matchgroup.KillBoardItem;
import com.jalsarel.webserverar.matchgroup.MatchGroup;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.types.KillBoardRequestType;

import cz.msebera.android.httpclient.Header;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class GroupedBattleSubFragment extends Fragment {

    // 倒计时相关
    private ImageView imgM1;
    private ImageView imgM2;
    private ImageView imgS1;
    private ImageView imgS2;
    private ImageView imgRole;
    private TextView txtBuilding;
    private TextView txtKill;
    private TextView txtDeath;
    private TextView txtRole;

    /**
     * Replaced by each startTimer call and cancelled by onDestroy or by the countdown itself.
     */
    private Timer timer;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed the
     * fragment; each countdown tick goes through it before touching any view.
     */
    private Handler handler = new Handler();
    private MatchStat matchStat;
    private MissionInfo missionInfo;
    private MatchGroup currentGroup;

    // 控件
    private LinearLayout loTimer;    // 任务倒计时
    private RelativeLayout loKill;   // 击杀区域
    private RelativeLayout loBoard;  // 战功排行榜
    private RelativeLayout loInfo;   // 赛事播报
    private List<KillBoardItem> lstKillBoard;
    /**
     * Set to the first entry of the latest useful reply. The countdown lowers its timeLeft in
     * place, so each new reply resets the remaining time.
     */
    private KillBoardItem killBoardItem; // 我的参赛信息

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grouped_task_battle, container, false);
        imgM1 = (ImageView) view.findViewById(R.id.imgM1);
        imgM2 = (ImageView) view.findViewById(R.id.imgM2);
        imgS1 = (ImageView) view.findViewById(R.id.imgS1);
        imgS2 = (ImageView) view.findViewById(R.id.imgS2);
        imgRole = (ImageView) view.findViewById(R.id.imgRole);
        txtBuilding = (TextView) view.findViewById(R.id.txtBuilding);
        txtKill = (TextView) view.findViewById(R.id.txtKill);
        txtDeath = (TextView) view.findViewById(R.id.txtDeath);
        txtRole = (TextView) view.findViewById(R.id.txtRole);
        loTimer = (LinearLayout) view.findViewById(R.id.loTimer);
        loKill = (RelativeLayout) view.findViewById(R.id.loKill);
        loBoard = (RelativeLayout) view.findViewById(R.id.loBoard);
        loInfo = (RelativeLayout) view.findViewById(R.id.loInfo);


        // 击杀输入框
        loKill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window gets the matchStat held at tap time, together with this fragment.
                new KillCodeInputWindow(getContext(), getView(), matchStat, GroupedBattleSubFragment.this);
            }
        });

        // 战功榜
        loBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dates are written as yyyy-MM-dd'T'HH:mm:ss, so the receiving activity must parse
                // them with the same pattern; the group sent is the one found by the latest
                // refreshKillBoard.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                String strMissionInfo = gson.toJson(missionInfo);
                String strMatchGrp = gson.toJson(currentGroup);
                String strMatchStat = gson.toJson(matchStat);
                Intent intent = new Intent(getContext(), GroupedLeaderboardNavActivity.class);
                intent.putExtra(GroupedLeaderboardNavActivity.MISSION_INFO, strMissionInfo);
                intent.putExtra(GroupedLeaderboardNavActivity.MATCH_GROUP, strMatchGrp);
                intent.putExtra(GroupedLeaderboardNavActivity.MATCH_STAT, strMatchStat);
                startActivity(intent);
            }
        });

        // 活动播报
        loInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Serialized the same way as for the leaderboard panel, but only the mission and
                // match state are sent, with no group.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                String strMissionInfo = gson.toJson(missionInfo);
                String strMatchStat = gson.toJson(matchStat);
                Intent intent = new Intent(getContext(), GroupedActivityEventActivity.class);
                intent.putExtra(GroupedActivityEventActivity.MISSION_INFO, strMissionInfo);
                intent.putExtra(GroupedActivityEventActivity.MATCH_STAT, strMatchStat);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible triggers a refetch; hiding changes nothing and leaves any running
        // countdown going.
        if (!hidden) {
            // 刷新积分排行榜
            refreshKillBoard(false);
        }
    }

    @Override
    public void onDestroy() {
        // The countdown ends with the fragment, so its thread stops posting to the dead views.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs before the superclass call; matchStat and missionInfo must already be set, because
        // refreshKillBoard reads them at once.
        refreshKillBoard(false);
        super.onResume();
    }

    /**
     * 设置当前任务
     *
     * @param missionInfo
     */
    public void setMissionInfo(MissionInfo missionInfo) {
        this.missionInfo = missionInfo;
    }


    /**
     * 设置任务状态
     *
     * @param ms
     */
    public void setMatchStat(MatchStat ms) {
        this.matchStat = ms;
    }

    /**
     * 刷新积分排行榜
     */
    public void refreshKillBoard(boolean isRefresh) {
        // 获取所属组信息
        this.currentGroup = GroupManager.getMatchGroup(matchStat.getMsMiId(), matchStat.getMsMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone());
        // 设置组名和照片
        txtRole.setText(currentGroup.getGroupName());
        // 显示角色头像
        ImageUtil.displayRoundImage(MissionManager.getResourceUrl(currentGroup.getGroupBackground(), missionInfo.getMiId()), imgRole, 500);

        // 获取战功榜
        final CmdGetKillBoardList cmdGetKillBoardList = new CmdGetKillBoardList();
        // 组装参数
        cmdGetKillBoardList.getParams().put("MISSION_ID", matchStat.getMsMiId());
        // Group name and image are set straight from GroupManager before the request, so they
        // update even when the network call later fails; the version is sent in its string form.
        cmdGetKillBoardList.getParams().put("VERSION", matchStat.getMsMiVersion().toString());
        // 显示类型：自身积分
        cmdGetKillBoardList.getParams().put("TYPE", String.valueOf(KillBoardRequestType.MY_SELF));
        // Counters and countdown change only in onSuccess, and only when the reply holds at least
        // one entry; with TYPE set to MY_SELF the first entry is taken as the player's own. A
        // failure, a retry or a JSONException leaves the previous values and any running countdown
        // as they were.
        TreasureHttpClient.get(cmdGetKillBoardList, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    lstKillBoard = cmdGetKillBoardList.parseResult(JSonUtil.parseJSonResultList(response));
                    if (lstKillBoard != null && lstKillBoard.size() != 0) {
                        killBoardItem = lstKillBoard.get(0);
                        txtBuilding.setText(String.valueOf(killBoardItem.getScore()));
                        txtKill.setText(String.valueOf(killBoardItem.getKilled()));
                        txtDeath.setText(String.valueOf(killBoardItem.getDeath()));
                        // 开始计时
                        startTimer();
                    }
                } catch (BusinessException e) {
                    // Parse errors of the business kind go to the shared handler, and nothing on
                    // screen changes.
                    ExceptionManager.handlerException(e);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }

    /**
     * 开始计时操作
     */
    private void startTimer() {
        // Cancelling the old timer keeps a single countdown alive; otherwise each refresh would
        // add another task taking 1000 ms per second off the same item.
        if (timer != null) {
            timer.cancel();
        }
        // A daemon timer, so its thread does not keep the process alive.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // Each tick takes one second off the stored milliseconds, clamped at 0.
                        // Because the first run is immediate, the display starts one second below
                        // the fetched value: 125000 becomes 124000, giving secondsLeft 124,
                        // minutes 2 and seconds 4, shown as 02:04.
                        killBoardItem.setTimeLeft(Math.max(killBoardItem.getTimeLeft() - 1000, 0));
                        long secondsLeft = killBoardItem.getTimeLeft() / 1000;
                        long minutesLeft = secondsLeft / 60;
                        // Minutes are taken modulo 60, so hours are not shown: 3725 seconds left
                        // shows as 02:05.
                        long minutes = minutesLeft % 60;
                        long seconds = secondsLeft % 60;
                        // Each image gets one decimal digit, tens first; every value here lies
                        // from 0 to 9, so setImage always matches a case.
                        setImage(imgS1, (int) seconds / 10);
                        setImage(imgS2, (int) seconds % 10);
                        setImage(imgM1, (int) minutes / 10);
                        setImage(imgM2, (int) minutes % 10);
                        // The countdown does not go below 0, so it ends on 00:00 and stops.
                        if (secondsLeft == 0) {
                            timer.cancel();
                        }
                        // 如果活动已过期，不再显示倒计时
                        Date now = new Date();
                        // Checked on every tick, apart from timeLeft: once the device clock passes
                        // the match end time, the countdown area is hidden even if time is left on
                        // the item.
                        if (now.getTime() > matchStat.getMsEndTime().getTime()) {
                            timer.cancel();
                            loTimer.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Maps a digit from 0 to 9 onto its drawable; any other value leaves the image
            // unchanged.
            private void setImage(ImageView img, int number) {
                switch (number) {
                    case 0:
                        img.setImageResource(R.drawable.timer_0);
                        break;
                    case 1:
                        img.setImageResource(R.drawable.timer_1);
                        break;
                    case 2:
                        img.setImageResource(R.drawable.timer_2);
                        break;
                    case 3:
                        img.setImageResource(R.drawable.timer_3);
                        break;
                    case 4:
                        img.setImageResource(R.drawable.timer_4);
                        break;
                    case 5:
                        img.setImageResource(R.drawable.timer_5);
                        break;
                    case 6:
                        img.setImageResource(R.drawable.timer_6);
                        break;
                    case 7:
                        img.setImageResource(R.drawable.timer_7);
                        break;
                    case 8:
                        img.setImageResource(R.drawable.timer_8);
                        break;
                    case 9:
                        img.setImageResource(R.drawable.timer_9);
                        break;
                }
            }
        };
        // First run at once, then every 1000 ms, the same step that each tick subtracts.
        timer.schedule(task, 0, 1000);
    }
}
