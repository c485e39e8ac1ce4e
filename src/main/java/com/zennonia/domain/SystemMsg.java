/*
 * Gives read access to the message list held by the Newsmsg parent.
 */
package com.zennonia.domain;

import java.util.List;

/*
 * 系统消息列表(Gson),字段见Newsmsg
 */
public class SystemMsg extends Newsmsg {

	public List<Message> getMessage() {
		return message;
	}
}
