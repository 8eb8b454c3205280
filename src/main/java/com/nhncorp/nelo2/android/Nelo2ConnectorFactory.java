/*
 * Lazily builds one connector for a host and caches it, reusing it while it reports open and
 * disposing a closed one before building a replacement. Only a host that parses as an http or
 * https URL gets an HttpsConnector; any other host leaves the cache empty and getConnector returns
 * null. The debug flag only controls whether Log.d output is written.
 */
package com.nhncorp.nelo2.android;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

public class Nelo2ConnectorFactory {

	private static final String TAG = "LOGNCRASH";
	
	private String host;
	private int port;
	private Charset charset;
	private int timeout;
	private String protocol;


	private Nelo2Connector connector = null;

	private boolean debug = false;

	public Nelo2ConnectorFactory(String host, int port, Charset charset, int timeout, String protocol) {

		this.host = host;
		this.port = port;
		this.charset = charset;
		this.timeout = timeout;
		this.protocol = protocol;
	}

	/**
	 * Synchronized so that concurrent callers share the same cached instance. A host without a
	 * scheme, such as "localhost", makes new URL throw, and the protocol becomes "", so the method
	 * returns null and callers must check for it.
	 */
	public synchronized Nelo2Connector getConnector() throws Exception {
		if (connector != null && connector.isOpen()) {
			printDebugConsole("[Nelo2ConnectorFactory] getConnector : connector is not null");
			return connector;
		}

		if (connector != null) {
			printDebugConsole("[Nelo2ConnectorFactory] getConnector : connector is null or closed > try to dispose");
			connector.dispose();
		}

		// Clearing the field here means an unsupported scheme leaves null behind instead of the
		// connector that was just disposed.
		connector = null;
		// make Nelo2Connector instance

		String protocol = null;
		try {
			URL httpsUrl = new URL(host);
			protocol = httpsUrl.getProtocol();
		} catch (MalformedURLException e) {
			protocol = "";
		}

		if ("http".equals(protocol) || "https".equals(protocol) ) {
			printDebugConsole("[Nelo2ConnectorFactory] getConnector : create HttpsConnector, " + protocol);
			connector = new HttpsConnector(host);
		} else {
			printDebugConsole("NO Connector: " + protocol);
		}
		
		return connector;
	}


	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Keeps the reference after disposing, so the next getConnector reuses it only if its isOpen()
	 * still reports true.
	 */
	public void dispose() {

		if (connector != null) {
			connector.dispose();
		}
	}

	private void printDebugConsole(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}
