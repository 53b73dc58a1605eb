/*
 * Robolectric tests that play a mission on one screen against the game server set up by
 * GameServerTest: tasks locked behind a prerequisite, a task's detail screen with its clues,
 * finishing a task in the camera screen, and a paid match's leaderboard and clock. openCityHunt
 * logs in, downloads mission m01 and opens it, then stores its task list in taskList. timeline and
 * the row lookups read that field, so openCityHunt must run first. Each test waits on the UI or
 * the server with waitFor instead of assuming that loading has ended.
 */
package com.jalsarel.treasurear.ui.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsarel.treasurear.GameServerTest;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.util.ConfigUtil;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.treasurear.vuforia.imagetarget.SimpleCubeActivity;
import com.jalsarel.webserverar.command.CmdGetLeaderBoard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import arengine.CameraTargetView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SoloMissionTest extends GameServerTest {

    /**
     * Account id of a second player, used to log in for the paid match m05 and enrolled there with
     * the device id set in aPaidMatchShowsItsLeaderboard.
     */
    private static final String FAY = "13800000006";

    /**
     * Null until openCityHunt sets it; timeline reads rows from it.
     */
    private PullToRefreshListView taskList;

    private void openCityHunt() throws Exception {
        logIn(ANN);
        download("m01");
        launch();
        open("城市寻宝");
        // Both the fragment and its view must exist before the list can be looked up inside that
        // view.
        waitFor("the task list", () -> fragment(activity, TaskListSubFragment.class) != null
                && fragment(activity, TaskListSubFragment.class).getView() != null);
        taskList = (PullToRefreshListView) fragment(activity, TaskListSubFragment.class).getView().findViewById(R.id.listView);
        // Mission m01 has three tasks, so three rows means the list has finished loading.
        waitFor("the tasks", () -> rows(taskList).size() == 3);
    }

    private int timeline(String task) {
        ImageView timeline = (ImageView) row(taskList, task).findViewById(R.id.imgTimeLine);
        // Robolectric's shadow records the resource id the drawable was created from, so the test
        // compares it with R.drawable constants rather than comparing bitmaps.
        return shadowOf(timeline.getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns true if line equals any of the given ids, and false when none are given. Callers
     * pass a drawable and its _end form, so the check holds whichever of the two the row uses.
     */
    private static boolean is(int line, int... drawables) {
        for (int drawable : drawables) {
            if (line == drawable) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tasksBehindAnUnfinishedPrerequisiteAreLocked() throws Exception {
        openCityHunt();
        assertEquals("在老城区找到三件宝物。",
                ((TextView) fragment(activity, TaskNavFragment.class).getView().findViewById(R.id.txtDesc)).getText().toString());
        // The first task has no prerequisite, so it shows grey, the open but unfinished state. The
        // two tasks after it show the lock.
        assertTrue(is(timeline("南门石狮"), R.drawable.timeline_grey, R.drawable.timeline_grey_end));
        assertTrue(is(timeline("钟楼铜钟"), R.drawable.timeline_lock, R.drawable.timeline_lock_end));
        assertTrue(is(timeline("古井碑文"), R.drawable.timeline_lock, R.drawable.timeline_lock_end));

        // Opening a locked task must only warn: the toast fills the %1$s slot with the
        // prerequisite's name, and no screen is started.
        row(taskList, "古井碑文").findViewById(R.id.loTaskItem).performClick();
        assertEquals(text(R.string.unlockTask).replace("%1$s", "南门石狮"), latestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // signed out in the settings tab, the open mission still draws its tasks
        activity.findViewById(R.id.txtSettingTab).performClick();
        // Clearing the stored user id stands for being signed out. Returning to the mission tab
        // must not drop the lock state.
        ConfigUtil.setValue(ConfigUtil.KEY_USER_ID, "");
        activity.findViewById(R.id.txtMissionTab).performClick();
        // There is no event to wait for here, so the test waits a fixed 300 ms and then checks
        // that the redraw still shows the lock.
        long shown = System.currentTimeMillis();
        waitFor("the redrawn tasks", () -> System.currentTimeMillis() - shown > 300);
        assertTrue(is(timeline("钟楼铜钟"), R.drawable.timeline_lock, R.drawable.timeline_lock_end));
    }

    @Test
    public void aTasksDetailShowsItsCluesAndAClueImageOpensFullSize() throws Exception {
        openCityHunt();
        row(taskList, "南门石狮").findViewById(R.id.loTaskItem).performClick();
        // Builds the detail screen from the intent that the row click started, as the system
        // would.
        ActivityController<TaskInfoActivity> screen = Robolectric.buildActivity(TaskInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        TaskInfoActivity detail = screen.get();

        assertEquals("找到南门口的石狮子。", ((TextView) detail.findViewById(R.id.txtDesc)).getText().toString());
        assertTrue(fillsWidth(detail));
        // the task's image, as the task list shows it
        String taskImage = MissionManager.getResourceUrl("t1.png", "m01");
        ImageView imgAr = (ImageView) detail.findViewById(R.id.imgAr);
        // The condition holds only once imgAr shows a BitmapDrawable whose bitmap is cached in
        // ImageLoader's memory cache under that URL.
        waitFor("the task image", () -> imgAr.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(
                taskImage, ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) imgAr.getDrawable()).getBitmap()));
        assertEquals("它守在门口已经三百年。", ((TextView) detail.findViewById(R.id.txtClue1)).getText().toString());
        assertEquals("左边那只踩着绣球。", ((TextView) detail.findViewById(R.id.txtClue2)).getText().toString());
        // Only the first clue has an image. The third clue's layout is hidden entirely.
        assertTrue(detail.findViewById(R.id.imgClue1).isShown());
        assertFalse(detail.findViewById(R.id.imgClue2).isShown());
        assertFalse(detail.findViewById(R.id.loClue3).isShown());
        // the task clock has started
        assertNotNull(MissionManager.getTaskRecord("m01", "t1", 1, ANN, false));

        detail.findViewById(R.id.imgClue1).performClick();
        Intent show = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
        String image = show.getStringExtra("image");
        assertTrue(image.startsWith("file://") && image.endsWith("/m01/clue1.png"));
        assertTrue(new File(image.substring("file://".length())).isFile());
        // The full-size viewer must start from that intent without throwing.
        Robolectric.buildActivity(ShowImageActivity.class, show).setup();
        // leaving the detail stops its task clock
        screen.pause();
    }

    @Test
    public void findingTheTargetFinishesTheTaskOnTheServerAndTheBoard() throws Exception {
        openCityHunt();
        row(taskList, "南门石狮").findViewById(R.id.loTaskItem).performClick();
        ActivityController<TaskInfoActivity> detail = Robolectric.buildActivity(TaskInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // Before the camera run the finished mark is hidden.
        assertFalse(detail.get().findViewById(R.id.imgIsFinished).isShown());

        detail.get().findViewById(R.id.btnStart).performClick();
        Intent cam = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(SimpleCubeActivity.class.getName(), cam.getComponent().getClassName());
        // The detail screen is paused while the camera screen is in front, as the system does.
        detail.pause();
        SimpleCubeActivity cube = Robolectric.buildActivity(SimpleCubeActivity.class, cam).setup().get();
        // The CameraTargetView is the first child of the content view. A click on it stands for
        // finding the target.
        CameraTargetView camera = (CameraTargetView) ((android.view.ViewGroup) cube.findViewById(android.R.id.content)).getChildAt(0);
        camera.performClick();
        // Finding the target closes the camera screen and marks task t1 finished locally.
        assertTrue(cube.isFinishing());
        assertTrue(MissionManager.isTaskFinished("m01", "t1", 1, ANN));

        // Resuming the detail screen must redraw it with the finished mark.
        detail.resume();
        assertTrue(detail.get().findViewById(R.id.imgIsFinished).isShown());

        // the record reached the server, whose leaderboard now ranks the player
        CmdGetLeaderBoard cmdGetLeaderBoard = new CmdGetLeaderBoard();
        cmdGetLeaderBoard.getParams().put(CmdGetLeaderBoard.MISSION_ID, "m01");
        cmdGetLeaderBoard.getParams().put(CmdGetLeaderBoard.VERSION, "1");
        // The lambda cannot throw checked exceptions, so a failed send is wrapped in
        // AssertionError. One row for m01 version 1 means the record reached the board.
        waitFor("the record on the server", () -> {
            try {
                return CmdGetLeaderBoard.parseResult(JSonUtil.parseJSonResultList(send(cmdGetLeaderBoard))).size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // back in the mission: the task is done and the next one opens
        launcher.pause();
        detail.pause().stop().destroy();
        launcher.resume();
        // The first task now shows the finished timeline, and the second turns from locked to
        // grey, because its prerequisite is done.
        waitFor("the finished task", () -> is(timeline("南门石狮"), R.drawable.timeline, R.drawable.timeline_end));
        assertTrue(is(timeline("钟楼铜钟"), R.drawable.timeline_grey, R.drawable.timeline_grey_end));
    }

    @Test
    public void aPaidMatchShowsItsLeaderboard() throws Exception {
        // Fay is enrolled in the paid match m05 for this phone, as an admin's scan records it
        logIn(FAY);
        // Same device id that appears in the scanned card text in AdminTest, so this phone counts
        // as the enrolled one.
        ConfigUtil.setValue(ConfigUtil.KEY_DEVICE_ID, "device-fay");
        // Opens, finishes and uploads a task record for m05, in that order, so the server's board
        // has one row for this player before the app loads it.
        MissionManager.getTaskRecord("m05", "m05t1", 1, FAY, true);
        MissionManager.finishTask("m05", "m05t1", 1, FAY);
        MissionManager.updateTaskToServer("m05", "m05t1", 1, FAY);
        download("m05");
        launch();
        open("密室逃脱");
        waitFor("the mission", () -> fragment(activity, TaskNavFragment.class) != null
                && fragment(activity, TaskNavFragment.class).getView() != null);

        // away from the tab, the match's clock stops, even after a pause and resume there
        TextView clock = (TextView) fragment(activity, TaskNavFragment.class).getView().findViewById(R.id.txtTimer);
        // Leaves the tab, pauses and resumes, then switches back and away again. The clock must
        // still stop after that sequence.
        activity.findViewById(R.id.txtSettingTab).performClick();
        launcher.pause().resume();
        activity.findViewById(R.id.txtMissionTab).performClick();
        activity.findViewById(R.id.txtSettingTab).performClick();
        waitFor("the tab switch", () -> fragment(activity, TaskNavFragment.class) == null);
        long hidden = System.currentTimeMillis();
        // a tick the timer posted before it stopped may still arrive
        waitFor("the last tick", () -> System.currentTimeMillis() - hidden > 300);
        // Reading the text after the last tick and again at least 1.2 s later: if the timer still
        // ran, the text would differ.
        String stopped = clock.getText().toString();
        waitFor("a second and more", () -> System.currentTimeMillis() - hidden > 1500);
        assertEquals(stopped, clock.getText().toString());
        activity.findViewById(R.id.txtMissionTab).performClick();
        waitFor("the mission", () -> fragment(activity, TaskNavFragment.class) != null);

        View nav = fragment(activity, TaskNavFragment.class).getView();
        nav.findViewById(R.id.loLeaderBoard).performClick();
        PullToRefreshListView board = (PullToRefreshListView) fragment(activity, LeaderBoardSubFragment.class).getView().findViewById(R.id.listView);
        // One row, for the single record uploaded above.
        waitFor("the leaderboard", () -> rows(board).size() == 1);
        View mine = rows(board).get(0);
        assertEquals("Fay", ((TextView) mine.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals("1", ((TextView) mine.findViewById(R.id.txtOrder)).getText().toString());

        // With every request failing, the pull must still end its refreshing state rather than
        // spin forever.
        answerEveryRequestWith(500, "");
        pull(board, false);
        waitFor("the failed pull to end", () -> !board.isRefreshing());
    }
}
