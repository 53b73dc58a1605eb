/*
 * Shows three leaderboards for one match (group, occupy and kill) as tabs that share one content
 * area. onCreate reads the mission, group and match statistics as JSON strings from the intent,
 * deserializes them with Gson and opens the first tab. setChoiceItem is the one path for switching
 * tabs. In a single transaction it resets every tab indicator, hides every board created so far,
 * and then either creates, fills and adds the chosen board or shows the existing one. Each board
 * is created at most once per activity and afterwards only hidden or shown, so its state lasts as
 * long as the activity.
 */
package com.jalsarel.treasurear.ui.mission;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.treasurear.R;
import com.jalsarel.webserverar.matchgroup.MatchGroup;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;

public class GroupedLeaderboardNavActivity extends FragmentActivity {
	
	/**
	 * Deserialized once in onCreate and handed to each board when that board is first created.
	 */
	private MissionInfo missionInfo;
	private MatchGroup mGroup;
	private MatchStat matchStat;
	
	/**
	 * Index of the selected tab: 0 group, 1 occupy, 2 kill.
	 */
	private int currentIndex;
	private FragmentManager fManager;

	private ImageView imgLogo;
	private ImageView imgBack;
	private TextView txtTitle;
	
	private LinearLayout navBar;  
	private RelativeLayout loGroup;  
	private RelativeLayout loOccupy;  
	private RelativeLayout loKill;
	private TextView txtGroup;
	private TextView txtOccupy;
	private TextView txtKill;
	private View lineGroup;
	private View lineOccupy;
	private View lineKill;

	/**
	 * Null until their tab is first chosen; hideFragments skips the null ones.
	 */
	private GroupedGroupBoardSubFragment groupedGroupBoardSubFragment;
	private GroupedOccupyBoardSubFragment groupedOccupyBoardSubFragment;
	private GroupedKillBoardSubFragment groupedKillBoardSubFragment;

	private Handler handler = new Handler();
	
	/**
	 * Intent extra keys; callers must put a JSON string under each.
	 */
	public static String MISSION_INFO = "MISSION_INFO";
	public static String MATCH_GROUP = "MATCH_GROUP";
	public static String MATCH_STAT = "MATCH_STAT";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The boards are not restored: each is added again, with its data, by setChoiceItem.
		super.onCreate(null);

		// getExtras returns null when the intent carries no extras, and Gson returns null for a
		// missing key's value, so callers must start this activity with all three keys set.
		String mInfo = this.getIntent().getExtras().getString(MISSION_INFO);
		String gInfo = this.getIntent().getExtras().getString(MATCH_GROUP);
		String mStat = this.getIntent().getExtras().getString(MATCH_STAT);
		
		GsonBuilder gsonb = new GsonBuilder();
		// Date fields in the JSON must use this pattern, without zone or fraction of a second, or
		// Gson fails to parse them.
		gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		Gson gson = gsonb.create();
		missionInfo = gson.fromJson(mInfo, MissionInfo.class);
		mGroup = gson.fromJson(gInfo, MatchGroup.class);
		matchStat = gson.fromJson(mStat, MatchStat.class);
		
		// The layout must be set before the tab views are looked up below.
		this.setContentView(R.layout.grouped_leaderboard_nav);

		initActionBar();
		
		loGroup = (RelativeLayout) this.findViewById(R.id.loGroup);
		loOccupy = (RelativeLayout) this.findViewById(R.id.loOccupy);
		loKill = (RelativeLayout) this.findViewById(R.id.loKill);
		lineGroup = findViewById(R.id.lineGroup);
		lineOccupy = findViewById(R.id.lineOccupy);
		lineKill = findViewById(R.id.lineKill);
		txtGroup = (TextView) this.findViewById(R.id.txtGroup);
		txtOccupy = (TextView) this.findViewById(R.id.txtOccupy);
		txtKill = (TextView) this.findViewById(R.id.txtKill);
		navBar = (LinearLayout) findViewById(R.id.navBar);
		
		// One listener serves all three tabs, mapping the tapped view's id to a tab index; other
		// ids do nothing.
		View.OnClickListener clickListener = new View.OnClickListener(){  
  
            @Override  
            public void onClick(View view) {  
                switch (view.getId()) {  
                case R.id.loGroup:  
                    setChoiceItem(0);  
                    break;  
                case R.id.loOccupy:  
                    setChoiceItem(1);  
                    break;  
                case R.id.loKill:  
                    setChoiceItem(2);  
                    break;  
                default:  
                    break;  
                }  
            }  
  
        };
        
        loGroup.setOnClickListener(clickListener);  
        loOccupy.setOnClickListener(clickListener);  
        loKill.setOnClickListener(clickListener);

        // fManager must be assigned before setChoiceItem, which begins a transaction with it.
        fManager = getSupportFragmentManager();  
        setChoiceItem(0);

	}

	/**
	 * Example: on start Group is shown; tapping Kill hides Group, creates the kill board, passes
	 * it the three models and adds it; tapping Group again hides Kill and shows Group. An index
	 * outside 0 to 2 clears every indicator and hides every board without showing one.
	 */
	public void setChoiceItem(int index){  
        currentIndex = index;  
        FragmentTransaction transaction = fManager.beginTransaction();  
        clearChoice();
        hideFragments(transaction);  
        switch (index) {  
        case 0:  
        	lineGroup.setVisibility(View.VISIBLE);
        	txtGroup.setTextColor(getResources().getColor(R.color.content_text));  
            // The setters run before add so the data is in place when the board first resumes and
            // starts loading.
            if (groupedGroupBoardSubFragment == null){  
            	groupedGroupBoardSubFragment = new GroupedGroupBoardSubFragment();  
            	groupedGroupBoardSubFragment.setMissionInfo(missionInfo);
            	groupedGroupBoardSubFragment.setMatchStat(matchStat);
            	groupedGroupBoardSubFragment.setMatchGroup(mGroup);
                transaction.add(R.id.content, groupedGroupBoardSubFragment);  
            } else {  
                transaction.show(groupedGroupBoardSubFragment);  
            }  
            break;  
        case 1:  
        	lineOccupy.setVisibility(View.VISIBLE);
        	txtOccupy.setTextColor(getResources().getColor(R.color.content_text));  
            if (groupedOccupyBoardSubFragment == null){  
            	groupedOccupyBoardSubFragment = new GroupedOccupyBoardSubFragment();  
            	groupedOccupyBoardSubFragment.setMissionInfo(missionInfo);
            	groupedOccupyBoardSubFragment.setMatchStat(matchStat);
            	groupedOccupyBoardSubFragment.setMatchGroup(mGroup);
                transaction.add(R.id.content, groupedOccupyBoardSubFragment);  
            } else {  
                transaction.show(groupedOccupyBoardSubFragment);  
            }  
            break;  
        case 2:  
        	lineKill.setVisibility(View.VISIBLE);
        	txtKill.setTextColor(getResources().getColor(R.color.content_text));  
            if (groupedKillBoardSubFragment == null){  
            	groupedKillBoardSubFragment = new GroupedKillBoardSubFragment();  
            	groupedKillBoardSubFragment.setMissionInfo(missionInfo);
            	groupedKillBoardSubFragment.setMatchStat(matchStat);
            	groupedKillBoardSubFragment.setMatchGroup(mGroup);
                transaction.add(R.id.content, groupedKillBoardSubFragment);  
            } else {  
                transaction.show(groupedKillBoardSubFragment);  
            }  
            break;  
        }  
        // commit schedules the transaction, so the hides and the show or add take effect together.
        transaction.commit();  
    }  
	
	/**
	 * The chosen board is hidden here too, but its show is queued after this hide in the same
	 * transaction, so it ends visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {  
        if (groupedGroupBoardSubFragment != null){  
            transaction.hide(groupedGroupBoardSubFragment);  
        }  
        if (groupedOccupyBoardSubFragment != null) {  
            transaction.hide(groupedOccupyBoardSubFragment);  
        }  
        if (groupedKillBoardSubFragment != null){  
            transaction.hide(groupedKillBoardSubFragment);  
        }  
    }  
  
    private void clearChoice() {  
        //为了clear所有的选择状态，首先需要将所有的按钮给设置为un_select状态  
    	lineGroup.setVisibility(View.GONE);  
    	lineOccupy.setVisibility(View.GONE);  
        lineKill.setVisibility(View.GONE);  
        txtGroup.setTextColor(getResources().getColor(R.color.disabled_text));  
        txtOccupy.setTextColor(getResources().getColor(R.color.disabled_text));  
        txtKill.setTextColor(getResources().getColor(R.color.disabled_text));    
    }  
    
    
	/**
	 * Replaces the default title and home icon with the custom action_bar layout; getActionBar
	 * returns null unless the theme provides an action bar.
	 */
	private void initActionBar()
	{
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
   
        actionBar.setCustomView(R.layout.action_bar);
        
        imgLogo = (ImageView)actionBar.getCustomView().findViewById(R.id.imgLogo);
        imgBack = (ImageView)actionBar.getCustomView().findViewById(R.id.imgBack);
        txtTitle = (TextView)actionBar.getCustomView().findViewById(R.id.txtTitle);
        
        // The back arrow finishes the activity, returning to the screen that started it.
        imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupedLeaderboardNavActivity.this.finish();
			}
		});
        
        imgLogo.setVisibility(View.GONE);
        imgBack.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        
        txtTitle.setText(R.string.leaderBoard);
	}
	
	/**
	 * Both lifecycle overrides only call the superclass.
	 */
	@Override
    protected void onResume()
	{
        super.onResume();
	}
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
}
