package com.jalsarel.treasurear;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalsarel.treasurear.util.ConfigUtil;
import com.jalsarel.treasurear.util.ImageUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.webserverar.model.UserInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The application object: the logged-in user, the server address, the folders for mission
 * packages and temporary files, and the ids of the packages on disk.
 */
public class TreasureApplication extends Application {

    private static TreasureApplication instance;

    /**
     * Mission id to the length of its package on disk, rebuilt by MissionManager.initMissionPath.
     */
    public Map<String, Long> localMissionList = new HashMap<String, Long>();

    /** Reads and writes the user under KEY_USER_ID; one instance serves every call. */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageUtil.initImageLoader();
        MissionManager.cleanDownloadRecord();
        MissionManager.initMissionPath();
    }

    public static TreasureApplication getInstance() {
        return instance;
    }

    public static Context getContextObject() {
        return instance.getApplicationContext();
    }

    /**
     * The logged-in user, or null. The login screen saves the user only as JSON under
     * ConfigUtil's KEY_USER_ID, so it is read from there. Each caller gets its own copy, so an
     * edit shows only once it is saved with setUserInfo.
     */
    public UserInfo getUserInfo() {
        String value = ConfigUtil.getValue(ConfigUtil.KEY_USER_ID);
        return "".equals(value) ? null : gson.fromJson(value, UserInfo.class);
    }

    public void setUserInfo(UserInfo userInfo) {
        ConfigUtil.setValue(ConfigUtil.KEY_USER_ID, gson.toJson(userInfo));
    }

    public void logOut() {
        ConfigUtil.setValue(ConfigUtil.KEY_USER_ID, "");
    }

    /**
     * The server's address without a trailing "/"; callers add "/" and a relative path.
     */
    public String getServerUrl() {
        return getString(R.string.server_url);
    }

    public File getMissionRootDir() {
        return new File(getExternalFilesDir(null), "Packages");
    }

    public File getTempDir() {
        File dir = new File(getExternalFilesDir(null), "Temp");
        dir.mkdirs();
        return dir;
    }

    /**
     * An id made once for this installation and kept under KEY_DEVICE_ID.
     */
    public String getDeviceId_2() {
        String deviceId = ConfigUtil.getValue(ConfigUtil.KEY_DEVICE_ID);
        if ("".equals(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            ConfigUtil.setValue(ConfigUtil.KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }
}
