package com.nhncorp.nelo2.android;

/**
 * interface for send android sdk's message
 *
 */
public interface Nelo2Connector {
	/**
	 * sendMessage
	 * @param message
	 * @throws Exception
	 */

	public void sendMessage(String message) throws Exception;

	/**
	 * @return whether the connector can be used
	 */
	public boolean isValid();

	/**
	 * Releases the connector's resources.
	 */
	public void dispose();

	/**
	 * @return whether the connector is open
	 */
	public boolean isOpen();

	/**
	 * May release resources later rather than immediately.
	 */
	public void close();
}
