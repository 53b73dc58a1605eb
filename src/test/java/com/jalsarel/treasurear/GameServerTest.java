package com.jalsarel.treasurear;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.util.ConfigUtil;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.BaseCommand;
import com.jalsarel.webserverar.model.UserInfo;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cz.msebera.android.httpclient.Header;
import gameserver.GameServer;

/**
 * Runs each test against a freshly seeded stand-in game server at the app's server_url.
 */
public abstract class GameServerTest {

    public static final String ADMIN = "13900000000";
    public static final String ANN = "13800000001";
    public static final String BOB = "13800000002";

    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start(TreasureApplication.getInstance().getServerUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where the app's callbacks arrive, until done. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs in as the login screen does: the user as JSON under KEY_USER_ID. */
    public static void logIn(String phone) {
        String password = ADMIN.equals(phone) ? "admin123" : "123456";
        UserInfo user = new UserInfo();
        user.setUiPhone(phone);
        user.setUiPassword(password);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        ConfigUtil.setValue("KEY_USER_ID", gson.toJson(user));
    }

    /** Sends the command through TreasureHttpClient and returns the reply's body. */
    public static byte[] send(BaseCommand command) {
        final AtomicReference<byte[]> reply = new AtomicReference<byte[]>();
        TreasureHttpClient.get(command, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                reply.set(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                reply.set(new byte[0]);
            }
        });
        waitFor(command.getCommandName(), () -> reply.get() != null);
        return reply.get();
    }
}
