/*
 * Checked exception that carries a second, separately settable error text alongside the standard
 * message and cause; which constructor is used decides whether that text is set.
 */
package com.nhncorp.nelo2.android.exception;

public class Nelo2Exception extends Exception {
	
	private static final long serialVersionUID = -3171716082814253521L;
	
	String nelo2ErrorMessage;

	/**
	 * The first argument becomes the extra error text and the second the standard message.
	 */
	public Nelo2Exception(String nelo2ErrorMessage, String errorMessage) {
    	
        super(errorMessage);
        this.nelo2ErrorMessage = nelo2ErrorMessage;        
    }

    /**
     * Leaves the extra text null until setNelo2ErrorMessage is called.
     */
    public Nelo2Exception(String detailMessage) {
    	
        super(detailMessage);
    }

    public Nelo2Exception(Throwable throwable) {
    	
        super(throwable);
    }

    public Nelo2Exception(String detailMessage, Throwable throwable) {
    	
        super(detailMessage, throwable);
        
        this.nelo2ErrorMessage = detailMessage;
    }
    
    public String getNelo2ErrorMessage() {
    	
    	return nelo2ErrorMessage;
    }
    
    public void setNelo2ErrorMessage(String nelo2ErrorMessage) {
    	
    	this.nelo2ErrorMessage = nelo2ErrorMessage;
    }
}
