package com.jalsarel.treasurear.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalsarel.treasurear.GameServerTest;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class TreasureHttpClientTest extends GameServerTest {

    @Test
    public void aDownloadThatCannotReachTheServerEndsAsAFailure() throws Exception {
        logIn(ANN);
        launch();
        server.stop();
        row(listView, "城市寻宝").findViewById(R.id.loDownload).performClick();
        waitFor("the failure toast", () -> text(R.string.downloadFailed).equals(latestToast()));
        assertFalse(MissionManager.getDownloadingMission().contains("m01"));
        assertTrue(MissionManager.getDownloadFailedMission().contains("m01"));
        server = GameServer.start(TreasureApplication.getInstance().getServerUrl());
    }
}
