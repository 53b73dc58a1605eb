/*
 * Shows a full-screen popup where the player types a four-character kill code for a battle match
 * and submits it to the server. The constructor builds and displays the popup at once, then wires
 * the validate and cancel buttons. Validation sends CmdKillUser with the match's mission id,
 * version and code. On success it toasts the victim's name and time bonus, asks the owning
 * GroupedBattleSubFragment to refresh its kill board, and dismisses.
 */
package com.jalsarel.treasurear.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.ui.mission.GroupedBattleSubFragment;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdKillUser;
import com.jalsarel.webserverar.matchgroup.ActivityEvent;
import com.jalsarel.webserverar.model.MatchStat;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

@SuppressLint("NewApi") 
public class KillCodeInputWindow extends PopupWindow {
	private MatchStat matchStat;
	private GroupedBattleSubFragment father;
	
	public KillCodeInputWindow(final Context context,View parent,MatchStat ms, GroupedBattleSubFragment f){
		matchStat = ms;
		father = f;
        View view = View.inflate(context, R.layout.widget_input_kill_code_dialog, null);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
        RelativeLayout ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        // A non-null background lets the focusable, outside-touchable popup close on a tap outside
        // it or on Back.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(view);
        // The popup is shown inside the constructor, so creating an instance is enough to display
        // it; parent must already be attached to a window.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        update();
        
        final ContentEditText txtKillCode = (ContentEditText) view.findViewById(R.id.txtPassword);
        Button bt1 = (Button) view.findViewById(R.id.btnValidate);
        Button bt2 = (Button) view.findViewById(R.id.btnCancel);
        bt1.setOnClickListener(new View.OnClickListener() {
            
        	@Override
            public void onClick(View v) {
        		// Anything other than exactly four characters, including empty input, shows a
        		// toast and sends nothing.
        		if("".equals(txtKillCode.getText().toString()) || txtKillCode.getText().toString().length() != 4 ){
        			ToastUtils.show(context, R.string.inputInviteKillCode);
        		}else{
        			final CmdKillUser cmdKillUser = new CmdKillUser();
                	cmdKillUser.getParams().put("MISSION_ID", matchStat.getMsMiId());
            		// getMsMiVersion is converted with toString, so the match must carry a
            		// version.
            		cmdKillUser.getParams().put("VERSION", matchStat.getMsMiVersion().toString());
                	cmdKillUser.getParams().put("KILL_CODE", txtKillCode.getText().toString());
            		TreasureHttpClient.get(cmdKillUser, new AsyncHttpResponseHandler(){
            			@Override
            			public void onSuccess(int statusCode, Header[] headers,
            					byte[] response) {
            				try {
            					String result = JSonUtil.parseJSonResultString(response);
            					ActivityEvent ae = cmdKillUser.parseResult(result);
            					// Integer division turns the reward from milliseconds into whole
            					// seconds, e.g. 45500 becomes 45.
            					Long v = ae.getTimeGet()/1000L;
            					String killString = "你击杀了" + ae.getToUserName() + "，获得"+v+"秒奖励" ;
            					ToastUtils.show(context, killString);
            					// The kill board is refreshed with false before the popup closes;
            					// a BusinessException or JSONException leaves the popup open.
            					father.refreshKillBoard(false);
                				dismiss();
            				} catch (BusinessException e) {
            					ExceptionManager.handlerException(e);
            				}catch (JSONException e) {
            				}
            			}

            			@Override
            			public void onFailure(int statusCode, Header[] headers,
            					byte[] errorResponse, Throwable e) {
            				// On network failure the popup stays open and keeps the typed code, so
            				// the player can retry.
            				ToastUtils.show(context, R.string.noSignal);
            			}

            			@Override
            			public void onRetry(int retryNo) {
            				
            			}
            		});
        		}
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            
        	@Override
            public void onClick(View v) {
        		// Cancel only dismisses; no request is sent.
        		dismiss();
        	}
        });
    }
}
