package com.evladex.common.protocol;

import com.evladex.alioclient.protocol.BizPacketConverter;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioCrypto;
import com.evladex.common.AlioDefine;
import com.evladex.common.AlioUtil;
import com.evladex.common.exception.AuthException;
import com.evladex.common.exception.BizException;
import com.evladex.common.exception.SendMessageException;
import com.evladex.common.socket.AlioSocket;
import com.evladex.common.vo.AckVo;
import com.evladex.alioclient.vo.telegram.AlimtalkVo;
import com.evladex.common.vo.AttachementVo;
import com.evladex.common.vo.BlockTimeVo;
import com.evladex.common.vo.ContentsVo;
import com.evladex.alioclient.vo.telegram.FaxVo;
import com.evladex.alioclient.vo.telegram.FriendtalkVo;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.alioclient.vo.telegram.MmsVo;
import com.evladex.alioclient.vo.telegram.PhoneVo;
import com.evladex.common.vo.ReportVo;
import com.evladex.common.vo.SendAckVo;
import com.evladex.alioclient.vo.telegram.SmsVo;
import com.evladex.common.vo.TcpInfo;
import com.evladex.common.vo.UserVo;
import com.google.gson.Gson;
import com.j256.simplemagic.ContentInfo;
import com.j256.simplemagic.ContentInfoUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import ch.qos.logback.classic.Logger;

/**
 * Description : Alio 프로토콜에 정의된 비즈니스 로직을 처리하는 클래스
 */
public class Protocol 
{
	/**
	 * Selects which configured server port createSocket connects to.
	 */
	public enum Type 
	{
		SEND, RECV
	}
	
	protected Logger log;
	private AlioSocket socket;
	protected BizPacketConverter packetConverter;
	protected AlioConfig config;
	/** relay server address and ports this protocol connects to **/
	private TcpInfo tcpInfo;
	/** JSON parser the subclasses use for attachments and acks **/
	protected Gson gson = new Gson();
	/** connect server port **/
	private int port;
	/** MMS 파일크기 제한 **/
	protected int limitImageSizeForMMS = 60;
	/** MMS 이미지 최대 파일크기 제한  **/
	private int maxLimitImageSizeForMMS = 300; 
	/** URL로 파일 Download시 application timeout **/
	protected int URLConTimeoutValue = 1000;
	/** 전송파일 컨텐츠 타입 관련 유틸 **/
	private ContentInfoUtil util = new ContentInfoUtil();
	
	/**
	 * Desc : 생성자 - log, config, packetConverter, limitImageSizeForMMS, URLConTimeoutValue 정보를 설정
	 * @param config
	 * @param log
	 * @param tcpInfo
	 */
	public Protocol(AlioConfig config, Logger log, TcpInfo tcpInfo) 
	{
		this.config = config;
		this.log = log;
		this.tcpInfo = tcpInfo;
		
		packetConverter = new BizPacketConverter();
		
		// Values above the 300 KB ceiling are clamped. A configured 500 becomes 300, and 100 stays
		// 100.
		if (config.getLIMIT_MMS_IMG_SIZE() > maxLimitImageSizeForMMS) {
			limitImageSizeForMMS = maxLimitImageSizeForMMS;
		} else {
			limitImageSizeForMMS = config.getLIMIT_MMS_IMG_SIZE();
		}
		
		URLConTimeoutValue = config.getURLConTimeoutValue();
	}
	
	/**
	 * Desc : 전송타입별 Socket생성
	 * @param type
	 * @throws AuthException
	 */
	private void createSocket(Type type) throws AuthException {
		try {
			if (type == Type.SEND) {
				// The chosen port is kept in the field for later use.
				port = tcpInfo.getSendPort();
			} else {
				port = tcpInfo.getRecvPort();
			}
			socket = new AlioSocket(tcpInfo.getIp(), port, log);
			socket.connect(config.getUseSSL());
			// AlioSocket's write and read time each operation against the session timeout
			socket.setTimeout(config.getSESSION_TIMEOUT());
		} catch (KeyManagementException e) {
			throw new AuthException("Failed To Create a Socket." + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new AuthException("Failed To Create a Socket." + e.getMessage());
		} catch (IOException e) {
			throw new AuthException("Failed To Create a socket." + e.getMessage());
		}
	}

	/** 
	 * Desc : 서버접속 및 인증Packet전송/응답처리
	 * @param userInfo
	 * @param type 
	 * @throws AuthException 
	 */
	public void connectAndAuthToServer(UserVo userInfo, Type type) throws AuthException {
		try 
		{
			// 소켓 생성
			createSocket(type);
			
			// 계정 인증 Packet 전송
			socketSendPacket(packetConverter.convertToSendPacket("AU",userInfo.toString())); // 계정 정보 인증
			
			// 서버응답 처리
			AckVo ack = packetConverter.convertFromAck(socketReadPacket());
			
			// Authentication failure codes are mapped to readable messages. R081 raises
			// BizException, but the catch below rewraps it, so callers only ever see
			// AuthException.
			if (!"OK".equalsIgnoreCase(ack.getCommand())) 
			{
				// the refused connection is closed before the failure is raised
				socket.disconnect();
				String message = ack.getMessage();
				if (message != null) 
				{
					if (message.equalsIgnoreCase("R083")) {
						throw new AuthException("Failed To User Authentication Due To IP Blocking. RESULTCODE [" + message + "]");			
					} else if (message.equalsIgnoreCase("R011")) {
						throw new AuthException("Failed To User Authentication Due To Not Match Password. RESULTCODE [" + message + "]");
					} else if (message.equalsIgnoreCase("R080")) {
						throw new AuthException("Failed To User Authentication Due To Sending Restrictions. RESULTCODE [" + message + "]");
					} else if (message.equalsIgnoreCase("R010")) {
						throw new AuthException("Failed To User Authentication Due To Not Valid User(Account). RESULTCODE [" + message + "]");
					} else if (message.equalsIgnoreCase("R013")) {
						throw new AuthException("Failed To User Authentication Due To Not Set-Up Sha256 Password. RESULTCODE [" + message + "]");
					} else if (message.equalsIgnoreCase("R081")) {
						throw new BizException("Failed To User Authentication Due To Cancel a Account. RESULTCODE [" + message + "]");
					} else {
						throw new AuthException("Failed To User Authentication. RESULTCODE [" + message + "]");
					}
				}
    			else{
    				throw new AuthException("Failed To User Authentication. COMMAND [" + ack.getCommand() + "]");
    			}
			} 
			else 
			{
				log.info("User Authentication. USER [" + config.getUDS_ID() + "]");
			}
			
		} catch (UnsupportedEncodingException e) { 
			throw new AuthException("Failed To User Authentication. [" + e.getMessage() + "]"); 
		} catch (IOException e) { 
			throw new AuthException("Failed To User Authentication. [" + e.getMessage() + "]"); 
		} catch (BizException e) { 
			throw new AuthException("Failed To User Authentication. [" + e.getMessage() + "]"); 
		}
	}

	/**
	 * Desc : 서버연결 종료
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws BizException
	 */
	public void close() throws UnsupportedEncodingException, IOException, BizException  
	{
		// EN must be acknowledged before disconnecting. An exception from sendEnd propagates
		// before disconnect is reached.
		sendEnd();
		socket.disconnect();
	}

	/**
	 * Desc : 명령어 sendStart - ST Packet전송
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws BizException
	 */
	public void sendStart() throws UnsupportedEncodingException, IOException, BizException 
	{
		socketSendPacket(packetConverter.convertToSendPacket("ST")); // Send Start Command
		AckVo ack = packetConverter.convertFromAck(socketReadPacket());
		
		if (!"OK".equalsIgnoreCase(ack.getCommand())) 
		{
			throw new BizException("Failed To Start. RESULT [" + ack.getCommand() + "]");
		} 
		else 
		{
			log.info("Start Sending And Receiving Data With The Server.");
		}
	}

	/**
	 * Desc : 명령어 sendEnd - EN Packet전송
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws BizException
	 */
	public void sendEnd() throws UnsupportedEncodingException, IOException, BizException 
	{
		socketSendPacket(packetConverter.convertToSendPacket("EN")); // Send End Command
		AckVo ack = packetConverter.convertFromAck(socketReadPacket());
		
		if (!"OK".equalsIgnoreCase(ack.getCommand())) 
		{
			throw new BizException("Failed To End. RESULT [" + ack.getCommand() + "]");
		} 
		else 
		{
			log.info("End Sending And Receiving Data With The Server.");
		}
	}

	/**
	 * Desc : 명령어 sendPing - PI Packet전송, Ack - OK
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws BizException
	 */
	public void sendPing() throws UnsupportedEncodingException, IOException, BizException 
	{
		socketSendPacket(packetConverter.convertToSendPacket("PI")); // Send Ping Command
		AckVo ack = packetConverter.convertFromAck(socketReadPacket());
		
		if (!"OK".equalsIgnoreCase(ack.getCommand())) 
		{
			throw new BizException("Failed To Ping. RESULT [" + ack.getCommand() + "]");
		} 
		else 
		{
			log.debug("Success To Send The Ping.");
		}
	}
	
	/**
	 * Desc : 명령어 requestReport - RE Packet전송(보고요청)
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws BizException
	 */
	public void requestReport(String serverMessageId) throws UnsupportedEncodingException, IOException, BizException 
	{
		socketSendPacket(packetConverter.convertToSendPacket("RE", serverMessageId)); // Send Recv_Report Command
		AckVo ack = packetConverter.convertFromAck(socketReadPacket());
		
		if (!"OK".equalsIgnoreCase(ack.getCommand())) 
		{
			throw new BizException("Failed To Request a Report. RESULT [" + ack.getCommand() + "]");
		} 
		else 
		{
			log.info("Request a Report. MSGID [" + serverMessageId + "]");
		}
	}
	
	
	/**
	 * Desc : 전송대상 메시지 관련 서버에 Packet전송 및 응답처리
	 * @param message
	 * @param blockTime
	 * @return SendAckVo
	 * @throws SendMessageException
	 * @throws IOException
	 * @throws BizException
	 * @throws NoSuchAlgorithmException
	 */
	public SendAckVo sendMessage(MessageVo message, BlockTimeVo blockTime) throws SendMessageException, IOException, BizException, NoSuchAlgorithmException 
	{
		// 전송 반환 정보
		SendAckVo sendAck = new SendAckVo();
		
		// 메시지 Validation Check
		if (!msgValidation(message, sendAck, blockTime)) {
			return sendAck;
		}
		
		// Check - Attachments Type And FileName 
		List<AttachementVo> attachments = message.getAttachements();
		
		// The first attachment that fails any check aborts the whole message, with the failure
		// code left in sendAck.
		for (AttachementVo attachment : attachments) 
		{
			/** attachmentTypeValid(message, sendAck, file)
			 * 1. FILE, HTTP 외에는 Alimtalk,Friendtalk의 JSON Type만 허용한다.
			 * 2. HTTP일 경우 URL체크와 파일명 MD5변경을 처리한다. 
			 * */
			if (!attachmentTypeValid(message, sendAck, attachment)) {
				return sendAck;
			}
			
			// JSON포맷일 경우 Contents Type, NON파일전송 처리
			if ("JSON".equalsIgnoreCase(attachment.getMimeType())) {
				continue;
			}
			
			// 팩스의 HTTP Type의 파일일 경우 Contents Type, NON파일전송 처리 
			if ("HTTP".equalsIgnoreCase(attachment.getMimeType()) && AlioDefine.MSG_TYPE_FAX == message.getMsgType()) {
				attachment.setContentsType("HTTP");  // 파일이 HTML or 일반 URL인 경우 파일은 서버로 전송하지 않는다. 
				continue;
			} 
			
			if ("HTTP".equalsIgnoreCase(attachment.getMimeType()) || "FILE".equalsIgnoreCase(attachment.getMimeType())) 
			{
				// 파일 정보 생성
				attachment.setSendFileName(attachment.getSendfile().getName());
				
				// 사용이력 파일정보 경로 설정
				String yyyymmdd = AlioUtil.getDateFromTimeStamp(Long.parseLong(message.getReqTime())).substring(0, 8);
				attachment.setUsingFile(new File(config.getUSING_FILE_PATH() + File.separator + attachment.getSendFileName() + "." + yyyymmdd));
				
				/**
				 * 로컬 Using File에서 이전에 전송된 서버파일명을 가져옴
				 */
				attachment.setServerFileName(getServerFileName(attachment));
				
				// 파일이 HTTP일 경우 URL파일 Download후 파일명 설정
				if ("HTTP".equalsIgnoreCase(attachment.getMimeType())) 
				{
					// 파일이 HTTP 이고 서버파일명이 NULL 일 경우 Download
					if ( attachment.getServerFileName() == null) 
					{
						// A download happens only when no server file name is recorded for the
						// day. Otherwise the earlier upload is reused.
						if (!isUrlDownload(message, sendAck, attachment)) {
							return sendAck; // 파일 크기 초과시 실패처리 
						}
					}
					
					// The extension is added only after the download, because makeFileName
					// inspects the downloaded bytes. The hash-based name has no extension, and
					// ContentsTypeValidation needs one.
					attachment.setSendFileName(makeFileName(attachment));
				}
				
				StringBuilder contentsType = new StringBuilder();
				
				// Check - Type, Size
				if (!ContentsTypeValidation(message, sendAck, attachment.getSendFileName(), contentsType)
						|| !sendFileValidation(message, sendAck, attachment.getSendfile())) {
					
					// 검증 실패 시 using File 삭제
					if (attachment.getUsingFile().exists()) {
						usingFileDelete(attachment.getUsingFile());
					}
					return sendAck;
				}
				
				attachment.setContentsType(contentsType.toString());
			}
		}
		
		// 전송하고자 하는 메시지타입별 메시지 구성 및 서버에 전송
		switch (message.getMsgType()) 
	    {
	    	// SMS
	        case AlioDefine.MSG_TYPE_SMS  : sendSms(message);
		       
	        		// 서버 전송 처리 응답 처리 
	        		return serverAckProcessing(message, sendAck, attachments);
	          
	        // FAX 
	        case AlioDefine.MSG_TYPE_FAX :  sendFax(message, attachments);
	       		
	        		// 서버 전송 처리 응답 처리 
	        		return serverAckProcessing(message, sendAck, attachments);
	
	        // VOICE 
	        case AlioDefine.MSG_TYPE_PHONE :  sendPhone(message, attachments);
		       
        			// 서버 전송 처리 응답 처리 
        			return serverAckProcessing(message, sendAck, attachments);

	        // MMS 
	        case AlioDefine.MSG_TYPE_MMS :  sendMms(message, attachments);

        			// 서버 전송 처리 응답 처리 
        			return serverAckProcessing(message, sendAck, attachments);

	        // Alimtalk
	        case AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK :  sendAlimtalk(message, attachments);
	  	       
        			// 서버 전송 처리 응답 처리 
        			return serverAckProcessing(message, sendAck, attachments);

	        // Friendtalk
	        case AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK :  sendFriendtalk(message, attachments);
		       
        			// 서버 전송 처리 응답 처리 
        			return serverAckProcessing(message, sendAck, attachments);
    
	        // Default
	        default: sendAck.setResult("9907");
        			
        			log.error("Failed to Send a Message Due to Not Support Message Type. RESULT [9907]"
        					+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] "
        					+ "CMSGID [" + message.getClientMsgId() + "]");
        			return sendAck;
	    }
	}
	
	/**
	 * Desc : 첨부파일정보 유효성 검증 - attachmentTypeValid(첨부파일여부, 첨부파일실경로, MIME Type별 사전체크처리)
	 * @param message
	 * @param sendAck
	 * @param attachement
	 * @return boolean
	 * @throws NoSuchAlgorithmException
	 */
	private boolean attachmentTypeValid(MessageVo message, SendAckVo sendAck, AttachementVo attachement) throws NoSuchAlgorithmException 
	{
		// Mime-Type별 첨부파일 생성 처리
		if ("FILE".equalsIgnoreCase(attachement.getMimeType())) {
			if ("Y".equalsIgnoreCase(config.getAbsolutePathOption())) { // 파일전송 경로 절대경로 체크시
				attachement.setSendfile(new File( attachement.getContents() )); // Contents는 File명
			} else {	
				File sendFile = new File(config.getFILE_PATH() + File.separator + attachement.getContents());
				if (!isInsideFolder(config.getFILE_PATH(), sendFile)) {
					sendAck.setResult("9017");
					
					log.error("Failed to Send a Message Due to Attachements Outside FILE_PATH. RESULT [9017]"
							+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] "
							+ "CMSGID [" + message.getClientMsgId() + "] "
							+ "TYPE [" + attachement.getMimeType() + "]");
					
					return false;
				}
				attachement.setSendfile(sendFile);
			}
		} 
		else if ("HTTP".equalsIgnoreCase(attachement.getMimeType()))
		{
			try {
				attachement.setUrl(new URL(attachement.getContents())); // set URL
			} catch (MalformedURLException e) {
				sendAck.setResult("9028");
				
				log.error("Failed to Send a Message Due to Malformed URL. RESULT [9028]"
						+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] "
						+ "CMSGID [" + message.getClientMsgId() + "] "
						+ "TYPE [" + attachement.getMimeType() + "]");
				
				return false;
			}
			
			// An HTTP attachment is stored under FILE_PATH with the MD5 of its URL as the file
			// name. The same URL therefore always maps to the same local file and the same using
			// file, which is what lets a repeated URL reuse an earlier upload.
			attachement.setSendfile(new File(config.getFILE_PATH() + File.separator
					+ AlioCrypto.toMD5String(attachement.getContents()))); // set temp file
		} 
		else if ("JSON".equalsIgnoreCase(attachement.getMimeType()))
		{
			// JSON Data Checking. 
			if (AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK != message.getMsgType() && AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK != message.getMsgType()) {
				sendAck.setResult("9030");
				
				log.error("Failed to Send a Message Due to Not Support Attachments Data Type. RESULT [9030]"
								+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] "
								+ "CMSGID [" + message.getClientMsgId() + "] "
								+ "TYPE [" + attachement.getMimeType() + "]");
				
				return false;
			}
			
			if (!AlioUtil.isJSONtype(attachement.getContents())) {
				sendAck.setResult("9029");
				
				log.error("Failed to Send a Message Due to Json Syntax Error. RESULT [9029]"
								+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] "
								+ "CMSGID [" + message.getClientMsgId() + "] "
								+ "TYPE [" + attachement.getMimeType() + "]");
				
				return false;
			}
		} 
		else
		{
			sendAck.setResult("9030");
			
			log.error("Failed to Send a Message Due to Not Support Attachments Data Type. RESULT [9030]"
							+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] "
							+ "CMSGID [" + message.getClientMsgId() + "] "
							+ "TYPE [" + attachement.getMimeType() + "]");
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Desc : 파일이 기준 폴더 하위에 위치하는지 여부
	 * @param baseDir
	 * @param file
	 * @return boolean
	 */
	private boolean isInsideFolder(String baseDir, File file) 
	{
		// Normalizing removes ".." segments, so a name such as "../x" resolves outside FILE_PATH
		// and is rejected. Path.startsWith compares whole name elements, so a sibling folder whose
		// name merely begins with the same text does not count as inside.
		Path base = new File(baseDir + File.separator).getAbsoluteFile().toPath().normalize();
		Path target = file.getAbsoluteFile().toPath().normalize();
		// Equality with the base is excluded, so an empty file name that points at FILE_PATH
		// itself is rejected.
		return target.startsWith(base) && !target.equals(base);
	}
	
	/**
	 * Desc : 전송내용 서버전송(packet) 및 서버응답정보 처리
	 * @param message
	 * @param sendAck
	 * @param attachements
	 * @return SendAckVo
	 * @throws SendMessageException
	 * @throws IOException
	 */
	private SendAckVo serverAckProcessing(MessageVo message, SendAckVo sendAck, List<AttachementVo> attachements) throws SendMessageException, IOException 
	{
		AckVo ack = packetConverter.convertFromAck(socketReadPacket());
		String result = ack.getMessage();
		
		if ("OK".equalsIgnoreCase(ack.getCommand())) 
		{
			sendAck.setResult(ack.getCommand()); // Default OK
			/**
			응답값은 MSG_ID|REPART|SVCCODE(optional) 순서로 구분되며,
			SVCCODE 값이 없어도 동작하도록 처리
			 */
			if (result.indexOf("|") != -1){
				StringTokenizer st = new StringTokenizer(result, "|");
				
				sendAck.setMsgId(st.hasMoreTokens() ? st.nextToken() : "");
				sendAck.setResendFlag(st.hasMoreTokens() ? st.nextToken() : "");
				
				String serviceCode = st.hasMoreTokens() ? st.nextToken() : ""; 
				sendAck.setServiceCode(serviceCode.isEmpty() ? 0 : Integer.parseInt(serviceCode) );
				
				log.info("Send a Message. " + "DEVICE ["
						+ AlioUtil.getDevice(message.getMsgType()) + "]" + " CMSGID ["
						+ message.getClientMsgId() + "]" + " MSGID [" + sendAck.getMsgId() + "]"
						+ " REPART [" + sendAck.getResendFlag() + "]"
						+ " SVCCODE [" + sendAck.getServiceCode() + "]");	
			} else {
				// Without a pipe, the whole message is the msgId, and the resend flag and service
				// code keep their defaults.
				sendAck.setMsgId(result); // MSGID Packet
				log.info("Send a Message. " + "DEVICE ["
						+ AlioUtil.getDevice(message.getMsgType()) + "]" + " CMSGID ["
						+ message.getClientMsgId() + "]" + " MSGID [" + sendAck.getMsgId() + "]");
			}

			return sendAck;
		} 
		else if ("NO".equalsIgnoreCase(ack.getCommand())) 
		{
			if ("R311".equalsIgnoreCase(result)) 
			{	// 첨부파일이 없는 경우, RETRY는 최초 한번만 실행
				// The RETRY result is returned only once per message; whether a retry already
				// happened is decided by isReSendForNoFile. Deleting every using file first makes
				// the retry upload all attachments again, instead of citing server names the
				// server no longer has.
				if (!message.isReSendForNoFile()) {
					usingFileDelete(attachements);
					sendAck.setResult("RETRY");
				} else {
					sendAck.setResult("9311");
				}
				
				log.info("Failed to Send a Message Due to No attachments. RESULT [" + result + "] " 
						+ "DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] "
						+ "CMSGID [" + message.getClientMsgId() + "]");
				
				return sendAck;
			} 
			else if ("R014".equalsIgnoreCase(result)) 
			{	// senderKey가 유효하지 않는 경우
				sendAck.setResult("9014");
				
				log.info("Failed to Send a Message Due to Invalid SenderKey. RESULT [" + result + "] "
						+ "DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] "
						+ "CMSGID [" + message.getClientMsgId() + "]");
				
				return sendAck;
			} 
			else if ("R020".equalsIgnoreCase(result)) 
			{	// 잘못된 데이터 형식
				sendAck.setResult("9020");
				
				log.info("Failed to Send a Message Due to Wrong Data Format. RESULT [" + result + "] "
						+ "DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] "
						+ "CMSGID [" + message.getClientMsgId() + "]");
				
				return sendAck;
			} 
			else if ("R214".equalsIgnoreCase(result)) 
			{	// 잘못된 전화번호
				sendAck.setResult("9214");
				
				log.info("Failed to Send a Message Due to Wrong Phone Number. RESULT [" + result + "] "
						+ "DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] "
						+ "CMSGID [" + message.getClientMsgId() + "]");
				
				return sendAck;
			} 
			else if ("R084".equalsIgnoreCase(result)) 
			{	// 유효하지 않은 Device
				sendAck.setResult("9084");
				
				log.info("Failed to Send a Message Due to InValid Device. RESULT [" + result + "] "
						+ "DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] "
						+ "CMSGID [" + message.getClientMsgId() + "]");
				
				return sendAck;
			}
		}
		else
		{
			throw new SendMessageException("Failed to Send a Message. COMMAND ["+ack.getCommand()+"] "
											+ "DEVICE ["+AlioUtil.getDevice(message.getMsgType()) + "] "
											+ "CMSGID ["+message.getClientMsgId() + "]");
		}
		
		// A NO reply with a result code not handled above ends here as an exception, not as a
		// result code.
		throw new SendMessageException("Failed to Send a Message. RESULT ["+result+"] "
										+ "DEVICE ["+AlioUtil.getDevice(message.getMsgType()) + "] "
										+ "CMSGID ["+message.getClientMsgId() + "]");
	}
	
	/**
	 * Desc : 첨부파일 Validation체크
	 * @param message
	 * @param sendAck
	 * @param sendFile
	 * @return boolean
	 */
	private boolean  sendFileValidation(MessageVo message, SendAckVo sendAck, File sendFile) 
	{
		if (!sendFile.exists()) 
		{	// File exist check
			sendAck.setResult("9017");
			
			log.info("Failed to Send a Message Due to Not Exist Attachements. RESULT [9017] "
					+ "DEVICE [" + AlioUtil.getDevice(message.getMsgType())+ "]" + " CMSGID ["
					+ message.getClientMsgId() + "]" + " ATTACHEMENTS ["
					+ sendFile.getName() + "]");
			
			return false;
		} 
		else if (sendFile.length() == 0) 
		{	// File ZeroByte check 
			sendAck.setResult("9018");
			
			log.info("Failed to Send a Message Due to Zero Byte Attachements. RESULT [9018] "
					+ "DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]" + " CMSGID ["
					+ message.getClientMsgId() + "]" + " ATTACHEMENTS ["
					+ sendFile.getName() + "]");

			return false;
		} 
		else if ((message.getMsgType() == AlioDefine.MSG_TYPE_MMS) || "MMS".equalsIgnoreCase(message.getReType()))
		{	// File Size MMS Type File Exceeded Check
			// Integer division in KB lets a file pass up to one byte short of the next KB. With a
			// limit of 60, 62463 bytes gives 60 and passes, while 62464 gives 61 and fails. The
			// check also covers Kakao messages whose fallback type is MMS.
			if (sendFile.length() / 1024 > limitImageSizeForMMS) 
			{
				sendAck.setResult("9027");
				
				log.info("Failed to Send a Message Due to MMS Attachemnets Size Exceeded. RESULT [9027] "
						+ "DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]" + " CMSGID ["
						+ message.getClientMsgId() + "]" + " ATTACHMENTS ["
						+ sendFile.getName() + "]" + " SIZE/LIMIT(KB) ["
						+ (sendFile.length() / 1024) + "/"+ limitImageSizeForMMS + "]");

				return false;
			}
		}

		return true;
	}
	
	/** 
	 * Desc : 전송메시지 본문정보 체크 및 반환정보 설정
	 * @param message
	 * @param sendAck
	 * @param blockTime
	 * @return boolean
	 * @throws UnsupportedEncodingException
	 */
	private boolean msgValidation(MessageVo message, SendAckVo sendAck, BlockTimeVo blockTime) throws UnsupportedEncodingException 
	{
		// Check - Message Not Support Type
		if (AlioDefine.MSG_TYPE_NOT_SUPPORT == message.getMsgType()) 
		{   
			sendAck.setResult("9907");
			
			log.error("Failed to Send a Message Due to Not Support Message Type. RESULT [9907]"
					+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] "
					+ "CMSGID [" + message.getClientMsgId() + "]");
			
			return false;
		}
		
		// Check - Message In BlockTime
		if ("Y".equalsIgnoreCase(config.getBLOCK_OPTION()) && AlioUtil.isBlockTime(blockTime, Long.parseLong(message.getReqTime()))) 
		{	
			sendAck.setResult("9905");
			
			log.info("Failed to Send a Message Due to ReqTime In BlockTime. RESULT [9905] "
					+ "DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]" + " CMSGID ["
					+ message.getClientMsgId() + "]");
			
			return false;
		}
		
		// Check - RecvNumber In Blacklist
		if ("Y".equalsIgnoreCase(config.getBLACKLIST_USE())) 
		{
			// A receiver is blacklisted when a file named exactly after the receive number exists
			// in BLK_PATH.
			File blackListPhoneNumber = new File(config.getBLK_PATH() + File.separator + message.getRecvNumber());
			if (blackListPhoneNumber.exists()) 
			{	// 수신번호가 블랙리스트에 존재해서 전송불가
				sendAck.setResult("9026");
				
				log.info("Failed to Send a Message Due to RecvNumber In Blacklist. RESULT [9026] "
						+ "DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]" + " CMSGID ["
						+ message.getClientMsgId() + "]");
				
				return false;
			}
		}

		// MSG_BODY TextCode convert
		if ("Y".equalsIgnoreCase(config.getCHARSET_CONV())) 
		{
			characterSetConversion(message);
		}
		
		// Check - ReMessage Size Exceeded. // FriendTalk/AlimTalk(Re_Type = 'SMS')
		if ((message.getMsgType() == AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK || message.getMsgType() == AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK) && "SMS".equalsIgnoreCase(message.getReType())) 
		{
			// An empty fallback message falls back to the main message, matching what sendAlimtalk
			// and sendFriendtalk upload. The size is counted in EUC-KR bytes, where a Hangul
			// syllable takes 2 bytes. A 90-byte limit therefore allows 45 syllables.
			byte[] reBody = null;
			
			if (message.getReMessage().isEmpty()) {
				reBody = message.getMessage().getBytes("EUC-KR");
			} else {
				reBody = message.getReMessage().getBytes("EUC-KR");
			}
		
			// 국제문자를 제외한 SMS Size 크기 체크  - length check(국가번호(ISO) 82: 한국)
			if ("82".equals(message.getCountryCode().trim())) {
				if (reBody.length > config.getSMS_BODY_SIZE()) {
					sendAck.setResult(AlioDefine.RC_LIMIT_BODY_SIZE);
					
					log.info("Failed to Send a Message Due to ReMessage Size Exceeded. RESULT [9024]"
							+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]" + " CMSGID ["
							+ message.getClientMsgId() + "]" + " SIZE [" + reBody.length + "]");

					return false;
				}
			} 

			// 국제문자 SMS Size 크기 체크
			else {
				if (reBody.length > config.getINTERNATIONAL_SMS_BODY_SIZE()) {
					sendAck.setResult(AlioDefine.RC_LIMIT_BODY_SIZE);
					
					log.info("Failed to Send a Message Due to ReMessage Size Exceeded. RESULT [9024]"
							+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]" + " CMSGID ["
							+ message.getClientMsgId() + "]" + " SIZE [" + reBody.length + "]");

					return false;
				}
			}
		}
		
		// Check - No Attachment Matching The MSG_KEY
		if (message.getAttachements() == null) 
		{
			sendAck.setResult("9031");
			
			log.error("Failed to Send a Message Due to No Attachment Matching The MSG_KEY. RESULT [9031]"
					+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] "
					+ "CMSGID [" + message.getClientMsgId() + "]");

			return false;
		}
		
		return true;
	}

	/**
	 * Desc : 전송 대상파일 Content Type별 파일명 Extension처리
	 * @param attachement
	 * @return
	 * @throws IOException
	 */
	protected String makeFileName(AttachementVo attachement) throws IOException {
		
		String fileName = attachement.getSendFileName();
		String serverFileName = attachement.getServerFileName();
		
		if (serverFileName != null) 
		{
			// The extension is taken from the server file name. For "abc.jpg" this is "jpg". A
			// name without a dot yields the whole name.
			String extension = serverFileName.substring(serverFileName.lastIndexOf(".") + 1);
			fileName += "." + extension;
		} 
		else 
		{
			// When no content match is found, the name keeps no extension. ContentsTypeValidation
			// then treats the whole name as the extension.
			ContentInfo info = util.findMatch(attachement.getSendfile());
			if (info != null) 
			{
				String extension = null;
				String contentType = info.getContentType().toString();
				
				if ("wav".equalsIgnoreCase(contentType)) {
					extension = "wav";
				} else if ("JPEG".equalsIgnoreCase(contentType)) {
					extension = "JPEG";
				} else if ("MP4A".equalsIgnoreCase(contentType)) {
					// MP4A content is labelled K3G, which ContentsTypeValidation maps to VID for
					// MMS.
					extension = "K3G";	
				} else {
					extension = contentType;
				}
				fileName += "." + extension;
			}
		}
		return fileName;
	}
	
	/**
	 * Desc : 파일전송 Using File Read 처리
	 * @param attachement
	 * @return
	 * @throws IOException
	 */
	protected synchronized String getServerFileName(AttachementVo attachement) throws IOException 
	{	
		File usingFile = attachement.getUsingFile();
		String serverFileName = null;
		
		if (usingFile.exists()) 
		{
			FileInputStream fis = null;
			BufferedReader reader = null;
			
			try {
				fis = new FileInputStream(usingFile);
				reader = new BufferedReader(new InputStreamReader(fis));
				serverFileName = reader.readLine(); // ServerFile readLine()
			} catch (IOException e) {
				throw new IOException("Failed To Read UsingFile. \r\n "
						+ "MESSAGE : " + e.getMessage() + 
						" FILE : " + usingFile.getAbsolutePath(), e.getCause()
					);
			} finally {
				if (reader != null) {
					reader.close();
				}
				if (fis != null) {
					fis.close();
				}
			}
		}
		return serverFileName;
	}
	
	/**
	 * Desc : URL로 파일 Download처리
	 * @param message
	 * @param sendAck
	 * @param attachement
	 * @return boolean
	 * @throws IOException
	 * @throws BizException
	 */
	private boolean isUrlDownload(MessageVo message, SendAckVo sendAck, AttachementVo attachement) throws IOException, BizException 
	{
		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection con = null;
		
		URL url = attachement.getUrl();
		boolean result = true;
 
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(URLConTimeoutValue);
			con.setReadTimeout(URLConTimeoutValue);
			con.connect();
			
			String contentType = String.valueOf(con.getContentType());
			// The subtype is the text after the last "/", so "image/jpeg" gives "jpeg". A header
			// with parameters, such as "image/jpeg;charset=x", does not equal JPEG and falls under
			// the 10 MB limit.
			String subType = contentType.substring(contentType.lastIndexOf("/") + 1);
			int fileSize = 0;
			int limitSize = 0;
			
			if ("JPEG".equalsIgnoreCase(subType)) {
				// With the default limit of 60 this is 61440 bytes. Any other subtype gets
				// 10485760 bytes (10 MB).
				limitSize = limitImageSizeForMMS * 1024;
			} else {
				limitSize = 10485760;	// limitSize : 10MB
			}
			
			is = con.getInputStream();
			fos = new FileOutputStream(attachement.getSendfile());
			
			byte[] buffer = new byte[4096];
			
			int read = 0;
			while ((read = is.read(buffer)) != -1) {
				
				if (read < 0)
					throw new IOException("File Read Length < 0.");
				
				fos.write(buffer, 0, read);
				fileSize += read;
				
				// The limit is checked after the chunk is written. A rejected download therefore
				// leaves a partial file of up to limit + 4096 bytes at the hash-named path. No
				// using file is written, so the next attempt downloads again.
				if (fileSize > limitSize) {
					sendAck.setResult("9027");
					
					log.info("Failed to Send a Message Due to URL Attachemnets Size Exceeded. RESULT [9027]"
							+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]" + " CMSGID ["
							+ message.getClientMsgId() + "]" + " URL ["
							+ url + "]" + " SIZE/LIMIT(KB) ["+ (fileSize / 1024) + "/" + (limitSize / 1024) + "]");
					
					result = false;
					break;
				}
			}
			
			if(result){
				log.info("Download the file from the URL. fileName ["+ attachement.getSendfile().getName() + "] URL ["+ con.getURL() + "]" );
			}
			
			return result;
					
		} catch (IOException e) {
			throw new IOException("Failed to Download File from URL."
								+"\r\n"+" URL : "+url
								+"\r\n"+" MESSAGE : "+ e.getMessage()
								+"\r\n", e.getCause());
		} finally {
			/* Stream 종료 */
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
			/* Connection close*/
			if(con != null){ 
				con.disconnect();
			}
		}
	}
	
	/**
	 * Desc : 메시지 내용 Characterset Conversion
	 * @param message
	 * @throws UnsupportedEncodingException
	 */
	private void characterSetConversion(MessageVo message) throws UnsupportedEncodingException {
		message.setSubject(conversion(message.getSubject()));
		log.debug("Subject After Conversion : " + message.getSubject());
		message.setMessage(conversion(message.getMessage()));
		log.debug("Message After Conversion : " + message.getMessage());
	}
	
	/**
	 * Desc : Characterset Conversion형 변환
	 * @param beforConv
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private String conversion(String beforConv) throws UnsupportedEncodingException {
		log.debug("String Befor Conversion : " + beforConv);
		// The text is encoded in FROM_CHARSET and its bytes are decoded as TO_CHARSET.
		return new String(beforConv.getBytes(config.getFROM_CHARSET()), config.getTO_CHARSET());
	}

	/**
	 * Desc : 파일 배열조회 및 각 파일 Using File 삭제처리
	 * @param attachements
	 */
	protected void usingFileDelete(List<AttachementVo> attachements) {
		
		for (AttachementVo attachement : attachements) {
			File usingFile = attachement.getUsingFile();
			
			if (usingFile.exists()) {
				usingFileDelete(usingFile);
			} else {
				log.info("Not Found a Using File. FILENAME [" + usingFile.getName() + "]");
			}
		}
	}

	/**
	 * Desc : 파일 Using File 삭제처리
	 * @param usingFile
	 */
	protected void usingFileDelete(File usingFile) {
		if (usingFile.delete()) {
			log.info("Delete a Using File. FILENAME [" + usingFile.getName() + "]");
		} else {
			log.info("Failed To Delete a Using File. FILENAME [" + usingFile.getName() + "]");
		}
	}
	
	/**
	 * Desc : SMS메시지 Packet전송
	 * @param message
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws BizException
	 */
	private void sendSms(MessageVo message) throws UnsupportedEncodingException, IOException, BizException 
	{
		// JSON 형태로 보내는 메시지 구성
		socketSendPacket(packetConverter.convertToSendPacket(
				"DS", 
				new SmsVo(
						message.getClientMsgId(), message.getRecvNumber(), message.getSendNumber(), 
						message.getReqTime(), message.getMessage(), message.getClientIndexInfo(), 
						message.getRetryCnt()
						).toString()));
    } 	
	
	/**
	 * Desc : MMS메시지 Packet전송
	 * @param message
	 * @param attachements
	 * @throws BizException
	 * @throws IOException
	 */
	private void sendMms(MessageVo message, List<AttachementVo> attachements) throws BizException, IOException 
	{
		String serverFileName = null;
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		ContentsVo content = null;
		
		// MMS Contents
		/*
		 * Text File Type Check
		 * 1. MessageBody Send Server
		 * 2. Header Contents Setting
		 */
		if (!isFileExtExist(attachements, "TXT")) 
		{
			// The message body is uploaded only when it is non-empty.
			if (!message.getMessage().isEmpty()) 
			{
				// message body Text파일 전송
				serverFileName =  sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".txt", message.getMessage());
				
				// Contents 정보 추가
				content = new ContentsVo();
				content.setType("TXT");
				content.setServerFileName(serverFileName);
				
				contents.add(content);
			}
		}
		
		// 파일 MMS전송 
		if (attachements != null)
		{
			for (AttachementVo attachement : attachements)
			{
				content = new ContentsVo();
				content.setType(attachement.getContentsType());
				content.setServerFileName(sendFile(message.getReqTime(), attachement));
				
				contents.add(content);
			}
		}

		/*
		 *  JSON 형태로 보내는 메시지 구성
		 */
		socketSendPacket(packetConverter.convertToSendPacket(
				"DM", 
				new MmsVo(
						message.getClientMsgId(), message.getRecvNumber(), message.getSendNumber(), 
						message.getReqTime(), contents, message.getClientIndexInfo(), 
						message.getSubject(), message.getRetryCnt()
						).toString()));

	} 	
	
	/**
	 * Desc : FAX메시지 Packet전송
	 * @param message
	 * @param attachements
	 * @throws BizException
	 * @throws IOException
	 */
	private void sendFax(MessageVo message, List<AttachementVo> attachements) throws BizException, IOException 
	{
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		ContentsVo content = new ContentsVo();
		
		// File Contents
		if (attachements != null)
		{
			for (AttachementVo attachement : attachements)
			{
				// URL HTTP contentsType인 경우 파일별도전송 X 파일은 서버에서 Download
				if (attachement.getContentsType().equalsIgnoreCase("HTTP")) {
					content = new ContentsVo();
					content.setType(attachement.getContentsType());
					// No upload takes place for this entry.
					content.setServerFileName(attachement.getContents());
					
					contents.add(content);
					continue;
				}
				
				content = new ContentsVo();
				content.setType(attachement.getContentsType());
				content.setServerFileName(sendFile(message.getReqTime(), attachement));
				
				contents.add(content);
			}
		}

		/*
		 *  JSON 형태로 보내는 메시지 구성
		 */
		socketSendPacket(packetConverter.convertToSendPacket(
				"DF", 
				new FaxVo(
						message.getClientMsgId(), message.getRecvNumber(), message.getSendNumber(), 
						message.getReqTime(), message.getMessage(), contents, message.getClientIndexInfo(), 
						message.getSubject(), message.getSendName(), message.getRecvName(), 
						message.getCoverFlag(), message.getRetryCnt()
						).toString()));

    } 	
	
	/**
	 * Desc : Voice메시지 Packet전송
	 * @param message
	 * @param attachements
	 * @throws BizException
	 * @throws IOException
	 */
	private void sendPhone(MessageVo message, List<AttachementVo> attachements) throws BizException, IOException 
	{
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		ContentsVo content = new ContentsVo();
		
		// File Contents
		if (attachements != null) 
		{
			for (AttachementVo attachement : attachements) 
        	{
				content = new ContentsVo();
				content.setType(attachement.getContentsType());
				content.setServerFileName(sendFile(message.getReqTime(), attachement));
				
				contents.add(content);
	    	}
	    }
		
		/*
		 * JSON 형태로 보내는 메시지 구성
		 */
		socketSendPacket(packetConverter.convertToSendPacket(
				"DP", 
				new PhoneVo(
						message.getClientMsgId(), message.getRecvNumber(), message.getSendNumber(), 
						message.getReqTime(), message.getMessage(), contents, message.getClientIndexInfo(),
						message.getSendName(), message.getRecvName(), message.getRetryCnt(), 
						message.getSnFileName(), message.getSnFlag()
						).toString()));
	} 	
	
	/**
	 * Desc : 카카오톡 프로필채널 메시지 Packet전송
	 * @param message
	 * @param attachements
	 * @throws BizException
	 * @throws IOException
	 */
	private void sendAlimtalk(MessageVo message, List<AttachementVo> attachements) throws BizException, IOException 
	{
		String serverFileName = null;	// 전송된 파일에 대한 서버파일명
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		ContentsVo content = new ContentsVo();
		
		// 메시지 본문 전송 처리
    	if (!message.getMessage().isEmpty()) 
    	{
    		// 전송된 파일에 대한 server파일명
			serverFileName = sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".kao", message.getMessage());
			
			// 필드값 설정
			content = new ContentsVo();
			content.setType("KAO");
			content.setServerFileName(serverFileName);
			
			contents.add(content);
			
			log.debug("Send a Message-body. MSGTYPE ["
					+ message.getMsgType() + "]" + " CMID ["
					+ message.getClientMsgId() + "]" + " SERVERFILENAME ["
					+ serverFileName + "]");
		}
    		
    	// An SMS fallback is uploaded as a .sms body and an MMS fallback as a .txt body. In both,
    	// an empty fallback message is replaced by the main message.
    	if (message.getReType().equalsIgnoreCase("SMS")) 
    	{
    		// 전송된 파일에 대한 server파일명
			serverFileName = sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".sms", 
					message.getReMessage().isEmpty() ? message.getMessage() : message.getReMessage()
					);
			
			// 필드값 설정
			content = new ContentsVo();
			content.setType("SMS");
			content.setServerFileName(serverFileName);
			
			contents.add(content);
			
			log.debug("Send a Re-Message-body. RETYPE ["
					+ message.getMsgType() + "]" + " CMID ["
					+ message.getClientMsgId() + "]" + " SERVERFILENAME ["
					+ serverFileName + "]");
		}
		else if (message.getReType().equalsIgnoreCase("MMS")) 
		{
			// 전송된 파일에 대한 server파일명
			serverFileName = sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".txt", 
					message.getReMessage().isEmpty() ? message.getMessage() : message.getReMessage()
					);
			
			// 필드값 설정
			content = new ContentsVo();
			content.setType("TXT");
			content.setServerFileName(serverFileName);
			
			contents.add(content);
			
			log.debug("Send a Re-Message-body. RETYPE ["
					+ message.getMsgType() + "]" + " CMID ["
					+ message.getClientMsgId() + "]" + " SERVERFILENAME ["
					+ serverFileName + "]");
		}

		// File Contents
		if (attachements != null) 
		{
			for (AttachementVo attachement : attachements) 
        	{
				// JSON Type인 경우, 첨부파일 전송과 달리 본문내용 그대로 별도 전송
				if ("JSON".equalsIgnoreCase(attachement.getMimeType())) 
				{	
					// 전송된 파일에 대한 server파일명
					serverFileName = sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".json", attachement.getContents());
					
					// 필드값 설정
					content = new ContentsVo();
					content.setType("JSON");
					content.setServerFileName(serverFileName);
					
					contents.add(content);
					
					log.debug("Send a JSON. MSGTYPE ["
							+ message.getMsgType() + "]" + " CMID ["
							+ message.getClientMsgId() + "]" + " SERVERFILENAME ["
							+ serverFileName + "]");
					
					continue;
				}
				
				// 첨부 파일 전송 처리
				content = new ContentsVo();
				content.setType(attachement.getContentsType());
				content.setServerFileName(sendFile(message.getReqTime(), attachement));
				
				// contents 추가
				contents.add(content);
	    	}
	    }
		
		/*
		 * AlimTalk 형태로 보내는 메시지 구성
		 */
		socketSendPacket(packetConverter.convertToSendPacket(
				"DK", 
				new AlimtalkVo(
						message.getClientMsgId(), message.getRecvNumber(), message.getSendNumber(),
						message.getReqTime(), contents, message.getClientIndexInfo(), 
						message.getSenderKey(), message.getCountryCode(), message.getTemplateCode(), 
						message.getReType(), message.getTimeout(), message.getResponseMethod(),
						message.getSubject()
						).toString()));
	} 	
	
	/**
	 * Desc : 카카오톡 친구채널 메시지 Packet전송
	 * @param message
	 * @param attachements
	 * @throws BizException
	 * @throws IOException
	 */
	private void sendFriendtalk(MessageVo message, List<AttachementVo> attachements) throws BizException, IOException 
	{
		String serverFileName = null;	// 전송된 파일에 대한 서버파일명
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		ContentsVo content = new ContentsVo();
		
		// 메시지 본문 전송 처리
		if (!message.getMessage().isEmpty()) 
    	{
    		// 전송된 파일에 대한 server파일명
			serverFileName = sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".kao", message.getMessage());
			
			// 필드값 설정
			content = new ContentsVo();
			content.setType("KAO");
			content.setServerFileName(serverFileName);
			
			contents.add(content);
			
			log.debug("Send a Message-body. MSGTYPE ["
					+ message.getMsgType() + "]" + " CMID ["
					+ message.getClientMsgId() + "]" + " SERVERFILENAME ["
					+ serverFileName + "]");
		}
    		
    	if (message.getReType().equalsIgnoreCase("SMS")) 
    	{
    		// 전송된 파일에 대한 server파일명
			serverFileName = sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".sms", 
					message.getReMessage().isEmpty() ? message.getMessage() : message.getReMessage()
					);
			
			// 필드값 설정
			content = new ContentsVo();
			content.setType("SMS");
			content.setServerFileName(serverFileName);
			
			contents.add(content);
			
			log.debug("Send a Re-Message-body. RETYPE ["
					+ message.getMsgType() + "]" + " CMID ["
					+ message.getClientMsgId() + "]" + " SERVERFILENAME ["
					+ serverFileName + "]");
		}
		else if (message.getReType().equalsIgnoreCase("MMS")) 
		{
			// 전송된 파일에 대한 server파일명
			serverFileName = sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".txt", 
					message.getReMessage().isEmpty() ? message.getMessage() : message.getReMessage()
					);
			
			// 필드값 설정
			content = new ContentsVo();
			content.setType("TXT");
			content.setServerFileName(serverFileName);
			
			contents.add(content);
			
			log.debug("Send a Re-Message-body. RETYPE ["
					+ message.getMsgType() + "]" + " CMID ["
					+ message.getClientMsgId() + "]" + " SERVERFILENAME ["
					+ serverFileName + "]");
		}

    	// File Contents
        if (attachements != null) 
        {
        	for (AttachementVo attachement : attachements)
        	{
        		// JSON Type인 경우, 첨부파일 전송과 달리 본문내용 그대로 별도 전송
        		if ("JSON".equalsIgnoreCase(attachement.getMimeType())) 
        		{	
        			// 전송된 파일에 대한 server파일명
					serverFileName = sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".json", attachement.getContents());
					
					// 필드값 설정
					content = new ContentsVo();
					content.setType("JSON");
					content.setServerFileName(serverFileName);
					
					contents.add(content);
					
					log.debug("Send a JSON. MSGTYPE ["
							+ message.getMsgType() + "]" + " CMID ["
							+ message.getClientMsgId() + "]" + " SERVERFILENAME ["
							+ serverFileName + "]");
					
					continue;
				}
        		
        		// 첨부 파일 전송 처리
        		content = new ContentsVo();
				content.setType(attachement.getContentsType());
				content.setServerFileName(sendFile(message.getReqTime(), attachement));
				
				// contents 추가
				contents.add(content);
	    	}
	    }
		
		/*
		 * FriendTalk 형태로 보내는 메시지 구성
		 */
		socketSendPacket(packetConverter.convertToSendPacket(
				"DB", 
				new FriendtalkVo(
						message.getClientMsgId(), message.getRecvNumber(), message.getSendNumber(),
						message.getReqTime(), contents, message.getClientIndexInfo(), 
						message.getSenderKey(), message.getCountryCode(), message.getReType(), 
						message.getTimeout(), message.getResponseMethod(), message.getSubject(),
						message.getUserKey(), message.getAdFlag()
						).toString()));
	} 	

	/**
	 * Desc : 파일 확장자 존재여부 처리
	 * @param attachements
	 * @param extension
	 * @return
	 */
	private boolean isFileExtExist(List<AttachementVo> attachements, String extension) 
	{
		String fileName = null;
		String fileExt = null;

		if (attachements == null) {
			return false;
		}
		
		for (AttachementVo attachement : attachements) 
		{
			fileName = attachement.getSendfile().getName();
			fileExt = fileName.substring(fileName.lastIndexOf(".") + 1);
			
			if (extension.equalsIgnoreCase(fileExt)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Desc : 파일확장자 추출 및 시스템 전송에 따른 확장자 유형 제한 체크
	 * @param message
	 * @param sendAck
	 * @param attachments
	 * @param contentsType
	 * @return
	 */
	private boolean ContentsTypeValidation(MessageVo message, SendAckVo sendAck, String attachments, StringBuilder contentsType) 
	{
		String contents = null;

		// Extract File Extension
		int pos = attachments.lastIndexOf(".");
		// The extension is uppercased before the checks. A name without a dot yields the whole
		// name, since lastIndexOf returns -1.
		String extentsion = attachments.substring(pos + 1).toUpperCase();
		
		log.debug("extractContentsType. [" + attachments	+ "] [" + extentsion + "]");
		
		// Check - File Type By MsgType
		switch (message.getMsgType()) 
		{
			// SMS 
			case AlioDefine.MSG_TYPE_SMS :  contents = "NOTSUPPORT";
	                   break;
			// FAX 
			case AlioDefine.MSG_TYPE_FAX :  
                   		// Fax accepts any extension and passes it on unchanged as the contents
                   		// type.
                   		contents = extentsion;
                   		break;
			// VOICE 
			case AlioDefine.MSG_TYPE_PHONE :  
                   		// Voice accepts only WAV.
                   		if(!("WAV".equalsIgnoreCase(extentsion))) {
							contents = "NOTSUPPORT";
                   		}else{
                   			contents = extentsion;
                   		}
                   		break;
			// MMS 
			case AlioDefine.MSG_TYPE_MMS :  
						if ("TXT".equalsIgnoreCase(extentsion)) 
						{
							contents = "TXT";
							break;
						} 
						else if ("JPG".equalsIgnoreCase(extentsion)) 
						{
							contents = "IMG";
							break;
						} 
						else if ("JPEG".equalsIgnoreCase(extentsion)) 
						{
							contents = "IMG";
							break;
						} 
						else if ("SIS".equalsIgnoreCase(extentsion)) 
						{
							contents = "IMG";
							break;
						} 
						else if ("MA3".equalsIgnoreCase(extentsion)) 
						{
							contents = "AUD";
							break;
						} 
						else if ("K3G".equalsIgnoreCase(extentsion)) 
						{
							contents = "VID";
							break;
						} 
						else 
						{
							contents = "NOTSUPPORT";
							break;
						}
					
			// Alimtalk (6) falls through to Friendtalk (7); both follow the same rules.
			case AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK : ;
				
			case AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK :
					/**
					 * Friendtalk/Alimtalk : JSON은 그대로 허용하고,
					 * 그 외 파일은 RE_TYPE이 MMS인 경우에만 MMS 파일 유형으로 허용
					 */
					if ("JSON".equalsIgnoreCase(extentsion)) {
						contents = extentsion;
					}
					else if ("SMS".equalsIgnoreCase(message.getReType())) {
						contents = "NOTSUPPORT";
					}
					else if ("MMS".equalsIgnoreCase(message.getReType())) {
						if ("TXT".equalsIgnoreCase(extentsion)) 
						{
							contents = "TXT";
							break;
						} 
						else if ("JPG".equalsIgnoreCase(extentsion)) 
						{
							contents = "IMG";
							break;
						} 
						else if ("JPEG".equalsIgnoreCase(extentsion)) 
						{
							contents = "IMG";
							break;
						} 
						else if ("SIS".equalsIgnoreCase(extentsion)) 
						{
							contents = "IMG";
							break;
						} 
						else if ("MA3".equalsIgnoreCase(extentsion)) 
						{
							contents = "AUD";
							break;
						} 
						else if ("K3G".equalsIgnoreCase(extentsion)) 
						{
							contents = "VID";
							break;
						} 
						else 
						{
							contents = "NOTSUPPORT";
							break;
						}
					}
					else {
						contents = "NOTSUPPORT";
					}
					break;

			default : contents = "NOTSUPPORT";
					  break;
		}

		// Check - Send Attachement Type
		if ("NOTSUPPORT".equalsIgnoreCase(contents)) 
		{
			sendAck.setResult("9019");
			
			log.info("Failed to Send a Message Due to Not Support Attachements Type. RESULT [9019] "
					+ "DEVICE [" + AlioUtil.getDevice(message.getMsgType())+ "]" 
					+ " CMSGID ["+ message.getClientMsgId() + "]" 
					+ " ATTACHEMENTS ["+ attachments + "]");
			
			return false;
		}
		
		// The type is appended only on success. The caller passes an empty builder for each
		// attachment.
		contentsType.append(contents);
		
		return true;
	}
	
	/**
	 * Desc : MMS 첨부파일 확장자별 Contents Type (ContentsTypeValidation의 MMS 규칙)
	 * @param extentsion upper-cased file extension
	 * @return TXT, IMG, AUD, VID or NOTSUPPORT
	 */
	protected String mmsValid(String extentsion) 
	{
		switch (extentsion) 
		{
			case "TXT" : return "TXT";
			case "JPG" : case "JPEG" : case "SIS" : return "IMG";
			case "MA3" : return "AUD";
			case "K3G" : return "VID";
			default : return "NOTSUPPORT";
		}
	}
	
	/**
	 * Desc : 비동기식 호출 시 보고 정보 수신처리  
	 * @return ReportVo
	 * @throws IOException
	 * @throws BizException
	 */
	public ReportVo recvReport() throws IOException, BizException 
	{
		ReportVo report = null;
		
		AckVo ack = packetConverter.convertFromAck(socketReadPacket());
		String command = ack.getCommand();
		
		// RE and PI are acknowledged with OK. Only RE returns a report; PI and NO return null,
		// which the caller must handle.
		if ("RE".equalsIgnoreCase(command)) 
		{
			report = packetConverter.convertFromRecvReport(ack.getMessage());
			// Report Result Mapping
			if("Y".equalsIgnoreCase(config.getUseResultCodeMapping())){
				// Result codes are rewritten through the configured mapping before the report is
				// returned.
				report.setResult(config.findResultMappingCode(report.getResult()));
			}
			
			// The OK reply is sent only after parsing and mapping have succeeded.
			socketSendPacket(packetConverter.convertToSendPacket("OK"));
		} 
		else if ("PI".equalsIgnoreCase(command)) 
		{
			socketSendPacket(packetConverter.convertToSendPacket("OK"));
		} 
		else if ("NO".equalsIgnoreCase(command)) 
		{
			// No report is waiting, and null is returned.
			log.debug("Recv No Report.");
		}
		else 
		{
			throw new BizException("Recv Report But No Defined Packet. COMMAND [" + command + "]");
		}
		
		return report;
	}
	
	/**
	 * Desc : Packet전송
	 * @param packet
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	protected void socketSendPacket(String packet) throws UnsupportedEncodingException, IOException 
	{
		try {
			// Packets are sent as EUC-KR bytes, matching the byte counts used in the FT headers.
			socket.write(packet.getBytes("EUC-KR"));
			log.debug("SocketSendPacket : " + packet);
		} catch (IOException e) {
			throw new IOException("Failed to Send a Packet."
					+"\r\n"+" PACKET : "+packet
					+"\r\n"+" MESSAGE : "+ e.getMessage()
					+"\r\n", e.getCause());
		}
	}
	
	/**
	 * Desc : 서버로부터 응답 받은 Packet처리
	 * @return String
	 * @throws IOException
	 */
	protected String socketReadPacket() throws IOException 
	{
		String packet = null;
		
		try 
		{
			String header = socket.read(8);
			
			if (header != null) 
			{
				// The reply is framed by an 8-character decimal length header. For example,
				// "00000012" makes the next read take 12 characters. A null header returns a null
				// packet. A header that is not a number throws NumberFormatException, which is not
				// wrapped here.
				int headerLength = Integer.parseInt(header);
				packet = socket.read(headerLength);
				
				log.debug("SocketReadPacket : " + packet);
			}
			
		} catch (IOException e) {
			throw new IOException("Failed to Read a Packet."
					+"\r\n"+" PACKET : "+packet
					+"\r\n"+" MESSAGE : "+ e.getMessage()
					+"\r\n", e.getCause());
		}
		
		return packet;
	}
   
	/**
	 * Desc : 메시지 내용 서버Packet전송 및 응답처리
	 * @param fileTime
	 * @param fileName
	 * @param messageBody
	 * @return String
	 * @throws BizException
	 * @throws IOException
	 */
	private String sendMessageBody(String fileTime, String fileName, String messageBody) throws BizException, IOException 
	{
		byte[] mmsTextbuf = null;  // MMSTextBody Sendbuf
		int bufSize = 0;           // mmsTextbuf size
		String pretext = null;     // Packet
		
		/* MessageBody Packet */
		mmsTextbuf = messageBody.getBytes("EUC-KR");
		// FILESIZE is the byte count in EUC-KR, the same encoding socketSendPacket uses for the
		// body, so the header and the payload agree. If either encoding changes alone, the server
		// reads the wrong number of bytes. For example, a body of five Hangul syllables gives
		// FILESIZE 10.
		bufSize = mmsTextbuf.length;
		pretext = packetConverter.convertToSendPacket("FT",
							"FILETIME:=" + fileTime + "\n"+
							"FILENAME:=" + fileName + "\n"+
							"FILESIZE:=" + bufSize + "\n");
		
		log.debug("Send MessageBody : " + pretext + messageBody);
		
		/* Packet전송 */
		socketSendPacket( pretext + messageBody );
		
		/* Server 응답 Packet처리 */
		AckVo ack =	packetConverter.convertFromAck(socketReadPacket());
		
		if (!"OK".equalsIgnoreCase(ack.getCommand())) 
		{
			throw new BizException("Failed To Send a Message-Body. RESULT ["+ ack.getMessage() + "]");
		}

		return ack.getMessage();
	}
	
	/**
	 * Desc : 첨부파일 서버 전송 및 Packet처리
	 * @param sendTime
	 * @param attachement
	 * @return String
	 */
	public synchronized String sendFile(String sendTime, AttachementVo attachement) throws IOException, BizException 
	{
		String serverFileName = null;

		String pretext = null;       // Packet전송 정보 
		FileInputStream fis = null;  // FileInputStream
		BufferedReader reader = null;
		byte[] buffer = null;        // 파일 데이터
		
		try 
		{
			// A recorded server file name skips the upload entirely and is returned as is.
			serverFileName = attachement.getServerFileName(); // serverFileName 존재 유무
			if (serverFileName == null) // using file 존재 유무
			{ 
				// Send File File name Packet
				String attachedName = attachement.getSendFileName();
				File attachedFile = attachement.getSendfile();
				
				// Packet
				pretext = packetConverter.convertToSendPacket("FT",
						"FILETIME:=" + sendTime + "\n" + 
						"FILENAME:=" + attachedName + "\n" + 
						"FILESIZE:=" + attachedFile.length() + "\n");

				/**
				 * Send File Info Packet
				 */
				socketSendPacket(pretext);

				/**
				 * Send File Byte[]
				 */
				fis = new FileInputStream(attachedFile);
				// The whole file is read with a single read into a buffer sized by available().
				// The same buffer is written to the socket and, later, to the backup copy.
				buffer = new byte[fis.available()];

				if (fis.read(buffer) != -1) 
				{	// Send file buffer data
					// The raw file bytes go out without their own framing, right after the FT
					// header packet. The server relies on the FILESIZE value in that header to
					// know where the file ends.
					socket.write(buffer);
					
					// Server return-ack 
					AckVo ack = packetConverter.convertFromAck(socketReadPacket());
					if (!"OK".equalsIgnoreCase(ack.getCommand())) 
					{
						throw new BizException("Failed To Send File. RESULT ["+ ack.getMessage() + "]", ack.getMessage());
					}
					
					// 서버에 저장된 파일명
					serverFileName = ack.getMessage();
					
					// using File Record Insert
					createFile(attachement.getUsingFile(), serverFileName.getBytes());
					
					log.debug("Send a Attachment. NAME ["
							+ attachedName + "]" + " SERVERNAME ["
							+ serverFileName + "]");
					
					// 파일 백업관련 정보 설정일 경우 서버로 파일 전송 후 코드 시작
					if ("Y".equalsIgnoreCase(config.getFILE_BACKUP_USE())) {
						
						// backup dir setting
						String backupDir = config.getFILE_BACKUP_PATH() + File.separator + 
								AlioUtil.getDateYYYYMMDD(attachedFile.lastModified());
						
						// backup file setting
			            File file = new File(backupDir + File.separator + attachedName);
			            
			            // 파일 존재하는 경우, 확장자를 "_서버파일명"으로 대체
			            if (file.exists()) 
			            {
			            	// On a backup name clash, the extension is replaced by "_" plus the
			            	// server file name. For example, "a.jpg" with server name S1 becomes
			            	// "a_S1". replace() changes every occurrence of the extension text,
			            	// not only the last one.
			            	String extension = attachedName.substring(attachedName.lastIndexOf('.'));
			            	attachedName = attachedName.replace(extension, "_"+serverFileName);
			            	
			            	file = new File(backupDir + File.separator + attachedName);
			            }
			             
			            // backup file setting
			            createFile(file, buffer);
			            
			            log.debug("Backup a Attachment. " +
			            		  "NAME ["+ attachedName + "]" +
			            		  " Backup Path ["+ config.getFILE_BACKUP_PATH() + "]"
			            		  ); 
					}
				}
			} 
			else 
			{
				log.debug("Sent Attachment History Exist. NAME ["
						+ attachement.getUsingFile().getName() + "]" + " SERVERNAME ["
						+ serverFileName + "]");
			}

		} catch (IOException e) {
			throw new IOException("Failed To Send a File. \r\n "
					+ "MESSAGE : " + e.getMessage() +
					" FILE : " + attachement.getSendfile().getAbsolutePath(), e.getCause()
					);
		} finally {
			if (fis != null) {
				fis.close();
			}
			// The reader is never assigned in this method, so only the input stream is closed.
			if (reader != null) {
				reader.close();
			}
		}
	
		return serverFileName;
	}

	/**
	 * Desc : using File Record Insert처리
	 * @param destFile
	 * @param srcBuffer
	 * @throws IOException
	 */
	private void createFile(File destFile, byte[] srcBuffer) throws IOException 
	{	
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try 
		{
			// The write happens only when the parent directory is writable and the canonical path
			// is shorter than 256 characters. Errors are only logged, never rethrown, so a missing
			// using file or backup never fails a send. It only causes the file to be uploaded
			// again next time.
			if ((srcBuffer != null) && AlioUtil.isDirAndCanWrite(destFile.getParent())) 
			{
				if (destFile.getCanonicalPath().length() < 256) 
				{
					fos = new FileOutputStream(destFile);
					bos = new BufferedOutputStream(fos);
					bos.write(srcBuffer);
				}
				else{
					log.info("FilePath Length is too long. FILEPATH ["+ destFile.getCanonicalPath() + "] ");
				}
			}

		} catch (IOException ioex) {
			log.info("Failed To Create File. " + ioex.getMessage() + "FILENAME ["	+ destFile + "] ");
		} finally {
			if (bos != null) {
				bos.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}
}
