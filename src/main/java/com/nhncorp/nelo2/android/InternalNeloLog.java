/*
 * Holds the process-wide logging state behind a lazily created singleton. initialize fills the
 * shared NeloHandle data fields with device, network and project values, and registers a
 * connectivity receiver that recomputes the send state. It then builds the send thread and starts
 * session handling and a console thread. sendLog, sendUnityMessage and crash turn calls into
 * NeloEvent maps and put them on one LogQueue, which a LogSendThread drains. The send thread is
 * started only through startSendThread, once the console setting flag is set and the send lock is
 * clear. The network insight thread starts at most once, after it has been created and a session
 * exists, whichever comes second.
 */
package com.nhncorp.nelo2.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.nhncorp.nelo2.android.util.AndroidUtil;
import com.nhncorp.nelo2.android.util.DLog;
import com.nhncorp.nelo2.android.util.NetworkUtil;
import com.nhncorp.nelo2.android.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * NeloLog의 동작을 담당하는 클래스<br>
 */
class InternalNeloLog {
    static final String TAG = "LOGNCRASH." + InternalNeloLog.class.getName();

    /**
     * Set to true at the end of initialize even when a step inside it threw, so any later call
     * returns at once without redoing the setup.
     */
    private boolean mIsInitialize;
    
    private CrashHandler mCrashHandler;
    private LogQueue mLogQueue;
    private NeloConsoleThread mNeloConsoleThread;
    private NeloNetworkInsightThread mNeloNetworkInsightThread;
    private LogSendThread mLogSendThread;
    /**
     * Kept here so a send thread created later by startSendThread gets the same deduplication
     * setting as the current one.
     */
    private boolean mIsDeduplicate = true;
    private NetworkReceiver mNetworkReceiver;
    /**
     * Guards startNetworkInsightThread: getAndSet lets only the first caller reach start(), since
     * starting a Thread twice throws IllegalThreadStateException.
     */
    private AtomicBoolean mNetworkInsightInitialize = new AtomicBoolean(false);
    
    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization makes that creation thread-safe without locking.
     */
    private static class Singleton {
        private static final InternalNeloLog INSTANCE = new InternalNeloLog();
    }

    public synchronized LogQueue getQueue() {
        return mLogQueue;
    }

    /**
     * The queue exists from construction, so events put before initialize are buffered, up to the
     * queue's capacity, until a sender drains them.
     */
    private InternalNeloLog() {
        mIsDeduplicate = true;
        mLogQueue = new LogQueue();
    }

    public static InternalNeloLog getInstance() {
        return Singleton.INSTANCE;
    }
    
    boolean isInitialized() {
        return mIsInitialize;
    }

    /**
     * Clears the lock set from initialize's lockSendThread argument, then tries to start;
     * startSendThread still refuses while the console setting flag is false.
     */
    public synchronized void unlockSendThread() {
        NeloHandle.getInstance().mSendThreadLock = false;
        startSendThread();
    }

    /**
     * Rebuilds the sender if stopSendThread cleared it, reusing the same queue so buffered events
     * are not lost; start() is called only while NeloHandle says no sender was started and the
     * lock is off.
     */
    public synchronized void startSendThread() {
        DLog.i(TAG, "startSendThread : " + NeloHandle.getInstance().mIsConsoleSetting);
        if (!NeloHandle.getInstance().mIsConsoleSetting) {
            DLog.i(TAG, "!NeloHandle.getInstance().mIsConsoleSetting");
            return;
        }

        if (mLogSendThread == null) {
            if (mLogQueue == null) {
                mLogQueue = new LogQueue();
            }
            mLogSendThread = new LogSendThread(mLogQueue);
            mLogSendThread.setDeduplicate(mIsDeduplicate);
        }

        if (!NeloHandle.getInstance().mIsStartSendThread
                && !NeloHandle.getInstance().mSendThreadLock) {
            mLogSendThread.start();
            NeloHandle.getInstance().mIsStartSendThread = true;
        }
    }
    
    /**
     * May run before or after a session exists; when sessions are already counted it starts the
     * thread here, otherwise the session callback registered in initialize does it.
     */
    public synchronized void createNetworkInsightThread() {
    		if(mNeloNetworkInsightThread == null) {
    			mNeloNetworkInsightThread = new NeloNetworkInsightThread();
    		}
    		// A session created before the URL list arrived found no thread to start.
    		if (SessionManager.getSessionCount() > 0) {
    			startNetworkInsightThread();
    		}
    }
    
    /**
     * Does nothing until createNetworkInsightThread has built the thread.
     */
    public synchronized void startNetworkInsightThread() {
    		if (mNeloNetworkInsightThread != null && !mNetworkInsightInitialize.getAndSet(true)) {
    			mNeloNetworkInsightThread.start();
    			DLog.i(TAG, "NetworkInsightThread.start()");
    		}
    }

    /**
     * cancel only interrupts; the sender's loop keeps going until the queue is empty, and dropping
     * the reference lets startSendThread build a fresh thread later.
     */
    public synchronized void stopSendThread() {
        if (mLogSendThread != null) {
            mLogSendThread.cancel();
            mLogSendThread = null;
        }

    }
    
    /**
     * Reads the top activity of the most recent task; any exception, such as an empty task list,
     * gives false. The test is a substring match: our package "a.b.app" contains a top package
     * "a.b", so that also counts as true.
     */
    private boolean checkSelfActivity() {
        try {
            Context context = NeloHandle.getInstance().mContext;

            ActivityManager manager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> task = manager
                    .getRunningTasks(1);
            ComponentName cn = task.get(0).topActivity;

            String packageName = NeloHandle.getInstance().mContext.getPackageName();
            return packageName.indexOf(cn.getPackageName()) > -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps a network name and the global send mode to a send-state code. Example: mode
     * ONLY_WIFI_WITH_FILE_SAVE with "Cellular" gives network 0, which is not NETWORK_WIFI, so the
     * result is LOG_SAVE.
     */
    public static int getSendState(String networkType) {
        int network = -1;
        DLog.i(TAG, "NetworkType : " + networkType);
        // Any name other than "Cellular" or "Wi-Fi" leaves network at -1, which equals
        // NETWORK_DISCONNECTION.
        if (networkType.equals("Cellular")) {
            network = Nelo2Constants.NETWORK_CELL;
        } else if (networkType.equals("Wi-Fi")) {
            network = Nelo2Constants.NETWORK_WIFI;
        }

        DLog.i(TAG, "LogType : " + network);

        DLog.i(TAG, "SendMode : " + NeloLog.SendMode.name());
        // In ALL mode any known network sends; only an unrecognised name or a disconnection saves
        // to file.
        if (NeloLog.SendMode == NeloSendMode.ALL) {
            if (network != Nelo2Constants.NETWORK_DISCONNECTION)
                return Nelo2Constants.LOG_SEND;
            else
                return Nelo2Constants.LOG_SAVE;
        } else if (NeloLog.SendMode == NeloSendMode.ONLY_WIFI_WITH_FILE_SAVE) {
            if (network == Nelo2Constants.NETWORK_WIFI)
                return Nelo2Constants.LOG_SEND;
            else
                return Nelo2Constants.LOG_SAVE;
        } else if (NeloLog.SendMode == NeloSendMode.ONLY_WIFI_WITHOUT_FILE_SAVE) {
            if (network == Nelo2Constants.NETWORK_WIFI)
                return Nelo2Constants.LOG_SEND;
            else
                return Nelo2Constants.LOG_DROP;
        }
        // A send mode that matches none of the three branches drops logs.
        return Nelo2Constants.LOG_DROP;
    }
    /**
     * Sets up everything once per process and always returns true; failures inside the try are
     * only printed, so the caller cannot tell a partial setup from a full one.
     */
    public boolean initialize(Application application, String reportServer,
            int serverPort, String projectKey, String projectVersion,
            String userID, boolean lockSendThread, String unity,
            String logSource, String logType) {

        if (mIsInitialize)
            return true;
        try {
            Context context = application.getApplicationContext();

            // Context and application go into NeloHandle first, because the receiver and
            // SessionManager read them from there.
            NeloHandle.getInstance().setContext(context);
            NeloHandle.getInstance().setApplication(application);
            NeloHandle.getInstance().mReportServer = reportServer;
            NeloHandle.getInstance().mReportPort = serverPort;

            NeloHandle.getInstance().putDataFields(
                    Nelo2Constants.NELO_FIELD_DEVICEID,
                    DeviceInfo.getDeviceId(context));
            NeloHandle.getInstance().putDataFields(
                    Nelo2Constants.NELO_FIELD_PROJECT_VERSION,
                    projectVersion);

            if (!TextUtils.isEmpty(userID)) {
                NeloHandle.getInstance().putDataFields(
                        Nelo2Constants.NELO_FIELD_USERID, userID);
            }
            // when host is not set, send "-" as the host value.
            if (NeloHandle.getInstance().mEnableHost == false) {

                NeloHandle.getInstance().putDataFields(
                        Nelo2Constants.NELO_FIELD_HOST, Nelo2Constants.NULL);
            }

            NeloHandle.getInstance().putDataFields(
                    Nelo2Constants.NELO_FIELD_PLATFORM,
                    Nelo2Constants.ANDROID + Build.VERSION.RELEASE);
            NeloHandle.getInstance().putDataFields(
                    Nelo2Constants.NELO_FIELD_SDKVERSION,
                    Nelo2Constants.NELO_FIELD_SDKVERSION_INFO);
            NeloHandle.getInstance().putDataFields(
                    Nelo2Constants.NELO_FIELD_DEVICEMODEL, Build.MODEL);

            // Records the network type at start; afterwards only the receiver below updates it.
            String networkType = NetworkUtil.getCurrentNetwork(context);

            NeloHandle.getInstance().putDataFields(
                    Nelo2Constants.NELO_FIELD_NETWORKTYPE, networkType);


            // Gives SendMode a default before the receiver can call getSendState, which reads it.
            if (NeloLog.SendMode == null)
                NeloLog.SendMode = NeloSendMode.ALL;
            // On each connectivity broadcast, refreshes the NetworkType field and stores a new
            // send state; LogSendThread reads that state for every bulk, so a change applies from
            // the next bulk on.
            mNetworkReceiver = new NetworkReceiver() {
                @Override
                public void onReceive(NetworkInfo networkInfo) {

                    String networkType = NetworkUtil
                            .getCurrentNetwork(NeloHandle.getInstance().mContext);
                    NeloHandle.getInstance().putDataFields(
                            Nelo2Constants.NELO_FIELD_NETWORKTYPE, networkType);
                    NeloHandle.getInstance().mLogSendState = getSendState(networkType);
                }
            };

            context.registerReceiver(mNetworkReceiver, new IntentFilter(
                    "android.net.conn.CONNECTIVITY_CHANGE"));

            NeloHandle.getInstance().putDataFields(
                    Nelo2Constants.LOGVERSION, Nelo2Constants.V2);

            // Empty or null logSource and logType fall back to fixed default names, so those
            // fields are always present in the data fields.
            if(TextUtils.isEmpty(logSource)) {
            		logSource = "logncrash-logSource";
            }
            if(TextUtils.isEmpty(logType)) {
        			logType = "logncrash-logType";
            }
            
            NeloHandle.getInstance().putDataFields(
                    Nelo2Constants.NELO_FIELD_PROJECT_NAME, projectKey);
            NeloHandle.getInstance().putDataFields(
                    Nelo2Constants.NELO_FIELD_LOG_SOURCE, logSource);
            NeloHandle.getInstance().putDataFields(
                    Nelo2Constants.NELO_FIELD_LOG_TYPE, logType);


            // A non-empty unity value is stored as its own field and marks the handle with
            // mIsUnity.
            if (!TextUtils.isEmpty(unity))    {
                NeloHandle.getInstance().putDataFields("Unity", unity);
                NeloHandle.getInstance().mIsUnity = true;
            }

            NeloHandle.getInstance().putDataFields(
                    Nelo2Constants.NELO_FIELD_CARRIER,
                    AndroidUtil.getCarrier(context));
            NeloHandle.getInstance().putDataFields(
                    Nelo2Constants.NELO_FIELD_COUNTRYCODE,
                    AndroidUtil.getCountryCode(context));

            NeloHandle.getInstance().putDataFields(
                    Nelo2Constants.NELO_FIELD_ROOTING,
                    String.valueOf(AndroidUtil.isRooted()));
            NeloHandle.getInstance().putDataFields(
                    Nelo2Constants.NELO_FIELD_LOCALE, AndroidUtil.getLocale());

            // The boolean result is ignored; when a CrashHandler is already the default handler,
            // none is created.
            registerCrashHandler();

            // Built here but not started; only startSendThread starts it, once the console setting
            // and lock allow.
            mLogSendThread = new LogSendThread(mLogQueue);
            mLogSendThread.setDeduplicate(mIsDeduplicate);

            // Each new session asks for the network insight thread, covering the case where the
            // thread was created before any session.
            SessionManager.createSessionCallback callback = new SessionManager.createSessionCallback() {
                @Override
                public void onCreateSession() {
                    InternalNeloLog.getInstance().startNetworkInsightThread();
                }
            };
            SessionManager.registerCallback(callback);

            // check api level
            DLog.i(TAG, "SDK VERSION : " + Build.VERSION.SDK_INT);
            // On API level 14 and above, with mActivityLifecycle set, SessionManager.run gets the
            // application; otherwise a session is created at once.
            if (Build.VERSION.SDK_INT >= Nelo2Constants.ICE_CREAM_SANDWICH_4_0) {
                if (NeloHandle.getInstance().mActivityLifecycle) {
                    SessionManager.run(NeloHandle.getInstance().mApplication);
                } else {
                    SessionManager.createSession();
                	}
            } else {
                SessionManager.createSession();
            }

            // The lock value is stored before the console thread starts, so that thread sees it;
            // the null check keeps the console thread to one.
            synchronized (this) {
                if (mNeloConsoleThread == null) {
                    NeloHandle.getInstance().mSendThreadLock = lockSendThread;
                    mNeloConsoleThread = new NeloConsoleThread();
                    DLog.i(TAG, "start NeloConsoleThread");
                    mNeloConsoleThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after an exception too, which keeps the method from running again.
        mIsInitialize = true;
        return mIsInitialize;
    }



    /**
     * Returns false only when building or queueing the event throws. A non-empty dmp makes it a
     * crash event carrying the given dump; otherwise any SessionID entry is removed.
     */
    public boolean sendUnityMessage(String logLevel, String logType, String body, String dmp) {
        try {
            body = StringUtils.defaultIsNull(body, "empty");

            NeloEvent message = new NeloEvent();
            message.put(Nelo2Constants.NELO_FIELD_BODY, body);
            message.put(Nelo2Constants.NELO_FIELD_LOGLEVEL, logLevel);
            message.put(Nelo2Constants.NELO_FIELD_LOG_TYPE, logType);
            if (!dmp.isEmpty()) {
                message.put(Nelo2Constants.SYM_METHOD, "none");
                message.put(Nelo2Constants.CRASH_STYLE, "unity-cs");
                message.put(Nelo2Constants.NELO_FIELD_DMPDATA, dmp);
                getInstance().getQueue().put(message);
            } else {
                message.remove(Nelo2Constants.NELO_FIELD_SESSIONID);
                getInstance().getQueue().put(message);
            }
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

    }
    /**
     * Queues a log at the given level; an empty or null body becomes "empty". With a throwable,
     * the event carries its stack trace as dump data and logType HANDLED.
     */
    public void sendLog(Nelo2LogLevel logLevel, String body, Throwable e) {

        try {
            body = StringUtils.defaultIsNull(body, "empty");

            NeloEvent message = new NeloEvent();
            message.put(Nelo2Constants.NELO_FIELD_BODY, body);
            message.put(Nelo2Constants.NELO_FIELD_LOGLEVEL, logLevel.name());

            
            if (e != null) {

                String dmp = null;
                try {
                    // The stack trace is printed into memory and Base64-encoded with NO_WRAP, so
                    // the dump is one line with no newlines.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    PrintStream printStream = new PrintStream(baos);
                        e.printStackTrace(printStream);

                        printStream.close();

                        byte[] bytes = baos.toByteArray();
                        dmp =  new String(Base64.encode(bytes, Base64.NO_WRAP), "UTF-8");
                } catch (UnsupportedEncodingException e1) {

                    e1.printStackTrace();
                }

                message.put(Nelo2Constants.CRASH_STYLE,
                        Nelo2Constants.CRASH_STYLE_ANDROID_JAVA);
                message.put(Nelo2Constants.SYM_METHOD,
                        Nelo2Constants.SYM_METHOD_PROGUARD);
                message.put(Nelo2Constants.NELO_FIELD_LOG_TYPE, Nelo2Constants.LOG_TYPE_HANDLED);
                message.put(Nelo2Constants.NELO_FIELD_DMPDATA, dmp);
            } else {
                // Events without a throwable have any SessionID entry removed.
                message.remove(Nelo2Constants.NELO_FIELD_SESSIONID);
            }

            getInstance().getQueue().put(message);

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Queues a FATAL event titled by title, with errorCode. When a throwable is given, DeviceInfo
     * builds the dump from the context and the throwable, Base64-encoded as in sendLog.
     */
    public void crash(final Throwable e, String errorCode, String title) {
        try {

            title = StringUtils.defaultIsNull(title, "empty");
            NeloEvent message = new NeloEvent();
            message.put(Nelo2Constants.NELO_FIELD_BODY, title);
            message.put(Nelo2Constants.NELO_FIELD_LOGLEVEL,
                    Nelo2LogLevel.FATAL.name());
            message.put("errorCode", errorCode);

            // Crashes reported while SessionManager has no session get a distinct logType.
            if (!SessionManager.isCreated()){
                message.put(Nelo2Constants.NELO_FIELD_LOG_TYPE, "CRASH_FROM_INACTIVATED_STATE" );
            }

            if (e != null) {
                String dmp = null;

                try {
                    byte[] bytes = DeviceInfo.getDeviceInformationString(
                            NeloHandle.getInstance().mContext, e);
                    dmp= new String(Base64.encode(bytes, Base64.NO_WRAP), "UTF-8");
                } catch (UnsupportedEncodingException e1) {

                    e1.printStackTrace();
                }
                message.put(Nelo2Constants.CRASH_STYLE,
                        Nelo2Constants.CRASH_STYLE_ANDROID_JAVA);
                message.put(Nelo2Constants.SYM_METHOD,
                        Nelo2Constants.SYM_METHOD_PROGUARD);

                message.put(Nelo2Constants.NELO_FIELD_DMPDATA, dmp);
            }

            getInstance().getQueue().put(message);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Stores the flag for future senders and forwards it to the current one, which passes it to
     * the queue's duplicate check.
     */
    public void setDeduplicate(boolean isDeduplicate) {
        this.mIsDeduplicate = isDeduplicate;
        if (mLogSendThread != null) {
            mLogSendThread.setDeduplicate(mIsDeduplicate);
        }
    }

    /**
     * Creates a CrashHandler only when the current default uncaught-exception handler is not
     * already one, and returns whether it did.
     */
    public boolean registerCrashHandler() {
        Thread.UncaughtExceptionHandler currentExceptionHandler = Thread
                .getDefaultUncaughtExceptionHandler();

        if (!(currentExceptionHandler instanceof CrashHandler)) {
            mCrashHandler = new CrashHandler();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Succeeds only when our handler exists, is still the default handler, and stopCrashHandler
     * reports success; in every other case the reference is kept.
     */
    private boolean unregisterCrashHandler() {

        if (mCrashHandler == null)
            return false;

        if (mCrashHandler != Thread.getDefaultUncaughtExceptionHandler())
            return false;

        if (mCrashHandler.stopCrashHandler() == false)
            return false;

        mCrashHandler = null;

        return true;
    }

}
