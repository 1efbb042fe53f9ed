/*
 * Supervises a message client's worker threads. It checks the working paths and builds the shared
 * state, then starts each worker whose DO_*_PROCESS flag is "Y". After that it loops: it restarts
 * dead workers, logs duplicate-validator sizes and reloads the config file. Workers get this
 * instance, and through it they share the per-line send lists, the thread status maps, the fetch
 * flag and the current TCP endpoint. setCommon must run before workerStart, because the send lists
 * and block times it builds are handed to the workers. Shutdown interrupts this loop first, then
 * stops every worker in turn.
 */
package com.evladex.alioclient.worker;

import com.evladex.alioclient.log.AlioLogFactory;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.common.AlioUtil;
import com.evladex.common.DuplicateSendingValidator;
import com.evladex.common.ShutdownHook;
import com.evladex.common.db.DBDefine;
import com.evladex.common.exception.BizException;
import com.evladex.common.version.AlioVersion;
import com.evladex.common.vo.BlockTimeVo;
import com.evladex.common.vo.TcpInfo;
import com.evladex.common.worker.Worker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

/**
 * Runs as a Worker thread itself; its run method is the monitor loop, and all worker threads are
 * started and replaced from here.
 */
public class AlioMain extends Worker {
	private AlioLogFactory logf;
	private AlioFetch fetch;
	private AlioDuplexFetch duplexFetch;
	private HealthChecker healthChecker;
	/**
	 * Rebuilt by workerStart with SEND_THREAD_COUNT slots; slot i is the sender for send line i,
	 * and startSend replaces a dead one in place.
	 */
	private AlioSend[] send;
	private AlioRecv recv;
	private AlioReport[] report;
	private AlioReOrder reorder;
	private AlioBackup backup;
	private AlioBatch batch;
	private BlockTimeVo blockTime;

	/**
	 * One message list per send line, indexed the same way as send; setCommon fills it with empty
	 * lists, and workerStart then sets each line to null before its sender starts.
	 */
	private List<MessageVo>[] sendList;
	/**
	 * Keyed by thread name with that thread's last update time; workers reach it through
	 * getThreadStatusMap, and fetchFlagCheck reads it to find threads that have timed out.
	 */
	private ConcurrentHashMap<String, DateTime> threadStatusMap;
	/**
	 * Holds, per thread name, the update time that was current when the thread was last
	 * interrupted, so one stale time leads to only one interrupt.
	 */
	private ConcurrentHashMap<String, DateTime> interruptThreadStatusMap;

	//Duplex
	private String uuid;
	/**
	 * Cleared by setConfig and by a timeout in fetchFlagCheck, and set again only when no tracked
	 * thread has timed out; workers read it through isFetchFlag.
	 */
	private boolean fetchFlag;
	/**
	 * Two separate objects built from the same config values, so curTcpInfo can be redirected or
	 * overwritten while configTcpInfo keeps the configured endpoint.
	 */
	private TcpInfo configTcpInfo, curTcpInfo;
	private int connectedRetryCnt = 0;

	// 중복발송전송차단기능 관련
	private DuplicateSendingValidator duplicateMessageValidator;

	/**
	 * The shutdown hook is registered before any worker exists, which is why commandShutdown
	 * accepts null workers. The uuid is a random UUID with its four dashes removed, so it has 32
	 * hex characters.
	 */
	public AlioMain(AlioConfig config, AlioLogFactory logf) {
		super(config);
		this.logf = logf;
		this.log = logf.getMainLog();
		Runtime.getRuntime().addShutdownHook(new ShutdownHook(this.log, this));
		uuid = UUID.randomUUID().toString().replace("-", "");
		setConfig(config);

		this.duplicateMessageValidator = new DuplicateSendingValidator(config, logf.getSendLog());
	}

	@Override
	public void run() {
		// The order matters: properties are logged, then paths and shared state are built, then
		// workers start. A BizException from setCommon, for an unwritable path, lands in the
		// generic catch and ends run before any worker starts.
		try {
			showProperties();
			setCommon();
			workerStart();
			// The loop runs until this thread is interrupted; doShutDown interrupts it and then
			// waits for run to return.
			while (!Thread.currentThread().isInterrupted()) {
				workerAliveCheck();
				duplicateMessageValidatorCheck();
				configCheck();
				doSleep(config.getMONITOR_SLEEP_SECONDS());
			}
		} catch (IllegalThreadStateException e) {
			log.error("IllegalThreadStateException.", e);
		} catch (Exception e) {
			log.error("Exception.", e);
		}
	}

	private void duplicateMessageValidatorCheck() {
		// A policy of 0 turns the validator check off; otherwise the check only logs sizes, and
		// only at debug level.
		if (config.getDUPLICATE_SENDING_POLICY() == 0) return;
		if (log.isDebugEnabled())
			log.debug("MapSize [" + duplicateMessageValidator.getMapSize() + "] QueueSize [" + duplicateMessageValidator.getQueueSize() + "] QueueFirstCMSGID [" + duplicateMessageValidator.getQueueFirstCMSGID() + "]");
	}

	/**
	 * Reloads the file named by CONFIGURATION and compares it with the live values. On any
	 * difference every worker is stopped before the new config is applied, because threadAlive and
	 * workerShutdown index the worker arrays by the counts of the config they were started with. A
	 * new config whose paths fail the check ends the monitor, as it does at start.
	 */
	private void configCheck() throws BizException {
		if (config.getUSE_CONFIG_CHECK()) {
			try {
				// A fresh AlioConfig is read from disk on every monitor cycle. If reading fails
				// with an IOException, the live config stays in place and the next cycle tries
				// again.
				AlioConfig conf_file = new AlioConfig();
				conf_file.getAllProperties(config.getCONFIGURATION());

				if (configNotEquals(config.getConfig(), conf_file.getConfig())) {
					log.info("Start Config Change...");
					int count = 0;
					// workerShutdown joins each worker in turn, so it runs on its own thread while
					// this loop polls threadAlive once a second. Both use the old config's flags
					// and counts, so this must finish before setConfig swaps the config.
					new Thread(this::workerShutdown).start();
					while (threadAlive()) {
						log.info("Thread Stop Waiting..." + ++count); // 1초에 한번씩
						doSleep(1);
					}
					log.info("Thread Stop Complete.");
					// Order of the swap: the config is replaced first, then the validator is
					// rebuilt from the new file's config. setCommon then re-checks paths and
					// rebuilds the lists, maps and block times that workerStart passes to the new
					// workers.
					setConfig(conf_file);
					duplicateMessageValidator = new DuplicateSendingValidator(conf_file, logf.getSendLog());
					setCommon();
					workerStart();
					log.info("End Config Change...");
				}
			} catch (IOException e) {
				log.error("Exception. "+e.getMessage());
			}
		}
	}

	/**
	 * Checks the same enabled flags and thread counts that workerStart used, so every array slot
	 * and reference it touches was assigned. It returns true as soon as any enabled worker is
	 * still alive. In duplex mode it checks the duplex fetcher and health checker instead of the
	 * plain fetcher.
	 */
	private boolean threadAlive() {
		if ("Y".equals(config.getDO_SEND_PROCESS())) {
			for (int i = 0; i < config.getSEND_THREAD_COUNT(); i++)
				if (send[i].isAlive()) return true;
		}
		if ("Y".equals(config.getDO_FETCH_PROCESS())) {
			if (config.getDUPLEX_OPTION()) {
				if (duplexFetch.isAlive() || healthChecker.isAlive()) return true;
			} else
			if (fetch.isAlive()) return true;
		}
		if ("Y".equals(config.getDO_RECV_PROCESS())) {
			if (recv.isAlive()) return true;

			for (int i = 0; i < config.getREPORT_THREAD_COUNT(); i++)
				if (report[i].isAlive()) return true;
		}
		if ("Y".equals(config.getDO_REORDER_PROCESS())) {
			if (reorder.isAlive()) return true;
		}
		if ("Y".equals(config.getDO_BACKUP_PROCESS())) {
			if (backup.isAlive()) return true;
		}
		if ("Y".equals(config.getDO_BATCH_PROCESS())) {
			if (batch.isAlive()) return true;
		}
		return false;
	}

	/**
	 * Compares over the union of both key sets, treats a missing key as "", and ignores case.
	 * Example: old {A=Y} and new {A=y, B=1} gives A equal, while B differs ("" vs "1"), so the
	 * result is true. Every differing key is logged rather than stopping at the first.
	 */
	private boolean configNotEquals(Hashtable<String, String> config1, Hashtable<String, String> config2 ) {
		boolean result = false;
		Set<String> keySet = new HashSet<>(config1.keySet());
		keySet.addAll(config2.keySet());

		for(String key : keySet) {
			if(!config1.getOrDefault(key, "").equalsIgnoreCase(config2.getOrDefault(key, ""))) {
				result = true;
				log.info("KEY ["+key+"] BEFORE ["+config1.getOrDefault(key, "")+"] AFTER ["+config2.getOrDefault(key, "")+"]");
			}
		}
		return result;
	}

	@Override
	public void doShutDown() {
		this.interrupt();
		CheckShutDownTimer shutdownTimer = new CheckShutDownTimer(AlioDefine.SHUT_DOWN_WAIT_TIME); 	// Safe Shutdown을 위한 Timer Class
		shutdownTimer.begin();
		while (this.isAlive()){
			if(shutdownTimer.isTimeOut) break;		// Thread 종료 시간 초과(15초) 시 Loop 문 빠져나가서 Shutdown 되도록
			try {Thread.sleep(AlioDefine.THREAD_INTERRUPT_WAIT_TIME);} catch (InterruptedException e) {
				this.log.debug("Exception Occurred While Thread Sleep. " + e.getMessage());
			}
		}
		this.log.info("Start Workers Shutdown ......");
		workerShutdown();
		shutdownTimer.end();
		this.log.info("End Workers Shutdown ......");
	}

	/**
	 * Requires setCommon to have run, for sendList and blockTime. Each call allocates new send and
	 * report arrays, so references to earlier workers are dropped; the config reload path stops
	 * them first.
	 */
	void workerStart() {
		if("Y".equals(config.getDO_SEND_PROCESS())) {
			//발송쓰레드 시작
			send = new AlioSend[config.getSEND_THREAD_COUNT()];
			for(int sendLine = 0; sendLine < config.getSEND_THREAD_COUNT(); sendLine++) {
				// The line's list is null while its new sender starts; getSendListSize reports 0
				// for it until setSendList stores a list.
				sendList[sendLine] = null;
				startSend(sendLine);
			}
		}
		if("Y".equals(config.getDO_FETCH_PROCESS())) {
			//메세지 가져오기
			// In duplex mode the fetch role goes to AlioDuplexFetch plus a HealthChecker.
			if (config.getDUPLEX_OPTION()) {
				startDuplexFetch();
				startHealthChecker();
			} else
			startFetch();
		}
		if("Y".equals(config.getDO_RECV_PROCESS())) {
			startRecv();

			report = new AlioReport[config.getREPORT_THREAD_COUNT()];
			for(int i = 0; i < config.getREPORT_THREAD_COUNT(); i++)
				startReport(i);
		}

		if("Y".equals(config.getDO_REORDER_PROCESS())) {
			startReOrder();
		}

		if("Y".equals(config.getDO_BACKUP_PROCESS())) {
			startBackup();
		}

		if("Y".equals(config.getDO_BATCH_PROCESS())) {
			startBatch();
		}
	}

	/**
	 * Each start method builds a new worker instance, because a Java thread that has ended cannot
	 * be started again; workerAliveCheck relies on this to replace dead workers.
	 */
	private void startFetch() {
		fetch = new AlioFetch(config, logf, this);
		// The fetcher and every sender receive the same BlockTimeVo instance built in setCommon.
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

	private void startHealthChecker() {
		healthChecker = new HealthChecker(config, logf, this);
		healthChecker.start();
		log.info("BizHealthChecker (" + healthChecker.getName() + ") Starting ...");
	}

	private void startSend(int line) {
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
		// Report workers get only config, log factory and line index; unlike most other workers
		// they are not handed this monitor.
		report[line] = new AlioReport(config, logf, line);
		report[line].start();
		log.info("BizReport[" + line + "] (" + report[line].getName() + ") Starting ...");
	}

	private void startReOrder() {
		reorder = new AlioReOrder(config, logf, this);
		reorder.start();
		log.info("BizReOrder (" + reorder.getName() + ") Starting ...");
	}

	private void startBackup() {
		backup = new AlioBackup(config, logf, this);
		backup.start();
		log.info("BizBackup (" + backup.getName() + ") Starting ...");
	}

	private void startBatch() {
		// The batch worker receives the curTcpInfo reference held at start time;
		// interruptForReconnected may later point curTcpInfo at another object.
		batch = new AlioBatch(config, logf, curTcpInfo, this);
		batch.start();
		log.info("BizBatch (" + batch.getName() + ") Starting ...");
	}

	/**
	 * A name containing UDS_ID + "-Send-" is matched against the send threads, case-insensitively,
	 * and only the first match is interrupted. Any other name can match only the fetch, duplex fetch or
	 * health checker thread, otherwise it is logged as an error.
	 */
	void interruptThread(String threadName) {
		if (threadName.contains(config.getUDS_ID() + "-Send-")) { // if Send Thread
			// If no sender's name matches, the loop ends and the method returns without logging.
			for(AlioSend alioSend : send) {
				if(threadName.equalsIgnoreCase(alioSend.getName())) {
					alioSend.interrupt();
					log.debug("[" + alioSend.getName() + "] send interrupt.");
					return;
				}
			}
		} else if (duplexFetch != null && threadName.equalsIgnoreCase(duplexFetch.getName())) {
			duplexFetch.interrupt();
		} else if (healthChecker != null && threadName.equalsIgnoreCase(healthChecker.getName())) {
			healthChecker.interrupt();
		} else {
			if (threadName.equalsIgnoreCase(fetch.getName())) {
				fetch.interrupt();
				log.debug("[" + fetch.getName() + "] Fetch interrupt.");
			} else {
				log.error("Fail to EndThread. \r\nthreadName : " + threadName + "\r\nthreadStatusMap keySet : "
						+ threadStatusMap.keySet());
			}
		}
	}

	/**
	 * Uses the current config's flags, with null checks on the arrays; commandShutdown itself
	 * skips null workers. In duplex mode fetch was never started, so its call returns at once.
	 * Each call joins its worker, so workers stop one after another in this order.
	 */
	private void workerShutdown() {
		if ("Y".equals(config.getDO_SEND_PROCESS())) {
			for (int i = 0; send != null && i < config.getSEND_THREAD_COUNT(); i++)
				commandShutdown(send[i]);
		}
		if ("Y".equals(config.getDO_FETCH_PROCESS()))
			commandShutdown(fetch);
		if ("Y".equals(config.getDO_FETCH_PROCESS()) && config.getDUPLEX_OPTION()) {
			commandShutdown(duplexFetch);
			commandShutdown(healthChecker);
		}
		if ("Y".equals(config.getDO_RECV_PROCESS()))
			commandShutdown(recv);
		if ("Y".equals(config.getDO_RECV_PROCESS()))
			for (int i = 0; report != null && i < config.getREPORT_THREAD_COUNT(); i++)
				commandShutdown(report[i]);
		if ("Y".equals(config.getDO_REORDER_PROCESS()))
			commandShutdown(reorder);
		if ("Y".equals(config.getDO_BACKUP_PROCESS()))
			commandShutdown(backup);
		if ("Y".equals(config.getDO_BATCH_PROCESS()))
			commandShutdown(batch);
	}

	/**
	 * Interrupts the worker, then joins it with no time limit. If this thread is interrupted while
	 * waiting, that is only logged, and the worker's own doShutDown still runs.
	 */
	private void commandShutdown(Worker worker) {
		if (worker == null) return; // not started yet: the shutdown hook can run before workerStart
		worker.interrupt();
		try {
			worker.join();
		} catch (InterruptedException e) {
			log.info("Waiting ShutDown Send Thread is be Interrupted");
		}
		worker.doShutDown();
	}

	/**
	 * Example thread name: UDS_ID "abc" with DUPLEX_OPTION on gives "abc-Main-Duplex", which
	 * differs from the "-Send-" names interruptThread looks for.
	 */
	private void setConfig(AlioConfig config) {
		fetchFlag = false;

		this.config = config;
		this.setName(config.getUDS_ID() + "-Main" + (config.getDUPLEX_OPTION() ? "-Duplex" : ""));

		configTcpInfo = new TcpInfo(config.getUDS_IP(), config.getUDS_SEND_PORT(), config.getUDS_RECV_PORT());
		curTcpInfo = new TcpInfo(config.getUDS_IP(), config.getUDS_SEND_PORT(), config.getUDS_RECV_PORT());
	}

	/**
	 * Paths are checked in a fixed order and the first unwritable one throws, so later paths are
	 * not checked. The backup path is checked only when FILE_BACKUP_USE is "Y", ignoring case.
	 */
	private void setCommon() throws BizException {
		if (!AlioUtil.isDirAndCanWrite(config.getFILE_PATH())) {
			throw new BizException("Failed to Access the File Path. PATH [" + config.getFILE_PATH() + "]");
		} else
			log.info("Access To The File Path. PATH [" + config.getFILE_PATH() + "]");
		if (!AlioUtil.isDirAndCanWrite(config.getUSING_FILE_PATH())) {
			throw new BizException("Access To The Using File Path. PATH [" + config.getUSING_FILE_PATH() + "]");
		} else
			log.info("Access To The Using File Path. PATH [" + config.getUSING_FILE_PATH() + "]");

		if (!AlioUtil.isDirAndCanWrite(config.getBLK_PATH())) {
			throw new BizException("Failed To Access The Blacklist Path. PATH [" + config.getBLK_PATH() + "]");
		} else
			log.info("Access To The Blacklist Path. PATH [" + config.getBLK_PATH() + "]");
		if (!AlioUtil.isDirAndCanWrite(config.getREP_PATH())) {
			throw new BizException("Access To The Report File Path. PATH [" + config.getREP_PATH() + "]");
		} else
			log.info("Access To The Report File Path. PATH [" + config.getREP_PATH() + "]");
		if ("Y".equalsIgnoreCase(config.getFILE_BACKUP_USE())) {
			if (!AlioUtil.isDirAndCanWrite(config.getFILE_BACKUP_PATH())) {
				throw new BizException(
						"Failed To Access The File Backup Path. PATH [" + config.getFILE_BACKUP_PATH() + "]");
			} else
				log.info("Access To The File Backup Path. PATH [" + config.getFILE_BACKUP_PATH() + "]");
		}

		// day index: 0 = Monday ... 6 = Sunday
		blockTime = new BlockTimeVo();
		blockTime.setMonth(config.getBLOCK_MONTH());
		blockTime.setDate(config.getBLOCK_DATE());
		blockTime.setTimeOfDay(0, config.getBLOCK_TIME_MONDAY());
		blockTime.setTimeOfDay(1, config.getBLOCK_TIME_TUESDAY());
		blockTime.setTimeOfDay(2, config.getBLOCK_TIME_WEDNESDAY());
		blockTime.setTimeOfDay(3, config.getBLOCK_TIME_THURSDAY());
		blockTime.setTimeOfDay(4, config.getBLOCK_TIME_FRIDAY());
		blockTime.setTimeOfDay(5, config.getBLOCK_TIME_SATURDAY());
		blockTime.setTimeOfDay(6, config.getBLOCK_TIME_SUNDAY());

		// Tokens are split on '|', trimmed and matched ignoring case; unrecognised tokens are
		// skipped silently. Example: "SMS | mms" maps the SMS and MMS types only. ALL maps every
		// listed type except WAP.
		String supportedType = config.getMessageSupportType();
		StringTokenizer st = new StringTokenizer(supportedType, "|");
		while (st.hasMoreTokens()) {
			String type = st.nextToken().trim();
			if ("ALL".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_SMS(), AlioDefine.MSG_TYPE_SMS);
				AlioUtil.mappingMsgType(config.getMSG_TYPE_MMS(), AlioDefine.MSG_TYPE_MMS);
				AlioUtil.mappingMsgType(config.getMSG_TYPE_FAX(), AlioDefine.MSG_TYPE_FAX);
				AlioUtil.mappingMsgType(config.getMSG_TYPE_PHONE(), AlioDefine.MSG_TYPE_PHONE);
				AlioUtil.mappingMsgType(config.getMSG_TYPE_AT(), AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK);
				AlioUtil.mappingMsgType(config.getMSG_TYPE_FT(), AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK);
				AlioUtil.mappingMsgType(config.getMSG_TYPE_RCS(), 8);
				AlioUtil.mappingMsgType(config.getMSG_TYPE_BT(), 9);
				AlioUtil.mappingMsgType(config.getMSG_TYPE_BI(), 11);
				AlioUtil.mappingMsgType(config.getMSG_TYPE_BW(), 12);
				log.info("Supported Message Type : ALL");
			} else if ("SMS".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_SMS(), AlioDefine.MSG_TYPE_SMS);
				log.info("Supported Message Type : SMS, " + config.getMSG_TYPE_SMS());
			} else if ("WAP".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_WAP(), AlioDefine.MSG_TYPE_WAP);
				log.info("Supported Message Type : WAP, " + config.getMSG_TYPE_WAP());
			} else if ("MMS".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_MMS(), AlioDefine.MSG_TYPE_MMS);
				log.info("Supported Message Type : MMS, " + config.getMSG_TYPE_MMS());
			} else if ("FAX".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_FAX(), AlioDefine.MSG_TYPE_FAX);
				log.info("Supported Message Type : FAX, " + config.getMSG_TYPE_FAX());
			} else if ("PHONE".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_PHONE(), AlioDefine.MSG_TYPE_PHONE);
				log.info("Supported Message Type : PHONE, " + config.getMSG_TYPE_PHONE());
			} else if ("AT".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_AT(), AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK);
				log.info("Supported Message Type : AT, " + config.getMSG_TYPE_AT());
			} else if ("FT".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_FT(), AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK);
				log.info("Supported Message Type : FT, " + config.getMSG_TYPE_FT());
			} else if ("RCS".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_RCS(), 8);
				log.info("Supported Message Type : RCS, " + config.getMSG_TYPE_RCS());
			} else if ("BT".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_BT(), 9);
				log.info("Supported Message Type : BT, " + config.getMSG_TYPE_BT());
			} else if ("BI".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_BI(), 11);
				log.info("Supported Message Type : BI, " + config.getMSG_TYPE_BI());
			} else if ("BW".equalsIgnoreCase(type)) {
				AlioUtil.mappingMsgType(config.getMSG_TYPE_BW(), 12);
				log.info("Supported Message Type : BW, " + config.getMSG_TYPE_BW());
			}

		}

		// Fresh lists on every call, so a config reload drops the old per-line lists and sizes the
		// new array by the new SEND_THREAD_COUNT.
		sendList = new ArrayList[config.getSEND_THREAD_COUNT()];
		for (int sendLine = 0; sendLine < config.getSEND_THREAD_COUNT(); sendLine++)
			sendList[sendLine] = new ArrayList<>();

		// Recreating the maps on reload drops all recorded update and interrupt times, so
		// fetchFlagCheck starts from an empty state.
		threadStatusMap = new ConcurrentHashMap<>();
		interruptThreadStatusMap = new ConcurrentHashMap<>();

		// Static fields, so the protocol versions apply process-wide to every class that reads
		// AlioVersion.
		AlioVersion.PROTOCOL_AUTH_VERSION = config.getPROTOCOL_AUTH_VERSION();
		AlioVersion.PROTOCOL_DATA_VERSION = config.getPROTOCOL_DATA_VERSION();

		// The column names are static and are lowercased in place, so repeated calls keep them
		// lowercase; a later call with another DBNAME does not change them back.
		if (config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			DBDefine.DUPLEXKEY = DBDefine.DUPLEXKEY.toLowerCase();
			DBDefine.UUID = DBDefine.UUID.toLowerCase();
			DBDefine.UPDATED = DBDefine.UPDATED.toLowerCase();
			DBDefine.MSG_KEY = DBDefine.MSG_KEY.toLowerCase();
			DBDefine.SEQ = DBDefine.SEQ.toLowerCase();
			DBDefine.TYPE = DBDefine.TYPE.toLowerCase();
			DBDefine.CONTENTS = DBDefine.CONTENTS.toLowerCase();
		}
	}

	/**
	 * For each enabled worker, a dead thread is logged and replaced through its start method; live
	 * ones are only logged at debug. It relies on workerStart having filled every slot for the
	 * same config. fetchFlagCheck runs only in duplex mode.
	 */
	private void workerAliveCheck() {
		if ("Y".equals(config.getDO_SEND_PROCESS())) {
			for (int i = 0; i < config.getSEND_THREAD_COUNT(); i++) {
				if (send[i].isAlive())
					log.debug("BizSend Is Alive. ");
				else {
					log.info("BizSend (" + send[i].getName() + ") Is Not Alive.");
					startSend(i);
				}
			}
		}
		if ("Y".equals(config.getDO_FETCH_PROCESS())) {
			if (config.getDUPLEX_OPTION()) {
				if (!duplexFetch.isAlive()) {
					log.info("BizFetch (" + duplexFetch.getName() + ") Is Not Alive.");
					startDuplexFetch();
				}
				if (!healthChecker.isAlive()) {
					log.info("BizHealthChecker (" + healthChecker.getName() + ") Is Not Alive.");
					startHealthChecker();
				}
			} else
			if (fetch.isAlive())
				log.debug("BizFetch Is Alive.");
			else {
				log.info("BizFetch (" + fetch.getName() + ") Is Not Alive.");
				startFetch();
			}
		}
		if ("Y".equals(config.getDO_RECV_PROCESS())) {
			if (recv.isAlive())
				log.debug("BizRecv Is Alive.");
			else {
				log.info("BizRecv (" + recv.getName() + ") Is Not Alive.");
				startRecv();
			}
			for (int i = 0; i < config.getREPORT_THREAD_COUNT(); i++) {
				if (report[i].isAlive())
					log.debug("BizReport Is Alive.");
				else {
					log.info("BizReport (" + report[i].getName() + ") Is Not Alive.");
					startReport(i);
				}
			}
		}
		if ("Y".equals(config.getDO_REORDER_PROCESS())) {
			if (reorder.isAlive())
				log.debug("BizReOrder Is Alive.");
			else {
				log.info("BizReOrder (" + reorder.getName() + ") Is Not Alive.");
				startReOrder();
			}

		}
		if ("Y".equals(config.getDO_BACKUP_PROCESS())) {
			if (backup.isAlive())
				log.debug("BizBackup Is Alive.");
			else {
				log.info("BizBackup (" + backup.getName() + ") Is Not Alive.");
				startBackup();
			}
		}
		if ("Y".equals(config.getDO_BATCH_PROCESS())) {
			if (batch.isAlive())
				log.debug("BizBatch Is Alive.");
			else {
				log.info("BizBatch (" + batch.getName() + ") Is Not Alive.");
				startBatch();
			}
		}

		if (config.getDUPLEX_OPTION()){
			fetchFlagCheck();
		}
	}

	/**
	 * A thread counts as timed out when AlioUtil.timeOut reports that its last update time exceeds
	 * DUPLEX_TIMEOUT. Each stale update time is interrupted once: if T last updated at t1 and
	 * times out, the thread is interrupted and t1 is recorded. On the next cycle t1 equals the
	 * recorded time, so there is no second interrupt, but the count is still 1 and fetchFlag stays
	 * false. Once T updates to t2 and no entry has timed out, fetchFlag becomes true.
	 */
	private void fetchFlagCheck() {
		DateTime updatedTime;
		int endThreadCount = 0;
		for (String key : threadStatusMap.keySet()) {
			updatedTime = threadStatusMap.get(key);
			if(AlioUtil.timeOut(updatedTime, config.getDUPLEX_TIMEOUT())) {
				if (!updatedTime.equals(interruptThreadStatusMap.get(key))) {
					fetchFlag = false;
					interruptThread(key);
					interruptThreadStatusMap.put(key, updatedTime);
					log.info("[ " + key + " ] times Out. Worker End.");
				}
				endThreadCount++;
			}
		}

		if (endThreadCount == 0) {
			fetchFlag = true;
		}
	}

	/**
	 * Logs the live config once at start; the result-code mapping entries are listed only when
	 * USE_RESULT_CODE_MAPPING is "Y", ignoring case.
	 */
	private void showProperties() {
		log.info("CONFIGURATION [" + config.getCONFIGURATION() + "_" + AlioVersion.BIZCLIENT_VERSION + "]");
		log.info("# BIZ PPURIO 접속정보");
		log.info("UDS_IP [" + config.getUDS_IP() + "]");
		log.info("UDS_SEND_PORT [" + config.getUDS_SEND_PORT() + "]");
		log.info("UDS_RECV_PORT [" + config.getUDS_RECV_PORT() + "]");
		log.info("UDS_ID [" + config.getUDS_ID() + "]");
		log.info("USE_SSL [" + (config.getUseSSL()?"Y":"N") + "]");

		log.info("# DBMS 접속정보");
		log.info("DBNAME [" + config.getDBNAME() + "]");
		log.info("DBURL [" + config.getDBURL() + "]");
		log.info("DBUSER [" + config.getDBUSER() + "]");
		log.info("MSG_TABLE [" + config.getMSG_TABLE() + "]");
		log.info("BACKUP_TABLE [" + config.getBACKUP_TABLE() + "]");

		log.info("# 디렉토리 정보");
		log.info("LOG_PATH [" + config.getLOG_PATH() + "]");
		log.info("FILE_PATH [" + config.getFILE_PATH() + "]");
		log.info("BLK_PATH [" + config.getBLK_PATH() + "]");
		log.info("REP_PATH [" + config.getREP_PATH() + "]");

		log.info("# WORKER 실행 정보");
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
		log.info("BACKUP_WAIT_DAY [" + config.getBACKUP_WAIT_DAY() + "]");

		log.info("# 부가기능");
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
		log.info("USE_DATEFORMAT_STRING [" + (config.getDateFormatString()?"Y":"N") + "]");
		log.info("DATE_FORMAT [" + config.getDateFormat() + "]");
		log.info("CURRENT_TIME_FUNCTION [" + config.getCurrentTimeFunction() + "]");
		log.info("DUPLICATE_SENDING_POLICY [" + config.getDUPLICATE_SENDING_POLICY() + "]");
		log.info("DUPLICATE_SENDING_MONIT_SECONDS [" + config.getDUPLICATE_SENDING_MONIT_SECONDS() + "]");
		log.info("DUPLICATE_SENDING_ALLOW_COUNT [" + config.getDUPLICATE_SENDING_ALLOW_COUNT() + "]");
		log.info("DUPLICATE_SENDING_MAP_MAX_SIZE [" + config.getDUPLICATE_SENDING_MAP_MAX_SIZE() + "]");

		// DBMS 복호화기능
		log.info("# DBMS 복호화기능 관련");
		log.info("DB_DATA_DECRYPTION [" + config.getUseDBDataDecryption() + "]");
		log.info("DB_DATA_DECRYPTION_FIELDS " + config.getDBDataDecryptionFields());
		log.info("USE_DECRYPTION_SEPARATION_FIELD [" + config.getUseDecryptSeparationField() + "]");
		log.info("DECRYPTION_SEPARATION_FIELD [" + config.getDecryptSeparationField() + "]");
		log.info("DB_DATA_DECRYPTION_FUNCTION [" + config.getDBDataDecryptionFunction() + "]");
		log.info("USE_RESULT_CODE_MAPPING [" + config.getUseResultCodeMapping() + "]");
		log.info("RESULT_CODE_MAPPING_FILE_PATH [" + config.getResultCodeMappingFilePath() + "]");
		log.info("UPDATE_SENDTIME_FIELD [" + config.getUpdateSendTimeField() + "]");
		log.info("FILE_HANDLING_MODE [" + config.getFileHandlingMode() + "]");
		log.info("MESSAGE_SUPPORT_TYPE [" + config.getMessageSupportType() + "]");
		log.info("USE_CMID_ASCII_CHARERS ["+ config.getUSE_CMID_ASCII() +"]");

		log.info("BIZCLIENT UUID [ " + uuid + " ]");

		log.info("SERVICE_NAME [" + config.getSERVICE_NAME() + "]");

		log.info("USE_EXTRA_FIELDS [" + config.getADD_FIELD_OPTION() + "]");
		log.info("EXTRA_FIELDS [" + Arrays.toString(config.getEXTRA_FIELD().toArray()) + "]");

		if("Y".equalsIgnoreCase(config.getUseResultCodeMapping())) {
			Set<String> keySet = config.getResult().keySet();
			for (String key : keySet) {
				log.info("Result - Key : " + key + ", Value : " + config.getResult().get(key));
			}
		}
	}

	/**
	 * Returns the stored list object itself, so callers and the monitor share it; line must be
	 * below SEND_THREAD_COUNT.
	 */
	public List<MessageVo> getSendList(int line) {
		return sendList[line];
	}

	public void setSendList(List<MessageVo> send_list, int line) {
		sendList[line] = send_list;
	}

	/**
	 * A null line, as left by workerStart, counts as size 0 rather than failing.
	 */
	public int getSendListSize(int line) {
		if (sendList[line] == null) {
			return 0;
		} else {
			return sendList[line].size();
		}
	}

	/**
	 * The counter rises on each call, and the fourth call (count 4 > 3) resets it to 0. If the
	 * current endpoint then differs from the configured one, the configured values are copied into
	 * curTcpInfo and the network workers are interrupted. Otherwise only the counter resets.
	 */
	public void authFailProcess() {
		if (++connectedRetryCnt > 3) {
			connectedRetryCnt = 0;
			if(!configTcpInfo.equals(curTcpInfo)) {
				curTcpInfo.copy(configTcpInfo);
				interruptForReconnected(curTcpInfo);
			}
		}
	}

	public void interruptForReconnected(TcpInfo tcpInfo) {
		// curTcpInfo now points at the given object, so a later copy in authFailProcess writes
		// into that object. Only senders, the receiver and the batch worker are interrupted; fetch
		// and report workers keep running.
		this.curTcpInfo = tcpInfo;

		if ("Y".equals(config.getDO_SEND_PROCESS())) {
			for (AlioSend alioSend : send) {
				if(alioSend != null) alioSend.interrupt();
			}
		}
		if ("Y".equals(config.getDO_RECV_PROCESS())) {
			if(recv != null) recv.interrupt();
		}
		if ("Y".equals(config.getDO_BATCH_PROCESS())) {
			if(batch != null) batch.interrupt();
		}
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

	public TcpInfo getCurTcpInfo() {
		return curTcpInfo;
	}

	public int getConnectedRetryCnt() {
		return connectedRetryCnt;
	}

	public DuplicateSendingValidator getDuplicateMessageValidator() {
		return duplicateMessageValidator;
	}

	/**
	 * Measures elapsed wall-clock time in milliseconds and raises isTimeOut once it passes
	 * timeout. Both flags are volatile so the monitor thread and this thread see each other's
	 * writes.
	 */
	private class CheckShutDownTimer extends Thread {
		private long timeout;
		private volatile boolean timerFlag = false;
		private volatile boolean isTimeOut = false;

		private CheckShutDownTimer(long timeout){
			this.timeout = timeout;
		}

		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			// Busy-polls the clock with no sleep; the loop also ends when end() clears timerFlag.
			while(timerFlag) {
				long curTime = System.currentTimeMillis();
				if(curTime - startTime > timeout) {
					log.info("Safe Shutdown Timeout promptly stop All Thread.");
					isTimeOut = true;
					break;
				}
			}
		}

		public void begin(){
			// The flag is set before start, so run never sees it false at entry and exits at once.
			timerFlag = true;
			this.start();
		}

		public void end(){
			timerFlag = false;
		}

	}
}
