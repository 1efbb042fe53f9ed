/*
 * Holds one retry record made of three string identifiers, two long time values and an int count,
 * each with a plain getter and setter.
 */
package com.evladex.alioclient.vo;


public class RetryVo 	{

    private String		DEVICE;
    private String		CMID;
    private String		UMID;
    private long   		ATIME;
    private long    	LTIME;
    private int      	RCNT;
    
    
    
	/**
	 * The three string getters return an empty string instead of null, whereas toString leaves out
	 * a null string field entirely.
	 */
	public String getDEVICE() {
		return DEVICE != null ? DEVICE : "";
	}

	public void setDEVICE(String dEVICE) {
		DEVICE = dEVICE;
	}

	public String getCMID() {
		return CMID != null ? CMID : "";
	}
    
    public void setCMID(String cMID) {
		CMID = cMID;
	}

	public String getUMID() {
    	return UMID != null ? UMID : "";
    }
    
    public void setUMID(String umid) {
    	UMID	= umid;
    }

	public long getATIME() {
		return ATIME;
	}

	public void setATIME(long aTIME) {
		ATIME = aTIME;
	}

	public long getLTIME() {
		return LTIME;
	}

	public void setLTIME(long lTIME) {
		LTIME = lTIME;
	}

	public int getRCNT() {
		return RCNT;
	}

	public void setRCNT(int rCNT) {
		RCNT = rCNT;
	}

	@Override
	public String toString() {
		// Numeric fields are always printed, showing zero when they were never set.
		return "RetryVO ["
				+ (DEVICE != null ? "DEVICE=" + DEVICE + ", " : "") + (CMID != null ? "CMID=" + CMID + ", " : "")
				+ (UMID != null ? "UMID=" + UMID + ", " : "") + "ATIME=" + ATIME + ", LTIME="
				+ LTIME + ", RCNT=" + RCNT + "]";
	}
    
    
	
    
    
}
