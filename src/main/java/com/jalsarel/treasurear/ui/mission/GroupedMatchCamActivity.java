/*
 * Reads the mission, task and match from JSON extras under GroupedTaskInfoActivity's keys and gets
 * the camera target from the task's description in the local package. When the camera reports the
 * target, occupyTask checks the player's last occupy locally, sends the occupy command with the
 * player's group, and only after the server accepts it records the new last occupy and the
 * finished task, then closes.
 */
package com.jalsarel.treasurear.ui.mission;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.GroupManager;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.ar.GroupedTaskDescription;
import com.jalsarel.webserverar.command.CmdOccupyTask;
import com.jalsarel.webserverar.matchgroup.TaskStat;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.TaskInfo;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

import arengine.CameraTargetView;

/**
 * The AR screen of a match task. Finding the target occupies the task for the player's group,
 * unless the player took this same task twice in a row; on success the task counts as finished
 * and the screen closes.
 */
public class GroupedMatchCamActivity extends Activity {

	private MissionInfo missionInfo;
	private TaskInfo taskInfo;
	private MatchStat matchStat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		missionInfo = gson.fromJson(getIntent().getStringExtra(GroupedTaskInfoActivity.MISSION_INFO), MissionInfo.class);
		taskInfo = gson.fromJson(getIntent().getStringExtra(GroupedTaskInfoActivity.TASK_INFO), TaskInfo.class);
		matchStat = gson.fromJson(getIntent().getStringExtra(GroupedTaskInfoActivity.MATCH_STAT), MatchStat.class);
		// Looked up by the mission id and the task's AR url; when no description is found, the
		// camera gets a null target.
		GroupedTaskDescription taskDescription = MissionManager.getGroupedTaskDesc(missionInfo.getMiId(), taskInfo.getTiArUrl());

		CameraTargetView cameraView = new CameraTargetView(this);
		cameraView.setTarget(taskDescription == null ? null : taskDescription.getTarget());
		cameraView.setOnTargetFoundListener(new CameraTargetView.OnTargetFoundListener() {
			@Override
			public void onTargetFound(String target) {
				// Each report of the target starts a new check and request.
				occupyTask();
			}
		});
		setContentView(cameraView);
	}

	private void occupyTask() {
		// The user's phone serves as the user id for the last-occupy check, the group lookup and
		// the finish record; this needs a logged-in user.
		final String userId = TreasureApplication.getInstance().getUserInfo().getUiPhone();
		// Example: if the player's last occupy was this task, finding it again only shows
		// msgOccupyTwice and sends no request.
		if (!MissionManager.checkLastOccupy(matchStat.getMsMiId(), matchStat.getMsMiVersion(), userId, taskInfo.getTiId())) {
			ToastUtils.show(this, R.string.msgOccupyTwice);
			return;
		}

		TaskStat taskStat = new TaskStat();
		taskStat.setTaskId(taskInfo.getTiId());
		// The group is looked up by the match's mission id and version together with the user.
		taskStat.setGroupId(GroupManager.getMatchGroup(matchStat.getMsMiId(), matchStat.getMsMiVersion(), userId).getGroupId());
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

		final CmdOccupyTask cmdOccupyTask = new CmdOccupyTask();
		cmdOccupyTask.getParams().put(CmdOccupyTask.MISSION_ID, matchStat.getMsMiId());
		cmdOccupyTask.getParams().put(CmdOccupyTask.VERSION, matchStat.getMsMiVersion().toString());
		// The task and group travel as one JSON parameter.
		cmdOccupyTask.getParams().put(CmdOccupyTask.TASK_STAT, gson.toJson(taskStat));
		TreasureHttpClient.get(cmdOccupyTask, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					cmdOccupyTask.parseResult(JSonUtil.parseJSonResultString(response));
					// Recorded only after the server accepts the occupy, so a rejected attempt
					// does not count toward the twice-in-a-row rule.
					MissionManager.updateLastOccupy(matchStat.getMsMiId(), matchStat.getMsMiVersion(), userId, taskInfo.getTiId());
					// Uses missionInfo's id and version, while the occupy above used matchStat's.
					MissionManager.finishTask(missionInfo.getMiId(), taskInfo.getTiId(), missionInfo.getMiVersion(), userId);
					ToastUtils.show(GroupedMatchCamActivity.this, R.string.msgOccupySuccess);
					finish();
				} catch (BusinessException e) {
					// On a server error the screen stays open, so the player can try again.
					ExceptionManager.handlerException(e);
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
}
