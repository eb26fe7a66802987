/*
 * Drives MainActivity under Robolectric against the local channel-check server. It checks the
 * loaded channel settings, the login and check that turn a player id into a game URL, and the page
 * bridge for pay and roles. It also covers logout and login again, the back key, and lifecycle
 * calls reaching the channel and the page. Login and the check finish on other threads, so the
 * tests poll with GameStart.waitFor. The system properties hms.playerId and hms.loginCode steer
 * the login outcome, and tearDown clears them after each test. The results are read back from
 * HMSAgent fields and from log lines.
 */
package com.oblarex.game;

import static com.oblarex.game.GameStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.oblarex.channel.BaseChannel;
import com.oblarex.channel.ChannelHelper;
import com.oblarex.channel.GameWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import gameserver.ChannelCheckServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The game address before a uid is appended. The default player's page is GAME + "hw_100001".
     */
    private static final String GAME = "https://game.example.com/play/?uid=";

    private MockWebServer server;
    private ActivityController<MainActivity> controller;
    private GameWebView webView;

    @Before
    public void setUp() throws Exception {
        // start returns the same server on every call, so its request count keeps growing across
        // tests. Tests compare against a value read before they act.
        server = ChannelCheckServer.start();
    }

    @After
    public void tearDown() {
        // Clears the login choices so that one test's choices cannot leak into the next.
        System.clearProperty("hms.playerId");
        System.clearProperty("hms.loginCode");
    }

    private void create() {
        // Only onCreate runs here. Tests that need start or resume drive controller further
        // themselves.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        webView = controller.get().findViewById(R.id.web_view);
    }

    /** Creates the activity and waits until the default player's game shows. */
    private void startGame() throws InterruptedException {
        create();
        // The server answers uid "hw_" plus the posted playerId, so hw_100001 means the login
        // produced player 100001.
        waitForGame("hw_100001");
    }

    private void waitForGame(String uid) throws InterruptedException {
        // Visibility alone is not enough. The last loaded URL must also be GAME followed by this
        // uid.
        waitFor(() -> webView.getVisibility() == View.VISIBLE && (GAME + uid).equals(shadowOf(webView).getLastLoadedUrl()));
    }

    /** Calls the page's bridge as the WebView does. */
    private void js(String name, String... args) throws Exception {
        // The anonymous object that GameWebView registered under "oblarex".
        Object bridge = shadowOf(webView).getJavascriptInterface("oblarex");
        // Each bridge method takes either no argument or one String, so the parameter types follow
        // the argument count.
        Method method = bridge.getClass().getMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[]{String.class});
        // The anonymous class is not public, so reflective calls to its public methods need access
        // enabled.
        method.setAccessible(true);
        method.invoke(bridge, (Object[]) args);
    }

    private static boolean logged(String msg) {
        // Matches whole messages only, among the logs that ShadowLog captured under OBLAREX_TAG.
        return ShadowLog.getLogsForTag("OBLAREX_TAG").stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void startsWithChannelSettingsAndGameScreen() throws Exception {
        // Getting the helper must already show application init and the channel ids, before any
        // activity exists.
        ChannelHelper channel = ChannelHelper.getInstance();
        assertTrue(logged("doApplicationInit"));
        assertEquals("1038", channel.mGameId);
        assertEquals("100000001", channel.mAppId);
        assertEquals("890000000001", channel.mAppKey);
        assertEquals("game-private-key", channel.mAppKey0);
        assertEquals("pay-public-key", channel.mAppKey3);

        create();
        Activity activity = controller.get();
        // The activity must run with the fullscreen window flag.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(R.drawable.login_bg, shadowOf(activity.findViewById(R.id.game_bg).getBackground()).getCreatedFromResId());
        // The page stays hidden, with only the bare GAME prefix loaded, until login and the check
        // produce a uid.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(GAME, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // HMS connect and the update check both log result 0 on the way to login.
        assertTrue(logged("HMS connect end:0"));
        assertTrue(logged("check app update end:0"));
        waitForGame("hw_100001");
    }

    @Test
    public void emptyGameAddressLoadsNothingUntilLogin() throws Exception {
        // With an empty game address nothing loads at first. After login the last loaded URL is
        // just the uid, "" + "hw_100001".
        ChannelHelper.getInstance().mGameAddress = "";
        create();
        assertNull(shadowOf(webView).getLastLoadedUrl());
        waitFor(() -> "hw_100001".equals(shadowOf(webView).getLastLoadedUrl()));
    }

    @Test
    public void refusedChannelCheckLogsInAgainUntilAccepted() throws Exception {
        // An empty playerId makes the server answer code 401. At least four further requests show
        // that the app logs in and checks again.
        System.setProperty("hms.playerId", "");
        int before = server.getRequestCount();
        create();
        waitFor(() -> server.getRequestCount() >= before + 4);
        // The refused check is passed to the page as notification code 2 with an empty message.
        assertTrue(logged("doNotificationGame_code=2,msg="));
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // Once a player id is set, a later retry succeeds and that player's game shows.
        System.setProperty("hms.playerId", "p2");
        waitForGame("hw_p2");
    }

    @Test
    public void cancelledLoginRunsOnceAndFailedCheckLogsInAgain() throws Exception {
        // loginCode 1 makes the login end without success. The count shows login ran exactly once
        // and was not retried.
        System.setProperty("hms.loginCode", "1");
        int before = HMSAgent.Game.logins;
        create();
        assertEquals(before + 1, HMSAgent.Game.logins);
        assertEquals(View.INVISIBLE, webView.getVisibility());

        System.clearProperty("hms.loginCode");
        MockWebServer failing = new MockWebServer();
        failing.enqueue(new MockResponse().setResponseCode(500));
        // Calls checkLogin by reflection against a server that answers 500. The app still ends on
        // the default player's game, so a failed check leads to a new login.
        Method checkLogin = BaseChannel.class.getDeclaredMethod("checkLogin", String.class, Map.class);
        checkLogin.setAccessible(true);
        checkLogin.invoke(ChannelHelper.getInstance(), failing.url("/channel/channelcheck").toString(), new HashMap<String, String>());
        waitForGame("hw_100001");
        failing.shutdown();
    }

    @Test
    public void payFromPageIsSignedAndAnsweredUnpaid() throws Exception {
        startGame();
        // The page's JSON maps onto PayReq: productName and productDesc as they are, cpFee to
        // amount and cpTradeNo to requestId.
        js("doPay", "{\"productName\":\"Gems\",\"productDesc\":\"60 gems\",\"cpFee\":\"6.00\",\"cpTradeNo\":\"T1\"}");
        PayReq req = HMSAgent.Pay.lastRequest;
        assertEquals("Gems", req.productName);
        assertEquals("60 gems", req.productDesc);
        assertEquals("6.00", req.amount);
        assertEquals("T1", req.requestId);
        // The merchant id and application id come from the channel settings. The sign is
        // recomputed here with "pay-private-key" and must match.
        assertEquals("890000000001", req.merchantId);
        assertEquals("100000001", req.applicationID);
        assertEquals(PaySignUtil.calculateSignString(req, "pay-private-key"), req.sign);
        // The UNPAID result is logged as a pay failure carrying that code.
        assertTrue(logged("game pay: onResult: pay fail=" + HMSAgent.Pay.UNPAID));
    }

    @Test
    public void rolesFromPageReachSavePlayerInfo() throws Exception {
        startGame();
        // doEnterGame reads serverId, level and roleName and leaves the guild empty. doUpdateRole
        // uses the lowercase keys and fills all four fields.
        js("doEnterGame", "{\"serverId\":\"s1\",\"level\":\"12\",\"roleName\":\"Ann\"}");
        GamePlayerInfo info = HMSAgent.Game.savedPlayerInfo;
        assertEquals("s1|12|Ann|", info.area + "|" + info.rank + "|" + info.role + "|" + info.sociaty);
        js("doUpdateRole", "{\"serverid\":\"s2\",\"rolelevel\":\"5\",\"rolename\":\"Bob\",\"partyname\":\"Guild\"}");
        info = HMSAgent.Game.savedPlayerInfo;
        assertEquals("s2|5|Bob|Guild", info.area + "|" + info.rank + "|" + info.role + "|" + info.sociaty);
        // doCreateRole is checked only through its log of the raw argument.
        js("doCreateRole", "{\"serverid\":\"s3\"}");
        assertTrue(logged("doCreateRole:{\"serverid\":\"s3\"}"));
    }

    @Test
    public void logoutReloadsAndLoginFollowsThePlayer() throws Exception {
        startGame();
        // Each logout call reloads the page once, so the reload count goes to 1 and then 2.
        js("doLogout");
        waitFor(() -> shadowOf(webView).getReloadInvocations() == 1);
        js("doYxitaiLogout");
        waitFor(() -> shadowOf(webView).getReloadInvocations() == 2);
        // Login from the page after setting a new player loads that player's game.
        System.setProperty("hms.playerId", "p3");
        js("doYxitaiLogin");
        waitForGame("hw_p3");
    }

    @Test
    public void backKeyAsksOnceThenForgetsAfterTwoSeconds() throws Exception {
        startGame();
        MainActivity activity = controller.get();
        // The first back press sends notification code 8 to the page and shows the exit hint
        // toast.
        activity.onBackPressed();
        assertTrue(logged("doNotificationGame_code=8,msg="));
        assertEquals("再按一次退出游戏！", ShadowToast.getTextOfLatestToast());
        // After 2000 ms the first press is forgotten. The second press shows the hint again,
        // giving two toasts, and the activity does not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesChannelAndPage() throws Exception {
        startGame();
        // Resume shows the float window and loads javascript:showmusic(). Pause hides the window
        // and loads javascript:hiddenmusic().
        controller.start().resume();
        assertTrue(HMSAgent.Game.floatWindowShown);
        assertEquals("javascript:showmusic()", shadowOf(webView).getLastLoadedUrl());
        controller.pause();
        assertFalse(HMSAgent.Game.floatWindowShown);
        assertEquals("javascript:hiddenmusic()", shadowOf(webView).getLastLoadedUrl());
        MainActivity activity = controller.get();
        // Feeds a result back for request 5. The log line shows resultCode -1, which is RESULT_OK,
        // and a null data Intent.
        activity.startActivityForResult(new Intent("view"), 5);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        // Runs the rest of the lifecycle so that every forwarded call appears in the log checked
        // below.
        controller.stop().restart().newIntent(new Intent()).destroy();
        for (String call : new String[]{"doStart", "doResume", "doPause", "doStop", "doRestart", "doNewIntent", "doDestroy"}) {
            assertTrue(call, logged(call));
        }
        assertTrue(logged("doActivityResult requestCode = 5, resultCode = -1, data = null"));
    }
}
