/*
 * The constructor sends a WS-Security username and password together with a SAML authentication
 * query to the gateway path supplied by ConfigUtil. It keeps the AssertionArtifact from the reply.
 * Every later sendRequest posts its envelope to that same gateway address, with the artifact
 * attached as the SAMLart query parameter. The user, organization, URL and artifact are only
 * assigned in the constructor. The debug flag only decides whether envelopes and replies are
 * echoed to standard output.
 */
package com.melvirel.webservice;

import com.melvirel.config.ConfigUtil;
import com.melvirel.webservice.util.HttpUtil;

import java.net.URLEncoder;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

/**
 * Melvirel 网关的连接：构造时登录并保存 SAML artifact，之后的请求都带上它。
 */
public class WsClient {

	/**
	 * &&&USER&&& appears twice, in Username and in NameIdentifier; String.replace fills both
	 * occurrences.
	 */
	private static final String soap_login = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<SOAP:Header><wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
			+ "<wsse:UsernameToken><wsse:Username>&&&USER&&&</wsse:Username><wsse:Password>&&&PASSWORD&&&</wsse:Password></wsse:UsernameToken>"
			+ "</wsse:Security></SOAP:Header>"
			+ "<SOAP:Body><samlp:Request xmlns:samlp=\"urn:oasis:names:tc:SAML:1.0:protocol\" MajorVersion=\"1\" MinorVersion=\"1\">"
			+ "<samlp:AuthenticationQuery><saml:Subject xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\">"
			+ "<saml:NameIdentifier>&&&USER&&&</saml:NameIdentifier>"
			+ "</saml:Subject></samlp:AuthenticationQuery></samlp:Request></SOAP:Body></SOAP:Envelope>";

	private String user;
	private String organization;
	private String melvirelUrl;
	private String samlArtifact;
	private boolean debug = false;

	/**
	 * 登录：登录失败时抛出异常
	 */
	public WsClient(String user, String organization, String password, String melvirelUrl) throws Exception {
		this.user = user;
		this.organization = organization;
		this.melvirelUrl = melvirelUrl;
		// The user and password are escaped before insertion, so characters such as & or < in them
		// still give well-formed XML.
		String req = soap_login.replace("&&&USER&&&", escapeXml(user)).replace("&&&PASSWORD&&&", escapeXml(password));
		Document d = DocumentHelper.parseText(HttpUtil.sendRequest(req, melvirelUrl + ConfigUtil.getMelvirelGateWay()));
		// The artifact is found by local name anywhere in the reply, regardless of namespace
		// prefix.
		Node artifact = d.selectSingleNode(".//*[local-name()='AssertionArtifact']");
		// A missing or empty artifact counts as a failed login. The message names the user, and
		// the facade test checks for it.
		if (artifact == null || artifact.getText().equals("")) {
			throw new Exception("Login failed for user " + user);
		}
		samlArtifact = artifact.getText();
	}

	/**
	 * 发送请求到网关，返回应答
	 */
	public String sendRequest(String envelope) throws Exception {
		// The artifact is URL-encoded so characters that are reserved in a query string reach the
		// gateway unchanged.
		String url = melvirelUrl + ConfigUtil.getMelvirelGateWay() + "?SAMLart=" + URLEncoder.encode(samlArtifact, "UTF-8");
		if (debug) {
			System.out.println("Request: " + envelope);
		}
		String response = HttpUtil.sendRequest(envelope, url);
		if (debug) {
			System.out.println("Response: " + response);
		}
		return response;
	}

	public void enableDebug() {
		debug = true;
	}

	public void disableDebug() {
		debug = false;
	}

	public String getUser() {
		return user;
	}

	public String getOrganization() {
		return organization;
	}

	public String getMelvirelUrl() {
		return melvirelUrl;
	}

	public String getSamlArtifact() {
		return samlArtifact;
	}

	/**
	 * & is replaced first; otherwise the entities added by the later replacements would be escaped
	 * again, so "<" would become "&amp;lt;" instead of "&lt;". A null value throws
	 * NullPointerException.
	 */
	private static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
