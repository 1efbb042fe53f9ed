/*
 * Supervises the broadcast client's worker threads: it checks the working directories, builds
 * shared state, starts the fetch, send, recv, report, backup and batch threads whose configuration
 * flags are "Y", then loops to restart any dead thread and to reload everything when the
 * configuration file changes. Workers other than report receive this object and share through it
 * the fetched message list, one send list per send line, the thread-status maps and the current
 * TCP address. In duplex mode the status maps' timestamps decide which stalled threads get
 * interrupted and whether fetchFlag is set. Shutdown interrupts the main loop, waits under a
 * timer, then interrupts and joins each worker in turn.
 */
package com.evladex.broadcastClient.worker;

import com.evladex.broadcastClient.log.BroadcastLogFactory;
import com.evladex.broadcastClient.vo.MasterMsgVo;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.common.AlioUtil;
import com.evladex.common.ShutdownHook;
import com.evladex.common.db.DBDefine;
import com.evladex.common.exception.BizException;
import com.evladex.common.version.AlioVersion;
import com.evladex.common.vo.BlockTimeVo;
import com.evladex.common.vo.TcpInfo;
import com.evladex.common.worker.Worker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

/**
 * 
 * @ClassName : BroadcastMain.java 
 * @Description : BroadCast Main Class
 */
public class BroadcastMain extends Worker {

    /**
     * Handed to every worker it starts, so each worker takes its own logs from the same factory.
     */
    private BroadcastLogFactory logf;

    /**
     * Worker slots, replaced in place whenever workerStart or workerAliveCheck starts a new
     * thread; they stay null while the matching process flag is not "Y".
     */
    private BroadcastFetch fetch;
    private BroadcastSend[] send;
    private BroadcastRecv recv;
    private BroadcastReport[] report;
    private BroadcastBackup backup;
    private BroadcastBatch batch;

    /**
     * Rebuilt by setCommon from the BLOCK_ settings and handed to the fetch and send threads
     * before they start.
     */
    private BlockTimeVo blockTime;
    /**
     * Container exposed through getMasterMsgList and setMasterMsgList so the fetch side and send
     * side work on one list.
     */
    private List<MasterMsgVo> masterMsgList;
    /**
     * One slot per send line, indexed 0 to SEND_THREAD_COUNT-1; workerStart nulls each slot, and
     * getSendMsgListSize reads a null slot as size 0.
     */
    private List<MasterMsgVo>[] sendMsgList;

    // 이중화 옵션 설정 변수
    private ConcurrentHashMap<String, DateTime> threadStatusMap;
    /**
     * Holds, per thread name, the timestamp at which fetchFlagCheck last interrupted that thread,
     * so one stale timestamp causes at most one interrupt; threadStatusMap above holds each
     * thread's latest update time.
     */
    private ConcurrentHashMap<String, DateTime> interruptThreadStatusMap;

    /**
     * Random UUID with its dashes removed (32 hex characters), created once per instance and kept
     * across configuration reloads.
     */
    private String uuid;
    /**
     * Reset to false by setConfig; in duplex mode fetchFlagCheck sets it true only when no
     * thread's status is stale.
     */
    private boolean fetchFlag;

    /**
     * The configured server address; curTcpInfo is a separate object so it can be changed while
     * this one keeps the configured values for authFailProcess to compare against.
     */
    private TcpInfo configTcpInfo;
    private TcpInfo curTcpInfo;
    /**
     * Counts authentication failures reported through authFailProcess; reset to 0 once it passes
     * 3.
     */
    private int connectedRetryCnt = 0;

    /**
     * Registers a ShutdownHook with the JVM that is given this object, then draws the random id
     * and applies the configuration, which also names the thread.
     */
    public BroadcastMain(AlioConfig config, BroadcastLogFactory logf) {
        super(config);

        this.logf = logf;
        log = logf.getMainLog();

        Runtime.getRuntime().addShutdownHook(new ShutdownHook(log, this));

        uuid = UUID.randomUUID().toString().replace("-", "");

        this.setConfig(config);
    }

    /**
     * Startup order matters: setCommon must succeed before workerStart, since it allocates
     * sendMsgList and the status maps; a BizException from it is caught below and ends run before
     * any worker starts. The loop then repeats the alive check and config check every
     * MONITOR_SLEEP_SECONDS until this thread's interrupt flag is seen.
     */
    public void run() {
        try {
            // 프로퍼티 정보 출력
            showProperties();

            // 공통처리 동작
            this.setCommon();

            // Worker 가동
            this.workerStart();

            while (!Thread.currentThread().isInterrupted()) {
                // Worker 상태 확인 및 재가동
                this.workerAliveCheck();
                // Config Change Check
                this.configCheck();

                doSleep(config.getMONITOR_SLEEP_SECONDS());

            }

        } catch (IllegalThreadStateException e) {
            // Thread.start throws this when a thread object is started a second time.
            log.error("IllegalThreadStateException.", e);
        } catch (Exception e) {
            log.error("Exception.", e);
        }
    }

    /**
     * Runs only when USE_CONFIG_CHECK is on; it re-reads the file named by CONFIGURATION each
     * monitor cycle and restarts all workers only when some key differs. An IOException is logged
     * and the running configuration stays as it was.
     */
    private void configCheck() throws BizException {
        if (config.getUSE_CONFIG_CHECK()) {
            try {
                AlioConfig conf_file = new AlioConfig();
                conf_file.getAllProperties(config.getCONFIGURATION());

                // 실행중인 메모리에 올라간 Configuration 값과 실제 파일의 내용이 변경된 경우, 쓰레드 리셋
                if (configNotEquals(config.getConfig(), conf_file.getConfig())) {
                    log.info("Start Config Change...");
                    int count = 0;
                    // While the separate thread interrupts and joins the workers one by one, this
                    // thread polls threadAlive and logs a running count until none is left.
                    new Thread(this::workerShutdown).start();   // Main에 접근하지 않는 thread로 shutdown 제어

                    while (threadAlive()) {
                        log.info("Thread Stop Waiting..." + (++count));
                        doSleep(1);
                    }
                    log.info("Thread Stop Complete.");

                    // 쓰레드가 끝날 때까지 SLEEP 이후
                    setConfig(conf_file);
                    // setCommon re-checks the directories and rebuilds the message lists and
                    // status maps for the new thread counts, which workerStart indexes into. If it
                    // throws, the BizException ends run, as it does at startup.
                    setCommon();
                    // The new config takes effect only after threadAlive returns false, because
                    // threadAlive and workerShutdown read the old config's flags and thread counts
                    // to find the threads to stop.
                    workerStart();
                    log.info("End Config Change...");
                }
            } catch (IOException e) {
                log.error("Exception. " + e.getMessage());
            }
        }
    }
    
    // SEND, FETCH, RECV, BACKUP Alive Check
    // 실행중인 쓰레드가 하나라도 있으면 true, 쓰레드가 없으면 false 
    private boolean threadAlive() {
        // Only threads whose process flag is exactly "Y" are checked, the same case-sensitive test
        // used to start them; it returns at the first live thread found.
        if ("Y".equals(config.getDO_SEND_PROCESS())) {
            for (int i = 0; i < config.getSEND_THREAD_COUNT(); i++) {
                if( send[i].isAlive() ) 
                    return true;
            }
        }

        if ("Y".equals(config.getDO_FETCH_PROCESS())) {
            if( fetch.isAlive() )
                return true;
        }

        if ("Y".equals(config.getDO_RECV_PROCESS())) {
            if( recv.isAlive() )
                return true;

            for (int i = 0; i < config.getREPORT_THREAD_COUNT(); i++) {
                if( report[i].isAlive() ) 
                    return true;
            }
         }

         if ("Y".equals(config.getDO_BACKUP_PROCESS())) {
             if( backup.isAlive() )
                 return true;
         }

         if ("Y".equals(config.getDO_BATCH_PROCESS())) {
             if( batch.isAlive() ) 
                 return true;
         }

        return false;
    }
    
    /**
     * Compares the union of both key sets, treating a missing key as "" and ignoring case, and
     * goes on after the first difference so every changed key gets logged. Example: before
     * {A="y"}, after {A="Y", B="1"}: A matches, B compares "" with "1", so the result is true and
     * only B is logged.
     */
    private boolean configNotEquals(Hashtable<String, String> config1, Hashtable<String, String> config2) {
        boolean result = false;

        Set<String> keySet = new HashSet<>(config1.keySet());
        keySet.addAll(config2.keySet());

        for (String key : keySet) {
            if (!config1.getOrDefault(key, "").equalsIgnoreCase(config2.getOrDefault(key, ""))) {
                result = true;
                log.info("KEY [" + key + "] BEFORE [" + config1.getOrDefault(key, "") + "]" + " AFTER [" + config2.getOrDefault(key, "") + "]");
            }
        }

        return result;
    }

    /**
     * Interrupts the main loop first, waits until this thread ends or the timer expires, then
     * stops the workers; the timer bounds only the wait for this thread, not the joins inside
     * workerShutdown.
     */
    @Override
    public void doShutDown() {
        this.interrupt();

        CheckShutDownTimer shutdownTimer = new CheckShutDownTimer(AlioDefine.SHUT_DOWN_WAIT_TIME);
        shutdownTimer.begin();

        while(isAlive() && !shutdownTimer.isTimeOut ) {
            try { 
                // Sleeps THREAD_INTERRUPT_WAIT_TIME milliseconds between liveness checks of this
                // thread.
                Thread.sleep(AlioDefine.THREAD_INTERRUPT_WAIT_TIME);
            } catch (InterruptedException e) {
                log.debug("Exception Occurred While Thread Sleep. " + e.getMessage());
            }
        }

        log.info("Start Workers Shutdown ......");
        this.workerShutdown();
        shutdownTimer.end();
        log.info("End Workers Shutdown ......");

    }

    /**
     * Worker 기동 관리
     */
    void workerStart() {
        // Each start allocates fresh worker arrays sized by the current counts and nulls every
        // send-list slot, so a reload with a different SEND_THREAD_COUNT uses arrays that match
        // the sendMsgList built by setCommon.
        if ("Y".equals(config.getDO_SEND_PROCESS())) {
            send = new BroadcastSend[config.getSEND_THREAD_COUNT()];
            for (int sendLine = 0; sendLine<config.getSEND_THREAD_COUNT(); sendLine++){
                sendMsgList[sendLine] = null;
                startSend(sendLine);
            }
        }

        if ("Y".equals(config.getDO_FETCH_PROCESS())) {
            startFetch();
        }

        if ("Y".equals(config.getDO_RECV_PROCESS())) {
            startRecv();
            // BroadcastReport
            report = new BroadcastReport[config.getREPORT_THREAD_COUNT()];
            for (int i = 0; i < config.getREPORT_THREAD_COUNT(); i++) {
                startReport(i);
            }
        }

        if ("Y".equals(config.getDO_BACKUP_PROCESS())) {
            startBackup();
        }

        if ("Y".equals(config.getDO_BATCH_PROCESS())) {
            startBatch();
        }
    }
    
    /**
     * BroadcastFetch 기동
     */
    private void startFetch() {
        // The block-time settings are set before start so the thread has them from its first
        // cycle.
        fetch = new BroadcastFetch(config, logf, this);
        fetch.setBlockTime(blockTime);
        fetch.start();
        log.info("BizFetch (" + fetch.getName() + ") Starting ...");
    }

    /**
     * BizSend 기동 (회선별)
     * @param line Msg의 Line값 
     */
    private void startSend(int line) {
        // The line index given to the send thread is also its slot in send and in sendMsgList.
        send[line] = new BroadcastSend(config, logf, line, this);
        send[line].setBlockTime(blockTime);
        send[line].start();
        log.info("BizSend[" + line + "] (" + send[line].getName() + ") Starting ...");
    }

    /**
     * BroadcastRecv 기동
     */
    private void startRecv() {
        // Passed this object, like fetch, send, backup and batch; the report threads below are
        // not.
        recv = new BroadcastRecv(config, logf, this);
        recv.start();
        log.info("BizRecv (" + recv.getName() + ") Starting ...");
    }

    /**
     * BizReport 기동 (회선별)
     */
    private void startReport(int num) {
        // Report threads get only config, log factory and index, so they do not reach the shared
        // lists or the TCP address held here.
        report[num] = new BroadcastReport(config, logf, num);
        report[num].start();
        log.info("BizReport[" + num + "] (" + report[num].getName() + ") Starting ...");
    }

    /**
     * BizBackup 기동
     */
    private void startBackup() {
        backup = new BroadcastBackup(config, logf, this);
        backup.start();
        log.info("BizBackup (" + backup.getName() + ") Starting ...");
    }

    /**
     * BroadcastBatch 기동
     */
    private void startBatch() {
        // The batch thread is given the curTcpInfo object current at the time it starts.
        batch = new BroadcastBatch(config, logf, curTcpInfo, this);
        batch.start();
        log.info("BizBatch (" + batch.getName() + ") Starting ...");
    }
    
    /**
     * 이중화 사용시 Interrupt 인식하기 위한 ThreadName 포함 문자
     * @param threadName thread명
     */ 
    void interruptThread(String threadName) {
        // Takes a key of threadStatusMap. A name containing UDS_ID + "-Send-" is matched
        // case-insensitively against each send thread and only the first match is interrupted; any
        // other name is compared with the fetch thread's name, and a name matching neither is
        // logged with all current keys.
        if(threadName.contains(config.getUDS_ID()+"-Send-")) {
            for (BroadcastSend broadcastSend : send) {
                if (threadName.equalsIgnoreCase(broadcastSend.getName())) {
                    broadcastSend.interrupt();
                    log.debug("[" + broadcastSend.getName() + "] send interrupt.");
                    return;
                }
            }
        } else if (threadName.equalsIgnoreCase(fetch.getName())) {
            fetch.interrupt();
            log.debug("[" + fetch.getName() + "] Fetch interrupt.");

        } else {
            log.error("Fail to EndThread. \r\n" 
                    + "threadName : " + threadName + "\r\n" 
                    + "threadStatusMap keySet : " + threadStatusMap.keySet());
        }
    }

    /**
     * Worker 종료처리
     */
    private void workerShutdown() {
        // Stops workers in a fixed order (send, fetch, recv, report, backup, batch); each is
        // joined before the next is interrupted, so a worker that never ends blocks all later
        // ones. The null checks on the arrays cover the case where workerStart has not run yet.
        if ("Y".equals(config.getDO_SEND_PROCESS())) {
            for(int i=0; send != null && i<config.getSEND_THREAD_COUNT(); i++) {
                commandShutdown(send[i]);
            }
        }

        if("Y".equals(config.getDO_FETCH_PROCESS())){
            commandShutdown(fetch);
        }

        if ("Y".equals(config.getDO_RECV_PROCESS())) {
            commandShutdown(recv);
        }

        if ("Y".equals(config.getDO_RECV_PROCESS())) {
            for(int i=0; report != null && i<config.getREPORT_THREAD_COUNT(); i++) {
                commandShutdown(report[i]);
            }
        }

        if ("Y".equals(config.getDO_BACKUP_PROCESS())) {
            commandShutdown(backup);
        }

        if ("Y".equals(config.getDO_BATCH_PROCESS())) {
            commandShutdown(batch);
        }
    }
    
    /**
     * 
     * @param worker Shutdown할 Worker 쓰레드
     */
    private void commandShutdown(Worker worker){
        if (worker == null) return; // not started yet: the shutdown hook can run before workerStart
        // Interrupts first so a worker blocked in sleep or wait can see the request, then waits
        // for it to end with no time limit.
        worker.interrupt();
        try {
            worker.join();
        } catch (InterruptedException e) {
            log.info("Waiting ShutDown Send Thread is be Interrupted");
        }
        // Called even when the join was interrupted, so the worker's own cleanup still runs.
        worker.doShutDown();
    }

    /**
     * 환경변수 세팅
     * @param config 송신환경 설정 정보 객채
     */
    private void setConfig(AlioConfig config) {
        // Cleared on every config change, so in duplex mode fetching waits until fetchFlagCheck
        // sees no stale thread again.
        fetchFlag = false;

        this.config = config;

        // Example: UDS_ID "abc" with DUPLEX_OPTION on gives the name "abc-Main-Duplex".
        this.setName(config.getUDS_ID() + "-Main" + (config.getDUPLEX_OPTION() ? "-Duplex" : ""));

        // Both objects are built from the same three values but are distinct, so later changes to
        // curTcpInfo leave configTcpInfo holding the configured address.
        configTcpInfo = new TcpInfo(config.getUDS_IP(), config.getUDS_SEND_PORT(), config.getUDS_RECV_PORT());
        curTcpInfo = new TcpInfo(config.getUDS_IP(), config.getUDS_SEND_PORT(), config.getUDS_RECV_PORT());
    }

    /**
     * 공통처리 
     * @throws BizException 디렉토리 접근(쓰기) 실패 시
     */
    private void setCommon() throws BizException {
        // Each directory must exist and be writable. The first one that fails throws BizException,
        // which ends run, at startup or on a reload in configCheck.
        if (AlioUtil.isDirAndCanWrite(config.getFILE_PATH())) {
            // FILE_PATH, USING_FILE_PATH, BLK_PATH and REP_PATH are always checked;
            // FILE_BACKUP_PATH only when FILE_BACKUP_USE is "Y" in any case.
            log.info("Access To The File Path. PATH [" + config.getFILE_PATH() + "]");
        } else {
            throw new BizException("Failed to Access the File Path. PATH [" + config.getFILE_PATH() + "]");
        }

        if (AlioUtil.isDirAndCanWrite(config.getUSING_FILE_PATH())) {
            log.info("Access To The Using File Path. PATH [" + config.getUSING_FILE_PATH() + "]");
        } else {
            throw new BizException("Access To The Using File Path. PATH [" + config.getUSING_FILE_PATH() + "]");
        }

        if (AlioUtil.isDirAndCanWrite(config.getBLK_PATH())) {
            log.info("Access To The Blacklist Path. PATH [" + config.getBLK_PATH() + "]");
        } else {
            throw new BizException("Failed To Access The Blacklist Path. PATH [" + config.getBLK_PATH() + "]");
        }

        if (AlioUtil.isDirAndCanWrite(config.getREP_PATH())) {
            log.info("Access To The Report File Path. PATH [" + config.getREP_PATH() + "]");
        } else {
            throw new BizException("Access To The Report File Path. PATH [" + config.getREP_PATH() + "]");
        }

        if ("Y".equalsIgnoreCase(config.getFILE_BACKUP_USE())) {
            if (AlioUtil.isDirAndCanWrite(config.getFILE_BACKUP_PATH())) {
                log.info("Access To The File Backup Path. PATH [" + config.getFILE_BACKUP_PATH() + "]");
            } else {
                throw new BizException("Failed To Access The File Backup Path. PATH [" + config.getFILE_BACKUP_PATH() + "]");
            }
        }

        // 부가기능 설정
        blockTime = new BlockTimeVo();
        // Day slots 0 to 6 run Monday to Sunday, unlike the Sunday-first order printed by
        // showProperties.
        blockTime.setMonth(config.getBLOCK_MONTH());
        blockTime.setDate(config.getBLOCK_DATE());
        blockTime.setTimeOfDay(0, config.getBLOCK_TIME_MONDAY());
        blockTime.setTimeOfDay(1, config.getBLOCK_TIME_TUESDAY());
        blockTime.setTimeOfDay(2, config.getBLOCK_TIME_WEDNESDAY());
        blockTime.setTimeOfDay(3, config.getBLOCK_TIME_THURSDAY());
        blockTime.setTimeOfDay(4, config.getBLOCK_TIME_FRIDAY());
        blockTime.setTimeOfDay(5, config.getBLOCK_TIME_SATURDAY());
        blockTime.setTimeOfDay(6, config.getBLOCK_TIME_SUNDAY());

        // Message Supported Type 할당
        String supportedType = config.getMessageSupportType();
        // Tokens are split on "|", trimmed and compared ignoring case; unknown tokens are skipped
        // without a log line. Example: "sms | MMS" maps the SMS and MMS types in two separate
        // steps, and "ALL" maps both in one.
        StringTokenizer st = new StringTokenizer(supportedType, "|");
        while(st.hasMoreTokens()) {
            String type = st.nextToken().trim();
            if("ALL".equalsIgnoreCase(type)) {
                AlioUtil.mappingMsgType(config.getMSG_TYPE_SMS(), AlioDefine.MSG_TYPE_SMS);
                AlioUtil.mappingMsgType(config.getMSG_TYPE_MMS(), AlioDefine.MSG_TYPE_MMS);
                log.info("Supported Message Type : " + "ALL");
            }else if("SMS".equalsIgnoreCase(type)) {
                AlioUtil.mappingMsgType(config.getMSG_TYPE_SMS(), AlioDefine.MSG_TYPE_SMS);
                log.info("Supported Message Type : " + "SMS, " + config.getMSG_TYPE_SMS());
            }else if("MMS".equalsIgnoreCase(type)) {
                AlioUtil.mappingMsgType(config.getMSG_TYPE_MMS(), AlioDefine.MSG_TYPE_MMS);
                log.info("Supported Message Type : " + "MMS, " + config.getMSG_TYPE_MMS());
            }
        }
           

        // DB에서 메시지를 읽어온 베열 변수
        masterMsgList = new ArrayList<MasterMsgVo>();                               // Fetch의 Fetch Count 만큼 메시지를 읽어와 담는 Container
        // Sized from the current SEND_THREAD_COUNT, so this must run again after any reload before
        // workerStart indexes it.
        sendMsgList = new ArrayList[config.getSEND_THREAD_COUNT()];                 // Fetch의 Fetch Count만큼 메시지를 회선별로 구분하여 담는 Container - 각회선별 업무처리
        for(int sendLine=0; sendLine<sendMsgList.length; sendLine++)
            sendMsgList[sendLine] = new ArrayList<MasterMsgVo>();     // List 선언

        // 상태체크 - 일정 시간 이내로 상태 업데이트가 안될시 문제가 있다 판단한다.
        threadStatusMap = new ConcurrentHashMap<>();
        // Both maps are recreated, so timestamps recorded by the threads stopped during a reload
        // are dropped.
        interruptThreadStatusMap = new ConcurrentHashMap<>();

        // These are static fields, so the protocol versions apply process-wide to every worker.
        AlioVersion.PROTOCOL_AUTH_VERSION = config.getPROTOCOL_AUTH_VERSION();
        AlioVersion.PROTOCOL_DATA_VERSION = config.getPROTOCOL_DATA_VERSION();

//      For POSTGRES
        if (config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
            // Lowercases shared static column names when the database is Postgres; repeating it on
            // a reload changes nothing, since the names are already lowercase.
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
     * Worker 생존 체크
     */
    private void workerAliveCheck() {

        // Every dead thread is replaced by a new object in the same slot and index, so a send
        // thread that died keeps its line and send list; this relies on workerStart having filled
        // every slot.
        if ("Y".equals(config.getDO_SEND_PROCESS())) {
            for (int i = 0; i < config.getSEND_THREAD_COUNT(); i++) {
                if( send[i].isAlive() ) {
                    log.debug("BizSend Is Alive. ");
                } else {
                    log.info("BizSend (" + send[i].getName() + ") Is Not Alive.");
                    startSend(i);
                }
            }
        }

        if ("Y".equals(config.getDO_FETCH_PROCESS())) {
            if( fetch.isAlive() ) {
                log.debug("BizFetch Is Alive.");
            } else {
                log.info("BizFetch (" + fetch.getName() + ") Is Not Alive.");
                startFetch();
            }
        }

        if ("Y".equals(config.getDO_RECV_PROCESS())) {
            if( recv.isAlive() ) {
                log.debug("BizRecv Is Alive.");
            } else {
                log.info("BizRecv (" + recv.getName() + ") Is Not Alive.");
                startRecv();
            }
            for(int i=0; i<config.getREPORT_THREAD_COUNT(); i++) {
                if( report[i].isAlive() ) {
                    log.debug("BizReport Is Alive."); 
                } else {
                    log.info("BizReport (" + report[i].getName() + ") Is Not Alive.");
                    startReport(i);
                }
            }
         }

         if ("Y".equals(config.getDO_BACKUP_PROCESS())) {
             if( backup.isAlive() ) {
                 log.debug("BizBackup Is Alive.");
             } else {
                 log.info("BizBackup (" + backup.getName() + ") Is Not Alive.");
                 startBackup();
             }
         }

         if ("Y".equals(config.getDO_BATCH_PROCESS())) {
             if( batch.isAlive() ) {
                 log.debug("BizBatch Is Alive.");
             } else {
                 log.info("BizBatch (" + batch.getName() + ") Is Not Alive.");
                 startBatch();
             }
         }

         if (config.getDUPLEX_OPTION()) {
             fetchFlagCheck();
         }
    }

    /**
     * 이중화 Option Flag 설정 상태 판단
     */
    private void fetchFlagCheck() {
        // For each key in the shared status map, a timestamp older than DUPLEX_TIMEOUT counts as
        // stale, and only a stale timestamp not yet seen in interruptThreadStatusMap triggers an
        // interrupt, after which it is recorded there. Example: B stale at t1 is interrupted on
        // one pass with fetchFlag set false; on later passes t1 equals the recorded value, so B is
        // only counted; once B writes a fresh t2, the count can drop to 0 and fetchFlag becomes
        // true.
        int endThreadCount = 0;

        boolean timeout;
        DateTime updatedTime;
        for (String key : threadStatusMap.keySet()) {
            updatedTime = threadStatusMap.get(key);
            
            // 일정 시간 이상 시간 변화가 없을 때 로그 출력 및 처리
            timeout = AlioUtil.timeOut(updatedTime, config.getDUPLEX_TIMEOUT());
            if (timeout) {
                if(!updatedTime.equals(interruptThreadStatusMap.get(key))) {
                    fetchFlag = false;
                    this.interruptThread(key);
                    interruptThreadStatusMap.put(key, updatedTime);
                    log.info("[ " + key + " ] times Out. Worker End.");
                }
                endThreadCount ++;
            } 
            
        }

        // An empty map also leaves the count at 0, so fetchFlag becomes true; when stale threads
        // were all interrupted earlier, fetchFlag is left as it is.
        if (endThreadCount == 0) {
            fetchFlag = true;
        }
    }

    /**
     * 환경변수 로그 형식
     */
    private void showProperties() {
        // Called once from run, before setCommon, so a configuration reloaded later is applied
        // without being logged again.
        log.info("CONFIGURATION [" + config.getCONFIGURATION() + "_" + AlioVersion.BIZCLIENT_VERSION + "]");
        log.info("# BIZ PPURIO 접속정보");
        log.info("UDS_IP [" + config.getUDS_IP() + "]");
        log.info("UDS_SEND_PORT [" + config.getUDS_SEND_PORT() + "]");
        log.info("UDS_RECV_PORT [" + config.getUDS_RECV_PORT() + "]");
        log.info("UDS_ID [" + config.getUDS_ID() + "]");
        log.info("USE_SSL [" + (config.getUseSSL() ? "Y" : "N") + "]");

        log.info("# DBMS 접속정보");
        log.info("DBNAME [" + config.getDBNAME() + "]");
        log.info("DBURL [" + config.getDBURL() + "]");
        log.info("DBUSER [" + config.getDBUSER() + "]");
        log.info("MSG_TABLE [" + config.getMSG_TABLE() + "]");
        log.info("BACKUP_TABLE [" + config.getBACKUP_TABLE() + "]");

        log.info("# 디렉토리 정보");
        log.info("LOG_PATH [" + config.getLOG_PATH() + "]");
        log.info("FILE_PATH [" + config.getFILE_PATH() + "]");
        log.info("BLK_PATH [" + config.getBLK_PATH() +"]");
        log.info("REP_PATH [" + config.getREP_PATH() + "]");

        log.info("# WORKER 실행 정보");
        log.info("DO_FETCH_PROCESS [" + config.getDO_FETCH_PROCESS() + "]");
        log.info("DO_SEND_PROCESS [" + config.getDO_SEND_PROCESS() + "]");
        log.info("DO_RECV_PROCESS [" +  config.getDO_RECV_PROCESS() + "]") ;
        log.info("DO_BACKUP_PROCESS [" + config.getDO_BACKUP_PROCESS() + "]");
        log.info("DO_BATCH_PROCESS [" + config.getDO_BATCH_PROCESS() + "]");

        log.info("FETCH_SLEEP_SECONDS [" + config.getFETCH_SLEEP_SECONDS() + "]");
        log.info("SEND_SLEEP_SECONDS [" + config.getSEND_SLEEP_SECONDS() + "]");
        log.info("RECV_SLEEP_SECONDS [" + config.getRECV_SLEEP_SECONDS() + "]");
        log.info("REPORT_SLEEP_SECONDS [" + config.getREPORT_SLEEP_SECONDS() + "]");
        log.info("BACKUP_SLEEP_SECONDS [" + config.getBACKUP_SLEEP_SECONDS() + "]");
        log.info("BATCH_SLEEP_SECONDS [" + config.getBATCH_SLEEP_SECONDS() + "]");

        log.info("FETCH_COUNT [" + config.getFETCH_COUNT() +"]");
        log.info("SEND_THREAD_COUNT [" + config.getSEND_THREAD_COUNT() + "]");
        log.info("REPORT_THREAD_COUNT [" + config.getREPORT_THREAD_COUNT() + "]") ;
        log.info("REPORT_QUEUE_SIZE ["+ config.getREPORT_QUEUE_SIZE() + "]") ;
        log.info("BACKUP_OPTION [" + config.getBACKUP_OPTION() +"]") ;
        log.info("BACKUP_COUNT [" + config.getBACKUP_COUNT() +"]") ;
        log.info("BACKUP_WAIT_DAY [" + config.getBACKUP_WAIT_DAY() +"]") ;

        log.info("# 부가기능");
        log.info("BLOCK_OPTION [" + config.getBLOCK_OPTION() + "]");
        log.info("BLOCK_OF_SEND_TIME [" + config.getBLOCK_OF_SEND_TIME() +"]");
        log.info("BLOCK_MONTH [" + config.getBLOCK_MONTH() + "]") ;
        log.info("BLOCK_DATE [" + config.getBLOCK_DATE() +"]") ;
        log.info("BLOCK_TIME_SUNDAY [" + config.getBLOCK_TIME_SUNDAY()+"]") ;
        log.info("BLOCK_TIME_MONDAY [" + config.getBLOCK_TIME_MONDAY() +"]") ;
        log.info("BLOCK_TIME_TUESDAY [" + config.getBLOCK_TIME_TUESDAY() + "]") ;
        log.info("BLOCK_TIME_WEDNESDAY [" + config.getBLOCK_TIME_WEDNESDAY() + "]") ;
        log.info("BLOCK_TIME_THURSDAY [" + config.getBLOCK_TIME_THURSDAY() +"]") ;
        log.info("BLOCK_TIME_FRIDAY [" + config.getBLOCK_TIME_FRIDAY() +"]") ;
        log.info("BLOCK_TIME_SATURDAY [" + config.getBLOCK_TIME_SATURDAY() +"]") ;
        log.info("APPOINTMENT_ON_CLIENT [" + config.getAPPOINTMENT_ON_CLIENT() + "]") ;
        log.info("FILE_DELETE_OPTION [" + config.getFILE_DELETE_OPTION() +"]") ;
        log.info("REPORT_RECONFIRM_OPTION [" + config.getREPORT_RECONFIRM_OPTION() +"]") ;
        log.info("DIST_PROC_OPTION [" + config.getDIST_PROC_OPTION() +"]") ;
        log.info("DIST_VALUE [" + config.getDIST_VALUE() + "]") ;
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
        log.info("USE_DATEFORMAT_STRING [" + (config.getDateFormatString() ? "Y" : "N") + "]");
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
        log.info("FILE_HANDLING_MODE [" + config.getFileHandlingMode() + "]");

        log.info("MESSAGE_SUPPORT_TYPE [" + config.getMessageSupportType() + "]");


        log.info("BIZCLIENT UUID [ " + uuid + " ]");

        log.info("SERVICE_NAME [" + config.getSERVICE_NAME() + "]");
        // Mapping entries are listed only when USE_RESULT_CODE_MAPPING is "Y" in any case.
        if ("Y".equalsIgnoreCase(config.getUseResultCodeMapping())) {
            Set<String> keySet = config.getResult().keySet(); 
            for (String key : keySet) {
                log.info("Result - Key : " + key + ", Value : " + config.getResult().get(key));
            } 
        }
    }

    /**
     * Returns the slot for one send line, which is null from workerStart until setSendList fills
     * it; the line must be below SEND_THREAD_COUNT.
     */
    public List<MasterMsgVo> getSendList(int line) {
        return sendMsgList[line];
    }

    /**
     * Replaces the whole list for the line rather than adding to it.
     */
    public void setSendList(List<MasterMsgVo> send_list, int line) {
        sendMsgList[line] = send_list;
    }

    /**
     * Counts a null slot as empty, so callers need no null check.
     */
    public int getSendMsgListSize(int line) {
        if( sendMsgList[line] == null)   return 0;
        return sendMsgList[line].size();
    }

    /**
     * Only every fourth failure acts: calls 1 to 3 just increment, and call 4 makes the count 4,
     * which is above 3, resets it to 0 and, if the current address differs from the configured
     * one, copies the configured address back and interrupts the connected workers. If the two
     * addresses are equal, only the reset happens.
     */
    public void authFailProcess() {
        connectedRetryCnt++;

        if (connectedRetryCnt > 3) {
            connectedRetryCnt = 0;

            if (!configTcpInfo.equals(curTcpInfo)) {
                curTcpInfo.copy(configTcpInfo);

                interruptForReconnected(curTcpInfo);
            } 
        }
    }

    /**
     * Stores the given address as current, then interrupts only the send, recv and batch threads;
     * fetch, report and backup keep running. The null checks cover workers not yet started.
     */
    public void interruptForReconnected(TcpInfo tcpInfo) {
        curTcpInfo = tcpInfo;

        if ("Y".equals(config.getDO_SEND_PROCESS())) {
            for (BroadcastSend broadcastSend : send) { 
                if (broadcastSend != null) {
                    broadcastSend.interrupt();
                }
            }
        }

        if ("Y".equals(config.getDO_RECV_PROCESS())) {
            if (recv != null) {
                recv.interrupt(); 
            }
        }
        
        if ("Y".equals(config.getDO_BATCH_PROCESS())) {
            if (batch != null) {
                batch.interrupt();
            }
        }
    }

    /**
     * Shared fetch container; workers read and replace it through this pair of methods.
     */
    public List<MasterMsgVo> getMasterMsgList() {
        return masterMsgList;
    }

    public void setMasterMsgList(List<MasterMsgVo> masterMsgList) {
        this.masterMsgList = masterMsgList;
    }

    /**
     * The same map object is kept until setCommon runs again; fetchFlagCheck reads its keys as
     * thread names for interruptThread.
     */
    public ConcurrentHashMap<String, DateTime> getThreadStatusMap() {
        return threadStatusMap;
    }

    /**
     * Holds the last timestamp for which each thread was interrupted, compared by fetchFlagCheck
     * to avoid repeat interrupts.
     */
    public ConcurrentHashMap<String, DateTime> getInterruptThreadStatusMap() {
        return interruptThreadStatusMap;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Read by workers in duplex mode; setConfig and fetchFlagCheck set it, and setFetchFlag lets
     * another thread change it.
     */
    public boolean isFetchFlag() {
        return fetchFlag;
    }

    public void setFetchFlag(boolean fetchFlag) {
        this.fetchFlag = fetchFlag;
    }

    /**
     * The address workers should connect to; interruptForReconnected and authFailProcess change
     * it.
     */
    public TcpInfo getCurTcpInfo() {
        return curTcpInfo;
    }

    public int getConnectedRetryCnt() {
        return connectedRetryCnt;
    }

    /**
     * Timer thread used by doShutDown: it spins on the clock until end clears timerFlag or more
     * than timeout milliseconds pass, then sets isTimeOut, which doShutDown reads from another
     * thread, hence volatile.
     */
    private class CheckShutDownTimer extends Thread {

        private long timeout;
        /**
         * Must be true before the thread starts or run exits at once, which is why begin sets it
         * before calling start.
         */
        private volatile boolean timerFlag = false;
        private volatile boolean isTimeOut = false;

        private CheckShutDownTimer(long timeout) {
            this.timeout = timeout;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            long curTime;
            // Busy loop with no sleep; it ends at the timeout or as soon as end is called from
            // doShutDown.
            while(timerFlag) {
                curTime = System.currentTimeMillis();
                if ((curTime-startTime > timeout)) {
                    log.info("Safe Shutdown Timeout promptly stop All Thread.");
                    isTimeOut = true;
                    break;
                }
            }
        }

        public void begin() {
            timerFlag = true;
            start();
        }

        /**
         * Called by doShutDown after the workers are stopped, ending the spin if the timeout has
         * not yet fired.
         */
        public void end() {
            timerFlag = false;
        }
    }
}
