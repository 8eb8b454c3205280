/*
 * Runs the library end to end under Robolectric against a local stub collector. It initializes
 * ToastLog with the stub's address, then sets a user ID and a custom field. It sends one info log
 * and one error log, waits until three logs arrive or about ten seconds pass, prints the count and
 * stops the stub.
 */
package example;

import android.app.Application;

import com.pridalio.android.logncrash.ToastConfiguration;
import com.pridalio.android.logncrash.ToastLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CollectorStub;

/**
 * An app's part, under Robolectric: it logs to the stub collector, which prints what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        CollectorStub collector = new CollectorStub(0);
        Application application = RuntimeEnvironment.getApplication();

        ToastLog.initialize(application, new ToastConfiguration.Builder()
                .setCollectorAddr(collector.getCollectorAddr())
                .setProjectKey("example-app-key")
                .setProjectVersion("1.0.0")
                .build());
        ToastLog.setUserID("example-user");
        ToastLog.addCustomField("screen", "main");

        ToastLog.info("example started");
        ToastLog.error("example failure", new IllegalStateException("example"));

        // The SESSION event, the info log and the error log.
        for (int i = 0; i < 100 && collector.getLogs().size() < 3; i++) {
            // There are at most 100 waits of 100 ms, so about ten seconds in all. The loop ends
            // early once three logs are in, and the printed count is lower if they never came.
            Thread.sleep(100);
        }
        System.out.println("collector received " + collector.getLogs().size() + " logs");
        collector.stop();
    }
}
