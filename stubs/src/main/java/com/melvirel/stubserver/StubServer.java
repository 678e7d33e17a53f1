/*
 * Stand-in for the Melvirel BPM server, which cannot be had here: its SOAP gateway on the JDK's
 * HTTP server, with the users of users.txt and the state of StubWorkflow.
 */
package com.melvirel.stubserver;

import com.melvirel.config.ConfigUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Start: StubServer &lt;port&gt; (0 picks a free port). Requests are POSTed to the gateway path;
 * the login answers an artifact, and every other request names it in SAMLart.
 */
public class StubServer implements HttpHandler {

	private static final String ENVELOPE = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body>%s</SOAP:Body></SOAP:Envelope>";

	private final HttpServer http;
	/** account, password, organization, role */
	final List<String[]> users = new ArrayList<String[]>();
	private final Map<String, String> artifacts = new HashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final StubWorkflow workflow;

	private StubServer(int port) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(StubServer.class.getResourceAsStream("users.txt"), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().equals("") && !line.startsWith("#")) {
				users.add(line.trim().split("\\s*,\\s*"));
			}
		}
		in.close();
		workflow = new StubWorkflow(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(ConfigUtil.getMelvirelGateWay(), this);
		http.start();
	}

	public static StubServer start(int port) throws Exception {
		return new StubServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		workflow.close();
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Melvirel stand-in server on http://localhost:" + server.getPort() + ConfigUtil.getMelvirelGateWay());
		Thread.currentThread().join();
	}

	public void handle(HttpExchange exchange) throws IOException {
		int status = HttpURLConnection.HTTP_OK;
		String answer;
		try {
			Element body = (Element) DocumentHelper.parseText(read(exchange.getRequestBody())).selectSingleNode("//*[local-name()='Body']/*");
			String caller = artifacts.get(artifact(exchange.getRequestURI().getRawQuery()));
			if (body.getName().equals("Request")) {
				answer = String.format(ENVELOPE, login(body.getDocument()));
			} else if (caller == null) {
				status = HttpURLConnection.HTTP_UNAUTHORIZED;
				answer = "";
			} else {
				String name = body.getName();
				answer = String.format(ENVELOPE, "<" + name + "Response xmlns=\"" + body.getNamespaceURI() + "\">"
						+ workflow.answer(name, body, user(caller)) + "</" + name + "Response>");
			}
		} catch (Exception e) {
			status = HttpURLConnection.HTTP_INTERNAL_ERROR;
			String message = e.getMessage() == null ? e.toString() : e.getMessage();
			answer = String.format(ENVELOPE, "<SOAP:Fault><faultcode>SOAP:Server</faultcode><faultstring>" + esc(message) + "</faultstring></SOAP:Fault>");
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Checks the UsernameToken against the directory; a wrong one gets a SAML answer without an
	 * artifact.
	 */
	private String login(Document request) {
		String account = request.valueOf("//*[local-name()='Username']");
		String[] user = user(account);
		String status = "samlp:Requester";
		String artifact = "";
		if (user != null && user[1].equals(request.valueOf("//*[local-name()='Password']"))) {
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			String id = Base64.getEncoder().encodeToString(bytes);
			artifacts.put(id, account);
			status = "samlp:Success";
			artifact = "<samlp:AssertionArtifact>" + esc(id) + "</samlp:AssertionArtifact>";
		}
		return "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:1.0:protocol\" MajorVersion=\"1\" MinorVersion=\"1\">"
				+ "<samlp:Status><samlp:StatusCode Value=\"" + status + "\"/></samlp:Status>" + artifact + "</samlp:Response>";
	}

	private static String artifact(String query) throws IOException {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("SAMLart=")) {
					return URLDecoder.decode(pair.substring(8), "UTF-8");
				}
			}
		}
		return "";
	}

	String[] user(String account) {
		for (String[] user : users) {
			if (user[0].equals(account)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * The stand-in's user DN form.
	 */
	static String dn(String[] user) {
		return "cn=" + user[0] + ",o=" + user[2];
	}

	String accountOfDn(String dn) throws Exception {
		for (String[] user : users) {
			if (dn(user).equals(dn)) {
				return user[0];
			}
		}
		throw new Exception("Unknown user: " + dn);
	}

	/**
	 * Escapes text for an answer.
	 */
	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Markup of the answers that the library unescapes as a whole before it parses them (the
	 * process message and the notifications): numeric references keep the escaped text intact.
	 */
	static String safe(String xml) {
		return xml.replace("&lt;", "&#60;").replace("&gt;", "&#62;").replace("&quot;", "&#34;");
	}

	/**
	 * The text of the first element under e with this local name, "" when there is none.
	 */
	static String text(Element e, String name) {
		Node n = e.selectSingleNode(".//*[local-name()='" + name + "']");
		return n == null ? "" : n.getText();
	}

	/**
	 * Each child element's local name and text, in order.
	 */
	static Map<String, String> fields(Element e) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (e != null) {
			for (Element child : e.elements()) {
				m.put(child.getName(), child.getText());
			}
		}
		return m;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
