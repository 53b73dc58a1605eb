/*
 * getCommandUrl builds every command URL by filling the placeholders in COMMAND_URL with
 * URL-encoded values: the command name, and the current user's phone and password. get and post
 * send to that URL with the command's params. downloadMission does not use it; it fetches the
 * mission's own package URL and hands progress, success and failure to MissionManager, keyed by
 * mission id.
 */
package com.jalsarel.treasurear.util;

import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalsarel.treasurear.TreasureApplication;
import com.jalsarel.webserverar.command.BaseCommand;
import com.jalsarel.webserverar.command.ParameterConst;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.UserInfo;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends commands to the server and downloads mission packages, all through one client. The
 * server knows the caller only by the phone and password in each command's URL.
 */
public class TreasureHttpClient {

    /**
     * The command-name placeholder sits in the path and the phone and password placeholders in the
     * query; getCommandUrl replaces each with an encoded value.
     */
    private static final String COMMAND_URL = "/command/" + ParameterConst.COMMAND + "?phone="
            + ParameterConst.USER_PHONE + "&password=" + ParameterConst.USER_PASSWORD;

    /**
     * One static client serves every request, so its settings and connection handling are shared
     * by commands and downloads.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * The command's params go as query parameters.
     */
    public static void get(BaseCommand command, AsyncHttpResponseHandler handler) {
        client.get(getCommandUrl(command), new RequestParams(command.getParams()), handler);
    }

    /**
     * The command's params and the file, as a multipart form under "file".
     */
    public static void post(BaseCommand command, File file, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams(command.getParams());
        try {
            // RequestParams.put(File) throws when the file does not exist; the handler then gets
            // onFailure with status 0 and no headers or body, and no request is sent.
            params.put("file", file);
        } catch (FileNotFoundException e) {
            handler.onFailure(0, null, null, e);
            return;
        }
        client.post(getCommandUrl(command), params, handler);
    }

    /**
     * Fetches the package to "<miId>.png" in the mission root. Progress is broadcast as it comes;
     * MissionManager unpacks and broadcasts the end.
     */
    public static void downloadMission(MissionInfo missionInfo) {
        final String missionId = missionInfo.getMiId();
        // The package is saved under the mission id, so downloading the same mission again writes
        // to the same file.
        File file = new File(TreasureApplication.getInstance().getMissionRootDir(), missionId + ".png");
        client.get(missionInfo.getMiPackageUrl(), new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Multiplying before dividing keeps the percentage exact in long arithmetic: 512
                // of 2048 bytes gives 25. A total of 0 or less, meaning the size is unknown,
                // reports 0.
                MissionManager.setProgress(missionId, totalSize > 0 ? (int) (bytesWritten * 100 / totalSize) : 0);
                Intent msgIntent = new Intent(IntentFilterUtil.DOWNLOADING_MISSION);
                msgIntent.putExtra(MissionManager.MissionId, missionId);
                msgIntent.putExtra(MissionManager.IsFinished, false);
                TreasureApplication.getInstance().sendBroadcast(msgIntent);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                MissionManager.onDownloadSuccess(missionId);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                MissionManager.onDownloadFailed(missionId);
            }
        });
    }

    private static String getCommandUrl(BaseCommand command) {
        // With no logged-in user, the phone and password are encoded as empty strings and the
        // request is still sent.
        UserInfo userInfo = TreasureApplication.getInstance().getUserInfo();
        return TreasureApplication.getInstance().getServerUrl() + COMMAND_URL
                .replace(ParameterConst.COMMAND, encode(command.getCommandName()))
                .replace(ParameterConst.USER_PHONE, encode(userInfo == null ? "" : userInfo.getUiPhone()))
                .replace(ParameterConst.USER_PASSWORD, encode(userInfo == null ? "" : userInfo.getUiPassword()));
    }

    private static String encode(String value) {
        try {
            // null becomes an empty value, and a space is encoded as "+". Every Java platform must
            // support UTF-8, so the catch below returns an empty value only in theory.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
