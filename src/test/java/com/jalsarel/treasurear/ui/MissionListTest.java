/*
 * Robolectric tests drive the mission list screen, its download and open flows, and the login and
 * register screens, against a game server the tests can stop, restart or force to answer every
 * request with one fixed reply. Each test acts through clicks, pulls and text entry, then polls
 * with waitFor until the asynchronous replies show up in views, toasts, popups or sent broadcasts.
 * lastSwitch scans the application's sent broadcasts for the newest mission-switch intent. The
 * open test decodes that intent's JSON extras with Gson to check which mission and match were
 * chosen.
 */
package com.jalsarel.treasurear.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.treasurear.GameServerTest;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.ui.mission.MissionAllListSubFragment;
import com.jalsarel.treasurear.ui.mission.TaskNavFragment;
import com.jalsarel.treasurear.ui.setting.LoginActivity;
import com.jalsarel.treasurear.ui.setting.RegisterSmsActivity;
import com.jalsarel.treasurear.util.ConfigUtil;
import com.jalsarel.treasurear.util.IntentFilterUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.webserverar.model.MatchStat;
import com.jalsarel.webserverar.model.MissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import gameserver.GameServer;

/**
 * The screen is fixed at 360 by 1000 dp, so the size and count of laid-out rows are the same on
 * every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MissionListTest extends GameServerTest {

    /**
     * Walks the broadcasts from the end, so it returns the newest SWITCH_MISSION_TASK intent.
     * Broadcasts pile up over a test, so only the newest one tells one open apart from the
     * previous one.
     */
    private Intent lastSwitch() {
        List<Intent> sent = shadowOf(TreasureApplication.getInstance()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (IntentFilterUtil.SWITCH_MISSION_TASK.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        // Returning null when no switch was sent yet lets callers poll with lastSwitch() != null.
        return null;
    }

    @Test
    public void listsPageByPageAndReloadsAfterTheServerWasDown() throws Exception {
        launch();
        assertTrue(hasText(rows(listView).get(0), "城市寻宝"));

        // The pull with true asks for the next page; polling is needed because the page arrives
        // asynchronously and only then raises the adapter count to 7 + 2.
        pull(listView, true);
        waitFor("the second page", () -> listView.getRefreshableView().getAdapter().getCount() == 7 + 2);

        // With the server stopped, a refreshing pull must fail, swapping the list for the
        // no-signal panel.
        server.stop();
        pull(listView, false);
        View noSignal = activity.findViewById(R.id.loNoSingal);
        waitFor("the no-signal panel", () -> noSignal.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, listView.getVisibility());

        // The server restarts at the URL the application already uses, so the reload below reaches
        // it without further setup.
        server = GameServer.start(TreasureApplication.getInstance().getServerUrl());
        activity.findViewById(R.id.btnReload).performClick();
        // Checked right after the click, without waiting: the reload hides the panel before any
        // reply arrives.
        assertEquals(View.GONE, noSignal.getVisibility());
        // Five rows, not the paged count reached earlier, shows that the reload starts again from
        // the first page.
        waitFor("the list again", () -> listView.isShown() && rows(listView).size() == 5);

        // a reply that can't be read ends the pull, with the list emptied
        answerEveryRequestWith(200, "x");
        pull(listView, false);
        waitFor("the pull to end", () -> !listView.isRefreshing() && rows(listView).isEmpty());

        // a recreated screen holds its two tabs once
        launcher.recreate();
        // Two fragments after recreation shows the restored tabs were not added a second time.
        assertEquals(2, launcher.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void downloadShowsProgressThenOpen() throws Exception {
        logIn(ANN);
        launch();
        // The row's download control is visible and its open control hidden while the mission is
        // not on the device.
        View row = row(listView, "城市寻宝");
        assertTrue(row.findViewById(R.id.loDownload).isShown());
        assertFalse(row.findViewById(R.id.loOpen).isShown());

        row.findViewById(R.id.loDownload).performClick();
        // The mission id enters the downloading list as soon as the click returns, before any
        // transfer ends.
        assertTrue(MissionManager.getDownloadingMission().contains("m01"));
        waitFor("the success toast", () -> text(R.string.downloadSuccess).equals(latestToast()));
        assertEquals(100, MissionManager.getProgress("m01"));
        // Rows are searched again by title because the list may rebind its views once the download
        // ends, leaving the earlier row reference out of date.
        waitFor("the open button", () -> rows(listView).stream().anyMatch(shown -> hasText(shown, "城市寻宝")
                && shown.findViewById(R.id.loOpen).isShown()));
        assertFalse(row(listView, "城市寻宝").findViewById(R.id.loDownload).isShown());
    }

    @Test
    public void openFollowsTheMissionsMatches() throws Exception {
        logIn(ANN);
        download("m01", "m03", "m04", "m05");
        launch();
        // This date pattern lets the dates in the intent's JSON extras parse into MissionInfo and
        // MatchStat.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        // one free match: straight in, with the match's version
        open("城市寻宝");
        waitFor("the switch", () -> lastSwitch() != null);
        Intent open = lastSwitch();
        // The default of true makes a missing SWITCH_TYPE extra fail the check instead of passing
        // it.
        assertFalse(open.getBooleanExtra(TaskNavFragment.SWITCH_TYPE, true));
        MissionInfo mission = gson.fromJson(open.getStringExtra(TaskNavFragment.MISSION_INFO), MissionInfo.class);
        MatchStat match = gson.fromJson(open.getStringExtra(TaskNavFragment.MATCH_INFO), MatchStat.class);
        assertEquals("m01", mission.getMiId());
        assertEquals("m01", match.getMsMiId());
        // The mission sent along must carry the version of the match it was opened for.
        assertEquals(match.getMsMiVersion(), mission.getMiVersion());
        activity.onBackPressed();

        // a paid match the player has not enrolled in
        open("密室逃脱");
        // Opening a paid match without enrolling gives only a toast; no switch is expected.
        waitFor("the not-enrolled toast", () -> text(R.string.msgNotEnrolled).equals(latestToast()));

        // two free matches: the picker lists both, and one opens without an enroll
        open("校园探险");
        waitFor("the match picker", () -> shadowOf(TreasureApplication.getInstance()).getLatestPopupWindow() != null);
        PopupWindow picker = shadowOf(TreasureApplication.getInstance()).getLatestPopupWindow();
        ListView pickerRows = (ListView) picker.getContentView().findViewById(R.id.listView);
        // Rows are added to the popup's list asynchronously, so this waits for both free matches
        // to appear.
        waitFor("the picker's rows", () -> pickerRows.getChildCount() == 2);
        pickerRows.performItemClick(pickerRows.getChildAt(0), 0, 0);
        // The picker closes only once the chosen match is handled, so after this the newest switch
        // belongs to it.
        waitFor("the picked match", () -> !picker.isShowing());
        assertEquals("m04", gson.fromJson(lastSwitch().getStringExtra(TaskNavFragment.MISSION_INFO), MissionInfo.class).getMiId());
        activity.onBackPressed();

        // an invite code: a wrong one is refused, the right one opens
        int switches = shadowOf(TreasureApplication.getInstance()).getBroadcastIntents().size();
        open("古镇之谜");
        // Waiting for a popup other than the match picker ensures the invite code window is the
        // one read below.
        waitFor("the invite code window", () -> shadowOf(TreasureApplication.getInstance()).getLatestPopupWindow() != picker);
        View window = shadowOf(TreasureApplication.getInstance()).getLatestPopupWindow().getContentView();
        ((EditText) window.findViewById(R.id.txtPassword)).setText("1234");
        window.findViewById(R.id.btnValidate).performClick();
        // The too-short code is refused before the click returns, with the same toast the kill
        // window uses.
        assertEquals(text(R.string.inputInviteKillCode), latestToast());
        // The newest switch still names m04, which shows the refused code sent no broadcast.
        assertEquals("m04", gson.fromJson(lastSwitch().getStringExtra(TaskNavFragment.MISSION_INFO), MissionInfo.class).getMiId());
        ((EditText) window.findViewById(R.id.txtPassword)).setText("8888");
        window.findViewById(R.id.btnValidate).performClick();
        // The right code switches at once, with no wait, and the intent carries match info as
        // well.
        assertEquals("m03", gson.fromJson(lastSwitch().getStringExtra(TaskNavFragment.MISSION_INFO), MissionInfo.class).getMiId());
        assertNotNull(lastSwitch().getStringExtra(TaskNavFragment.MATCH_INFO));
    }

    @Test
    public void logInFromTheListThenRegisterChecksThePhone() throws Exception {
        launch();
        // logged out, downloading asks for a login first
        row(listView, "城市寻宝").findViewById(R.id.loDownload).performClick();
        // A logged-out download click starts LoginActivity instead of downloading.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MissionManager.getDownloadingMission().equals(java.util.Arrays.asList("")));

        // The login screen is built from the very intent the list sent, as the system would start
        // it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.txtPhone)).setText(ANN);
        ((EditText) login.findViewById(R.id.txtPassword)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the wrong-password toast", () -> "密码错误，请重新输入".equals(latestToast()));
        // After a failed login the button is enabled again and no user is stored, so the player
        // can retry.
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertEquals(null, TreasureApplication.getInstance().getUserInfo());

        // The flag is cleared first, so the check after the login proves that the login set it.
        MissionAllListSubFragment.needRefresh = false;
        ((EditText) login.findViewById(R.id.txtPassword)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the login", login::isFinishing);
        assertEquals("Ann", TreasureApplication.getInstance().getUserInfo().getUiNickName());
        // The stored user id must contain the phone number used to log in.
        assertTrue(ConfigUtil.getValue("KEY_USER_ID").contains(ANN));
        assertTrue(MissionAllListSubFragment.needRefresh);

        TreasureApplication.getInstance().logOut();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtAction).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterSmsActivity.class.getName(), register.getComponent().getClassName());
        RegisterSmsActivity registerActivity = Robolectric.buildActivity(RegisterSmsActivity.class, register).setup().get();
        ((EditText) registerActivity.findViewById(R.id.txtPhone)).setText("1380000");
        ((EditText) registerActivity.findViewById(R.id.txtPassword)).setText("1234");
        registerActivity.findViewById(R.id.btnLogin).performClick();
        // The short phone number is refused before anything is sent, and the button stays enabled.
        assertEquals(text(R.string.errorPhoneNum), latestToast());
        assertTrue(registerActivity.findViewById(R.id.btnLogin).isEnabled());

        // with the server failing, register and log in say so and can be tried again
        answerEveryRequestWith(500, "");
        ((EditText) registerActivity.findViewById(R.id.txtPhone)).setText("13800000099");
        registerActivity.findViewById(R.id.btnLogin).performClick();
        waitFor("the register's network message", () -> text(R.string.noSignal).equals(latestToast())
                && registerActivity.findViewById(R.id.btnLogin).isEnabled());
        // The register's toast has the same text, so clearing toasts keeps the next wait from
        // passing on it.
        ShadowToast.reset();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.txtPhone)).setText(ANN);
        ((EditText) again.findViewById(R.id.txtPassword)).setText("123456");
        again.findViewById(R.id.btnLogin).performClick();
        waitFor("the login's network message", () -> text(R.string.noSignal).equals(latestToast())
                && again.findViewById(R.id.btnLogin).isEnabled());
    }
}
