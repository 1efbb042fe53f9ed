/*
 * Builds a fixed monitoring message from configuration. The constructor copies the target,
 * callback, device, id prefix, subject and distribution value from AlioConfig once. After that,
 * each create() call returns a fresh MessageVo whose id adds the current time to the second. The
 * interval is only stored here and handed back through its getter.
 */
package com.evladex.alioclient.vo;

import com.evladex.alioclient.common.AlioConfig;
import com.evladex.alioclient.common.AlioUtil;

/**
 * <pre>
 * com.evladex.alioclient.vo
 * DummyVo.java
 *	더미 모니터링을 위한 메시지 VO 데이터
 *	설정 데이터에 따라서 생성된다.
 * </pre>
 */
public class DummyVo {

    private String dummyMonTargetNum;           // 모니터링을 위한 수신번호
    private String dummyMonCallbackNum;         // 모니터링을 위한 발신번호
    private int dummyMonDevice;                 // 사용할 메시지 장치
    private String dummyMonPreCmidFormat;       // MSG ID 헤더 정보
    private String dummyMonSubject;             // 제목헤더
    private String dummyMonMsg;                 // 메시지

    private int dummyDistValue;                 // 사용할 Distribution 값
    private int dummyMonInterval;               // 더미 모니터링 간격

    public DummyVo(AlioConfig config) {

        this.dummyMonTargetNum = config.getDummyMonTargetNum();
        this.dummyMonCallbackNum = config.getDummyMonCallbackNum();
        this.dummyMonDevice = config.getUseDummyMonDevice();
        this.dummyMonPreCmidFormat = config.getDummyMonPreCmidFormat();
        this.dummyMonSubject = config.getDummyMonSubject();
        this.dummyMonMsg = "Dummy Monitoring Message.";
        this.dummyDistValue = config.getDIST_VALUE();

        // Appended text goes on its own line after the fixed text. An empty setting leaves the
        // fixed text alone.
        if (! config.getDummyMonMsgAppend().equalsIgnoreCase(""))
            this.dummyMonMsg += "\n" + config.getDummyMonMsgAppend();

        // Trimming drops whitespace at either end, such as a trailing newline in the appended
        // setting.
        this.dummyMonMsg = this.dummyMonMsg.trim();

        this.dummyMonInterval = config.getDummyMonInterval();

    }

    public MessageVo create() {

        MessageVo dummyVO = new MessageVo();
        // A prefix DM and a distribution value of 3 give DM_3_ followed by fourteen time digits.
        // Two calls in the same second therefore produce the same id.
        String cmid = this.dummyMonPreCmidFormat + "_" + this.dummyDistValue + "_" + AlioUtil.getCurrentDateOfPattern("yyyyMMddHHmmss");

        dummyVO.setClientMsgId(cmid);
        dummyVO.setMsgType(this.dummyMonDevice);
        dummyVO.setRecvNumber(this.dummyMonTargetNum);
        dummyVO.setSendNumber(this.dummyMonCallbackNum);
        dummyVO.setSubject(this.dummyMonSubject);
        dummyVO.setMessage(this.dummyMonMsg);
        dummyVO.setClientIndexInfo("D_MON");

        return dummyVO;
    }

    public int getDummyMonInterval() {
        return this.dummyMonInterval;
    }
}
