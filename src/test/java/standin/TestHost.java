package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/** A stand-in server on a free port, with onesdk_config.json pointing at it. */
public final class TestHost {
    public final File folder;
    public final StandInServer server;
    public final String host;

    public TestHost() throws IOException {
        folder = Files.createTempDirectory("standin").toFile();
        server = StandInServer.start(0, folder);
        host = "http://localhost:" + server.getPort();
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "onesdk_config.json").toPath(),
                ("{\"is_debug\":true,\"server_path\":\"" + host + "\"}").getBytes("UTF-8"));
    }

    /** Runs the main looper until done, for ten seconds at most. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
