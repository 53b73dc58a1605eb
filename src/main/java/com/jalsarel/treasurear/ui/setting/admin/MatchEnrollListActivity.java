/*
 * Shows one match's details and its list of enrollments. The match arrives as a JSON string in the
 * MATCH_INFO extra; Gson turns it into matchStat, which feeds the header fields, the action bar
 * title and the request parameters. refreshMatchEnroll empties the list, queries the server by
 * mission id and version, then swaps in the result and updates the count text; it runs on every
 * onResume and on each pull-down. MatchEnrollAdapter reads the lstMatchEnroll field on every call,
 * so reassigning that field and calling notifyDataSetChanged is enough to redraw. The add button
 * passes the same JSON string on to ScanNameCardActivity.
 */
package com.jalsarel.treasurear.ui.setting.admin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.ui.setting.ScanNameCardActivity;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdGetMatchEnroll;
import com.jalsarel.webserverar.model.MatchEnroll;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.util.DateTimeUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 参会列表
 */
public class MatchEnrollListActivity extends Activity{
	private ImageView imgLogo;
	private ImageView imgBack;
	private TextView txtTitle;
	private Button btnAddEnroll;
	
	private TextView txtTime;
	private TextView txtPrice;
	private TextView txtLink;
	private TextView txtLimit;
	
	private MatchStat matchStat;
	
	private MatchEnrollAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * The adapter and refreshMatchEnroll share this field; refreshMatchEnroll replaces the
	 * reference rather than filling the old list.
	 */
	private List<MatchEnroll> lstMatchEnroll = new ArrayList<MatchEnroll>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_detail);
		
		// Gson uses this pattern to read the date fields of the extra into the start and end Date
		// objects shown below.
		Gson gson =  new  GsonBuilder().setDateFormat( "yyyy-MM-dd'T'HH:mm:ss" ).create();
		// The activity needs the MATCH_INFO extra: the header setup, the action bar title and
		// every refresh read matchStat without a null check.
		matchStat = gson.fromJson(getIntent().getStringExtra(MatchSubFragment.MATCH_INFO), MatchStat.class);
		
		txtTime = (TextView)findViewById(R.id.txtTime);
		txtPrice= (TextView)findViewById(R.id.txtPrice);
		txtLink = (TextView)findViewById(R.id.txtLink);
		txtLimit= (TextView)findViewById(R.id.txtLimit);
		
		// Start and end times are shown as one range, each formatted to the minute.
		txtTime.setText(DateTimeUtil.convertToString(matchStat.getMsStartTime(), "yyyy-MM-dd HH:mm") + " - " + 
				DateTimeUtil.convertToString(matchStat.getMsEndTime(), "yyyy-MM-dd HH:mm"));
		txtPrice.setText("￥"+matchStat.getMsPrice());
		txtLink.setText(matchStat.getMsLink());
		
		txtLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link text becomes a URI for ACTION_VIEW, so whichever installed app handles
				// its scheme opens it.
				Intent it =   new   Intent(Intent.ACTION_VIEW,Uri.parse(txtLink.getText().toString()));  
				startActivity(it);//开启下一个Activity
			}
		});
		
		txtLimit.setText(matchStat.getMsLink());
		// Shows tag over limit until the first refresh replaces the left side with the number of
		// loaded enrollments.
		txtLimit.setText(matchStat.getMsTag()+"/"+matchStat.getMsLimit());
		
		btnAddEnroll = (Button)findViewById(R.id.btnAddEnroll);
		btnAddEnroll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MatchEnrollListActivity.this, ScanNameCardActivity.class);
				// The original JSON string is forwarded as is, not rebuilt from matchStat.
				intent.putExtra(MatchSubFragment.MATCH_INFO, getIntent().getStringExtra(MatchSubFragment.MATCH_INFO));
				startActivity(intent);//开启下一个Activity
			}
		});
		
		adapter = new MatchEnrollAdapter(this);
		listView = (PullToRefreshListView)findViewById(R.id.listView);
		listView.setAdapter(adapter);
		// Only pull-down is enabled, which is why onPullUpToRefresh is empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshMatchEnroll();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		initActionBar();
	}
	
	/**
	 * Clearing first removes the old rows while the request runs. Each outcome, whether success,
	 * business error, JSON error or failure, calls onRefreshComplete, so the pull indicator stops
	 * even when the refresh was started by onResume.
	 */
	private void refreshMatchEnroll(){
		lstMatchEnroll.clear();
		adapter.notifyDataSetChanged();
		
		final CmdGetMatchEnroll cmdGetMatchEnroll = new CmdGetMatchEnroll();
		cmdGetMatchEnroll.getParams().put("MISSION_ID", matchStat.getMsMiId());
		cmdGetMatchEnroll.getParams().put("VERSION", String.valueOf(matchStat.getMsMiVersion()));
		
		TreasureHttpClient.get(cmdGetMatchEnroll, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					// For example, 12 enrollments with a limit of 50 gives "12/50".
					lstMatchEnroll = cmdGetMatchEnroll.parseResult(JSonUtil.parseJSonResultList(response));
					txtLimit.setText(lstMatchEnroll.size()+"/"+matchStat.getMsLimit());
					adapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				} catch (BusinessException e1) {
					ExceptionManager.handlerException(e1);
					listView.onRefreshComplete();
				} catch (JSONException e1) {
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				listView.onRefreshComplete();
			}
			@Override
			public void onRetry(int retryNo) {}
			
		});
		
	}
	
	/**
	 * Uses the same custom action bar pattern as the console, but titles it with the match name;
	 * it must run after matchStat is parsed in onCreate.
	 */
	private void initActionBar(){
		ActionBar actionBar = getActionBar();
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
			public void onClick(View v) {
				MatchEnrollListActivity.this.finish();
			}
		});
		
		imgLogo.setVisibility(View.GONE);
		imgBack.setVisibility(View.VISIBLE);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(matchStat.getMsMiName());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This also performs the first load and picks up enrollments added in ScanNameCardActivity
		// when the user returns.
		refreshMatchEnroll();
	}
	
	/**
	 * Caches a row's views on the row, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView txtUserId;
		public TextView txtEnrollTime;
		public ImageView imgHead;
	}	
	
	public class MatchEnrollAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext; 
		
		public MatchEnrollAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		 
		@Override
		public int getCount() {
			return lstMatchEnroll.size();
		}

		@Override
		public Object getItem(int position) {
			return lstMatchEnroll.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MatchEnroll entity = lstMatchEnroll.get(position);
			final ViewHolder viewHolder;
			// Only new rows are inflated and tagged with a holder; recycled rows take their holder
			// from the tag. Every field is set below, so nothing from the previous row remains.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.match_enroll_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.txtUserId = (TextView)convertView.findViewById(R.id.txtUserId);
				viewHolder.txtEnrollTime = (TextView)convertView.findViewById(R.id.txtEnrollTime);
				viewHolder.imgHead = (ImageView)convertView.findViewById(R.id.imgHead);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			viewHolder.txtUserId.setText(String.valueOf(entity.getMeUserId()));
			viewHolder.txtEnrollTime.setText(DateTimeUtil.convertToString(entity.getMeEnrollTime(), "MM-dd HH:mm:ss"));

			String imageUrl = entity.getMeUserHeadUrl();
			if(imageUrl == null || "".equals(imageUrl)) {
				// default head image resource
				ImageUtil.displayRoundImage("drawable://" + R.drawable.default_head, viewHolder.imgHead, 500);
			} else {
				ImageUtil.displayRoundImage(TreasureApplication.getInstance().getServerUrl() + "/" + imageUrl, viewHolder.imgHead, 500);
			}
			
			return convertView;
		}
		
	}
}
