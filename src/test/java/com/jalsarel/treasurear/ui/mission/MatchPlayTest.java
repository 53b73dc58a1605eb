/*
 * Robolectric tests play the team match m02 from one player's phone: choosing a group, the battle
 * tab's life clock, occupying tasks through the camera screen, kill codes, the three leaderboards,
 * the event list and failing server replies. Server state is arranged first by sending commands as
 * whichever player is logged in. openTeamMatch then logs in the viewing player, opens the match
 * and keeps its nav fragment in match, whose tab clicks every test uses. The small helpers read
 * rows, drawable resource ids, background colours and the currently showing popup, so checks can
 * be made against resource constants.
 */
package com.jalsarel.treasurear.ui.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsarel.treasurear.GameServerTest;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.util.ConfigUtil;
import com.jalsarel.treasurear.util.GroupManager;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.webserverar.command.CmdKillUser;
import com.jalsarel.webserverar.command.CmdOccupyTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class MatchPlayTest extends GameServerTest {

    /**
     * A third player's phone number, used next to ANN and BOB from the base class.
     */
    private static final String CAT = "13800000003";

    /**
     * Set by openTeamMatch; each test calls that before clicking any tab through this field.
     */
    private GroupedTaskNavFragment match;

    /** Occupies a task of the team match as the logged-in player's phone would. */
    private static void occupy(String taskId) {
        // The command is sent under whoever is logged in at that moment, so calling occupy after
        // openTeamMatch(BOB) occupies for Bob, not Cat.
        CmdOccupyTask cmdOccupyTask = new CmdOccupyTask();
        cmdOccupyTask.getParams().put(CmdOccupyTask.MISSION_ID, "m02");
        cmdOccupyTask.getParams().put(CmdOccupyTask.VERSION, "1");
        // The task stat JSON carries only the task id, built by concatenation; ids like g1 need no
        // escaping.
        cmdOccupyTask.getParams().put(CmdOccupyTask.TASK_STAT, "{\"taskId\":\"" + taskId + "\"}");
        send(cmdOccupyTask);
    }

    /** Opens the team match as a player enrolled for this device, as an admin's scan records it. */
    private void openTeamMatch(String phone, String deviceId) throws Exception {
        logIn(phone);
        // The device id is stored before the download and launch, so every later step of the test
        // runs with it.
        ConfigUtil.setValue(ConfigUtil.KEY_DEVICE_ID, deviceId);
        download("m02");
        launch();
        open("阵营争夺战");
        waitFor("the match", () -> fragment(activity, TaskSummarySubFragment.class) != null);
        match = fragment(activity, GroupedTaskNavFragment.class);
        View summary = fragment(activity, TaskSummarySubFragment.class).getView();
        // The summary tab must show the match description and fill the screen width before any
        // test goes on.
        assertEquals("四个阵营争夺公园里的据点。", ((TextView) summary.findViewById(R.id.txtDesc)).getText().toString());
        assertTrue(fillsWidth(summary));
    }

    private PullToRefreshListView showTaskList() {
        // Only a player who already has a group gets the list here; a player without one gets the
        // group picker instead.
        match.getView().findViewById(R.id.loTaskList).performClick();
        waitFor("the task list", () -> fragment(activity, GroupedTaskListSubFragment.class) != null
                && rows(list(activity, GroupedTaskListSubFragment.class)).size() == 3);
        return list(activity, GroupedTaskListSubFragment.class);
    }

    private static PullToRefreshListView list(FragmentActivity activity, Class<? extends android.support.v4.app.Fragment> type) {
        // Throws if the fragment is not attached yet, which is why callers first wait for the
        // fragment to be non-null.
        return (PullToRefreshListView) fragment(activity, type).getView().findViewById(R.id.listView);
    }

    private static int stars(View row) {
        // Returns the resource id the star background was inflated from, so it can be compared
        // with R.drawable constants.
        return shadowOf(row.findViewById(R.id.imgStat).getBackground()).getCreatedFromResId();
    }

    private static String textOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean marked(View row) {
        // The cast fails unless the row background is a plain colour. The tests expect this colour
        // only on the viewing player's own row or group.
        return ((ColorDrawable) row.getBackground()).getColor() == row.getResources().getColor(R.color.board_bg);
    }

    private static View popup() {
        PopupWindow window = shadowOf(TreasureApplication.getInstance()).getLatestPopupWindow();
        // A popup that was dismissed counts as gone, since the latest window is kept even after it
        // closes.
        return window != null && window.isShowing() ? window.getContentView() : null;
    }

    @Test
    public void aPlayerWithNoGroupChoosesOne() throws Exception {
        openTeamMatch(ANN, "device-ann");
        // the back key closes the picker and goes back to the summary, as its cancel button does
        match.getView().findViewById(R.id.loTaskList).performClick();
        waitFor("the group picker", () -> popup() != null);
        // Both the down and the up event are sent, as a real back key press would send them.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            popup().getRootView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(popup() == null);
        waitFor("the summary", () -> fragment(activity, TaskSummarySubFragment.class) != null);
        assertTrue(match.getView().findViewById(R.id.lineSummary).getVisibility() == View.VISIBLE);

        match.getView().findViewById(R.id.loTaskList).performClick();
        waitFor("the group picker", () -> popup() != null);
        View picker = popup();
        // The third group shows 2/2 members, so it is full.
        assertEquals("2/2", ((TextView) picker.findViewById(R.id.number3)).getText().toString());
        // Choose stays disabled until a group image is tapped.
        assertFalse(picker.findViewById(R.id.btnChoose).isEnabled());

        picker.findViewById(R.id.imgGroup3).performClick();
        picker.findViewById(R.id.btnChoose).performClick();
        // The server refuses the full group, so no group is stored locally for Ann.
        waitFor("the full-group message", () -> "该角色人数过多，请选择其他角色".equals(latestToast()));
        assertEquals(null, GroupManager.getMatchGroup("m02", 1, ANN));

        picker.findViewById(R.id.imgGroup2).performClick();
        picker.findViewById(R.id.btnChoose).performClick();
        waitFor("the task list", () -> fragment(activity, GroupedTaskListSubFragment.class) != null);
        assertEquals("GREEN", GroupManager.getMatchGroup("m02", 1, ANN).getGroupId());
        // A successful choice also closes the picker and moves on to the task list.
        assertTrue(popup() == null);

        // a new member's life is half an hour, 29:5x on the battle tab's clock
        match.getView().findViewById(R.id.loBattle).performClick();
        waitFor("the battle tab", () -> fragment(activity, GroupedBattleSubFragment.class) != null);
        // digit returns 0 while no drawable is set, and 0 never matches a resource id, so the wait
        // cannot pass on an empty clock.
        waitFor("the clock", () -> digit(fragment(activity, GroupedBattleSubFragment.class).getView(), R.id.imgM2) == R.drawable.timer_9);
        assertEquals(R.drawable.timer_2, digit(fragment(activity, GroupedBattleSubFragment.class).getView(), R.id.imgM1));
    }

    @Test
    public void aKilledPlayersClockStopsAtZero() throws Exception {
        logIn(BOB);
        // Bob sends the kill with code 3333 before Cat opens the match; 3333 is Cat's code, as the
        // kill in battleKillsBoardsAndEvents shows.
        CmdKillUser cmdKillUser = new CmdKillUser();
        cmdKillUser.getParams().put("MISSION_ID", "m02");
        cmdKillUser.getParams().put("VERSION", "1");
        cmdKillUser.getParams().put("KILL_CODE", "3333");
        send(cmdKillUser);
        openTeamMatch(CAT, "device-cat");
        match.getView().findViewById(R.id.loBattle).performClick();
        // The death count of 1 confirms that the earlier kill has reached Cat's battle tab.
        waitFor("the battle tab", () -> fragment(activity, GroupedBattleSubFragment.class) != null
                && "1".equals(textOf(fragment(activity, GroupedBattleSubFragment.class).getView(), R.id.txtDeath)));
        View battle = fragment(activity, GroupedBattleSubFragment.class).getView();
        // 00:00 from the first tick, which comes at once
        long shown = System.currentTimeMillis();
        // More than two seconds of wall time lets at least two ticks pass, so a clock still
        // counting down would show a nonzero digit.
        waitFor("two ticks", () -> System.currentTimeMillis() - shown > 2000);
        for (int id : new int[] {R.id.imgM1, R.id.imgM2, R.id.imgS1, R.id.imgS2}) {
            assertEquals(R.drawable.timer_0, digit(battle, id));
        }
    }

    private static int digit(View battle, int id) {
        ImageView image = (ImageView) battle.findViewById(id);
        // Returns 0 when no digit image is set yet, otherwise the resource id the image came from.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void occupyingATaskThroughTheArScreenTakesItForTheGroup() throws Exception {
        logIn(CAT);
        // Cat takes g2 first, so Bob's list will show an enemy holding it.
        occupy("g2");
        // Bob is in the red group on the server, not yet on this phone
        openTeamMatch(BOB, "device-bob");
        PullToRefreshListView tasks = showTaskList();
        // Showing the task list fetches Bob's group from the server and stores it on this phone.
        assertEquals("RED", GroupManager.getMatchGroup("m02", 1, BOB).getGroupId());

        View held = taskRow(tasks, "g2");
        assertTrue(held.findViewById(R.id.loOwner).isShown());
        assertEquals("Cat", textOf(held, R.id.txtUserName));
        assertEquals("杀手", textOf(held, R.id.txtGroupName));
        // g2, held by an enemy, shows enemy_star1; free g1 shows middle and no owner; g3 is
        // locked.
        assertEquals(R.drawable.enemy_star1, stars(held));
        assertEquals(R.drawable.middle, stars(taskRow(tasks, "g1")));
        assertFalse(taskRow(tasks, "g1").findViewById(R.id.loOwner).isShown());
        assertTrue(taskRow(tasks, "g3").findViewById(R.id.loLock).isShown());

        taskRow(tasks, "g1").findViewById(R.id.loTaskItem).performClick();
        // The detail screen is built from the intent the row click started, and its start button
        // leads to the camera screen.
        Activity detail = Robolectric.buildActivity(GroupedTaskInfoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.btnStart).performClick();
        Intent cam = shadowOf(detail).getNextStartedActivity();
        assertEquals(GroupedMatchCamActivity.class.getName(), cam.getComponent().getClassName());
        // twice in a row is allowed, a third time is refused
        for (int round = 1; round <= 3; round++) {
            // Every round builds a new camera screen from the same intent, so each occupation
            // attempt starts fresh.
            Activity camera = Robolectric.buildActivity(GroupedMatchCamActivity.class, cam).setup().get();
            ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0).performClick();
            if (round < 3) {
                waitFor("the occupation", camera::isFinishing);
                assertEquals(text(R.string.msgOccupySuccess), latestToast());
            } else {
                // The third refusal is asserted without waiting, so its toast is shown before the
                // click returns, and the camera screen stays open.
                assertEquals("同一任务最多连续占领两次", latestToast());
                assertFalse(camera.isFinishing());
            }
        }
        assertTrue(MissionManager.isTaskFinished("m02", "g1", 1, BOB));

        // Pausing and resuming the match screen reloads the task list, which should now show red
        // holding g1 and g3 unlocked.
        launcher.pause().resume();
        waitFor("the task held by red", () -> stars(taskRow(tasks, "g1")) == R.drawable.friend_star2);
        assertEquals("Bob", textOf(taskRow(tasks, "g1"), R.id.txtUserName));
        assertFalse(taskRow(tasks, "g3").findViewById(R.id.loLock).isShown());
    }

    @Test
    public void battleKillsBoardsAndEvents() throws Exception {
        logIn(CAT);
        // Cat occupies g2 twice, then Bob occupies g1 after opening, giving the boards and event
        // list four occupations and, later, one kill.
        occupy("g2");
        occupy("g2");
        openTeamMatch(BOB, "device-bob");
        occupy("g1");

        match.getView().findViewById(R.id.loBattle).performClick();
        waitFor("the battle tab", () -> fragment(activity, GroupedBattleSubFragment.class) != null
                && "1".equals(textOf(fragment(activity, GroupedBattleSubFragment.class).getView(), R.id.txtBuilding)));
        View battle = fragment(activity, GroupedBattleSubFragment.class).getView();
        assertEquals("革命者", textOf(battle, R.id.txtRole));
        assertEquals("0", textOf(battle, R.id.txtKill));
        assertEquals("0", textOf(battle, R.id.txtDeath));
        // a seeded member's life is half an hour from the server's start: 29:xx
        waitFor("the time left", () -> ((ImageView) battle.findViewById(R.id.imgS2)).getDrawable() != null);
        assertTrue(battle.findViewById(R.id.loTimer).isShown());
        assertEquals(R.drawable.timer_2, digit(battle, R.id.imgM1));
        assertEquals(R.drawable.timer_9, digit(battle, R.id.imgM2));

        battle.findViewById(R.id.loKill).performClick();
        View window = popup();
        EditText code = (EditText) window.findViewById(R.id.txtPassword);
        code.setText("12");
        window.findViewById(R.id.btnValidate).performClick();
        // A two-digit code is refused locally at once, with no request sent.
        assertEquals(text(R.string.inputInviteKillCode), latestToast());
        code.setText("9999");
        window.findViewById(R.id.btnValidate).performClick();
        // A well-formed but unknown code goes to the server and is refused there.
        waitFor("the wrong-code message", () -> "错误的击杀码或该用户已被其他玩家击杀".equals(latestToast()));
        code.setText("3333");
        window.findViewById(R.id.btnValidate).performClick();
        waitFor("the kill", () -> "你击杀了Cat，获得60秒奖励".equals(latestToast()));
        // After the kill toast, Bob's own kill count on the battle tab rises to 1.
        waitFor("the kill on the board", () -> "1".equals(textOf(battle, R.id.txtKill)));

        // the boards: groups by held levels, players by occupations, players by kills
        battle.findViewById(R.id.loBoard).performClick();
        FragmentActivity boards = Robolectric.buildActivity(GroupedLeaderboardNavActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor("the group board", () -> rows(list(boards, GroupedGroupBoardSubFragment.class)).size() == 2);
        List<View> groups = rows(list(boards, GroupedGroupBoardSubFragment.class));
        assertEquals("杀手", textOf(groups.get(0), R.id.txtGroupName));
        assertEquals("2", textOf(groups.get(0), R.id.txtScore));
        assertEquals("革命者", textOf(groups.get(1), R.id.txtGroupName));
        // Bob's group is second, with the lower score, yet only its row carries the viewing
        // player's mark.
        assertTrue(marked(groups.get(1)) && !marked(groups.get(0)));

        boards.findViewById(R.id.loOccupy).performClick();
        waitFor("the occupy board", () -> fragment(boards, GroupedOccupyBoardSubFragment.class) != null
                && rows(list(boards, GroupedOccupyBoardSubFragment.class)).size() == 4);
        List<View> occupiers = rows(list(boards, GroupedOccupyBoardSubFragment.class));
        assertEquals("Cat", textOf(occupiers.get(0), R.id.txtUserName));
        assertEquals("Bob", textOf(occupiers.get(1), R.id.txtUserName));
        assertTrue(marked(occupiers.get(1)) && !marked(occupiers.get(0)));

        boards.findViewById(R.id.loKill).performClick();
        waitFor("the kill board", () -> fragment(boards, GroupedKillBoardSubFragment.class) != null
                && rows(list(boards, GroupedKillBoardSubFragment.class)).size() == 4);
        List<View> killers = rows(list(boards, GroupedKillBoardSubFragment.class));
        assertEquals("Bob", textOf(killers.get(0), R.id.txtUserName));
        assertEquals("1", textOf(killers.get(0), R.id.txtKill));
        // Bob leads with one kill; Cat, with no kills and one death, comes next, ahead of the
        // other players with no kills.
        assertTrue(marked(killers.get(0)));
        // on equal kills, more deaths first
        assertEquals("Cat", textOf(killers.get(1), R.id.txtUserName));

        // the events, newest first
        battle.findViewById(R.id.loInfo).performClick();
        Activity events = Robolectric.buildActivity(GroupedActivityEventActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView eventList = (ListView) events.findViewById(R.id.listView);
        // Four events: Cat's two occupations, Bob's occupation and the kill, newest first, so
        // Cat's first occupation is last.
        waitFor("the events", () -> eventList.getChildCount() == 4);
        assertEquals("Bob 击杀了 Cat", textOf(eventList.getChildAt(0), R.id.txtEvent));
        assertEquals("Bob 占领了 喷泉据点", textOf(eventList.getChildAt(1), R.id.txtEvent));
        assertEquals("Cat 占领了 凉亭据点", textOf(eventList.getChildAt(3), R.id.txtEvent));

        // a kill the server can't take says so, and the window stays open
        answerEveryRequestWith(500, "");
        battle.findViewById(R.id.loKill).performClick();
        View again = popup();
        ((EditText) again.findViewById(R.id.txtPassword)).setText("4444");
        again.findViewById(R.id.btnValidate).performClick();
        waitFor("the network message", () -> text(R.string.noSignal).equals(latestToast()));
        // The same window is still showing, so the player can retry the code after the failure.
        assertTrue(popup() == again);
    }

    @Test
    public void aGroupReplyAfterAnotherTabWasChosenShowsNothing() throws Exception {
        openTeamMatch(BOB, "device-bob");
        match.getView().findViewById(R.id.loTaskList).performClick();
        // Switching back to the summary before the group reply arrives must win over the task list
        // that reply would otherwise open.
        match.getView().findViewById(R.id.loSummary).performClick();
        waitFor("the group", () -> GroupManager.getMatchGroup("m02", 1, BOB) != null);
        long saved = System.currentTimeMillis();
        // The extra 300 ms gives a late reply time to switch tabs, so the checks below would catch
        // it.
        waitFor("the reply's tab switch, if any", () -> System.currentTimeMillis() - saved > 300);
        assertTrue(fragment(activity, TaskSummarySubFragment.class) != null);
        assertEquals(null, fragment(activity, GroupedTaskListSubFragment.class));
        assertTrue(match.getView().findViewById(R.id.lineTaskList).getVisibility() != View.VISIBLE);
    }

    @Test
    public void theBoardsAndTheTaskListEndTheirPullWhenTheServerFails() throws Exception {
        logIn(CAT);
        occupy("g2");
        openTeamMatch(BOB, "device-bob");
        match.getView().findViewById(R.id.loBattle).performClick();
        waitFor("the battle tab", () -> fragment(activity, GroupedBattleSubFragment.class) != null);
        fragment(activity, GroupedBattleSubFragment.class).getView().findViewById(R.id.loBoard).performClick();
        ActivityController<GroupedLeaderboardNavActivity> boards = Robolectric.buildActivity(GroupedLeaderboardNavActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // a recreated screen holds its one board again, with its data
        boards.recreate();
        // After recreation the leaderboard screen holds one board fragment, not the restored one
        // plus a new one.
        assertEquals(1, boards.get().getSupportFragmentManager().getFragments().size());
        waitFor("the group board", () -> rows(list(boards.get(), GroupedGroupBoardSubFragment.class)).size() == 1);
        boards.get().findViewById(R.id.loOccupy).performClick();
        waitFor("the occupy board", () -> fragment(boards.get(), GroupedOccupyBoardSubFragment.class) != null
                && rows(list(boards.get(), GroupedOccupyBoardSubFragment.class)).size() == 4);
        // The task list opens on the match screen while the leaderboard screen stays alive, so
        // both can be pulled below.
        PullToRefreshListView tasks = showTaskList();

        answerEveryRequestWith(500, "");
        pull(tasks, false);
        waitFor("the task list's pull to end", () -> !tasks.isRefreshing());
        PullToRefreshListView occupiers = list(boards.get(), GroupedOccupyBoardSubFragment.class);
        pull(occupiers, false);
        waitFor("the occupy board's pull to end", () -> !occupiers.isRefreshing());
        // A failed refresh ends the pull but keeps the four rows that were already loaded.
        assertEquals(4, rows(occupiers).size());

        // a reply that can't be read empties the group board
        answerEveryRequestWith(200, "x");
        boards.get().findViewById(R.id.loGroup).performClick();
        waitFor("the group board", () -> fragment(boards.get(), GroupedGroupBoardSubFragment.class) != null);
        PullToRefreshListView groups = list(boards.get(), GroupedGroupBoardSubFragment.class);
        pull(groups, false);
        // A reply that cannot be read, unlike a server error, leaves the group board empty.
        waitFor("the group board's pull to end", () -> !groups.isRefreshing() && rows(groups).isEmpty());
    }

    private static View taskRow(PullToRefreshListView tasks, String taskId) {
        for (View row : rows(tasks)) {
            // Rows are matched by the TaskInfo tag on their item view, not by position, so the
            // order of tasks does not matter.
            if (taskId.equals(((com.jalsarel.webserverar.model.TaskInfo) row.findViewById(R.id.loTaskItem).getTag()).getTiId())) {
                return row;
            }
        }
        // A missing row fails with the task id named, instead of a null pointer further on.
        throw new AssertionError("no row for " + taskId);
    }
}
