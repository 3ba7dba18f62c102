/*
 * Serializable bundle of the server address, port, account code, user name, password and session
 * key, each a String. The port is text, so whoever builds a connection must convert it; nothing
 * here checks that it is numeric.
 */
package com.braritra.model;

import java.io.Serializable;

/**
 * 访问服务器所需的参数（地址、端口、帐套、用户、密码、会话）
 */
public class RemoteParam implements Serializable {

	private String serverIp;
	private String serverPort;
	private String accountCode;
	private String userName;
	private String password;
	/**
	 * Null until setSessionKey is called; no method here obtains or refreshes it.
	 */
	private String sessionKey;

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

}
