/*
 * Validates one outbound message and sends it over the inherited socket, then turns the server's
 * reply into a SendAckVo. sendMessage first binds the fallback (resend) chain picked from the
 * reType code, then runs the message checks (msgValidation) and the per-attachment checks
 * (attachmentValidation); any failure returns the ack with a numeric result code and nothing is
 * written. Otherwise it dispatches on msgType to a sender. The sender uploads body text and files
 * as separate "FT" transfers, each answered by a server file name, and then writes one command
 * packet. serverAckProcessing reads the final reply, filling the message id or mapping an "R"
 * error code to a "9" code. Each upload reads its reply right after writing, so every step depends
 * on strict request/reply order on that socket.
 */
package com.evladex.alioclient.protocol;

import ch.qos.logback.classic.Logger;

import com.evladex.alioclient.vo.ButtonJsonVo;
import com.evladex.alioclient.vo.ExtraColumnVo;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.alioclient.vo.telegram.AlimtalkVo;
import com.evladex.alioclient.vo.telegram.AtResendVo;
import com.evladex.alioclient.vo.telegram.BiResendVo;
import com.evladex.alioclient.vo.telegram.BrandtalkImgVo;
import com.evladex.alioclient.vo.telegram.BrandtalkWideImgVo;
import com.evladex.alioclient.vo.telegram.BwResendVo;
import com.evladex.alioclient.vo.telegram.FaxVo;
import com.evladex.alioclient.vo.telegram.FriendtalkVo;
import com.evladex.alioclient.vo.telegram.FtResendVo;
import com.evladex.alioclient.vo.telegram.MmsResendVo;
import com.evladex.alioclient.vo.telegram.MmsVo;
import com.evladex.alioclient.vo.telegram.PhoneVo;
import com.evladex.alioclient.vo.telegram.RcsResendVo;
import com.evladex.alioclient.vo.telegram.RcsVo;
import com.evladex.alioclient.vo.telegram.ResendVo;
import com.evladex.alioclient.vo.telegram.SmsResendVo;
import com.evladex.alioclient.vo.telegram.SmsVo;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioCrypto;
import com.evladex.common.AlioUtil;
import com.evladex.common.db.DBDefine;
import com.evladex.common.exception.BizException;
import com.evladex.common.exception.SendMessageException;
import com.evladex.common.protocol.Protocol;
import com.evladex.common.vo.AckVo;
import com.evladex.common.vo.AttachementVo;
import com.evladex.common.vo.BlockTimeVo;
import com.evladex.common.vo.ContentsVo;
import com.evladex.common.vo.SendAckVo;
import com.evladex.common.vo.TcpInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps two reType lookup tables built at construction; the send helpers and validators below
 * share the inherited config, log, socket and packetConverter.
 */
public class BizProtocol extends Protocol{
	/**
	 * Kinds of brand-talk JSON parameter counted by brandTalkValid: FULL for the whole message
	 * text or a button list, PART for a message_variable or button_variable entry; the two kinds
	 * may not be mixed.
	 */
	public enum BTType{
		FULL,
		PART
	}
	/**
	 * Fallback chains for msgType 6, 7, 11 and 12, keyed by upper-cased reType; for example "RS"
	 * yields an RcsResendVo followed by an SmsResendVo, tried in list order.
	 */
	Map<String, List<ResendVo>> kaoResendMap = null;
	/**
	 * Fallback chains for msgType 8; for example "KM" yields an AtResendVo followed by an
	 * MmsResendVo.
	 */
	Map<String, List<ResendVo>> rcsResendMap = null;
	
	public BizProtocol(AlioConfig config, Logger log, TcpInfo tcpInfo) {
		super(config, log, tcpInfo);
		// The tables are built once per instance, so their ResendVo objects are reused for every
		// message; setResendMessage rebinds them to the current message on each send.
		initResendMsg();
	}
	
	/**
	 * Single-step keys hold one fallback; a two-letter key ending in S or M (other than SMS and
	 * MMS) appends an SmsResendVo or MmsResendVo after its first step. Arrays.asList gives
	 * fixed-size lists.
	 */
	private void initResendMsg() {
		kaoResendMap = new HashMap<>();

		kaoResendMap.put("SMS", Arrays.asList((ResendVo) new SmsResendVo(this)));
		kaoResendMap.put("MMS", Arrays.asList((ResendVo) new MmsResendVo(this)));
		kaoResendMap.put("R", Arrays.asList((ResendVo) new RcsResendVo(this)));
		kaoResendMap.put("RS", Arrays.asList((ResendVo) new RcsResendVo(this), new SmsResendVo(this)));
		kaoResendMap.put("RM", Arrays.asList((ResendVo) new RcsResendVo(this), new MmsResendVo(this)));

		rcsResendMap = new HashMap<>();

		rcsResendMap.put("SMS", Arrays.asList((ResendVo) new SmsResendVo(this)));
		rcsResendMap.put("MMS", Arrays.asList((ResendVo) new MmsResendVo(this)));
		rcsResendMap.put("K", Arrays.asList((ResendVo) new AtResendVo(this)));
		rcsResendMap.put("KS", Arrays.asList((ResendVo) new AtResendVo(this), new SmsResendVo(this)));
		rcsResendMap.put("KM", Arrays.asList((ResendVo) new AtResendVo(this), new MmsResendVo(this)));
		rcsResendMap.put("B", Arrays.asList((ResendVo) new FtResendVo(this)));
		rcsResendMap.put("BS", Arrays.asList((ResendVo) new FtResendVo(this), new SmsResendVo(this)));
		rcsResendMap.put("BM", Arrays.asList((ResendVo) new FtResendVo(this), new MmsResendVo(this)));
		rcsResendMap.put("I", Arrays.asList((ResendVo) new BiResendVo(this)));
		rcsResendMap.put("IS", Arrays.asList((ResendVo) new BiResendVo(this), new SmsResendVo(this)));
		rcsResendMap.put("IM", Arrays.asList((ResendVo) new BiResendVo(this), new MmsResendVo(this)));
		rcsResendMap.put("W", Arrays.asList((ResendVo) new BwResendVo(this)));
		rcsResendMap.put("WS", Arrays.asList((ResendVo) new BwResendVo(this), new SmsResendVo(this)));
		rcsResendMap.put("WM", Arrays.asList((ResendVo) new BwResendVo(this), new MmsResendVo(this)));
	}	

	/**
	 * Returns the ack with a result code when validation or an upload fails; throws
	 * SendMessageException when the final reply cannot be read or carries a command or code not
	 * handled below.
	 */
	public SendAckVo sendMessage(MessageVo message, BlockTimeVo blockTime) throws SendMessageException, IOException, NoSuchAlgorithmException {
		SendAckVo sendAck = new SendAckVo();
		// Must run before validation, because msgValidation, attachmentValidation and the length
		// checks all consult message.getResends().
		setResendMessage(message);

		if (msgValidation(message, sendAck, blockTime) == false) {
			return sendAck;
		}
		
		
		// Not null here: msgValidation already rejected a null attachment list with 9031.
		List<AttachementVo> attachments = message.getAttachements(); 
		if ( attachmentValidation(message, sendAck, attachments) == false) {
			return sendAck;
		}		

		boolean isException = false;
		try {
			// msgType 99 is rejected earlier; any other type not listed here gets 9907 in the
			// default branch.
			switch (message.getMsgType()) {
			case 0:
				sendSms(message);
				break;
			case 5:
				sendMms(message, attachments);
				break;
			case 2:
				sendFax(message, attachments);
				break;
			case 3:
				sendPhone(message, attachments);
				break;
			case 6:
				sendAlimtalk(message, attachments);
				break;
			case 7:
				sendFriendtalk(message, attachments);
				break;
			case 11:
				sendBrandtalkImg(message, attachments);
				break;
			case 12:
				sendBrandtalkWideImg(message, attachments);
				break;
			case 8:
				sendRcs(message, attachments);
				break;
			default:
				// Returns before any packet for this message is written.
				sendAck.setResult("9907");
				log.error("Failed to Send a Message Due to Not Support Message Type."
						+ " RESULT [9907] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]");
				return sendAck;

			}
			
		} catch (BizException e) {
			// A BizException carries the server's refusal code from an upload, so it goes through
			// the same R-to-9 mapping as a final NO reply.
			serverAckFail(message, e.getResult(), sendAck);
			isException = true;
		}
		
		// The flag skips serverAckProcessing, so no further packet is read after an aborted
		// upload.
		if (isException) {
			return sendAck;
		}

		// Reached only after the command packet was written; reads exactly one reply for it.
		return serverAckProcessing(message, sendAck);
		
	}

	
	/**
	 * Walks the attachments in order and stops at the first failure, filling each one's sendfile,
	 * usingFile, serverFileName, sendFileName and contentsType for the senders. Attachments
	 * checked before the failing one keep the state already set on them.
	 */
	private boolean attachmentValidation(MessageVo message, SendAckVo sendAck, List<AttachementVo> attachments) throws NoSuchAlgorithmException, IOException {
		for (AttachementVo attachment : attachments) {
			if (attachmentTypeValid(message, sendAck, attachment) == false) {
				return false;
			}

			// For msgType 2 a URL attachment is neither downloaded nor checked; contentsType
			// "HTTP" tells sendFax to pass the URL text itself.
			if ("HTTP".equalsIgnoreCase(attachment.getMimeType()) && 2 == message.getMsgType()) {
				/*FAX의경우 HTTP URL파일을 임시저장하지 않고 URL 그대로 전송 */
				attachment.setContentsType("HTTP");
				continue;
			}

			if ("HTTP".equalsIgnoreCase(attachment.getMimeType()) || "FILE".equalsIgnoreCase(attachment.getMimeType())) {
				attachment.setSendFileName(attachment.getSendfile().getName());
				// The first 8 characters of the formatted request time become a suffix, so the
				// usingFile path takes the form sendFileName.yyyymmdd under USING_FILE_PATH.
				String yyyymmdd = AlioUtil.getDateFromTimeStamp(Long.parseLong(message.getReqTime())).substring(0,8);
				attachment.setUsingFile(new File(config.getUSING_FILE_PATH() + File.separator + attachment.getSendFileName() + "." + yyyymmdd));
				attachment.setServerFileName(getServerFileName(attachment));

				if ("HTTP".equalsIgnoreCase(attachment.getMimeType())) {
					// A download happens only when getServerFileName returned null for this
					// attachment; otherwise the local file is used as it stands.
					if (attachment.getServerFileName() == null) {
						if (isUrlDownload(message, sendAck, attachment) == false) {
							return false;
						}
					}
					// For URLs the name checked for an extension comes from makeFileName, because
					// the local file itself is named by an MD5 hex string with no extension.
					attachment.setSendFileName(makeFileName(attachment));
				}
			
				StringBuilder contentsType  = new StringBuilder();
				// contentsType is an out-parameter that ContentsTypeValidation fills only on
				// success.
				if(ContentsTypeValidation(message, sendAck, attachment.getSendFileName(), contentsType) == false) {
					return false;
				}
				attachment.setContentsType(contentsType.toString());
			
				// On a file check failure the usingFile for this attachment is deleted before
				// returning.
				if (sendFileValidation(message, sendAck, attachment) == false) {
					usingFileDelete(attachment.getUsingFile());
					return false;
				}
			}
			
			// Runs for every attachment, including JSON ones that skipped the file branch above.
			if(brandTalkValid(message, sendAck, attachment) == false) {
				usingFileDelete(attachment.getUsingFile());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Counts parameter sources in the attachment's JSON. For example, a non-empty message plus a
	 * button list gives [FULL, FULL] and passes; a non-empty message plus message_variable gives
	 * [FULL, PART] and fails with "Parameter Type Mismatch"; three sources fail with "Many
	 * Parameter (3/2)". Zero or one source passes.
	 */
	private boolean brandTalkValid(MessageVo message, SendAckVo sendAck, AttachementVo attachment) {
		boolean result = true;
		String cause = "";
		// Applies only when the attachment carries JSON (set by attachmentTypeValid or
		// sendFileValidation) and brand talk is the type or a fallback.
		if (!StringUtils.isEmpty(attachment.getJson()) && brandTalkMessageContains(message)){
			ButtonJsonVo button = gson.fromJson(attachment.getJson(), ButtonJsonVo.class);
			List<BTType> list = new ArrayList<>();
			if(!message.getMessage().isEmpty()){
				list.add(BTType.FULL);
			}
			if(button.getButton() != null){
				list.add(BTType.FULL);
			}
			if(button.getExtra() != null){
				if(button.getExtra().get("message_variable") != null){ list.add(BTType.PART);}
				if(button.getExtra().get("button_variable") != null){ list.add(BTType.PART);}
			}

			if(list.size() > 2){
				result = false;
				cause = "Many Parameter ("+list.size()+"/"+2+")";
			}else if((list.size() == 2) && (!list.get(0).equals(list.get(1)))){
				result = false;
				cause = "Parameter Type Mismatch";
			}
		}

		if(result == false){
			sendAck.setResult("9036");
			log.error("Failed to Send a Message Due to BrandTalk variable Json Parameter Error."
					+ " RESULT [9036] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
					+ " CAUSE ["+cause+"]");
		}
		return result;
	}
	
	/**
	 * Accepts mime type FILE, HTTP, or JSON only when Kakao-type sending is involved; anything
	 * else, including JSON for other messages, fails with 9030. The sendfile set here is what
	 * sendFileValidation and the senders read later.
	 */
	private boolean attachmentTypeValid(MessageVo message, SendAckVo sendAck, AttachementVo attachment) throws NoSuchAlgorithmException {
		boolean result = true;		

		if ("FILE".equalsIgnoreCase(attachment.getMimeType())) {
			// With the absolute-path option the contents string is used as the full path.
			if ("Y".equalsIgnoreCase(config.getAbsolutePathOption())) {
				attachment.setSendfile(new File(attachment.getContents()));
			} else {
				File sendfile = new File(config.getFILE_PATH() + File.separator + attachment.getContents());
				// A relative name must normalize to a path inside FILE_PATH; for example
				// "../other/a.jpg" resolves outside it and gives 9017.
				if (isInsideFolder(new File(config.getFILE_PATH() + File.separator), sendfile) == false) {
					sendAck.setResult("9017");
					log.info("Failed to Send a Message Due to Not Exist Attachements. RESULT [9017]"
							+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
							+ " CMSGID [" + message.getClientMsgId() + "]"
							+ " ATTACHEMENTS [" + attachment.getContents() + "]");
					result = false;
				}
				attachment.setSendfile(sendfile);
			}
		}else if ("HTTP".equalsIgnoreCase(attachment.getMimeType())) {
			try {
				attachment.setUrl(new URL(attachment.getContents()));
			} catch (MalformedURLException e) {
				sendAck.setResult("9028");
				log.error("Failed to Send a Message Due to Malformed URL."
						+ " RESULT [9028] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "] TYPE [" + attachment.getMimeType() + "]");
				result = false;
			}
			// The local copy is named by the MD5 of the URL text, so one URL always maps to the
			// same file under URL_FILE_PATH.
			attachment.setSendfile(new File(config.getURL_FILE_PATH() + File.separator + AlioCrypto.toMD5String(attachment.getContents())));
			
		}else if ("JSON".equalsIgnoreCase(attachment.getMimeType()) && kaoMessageContains(message)) {
			if (AlioUtil.isJSONtype(attachment.getContents()) == false) {
				sendAck.setResult("9029");
				log.error("Failed to Send a Message Due to Json Syntax Error."
						+ " RESULT [9029] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "] TYPE [" + attachment.getMimeType() + "]");
				result = false;
			}
			// The raw JSON is stored on the attachment for brandTalkValid.
			attachment.setJson(attachment.getContents());
		} else {
			sendAck.setResult("9030");
			log.error("Failed to Send a Message Due to Not Support Attachments Data Type."
					+ " RESULT [9030] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
					+ " CMSGID [" + message.getClientMsgId() + "] TYPE [" + attachment.getMimeType() + "]");
			result = false;
		}
		return result;
	}

	/**
	 * Compares normalized absolute paths by whole components with Path.startsWith, so
	 * "/data/files2/a" is not inside "/data/files"; an unparsable path counts as outside.
	 */
	private boolean isInsideFolder(File base, File file) {
		try {
			Path basePath = base.getAbsoluteFile().toPath().normalize();
			Path filePath = file.getAbsoluteFile().toPath().normalize();
			return filePath.startsWith(basePath);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * True for msgType 6, 7, 11 or 12, or when any fallback reports type "KAO".
	 */
	private boolean kaoMessageContains(MessageVo message) {
		if (6 == message.getMsgType() || 7 == message.getMsgType() || 11 == message.getMsgType() || 12 == message.getMsgType() ) {
			return true;
		}
		for (ResendVo resend : message.getResends()) {
			if ("KAO".equalsIgnoreCase(resend.getType())) {
				return true;
			}
		}
		return false;
	}
	
	private boolean brandTalkMessageContains(MessageVo message) {
		if (11 == message.getMsgType() || 12 == message.getMsgType() ) {
			return true;
		}
		for (ResendVo resend : message.getResends()) {
			if ((resend instanceof BiResendVo) || (resend instanceof BwResendVo)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads one reply packet. An OK reply sets the result to "OK" and parses the message id; a NO
	 * reply is mapped by serverAckFail; any other command throws.
	 */
	private SendAckVo serverAckProcessing(MessageVo message, SendAckVo sendAck) throws SendMessageException {
		AckVo ack;
		try {
			ack = packetConverter.convertFromAck(socketReadPacket());
		} catch (IOException ioe) {
			throw new SendMessageException("Failed to Send a Message. " 
					+ "DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID ["+ message.getClientMsgId() + "]" 
					+ "\r\nMESSAGE : " + ioe.getMessage());
		}

		String result = ack.getMessage();
		if ("OK".equalsIgnoreCase(ack.getCommand())) {  /* Response of Success (OK) */
			sendAck.setResult(ack.getCommand());
			// StringTokenizer skips empty tokens: "A1|Y|3" gives msgId A1, flag Y, serviceCode 3,
			// but "A1||3" gives msgId A1, flag "3" and serviceCode 0.
			if (result.contains("|")) {
				StringTokenizer st = new StringTokenizer(result, "|");
				sendAck.setMsgId(st.hasMoreTokens() ? st.nextToken() : "");
				sendAck.setResendFlag(st.hasMoreTokens() ? st.nextToken() : "");
				String serviceCode = st.hasMoreTokens() ? st.nextToken() : "";
				sendAck.setServiceCode(serviceCode.isEmpty() ? 0 : Integer.parseInt(serviceCode));
				log.info("Send a Message. DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
						+ " CMSGID [" + message.getClientMsgId() + "] MSGID [" + sendAck.getMsgId() + "] REPART [" + sendAck.getResendFlag() + "]");
			} else {
				// Without a "|", the whole reply text is the message id and the flag and service
				// code stay unset.
				sendAck.setMsgId(result);
				log.info("Send a Message. DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
						+ " CMSGID [" + message.getClientMsgId() + "] MSGID [" + sendAck.getMsgId() + "]");
			}

		} else if ("NO".equalsIgnoreCase(ack.getCommand())) {  /* Response of Failuer (NO) */  
			serverAckFail(message, ack.getMessage(), sendAck);

		} else {
			throw new SendMessageException("Failed to Send a Message. COMMAND [" + ack.getCommand() + "]"
					+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID ["+ message.getClientMsgId() + "]");
		}
		return sendAck;
	}

	/**
	 * Maps a server R code to a local result code, for example R214 to 9214, and logs it. Codes
	 * not listed throw SendMessageException, so the caller gets an exception rather than an ack.
	 */
	private void serverAckFail(MessageVo message, String result, SendAckVo sendAck) throws SendMessageException {
		String logMessage;
		
		switch (result) {
		  case "R311":
			  // On the first R311 the usingFiles are deleted and the result is RETRY; a message
			  // already flagged isReSendForNoFile gets 9311 instead.
			  if (message.isReSendForNoFile() == false) {
				  usingFileDelete(message.getAttachements());
				  sendAck.setResult("RETRY");	  
			  } else {
				  sendAck.setResult("9311");
			  }
			  logMessage = "Failed to Send a Message Due to No attachments.";
		    break;
		  case "R014":
			  sendAck.setResult("9014");
			  logMessage = "Failed to Send a Message Due to Invalid SenderKey.";
		    break;
		  case "R020":
			  sendAck.setResult("9020");
			  logMessage = "Failed to Send a Message Due to Wrong Data Format.";
		    break;
		  case "R214":
			  sendAck.setResult("9214");
			  logMessage = "Failed to Send a Message Due to Wrong Phone Number.";
		    break;
		  case "R070":
			  sendAck.setResult("9070");
			  logMessage = "Failed to Send a Message Due to Insufficient Balance.";
		    break;
		  case "R071":
			  sendAck.setResult("9071");
			  logMessage = "Failed to Send a Message Due to Invalid Exceed To Deferred Payment Limit.";
		    break;
		  case "R072":
			  sendAck.setResult("9072");
			  logMessage = "Failed to Send a Message Due to Undefined Unit Price.";
		    break;
		  case "R074":
			  sendAck.setResult("9074");
			  logMessage = "Failed to Send a Message Due to Invalid MessagebaseID Or ChatbotID.";
		    break;
		  case "R081":
			  sendAck.setResult("9081");
			  logMessage = "Failed to Send a Message Due to Prepaid-user can't use The Fax/Phone.";
		    break;
		  case "R084":
			  sendAck.setResult("9084");
			  logMessage = "Failed to Send a Message Due to InValid Device.";
		    break;
		  case "R090":
			  sendAck.setResult("9090");
			  logMessage = "Failed to Send a Message Due to Etc Error.";
		    break;
		  default:
			  throw new SendMessageException("Failed to Send a Message. RESULT [" + result + "]"
					  + " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID ["+ message.getClientMsgId() + "]");
		}		
		log.info(logMessage + " RESULT [" + result + "]"
				+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID ["+ message.getClientMsgId() + "]");
	}
	

	/**
	 * Checks the local file in order: existence (9017), zero length (9018), size limits when MMS
	 * is involved, and JSON syntax for a .json name. The extension is taken after the last dot of
	 * sendFileName; with no dot, lastIndexOf gives -1 and the whole name is used.
	 */
	private boolean sendFileValidation(MessageVo message, SendAckVo sendAck, AttachementVo attachment) throws IOException {
		File sendFile = attachment.getSendfile();
		int pos = attachment.getSendFileName().lastIndexOf(".");
		String extentsion = attachment.getSendFileName().substring(pos + 1).toUpperCase();
		
		if (sendFile.exists() == false) {
			sendAck.setResult("9017");
			log.info("Failed to Send a Message Due to Not Exist Attachements. RESULT [9017]"
					+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
					+ " CMSGID [" + message.getClientMsgId() + "]"
					+ " ATTACHEMENTS [" + sendFile.getName() + "]");
			return false;
		}

		if (sendFile.length() == 0) {
			sendAck.setResult("9018");
			log.info("Failed to Send a Message Due to Zero Byte Attachements. RESULT [9018]"
					+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
					+ " CMSGID [" + message.getClientMsgId() + "]"
					+ " ATTACHEMENTS [" + sendFile.getName() + "]");
			return false; 
		} 

		// Size limits apply for msgType 5 or when a TXT fallback is in the chain.
		if (5 == message.getMsgType() || AlioUtil.resendContain(message.getResends(), "TXT")) {
			if ("TXT".equalsIgnoreCase(attachment.getContentsType())) {
				// Text content is compared in bytes against MMS_BODY_SIZE.
				if (sendFile.length() > config.getMMS_BODY_SIZE()) {
					sendAck.setResult("9024");
					log.info("Failed to Send a Message Due to Message Size Exceeded. RESULT [9024]"
							+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
							+ " CMSGID [" + message.getClientMsgId() + "]"
							+ " SIZE [" + sendFile.length() + "/" + config.getMMS_BODY_SIZE() + "]");
					return false; 
				}
			} else {
				// Other files are compared in whole kilobytes using integer division: with a limit
				// of 300, 308,223 bytes gives 300 and passes, while 308,224 gives 301 and fails
				// with 9027.
				if (((sendFile.length() / 1024) > limitImageSizeForMMS)) {
					sendAck.setResult("9027");
					log.info("Failed to Send a Message Due to MMS Attachemnets Size Exceeded. RESULT [9027]"
							+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
							+ " CMSGID [" + message.getClientMsgId() + "]"
							+ " ATTACHMENTS [" + sendFile.getName() + "]"
							+ " SIZE/LIMIT(KB) [" + sendFile.length() / 1024 + "/" + limitImageSizeForMMS + "]");
					return false; 
				}
			}
		}
		
		if ("JSON".equalsIgnoreCase(extentsion)) {
			String content = "";
			try (FileInputStream fis = new FileInputStream(sendFile)) {
				// The file is decoded as EUC-KR; the parsed text replaces the attachment's JSON
				// for brandTalkValid.
				byte[] buffer = new byte[fis.available()];
				if (fis.read(buffer) != -1) {
					content = new String(buffer, "EUC-KR");
				}
			}		
			if(!AlioUtil.isJSONtype(content)){
				sendAck.setResult("9029");
				log.error("Failed to Send a Message Due to Json Syntax Error."
						+ " RESULT [9029] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
						+ " CMSGID [" + message.getClientMsgId() + "]"
						+ " ATTACHMENTS [" + sendFile.getName() + "]");
				return false; 
			} else {
				attachment.setJson(content);
			}
		}
		return true;
	}

	/**
	 * Runs the message-level checks in a fixed order and stops at the first failure, leaving its
	 * code on sendAck. Order matters: the RCS map must be proven non-null before encryptValidation
	 * and the JSON step dereference it. Length checks run last, after the encryption prefix has
	 * been stripped.
	 */
	private boolean msgValidation(MessageVo message, SendAckVo sendAck, BlockTimeVo blockTime) throws UnsupportedEncodingException {
		// The configured valid time is multiplied by 60 before isWorkTurn compares it with the
		// request time; a positive result is reported as 9020.
		if (AlioUtil.isWorkTurn(Long.parseLong(message.getReqTime()), config.getSERVER_FILE_VALID_TIME() * 60) > 0) {   /* 요청시간과 서버시간 확인 */
			sendAck.setResult("9020"); /* Wrong Data Format */
			log.info("Failed to Send a Message Due to Wrong Data Format. RESULT [9020]"
					+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID ["+ message.getClientMsgId() + "]");
			return false;
		}

		if (99 == message.getMsgType()) {
			sendAck.setResult("9907");         /* NOT SUPPORT MESSAGE TYPE */
			log.error("Failed to Send a Message Due to Not Support Message Type."
					+ " RESULT [9907] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]");
			return false;
		} 
		
		if ("Y".equalsIgnoreCase(config.getBLOCK_OPTION())) {
			if (AlioUtil.isBlockTime(blockTime, Long.parseLong(message.getReqTime()))) {
				sendAck.setResult("9905");         /* BLOCK REQUEST TIME */
				log.info("Failed to Send a Message Due to ReqTime In BlockTime. RESULT [9905]"
						+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]");
				return false;
			}
		}

		if ("Y".equalsIgnoreCase(config.getBLACKLIST_USE())) {
			// The blacklist is a directory of files named by receiver number; the mere existence
			// of the file blocks the send.
			File blackListPhoneNumber = new File(config.getBLK_PATH() + File.separator + message.getRecvNumber());
			if (blackListPhoneNumber.exists()) {
				sendAck.setResult("9026");         /* BlackList Number */
				log.info("Failed to Send a Message Due to RecvNumber In Blacklist. RESULT [9026]"
						+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
						+ " CMSGID [" + message.getClientMsgId()  + "]");
				return false;
			}
		}
		
		if (message.getAttachements() == null) {
			sendAck.setResult("9031");
			log.info("Failed to Send a Message Due to No Attachment Matching The MSG_KEY. RESULT [9031]"
					+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
					+ " CMSGID [" + message.getClientMsgId()  + "]"
					+ "MSG_KEY [" + message.getAttachmentKey() + "]");
			return false; 
		}

		if ((8 == message.getMsgType()) || AlioUtil.resendContain(message.getResends(), "RCS")) {
			Map<String, ExtraColumnVo> rcs = message.getRcs();
			if (rcs == null) {
				sendAck.setResult("9032");
				log.info("Failed to Send a Message Due to Not Found The RCS_REFKEY. RESULT [9032] "
						+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
						+ " CMSGID [" + message.getClientMsgId() + "]"
						+ " RCS_REFKEY [" + message.getRcsRefkey() + "]");
				return false; 		
			}
		}

		// encryptValidation may already have set 9038 or 9039; 9040 is the fallback code when it
		// did not.
		if (config.getUSE_ENCRYPTION_VALIDATION() && (encryptValidation(message, sendAck) == false)) {
			if (StringUtils.isEmpty(sendAck.getResult())) {
				sendAck.setResult("9040");
			}
			log.info("Failed to Send a Message Due to Encryption Is Not Valid. RESULT [" + sendAck.getResult() + "]"
					+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
					+ " CMSGID [" + message.getClientMsgId() + "]"
					+ (!StringUtils.isEmpty(message.getRcsRefkey()) ? " RCS_REFKEY [" + message.getRcsRefkey() + "]" : ""));

			return false;
		}

		if ((8 == message.getMsgType()) || AlioUtil.resendContain(message.getResends(), "RCS")) {
			Map<String, ExtraColumnVo> rcs = message.getRcs();
			// fromJSONtoString returns null on bad JSON (9029); the converted text is written
			// back, so the length check and sendRcs see the converted form.
			String body = AlioUtil.fromJSONtoString(rcs.get(DBDefine.rcsBody).getData());
			String buttons = AlioUtil.fromJSONtoString(rcs.get(DBDefine.rcsButton).getData());
			if (body == null || buttons == null) {
				sendAck.setResult("9029");
				log.error("Failed to Send a Message Due to Json Syntax Error."
						+ " RESULT [9029] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
						+ " CMSGID [" + message.getClientMsgId() + "]"
						+ " RCS_REFKEY [" + message.getRcsRefkey() + "]");
				return false; 
			}
			
			rcs.get(DBDefine.rcsBody).setData(body);
			rcs.get(DBDefine.rcsButton).setData(buttons);
		} 

		if (isValidBodyLength(message, sendAck) == false) {
			return false;
		}

		if (isValidReBodyLength(message, sendAck) == false) {
			return false;
		}
		return true;
	}

	/**
	 * Fails with 9038 for an empty key and with 9039 when any fallback rejects the key. It then
	 * requires the body to start with the key and strips it: key "K1" turns "K1hello" into
	 * "hello", while "hello" fails. Because it mutates the message, it must run only once per
	 * message. Types 11 and 12, and types not listed, pass after the fallback checks.
	 */
	private boolean encryptValidation(MessageVo message, SendAckVo sendAck) {
		String key = config.getENCRYPTION_VALIDATION_KEY();
		
		if (key.length() == 0) {
			sendAck.setResult("9038");
			return false;
		}

		for (ResendVo resend : message.getResends()) {
			if (resend.encryptValidation(key) == false) {
				sendAck.setResult("9039");
				return false;
			}
		}

		switch (message.getMsgType()) {
		    case 11:
		    case 12:		    	
		    	return true;
			case 8:
				// For RCS the key prefix is checked and stripped on the RCS body column, not on
				// getMessage().
				String msg = message.getRcs().get(DBDefine.rcsBody).getData();
				if (StringUtils.isEmpty(msg) || msg.length() < key.length() || msg.startsWith(key) == false) {
					return false;
				}
				
				if (message.getRcs() != null) {
					message.getRcs().get(DBDefine.rcsBody).setData(msg.substring(key.length()));
				}
				break;
			case 0:
			case 5:
			case 6:
			case 7:
				msg = message.getMessage();
				if (StringUtils.isEmpty(msg) || msg.length() < key.length() || msg.startsWith(key) == false) { 
					return false;
				} 
				message.setMessage(message.getMessage().substring(key.length()));
				break;
			default:
				break;
		}
		
		return true;
	}
	

	/**
	 * Checks the fallback text, which is reMessage or, when that is empty, the main message.
	 * Country code "82" uses the domestic limit and any other code the international one. Length
	 * is counted in EUC-KR bytes, where a Hangul syllable takes 2 bytes, so 45 syllables count as
	 * 90. An SMS fallback is checked in preference to TXT; only one branch applies.
	 */
	private boolean isValidReBodyLength(MessageVo message, SendAckVo sendAck) throws UnsupportedEncodingException {

		int bodyLength;
		int maxBodyLength;
		String reBody;
		boolean isNormalMsg;
		
		if (AlioUtil.resendContain(message.getResends(), "SMS")) {
			isNormalMsg = "82".equals(message.getCountryCode().trim());
			maxBodyLength = isNormalMsg ? config.getSMS_BODY_SIZE() : config.getINTERNATIONAL_SMS_BODY_SIZE();
			reBody =  message.getReMessage().isEmpty() ? message.getMessage() : message.getReMessage();
			bodyLength =  reBody.getBytes("EUC-KR").length;
			
			if (bodyLength > maxBodyLength) {
				sendAck.setResult("9024");
				log.info("Failed to Send a Message Due to ReMessage Size Exceeded. RESULT [9024]"
						+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
						+ " CMSGID [" + message.getClientMsgId() + "]"
						+ " SIZE [" + bodyLength + "/" + maxBodyLength + "]");
				return false;			
			}
		} else if (AlioUtil.resendContain(message.getResends(), "TXT")) {
			isNormalMsg = "82".equals(message.getCountryCode().trim());
			maxBodyLength = isNormalMsg ? config.getMMS_BODY_SIZE() : config.getINTERNATIONAL_MMS_BODY_SIZE();
			reBody =  message.getReMessage().isEmpty() ? message.getMessage() : message.getReMessage();
			bodyLength =  reBody.getBytes("EUC-KR").length;
			
			if (bodyLength > maxBodyLength) {
				sendAck.setResult("9024");
				log.info("Failed to Send a Message Due to ReMessage Size Exceeded. RESULT [9024]"
						+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
						+ " CMSGID [" + message.getClientMsgId() + "]"
						+ " SIZE [" + bodyLength + "/" + maxBodyLength + "]");
				return false;			
			}			
		}
		return true;
	}
	
	/**
	 * Picks the body and limit by type. Types 0 and 5 treat a receiver starting with "002" as
	 * international. RCS counts EUC-KR bytes of the RCS body, while Kakao types count characters.
	 * The RCS branch comes first, so msgType 6 with reType "R" is measured against RCS_BODY_SIZE.
	 */
	private boolean isValidBodyLength(MessageVo message, SendAckVo sendAck) throws UnsupportedEncodingException {
		
		int bodyLength;
		int maxBodyLength;
		boolean isNormalMsg;
		
		if (message.getMsgType() == 0) {
			isNormalMsg = !message.getRecvNumber().startsWith("002");
			bodyLength = message.getMessage().getBytes("EUC-KR").length;
			maxBodyLength = isNormalMsg ? config.getSMS_BODY_SIZE() : config.getINTERNATIONAL_SMS_BODY_SIZE(); 
		} else if (message.getMsgType() == 5) {
			isNormalMsg = !message.getRecvNumber().startsWith("002");
			bodyLength = message.getMessage().getBytes("EUC-KR").length;
			maxBodyLength = isNormalMsg ? config.getMMS_BODY_SIZE() : config.getINTERNATIONAL_MMS_BODY_SIZE();  
		}  else if (8 == message.getMsgType() || AlioUtil.resendContain(message.getResends(), "RCS")) {			
			bodyLength = message.getRcsData(DBDefine.rcsBody).getBytes("EUC-KR").length; 
			maxBodyLength = config.getRCS_BODY_SIZE();  
		} else if (6 == message.getMsgType() || 7 == message.getMsgType() 
					|| 11 == message.getMsgType() || 12 == message.getMsgType() || AlioUtil.resendContain(message.getResends(), "KAO")) {
			bodyLength = message.getMessage().length(); 
			maxBodyLength = config.getKAO_BODY_SIZE();  
		} else {
			return true;
		}
		
		// An oversize body is tolerated when a TXT or SMS fallback exists; that fallback text is
		// checked separately by isValidReBodyLength.
		if (bodyLength > maxBodyLength) {
			if (AlioUtil.resendContain(message.getResends(), "TXT") || AlioUtil.resendContain(message.getResends(), "SMS")) {
				return true;
			} else {
				sendAck.setResult("9024");
				log.info("Failed to Send a Message Due to Message Size Exceeded. RESULT [9024]"
						+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
						+ " CMSGID [" + message.getClientMsgId() + "]"
						+ " SIZE [" + bodyLength + "/" + maxBodyLength + "]");
				return false;			
			}
		}
		
		return true;
	}
	
	/**
	 * Types without a table, reType "N", an empty reType or an unknown code all give an empty
	 * list, so loops over getResends() are safe. Binding each shared ResendVo to this message
	 * replaces its binding to the previous one.
	 */
	private void setResendMessage(MessageVo message) {
		List<ResendVo> resends = null;
		if (!message.getReType().equalsIgnoreCase("N") && message.getReType().length() > 0) {
			if (message.getMsgType() == 6 || message.getMsgType() == 7 || message.getMsgType() == 11 || message.getMsgType() == 12) {
				resends = kaoResendMap.get(message.getReType().toUpperCase());
			} else if (message.getMsgType() == 8) {
				resends = rcsResendMap.get(message.getReType().toUpperCase());
			}
		}
		
		if (resends == null) {
			resends = new ArrayList<ResendVo>();
		}

		for (ResendVo resend : resends) {
			resend.setMessage(message);
		}

		message.setResends(resends);
	}	
	

	/**
	 * Downloads the URL into the attachment's sendfile and fails with 9027 past the size limit or
	 * with 9035 on any I/O error. The connection is disconnected in every case.
	 */
	private boolean isUrlDownload(MessageVo message, SendAckVo sendAck, AttachementVo attachment) {
		HttpURLConnection con = null;
		URL url = attachment.getUrl();
		boolean result = true;
 		
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(URLConTimeoutValue);
			con.setReadTimeout(URLConTimeoutValue);
			con.connect();
			
			// String.valueOf turns a missing content type into "null", whose subtype is not JPEG,
			// so the 10 MiB limit applies.
			String contentType = String.valueOf(con.getContentType());
			String subType = contentType.substring(contentType.lastIndexOf("/") + 1);
			int fileSize = 0;
			// With limitImageSizeForMMS of 300, an image/jpeg response may reach 307,200 bytes.
			int limitSize = "JPEG".equalsIgnoreCase(subType) ? (limitImageSizeForMMS * 1024) : (10 * 1024 * 1024);
			
			// An unusable download folder is raised as IOException so that it lands in the 9035
			// handler.
			if (AlioUtil.isDirAndCanWrite(attachment.getSendfile().getParent()) == false) {
				log.error("Failed To Create UrlDown Folder. [" + attachment.getSendfile().getParent() + "]");
				throw new IOException();
			}
			
			try (FileOutputStream fos = new FileOutputStream(attachment.getSendfile()); InputStream  is = con.getInputStream();) {
				int read = 0;								
				byte[] buffer = new byte[4096]; 					
				while ((read = is.read(buffer)) >= 0) {
					fos.write(buffer, 0, read);
					fileSize += read;						
					// The check follows the write, so the bytes that crossed the limit are already
					// on disk when the loop stops.
					if (fileSize > limitSize) {
						sendAck.setResult("9027");
						log.info("Failed to Send a Message Due to URL Attachments Size Exceeded. RESULT [9027]"
								+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
								+ " CMSGID [" + message.getClientMsgId() + "]"
								+ " URL [" + url + "]"
								+ " SIZE/LIMIT(KB) [" + fileSize/1024 + "/" + limitSize / 1024 + "]");
						result = false;
						break;
					}
				}
				
				if (result == true) {
					log.info("Download the file from the URL. fileName ["+ attachment.getSendfile().getName() +"] URL ["+ con.getURL()+"]");
				}
			}
		} catch (IOException ioe) {
			sendAck.setResult("9035");
			log.error("Failed to Download File from URL. RESULT [9035]"
					+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
					+ " CMSGID [" + message.getClientMsgId() + "]"
					+ " URL [" + url + "]"
					+ "\r\n MESSAGE : " + ioe.getMessage());
			result = false;
			
		} finally{			
			if ( null != con) {
				con.disconnect();
			}
		}
		return result;
	}	
	
	/**
	 * Needs no upload; the whole SMS goes in the single "DS" packet.
	 */
	private void sendSms(MessageVo message) throws IOException {
		SmsVo smsVo = new SmsVo(message);

		/*Send SMS message*/
		socketSendPacket(packetConverter.convertToSendPacket("DS", smsVo.toString()));
	}
	
	/**
	 * Uploads each attachment through sendFile and records the returned server name. When no
	 * attachment is text and the message is not empty, the body is uploaded as clientMsgId.txt and
	 * added last.
	 */
	private void sendMms(MessageVo message, List<AttachementVo> attachements) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		boolean isTextFileExist = false;
		
		if (attachements != null) {
			for (AttachementVo attachement : attachements) {
				contents.add(new ContentsVo(attachement.getContentsType(), sendFile(message.getReqTime(), attachement)));				
				if ("TXT".equalsIgnoreCase(attachement.getContentsType())) {
					isTextFileExist = true;
				}
			}
		}
		
		if ((isTextFileExist == false) && (message.getMessage().length() > 0)) {
			String serverFileName =  sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".txt", message.getMessage());
			contents.add(new ContentsVo("TXT", serverFileName));
		}

		message.setContents(contents);
		MmsVo mmsVo = new MmsVo(message);

		/*Send MMS message*/
		socketSendPacket(packetConverter.convertToSendPacket("DM", mmsVo.toString()));
	}
	

	/**
	 * URL attachments marked "HTTP" by attachmentValidation are sent as their URL text; all others
	 * are uploaded first.
	 */
	private void sendFax(MessageVo message, List<AttachementVo> attachements) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		
		if (attachements != null) {
			for (AttachementVo attachement : attachements) {
				if (attachement.getContentsType().equalsIgnoreCase("HTTP")) {
					contents.add(new ContentsVo(attachement.getContentsType(), attachement.getContents()));
				} else {
					contents.add(new ContentsVo(attachement.getContentsType(), sendFile(message.getReqTime(), attachement)));
				}
			}
		}

		message.setContents(contents);
		FaxVo faxVo = new FaxVo(message);

		/*Send FAX message*/
		socketSendPacket(packetConverter.convertToSendPacket("DF", faxVo.toString()));
	}
	
	private void sendPhone(MessageVo message, List<AttachementVo> attachements) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		
		if (attachements != null) {
			for (AttachementVo attachement : attachements) {
				contents.add(new ContentsVo(attachement.getContentsType(), sendFile(message.getReqTime(), attachement)));
			}
		}
		
		message.setContents(contents);
		PhoneVo phoneVo = new PhoneVo(message);

		/*Send Voice(Phone) message*/
		socketSendPacket(packetConverter.convertToSendPacket("DP", phoneVo.toString()));
	}
	
	/**
	 * Builds contents in order: the body as clientMsgId.kao, then whatever each fallback adds,
	 * then the attachments, before the "DK" packet.
	 */
	private void sendAlimtalk(MessageVo message, List<AttachementVo> attachements) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		String serverFileName = null;
		
		if (message.getMessage().length() > 0){
			serverFileName =  sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".kao", message.getMessage());
			contents.add(new ContentsVo("KAO", serverFileName));
		}

		/* KAO 대체자원이 있는 경우 대체자원의 정보를 세팅한다. */
		for (ResendVo resend : message.getResends()) {
			resend.sendMessage(contents);
		}

		sendAttachments(message, attachements, contents);

		message.setContents(contents);
		AlimtalkVo alimtalkVo = new AlimtalkVo(message);

		/*Send Alimtalk message*/
		socketSendPacket(packetConverter.convertToSendPacket("DK", alimtalkVo.toString()));
	}	

	/**
	 * Same order as sendAlimtalk, sent with command "DB".
	 */
	private void sendFriendtalk(MessageVo message, List<AttachementVo> attachements) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		String serverFileName = null;
		
		if (message.getMessage().length() > 0) {
			serverFileName =  sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".kao", message.getMessage());		
			contents.add(new ContentsVo("KAO", serverFileName));
		}		

		/* KAO 대체자원이 있는 경우 대체자원의 정보를 세팅한다. */
		for (ResendVo resend : message.getResends()) {
			resend.sendMessage(contents);			
		}
		
		sendAttachments(message, attachements, contents);

		message.setContents(contents);
		FriendtalkVo friendtalkVo = new FriendtalkVo(message);

		/*Send Friendtalk message*/
		socketSendPacket(packetConverter.convertToSendPacket("DB", friendtalkVo.toString()));			
	}	

	/**
	 * If no JSON came with the attachments, a default extra JSON with msg_type "bi" is uploaded.
	 * Fallbacks are added after that, unlike sendAlimtalk. Uses command "DD".
	 */
	private void sendBrandtalkImg(MessageVo message, List<AttachementVo> attachements) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		String serverFileName = null;
		
		if (message.getMessage().length() > 0) {
			serverFileName =  sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".kao", message.getMessage());
			contents.add(new ContentsVo("KAO", serverFileName));
		}		
		
		sendAttachments(message, attachements, contents);

				
		if (containJson(contents) == false) {
			serverFileName =  sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".json", "{\"extra\":{\"msg_type\":\"bi\"}}");
			contents.add(new ContentsVo("JSON", serverFileName));				
		}
				
		for (ResendVo resend : message.getResends()) {
			resend.sendMessage(contents);			
		}


		message.setContents(contents);
		BrandtalkImgVo brandtalkImgVo = new BrandtalkImgVo(message);
		
		/*Send Brandtalk_img message*/
		socketSendPacket(packetConverter.convertToSendPacket("DD", brandtalkImgVo.toString()));
	}		

	/**
	 * Same as sendBrandtalkImg but with a default msg_type "bw"; both brand-talk types use command
	 * "DD".
	 */
	private void sendBrandtalkWideImg(MessageVo message, List<AttachementVo> attachements) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		String serverFileName = null;
		
		if (message.getMessage().length() > 0) {
			serverFileName =  sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".kao", message.getMessage());
			contents.add(new ContentsVo("KAO", serverFileName));
		}		
		
		sendAttachments(message, attachements, contents);

				
		if (containJson(contents) == false) {
			serverFileName =  sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".json", "{\"extra\":{\"msg_type\":\"bw\"}}");
			contents.add(new ContentsVo("JSON", serverFileName));				
		}
				
		for (ResendVo resend : message.getResends()) {
			resend.sendMessage(contents);			
		}


		message.setContents(contents);
		BrandtalkWideImgVo brandtalkWideImgVo = new BrandtalkWideImgVo(message);
		
		/*Send Brandtalk_Wide message*/
		socketSendPacket(packetConverter.convertToSendPacket("DD", brandtalkWideImgVo.toString()));
	}	

	/**
	 * Attachments go first. Each fallback then adds its JSON only while contents hold none, and
	 * adds its message. The RCS body is uploaded as .rcs into contents; the button JSON is
	 * uploaded as .btn and its server name goes on the message rather than into contents.
	 */
	private void sendRcs(MessageVo message, List<AttachementVo> attachements) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		String serverFileName = null;		

		sendAttachments(message, attachements, contents);
		
		for (ResendVo resend : message.getResends()) {
			if(containJson(contents) == false) {
				resend.sendJson(contents);
			}		
			resend.sendMessage(contents);
		}

		if (message.getRcsData(DBDefine.rcsBody).length() > 0) {
			serverFileName = sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".rcs", message.getRcsData(DBDefine.rcsBody));
			contents.add(new ContentsVo("RCS", serverFileName));
		}

		if (message.getRcsData(DBDefine.rcsButton).length() > 0) {
			serverFileName = sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".btn", message.getRcsData(DBDefine.rcsButton));
			message.setRcsButtonData(serverFileName);
		}

		message.setContents(contents);
		RcsVo rcsVo = new RcsVo(message);

		/*Send RCS message*/
		socketSendPacket(packetConverter.convertToSendPacket("DR", rcsVo.toString()));
	}	
	
	/**
	 * JSON attachments are uploaded from their inline text as clientMsgId.json, so several JSON
	 * attachments share one file name; others go through sendFile under their validated
	 * contentsType.
	 */
	private void sendAttachments(MessageVo message, List<AttachementVo> attachements, List<ContentsVo> contents) throws BizException, IOException {
		String serverFileName;
		if (attachements != null) {
			for (AttachementVo attachement : attachements) {
				 if ("JSON".equalsIgnoreCase(attachement.getMimeType())) {
					 serverFileName =  sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".json", attachement.getContents());
		             contents.add(new ContentsVo("JSON", serverFileName));
				} else {
					serverFileName = sendFile(message.getReqTime(), attachement);
					contents.add(new ContentsVo(attachement.getContentsType(), serverFileName));
				}
			}
		}
	}
	
	
	/**
	 * Uploads text as a file: the "FT" header carries FILETIME, FILENAME and FILESIZE, followed by
	 * the EUC-KR bytes in one write. FILESIZE is the byte count, so a body of two Hangul syllables
	 * is sent as 4. The reply is read at once; anything but OK throws BizException with the
	 * server's code, and OK returns the server file name.
	 */
	public String sendMessageBody(String fileTime, String fileName, String messageBody) throws BizException, IOException {
		
		byte[] mmsTextbuf = null;
		int bufSize = 0;
		String pretext = null;
		
		mmsTextbuf = messageBody.getBytes("EUC-KR");
		bufSize = mmsTextbuf.length;

		pretext = packetConverter.convertToSendPacket("FT", "FILETIME:=" + fileTime
															+ "\nFILENAME:=" + fileName
															+ "\nFILESIZE:=" + bufSize
															+ "\n");
		
		log.debug("Send MessageBody : " + pretext + messageBody);

		socketSendPacket(pretext + messageBody);

		String data = socketReadPacket();
		AckVo ack = packetConverter.convertFromAck(data);

		if ("OK".equalsIgnoreCase(ack.getCommand()) == false) {  /* Response of Success (OK) */
			throw new BizException("Failed To Send a Message-Body. RESULT [" + ack.getMessage() + "]", ack.getMessage());
		}

		log.debug("SERVERFILENAME : " + ack.getMessage());
		return ack.getMessage();
	}

	/**
	 * True when any content entry already has type JSON (case-insensitive).
	 */
	private boolean containJson(List<ContentsVo> contents) {
		for (ContentsVo content : contents) {
			if ("JSON".equalsIgnoreCase(content.getType())) {
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * Chooses the contents type from the extension and msgType: type 3 accepts only WAV, type 2
	 * any extension, and type 5 defers to mmsValid. Kakao types accept JSON, or use mmsValid when
	 * a TXT fallback exists. Type 8 accepts JSON only with a KAO fallback, otherwise mmsValid with
	 * a TXT fallback. For example, msgType 6 with a .jpg and no TXT fallback gives 9019.
	 */
	private boolean ContentsTypeValidation(MessageVo message, SendAckVo sendAck, String attachments, StringBuilder contentsType) {
		int pos = attachments.lastIndexOf(".");
		String extentsion = attachments.substring(pos + 1).toUpperCase();
		
		log.debug("extractContentsType. [" + attachments + "] [" + extentsion + "]");	

		String contents = "NOTSUPPORT";
		
		switch(message.getMsgType()) {
			case 3:
				if ("WAV".equalsIgnoreCase(extentsion))  {  
					contents = extentsion;
				}
				break;
			case 2:
				contents = extentsion;
				break;
			case 5:
				contents = mmsValid(extentsion);
				break;
			case 6:
			case 7:		
		    case 11:
		    case 12:
				if ("JSON".equalsIgnoreCase(extentsion)) {
					contents = extentsion;
				} else {
					if (AlioUtil.resendContain(message.getResends(), "TXT")) {	/*알림톡 대체전송*/
						contents = mmsValid(extentsion);
					}
				}
				break;
			case 8:				
				if ("JSON".equalsIgnoreCase(extentsion)) {	
					if (AlioUtil.resendContain(message.getResends(), "KAO")) {				
						contents = extentsion;		
					} 
				} else if (AlioUtil.resendContain(message.getResends(), "TXT")) {	
					contents = mmsValid(extentsion);
				} 
				break;
			default:
				break;
		}
	
		// A result equal to "NOTSUPPORT", ignoring case, fails with 9019 whether it came from the
		// default or from mmsValid.
		if ("NOTSUPPORT".equalsIgnoreCase(contents)) {
			sendAck.setResult("9019");
			log.info("Failed to Send a Message Due to Not Support Attachements Type. RESULT [9019]"
					+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]"
					+ " CMSGID [" + message.getClientMsgId() + "]"
					+ " ATTACHEMENTS [" + attachments + "]");
			return false;
		}
		
		contentsType.append(contents);
		return true;
	}	
}
