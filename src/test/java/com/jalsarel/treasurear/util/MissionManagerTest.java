package com.jalsarel.treasurear.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.webserverar.model.MissionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MissionManagerTest {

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
            if (IntentFilterUtil.DOWNLOADING_MISSION.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void occupyingAnotherTaskStartsTheCountAgain() {
        MissionManager.updateLastOccupy("m1", 1, "u9", "t1");
        MissionManager.updateLastOccupy("m1", 1, "u9", "t1");
        MissionManager.updateLastOccupy("m1", 1, "u9", "t2");
        assertTrue(MissionManager.checkLastOccupy("m1", 1, "u9", "t1"));
        MissionManager.updateLastOccupy("m1", 1, "u9", "t1");
        assertTrue(MissionManager.checkLastOccupy("m1", 1, "u9", "t1"));
    }

    @Test
    public void anEntryThatClimbsOutOfThePackageFailsTheUnpacking() throws Exception {
        writePackage("m2", "../evil.txt", "x");
        assertFalse(MissionManager.unzipMission("m2"));
        assertFalse(new File(TreasureApplication.getInstance().getMissionRootDir(), "evil.txt").exists());
        assertFalse(lastDownloadBroadcast().getBooleanExtra(MissionManager.IsSuccess, true));
    }

    @Test
    public void anIdInsideAnotherIdIsListedAndRemovedOnItsOwn() throws Exception {
        ConfigUtil.setValue(ConfigUtil.KEY_DOWNLOADING_MISSION, "m010");
        ConfigUtil.setValue(ConfigUtil.KEY_DOWNLOAD_FAILED_MISSION, "m010;m01");
        MissionInfo m01 = new MissionInfo();
        m01.setMiId("m01");
        m01.setMiPackageUrl(TreasureApplication.getInstance().getServerUrl() + "/m01.zip");
        MissionManager.addDownloadingMission(m01);
        assertEquals(Arrays.asList("m010", "m01"), MissionManager.getDownloadingMission());
        assertEquals(Arrays.asList("m010"), MissionManager.getDownloadFailedMission());

        MissionManager.onDownloadFailed("m01");
        assertEquals(Arrays.asList("m010"), MissionManager.getDownloadingMission());
        assertEquals(Arrays.asList("m010", "m01"), MissionManager.getDownloadFailedMission());

        writePackage("m01", "a.txt", "a");
        ConfigUtil.setValue(ConfigUtil.KEY_DOWNLOADING_MISSION, "m01;m010");
        MissionManager.onDownloadSuccess("m01");
        assertEquals(Arrays.asList("m010"), MissionManager.getDownloadingMission());
    }
}
