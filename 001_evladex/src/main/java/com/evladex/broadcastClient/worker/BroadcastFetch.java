/*
 * Keeps the send lines supplied from the database. It first queries the master and data tables,
 * and the attachments table in DB file-handling mode, then loops each FETCH_SLEEP_SECONDS.
 * Whenever block time is not in force, each send line whose list in BroadcastMain is empty gets a
 * fresh list of packets. The masters in hand live in BroadcastMain's master list and are changed
 * in place, so a master stays there across passes and lines until its targets run out. On a
 * missing-table SQLException the worker creates the tables and ends. On shutdown it reconnects and
 * puts held targets and masters back to the fetch-init status.
 */
package com.evladex.broadcastClient.worker;

import com.evladex.broadcastClient.db.BroadcastDBAccess;
import com.evladex.broadcastClient.log.BroadcastLogFactory;
import com.evladex.broadcastClient.vo.MasterMsgVo;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.common.AlioUtil;
import com.evladex.common.exception.AuthException;
import com.evladex.common.exception.BizException;
import com.evladex.common.vo.BlockTimeVo;
import com.evladex.common.worker.Worker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Broadcast fetch worker, as AlioFetch: it claims master rows, then fills each idle send line
 * with the next targets of the current master, split into packets of BROADCAST_TARGET_COUNT
 * targets. A master whose targets are all claimed is closed.
 */
public class BroadcastFetch extends Worker {

	private BroadcastMain main;
	private BroadcastDBAccess dbacs;
	private BlockTimeVo blockTime;
	/**
	 * Read once here. restoreFetchMessageToStandbyState reads SEND_THREAD_COUNT from config again
	 * instead.
	 */
	private int sendThreadCount;
	/**
	 * Both status values are converted once by toStatus. Fetching writes preSendStatus to claimed
	 * masters and targets, and the restore writes fetchInitStatus back to them.
	 */
	private Object fetchInitStatus;
	private Object preSendStatus;

	public BroadcastFetch(AlioConfig config, BroadcastLogFactory logf, BroadcastMain main){
		super(config);
		this.log = logf.getFetchLog();
		this.main = main;
		this.sendThreadCount = config.getSEND_THREAD_COUNT();
		setName(config.getUDS_ID()+"-Fetch");
		fetchInitStatus = toStatus(config.getFETCH_INIT());
		preSendStatus = toStatus(config.getPRE_SEND_STATUS());
	}

	@Override
	public void run() {
		// Kept between passes so entering and leaving block time are each logged once.
		boolean isEnterBlockTime = false;
		try {
			dbacs = new BroadcastDBAccess(config, log);
			dbacs.connect();
			dbacs.showQuery();

			// A missing table makes this throw SQLException before any row is claimed, which sends
			// control to the create-table branch below.
			dbacs.selectDual(config.getMASTER_TABLE());
			dbacs.selectDual(config.getDATA_TABLE());
			if(AlioDefine.FILE_HANDLING_METHOD_DB == config.getFileHandlingMode()) {
				dbacs.selectDual(config.getATTACHMENTS_TABLE());
			}

			while(!Thread.currentThread().isInterrupted()){
				isEnterBlockTime = this.checkBlockTimeOption(isEnterBlockTime);
				if(!isEnterBlockTime){
					// During block time no line is filled, but the loop still sleeps and checks
					// again.
					this.findIdleSendLineAndAssignMessages();
				}
				this.doSleep(config.getFETCH_SLEEP_SECONDS());
			}
		} catch(AuthException e){
			log.error("Fetch AuthException.", e);
			this.doSleep(AlioDefine.AUTH_FAILED_SLEEP_TIME);
		} catch (SQLException e){
			log.error("Fetch SqlException", e);
			// Creates whichever table is missing. The worker still ends after this.
			if(dbacs.notExistTable(e)){
				// Each call queries its table again, so tables that already exist are left as they
				// are.
				createMissingTable(config.getMASTER_TABLE());
				createMissingTable(config.getDATA_TABLE());
				if(AlioDefine.FILE_HANDLING_METHOD_DB == config.getFileHandlingMode()) {
					createMissingTable(config.getATTACHMENTS_TABLE());
				}
			}
		} catch(Exception e){
			log.error("Fetch Exception.", e);
			this.doSleep(AlioDefine.EXEPTION_SLEEP_TIME);
		} finally {
			doEnd();
		}
	}

	/**
	 * Creates the table only when a new query fails with a missing-table error. A successful
	 * query, or any other SQLException, changes nothing. The name is matched case-insensitively,
	 * and a name matching neither the master nor the data table is created as the attachments
	 * table.
	 */
	private void createMissingTable(String table) {
		try {
			dbacs.selectDual(table);
		} catch (SQLException e) {
			if(!dbacs.notExistTable(e)) return;
			log.error("Not Exist a Table. TABLE ["+table+"]");
			if(table.equalsIgnoreCase(config.getMASTER_TABLE())) {
				dbacs.createMasterTable(table, true);
			} else if(table.equalsIgnoreCase(config.getDATA_TABLE())) {
				dbacs.createDataTable(table, true);
			} else {
				dbacs.createAttachmentsTable(table, true);
			}
		}
	}

	@Override
	public void doShutDown() {
		// dbacs is null when run never got as far as creating it, and then there is nothing to
		// restore.
		if(dbacs != null){
			try {
				// connect is called again before the restore so its status updates have a
				// connection.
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
	public void doEnd() {
		try {
			if (dbacs != null) dbacs.disconnect();
		} catch (SQLException e) {
			log.error("Failed To Database Disconnect. ", e);
		}
		super.doEnd();
	}

	/**
	 * Lines are visited from 0 upward. A master is removed only when it has no unclaimed target,
	 * so several idle lines in one pass can each get the next targets of the same master.
	 */
	private void findIdleSendLineAndAssignMessages() throws Exception {
		for(int sendLine = 0; sendLine < this.sendThreadCount; sendLine++){
			if(main.getSendMsgListSize(sendLine) == 0){
				List<MasterMsgVo> sendList = fetchSendList();
				if(!sendList.isEmpty()){
					// The send worker of that line reads and empties this list.
					main.setSendList(sendList, sendLine);
					log.info("Assign Messages To SendLine. SENDLINE ["+sendLine+"] BCMSGID ["+sendList.get(0).getBroadcastMsgId()+"] SIZE ["+sendList.size()+"]");
				}
			}
		}
	}

	/**
	 * The next targets of the current master, claimed and split into packets. Masters are claimed
	 * when none is left in hand; a master with no unclaimed target is closed and dropped.
	 */
	private List<MasterMsgVo> fetchSendList() throws Exception {
		// This is BroadcastMain's own list. The addAll and remove calls below change it in place,
		// and the shutdown restore reads the same list.
		List<MasterMsgVo> masters = main.getMasterMsgList();
		while(true) {
			if(masters.isEmpty()) {
				List<MasterMsgVo> fetched = dbacs.fetchMasterMsg();
				// No master to claim: the empty list is returned and the line stays idle until a
				// later pass.
				if(fetched.isEmpty()) return fetched;
				// The status arguments come in the reverse order of the restore call, which passes
				// fetchInitStatus first.
				int updateCount = dbacs.updateFetchMasterMsg(fetched, preSendStatus, fetchInitStatus, new int[fetched.size()]);
				// A partial update is never assigned, as in AlioFetch.
				if(updateCount != fetched.size()) {
					// The fetched masters are not added to the list. The exception leaves run
					// through its general catch, and the worker ends.
					throw new BizException("UpdateCount Not Match MasterListSize. UPDATECOUNT/SIZE ["+updateCount+"/"+fetched.size()+"]");
				}
				masters.addAll(fetched);
			}

			MasterMsgVo master = masters.get(0);
			List<MasterMsgVo> dataList = dbacs.fetchDataMsgList(master);
			// No unclaimed target is left, so the master is ended and removed. The loop then tries
			// the next master, claiming new ones from the table once the list is empty.
			if(dataList.isEmpty()) {
				dbacs.updateMasterMsgEnd(master);
				masters.remove(0);
				continue;
			}

			// Marks the targets with preSendStatus and the current time in the configured date
			// format.
			int updateCount = dbacs.updateFetchDataMsg(dataList, AlioUtil.getCurrentDateOfPattern(config.getDateFormat()), preSendStatus);
			if(updateCount != dataList.size()) {
				throw new BizException("UpdateCount Not Match DataListSize. UPDATECOUNT/SIZE ["+updateCount+"/"+dataList.size()+"]");
			}

			List<MasterMsgVo> sendList = new ArrayList<MasterMsgVo>();
			int targetCount = config.getBROADCAST_TARGET_COUNT();
			// With BROADCAST_TARGET_COUNT 100 and 250 targets, the subLists are [0,100), [100,200)
			// and [200,250), which makes 3 packets.
			for(int i = 0; i < dataList.size(); i += targetCount) {
				sendList.add(copyOf(master, dataList.subList(i, Math.min(i + targetCount, dataList.size()))));
			}
			return sendList;
		}
	}

	/**
	 * One packet of the master: its message with the given targets.
	 */
	private MasterMsgVo copyOf(MasterMsgVo master, List<MasterMsgVo> targets) {
		MasterMsgVo message = new MasterMsgVo();
		message.setBroadcastMsgId(master.getBroadcastMsgId());
		message.setMsgType(master.getMsgType());
		message.setRegTime(master.getRegTime());
		message.setReqTime(master.getReqTime());
		message.setSendNumber(master.getSendNumber());
		message.setSubject(master.getSubject());
		message.setMessage(master.getMessage());
		message.setResellerCode(master.getResellerCode());
		message.setClientIndexInfo(master.getClientIndexInfo());
		message.setAttachmentKey(master.getAttachmentKey());
		message.setAttachements(master.getAttachements());
		// subList is a view of dataList. Copying it into a new ArrayList gives each packet its own
		// target list.
		message.setDataList(new ArrayList<MasterMsgVo>(targets));
		return message;
	}

	/**
	 * Returns the new block-time state. Only option "D" blocks, and each transition is logged
	 * once.
	 */
	private boolean checkBlockTimeOption(boolean isEnterBlockTime){
		// Block time is tested against the current timestamp only when the option is "D". Any
		// other option counts as outside block time.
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

	/**
	 * Targets still held in send lines, and the masters in hand, go back to the fetch state.
	 */
	private void restoreFetchMessageToStandbyState(){
		// A SQLException on one line is logged, and the remaining lines are still restored.
		for(int sendLine = 0; sendLine < config.getSEND_THREAD_COUNT(); sendLine++){
			if(main.getSendMsgListSize(sendLine) > 0){
				try {
					int updateCount = 0;
					for(MasterMsgVo message : main.getSendList(sendLine)) {
						// Each packet's targets go back to fetchInitStatus, and the per-packet
						// counts are summed for the log.
						updateCount += dbacs.updateFetchDataMsg(message.getDataList(), AlioUtil.getCurrentDateOfPattern(config.getDateFormat()), fetchInitStatus);
					}
					log.info("SendLine-"+sendLine+" Update Fetch Messages To The Standby State. UPDATECOUNT ["+updateCount+"]");
				} catch (SQLException e) {
					log.error("SendLine-"+sendLine+" Failed To Update Fetch Messages To The Standby State. "+e.getMessage());
				}
			}
		}
		List<MasterMsgVo> masters = main.getMasterMsgList();
		if(masters != null && !masters.isEmpty()) {
			try {
				int updateCount = dbacs.updateFetchMasterMsg(masters, fetchInitStatus, preSendStatus, new int[masters.size()]);
				// The list is cleared only after the update returns. On SQLException the masters
				// stay in it.
				masters.clear();
				log.info("Update Fetch MasterMessages To The Standby State. UPDATECOUNT ["+updateCount+"]");
			} catch (SQLException e) {
				log.error("Failed To Update Fetch MasterMessages To The Standby State. "+e.getMessage());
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
