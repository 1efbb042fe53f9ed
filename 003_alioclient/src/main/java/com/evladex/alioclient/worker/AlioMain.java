/*
 * Supervises the worker threads of a messaging client. run() logs the configuration, checks that
 * the working directories are writable and builds shared state (block-time schedule, message-type
 * mapping, per-line send lists, thread status maps). It then starts each worker whose config flag
 * is "Y" and loops, replacing any worker that has died. Send, fetch, duplex fetch, receive and
 * health-check workers are given this object, so they can reach the send lists, status maps, uuid
 * and fetch flag through its public accessors. Shutdown first stops the monitor loop, waiting at
 * most about 15 seconds, then stops each started worker one at a time, in the order they were
 * started.
 */
package com.evladex.alioclient.worker;

import com.evladex.alioclient.common.AlioConfig;
import com.evladex.alioclient.common.AlioLogFactory;
import com.evladex.alioclient.common.AlioShutdownHook;
import com.evladex.alioclient.common.AlioUtil;
import com.evladex.alioclient.common.BizException;
import com.evladex.alioclient.vo.BlockTimeVo;
import com.evladex.alioclient.vo.MessageVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

/**
 * Runs as a thread named after UDS_ID. The worker fields below hold the current instance of each
 * worker and are replaced whenever the monitor finds one dead, so a reference taken earlier may
 * point at a stopped instance.
 */
public class AlioMain extends AlioWorker {
	/**
	 * Passed on to every worker so each can get its own logger; this class itself writes only to
	 * the main log.
	 */
	private AlioLogFactory logf;

	private AlioFetch fetch;
	private AlioDuplexFetch duplexFetch;
	/**
	 * One send worker per line, indexed 0 to SEND_THREAD_COUNT - 1; the index is also passed to
	 * the worker as its line number.
	 */
	private AlioSend[] send;
	private AlioRecv recv;
	/**
	 * One report worker per line, indexed 0 to REPORT_THREAD_COUNT - 1, with the index passed as
	 * its line number.
	 */
	private AlioReport[] report;
	private AlioReOrder reorder;
	private AlioBackup backup;
	private AlioBatch batch;
	private HealthChecker healthChecker;
	
	/**
	 * Built once in setCommon and handed by reference to the fetch, duplex fetch and send workers,
	 * including restarted ones, so they all read the same schedule.
	 */
	private BlockTimeVo blockTime;
	/**
	 * One list per send line, created in setCommon; a slot may hold null, which getSendListSize
	 * reports as size 0.
	 */
	private List<MessageVo>[] sendList;
	
	/**
	 * Maps a thread name to a Joda DateTime. This class only creates it and logs its key set when
	 * interruptThread finds no match; workers holding this object can reach it through
	 * getThreadStatusMap.
	 */
	private ConcurrentHashMap<String, DateTime> threadStatusMap;
	/**
	 * Created alongside threadStatusMap and exposed only through getInterruptThreadStatusMap;
	 * nothing in this class reads or writes its entries.
	 */
	private ConcurrentHashMap<String, DateTime> interruptThreadStatusMap;
	
	/**
	 * Fixed for the life of this object: a random UUID with its four dashes removed, leaving 32
	 * hex characters.
	 */
	private String uuid;
	/**
	 * Starts false and this class never changes it; only callers of setFetchFlag do.
	 */
	private boolean fetchFlag;

	public AlioMain(AlioConfig config, AlioLogFactory logf) {
		super(config);

		this.logf = logf;
		// log is the field inherited from AlioWorker; assigning it here sends every logging call
		// in this class to the main log.
		this.log = logf.getMainLog();

		this.setName(config.getUDS_ID() + "-Main");
		// Registered in the constructor, so the hook exists even if run never gets past setCommon.
		Runtime.getRuntime().addShutdownHook(new AlioShutdownHook(this.log, this));

		this.uuid = UUID.randomUUID().toString().replace("-", "");
		this.fetchFlag = false;
	}

	@Override
	public void run() {
		try {
			this.showProperties();
			// setCommon must run before workerStart because it creates blockTime, sendList and the
			// status maps that the start methods and workers use. A BizException from it ends run
			// before any worker starts.
			this.setCommon();

			this.workerStart();

			// Each pass replaces dead workers, then sleeps MONITOR_SLEEP_SECONDS. The loop ends
			// once this thread's interrupt flag is seen set, which doShutDown triggers.
			while (!Thread.currentThread().isInterrupted()) {
				workerAliveCheck();
				doSleep(config.getMONITOR_SLEEP_SECONDS());
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	@Override
	public void doShutDown() {
		// Stops the monitor loop first; otherwise workerAliveCheck would see workers that are
		// being shut down as dead and start new ones.
		this.interrupt();
		
		// Waits for the monitor thread to end, polling every 100 ms. After 15000 ms the timer
		// thread sets isTimeOut, and shutdown goes on to the workers anyway.
		CheckShutDownTimer shutdownTimer = new CheckShutDownTimer(15000L);
		shutdownTimer.begin();
		while (this.isAlive() && !shutdownTimer.isTimeOut) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				log.debug("Exception Occurred While Thread Sleep. " + e.getMessage());
			}
		}

		log.info("Start Workers Shutdown ......");
		
		this.workerShutdown();
		// Clears the timer's flag so its busy loop exits if it has not already timed out.
		shutdownTimer.end();
		
		log.info("End Workers Shutdown ......");
	}
	
	/**
	 * Flags are compared with the exact string "Y", so "y" leaves that worker off. DUPLEX_OPTION
	 * chooses between the duplex fetch plus health checker and the plain fetch, so both are never
	 * started together; with DO_FETCH_PROCESS off, neither is. Report workers run only together
	 * with the receive worker.
	 */
	void workerStart() {
		if ("Y".equals(config.getDO_SEND_PROCESS())) {
			// The array is sized from config here, and workerShutdown and workerAliveCheck index
			// it with the same count.
			send = new AlioSend[config.getSEND_THREAD_COUNT()];
			for (int sendLine = 0; sendLine < config.getSEND_THREAD_COUNT(); sendLine++) {
				sendList[sendLine] = null;
				startSend(sendLine);
			}
		}

		if ("Y".equals(config.getDUPLEX_OPTION())) {
			if ("Y".equals(config.getDO_FETCH_PROCESS())) {
				startDuplexFetch();
				startHealthChecker();
			}
		} else
			if ("Y".equals(config.getDO_FETCH_PROCESS())) {
				startFetch();
			}	

		if ("Y".equals(config.getDO_RECV_PROCESS())) {
			startRecv();

			report = new AlioReport[config.getREPORT_THREAD_COUNT()];
			for (int i = 0; i < config.getREPORT_THREAD_COUNT(); i++) {
				startReport(i);
			}
		}

		if ("Y".equals(config.getDO_REORDER_PROCESS())) {
			startReOrder();
		}

		if ("Y".equals(config.getDO_BACKUP_PROCESS())) {
			startBackup();
		}

		if ("Y".equals(config.getDO_BATCH_PROCESS())) {
			startBatch();
		}
	}

	/**
	 * Each start method builds a new worker, starts its thread and logs its name. Calling it
	 * again, as workerAliveCheck does, puts a fresh instance in the field, because a Java thread
	 * that has ended cannot be started again.
	 */
	private void startHealthChecker() {
		healthChecker = new HealthChecker(config, logf, this);
		healthChecker.start();
		log.info("BizHealthChecker (" + healthChecker.getName() + ") Starting ...");
	}
	
	private void startFetch() {
		fetch = new AlioFetch(config, logf, this);
		// Set before start(), so the new thread already holds the shared schedule when it begins
		// running.
		fetch.setBlockTime(blockTime);
		fetch.start();
		log.info("BizFetch (" + fetch.getName() + ") Starting ...");
	}

	private void startDuplexFetch() {
		duplexFetch = new AlioDuplexFetch(config, logf, this);
		duplexFetch.setBlockTime(blockTime);
		duplexFetch.start();
		log.info("BizDuplexFetch (" + duplexFetch.getName() + ") Starting ...");
	}


	private void startSend(int line) {
		// The line number and this object are passed in, so the send worker can use its own slot
		// through getSendList, setSendList and getSendListSize.
		send[line] = new AlioSend(config, logf, line, this);
		send[line].setBlockTime(blockTime);
		send[line].start();
		log.info("BizSend[" + line + "] (" + send[line].getName() + ") Starting ...");
	}

	private void startRecv() {
		recv = new AlioRecv(config, logf, this);
		recv.start();
		log.info("BizRecv (" + recv.getName() + ") Starting ...");
	}

	private void startReport(int line) {
		// Unlike send, fetch and receive, the report, reorder, backup and batch workers are built
		// without a reference to this object.
		report[line] = new AlioReport(config, logf, line);
		report[line].start();
		log.info("BizReport[" + line + "] (" + report[line].getName() + ") Starting ...");
	}

	private void startReOrder() {
		reorder = new AlioReOrder(config, logf);
		reorder.start();
		log.info("BizReOrder (" + reorder.getName() + ") Starting ...");
	}

	private void startBackup() {
		backup = new AlioBackup(config, logf);
		backup.start();
		log.info("BizBackup (" + backup.getName() + ") Starting ...");
	}

	private void startBatch() {
		batch = new AlioBatch(config, logf);
		batch.start();
		log.info("BizBatch (" + batch.getName() + ") Starting ...");
	}
	
	/**
	 * Matches threadName against current worker names, ignoring case, and interrupts the first
	 * match. Only send workers, the duplex fetch and the health checker can be targeted; any other
	 * name is logged as an error with the status map's keys. A name containing UDS_ID + "-Send-"
	 * that matches no send worker returns without logging. If an interrupted worker ends, the next
	 * workerAliveCheck pass starts a replacement in the same slot.
	 */
	void interruptThread(String threadName) {
		if (threadName.contains(config.getUDS_ID() + "-Send-")) {
			for (int i = 0; i < send.length; i++) {
				if (threadName.equalsIgnoreCase(send[i].getName())) {
					send[i].interrupt();
					return;
				}
			}
		} else if (threadName.equalsIgnoreCase(duplexFetch.getName())) {
			duplexFetch.interrupt();
		} else if (threadName.equalsIgnoreCase(healthChecker.getName())) {
			healthChecker.interrupt();
		} else {
			log.error("Fail to EndThread. "
					+ "\r\n"
					+ "threadName : " + threadName
					+ "\r\n"
					+ "threadStatusMap keySet : " + threadStatusMap.keySet());
		}
	}
	
	/**
	 * Uses the same flags and order as workerStart, so only configured workers are stopped. Each
	 * commandShutdown call blocks until that worker has ended, so workers stop one at a time.
	 */
	private void workerShutdown() {
		if ("Y".equals(config.getDO_SEND_PROCESS())) {
			// The send != null test covers a shutdown that happens before workerStart created the
			// array.
			for (int i = 0; send != null && i < config.getSEND_THREAD_COUNT(); i++) {
				this.commandShutdown(send[i]);
			}
		}

		if ("Y".equals(config.getDUPLEX_OPTION())) {
			if ("Y".equals(config.getDO_FETCH_PROCESS())) {
				this.commandShutdown(duplexFetch);
				this.commandShutdown(healthChecker);
			}
		} else
			if ("Y".equals(config.getDO_FETCH_PROCESS())) {
				this.commandShutdown(fetch);
			}
		
		if ("Y".equals(config.getDO_RECV_PROCESS())) {
			this.commandShutdown(recv);
		}
		
		// Report threads are stopped after the receive worker, under the same DO_RECV_PROCESS flag
		// that started them.
		if ("Y".equals(config.getDO_RECV_PROCESS())) {
			for (int i = 0; report != null && i < config.getREPORT_THREAD_COUNT(); i++) {
				this.commandShutdown(report[i]);
			}
		}
		
		if ("Y".equals(config.getDO_REORDER_PROCESS())) {
			this.commandShutdown(reorder);
		}
		
		if ("Y".equals(config.getDO_BACKUP_PROCESS())) {
			this.commandShutdown(backup);
		}
		
		if ("Y".equals(config.getDO_BATCH_PROCESS())) {
			this.commandShutdown(batch);
		}
	}

	/**
	 * Interrupts the worker, then polls every 100 ms with no time limit until its thread ends, and
	 * only then calls the worker's own doShutDown. If the calling thread is interrupted while
	 * waiting, it stops waiting and goes straight to doShutDown.
	 */
	private void commandShutdown(AlioWorker worker) {
		if (worker == null) return; // not started yet: the shutdown hook can run before workerStart
		worker.interrupt();
		try {
			while (worker.isAlive()) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			log.info("Waiting ShutDown Send Thread is be Interrupted");
		}
		worker.doShutDown();
	}

	/**
	 * Each required directory is checked with AlioUtil.isDirAndCanWrite. The first failure throws
	 * BizException, so the later checks and the shared state below are not built. The backup
	 * directory is checked only when FILE_BACKUP_USE is "Y", ignoring case.
	 */
	private void setCommon()
			throws InstantiationException
			, IllegalAccessException
			, ClassNotFoundException
			, NullPointerException
			, IOException
			, BizException {

		if (AlioUtil.isDirAndCanWrite(config.getFILE_PATH())) {
			log.info("Access To The File Path. PATH ["
					+ config.getFILE_PATH() + "]");

		} else {
			throw new BizException("Failed to Access the File Path. PATH ["
					+ config.getFILE_PATH() + "]");
		}

		if (AlioUtil.isDirAndCanWrite(config.getUSING_FILE_PATH())) {
			log.info("Access To The Using File Path. PATH ["
					+ config.getUSING_FILE_PATH() + "]");

		} else {
			throw new BizException("Access To The Using File Path. PATH ["
					+ config.getUSING_FILE_PATH() + "]");
		}

		if (AlioUtil.isDirAndCanWrite(config.getBLK_PATH())) {
			log.info("Access To The Blacklist Path. PATH ["
					+ config.getBLK_PATH() + "]");

		} else {
			throw new BizException("Failed To Access The Blacklist Path. PATH ["
					+ config.getBLK_PATH() + "]");
		}

		if (AlioUtil.isDirAndCanWrite(config.getREP_PATH())) {
			log.info("Access To The Report File Path. PATH ["
					+ config.getREP_PATH() + "]");

		} else {
			throw new BizException("Access To The Report File Path. PATH ["
					+ config.getREP_PATH() + "]");
		}

		if ("Y".equalsIgnoreCase(config.getFILE_BACKUP_USE())) {
			if (AlioUtil.isDirAndCanWrite(config.getFILE_BACKUP_PATH())) {
				log.info("Access To The File Backup Path. PATH ["
						+ config.getFILE_BACKUP_PATH() + "]");
			} else {
				throw new BizException("Failed To Access The File Backup Path. PATH ["
						+ config.getFILE_BACKUP_PATH() + "]");
			}
		}
		
		// day index 0 is Monday through 6 for Sunday
		blockTime = new BlockTimeVo();
		// Month and date come straight from config. The seven per-day entries follow the index
		// order below, not the order showProperties logs them in, which starts with Sunday.
		blockTime.setMonth(config.getBLOCK_MONTH());
		blockTime.setDate(config.getBLOCK_DATE());
		blockTime.setTimeOfDay(0, config.getBLOCK_TIME_MONDAY());
		blockTime.setTimeOfDay(1, config.getBLOCK_TIME_TUESDAY());
		blockTime.setTimeOfDay(2, config.getBLOCK_TIME_WEDNESDAY());
		blockTime.setTimeOfDay(3, config.getBLOCK_TIME_THURSDAY());
		blockTime.setTimeOfDay(4, config.getBLOCK_TIME_FRIDAY());
		blockTime.setTimeOfDay(5, config.getBLOCK_TIME_SATURDAY());
		blockTime.setTimeOfDay(6, config.getBLOCK_TIME_SUNDAY());
		
		
		// MESSAGE_SUPPORT_TYPE is a "|"-separated list; each token is trimmed and matched ignoring
		// case, and unknown tokens are skipped. For "SMS | mms" the tokens "SMS " and " mms" map
		// the configured SMS code to 0 and the MMS code to 5. An empty value yields no tokens and
		// maps nothing.
		String supportedType = config.getMessageSupportType();
		StringTokenizer st = new StringTokenizer(supportedType, "|");
		
		while (st.hasMoreTokens()) {
			String type = st.nextToken().trim();

			// ALL maps six types (SMS, MMS, FAX, PHONE, AT and FT) but not WAP; WAP, index 1, is
			// mapped only when listed by name.
			if ("ALL".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_SMS(), 0);
				AlioUtil.mappingMsgType(config.getMSG_TYPE_MMS(), 5);
				AlioUtil.mappingMsgType(config.getMSG_TYPE_FAX(), 2);
				AlioUtil.mappingMsgType(config.getMSG_TYPE_PHONE(), 3);
				AlioUtil.mappingMsgType(config.getMSG_TYPE_AT(), 6);
				AlioUtil.mappingMsgType(config.getMSG_TYPE_FT(), 7);
				log.info("Supported Message Type : ALL");
			} else if ("SMS".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_SMS(), 0);
				log.info("Supported Message Type : SMS, " + config.getMSG_TYPE_SMS());
			} else if ("WAP".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_WAP(), 1);
				log.info("Supported Message Type : WAP, " + config.getMSG_TYPE_WAP());
			} else if ("MMS".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_MMS(), 5);
				log.info("Supported Message Type : MMS, " + config.getMSG_TYPE_MMS());
			} else if ("FAX".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_FAX(), 2);
				log.info("Supported Message Type : FAX, " + config.getMSG_TYPE_FAX());
			} else if ("PHONE".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_PHONE(), 3);
				log.info("Supported Message Type : PHONE, " + config.getMSG_TYPE_PHONE());
			} else if ("AT".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_AT(), 6);
				log.info("Supported Message Type : AT, " + config.getMSG_TYPE_AT());
			} else if ("FT".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_FT(), 7);
				log.info("Supported Message Type : FT, " + config.getMSG_TYPE_FT());
			}
		}
		
		// Sized by SEND_THREAD_COUNT so that send[i] and sendList[i] refer to the same line.
		sendList = new ArrayList[config.getSEND_THREAD_COUNT()];
		for (int sendLine = 0; sendLine < config.getSEND_THREAD_COUNT(); sendLine++) {
			sendList[sendLine] = new ArrayList<MessageVo>();
		}
		
		// ConcurrentHashMap lets the workers that hold this object use both maps from their own
		// threads without extra locking.
		threadStatusMap = new ConcurrentHashMap<String, DateTime>();
		interruptThreadStatusMap = new ConcurrentHashMap<String, DateTime>();

	}
	
	/**
	 * Runs on the monitor thread. For every worker enabled by the same flags as workerStart, a
	 * thread that is no longer alive is replaced by a new instance in the same field or slot, with
	 * the same line number. Live workers produce only debug logs.
	 */
	private void workerAliveCheck() {
		if ("Y".equals(config.getDO_SEND_PROCESS())) {
			for (int i = 0; i < config.getSEND_THREAD_COUNT(); i++) {
				if (send[i].isAlive()) {
					log.debug("BizSend Is Alive. ");
				} else {
					log.info("BizSend (" + send[i].getName() + ") Is Not Alive.");
					startSend(i);
				}
			}
		}
		
		if ("Y".equals(config.getDUPLEX_OPTION())) {
			if ("Y".equals(config.getDO_FETCH_PROCESS())) {
				// The duplex fetch and health checker are checked separately, so either can be
				// replaced without touching the other.
				if (duplexFetch.isAlive()) {
					log.debug("BizFetch Is Alive.");
				} else {
					log.info("BizFetch (" + duplexFetch.getName() + ") Is Not Alive.");
					startDuplexFetch();
				}
				
				if (healthChecker.isAlive()) {
					log.debug("BizHealthChecker Is Alive. ");
				} else {
					log.info("BizHealthChecker (" + healthChecker.getName() + ") Is Not Alive.");
					startHealthChecker();
				}
			}
		} else
			if ("Y".equals(config.getDO_FETCH_PROCESS())) {
				if (fetch.isAlive()) {
					log.debug("BizFetch Is Alive.");
				} else {
					log.info("BizFetch (" + fetch.getName() + ") Is Not Alive.");
					startFetch();
				}
			}

		if ("Y".equals(config.getDO_RECV_PROCESS())) {
			if (recv.isAlive()) {
				log.debug("BizRecv Is Alive.");
			} else {
				log.info("BizRecv (" + recv.getName() + ") Is Not Alive.");
				startRecv();
			}

			for (int i = 0; i < config.getREPORT_THREAD_COUNT(); i++) {
				if (report[i].isAlive()) {
					log.debug("BizReport Is Alive.");
				} else {
					log.info("BizReport (" + report[i].getName() + ") Is Not Alive.");
					startReport(i);
				}
			}
		}

		if ("Y".equals(config.getDO_REORDER_PROCESS())) {
			if (reorder.isAlive()) {
				log.debug("BizReOrder Is Alive.");
			} else {
				log.info("BizReOrder (" + reorder.getName() + ") Is Not Alive.");
				startReOrder();
			}
		}

		if ("Y".equals(config.getDO_BACKUP_PROCESS())) {
			if (backup.isAlive()) {
				log.debug("BizBackup Is Alive.");
			} else {
				log.info("BizBackup (" + backup.getName() + ") Is Not Alive.");
				startBackup();
			}
		}

		if ("Y".equals(config.getDO_BATCH_PROCESS())) {
			if (batch.isAlive()) {
				log.debug("BizBatch Is Alive.");
			} else {
				log.info("BizBatch (" + batch.getName() + ") Is Not Alive.");
				startBatch();
			}
		}
	}

	/**
	 * Only logs. Each configuration value is written at info level, with "v2015" appended to
	 * CONFIGURATION and the SSL and date-format booleans shown as Y or N.
	 */
	private void showProperties() {
		log.info("CONFIGURATION ["
				+ config.getCONFIGURATION() + "_" + "v2015" + "]");

		log.info("# BIZ PPURIO ?\ufffd\ufffd\ufffd?\ufffd\u8e42\ufffd");
		log.info("UDS_IP [" + config.getUDS_IP() + "]");
		log.info("UDS_SEND_PORT [" + config.getUDS_SEND_PORT() + "]");
		log.info("UDS_RECV_PORT [" + config.getUDS_RECV_PORT() + "]");
		log.info("UDS_ID [" + config.getUDS_ID() + "]");
		log.info("USE_SSL [" + ((config.getUseSSL()) ? "Y" : "N") + "]");
		
		log.info("# DMBS ?\ufffd\ufffd\ufffd?\ufffd\u8e42\ufffd");
		log.info("DBNAME [" + config.getDBNAME() + "]");
		log.info("DBURL [" + config.getDBURL() + "]");
		log.info("DBUSER [" + config.getDBUSER() + "]");
		log.info("MSG_TABLE [" + config.getMSG_TABLE() + "]");
		log.info("BACKUP_TABLE [" + config.getBACKUP_TABLE() + "]");

		log.info("# ?\ufffd\ufffd\ufffd?\ufffd\u7531\ufffd ?\ufffd\u8e42\ufffd");
		log.info("LOG_PATH [" + config.getLOG_PATH() + "]");
		log.info("FILE_PATH [" + config.getFILE_PATH() + "]");
		log.info("BLK_PATH [" + config.getBLK_PATH() + "]");
		log.info("REP_PATH [" + config.getREP_PATH() + "]");

		log.info("# WORKER ?\u317d\ufffd\ufffd ?\ufffd\u8e42\ufffd");
		log.info("DO_FETCH_PROCESS [" + config.getDO_FETCH_PROCESS() + "]");
		log.info("DO_SEND_PROCESS [" + config.getDO_SEND_PROCESS() + "]");
		log.info("DO_RECV_PROCESS [" + config.getDO_RECV_PROCESS() + "]");
		log.info("DO_BACKUP_PROCESS [" + config.getDO_BACKUP_PROCESS() + "]");
		log.info("DO_REORDER_PROCESS [" + config.getDO_REORDER_PROCESS() + "]");
		log.info("DO_BATCH_PROCESS [" + config.getDO_BATCH_PROCESS() + "]");

		log.info("FETCH_SLEEP_SECONDS [" + config.getFETCH_SLEEP_SECONDS() + "]");
		log.info("SEND_SLEEP_SECONDS [" + config.getSEND_SLEEP_SECONDS() + "]");
		log.info("RECV_SLEEP_SECONDS [" + config.getRECV_SLEEP_SECONDS() + "]");
		log.info("REPORT_SLEEP_SECONDS [" + config.getREPORT_SLEEP_SECONDS() + "]");
		log.info("BACKUP_SLEEP_SECONDS [" + config.getBACKUP_SLEEP_SECONDS() + "]");
		log.info("REORDER_SLEEP_SECONDS [" + config.getREORDER_SLEEP_SECONDS() + "]");
		log.info("BATCH_SLEEP_SECONDS [" + config.getBATCH_SLEEP_SECONDS() + "]");
		log.info("FETCH_COUNT [" + config.getFETCH_COUNT() + "]");
		log.info("SEND_THREAD_COUNT [" + config.getSEND_THREAD_COUNT() + "]");
		log.info("REPORT_THREAD_COUNT [" + config.getREPORT_THREAD_COUNT() + "]");
		log.info("REPORT_QUEUE_SIZE [" + config.getREPORT_QUEUE_SIZE() + "]");
		log.info("BACKUP_OPTION [" + config.getBACKUP_OPTION() + "]");
		log.info("BACKUP_COUNT [" + config.getBACKUP_COUNT() + "]");

		log.info("# \u907a\ufffd\u5a9b\ufffd\u6e72\uacd5\ufffd\ufffd");
		log.info("BLOCK_OPTION [" + config.getBLOCK_OPTION() + "]");
		log.info("BLOCK_OF_SEND_TIME [" + config.getBLOCK_OF_SEND_TIME() + "]");
		log.info("BLOCK_MONTH [" + config.getBLOCK_MONTH() + "]");
		log.info("BLOCK_DATE [" + config.getBLOCK_DATE() + "]");
		log.info("BLOCK_TIME_SUNDAY [" + config.getBLOCK_TIME_SUNDAY() + "]");
		log.info("BLOCK_TIME_MONDAY [" + config.getBLOCK_TIME_MONDAY() + "]");
		log.info("BLOCK_TIME_TUESDAY [" + config.getBLOCK_TIME_TUESDAY() + "]");
		log.info("BLOCK_TIME_WEDNESDAY [" + config.getBLOCK_TIME_WEDNESDAY() + "]");
		log.info("BLOCK_TIME_THURSDAY [" + config.getBLOCK_TIME_THURSDAY() + "]");
		log.info("BLOCK_TIME_FRIDAY [" + config.getBLOCK_TIME_FRIDAY() + "]");
		log.info("BLOCK_TIME_SATURDAY [" + config.getBLOCK_TIME_SATURDAY() + "]");
		log.info("APPOINTMENT_ON_CLIENT [" + config.getAPPOINTMENT_ON_CLIENT() + "]");

		log.info("FILE_DELETE_OPTION [" + config.getFILE_DELETE_OPTION() + "]");
		log.info("REPORT_RECONFIRM_OPTION [" + config.getREPORT_RECONFIRM_OPTION() + "]");
		log.info("DIST_PROC_OPTION [" + config.getDIST_PROC_OPTION() + "]");
		log.info("DIST_VALUE [" + config.getDIST_VALUE() + "]");
		log.info("LOG_DELETE_OPTION [" + config.getLOG_DELETE_OPTION() + "]");
		log.info("LOG_DELETE_DAY [" + config.getLOG_DELETE_DAY() + "]");
		
		log.info("USE_DUMMY_MON [" + config.getUseDummyMon() + "]");
		log.info("USE_DUMMY_MON_DEVICE [" + config.getUseDummyMonDevice() + "]");
		log.info("DUMMY_MON_CMID_FORMAT [" + config.getDummyMonPreCmidFormat() + "]");
		log.info("DUMMY_MON_SUBJECT [" + config.getDummyMonSubject() + "]");
		log.info("DUMMY_MON_MSG_APPEND [" + config.getDummyMonMsgAppend() + "]");
		log.info("DUMMY_MON_TARGET_NUM [" + config.getDummyMonTargetNum() + "]");
		log.info("DUMMY_MON_CALLBACK_NUM [" + config.getDummyMonCallbackNum() + "]");
		log.info("DUMMY_MON_INTERVAL [" + config.getDummyMonInterval() + "]");
		
		log.info("MONITOR_SLEEP_SECONDS [" + config.getMONITOR_SLEEP_SECONDS() + "]");
		log.info("BLACKLIST_USE [" + config.getBLACKLIST_USE() + "]");
		log.info("USE_BACKUP_PERSONAL_DATA_PROCESSING [" + config.getUseBackupDataProcessing() + "]");
		log.info("USE_ORACLE_PREPARED_STATEMENT [" + config.getUseOraclePrepardStatement() + "]");
		log.info("USE_DATEFORMAT_STRING [" + ((config.getDateFormatString()) ? "Y" : "N") + "]");
		log.info("DATE_FORMAT [" + config.getDateFormat() + "]");
		log.info("CURRENT_TIME_FUNCTION [" + config.getCurrentTimeFunction() + "]");
		
		log.info("# DBMS 복호화기능 관련");
		log.info("DB_DATA_DECRYPTION [" + config.getUseDBDataDecryption() + "]");
		log.info("DB_DATA_DECRYPTION_FIELDS " + config.getDBDataDecryptionFields());
		
		log.info("USE_DECRYPTION_SEPARATION_FIELD [" + config.getUseDecryptSeparationField() + "]");
		log.info("DECRYPTION_SEPARATION_FIELD [" + config.getDecryptSeparationField() + "]");
		log.info("DB_DATA_DECRYPTION_FUNCTION [" + config.getDBDataDecryptionFunction() + "]");
		
		log.info("USE_RESULT_CODE_MAPPING [" + config.getUseResultCodeMapping() + "]");
		log.info("RESULT_CODE_MAPPING_FILE_PATH [" + config.getResultCodeMappingFilePath() + "]");
		log.info("UPDATE_SENDTIME_FIELD [" + config.getUpdateSendTimeField() + "]");
		log.info("FILE_HANDLING_MODE [" + config.getFileHandlingMethod() + "]");
		
		log.info("MESSAGE_SUPPORT_TYPE [" + config.getMessageSupportType() + "]");
		
		// When USE_RESULT_CODE_MAPPING is "Y", ignoring case, every key of config.getResult() is
		// logged with its value.
		if ("Y".equalsIgnoreCase(config.getUseResultCodeMapping())) {
			Set<String> keySet = config.getResult().keySet();
			Iterator<String> iterKey = keySet.iterator();
			
			while (iterKey.hasNext()) {
				String key = iterKey.next();
				log.info("Result - Key : " + key + ", Value : " + config.getResult().get(key));
			}	
		}	
	}
	
	public List<MessageVo> getSendList(int line) {
		// line must be 0 to SEND_THREAD_COUNT - 1. Returns the list held in that slot, which may
		// be null, not a copy.
		return sendList[line];
	}

	public void setSendList(List<MessageVo> send_list, int line) {
		// Replaces that line's list with the given one; null is accepted and makes getSendListSize
		// report 0.
		sendList[line] = send_list;
	}
	
	public int getSendListSize(int line) {
		// Treats a null slot as empty; otherwise returns the list's current size.
		if(sendList[line] == null)
			return 0;
		else
			return sendList[line].size();
	}
	
	public ConcurrentHashMap<String, DateTime> getThreadStatusMap() {
		return threadStatusMap;
	}

	public ConcurrentHashMap<String, DateTime> getInterruptThreadStatusMap() {
		return interruptThreadStatusMap;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isFetchFlag() {
		return fetchFlag;
	}

	public void setFetchFlag(boolean fetchFlag) {
		this.fetchFlag = fetchFlag;
	}

	// Flags a timeout once the given milliseconds pass while the timer is running
	private class CheckShutDownTimer extends Thread {
		/**
		 * Limit in milliseconds; doShutDown uses 15000.
		 */
		private long timeout;
		/**
		 * volatile so that end(), called from the shutdown thread, is seen by the run loop on this
		 * timer thread.
		 */
		private volatile boolean timerFlag = false;
		/**
		 * volatile because doShutDown reads it from its own thread while this timer thread sets
		 * it.
		 */
		private volatile boolean isTimeOut = false;
		
		private CheckShutDownTimer(long timeout){
			this.timeout = timeout;
		}

		@Override
		public void run(){
			// Busy-waits without sleeping, checking elapsed time on each pass. With timeout 15000
			// and a start at 1000 ms, isTimeOut is set the first time the clock reads over 16000
			// ms, since the comparison is strictly greater. If end() clears timerFlag first, the
			// loop exits without setting isTimeOut.
			long startTime = System.currentTimeMillis();
			long curTime = 0;
			
			while (this.timerFlag) {
				curTime = System.currentTimeMillis();
				if ((curTime - startTime) > this.timeout) {
					log.info("Safe Shutdown Timeout promptly stop All Thread.");
					isTimeOut = true;
					break;
				}
			}
		}

		public void begin() {
			// Set before start() so the new thread's first loop check sees true; in the reverse
			// order run could find false and return at once. A Thread may be started only once, so
			// each timer serves a single shutdown.
			this.timerFlag = true;
			this.start();
		}
		
		public void end() {
			this.timerFlag = false;
		}
	}
}
