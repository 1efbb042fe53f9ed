/*
 * Validates one outbound message, sends it to the server over the socket inherited from Protocol,
 * and returns a SendAckVo holding either a local result code or the server's answer. sendMessage
 * first binds fallback (resend) handlers chosen by re-type from two lookup maps. It then runs
 * message checks, per-attachment checks (which may resolve file paths, download URLs and parse
 * JSON) and the duplicate check, and stops at the first check that writes a result code. Each
 * per-type send method uploads bodies and files one at a time through sendMessageBody or sendFile,
 * collects the returned server file names as ContentsVo entries, and writes one final packet whose
 * command depends on the type. serverAckProcessing reads the reply to that packet, and
 * serverAckFail translates server error codes.
 */
package com.evladex.alioclient.protocol;

import ch.qos.logback.classic.Logger;

import com.evladex.alioclient.vo.ButtonJsonVo;
import com.evladex.alioclient.vo.ExtraColumnVo;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.alioclient.vo.MtsKaoDataVo;
import com.evladex.alioclient.vo.telegram.AlimtalkVo;
import com.evladex.alioclient.vo.telegram.AtResendVo;
import com.evladex.alioclient.vo.telegram.BrandMessageResendVo;
import com.evladex.alioclient.vo.telegram.BrandMessageVo;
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
import com.evladex.common.AlioDefine;
import com.evladex.common.AlioUtil;
import com.evladex.common.DuplicateSendingValidator;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * Uses fields inherited from Protocol (config, log, gson, packetConverter, limitImageSizeForMMS,
 * URLConTimeoutValue) and its socketSendPacket/socketReadPacket pair, where every packet sent here
 * is followed by exactly one read of its reply.
 */
public class BizProtocol extends Protocol{
	/**
	 * Labels collected by brandTalkValid: FULL for a non-empty message body or a button list, PART
	 * for a message_variable or button_variable entry in extra.
	 */
	public enum BTType{
		FULL,
		PART
	}

	/**
	 * Upper-cased re-type to fallback handlers, used for alimtalk, friendtalk and types 9, 11 and
	 * 12. The handler instances are created once and reused for every message, and
	 * setResendMessage rebinds them to each new message.
	 */
	Map<String, List<ResendVo>> kaoResendMap = null;
	/**
	 * Same kind of lookup, used only for message type 8.
	 */
	Map<String, List<ResendVo>> rcsResendMap = null;
	/**
	 * Not set by the constructor; setDuplicateMessageValidator must supply it before the first
	 * sendMessage, because duplicateMessageValidation calls it for every message.
	 */
	DuplicateSendingValidator duplicateMessageValidator;
	
	/**
	 * The fallback maps are built once per protocol instance, right after Protocol has set up
	 * config, log and the connection info.
	 */
	public BizProtocol(AlioConfig config, Logger log, TcpInfo tcpInfo) {
		super(config, log, tcpInfo);

		this.initResendMsg();
	}

	/**
	 * List order is the order in which the send methods call each handler's sendMessage, so "RS"
	 * on an alimtalk first lets RcsResendVo and then SmsResendVo add their contents. Lists from
	 * Arrays.asList have a fixed size.
	 */
	private void initResendMsg() {
		this.kaoResendMap = new HashMap<String, List<ResendVo>>();
		// Short and long aliases: "SMS" and "S" both give an SMS fallback, and "MMS" and "L" both
		// give an MMS one.
		this.kaoResendMap.put("SMS", Arrays.asList(new ResendVo[] { new SmsResendVo(this) }));
		this.kaoResendMap.put("MMS", Arrays.asList(new ResendVo[] { new MmsResendVo(this) }));
		this.kaoResendMap.put("S", Arrays.asList(new ResendVo[] { new SmsResendVo(this) }));
		this.kaoResendMap.put("L", Arrays.asList(new ResendVo[] { new MmsResendVo(this) }));
		this.kaoResendMap.put("R", Arrays.asList(new ResendVo[] { new RcsResendVo(this) }));
		this.kaoResendMap.put("RS", Arrays.asList(new ResendVo[] { new RcsResendVo(this), new SmsResendVo(this) }));
		this.kaoResendMap.put("RM", Arrays.asList(new ResendVo[] { new RcsResendVo(this), new MmsResendVo(this) }));

		this.rcsResendMap = new HashMap<String, List<ResendVo>>();
		this.rcsResendMap.put("SMS", Arrays.asList(new ResendVo[] { new SmsResendVo(this) }));
		this.rcsResendMap.put("MMS", Arrays.asList(new ResendVo[] { new MmsResendVo(this) }));
		this.rcsResendMap.put("K", Arrays.asList(new ResendVo[] { new AtResendVo(this) }));
		this.rcsResendMap.put("KS", Arrays.asList(new ResendVo[] { new AtResendVo(this), new SmsResendVo(this) }));
		this.rcsResendMap.put("KM", Arrays.asList(new ResendVo[] { new AtResendVo(this), new MmsResendVo(this) }));
		this.rcsResendMap.put("B", Arrays.asList(new ResendVo[] { new FtResendVo(this) }));
		this.rcsResendMap.put("BS", Arrays.asList(new ResendVo[] { new FtResendVo(this), new SmsResendVo(this) }));
		this.rcsResendMap.put("BM", Arrays.asList(new ResendVo[] { new FtResendVo(this), new MmsResendVo(this) }));
		this.rcsResendMap.put("U", Arrays.asList(new ResendVo[] { new BrandMessageResendVo(this) }));
		this.rcsResendMap.put("US", Arrays.asList(new ResendVo[] { new BrandMessageResendVo(this), new SmsResendVo(this) }));
		this.rcsResendMap.put("UM", Arrays.asList(new ResendVo[] { new BrandMessageResendVo(this), new MmsResendVo(this) }));
		// These entries use the varargs form of Arrays.asList, which builds the same kind of
		// fixed-size list as the array form above.
		rcsResendMap.put("I", Arrays.asList(new BiResendVo(this)));
		rcsResendMap.put("IS", Arrays.asList(new BiResendVo(this), new SmsResendVo(this)));
		rcsResendMap.put("IM", Arrays.asList(new BiResendVo(this), new MmsResendVo(this)));
		rcsResendMap.put("W", Arrays.asList(new BwResendVo(this)));
		rcsResendMap.put("WS", Arrays.asList(new BwResendVo(this), new SmsResendVo(this)));
		rcsResendMap.put("WM", Arrays.asList(new BwResendVo(this), new MmsResendVo(this)));
	}

	/**
	 * The result is always left in sendAck: a local 9xxx code when a check fails, a mapped server
	 * code, RETRY, or "OK" with the message id. setResendMessage must run first because the
	 * validations below (kaoMessageContains, isValidBodyLength, isValidReBodyLength,
	 * encryptValidation) read message.getResends(). SendMessageException is thrown when the final
	 * reply cannot be read or carries an unknown command or code.
	 */
	public SendAckVo sendMessage(MessageVo message, BlockTimeVo blockTime) throws SendMessageException, IOException, NoSuchAlgorithmException {

		SendAckVo sendAck = new SendAckVo();

		this.setResendMessage(message);

		if (false == this.msgValidation(message, sendAck, blockTime)) {
			return sendAck;
		}

		// msgValidation has already rejected a null attachment list with 9031, so
		// attachmentValidation can loop over it directly.
		List<AttachementVo> attachments = message.getAttachements();

		if (false == this.attachmentValidation(message, sendAck, attachments)) {
			return sendAck;
		}
		
		if (false == this.duplicateMessageValidation(message, sendAck)) {
			return sendAck;
		}

		// Every send method writes its packet as its last step. A BizException therefore means
		// that packet was not written, so the code is mapped through serverAckFail and no final
		// reply is read.
		boolean isException = false;
		try {
			// Types 8, 9, 11 and 12 are matched by literal number and route to the RCS, brand
			// message and two brandtalk senders.
			switch (message.getMsgType()) {
				case AlioDefine.MSG_TYPE_SMS:
					sendSms(message);
					break;
				case AlioDefine.MSG_TYPE_MMS:
					sendMms(message, attachments);
					break;
				case AlioDefine.MSG_TYPE_FAX:
					sendFax(message, attachments);
					break;
				case AlioDefine.MSG_TYPE_PHONE:
					sendPhone(message, attachments);
					break;
				case AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK:
					sendAlimtalk(message, attachments);
					break;
				case AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK:
					sendFriendtalk(message, attachments);
					break;
				case 8:
					sendRcs(message, attachments);
					break;
				case 9:
					sendBrandMessage(message, attachments);
					break;
				case 11:
					sendBrandtalkImg(message, attachments);
					break;
				case 12:
					sendBrandtalkWideImg(message, attachments);
					break;
				// Reached for any type not listed above. MSG_TYPE_NOT_SUPPORT was already turned
				// away in msgValidation with the same 9907 code.
				default:
					sendAck.setResult("9907");
					log.error("Failed to Send a Message Due to Not Support Message Type."
							+ " RESULT [9907] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]");
					return sendAck;
			}

		} catch (BizException e) {
			// serverAckFail can itself throw SendMessageException when the server code is not one
			// it knows.
			this.serverAckFail(message, e.getResult(), sendAck);
			isException = true;
		}

		if (isException) {
			return sendAck;
		}

		// Reached only after a packet was written; it blocks on the server's reply to that packet.
		return this.serverAckProcessing(message, sendAck);
	}

	/**
	 * Types the validator is not configured for pass straight through. For the others, isValid
	 * receives sendAck so it can write its own result code when it rejects the message.
	 */
	private boolean duplicateMessageValidation(MessageVo message, SendAckVo sendAck) {
		if (!this.duplicateMessageValidator.useValid(message.getMsgType())) {
			return true;
		}
		
		return this.duplicateMessageValidator.isValid(message, sendAck);
	}

	/**
	 * Stops at the first failing attachment and leaves that attachment's code in sendAck; earlier
	 * attachments keep their resolved files and names. For each attachment: attachmentTypeValid
	 * resolves it by mime type. FILE and HTTP attachments then get names, a possible download, a
	 * contents type and a file check. JSON attachments get the chat bubble policy. Every
	 * attachment finally passes through brandTalkValid.
	 */
	private boolean attachmentValidation(MessageVo message, SendAckVo sendAck, List<AttachementVo> attachments)
			throws NoSuchAlgorithmException, IOException {
		for (AttachementVo attachment : attachments) {
			if (false == this.attachmentTypeValid(message, sendAck, attachment)) {
				return false;
			}
			
			// 팩스의 HTTP 첨부는 URL을 그대로 전달한다
			if ("HTTP".equalsIgnoreCase(attachment.getMimeType()) && AlioDefine.MSG_TYPE_FAX == message.getMsgType()) {
				attachment.setContentsType("HTTP");
			} else {
				if ("HTTP".equalsIgnoreCase(attachment.getMimeType()) || "FILE".equalsIgnoreCase(attachment.getMimeType())) {
					
					// getSendfile was set in attachmentTypeValid: the configured path for FILE, or
					// a file named by the URL's MD5 under URL_FILE_PATH for HTTP.
					attachment.setSendFileName(attachment.getSendfile().getName());
					
					// 요청일자를 파일명 뒤에 붙인다
					String yyyymmdd = AlioUtil.getDateFromTimeStamp(Long.parseLong(message.getReqTime())).substring(0, 8);
					attachment.setUsingFile(new File(this.config.getUSING_FILE_PATH() + File.separator 
							+ attachment.getSendFileName() + "." + yyyymmdd));
					
					attachment.setServerFileName(this.getServerFileName(attachment));

					if ("HTTP".equalsIgnoreCase(attachment.getMimeType())) {
						// A server file name already known for this attachment skips the download.
						// Otherwise the URL is fetched into the MD5-named send file, and a failed
						// fetch stops here with the code isUrlDownload set.
						if (null == attachment.getServerFileName() && false == this.isUrlDownload(message, sendAck, attachment))
							return false;

						// Until now the HTTP send file name is the MD5 file name set above, which
						// has no dot. ContentsTypeValidation reads the extension from the name
						// produced here.
						attachment.setSendFileName(this.makeFileName(attachment));
					}

					StringBuilder contentsType = new StringBuilder();
					// The StringBuilder serves as an out-parameter: on success
					// ContentsTypeValidation appends the chosen contents type to it.
					if (false == this.ContentsTypeValidation(message, sendAck, attachment.getSendFileName(), contentsType)) {
						return false;
					}
					
					attachment.setContentsType(contentsType.toString());

					// On a failed file check, the dated using file is removed before returning.
					if (false == sendFileValidation(message, sendAck, attachment)) {
						this.usingFileDelete(attachment.getUsingFile());
						return false;
					}
				}
				
				// For JSON attachments, attachmentTypeValid stored the JSON text with setJson,
				// except in file handling mode 3, so the bubble policy reads that text here.
				if ("JSON".equalsIgnoreCase(attachment.getMimeType())) {
					if(false== validateChatBubbleTypePolicy(message, sendAck, attachment)) {
						return false;
					}
				}
			}

			// Runs for every attachment, including fax HTTP ones. The using file is removed if the
			// brandtalk variable check fails.
			if(brandTalkValid(message, sendAck, attachment) == false) {
				usingFileDelete(attachment.getUsingFile());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 톡채널은 chat_bubble_type가 없는지, 브랜드 메시지는 chat_bubble_type가 있는지 확인하는 공통 유효성 검사
	 */
	private boolean validateChatBubbleTypePolicy(final MessageVo message, final SendAckVo sendAck, final AttachementVo attachment) {
	    // Each half acts only on its own message type, so at most one of them can fail for a given
	    // message. The && stops at the first failure, so only one code is written.
	    return validateFriendtalkJson(message, sendAck, attachment) && validateBrandMessageJson(message, sendAck, attachment);
	}	

	/**
	 * 브랜드 메시지 JSON 유효성 검사
	 */
	private boolean validateBrandMessageJson(final MessageVo message, final SendAckVo sendAck, final AttachementVo attachment) {
	    // Only type 9, which sendMessage routes to sendBrandMessage, is checked. Its JSON must be
	    // an object whose object "extra" holds a non-blank primitive "chat_bubble_type". For
	    // example, {"extra":{"chat_bubble_type":"X"}} passes, while {"extra":{}} fails with 9044
	    // and cause "invalid chat_bubble_type".
	    if (9 == message.getMsgType()) {
	        final String json = attachment.getJson();
	    
	        if (StringUtils.isEmpty(json)) {
                return handleBrandMessageError(sendAck, message, attachment, "no json");
            }
	        
	        final JsonElement jsonElement = gson.fromJson(json, JsonElement.class);
	        if (jsonElement == null || !jsonElement.isJsonObject()) {
	            return handleBrandMessageError(sendAck, message, attachment, "invalid json format");
	        }
	        final JsonObject jsonObject = jsonElement.getAsJsonObject();

	        final JsonElement extraElement = jsonObject.get("extra");
	        if (extraElement == null || !extraElement.isJsonObject()) {
	            return handleBrandMessageError(sendAck, message, attachment, "invalid extra");
	        }
	        final JsonObject extra = extraElement.getAsJsonObject();

	        final JsonElement chatBubbleTypeElement = extra.get("chat_bubble_type");
	        // isJsonPrimitive is tested before getAsString, which throws for a JSON object.
	        if (chatBubbleTypeElement == null || !chatBubbleTypeElement.isJsonPrimitive() || StringUtils.isBlank(chatBubbleTypeElement.getAsString())) {
	            return handleBrandMessageError(sendAck, message, attachment, "invalid chat_bubble_type");
	        }
	    }
	    return true;
	}

	/**
	 * 톡채널(프렌드톡) JSON 유효성 검사
	 * @return true : 유효성 검사 통과 시
	 */
	private boolean validateFriendtalkJson(final MessageVo message, final SendAckVo sendAck, final AttachementVo attachment) {
		// Missing, empty or non-object JSON, or JSON without an object "extra", passes here. Only
		// an explicit chat_bubble_type key fails, with 9043 and removal of the using file.
		if(AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK == message.getMsgType()) {
		    final String json = attachment.getJson();
		    if(StringUtils.isEmpty(json)) return true;
		    
		    final JsonElement jsonElement = gson.fromJson(json, JsonElement.class);
		    if (jsonElement == null || !jsonElement.isJsonObject()) return true;
		    final JsonObject jsonObject = jsonElement.getAsJsonObject();

		    final JsonElement extraElement = jsonObject.get("extra");
		    if (extraElement == null || !extraElement.isJsonObject()) return true;
		    final JsonObject extra = extraElement.getAsJsonObject();
			if (extra.has("chat_bubble_type")) {
				sendAck.setResult("9043");
				log.error("Failed to Send a Message Due to invalid Json parameter. RESULT [9043] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
						+ " CAUSE [exist chat_bubble_type]");
				this.usingFileDelete(attachment.getUsingFile());
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 브랜드 메시지 JSON 오류 처리
	 */
	private boolean handleBrandMessageError(SendAckVo sendAck, MessageVo message, AttachementVo attachment, String cause) {
	    sendAck.setResult("9044");
	    log.error("Failed to Send a Message Due to invalid Json parameter. RESULT [9044] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]" + " CAUSE ["
	            + cause + "]");
	    this.usingFileDelete(attachment.getUsingFile());
	    return false;
	}

	/**
	 * Resolves an attachment by mime type. FILE becomes a local file and HTTP a URL plus an
	 * MD5-named cache file. JSON is accepted only when kaoMessageContains is true, and then
	 * becomes JSON text. Any other type, including JSON on a non-KAO message, fails with 9030.
	 * result stays true unless a branch writes a code.
	 */
	private boolean attachmentTypeValid(MessageVo message, SendAckVo sendAck, AttachementVo attachment)
			throws NoSuchAlgorithmException {

		boolean result = true;

		if ("FILE".equalsIgnoreCase(attachment.getMimeType())) {
			// With the absolute path option "Y", contents is taken as the full path; otherwise it
			// is joined to FILE_PATH, so "a/b.jpg" becomes FILE_PATH/a/b.jpg.
			if ("Y".equalsIgnoreCase(this.config.getAbsolutePathOption())) {
				attachment.setSendfile(new File(attachment.getContents()));
			} else {
				attachment.setSendfile(new File(this.config.getFILE_PATH() + File.separator + attachment.getContents()));
			}
		} else if ("HTTP".equalsIgnoreCase(attachment.getMimeType())) {
			try {
				// A malformed URL sets 9028, but the cache file is still assigned below; the false
				// result is what stops attachmentValidation.
				attachment.setUrl(new URL(attachment.getContents()));
			} catch (MalformedURLException e) {
				sendAck.setResult("9028");
				log.error("Failed to Send a Message Due to Malformed URL."
						+ " RESULT [9028] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "] TYPE ["
						+ attachment.getMimeType() + "]");
				result = false;
			}
			// The cache name is the MD5 of the URL text, so the same URL maps to the same file for
			// every message.
			attachment.setSendfile(new File(this.config.getURL_FILE_PATH() + File.separator + AlioCrypto.toMD5String(attachment.getContents())));
		} else if ("JSON".equalsIgnoreCase(attachment.getMimeType()) && kaoMessageContains(message)) {
			// In mode 3 the JSON is built from the MtsKaoDataVo and written back into contents.
			// Any RuntimeException from that step, including a null value object, gives 9042.
			if (3 == this.config.getFileHandlingMode()) {
				MtsKaoDataVo mtsKaoDataVo = attachment.getMtsKaoDataVo();
				try {
					attachment.setContents(mtsKaoDataVo.toJson());
				} catch (RuntimeException e) {
					sendAck.setResult("9042");
					log.error("Failed to Send a Message Due to Json Syntax Error."
							+ " RESULT [9042] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
							+ " TYPE [" + attachment.getMimeType() + "]");
					result = false;
				}
			} else {

				// Outside mode 3 the contents must already be JSON text. setJson below copies it
				// so later checks can read attachment.getJson().
				if (AlioUtil.isJSONtype(attachment.getContents()) == false) {
					sendAck.setResult("9029");
					log.error("Failed to Send a Message Due to Json Syntax Error."
							+ " RESULT [9029] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
							+ " TYPE [" + attachment.getMimeType() + "]");
					result = false;
				}
				
				attachment.setJson(attachment.getContents());
			}
		} else {
			sendAck.setResult("9030");
			log.error("Failed to Send a Message Due to Not Support Attachments Data Type."
					+ " RESULT [9030] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
					+ " TYPE [" + attachment.getMimeType() + "]");
			result = false;
		}

		return result;
	}

	/**
	 * Applies only when the attachment has JSON and the message is type 11 or 12, or has a
	 * BiResendVo or BwResendVo fallback. More than two labels fails, and two labels of different
	 * kinds fails. For example, body plus button gives [FULL, FULL] and passes, while body plus
	 * message_variable gives [FULL, PART] and fails with 9036.
	 */
	private boolean brandTalkValid(MessageVo message, SendAckVo sendAck, AttachementVo attachment) {
		boolean result = true;
		String cause = "";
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

			// The limit of two is written as a literal in both the comparison and the cause text,
			// so a count of 3 logs "Many Parameter (3/2)".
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
	 * Decides whether attachmentTypeValid accepts a JSON attachment. True for alimtalk, friendtalk
	 * and types 9, 11 and 12, or when any bound fallback reports type "KAO".
	 */
	private boolean kaoMessageContains(MessageVo message) {
		if (AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK == message.getMsgType() || AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK == message.getMsgType()
				|| 9 == message.getMsgType() || 11 == message.getMsgType() || 12 == message.getMsgType()) {
			return true;
		}

		for (ResendVo resend : message.getResends()) {
			if ("KAO".equalsIgnoreCase(resend.getType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the one reply packet that follows the send packet. OK is mapped to a message id, NO is
	 * mapped through serverAckFail, and any other command throws. An unreadable reply is rethrown
	 * as SendMessageException with the IOException message.
	 */
	private SendAckVo serverAckProcessing(MessageVo message, SendAckVo sendAck) throws SendMessageException {
		AckVo ack;
		try {
			ack = this.packetConverter.convertFromAck(this.socketReadPacket());
		} catch (IOException e) {
			throw new SendMessageException("Failed to Send a Message."
					+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
					+ "\r\nMESSAGE : " + e.getMessage());
		}
		String result = ack.getMessage();

		if ("OK".equalsIgnoreCase(ack.getCommand())) {
			sendAck.setResult(ack.getCommand());

			// The message is split as msg id, resend flag and service code, so "M1|Y|5" gives id
			// M1, flag Y and code 5. StringTokenizer skips empty fields, so "M1||5" yields flag
			// "5" and service code 0. An absent third field also gives 0.
			if (result.contains("|")) {
				StringTokenizer st = new StringTokenizer(result, "|");
				sendAck.setMsgId(st.hasMoreTokens() ? st.nextToken() : "");
				sendAck.setResendFlag(st.hasMoreTokens() ? st.nextToken() : "");
				String serviceCode = st.hasMoreTokens() ? st.nextToken() : "";
				sendAck.setServiceCode(serviceCode.isEmpty() ? 0 : Integer.parseInt(serviceCode));

				log.info("Send a Message."
						+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
						+ " MSGID [" + sendAck.getMsgId() + "]"
						+ " REPART [" + sendAck.getResendFlag() + "]");
			} else {
				// Without a '|', the whole message text is the message id, and the resend flag and
				// service code keep their defaults.
				sendAck.setMsgId(result);
				log.info("Send a Message."
						+ " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
						+ " MSGID [" + sendAck.getMsgId() + "]");
			}
		} else if ("NO".equalsIgnoreCase(ack.getCommand())) {
			// NO carries the server's error code as its message text.
			this.serverAckFail(message, ack.getMessage(), sendAck);

		} else {
			throw new SendMessageException("Failed to Send a Message."
					+ " COMMAND [" + ack.getCommand() + "] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]");
		}

		return sendAck;
	}

	/**
	 * Maps an R-prefixed server code to the local code with the same three digits, so R214 becomes
	 * 9214 and R090 becomes 9090. An unlisted code throws SendMessageException instead of writing
	 * a result. Also used for BizException results from failed uploads.
	 */
	private void serverAckFail(MessageVo message, String result, SendAckVo sendAck) throws SendMessageException {
		String logMessage;
		switch (result) {
			case "R311":
				// When the message is not yet marked isReSendForNoFile, the using files of all its
				// attachments are deleted and the result is RETRY. A message already marked ends
				// with 9311.
				if (false == message.isReSendForNoFile()) {
					this.usingFileDelete(message.getAttachements());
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
				throw new SendMessageException("Failed to Send a Message."
						+ " RESULT [" + result + "] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]");
		}
		// Only reached for the listed codes; the default branch has already thrown.
		log.info(logMessage
				+ " RESULT [" + result + "] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]");
	}

	/**
	 * The file must exist (9017) and be non-empty (9018). For MMS, or a message with a TXT
	 * fallback, text files are limited to MMS_BODY_SIZE bytes and other files to
	 * limitImageSizeForMMS KB (9027). A .json file must parse (9029) and then pass the chat bubble
	 * policy.
	 */
	private boolean sendFileValidation(MessageVo message, SendAckVo sendAck, AttachementVo attachment)
			throws IOException {
		File sendFile = attachment.getSendfile();
		// The extension is everything after the last dot, upper-cased. With no dot, lastIndexOf is
		// -1 and the whole name is used, so "abc" gives "ABC".
		int pos = attachment.getSendFileName().lastIndexOf(".");
		String extentsion = attachment.getSendFileName().substring(pos + 1).toUpperCase();
		String content = "";
		byte[] buffer;

		if (false == sendFile.exists()) {
			sendAck.setResult("9017");
			log.info("Failed to Send a Message Due to Not Exist Attachements."
					+ " RESULT [9017] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
					+ " ATTACHEMENTS [" + sendFile.getName() + "]");
			return false;
		}

		if (sendFile.length() == 0) {
			sendAck.setResult("9018");
			log.info("Failed to Send a Message Due to Zero Byte Attachements."
					+ " RESULT [9018] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
					+ " ATTACHEMENTS [" + sendFile.getName() + "]");
			return false;
		}

		if (message.getMsgType() == AlioDefine.MSG_TYPE_MMS || AlioUtil.resendContain(message.getResends(), "TXT")) {
			if ("TXT".equalsIgnoreCase(attachment.getContentsType())) {
				if (sendFile.length() > this.config.getMMS_BODY_SIZE()) {
					sendAck.setResult(AlioDefine.RC_LIMIT_BODY_SIZE);
					log.info("Failed to Send a Message Due to Message Size Exceeded."
							+ " RESULT [9024] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
							+ " SIZE [" + sendFile.length() + "/" + this.config.getMMS_BODY_SIZE() + "]");
					return false;
				}
			} else {
				// Integer division rounds down. With a 300 KB limit, 308223 bytes counts as 300 KB
				// and passes, while 308224 bytes counts as 301 and fails.
				if (sendFile.length() / 1024 > this.limitImageSizeForMMS) {
					sendAck.setResult("9027");
					log.info("Failed to Send a Message Due to MMS Attachemnets Size Exceeded."
							+ " RESULT [9027] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
							+ " ATTACHMENTS [" + sendFile.getName() + "]" + " SIZE/LIMIT(KB) [" + (sendFile.length() / 1024) + "/"
							+ this.limitImageSizeForMMS + "]");
					return false;
				}
			}
		}

		/* JSON인 경우 구문 오류 체크 */
		if ("JSON".equalsIgnoreCase(extentsion)) {
			// With USE_FILE_ENCODING the bytes are decoded with FILE_CUSTOM_CHARSET and then
			// re-encoded and decoded through SYSTEM_CHARSET. Characters that charset cannot encode
			// become its replacement character.
			if (this.config.getUSE_FILE_ENCODING()) {
				Charset customCharset = Charset.forName(this.config.getFILE_CUSTOM_CHARSET());
				byte[] customBytes = Files.readAllBytes(sendFile.toPath());
				String decodedText = new String(customBytes, customCharset);
				byte[] systemBytes = decodedText.getBytes(AlioDefine.SYSTEM_CHARSET);
				content = new String(systemBytes, AlioDefine.SYSTEM_CHARSET);
			} else {
				try (FileInputStream fis = new FileInputStream(sendFile)) {

					// The buffer is sized by available() and filled with a single read call.
					buffer = new byte[fis.available()];
					if (fis.read(buffer) != -1) {
						content = new String(buffer, AlioDefine.SYSTEM_CHARSET);
					}
				}
			}

			if (AlioUtil.isJSONtype(content) == false) {
				sendAck.setResult("9029");
				log.error("Failed to Send a Message Due to Json Syntax Error."
						+ " RESULT [9029] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
						+ " ATTACHMENTS [" + sendFile.getName() + "]");
				return false;
			}
			
			// Storing the text lets validateChatBubbleTypePolicy and the later brandTalkValid read
			// it from the attachment.
			attachment.setJson(content);

			if(false == this.validateChatBubbleTypePolicy(message, sendAck, attachment)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks run in a fixed order, and the first failure ends the method with its own code. The
	 * RCS null check must come before encryptValidation and the RCS JSON step, because both read
	 * message.getRcs(). The body length checks come after encryptValidation, which can strip the
	 * key prefix from the text they measure.
	 */
	private boolean msgValidation(MessageVo message, SendAckVo sendAck, BlockTimeVo blockTime) throws UnsupportedEncodingException {
		// SERVER_FILE_VALID_TIME is in minutes and is multiplied by 60, so a setting of 10 is
		// passed as 600. A positive isWorkTurn result is logged as a wrong data format (9020).
		if (AlioUtil.isWorkTurn(Long.parseLong(message.getReqTime()), this.config.getSERVER_FILE_VALID_TIME() * 60) > 0) {
			sendAck.setResult("9020");
			log.info("Failed to Send a Message Due to Wrong Data Format."
					+ " RESULT [9020] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]");
			return false;
		}

		if (AlioDefine.MSG_TYPE_NOT_SUPPORT == message.getMsgType()) {
			sendAck.setResult("9907");
			log.error("Failed to Send a Message Due to Not Support Message Type."
					+ " RESULT [9907] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]");
			return false;
		}

		// The block time window is checked only when BLOCK_OPTION is "Y", using the request time,
		// not the current time.
		if ("Y".equalsIgnoreCase(this.config.getBLOCK_OPTION())) {
			if (AlioUtil.isBlockTime(blockTime, Long.parseLong(message.getReqTime()))) {
				sendAck.setResult("9905");
				log.info("Failed to Send a Message Due to ReqTime In BlockTime."
						+ " RESULT [9905] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]");
				return false;
			}
		}

		if ("Y".equalsIgnoreCase(this.config.getBLACKLIST_USE())) {
			// A receiver counts as blacklisted when a file named exactly by its receive number
			// exists under BLK_PATH, that is BLK_PATH/<recvNumber>.
			File blackListPhoneNumber = new File(this.config.getBLK_PATH() + File.separator + message.getRecvNumber());

			if (blackListPhoneNumber.exists()) {
				sendAck.setResult("9026");
				log.info("Failed to Send a Message Due to RecvNumber In Blacklist."
						+ " RESULT [9026] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]");
				return false;
			}
		}

		if (null == message.getAttachements()) {
			sendAck.setResult("9031");
			log.info("Failed to Send a Message Due to No Attachment Matching The MSG_KEY."
					+ " RESULT [9031] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
					+ "MSG_KEY [" + message.getAttachmentKey() + "]");
			return false;
		}

		// Type 8 or an RCS fallback needs the RCS column map, and the later RCS steps in this
		// method read from it.
		if (message.getMsgType() == 8 || AlioUtil.resendContain(message.getResends(), "RCS")) {
			Map<String, ExtraColumnVo> rcs = message.getRcs();

			if (rcs == null) {
				sendAck.setResult("9032");
				log.info("Failed to Send a Message Due to Not Found The RCS_REFKEY."
						+ " RESULT [9032]  DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
						+ " RCS_REFKEY [" + message.getRcsRefkey() + "]");
				return false;
			}
		}

		if (this.config.getUSE_ENCRYPTION_VALIDATION()) {

			if (false == this.encryptValidation(message, sendAck)) {
				// encryptValidation writes 9038 or 9039 itself. Only the prefix failures return
				// false without a code, and they get 9040 here.
				if (StringUtils.isEmpty(sendAck.getResult()))
					sendAck.setResult("9040");

				log.info("Failed to Send a Message Due to Encryption Is Not Valid."
						+ " RESULT [" + sendAck.getResult() + "] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID ["
						+ message.getClientMsgId() + "]"
						+ (StringUtils.isEmpty(message.getRcsRefkey()) ? "" : (" RCS_REFKEY [" + message.getRcsRefkey() + "]")));
				return false;
			}
		}

		// RCS인 경우 추가 validation
		if (message.getMsgType() == 8 || AlioUtil.resendContain(message.getResends(), "RCS")) {
			Map<String, ExtraColumnVo> rcs = message.getRcs();

			// fromJSONtoString yields null for text it cannot handle, which fails with 9029.
			// Otherwise its output replaces the stored body and button data that sendRcs later
			// uploads.
			String body = AlioUtil.fromJSONtoString(rcs.get(DBDefine.rcsBody).getData());
			String buttons = AlioUtil.fromJSONtoString(rcs.get(DBDefine.rcsButton).getData());
			if (body == null || buttons == null) {
				sendAck.setResult("9029");
				log.error("Failed to Send a Message Due to Json Syntax Error."
						+ " RESULT [9029] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
						+ " RCS_REFKEY [" + message.getRcsRefkey() + "]");
				return false;
			}
			
			rcs.get(DBDefine.rcsBody).setData(body);
			rcs.get(DBDefine.rcsButton).setData(buttons);
		}

		// Short-circuit evaluation: the fallback length check runs only when the main body check
		// passes.
		if (false == this.isValidBodyLength(message, sendAck) || false == this.isValidReBodyLength(message, sendAck)) {
			return false;
		}

		if (this.config.getUSE_CMID_ASCII()) {
			if (!this.isValidCmid(message, sendAck)) {
				sendAck.setResult("9021");
				log.info("Failed to Send a Message Due to CMSGID only ASCII string is available."
						+ " RESULT [9021] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]");
				return false;
			}
		}

		return true;
	}

	/**
	 * The message text must begin with the configured key, which is then stripped in place, so key
	 * "K1" and text "K1hello" leave "hello". An empty key gives 9038, and any fallback failing its
	 * own check gives 9039. Types 11 and 12 skip the body check, and types not listed pass.
	 */
	private boolean encryptValidation(MessageVo message, SendAckVo sendAck) {

		String key = this.config.getENCRYPTION_VALIDATION_KEY();
		if (0 == key.length()) {
			sendAck.setResult("9038");
			return false;
		}

		for (ResendVo resend : message.getResends()) {
			if (!resend.encryptValidation(key)) {
				sendAck.setResult("9039");
				return false;
			}
		}

		String msg;
		switch (message.getMsgType()) {
		    case 11:
		    case 12:		    	
		    	return true;
			case AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK:
			case AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK:
			case AlioDefine.MSG_TYPE_SMS:
			case AlioDefine.MSG_TYPE_MMS:
				msg = message.getMessage();
				// An empty body, or one shorter than the key, fails without a code; msgValidation
				// then writes 9040.
				if (!StringUtils.isEmpty(msg) && msg.length() >= key.length()) {
					if (msg.startsWith(key)) {
						message.setMessage(message.getMessage().substring(key.length()));
					} else {
						return false;
					}
				} else {
					return false;
				}
				break;
			case 8:
				// For type 8 the key prefix sits on the RCS body column instead of the message
				// text.
				msg = message.getRcs().get(DBDefine.rcsBody).getData();
				if (!StringUtils.isEmpty(msg) && msg.length() >= key.length()) {
					if (msg.startsWith(key)) {
						if (message.getRcs() != null) {
							message.getRcs().get(DBDefine.rcsBody).setData(msg.substring(key.length()));
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * Applies only when a fallback is SMS or TXT, tested in that order. A trimmed country code of
	 * exactly "82" selects the SMS or MMS size, and anything else the international size. The
	 * length is the EUC-KR byte count of the re-message, or of the main message when the
	 * re-message is empty, so 45 Hangul syllables count as 90 bytes.
	 */
	private boolean isValidReBodyLength(MessageVo message, SendAckVo sendAck) {
		int maxBodyLength;
		int reBodyLength;
		if (AlioUtil.resendContain(message.getResends(), "SMS")) {

			boolean isNormalMsg = "82".equals(message.getCountryCode().trim());

			maxBodyLength = isNormalMsg ? this.config.getSMS_BODY_SIZE() : this.config.getINTERNATIONAL_SMS_BODY_SIZE();

			String reBody = message.getReMessage().isEmpty() ? message.getMessage() : message.getReMessage();
			reBodyLength = reBody.getBytes(AlioDefine.CHARSET_EUC_KR).length;
		}

		else if (AlioUtil.resendContain(message.getResends(), "TXT")) {

			boolean isNormalMsg = "82".equals(message.getCountryCode().trim());

			maxBodyLength = isNormalMsg ? this.config.getMMS_BODY_SIZE() : this.config.getINTERNATIONAL_MMS_BODY_SIZE();

			String reBody = message.getReMessage().isEmpty() ? message.getMessage() : message.getReMessage();
			reBodyLength = reBody.getBytes(AlioDefine.CHARSET_EUC_KR).length;
		} else {
			return true;
		}

		if (reBodyLength > maxBodyLength) {
			sendAck.setResult(AlioDefine.RC_LIMIT_BODY_SIZE);
			log.info("Failed to Send a Message Due to ReMessage Size Exceeded."
					+ " RESULT [9024] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
					+ " SIZE [" + reBodyLength + "/" + maxBodyLength + "]");
			return false;
		}

		return true;
	}

	/**
	 * SMS and MMS count EUC-KR bytes and switch to the international limits when the receive
	 * number starts with "002". RCS counts characters of the RCS body against RCS_BODY_SIZE. The
	 * KAO family counts characters against KAO_BODY_SIZE. Any other type passes.
	 */
	private boolean isValidBodyLength(MessageVo message, SendAckVo sendAck) {
		int bodyLength;
		int maxBodyLength;

		if (message.getMsgType() == AlioDefine.MSG_TYPE_SMS) {

			boolean isNormalMsg = !message.getRecvNumber().startsWith("002");

			bodyLength = message.getMessage().getBytes(AlioDefine.CHARSET_EUC_KR).length;

			maxBodyLength = isNormalMsg ? this.config.getSMS_BODY_SIZE() : this.config.getINTERNATIONAL_SMS_BODY_SIZE();

		} else if (message.getMsgType() == AlioDefine.MSG_TYPE_MMS) {
			boolean isNormalMsg = !message.getRecvNumber().startsWith("002");

			bodyLength = message.getMessage().getBytes(AlioDefine.CHARSET_EUC_KR).length;

			maxBodyLength = isNormalMsg ? this.config.getMMS_BODY_SIZE() : this.config.getINTERNATIONAL_MMS_BODY_SIZE();
		} else if (message.getMsgType() == 8 || AlioUtil.resendContain(message.getResends(), "RCS")) {
			bodyLength = message.getRcsData(DBDefine.rcsBody).length();
			maxBodyLength = this.config.getRCS_BODY_SIZE();
		} else if (message.getMsgType() == AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK || 
				message.getMsgType() == AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK||
				message.getMsgType() == 9||
				11 == message.getMsgType() || 12 == message.getMsgType() ||
				AlioUtil.resendContain(message.getResends(), "KAO")) {
			bodyLength = message.getMessage().length();
			maxBodyLength = this.config.getKAO_BODY_SIZE();
		} else {
			return true;
		}

		// An over-long body is still accepted when an SMS or TXT fallback exists;
		// isValidReBodyLength then checks the fallback text against its own limit.
		if (bodyLength > maxBodyLength) {
			if (!AlioUtil.resendContain(message.getResends(), "TXT") && !AlioUtil.resendContain(message.getResends(), "SMS")) {
				sendAck.setResult(AlioDefine.RC_LIMIT_BODY_SIZE);
				log.info("Failed to Send a Message Due to Message Size Exceeded."
						+ " RESULT [9024] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
						+ " SIZE [" + bodyLength + "/" + maxBodyLength + "]");
				return false;
			}
			return true;
		}

		return true;
	}

	/**
	 * Any char above 127 fails with 9021, and an empty client message id passes.
	 */
	private boolean isValidCmid(MessageVo message, SendAckVo sendAck) {
		String cmid = message.getClientMsgId();

		for (int i = 0; i < cmid.length(); i++) {
			if (cmid.charAt(i) > 127) {
				sendAck.setResult("9021");
				log.info("Failed to Send a Message Due to CMSGID only ASCII string is available."
						+ " RESULT [9021] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]");
				return false;
			}
		}
		return true;
	}

	/**
	 * The upper-cased re-type is looked up in kaoResendMap for alimtalk, friendtalk and types 9,
	 * 11 and 12, or in rcsResendMap for type 8. "N", an empty re-type, an unknown key or any other
	 * type give an empty list. Each chosen handler is rebound to this message, so the shared map
	 * instances always refer to the latest message.
	 */
	private void setResendMessage(MessageVo message) {
		List<ResendVo> resends = null;

		if (!message.getReType().equalsIgnoreCase("N") && message.getReType().length() > 0) {
			if (message.getMsgType() == AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK
					|| message.getMsgType() == AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK
					|| message.getMsgType() == 9 || message.getMsgType() == 11 || message.getMsgType() == 12) {
				resends = this.kaoResendMap.get(message.getReType().toUpperCase());
			} else if (message.getMsgType() == 8) {
				resends = this.rcsResendMap.get(message.getReType().toUpperCase());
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
	 * Streams the URL into the send file in 4096-byte chunks, using the inherited timeout for both
	 * connect and read. Exceeding the size limit stops the copy with 9027. Any I/O error,
	 * including an unwritable folder, gives 9035. The connection is always disconnected in
	 * finally.
	 */
	private boolean isUrlDownload(MessageVo message, SendAckVo sendAck, AttachementVo attachment) {
		HttpURLConnection con = null;
		URL url = attachment.getUrl();
		boolean result = true;

		try {
			con = (HttpURLConnection) url.openConnection();

			con.setConnectTimeout(this.URLConTimeoutValue);
			con.setReadTimeout(this.URLConTimeoutValue);
			con.connect();

			// String.valueOf turns a missing content type into "null", so the subtype is "null"
			// and the 10485760-byte (10240 KB) limit applies. "image/jpeg" gives "jpeg" and the
			// MMS image limit.
			String contentType = String.valueOf(con.getContentType());
			String subType = contentType.substring(contentType.lastIndexOf("/") + 1);

			int fileSize = 0;
			int limitSize = ("JPEG".equalsIgnoreCase(subType)) ? this.limitImageSizeForMMS * 1024 : 10485760;

			if (!AlioUtil.isDirAndCanWrite(attachment.getSendfile().getParent())) {
				log.error("Failed To Create UrlDown Folder. [" + attachment.getSendfile().getParent() + "]");
				// A bare IOException routes the folder failure into the 9035 handling below.
				throw new IOException();
			}

			try (FileOutputStream fos = new FileOutputStream(attachment.getSendfile()); InputStream is = con.getInputStream()) {

				byte[] buffer = new byte[4096];
				int read = 0;
				while ((read = is.read(buffer)) >= 0) {

					fos.write(buffer, 0, read);
					fileSize += read;
					// The size is checked after each write, so the partial file on disk can hold
					// up to one chunk beyond the limit.
					if (fileSize > limitSize) {
						sendAck.setResult("9027");
						log.info("Failed to Send a Message Due to URL Attachments Size Exceeded."
								+ " RESULT [9027] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
								+ " URL [" + url + "]" + " SIZE/LIMIT(KB) [" + (fileSize / 1024) + "/" + (limitSize / 1024) + "]");
						result = false;
						break;
					}
				}

				if (result) {
					log.info("Download the file from the URL."
							+ " fileName [" + attachment.getSendfile().getName() + "] URL [" + con.getURL() + "]");
				}

			}
		} catch (IOException e) {
			sendAck.setResult("9035");
			log.error("Failed to Download File from URL."
					+ " RESULT [9035] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
					+ " URL [" + url + "]" + "\r\n MESSAGE : " + e.getMessage());
			result = false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return result;
	}

	/**
	 * SMS uploads nothing first; the whole message goes in the single DS packet.
	 */
	private void sendSms(MessageVo message) throws IOException {
		SmsVo smsVo = new SmsVo(message);
		this.socketSendPacket(this.packetConverter.convertToSendPacket("DS", smsVo.toString()));
	}

	/**
	 * Uploads every attachment first. The message text is uploaded as <clientMsgId>.txt only when
	 * no attachment has contents type TXT and the text is non-empty. The DM packet then lists the
	 * collected server file names.
	 */
	private void sendMms(MessageVo message, List<AttachementVo> attachments) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		boolean isTextFileExist = false;
		if (null != attachments) {
			for (AttachementVo attachement : attachments) {
				contents.add(new ContentsVo(attachement.getContentsType(), this.sendFile(message.getReqTime(), attachement)));
				if ("TXT".equalsIgnoreCase(attachement.getContentsType())) {
					isTextFileExist = true;
				}
			}
		}

		if (false == isTextFileExist && message.getMessage().length() > 0) {
			String serverFileName = this.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".txt", message.getMessage());
			contents.add(new ContentsVo("TXT", serverFileName));
		}

		message.setContents(contents);
		MmsVo mmsVo = new MmsVo(message);
		this.socketSendPacket(this.packetConverter.convertToSendPacket("DM", mmsVo.toString()));
	}

	private void sendFax(MessageVo message, List<AttachementVo> attachments) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();

		if (attachments != null) {
			for (AttachementVo attachement : attachments) {
				// Contents type "HTTP" was set only for fax URL attachments in
				// attachmentValidation; their URL text is passed on without an upload.
				if (attachement.getContentsType().equalsIgnoreCase("HTTP")) {
					contents.add(new ContentsVo(attachement.getContentsType(), attachement.getContents()));
				} else {
					contents.add(new ContentsVo(attachement.getContentsType(), this.sendFile(message.getReqTime(), attachement)));
				}
			}
		}

		message.setContents(contents);
		FaxVo faxVo = new FaxVo(message);
		this.socketSendPacket(this.packetConverter.convertToSendPacket("DF", faxVo.toString()));
	}

	/**
	 * Uploads each attachment, normally the WAV accepted by ContentsTypeValidation, and sends DP.
	 */
	private void sendPhone(MessageVo message, List<AttachementVo> attachements) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();

		if (attachements != null) {
			for (AttachementVo attachement : attachements) {
				contents.add(new ContentsVo(attachement.getContentsType(), this.sendFile(message.getReqTime(), attachement)));
			}
		}

		message.setContents(contents);
		PhoneVo phoneVo = new PhoneVo(message);
		this.socketSendPacket(this.packetConverter.convertToSendPacket("DP", phoneVo.toString()));
	}

	/**
	 * Contents are ordered: the .kao body when non-empty, then whatever each fallback adds, then
	 * the attachments. The DK packet is built after setContents, so AlimtalkVo sees the full list.
	 */
	private void sendAlimtalk(MessageVo message, List<AttachementVo> attachments) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		String serverFileName = null;

		if (message.getMessage().length() > 0) {
			serverFileName = this.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".kao", message.getMessage());
			contents.add(new ContentsVo("KAO", serverFileName));
		}

		for (ResendVo resend : message.getResends()) {
			resend.sendMessage(contents);
		}

		this.sendAttachments(message, attachments, contents);

		message.setContents(contents);
		AlimtalkVo alimtalkVo = new AlimtalkVo(message);

		this.socketSendPacket(this.packetConverter.convertToSendPacket("DK", alimtalkVo.toString()));
	}

	/**
	 * Same order as sendAlimtalk, sent with the DB command.
	 */
	private void sendFriendtalk(MessageVo message, List<AttachementVo> attachments) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		String serverFileName = null;

		if (message.getMessage().length() > 0) {
			serverFileName = this.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".kao", message.getMessage());
			contents.add(new ContentsVo("KAO", serverFileName));
		}

		for (ResendVo resend : message.getResends()) {
			resend.sendMessage(contents);
		}

		this.sendAttachments(message, attachments, contents);

		message.setContents(contents);
		FriendtalkVo friendtalkVo = new FriendtalkVo(message);

		this.socketSendPacket(this.packetConverter.convertToSendPacket("DB", friendtalkVo.toString()));
	}

	/**
	 * Attachments are uploaded first so containJson can see a JSON attachment; each fallback's
	 * sendJson runs only while contents hold no JSON entry. The button upload's server name goes
	 * to setRcsButtonData rather than into contents.
	 */
	private void sendRcs(MessageVo message, List<AttachementVo> attachments) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		String serverFileName = null;

		this.sendAttachments(message, attachments, contents);

		for (ResendVo resend : message.getResends()) {
			if (!this.containJson(contents)) {
				resend.sendJson(contents);
			}

			resend.sendMessage(contents);
		}

		if (message.getRcsData(DBDefine.rcsBody).length() > 0) {
			serverFileName = this.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".rcs", message.getRcsData(DBDefine.rcsBody));
			contents.add(new ContentsVo("RCS", serverFileName));
		}

		if (message.getRcsData(DBDefine.rcsButton).length() > 0) {
			serverFileName = this.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".btn", message.getRcsData(DBDefine.rcsButton));
			message.setRcsButtonData(serverFileName);
		}

		message.setContents(contents);
		RcsVo rcsVo = new RcsVo(message);

		this.socketSendPacket(this.packetConverter.convertToSendPacket("DR", rcsVo.toString()));

	}
	
	/**
	 * Same steps as sendFriendtalk and also the DB command; only the packet body, built by
	 * BrandMessageVo, differs.
	 */
	private void sendBrandMessage(MessageVo message, List<AttachementVo> attachments) throws BizException, IOException {
		List<ContentsVo> contents = new ArrayList<ContentsVo>();
		String serverFileName = null;
		
		if (message.getMessage().length() > 0) {
			serverFileName = this.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".kao", message.getMessage());
			contents.add(new ContentsVo("KAO", serverFileName));
		}

		for (ResendVo resend : message.getResends()) {
			resend.sendMessage(contents);
		}

		this.sendAttachments(message, attachments, contents);
		
		message.setContents(contents);
		BrandMessageVo brandMessageVo = new BrandMessageVo(message);
		
		this.socketSendPacket(this.packetConverter.convertToSendPacket("DB", brandMessageVo.toString()));
	}

	/**
	 * When no JSON attachment was uploaded, a minimal {"extra":{"msg_type":"bi"}} is uploaded, so
	 * contents always hold a JSON entry before the fallbacks add theirs. The packet uses the DD
	 * command.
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
	 * Same as sendBrandtalkImg, but the default JSON uses msg_type "bw".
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
	 * JSON attachments are uploaded from their contents text as <clientMsgId>.json, and all others
	 * through sendFile under their contents type. A null list adds nothing.
	 */
	private void sendAttachments(MessageVo message, List<AttachementVo> attachements, List<ContentsVo> contents)
			throws BizException, IOException {

		if (attachements != null) {
			for (AttachementVo attachement : attachements) {
				if ("JSON".equalsIgnoreCase(attachement.getMimeType())) {
					String serverFileName = this.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".json", attachement.getContents());
					contents.add(new ContentsVo("JSON", serverFileName));
				} else {
					String serverFileName = this.sendFile(message.getReqTime(), attachement);
					contents.add(new ContentsVo(attachement.getContentsType(), serverFileName));
				}
			}
		}
	}

	/**
	 * Uploads text as a file in one packet: an FT header with FILETIME, FILENAME and FILESIZE
	 * lines, then the body. FILESIZE is the SYSTEM_CHARSET byte count, not the character count. On
	 * an OK reply the server file name is returned from its message; any other reply throws
	 * BizException with that message as the result code.
	 */
	public String sendMessageBody(String fileTime, String fileName, String messageBody) throws BizException, IOException {
		byte[] mmsTextbuf = null;
		int bufSize = 0;
		String pretext = null;

		mmsTextbuf = messageBody.getBytes(AlioDefine.SYSTEM_CHARSET);
		bufSize = mmsTextbuf.length;

		pretext = this.packetConverter.convertToSendPacket("FT", "FILETIME:=" + fileTime
				+ "\nFILENAME:=" + fileName
				+ "\nFILESIZE:=" + bufSize + "\n");

		log.debug("Send MessageBody : " + pretext + messageBody);

		this.socketSendPacket(pretext + messageBody);

		String data = this.socketReadPacket();
		AckVo ack = this.packetConverter.convertFromAck(data);

		if ("OK".equalsIgnoreCase(ack.getCommand())) {
			log.debug("SERVERFILENAME : " + ack.getMessage());
		} else {
			throw new BizException("Failed To Send a Message-Body. RESULT [" + ack.getMessage() + "]", ack.getMessage());
		}

		return ack.getMessage();
	}

	/**
	 * Matches entry types case-insensitively, so "json" and "JSON" both count.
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
	 * Maps the file extension to a contents type by message type: SMS accepts none, MMS goes
	 * through mmsValid, fax takes any extension and phone only WAV. The KAO family accepts JSON,
	 * or other files through mmsValid when a TXT fallback exists. Type 8 accepts JSON only with a
	 * KAO fallback. A result still equal to NOTSUPPORT fails with 9019.
	 */
	private boolean ContentsTypeValidation(MessageVo message, SendAckVo sendAck, String fileName, StringBuilder contentsType) {
		int pos = fileName.lastIndexOf(".");
		String extentsion = fileName.substring(pos + 1).toUpperCase();
		log.debug("extractContentsType. ["+fileName+"] ["+extentsion+"]");

		String contents = "NOTSUPPORT";
		switch (message.getMsgType()) {
			case AlioDefine.MSG_TYPE_SMS:
				break;
			case AlioDefine.MSG_TYPE_MMS:
				contents = mmsValid(extentsion);
				break;
			case AlioDefine.MSG_TYPE_FAX:
				contents = extentsion;
				break;
			case AlioDefine.MSG_TYPE_PHONE:
				if ("WAV".equalsIgnoreCase(extentsion)) {
					contents = extentsion;
				}
				break;
			case AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK:
			case AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK:
			case 9:
		    case 11:
		    case 12:
				if ("JSON".equalsIgnoreCase(extentsion)) {
					contents = extentsion;
				} else {
					if (AlioUtil.resendContain(message.getResends(), "TXT")) {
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
			// Case 8 has no break and falls into default, which only breaks.
			default:
				break;
		}
		

		if ("NOTSUPPORT".equalsIgnoreCase(contents)) {
			sendAck.setResult("9019");
			log.info("Failed to Send a Message Due to Not Support Attachements Type."
					+ " RESULT [9019] DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]"
					+ " ATTACHEMENTS [" + fileName + "]");
			return false;
		}

		contentsType.append(contents);
		return true;
	}
	
	/**
	 * Must be called before sendMessage, which consults the validator for every message.
	 */
	public void setDuplicateMessageValidator(DuplicateSendingValidator duplicateMessageValidator) {
		this.duplicateMessageValidator = duplicateMessageValidator;
	}
}
