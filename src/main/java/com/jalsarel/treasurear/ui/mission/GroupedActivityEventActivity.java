/*
 * Reads the match from the MATCH_STAT extra as JSON, and on every resume asks the server for the
 * event list by the match's mission id and version. The response replaces lstActivityEvent and
 * notifies the adapter; the adapter reads that field on each call, so it picks up the new list
 * without being handed it. Each row turns one event into an occupy or a kill sentence plus its
 * time of day.
 */
package com.jalsarel.treasurear.ui.mission;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdGetActivityEventList;
import com.jalsarel.webserverar.matchgroup.ActivityEvent;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.types.ActivityEventType;
import com.jalsarel.webserverar.util.DateTimeUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The match's event broadcast: every kill and occupation, as the server lists them, reloaded on
 * each resume.
 */
public class GroupedActivityEventActivity extends Activity {
	/**
	 * Keys of the intent extras; the values are JSON strings.
	 */
	public static String MISSION_INFO = "MISSION_INFO";
	public static String MATCH_STAT = "MATCH_STAT";

	private MatchStat matchStat;
	/**
	 * Starts empty, so the screen shows no rows until the first response arrives.
	 */
	private List<ActivityEvent> lstActivityEvent = new ArrayList<ActivityEvent>();
	private EventAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		// Read once here and reused by every onResume to build the request.
		matchStat = gson.fromJson(getIntent().getStringExtra(MATCH_STAT), MatchStat.class);

		setContentView(R.layout.activity_event);
		// Created before any request is sent, so the response callback always has an adapter to
		// notify.
		adapter = new EventAdapter(this);
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);

		initActionBar();
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags; the next calls state
		// the same choice one flag at a time.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.action_bar);

		ImageView imgLogo = (ImageView) actionBar.getCustomView().findViewById(R.id.imgLogo);
		ImageView imgBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imgBack);
		TextView txtTitle = (TextView) actionBar.getCustomView().findViewById(R.id.txtTitle);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The logo is hidden and replaced by a back arrow and the title; the arrow finishes this
		// screen and returns to the one that opened it.
		imgLogo.setVisibility(View.GONE);
		imgBack.setVisibility(View.VISIBLE);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(R.string.activityEvent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Final so the callback can call parseResult on this same command.
		final CmdGetActivityEventList cmdGetActivityEventList = new CmdGetActivityEventList();
		cmdGetActivityEventList.getParams().put(CmdGetActivityEventList.MISSION_ID, matchStat.getMsMiId());
		// Both values are sent as strings; the version is converted with toString.
		cmdGetActivityEventList.getParams().put(CmdGetActivityEventList.VERSION, matchStat.getMsMiVersion().toString());
		// Asynchronous: the rows are filled in later, when the response handler runs.
		TreasureHttpClient.get(cmdGetActivityEventList, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					// The field is replaced rather than filled, so the rows always match the
					// latest response exactly, dropping any old events.
					lstActivityEvent = cmdGetActivityEventList.parseResult(JSonUtil.parseJSonResultList(response));
					adapter.notifyDataSetChanged();
				} catch (BusinessException e) {
					// The server's error code is turned into a message by ExceptionManager.
					ExceptionManager.handlerException(e);
				} catch (JSONException e) {
				}
			}

			// A failed request leaves the rows from the last successful load on screen.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}

	/**
	 * Kept in each row's tag so a recycled row reuses its text views without looking them up
	 * again.
	 */
	public static class ViewHolder {
		public TextView txtEvent;
		public TextView txtTime;
	}

	public class EventAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EventAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Read from the field on every call, so a replaced list is seen after
			// notifyDataSetChanged.
			return lstActivityEvent.size();
		}

		@Override
		public Object getItem(int position) {
			return lstActivityEvent.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no ids of their own, so the position stands in as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityEvent entity = lstActivityEvent.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_event_item, null);
				viewHolder = new ViewHolder();
				viewHolder.txtEvent = (TextView) convertView.findViewById(R.id.txtEvent);
				viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
				convertView.setTag(viewHolder);
			} else {
				// A recycled row keeps its holder; both text views are overwritten below, so
				// nothing from the old event remains.
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A kill names the player killed; an occupation names the task taken.
			if (entity.getActivityEventType() == ActivityEventType.OCCUPY) {
				// Any type other than OCCUPY is shown as a kill.
				viewHolder.txtEvent.setText(getString(R.string.eventOccupy, entity.getFromUserName(), entity.getToTaskName()));
			} else {
				viewHolder.txtEvent.setText(getString(R.string.eventKill, entity.getFromUserName(), entity.getToUserName()));
			}
			// A null time still sets empty text, so a recycled row does not keep the previous
			// event's time.
			viewHolder.txtTime.setText(entity.getTime() == null ? "" : DateTimeUtil.convertToString(entity.getTime(), "HH:mm:ss"));
			return convertView;
		}
	}
}
