/*
 * Response type for the status query that parses its JSON with a new OrderInfoParser, producing an
 * OrderInfo.
 */
package com.prilalix.qdpayplugin.net.query;

import com.prilalix.net.request.BaseRequest;
import com.prilalix.net.request.ParsedResponse;
import com.prilalix.net.request.ResponseParser;

/* 
消费状态查询任务，使用OrderInfoParser解析结果
*/

public class StatusQueryTask  extends ParsedResponse {

	public StatusQueryTask(BaseRequest req) {
		super(req);
	}

	@Override
	public ResponseParser createParser() {
		return new OrderInfoParser ();
	}

}
