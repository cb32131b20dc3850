package com.tencent.android.tpush;

/**
 * Stand-in for Tencent XG push's result of a click on a notification (see XGPushManager for the
 * intent extras it is read from). Action type 0 means "clicked"; notification action type 1
 * means "opened an activity".
 */
public class XGPushClickedResult {

	private final String activityName;
	private final String title;
	private final String content;
	private final String customContent;
	private final long msgId;

	XGPushClickedResult(String activityName, String title, String content, String customContent, long msgId) {
		this.activityName = activityName;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
		this.msgId = msgId;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}

	public long getMsgId() {
		return msgId;
	}

	public long getActionType() {
		return 0;
	}

	public int getNotificationActionType() {
		return 1;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
				+ ", customContent=" + customContent + ", activityName=" + activityName + "]";
	}
}
