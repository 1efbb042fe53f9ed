package com.evladex.common;

import ch.qos.logback.classic.Logger;

import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.vo.SendAckVo;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocks the same message to the same number sent more than DUPLICATE_SENDING_ALLOW_COUNT times
 * within DUPLICATE_SENDING_MONIT_SECONDS. One instance is shared by all send lines.
 * Policy 0 checks nothing, 1 checks SMS and LMS/MMS, 2 checks every message type.
 */
public class DuplicateSendingValidator {
	/** Result code of a message failed as a duplicate. */
	public static final String DUPLICATE_RESULT = "9045";

	private AlioConfig config;
	private Logger log;
	private Map<String, Integer> sendCountMap = new HashMap<String, Integer>();
	private ArrayDeque<String[]> sendQueue = new ArrayDeque<String[]>();	// {time millis, key, cmsgid}

	public DuplicateSendingValidator(AlioConfig config, Logger log) {
		this.config = config;
		this.log = log;
	}

	public boolean useValid(int msgType) {
		int policy = config.getDUPLICATE_SENDING_POLICY();
		if (policy == 1) return msgType == AlioDefine.MSG_TYPE_SMS || msgType == AlioDefine.MSG_TYPE_MMS;
		return policy == 2;
	}

	/**
	 * Counts the message and fails it with DUPLICATE_RESULT when the same number and contents were
	 * already sent the allowed number of times inside the window. A resend after R311 was counted
	 * on its first pass and passes.
	 */
	public synchronized boolean isValid(MessageVo message, SendAckVo sendAck) {
		if (message.isReSendForNoFile()) return true;
		long now = System.currentTimeMillis();
		expire(now);

		String key = message.getRecvNumber() + "|" + message.getMsgType() + "|"
				+ message.getSubject() + "\0" + message.getMessage();
		int count = sendCountMap.getOrDefault(key, 0);
		if (count >= config.getDUPLICATE_SENDING_ALLOW_COUNT()) {
			sendAck.setResult(DUPLICATE_RESULT);
			log.info("Failed to Send a Message Due to Duplicate Sending. RESULT [" + DUPLICATE_RESULT + "] CMSGID ["
					+ message.getClientMsgId() + "] PHONE [" + message.getRecvNumber() + "] COUNT [" + count + "]");
			return false;
		}

		// The oldest entries make room when the map is full.
		while (sendCountMap.size() >= config.getDUPLICATE_SENDING_MAP_MAX_SIZE() && !sendQueue.isEmpty()) {
			release(sendQueue.poll());
		}
		sendCountMap.put(key, count + 1);
		sendQueue.add(new String[] { String.valueOf(now), key, message.getClientMsgId() });
		return true;
	}

	private void expire(long now) {
		long window = config.getDUPLICATE_SENDING_MONIT_SECONDS() * 1000L;
		while (!sendQueue.isEmpty() && now - Long.parseLong(sendQueue.peek()[0]) >= window) {
			release(sendQueue.poll());
		}
	}

	private void release(String[] entry) {
		int count = sendCountMap.getOrDefault(entry[1], 0) - 1;
		if (count > 0) sendCountMap.put(entry[1], count);
		else sendCountMap.remove(entry[1]);
	}

	public synchronized int getMapSize() {
		return sendCountMap.size();
	}

	public synchronized int getQueueSize() {
		return sendQueue.size();
	}

	public synchronized String getQueueFirstCMSGID() {
		return sendQueue.isEmpty() ? "" : sendQueue.peek()[2];
	}
}
