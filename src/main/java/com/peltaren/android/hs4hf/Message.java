/*
 * Holds one text message with its class, type, id and a style name, which is plain_black when the
 * three-argument constructor is used.
 */
package com.peltaren.android.hs4hf;

public class Message {
	private String color;
	private String message;
	private int msgClass;
	private int msgType;
	private int msgId;

	public Message(String message, int msgClass, int msgType) {
		this.msgClass = msgClass;
		this.msgType = msgType;
		this.message = message;
		this.color = HSConstant.TEXT_STYLE_PLAIN_BLACK;
	}

	public Message(String message, int msgClass, int msgType, String color) {
		this.msgClass = msgClass;
		this.msgType = msgType;
		this.message = message;
		this.color = color;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMsgClass(int msgClass) {
		this.msgClass = msgClass;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	/**
	 * msgId is set only here and otherwise stays 0.
	 */
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	
	public void setColor(String color) {
		this.color = color;
	}

	public String getMessage() {
		return this.message;
	}

	public String getColor() {
		return this.color;
	}
	
	/**
	 * The index argument is never read; this getter and the two below return the single stored
	 * value.
	 */
	public int getMsgClass(int index) {
		return msgClass;
	}

	public int getMsgType(int index) {
		return msgType;
	}

	public int getMsgId(int index) {
		return msgId;
	}

}
