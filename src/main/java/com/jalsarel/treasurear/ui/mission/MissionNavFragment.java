/*
 * Hosts the mission list as a child fragment under a tab-style header and reloads that list when a
 * download message is broadcast. onCreateView reuses a list fragment already held in R.id.content,
 * or has setChoiceItem(0) create one. setChoiceItem resets the header, hides the current child and
 * shows the chosen one in a single transaction. A receiver registered between onResume and onPause
 * turns each DOWNLOAD_MISSION broadcast into a pull-down refresh of the list.
 */
package com.jalsarel.treasurear.ui.mission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.util.IntentFilterUtil;

public class MissionNavFragment extends Fragment {

    private RelativeLayout loAllMission;
    private View lineAllMission;
    private TextView txtAllMission;
    private FrameLayout content;
    private FragmentManager fManager;
    private MissionAllListSubFragment allMissionList;     // 全部任务
    /**
     * Recorded by every setChoiceItem call; only index 0 has a fragment behind it.
     */
    private int currentIndex;
    private DownloadMessageReceiver receiver = new DownloadMessageReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mission_nav, container, false);

        loAllMission = (RelativeLayout) view.findViewById(R.id.loAllMission);
        lineAllMission = view.findViewById(R.id.lineAllMission);
        txtAllMission = (TextView) view.findViewById(R.id.txtAllMission);

        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Only loAllMission is given this listener, so a click here always reaches case 0.
                // Indexes 1 to 3 would fall to the default branch of setChoiceItem.
                switch(v.getId()) {
                    case R.id.loAllMission:
                        setChoiceItem(0);
                        break;
                    case R.id.loNewMission:
                        setChoiceItem(1);
                        break;
                    case R.id.loOngoingMission:
                        setChoiceItem(2);
                        break;
                    case R.id.loFinishedMission:
                        setChoiceItem(3);
                        break;
                }
            }
        };
        loAllMission.setOnClickListener(clickListener);

        fManager = getChildFragmentManager();
        // A list restored with this fragment is shown again rather than covered by a new one.
        allMissionList = (MissionAllListSubFragment) fManager.findFragmentById(R.id.content);
        setChoiceItem(0);

        return view;
    }

    public void setChoiceItem(int index) {
        currentIndex = index;
        FragmentTransaction transaction = fManager.beginTransaction();
        // Clearing and hiding first means each case only has to highlight and show its own item.
        // An index with no case leaves the header cleared and the list hidden.
        clearChoice();
        hideFragments(transaction);
        switch (index) {
            case 0:
                lineAllMission.setVisibility(View.VISIBLE);
                txtAllMission.setTextColor(getResources().getColor(R.color.content_text));
                if (allMissionList == null) {
                    // Created only once. Later selections show the same instance, so its loaded
                    // pages are kept.
                    allMissionList = new MissionAllListSubFragment();
                    transaction.add(R.id.content, allMissionList);
                } else {
                    transaction.show(allMissionList);
                }
                break;
            default:
                break;
        }
        transaction.commit();
    }


    private void hideFragments(FragmentTransaction transaction) {
        if (allMissionList != null) {
            transaction.hide(allMissionList);
        }
    }

    private void clearChoice() {
        lineAllMission.setVisibility(View.GONE);
        txtAllMission.setTextColor(getResources().getColor(R.color.disabled_text));
    }

    // 暂停接受广播
    @Override
    public void onPause()
    {
        // Pairs with the registration in onResume, so refresh requests arrive only while this
        // fragment is resumed.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }
    // 开始接受广播
    @Override
    public void onResume()
    {
        // 注册广播
        IntentFilter filter = new IntentFilter(IntentFilterUtil.DOWNLOAD_MISSION);
        getActivity().registerReceiver(receiver, filter);
        super.onResume();
    }

    /**
     * 接受广播的广播类
     */
    class DownloadMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // allMissionList is created by setChoiceItem(0) in onCreateView, which runs before
            // onResume registers this receiver, so it is set whenever a broadcast arrives.
            allMissionList.refreshMissionList(true);
        }
    }
}
