package net.quarora.crm.data.service;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.entity.tipmessage.FetchLatestMessageEntity;
import net.quarora.crm.data.entity.tipmessage.MessageDetailEntity;
import net.quarora.crm.data.entity.tipmessage.MessageEntityInfoEntity;
import net.quarora.crm.data.entity.tipmessage.UpdateMessageStatusEntity;

/**
 * Requests of the tip messages (the message tab). Each method creates a fresh entity and returns
 * its request result unchanged.
 */
public class TipMessageService {

	/** 状态类型：已接收 */
	private static final int STATUS_RECEIVED = 0;
	/** 状态类型：已读 */
	private static final int STATUS_READ = 1;

	/**
	 * @param recordids one message record id, or several separated by commas
	 */
	public String messageDetail(String recordids) {
		MessageDetailEntity entity = new MessageDetailEntity();
		return entity.request(recordids);
	}

	/**
	 * 消息所指的业务数据
	 */
	public String entityInfo(String entityid, int type) {
		MessageEntityInfoEntity entity = new MessageEntityInfoEntity();
		return entity.request(entityid, type);
	}

	/**
	 * 拉取这些归类的最新消息
	 */
	public String fetchLatestMessage(int[] messageBelongs) {
		FetchLatestMessageEntity entity = new FetchLatestMessageEntity();
		return entity.request(messageBelongs);
	}

	/**
	 * 拉取所有归类的最新消息
	 */
	public String fetchLatestMessage() {
		// Passes null rather than an empty array, so the entity gets no category list at all.
		return fetchLatestMessage(null);
	}

	//处理消息状态：已接收
	public String updateGetStatus(String recordid) {
		// Wraps the one id in a list so both forms share a single request path. A null id becomes
		// a one-element list holding null.
		List<String> ids = new ArrayList<String>();
		ids.add(recordid);
		return updateGetStatus(ids);
	}

	//批量处理消息状态：已接收
	public String updateGetStatus(List<String> recordids) {
		UpdateMessageStatusEntity entity = new UpdateMessageStatusEntity();
		// Received is status 0 and read is status 1; one entity serves both, so these constants
		// must match the values it sends.
		return entity.request(STATUS_RECEIVED, recordids);
	}

	//批量处理消息状态：已读
	public String updateReadStatus(List<String> recordids) {
		UpdateMessageStatusEntity entity = new UpdateMessageStatusEntity();
		return entity.request(STATUS_READ, recordids);
	}
}
