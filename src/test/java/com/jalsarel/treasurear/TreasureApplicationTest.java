package com.jalsarel.treasurear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalsarel.treasurear.util.ConfigUtil;
import com.jalsarel.webserverar.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreasureApplicationTest {

    @Test
    public void theUserSavedAsJsonIsTheLoggedInUserUntilLogOut() {
        TreasureApplication app = TreasureApplication.getInstance();
        assertNull(app.getUserInfo());

        // what the login screen writes
        ConfigUtil.setValue("KEY_USER_ID", "{\"uiPhone\":\"13800000001\",\"uiNickName\":\"Ann\",\"uiLastLoginTime\":\"2026-12-01T19:00:00\"}");
        UserInfo user = app.getUserInfo();
        assertEquals("13800000001", user.getUiPhone());
        assertEquals("Ann", user.getUiNickName());

        user.setUiNickName("Bob");
        app.setUserInfo(user);
        assertEquals("Bob", app.getUserInfo().getUiNickName());

        app.logOut();
        assertNull(app.getUserInfo());
    }

    @Test
    public void theDeviceIdIsMadeOnceAndKept() {
        String id = TreasureApplication.getInstance().getDeviceId_2();
        assertEquals(id, TreasureApplication.getInstance().getDeviceId_2());
        assertEquals(id, ConfigUtil.getValue(ConfigUtil.KEY_DEVICE_ID));
    }
}
