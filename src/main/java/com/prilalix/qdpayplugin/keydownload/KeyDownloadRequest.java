/*
 * Builds a key-download request. The constructor packs the app sign, device number, track data and
 * driver type into JSON under the single "req" parameter. createResponse returns a KeyDownloadTask
 * that parses the reply. Public key, private key, actual device number and result keys are sent as
 * "?" placeholders.
 */
package com.prilalix.qdpayplugin.keydownload;

import android.content.Context;

import com.prilalix.net.Response;
import com.prilalix.net.request.BaseRequest;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyDownloadRequest extends BaseRequest {
	KeyDownloadTask task;

	public KeyDownloadRequest(Context mContext, ResultListener resultLis,
			String appsign, String devno, String cdata, String drvType, String strAddPara
	) {
		super(mContext, resultLis);

		String json = buildDownloadKeyJson(appsign, devno, cdata, drvType, strAddPara);
		// 请求中含磁道信息，不写入日志
		PayPluginHelper.logDebug("downloadkey:");
		addParam("req", json);
	}

	@Override
	public Response createResponse() {
		// Each call creates a new task bound to this request and replaces the stored one.
		task = new KeyDownloadTask(this);
		return task;
	}

	public String buildDownloadKeyJson(String appsign, String devno,
			String cdata, String drvType, String strAddPara) {
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("schema", "中间件");
			jsonObject.put("type", "密钥下载");

			// As in the consume request, a null argument removes its key instead of sending null.
			jsonObject.put("@appsign", appsign);
			jsonObject.put("@驱动类型", drvType);
			jsonObject.put("@磁道信息", cdata);
			jsonObject.put("@设备编号", devno);

			// 输出参数占位
			jsonObject.put("@公钥", "?");
			// The reply is read back under these names without "@"; "设备编号_真实" becomes
			// KeyDownloadResponse's device number.
			jsonObject.put("@私钥", "?");
			jsonObject.put("@设备编号_真实", "?");
			jsonObject.put("@结果", "?");
			jsonObject.put("@结果描述", "?");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}


		return jsonObject.toString();
	}
}
