/*
 * Holds one delivery report as mostly string fields, plus a failure count and a broadcast flag,
 * with Lombok generating accessors, equals/hashCode and an all-args constructor. toString builds a
 * one-line bracketed summary: common ids and result first, then extra fields chosen by the device
 * type. For AT, FT and RCS reports, resendReport is appended when the retry flag marks a resend.
 */
package com.evladex.common.vo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ReportVo implements Serializable {

	private static final long serialVersionUID = 2120221847501088338L;
	
	private String device;
	private String cmsgid;
	private String msgid;
	private String phone;
	private String toname;
	private String unixtime;
	private String pages;
	private String result;
	private String usetime;
	private String snresult;
	private String wapinfo;
	private String resendflag;
	private String teltime;
	private String telres;
	private String retryflag;
	private String kaoResult;
	private String kaoTime;
	private String rcsResult;
	private String rcsTime;
	private int updateFailCount;
	private String lineInfo;
	
	private String media;
	private String broadcastCmsgid;
	private boolean isbroadcast;
	
	@Override
	public String toString(){
		StringBuilder report = null; 
		// device is dereferenced with no null check, so a null device makes toString throw
		// NullPointerException; the branch tests below ignore case.
		report = new StringBuilder().append( " DEVICE [" ).append( device.toUpperCase() ).append( "]" );
		// The BCMSGID entry is printed only when a broadcast id is set.
		if(broadcastCmsgid != null) {
			report.append( " BCMSGID [" ).append( broadcastCmsgid ).append( "]" );			
		}
		
		report.append( " CMSGID [" ).append( cmsgid ).append( "]" )
			.append( " MSGID [" ).append( msgid ).append( "]" )
			.append( " RESULT [" ).append( result ).append( "]" );
		
		// A device matching none of these branches gets only the common entries.
		if( device.equalsIgnoreCase("SMS") || device.equalsIgnoreCase("MMS") ){
			report.append( " TELCO [" ).append( wapinfo ).append( "]" );
		} else if( device.equalsIgnoreCase("FAX") ){
			report.append( " PAGES [" ).append( pages ).append( "]" );
		} else if( device.equalsIgnoreCase("PHONE") ){
			report.append( " USETIME [" ).append( usetime ).append( "]" )
			  .append( " SNRESULT [" ).append( snresult ).append( "]" );
		} else if (device.equalsIgnoreCase("AT") || device.equalsIgnoreCase("FT")) {
			report.append( " REPART [" ).append( retryflag ).append( "]" )
			.append( " REDEVICE [" ).append( resendflag ).append( "]" );
			// Resend results are added only when retryflag equals "S", ignoring case; for example,
			// resendflag "KS" yields " RERESULT [kaoResult] RERESULT2 [telres]".
			if("S".equalsIgnoreCase(retryflag)) {
				report.append(resendReport());
			}
		} else if (device.equalsIgnoreCase("RCS")) {
			report.append( " TELCO [" ).append( wapinfo ).append( "]" );
			report.append( " REPART [" ).append( retryflag ).append( "]" )
			.append( " REDEVICE [" ).append( resendflag ).append( "]" );
			if("S".equalsIgnoreCase(retryflag)) {
				report.append(resendReport());
			}
		}
		
		return report.toString();
	}
	
	// One RERESULT entry per resend device flag; entries after the first are numbered from 2
	private String resendReport() {
		StringBuilder resendString = new StringBuilder();
		String resendCnt = "";
		
		char[] c = resendflag.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The number follows the character position, so an unmatched character still uses up a
			// number: "XK" gives only " RERESULT2 [kaoResult]".
			if(i > 0) resendCnt = String.valueOf(i+1);
			
			// Matching is case-sensitive, so lowercase flag letters produce no entry.
			switch (c[i]) {
				case 'B':
				case 'K':
				case 'W':
				case 'I':
					resendString.append(" RERESULT").append(resendCnt).append(" [").append(kaoResult).append("]");
					break;
				case 'S':
				case 'M':
					resendString.append(" RERESULT").append(resendCnt).append(" [").append(telres).append("]");
					break;
				case 'R':
					resendString.append(" RERESULT").append(resendCnt).append(" [").append(rcsResult).append("]");
					break;
			}
		}
		return resendString.toString();
	}
	
}
