/*
 * Builds the admin console screen, with two tabs that switch the area R.id.content between two
 * MatchSubFragment instances: unfinished matches and history. It also has a button that opens
 * MatchStatActivity, and a credit figure. onCreate binds the views, sends both tab clicks to
 * setChoiceItem, sets up the action bar and then selects tab 0. setChoiceItem first resets both
 * tab indicators and hides any existing fragment, then marks the chosen tab and either adds its
 * fragment on first use or shows the kept one. onResume asks the server for the user info each
 * time the screen returns and writes the match credit into txtCredit.
 */
package com.jalsarel.treasurear.ui.setting.admin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdGetUserInfo;
import com.jalsarel.webserverar.model.UserInfo;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

/**
 * 控制台
 */
public class AdminConsoleActivity extends Activity{
	
	private ImageView imgLogo;
	private ImageView imgBack;
	private TextView txtTitle;
	
	private TextView txtCurrentMatch;
	private TextView txtHistoryMatch;
	private View lineCurrentMatch;
	private View lineHistoryMatch;
	private FrameLayout content;
	
	private RelativeLayout loCurrentMatch;
	private RelativeLayout loHistoryMatch;
	
	private TextView txtCredit;
	
	private Button btnCreateMatch;
	
	/**
	 * Both stay null until their tab is first selected; setChoiceItem creates them lazily, and
	 * hideFragments relies on that null to skip them. The finished one is marked with
	 * setHistory(true).
	 */
	private MatchSubFragment matchNotFinishedSubFragment;
	private MatchSubFragment matchFinishedSubFragment;
	
	private FragmentManager fManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The match tabs are not restored: setChoiceItem adds each again, with its data.
		super.onCreate(null);
		setContentView(R.layout.admin_nav);
		
	    btnCreateMatch = (Button) findViewById(R.id.btnCreateMatch);
	    // Starts MatchStatActivity with no extras; the credit shown here is fetched again in
	    // onResume when the user comes back.
	    btnCreateMatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdminConsoleActivity.this, MatchStatActivity.class);
				startActivity(intent);//开启下一个Activity
			}
		});
		
		fManager = getFragmentManager();
		
		loCurrentMatch  = (RelativeLayout)findViewById(R.id.loCurrentMatch);
		loHistoryMatch  = (RelativeLayout)findViewById(R.id.loHistoryMatch);
		lineCurrentMatch = findViewById(R.id.lineCurrentMatch);
		lineHistoryMatch = findViewById(R.id.lineHistoryMatch);
		txtCurrentMatch = (TextView) findViewById(R.id.txtCurrentMatch);
		txtHistoryMatch = (TextView) findViewById(R.id.txtHistoryMatch);
		txtCredit = (TextView) findViewById(R.id.txtCredit);
		
		// One listener serves both tab layouts and dispatches on the view id; any other id does
		// nothing.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.loCurrentMatch:
						setChoiceItem(0);
						break;
					case R.id.loHistoryMatch:
						setChoiceItem(1);
						break;
				}
			}
		};
		loCurrentMatch.setOnClickListener(clickListener);
		loHistoryMatch.setOnClickListener(clickListener);
		
		initActionBar();
		// Selecting tab 0 here fills the content area at launch by adding the unfinished-matches
		// fragment.
		setChoiceItem(0);
	}
	
	/**
	 * Index 0 selects the current tab and 1 the history tab. Any other index still clears both
	 * indicators and hides both fragments, leaving the content empty. The clear and hide steps
	 * must come first so that exactly one tab ends up highlighted and one fragment visible.
	 */
	public void setChoiceItem(int index){
		FragmentTransaction transaction = fManager.beginTransaction();
		clearChoice();
		hideFragments(transaction);
		
		switch (index) {
			case 0:
				lineCurrentMatch.setVisibility(View.VISIBLE);txtCurrentMatch.setTextColor(getResources().getColor(R.color.content_text));
				// The fragment is added only on first selection and shown afterwards, so the same
				// instance and its state survive tab switches.
				if (matchNotFinishedSubFragment == null){
					matchNotFinishedSubFragment  = new MatchSubFragment();
					transaction.add(R.id.content, matchNotFinishedSubFragment);
				}else transaction.show(matchNotFinishedSubFragment);
				
				break;
			case 1:
				lineHistoryMatch.setVisibility(View.VISIBLE);txtHistoryMatch.setTextColor(getResources().getColor(R.color.content_text));
				if (matchFinishedSubFragment == null){
					matchFinishedSubFragment = new MatchSubFragment();
					matchFinishedSubFragment.setHistory(true);
					transaction.add(R.id.content, matchFinishedSubFragment);
				}else transaction.show(matchFinishedSubFragment);
				break;
		}
		
		// The hide and show calls take effect together only when this single transaction commits.
		transaction.commit();
	}
	
	private void hideFragments(FragmentTransaction transaction){
		if (matchNotFinishedSubFragment != null)transaction.hide(matchNotFinishedSubFragment);
		if (matchFinishedSubFragment != null) transaction.hide(matchFinishedSubFragment);
	}
	
	/**
	 * Puts both tabs into the unselected look: indicator line gone and text in the disabled
	 * colour.
	 */
	private void clearChoice(){
		lineCurrentMatch.setVisibility(View.GONE);lineHistoryMatch.setVisibility(View.GONE);
		txtCurrentMatch.setTextColor(getResources().getColor(R.color.disabled_text));
		txtHistoryMatch.setTextColor(getResources().getColor(R.color.disabled_text));
	}
	
	/**
	 * Replaces the default action bar with the custom layout, hides the logo, shows a back arrow
	 * that finishes this activity, and sets the title text.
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
				AdminConsoleActivity.this.finish();
			}
		});
		
		imgLogo.setVisibility(View.GONE);
		imgBack.setVisibility(View.VISIBLE);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(R.string.console);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Failure and retry callbacks do nothing, so the previous credit text stays on screen.
		CmdGetUserInfo cmdGetUserInfo = new CmdGetUserInfo();
		TreasureHttpClient.get(cmdGetUserInfo, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					UserInfo userInfo = CmdGetUserInfo.parseResult(JSonUtil.parseJSonResultString(response));
					txtCredit.setText(String.valueOf(userInfo.getUiMatchCredit()));
				} catch (BusinessException e) {
					// Business errors go to ExceptionManager; a JSONException leaves the credit
					// text as it was.
					ExceptionManager.handlerException(e);
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void onRetry(int retryNo) {}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {}
		});
	};
	
}
