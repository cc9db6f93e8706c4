/*
 * Exercises the PluginImpl singleton through the framework stubs. SdkConfig supplies its keys
 * under Constants.JARNAME, the CallBackListenerManager listener records each result as "name
 * [codes] msg", and the OperateCenter stub stands in for the channel's sign-in and recharge. Most
 * tests run init and wait for its two results, platformInit then checkVersion. They then sign in
 * through loginMode2 with an account queued by signInNext and read later results by position.
 * Because the stub keeps its paid flag in a static field, tearDown resets it.
 */
package com.mellerel.forbdfunsion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.TestHost.waitUntil;

import android.app.Activity;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import com.baidu.mgame.onesdk.OneSDK;
import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.data.SdkConfig;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class PluginImplTest {
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final PluginImpl plugin = PluginImpl.getInstance();
    /**
     * The serverId "abcd12" is what the role info test expects to become zoneId "12".
     */
    private final GameData game = new GameData().put("serverId", "abcd12").put("serverName", "S12")
            .put("roleId", "r1").put("roleName", "Hero").put("roleLevel", "7");
    private final Map<String, String> config = new HashMap<>();
    private TestHost host;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        OperateCenter.getInstance().destroy();
        OperateCenter.signInNext(null);
        config.put("appkey", "key1");
        config.put("appsecret", "secret1");
        config.put("privatesecret", "private1");
        // PluginImpl's init reads its three lower-case keys from this map, as
        // initStopsWithoutPrivateSecret shows.
        SdkConfig.getInstance().put(Constants.JARNAME, config);
        CallBackListenerManager.getInstance().setListener(
                (name, msg, codes) -> results.add(name + " " + Arrays.toString(codes) + " " + msg));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The paid flag is static in the stub, so it is reset here to keep later tests unpaid.
        OperateCenter.setRechargePaid(false);
        host.server.stop();
    }

    private String next(int count) throws InterruptedException {
        waitUntil(() -> results.size() >= count);
        return results.get(count - 1);
    }

    private void initAndLogin(User user) throws InterruptedException {
        plugin.init(activity);
        // Waits for init's two results before queueing the user, so the login result is always
        // result 3.
        next(2);
        OperateCenter.signInNext(user);
        plugin.loginMode2(game);
    }

    @Test
    public void initReportsPlatformInitThenCheckVersion() throws Exception {
        plugin.init(activity);
        assertEquals("platformInit [1] ", next(1));
        assertEquals("checkVersion [1, 102] ", next(2));
    }

    @Test
    public void initStopsWithoutPrivateSecret() throws Exception {
        config.remove("privatesecret");
        plugin.init(activity);
        // Without privatesecret, init reports nothing to the game and only logs the error under
        // the tag PluginImpl.
        assertTrue(results.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("PluginImpl").stream().anyMatch(log -> log.msg.equals("参数错误")));
    }

    @Test
    public void loginIsVerifiedByTheServer() throws Exception {
        // The login message is JSON built from the server's answer: uid from the User's uid and
        // token from its state.
        initAndLogin(new User("u7", "st7", "n", "nick"));
        String login = next(3);
        assertTrue(login, login.startsWith("login [1] "));
        JSONObject data = new JSONObject(login.substring("login [1] ".length()));
        assertEquals("u7", data.getString("uid"));
        assertEquals("st7", data.getString("token"));
    }

    @Test
    public void failedSignInOrVerificationGivesLoginFailure() throws Exception {
        // With no user queued, the stub's login fails and the plug-in reports -10104 with a
        // message starting "12|".
        initAndLogin(null);
        assertTrue(next(3).startsWith("login [-10104] 12|"));
        // Sign-in succeeds, but an empty state fails server verification, also as -10104.
        OperateCenter.signInNext(new User("u7", "", "n", "nick"));
        plugin.loginMode2(game);
        assertEquals("login [-10104] 12|登录验证失败！", next(4));
        // A code 11 message that is not JSON is reported as -10102 with the JSONException text.
        OneSDK.getInstance().onCallBack(11, "not json");
        assertTrue(next(5).startsWith("login [-10102] org.json.JSONException"));
    }

    @Test
    public void logoutReportsSuccess() throws Exception {
        initAndLogin(new User("u7", "st7", "n", "nick"));
        next(3);
        // Logging out reports [1, 109] and leaves the stub with no account. A later account switch
        // through OneSDK reports the same logout result.
        plugin.logout(game);
        assertEquals("logout [1, 109] ", next(4));
        assertFalse(OperateCenter.getInstance().isLogin());
        OperateCenter.signInNext(new User("u8", "st8", "n", "nick"));
        OneSDK.getInstance().callFunction("switchAccount");
        assertEquals("logout [1, 109] ", next(5));
    }

    @Test
    public void payIsUnpaidUntilTheChannelSaysPaid() throws Exception {
        initAndLogin(new User("u7", "st7", "n", "nick"));
        next(3);
        // While the stub answers unpaid, pay reports -10204 with a "33|" message.
        plugin.pay(6, "p1", "Gems", "desc", "10", "gem", "title", "custom", 1, game);
        assertTrue(next(4), next(4).startsWith("pay [-10204] 33|"));
        OperateCenter.setRechargePaid(true);
        plugin.pay(6, "p1", "Gems", "desc", "10", "gem", "title", "custom", 1, game);
        String paid = next(5);
        assertTrue(paid, paid.startsWith("pay [1] "));
        JSONObject payment = new JSONObject(paid.substring("pay [1] ".length()));
        String orderNo = payment.getString("gameTradeNo");
        // oneSDKTradeNo is "key1_" followed by gameTradeNo, and the trade number begins with the
        // values 1, p1 and 6 that were passed to pay.
        assertEquals("key1_" + orderNo, payment.getString("oneSDKTradeNo"));
        assertTrue(orderNo, orderNo.startsWith("1-p1-6-"));
    }

    @Test
    public void payNeedsSignIn() throws Exception {
        plugin.init(activity);
        next(2);
        // Init alone, with no sign-in, gives pay's UNLOGIN refusal as result 3.
        plugin.pay(6, "p1", "Gems", "desc", "10", "gem", "title", "custom", 1, game);
        assertEquals("pay [-10204] 33|UNLOGIN!", next(3));
    }

    @Test
    public void exitAndOtherFunctions() throws Exception {
        plugin.init(activity);
        next(2);
        plugin.exit(game);
        assertEquals("exitGame [103] ", next(3));
        plugin.callOtherFunction("getCustomParam", "");
        assertEquals("getCustomParam [1] ", next(4));
        assertFalse(plugin.hasPlatformCenter());
        // The stub BasePlugin returns 0 here, so 113 is PluginImpl's own value.
        assertEquals(113, plugin.getLogoutType());
    }

    @Test
    public void onDestroyReleasesTheChannelSdk() throws Exception {
        initAndLogin(new User("u7", "st7", "n", "nick"));
        next(3);
        // After onDestroy, the stub reports no signed-in account.
        plugin.onDestroy();
        assertFalse(OperateCenter.getInstance().isLogin());
    }

    @Test
    public void roleAndProductionInfoTakeTheServerIdAfterItsPrefix() {
        // The test's worked cases: serverId "abcd12" gives zoneId "12", "ab" gives "1", and an
        // opSid of "9" takes precedence. An empty type leaves type null, and roleCTime is "0".
        Map<String, String> role = plugin.getRoleInfo(game, "levelUp");
        assertEquals("12", role.get("zoneId"));
        assertEquals("levelUp", role.get("type"));
        assertEquals("0", role.get("roleCTime"));
        assertNull(plugin.getRoleInfo(game, "").get("type"));
        assertEquals("ppsmobile_s12", plugin.getProductionInfo("o1", "p1", "Gems", "d", "gem", game).get("serverId"));
        assertEquals("1", plugin.getRoleInfo(new GameData().put("serverId", "ab"), null).get("zoneId"));
        // game.put changes the shared field, which only matters because it is the last use of game
        // in this test.
        assertEquals("9", plugin.getRoleInfo(game.put("opSid", "9"), "x").get("zoneId"));
        // Null uid and token become empty strings in the JSON.
        assertEquals("{\"uid\":\"\",\"token\":\"\"}", PluginBase.loginParam(null, null).toString());
    }
}
