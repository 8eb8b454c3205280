/*
 * Walks one app key through the send modes in order, and each step depends on the one before. A
 * file saved as if by an earlier run must be posted and deleted at initialize. On cellular,
 * ONLY_WIFI_WITH_FILE_SAVE saves the log and ONLY_WIFI_WITHOUT_FILE_SAVE drops it; on wifi, a log
 * is posted. At the end the stub must hold neither cellular log, and the folder must hold exactly
 * one file.
 */
package com.pridalio.android.logncrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.CollectorStub;

@RunWith(RobolectricTestRunner.class)
public class SendModeTest {
    private static final String APP_KEY = "sendmode-app-key";

    /**
     * Fakes a connected network of the given type in the shadow ConnectivityManager and broadcasts
     * the connectivity change. It then runs the main looper, so registered receivers see the new
     * network before the method returns.
     */
    private static void connect(int networkType) {
        Application application = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        application.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendModeDecidesBetweenPostSaveAndDrop() throws Exception {
        CollectorStub stub = new CollectorStub(0);
        try {
            // A bulk that an earlier run saved.
            File saveFolder = StubLogs.saveFolder(APP_KEY);
            saveFolder.mkdirs();
            // The test expects the library to pick up a file with this name and this JSON array
            // content at initialize.
            Files.write(new File(saveFolder, "1_lnc_android_log.txt").toPath(),
                    "[{\"body\":\"saved by an earlier run\",\"logType\":\"logncrash-logType\",\"logLevel\":\"INFO\"}]"
                            .getBytes(StandardCharsets.UTF_8));

            ToastLog.initialize(RuntimeEnvironment.getApplication(), new ToastConfiguration.Builder()
                    .setCollectorAddr(stub.getCollectorAddr())
                    .setProjectKey(APP_KEY)
                    .build());
            assertNotNull(StubLogs.await(stub, "body", "saved by an earlier run"));
            // Zero files means the saved bulk was deleted once it had been posted.
            assertEquals(0, saveFolder.list().length);

            ToastLog.setSendMode(SendMode.ONLY_WIFI_WITH_FILE_SAVE);
            assertEquals(SendMode.ONLY_WIFI_WITH_FILE_SAVE, ToastLog.getSendMode());
            connect(ConnectivityManager.TYPE_MOBILE);
            ToastLog.info("saved on cellular");
            assertNotNull(StubLogs.awaitSaved(APP_KEY, "saved on cellular"));

            ToastLog.setSendMode(SendMode.ONLY_WIFI_WITHOUT_FILE_SAVE);
            connect(ConnectivityManager.TYPE_MOBILE);
            ToastLog.info("dropped on cellular");
            // A dropped log gives nothing to wait for, so a fixed second passes before the later
            // checks would catch it being saved or sent.
            Thread.sleep(1000);

            connect(ConnectivityManager.TYPE_WIFI);
            ToastLog.info("posted on wifi");
            assertNotNull(StubLogs.await(stub, "body", "posted on wifi"));
            assertNull(StubLogs.find(stub, "body", "saved on cellular"));
            assertNull(StubLogs.find(stub, "body", "dropped on cellular"));
            // The one file is the log saved on cellular. The dropped log added no file, and going
            // back to wifi did not post or remove the saved file.
            assertEquals(1, saveFolder.list().length);
        } finally {
            stub.stop();
        }
    }
}
