/*
 * One send line. It authenticates a SEND connection, opens the database and loops. Each turn runs
 * a DB live check and a ping when their intervals have passed, then sends the packets
 * BroadcastFetch put in this line's list in BroadcastMain and writes each packet's outcome to the
 * database. Packets are taken from the head and removed after they are handled, so the fetch
 * worker sees a non-zero size and leaves the line alone until the list is empty. Every turn ends
 * by stamping the time in the shared thread status map under this thread's name.
 */
package com.evladex.broadcastClient.worker;

import com.evladex.broadcastClient.db.BroadcastDBAccess;
import com.evladex.broadcastClient.log.BroadcastLogFactory;
import com.evladex.broadcastClient.protocol.BroadcastProtocol;
import com.evladex.broadcastClient.vo.MasterMsgVo;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.common.AlioUtil;
import com.evladex.common.exception.AuthException;
import com.evladex.common.protocol.Protocol;
import com.evladex.common.vo.BlockTimeVo;
import com.evladex.common.vo.SendAckVo;
import com.evladex.common.vo.UserVo;
import com.evladex.common.worker.Worker;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.DateTime;

/**
 * <PRE>
 * 1. 개요 : 브로드캐스트 메시지를 서버로 전송하고 결과를 DB에 반영하는 Thread (AlioSend 와 같은 방식).
 * </PRE>
 */
public class BroadcastSend extends Worker {
    /**
     * Shared through main and keyed by thread name. It holds the time of each send thread's last
     * finished turn.
     */
    private ConcurrentHashMap<String, DateTime> threadStatusMap;
    private BroadcastMain main;
    private BroadcastProtocol protocol;
    private BroadcastDBAccess dbacs;
    private BlockTimeVo blockTime;
    private MasterMsgVo message;
    private String threadName;
    /**
     * This is the line's own list in main, changed here in place by both the removes and the retry
     * appends.
     */
    private List<MasterMsgVo> msgList;
    private int sendLine;

    public BroadcastSend(AlioConfig config, BroadcastLogFactory logf, int sendLine, BroadcastMain main) {
        super(config);
        this.log = logf.getSendLog();
        this.main = main;
        this.sendLine = sendLine;

        setName(config.getUDS_ID() + "-Send-" + sendLine);
        threadName = getName();
        threadStatusMap = main.getThreadStatusMap();
        this.protocol = new BroadcastProtocol(this.config, log, main.getCurTcpInfo());

        // Seeds a heartbeat so the duplex check has a timestamp for this thread before run()
        // reaches its first loop turn.
        if (threadStatusMap.get(threadName) == null) {
            threadStatusMap.put(threadName, new DateTime());
        }
    }

    @Override
    public void run() {
        long pingTime = AlioUtil.getTimeStamp();
        long dbLivecheckTime = AlioUtil.getTimeStamp();
        long turnTime = 0;
        SendAckVo sendResult = null;

        try {
            this.protocol.connectAndAuthToServer(new UserVo(config.getUDS_ID(), config.getUDS_PW()), Protocol.Type.SEND);
            this.protocol.sendStart();

            this.dbacs = new BroadcastDBAccess(config, log);
            this.dbacs.connect();

            while (!Thread.currentThread().isInterrupted()) {

                // DB 연결 상태 체크.
                turnTime = AlioUtil.isWorkTurn(dbLivecheckTime, AlioDefine.DB_LIVECHECK_INTERVAL);
                // A positive result is used as the new base time of the next interval.
                if (turnTime > 0) {
                    dbLivecheckTime = turnTime;
                    dbacs.selectDual(config.getDATA_TABLE());
                }

                // CLIENT PING
                turnTime = AlioUtil.isWorkTurn(pingTime, AlioDefine.PING_INTERVAL);
                if (turnTime > 0) {
                    pingTime = turnTime;
                    this.protocol.sendPing();
                }

                if (main.getSendMsgListSize(sendLine) > 0) {
                    msgList = main.getSendList(sendLine);
                    int msgListSize = msgList.size();
                    // The count is fixed before the loop, so a packet re-appended for RETRY is
                    // not resent in this pass.
                    for (int i = 0; i < msgListSize; i++) {
                        message = msgList.get(0);
                        // blockTime is whatever setBlockTime last gave, or null before that.
                        sendResult = this.protocol.sendMessage(message, blockTime);

                        if ("OK".equalsIgnoreCase(sendResult.getResult())) {
                            dbacs.updateDataMsgStatusAtSuccess(message, sendResult);
                        } else if ("RETRY".equalsIgnoreCase(sendResult.getResult())) {
                            message.setReSendForNoFile(true);
                            // With the list [A,B,C] and B answered RETRY: A is removed; B is
                            // appended and the head B removed, leaving [C,B]; C is removed,
                            // leaving [B]. B is then sent in the next turn.
                            msgList.add(message);
                            log.info("Add a Message For Retry Sending. BCMSGID [" + message.getBroadcastMsgId()
                                    + "] CMSGID [" + AlioUtil.cmidJoin(message.getDataList()) + "]");
                        } else {
                            // Also when validation failed every target: the result is then unset
                            // and only the failed targets, each with its own code, are written.
                            dbacs.updateDataMsgStatusAtFail(message, sendResult.getResult());
                        }
                        // Removal comes after handling, so a packet whose send or update throws is
                        // still at the head when the catch runs.
                        msgList.remove(0);
                        // Cleared so the catch removes the head only when the exception came while
                        // a packet was being handled.
                        message = null;
                    }
                }

                // Stamped every turn, whether or not anything was sent.
                this.threadStatusMap.put(threadName, new DateTime());
                this.doSleep(config.getSEND_SLEEP_SECONDS());
            }// End While
        } catch (AuthException e) {
            log.error("Send AuthException.", e);
            // BroadcastMain is told of the auth failure before the sleep, and the worker then ends
            // through doEnd.
            main.authFailProcess();
            this.doSleep(AlioDefine.AUTH_FAILED_SLEEP_TIME);
        } catch (Exception e) {
            log.error("Send Exception.", e);
            // The packet that failed is dropped from the head and not retried.
            if (main.getSendMsgListSize(sendLine) > 0 && message != null) {
                msgList.remove(0);
            }
            this.doSleep(AlioDefine.EXEPTION_SLEEP_TIME);
        } finally {
            this.doEnd();
        }
    }

    @Override
    public void doEnd() {
        try {
            // Both closes share one try, so an exception from protocol.close skips the disconnect.
            // In either case the error is logged and super.doEnd still runs.
            if (this.protocol != null) this.protocol.close();
            if (this.dbacs != null) this.dbacs.disconnect();
        } catch (Exception e) {
            log.error("Failed To [" + getName() + "] End. ", e);
        }
        super.doEnd();
    }

    public BlockTimeVo getBlockTime() {
        return blockTime;
    }

    public void setBlockTime(BlockTimeVo blockTime) {
        this.blockTime = blockTime;
    }
}
