/*
 * Keeps one socket connection to the remote comm server on a given port and exchanges text
 * messages over it. sendAndRead connects lazily, writes the data followed by an ETX character
 * (code 3) and reads a reply line. connect counts consecutive failures and, when reconnect is set,
 * asks the PLC to restart its history reading after more than three.
 */
package org.renvimex.background;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.renvimex.app.MyApplication;

public class ServerConnection {

	private Socket socket;
	PrintWriter writer;
	BufferedReader reader;
	private int port = 11010;
	public boolean connected = false;
	/**
	 * Set to true for the length of a sendAndRead call; send returns null without sending while it
	 * is true.
	 */
	Boolean busy = false;
	public Boolean reconnect = false;

	private int failCount = 0;

	PLC plc;

	public ServerConnection(int port, PLC plc, Boolean reconnect) {
		this.port = port;
		this.plc = plc;
		this.reconnect = reconnect;
	}

	public Boolean connect() {
		try {
			String host = MyApplication.settings.getRemoteCommServer();
			socket = new Socket(host, this.port);
			// A read that waits longer than five seconds throws SocketTimeoutException, an
			// IOException, so sendAndRead returns null.
			socket.setSoTimeout(5000);
			try { // failures to set these socket options are ignored
				socket.setKeepAlive(true);
				socket.setReuseAddress(true);
			} catch (Exception ex) {
			}
			writer = new PrintWriter(socket.getOutputStream());
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		} catch (UnknownHostException e) {
			connected = false;
			failCount++;
			// The fourth consecutive failure resets the count and triggers the restart.
			if (failCount > 3 && reconnect) {
				failCount = 0;
				plc.restartHistoread();
			}
			return false;
		} catch (IOException e) {
			connected = false;
			failCount++;
			if (failCount > 3 && reconnect) {
				failCount = 0;
				plc.restartHistoread();
			}
			return false;
		}
		connected = true;
		failCount = 0;
		return true;
	}

	public synchronized String send(String data) {
		if (!busy)
			return this.sendAndRead(data, true);
		else
			return null;
	}

	public synchronized String sendAndRead(String data, boolean readResponse) {
		busy = true;
		String serverMessage = null;
		if (!connected) connect();
		if (!connected) {
			busy = false;
			return null;
		}
		try {
			writer.print(data);
			writer.print((char) 3); //add etx
			writer.flush();
			if (readResponse) {
				serverMessage = reader.readLine();
				// A second line is appended only if more input is already buffered, and the
				// newline between the two lines is lost.
				if (reader.ready()) {
					serverMessage += reader.readLine();
				}
				// A null from readLine means the server ended the stream, so the connection is
				// marked down and the next call reconnects.
				if (serverMessage == null) {
					connected = false;
					close();
				}
			}
			if (serverMessage != null && serverMessage.contains("\n")
					&& serverMessage.length() > 10
					&& serverMessage.charAt(10) <= serverMessage.length()) {
				// cut the message at the position given by the value of its eleventh character
				serverMessage = serverMessage.substring(0, serverMessage.charAt(10));
			}
		} catch (IOException ex) {
			// The connection is marked down, so the next sendAndRead opens a new socket.
			connected = false;
			busy = false;
			return null;
		}
		busy = false;
		return serverMessage;
	}

	public void close() {
		try {
			writer.close();
			reader.close();
			socket.close();
		} catch (Exception ex) {
		}
	}
}
