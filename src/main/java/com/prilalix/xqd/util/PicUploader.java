/*
 * Builds a multipart/form-data body by hand over HttpURLConnection: one text part per record
 * field, the JPEG streamed from disk, then the closing boundary, and returns the reply body. Any
 * failure, from building the URL to reading the reply, ends in the catch, which logs and returns
 * "".
 */
package com.prilalix.xqd.util;

import com.prilalix.util.DebugLog;
import com.prilalix.xqd.picstore.PicRecord;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a queued payment photo with its record, as multipart/form-data POST to upload_face.php
 * beside the middleware address (DebugLog.serverUrl). Text parts carry the record's fields under
 * their picstore column names, part "pic" the image file.
 */
public class PicUploader {

	/**
	 * The string must not occur inside any part; the header and every separator use this same
	 * value.
	 */
	private static final String BOUNDARY = "----qdpicupload7e1a";

	/**
	 * Returns the server's reply, JSON {"result":"success"|"error","errorcode":...}; "" when the
	 * upload fails.
	 */
	public static String uploadFace(PicRecord record) {
		HttpURLConnection connection = null;
		try {
			// Resolved relative to serverUrl, so upload_face.php replaces its last path segment: a
			// base of /x/y gives /x/upload_face.php.
			URL url = new URL(new URL(DebugLog.serverUrl), "upload_face.php");
			connection = (HttpURLConnection) url.openConnection();
			// Connecting and reading may each take up to 60 seconds, so a call can block about two
			// minutes; keep it off the UI thread.
			connection.setConnectTimeout(60 * 1000);
			connection.setReadTimeout(60 * 1000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			String[][] fields = { { "picordernum", record.getPicOrderNum() },
					{ "picmerchantno", record.getPicMerchantNo() },
					{ "picpaymoney", record.getPicPayMoney() },
					{ "picsimilarity", record.getPicSimilarity() },
					{ "picappversion", record.getPicAppVersion() },
					{ "picdevicetype", record.getPicDeviceType() },
					{ "picsystemname", record.getPicSystemName() },
					{ "picsystemversion", record.getPicSystemVersion() },
					{ "pictype", record.getPicType() },
					{ "picresoure", record.getPicResource() },
					{ "piclocation", record.getPicLocation() },
					{ "picticket", record.getPicTicket() },
					{ "picremark1", record.getPicRemark1() },
					{ "picremark2", record.getPicRemark2() } };
			for (String[] field : fields) {
				// Each part is the boundary line, its header, a blank line, the value and CRLF; a
				// null value is sent as an empty string.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field[0]
						+ "\"\r\n\r\n" + (field[1] == null ? "" : field[1]) + "\r\n").getBytes("UTF-8"));
			}
			// A missing file throws FileNotFoundException here, so the call returns "" after the
			// text parts were written.
			File pic = new File(record.getPicUrl());
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
					+ pic.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(pic);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The leading CRLF ends the file's bytes, and the trailing "--" marks the end of the
			// whole body.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Status 400 or above is read from the error stream, so the server's error JSON is
			// still returned; the null check covers a missing error body.
			InputStream reply = connection.getResponseCode() >= 400 ? connection.getErrorStream()
					: connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while (reply != null && (len = reply.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			DebugLog.log("upload failed: " + e);
			return "";
		} finally {
			// Runs on success and on failure, so the connection is released either way.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
