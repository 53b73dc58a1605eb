/*
 * Lists matches of one status in a pull-to-refresh list and lets an admin act on each.
 * refreshStatList asks the server for VERIFIED matches, or for FINISHED ones when isHistory is
 * set, then refills lstMatchStat in place and notifies the adapter. It runs on every onResume, on
 * pull-down, after a successful go-live, and when the fragment is shown while the static
 * needRefresh flag is set. Each row's label and tap action depend on the match status: a toast,
 * the AliveConfirmWindows go-live popup, or opening MatchEnrollListActivity with the match as
 * JSON.
 */
package com.jalsarel.treasurear.ui.setting.admin;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdGetMatchStat;
import com.jalsarel.webserverar.command.CmdMatchGoLive;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.types.MatchStatStatusType;
import com.jalsarel.webserverar.util.DateTimeUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MatchSubFragment extends Fragment{
	/**
	 * The adapter reads this field on every call, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<MatchStat> lstMatchStat = new ArrayList<MatchStat>();
	private MatchStatAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Chooses which status refreshStatList requests and stops verified rows from offering go-live;
	 * it must be set through setHistory before the first fetch for that fetch to use it.
	 */
	private boolean isHistory = false;
	/**
	 * Intent extra key under which a tapped match is passed as JSON to MatchEnrollListActivity.
	 */
	public static String MATCH_INFO = "MATCH_INFO";
	
	/**
	 * Static, so one flag is shared by every instance of this fragment; onCreateView raises it and
	 * onHiddenChanged lowers it when it triggers a fetch.
	 */
	public static boolean needRefresh = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mission_list, container, false);
		adapter = new MatchStatAdapter(this.getActivity());
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		// Pull-up is not enabled, which is why onPullUpToRefresh is left empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//下拉刷新后的回调处理
				refreshStatList(); 
			}
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		// Raised so that the first time this fragment is un-hidden it fetches once more, in
		// addition to the fetch onResume makes.
		needRefresh = true;
		return view;
	}
	
	private void refreshStatList()
	{
		final CmdGetMatchStat cmdGetMatchStat=new CmdGetMatchStat();
		// When isHistory is true the request asks for FINISHED matches, and otherwise for VERIFIED
		// ones; the status constant is sent as its String.valueOf text.
		cmdGetMatchStat.getParams().put("MATCH_STATUS",String.valueOf(isHistory?MatchStatStatusType.FINISHED:MatchStatStatusType.VERIFIED)); 
		TreasureHttpClient.get(cmdGetMatchStat, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					// Clearing first means the list holds only the latest reply instead of adding
					// to the previous one.
					lstMatchStat.clear();
					lstMatchStat.addAll(cmdGetMatchStat.parseResult(JSonUtil.parseJSonResultList(response)));
					adapter.notifyDataSetChanged();
					// Ends the pull-down indicator. onFailure and the catches do the same, so the
					// spinner also stops on a network error or an unread reply.
					listView.onRefreshComplete();
				} catch (BusinessException be) {
		        	ExceptionManager.handlerException(be);
		        	listView.onRefreshComplete();
		        } catch (JSONException jE) {
		        	listView.onRefreshComplete();
		        } 
			}
			
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				listView.onRefreshComplete();
			}
			
			public void onRetry(int retryNo) {
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshStatList();
	}
	

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden)
		{
			adapter.notifyDataSetChanged();
			if(needRefresh)
			{
				needRefresh = false;
				refreshStatList();
			}
		}
	}
	
	public boolean isHistory() {
		return isHistory;
	}
	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	/**
	 * Row adapter that reads lstMatchStat from the enclosing fragment, so it always reflects the
	 * last refresh.
	 */
	public class MatchStatAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private Context mContext;
		public MatchStatAdapter(Context context)
	    {
			mContext = context;
	        mInflater = LayoutInflater.from(context);
	    }
		
		public int getCount()
		{
			return lstMatchStat.size();
		}
	
		public Object getItem(int position)
		{
			return lstMatchStat.get(position);
		}
	
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Reuses the ViewHolder kept in the row's tag. The click listener is attached once per
		 * inflated row and finds its match through btnBg's tag, which is reset on every bind, so a
		 * recycled row acts on the match it currently shows.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final MatchStat entity = lstMatchStat.get(position);
	    	ViewHolder viewHolder;
	        if(convertView == null)
	        {
	        	convertView = mInflater.inflate(R.layout.match_stat_item, null);
	        	viewHolder = new ViewHolder();
	        	viewHolder.txtStartTime = (TextView)convertView.findViewById(R.id.txtStartTime);
	        	viewHolder.txtParticipate = (TextView)convertView.findViewById(R.id.txtParticipate);
	        	viewHolder.txtAction = (TextView)convertView.findViewById(R.id.txtAction);
	        	viewHolder.imgTask = (ImageView)convertView.findViewById(R.id.imgTask);
	        	viewHolder.btnBg = (RelativeLayout)convertView.findViewById(R.id.btnBg);
	        	viewHolder.btnBg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						MatchStat ms = (MatchStat)view.getTag();
						// The tap action depends on status: pending matches only toast, verified
						// ones offer go-live (except in the history list), live or finished ones
						// open the enrollment list, and rejected ones show the reason.
						if(ms.getMsStatus()==MatchStatStatusType.TO_BE_VERIFIED)
						{
							ToastUtils.show(view.getContext(), R.string.msgToBeVerified);
						}
						else if(ms.getMsStatus()==MatchStatStatusType.VERIFIED)
						{
							if(isHistory)
							{
								ToastUtils.show(getActivity(), R.string.msgMatchFinished);
							}
							else
							{
								new AliveConfirmWindows(getActivity(),  view, ms);
							}
						}
						else if(ms.getMsStatus()==MatchStatStatusType.ALIVED||ms.getMsStatus()==MatchStatStatusType.FINISHED)
						{
							// The match travels as JSON with the same "yyyy-MM-dd'T'HH:mm:ss" date
							// format used when matches are sent to the server.
							GsonBuilder gsonb = new GsonBuilder();
							gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							Gson gson = gsonb.create();
							String input = gson.toJson(ms);
							Intent intent = new Intent(getActivity(), MatchEnrollListActivity.class);
							intent.putExtra(MATCH_INFO, input);
							getActivity().startActivity(intent);
						}
						else if(ms.getMsStatus()==MatchStatStatusType.NOT_VERIFIED)
						{
							// For a rejected match msTag carries the reason; a null tag shows an
							// empty reason after the prefix.
							ToastUtils.show(view.getContext(), "失败原因:"+(ms.getMsTag()==null?"":ms.getMsTag()));
						}
					}
				});
	        	convertView.setTag(viewHolder);
	        }
	        else
	        {
	        	viewHolder = (ViewHolder)convertView.getTag();
	        }
	        viewHolder.txtStartTime.setText(DateTimeUtil.convertToString(entity.getMsStartTime(), "yyyy-MM-dd HH:mm"));
	        
	        // The action label and participation text follow the same status branches as the tap
	        // handler; a status matching none of them leaves both texts as the row last showed
	        // them.
	        if(entity.getMsStatus()==MatchStatStatusType.TO_BE_VERIFIED)
	        {
	        	viewHolder.txtAction.setText(R.string.toBeVerified);
	        	viewHolder.txtParticipate.setText(R.string.na);
	        }
	        else if(entity.getMsStatus()==MatchStatStatusType.VERIFIED)
	        {
	        	viewHolder.txtAction.setText(R.string.goLive);
	        	viewHolder.txtParticipate.setText(R.string.na);
	        }
	        else if(entity.getMsStatus()==MatchStatStatusType.ALIVED||entity.getMsStatus()==MatchStatStatusType.FINISHED)
	        {
	        	viewHolder.txtAction.setText(R.string.check);
	        	// For live or finished matches msTag is shown as the count before the limit, e.g.
	        	// a tag of "12" and a limit of 30 give "12/30".
	        	viewHolder.txtParticipate.setText(entity.getMsTag()+"/"+entity.getMsLimit());
	        }
	        else if(entity.getMsStatus()==MatchStatStatusType.NOT_VERIFIED)
	        {
	        	viewHolder.txtAction.setText(R.string.notVerified);
	        	viewHolder.txtParticipate.setText(R.string.na);
	        }
	        // The row is reset to the app logo before displayImage is asked for this match's
	        // image, so a recycled row starts without the previous match's picture.
	        viewHolder.imgTask.setImageResource(R.drawable.action_bar_logo);
	        viewHolder.btnBg.setTag(entity);
	        ImageUtil.displayImage(entity.getMsImageUrl(), viewHolder.imgTask);
	        return convertView;
		}
	}
	/**
	 * Holds a row's child views so that getView looks them up only when the row is first inflated.
	 */
	public static class ViewHolder {
		public TextView txtStartTime;
		public TextView txtParticipate;
		public TextView txtAction;
		public ImageView imgTask;
		public RelativeLayout btnBg;
	}
	
	/**
	 * Full-screen popup confirming that a verified match should go live.
	 */
	public class AliveConfirmWindows extends PopupWindow
    {
 
        public AliveConfirmWindows(Context context, View parent, final MatchStat ms)
        {
 
            View view = View.inflate(context, R.layout.widget_confirm_match_alive_dialog, null);
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
            RelativeLayout ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
            
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
            this.update();
 
            Button btnAdd = (Button) view.findViewById(R.id.btnAdd);
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
 
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switch (v.getId())
                    {
                        case R.id.btnAdd:
                        	// The tapped match is sent back whole, as JSON with the shared date
                        	// format, under MATCH_STAT.
                        	final CmdMatchGoLive cmdMatchGoLive = new CmdMatchGoLive();
                			GsonBuilder gsonb = new GsonBuilder();
                			gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                			Gson gson = gsonb.create();
                			String input = gson.toJson(ms);
                			cmdMatchGoLive.getParams().put("MATCH_STAT", input);
                			TreasureHttpClient.get(cmdMatchGoLive, new AsyncHttpResponseHandler() {
                    			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    				try {
                    					cmdMatchGoLive.parseResult(JSonUtil.parseJSonResultString(response));
                    					// On success the list is fetched again so the row reflects
                    					// the new status, then a toast confirms.
                    					refreshStatList();
                    					ToastUtils.show(getActivity(), R.string.msgGoLiveSuccess);
                    				} catch (BusinessException be) {
                    		        	ExceptionManager.handlerException(be);
                    		        } catch (JSONException jE) {
                    		        } 
                    			}
                    			
                    			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    			}
                    			
                    			public void onRetry(int retryNo) {
                    			}
                    		});
                			// The popup is dismissed as soon as the request is queued, so the
                			// reply is handled after the popup is gone.
                			dismiss();
                			break;
                        case R.id.btnCancel:
                			dismiss();
                			break;
                    }
 
                }
            };
 
            btnAdd.setOnClickListener(listener);
            btnCancel.setOnClickListener(listener);
        }
    }
}
