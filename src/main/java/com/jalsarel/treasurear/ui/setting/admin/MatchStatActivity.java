/*
 * Lets an admin describe a new match for one of their authorized missions and submit it to the
 * server after a confirmation step. onCreate binds the form and builds the custom action bar.
 * initData then loads the mission authorizations into lstMissionAuth and the spinner in the
 * background, and pre-fills the start and end times. The create button validates the form, parses
 * both times, packs a MatchStat as JSON into a CmdCreateMatchStat and opens AddConfirmWindows.
 * Only that popup's add button sends the request, and a successful reply shows a toast and closes
 * the activity.
 */
package com.jalsarel.treasurear.ui.setting.admin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.ui.widget.ContentEditText;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdCreateMatchStat;
import com.jalsarel.webserverar.command.CmdGetMissionAuth;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionAuth;
import com.jalsarel.webserverar.util.DateTimeUtil;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class MatchStatActivity extends Activity{
	private Spinner spMissionName;
	private ContentEditText txtLimit,txtPrice,txtStartTime,txtEndTime,txtLink,txtComment;
	private Button btnCreateMatch;
	
	private TextView txtTitle;
	private ImageView imgLogo, imgBack;
	
	/**
	 * Null until the mission authorization fetch succeeds; after that it is the same list the
	 * spinner's adapter reads, so a spinner position is an index into it.
	 */
	private List<MissionAuth> lstMissionAuth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_match_enroll);
		
		spMissionName=(Spinner)findViewById(R.id.spMissionName);
		txtStartTime=(ContentEditText)findViewById(R.id.txtStartTime);
		txtEndTime=(ContentEditText)findViewById(R.id.txtEndTime);
		txtComment=(ContentEditText)findViewById(R.id.txtComment);
		txtLimit=(ContentEditText)findViewById(R.id.txtLimit);
		txtPrice=(ContentEditText)findViewById(R.id.txtPrice);
		txtLink=(ContentEditText)findViewById(R.id.txtLink);
		
		btnCreateMatch=(Button)findViewById(R.id.btnCreateMatch);
		
		initActionBar();

		// The fetch is asynchronous, so the form and button work before the spinner has any
		// entries; the click handler's first check covers that gap.
		initData(); 
		btnCreateMatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Covers a fetch that has not returned, has failed, or has returned no missions;
				// without this the lookup by spinner position further down would fail on a null or
				// empty list.
				if(lstMissionAuth==null||lstMissionAuth.size()==0)
				{
					ToastUtils.show(MatchStatActivity.this, R.string.msgNoAuthMission);
					return;
				}
				// Only a completely empty field is rejected here; the limit and price are turned
				// into numbers later with Integer.valueOf.
				if("".equals(txtLimit.getText().toString()))
				{
					ToastUtils.show(MatchStatActivity.this, R.string.msgInputLimit);
					return;
				}
				if("".equals(txtPrice.getText().toString()))
				{
					ToastUtils.show(MatchStatActivity.this, R.string.msgInputPrice);
					return;
				}
				if("".equals(txtStartTime.getText().toString()))
				{
					ToastUtils.show(MatchStatActivity.this, R.string.msgInputStartTime);
					return;
				}
				if("".equals(txtEndTime.getText().toString()))
				{
					ToastUtils.show(MatchStatActivity.this, R.string.msgInputEndTime);
					return;
				}
				
				
				// Both times use the pattern "yyyy-MM-dd HH:mm", the same shape initData
				// pre-fills, so an untouched form (today's date plus " 19:00") parses; a
				// ParseException shows a toast and stops the submit.
				Date startTime=null;
				try {
					startTime = DateTimeUtil.parseToDate(txtStartTime.getText().toString(), "yyyy-MM-dd HH:mm");
				} catch (ParseException e) {
					ToastUtils.show(MatchStatActivity.this, R.string.msgInvalideStartTime);
					return;
				}
				
				Date endTime=null;
				try {
					endTime = DateTimeUtil.parseToDate(txtEndTime.getText().toString(), "yyyy-MM-dd HH:mm");
				} catch (ParseException e) {
					ToastUtils.show(MatchStatActivity.this, R.string.msgInvalideEndTime);
					return;
				}
				
				// The command is fully built here, parameters included, before the popup appears;
				// the popup only decides whether it is sent.
				final CmdCreateMatchStat cmdCreateMatchStat=new CmdCreateMatchStat();
				MatchStat matchStat=new MatchStat();
				// The spinner position indexes lstMissionAuth directly, because MissionAuthAdapter is built
				// on that same list in the same order.
				MissionAuth ma=lstMissionAuth.get(spMissionName.getSelectedItemPosition());
				matchStat.setMsMiId(ma.getMaMiId());
				matchStat.setMsMiName(ma.getMaMiName());
				// The creator identity comes from the logged-in user held by the application
				// singleton: the phone as the creator key and the nickname for display.
				matchStat.setMsCreator(TreasureApplication.getInstance().getUserInfo().getUiPhone());
				matchStat.setMsCreatorName(TreasureApplication.getInstance().getUserInfo().getUiNickName());
				matchStat.setMsStartTime(startTime);
				matchStat.setMsEndTime(endTime);
				// Decimal text becomes the number, e.g. "20" gives a limit of 20.
				matchStat.setMsLimit(Integer.valueOf(txtLimit.getText().toString()));
				matchStat.setMsComment(txtComment.getText().toString());
				matchStat.setMsLink(txtLink.getText().toString());
				matchStat.setMsPrice(Integer.valueOf(txtPrice.getText().toString()));
				// Dates go out as "yyyy-MM-dd'T'HH:mm:ss", so a start of today at 19:00 is sent as
				// that date followed by "T19:00:00"; MatchSubFragment serializes MatchStat with
				// the same format.
				GsonBuilder gsonb = new GsonBuilder();
				gsonb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Gson gson = gsonb.create();
				String input = gson.toJson(matchStat);
				
				cmdCreateMatchStat.getParams().put("MATCH_STAT", input); 
				// Constructing the popup also shows it, so no reference to it is kept.
				new AddConfirmWindows(MatchStatActivity.this,btnCreateMatch,cmdCreateMatchStat);
			}
		});
	}
	
	/**
	 * Full-screen confirmation popup that holds a prepared create command and sends it only when
	 * its add button is pressed.
	 */
	public class AddConfirmWindows extends PopupWindow
    {
 
        public AddConfirmWindows(Context context, View parent, final CmdCreateMatchStat cmdCreateMatchStat)
        {
 
            View view = View.inflate(context, R.layout.widget_confirm_add_match_dialog, null);
            view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
            RelativeLayout ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
            
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable is set alongside focusable and outside-touchable so that a tap
            // outside the content can dismiss the popup.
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
                        	// The request is queued and the popup dismissed right away without
                        	// waiting. The handler later shows the success toast and finishes the
                        	// activity, or passes a BusinessException to ExceptionManager.
                        	TreasureHttpClient.get(cmdCreateMatchStat, new AsyncHttpResponseHandler() {
                    			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    				try {
                    					cmdCreateMatchStat.parseResult(JSonUtil.parseJSonResultString(response));
                    					ToastUtils.show(MatchStatActivity.this, R.string.msgAddMatchSuccess);
                    					finish();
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

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Replaces the standard action bar with the action_bar layout, hides its logo, sets the
	 * createMatch title and shows a back arrow that finishes the activity.
	 */
	private void initActionBar(){
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(0x00000010);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.action_bar);
        
        imgLogo = (ImageView) actionBar.getCustomView().findViewById(R.id.imgLogo);
        imgBack = (ImageView) actionBar.getCustomView().findViewById(R.id.imgBack);
        txtTitle = (TextView) actionBar.getCustomView().findViewById(R.id.txtTitle);
        
        
        imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        
        imgLogo.setVisibility(View.GONE);
        imgBack.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        
        txtTitle.setText(R.string.createMatch);
	}
	private void initData()
	{
		final CmdGetMissionAuth cmdGetMissionAuth=new CmdGetMissionAuth();
		TreasureHttpClient.get(cmdGetMissionAuth, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					// The parsed list becomes lstMissionAuth, and the adapter receives that same
					// reference, which keeps spinner positions and list indexes aligned.
					lstMissionAuth = cmdGetMissionAuth.parseResult(JSonUtil.parseJSonResultList(response));
					spMissionName.setAdapter(new MissionAuthAdapter(MatchStatActivity.this,lstMissionAuth));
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
		// Defaults are today's date at 19:00 and 21:00, written in the "yyyy-MM-dd HH:mm" shape
		// that the submit handler parses back.
		txtStartTime.setText(DateTimeUtil.convertToString(new Date(), "yyyy-MM-dd")+" 19:00");
		txtEndTime.setText(DateTimeUtil.convertToString(new Date(), "yyyy-MM-dd")+" 21:00");
	}
	
	/**
	 * Spinner adapter over a fixed list of mission authorizations; an item's id is simply its
	 * position.
	 */
	private class MissionAuthAdapter extends BaseAdapter{

		private Context mContext;

		private List<MissionAuth> mList;

		

		public MissionAuthAdapter(Context context,List<MissionAuth> maList) {

			mContext = context;

			mList = maList;

		}



		public int getCount() {

			return mList.size();

		}



		public Object getItem(int position) {

			return mList.get(position);

		}



		public long getItemId(int position) {

			return position;

		}



		public View getView(int position, View convertView, ViewGroup parent) {

			// A new spin_item row is inflated on every call, and each row shows the
			// authorization's tag image and its mission id.
			View view = LayoutInflater.from(mContext).inflate(R.layout.spin_item, null);

			if(view!=null)

			{

			ImageView imgMission;
			TextView txtMissionId;
			
			imgMission=(ImageView)view.findViewById(R.id.imgMission);
			txtMissionId=(TextView)view.findViewById(R.id.txtMissionId);

			ImageUtil.displayImage(mList.get(position).getMaTag(), imgMission);
			txtMissionId.setText(mList.get(position).getMaMiId());

			}

			return view;

		}

	}

}
