/*
 * Mutable record of one server entry that the server list fills through setters. In login the same
 * IP serves both the account session and the radio gateway; only the ports differ.
 */
package com.peltaren.android.hs4hf;

/**
 * A server of the service as the server list describes it, with the ports of its radio gateway
 * and its account session.
 */
public class Server {

	private int serverId;
	private String name;
	private String description;
	private String hostname;
	/**
	 * The one address used for both connections in login.
	 */
	private String ip;
	/**
	 * Port of the radio gateway, which login opens with TCPConnection.
	 */
	private int serverPort;
	/**
	 * Port of the account session, which login opens with SSL.
	 */
	private int sslPort;
	private boolean active;

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	public String getIP() {
		return ip;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setSSLPort(int sslPort) {
		this.sslPort = sslPort;
	}

	public int getSSLPort() {
		return sslPort;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
