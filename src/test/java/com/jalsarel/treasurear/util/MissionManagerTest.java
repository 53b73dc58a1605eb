package com.jalsarel.treasurear.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.webserverar.model.TaskInfo;
import com.jalsarel.webserverar.model.TaskRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MissionManagerTest {

    private static final String TASKS = "[{\"tiMiId\":\"m1\",\"tiId\":\"t3\",\"tiName\":\"C\",\"tiPreIndex\":\"t1:t2\"},"
            + "{\"tiMiId\":\"m1\",\"tiId\":\"t2\",\"tiName\":\"B\",\"tiPreIndex\":\"t1\"},"
            + "{\"tiMiId\":\"m1\",\"tiId\":\"t1\",\"tiName\":\"A\"}]";

    private static void writePackage(String missionId, String... entries) throws Exception {
        File root = TreasureApplication.getInstance().getMissionRootDir();
        root.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, missionId + ".png")))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }

    private static Intent lastDownloadBroadcast() {
        List<Intent> sent = shadowOf(TreasureApplication.getInstance()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (IntentFilterUtil.DOWNLOADING_MISSTION.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void aTaskRecordIsCreatedThenFinishedWithItsDuration() {
        assertNull(MissionManager.getTaskRecord("m1", "t1", 2, "u9", false));
        assertFalse(MissionManager.isTaskFinished("m1", "t1", 2, "u9"));

        TaskRecord created = MissionManager.getTaskRecord("m1", "t1", 2, "u9", true);
        assertNotNull(created.getTrStartTime());
        assertNull(created.getTrFinishTime());
        assertFalse(MissionManager.isTaskFinished("m1", "t1", 2, "u9"));

        MissionManager.finishTask("m1", "t1", 2, "u9");
        assertTrue(MissionManager.isTaskFinished("m1", "t1", 2, "u9"));
        TaskRecord finished = MissionManager.getTaskRecord("m1", "t1", 2, "u9", false);
        assertEquals((finished.getTrFinishTime().getTime() - finished.getTrStartTime().getTime()) / 1000,
                finished.getTrDuration().longValue());
        // another version of the mission is another record
        assertFalse(MissionManager.isTaskFinished("m1", "t1", 3, "u9"));
    }

    @Test
    public void theSameTaskMayNotBeOccupiedThreeTimesInARow() {
        assertTrue(MissionManager.checkLastOccupy("m1", 1, "u9", "t1"));
        MissionManager.updateLastOccupy("m1", 1, "u9", "t1");
        assertTrue(MissionManager.checkLastOccupy("m1", 1, "u9", "t1"));
        MissionManager.updateLastOccupy("m1", 1, "u9", "t1");
        assertFalse(MissionManager.checkLastOccupy("m1", 1, "u9", "t1"));
        assertTrue(MissionManager.checkLastOccupy("m1", 1, "u9", "t2"));
        MissionManager.updateLastOccupy("m1", 1, "u9", "t2");
        assertTrue(MissionManager.checkLastOccupy("m1", 1, "u9", "t1"));
    }

    @Test
    public void aPackageUnzipsIntoItsFolderAndTheResultIsBroadcast() throws Exception {
        writePackage("m1", "Treasure.dat", TASKS, "img/clue.txt", "clue");
        assertTrue(MissionManager.unzipMission("m1"));
        File folder = new File(MissionManager.getMissionRoot("m1"));
        assertEquals("clue", new String(Files.readAllBytes(new File(folder, "img/clue.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(3, MissionManager.getTasksByMissionId("m1").size());
        Intent result = lastDownloadBroadcast();
        assertEquals("m1", result.getStringExtra(MissionManager.MissionId));
        assertTrue(result.getBooleanExtra(MissionManager.IsFinished, false));
        assertTrue(result.getBooleanExtra(MissionManager.IsSuccess, false));

        // an entry that climbs out of the folder fails the whole unpacking
        writePackage("m2", "../evil.txt", "x");
        assertFalse(MissionManager.unzipMission("m2"));
        assertFalse(new File(TreasureApplication.getInstance().getMissionRootDir(), "evil.txt").exists());
        assertFalse(lastDownloadBroadcast().getBooleanExtra(MissionManager.IsSuccess, true));
    }

    @Test
    public void randomTasksKeepPrerequisitesFirst() throws Exception {
        writePackage("m1", "Treasure.dat", TASKS);
        MissionManager.unzipMission("m1");
        for (int round = 0; round < 20; round++) {
            List<String> order = new ArrayList<String>();
            for (TaskInfo taskInfo : MissionManager.getRandomTasksByMissionId("m1")) {
                order.add(taskInfo.getTiId());
            }
            assertTrue(order.toString(), order.indexOf("t1") < order.indexOf("t2"));
            assertTrue(order.toString(), order.indexOf("t2") < order.indexOf("t3"));
        }
    }
}
