/*
 * Registers a user from a phone number and a verification field, following LoginActivity's layout
 * and flow but sending a CmdRegister request. onCreate wires the submit button, a link that swaps
 * to LoginActivity, a get-code button that starts a countdown, and two back controls. On success
 * the parsed user is set directly on TreasureApplication instead of being written through
 * ConfigUtil. The mission list is then flagged for refresh and the screen closes. The main-thread
 * handler carries countdown ticks and button re-enabling, and onDestroy stops the timer.
 */
package com.jalsarel.treasurear.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.treasurear.ui.mission.MissionAllListSubFragment;
import com.jalsarel.treasurear.ui.widget.ContentEditText;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdRegister;
import com.jalsarel.webserverar.model.UserInfo;
import com.jalsarel.webserverar.types.PlatformType;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class RegisterSmsActivity extends Activity {
    /**
     * This is bound to the main looper because the activity is built on the main thread. The Timer
     * thread posts through it, so count and the button text change only on the UI thread.
     */
    private Handler handler = new Handler();

    private TextView txtBack;

    private ImageView imgBack;

    private ContentEditText txtPhone;
    private ContentEditText txtPassword;

    private TextView txtStat;
    private TextView txtAction;

    /** 登录 */
    private Button btnLogin;

    /** 发送验证码 */
    private TextView btnGetAccessCode;

    /** 定时器 */
    private Timer timer;
    /** 倒计时步数 */
    private int count;
    // 是否收到验证码
    private boolean notReceive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_register);

        txtBack = (TextView) findViewById(R.id.txtBack);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        txtPhone = (ContentEditText) findViewById(R.id.txtPhone);
        txtPassword = (ContentEditText) findViewById(R.id.txtPassword);
        txtPassword.setNeedCleanIcon(false);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 手机号是否合法
                if (txtPhone.getText().toString().length() != 11) {
                    // Exactly 11 characters are required. For example, a 10-digit entry shows
                    // errorPhoneNum and sends nothing.
                    ToastUtils.show(RegisterSmsActivity.this, R.string.errorPhoneNum);
                } else if (txtPassword.getText().toString().length() == 0) {
                    // The second field is only checked for being non-empty, and its prompt is the
                    // verify-number message.
                    ToastUtils.show(RegisterSmsActivity.this, R.string.inputVerifyNum);
                } else {
                    // 发送请求 登录
                    login();
                }
            }
        });

        txtAction = (TextView) findViewById(R.id.txtAction);
        txtAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening LoginActivity also finishes this screen, and LoginActivity's own link
                // comes back the same way.
                Intent intent = new Intent(RegisterSmsActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        txtStat = (TextView) findViewById(R.id.txtStat);

        btnGetAccessCode = (TextView) findViewById(R.id.txtGetAccessCode);
        btnGetAccessCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 手机号是否合法
                String phoneNum = txtPhone.getText().toString();
                if (phoneNum.length() != 11) {
                    ToastUtils.show(RegisterSmsActivity.this, R.string.errorPhoneNum);
                } else {
                    // Disabling the button first means repeated taps cannot start a second
                    // countdown while one runs. The last tick in startTimer turns the button back
                    // on.
                    btnGetAccessCode.setEnabled(false);

                    // 开始倒计时
                    startTimer();
                }
            }
        });

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 开始计时器
     */
    private void startTimer() {
        // Each call makes a new daemon Timer and overwrites the field, and onDestroy cancels
        // whichever Timer the field holds then.
        timer = new Timer(true);

        // 初始化计时器计数
        count = 60;

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        count--;
                        if (count == 0) {
                            // 停止定时器
                            timer.cancel();

                            notReceive = true;
                            btnGetAccessCode.setText(R.string.getAccessCodeByVoice);
                            btnGetAccessCode.setEnabled(true);
                        } else {
                            btnGetAccessCode.setText(String.valueOf(count)
                                    + getResources().getString(R.string.waitOneMin));
                        }
                    }
                });
            }
        };

        // Ticks come at 0 s, 1 s and onward, with count going 59, 58 and down. At 59 s count
        // reaches 0, the timer cancels itself, notReceive becomes true and the button offers the
        // voice-code option.
        timer.schedule(task, 0, 1000);
    }

    /**
     * 登录Task
     */
    private void login() {
        // 设置登录按钮失效, 防止重複点击
        btnLogin.setEnabled(false);

        // Despite its name, login sends a registration. The body is a UserInfo with the phone, the
        // second field's text and the Android platform, serialized under CmdRegister.UserInfo.
        final CmdRegister cmdRegister = new CmdRegister();

        UserInfo userInfo = new UserInfo();
        userInfo.setUiPhone(txtPhone.getText().toString());
        userInfo.setUiPassword(txtPassword.getText().toString());
        userInfo.setUiPlatForm(PlatformType.ANDROID);

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String input = gson.toJson(userInfo);
        cmdRegister.getParams().put(CmdRegister.UserInfo, input);

        TreasureHttpClient.get(cmdRegister, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
            }

            // 响应出错 after访问网络后(失败后)
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Any transport failure or error status restores the button and shows the
                // no-signal toast; statusCode is not checked.
                enableButton();
                ToastUtils.show(RegisterSmsActivity.this, R.string.noSignal);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] successResponse) {
                // Parse errors are handled two ways: a BusinessException goes to ExceptionManager,
                // and a JSONException is only caught. Both leave the screen open with the button
                // re-enabled.
                try {
                    // 访问成功 回写JSON转换数据 直接转为User类型
                    UserInfo result = cmdRegister
                            .parseResult(JSonUtil.parseJSonResultString(successResponse));
                    // 保存用戶資料
                    TreasureApplication.getInstance().setUserInfo(result);
                    // The static flag is raised only after the user is stored, and nothing here
                    // clears it.
                    MissionAllListSubFragment.needRefresh = true;

                    RegisterSmsActivity.this.finish();
                } catch (BusinessException be) {
                    enableButton();
                    ExceptionManager.handlerException(be);
                } catch (JSONException e) {
                    enableButton();
                }
            }
        });
    }

    private void enableButton() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The button change is posted instead of set directly, so it always runs on the
                // main thread.
                btnLogin.setEnabled(true);
            }
        });
    }

    @Override
    protected void onResume() {
        // This check runs before super.onResume. Once the application holds a user, returning here
        // closes the screen at once.
        if (TreasureApplication.getInstance().getUserInfo() != null) {
            finish();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The countdown ends with the screen, so it posts nothing to a finished activity.
        if (timer != null) {
            // Only the latest Timer in the field is cancelled; if no countdown was started, the
            // field is null and nothing runs.
            timer.cancel();
        }
        super.onDestroy();
    }
}
