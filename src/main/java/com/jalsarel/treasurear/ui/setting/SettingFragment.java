/*
 * Settings tab that switches between a logged-out and a logged-in view. onCreateView inflates the
 * layout and wires four rows, which open LoginActivity, UserEditorActivity, AdviseActivity and
 * AdminConsoleActivity. onResume reads the current user from TreasureApplication every time the
 * fragment resumes. From that user it decides which rows show, the name text and which head image
 * loads, so the tab updates after a return from another screen.
 */
package com.jalsarel.treasurear.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.ui.setting.admin.AdminConsoleActivity;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.webserverar.model.UserInfo;
import com.jalsarel.webserverar.types.UserRoleType;

public class SettingFragment extends Fragment {
    private RelativeLayout loNotLogin;
    private RelativeLayout loPeople;
    private RelativeLayout loAdvise;
    private RelativeLayout loAdmin;

    private TextView txtUserName;

    private ImageView imgHead;
    private ImageView imgHead2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting, container, false);

        loNotLogin = (RelativeLayout) view.findViewById(R.id.loNotLogin);
        loPeople = (RelativeLayout) view.findViewById(R.id.loPeople);
        loAdvise = (RelativeLayout) view.findViewById(R.id.loAdvise);
        loAdmin = (RelativeLayout) view.findViewById(R.id.loAdmin);
        txtUserName = (TextView) view.findViewById(R.id.txtUserName);
        imgHead = (ImageView) view.findViewById(R.id.imgHead);
        imgHead2 = (ImageView) view.findViewById(R.id.imgHead2);

        // Row clicks only start activities. The visibility set in onResume decides which rows can
        // be tapped at all.
        loNotLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginActivity();
            }
        });
        loPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开UserEditorActivity
                Intent intent = new Intent(getActivity(), UserEditorActivity.class);
                getActivity().startActivity(intent);
            }
        });

        loAdvise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开AdviseActivity
                Intent intent = new Intent(getActivity(), AdviseActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // onResume hides this row for anyone who is not an administrator.
        loAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开AdminConsoleActivity

                Intent intent = new Intent(getActivity(), AdminConsoleActivity.class);
                getActivity().startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Reading the user again on each resume keeps the tab in step with logins and logouts made
        // on other screens.
        UserInfo userInfo = TreasureApplication.getInstance().getUserInfo();
        if (userInfo == null) {
            // In the logged-out case the login prompt row shows and the person and admin rows
            // hide. txtUserName and imgHead keep their old content, and the default head goes to
            // imgHead2 instead.
            loNotLogin.setVisibility(View.VISIBLE);
            loPeople.setVisibility(View.GONE);
            loAdmin.setVisibility(View.GONE);

            ImageUtil.displayRoundImage("drawable://" + R.drawable.default_head, imgHead2, 500);
        } else {
            loNotLogin.setVisibility(View.GONE);
            loPeople.setVisibility(View.VISIBLE);

            // 根据权限, 是显示AdminConsole
            if (userInfo.getUiRole().intValue() == UserRoleType.Administrator) {
                loAdmin.setVisibility(View.VISIBLE);
            } else {
                loAdmin.setVisibility(View.GONE);
            }

            txtUserName.setText(userInfo.getUiNickName());
            // A null or empty head path loads the bundled default_head. Otherwise the server URL,
            // a slash and the stored path form the image address.
            if (userInfo.getUiHeadUrl() == null || "".equals(userInfo.getUiHeadUrl())) {
                ImageUtil.displayRoundImage("drawable://" + R.drawable.default_head, imgHead, 500);
            } else {
                ImageUtil.displayRoundImage(
                        TreasureApplication.getInstance().getServerUrl() + "/" + userInfo.getUiHeadUrl(), imgHead, 500);
            }
        }

        // super.onResume is called last, after every view has been updated.
        super.onResume();
    }

    private void showLoginActivity() {
        // This uses getContext(), while the other rows start activities through getActivity().
        Intent intent = new Intent(getContext(), LoginActivity.class);
        getContext().startActivity(intent);
    }

}
