/*
 * Runtime-retained, inherited annotation placed on a type to supply configuration: collector
 * address and port, project name and version, log type and source, crash report and send modes,
 * dialog resources, logcat buffer switches and debug flags. RUNTIME retention lets reflection read
 * it, and @Inherited lets it be read from a subclass of the annotated class.
 */
package com.nhncorp.nelo2.annotation;

import com.nhncorp.nelo2.android.CrashReportMode;
import com.nhncorp.nelo2.android.NeloSendMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface NeloConf {
	
	public String collectorUrl() default "log-collector.example";

	public int serverPort() default 10006;
	
	public String projectName() default "__app_key__";
	
	public String projectVersion() default "1.0.0";
	
	public String logType() default "logncrash-logType";
	
	public String logSource() default "logncrash-logSource";
	
	public CrashReportMode mode() default CrashReportMode.SLIENT;
	
	public NeloSendMode sendMode() default NeloSendMode.ALL;
	
	public int resDialogIcon() default android.R.drawable.ic_dialog_alert;

	// 0 is not a valid Android resource ID, so these defaults name no text or title.
	public int resDialogText() default 0;
	
	public int resDialogTitle() default 0;

    public boolean enableSendLogCatMain() default false;

    public boolean enableSendLogCatRadio() default false;

    public boolean enableSendLogCatEvents() default false;
	
	public boolean debug() default false;
	
	public boolean sendInitLog() default false;
	
}
