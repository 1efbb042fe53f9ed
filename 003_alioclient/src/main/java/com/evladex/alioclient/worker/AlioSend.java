/*
 * Sends queued messages for one send line to the server and writes each outcome back to the
 * database. The thread logs in over BizProtocol as a SEND client, opens its own DB connection,
 * then loops until interrupted: it checks the DB is alive, pings the server when due, and drains
 * the line's list from AlioMain. Each pass stamps the thread's entry in the status map shared with
 * AlioMain, which HealthChecker watches. Any exception ends the thread through doEnd.
 */
package com.evladex.alioclient.worker;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.alioclient.log.AlioLogFactory;
import com.evladex.common.AlioUtil;
import com.evladex.common.exception.AuthException;
import com.evladex.alioclient.db.AlioDBAccess;
import com.evladex.alioclient.protocol.BizProtocol;
import com.evladex.common.vo.BlockTimeVo;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.vo.SendAckVo;
import com.evladex.common.vo.UserVo;
import com.evladex.common.worker.Worker;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

/**
 * <PRE>
 * 1. 개요 : 메세지를 서버로 전송하고 결과를 DB에 반영하는 Thread.
 * </PRE>
 */
public class AlioSend extends Worker {
    /**
     * Shared with AlioMain and HealthChecker, keyed by thread name; the stamp written each loop
     * pass is how this thread shows it is alive.
     */
    private ConcurrentHashMap<String, DateTime> threadStatusMap;
    private AlioMain main;
    /**
     * Handed to every sendMessage call; set from outside through setBlockTime and may still be
     * null.
     */
    private BlockTimeVo blockTime;
    private MessageVo message;
    private String threadName;
    /**
     * Kept as a field so the catch block can drop the message that was in flight.
     */
    private List<MessageVo> msgList;
    private int sendLine;

    public AlioSend(AlioConfig config, AlioLogFactory logf, int sendLine, AlioMain main) {
        super(config);
        this.log = logf.getSendLog();
        this.main = main;
        this.sendLine = sendLine;

        // The name is also the status-map key, so it must be unique per send line.
        setName(config.getUDS_ID() + "-Send-" + sendLine);
        threadName = getName();
        threadStatusMap = main.getThreadStatusMap();
        this.protocol = new BizProtocol(this.config, log, main.getCurTcpInfo());
        this.protocol.setDuplicateMessageValidator(main.getDuplicateMessageValidator());

        // Seeding the entry only when absent keeps an existing stamp when the worker for this line
        // is rebuilt.
        if (threadStatusMap.get(threadName) == null) {
            threadStatusMap.put(threadName, new DateTime());
        }
    }

    @Override
    public void run() {
        // Both timers start at the current time, so the first DB check and ping wait a full
        // interval.
        long pingTime = AlioUtil.getTimeStamp();
        long dbLivecheckTime = AlioUtil.getTimeStamp();
        long turnTime = 0;
        SendAckVo sendResult = null;

        try {
            this.protocol.connectAndAuthToServer(new UserVo(config.getUDS_ID(), config.getUDS_PW()), BizProtocol.Type.SEND);
            this.protocol.sendStart();

            this.dbacs = new AlioDBAccess(config, log);
            this.dbacs.connect();

            while (!Thread.currentThread().isInterrupted()) {

                // DB 연결 상태 체크.
                turnTime = AlioUtil.isWorkTurn(dbLivecheckTime, AlioDefine.DB_LIVECHECK_INTERVAL);
                // A positive result means the interval has passed, and it becomes the new
                // reference time.
                if (turnTime > 0) {
                    dbLivecheckTime = turnTime;
                    dbacs.selectDual(config.getMSG_TABLE());
                }

                // CLIENT PING
                turnTime = AlioUtil.isWorkTurn(pingTime, AlioDefine.PING_INTERVAL);
                if (turnTime > 0) {
                    pingTime = turnTime;
                    this.protocol.sendPing();
                }

                // Reads the size first so an empty line costs no list fetch.
                if (main.getSendListSize(sendLine) > 0) {
                    msgList = main.getSendList(sendLine);
                    int msgListSize = msgList.size();
                    // The count is fixed before the loop and always takes the head. With [A,B,C]
                    // and B answered RETRY: A is handled and removed; B is appended and its head
                    // copy removed, leaving [C,B]; C is handled, leaving [B] for a later pass.
                    for (int i = 0; i < msgListSize; i++) {
                        message = msgList.get(0);
                        sendResult = this.protocol.sendMessage(message, blockTime);

                        // OK marks the configured ack-OK status; any result other than OK or RETRY
                        // is stored as a send failure with the result text.
                        if (sendResult.getResult().equalsIgnoreCase("OK")) {
                            message.setStatus(toStatus(config.getACK_OK()));
                            dbacs.updateMessageStatusAtSuccess(message, sendResult);
                        } else if (sendResult.getResult().equalsIgnoreCase("RETRY")) {
                            // RETRY does not touch the DB; the message goes back to the tail of
                            // the same list.
                            message.setReSendForNoFile();
                            msgList.add(message);
                            log.info("Add a Message For Retry Sending. CMSGID [" + message.getClientMsgId()
                                    + "]");
                        } else {
                            message.setStatus(toStatus(config.getSEND_OK_FAIL()));
                            dbacs.updateMessageStatusAtFail(message, sendResult.getResult());
                        }
                        // Removal comes after the DB update, so a failing update leaves the
                        // message at the head for the catch block.
                        msgList.remove(0);
                        message = null;
                    }
                }

                // Reached only after the whole batch, so a long batch can delay this stamp past
                // HealthChecker's timeout.
                this.threadStatusMap.put(threadName, new DateTime());
                this.doSleep(config.getSEND_SLEEP_SECONDS());
            }// End While
        } catch (AuthException e) {
            log.error("Send AuthException.", e);
            // AlioMain is told about the login failure before this thread sleeps and ends.
            main.authFailProcess();
            this.doSleep(AlioDefine.AUTH_FAILED_SLEEP_TIME);
            return;
        } catch (Exception e) {
            log.error("Send Exception.", e);
            // A non-null message means one was being handled when the exception hit; the head
            // entry is removed so it is not sent again from this list.
            if (main.getSendListSize(sendLine) > 0 && message != null) {
                msgList.remove(0);
            }
            this.doSleep(AlioDefine.EXEPTION_SLEEP_TIME);
            return;
        } finally {
            // Runs on every exit path, so the protocol and DB connection are closed even after a
            // normal interrupt.
            this.doEnd();
        }
    }

    public BlockTimeVo getBlockTime() {
        return blockTime;
    }

    public void setBlockTime(BlockTimeVo blockTime) {
        this.blockTime = blockTime;
    }

}
