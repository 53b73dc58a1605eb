/*
 * Lets the user pick one of up to five string options for a profile field and saves the choice to
 * the server. onCreate binds five option rows, and tapping a row calls save with that row's
 * zero-based position. initActionBar then sets the title, and init fills and reveals as many rows
 * as the source array has entries and checks the row at the given index. save writes the position
 * into the application's UserInfo when the edit code matches and sends the object with
 * CmdUpdateUserInfo. On success it stores the server's UserInfo, returns RESULT_OK and closes.
 */
package com.jalsarel.treasurear.ui.widget;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;

public class InputDialogSelectActivity extends Activity{
	/**
	 * Intent extra keys: source is a String array of labels, index is the int position to mark as
	 * selected, and title is an optional caption. The edit code is read under
	 * InputDialogActivity's userEditType key.
	 */
	public static String source = "source";
	public static String index = "index";
	public static String title = "title";
	
	/**
	 * Row containers for the five fixed slots; init makes a row visible only if the source array
	 * reaches it.
	 */
	private RelativeLayout cOption1;
	private RelativeLayout cOption2;
	private RelativeLayout cOption3;
	private RelativeLayout cOption4;
	private RelativeLayout cOption5;
	
	private TextView txtOption1;
	private TextView txtOption2;
	private TextView txtOption3;
	private TextView txtOption4;
	private TextView txtOption5;
	
	private ImageView imgOption1;
	private ImageView imgOption2;
	private ImageView imgOption3;
	private ImageView imgOption4;
	private ImageView imgOption5;
	
	private ImageView imgLogo;
	private ImageView imgBack;
	private TextView txtTitle;
	
	/**
	 * Dividers paired with rows two to five, made visible together with their row.
	 */
	private View line2;
	private View line3;
	private View line4;
	private View line5;
	
	/**
	 * Edit code from the intent; save changes the gender only when it equals 178, but always sends
	 * it as UpdateType.
	 */
	private int editType = -1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_input_dialog_select);
		
		cOption1 = (RelativeLayout) findViewById(R.id.cOption1);
	    cOption2 = (RelativeLayout) findViewById(R.id.cOption2);
        cOption3 = (RelativeLayout) findViewById(R.id.cOption3);
        cOption4 = (RelativeLayout) findViewById(R.id.cOption4);
        cOption5 = (RelativeLayout) findViewById(R.id.cOption5);
        
        txtOption1 = (TextView) findViewById(R.id.txtOption1);
        txtOption2 = (TextView) findViewById(R.id.txtOption2);
        txtOption3 = (TextView) findViewById(R.id.txtOption3);
        txtOption4 = (TextView) findViewById(R.id.txtOption4);
        txtOption5 = (TextView) findViewById(R.id.txtOption5);
        
        imgOption1 = (ImageView) findViewById(R.id.imgOption1);
        imgOption2 = (ImageView) findViewById(R.id.imgOption2);
        imgOption3 = (ImageView) findViewById(R.id.imgOption3);
        imgOption4 = (ImageView) findViewById(R.id.imgOption4);
        imgOption5 = (ImageView) findViewById(R.id.imgOption5);
		
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        line4 = findViewById(R.id.line4);
        line5 = findViewById(R.id.line5);
        
        // Each listener passes its row's zero-based position, which save stores directly as the
        // gender value when the code matches.
        cOption1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				save(0);
			}
        	
        });
        cOption2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				save(1);
			}
        	
        });
        cOption3.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				save(2);
			}
        	
        });
        cOption4.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				save(3);
			}
        	
        });
        cOption5.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				save(4);
			}
        	
        });
	    // Both calls read the launching intent's extras, so the activity must be started with
	    // them.
	    initActionBar();
	    init();
	}
	
	/**
	 * The parameter shadows the static index key; inside save it is the tapped position, 0 to 4.
	 */
	private void save(final int index){
		final Intent intent = new Intent();
		UserInfo userInfo = TreasureApplication.getInstance().getUserInfo();
		// gender
		if(editType == 178){
			userInfo.setUiGender(index);
		}
		final CmdUpdateUserInfo cmdUpdateUserInfo = new CmdUpdateUserInfo();
		// This is the same date pattern InputDialogActivity uses, so both screens serialize
		// UserInfo identically.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
		String input  = gson.toJson(userInfo);
		cmdUpdateUserInfo.getParams().put(CmdUpdateUserInfo.UserInfo, input);
		cmdUpdateUserInfo.getParams().put(CmdUpdateUserInfo.UpdateType, String.valueOf(editType));
		// Asynchronous: the list stays open until onSuccess finishes it, so further taps can start
		// more requests.
		TreasureHttpClient.get(cmdUpdateUserInfo, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				try {
					String result = JSonUtil.parseJSonResultString(response);
					UserInfo resultOfCmd = cmdUpdateUserInfo.parseResult(result);
					TreasureApplication.getInstance().setUserInfo(resultOfCmd);
		        	setResult(Activity.RESULT_OK, intent);
					finish();
				} catch (BusinessException e) {
					// On a BusinessException the list stays open. The gender was set on a copy,
					// so the application's UserInfo keeps the stored one.
					ExceptionManager.handlerException(e);
				} catch (JSONException e) {
				}
			}

			// On network failure a toast is shown and the list stays open for another choice.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				ToastUtils.show(InputDialogSelectActivity.this, R.string.noSignal);
			}

			@Override
			public void onRetry(int retryNo) {
				
			}
		});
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
		Bundle bundle = getIntent().getExtras();
		String defaultTitle = bundle.getString(title);
		if(defaultTitle!=null && !"".equals(defaultTitle)){
			txtTitle.setText(defaultTitle);
		}
	}
	
	
	private void init(){
		Bundle bundle = getIntent().getExtras();
		// source must be present, since a null array throws on length. Entries past the fifth are
		// not shown.
		String[] inputSource = bundle.getStringArray(source); 
		// Worked example: three labels show rows one to three and dividers two and three, while
		// rows four and five keep their layout visibility.
		if(inputSource.length > 0){
			cOption1.setVisibility(View.VISIBLE);
	        txtOption1.setText(inputSource[0]);
		}
		
		if(inputSource.length > 1){
			cOption2.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			txtOption2.setText(inputSource[1]);
		}
		
		if(inputSource.length > 2){
			cOption3.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
			txtOption3.setText(inputSource[2]);
		}
		
		if(inputSource.length > 3){
			cOption4.setVisibility(View.VISIBLE);
			line4.setVisibility(View.VISIBLE);
			txtOption4.setText(inputSource[3]);
		}
		
		if(inputSource.length > 4){
			cOption5.setVisibility(View.VISIBLE);
			line5.setVisibility(View.VISIBLE);
			txtOption5.setText(inputSource[4]);
		}
		// getInt returns 0 when index is absent, so the first row is checked by default. Values
		// outside 0 to 4 check no row, and a checked row can be one that stays hidden.
		int selectedIndex = bundle.getInt(index); 
		if (selectedIndex == 0){
			imgOption1.setVisibility(View.VISIBLE);
		}
		if (selectedIndex == 1){
			imgOption2.setVisibility(View.VISIBLE);
		}
		if (selectedIndex == 2){
			imgOption3.setVisibility(View.VISIBLE);
		}
		if (selectedIndex == 3){
			imgOption4.setVisibility(View.VISIBLE);
		}
		if (selectedIndex == 4){
			imgOption5.setVisibility(View.VISIBLE);
		}
		// Read under InputDialogActivity's key, so callers of both screens set the edit code the
		// same way.
		editType = bundle.getInt(InputDialogActivity.userEditType);
		
	}
}
