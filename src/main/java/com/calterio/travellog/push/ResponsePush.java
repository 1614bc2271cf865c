/*
 * A plain Serializable holder filled through its setters, with one instance for each message.
 * error and command start as empty strings rather than null, so a message without a command
 * returns "" from getCommand.
 */
package com.calterio.travellog.push;

import java.io.Serializable;

/**
 * A pushed message or one entry of the feedback conversation. A command of the form
 * "url:<address>" offers to open the address.
 */
public class ResponsePush implements Serializable {
	/**
	 * Fixed, so instances serialized by one build can still be read after a recompile while the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private boolean ret;
	private String error = "";
	private boolean from_user;
	private String msgContent;
	/** Seconds since 1970. */
	private long timestamp;
	private String command = "";

	public void setRet(boolean ret) {
		this.ret = ret;
	}

	public void setError(String error) {
		this.error = error;
	}

	public boolean getFrom_user() {
		return from_user;
	}

	public void setFrom_user(boolean from_user) {
		this.from_user = from_user;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
