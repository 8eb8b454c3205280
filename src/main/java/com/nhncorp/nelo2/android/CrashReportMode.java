package com.nhncorp.nelo2.android;

/**
 * mode for crash report
 * SLIENT - mode for slient send via crash report
 * DIALOG - mode for dialog send via crash report
 *
 */
public enum CrashReportMode {
	SLIENT,  /*slient send via crash report*/
	DIALOG,  /*dialog send via crash report*/
	/**
	 * No crash report is sent.
	 */
	NONE
}
