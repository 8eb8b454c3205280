/*
 * Sends events to a Thrift event server over a framed binary-protocol socket and lets the
 * connection outlive a close request for a short time. The constructor opens the socket at once
 * and sets up a daemon timer. sendMessage makes an acknowledged append and disposes the connection
 * if the call throws. close() only schedules disposal after waitClosedTime, and isOpen() cancels
 * that pending disposal, so a caller that comes back within the window reuses the same socket.
 * dispose() closes the transport, marks the connector invalid and cancels the timer.
 */
package com.nhncorp.nelo2.android;

import com.nhncorp.nelo2.thrift.EventStatus;
import com.nhncorp.nelo2.thrift.ThriftNeloEvent;
import com.nhncorp.nelo2.thrift.ThriftNeloEventServer;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

public class ThriftConnector {

    TTransport transport = null;
    TBinaryProtocol thriftProtocol = null;
    ThriftNeloEventServer.Client thriftClient = null;
    
    private AtomicBoolean closed= new AtomicBoolean(false);
    
    private AtomicBoolean dispose= new AtomicBoolean(false);
    
    private Timer timer= null;
    
    private TimerTask closer= null;
    
    private boolean debug= false;
    
    private long waitClosedTime= 2 * 1000L;
	
	public ThriftConnector(String host, int port, Charset charset,
			long timeout) throws Exception {
		this(host,port,charset,timeout,"tcp",false);
	}
	
	public ThriftConnector(String host, int port, Charset charset,
			long timeout, String protocol ,boolean debug) throws Exception {
		this.debug= debug;
		// The timeout is used as the socket timeout in milliseconds, narrowed to int.
		transport = new TFramedTransport(new TSocket(host, port, (int) timeout));
        thriftProtocol = new TBinaryProtocol(transport);
        thriftClient = new ThriftNeloEventServer.Client(thriftProtocol);
        // The socket opens here, so an unreachable host makes the constructor throw.
        transport.open();
        
        // The close delay is at least 2 seconds or three times the timeout, whichever is larger; a
        // timeout of 1000 gives 3000 ms, while 500 keeps 2000.
        if(waitClosedTime < timeout * 3) waitClosedTime= timeout * 3;
        // The timer is a daemon, so a pending close does not keep the JVM running.
        timer= new Timer(true);
	}
	
	public void sendMessage(final ThriftNeloEvent evt) throws Exception {
		System.out.println("send log");
        try {
            // A failure disposes the connection, so the factory opens a new one, and is rethrown
            // so the caller knows the event was not delivered.
            EventStatus returnValue = thriftClient.ackedAppend(evt);

            if (returnValue == EventStatus.OK) {
            	System.out.println("[NELO] send succeed.. \r\n" + evt);
            }
            else {
            	System.out.println("[NELO] send failed..  returnValue :  "+ returnValue.toString()+"\r\n thriftClient : "+thriftClient.toString()+"\r\n" + evt);
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
        	System.out.println("[NELO] send failed..  Error : "+ e.getMessage() +"\r\n" + evt);
        	dispose();
        	throw e;
        }
	}

	/**
	 * Only a dispose makes this false; a pending close does not.
	 */
	public boolean isValid() {
		if(dispose.get())
			return false;
		return true;
	}
	
	public synchronized void dispose() {
		transport.close();
		this.dispose.set(true);
		timer.cancel();
	}
	
	public synchronized boolean isOpen() {
		// getAndSet clears the flag and cancels the task, and the task rechecks the flag under the
		// same lock, so a reused connector is never disposed by a stale close.
		if(this.closed.getAndSet(false)) {
			this.closer.cancel();
		}
		
		if(!isValid()) return false;
		return true;
	}
	
	public synchronized void close() {
		// A repeated close while one is pending returns early, so the first deadline stands.
		if(!this.closed.compareAndSet(false, true))
			return; 
		
		closer= new TimerTask() {
			public void run() {
				try {
					// Checked again at run time under the connector's lock, since isOpen may have
					// cleared the flag after scheduling.
					synchronized (ThriftConnector.this) {
						if(closed.get())
							dispose();
					}
				} catch(Exception ignore) {
					System.out.println(ignore.getMessage());
				}
			}
		};
		// dispose once waitClosedTime has passed unless reopened meanwhile
		this.timer.schedule(closer, new Date(System.currentTimeMillis()+waitClosedTime));
	}
	
}
