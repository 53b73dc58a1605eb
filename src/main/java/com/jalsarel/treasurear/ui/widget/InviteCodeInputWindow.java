/*
 * The constructor shows the popup at once, centred over the parent's window, and then wires two
 * buttons. Validate compares the typed text with the mission's invite code; on a match it puts the
 * mission as JSON into a broadcast, with the match too if there is one, and then dismisses. Cancel
 * only dismisses. missionInfo and matchStat are kept from construction so that the click handler
 * can read them later.
 */
package com.jalsarel.treasurear.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.ui.mission.TaskNavFragment;
import com.jalsarel.treasurear.util.IntentFilterUtil;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;

/**
 * A full-screen popup that asks for the mission's invite code. The right code opens the mission
 * through the switch broadcast, with the match when one is given; any other code is refused and
 * the window stays open.
 */
public class InviteCodeInputWindow extends PopupWindow {
	private MissionInfo missionInfo;
	private MatchStat matchStat;

	public InviteCodeInputWindow(Context context, View parent, MissionInfo mi) {
		// Without a match, matchStat stays null and the broadcast carries no match extra.
		this(context, parent, mi, null);
	}

	public InviteCodeInputWindow(final Context context, View parent, MissionInfo mi, MatchStat ms) {
		missionInfo = mi;
		matchStat = ms;
		View view = View.inflate(context, R.layout.widget_input_invite_code_dialog, null);
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
		RelativeLayout ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// A non-null background drawable is what lets PopupWindow react to touches outside it and
		// to the back key; with focusable set, the popup also takes key input for the code field.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		update();

		final ContentEditText txtInviteCode = (ContentEditText) view.findViewById(R.id.txtPassword);
		Button bt1 = (Button) view.findViewById(R.id.btnValidate);
		Button bt2 = (Button) view.findViewById(R.id.btnCancel);
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An exact, case-sensitive string comparison; a mission whose invite code is null
				// matches no input.
				if (!txtInviteCode.getText().toString().equals(missionInfo.getMiInviteCode())) {
					ToastUtils.show(context, R.string.inputInviteKillCode);
					return;
				}
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
				Intent msgIntent = new Intent(IntentFilterUtil.SWITCH_MISSION_TASK);
				// Restricting the intent to the app's own package keeps the broadcast, which
				// carries the mission JSON, from reaching receivers in other apps.
				msgIntent.setPackage(TreasureApplication.getInstance().getPackageName());
				msgIntent.putExtra(TaskNavFragment.SWITCH_TYPE, false);
				if (matchStat != null) {
					// The mission opens at the version the match runs, as without an invite code.
					missionInfo.setMiVersion(matchStat.getMsMiVersion());
					msgIntent.putExtra(TaskNavFragment.MATCH_INFO, gson.toJson(matchStat));
				}
				// Serialised after the version is overwritten above, so the JSON carries the
				// match's version; the setter also changes the caller's MissionInfo object, since
				// the field holds the same reference.
				msgIntent.putExtra(TaskNavFragment.MISSION_INFO, gson.toJson(missionInfo));
				TreasureApplication.getInstance().sendBroadcast(msgIntent);
				dismiss();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
