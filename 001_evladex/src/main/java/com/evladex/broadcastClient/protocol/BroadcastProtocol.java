package com.evladex.broadcastClient.protocol;

import ch.qos.logback.classic.Logger;

import com.evladex.broadcastClient.vo.BroadcastAckVo;
import com.evladex.broadcastClient.vo.MasterMsgVo;
import com.evladex.broadcastClient.vo.telegram.BroadcastMmsVo;
import com.evladex.broadcastClient.vo.telegram.BroadcastSmsVo;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioCrypto;
import com.evladex.common.AlioDefine;
import com.evladex.common.AlioUtil;
import com.evladex.common.exception.BizException;
import com.evladex.common.exception.SendMessageException;
import com.evladex.common.protocol.Protocol;
import com.evladex.common.vo.AckVo;
import com.evladex.common.vo.AttachementVo;
import com.evladex.common.vo.BlockTimeVo;
import com.evladex.common.vo.ContentsVo;
import com.evladex.common.vo.ReportVo;
import com.evladex.common.vo.SendAckVo;
import com.evladex.common.vo.TcpInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Client-side protocol for broadcast (advertising) SMS and MMS sends: it validates the request and
 * its attachments, sends one packet and turns the server's reply into a SendAckVo result code.
 */
public class BroadcastProtocol extends Protocol {


	public BroadcastProtocol(AlioConfig config, Logger log, TcpInfo tcpInfo) { 
		super(config, log, tcpInfo);
	}
	
	/**
	 * 광고 SMS/MMS 메시지를 서버에 전송하는 메인 함수 
	 * @param sendMsg	전송 메시지 정보
	 * @param blockTime	야간발송을 막기 위한 시간 정보
	 * @return 발송요청결과 코드
	 */
	public SendAckVo sendMessage(MasterMsgVo sendMsg, BlockTimeVo blockTime) throws SendMessageException, IOException, NoSuchAlgorithmException {
		SendAckVo sendAck = new SendAckVo();

		// Validation runs before anything is sent. A false return has either set a result code or
		// moved every recipient to the fail list.
		if(!msgValidation(sendMsg, sendAck, blockTime)) return sendAck;

		List<AttachementVo> attachments = sendMsg.getAttachements();
		if(!attachmentValidation(sendMsg, sendAck, attachments)) return sendAck;

		// 입력된 타입에 따라 메시지 전송
		boolean isException = false;
		// A BizException here can only come from the MMS path, where sendFile is called per
		// attachment. It is mapped like a server NO reply.
		try {
			switch(sendMsg.getMsgType()) {
				case AlioDefine.MSG_TYPE_SMS : 
					sendBroadcastSms(sendMsg);
					break;
				case AlioDefine.MSG_TYPE_MMS : 
					sendBroadcastMms(sendMsg, attachments);
					break;
				default : 
					sendAck.setResult("9907");
					log.error("Failed to Send a Message Due to Not Support Message Type. RESULT [9907]" + " DEVICE [" + AlioUtil.getDevice(sendMsg.getMsgType()) + "]"
						+ "  BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID [" + AlioUtil.cmidJoin(sendMsg.getDataList()) + "]");
					return sendAck;
			}
		} catch (BizException e) {
			serverAckFail(sendMsg, e.getResult(), sendAck);
			isException = true;
		}

		// After a BizException no ack is read, because the failure has already been turned into a
		// result.
		if(isException) return sendAck;

		// 서버 응답에 따른 메시지 처리 
		return serverAckProcessing(sendMsg, sendAck);
	}
	
	/**
	 * 첨부 파일 무결성 검사하는 함수 
	 * @param sendMsg 메시지 발송테이블 DB 다중구성
	 * @param sendAck 함수 처리 결과
	 * @param attachments 첨부 파일 목록 
	 * @return 함수 처리 결과 
	 */
	private boolean attachmentValidation(MasterMsgVo sendMsg, SendAckVo sendAck, List<AttachementVo> attachments) throws NoSuchAlgorithmException, IOException {
		for(AttachementVo attachment : attachments) {			
			// create sendFile and URL Type case
			if(!attachmentTypeValid(sendMsg, sendAck, attachment)) return false;
													
			// url 에서 type이 타입일 경우 다운로드 후 서버파일명을 결정한다.
			if ("HTTP".equalsIgnoreCase(attachment.getMimeType()) || "FILE".equalsIgnoreCase(attachment.getMimeType())) {
				// For HTTP the send file name is the MD5 of the URL, so the same URL always maps
				// to the same local file.
				attachment.setSendFileName(attachment.getSendfile().getName());
			
				// 날짜 정보를 가져오기 위해 예약정보를 가져오되 듀티 파일 이름에 예약이 붙지 않도록 예약 날짜 정보만 사용을 한다.
				String yyyymmdd = AlioUtil.getDateFromTimeStamp(Long.parseLong(sendMsg.getReqTime())).substring(0, 8);
								
				// using 파일이름은 attachment에 붙은 체계와 상관없이 순수 파일이름 + 날짜 값이면 된다.
				attachment.setUsingFile(new File(config.getUSING_FILE_PATH() + File.separator + attachment.getSendFileName() + "." + yyyymmdd));
				// 서버 파일명 조회
				attachment.setServerFileName(getServerFileName(attachment));
								
				// url인 경우 파일 다운로드 처리 
				if ("HTTP".equalsIgnoreCase(attachment.getMimeType())) {
					// A non-null server file name means the server already holds this file, so the
					// download is skipped.
					if (attachment.getServerFileName() == null) {
						if(!isUrlDownload(sendMsg, sendAck, attachment)) return false;
					}
					// 서버 명으로 파일명 변경
					attachment.setSendFileName(makeFileName(attachment));
				}
			}

			// attachment의 contents type 내용 변경
			StringBuilder contentsType = new StringBuilder();
			if(!ContentsTypeValidation(sendMsg, sendAck, attachment.getSendFileName(), contentsType)) return false;
			attachment.setContentsType(contentsType.toString());

			// 전송할 첨부파일 유효성 검사 
			if(!sendFileValidation(sendMsg, sendAck, attachment)) {
				// The using file set up above is removed so a failed attachment leaves no
				// server-file record behind.
				usingFileDelete(attachment.getUsingFile());
				return false;
			}
		}
		
		return true;
	} 

	/**
	 * Attachment 종류 별 처리 
	 * 	  FILE일 경우
	 *        절대경로 체크 시 절대 경로 Attachement 개체를 만든다.
	 *        그렇지 않다면 첨부파일 경로를 붙여서 Attachement 개체를 만든다.
	 *    HTTP 파일일 경우
	 *        주어진 Attach의 URL개체를 만들고 URL 다운로드 경로에 URL의 MD5 값을 파일명으로 붙여서 Attachement 개체를 만든다.
	 * @param sendMsg 메시지 발송테이블 DB 다중구성
	 * @param sendAck 함수 처리 결과
	 * @param attachment 첨부파일 
	 * @return 처리 성공 유무
	 */
	private boolean attachmentTypeValid(MasterMsgVo sendMsg, SendAckVo sendAck, AttachementVo attachment) throws NoSuchAlgorithmException {
		boolean result = true;
		
		if ("FILE".equalsIgnoreCase(attachment.getMimeType())) {
			// 절대 경로일 경우
			if ("Y".equalsIgnoreCase(config.getAbsolutePathOption())) {
				attachment.setSendfile(new File(attachment.getContents()));
			} else {
				attachment.setSendfile(new File(config.getFILE_PATH() + File.separator + attachment.getContents()));
				// Both paths are normalized before comparing, so "../" in the contents cannot
				// point outside FILE_PATH. With the absolute path option this check is skipped.
				if (!isInsideFolder(config.getFILE_PATH(), attachment.getSendfile())) {
					sendAck.setResult("9017");
					log.info("Failed to Send a Message Due to Not Exist Attachements. RESULT [9017] DEVICE ["
						+ AlioUtil.getDevice(sendMsg.getMsgType()) + "] BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID ["
						+ AlioUtil.cmidJoin(sendMsg.getDataList()) + "] ATTACHEMENTS [" + attachment.getContents() + "]");
					result = false;
				}
			}
		} else if ("HTTP".equalsIgnoreCase(attachment.getMimeType())) {	
			try {
				attachment.setUrl(new URL(attachment.getContents()));
			} catch (MalformedURLException e) {
				sendAck.setResult("9028");
				log.error("Failed to Send a Message Due to Malformed URL. RESULT [9028]" + " DEVICE [" + AlioUtil.getDevice(sendMsg.getMsgType()) + "]"
					+ " BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID [" + AlioUtil.cmidJoin(sendMsg.getDataList()) + "] TYPE [" + attachment.getMimeType() + "]");
				result = false;
			}
			
			// http 등의 url 첨부의 경우 sendfile 개체를 만들때 file이 없어도 오류가 나지 않기 때문에
			// isUrlDownload에서 다운 성공할 시 그대로 사용할 수 있다.
			attachment.setSendfile(new File(config.getURL_FILE_PATH() + File.separator + AlioCrypto.toMD5String(attachment.getContents())));
		} else { 
				sendAck.setResult("9030");
				log.error("Failed to Send a Message Due to Not Support Attachments Data Type. RESULT [9030]" + " DEVICE ["
					+ AlioUtil.getDevice(sendMsg.getMsgType()) + "] BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID [" + AlioUtil.cmidJoin(sendMsg.getDataList()) + "] TYPE [" + attachment.getMimeType() + "]");
				result = false;
		}
		return result;
	}
		
	/**
	 * 파일 경로가 기준 폴더 아래에 있는지 확인하는 함수 
	 * @param baseDir 기준 폴더
	 * @param file 확인할 파일
	 * @return 기준 폴더 아래에 있는지 여부
	 */
	private boolean isInsideFolder(String baseDir, File file) {
		// Path.startsWith compares whole name elements. A FILE_PATH of "/data/file" does not
		// contain "/data/filex/a.jpg", but it does contain "/data/file/a.jpg".
		java.nio.file.Path base = new File(baseDir + File.separator).toPath().toAbsolutePath().normalize();
		java.nio.file.Path target = file.toPath().toAbsolutePath().normalize();
		return target.startsWith(base);
	}

	/**
	 * 서버로 부터 메시지 전송 요청에 응답을 처리하는 함수 
	 * @param sendMsg 메시지 발송테이블 DB 다중구성
	 * @param sendAck 함수 처리 결과
	 */
	private SendAckVo serverAckProcessing(MasterMsgVo sendMsg, SendAckVo sendAck) throws SendMessageException {
		// 서버 응답 처리 
		AckVo ack;
		try {
			// A read or parse failure is rethrown as SendMessageException, not returned as a
			// result code.
			ack = packetConverter.convertFromAck(socketReadPacket());
		} catch (IOException e) {
			throw new SendMessageException("Failed to Send a Message. DEVICE [" + AlioUtil.getDevice(sendMsg.getMsgType()) + "]"
					+ " BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID [" + AlioUtil.cmidJoin(sendMsg.getDataList()) + "]" + "\r\n" + "MESSAGE : " + e.getMessage());
		}
				
		String result = ack.getMessage();
		// Normal Ack OK 
		if("OK".equalsIgnoreCase(ack.getCommand())) {
			sendAck.setResult("OK");
			// On OK, the ack message body is JSON for BroadcastAckVo.
			BroadcastAckVo broadcastAck = gson.fromJson(result, BroadcastAckVo.class);
			sendAck.setBroadcastAck(broadcastAck);
			log.info("Send a Message. DEVICE [" + AlioUtil.getDevice(sendMsg.getMsgType()) + "]"
				+ " BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID [" + AlioUtil.cmidJoin(sendMsg.getDataList()) + "]");
		// Nomal Ack Fail
		} else if("NO".equalsIgnoreCase(ack.getCommand())) {
			// On NO, the message field carries the server's Rxxx code.
			serverAckFail(sendMsg, ack.getMessage(), sendAck);
		// Unknown Ack
		} else {
			throw new SendMessageException("Failed to Send a Message. COMMAND [" + ack.getCommand() + "] DEVICE [" + AlioUtil.getDevice(sendMsg.getMsgType()) + "]"
					+ "  BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID [" + AlioUtil.cmidJoin(sendMsg.getDataList()) + "]");
		}

		return sendAck;
	}

	/**
	 * 서버 메시지 전송 요청 실패 응답을 처리하는 함수 
	 * @param sendMsg 메시지 발송테이블 DB 다중구성
	 * @param result 서버 발송요청코드 
	 * @param sendAck 함수 처리 결과
	 */
	private void serverAckFail(MasterMsgVo sendMsg, String result, SendAckVo sendAck) throws SendMessageException {
		String logMessage;

		// Server codes Rxxx become client codes 9xxx. Any code not listed throws instead of
		// returning.
		switch(result) {
			case "R311" : 
				// R311 gives one retry. If this send is already the retry, it ends with 9311.
				if (!sendMsg.isReSendForNoFile()) {
					// 사용 파일 정보를 삭제하고 재전송 요청
					usingFileDelete(sendMsg.getAttachements());
					sendAck.setResult("RETRY");
				} else {
					// 이미 재전송 중이면 오류 리턴 
					sendAck.setResult("9311");
				}
				logMessage = "Failed to Send a Message Due to No attachments.";
				break;
			case "R014" :
				sendAck.setResult("9014");
				logMessage = "Failed to Send a Message Due to Invalid SenderKey.";
				break;
			case "R020" :
				sendAck.setResult("9020");
				logMessage = "Failed to Send a Message Due to Wrong Data Format.";
				break;
			case "R214" :
				sendAck.setResult("9214");
				logMessage = "Failed to Send a Message Due to Wrong Phone Number.";
				break;
			case "R070" :
				sendAck.setResult("9070");
				logMessage = "Failed to Send a Message Due to Insufficient Balance.";
				break;
			case "R071" :
				sendAck.setResult("9071");
				logMessage = "Failed to Send a Message Due to Invalid Exceed To Deferred Payment Limit.";
				break;
			case "R072" :
				sendAck.setResult("9072");
				logMessage = "Failed to Send a Message Due to Undefined Unit Price.";
				break;
			case "R074" :
				sendAck.setResult("9074");
				logMessage = "Failed to Send a Message Due to Invalid MessagebaseID Or ChatbotID.";
				break;
			case "R081" :
				sendAck.setResult("9081");
				logMessage = "Failed to Send a Message Due to Prepaid-user can't use The Fax/Phone.";
				break;
			case "R084" :
				sendAck.setResult("9084");
				logMessage = "Failed to Send a Message Due to InValid Device.";
				break;
			case "R090" :
				sendAck.setResult("9090");
				logMessage = "Failed to Send a Message Due to Etc Error.";
				break;
			default : 
				throw new SendMessageException("Failed to Send a Message. RESULT [" + result + "] DEVICE [" + AlioUtil.getDevice(sendMsg.getMsgType()) + "]"
						+ " BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID [" + AlioUtil.cmidJoin(sendMsg.getDataList()) + "]");
		}
		
		log.info(logMessage + " RESULT ["+ result + "]" + " DEVICE [" + AlioUtil.getDevice(sendMsg.getMsgType()) + "] BCMSGID [" + sendMsg.getBroadcastMsgId() + "]"
				+ " COUNT [" + sendMsg.getDataList().size() + "] CMSGID [" + AlioUtil.cmidJoin(sendMsg.getDataList()) + "]");
	}

	/**
	 * 메시지 전송을 위한 첨부파일 유효성 검사를 위한 함수 
	 * @param sendMsg 메시지 발송테이블 DB 다중구성
	 * @param sendAck 함수 처리 결과
	 * @param attachment 첨부파일 
	 * @return 첨부파일 발송 유효성 결과
	 */
	private boolean sendFileValidation(MasterMsgVo sendMsg, SendAckVo sendAck, AttachementVo attachment) {
		// 전송할 파일이 실제로 없음 처리 
		File sendFile = attachment.getSendfile();
		// The checks run in order: missing (9017), empty (9018), then MMS size (9027).
		if(!sendFile.exists()) {
			sendAck.setResult("9017");
			log.info("Failed to Send a Message Due to Not Exist Attachements. RESULT [9017] DEVICE ["
					+ AlioUtil.getDevice(sendMsg.getMsgType()) + "] BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID ["
					+ AlioUtil.cmidJoin(sendMsg.getDataList()) + "] ATTACHEMENTS [" + sendFile.getName() + "]");
			return false;
		}
		
		// 사이즈 0 처리 
		if(sendFile.length() == 0) {
			sendAck.setResult("9018");
			log.info("Failed to Send a Message Due to Zero Byte Attachements. RESULT [9018] DEVICE ["
					+ AlioUtil.getDevice(sendMsg.getMsgType()) + "] BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID ["
					+ AlioUtil.cmidJoin(sendMsg.getDataList()) + "] ATTACHEMENTS [" + sendFile.getName() + "]");
			return false;
		}

		// Check the size of the MMS file.
		if(sendMsg.getMsgType() == AlioDefine.MSG_TYPE_MMS && (sendFile.length() / 1024 > limitImageSizeForMMS) ) {
			sendAck.setResult("9027");
			log.info("Failed to Send a Message Due to MMS Attachemnets Size Exceeded. RESULT [9027] DEVICE ["
					+ AlioUtil.getDevice(sendMsg.getMsgType()) + "] BCMSGID [" +  sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID ["
					+ AlioUtil.cmidJoin(sendMsg.getDataList()) + "] ATTACHMENTS [" + sendFile.getName() + "] SIZE/LIMIT(KB) [" + (sendFile.length() / 1024) + "/" + limitImageSizeForMMS + "]");
			return false;
		}
		return true;
	}
	
	/**
	 * 메시지를 발송하기 전 유효성 검사를 수행한다.
	 * 유효하지 않은 수신 데이터는 실패 목록으로 옮긴다.
	 * 위치 1. 요청 시간 유효성 
	 * 위치 2. 지원하지 않는 메시지 타입 
	 * 위치 3. 블럭타임 유무 
	 * 위치 4. 첨부파일 목록 유무 
	 * 위치 5. 메시지 길이 조회 
	 * 위치 6. 수신 데이터별 길이, CMSGID, 블랙리스트 검사 
	 * @param sendMsg 메시지 발송테이블 DB 다중구성
	 * @param sendAck 함수 처리 결과
	 * @param blockTime 메시지 전송 블럭 시간 
	 * @return 메시지 유효성 검사 결과 
	 */
	private boolean msgValidation(MasterMsgVo sendMsg, SendAckVo sendAck, BlockTimeVo blockTime) throws UnsupportedEncodingException {		
		// 1. 전송 메시지 포맷 확인
		if(AlioUtil.isWorkTurn(Long.parseLong(sendMsg.getReqTime()), (config.getSERVER_FILE_VALID_TIME()) * 60) > 0) {
			sendAck.setResult("9020");
			log.info("Failed to Send a Message Due to Wrong Data Format. RESULT [9020] DEVICE ["
					+ AlioUtil.getDevice(sendMsg.getMsgType()) + "] BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID ["
					+ AlioUtil.cmidJoin(sendMsg.getDataList()) + "]");	
			return false;
		}
		
		// 2. 아직 지원하지 않는 기능의 메시지 전송 요청에 대한 예외 처리  
		if(AlioDefine.MSG_TYPE_NOT_SUPPORT == sendMsg.getMsgType()) {
			sendAck.setResult("9907");
			log.info("Failed to Send a Message Due to Not Support Message Type. RESULT [9907] DEVICE ["
					+ AlioUtil.getDevice(sendMsg.getMsgType()) + "] BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID ["
					+ AlioUtil.cmidJoin(sendMsg.getDataList()) + "]");
			return false;
		}
		// 3. 환경설정에 따른 블럭시간 에러 처리 
		if ("Y".equalsIgnoreCase(config.getBLOCK_OPTION()) && AlioUtil.isBlockTime(blockTime, Long.parseLong(sendMsg.getReqTime()))) {
			sendAck.setResult("9905");
			log.info("Failed to Send a Message Due to ReqTime In BlockTime. RESULT [9905] DEVICE ["
					+ AlioUtil.getDevice(sendMsg.getMsgType()) + "] BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID ["
					+ AlioUtil.cmidJoin(sendMsg.getDataList()) + "]");
			return false;
		}

		// 4. MSG_KEY가 유효하지 않을시 에러 반환. 
		if(sendMsg.getAttachements() == null) {
			sendAck.setResult("9031");
			log.info("Failed to Send a Message Due to No Attachment Matching The MSG_KEY. RESULT [9031] DEVICE ["
					+ AlioUtil.getDevice(sendMsg.getMsgType()) + "] BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID ["
					+ AlioUtil.cmidJoin(sendMsg.getDataList()) + "] MSG_KEY [" + sendMsg.getAttachmentKey() + "]");
			return false;
		}
		
		// 5. 메시지 전체 본문 길이 조회 
		setMsgBodyLength(sendMsg);
		
		// 6. 수신 데이터별 유효성 검사 후 실패 건 분리 
		List<MasterMsgVo> dataList = sendMsg.getDataList();
		Iterator<MasterMsgVo> it = dataList.iterator();
		// Failed recipients are removed through the iterator, which avoids
		// ConcurrentModificationException, and are kept in failDataList with their own result
		// code.
		while(it.hasNext()) {
			MasterMsgVo dataMsg = it.next();

			// 메시지 길이 유효성 검사 
			if(!this.isValidChangewordLength(sendMsg, dataMsg)) {
				dataMsg.setResultCode(AlioDefine.RC_LIMIT_BODY_SIZE);
				sendMsg.getFailDataList().add(dataMsg);
				it.remove();
				continue;
			}
			
            // cmid ascii 문자만 통과
            if(config.getUSE_CMID_ASCII() && !isValidCmid(dataMsg)) {
            	dataMsg.setResultCode("9021");
            	sendMsg.getFailDataList().add(dataMsg);
                it.remove();
                continue;				
			}
			
			// RecvNum 블랙리스트 검사
			if ("Y".equalsIgnoreCase(config.getBLACKLIST_USE())){
				String recvNumber = dataMsg.getRecvNumber();
				// A recipient is blacklisted when a file named by its number exists under
				// BLK_PATH.
				File  blackListPhoneNumber = new File(config.getBLK_PATH() + File.separator + recvNumber);

				if (blackListPhoneNumber.exists()) {
					dataMsg.setResultCode("9026");
					sendMsg.getFailDataList().add(dataMsg);
					it.remove();
					log.info("Failed to Send a Message Due to RecvNumber In Blacklist. RESULT [9026" + 
							"] DEVICE [" + AlioUtil.getDevice(sendMsg.getMsgType()) + "] BCMSGID [" + sendMsg.getBroadcastMsgId() + "]" + " CMSGID [" + dataMsg.getClientMsgId() + "]");			
				}
			}
		}

		// 모든 수신 데이터가 실패한 경우 
		if(dataList.isEmpty()) {
			// No result code is set here. The reasons are only on each entry in failDataList.
			return false;
		}
		
		return true;
	}
	
	/**
	 * 클라이언트 메시지 ID가 ASCII 문자로만 구성되었는지 검사하는 함수 
	 * @param sendMsg 메시지 발송테이블 DB 다중구성
	 * @return ASCII 문자로만 구성되었는지 여부
	 */
	private boolean isValidCmid(MasterMsgVo sendMsg) {
        String cmid = sendMsg.getClientMsgId();
        
        for(int i = 0; i < cmid.length(); i++) {
           // Any char above 127 fails, so the ID must be pure 7-bit ASCII.
           if (cmid.charAt(i) > 127) {
                log.info("Failed to Send a Message Due to CMSGID only ASCII string is available. RESULT [9021]" + " DEVICE ["
                        + AlioUtil.getDevice(sendMsg.getMsgType()) + "] CMSGID [" + sendMsg.getClientMsgId() + "]");
                return false;
            }
        }
        
        return true;
	}
	
	/**
	 * 치환 문구 자리표시자를 제외한 메시지 본문 바이트 길이를 계산하여 채우는 함수 
	 * @param message 메시지 발송테이블 DB 다중구성
	 * @throws UnsupportedEncodingException 
	 */
	private void setMsgBodyLength(MasterMsgVo message) throws UnsupportedEncodingException {
		String msgBody = message.getMessage();
		int bodyLength = msgBody.getBytes(AlioDefine.SYSTEM_CHARSET).length;
		// Each placeholder is subtracted once if present, no matter how many times it occurs.
		// Example: "Hi %CHANGEWORD1%" is 16 bytes, minus 13, which leaves 3.
		if(msgBody.contains("%CHANGEWORD1%")) bodyLength -= "%CHANGEWORD1%".length();
		if(msgBody.contains("%CHANGEWORD2%")) bodyLength -= "%CHANGEWORD2%".length();
		if(msgBody.contains("%CHANGEWORD3%")) bodyLength -= "%CHANGEWORD3%".length();
		if(msgBody.contains("%CHANGEWORD4%")) bodyLength -= "%CHANGEWORD4%".length();
		if(msgBody.contains("%CHANGEWORD5%")) bodyLength -= "%CHANGEWORD5%".length();
		message.setMessageLength(bodyLength);
	}
	
	/**
	 * 메시지 전송 본문의 길이 위배 여부를 판명하는 함수 
	 * @param sendMsg 마스터 메시지
	 * @param dataMsg 수신 데이터 메시지
	 * @return 메시지 전송 본문 길이 위배 여부
	 * @throws UnsupportedEncodingException 
	 */
	private boolean isValidChangewordLength(MasterMsgVo sendMsg, MasterMsgVo dataMsg) throws UnsupportedEncodingException {
		int bodyLength = sendMsg.getMessageLength();
		int maxBodyLength;
		
		if(sendMsg.getMsgType() == AlioDefine.MSG_TYPE_SMS) {
			// Numbers starting with "002" are checked against the international size limits.
			boolean isNormalMsg = !dataMsg.getRecvNumber().startsWith("002");
			maxBodyLength = isNormalMsg ? config.getSMS_BODY_SIZE() : config.getINTERNATIONAL_SMS_BODY_SIZE();
		} else if(sendMsg.getMsgType() == AlioDefine.MSG_TYPE_MMS) {
			boolean isNormalMsg = !dataMsg.getRecvNumber().startsWith("002");
			maxBodyLength = isNormalMsg ?  config.getMMS_BODY_SIZE() : config.getINTERNATIONAL_MMS_BODY_SIZE();
		} else {
			// Types other than 0 and 5 always pass the length check.
			return true;
		}
		
		// Example: a base length of 3 plus a changeword "Kim" (3 bytes) gives 6, which is compared
		// with maxBodyLength.
		for(String cw : dataMsg.getChangeword()) {
			bodyLength += cw.getBytes(AlioDefine.SYSTEM_CHARSET).length;
		}

		if(bodyLength > maxBodyLength) {
			log.info("Failed to Send a Message Due to Message Size Exceeded. RESULT [9024] DEVICE ["
					+ AlioUtil.getDevice(sendMsg.getMsgType()) + "] BCMSGID [" + sendMsg.getBroadcastMsgId() + "] CMSGID [" + dataMsg.getClientMsgId() + "] SIZE [" 
					+ bodyLength + "/" + maxBodyLength + "]");
			
			return false;
		}
		return true;
	}
	
	/**
	 * 특정 URL에서 다운로드 하는 함수 
	 * @param message 메시지 발송테이블 DB 다중구성
	 * @param sendAck 함수 처리 결과 
	 * @param attachment 첨부파일 
	 */
	private boolean isUrlDownload(MasterMsgVo message, SendAckVo sendAck, AttachementVo attachment) {
		HttpURLConnection con = null;
		URL url = attachment.getUrl();
		boolean result = true;
		try {
			con = (HttpURLConnection) url.openConnection();
			// The same value is used for both the connect timeout and the read timeout.
			con.setConnectTimeout(URLConTimeoutValue);
			con.setReadTimeout(URLConTimeoutValue);
			con.connect();
			
			String contentType = String.valueOf(con.getContentType());		
			String subType = contentType.substring(contentType.lastIndexOf("/") + 1);
	
			int fileSize = 0;
			// JPEG 외에는 10MB 제한
			int limitSize = 10485760;
			if("JPEG".equalsIgnoreCase(subType)) {
				limitSize = limitImageSizeForMMS * 1024;
			}
								
			// The download folder must be writable. Otherwise the IOException below is reported as
			// 9035.
			if (!AlioUtil.isDirAndCanWrite(attachment.getSendfile().getParent())) {
				log.error("Failed To Create UrlDown Folder. [" + attachment.getSendfile().getParent() + "]");
				throw new IOException();
			}
			
			try ( FileOutputStream fos = new FileOutputStream(attachment.getSendfile());
					InputStream is = con.getInputStream() ) {
				byte[] buffer = new byte[4096];
				int read = 0;
				
				while((read = is.read(buffer)) >= 0 ) {
					fos.write(buffer, 0 , read);
					fileSize += read;
					
					// The limit is checked after each write, so the copy stops on the first chunk
					// that goes past it.
					if (fileSize > limitSize) {
						sendAck.setResult("9027");
						log.info("Failed to Send a Message Due to URL Attachments Size Exceeded. RESULT [9027]" + " DEVICE [" 
								+ AlioUtil.getDevice(message.getMsgType()) + "] BCMSGID [" + message.getBroadcastMsgId() + "]" + " URL [" + url + "]" 
								+ " SIZE/LIMIT(KB) [" + (fileSize / 1024) + "/" + (limitSize / 1024) + "]");
						result = false;
						break;
					}
				}
				
				if(result) {
					log.info("Download the file from the URL. fileName [" + attachment.getSendfile().getName() + "]" + " URL [" + con.getURL() + "]");		
				}
				
			} 
		} catch (IOException e) {
			sendAck.setResult("9035");
			log.error("Failed to Download File from URL. RESULT [9035]" + " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
					+ " BCMSGID [" + message.getBroadcastMsgId() + "] URL [" + url + "]" + "\r\n" + " MESSAGE : " + e.getMessage());
			result = false;
		} finally {
			// The connection is released whether the download succeeded, was over the limit or
			// failed.
			if(con != null) con.disconnect();
		}
		
		return result;
	}
	
	/*******************************
	 * SEND
	 *******************************/
	/**
	 * 광고 문자 전송 함수 
	 * @param sendMsg 메시지 발송테이블 DB 다중구성
	 * @throws IOException
	 */
	private void sendBroadcastSms(MasterMsgVo sendMsg) throws IOException {
		BroadcastSmsVo broadcastSmsVo = new BroadcastSmsVo(sendMsg);
		// "BS" is the packet command for broadcast SMS.
		socketSendPacket(packetConverter.convertToSendPacket("BS", broadcastSmsVo.toString()));
	}

	/**
	 * 광고 멀티 메시지 전송 함수 
	 * @param sendMsg 메시지 발송테이블 DB 다중구성
	 * @param attachements 첨부파일 
	 * @throws BizException
	 * @throws IOException
	 */
	private void sendBroadcastMms(MasterMsgVo sendMsg, List<AttachementVo> attachements) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<>();
		if(attachements != null) {
			for(AttachementVo attachement : attachements) {
				// Each attachment is sent with sendFile before the MMS packet, and the result is
				// paired with its contents type.
				contents.add(new ContentsVo(attachement.getContentsType(), sendFile(sendMsg.getReqTime(), attachement)));
			}
		}
		// Contents must be set on sendMsg before BroadcastMmsVo is built from it.
		sendMsg.setContents(contents);
		BroadcastMmsVo broadcastMmsVo = new BroadcastMmsVo(sendMsg);
		// "BM" is the packet command for broadcast MMS.
		socketSendPacket(packetConverter.convertToSendPacket("BM", broadcastMmsVo.toString()));
	}
	
	/**
	 * contentsType 추출을 위한 함수 
	 * @param sendMsg 메시지 발송테이블 DB 다중구성
	 * @param sendAck 함수 처리 결과 
	 * @param fileName 첨부파일명 
	 * @param contentsType 첨부파일 컨텐츠 타입 (결과 반환)
	 * @return contentsType 추출 성공 유무 
	 */
	private boolean ContentsTypeValidation(MasterMsgVo sendMsg, SendAckVo sendAck, String fileName, StringBuilder contentsType) {
		
		// 첨부파일명에 대한 확장자값을 반환한다. 
		int pos = fileName.lastIndexOf(".");
		// With no dot in the name, pos is -1 and the whole name is used as the extension.
		String extentsion = fileName.substring(pos + 1).toUpperCase();
		log.debug("extractContentsType. ["+ fileName + "] [" + extentsion + "]");
		String contents = "NOTSUPPORT";

		// Only MMS (type 5) maps extensions. Every other type keeps NOTSUPPORT and is rejected
		// with 9019.
		switch (sendMsg.getMsgType()) {
			case AlioDefine.MSG_TYPE_MMS : 
				contents = mmsValid(extentsion);
				break;
			default : 
				break;
		}
			
		if("NOTSUPPORT".equalsIgnoreCase(contents)) {
			sendAck.setResult("9019");
			log.info("Failed to Send a Message Due to Not Support Attachements Type. RESULT [9019] DEVICE ["
					+ AlioUtil.getDevice(sendMsg.getMsgType()) + "] BCMSGID [" + sendMsg.getBroadcastMsgId() + "] COUNT [" + sendMsg.getDataList().size() + "] CMSGID ["
					+ AlioUtil.cmidJoin(sendMsg.getDataList()) + "] ATTACHEMENTS [" + fileName + "]");	
			return false;
		}
		
		contentsType.append(contents);
		
		return true;
	}
	
	/**
	 * 메시지 전송 결과 리포트 수신 함수 
	 * @return 리포트 개체 
	 * @throws IOException
	 * @throws BizException
	 */
	@Override
	public ReportVo recvReport() throws IOException, BizException {
		// Null is returned for PI and NO packets, so callers must handle a null report.
		ReportVo report = null;
		AckVo ack = packetConverter.convertFromAck(socketReadPacket());
		String command = ack.getCommand();
		
		// 발송결과 수신
		if("RE".equalsIgnoreCase(command)) {
			report = packetConverter.convertFromRecvReport(ack.getMessage());
		
			if ("Y".equalsIgnoreCase(config.getUseResultCodeMapping())) {
				// When mapping is enabled, the server result code is replaced before the report is
				// returned.
				report.setResult(config.findResultMappingCode(report.getResult()));
			}
			
			// Each report is acknowledged with OK only after it has been parsed.
			socketSendPacket(packetConverter.convertToSendPacket("OK"));
		// Nothing Process
		} else if ("PI".equalsIgnoreCase(command)) {
			// PI is answered with OK and carries no report.
			socketSendPacket(packetConverter.convertToSendPacket("OK"));
		// No Report
		} else if("NO".equalsIgnoreCase(command)) {
			// NO gets no reply packet.
			log.debug("Recv No Report.");
		} else {
			throw new BizException("Recv Report But No Defined Packet. COMMAND [" + command + "]");
		}
		
		return report;
	}
}
