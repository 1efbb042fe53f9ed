/*
 * Builds test monitoring messages from a snapshot of the configuration taken in the constructor.
 * Each create call returns a new MessageVo with a time-based client id.
 */
package com.evladex.alioclient.vo;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.common.AlioUtil;

public class DummyVo {
    private String dummyMonTargetNum;
    private String dummyMonCallbackNum;
    private int    dummyMonDevice;
    private String dummyMonPreCmidFormat;
    private String dummyMonSubject;
    private String dummyMonMsg;
    private int dummyDistValue;
    private int dummyMonInterval;

    public DummyVo(AlioConfig config) {
        this.dummyMonTargetNum = config.getDummyMonTargetNum();
        this.dummyMonCallbackNum = config.getDummyMonCallbackNum();
        this.dummyMonDevice = config.getUseDummyMonDevice();
        this.dummyMonPreCmidFormat = config.getDummyMonPreCmidFormat();
        this.dummyMonSubject = config.getDummyMonSubject();
        this.dummyMonMsg = AlioDefine.DUMMY_MON_MSG;
        this.dummyDistValue = config.getDIST_VALUE();
        // The extra text goes on a new line only when it is not empty. The trim then removes
        // leading and trailing whitespace from the combined message.
        if(!config.getDummyMonMsgAppend().equalsIgnoreCase(""))
            this.dummyMonMsg = this.dummyMonMsg + "\n" + config.getDummyMonMsgAppend();
        this.dummyMonMsg = this.dummyMonMsg.trim();
        this.dummyMonInterval = config.getDummyMonInterval();
    }

    public MessageVo create() {
        MessageVo dummyVO = new MessageVo();

        // {CMID_FORMAT}_{DIST_VALUE}_{yyyyMMddHHmmss}
        String cmid = this.dummyMonPreCmidFormat+"_"+this.dummyDistValue+"_"+AlioUtil.getCurrentDateOfPattern("yyyyMMddHHmmss");
        dummyVO.setClientMsgId(cmid);
        dummyVO.setMsgType(this.dummyMonDevice);
        dummyVO.setRecvNumber(this.dummyMonTargetNum);
        dummyVO.setSendNumber(this.dummyMonCallbackNum);
        dummyVO.setSubject(this.dummyMonSubject);
        dummyVO.setMessage(this.dummyMonMsg);
        dummyVO.setClientIndexInfo(AlioDefine.DUMMY_MON_CINFO);

        return dummyVO;
    }

    public int getDummyMonInterval() {
        return this.dummyMonInterval;
    }
}
