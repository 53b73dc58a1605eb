/*
 * Collects a feedback text and a contact string and sends them to the server as a CmdCreateAdvise
 * request. onCreate binds the two input fields, prefills the contact field from the logged-in user
 * when there is one, and wires the send button. initActionBar then replaces the action bar with a
 * custom layout that has a back arrow and a title. The send handler checks both fields and builds
 * the request parameters. Only a successful response shows a thanks toast and closes the screen.
 */
package com.jalsarel.treasurear.ui.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.ui.widget.ContentEditText;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdCreateAdvise;
import com.jalsarel.webserverar.model.UserInfo;

import cz.msebera.android.httpclient.Header;

public class AdviseActivity extends Activity {
    private ContentEditText content;
    private ContentEditText userInfo;
    private Button btnSend;

    private ImageView imgLogo;
    private ImageView imgBack;
    private TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_advise);

        content = (ContentEditText) findViewById(R.id.content);
        userInfo = (ContentEditText) findViewById(R.id.userInfo);

        btnSend = (Button) findViewById(R.id.btnSend);

        UserInfo user = TreasureApplication.getInstance().getUserInfo();
        if (user != null) {
            // The prefill has the form nickname[phone], e.g. "name[12345678901]", and the user can
            // still edit or clear it before sending.
            userInfo.setText(user.getUiNickName() + "[" + user.getUiPhone() + "]");
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so an empty feedback box is reported first and gets the
                // focus. The contact check is reached only when the feedback has text.
                if (content.getText().toString().length() == 0) {
                    ToastUtils.show(AdviseActivity.this, R.string.msgInputAdvise);
                    content.requestFocus();
                    return;
                }
                if (userInfo.getText().toString().length() == 0) {
                    ToastUtils.show(AdviseActivity.this, R.string.msgInputContactInfo);
                    userInfo.requestFocus();
                    return;
                }

                final CmdCreateAdvise cmdCreateAdvise = new CmdCreateAdvise();
                // The contact parameter is whatever the field holds at send time, whether
                // prefilled or typed, and not the stored user profile.
                cmdCreateAdvise.getParams().put(CmdCreateAdvise.ADVISE_CONTENT, content.getText().toString());
                cmdCreateAdvise.getParams().put(CmdCreateAdvise.CONTACT, userInfo.getText().toString());
                // USER_ID is added only for a logged-in user and carries the phone number as its
                // value; feedback without a user goes out without it.
                if (TreasureApplication.getInstance().getUserInfo() != null) {
                    cmdCreateAdvise.getParams()
                            .put(CmdCreateAdvise.USER_ID,
                                    String.valueOf(TreasureApplication.getInstance().getUserInfo().getUiPhone()));
                }

                // AsyncHttpResponseHandler calls back on the thread that created it, here the main
                // thread, so the toast and finish in onSuccess can touch the UI directly.
                TreasureHttpClient.get(cmdCreateAdvise, new AsyncHttpResponseHandler() {
                    @Override
                    public void onRetry(int retryNo) {
                    }

                    // 响应出错 after访问网络后(失败后)
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    }

                    // 访问成功
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] successResponse) {
                        // Only this branch closes the screen. Retry and failure callbacks do
                        // nothing, so after a failed send the entered text stays in place.
                        ToastUtils.show(AdviseActivity.this, R.string.msgThanksForAdivse);
                        AdviseActivity.this.finish();
                    }
                });
            }
        });

        initActionBar();
    }

    /**
     * 初期化Action Bar
     */
    private void initActionBar() {
        // getActionBar is used without a null check, so the activity's theme must provide an
        // action bar.
        ActionBar actionBar = getActionBar();
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, and the three setters
        // after it set the same state again.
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
                finish();
            }
        });

        // The logo is hidden and the back arrow and title are shown, so the custom bar acts as a
        // sub-screen header.
        imgLogo.setVisibility(View.GONE);
        imgBack.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(R.string.lbAdvise);
    }
}
