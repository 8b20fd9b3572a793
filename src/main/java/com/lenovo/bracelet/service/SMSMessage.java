/*
 * Holds an integer id, a who string and message content, all set by the constructor, with a
 * toString.
 */
package com.lenovo.bracelet.service;

class SMSMessage {
	@Override
	public String toString() {
		return "SMSMessage [id=" + id + ", who=" + who + ", content="
				+ content + "]";
	}

	public int id;
	public String who;
	public String content;
	
	public SMSMessage(int id, String who, String retContent) {
		this.id = id;
		this.who = who;
		this.content = retContent;
	}
}
