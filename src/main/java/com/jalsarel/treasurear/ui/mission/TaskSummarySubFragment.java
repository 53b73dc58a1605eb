package com.jalsarel.treasurear.ui.mission;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.types.BooleanType;

/**
 * Summary tab of a match: the mission's description, image and, when it is checked, its
 * location. The mission may be set before the view exists; it is shown once the view is made.
 */
public class TaskSummarySubFragment extends Fragment {

	private MissionInfo missionInfo;
	private TextView txtDesc;
	private TextView txtLocation;
	private ImageView imgLocation;
	private ImageView imgTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.task_summary, container, false);
		txtDesc = (TextView) view.findViewById(R.id.txtDesc);
		txtLocation = (TextView) view.findViewById(R.id.txtLocation);
		imgLocation = (ImageView) view.findViewById(R.id.imgLocation);
		imgTask = (ImageView) view.findViewById(R.id.imgTask);
		showMissionInfo();
		return view;
	}

	public void setMissionInfo(MissionInfo missionInfo) {
		this.missionInfo = missionInfo;
		showMissionInfo();
	}

	private void showMissionInfo() {
		if (missionInfo == null || txtDesc == null) {
			return;
		}
		// Same rules as TaskNavFragment's header.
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
	}
}
