/*
 * Watches the other workers and a shared lock row in the duplex table. Each loop pass compares
 * every thread's last stamp in AlioMain's status map with a timeout: stale threads are interrupted
 * and fetching is switched off until none are stale. While fetching is allowed, it also reads the
 * row under the duplex key and resets its UUID to NONE when its update time has timed out. The
 * second map remembers which stamp each thread was interrupted for, so one stale stamp triggers
 * only one interrupt.
 */
package com.evladex.alioclient.worker;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.alioclient.log.AlioLogFactory;
import com.evladex.common.AlioUtil;
import com.evladex.common.exception.AuthException;
import com.evladex.alioclient.db.AlioDBAccess;
import com.evladex.common.vo.ClientStatusInfoVo;
import com.evladex.common.worker.Worker;

import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.joda.time.DateTime;

/**
 * <PRE>
 * 1. 개요 : 각 클라이언트에 대한 상태를 체크하고, DB에 반영한다.
 * </PRE>
 */
public class HealthChecker extends Worker {
    private ConcurrentHashMap<String, DateTime> threadStatusMap;
    /**
     * Maps a thread name to the stamp it had when it was last interrupted.
     */
    private ConcurrentHashMap<String, DateTime> interruptThreadStatusMap;
    private AlioMain main;
    private String threadName;

    public HealthChecker(AlioConfig config, AlioLogFactory logf, AlioMain main) {
        super(config);
        this.log = logf.getMainLog();
        this.main = main;
        this.threadStatusMap = main.getThreadStatusMap();
        this.interruptThreadStatusMap = main.getInterruptThreadStatusMap();

        setName(config.getUDS_ID() + "-HealthChecker");
        threadName = getName();

        if (threadStatusMap.get(threadName) == null) {
            threadStatusMap.put(threadName, new DateTime());
        }
    }

    @Override
    public void run() {
        try {
            // The duplex key row is inserted before the loop, so the first read in the loop can
            // find it.
            this.dbacs = new AlioDBAccess(config, log);
            this.dbacs.connect();

            // duplex table 체크
            this.dbacs.insertDuplexKey(AlioDefine.DUPLEX_KEY);

            while (!Thread.currentThread().isInterrupted()) {
                // The lock check is skipped while any worker is stale.
                if (isNormalThreadStatus()) {
                    this.CheckTimeOutAndUUIDIsNone();
                }

                // This thread stamps itself too, so it is checked along with the others.
                this.threadStatusMap.put(threadName, new DateTime());
                this.doSleep(config.getHEALTH_CHECKER_SLEEP_SECONDS());
            }
        } catch (AuthException e) {
            log.error("HealthChecker AuthException.", e);
            this.doSleep(AlioDefine.AUTH_FAILED_SLEEP_TIME);
            return;
        } catch (SQLException e) {
            log.error("HealthChecker SqlException", e);
            // Only a missing duplex table is handled: the table is created and the thread ends
            // without the exception sleep. Other SQL errors fall through to doEnd.
            if (this.dbacs.notExistTable(e)) {
                log.error("Not Exist a Duplex Table. TABLE [" + config.getDUPLEX_TABLE() + "]");
                // DUPLEX_TABLE이 없으면 자동으로 생성한다.
                this.dbacs.createDuplexTable();
                return;
            }
        } catch (Exception e) {
            log.error("HealthChecker Exception.", e);
            this.doSleep(AlioDefine.EXEPTION_SLEEP_TIME);
            return;
        } finally {
            this.doEnd();
        }
    }

    /**
     * Returns AlioMain's fetch flag after updating it: false as soon as one thread is newly
     * interrupted, true again only when no stamp is stale.
     */
    private boolean isNormalThreadStatus() {
        Set<String> keys = threadStatusMap.keySet();
        int endThreadCount = 0;
        for (String key : keys) {
            DateTime updatedTime = threadStatusMap.get(key);

            if (AlioUtil.timeOut(updatedTime)) {
                // A thread whose stamp has not moved since its interrupt is not interrupted again,
                // but it still counts as ended below.
                if (!updatedTime.equals(interruptThreadStatusMap.get(key))) {
                    main.setFetchFlag(false);
                    main.interruptThread(key);
                    this.interruptThreadStatusMap.put(key, updatedTime);
                    log.info("[ " + key + " ] times Out. Worker End.");
                }
                // Counts every stale entry, including ones interrupted on earlier passes.
                endThreadCount++;
            }
        }

        if (endThreadCount == 0) {
            main.setFetchFlag(true);
        }

        // The flag lives in AlioMain, so with stale entries this returns whatever value it already
        // holds.
        return main.isFetchFlag();
    }

    /**
     * Frees the lock row under the duplex key when the client holding it has stopped updating it.
     */
    private void CheckTimeOutAndUUIDIsNone() throws InvalidKeyException, BindException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException,
            IllegalBlockSizeException, BadPaddingException, SQLException {
        ClientStatusInfoVo clientStatus = this.dbacs.selectUUIDAndUpdated(AlioDefine.DUPLEX_KEY);
        // A null UUID means no row was found, so the key is inserted again and read back.
        if (clientStatus.getUuid() == null) {
            this.dbacs.insertDuplexKey(AlioDefine.DUPLEX_KEY);
            clientStatus = this.dbacs.selectUUIDAndUpdated(AlioDefine.DUPLEX_KEY);
        }
        // The update time is stored as text in the configured date format.
        DateTime updated = AlioUtil.getStringToDateTime(clientStatus.getUpdated(), config.getDateFormat());

        // NONE marks the lock as free, so only a held and stale lock is reset.
        if (!("NONE".equalsIgnoreCase(clientStatus.getUuid())) && AlioUtil.timeOut(updated)) {
            // Logs only when exactly one row changed; the UUID is passed so a row taken by another
            // client in the meantime is left alone.
            if (this.dbacs.unlock(clientStatus.getUuid(), AlioDefine.DUPLEX_KEY) == 1) {
                log.info("BIZCLINET [" + clientStatus.getUuid() + "] Is TimeOut. update UUID is None.");
            }
        }
    }
}
