/*
 * Polls the database for pending messages and assigns each fetched batch to an idle send line held
 * by AlioMain, with no lock shared across clients. Each pass first checks block time. Outside
 * block time, every empty send line gets a fetch, the rows are marked, the batch is handed over,
 * and an optional dummy monitor message is inserted. Shutdown reconnects and returns messages
 * still on send lines to their fetch-initial status.
 */
package com.evladex.alioclient.worker;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.alioclient.log.AlioLogFactory;
import com.evladex.common.AlioUtil;
import com.evladex.common.exception.AuthException;
import com.evladex.common.exception.BizException;
import com.evladex.alioclient.db.AlioDBAccess;
import com.evladex.common.vo.BlockTimeVo;
import com.evladex.common.worker.Worker;
import com.evladex.alioclient.vo.DummyVo;
import com.evladex.alioclient.vo.MessageVo;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AlioFetch extends Worker {

	private List<MessageVo> messageList;
	private boolean useDummyMon;
	private DummyVo dummy;
	private AlioMain main;
	private BlockTimeVo blockTime;
	private int sendThreadCount;
	private long runDummyMonTime;
	/**
	 * Status values from configuration converted by toStatus. The fetch update and the shutdown
	 * restore pass them in opposite orders.
	 */
	private Object fetchInitStatus;
	private Object preSendStatus;
	
	public AlioFetch(AlioConfig config, AlioLogFactory logf, AlioMain main){
		super(config);
		this.log = logf.getFetchLog();
		this.main = main;
		this.messageList = new ArrayList<MessageVo>();
		this.useDummyMon = AlioUtil.toBoolean(config.getUseDummyMon());
		this.sendThreadCount = config.getSEND_THREAD_COUNT();
		
		if(this.useDummyMon){
			this.dummy = new DummyVo(config);
		}
		
		setName(config.getUDS_ID()+"-Fetch");
		fetchInitStatus = toStatus(config.getFETCH_INIT());
		preSendStatus = toStatus(config.getPRE_SEND_STATUS());
	}
	
	@Override
	public void run() {
		
		this.runDummyMonTime = AlioUtil.getTimeStamp();
		// Block state is local to run and passed through checkBlockTimeOption on each pass, so
		// enter and exit are each logged once per transition.
		boolean isEnterBlockTime = false;
		
		try {
			
			dbacs = new AlioDBAccess(config, log);
			dbacs.connect();
			dbacs.showQuery();

			if(AlioDefine.FILE_HANDLING_METHOD_DB == config.getFileHandlingMode()) {
				dbacs.selectDual(config.getATTACHMENTS_TABLE());
			}
			
			while(!Thread.currentThread().isInterrupted()){
				isEnterBlockTime = this.checkBlockTimeOption(isEnterBlockTime);
				
				if(!isEnterBlockTime){			
					// Dummy monitor inserts sit inside this branch, so they also pause during
					// block time.
					this.findIdleSendLineAndAssignMessages();
					
					if(useDummyMon){
						this.runDummyMonTime = this.insertDummyMessage(runDummyMonTime);
					}
					
					this.doSleep(config.getFETCH_SLEEP_SECONDS());
				}
				// inside block time the loop still waits a fetch interval between checks
				else this.doSleep(config.getFETCH_SLEEP_SECONDS());
			}
		} catch(AuthException e){
			log.error("Fetch AuthException.", e);
			this.doSleep(AlioDefine.AUTH_FAILED_SLEEP_TIME);
		} catch (SQLException e){
			log.error("Fetch SqlException", e);
			// Only a missing table leads to creating the message table, plus the attachments table
			// in DB mode. The thread then ends through finally without re-entering the loop.
			if(dbacs.notExistTable(e)){
				log.error("Not Exist a Message Table. TABLE ["+config.getMSG_TABLE()+"]");
				dbacs.createTable(config.getMSG_TABLE(), true);

				if(AlioDefine.FILE_HANDLING_METHOD_DB == config.getFileHandlingMode()) {
					log.error("Not Exist a Attachments Table. TABLE ["+config.getATTACHMENTS_TABLE()+"]");
					dbacs.createAttachmentsTable(config.getATTACHMENTS_TABLE(), true);
				}
			}
		} catch(Exception e){
			log.error("Fetch Exception.", e);
			this.doSleep(AlioDefine.EXEPTION_SLEEP_TIME);
		} finally {
			doEnd();
		}
	}
	
	@Override
	public void doShutDown() {
		
		if(dbacs != null){
			try {
				// Connects before restoring held messages. If the connect fails, the restore is
				// skipped and the failure is only logged.
				dbacs.connect();
				restoreFetchMessageToStandbyState();
			} catch (Exception e) {
				log.error("Failed To Database Connect For Restore. ", e);
			}
		}
		
		doEnd();
		
		log.info("Worker ["+this.getName()+"] ShutDown.");
	}
	
	private void findIdleSendLineAndAssignMessages() throws SQLException, BizException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException{
		
		for(int sendLine = 0; sendLine < this.sendThreadCount; sendLine++){
			if(main.getSendListSize(sendLine) == 0){
				messageList = dbacs.fetchSendMsgAL();
				if(!messageList.isEmpty()){
					int msgListSize = dbacs.updateFetchMsg(messageList, preSendStatus, fetchInitStatus);
					// The batch is assigned only when every fetched row was updated. Any mismatch
					// throws BizException, which leaves the loop through the generic handler.
					if(messageList.size() == msgListSize){
						main.setSendList(messageList, sendLine);	
					}else{
						throw new BizException("UpdateCount Not Match MessageListSize. UPDATECOUNT/SIZE ["+msgListSize+"/"+messageList.size()+"]");
					}
					
					// Assigning a batch restarts the dummy monitor interval.
					runDummyMonTime = AlioUtil.getTimeStamp();
					log.info("Assign Messages To SendLine. SENDLINE ["+sendLine+"] SIZE ["+msgListSize+"]");
				}
			}
		}
	}
	
	private boolean checkBlockTimeOption(boolean isEnterBlockTime){
		
		// Block time applies only when BLOCK_OPTION is D (in any case) and isBlockTime places the
		// current timestamp inside blockTime.
		if("D".equalsIgnoreCase(config.getBLOCK_OPTION())
				&& AlioUtil.isBlockTime(blockTime, AlioUtil.getTimeStamp())){
			if(!isEnterBlockTime){
				log.info("Enter The Block-Time. Block-Option ["+config.getBLOCK_OPTION()+"]");
				isEnterBlockTime = true;
			}
		}else{
			if(isEnterBlockTime){
				isEnterBlockTime = false;
				log.info("Exit The Block-Time. Block-Option ["+config.getBLOCK_OPTION()+"]");
			}
		}
		
		return isEnterBlockTime;
	}
	
	private long insertDummyMessage(long runDummyMonTime) throws SQLException{
		
		// A non-negative result from isWorkTurn marks a due turn and becomes the new base;
		// otherwise the old base is returned unchanged.
		long checkDummyMonTime = AlioUtil.isWorkTurn(runDummyMonTime, dummy.getDummyMonInterval());
		
		if(checkDummyMonTime >= 0){
			MessageVo message = dummy.create();
			dbacs.insertDummyMonMsg(message);
			runDummyMonTime = checkDummyMonTime;
		}
		
		return runDummyMonTime;
	}
	
	private void restoreFetchMessageToStandbyState(){
		
		// Each line holding messages is restored with the statuses swapped relative to fetching. A
		// SQL failure is logged for that line only.
		for(int sendLine = 0; sendLine < config.getSEND_THREAD_COUNT(); sendLine++){
			if(main.getSendListSize(sendLine) > 0){
				List<MessageVo> senLineList = main.getSendList(sendLine);
				if(senLineList != null){
					try {
						int updateCount = dbacs.updateFetchMsg(senLineList, fetchInitStatus, preSendStatus);
						log.info("SendLine-"+sendLine+" Update Fetch Messages To The Standby State. UPDATECOUNT ["+updateCount+"]");
					} catch (SQLException e) {
						log.error("SendLine-"+sendLine+" Failed To Update Fetch Messages To The Standby State. "+e.getMessage());
					}
				}
			}
		}
	}

	public BlockTimeVo getBlockTime() {
		return blockTime;
	}

	public void setBlockTime(BlockTimeVo blockTime) {
		this.blockTime = blockTime;
	}
}
