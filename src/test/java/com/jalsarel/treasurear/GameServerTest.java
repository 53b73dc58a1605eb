/*
 * Before each test a new GameServer starts at the app's server URL, and after the test it is
 * stopped; answerEveryRequestWith can replace it mid-test with one fixed reply. The helpers drive
 * MainActivity's mission list through Robolectric and reach the server through TreasureHttpClient
 * itself, so requests share the app's URL building and credentials. Everything asynchronous is
 * awaited with waitFor, which polls a condition while advancing the main looper, so each helper
 * returns only once its result is visible.
 */
package com.jalsarel.treasurear;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.jalsarel.treasurear.ui.MainActivity;
import com.jalsarel.treasurear.util.ConfigUtil;
import com.jalsarel.treasurear.util.MissionManager;
import com.jalsarel.treasurear.util.JSonUtil;
import com.jalsarel.treasurear.util.TreasureHttpClient;
import com.jalsarel.webserverar.command.BaseCommand;
import com.jalsarel.webserverar.command.CmdGetMissionInfo;
import com.jalsarel.webserverar.command.CmdLogin;
import com.jalsarel.webserverar.model.MissionInfo;
import com.jalsarel.webserverar.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cz.msebera.android.httpclient.Header;
import gameserver.GameServer;

/**
 * Runs each test against a freshly seeded stand-in game server at the app's server_url.
 */
public abstract class GameServerTest {

    /**
     * Phone numbers double as user ids; logIn gives ADMIN the admin password and every other phone
     * the shared test password.
     */
    public static final String ADMIN = "13900000000";
    public static final String ANN = "13800000001";
    public static final String BOB = "13800000002";

    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        // Starting at the app's own server URL makes the app's requests reach this server
        // directly.
        server = GameServer.start(TreasureApplication.getInstance().getServerUrl());
    }

    /** Stands in for the game server once answerEveryRequestWith is called. */
    private com.sun.net.httpserver.HttpServer failingServer;

    @After
    public void stopServer() {
        server.stop();
        if (failingServer != null) {
            failingServer.stop(0);
        }
    }

    /** Stops the game server: from now on every request gets this status and body. */
    protected void answerEveryRequestWith(int status, String body) throws java.io.IOException {
        // The game server is stopped first so that its port is free; the replacement binds to the
        // same port on the loopback address.
        stopServer();
        failingServer = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1",
                java.net.URI.create(TreasureApplication.getInstance().getServerUrl()).getPort()), 0);
        // The root context matches every path, so all commands and downloads get the same status
        // and body.
        failingServer.createContext("/", exchange -> {
            byte[] reply = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // HttpServer reads -1 as no body and 0 as a chunked body of unknown length, so an
            // empty body must be sent as -1.
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        failingServer.start();
    }

    protected ActivityController<MainActivity> launcher;
    protected MainActivity activity;
    /** The mission list. */
    protected PullToRefreshListView listView;

    protected void launch() {
        // setup takes the activity through create, start, resume and visible before its views are
        // looked up.
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        activity = launcher.get();
        listView = (PullToRefreshListView) activity.findViewById(R.id.listView);
        // launch returns only once five mission rows are shown, so callers start from a loaded
        // list.
        waitFor("the first page", () -> rows(listView).size() == 5);
    }

    /** Downloads these missions of the first page, as the list's download button does. */
    protected static void download(String... missionIds) throws Exception {
        CmdGetMissionInfo cmdGetMissionInfo = new CmdGetMissionInfo();
        cmdGetMissionInfo.getParams().put(CmdGetMissionInfo.CURRENT_INDEX, "0");
        cmdGetMissionInfo.getParams().put(CmdGetMissionInfo.MISSION_RECORD_TYPE, "100");
        // Ids not on the first page are skipped here, so for them the wait below runs to its
        // timeout.
        for (MissionInfo mission : cmdGetMissionInfo.parseResult(JSonUtil.parseJSonResultList(send(cmdGetMissionInfo)))) {
            if (java.util.Arrays.asList(missionIds).contains(mission.getMiId())) {
                MissionManager.addDownloadingMission(mission);
            }
        }
        // Done when every id is among the app's local missions and the downloading list compares
        // equal to a list holding one empty string.
        waitFor("the downloads", () -> TreasureApplication.getInstance().localMissionList.keySet()
                .containsAll(java.util.Arrays.asList(missionIds)) && MissionManager.getDownloadingMission().equals(java.util.Arrays.asList("")));
    }

    protected void open(String name) {
        waitFor(name, () -> rows(listView).stream().anyMatch(row -> hasText(row, name)));
        // row throws AssertionError if the name disappeared between the wait and the click.
        row(listView, name).findViewById(R.id.loOpen).performClick();
    }

    /** The shown fragment of this class, among the activity's fragments and theirs. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // pop takes from the head while addAll appends to the tail, so fragments are searched
        // breadth-first: the activity's own before any child's.
        java.util.Deque<Fragment> fragments = new java.util.ArrayDeque<Fragment>(activity.getSupportFragmentManager().getFragments());
        while (!fragments.isEmpty()) {
            Fragment fragment = fragments.pop();
            // A hidden match is skipped but its children are still searched; null comes back when
            // no shown fragment of the type exists.
            if (type.isInstance(fragment) && !fragment.isHidden()) {
                return type.cast(fragment);
            }
            if (fragment.getHost() != null) {
                fragments.addAll(fragment.getChildFragmentManager().getFragments());
            }
        }
        return null;
    }

    /** Runs the main looper, where the app's callbacks arrive, until done. */
    public static void waitFor(String what, BooleanSupplier done) {
        // Each wait allows twenty seconds of wall-clock time; fail throws AssertionError, which
        // ends the test.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked first, so a condition that is already true returns without
        // advancing the looper.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The real sleep gives the HTTP client's background threads time to answer.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // time passes on the main looper too, so that layout frames and animations run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Pulls the list down (to reload) or up (for the next page) with a drag of the finger. */
    public static void pull(PullToRefreshListView listView, boolean up) {
        float x = listView.getWidth() / 2f;
        float y = listView.getHeight() / 2f;
        // Screen y grows downward, so up makes step -1 and the finger moves toward the top.
        float step = up ? -1 : 1;
        long time = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Three moves at 40, 80 and 800 px from the start, all with one timestamp, then a release
        // at 800 px; the list's own threshold decides whether that counts as a pull.
        for (float distance : new float[] {40, 80, 800}) {
            listView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y + step * distance, 0));
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y + step * 800, 0));
    }

    /** The shown rows of a list whose adapter holds views with the given holder type. */
    public static <T> java.util.List<View> rows(PullToRefreshListView listView) {
        ListView list = listView.getRefreshableView();
        java.util.List<View> rows = new java.util.ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child views map to adapter positions after headers are subtracted. With one header,
            // one footer and five missions the adapter counts seven, and only positions 0 to 4 are
            // kept.
            int position = list.getFirstVisiblePosition() + i - list.getHeaderViewsCount();
            if (position >= 0 && position < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The shown row holding a TextView with this text. */
    public static View row(PullToRefreshListView listView, String text) {
        for (View row : rows(listView)) {
            if (hasText(row, text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    public static boolean hasText(View view, String text) {
        // An exact whole-text match, which counts only when isShown holds, that is, when the view
        // and all its ancestors are visible.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a screen's laid-out root is as wide as the place it is shown in. */
    public static boolean fillsWidth(View root) {
        return root.getWidth() == ((View) root.getParent()).getWidth();
    }

    public static boolean fillsWidth(android.app.Activity screen) {
        // The content frame's first child is the view set with setContentView.
        return fillsWidth(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
    }

    public static String latestToast() {
        // null until a toast has been shown.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    public static String text(int resId) {
        return TreasureApplication.getInstance().getString(resId);
    }

    /** Logs in as the login screen does: the server's user as JSON under KEY_USER_ID. */
    public static void logIn(String phone) throws Exception {
        CmdLogin cmdLogin = new CmdLogin();
        // The user's phone and password go to the server as a JSON object under the UserInfo
        // params key.
        cmdLogin.getParams().put(CmdLogin.UserInfo, "{\"uiPhone\":\"" + phone + "\",\"uiPassword\":\""
                + (ADMIN.equals(phone) ? "admin123" : "123456") + "\"}");
        UserInfo user = cmdLogin.parseResult(JSonUtil.parseJSonResultString(send(cmdLogin)));
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        // Serialised with the date pattern the commands parse with.
        ConfigUtil.setValue("KEY_USER_ID", gson.toJson(user));
    }

    /** Sends the command through TreasureHttpClient and returns the reply's body. */
    public static byte[] send(BaseCommand command) {
        // Always sent as a GET; the command name labels the wait in a timeout message.
        return reply(command.getCommandName(), handler -> TreasureHttpClient.get(command, handler));
    }

    /** Makes the request with a handler and returns the reply's body, empty on a failure. */
    public static byte[] reply(String what, Consumer<AsyncHttpResponseHandler> request) {
        // Holds the reply that the callback sets; null means no reply has come yet.
        final AtomicReference<byte[]> reply = new AtomicReference<byte[]>();
        request.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                reply.set(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure stores an empty array so that the wait ends; callers cannot tell it
                // from a success with an empty body.
                reply.set(new byte[0]);
            }
        });
        waitFor(what, () -> reply.get() != null);
        return reply.get();
    }
}
