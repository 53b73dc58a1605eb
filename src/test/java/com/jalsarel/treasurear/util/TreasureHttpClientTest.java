package com.jalsarel.treasurear.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.jalsarel.treasurear.GameServerTest;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.webserverar.command.CmdGetMissionInfo;
import com.jalsarel.webserverar.command.CmdGetUserInfo;
import com.jalsarel.webserverar.command.CmdLogin;
import com.jalsarel.webserverar.command.CmdUploadFile;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreasureHttpClientTest extends GameServerTest {

    @Test
    public void getSendsTheCommandAsTheLoggedInUser() throws Exception {
        logIn(ADMIN);
        UserInfo admin = CmdGetUserInfo.parseResult(JSonUtil.parseJSonResultString(send(new CmdGetUserInfo())));
        assertEquals(ADMIN, admin.getUiPhone());
        assertEquals(10, admin.getUiMatchCredit().intValue());

        CmdLogin cmdLogin = new CmdLogin();
        cmdLogin.getParams().put(CmdLogin.UserInfo, "{\"uiPhone\":\"" + ANN + "\",\"uiPassword\":\"wrong\"}");
        try {
            JSonUtil.parseJSonResultString(send(cmdLogin));
            fail();
        } catch (BusinessException e) {
            assertEquals("err100005", e.getErrorCode());
        }

        // logged out, the server does not know the caller
        TreasureApplication.getInstance().logOut();
        try {
            JSonUtil.parseJSonResultString(send(new CmdGetUserInfo()));
            fail();
        } catch (BusinessException e) {
            assertEquals("err900001", e.getErrorCode());
        }
    }

    @Test
    public void postUploadsTheFileAsTheNewHead() throws Exception {
        logIn(ANN);
        File head = ImageUtil.saveBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), "HeadImage.jpg");
        final CmdUploadFile cmdUploadFile = new CmdUploadFile();
        cmdUploadFile.getParams().put(CmdUploadFile.UserInfo, "{\"uiPhone\":\"" + ANN + "\"}");
        cmdUploadFile.getParams().put(CmdUploadFile.UploadType, "IMAGE");
        byte[] reply = reply("the upload", handler -> TreasureHttpClient.post(cmdUploadFile, head, handler));
        UserInfo user = cmdUploadFile.parseResult(JSonUtil.parseJSonResultString(reply));
        assertNotEquals(null, user.getUiHeadUrl());

        // the server now serves the file that was sent, at the new relative URL
        HttpURLConnection connection = (HttpURLConnection) new URL(TreasureApplication.getInstance().getServerUrl()
                + "/" + user.getUiHeadUrl()).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals(head.length(), connection.getContentLengthLong());
    }

    @Test
    public void downloadMissionFetchesUnpacksAndBroadcasts() throws Exception {
        logIn(ANN);
        CmdGetMissionInfo cmdGetMissionInfo = new CmdGetMissionInfo();
        cmdGetMissionInfo.getParams().put(CmdGetMissionInfo.CURRENT_INDEX, "0");
        cmdGetMissionInfo.getParams().put(CmdGetMissionInfo.MISSION_RECORD_TYPE, "100");
        MissionInfo mission = cmdGetMissionInfo.parseResult(JSonUtil.parseJSonResultList(send(cmdGetMissionInfo))).get(0);

        final List<Intent> broadcasts = new ArrayList<Intent>();
        TreasureApplication.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(IntentFilterUtil.DOWNLOADING_MISSTION));

        MissionManager.addDownloadingMission(mission);
        assertTrue(MissionManager.getDownloadingMission().contains(mission.getMiId()));
        waitFor("the end of the download", () -> !broadcasts.isEmpty()
                && broadcasts.get(broadcasts.size() - 1).getBooleanExtra(MissionManager.IsFinished, false));

        assertFalse(broadcasts.get(0).getBooleanExtra(MissionManager.IsFinished, true));
        assertTrue(broadcasts.get(broadcasts.size() - 1).getBooleanExtra(MissionManager.IsSuccess, false));
        assertEquals(100, MissionManager.getProgress(mission.getMiId()));
        assertFalse(MissionManager.getDownloadingMission().contains(mission.getMiId()));
        assertEquals(mission.getMiSize().longValue(),
                TreasureApplication.getInstance().localMissionList.get(mission.getMiId()).longValue());
        assertEquals(3, MissionManager.getTasksByMissionId(mission.getMiId()).size());
    }
}
