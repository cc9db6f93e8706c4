/*
 * Checks request handling against TestHost's local server. A file written into the server's folder
 * comes back with code 200 and the same bytes, and a name with no file gives 404. A request that
 * carries the uid and token form to the session verification path gets JSON whose data object
 * echoes the uid.
 */
package com.alipay.b.b.a.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.baidu.mgame.onesdk.net.Constants;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.TestHost;

@RunWith(RobolectricTestRunner.class)
public class sTest {
    @Test
    public void poolAnswersGetAndPost() throws Exception {
        TestHost host = new TestHost();
        byte[] content = "file content".getBytes("UTF-8");
        Files.write(new File(host.folder, "a.txt").toPath(), content);
        s pool = s.J(RuntimeEnvironment.getApplication());

        // The null second argument sends no body, so this is a plain fetch of the file just
        // written.
        ab file = pool.a(new v(host.host + "/a.txt", null)).get();
        assertEquals(200, file.getCode());
        assertArrayEquals(content, file.getBody());
        assertEquals(404, pool.a(new v(host.host + "/b.txt", null)).get().getCode());

        byte[] form = "uid=u1&token=t1".getBytes("UTF-8");
        ab answer = pool.a(new v(host.host + Constants.PATH_SESSION_VERIFICATION, form)).get();
        JSONObject data = new JSONObject(new String(answer.getBody(), "UTF-8")).getJSONObject("data");
        assertEquals("u1", data.getString("uid"));
        // Each TestHost starts its own server, so the test stops it here.
        host.server.stop();
    }
}
