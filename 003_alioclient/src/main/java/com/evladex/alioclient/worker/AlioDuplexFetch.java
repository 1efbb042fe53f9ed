/*
 * Moves pending messages from the database onto idle send lines, but only while this client holds
 * the shared database lock kept under DUPLEX_KEY. Each loop pass checks four things in order: the
 * fetch flag on AlioMain, whether any send line is idle, whether block time is on, and whether the
 * lock can be claimed. When all pass, it fetches and marks rows, hands each batch to AlioMain, and
 * unlocks. Every pass also writes this thread's timestamp into the status map shared through
 * AlioMain and, if enabled, inserts a periodic dummy monitor message. On shutdown, messages still
 * held on send lines are put back to their fetch-initial status.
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
import com.evladex.common.vo.ClientStatusInfoVo;
import com.evladex.common.worker.Worker;
import com.evladex.alioclient.vo.DummyVo;
import com.evladex.alioclient.vo.MessageVo;

import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.joda.time.DateTime;

public class AlioDuplexFetch extends Worker {

	private List<MessageVo> messageList;
	private boolean useDummyMon;
	private DummyVo dummy;
	private AlioMain main;
	private BlockTimeVo blockTime;
	private int sendThreadCount;
	/**
	 * Base time for the dummy monitor interval. It is reset whenever a batch is assigned, so the
	 * interval counts from the last assigned traffic.
	 */
	private long runDummyMonTime;
	/**
	 * Status values from configuration, converted once by toStatus. The fetch update and the
	 * shutdown restore pass them in opposite orders.
	 */
	private Object fetchInitStatus;
	private Object preSendStatus;
	/**
	 * Heartbeat map obtained from AlioMain. The entry under this thread's name is rewritten with
	 * the current time on every loop pass.
	 */
	private ConcurrentHashMap<String, DateTime> threadStatusMap;
	private String threadName;
	/**
	 * Remembers the result of the last block-time check, so entering and leaving block time are
	 * each logged once per transition rather than on every pass.
	 */
	private boolean isEnterBlockTime;
	private String uuid;
	
	public AlioDuplexFetch(AlioConfig config, AlioLogFactory logf, AlioMain main){
		
		super(config);
		this.log = logf.getFetchLog();
		this.main = main;
		this.messageList = new ArrayList<MessageVo>();
		this.useDummyMon = AlioUtil.toBoolean(config.getUseDummyMon());
		this.sendThreadCount = config.getSEND_THREAD_COUNT();
		
		if(this.useDummyMon){
			this.dummy = new DummyVo(config);
		}
		
		setName(config.getUDS_ID()+"-DuplexFetch");
		threadName = this.getName();
		threadStatusMap = main.getThreadStatusMap();
		fetchInitStatus = toStatus(config.getFETCH_INIT());
		preSendStatus = toStatus(config.getPRE_SEND_STATUS());
		
		// Seeds the heartbeat only when no entry exists under this name, so an earlier timestamp
		// already in the map is kept.
		if(threadStatusMap.get(threadName) == null){
			threadStatusMap.put(threadName, new DateTime());
		}
		
		uuid = main.getUuid();
		
		log.info("BIZCLIENT UUID [ "+uuid+" ]");
	}

	@Override
	public void doShutDown() {
		
		// The connection is dropped and reopened before restoring, so the restore does not depend
		// on the state the loop left the old connection in.
		if(dbacs != null){
			try {
				dbacs.disconnect();
				dbacs.connect();
				restoreFetchMessageToStandbyState();
			} catch (Exception e) {
				log.error("Failed To Database Connect For Restore. ", e);
			}
		}
		
		doEnd();
		
		log.info("Worker ["+this.getName()+"] ShutDown.");
	}
	
	@Override
	public void run() {
		
		// The dummy interval first counts from thread start.
		this.runDummyMonTime = AlioUtil.getTimeStamp();
		isEnterBlockTime = false;
		
		try {
			
			dbacs = new AlioDBAccess(config, log);
			dbacs.connect();
			dbacs.showQuery();

			// In DB file-handling mode the attachments table is queried before the loop, so a
			// failure on that table is raised before any fetching starts.
			if(AlioDefine.FILE_HANDLING_METHOD_DB == config.getFileHandlingMode()) {
				dbacs.selectDual(config.getATTACHMENTS_TABLE());
			}

			while(!Thread.currentThread().isInterrupted()){
				
				// The conditions short-circuit left to right. The UUID claim in isUpdateUUID is
				// tried only when fetching is enabled, at least one send line is idle and the
				// block time is not on, so a claim is always followed by the unlock below.
				if(main.isFetchFlag()
						&& sendIsIdle()
						&& isNotBlockTime()
						&& isUpdateUUID()){	// UUID Update
					this.findIdleSendLineAndAssignMessages();
					dbacs.unlock(uuid, AlioDefine.DUPLEX_KEY);
				}else{
					log.debug("Not Working...");
				}
				
				// Runs whether or not fetching happened in this pass, so dummy monitor messages
				// are still inserted while the key is claimed by another uuid.
				if(useDummyMon){
					this.runDummyMonTime = this.insertDummyMessage(runDummyMonTime);
				}
				
				threadStatusMap.put(threadName, new DateTime());
				
				this.doSleep(config.getFETCH_SLEEP_SECONDS());
			}
		} catch(AuthException e){
			log.error("Fetch AuthException.", e);
			this.doSleep(AlioDefine.AUTH_FAILED_SLEEP_TIME);
		} catch (SQLException e){
			log.error("Fetch SqlException", e);
			if(dbacs != null){
				// Only a missing-table error leads to table creation. The loop is not re-entered
				// afterwards, so the thread still ends through finally.
				if(dbacs.notExistTable(e)){
					log.error("Not Exist a Message Table. TABLE ["+config.getMSG_TABLE()+"]");
					dbacs.createTable(config.getMSG_TABLE(), true);

					if(AlioDefine.FILE_HANDLING_METHOD_DB == config.getFileHandlingMode()) {
						log.error("Not Exist a Attachments Table. TABLE ["+config.getATTACHMENTS_TABLE()+"]");
						dbacs.createAttachmentsTable(config.getATTACHMENTS_TABLE(), true);
					}
				}
			}
		} catch(Exception e){
			log.error("Fetch Exception.", e);
			this.doSleep(AlioDefine.EXEPTION_SLEEP_TIME);
		} finally {
			if(dbacs != null){
				try {
					dbacs.disconnect();
					// Reconnects and calls unlock on every exit path, including an exception
					// thrown between the claim and the unlock inside the loop.
					dbacs.connect();
					dbacs.unlock(uuid, AlioDefine.DUPLEX_KEY);
				} catch (Exception e) {
					log.error("Failed To Database Connect For 'UUID is None'.", e);
				}
			}
			doEnd();
		}
	}
	
	private void findIdleSendLineAndAssignMessages() throws SQLException, BizException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, BindException{
		
		// The updated time of the duplex status row is read once per call. It is used both for the
		// timeout check and as an argument to the row update.
		ClientStatusInfoVo clientStatus = dbacs.selectUUIDAndUpdated(AlioDefine.DUPLEX_KEY);
		DateTime updatedTime = AlioUtil.getStringToDateTime(clientStatus.getUpdated(), config.getDateFormat());

		// Each idle line gets its own fetch in this call: with three lines all empty, up to three
		// batches are fetched in one pass.
		for(int sendLine = 0; sendLine < this.sendThreadCount; sendLine++){
			if(main.getSendListSize(sendLine) == 0){
				messageList = dbacs.fetchSendMsgAL();
				if(!messageList.isEmpty()){
					
					// If timeOut reports that the claim time has passed, the call returns before
					// marking rows. The fetched batch and any later lines stay unassigned, and the
					// caller still unlocks.
					if (AlioUtil.timeOut(updatedTime)){
						return;
					}
					
					int msgResultArr [] = new int [messageList.size()];
					int msgListSize = dbacs.updateFetchMsg(messageList, preSendStatus, fetchInitStatus, updatedTime, msgResultArr);
					// On a count mismatch, only rows whose per-row result is positive are kept.
					// For example, five fetched rows with results 1,0,1,1,0 leave three messages
					// for this line.
					if(messageList.size() != msgListSize){
						List<MessageVo> successMessageList = new ArrayList<MessageVo>();
						for(int i = 0; i < msgResultArr.length; i++){
							if(msgResultArr[i] > 0){
								successMessageList.add(messageList.get(i));
							}
						}
						messageList = successMessageList;
						log.info("UpdateCount Not Match MessageListSize. UPDATECOUNT/SIZE ["+msgListSize+"/"+messageList.size()+"]");
					}
					main.setSendList(messageList, sendLine);
					// Assigning a batch restarts the dummy monitor interval.
					runDummyMonTime = AlioUtil.getTimeStamp();
					log.info("Assign Messages To SendLine. SENDLINE ["+sendLine+"] SIZE ["+msgListSize+"]");
				}
			}
		}
	}
	
	public boolean isUpdateUUID() throws InvalidKeyException, BindException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException,
			UnsupportedEncodingException, IllegalBlockSizeException,
			BadPaddingException, SQLException {

		ClientStatusInfoVo clientStatus = dbacs.selectUUIDAndUpdated(AlioDefine.DUPLEX_KEY);
			
		// The claim succeeds only if the row currently reads NONE (in any case) and the lock call,
		// given NONE as the expected value, returns 1.
		if("NONE".equalsIgnoreCase(clientStatus.getUuid()) && dbacs.lock(uuid, AlioDefine.DUPLEX_KEY, "NONE") == 1){
			log.debug("Fetch is Operational. UUID SET ["+uuid+"]");
			return true;
		}
		
		log.debug("Fetch is Not Operational. Another BIZCLIENT in use.");
		return false;
	}
	
	/**
	 * Returns true as soon as any line's send list is empty. Returns false when every line is busy
	 * or sendThreadCount is zero.
	 */
	private boolean sendIsIdle(){
		
		boolean sendIdle = false;
		
		for(int sendLine = 0; sendLine < this.sendThreadCount; sendLine++){
			if(main.getSendListSize(sendLine) == 0){
				log.debug("sendThread ["+sendLine+"] is Idle.");
				sendIdle = true;
				break;
			}else{
				log.debug("sendThread ["+sendLine+"] is working. sendList Size ["+main.getSendListSize(sendLine)+"]");
			}
		}
		
		return sendIdle;
	}
	
	private boolean isNotBlockTime(){
		
		// Blocking applies only when BLOCK_OPTION is D (in any case); any other option never stops
		// fetching here.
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
		
		return !isEnterBlockTime;
	}
	
	private long insertDummyMessage(long runDummyMonTime) throws SQLException{
		
		// A non-negative result from isWorkTurn marks a due turn and becomes the new base time;
		// otherwise the old base is returned unchanged.
		long checkDummyMonTime = AlioUtil.isWorkTurn(runDummyMonTime, dummy.getDummyMonInterval());
		
		if(checkDummyMonTime >= 0){
			MessageVo message = dummy.create();
			dbacs.insertDummyMonMsg(message);
			runDummyMonTime = checkDummyMonTime;
		}
		
		return runDummyMonTime;
	}
	
	/**
	 * Loops over the configured send-thread count rather than the cached field. Lines with an
	 * empty or null list are skipped.
	 */
	private void restoreFetchMessageToStandbyState(){
		
		for(int sendLine = 0; sendLine < config.getSEND_THREAD_COUNT(); sendLine++){
			if(main.getSendListSize(sendLine) > 0){
				List<MessageVo> senLineList = main.getSendList(sendLine);
				if(senLineList != null){
					try {
						// The two statuses are swapped relative to the fetch call, reversing the
						// status change made when the rows were fetched. A SQL failure is logged
						// for this line only, and the loop moves on to the next.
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
