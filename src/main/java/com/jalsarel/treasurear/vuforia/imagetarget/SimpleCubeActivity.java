/*
 * onCreate rebuilds the mission and the task from JSON extras of the launching intent. It asks
 * MissionManager for the task's description by mission id and the task's AR url, and makes a
 * CameraTargetView the whole content. When the view reports its target, the listener records the
 * task locally and then on the server, with the user's phone as the user id, and closes the
 * screen.
 */
package com.jalsarel.treasurear.vuforia.imagetarget;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.ui.mission.TaskInfoActivity;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.webserverar.ar.TaskDescription;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.TaskInfo;

import arengine.CameraTargetView;

/**
 * The AR screen of a solo task: the camera looks for the target that the task's description
 * names, and finding it finishes the task, sends the record to the server and closes the screen.
 */
public class SimpleCubeActivity extends Activity {

	private MissionInfo missionInfo;
	private TaskInfo taskInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		missionInfo = gson.fromJson(getIntent().getStringExtra(TaskInfoActivity.MISSION_INFO), MissionInfo.class);
		taskInfo = gson.fromJson(getIntent().getStringExtra(TaskInfoActivity.TASK_INFO), TaskInfo.class);
		// getTaskDesc can return null; the next line then passes a null target to the camera view.
		TaskDescription taskDescription = MissionManager.getTaskDesc(missionInfo.getMiId(), taskInfo.getTiArUrl());

		CameraTargetView cameraView = new CameraTargetView(this);
		cameraView.setTarget(taskDescription == null ? null : taskDescription.getTarget());
		cameraView.setOnTargetFoundListener(new CameraTargetView.OnTargetFoundListener() {
			@Override
			public void onTargetFound(String target) {
				String userId = TreasureApplication.getInstance().getUserInfo().getUiPhone();
				// Both calls take the same mission id, task id, mission version and user id, in
				// the order local then server.
				MissionManager.finishTask(missionInfo.getMiId(), taskInfo.getTiId(), missionInfo.getMiVersion(), userId);
				MissionManager.updateTaskToServer(missionInfo.getMiId(), taskInfo.getTiId(), missionInfo.getMiVersion(), userId);
				finish();
			}
		});
		setContentView(cameraView);
	}
}
