/*
 * Shows the logged-in user's card: a round head image, the nickname, the phone and a QR code built
 * from the user's data. onCreate binds the views and sets up the custom action bar. initData fills
 * in the data on every onResume, so changes to the stored user appear each time the screen is
 * shown again. Back, from the key or the arrow, closes the screen.
 */
package com.jalsarel.treasurear.ui.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.barcode.BarcodeUtil;
import com.jalsarel.webserverar.model.UserInfo;

public class NameCardActivity extends Activity {

    private ImageView imgLogo;
    private ImageView imgBack;
    private TextView txtTitle;

    private ImageView imgHead;
    private ImageView imgBarcode;

    private TextView txtNickName;
    private TextView txtPhone;

    // Handler
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_name_card);
        imgHead = (ImageView) findViewById(R.id.imgHead);
        imgBarcode = (ImageView) findViewById(R.id.imgBarcode);
        txtNickName = (TextView) findViewById(R.id.txtNickName);
        txtPhone = (TextView) findViewById(R.id.txtPhone);

        // 初期化ActionBar按钮
        initActionBar();
    }

    /**
     * 初期化Action Bar
     */
    private void initActionBar() {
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
                finish();
            }
        });

        imgLogo.setVisibility(View.GONE);
        imgBack.setVisibility(View.VISIBLE);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(R.string.myBarcode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by calling finish and returning true. Every other key goes to the
        // default handling, and its result is returned.
        boolean result = true;
        // 点击返回按钮时关闭画面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void initData() {
        // userInfo is used without a null check, so this screen needs a logged-in user whenever it
        // resumes.
        UserInfo userInfo = TreasureApplication.getInstance().getUserInfo();

        // A null or empty head path falls back to the bundled default_head drawable. Otherwise the
        // server URL, a slash and the stored path form the image address, and the same 500 is
        // passed in both branches.
        if (userInfo.getUiHeadUrl() == null || "".equals(userInfo.getUiHeadUrl())) {
            ImageUtil.displayRoundImage("drawable://" + R.drawable.default_head, imgHead, 500);
        } else {
            ImageUtil.displayRoundImage(TreasureApplication.getInstance().getServerUrl() + "/" + userInfo.getUiHeadUrl(),
                    imgHead, 500);
        }

        txtNickName.setText(userInfo.getUiNickName());
        txtPhone.setText(userInfo.getUiPhone());

        // 设定barcode图

        try {
            // The QR payload is three fields joined by semicolons: phone, head path (empty when
            // null), then getDeviceId_2. For example, with no head set it is "12345678901;;"
            // followed by the device id.
            Bitmap barcode = BarcodeUtil.createQRCode(
                    userInfo.getUiPhone()
                            + ";"
                            + (userInfo.getUiHeadUrl() == null ? "" : userInfo.getUiHeadUrl())
                            + ";"
                            + TreasureApplication.getInstance().getDeviceId_2(), 500);
            imgBarcode.setImageBitmap(barcode);
        } catch (WriterException e) {
            // If encoding fails, the static barcode drawable replaces any earlier image, so the
            // view does not show a stale code.
            imgBarcode.setImageResource(R.drawable.barcode);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // initData runs after super.onResume, so the card reloads on the first show and on every
        // return.
        initData();
    }

}
