/*
 * Repeatedly selects messages for resending and inserts each one back as a client-resend entry,
 * sleeping REORDER_SLEEP_SECONDS between passes. Any exception ends the loop: the thread sleeps
 * for the failure delay and finishes through doEnd.
 */
package com.evladex.alioclient.worker;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.alioclient.log.AlioLogFactory;
import com.evladex.common.exception.AuthException;
import com.evladex.alioclient.db.AlioDBAccess;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.worker.Worker;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AlioReOrder extends Worker {

	public AlioReOrder(AlioConfig config, AlioLogFactory logf, AlioMain main){
		super(config);
		this.log = logf.getReorderLog();
		setName(config.getUDS_ID()+"-ReOrder");
	}
	
	@Override
	public void run() {

		try {
			
			// The connection is opened once. If it fails, the loop is skipped and control goes
			// straight to the handlers below.
			dbacs = new AlioDBAccess(config, log);
			dbacs.connect();
			
			while(!Thread.currentThread().isInterrupted()){
				this.insertMessageForClientResend();
				this.doSleep(config.getREORDER_SLEEP_SECONDS());
			}
		} catch(AuthException e){
			log.error("ReOrder AuthException.", e);
			this.doSleep(AlioDefine.AUTH_FAILED_SLEEP_TIME);
		} catch(Exception e){
			log.error("ReOrder Exception.", e);
			this.doSleep(AlioDefine.EXEPTION_SLEEP_TIME);
		} finally {
			doEnd();
		}
	}

	
	private void insertMessageForClientResend() 
			throws SQLException, InvalidKeyException, NoSuchAlgorithmException, 
			NoSuchPaddingException, InvalidAlgorithmParameterException, 
			UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException{
		
		MessageVo message = null;
		List<MessageVo> messages = dbacs.selectMessageForReSending();
		
		// Messages are inserted one at a time. An exception on any row stops the pass, leaves the
		// rest uninserted and ends run.
		for(int i = 0; i < messages.size(); i++){
			message = messages.get(i);
			dbacs.InsertMessageForClientResend(message);
		}
		
	}
}
