/*
 * Tests the start screen. It asks for the storage permission with request code 101 and creates
 * BayId.txt and Bays.txt with 0 and 400 when they are missing. It then checks the server named in
 * URL.txt and, after a delay, opens ConnectivityActivity with the result in the
 * serverConnectionString extra. start() walks that path and returns the delayed intent, while each
 * test varies the server or the files first.
 */
package com.example.yashdeep_singh.sorit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends AppTest {

    /** Starts the app as the Android host does, and returns what it opens after the delay. */
    private Intent start() throws InterruptedException {
        ShadowActivity splash = shadowOf(Robolectric.setupActivity(SplashScreen.class));
        ShadowActivity.PermissionsRequest request = splash.getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Any intent already queued is dropped, so the wait below ends only on the one started
        // after the delay.
        splash.getNextStartedActivity();
        waitFor(() -> splash.peekNextStartedActivity() != null);
        Intent next = splash.getNextStartedActivity();
        assertEquals(ConnectivityActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void startAsksForStorageCreatesFilesAndReportsNoServer() throws Exception {
        serverDown();
        Intent next = start();
        assertEquals("0", Files.readAllLines(file("BayId.txt").toPath()).get(0));
        assertEquals("400", Files.readAllLines(file("Bays.txt").toPath()).get(0));
        assertEquals("Server not Connected", next.getStringExtra("serverConnectionString"));
    }

    @Test
    public void grantingTheStoragePermissionRunsTheSetUpAgain() throws Exception {
        serverDown();
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        // Bays.txt is deleted so the check below shows whether the grant callback builds it again.
        file("Bays.txt").delete();
        splash.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Storage Permission Granted", ShadowToast.getTextOfLatestToast());
        assertEquals("400", Files.readAllLines(file("Bays.txt").toPath()).get(0));
    }

    @Test
    public void startWithEmptyFilesReportsNoServer() throws Exception {
        for (String name : new String[]{"URL.txt", "BayId.txt", "Bays.txt"}) {
            // An empty URL.txt gives no address to reach, so the report must be not connected, and
            // the empty bay files must not stop the screen from moving on.
            write(name, "");
        }
        assertEquals("Server not Connected", start().getStringExtra("serverConnectionString"));
    }

    @Test
    public void startWithTheServerUpReportsItConnected() throws Exception {
        // serverUp starts SortServer on a free port and writes its address to URL.txt before the
        // start screen reads it.
        serverUp();
        assertEquals("Server is Connected", start().getStringExtra("serverConnectionString"));
    }
}
