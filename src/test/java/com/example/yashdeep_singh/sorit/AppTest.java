package com.example.yashdeep_singh.sorit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import sortserver.SortServer;

/** Shared set-up: the files on external storage, the stand-in server, and waiting for background requests. */
abstract class AppTest {

    /**
     * Set only by serverUp, so it stays null in tests that call serverDown, and stopServer must
     * check for that.
     */
    private HttpServer server;

    /** Starts the stand-in and points URL.txt at it, as the app's start reads it. */
    void serverUp() throws IOException {
        server = SortServer.start(0, Paths.get("stubs/routes.txt"));
        pointAt(server.getAddress().getPort());
    }

    /** Points URL.txt at a port on this machine where nothing listens. */
    void serverDown() throws IOException {
        // Port 0 takes any free port. The socket closes when the try ends, so nothing is left
        // listening there and a connection to it is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            pointAt(free.getLocalPort());
        }
    }

    void pointAt(int port) throws IOException {
        write("URL.txt", "http://127.0.0.1:" + port + "/");
        // This comes after the write so that the app reads the new address instead of the one it
        // held before.
        SplashScreen.setServerURL();
    }

    static File file(String name) {
        File dir = Environment.getExternalStorageDirectory();
        // The storage folder may not exist yet in a fresh sandbox, and opening a file in a missing
        // folder would throw.
        dir.mkdirs();
        return new File(dir, name);
    }

    static void write(String name, String firstLine) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            // No newline is written, so the given text is the whole file. An empty string leaves
            // an empty file.
            out.write(firstLine.getBytes());
        }
    }

    /** Runs the main looper, its clock moving on, until the background work has shown its result. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms real sleep plus 100 ms of looper time, about 10 s real and
        // 50 s on the looper clock. The sleep lets the background thread run, and the idle runs
        // what it posted, including delayed posts.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * This runs even after a failed test, so no server outlives it. stop(0) does not wait for open
     * exchanges.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }
}
