/*
 * Shows one task of a mission and its clues, and runs a clock for that task. onCreate reads the
 * mission and the task as JSON strings from the launching intent and parses them with Gson. It
 * then fills in the description, a preview image and up to five clue rows, each of which can carry
 * an image or a video. The start button calls MissionManager.getTaskRecord, serializes both
 * objects again and opens SimpleCubeActivity. onResume refreshes the finished badge and starts a
 * Timer that redraws elapsed time once a second as six digit images. The timer thread hands each
 * tick to the main thread through handler, and onPause cancels the timer.
 */
package com.jalsarel.treasurear.ui.mission;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.treasurear.vuforia.imagetarget.SimpleCubeActivity;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.TaskInfo;
import com.jalsarel.webserverar.model.TaskRecord;
import com.jalsarel.webserverar.types.ResourceType;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TaskInfoActivity extends Activity {

	
	private TextView txtDesc;
	private Button btnStart;
	private ImageView imgAr;
	private ImageView imgIsFinished;
	/**
	 * Parsed once in onCreate before any listener is attached. Every click handler, the action bar
	 * title and each timer tick read these two objects.
	 */
	private MissionInfo missionInfo;
	private TaskInfo taskInfo;
	/**
	 * Each startTimer call, and so each onResume, replaces this with a new Timer. onPause cancels
	 * whichever timer the field holds when it runs.
	 */
	private Timer timer;
	/**
	 * Created when the activity is constructed, so its posts run on the main thread, where the
	 * digit views may be changed.
	 */
	private Handler handler = new Handler();
	
	private RelativeLayout loClue1;
	private RelativeLayout loClue2;
	private RelativeLayout loClue3;
	private RelativeLayout loClue4;
	private RelativeLayout loClue5;
	
	private LinearLayout loVideo1;
	private LinearLayout loVideo2;
	private LinearLayout loVideo3;
	private LinearLayout loVideo4;
	private LinearLayout loVideo5;
	
	private TextView txtClue1;
	private TextView txtClue2;
	private TextView txtClue3;
	private TextView txtClue4;
	private TextView txtClue5;
	
	/**
	 * H, M and S hold the tens digit (1) and units digit (2) of hours, minutes and seconds.
	 */
	private ImageView imgH1;
	private ImageView imgH2;
	private ImageView imgM1;
	private ImageView imgM2;
	private ImageView imgS1;
	private ImageView imgS2;
	
	private ImageView imgClue1;
	private ImageView imgClue2;
	private ImageView imgClue3;
	private ImageView imgClue4;
	private ImageView imgClue5;
	
	private VideoView video1;
	private VideoView video2;
	private VideoView video3;
	private VideoView video4;
	private VideoView video5;
	
	private ImageView imgLogo; //左上角图标
	private ImageView imgBack; //返回按钮
	private TextView txtTitle;
	
	/**
	 * The same keys are used to read this activity's extras and to write the extras passed to
	 * SimpleCubeActivity.
	 */
	public static String MISSION_INFO = "MISSION_INFO";
	public static String TASK_INFO = "TASK_INFO";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requires the intent to carry extras, with both values as JSON text.
		String mInfo = getIntent().getExtras().getString(MISSION_INFO);
		String tInfo = getIntent().getExtras().getString(TASK_INFO);
		// The date pattern must match the one used when re-serializing in the start button, so the
		// objects' dates are written back in the pattern parsed here.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		missionInfo = gson.fromJson(mInfo, MissionInfo.class);
		taskInfo = gson.fromJson(tInfo, TaskInfo.class);

		setContentView(R.layout.task_info);
		
		txtDesc = (TextView) findViewById(R.id.txtDesc);
		imgIsFinished = (ImageView) findViewById(R.id.imgIsFinished);
		imgAr = (ImageView) findViewById(R.id.imgAr);
		btnStart = (Button) findViewById(R.id.btnStart);
		imgH1 = (ImageView) findViewById(R.id.imgH1);
		imgH2 = (ImageView) findViewById(R.id.imgH2);
		imgM1 = (ImageView) findViewById(R.id.imgM1);
		imgM2 = (ImageView) findViewById(R.id.imgM2);
		imgS1 = (ImageView) findViewById(R.id.imgS1);
		imgS2 = (ImageView) findViewById(R.id.imgS2);
		
		
		loClue1 = (RelativeLayout) findViewById(R.id.loClue1);
		loClue2 = (RelativeLayout) findViewById(R.id.loClue2);
		loClue3 = (RelativeLayout) findViewById(R.id.loClue3);
		loClue4 = (RelativeLayout) findViewById(R.id.loClue4);
		loClue5 = (RelativeLayout) findViewById(R.id.loClue5);

		txtClue1 = (TextView) findViewById(R.id.txtClue1);
		txtClue2 = (TextView) findViewById(R.id.txtClue2);
		txtClue3 = (TextView) findViewById(R.id.txtClue3);
		txtClue4 = (TextView) findViewById(R.id.txtClue4);
		txtClue5 = (TextView) findViewById(R.id.txtClue5);
		
		loVideo1 = (LinearLayout) findViewById(R.id.loVideo1);
		loVideo2 = (LinearLayout) findViewById(R.id.loVideo2);
		loVideo3 = (LinearLayout) findViewById(R.id.loVideo3);
		loVideo4 = (LinearLayout) findViewById(R.id.loVideo4);
		loVideo5 = (LinearLayout) findViewById(R.id.loVideo5);
		
		video1 = (VideoView) findViewById(R.id.video1);
		video2 = (VideoView) findViewById(R.id.video2);
		video3 = (VideoView) findViewById(R.id.video3);
		video4 = (VideoView) findViewById(R.id.video4);
		video5 = (VideoView) findViewById(R.id.video5);
		
		imgClue1 = (ImageView) findViewById(R.id.imgClue1);
		imgClue2 = (ImageView) findViewById(R.id.imgClue2);
		imgClue3 = (ImageView) findViewById(R.id.imgClue3);
		imgClue4 = (ImageView) findViewById(R.id.imgClue4);
		imgClue5 = (ImageView) findViewById(R.id.imgClue5);

		
		// The display image field may list several entries separated by ';', and only the first is
		// shown. For example, "a.jpg;b.jpg" becomes "a.jpg".
		String imageUrl = taskInfo.getTiDisplayImgUrl();
		if(imageUrl.contains(";")){
			imageUrl = imageUrl.split(";")[0];
		}
		// getResourceUrl builds the loadable URL from the resource name and the mission id.
		ImageUtil.displayImage(MissionManager.getResourceUrl(imageUrl, missionInfo.getMiId()), imgAr);
		
		txtDesc.setText(taskInfo.getTiDesc());
		
		// Each of the five clue images opens ShowImageActivity with the full resource URL under
		// the "image" extra. The listener is attached even when the clue has no image, but a
		// hidden view never receives the tap.
		imgClue1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskInfoActivity.this, ShowImageActivity.class);
				intent.putExtra("image", MissionManager.getResourceUrl(taskInfo.getTiClue1Resource(), missionInfo.getMiId()));
				startActivity(intent);
			}
			
		});
		
		imgClue2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskInfoActivity.this, ShowImageActivity.class);
				intent.putExtra("image", MissionManager.getResourceUrl(taskInfo.getTiClue2Resource(), missionInfo.getMiId()));
				startActivity(intent);
			}
			
		});
		
		imgClue3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskInfoActivity.this, ShowImageActivity.class);
				intent.putExtra("image", MissionManager.getResourceUrl(taskInfo.getTiClue3Resource(), missionInfo.getMiId()));
				startActivity(intent);
			}
			
		});
		
		imgClue4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskInfoActivity.this, ShowImageActivity.class);
				intent.putExtra("image", MissionManager.getResourceUrl(taskInfo.getTiClue4Resource(), missionInfo.getMiId()));
				startActivity(intent);
			}
			
		});
		
		imgClue5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaskInfoActivity.this, ShowImageActivity.class);
				intent.putExtra("image", MissionManager.getResourceUrl(taskInfo.getTiClue5Resource(), missionInfo.getMiId()));
				startActivity(intent);
			}
			
		});
		
		
		//Clue1
		if(taskInfo.getTiClue1()!=null&&!"".equals(taskInfo.getTiClue1())){
			// A clue row is shown only when its text is non-null and non-empty. Null or "" hides
			// the whole row, including its image and video.
			loClue1.setVisibility(View.VISIBLE);
			txtClue1.setText(taskInfo.getTiClue1());
			
			// When a resource exists, the resource type picks how it is shown: an image goes into
			// the ImageView and a video goes into the VideoView. For any other type, neither
			// view's visibility is changed here, so the layout default applies.
			if(taskInfo.getTiClue1Resource()!=null){
				
				if(taskInfo.getTiClue1ResType()==ResourceType.IMAGE){
					imgClue1.setVisibility(View.VISIBLE);
					ImageUtil.displayImage(MissionManager.getResourceUrl(taskInfo.getTiClue1Resource(), missionInfo.getMiId()), imgClue1);
					
				}
				if(taskInfo.getTiClue1ResType()==ResourceType.VIDIO){
					loVideo1.setVisibility(View.VISIBLE);
					// Videos get their path from getResourceUrlWithoutHead, while images use
					// getResourceUrl.
					video1.setVideoPath(MissionManager.getResourceUrlWithoutHead(taskInfo.getTiClue1Resource(), missionInfo.getMiId()));
					// setVideoPath does not start playback. The attached MediaController supplies
					// the play controls.
					video1.setMediaController(new MediaController(this));
					
				}
				
			}
			else{
				imgClue1.setVisibility(View.GONE);
				loVideo1.setVisibility(View.GONE);
			}
			
		}
		else{
			loClue1.setVisibility(View.GONE);
		}
		
		//Clue2
		if(taskInfo.getTiClue2()!=null&&!"".equals(taskInfo.getTiClue2())){
			// Clues 2 to 5 repeat clue 1's logic with their own views. A change to one block has
			// to be made in all five.
			loClue2.setVisibility(View.VISIBLE);
			txtClue2.setText(taskInfo.getTiClue2());
			if(taskInfo.getTiClue2Resource()!=null){
				
				if(taskInfo.getTiClue2ResType()==ResourceType.IMAGE){
					imgClue2.setVisibility(View.VISIBLE);
					ImageUtil.displayImage(MissionManager.getResourceUrl(taskInfo.getTiClue2Resource(), missionInfo.getMiId()), imgClue2);
					
				}
				if(taskInfo.getTiClue2ResType()==ResourceType.VIDIO){
					loVideo2.setVisibility(View.VISIBLE);
					video2.setVideoPath(MissionManager.getResourceUrlWithoutHead(taskInfo.getTiClue2Resource(), missionInfo.getMiId()));
					video2.setMediaController(new MediaController(this));
					
				}
				
			}
			else{
				imgClue2.setVisibility(View.GONE);
				loVideo2.setVisibility(View.GONE);
			}
		}
		else{
			loClue2.setVisibility(View.GONE);
		}
		
		//Clue3
		if(taskInfo.getTiClue3()!=null&&!"".equals(taskInfo.getTiClue3())){
			loClue3.setVisibility(View.VISIBLE); 
			txtClue3.setText(taskInfo.getTiClue3());
			if(taskInfo.getTiClue3Resource()!=null){
				
				if(taskInfo.getTiClue3ResType()==ResourceType.IMAGE){
					imgClue3.setVisibility(View.VISIBLE);
					ImageUtil.displayImage(MissionManager.getResourceUrl(taskInfo.getTiClue3Resource(), missionInfo.getMiId()), imgClue3);
					
				}
				if(taskInfo.getTiClue3ResType()==ResourceType.VIDIO){
					loVideo3.setVisibility(View.VISIBLE);
					video3.setVideoPath(MissionManager.getResourceUrlWithoutHead(taskInfo.getTiClue3Resource(), missionInfo.getMiId()));
					video3.setMediaController(new MediaController(this));
					
				}
				
			}
			else{
				imgClue3.setVisibility(View.GONE);
				loVideo3.setVisibility(View.GONE);
			}
		}
		else{
			loClue3.setVisibility(View.GONE);
		}
		
		
		//Clue4
		if(taskInfo.getTiClue4()!=null&&!"".equals(taskInfo.getTiClue4())){
			loClue4.setVisibility(View.VISIBLE);
			txtClue4.setText(taskInfo.getTiClue4());
			if(taskInfo.getTiClue4Resource()!=null){
				
				if(taskInfo.getTiClue4ResType()==ResourceType.IMAGE){
					imgClue4.setVisibility(View.VISIBLE);
					ImageUtil.displayImage(MissionManager.getResourceUrl(taskInfo.getTiClue4Resource(), missionInfo.getMiId()), imgClue4);
					
				}
				if(taskInfo.getTiClue4ResType()==ResourceType.VIDIO){
					loVideo4.setVisibility(View.VISIBLE);
					video4.setVideoPath(MissionManager.getResourceUrlWithoutHead(taskInfo.getTiClue4Resource(), missionInfo.getMiId()));
					video4.setMediaController(new MediaController(this));
					
				}
			}
			else{
				imgClue4.setVisibility(View.GONE);
				loVideo4.setVisibility(View.GONE);
			}
		}
		else{
			loClue4.setVisibility(View.GONE);
		}
		
		//Clue5
		if(taskInfo.getTiClue5()!=null&&!"".equals(taskInfo.getTiClue5())){
			loClue5.setVisibility(View.VISIBLE);
			txtClue5.setText(taskInfo.getTiClue5());
			if(taskInfo.getTiClue5Resource()!=null){
				
				if(taskInfo.getTiClue5ResType()==ResourceType.IMAGE){
					imgClue5.setVisibility(View.VISIBLE);
					ImageUtil.displayImage(MissionManager.getResourceUrl(taskInfo.getTiClue5Resource(), missionInfo.getMiId()), imgClue5);
					
				}
				if(taskInfo.getTiClue5ResType()==ResourceType.VIDIO){
					loVideo5.setVisibility(View.VISIBLE);
					video5.setVideoPath(MissionManager.getResourceUrlWithoutHead(taskInfo.getTiClue5Resource(), missionInfo.getMiId()));
					video5.setMediaController(new MediaController(this));
					
				}
			}
			else{
				imgClue5.setVisibility(View.GONE);
				loVideo5.setVisibility(View.GONE);
			}
		}
		else{
			loClue5.setVisibility(View.GONE);
		}
		
		
		
		
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The returned record is discarded. The call uses the same arguments as
				// startTimer, with the last flag true, and happens before the AR screen opens.
				MissionManager.getTaskRecord(missionInfo.getMiId(), taskInfo.getTiId(), missionInfo.getMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone(), true);
				
				Intent intent = new Intent(TaskInfoActivity.this, SimpleCubeActivity.class);
				// Uses the same date pattern as onCreate, so SimpleCubeActivity receives dates in
				// the format this activity itself reads.
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
				
				String mInfo = gson.toJson(missionInfo);
				String tInfo = gson.toJson(taskInfo);
				
				intent.putExtra(MISSION_INFO, mInfo);
				intent.putExtra(TASK_INFO, tInfo);
				startActivity(intent);
			}
		});
		
		// Runs last because the title needs taskInfo, which is parsed at the top of onCreate.
		initActionBar();
	}
	
	/**
	 * Replaces the default home icon and title with the custom action_bar layout. This screen
	 * hides its logo and shows a back arrow and the task name.
	 */
	private void initActionBar(){
		

		// Needs a theme that provides an action bar, because the result is used without a null
		// check.
		final ActionBar actionBar = getActionBar();
		// 设置ActionBar
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setCustomView(R.layout.action_bar);
		// 左上角logo图标
		imgLogo = (ImageView) actionBar.getCustomView().findViewById(
				R.id.imgLogo);
		// 返回按钮
		imgBack = (ImageView) actionBar.getCustomView().findViewById(
				R.id.imgBack);
		// 标题
		txtTitle = (TextView) actionBar.getCustomView().findViewById(
				R.id.txtTitle);
		
		// The back arrow only finishes this activity, returning to whichever screen launched it.
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskInfoActivity.this.finish();
			}
			
		});
		imgLogo.setVisibility(View.GONE);
		imgBack.setVisibility(View.VISIBLE);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(taskInfo.getTiName());
	}
	
	private void startTimer(){
		// The true argument makes the timer thread a daemon, so it does not keep the process
		// alive.
		timer = new Timer(true);
		
		// The record is fetched once when the clock starts. Its start time is the fixed base for
		// every later tick while the task is unfinished.
		final TaskRecord taskRecord = MissionManager.getTaskRecord(missionInfo.getMiId(), taskInfo.getTiId(), missionInfo.getMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone(), true);
		TimerTask task = new TimerTask(){

			@Override
			public void run() {
				// TimerTask.run executes on the timer's own thread. Posting to handler moves all
				// view changes onto the main thread.
				handler.post(new Runnable(){

					@Override
					public void run() {
						Date now = new Date();
						
						long diff = 0;
						//任务已经结束了
						if(MissionManager.isTaskFinished(missionInfo.getMiId(), taskInfo.getTiId(), missionInfo.getMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone())){
							// For a finished task, the stored duration is shown and treated as
							// seconds, like the running value computed below.
							diff = MissionManager.getTaskRecord(missionInfo.getMiId(), taskInfo.getTiId(), missionInfo.getMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone(), false).getTrDuration();
						}
						//任务没有结束 动态计算
						else{
							// For an unfinished task, the elapsed milliseconds since the record's
							// start time are divided down to whole seconds. For example, a start
							// 125,400 ms ago gives 125.
							diff = (now.getTime()-taskRecord.getTrStartTime().getTime())/1000;
						}
						
						
						// 359999 seconds is 99:59:59, the largest value two digits per unit can
						// show. Larger elapsed times stay frozen at that value.
						if(diff>359999){
							diff = 359999;
						}
						
						// For example, diff 3725 gives hour 3725/3600 = 1, minute 3725/60 = 62,
						// 62%60 = 2, and second 5, which is drawn as 01:02:05.
						long hour = diff/3600;
						long minute = diff/60%60;
						long second = diff%60;
						
						// Because of the clamp, hour stays at most 99 and each unit is below 100,
						// so every digit passed on is in 0–9.
						setImage(imgS1, (int)second/10);
						setImage(imgS2, (int)second%10);
						
						setImage(imgM1, (int)minute/10);
						setImage(imgM2, (int)minute%10);
						
						setImage(imgH1, (int)hour/10);
						setImage(imgH2, (int)hour%10);
						
						// After the clamp, only the finished check can be true. A finished task
						// therefore gets one drawing of its stored duration, and then its timer
						// stops.
						if(diff>359999||MissionManager.isTaskFinished(missionInfo.getMiId(), taskInfo.getTiId(), missionInfo.getMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone())){
							timer.cancel();
						}
					}
					
				});
				
			}
			
			// Maps a digit 0–9 to its timer drawable. Any other value leaves the image unchanged.
			private void setImage(ImageView image, int num){
				switch(num){
				case 9:
					image.setImageResource(R.drawable.timer_9);
					break;
				case 8:
					image.setImageResource(R.drawable.timer_8);
					break;
				case 7:
					image.setImageResource(R.drawable.timer_7);
					break;
				case 6:
					image.setImageResource(R.drawable.timer_6);
					break;
				case 5:
					image.setImageResource(R.drawable.timer_5);
					break;
				case 4:
					image.setImageResource(R.drawable.timer_4);
					break;
				case 3:
					image.setImageResource(R.drawable.timer_3);
					break;
				case 2:
					image.setImageResource(R.drawable.timer_2);
					break;
				case 1:
					image.setImageResource(R.drawable.timer_1);
					break;
				case 0:
					image.setImageResource(R.drawable.timer_0);
					break;
				}
			}
			
		};
		
		// A delay of 0 draws the first tick at once, and after that the clock redraws every 1000
		// ms.
		timer.schedule(task, 0, 1000);
	}
	
	@Override
	protected void onResume() {
		ImageUtil.initImageLoader();
		// The finished badge is re-checked on each resume, so it updates after returning from the
		// AR screen.
		if(MissionManager.isTaskFinished(missionInfo.getMiId(), taskInfo.getTiId(), missionInfo.getMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone())){
			imgIsFinished.setVisibility(View.VISIBLE);
		}
		else{
			imgIsFinished.setVisibility(View.GONE);
		}
		// The task clock runs while the screen shows.
		startTimer();
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops further ticks on pause. A tick already posted to handler can still run once. The
		// next onResume creates a fresh timer, since a cancelled Timer cannot be reused.
		timer.cancel();

		super.onPause();
	}
	

}
