/*
 * Holds the settings and runtime state of one named logging instance and turns its level-specific
 * calls into NeloEvents on the queue shared through NeloLog. Settings live in nullable fields
 * whose getters fall back to Nelo2Constants defaults, and initInternal reads them to build the
 * Transport and FileHandler. Send mode, logcat flags and file size are also pushed to those
 * objects when set later, while the enable flag and level filter are read on every send. Init also
 * keeps an encrypted install ID and app version under the app's files directory to label the start
 * as an install, an update or a plain session, and may queue one session log. Each log call then
 * passes initCheck, the enable flag and the level filter before an event tagged with the instance
 * name is queued, and flushInternal drains the queue through each event's own transport.
 */
package com.nhncorp.nelo2.android;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.nhncorp.nelo2.android.errorreport.BrokenInfo;
import com.nhncorp.nelo2.android.exception.Nelo2Exception;
import com.nhncorp.nelo2.android.util.AndroidUtil;
import com.nhncorp.nelo2.android.util.IOUtils;
import com.nhncorp.nelo2.android.util.LogUtil;
import com.nhncorp.nelo2.android.util.Nelo2Security;
import com.nhncorp.nelo2.android.util.NetworkUtil;
import com.nhncorp.nelo2.android.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

/**
 * Nelo2 Log Instance
 */
public class NeloLogInstance {

    // allowed format of custom message keys
    public final String regex = "[a-zA-Z]+[a-zA-Z0-9_-]*";
    /**
     * Compiled once and used by checkCustomMessageKey with a full match, so a key must start with
     * a letter followed only by letters, digits, '_' or '-': "user_id" and "Key-2" pass, "2key"
     * and "my key" fail.
     */
    public final Pattern pattern = Pattern.compile("[a-zA-Z]+[a-zA-Z0-9_-]*");

    private final String TAG = "[NELO2] NeloLog";

    private String projectName = null;
    private String projectVersion = null;
    /**
     * Upper-cased session ID; null until getSessionID creates one or setSessionID stores one.
     */
    private String sessionID = null;
    private Application androidApplication = null;
    private Context androidContext = null;

    // NELO instance name
    // Default value is "NELO_Default"
    private String instanceName = "NELO_Default";
    /**
     * Created by initInternal and null before it; sendLogCatInternal and the setters that push
     * values test for null instead of calling initCheck.
     */
    private Transport transport = null;
    private FileHandler fileHandler = null;
    /**
     * Set once the init session log has been queued, so running init again on the same object does
     * not send it a second time.
     */
    private boolean sendSessionLog = false;
    /**
     * Raised at the start of initInternal and lowered only when init fails with a Nelo2Exception;
     * initCheck throws while it is false.
     */
    private boolean isInitialized = false;

    /**
     * Null means "not set": each getter then returns the matching Nelo2Constants default, so these
     * can be set before init and are read when init builds the transport.
     */
    private Boolean nelo2Enable = null;
    private Boolean debug = null;
    private Boolean enableLogcatMain = null;
    private Boolean enableLogcatRadio = null;
    private Boolean enableLogcatEvents = null;
    private NeloSessionMode sendInitLog = null;
    private Nelo2LogLevel logLevelFilter = null;
    private NeloSendMode neloSendMode = null;
    private CrashReportMode crashReportMode = null;
    /**
     * Capacity handed to the FileHandler at init, 1024 * 1024 * 1 = 1,048,576; setMaxFileSize
     * changes it, so a value set before init is applied when the handler is created.
     */
    private int NELO_FILE_QUEUE_MAX_SIZE = (int) (1024 * 1024 * 1);

    private Boolean neloSendRealTime = null;

    /**
     * Check this instance is init
     */
    public boolean isInit() {
        return isInitialized();
    }

    protected String getProjectName() {
        return projectName;
    }

    protected void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    protected void setSendSessionLog(boolean send) {
        this.sendSessionLog = send;
    }

    protected boolean getSendSessionLog() {
        return this.sendSessionLog;
    }

    protected String getProjectVersion() {
        return projectVersion;
    }

    protected void setProjectVersion(String projectVersion) {
        this.projectVersion = projectVersion;
    }

    protected int getMaxFileSize() {
        return getMaxFileSizeInternal();
    }

    protected int getFileSize() {
        return getFileSizeInternal();
    }

    protected void setMaxFileSize(int max_file_size) {
        setMaxFileSizeInternal(max_file_size);
    }

    protected String getFilesDir() {
        return getFilesDirInternal();
    }

    /**
     * Nelo log instance initialize
     *
     * @param nickName      nelo2 insntance nick name
     * @param application   application
     * @param reportServer  nelo2 server address
     * @param serverPort    nelo2 server port
     * @param appId       application id
     * @param appVersion    application version
     * @param userId        user id
     * @return true if initialization succeeded
     */
    protected boolean init(String nickName, Application application, String reportServer, int serverPort, String appId, String appVersion, String userId) {
        // The userId is passed on to the Transport constructor; the overload without it passes an
        // empty string.
        return initInternal(nickName, application, reportServer, serverPort, appId, appVersion, userId);
    }

    protected boolean init(String nickName, Application application, String reportServer, int serverPort, String appId, String appVersion) {
        return initInternal(nickName, application, reportServer, serverPort, appId, appVersion, "");
    }

    protected void flush() {
        flushInternal();
    }

    protected void setUserID(String userID) {
        setUserIDInternal(userID);
    }

    protected void setLogType(String logType) {
        setLogTypeInternal(logType);
    }

    protected String getLogType() {
        return getLogTypeInternal();
    }

    protected void setLogSource(String logSource) {
        setLogSourceInternal(logSource);
    }

    protected String getLogSource() {
        return getLogSourceInternal();
    }

    protected void putCustomMessage(String key, String value) {
        putCustomMessageInternal(key, value);
    }

    protected void clearCustomMessage() {
        clearCustomMessageInternal();
    }

    protected void removeCustomMessage(String key) {
        removeCustomMessageInternal(key);
    }

    private void send(Nelo2LogLevel errorLevel, String errorCode, String message, String errorLocation) {
        sendInteranl(errorLevel, errorCode, message, errorLocation, null);
    }

    private void send(Nelo2LogLevel errorLevel, String errorCode, String message, String errorLocation, Throwable t) {
        sendInteranl(errorLevel, errorCode, message, errorLocation, t);
    }

    /**
     * The debug through fatal methods differ only in the level they pass to sendInteranl; the
     * overloads without errorLocation pass null for it, and those without a throwable pass null
     * for that.
     */
    protected void debug(Throwable t, String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.DEBUG, errorCode, message, errorLocation, t);
    }

    protected void debug(Throwable t, String errorCode, String message) {
        send(Nelo2LogLevel.DEBUG, errorCode, message, null, t);
    }

    protected void debug(String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.DEBUG, errorCode, message, errorLocation);
    }

    protected void debug(String errorCode, String message) {
        send(Nelo2LogLevel.DEBUG, errorCode, message, null);
    }

    protected void info(Throwable t, String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.INFO, errorCode, message, errorLocation, t);
    }

    protected void info(Throwable t, String errorCode, String message) {
        send(Nelo2LogLevel.INFO, errorCode, message, null, t);
    }

    protected void info(String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.INFO, errorCode, message, errorLocation);
    }

    protected void info(String errorCode, String message) {
        send(Nelo2LogLevel.INFO, errorCode, message, null);
    }

    protected void warn(Throwable t, String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.WARN, errorCode, message, errorLocation, t);
    }

    protected void warn(Throwable t, String errorCode, String message) {
        send(Nelo2LogLevel.WARN, errorCode, message, null, t);
    }

    protected void warn(String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.WARN, errorCode, message, errorLocation);
    }

    protected void warn(String errorCode, String message) {
        send(Nelo2LogLevel.WARN, errorCode, message, null);
    }

    protected void error(Throwable t, String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.ERROR, errorCode, message, errorLocation, t);
    }

    protected void error(Throwable t, String errorCode, String message) {
        send(Nelo2LogLevel.ERROR, errorCode, message, null, t);
    }

    protected void error(String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.ERROR, errorCode, message, errorLocation);
    }

    protected void error(String errorCode, String message) {
        send(Nelo2LogLevel.ERROR, errorCode, message, null);
    }

    protected void fatal(Throwable t, String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.FATAL, errorCode, message, errorLocation, t);
    }

    protected void fatal(Throwable t, String errorCode, String message) {
        send(Nelo2LogLevel.FATAL, errorCode, message, null, t);
    }

    protected void fatal(String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.FATAL, errorCode, message, errorLocation);
    }

    protected void fatal(String errorCode, String message) {
        send(Nelo2LogLevel.FATAL, errorCode, message, null);
    }

    protected void crash(Throwable t, String errorCode, String message, String errorLocation) {
        // Crash reports are always sent at FATAL and are built by the transport's crash-report
        // builder rather than as a plain event; the Throwable overloads pass a null session ID.
        sendCrashInteranl(Nelo2LogLevel.FATAL, errorCode, message, errorLocation, null, t);
    }

    protected void crash(Throwable t, String errorCode, String message) {
        sendCrashInteranl(Nelo2LogLevel.FATAL, errorCode, message, null, null, t);
    }

    /**
     * Passes the caller's sessionID through to the crash report instead of null, and describes the
     * crash with BrokenInfo rather than a Throwable.
     */
    protected void crash(BrokenInfo brokenInfo, String errorCode, String message, String errorLocation,String sessionID) {
        sendCrashInteranl(Nelo2LogLevel.FATAL, errorCode, message, errorLocation, sessionID, brokenInfo);
    }

    /**
     * Attaches the three logcat buffers to a single INFO event; does nothing before init.
     */
    protected void sendLogcat(String errorCode, String message, String errorLocation) {
        sendLogCatInternal(errorCode, message, errorLocation);
    }

    protected void sendLogcat(String errorCode, String message) {
        sendLogcat(errorCode, message, null);
    }

    /**
     * The calling thread waits until the clear task has finished.
     */
    protected boolean clearLogcat() {
        return clearLogcatInternal();
    }

    protected String getSessionID() {
        // Created lazily: the first call generates a random UUID and upper-cases it, and later
        // calls return that same value until setSessionID replaces it.
        if (sessionID == null) {
            String tempSessionID = UUID.randomUUID().toString();
            sessionID = StringUtils.defaultIsNull(tempSessionID, "-").toUpperCase();
            return sessionID;
        }

        return sessionID;
    }

    protected void setSessionID(String sessionIDParam) {
        try {
            // A null argument throws here and the catch stores "-" instead. The transport's handle
            // copy is only updated once a transport exists, so before init just the field changes.
            sessionID = sessionIDParam.toUpperCase();
            if (getTransport()!=null) {
                getTransport().getHandle().sessiodID = sessionID;
            }
        }catch (Exception e) {
            Log.e(TAG, "setSessionID occur error");
            sessionID = "-";
        }
    }

    protected void setNeloInstallID(String neloInstallID) {
        try {
            // The upper-cased ID is written only to the transport's handle and is not kept on this
            // object, so before init, or for a null argument, nothing is stored.
            String neloInstallIDUpper = neloInstallID.toUpperCase();
            if (getTransport()!=null) {
                getTransport().getHandle().neloInstallId = neloInstallIDUpper;
            }
        }catch (Exception e) {
            Log.e(TAG, "neloInstallID occur error");
        }
    }

    /**
     * These setters store the value for init to read and, once a transport exists, pass it on to
     * it as well.
     */
    public void setEnableLogcatMain(boolean enabled) {
        setEnableLogcatMainInternal(enabled);
    }

    public void setEnableLogcatRadio(boolean enabled) {
        setEnableLogcatRadioInternal(enabled);
    }

    public void setEnableLogcatEvents(boolean enabled) {
        setEnableLogcatEventsInternal(enabled);
    }

    /**
     * Given to the Transport and FileHandler only when init constructs them, so a change after
     * init affects only the debug prints made in this class.
     */
    public void setDebug(boolean enable) { setDebugInternal(enable); }

    public void setSendInitLog(NeloSessionMode enable) {
        setSendInitLogInternal(enable);
    }

    public NeloSessionMode getSendInitLog() {return getSendInitLogInternal(); }

    /**
     * Read on every send; while false, log and crash calls are dropped with a warning.
     */
    public void setNeloEnable(boolean enable) {
        setNeloEnableInternal(enable);
    }

    public boolean getNeloEnable() {
        return getNeloEnableInternal();
    }

    public void setNeloSendMode(NeloSendMode mode) {
        setNeloSendModeInternal(mode);
    }

    public NeloSendMode getNeloSendMode() {
        return getNeloSendModeInternal();
    }

    /**
     * Read on every send, so a new filter applies immediately, before or after init.
     */
    public void setLogLevelFilter(Nelo2LogLevel loglevel) {
        setLogLevelFilterInternal(loglevel);
    }

    public Nelo2LogLevel getLogLevelFilter() {
        return getLogLevelFilterInternal();
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    protected Transport getTransport() {
        return transport;
    }

    public FileHandler getFileHandler() {
        return fileHandler;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }


    /**
     * Synchronized on this object, so overlapping flush calls on it run one after another. It
     * first empties NeloLog's shared queue, which can hold events from any instance, then resends
     * what this instance's FileHandler has saved. Any exception, including initCheck failing
     * before init, ends the flush and is only logged, leaving the rest for a later flush.
     */
    private synchronized void flushInternal() {
        try {
            this.initCheck();

            while (NeloLog.getLogQueue().size() > 0) {
                NeloEvent log = NeloLog.getLogQueue().get();
                // Each event is routed by the instance name stamped on it in sendInteranl, so it
                // leaves through the transport of the instance that created it, not necessarily
                // this one.
                Transport transport = NeloLog.getTransport(log.getInstanceName());

                // The mode is switched to ALL only for this one send and put back straight after,
                // so the event goes out under ALL rather than the transport's configured mode.
                NeloSendMode oldMode = transport.getNeloSendMode();
                transport.setNeloSendMode(NeloSendMode.ALL);
                transport.sendNeloEvent(log);
                transport.setNeloSendMode(oldMode);
            }

            // Saved events go through the same switch-to-ALL-and-restore sequence as the queued
            // ones.
            List<NeloEvent> savedLogs = this.fileHandler.getSavedLogs();
            for(NeloEvent each : savedLogs) {
                Transport transport = NeloLog.getTransport(each.getInstanceName());

                NeloSendMode oldMode = transport.getNeloSendMode();
                transport.setNeloSendMode(NeloSendMode.ALL);
                transport.sendNeloEvent(each);
                transport.setNeloSendMode(oldMode);
            }
        } catch (Exception e) {
            Log.e(TAG, "[flushInternal] : "  + e.getMessage());
        }
    }


    /**
     * Order matters: project fields and file paths first, then the install and version files
     * decide the start event, then the session ID, Transport and FileHandler are built, and only
     * then can the session log be queued, because it needs the transport. Returns true on success
     * and false after a Nelo2Exception.
     */
    private boolean initInternal(String nickName, Application application, String reportServer, int serverPort, String projectName, String projectVersion, String userId) {
        try {
            this.androidApplication = application;
            this.androidContext = application.getApplicationContext();
            this.instanceName = nickName;
            // The flag is raised before anything else because getFilesDir, putCustomMessage, debug
            // and the other steps below all run initCheck, which throws while it is false. If a
            // later step throws a Nelo2Exception the flag is lowered again and false is returned.
            this.isInitialized = true;

            // Event and body for a normal start; the branches below replace them on a first
            // install or a version change.
            String neloEvent = "SessionCreated";
            String neloSendBody = "SessionCreated";

            setProjectName(projectName);
            setProjectVersion(projectVersion);

            // Both files sit in the app's files directory; the version file name includes
            // projectName, so a project "shop" uses nelo2_app_version_shop.id and each project
            // keeps its own stored version.
            File deviceId = new File(getFilesDir()+ File.separator+ "nelo2_install.id");
            File versionId = new File(getFilesDir()+ File.separator+ "nelo2_app_version_"+projectName +".id");

            String neloInstallId = "";
            String neloAppVersion = "";
            boolean appInstalled = false;

            // An existing install-ID file makes this a later start and its stored ID is reused; if
            // it cannot be read, readDeviceId yields "" and no install ID is published below.
            if (deviceId.exists()){
                neloInstallId = readDeviceId(deviceId,"");
                neloEvent = "SessionCreated";
                neloSendBody = "SessionCreated";

                // A missing or unreadable version file yields "NoSavedVersion", which is then
                // compared like any stored version. Stored "1.0" with current "1.1" gives event
                // "AppUpdated" and body "SessionCreated > App Updated : 1.0 -> 1.1".
                neloAppVersion = readDeviceId(versionId, "NoSavedVersion");
                // Compared from the stored side, which is never null, so a null projectVersion
                // does not throw here.
                if (!neloAppVersion.equalsIgnoreCase(projectVersion)) {
                    // version changed since last run: store it and report an update
                    try {
                        // The new version is saved before the event is switched, so when writing
                        // throws the start stays reported as a plain session.
                        saveDataToFile(projectVersion, versionId);
                        neloEvent = "AppUpdated";
                        neloSendBody = "SessionCreated > App Updated : " +neloAppVersion +" -> "+projectVersion;
                    } catch(Exception ignore) {
                    // ignore
                    }
                }

            }else{
                // No install-ID file: treated as a fresh install, and a new random UUID becomes
                // the install ID.
                neloEvent = "AppInstalled";
                neloSendBody = "SessionCreated > App Installed";

                try {
                    neloInstallId = StringUtils.defaultIsNull(UUID.randomUUID(), "");
                    if (StringUtils.isNotEmpty(neloInstallId))
                        saveDataToFile(neloInstallId, deviceId);
                    appInstalled = true;
                } catch(Exception ignore) {
                    // If the ID cannot be written it is dropped everywhere, including NeloLog's
                    // shared copy, and the start is reported as a plain session instead of an
                    // install.
                    neloInstallId = "";
                    NeloLog.neloInstallId = "";
                    neloEvent = "SessionCreated";
                    neloSendBody = "SessionCreated";
                }
                try {
                    // The current version is stored as well, so the next start compares against it
                    // instead of reporting an update.
                    if (StringUtils.isNotEmpty(projectVersion))
                        saveDataToFile(projectVersion, versionId);
                } catch(Exception ignore) {}
            }

            // Only a non-empty ID is published. On a first init the transport does not exist yet,
            // so setNeloInstallID has no effect here and the ID reaches the transport through its
            // constructor below.
            if (StringUtils.isNotEmpty(neloInstallId)) {
                setNeloInstallID(neloInstallId);
                NeloLog.neloInstallId = neloInstallId;
            }

            // Each init starts a new session with a fresh upper-cased UUID; as above, only the
            // field is set while no transport exists.
            setSessionID(StringUtils.defaultIsNull(UUID.randomUUID(), "-"));

            transport = new Transport(androidContext, projectName, projectVersion, reportServer, serverPort, userId, StringUtils.defaultIsNull(neloInstallId, ""), StringUtils.defaultIsNull(getSessionID(), "-"), getDebugInternal());
            transport.setInstancename(getInstanceName());
            // Logcat flags and send mode chosen before init are applied here; later changes reach
            // the transport through their setters.
            transport.setEnableLogcatMain(getEnableLogcatMainInternal());
            transport.setEnableLogcatRadio(getEnableLogcatRadioInternal());
            transport.setEnableLogcatEvents(getEnableLogcatEventsInternal());
            transport.setRooted(AndroidUtil.isRooted());
            transport.setLocale(AndroidUtil.getLocale());

            // Carrier and country are set only when the telephony service is available; otherwise
            // both setters are skipped.
            TelephonyManager telephonyManager = (TelephonyManager) androidContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                transport.setCarrier(StringUtils.defaultIsNull(telephonyManager.getNetworkOperatorName(), "Unknown"));
                transport.setCountryCode(AndroidUtil.getCountry(telephonyManager));
            }

            transport.setNeloSendMode(getNeloSendMode());

            fileHandler = new FileHandler(instanceName, getDebugInternal());
            // The capacity may already have been changed by setMaxFileSize before init.
            fileHandler.setMaxFileSize(this.NELO_FILE_QUEUE_MAX_SIZE);

            // Under SESSION_BASE the saved logs are cleared at every init; in other modes the
            // handler's asynchronous check of existing logs starts only when NetworkUtil reports
            // that the current mode can send.
            if (getNeloSendMode() == NeloSendMode.SESSION_BASE) {
                fileHandler.clearLog();
            } else if (NetworkUtil.checkNeloCanSendLog(androidContext, getNeloSendMode())) {
                fileHandler.checkExistingLogAsync();
            }

            NeloSessionMode nowSessionMode = getSendInitLog();
            // The session log is queued at most once per object and not at all under
            // NeloSessionMode.NONE.
            if ( !getSendSessionLog() && (nowSessionMode!=NeloSessionMode.NONE) ) {
                String oldLogType = getLogType();
                Nelo2LogLevel oldNelo2LogLevel = getLogLevelFilter();
                // The filter is forced to DEBUG so this debug-level session log passes, and the
                // previous log type and filter are restored right after; the temporary custom keys
                // are removed so they do not ride on later events.
                setLogLevelFilter(Nelo2LogLevel.DEBUG);
                setLogType("NeloInit");
                putCustomMessage("NeloEvent",neloEvent);
                if (nowSessionMode == NeloSessionMode.SEND_SESSION_WITH_SAVE){
                    putCustomMessage("SessionSaved","true");
                }
                debug("",neloSendBody);
                setLogType(oldLogType);
                setLogLevelFilter(oldNelo2LogLevel);
                removeCustomMessage("NeloEvent");
                if (nowSessionMode == NeloSessionMode.SEND_SESSION_WITH_SAVE){
                    removeCustomMessage("SessionSaved");
                }

                setSendSessionLog(true);
            }

            LogUtil.printDebugLog(debug, TAG, "[neloLogInstance] init : " + this.checkParam());
            LogUtil.printDebugLog(debug, TAG, "[neloLogInstance] transport : " + getTransport().checkParams());

            return true;
        } catch (Nelo2Exception e) {
            Log.e(TAG, "[Init] error occur : " + e.getMessage());
            this.isInitialized = false;
            return false;

        }
    }

    /**
     * Creates the file if needed and overwrites its contents with the encrypted value, without a
     * trailing newline, which readDeviceId reads back as one line. Errors are rethrown after both
     * writers are closed.
     */
    private void saveDataToFile(String saveValue,File saveFile) throws Exception{
        FileWriter fw = null;
        BufferedWriter bw = null;

        try {
            saveFile.createNewFile();
            fw = new FileWriter(saveFile.getAbsoluteFile());
            bw = new BufferedWriter(fw);
            bw.write(Nelo2Security.encrypt(saveValue));
        }catch(Exception e){
            throw e;
        }finally {

            IOUtils.closeQuietly(bw);
            IOUtils.closeQuietly(fw);
        }
    }

    /**
     * Returns the decrypted first line, or defaultValue on any exception, such as a missing file.
     */
    private String readDeviceId(File readFile, String defaultValue){
        String neloInstallId = defaultValue;
        FileReader fr = null;
        BufferedReader br = null;
        try{
            fr = new FileReader(readFile);
            br = new BufferedReader(fr);
            neloInstallId = Nelo2Security.decrypt(br.readLine());
        } catch (Exception e) {
            neloInstallId = defaultValue;
        } finally {
            IOUtils.closeQuietly(br);
            IOUtils.closeQuietly(fr);
        }

        return neloInstallId;
    }


    /**
     * Common path of the debug through fatal methods. Before init, initCheck's RuntimeException
     * lands in the second catch, so the call is logged and dropped rather than thrown to the
     * caller.
     */
    private void sendInteranl(Nelo2LogLevel errorLevel, String errorCode, String message, String errorLocation, Throwable t) {
        try {
            this.initCheck();

            if (!getNeloEnable()) {
                Log.w(TAG, "[NELO2] Nelo2 is diasbled. don't send Nelo Log");
                return;
            }

            // Passes when the filter's severity is at most the event level's, so raising the
            // filter drops less severe levels, and a level always passes a filter set to itself.
            if (getLogLevelFilter().getSeverity() <= errorLevel.getSeverity()) {
                // A null message becomes "Nelo Log"; the timestamp is taken when the call is made,
                // not when the event is later sent.
                NeloEvent event = this.transport.getNeloEvent(StringUtils.defaultIsNull(message, "Nelo Log"), errorLevel.name(), errorCode, errorLocation, System.currentTimeMillis(), t);
                event.setInstanceName(getInstanceName());
                // Queued, not sent here; flushInternal is one place that later takes events off
                // this queue and sends them.
                NeloLog.getLogQueue().put(event);
            } else {
                Log.d(TAG, "[NELO2] Log did't send to Nelo2. because LogLevel filterd, LogLevelFilter : " + getLogLevelFilter().name() + " / now LogLevel : " + errorLevel.name());
            }
        } catch (Nelo2Exception e) {
            Log.e(TAG, "[sendInteranl] : " + e.getMessage());
        } catch( Exception e) {
            Log.e(TAG, "[sendInteranl] : " + e.getMessage());
        }
    }

    /**
     * Same gates as sendInteranl, but the event comes from the transport's crash-report builder;
     * the crash methods always pass FATAL as the level.
     */
    private void sendCrashInteranl(Nelo2LogLevel errorLevel, String errorCode, String message, String errorLocation, String sessionID, Throwable t){
        try {
            this.initCheck();

            if (!getNeloEnable()) {
                Log.w(TAG, "[NELO2] Nelo2 is diasbled. don't send Nelo Log");
                return;
            }

            if (getLogLevelFilter().getSeverity() <= errorLevel.getSeverity()) {
                NeloEvent event = this.transport.getCrashReport(errorLevel, errorLocation,errorCode, message, null, sessionID, t);
                event.setInstanceName(getInstanceName());
                NeloLog.getLogQueue().put(event);

            } else {
                Log.d(TAG, "[NELO2] Log did't send to Nelo2. because LogLevel filterd, LogLevelFilter : " + getLogLevelFilter().name() + " / now LogLevel : " + errorLevel.name());
            }
        } catch (Nelo2Exception e) {
            Log.e(TAG, "[sendCrashInteranl] : " + e.getMessage());
        }catch (Exception e) {
            Log.e(TAG, "[sendCrashInteranl] : " + e.getMessage());
        }
    }

    /**
     * BrokenInfo variant of the crash path; a single catch logs any failure and drops the report.
     */
    private void sendCrashInteranl(Nelo2LogLevel errorLevel,String errorCode,String message,String errorLocation,String sessionID,BrokenInfo brokenInfo) {
        try {
            this.initCheck();

            if (!getNeloEnable()) {
                Log.w(TAG, "[NELO2] Nelo2 is diasbled. don't send Nelo Log");
                return;
            }

            if (getLogLevelFilter().getSeverity() <= errorLevel.getSeverity()) {
                NeloEvent event = this.transport.getCrashReport(errorLevel, errorLocation,errorCode, message,null, sessionID, brokenInfo);
                event.setInstanceName(getInstanceName());
                NeloLog.getLogQueue().put(event);

            } else {
                Log.d(TAG, "[NELO2] Log did't send to Nelo2. because LogLevel filterd, LogLevelFilter : " + getLogLevelFilter().name() + " / now LogLevel : " + errorLevel.name());
            }
        } catch (Exception e) {
            Log.e(TAG, "[sendCrashInteranl] : " + e.getMessage());
        }
    }

    /**
     * This and the following setters and getters up to clearCustomMessageInternal forward to the
     * transport, so before init initCheck throws and the call only logs an error.
     */
    private void setUserIDInternal(String userID) {
        try {
            this.initCheck();
            LogUtil.printDebugLog(debug, TAG, "[NeloLog] setUserID userID : " + userID);
            this.transport.setUserID(userID);
        } catch (Exception e) {
            Log.e(TAG,e.getMessage());
        }
    }

    private void setLogTypeInternal(String logType) {
        try {
            this.initCheck();
            LogUtil.printDebugLog(debug, TAG, "[NeloLog] setLogType logType : " + logType);
            this.transport.setLogType(logType);

        } catch (Exception e) {
            Log.e(TAG,"[setLogTypeInternal] : "+ e.getMessage());
        }
    }

    private String getLogTypeInternal() {
        try {
            this.initCheck();
            return transport.getLogType();
        } catch (Exception e) {
            Log.e(TAG, "[getLogTypeInternal] : + " + e.getMessage());
            // Before init the log type falls back to "nelo2-log" instead of failing.
            return "nelo2-log";
        }
    }

    private String getLogSourceInternal() {
        try {
            this.initCheck();
            return transport.getLogSource();
        }catch(Exception e) {
            Log.e(TAG, "[getLogSourceInternal] : + " + e.getMessage());
            // Likewise, the log source falls back to "nelo2-android" before init.
            return "nelo2-android";
        }
    }

    private void setLogSourceInternal(String logSource) {
        try {
            this.initCheck();
            LogUtil.printDebugLog(debug, TAG, "[NeloLog] setLogSource logSource : " + logSource);
            this.transport.setLogSource(logSource);

        }catch (Nelo2Exception e) {
            Log.e(TAG,"[setLogSourceInternal] : " + e.getMessage());
        } catch(Exception e) {
            Log.e(TAG, "[setLogSourceInternal] : " + e.getMessage());
        }
    }

    private void removeCustomMessageInternal(String key) {
        try {
            this.initCheck();
            LogUtil.printDebugLog(debug, TAG, "[NeloLog] removeCustomMessage key : " + key);
            this.transport.removeCustomMessageInternal(key);
        }catch(Exception e) {
            Log.e(TAG,"[removeCustomMessageInternal] : " + e.getMessage());
        }
    }

    private void clearCustomMessageInternal() {
        try {
            this.initCheck();
            LogUtil.printDebugLog(debug, TAG, "[NeloLog] clearCustomMessage");
            this.transport.clearCustomMessage();
        }catch (Exception e) {
            Log.e(TAG,"[clearCustomMessageInternal] :  "+ e.getMessage());
        }
    }

    /**
     * Put custom key/value pairs
     *
     * @param key   custom message key, must not be reserved and must match the key pattern
     * @param value custom message value
     */
    private void putCustomMessageInternal(String key, String value) {
        // The key is validated before the init check, so an invalid key is rejected with only a
        // debug message, even before init.
        if (!checkCustomMessageKey(key)) {
            LogUtil.printDebugLog(debug, TAG, "[NeloLog] putCustomMessage checkCustomMessageKey is false >> return ");
            return;
        }

        try {
            this.initCheck();
            LogUtil.printDebugLog(debug, TAG, "[NeloLog] putCustomMessage key : " + key + " / valie : " + value);
            this.transport.putCustomMessage(key, value);
        }catch (Nelo2Exception e) {
            Log.e(TAG,"[putCustomMessageInternal] : " + e.getMessage());
        } catch(Exception e) {
            Log.e(TAG,"[putCustomMessageInternal] : " + e.getMessage());
        }
    }

    /**
     * Only isInitialized is tested here; the enable setting is checked separately in the send
     * paths.
     */
    private void initCheck() {
        if (!isInitialized) {
            throw new RuntimeException("Nelo2Log: NeloLog is uninitialized or disabled!");
        }
    }

    /**
     * Rejects null or empty keys, any reserved keyword regardless of case, and anything that does
     * not fully match the key pattern.
     */
    private boolean checkCustomMessageKey(String key) {
        if (TextUtils.isEmpty(key)) {
            LogUtil.printDebugLog(debug, TAG, "[NeloLog] checkCustomMessageKey key is Empty");
            return false;
        }

        for (String checkKey : Nelo2Constants.reservedKeyword) {
            if (key.equalsIgnoreCase(checkKey)) {
                LogUtil.printDebugLog(debug, TAG, "[NeloLog] checkCustomMessageKey key equal reservedKeyword : " + checkKey);
                return false;
            }
        }

        return pattern.matcher(key).matches();
    }

    private void setDebugInternal(boolean enable) {
            debug = enable;
    }

    /**
     * Unset means the Nelo2Constants default; the getters below for init log mode, enable, send
     * mode, level filter and the logcat flags follow the same rule.
     */
    private boolean getDebugInternal() {
        if (debug != null)
            return (boolean)debug;
        else
            return Nelo2Constants.defaultNelo2Debug;
    }

    private void setSendInitLogInternal(NeloSessionMode enable) { sendInitLog = enable; }

    private NeloSessionMode getSendInitLogInternal() {
        if (sendInitLog != null) {
            return (NeloSessionMode)sendInitLog;
        }else {
            return Nelo2Constants.defaultNelo2SendInitLog;
        }
    }

    private void setNeloEnableInternal(boolean enabled) {
        nelo2Enable = enabled;
    }

    private boolean getNeloEnableInternal() {
        if (nelo2Enable != null)
            return nelo2Enable;
        else
            return Nelo2Constants.defaultNelo2Enable;
    }

    private void setNeloSendModeInternal(NeloSendMode mode) {
        neloSendMode = mode;
        // Also updates an existing transport, so a change after init takes effect there at once;
        // before init it is applied when init builds the transport.
        if(transport != null)
            transport.setNeloSendMode(mode);
    }

    private NeloSendMode getNeloSendModeInternal() {
        if (neloSendMode != null)
            return neloSendMode;
        else
            return Nelo2Constants.defaultNelo2SendMode;
    }

    private void setLogLevelFilterInternal(Nelo2LogLevel loglevel) { logLevelFilter = loglevel; }

    private Nelo2LogLevel getLogLevelFilterInternal() {
        if (logLevelFilter != null)
            return logLevelFilter;
        else
            return Nelo2Constants.defaultLogLevelFilter;
    }

    /**
     * Runs the clear task and blocks in get() until it finishes, so the caller waits for all three
     * logcat commands; an interruption or a failed task yields false.
     */
    private Boolean clearLogcatInternal() {
        try {
            return new LogCatClearAsyncTask().execute().get();
        } catch (InterruptedException e) {
            return false;
        } catch (ExecutionException e) {
            return false;
        }
    }

    private void setEnableLogcatMainInternal(boolean enabled) {
        enableLogcatMain = enabled;
        if(transport != null)
            transport.setEnableLogcatMain(enabled);
    }

   protected Boolean getEnableLogcatMainInternal() {
        if (enableLogcatMain != null)
            return enableLogcatMain;
        else
            return Nelo2Constants.defaultNelo2EnableLogcat;
    }

    protected void setEnableLogcatRadioInternal(boolean enabled) {
        enableLogcatRadio = enabled;
        if(transport != null)
            transport.setEnableLogcatRadio(enabled);
    }

    protected Boolean getEnableLogcatRadioInternal() {
        if (enableLogcatRadio != null)
            return enableLogcatRadio;
        else
            return Nelo2Constants.defaultNelo2EnableLogcat;
    }

    protected void setEnableLogcatEventsInternal(boolean enabled) {
        enableLogcatEvents = enabled;
        if(transport != null)
            transport.setEnableLogcatEvents(enabled);
    }

    protected Boolean getEnableLogcatEventsInternal() {
        if (enableLogcatEvents != null)
            return enableLogcatEvents;
        else
            return Nelo2Constants.defaultNelo2EnableLogcat;
    }

    /**
     * Clears the main, radio and events logcat buffers in that order; the first command that
     * throws stops the remaining ones and the task returns false.
     */
    public class LogCatClearAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Each logcat process is waited for, so its handle is released and true means the
                // buffers were cleared.
                Runtime.getRuntime().exec("logcat -b main -c").waitFor();
                Runtime.getRuntime().exec("logcat -b radio -c").waitFor();
                Runtime.getRuntime().exec("logcat -b events -c").waitFor();
            } catch (Exception e) {
                Log.e(TAG, "[NeloLog] LogCatClearAsyncTask : logcat clear failed Exception> " + e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            return;
        }
    }

    /**
     * Does nothing before init, when no transport exists. The three logcat dumps are put directly
     * on the transport, so they skip checkCustomMessageKey, and go out together as one INFO event.
     */
    private void sendLogCatInternal(String errorCode, String message, String errorLocation) {
        if (transport != null) {
            // Read before anything can throw, so the finally block always restores the user's
            // filter.
            Nelo2LogLevel oldNelo2LogLevel = getLogLevelFilter();
            try {
                transport.putCustomMessage("LogcatMain", transport.getLogcatInfo("main"));
                transport.putCustomMessage("LogcatRadio", transport.getLogcatInfo("radio"));
                transport.putCustomMessage("LogcatEvents", transport.getLogcatInfo("events"));

                // DEBUG lets the INFO event past any filter setting; the finally block restores
                // the previous filter and removes the three keys even when sending fails, so the
                // dumps do not stay attached to later events.
                setLogLevelFilter(Nelo2LogLevel.DEBUG);
                this.sendInteranl(Nelo2LogLevel.INFO, errorCode, message, errorLocation, null);

            } catch (Nelo2Exception e) {
                Log.e(TAG, "sendLogCatInternal error occur : " + e.getMessage());

            } finally {
                setLogLevelFilter(oldNelo2LogLevel);
                transport.removeCustomMessageInternal("LogcatMain");
                transport.removeCustomMessageInternal("LogcatRadio");
                transport.removeCustomMessageInternal("LogcatEvents");
            }
        }
    }

    /**
     * Returns the app's private files directory, falling back to the device data directory before
     * init, without a context, or when the context reports no files directory.
     */
    private String getFilesDirInternal(){
        try {
            this.initCheck();

            if(androidContext != null) {
                if (androidContext.getFilesDir() != null)
                return androidContext.getFilesDir().getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e(TAG, "[Nelo2] Init failed " + e.toString() + " / message : " + e.getMessage());

        }
        return Environment.getDataDirectory().getAbsolutePath();
    }

    /**
     * Before init there is no FileHandler, so the stored capacity is reported; afterwards the
     * handler's own value is.
     */
    private int getMaxFileSizeInternal() {
        if(fileHandler!=null)
            return fileHandler.getMaxFileSize();
        else {
            return NELO_FILE_QUEUE_MAX_SIZE;
        }
    }

    /**
     * Reports 0 until init has created the FileHandler.
     */
    private int getFileSizeInternal() {
       if(fileHandler!=null)
            return fileHandler.getFileSize();
       else
           return 0;
    }

    /**
     * Stored here so a value set before init is used when init creates the handler, and passed to
     * the handler at once if it already exists.
     */
    private void setMaxFileSizeInternal(int max_file_size) {
        NELO_FILE_QUEUE_MAX_SIZE = max_file_size;

        if (fileHandler != null)
            fileHandler.setMaxFileSize(max_file_size);
    }

    public boolean getDebug() { return getDebugInternal(); }

    /**
     * Builds the multi-line dump printed in init's debug log; it shows the raw fields, so null for
     * a setting means its default is in effect.
     */
    protected String checkParam(){
        StringBuilder sb = new StringBuilder();

        sb.append("NeloLogInstance{\n")
        .append ("projectName='"+ this.projectName+"\n")
        .append(", projectVersion='" +this.projectVersion+"\n")
        .append(", sessionID='"+ this.sessionID +"\n")
        .append(", instanceName='"+ this.instanceName+"\n")
        .append(", sendSessionLog=" + this.sendSessionLog+"\n")
        .append(", isInitialized="+ this.isInitialized+"\n")
        .append(", nelo2Enable="+ this.nelo2Enable+"\n")
        .append(", debug="+ this.debug+"\n")
        .append(", enableLogcatMain="+ this.enableLogcatMain+"\n")
        .append(", enableLogcatRadio="+ this.enableLogcatRadio+"\n")
        .append(", enableLogcatEvents="+ this.enableLogcatEvents+"\n")
        .append(", sendInitLog="+ this.sendInitLog+"\n")
        .append(", logLevelFilter="+ this.logLevelFilter+"\n")
        .append(", neloSendMode="+ this.neloSendMode+"\n")
        .append(", crashReportMode="+ this.crashReportMode+"\n")
        .append(", NELO_FILE_QUEUE_MAX_SIZE="+ this.NELO_FILE_QUEUE_MAX_SIZE+"\n");
        // Values held by the transport are added only once it exists, that is, after init.
        if (transport != null) {
            sb.append(", logType="+ transport.getLogType()+"\n")
                    .append(", logSource="+ transport.getLogSource()+"\n")
                    .append(", userId="+ transport.getUserID()+"\n");
        }
        sb.append("}");

        return sb.toString();
    }

}
