/*
 * Shows a kill leaderboard for one match. Each time the page resumes, is shown again after being
 * hidden, or is pulled down, refreshKillList requests the board for the mission id and version
 * held in matchStat, parses the reply into KillBoardItem objects and sorts them by kills. The new
 * list replaces lstKillBoardItem, which KillAdapter reads directly, so notifyDataSetChanged
 * redraws the rows from it. The hosting activity must call setMatchStat before the fragment
 * resumes, because every request reads it. Each row shows avatar, gender icon, rank, name, group,
 * kills and deaths, and the current user's row gets its own background.
 */
package com.jalsarel.treasurear.ui.mission;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdGetKillBoardList;
import com.jalsarel.webserverar.matchgroup.KillBoardItem;
import com.jalsarel.webserverar.matchgroup.MatchGroup;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.types.GenderType;
import com.jalsarel.webserverar.types.KillBoardRequestType;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class GroupedKillBoardSubFragment extends Fragment {

	/**
	 * Set by the setters below before the fragment is added; matchStat supplies the mission id and
	 * version for each request.
	 */
	private MissionInfo missionInfo;
	private MatchGroup currentGroup;
	private MatchStat matchStat;

	/**
	 * Replaced as a whole by each successful response rather than edited in place; it starts
	 * empty, so the adapter reports zero rows before the first reply.
	 */
	private List<KillBoardItem> lstKillBoardItem = new ArrayList<KillBoardItem>();

	private RelativeLayout loContainer;
	
	private PullToRefreshListView listView;
	private KillAdapter adapter;
	
	/**
	 * Created with the fragment on the UI thread and used to queue the end of the refresh
	 * animation behind the current callback.
	 */
	private Handler handler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.leader_board, container, false);
		
		// The adapter reads lstKillBoardItem from this fragment, so it keeps no list of its own.
		adapter = new KillAdapter(getContext());
		loContainer = (RelativeLayout) view.findViewById(R.id.loContainer);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshKillList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshKillList(false);
			}
		});
		
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The activity switches boards with hide and show, which do not resume the fragment again,
		// so the list is refreshed here when it becomes visible.
		if(!hidden){
			refreshKillList(false);
		}
	}
	
	@Override
	public void onResume() {
		refreshKillList(false);
		super.onResume();
	}
	
	public void setMissionInfo(MissionInfo missionInfo) {
		this.missionInfo = missionInfo;
	}
	
	public void setMatchStat(MatchStat ms){
		this.matchStat = ms;
	}
	
	public void setMatchGroup(MatchGroup mg){
		this.currentGroup = mg;
	}
	
	public static class ViewHolder {
		public ImageView imgHead;
		public ImageView imgGender;
		public TextView txtOrder;
		public TextView txtUserName;
		public TextView txtRole;
		public TextView txtKill;
		public TextView txtDeath;
	}
	
	/**
	 * 刷新击杀排行榜
	 */
	private void refreshKillList(final boolean pullUpRefresh) {
		final CmdGetKillBoardList cmdGetKillBoardList = new CmdGetKillBoardList();
		// matchStat must already be set, since its mission id and version select which board the
		// server returns.
		cmdGetKillBoardList.getParams().put("MISSION_ID", matchStat.getMsMiId());
		cmdGetKillBoardList.getParams().put("VERSION", matchStat.getMsMiVersion().toString());
		cmdGetKillBoardList.getParams().put("TYPE", String.valueOf(KillBoardRequestType.ALL));
		
		TreasureHttpClient.get(cmdGetKillBoardList, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {

					// If parsing throws, the old list and its rows stay as they were.
					lstKillBoardItem = cmdGetKillBoardList.parseResult(JSonUtil.parseJSonResultList(responseBody));

					KillComparator comparator = new KillComparator();
					// Example with KillComparator: items with (kills, deaths) of (5,2), (7,0) and
					// (5,3) end in the order (7,0), (5,3), (5,2).
					Collections.sort(lstKillBoardItem, comparator);

					adapter.notifyDataSetChanged();
					// 刷新动画结束清除
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Runs after the current callback returns, once the new rows have been
							// requested.
							listView.onRefreshComplete();
						}
					});
				} catch (BusinessException e) {
					// Business errors go to the shared exception handler, while the JSON error
					// below only stops the animation.
					ExceptionManager.handlerException(e);
					listView.onRefreshComplete();
				} catch (JSONException ex) {
					listView.onRefreshComplete();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request leaves the previous list on screen.
				listView.onRefreshComplete();
			}

			@Override
			public void onRetry(int retryNo) {

			}
		});
	}
	
	/**
	 * Orders by kills, highest first; on equal kills the higher death count comes first; returns 0
	 * only when both counts match.
	 */
	public class KillComparator implements Comparator<KillBoardItem> {
		@Override
		public int compare(KillBoardItem lhs, KillBoardItem rhs) {

			if ((lhs.getKilled() > rhs.getKilled()))
				return -1;
			else if (lhs.getKilled() == rhs.getKilled()) {
				if ((lhs.getDeath() > rhs.getDeath()))
					return -1;
				else
					return lhs.getDeath() == rhs.getDeath() ? 0 : 1;

			} else
				return 1;
		}
	}
	
	public class KillAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		KillBoardItem entity;

		public KillAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return lstKillBoardItem.size();
		}

		public Object getItem(int position) {
			return lstKillBoardItem.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// entity is a field shared by every call and overwritten with the row being bound.
			entity = lstKillBoardItem.get(position);

			ViewHolder viewHolder = null;

			// Rows are recycled: a new view is inflated and its child views cached in a ViewHolder
			// tag only once, and later calls reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.grouped_kill_board_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imgHead = (ImageView) convertView
						.findViewById(R.id.imgHead);
				viewHolder.imgGender = (ImageView) convertView
						.findViewById(R.id.imgGender);
				viewHolder.txtOrder = (TextView) convertView
						.findViewById(R.id.txtOrder);
				viewHolder.txtUserName = (TextView) convertView
						.findViewById(R.id.txtUserName);
				viewHolder.txtRole = (TextView) convertView
						.findViewById(R.id.txtRole);
				viewHolder.txtKill = (TextView) convertView
						.findViewById(R.id.txtKill);
				viewHolder.txtDeath = (TextView) convertView
						.findViewById(R.id.txtDeath);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// A null or empty avatar path falls back to the bundled default head; otherwise the
			// relative path is joined to the server URL with a slash.
			if(entity.getUserUrl() == null || "".equals(entity.getUserUrl())){
				ImageUtil.displayRoundImage("drawable://" + R.drawable.default_head, viewHolder.imgHead, 500);
			} else {
				ImageUtil.displayRoundImage(TreasureApplication.getInstance().getServerUrl()+"/"+entity.getUserUrl(), viewHolder.imgHead, 500);
			}
			
			// Visibility is set in both branches because a recycled row may still carry the
			// previous item's state.
			if(entity.getGender() == GenderType.UNKNOWN){
				viewHolder.imgGender.setVisibility(View.GONE);
			}
			else{
				viewHolder.imgGender.setVisibility(View.VISIBLE);
				if(entity.getGender() == GenderType.MALE){
					viewHolder.imgGender.setImageResource(R.drawable.icon_male);
				}else if(entity.getGender() == GenderType.FEMALE){
					viewHolder.imgGender.setImageResource(R.drawable.icon_female);
				}
			}

			// Rank is the 1-based position that indexOf finds, so the item at index 0 shows 1.
			viewHolder.txtOrder.setText(String.valueOf(lstKillBoardItem
					.indexOf(entity) + 1));
			viewHolder.txtUserName.setText(entity.getUserName());
			viewHolder.txtRole.setText(entity.getGroupName());
			viewHolder.txtKill.setText(String.valueOf(entity.getKilled()));
			viewHolder.txtDeath.setText(String.valueOf(entity.getDeath()));
			
			// Marks the signed-in user's row by matching the stored phone number against the
			// item's user id; both branches set a background so recycled rows don't keep the
			// highlight.
			if(TreasureApplication.getInstance().getUserInfo().getUiPhone().equals(entity.getUserId())){
				convertView.setBackgroundResource(R.color.board_bg);
			}else{
				convertView.setBackgroundResource(R.color.white_bg);
			}

			return convertView;
		}

	}
	
}
