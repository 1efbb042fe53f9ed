/*
 * Stand-in for the relay server (the "UDS" of the config), which cannot be had. It is written for
 * this project's tests and manual runs and speaks the server side of the protocol as the client
 * code shows it: 8-digit byte-count framed EUC-KR packets with a 2-character code, AU/ST/PI/EN/RE,
 * FT file uploads, the message packets DS/DM/DF/DP/DK/DB/DR and the broadcast packets BS/BM on the
 * send port, and the delivery reports pushed on the receive port. Every answer is computed from
 * what it received; AT/FT/RCS deliveries to the numbers set as having no Kakao/RCS account fail,
 * and their RESEND_FLAG fallback is delivered by it (re-part S) or left to the client (C). It
 * sends nothing anywhere: no message is delivered to a phone.
 */
package relay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class RelayServer {

	/** Packets are EUC-KR text, as the client's AlioDefine.SYSTEM_CHARSET. */
	private static final Charset CHARSET = Charset.forName("EUC-KR");
	/** The client's socket gives up after 30 s without data, so an idle receive line is pinged sooner. */
	private static final long PING_INTERVAL_MS = 10000;
	private static final long REPORT_DELAY_MS = 1000;
	/** Success result of a report: 7000 (the code the client's reorder and backup code read as delivered), 8000 for RCS. */
	public static final String RESULT_SUCCESS = "7000";
	public static final String RESULT_SUCCESS_RCS = "8000";
	/** Result of a Kakao (AT/FT) or RCS delivery to a number that has no Kakao/RCS account. */
	public static final String RESULT_NO_KAO_ACCOUNT = "7101";
	public static final String RESULT_NO_RCS_ACCOUNT = "8101";

	/**
	 * Packet code to the DEVICE of the report: the devices the client's report update knows. A
	 * brand message (DB with DEVICE:=BT) is reported as FT, like the friend talk that shares its code.
	 */
	private static final Map<String, String> DEVICES = new HashMap<String, String>();
	static {
		DEVICES.put("DS", "SMS");
		DEVICES.put("DM", "MMS");
		DEVICES.put("DF", "FAX");
		DEVICES.put("DP", "PHONE");
		DEVICES.put("DK", "AT");
		DEVICES.put("DB", "FT");
		DEVICES.put("DR", "RCS");
		DEVICES.put("DD", "FT"); // brand-talk image and wide image (DEVICE:=BI, BW), Kakao like FT
		DEVICES.put("BS", "SMS");
		DEVICES.put("BM", "MMS");
	}

	private final int sendPort;
	private final int recvPort;
	private final String udsId;
	private final String udsPw;

	private ServerSocket sendServer;
	private ServerSocket recvServer;
	private volatile boolean running;
	private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());

	private final AtomicLong msgSeq = new AtomicLong(System.currentTimeMillis());
	private final AtomicLong fileSeq = new AtomicLong(System.currentTimeMillis());
	/** Uploaded files by the server file name given in the FT ack. */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Report text by server message id, kept for RE requests. */
	private final Map<String, String> reportsByMsgId = new ConcurrentHashMap<String, String>();
	/** Reports waiting for a receive connection. */
	private final LinkedBlockingDeque<String> pending = new LinkedBlockingDeque<String>();
	private final Timer delivery = new Timer(true);

	private final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<String> reportRequests = Collections.synchronizedList(new ArrayList<String>());
	/** Numbers with no Kakao/RCS account: AT/FT/RCS deliveries to them fail. */
	private final java.util.Set<String> noAccount = ConcurrentHashMap.newKeySet();
	/** Who delivers the fallback (RESEND_FLAG) of a failed Kakao/RCS message: S the server, C the client. */
	private volatile String repart = "S";

	/**
	 * A null udsId accepts any account (manual runs started without one).
	 */
	public RelayServer(int sendPort, int recvPort, String udsId, String udsPw) {
		this.sendPort = sendPort;
		this.recvPort = recvPort;
		this.udsId = udsId;
		this.udsPw = udsPw;
	}

	/**
	 * args: sendPort recvPort [udsId udsPw]
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: RelayServer sendPort recvPort [udsId udsPw [noAccountPhone,... [S|C]]]");
			return;
		}
		final RelayServer server = new RelayServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : "");
		if (args.length > 4) {
			server.addNoAccount(args[4].split(","));
		}
		server.setRepart(args.length > 5 ? args[5] : "S");
		server.start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				server.stop();
			}
		});
		Thread.currentThread().join();
	}

	/**
	 * Listens on 127.0.0.1 only. Port 0 takes a free port; getSendPort/getRecvPort tell which.
	 */
	public synchronized void start() throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		sendServer = new ServerSocket(sendPort, 50, local);
		recvServer = new ServerSocket(recvPort, 50, local);
		running = true;
		listen(sendServer, false);
		listen(recvServer, true);
		log("Started. SEND PORT [" + getSendPort() + "] RECV PORT [" + getRecvPort() + "]");
	}

	public synchronized void stop() {
		running = false;
		close(sendServer);
		close(recvServer);
		synchronized (sockets) {
			for (Socket socket : sockets) {
				close(socket);
			}
			sockets.clear();
		}
		log("Stopped.");
	}

	public int getSendPort() {
		return sendServer.getLocalPort();
	}

	public int getRecvPort() {
		return recvServer.getLocalPort();
	}

	/** Numbers whose AT/FT/RCS deliveries fail as having no Kakao/RCS account. */
	public void addNoAccount(String... phones) {
		noAccount.addAll(java.util.Arrays.asList(phones));
	}

	/** S: the server delivers a failed message's fallback and reports it; C: it leaves the fallback to the client. */
	public void setRepart(String repart) {
		this.repart = repart;
	}

	/** The accepted message packets as KEY->VALUE, with CODE (the packet code) and MSGID (the id it assigned). */
	public List<Map<String, String>> getMessages() {
		synchronized (messages) {
			return new ArrayList<Map<String, String>>(messages);
		}
	}

	/** The reports the client acknowledged with OK, as KEY->VALUE. */
	public List<Map<String, String>> getReports() {
		synchronized (reports) {
			return new ArrayList<Map<String, String>>(reports);
		}
	}

	/** The server message ids named in RE requests. */
	public List<String> getReportRequests() {
		synchronized (reportRequests) {
			return new ArrayList<String>(reportRequests);
		}
	}

	/** The uploaded files by server file name. */
	public Map<String, byte[]> getFiles() {
		return new HashMap<String, byte[]>(files);
	}

	private void listen(final ServerSocket server, final boolean recv) {
		Thread thread = new Thread("RelayServer-" + (recv ? "Recv" : "Send")) {
			public void run() {
				while (running) {
					try {
						final Socket socket = server.accept();
						sockets.add(socket);
						Thread session = new Thread(getName() + "-" + socket.getPort()) {
							public void run() {
								serve(socket, recv);
							}
						};
						session.setDaemon(true);
						session.start();
					} catch (IOException e) {
						if (running) {
							log("Failed To Accept. " + e.getMessage());
						}
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * One client connection. The send line only answers. The receive line, once started, pushes
	 * each pending report and waits for the client's OK before the next, and pings when idle.
	 */
	private void serve(Socket socket, boolean recv) {
		String inFlight = null;
		try {
			Session s = new Session(socket);
			long lastActive = System.currentTimeMillis();
			while (running && !s.ended) {
				if (!recv || !s.started) {
					s.write(handle(s, s.read()));
					continue;
				}
				inFlight = pending.poll(200, TimeUnit.MILLISECONDS);
				if (inFlight != null) {
					s.write("RE" + inFlight);
					String reply = s.read();
					if (reply.startsWith("OK")) {
						reports.add(parse(inFlight));
						log("Report Acknowledged. " + inFlight.replace("\n", " "));
					} else {
						pending.addFirst(inFlight);
						s.write(handle(s, reply));
					}
					inFlight = null;
					lastActive = System.currentTimeMillis();
				} else if (s.in.available() > 0) {
					s.write(handle(s, s.read()));
					lastActive = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - lastActive > PING_INTERVAL_MS) {
					s.write("PI");
					String reply = s.read();
					if (!reply.startsWith("OK")) {
						s.write(handle(s, reply));
					}
					lastActive = System.currentTimeMillis();
				}
			}
		} catch (Exception e) {
			if (running) {
				log("Connection Closed. PORT [" + socket.getLocalPort() + "] " + e.getMessage());
			}
		} finally {
			if (inFlight != null) {
				pending.addFirst(inFlight);
			}
			sockets.remove(socket);
			close(socket);
		}
	}

	/**
	 * Answers one client packet. Returns the reply packet (code and body).
	 */
	private String handle(Session s, String packet) throws IOException {
		String code = packet.length() >= 2 ? packet.substring(0, 2) : packet;
		String body = packet.length() > 2 ? packet.substring(2) : "";
		log("Recv [" + code + "] " + body.replace("\n", " "));

		if ("FT".equals(code)) {
			return file(s, parse(body));
		}
		if ("AU".equals(code)) {
			return auth(s, parse(body));
		}
		if (!s.authed) {
			return "NOR010";
		}
		if ("ST".equals(code) || "PI".equals(code)) {
			s.started |= "ST".equals(code);
			return "OK";
		}
		if ("EN".equals(code)) {
			s.ended = true;
			return "OK";
		}
		if ("RE".equals(code)) {
			reportRequests.add(body);
			String report = reportsByMsgId.get(body);
			if (report == null) {
				return "NOR090";
			}
			pending.addLast(report);
			return "OK";
		}
		if ("BS".equals(code) || "BM".equals(code)) {
			return broadcast(code, body);
		}
		if (DEVICES.containsKey(code)) {
			return message(code, parse(body));
		}
		return "NOR084";
	}

	/**
	 * AU: ID and PASSWORD (the lower-case SHA-256 hex of the password) against the configured
	 * account. R010 unknown user, R011 wrong password.
	 */
	private String auth(Session s, Map<String, String> user) {
		if (udsId != null) {
			if (!udsId.equals(user.get("ID"))) {
				return "NOR010";
			}
			if (!sha256(udsPw).equals(user.get("PASSWORD"))) {
				return "NOR011";
			}
		}
		s.authed = true;
		return "OK";
	}

	/**
	 * FT: the header names FILESIZE, and that many raw bytes follow the packet. The ack carries
	 * the server file name, which keeps the extension of FILENAME.
	 */
	private String file(Session s, Map<String, String> header) throws IOException {
		int size;
		try {
			size = Integer.parseInt(value(header, "FILESIZE").trim());
		} catch (NumberFormatException e) {
			return "NOR020";
		}
		byte[] data = new byte[Math.max(size, 0)];
		s.in.readFully(data);
		String fileName = value(header, "FILENAME");
		if (!s.authed) {
			return "NOR010";
		}
		if (size <= 0 || fileName.isEmpty()) {
			return "NOR020";
		}
		int pos = fileName.lastIndexOf('.');
		String serverFileName = "F" + fileSeq.incrementAndGet() + (pos >= 0 ? fileName.substring(pos) : "");
		files.put(serverFileName, data);
		return "OK" + serverFileName;
	}

	/**
	 * A message packet: checked, recorded and answered "OK<msgid>|<re-part flag>", or "NO<code>".
	 * Its report is queued for the receive line.
	 */
	private String message(String code, Map<String, String> msg) {
		if (value(msg, "CMSGID").isEmpty() || !value(msg, "UNIXTIME").matches("\\d+")) {
			return "NOR020";
		}
		if (!isPhone(value(msg, "PHONE"))) {
			return "NOR214";
		}
		if (("DK".equals(code) || "DB".equals(code) || "DD".equals(code)) && value(msg, "SENDERKEY").isEmpty()) {
			return "NOR014";
		}
		if (!filesExist(code, msg)) {
			return "NOR311";
		}
		String msgId = String.valueOf(msgSeq.incrementAndGet());
		msg.put("CODE", code);
		msg.put("MSGID", msgId);
		messages.add(msg);
		queueReport(msgId, report(DEVICES.get(code), msg.get("CMSGID"), msgId, msg.get("PHONE"), msg, null));
		return "OK" + msgId + "|" + (fallback(msg).isEmpty() ? "N" : repart);
	}

	/**
	 * BS/BM: one master message and its targets, given as one or more {"BROADCAST_TARGETS":[...]}
	 * JSON chunks in the body. The ack is {"BROADCAST_ACK":[{"CMSGID":..,"MSGID":..},..]}.
	 */
	private String broadcast(String code, String body) {
		Map<String, String> msg = parse(body);
		String bcMsgId = first(msg, "BROADCAST_CMSGID", "BCMSGID", "CMSGID");
		JsonArray targets = targets(body);
		if (bcMsgId.isEmpty() || targets.size() == 0) {
			return "NOR020";
		}
		for (JsonElement target : targets) {
			if (!isPhone(string(target, "PHONE"))) {
				return "NOR214";
			}
		}
		if (!filesExist(code, msg)) {
			return "NOR311";
		}
		JsonArray acks = new JsonArray();
		for (JsonElement target : targets) {
			String msgId = String.valueOf(msgSeq.incrementAndGet());
			JsonObject ack = new JsonObject();
			ack.addProperty("CMSGID", string(target, "CMSGID"));
			ack.addProperty("MSGID", msgId);
			acks.add(ack);
			queueReport(msgId, report(DEVICES.get(code), string(target, "CMSGID"), msgId, string(target, "PHONE"), msg, bcMsgId));
		}
		JsonObject ackVo = new JsonObject();
		ackVo.add("BROADCAST_ACK", acks);
		msg.put("CODE", code);
		msg.put("BROADCAST_ACK", ackVo.toString());
		messages.add(msg);
		return "OK" + ackVo.toString();
	}

	/**
	 * Builds the report lines the client's report parser reads (KEY:=VALUE, one a line). Keys the
	 * stand-in has no value for (WAPINFO, TELTIME, TELRES, KAOTIME, RCSTIME, LINE_INFO, MEDIA) are
	 * left out.
	 */
	private String report(String device, String cmsgid, String msgId, String phone, Map<String, String> msg, String bcMsgId) {
		String result = "RCS".equalsIgnoreCase(device) ? RESULT_SUCCESS_RCS : RESULT_SUCCESS;
		boolean kao = "AT".equalsIgnoreCase(device) || "FT".equalsIgnoreCase(device);
		// A Kakao/RCS delivery to a number with no account fails, and its fallback (if any) is handed on.
		boolean failed = (kao || "RCS".equalsIgnoreCase(device)) && noAccount.contains(phone);
		if (failed) {
			result = kao ? RESULT_NO_KAO_ACCOUNT : RESULT_NO_RCS_ACCOUNT;
		}
		String fallback = failed ? fallback(msg) : "";
		int pages = "Y".equalsIgnoreCase(value(msg, "COVER_FLAG")) ? 1 : 0;
		for (String line : value(msg, "FAX_FILE").split("\n")) {
			pages += line.isEmpty() ? 0 : 1;
		}
		StringBuilder sb = new StringBuilder();
		line(sb, "DEVICE", device);
		line(sb, "CMSGID", cmsgid);
		line(sb, "MSGID", msgId);
		line(sb, "PHONE", phone);
		line(sb, "TO_NAME", value(msg, "TO_NAME"));
		line(sb, "UNIXTIME", String.valueOf(System.currentTimeMillis() / 1000));
		line(sb, "PAGES", "FAX".equalsIgnoreCase(device) ? String.valueOf(pages) : null);
		line(sb, "RESULT", result);
		line(sb, "USETIME", "PHONE".equalsIgnoreCase(device) ? "0" : null);
		line(sb, "SNRESULT", "PHONE".equalsIgnoreCase(device) ? "0" : null);
		line(sb, "RESEND_FLAG", fallback.isEmpty() ? "N" : fallback);
		line(sb, "RETRY_FLAG", fallback.isEmpty() ? "N" : repart);
		line(sb, "KAORES", kao ? result : null);
		line(sb, "RCSRES", "RCS".equalsIgnoreCase(device) ? result : null);
		if ("S".equals(repart)) {
			sb.append(deliverFallback(fallback));
		}
		line(sb, "BROADCAST", bcMsgId != null ? "Y" : "N");
		line(sb, "BROADCAST_CMSGID", bcMsgId);
		return sb.toString();
	}

	/** The fallback devices a message asks for in RESEND_FLAG ("" for none or N). */
	private static String fallback(Map<String, String> msg) {
		String flag = value(msg, "RESEND_FLAG").trim().toUpperCase();
		return "N".equals(flag) ? "" : flag;
	}

	/**
	 * The server delivers the fallback devices of a failed message in order until one succeeds:
	 * S/M (SMS, LMS/MMS) do; Kakao (K/B/W/I) and RCS (R) fail like the main message, the number
	 * having no account. Each tried device adds its result and time lines.
	 */
	private static String deliverFallback(String fallback) {
		StringBuilder sb = new StringBuilder();
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		for (char device : fallback.toCharArray()) {
			if (device == 'S' || device == 'M') {
				line(sb, "TELRES", RESULT_SUCCESS);
				line(sb, "TELTIME", now);
				break;
			} else if (device == 'R') {
				line(sb, "RCSRES", RESULT_NO_RCS_ACCOUNT);
				line(sb, "RCSTIME", now);
			} else {
				line(sb, "KAORES", RESULT_NO_KAO_ACCOUNT);
				line(sb, "KAOTIME", now);
			}
		}
		return sb.toString();
	}

	/**
	 * The report reaches the receive line a while after the message was accepted, as a delivery
	 * takes time (and so after the client has recorded the ack).
	 */
	private void queueReport(String msgId, final String report) {
		reportsByMsgId.put(msgId, report);
		delivery.schedule(new TimerTask() {
			@Override
			public void run() {
				pending.addLast(report);
			}
		}, REPORT_DELAY_MS);
	}

	/**
	 * Every server file a message names must have been uploaded (R311 otherwise): "TYPE|name"
	 * lines of MSG and ATTACHMENT, the FAX_FILE lines that are not URLs, and the .wav lines of a
	 * voice MSG. SMS bodies name no files.
	 */
	private boolean filesExist(String code, Map<String, String> msg) {
		List<String> names = new ArrayList<String>();
		if ("DF".equals(code)) {
			for (String line : value(msg, "FAX_FILE").split("\n")) {
				if (!line.isEmpty() && !line.matches("(?i)https?://.*")) {
					names.add(line);
				}
			}
		} else if ("DP".equals(code)) {
			for (String line : value(msg, "MSG").split("\n")) {
				if (line.matches("(?i)\\S+\\.wav")) {
					names.add(line);
				}
			}
		} else if (!"DS".equals(code) && !"BS".equals(code)) {
			for (String line : value(msg, "MSG").split("\n")) {
				if (line.indexOf('|') > 0) {
					names.add(line.substring(line.indexOf('|') + 1));
				}
			}
			if (!value(msg, "ATTACHMENT").isEmpty()) {
				names.add(value(msg, "ATTACHMENT"));
			}
		}
		for (String name : names) {
			if (!files.containsKey(name)) {
				log("Not Received File [" + name + "]");
				return false;
			}
		}
		return true;
	}

	private static JsonArray targets(String body) {
		JsonArray targets = new JsonArray();
		int pos = body.indexOf("\"BROADCAST_TARGETS\"");
		while (pos >= 0) {
			int start = body.lastIndexOf('{', pos);
			try {
				JsonReader reader = new JsonReader(new StringReader(body.substring(start)));
				reader.setLenient(true);
				targets.addAll(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("BROADCAST_TARGETS"));
			} catch (RuntimeException e) {
				log("Bad BROADCAST_TARGETS. " + e.getMessage());
			}
			pos = body.indexOf("\"BROADCAST_TARGETS\"", pos + 1);
		}
		return targets;
	}

	/**
	 * KEY:=VALUE lines; a value of "<<__START__" runs over the following lines up to "__END__>>".
	 */
	static Map<String, String> parse(String body) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		String key = null;
		List<String> block = null;
		for (String line : body.split("\n")) {
			if (block != null) {
				if ("__END__>>".equals(line)) {
					map.put(key, String.join("\n", block));
					block = null;
				} else {
					block.add(line);
				}
				continue;
			}
			int pos = line.indexOf(":=");
			if (pos < 0) {
				continue;
			}
			key = line.substring(0, pos);
			if ("<<__START__".equals(line.substring(pos + 2))) {
				block = new ArrayList<String>();
			} else {
				map.put(key, line.substring(pos + 2));
			}
		}
		return map;
	}

	private static boolean isPhone(String phone) {
		return phone.matches("\\d+");
	}

	private static String value(Map<String, String> map, String key) {
		return map.containsKey(key) ? map.get(key) : "";
	}

	private static String first(Map<String, String> map, String... keys) {
		for (String key : keys) {
			if (!value(map, key).isEmpty()) {
				return map.get(key);
			}
		}
		return "";
	}

	private static String string(JsonElement json, String key) {
		JsonElement value = json.isJsonObject() ? json.getAsJsonObject().get(key) : null;
		return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
	}

	/** Keys with no value are left out, so the client reads them as absent. */
	private static void line(StringBuilder sb, String key, String value) {
		if (value != null && !value.isEmpty()) {
			sb.append(key).append(":=").append(value).append("\n");
		}
	}

	static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void log(String text) {
		System.out.println("[RelayServer] " + text);
	}

	private static void close(java.io.Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			log("Failed To Close. " + e.getMessage());
		}
	}

	/**
	 * One connection: reads and writes the framed packets, and holds its login state.
	 */
	private static class Session {
		final DataInputStream in;
		final OutputStream out;
		boolean authed;
		boolean started;
		boolean ended;

		Session(Socket socket) throws IOException {
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		}

		/** An 8-digit byte count, then that many bytes: the code and the body. */
		String read() throws IOException {
			byte[] header = new byte[8];
			in.readFully(header);
			byte[] packet = new byte[Integer.parseInt(new String(header, StandardCharsets.US_ASCII).trim())];
			in.readFully(packet);
			return new String(packet, CHARSET);
		}

		void write(String packet) throws IOException {
			byte[] bytes = packet.getBytes(CHARSET);
			out.write(new DecimalFormat("00000000").format(bytes.length).getBytes(StandardCharsets.US_ASCII));
			out.write(bytes);
			out.flush();
			log("Send [" + packet.replace("\n", " ") + "]");
		}
	}
}
