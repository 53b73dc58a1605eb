/*
 * Signs a user in from a phone number and a password field. onCreate wires the login button, a
 * link that swaps to RegisterSmsActivity, a get-code button that starts a countdown in startTimer,
 * and two back controls. login serializes a UserInfo to JSON and sends it as a CmdLogin request.
 * On success it saves the parsed user as JSON through ConfigUtil, flags the mission list for
 * refresh and closes; on failure it re-enables the button through enableButton. Countdown ticks
 * and button re-enabling go through the main-thread handler field, and onDestroy cancels the
 * countdown.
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
import com.jalsarel.treasurear.util.ConfigUtil;
import com.jalsarel.treasurear.util.ExceptionManager;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.ToastUtils;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.CmdLogin;
import com.jalsarel.webserverar.model.UserInfo;
import com.jalsarel.webserverar.types.PlatformType;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class LoginActivity extends Activity {
    /**
     * This is created when the activity is constructed on the main thread, so runnables posted to
     * it run there. The timer thread and enableButton use it to change views.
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

        setContentView(R.layout.setting_login);

        txtBack = (TextView) findViewById(R.id.txtBack);
        imgBack = (ImageView) findViewById(R.id.imgBack);

        txtPhone = (ContentEditText) findViewById(R.id.txtPhone);
        txtPassword = (ContentEditText) findViewById(R.id.txtPassword);
        txtPassword.setNeedCleanIcon(false);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A phone number must be exactly 11 characters. Only the length is checked, so
                // e.g. "1234567890a" passes.
                if (txtPhone.getText().toString().length() != 11) {
                    ToastUtils.show(LoginActivity.this, R.string.errorPhoneNum);
                } else if (txtPassword.getText().toString().length() == 0) {
                    ToastUtils.show(LoginActivity.this, R.string.inputVerifyNum);
                } else {
                    login();
                }
            }
        });

        txtAction = (TextView) findViewById(R.id.txtAction);
        txtAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login and registration swap into each other: this opens RegisterSmsActivity and
                // finishes itself, and that screen's matching link does the reverse.
                Intent intent = new Intent(LoginActivity.this, RegisterSmsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        txtStat = (TextView) findViewById(R.id.txtStat);

        btnGetAccessCode = (TextView) findViewById(R.id.txtGetAccessCode);
        btnGetAccessCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtPhone.getText().toString().length() != 11) {
                    ToastUtils.show(LoginActivity.this, R.string.errorPhoneNum);
                } else {
                    // The button stays disabled until the countdown in startTimer reaches zero, so
                    // the same button cannot start a second countdown while one is running.
                    btnGetAccessCode.setEnabled(false);
                    startTimer();
                }
            }
        });

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        txtBack.setOnClickListener(backListener);
        imgBack.setOnClickListener(backListener);
    }

    /**
     * 开始计时器
     */
    private void startTimer() {
        // This is a daemon Timer, so its thread does not keep the process alive. The task only
        // posts to handler, so count and the button text change only on the main thread.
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

        // The delay is 0 and the period is 1000 ms. The first run shows 59 at once, later runs
        // show 58 down to 1, and the 60th run, about 59 s in, reaches 0, cancels the timer and
        // re-enables the button with the voice-code label.
        timer.schedule(task, 0, 1000);
    }

    /**
     * 登录Task
     */
    private void login() {
        // 设置登录按钮失效, 防止重複点击
        btnLogin.setEnabled(false);

        final CmdLogin cmdLogin = new CmdLogin();

        // The request body is a fresh UserInfo that holds only the phone, the password text and
        // the Android platform marker.
        UserInfo userInfo = new UserInfo();
        userInfo.setUiPhone(txtPhone.getText().toString());
        userInfo.setUiPassword(txtPassword.getText().toString());
        userInfo.setUiPlatForm(PlatformType.ANDROID);

        // The same Gson instance, with its fixed date pattern, writes the request now and the
        // saved user record later, so dates in that record use this pattern too.
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        String input = gson.toJson(userInfo);
        cmdLogin.getParams().put(CmdLogin.UserInfo, input);

        TreasureHttpClient.get(cmdLogin, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int retryNo) {
            }

            // 响应出错 after访问网络后(失败后)
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Transport errors and error statuses both land here. The button comes back and
                // the no-signal toast is shown whatever statusCode is.
                enableButton();
                ToastUtils.show(LoginActivity.this, R.string.noSignal);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] successResponse) {
                // A BusinessException from parseResult goes to ExceptionManager, while a
                // JSONException is only caught. Both keep the screen open and re-enable the
                // button.
                try {
                    // 访问成功 回写JSON转换数据 直接转为User类型
                    UserInfo result = cmdLogin
                            .parseResult(JSonUtil.parseJSonResultString(successResponse));
                    // 保存用戶資料
                    ConfigUtil.setValue(ConfigUtil.KEY_USER_ID, gson.toJson(result));

                    // 设置需要刷新任務列表
                    MissionAllListSubFragment.needRefresh = true;

                    // The screen closes only after the user record is written under KEY_USER_ID
                    // and the static needRefresh flag is set.
                    LoginActivity.this.finish();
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
        // Posting keeps the re-enable on the main thread, whichever thread delivered the response.
        handler.post(new Runnable() {
            @Override
            public void run() {
                btnLogin.setEnabled(true);
            }
        });
    }

    @Override
    protected void onResume() {
        // This check runs before super.onResume. Once the application holds a user, returning to
        // this screen closes it instead of asking for a login again.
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
            // timer stays null when no countdown was started, and cancel on a Timer that already
            // stopped has no effect.
            timer.cancel();
        }
        super.onDestroy();
    }
}
