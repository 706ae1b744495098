/*
 * Immutable chat message. All five fields are strings set in the constructor and exposed only
 * through getters, so the time and the sender flag stay as text and are never parsed.
 */
package com.pelvinix.um.data.model;

/**
 * 聊天消息实体类
 */
public class ChatMessage {

	public ChatMessage(String flag, String user_name, String content, String createtime, String img) {
		this.flag = flag;
		this.user_name = user_name;
		this.content = content;
		this.createtime = createtime;
		this.img = img;
	}

	// 发送方标志，"2" 为自己
	private String flag;
	// 发送人
	private String user_name;
	// 内容
	private String content;
	// 发送时间
	private String createtime;
	// 图片
	private String img;

	public String getFlag() {
		return flag;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getImg() {
		return img;
	}
}
