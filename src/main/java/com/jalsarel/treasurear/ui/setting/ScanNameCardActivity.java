/*
 * Enrolls a player in a match by reading the player's QR name card with an external scanner app.
 * On the first onResume, the match from the launching intent is decoded and the scan is started.
 * onActivityResult then shows the scanned player and sends an enroll command with the match,
 * participant and device to the server. The matchStat field is shared state that keeps later
 * resumes from starting the scan again.
 */
package com.jalsarel.treasurear.ui.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.ui.setting.admin.MatchSubFragment;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.StringUtil;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdCreateMatchEnroll;
import com.jalsarel.webserverar.model.MatchStat;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

public class ScanNameCardActivity extends Activity{

	private Handler handler = new Handler();

	/**
	 * Request code checked in onActivityResult, so only the scanner's reply is read as a card.
	 */
	private static final int CODE_SCAN_REQUEST = 170;
	/**
	 * Stays null until initData decodes it; once set, it also marks that the scan has already been
	 * started.
	 */
	private MatchStat matchStat;
	
	private ImageView imgBack;
	private ImageView imgLogo;
	private ImageView imgHead;
	private ImageView imgBarcode;
	private TextView txtNickName;
	private TextView txtTitle;
	
	/**
	 * Only the views written after a scan are looked up here; the action bar views come from
	 * initActionBar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_scan_name_card);
		
		imgHead = (ImageView)findViewById(R.id.imgHead);
		imgBarcode = (ImageView)findViewById(R.id.imgBarcode);
		txtNickName = (TextView)findViewById(R.id.txtNickName);
		
		initActionBar();  
		
	}
	
	private void initActionBar()
	{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.action_bar);
		
		imgLogo = (ImageView)actionBar.getCustomView().findViewById(R.id.imgLogo);
		imgBack = (ImageView)actionBar.getCustomView().findViewById(R.id.imgBack);
		txtTitle = (TextView)actionBar.getCustomView().findViewById(R.id.txtTitle);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScanNameCardActivity.this.finish();
			}
		});
		
		imgLogo.setVisibility(View.GONE);
		imgBack.setVisibility(View.VISIBLE);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(R.string.scanBarcodeNameCard);
		

	}
	
	/**
	 * Back finishes the screen and consumes the event by returning true; every other key goes to
	 * the default handling.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean bRet = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            finish();  
            bRet = true;
        }  
        else
        {
        	bRet = super.onKeyDown(keyCode, event);
        }
            
        return bRet;  
    }  
	
	/**
	 * Scans a player's name card once, for the match given under MATCH_INFO.
	 */
	private void initData()
	{
		// onResume calls this again when the scanner returns, after onActivityResult has run;
		// without this guard a new scan would start on each resume.
		if (matchStat != null) {
			return;
		}
		// The same date pattern is used when matchStat is serialized for the enroll command, so
		// its dates keep the same format.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		matchStat = gson.fromJson(getIntent().getStringExtra(MatchSubFragment.MATCH_INFO), MatchStat.class);
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		startActivityForResult(intent, CODE_SCAN_REQUEST);
	}

	/**
	 * The card reads "phone;headUrl;deviceId" (NameCardActivity): the player is shown and enrolled
	 * in the match for that device. A cancelled scan closes the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A different request code or any non-OK result also ends the screen instead of leaving it
		// blank.
		if (requestCode != CODE_SCAN_REQUEST || resultCode != RESULT_OK) {
			finish();
			return;
		}
		// The limit of -1 keeps trailing empty fields, so a card of name, empty path and device
		// gives three elements with card[1] equal to "".
		String[] card = intent.getStringExtra("SCAN_RESULT").split(StringUtil.SEPERATOR, -1);
		txtNickName.setText(card[0]);
		// An empty head path falls back to the bundled default head drawable; otherwise the path
		// is joined to the server URL.
		if ("".equals(card[1])) {
			ImageUtil.displayRoundImage("drawable://" + R.drawable.default_head, imgHead, 500);
		} else {
			ImageUtil.displayRoundImage(TreasureApplication.getInstance().getServerUrl() + "/" + card[1], imgHead, 500);
		}

		final CmdCreateMatchEnroll cmdCreateMatchEnroll = new CmdCreateMatchEnroll();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		cmdCreateMatchEnroll.getParams().put(CmdCreateMatchEnroll.MATCH_STAT, gson.toJson(matchStat));
		// The first card field serves as both the displayed nickname and the participant id sent
		// to the server.
		cmdCreateMatchEnroll.getParams().put(CmdCreateMatchEnroll.PARTICIPATOR_ID, card[0]);
		cmdCreateMatchEnroll.getParams().put(CmdCreateMatchEnroll.DEVICE_ID, card[2]);
		TreasureHttpClient.get(cmdCreateMatchEnroll, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// The screen closes only after parseResult accepts the reply; a business error
				// goes to ExceptionManager and the screen stays open.
				try {
					cmdCreateMatchEnroll.parseResult(JSonUtil.parseJSonResultString(response));
					ToastUtils.show(ScanNameCardActivity.this, R.string.msgEnrollSuccess);
					finish();
				} catch (BusinessException e) {
					ExceptionManager.handlerException(e);
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
}
