/*
 * Robolectric tests of the admin console against the game server: credit and the current and
 * finished match lists, creating a match, making a verified match live, enrolling a player by
 * scanning a name card, and refusing an enroll at the limit. openConsole logs in as admin and
 * opens the console through the settings tab, storing its controller in console. matches finds the
 * list of whichever tab fragment is shown, and matchRow searches that list by the MatchStat tagged
 * on each row. popup reads the latest popup window, where confirmations are clicked.
 */
package com.jalsarel.treasurear.ui.setting.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsarel.treasurear.GameServerTest;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.ui.setting.ScanNameCardActivity;
import com.jalsarel.treasurear.ui.setting.SettingFragment;
import com.jalsarel.webserverar.model.MatchStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AdminTest extends GameServerTest {

    /**
     * Set by openConsole. The helpers below read through it, so they work only after that call.
     */
    private ActivityController<AdminConsoleActivity> console;

    private void openConsole() throws Exception {
        logIn(ADMIN);
        launch();
        activity.findViewById(R.id.txtSettingTab).performClick();
        waitFor("the settings tab", () -> fragment(activity, SettingFragment.class) != null);
        fragment(activity, SettingFragment.class).getView().findViewById(R.id.loAdmin).performClick();
        console = Robolectric.buildActivity(AdminConsoleActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /** The shown tab's match list. */
    private PullToRefreshListView matches() {
        // Returns the first fragment that is not hidden, since the console keeps a tab's fragment
        // hidden rather than removed. If none is shown, the test fails with an AssertionError.
        for (Fragment fragment : console.get().getFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return (PullToRefreshListView) fragment.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("no match list shown");
    }

    /**
     * Rows are matched on both mission id and version. Returns null when no row matches, so
     * callers wait until it is non-null.
     */
    private View matchRow(String missionId, int version) {
        for (View row : rows(matches())) {
            MatchStat match = (MatchStat) row.findViewById(R.id.btnBg).getTag();
            if (match.getMsMiId().equals(missionId) && match.getMsMiVersion() == version) {
                return row;
            }
        }
        return null;
    }

    private static String textOf(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View popup() {
        return shadowOf(TreasureApplication.getInstance()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void theConsoleShowsCreditAndCurrentAndFinishedMatches() throws Exception {
        openConsole();
        // Starting credit is 10, which creating a match spends below.
        waitFor("the credit", () -> "10".equals(((TextView) console.get().findViewById(R.id.txtCredit)).getText().toString()));
        waitFor("the current matches", () -> rows(matches()).size() == 7);
        // A verified match not yet live offers go-live, and a live match offers check and shows
        // enrolled over limit, here 5/8.
        assertEquals(text(R.string.goLive), textOf(matchRow("m01", 2), R.id.txtAction));
        assertEquals(text(R.string.check), textOf(matchRow("m02", 1), R.id.txtAction));
        assertEquals("5/8", textOf(matchRow("m02", 1), R.id.txtParticipate));

        console.get().findViewById(R.id.loHistoryMatch).performClick();
        // The finished tab holds one match, m01 version 0.
        waitFor("the finished matches", () -> rows(matches()).size() == 1 && matchRow("m01", 0) != null);

        // a recreated console holds its current matches' tab once
        console.recreate();
        // After recreation exactly one fragment exists, so the current-matches tab is not added
        // twice.
        assertEquals(1, console.get().getFragmentManager().getFragments().size());
        waitFor("the current matches again", () -> rows(matches()).size() == 7);
    }

    @Test
    public void aNewMatchNeedsItsLimitThenWaitsToBeVerified() throws Exception {
        openConsole();
        console.get().findViewById(R.id.btnCreateMatch).performClick();
        Activity create = Robolectric.buildActivity(MatchStatActivity.class, shadowOf(console.get()).getNextStartedActivity()).setup().get();
        Spinner missions = (Spinner) create.findViewById(R.id.spMissionName);
        assertTrue(fillsWidth(create));
        // The admin has two missions to choose from.
        waitFor("the admin's missions", () -> missions.getAdapter() != null && missions.getAdapter().getCount() == 2);

        // Creating without a limit only warns. With limit 20 and price 0 the popup confirmation
        // must be pressed before the match is created.
        create.findViewById(R.id.btnCreateMatch).performClick();
        assertEquals(text(R.string.msgInputLimit), latestToast());
        ((EditText) create.findViewById(R.id.txtLimit)).setText("20");
        ((EditText) create.findViewById(R.id.txtPrice)).setText("0");
        create.findViewById(R.id.btnCreateMatch).performClick();
        popup().findViewById(R.id.btnAdd).performClick();
        waitFor("the new match", create::isFinishing);
        assertEquals(text(R.string.msgAddMatchSuccess), latestToast());

        // The resume reloads the console: credit falls by one, 10 → 9, and m01 version 3 appears
        // waiting for verification.
        console.pause().resume();
        waitFor("the credit spent", () -> "9".equals(((TextView) console.get().findViewById(R.id.txtCredit)).getText().toString()));
        waitFor("the new match listed", () -> matchRow("m01", 3) != null);
        assertEquals(text(R.string.toBeVerified), textOf(matchRow("m01", 3), R.id.txtAction));
        // An unverified match only shows a toast when clicked.
        matchRow("m01", 3).findViewById(R.id.btnBg).performClick();
        assertEquals(text(R.string.msgToBeVerified), latestToast());
    }

    @Test
    public void aVerifiedMatchGoesLiveAfterTheConfirm() throws Exception {
        openConsole();
        waitFor("the current matches", () -> matchRow("m01", 2) != null);
        matchRow("m01", 2).findViewById(R.id.btnBg).performClick();
        // Going live needs the popup confirmation. The row then switches to check with 0 of 50
        // enrolled.
        popup().findViewById(R.id.btnAdd).performClick();
        waitFor("the match live", () -> text(R.string.msgGoLiveSuccess).equals(latestToast()));
        waitFor("the live row", () -> text(R.string.check).equals(textOf(matchRow("m01", 2), R.id.txtAction)));
        assertEquals("0/50", textOf(matchRow("m01", 2), R.id.txtParticipate));
    }

    @Test
    public void scanningANameCardEnrollsThePlayerUpToTheLimit() throws Exception {
        openConsole();
        waitFor("the current matches", () -> matchRow("m02", 1) != null);
        // A live match opens its enroll list, which shows five players and 5/8 before the scan.
        matchRow("m02", 1).findViewById(R.id.btnBg).performClick();
        ActivityController<MatchEnrollListActivity> enrolls = Robolectric.buildActivity(MatchEnrollListActivity.class,
                shadowOf(console.get()).getNextStartedActivity()).setup();
        PullToRefreshListView list = (PullToRefreshListView) enrolls.get().findViewById(R.id.listView);
        waitFor("the enrolls", () -> rows(list).size() == 5);
        assertEquals("5/8", textOf(enrolls.get().getWindow().getDecorView(), R.id.txtLimit));

        // the admin scans Fay's name card
        enrolls.get().findViewById(R.id.btnAddEnroll).performClick();
        ActivityController<ScanNameCardActivity> scan = Robolectric.buildActivity(ScanNameCardActivity.class,
                shadowOf(enrolls.get()).getNextStartedActivity()).setup();
        // The scan screen starts the zxing SCAN intent as soon as it is set up.
        Intent scanner = shadowOf(scan.get()).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        // The enroll list is paused while the scan screen is in front, so its later resume can
        // reload.
        enrolls.pause();
        shadowOf(scan.get()).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "13800000006;;device-fay"));
        // The scanned text is user id;;device id. The screen shows the first field before the
        // enroll finishes.
        assertEquals("13800000006", textOf(scan.get().getWindow().getDecorView(), R.id.txtNickName));
        waitFor("the enroll", scan.get()::isFinishing);
        assertEquals(text(R.string.msgEnrollSuccess), latestToast());
        // the scanner is asked once, not again when the screen resumes
        scan.resume();
        assertEquals(null, shadowOf(scan.get()).getNextStartedActivity());

        // Resuming reloads the list with six rows and 6/8.
        enrolls.resume();
        waitFor("the new enroll listed", () -> rows(list).size() == 6);
        assertTrue(hasText(list, "13800000006"));
        assertEquals("6/8", textOf(enrolls.get().getWindow().getDecorView(), R.id.txtLimit));

        // a failed reload ends the pull, with the list emptied
        answerEveryRequestWith(500, "");
        pull(list, false);
        waitFor("the pull to end", () -> !list.isRefreshing() && rows(list).isEmpty());
    }

    @Test
    public void aMatchAtItsLimitRefusesTheEnroll() throws Exception {
        openConsole();
        waitFor("the current matches", () -> matchRow("m05", 1) != null);
        // Match m05 version 1 is already at its limit, so scanning a further card is refused with
        // the limit toast and the scan screen stays open.
        matchRow("m05", 1).findViewById(R.id.btnBg).performClick();
        Activity enrolls = Robolectric.buildActivity(MatchEnrollListActivity.class, shadowOf(console.get()).getNextStartedActivity()).setup().get();
        enrolls.findViewById(R.id.btnAddEnroll).performClick();
        Activity scan = Robolectric.buildActivity(ScanNameCardActivity.class, shadowOf(enrolls).getNextStartedActivity()).setup().get();
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", ANN + ";;device-ann"));
        waitFor("the limit message", () -> "报名人数超出上限，请联系管理员进行修改".equals(latestToast()));
        assertFalse(scan.isFinishing());
    }
}
