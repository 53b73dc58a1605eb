/*
 * Two tab fragments share the container R.id.mainContent and are switched by hide and show, not
 * replace, so the list and settings keep their views and state. When missionFragment is non-null
 * it takes the list's place on the missions tab, and setChoiceItem, onBackPressed and openMission
 * all read it, so it must be updated before setChoiceItem runs. The receiver lives from onCreate
 * to onDestroy and turns a switch broadcast, carrying JSON extras, into either openMission or the
 * login screen.
 */
package com.jalsarel.treasurear.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.ui.mission.GroupedTaskNavFragment;
import com.jalsarel.treasurear.ui.mission.MissionNavFragment;
import com.jalsarel.treasurear.ui.mission.TaskNavFragment;
import com.jalsarel.treasurear.ui.setting.LoginActivity;
import com.jalsarel.treasurear.ui.setting.SettingFragment;
import com.jalsarel.treasurear.util.IntentFilterUtil;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.types.MissionInfoType;

/**
 * The launcher: a missions tab and a settings tab. A switch broadcast opens the login screen, or
 * puts the chosen mission in place of the mission list until back is pressed.
 */
public class MainActivity extends FragmentActivity {

    private MissionNavFragment missionNavFragment;
    private SettingFragment settingFragment;
    /** The open mission, a TaskNavFragment or a GroupedTaskNavFragment, or null. */
    private Fragment missionFragment;

    private TextView txtMissionTab;
    private TextView txtSettingTab;

    /**
     * An inner class, so onReceive can call openMission on this activity.
     */
    private SwitchMissionReceiver receiver = new SwitchMissionReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are not restored: both are added again below, over no old copies.
        super.onCreate(null);
        setContentView(R.layout.main);

        txtMissionTab = (TextView) findViewById(R.id.txtMissionTab);
        txtSettingTab = (TextView) findViewById(R.id.txtSettingTab);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChoiceItem(v.getId() == R.id.txtSettingTab ? 1 : 0);
            }
        };
        txtMissionTab.setOnClickListener(clickListener);
        txtSettingTab.setOnClickListener(clickListener);

        missionNavFragment = new MissionNavFragment();
        settingFragment = new SettingFragment();
        // Both tab fragments are added once here; the settings fragment starts hidden, so only the
        // list shows.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.mainContent, missionNavFragment)
                .add(R.id.mainContent, settingFragment)
                .hide(settingFragment)
                .commit();
        // Runs a second transaction that hides settings and shows the list again, and sets the tab
        // colours, which the first transaction does not do.
        setChoiceItem(0);

        // Registered for the whole life of the activity, not just while it is resumed, so a
        // broadcast sent while another screen is on top still reaches openMission.
        registerReceiver(receiver, new IntentFilter(IntentFilterUtil.SWITCH_MISSION_TASK));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 0 shows the missions tab (the open mission, else the list), 1 the settings tab.
     */
    public void setChoiceItem(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Example: with a mission open, index 1 hides the mission fragment; the list stays hidden,
        // as openMission left it.
        Fragment missionTab = missionFragment != null ? missionFragment : missionNavFragment;
        if (index == 0) {
            transaction.hide(settingFragment).show(missionTab);
        } else {
            transaction.hide(missionTab).show(settingFragment);
        }
        transaction.commit();
        // Callers pass only 0 or 1; the chosen tab gets the content colour and the other the
        // disabled colour.
        txtMissionTab.setTextColor(getResources().getColor(index == 0 ? R.color.content_text : R.color.disabled_text));
        txtSettingTab.setTextColor(getResources().getColor(index == 1 ? R.color.content_text : R.color.disabled_text));
    }

    /**
     * Back from an open mission returns to the mission list.
     */
    @Override
    public void onBackPressed() {
        if (missionFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(missionFragment).commit();
            // Cleared before setChoiceItem, which would otherwise try to show the fragment just
            // removed instead of the list.
            missionFragment = null;
            setChoiceItem(0);
        } else {
            // With no mission open, back keeps its default behaviour and leaves this activity.
            super.onBackPressed();
        }
    }

    /**
     * A fresh mission screen is added for each switch, so its onResume loads the mission given.
     */
    private void openMission(MissionInfo missionInfo, MatchStat matchStat) {
        Fragment fragment;
        // Match missions get the grouped screen, all others the plain one; each gets the mission
        // and stat before it is added, so they are in place when its onResume runs.
        if (missionInfo.getMiType().intValue() == MissionInfoType.EVVIVO_MATCH) {
            GroupedTaskNavFragment groupedTaskNavFragment = new GroupedTaskNavFragment();
            groupedTaskNavFragment.updateMissionInfo(missionInfo);
            groupedTaskNavFragment.updateMatchStat(matchStat);
            fragment = groupedTaskNavFragment;
        } else {
            TaskNavFragment taskNavFragment = new TaskNavFragment();
            taskNavFragment.updateMissionInfo(missionInfo);
            taskNavFragment.updateMatchStat(matchStat);
            fragment = taskNavFragment;
        }
        // The old mission fragment is removed in the same transaction, so at most one mission
        // fragment sits in the container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(missionNavFragment);
        if (missionFragment != null) {
            transaction.remove(missionFragment);
        }
        transaction.add(R.id.mainContent, fragment).commit();
        // Set before setChoiceItem so the missions tab shows the new fragment rather than the
        // list.
        missionFragment = fragment;
        setChoiceItem(0);
    }

    class SwitchMissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false, so only an explicit true opens the login screen.
            if (intent.getBooleanExtra(TaskNavFragment.SWITCH_TYPE, false)) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            } else {
                // Uses the same date pattern as the other Gson instances in the app, so dates in
                // the extras parse the same way.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                openMission(gson.fromJson(intent.getStringExtra(TaskNavFragment.MISSION_INFO), MissionInfo.class),
                        gson.fromJson(intent.getStringExtra(TaskNavFragment.MATCH_INFO), MatchStat.class));
            }
        }
    }
}
