/*
 * Resolves each setting in three steps: a value set on this object, else the wrapped NeloConf,
 * else a built-in default. Object and Boolean settings count as set when non-null. serverPort and
 * the dialog resource ids count as set only when greater than zero, so setServerPort(0) falls
 * through to the wrapped value. sendMode has no setter, so it always comes from the wrapped
 * configuration or the default ALL. toString reports values resolved through the accessors, not
 * the raw fields.
 */
package com.nhncorp.nelo2.android;

import com.nhncorp.nelo2.annotation.NeloConf;

import java.lang.annotation.Annotation;

/**
 * define for nelo2-android-sdk and nelo2 activity
 *
 */
public class Nelo2Configuration implements NeloConf {
	/**
	 * Wrapped configuration used for any setting not set here. It may be null, in which case the
	 * built-in defaults apply.
	 */
	private NeloConf neloConf;

	private String collectorUrl = null;
	private int serverPort = -1;
	private String projectName = null;
	private String projectVersion = null;
	private String logType = null;
	private String logSource = null;
	private CrashReportMode mode = null;
	private NeloSendMode sendMode = null;
	/**
	 * Boolean wrappers let null mean "not set", so an explicit false set here still overrides a
	 * true from the wrapped configuration.
	 */
	private Boolean enableSendLogCatMain;
	private Boolean enableSendLogCatRadio;
	private Boolean enableSendLogCatEvents;
	private Boolean debug;
	private Boolean sendInitLog;

	/**
	 * 0 means not set, because the accessors only accept ids greater than zero.
	 */
	int resDialogIcon = 0;
	int resDialogTitle = 0;
	int resDialogText = 0;

	public Nelo2Configuration(NeloConf neloConf) {
		this.neloConf = neloConf;
	}

	@Override
	public String collectorUrl() {
		if (collectorUrl != null) {
			return collectorUrl;
		}

		if (neloConf != null) {
			return neloConf.collectorUrl();
		}

		return "log-collector.example";
	}
	@Override
	public int serverPort() {
		// A port of 0 or -1 is treated as unset. For example, setServerPort(0) with no wrapped
		// configuration returns 10006.
		if (serverPort > 0) {
			return serverPort;
		}

		if (neloConf != null) {
			return neloConf.serverPort();
		}

		return 10006;
	}
	@Override
	public String projectName() {
		if (projectName != null) {
			return projectName;
		}

		if (neloConf != null) {
			return neloConf.projectName();
		}

		return "__app_key__";
	}
	@Override
	public String projectVersion() {
		if (projectVersion != null) {
			return projectVersion;
		}

		if (neloConf != null) {
			return neloConf.projectVersion();
		}

		return "1.0.0";
	}
	@Override
	public String logType() {
		if (logType != null) {
			return logType;
		}

		if (neloConf != null) {
			return neloConf.logType();
		}

		return "logncrash-logType";
	}
	@Override
	public String logSource() {
		if (logSource != null) {
			return logSource;
		}

		if (neloConf != null) {
			return neloConf.logSource();
		}

		return "logncrash-logSource";
	}
	@Override
	public CrashReportMode mode() {
		if (mode != null) {
			return mode;
		}

		if (neloConf != null) {
			return neloConf.mode();
		}

		return CrashReportMode.SLIENT;
	}

	@Override
	public NeloSendMode sendMode() {
		if (sendMode != null) {
			return sendMode;
		}

		if (neloConf != null) {
			return neloConf.sendMode();
		}

		return NeloSendMode.ALL;
	}

	/**
	 * @return dialog's icon resource
	 */
	@Override
	public int resDialogIcon() {
		// A zero or negative id defers to the wrapped configuration, then to the platform alert
		// icon.
		if (resDialogIcon > 0) {
			return resDialogIcon;
		}

		if (neloConf != null) {
			return neloConf.resDialogIcon();
		}

		return android.R.drawable.ic_dialog_alert;
	}

	/**
	 * @return dialog's text resource
	 */
	@Override
	public int resDialogText() {
		if (resDialogText > 0) {
			return resDialogText;
		}

		if (neloConf != null) {
			return neloConf.resDialogText();
		}

		// With no override and no wrapped configuration, the text and title resources resolve to
		// 0, which Android never assigns as a resource id.
		return 0;
	}

	/**
	 * @return dialog's title resource
	 */
	@Override
	public int resDialogTitle() {
		if (resDialogTitle > 0) {
			return resDialogTitle;
		}

		if (neloConf != null) {
			return neloConf.resDialogTitle();
		}

		return 0;
	}
	@Override
	public boolean enableSendLogCatMain() {
		if (enableSendLogCatMain != null) {
			return enableSendLogCatMain.booleanValue();
		}

		if (neloConf != null) {
			return neloConf.enableSendLogCatMain();
		}

		return false;
	}
	@Override
	public boolean enableSendLogCatRadio() {
		if (enableSendLogCatRadio != null) {
			return enableSendLogCatRadio.booleanValue();
		}

		if (neloConf != null) {
			return neloConf.enableSendLogCatRadio();
		}

		return false;
	}
	@Override
	public boolean enableSendLogCatEvents() {
		if (enableSendLogCatEvents != null) {
			return enableSendLogCatEvents.booleanValue();
		}

		if (neloConf != null) {
			return neloConf.enableSendLogCatEvents();
		}

		return false;
	}
	@Override
	public boolean debug() {
		if (debug != null) {
			return debug.booleanValue();
		}

		if (neloConf != null) {
			return neloConf.debug();
		}

		return false;
	}
	@Override
	public boolean sendInitLog() {
		if (sendInitLog != null) {
			return sendInitLog.booleanValue();
		}

		if (neloConf != null) {
			return neloConf.sendInitLog();
		}

		return true;
	}

	public void setCollectorUrl(String collectorUrl) {
		this.collectorUrl = collectorUrl;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setProjectVersion(String projectVersion) {
		this.projectVersion = projectVersion;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public void setLogSource(String logSource) {
		this.logSource = logSource;
	}

	public void setMode(CrashReportMode mode) {
		this.mode = mode;
	}

	/**
	 * Autoboxing stores a non-null Boolean, so once this is called the wrapped configuration's
	 * value is no longer consulted.
	 */
	public void setEnableSendLogCatMain(boolean enableSendLogCatMain) {
		this.enableSendLogCatMain = enableSendLogCatMain;
	}

	public void setEnableSendLogCatRadio(boolean enableSendLogCatRadio) {
		this.enableSendLogCatRadio = enableSendLogCatRadio;
	}

	public void setEnableSendLogCatEvents(boolean enableSendLogCatEvents) {
		this.enableSendLogCatEvents = enableSendLogCatEvents;
	}

	public void setResDialogIcon(int resDialogIcon) {
		this.resDialogIcon = resDialogIcon;
	}

	public void setResDialogTitle(int resDialogTitle) {
		this.resDialogTitle = resDialogTitle;
	}

	public void setResDialogText(int resDialogText) {
		this.resDialogText = resDialogText;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setSendInitLog(boolean sendInitLog) {
		this.sendInitLog = sendInitLog;
	}

	@Override
	public Class<? extends Annotation> annotationType() {
		// Returns null, so code that reads this instance through the Annotation interface gets no
		// annotation type.
		return null;
	}

	@Override
	public String toString() {
		// Each value is read through its accessor, so defaults and wrapped values are printed
		// rather than nulls.
		final StringBuilder sb = new StringBuilder("Nelo2Configuration{");
		sb.append("\ncollectorUrl='").append(collectorUrl()).append('\'');
		sb.append(", serverPort=").append(serverPort());
		sb.append(", projectName='").append(projectName()).append('\'');
		sb.append(", projectVersion='").append(projectVersion()).append('\'');
		sb.append(", logType='").append(logType()).append('\'');
		sb.append(", logSource='").append(logSource()).append('\'');
		sb.append(", mode=").append(mode());
		sb.append(", sendMode=").append(sendMode());
		sb.append(", resDialogIcon=").append(resDialogIcon());
		sb.append(", resDialogText=").append(resDialogText());
		sb.append(", resDialogTitle=").append(resDialogTitle());
		sb.append(", enableSendLogCatMain=").append(enableSendLogCatMain());
		sb.append(", enableSendLogCatEvents=").append(enableSendLogCatEvents());
		sb.append(", enableSendLogCatRadio=").append(enableSendLogCatRadio());
		sb.append(", debug=").append(debug());
		sb.append(", sendInitLog=").append(sendInitLog());
		sb.append("\n}");
		return sb.toString();
	}

}
