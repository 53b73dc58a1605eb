/*
 * Lets the user edit one text field of their profile and saves it to the server. The launching
 * intent supplies the title, the initial text, a multi-line flag and an edit code, and onCreate
 * reads them through init and initActionBar. Saving starts from the action-bar text, or from Enter
 * in single-line mode. save writes the text into the application's UserInfo according to the edit
 * code and sends the whole object as JSON with CmdUpdateUserInfo. On success it stores the
 * server's returned UserInfo, returns RESULT_OK and closes.
 */
package com.jalsarel.treasurear.ui.widget;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdUpdateUserInfo;
import com.jalsarel.webserverar.model.UserInfo;
import com.jalsarel.webserverar.types.BooleanType;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

public class InputDialogActivity extends Activity{
	/**
	 * Intent extra keys. isMultiLine is read as a string and parsed to an int, while userEditType
	 * is read with getInt, so callers must put them with those types.
	 */
	public static String isMultiLine = "isMultiLine";
	public static String editContent = "editContent";
	public static String title = "title";
	public static String userEditType = "userEditType";
	
	private ImageView imgLogo;
	private ImageView imgBack;
	private TextView txtTitle;
	private TextView txtAction;
	
	private EditText content;
	/**
	 * Decides whether Enter saves; init clears it when the multi-line extra equals
	 * BooleanType.TRUE.
	 */
	private boolean isSingleLine = true; 
	/**
	 * Edit code sent as UpdateType and used by save to pick the field; init overwrites it, and
	 * getInt yields 0 when the extra is absent.
	 */
	private int editType = -1;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_input_dialog);
		
		content = (EditText)findViewById(R.id.content);
		content.setInputType(InputType.TYPE_CLASS_TEXT);
		init();
		// Only the ACTION_DOWN of Enter is consumed, so one press saves once; in multi-line mode
		// the listener returns false and Enter inserts a line break.
		content.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean onKey = false;
				// 如果是回车键
				if (isSingleLine && (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					save();
					onKey = true;
				}
				return onKey;
			}
		});
		
		// init and initActionBar both read getIntent().getExtras() without a null check, so the
		// activity must be started with extras.
		initActionBar();
	}
	
	@SuppressLint("NewApi") 
	private void initActionBar(){
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.action_bar);
		imgLogo = (ImageView)actionBar.getCustomView().findViewById(R.id.imgLogo);
		imgBack = (ImageView)actionBar.getCustomView().findViewById(R.id.imgBack);
		txtTitle = (TextView)actionBar.getCustomView().findViewById(R.id.txtTitle);
		txtAction = (TextView)actionBar.getCustomView().findViewById(R.id.txtAction);
		imgBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgLogo.setVisibility(View.GONE);
		imgBack.setVisibility(View.VISIBLE);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(R.string.editUser);
		txtAction.setText(R.string.save);
		txtAction.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		String defaultTitle = bundle.getString(title);
		// An empty or missing title extra keeps the default editUser caption.
		if(defaultTitle!=null && !"".equals(defaultTitle)){
			txtTitle.setText(defaultTitle);
		}
		txtAction.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}
	
	/**
	 * A copy of the UserInfo is edited before sending; the application keeps the old text until
	 * the server's copy replaces it on success.
	 */
	private void save(){
		// Carries no data; it only accompanies RESULT_OK so the caller knows the profile changed.
		final Intent intent = new Intent();
		UserInfo userInfo = TreasureApplication.getInstance().getUserInfo();
		// nick name
		if(editType == 177){
			userInfo.setUiNickName(content.getText().toString());
		}
		// e-mail
		if(editType == 179){
			userInfo.setUiMail(content.getText().toString());
		}
		
		// signature
		if(editType == 180){
			userInfo.setUiSign(content.getText().toString());
		}
		final CmdUpdateUserInfo cmdUpdateUserInfo = new CmdUpdateUserInfo();
		// Dates in UserInfo are written in this pattern, with no time zone.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		String input  = gson.toJson(userInfo);
		cmdUpdateUserInfo.getParams().put(CmdUpdateUserInfo.UserInfo, input);
		cmdUpdateUserInfo.getParams().put(CmdUpdateUserInfo.UpdateType, String.valueOf(editType));
		// The request is asynchronous: save returns at once and the outcome arrives in the
		// callbacks below, so repeated taps can send several requests.
		TreasureHttpClient.get(cmdUpdateUserInfo, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try {
					String result = JSonUtil.parseJSonResultString(response);
					UserInfo resultOfCmd = cmdUpdateUserInfo.parseResult(result);
					// The server's parsed UserInfo replaces the application's copy before the
					// result is set and the activity closes.
					TreasureApplication.getInstance().setUserInfo(resultOfCmd);
		        	setResult(Activity.RESULT_OK, intent);
					finish();
				} catch (BusinessException e) {
					// A BusinessException goes to ExceptionManager and a JSONException is dropped;
					// in both cases the activity stays open.
					ExceptionManager.handlerException(e);
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// A network failure shows a toast and leaves the text in place so the user can
				// save again.
				ToastUtils.show(InputDialogActivity.this, R.string.noSignal);
			}

			@Override
			public void onRetry(int retryNo) {
			}
		});
	}
	
	private void init(){
		Bundle bundle = getIntent().getExtras();
		String mLine = bundle.getString(isMultiLine);
		// mLine must hold digits, because Integer.valueOf throws NumberFormatException otherwise;
		// a missing extra means single-line.
		if (mLine != null && Integer.valueOf(mLine) == BooleanType.TRUE) {
			isSingleLine = false;
			content.setSingleLine(false);
			// 设置多行输入框
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			// Grows the box to five times its layout height, e.g. 48 px becomes 240 px; this only
			// scales a fixed pixel height taken from the layout.
			lp.height = lp.height * 5;
			content.setLayoutParams(lp);
			content.setGravity(Gravity.TOP);
		}else{
			content.setSingleLine(true);
		}
		
		String defaultContent = bundle.getString(editContent);
		if(defaultContent!=null && !"".equals(defaultContent)){
			content.setText(defaultContent);
			// Puts the cursor after the prefilled text.
			content.setSelection(defaultContent.length());
		}
		editType = bundle.getInt(userEditType);
		content.requestFocus();
	}
}
