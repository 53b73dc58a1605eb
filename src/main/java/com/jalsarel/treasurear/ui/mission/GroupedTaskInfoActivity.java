/*
 * Shows one task of a grouped mission before it starts: the task name in a custom action bar, a
 * finished badge and the mission's local index.html in a WebView. The caller passes MissionInfo,
 * TaskInfo and MatchStat as JSON strings under the three key constants, and onCreate parses them
 * with Gson. The start button forwards the same unparsed strings under the same keys to
 * GroupedMatchCamActivity. onResume checks the finished state again and reloads the page each time
 * the activity comes back.
 */
package com.jalsarel.treasurear.ui.mission;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.TaskInfo;

public class GroupedTaskInfoActivity extends Activity
{
    /**
     * These keys are used both to read this activity's extras and to write the extras for
     * GroupedMatchCamActivity.
     */
    public static String MISSION_INFO = "MISSION_INFO";
    public static String TASK_INFO = "TASK_INFO";
    public static String MATCH_STAT = "MATCH_STAT";

    private MissionInfo missionInfo;
    private TaskInfo taskInfo;
    private MatchStat matchStat;

    private ImageView imgBack;
    private ImageView imgLogo;
    private TextView txtTitle;
    private Button btnStart;
    private ImageView imgIsFinished;

    private WebView webView;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The intent must carry extras; getExtras returns null when there are none, and this line
        // would then throw.
        final String mInfo = getIntent().getExtras().getString(GroupedTaskInfoActivity.MISSION_INFO);
        final String tInfo = getIntent().getExtras().getString(GroupedTaskInfoActivity.TASK_INFO);
        final String mStat = getIntent().getExtras().getString(GroupedTaskInfoActivity.MATCH_STAT);

        // Date fields in the JSON are read as local date and time text with a literal 'T' and no
        // zone, in the order year-month-day then hour:minute:second.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        missionInfo = gson.fromJson(mInfo, MissionInfo.class);
        taskInfo = gson.fromJson(tInfo, TaskInfo.class);
        matchStat = gson.fromJson(mStat, MatchStat.class);

        setContentView(R.layout.grouped_task_info);

        btnStart = (Button)findViewById(R.id.btnStart);
        imgIsFinished = (ImageView)findViewById(R.id.imgIsFinished);
        webView = (WebView)findViewById(R.id.webView);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(GroupedTaskInfoActivity.this, GroupedMatchCamActivity.class);
                // The raw JSON strings are passed on rather than re-serialised, so the next
                // activity receives exactly what this one was given.
                intent.putExtra(GroupedTaskInfoActivity.MISSION_INFO, mInfo);
                intent.putExtra(GroupedTaskInfoActivity.TASK_INFO, tInfo);
                intent.putExtra(GroupedTaskInfoActivity.MATCH_STAT, mStat);

                startActivity(intent);
            }
        });

        // Must run after parsing, because the action bar title is read from taskInfo.
        initActionBar();
    }

    //初始化ActionBar
    private void initActionBar()
    {
        ActionBar actionBar = this.getActionBar();

        // Only the custom view is shown; the home icon and system title are turned off so that the
        // layout's own txtTitle carries the task name.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setCustomView(R.layout.action_bar);

        imgLogo = (ImageView) actionBar.getCustomView().findViewById(R.id.imgLogo);
        imgBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imgBack);
        txtTitle = (TextView) actionBar.getCustomView().findViewById(R.id.txtTitle);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                GroupedTaskInfoActivity.this.finish();
            }
        });

        // The logo is hidden and the back arrow, which finishes this activity, is shown in its
        // place.
        imgLogo.setVisibility(View.GONE);
        imgBack.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(taskInfo.getTiName());
    }

    @Override
    protected void onResume()
    {
        ImageUtil.initImageLoader();

        // The finished state is keyed by mission id, task id, mission version and the signed-in
        // user's phone, and it is checked again on every resume so the badge reflects the current
        // state.
        if(MissionManager.isTaskFinished(missionInfo.getMiId(), taskInfo.getTiId(), missionInfo.getMiVersion(), TreasureApplication.getInstance().getUserInfo().getUiPhone()))
        {
            imgIsFinished.setVisibility(View.VISIBLE);
        }
        else
        {
            imgIsFinished.setVisibility(View.GONE);
        }

        // Loads the page from external storage in a folder named after the mission id; a mission
        // id of 7 resolves to .../files/Packages/7/index.html.
        webView.loadUrl("file:///sdcard/Android/data/com.jalsarel.treasurear/files/Packages/" + missionInfo.getMiId() + "/index.html");

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
