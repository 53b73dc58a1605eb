package com.jalsarel.treasurear.ui.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarel.treasurear.R;

public class ScanNameCardActivity extends Activity{

	private Handler handler = new Handler();
	
	private ImageView imgBack;
	private ImageView imgLogo;
	private ImageView imgHead;
	private ImageView imgBarcode;
	private TextView txtNickName;
	private TextView txtTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_scan_name_card);
		
		// Lookups must follow setContentView, or findViewById finds nothing.
		imgHead = (ImageView)findViewById(R.id.imgHead);
		imgBarcode = (ImageView)findViewById(R.id.imgBarcode);
		txtNickName = (TextView)findViewById(R.id.txtNickName);
		
		initActionBar();  
		
	}
	
	private void initActionBar()
	{
		ActionBar actionBar = getActionBar();
		// Setting the option mask replaces every display flag, leaving only the custom view on;
		// the next three calls restate that.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(R.layout.action_bar);
		
		// These lookups rely on setCustomView above; before it, getCustomView() has no view to
		// search.
		imgLogo = (ImageView)actionBar.getCustomView().findViewById(R.id.imgLogo);
		imgBack = (ImageView)actionBar.getCustomView().findViewById(R.id.imgBack);
		txtTitle = (TextView)actionBar.getCustomView().findViewById(R.id.txtTitle);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ScanNameCardActivity.this.finish();
			}
		});
		
		// This screen shows the back button and title instead of the logo.
		imgLogo.setVisibility(View.GONE);
		imgBack.setVisibility(View.VISIBLE);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText(R.string.scanBarcodeNameCard);
		

	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean bRet = false;
        // Back finishes the screen and returns true to consume the event; every other key goes to
        // the superclass.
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
	
	private void initData()
	{

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
}
