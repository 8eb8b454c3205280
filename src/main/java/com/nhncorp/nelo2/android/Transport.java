/*
 * Builds crash-log events for a logging client and keeps the settings they carry. The constructor
 * checks the project version, fills the shared NeloHandle and creates one connector factory from
 * the server and port it was given. sendCrashReport first validates the handle. It then has
 * getNeloEvent assemble an event from handle fields, device and network facts, optional logcat
 * dumps and custom key/value pairs, and puts the event on the queue from NeloLog.getLogQueue()
 * instead of sending it. sendNetworkInsight instead sends a JSON string straight over a connector
 * taken from the factory.
 */
package com.nhncorp.nelo2.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.nhncorp.nelo2.android.exception.Nelo2Exception;
import com.nhncorp.nelo2.android.util.ExpiredMemoryCache;
import com.nhncorp.nelo2.android.util.NetworkUtil;
import com.nhncorp.nelo2.android.util.StringUtils;
import com.pridalio.android.logncrash.internal.BrokenInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;

public class Transport {

	/**
	 * Public and replaceable through setHandle; handleCheck and getNeloEvent read every setting
	 * from whichever handle is current when they run.
	 */
	public NeloHandle handle = new NeloHandle();
	private static final String TAG = "LOGNCRASH";
	private Nelo2ConnectorFactory connectorFactory = null;
	private int port = 10006;
	private int timeout = 10000;

	/**
	 * Holds the device IP address under the key "host". getNeloEvent treats a null lookup as a
	 * miss, so it queries the network again only when the entry is absent.
	 */
	private final ExpiredMemoryCache<String, String> expiredMemoryCache;

	/**
	 * Gates printDebugMessage only; DebugLog is gated separately by show_debug.
	 */
	private boolean debug = true;
	/**
	 * Each flag, when true, makes getNeloEvent attach a dump of that logcat buffer, but only to
	 * events built with a throwable.
	 */
	private boolean enableLogcatMain = false;
	private boolean enableLogcatRadio = false;
	private boolean enableLogcatEvents = false;

	private boolean isRooted = false;
	
	/**
	 * These defaults are sent as the Carrier and CountryCode system messages until setCarrier or
	 * setCountryCode replaces them.
	 */
	private String carrier = "Unknown";
	private String countryCode = "Unknown";
	private String locale = "Unknown";
	
	public int currentMessageSize;
	public int totalBulkSize;
	public String UnityVersion;
	private JSONArray bulkMessage = new JSONArray();

	private String charsetName = "UTF-8";
	
	public boolean show_debug = false;

	public Transport(Context context, String projectName, String projectVersion,
			String reportServer, int reportPort, String userId,
			String sessionID, boolean debug) throws Nelo2Exception {
		
		super();
		
		// Runs before any field is assigned, so a bad version throws before the handle or
		// connector factory exists.
		versionStringCheck(projectVersion);
		
		this.debug = debug;

		this.handle.projectName = projectName;
		this.handle.projectVersion = projectVersion;
		this.handle.reportServer = reportServer;
		this.handle.reportPort = reportPort;
		this.handle.userId = userId;
		this.handle.sessionID = sessionID;
		this.handle.androidContext = context;
		this.expiredMemoryCache = new ExpiredMemoryCache<String, String>(10000, 500); 
		
		// Receives the constructor arguments rather than the handle, so the factory's address and
		// port are fixed here.
		initConnectorFactory(reportServer, reportPort, debug);
		printDebugMessage("[Transport] initConnectorFactory finish");

	}
	
	public void DebugLog(String tag, String message)
	{
		if (show_debug)
		{
			Log.i(tag, message);
		}
	}

	public NeloHandle getHandle() {
		return handle;
	}

	public void setHandle(NeloHandle handle) {
		this.handle = handle;
	}

	public void setDeviceID(String deviceID) {
		this.handle.deviceID = deviceID;
	}

	private void initConnectorFactory(final String reportServer,
			final int reportPort, boolean debug) {
		synchronized (this) {
			if ( this.connectorFactory != null ) {
				printDebugMessage("[Transport] initConnectorFactory : connectorFactory is not null");
				return;
			}

			String address = "127.0.0.1";
			int reportServerPort = this.port;

			if (reportServer != null && reportServer.length() > 0) {
				address = reportServer;
			}
			if (reportPort > 0) {
				reportServerPort = reportPort;
			}

			connectorFactory = new Nelo2ConnectorFactory(address, reportServerPort,
					Charset.forName("UTF-8"), this.timeout, "thrift");
			connectorFactory.setDebug(debug);
			printDebugMessage("[Transport] initConnectorFactory : ThriftConnectorFactory created");
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Only null and empty are rejected; the address format is not checked.
	 */
	public boolean setReportServerAddress(String address) throws Nelo2Exception {
		if (address == null || address.length() == 0) {
			throw new Nelo2Exception("Report server address is invalid");
		}

		this.handle.reportServer = address;
		return true;
	}

	public String getReportServerAddress() {
		return this.handle.reportServer;
	}

	/**
	 * Accepts 1 through 65535: 0 and 65536 throw, 65535 is stored.
	 */
	public boolean setReportServerPort(int port) throws Nelo2Exception {
		if (port <= 0 || port > 65535) {
			Log.e(TAG, "[Transport] setReportServerPort : Report server port is invalid > " + port);
			throw new Nelo2Exception("Report server port is invalid");
		}

		this.handle.reportPort = port;
		return true;
	}

	public int getReportServerPort() {
		return this.handle.reportPort;
	}

	public boolean setUserID(String userId) throws Nelo2Exception {
		if (userId == null || userId.length() == 0) {
			Log.e(TAG, "[Transport] setUserID : User id is invalid > " + userId);
			throw new Nelo2Exception("User id is invalid");
		}

		this.handle.userId = userId;
		return true;
	}

	public String getUserID() {
		return this.handle.userId;
	}

	/**
	 * Zero is accepted and only negatives throw; the value goes to handle.timeOut, which
	 * handleCheck also validates.
	 */
	public boolean setTimeout(int timeout) throws Nelo2Exception {
		if (timeout < 0) {
			Log.e(TAG, "[Transport] setTimeout : Timeout is invalid > " + timeout);
			throw new Nelo2Exception("Timeout is invalid");
		}

		this.handle.timeOut = timeout;
		return true;
	}

	public int getTimeout() {
		return this.handle.timeOut;
	}

	public NeloHandle getNeloHandle() {
		return this.handle;
	}

	/**
	 * Starts Nelo2GetLogcatInfo and blocks on get() until it finishes, so the calling thread waits
	 * for the whole logcat read. A null task result, an interruption or a failed task all leave
	 * "-".
	 */
	public String getLogcatInfo(String target) {
		String result = "-";
		try {
			result = new Nelo2GetLogcatInfo().execute(target).get();
			result = StringUtils.defaultIsNull(result, "-");
		} catch (InterruptedException e) {
			Log.w(TAG, "[getLogcatInfo] InterruptedException occur : " + e);
		} catch (ExecutionException e) {
			Log.w(TAG, "[getLogcatInfo] ExecutionException occur : " + e);
		}
		return result;
	}

	public class Nelo2GetLogcatInfo extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				if ( params == null || params.length != 1 ) {
					Log.e(TAG, "[Nelo2GetLogcatInfo] Nelo2GetLogcatInfo : parameter length is not 1 > " + params.length);
					return null;
				}

				String queueName = params[0];

				StringBuffer bf = new StringBuffer();
				// -d makes logcat dump and exit instead of streaming, so the readLine loop reaches
				// end of stream; threadtime format, every tag at debug level and above.
				String cmd = "logcat -b " + queueName + " -d -v threadtime *:D";
				Process process = Runtime.getRuntime().exec(cmd);
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

				String readLogcat = "";
				while (((readLogcat = bufferedReader.readLine()) != null)) {
					bf.append(readLogcat).append("\n");
				}
				bufferedReader.close();
				process.destroy();

				int size = bf.length();
				if (size > 0) {
					result = bf.toString();
				} else {
					Log.w(TAG, "[Nelo2GetLogcatInfo] Nelo2GetLogcatInfo : [" + queueName + "] read size :  " + size);
					result = "-";
				}

			} catch (IOException e) {
				Log.e(TAG, "[Nelo2GetLogcatInfo] Nelo2GetLogcatInfo : get logcat info failed IOException> " + e.toString() + " / " + e.getMessage());
				result = "-";
			} catch (Exception e) {
				Log.e(TAG, "[Nelo2GetLogcatInfo] Nelo2GetLogcatInfo : get logcat info failed IOException> " + e.toString() + " / " + e.getMessage());
				result = "-";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Unwraps the throwable held by BrokenInfo and delegates to the overload below.
	 */
	public boolean sendCrashReport(Nelo2LogLevel loglevel, String errorLocation, String errorComment, String message,
			byte[] fileData, String sessionID, BrokenInfo info) throws Nelo2Exception, IOException, ClassNotFoundException {

		return this.sendCrashReport(loglevel, errorLocation, errorComment, message, fileData, sessionID, info.getThrowable());
	}

	/**
	 * handleCheck throws before anything is built if the settings are invalid, and a null message
	 * becomes "CrashLog". A true result means the event was queued, not delivered.
	 */
	public boolean sendCrashReport(Nelo2LogLevel loglevel, String errorLocation,
			String errorComment, String message, byte[] fileData, String sessionID, Throwable throwable)
					throws Nelo2Exception, IOException, ClassNotFoundException {

		this.handleCheck();
		printDebugMessage("[Transport] sendCrashReport start");

		message = StringUtils.defaultIsNull(message, "CrashLog");
		
		NeloEvent event = this.getNeloEvent(message,
				loglevel.name(), errorComment, errorLocation, System.currentTimeMillis(), throwable);

		event.putSystemMessage("SymMethod", "proguard");
		event.putSystemMessage("CrashStyle", "android-java");
		// When sessionID is null the SessionID that getNeloEvent took from the handle stays in
		// place.
		if ( sessionID != null ) {
			event.putSystemMessage("SessionID", StringUtils.defaultIsNull(sessionID, "-"));
		}
		// Overrides the type getNeloEvent set from getLogType, so crash events are always typed
		// "CRASH".
		event.setLogType("CRASH");
	
		printDebugMessage("[Transport] sendCrashReport after set Logcat");

		NeloLog.getLogQueue().put(event);
		return true;
	}

	/**
	 * Requires a non-empty server and project name, a positive port and a non-negative handle
	 * timeout.
	 */
	private void handleCheck() throws Nelo2Exception {
		if (TextUtils.isEmpty(this.handle.reportServer)) {
			throw new Nelo2Exception("Report Server address is invalid");
		}
		if (this.handle.reportPort <= 0) {
			throw new Nelo2Exception("Report Server port is invalid");
		}

		if (TextUtils.isEmpty(this.handle.projectName)) {
			throw new Nelo2Exception("Application id is invalid");
		}
		if (this.handle.timeOut < 0) {
			throw new Nelo2Exception("Timeout is negative");
		}
	}

	/**
	 * The first character must be a letter or digit; later ones may also be '.'. "1.2.3" passes,
	 * ".1" fails on its first character, "1-2" fails at '-', and null or empty throws.
	 */
	private void versionStringCheck(String version) throws Nelo2Exception {
		if (TextUtils.isEmpty(version)) {
			throw new Nelo2Exception("Version string is invalid.");
		}

		if (!StringUtils.isAlNum(version.charAt(0))) {
			throw new Nelo2Exception("Version string is invalid.");
		}

		for (int i = 1; i < version.length(); ++i) {
			char c = version.charAt(i);
			if (c != '.' && !StringUtils.isAlNum(c)) {
				throw new Nelo2Exception("Version string is invalid.");
			}
		}
	}
	
	public boolean setLogType( String type ) throws Nelo2Exception {
		if ( (type == null) || (type.length() == 0) ) {
			throw new Nelo2Exception("Log Type  is invalid");
		}

		this.handle.logType = type;
		return true;
	}

	/**
	 * Falls back to a fixed default when the handle's source is null or empty; getLogType below
	 * does the same.
	 */
	public String getLogSource() {
		if (TextUtils.isEmpty(this.handle.logSource)) {
			return "logncrash-logSource";
		}
		return this.handle.logSource;
	}

	public boolean setLogSource( String source ) throws Nelo2Exception {
		if ( (source == null) || (source.length() == 0) ) {
			throw new Nelo2Exception("Log Source  is invalid");
		}

		this.handle.logSource = source;
		return true;
	}
	
	public String getLogType() {
		if (TextUtils.isEmpty(this.handle.logType)) {
			return "logncrash-logType";
		}
		return this.handle.logType;
	}

	/**
	 * Creates the map on first use; a repeated key overwrites and a null value is allowed. Entries
	 * are copied into every event built afterwards until removed or cleared.
	 */
	public boolean putCustomMessage(String key, String value ) throws Nelo2Exception {
		if ( TextUtils.isEmpty(key) ) {
			throw new Nelo2Exception("CustomMessage Key is invalid");
		}
		if ( handle.customMessage == null ) {
			handle.customMessage = new HashMap<String, String>();
		}

		handle.customMessage.put(key, value);
		
		return true;
	}

	public HashMap<String, String> getCustomMessage(){
		return handle.customMessage;
	}

	public void clearCustomMessage() {
		if ( (handle.customMessage != null) ) {
			handle.customMessage.clear();
		}
	}

	public void removeCustomMessageInternal(String key) {
		if ( (handle.customMessage != null) ) {
			handle.customMessage.remove(key);
		}
	}
	
	/**
	 * Fills common fields from the handle and system messages from the device, network and the
	 * carrier and country fields. With a throwable it adds encoded device data and optional logcat
	 * dumps. Custom messages are copied last. Throws if the handle or its context is null.
	 */
	public NeloEvent getNeloEvent(String body, String loglevel,
			String errorCode, String location, long sendTime, Throwable throwable) throws Nelo2Exception {
		if ( this.handle == null || this.handle.androidContext == null) {
			Log.e(TAG, "[Transport] getThriftNeloEvent : Nelo Handle / Context is null");
			throw new Nelo2Exception("[Init Error]", " Nelo Handle / Context is null");
		}

		NeloEvent event = new NeloEvent();
		event.setProjectName(this.handle.projectName);
		event.setProjectVersion(this.handle.projectVersion);
		event.setLogType(this.getLogType());
		event.setLogSource(this.getLogSource());
		event.putSystemMessage("logVersion", "v2");
		// The Unity entry is added only when UnityVersion is set and non-empty.
		if (UnityVersion != null && !UnityVersion.isEmpty()) {
			event.putSystemMessage("Unity", UnityVersion);
		}
		// get ip address
		String host = expiredMemoryCache.get("host");
		// Cache miss: look the address up from the context and store it for later events.
		if( host == null ) {
			host = NetworkUtil.getCurrentNetworkIPAddress(this.handle.androidContext);
			expiredMemoryCache.put("host", host);
		}

		event.setHost(host);
		event.setBody(body);
		event.setSendTime(sendTime);
		
		event.putSystemMessage("logLevel", loglevel);
		event.putSystemMessage("UserID", this.getUserID());
		event.putSystemMessage("SessionID", this.handle.sessionID);
		event.putSystemMessage("Platform", "Android " + Build.VERSION.RELEASE);
		event.putSystemMessage("SdkVersion", "android-sdk-2.6.4");
		event.putSystemMessage("DeviceModel", Build.MODEL);
		event.putSystemMessage("NetworkType", NetworkUtil.getCurrentNetwork(this.handle.androidContext));
		
		event.putSystemMessage("Carrier", getCarrier());
		event.putSystemMessage("CountryCode", getCountryCode());

		// Crash path. The device-information bytes are Base64-encoded without line breaks and the
		// log source becomes "CrashDump". If the charset is unsupported, DmpData is put as null.
		if (throwable != null) {
			String deviceInfoStr = null;

			try {
				byte[] deviceInfoBytes = DeviceInfo.getDeviceInformationString(this.getNeloHandle(), throwable);
				deviceInfoStr = new String(Base64.encode(deviceInfoBytes, Base64.NO_WRAP), charsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			event.putSystemMessage("DmpData", deviceInfoStr);
			event.setLogSource("CrashDump");
			if (this.enableLogcatMain) {
				event.putSystemMessage("LogcatMain", getLogcatInfo("main"));
			}
			if (this.enableLogcatRadio) {
				event.putSystemMessage("LogcatRadio", getLogcatInfo("radio"));
			}
			if (this.enableLogcatEvents) {
				event.putSystemMessage("LogcatEvents", getLogcatInfo("events"));
			}
		}

		if (this.handle.customMessage != null) {
			// Each custom key/value pair is copied into the event's custom messages.
			for (String key : this.handle.customMessage.keySet()) {
				String value = this.handle.customMessage.get(key);
				event.putCustomMessage(key, value);
			}
		}

		return event;
	}

	/**
	 * Returns the cause's toString when there is a cause, otherwise the throwable's own message,
	 * which may be null.
	 */
	private String getCause(Throwable throwable) {
		if (throwable.getCause() != null) {
			return throwable.getCause().toString();
		} else {
			return throwable.getMessage();
		}
	}

	/**
	 * Captures printStackTrace output, including any chained causes, as one string.
	 */
	public String getStackTrace(Throwable throwable) {
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		throwable.printStackTrace(printWriter);
		return result.toString();
	}

	public void setEnableLogcatMain(boolean enableLogcat) {
		this.enableLogcatMain = enableLogcat;
	}

	public void setEnableLogcatRadio(boolean enableLogcat) {
		this.enableLogcatRadio = enableLogcat;
	}

	public void setEnableLogcatEvents(boolean enableLogcat) {
		this.enableLogcatEvents = enableLogcat;
	}

	public boolean isRooted() {
		return isRooted;
	}

	public void setRooted(boolean isRooted) {
		this.isRooted = isRooted;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCountryCode(String country) {
		this.countryCode = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getLocale() {
		return locale;
	}
	
	private void printDebugMessage(String message) {
		if ( debug ) {
			Log.d(TAG,  message);
		}
	}
	
	/**
	 * Sends synchronously on the caller's thread, bypassing the event queue. An empty string logs
	 * the same error as a missing connector and sends nothing. Exceptions, including from a null
	 * jsonString, are logged, not thrown.
	 */
	public void sendNetworkInsight(String jsonString) {
		
		Nelo2Connector connector = null;
		
		try {
			connector = connectorFactory.getConnector();

			if (null == connector || jsonString.isEmpty() ) {
				Log.e(TAG, "[NeloHttpTransport] get connector failed : " + this.getNeloHandle().reportServer + ":" 
						 + this.getNeloHandle().reportPort);
			} else {
				connector.sendMessage(jsonString);
			}
		} catch (Exception e) {
			Log.e(TAG, "[NeloHttpTransport] connectorFactory connection Exception : " + e.toString());
		}

		// Runs after the try block, so a connector that was obtained is closed whether sending
		// succeeded or failed.
		if( null != connector ) {
			connector.close();
		}
	}
}
