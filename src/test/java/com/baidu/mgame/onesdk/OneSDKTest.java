/*
 * Drives the OneSDK singleton through init, named function calls, pay and network requests against
 * TestHost's local server and the OperateCenter stub. Every listener callback is recorded as "code
 * msg" in arrival order. setUp writes a fresh config pointing at a new server, clears the stub's
 * account and queued sign-in, and sets the three keys init reads. Results are then read by
 * position through next, which pumps the main looper until enough callbacks have arrived.
 */
package com.baidu.mgame.onesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.TestHost.waitUntil;

import android.app.Activity;
import android.os.Environment;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import com.baidu.mgame.onesdk.net.Constants;
import com.baidu.mgame.onesdk.net.NetUtil;
import com.baidu.mgame.onesdk.netresponse.BaseResult;
import java.io.File;
import java.nio.file.Files;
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
import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class OneSDKTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * One instance serves every test, which is why setUp resets the stub and replaces the listener
     * each time.
     */
    private final OneSDK onesdk = OneSDK.getInstance();
    private final Map<String, Object> args = new HashMap<>();
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        host = new TestHost();
        // Clears any account left signed in by an earlier test, and the next line makes sign-in
        // fail until a test queues a user.
        OperateCenter.getInstance().destroy();
        OperateCenter.signInNext(null);
        args.put("appKey", "key1");
        args.put("appSecret", "secret1");
        args.put("privateSecret", "private1");
        // Code and message are joined with one space, so assertions match on prefixes such as "-1
        // ".
        onesdk.setListener((code, msg) -> calls.add(code + " " + msg));
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /**
     * The count is 1-based. If fewer than count callbacks arrive within waitUntil's ten seconds,
     * calls.get throws IndexOutOfBoundsException and the test fails there.
     */
    private String next(int count) throws InterruptedException {
        waitUntil(() -> calls.size() >= count);
        return calls.get(count - 1);
    }

    @Test
    public void initNeedsEveryKey() {
        args.remove("appSecret");
        onesdk.init(Robolectric.buildActivity(Activity.class).setup().get(), args);
        // Asserted straight after init with no waiting, so the missing-key error must be reported
        // synchronously and only once.
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("-1 "));
    }

    @Test
    public void configIsReadFromTheAppsOwnFolderAlone() throws Exception {
        // Writes a config with another server_path to external storage. After init, SERVER_HOST
        // must still be TestHost's address, which comes from the config in the app's files folder.
        Files.write(new File(Environment.getExternalStorageDirectory(), "onesdk_config.json").toPath(),
                "{\"server_path\":\"http://localhost:1\"}".getBytes("UTF-8"));
        onesdk.init(Robolectric.buildActivity(Activity.class).setup().get(), args);
        // Waits for init's callback before SERVER_HOST is read.
        next(1);
        assertEquals(host.host, Constants.SERVER_HOST);
    }

    @Test
    public void functionsByName() throws Exception {
        onesdk.init(Robolectric.buildActivity(Activity.class).setup().get(), args);
        next(1);
        assertTrue(onesdk.isSupportFunction("pay"));
        assertTrue(onesdk.isSupportFunction("switchAccount"));
        assertFalse(onesdk.isSupportFunction("extendInfoSubmit"));
        // Calls made with the wrong result type, or to an unknown name, fall back to a default:
        // false for boolean, -1 for int and null for string.
        assertFalse(onesdk.callBooleanFunction("isLogined"));
        assertEquals("", onesdk.callStringFunction("getCustomParam"));
        assertNull(onesdk.callStringFunction("noSuchFunction"));
        assertFalse(onesdk.callBooleanFunction("getCustomParam"));
        assertEquals(-1, onesdk.callIntFunction("isLogined"));
        // Nobody is signed in yet, so the user info request reports code 63.
        onesdk.callFunction("getUserInfo");
        assertTrue(next(2).startsWith("63 "));
        // No account is queued, so the stub's login fails and the switch reports 82.
        onesdk.callFunction("switchAccount");
        assertTrue(next(3).startsWith("82 "));

        // With u7 queued, the switch succeeds with 81. The user info JSON then carries the User's
        // uid as id and its state as state. substring(3) drops a two-digit code and its space.
        OperateCenter.signInNext(new User("u7", "st7", "name7", "nick7"));
        onesdk.callFunction("switchAccount");
        assertTrue(next(4).startsWith("81 "));
        assertTrue(onesdk.callBooleanFunction("isLogined"));
        onesdk.callFunction("getUserInfo");
        JSONObject user = new JSONObject(next(5).substring(3));
        assertEquals("u7", user.getString("id"));
        assertEquals("st7", user.getString("state"));
    }

    @Test
    public void payRefusesMissingArgumentsAndLessThanOneYuan() throws Exception {
        onesdk.init(Robolectric.buildActivity(Activity.class).setup().get(), args);
        next(1);
        String[] keys = {"productName", "money", "orderNo"};
        // Each pass removes one of the three keys, and each must be refused with -1. Callback 1 is
        // init's, so pass i reads callback i + 2.
        for (int i = 0; i < keys.length; i++) {
            Map<String, Object> order = new HashMap<>();
            order.put("productName", "Gems");
            order.put("money", 600);
            order.put("orderNo", "o1");
            order.remove(keys[i]);
            onesdk.callFunction("pay", order);
            assertTrue(next(i + 2), next(i + 2).startsWith("-1 "));
        }
        Map<String, Object> order = new HashMap<>();
        order.put("productName", "Gems");
        // All keys are present but money is 99. That is refused with code 33 and the message
        // below, as callback 5.
        order.put("money", 99);
        order.put("orderNo", "o1");
        onesdk.callFunction("pay", order);
        assertEquals("33 支付金额整数（元）！", next(5));
    }

    @Test
    public void requestErrorsReachTheListener() throws Exception {
        onesdk.init(Robolectric.buildActivity(Activity.class).setup().get(), args);
        List<String> errors = new CopyOnWriteArrayList<>();
        NetUtil.IRequestListener listener = new NetUtil.IRequestListener() {
            public void onRequestSuccess(BaseResult responseData) {
                errors.add("success " + responseData.getmContent());
            }

            public void onRequestError(int requestId, int errorCode, String msg) {
                errors.add(errorCode + " " + msg);
            }
        };
        // The order carries only orderNo, so requestGetOrderId fails with error code 2 before any
        // answer comes back.
        Map<String, String> order = new HashMap<>();
        order.put("orderNo", "o1");
        NetUtil.getInstance().requestGetOrderId(order, listener);
        NetUtil.getInstance().requestSimpleDataFromServer(order, host.host + "/missing", listener);
        waitUntil(() -> errors.size() >= 2);
        // Stopping the server before the third request turns it into a connection failure,
        // reported as -1 with the exception text. Because the first two errors are awaited first,
        // it is errors.get(2).
        host.server.stop();
        NetUtil.getInstance().requestSimpleDataFromServer(order, host.host + "/missing", listener);
        waitUntil(() -> errors.size() >= 3);
        assertTrue(errors.toString(), errors.contains("2 orderNo and appKey are needed"));
        assertTrue(errors.toString(), errors.contains("404 Not Found"));
        assertTrue(errors.get(2), errors.get(2).startsWith("-1 java.net.ConnectException"));
    }
}
