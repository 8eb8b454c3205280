/*
 * Background sender that drains LogQueue bulk by bulk and posts each JSON bulk to the report
 * server, writes it to a file, or drops it, depending on NeloHandle.mLogSendState. At start it
 * reads the server URL and calls FileHandler.readFile for the project. A bulk the server refuses,
 * or that fails with an IOException, is saved to file in the two file-saving modes. Interrupting
 * through cancel lets the loop stop once the queue is empty.
 */
package com.nhncorp.nelo2.android;

import com.nhncorp.nelo2.android.http.DefaultHttpPostRequest;
import com.nhncorp.nelo2.android.http.DefaultHttpResponse;
import com.nhncorp.nelo2.android.http.HttpClient;
import com.nhncorp.nelo2.android.http.HttpRequest;
import com.nhncorp.nelo2.android.util.DLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

class LogSendThread extends Thread {
    private static final String TAG = "LOGNCRASH." + LogSendThread.class.getName();
    
    private LogQueue mLogQueue = null;
    private String mURL = null;
    private boolean mDeduplicate = true;
    private boolean mIsConsoleInitialize;
    
    LogSendThread(LogQueue logQueue) {
        mLogQueue = logQueue;
    }
    
    /**
     * The thread keeps no copy; the setting lives in the queue's duplicate filter.
     */
    synchronized void setDeduplicate(boolean isDeduplicate) {
        this.mLogQueue.setDuplicate(isDeduplicate);
    }

    void cancel() {
        interrupt();
    }

    /**
     * Runs on the sender thread at the start of run, so the URL is read once; later changes to
     * mReportServer are not picked up.
     */
    private void initialize() {
        mURL = NeloHandle.getInstance().mReportServer;

        FileHandler.readFile(NeloHandle.getInstance().getDataFields(
                Nelo2Constants.NELO_FIELD_PROJECT_NAME));
    }
    
    private void saveLog(String bulks) {
        FileHandler.writeFile(NeloHandle.getInstance()
                .getDataFields(Nelo2Constants.NELO_FIELD_PROJECT_NAME),
                bulks);
    }

    @Override
    public void run() {

        initialize();

        // Runs while not interrupted or while events remain, so after cancel it still drains the
        // queue; with the queue empty, an interrupted getBulks returns and the loop ends.
        while (!Thread.currentThread().isInterrupted() || mLogQueue.getSize() != 0) {
            try {
            	mIsConsoleInitialize = true;
                String bulkString = mLogQueue.getBulks();
                // "[]" or a shorter result means nothing survived the filters.
                if (bulkString.length() <= 2) {
                    continue;
                }

                // The send state is read per bulk, so a connectivity change applies from the next
                // bulk on.
                if (NeloHandle.getInstance().mLogSendState == Nelo2Constants.LOG_SEND) {
                    DLog.i(TAG, "send : " + bulkString);

                    try {
                        DLog.i(TAG, "url : " + mURL);

                        HttpRequest request = new DefaultHttpPostRequest(
                                new URL(mURL), bulkString);
                        DefaultHttpResponse response = HttpClient.execute(
                                request, DefaultHttpResponse.class);

                        DLog.i(TAG, "------------------------------------------");
                        DLog.i(TAG, "send URL : " + mURL);
                        DLog.i(TAG, "send Body : " + bulkString);
                        DLog.i(TAG, "response code : " + response.getCode());
                        DLog.i(TAG, "------------------------------------------");

                        // A non-200 reply is saved in ALL and ONLY_WIFI_WITH_FILE_SAVE modes; in
                        // ONLY_WIFI_WITHOUT_FILE_SAVE the bulk is lost.
                        if (response.getCode() != HttpURLConnection.HTTP_OK) {
                            if (NeloLog.SendMode == NeloSendMode.ALL
                                    || NeloLog.SendMode == NeloSendMode.ONLY_WIFI_WITH_FILE_SAVE) {
                                saveLog(bulkString);
                            }
                        }

                    } catch (InstantiationException | JSONException
                            | IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        // A bulk that could not be sent at all is kept like a refused one.
                        e.printStackTrace();
                        if (NeloLog.SendMode == NeloSendMode.ALL
                                || NeloLog.SendMode == NeloSendMode.ONLY_WIFI_WITH_FILE_SAVE) {
                            saveLog(bulkString);
                        }
                    }
                } else if (NeloHandle.getInstance().mLogSendState == Nelo2Constants.LOG_SAVE) {
                    saveLog(bulkString);
                } else {
                    DLog.i(TAG, "drop : " + bulkString);
                }
                // A 10 ms pause between bulks; an interrupt during it is handled below like any
                // other.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the loop condition sees the stop request.
                Thread.currentThread().interrupt();
            }
        }

        DLog.i(TAG, "logSendThread Finish");
    }
}
