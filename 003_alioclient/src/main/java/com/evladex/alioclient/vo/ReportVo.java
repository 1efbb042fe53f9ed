/*
 * Carries the fields of one delivery report and renders them as a single log line of bracketed KEY
 * [value] pairs. The Lombok annotations supply the all-fields constructor, accessors, equals and
 * hashCode. toString is written by hand so that only the fields relevant to the report's device
 * type are printed.
 */
package com.evladex.alioclient.vo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor
@Data
public class ReportVo implements Serializable
{
	private static final long serialVersionUID = 2120221847501088338L;
		@Getter@Setter
	    private String  	device;
		@Getter@Setter
	    private String  	cmsgid;
		@Getter@Setter
	    private String  	msgid;
		@Getter@Setter
	    private String  	phone;
		@Getter@Setter
	    private String  	toname;
		@Getter@Setter
	    private String 	unixtime;
		@Getter@Setter
	    private String  	pages;
		@Getter@Setter
	    private String  	result;
		@Getter@Setter
	    private String  	usetime;
		@Getter@Setter
	    private String  	snresult;
		@Getter@Setter
	    private String  	wapinfo;
		@Getter@Setter
	    private String  	resendflag;
		@Getter@Setter
	    private String 	teltime;
		@Getter@Setter
	    private String  	telres;
		@Getter@Setter
	    private String  	retryflag;
		/**
		 * Not part of the rendered line, because toString never reads it.
		 */
		@Getter@Setter
	    private int 		updateFailCount;
		
		public String toString()
		{
			 
			
			StringBuilder buf = null;
			
			// Device must be non-null, since toUpperCase and the equalsIgnoreCase checks below are
			// called on it.
			buf = new StringBuilder()
					.append(" DEVICE [").append(device.toUpperCase()).append("]")
					.append(" CMSGID [").append(cmsgid).append("]")
					.append(" MSGID [").append(msgid).append("]")
					.append(" RESULT [").append(result).append("]");
					
					
			
			// Device matching ignores case, and a device outside the listed ones gets only the
			// four common fields.
			if(device.equalsIgnoreCase("SMS") || device.equalsIgnoreCase("MMS")) {
				buf.append(" TELCO [").append(wapinfo).append("]");
				
			} else if(device.equalsIgnoreCase("FAX")) {
				buf.append(" PAGES [").append(pages).append("]");
				
			} else if(device.equalsIgnoreCase("PHONE")) {
				buf.append(" USETIME [").append(usetime).append("]")
					.append(" SNRESULT [").append(snresult).append("]");
				
			} else if(device.equalsIgnoreCase("AT") || device.equalsIgnoreCase("FT")) {
				buf.append(" REPART [").append(retryflag).append("]")
					.append(" REDEVICE [").append(resendflag).append("]");
				
				// resend result is only shown when a resend actually took place
				if(("S".equalsIgnoreCase(retryflag) && "S".equalsIgnoreCase(resendflag)) 
						|| "C".equalsIgnoreCase(resendflag)) {
					buf.append(" RERESULT [").append(telres).append("]");
				}

			}
			
			return buf.toString();
		}
}
