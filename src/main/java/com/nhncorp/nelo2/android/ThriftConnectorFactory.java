/*
 * Caches one ThriftConnector and hands it out while it is still usable, otherwise builds a new one
 * from the stored settings. Because isOpen() cancels a pending delayed close, asking again soon
 * after close() keeps the same socket.
 */
package com.nhncorp.nelo2.android;

import java.nio.charset.Charset;

public class ThriftConnectorFactory {
	
	private String host;
	
	private int port;
	
	private Charset charset;
	
	private long timeout;
	
	private String protocol;
	
	private ThriftConnector connector= null;
	
	private boolean debug= false;

	public ThriftConnectorFactory(String host, int port, Charset charset,
			long timeout, String protocol) {
		this.host= host;
		this.port= port;
		this.charset= charset;
		this.timeout= timeout;
		this.protocol= protocol;
	}
	
	public synchronized ThriftConnector getConnector() throws Exception {
		// isOpen() both checks validity and revives a connector with a pending close.
		if(connector != null && connector.isOpen()) {
			return connector;
		}
		
		// The debug value in effect now is fixed into the new connector; later setDebug calls do
		// not reach it.
		connector= new ThriftConnector(host, port, charset, timeout,protocol,debug);
		return connector;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	public void dispose() {
		// A pending close is cancelled by isOpen() before the immediate dispose.
		if(connector != null && connector.isOpen())
			connector.dispose();
	}
}
