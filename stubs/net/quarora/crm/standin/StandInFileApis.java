/*
 * Stand-in for the CRM server's file APIs (part of the CRM server stand-in, see CrmServerStandIn),
 * which every area that sends a photo, voice clip or document calls: filequery (what the server
 * has of a file), fileupload (one chunk of it, raw bytes with the headers fileid, chunk and range)
 * and filedownload (GET ?fileid=<id>, honouring a Range request). A file's record (FileDALEx's
 * shape) is kept in the store area "file"; its bytes in the stand-in's files, where seeded files
 * also live.
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;
import net.quarora.crm.standin.CrmServerStandIn.Refusal;

final class StandInFileApis {

	/** The chunk size the app uploads in (FileService). */
	static final int CHUNK = 30720;
	private static final Pattern RANGE = Pattern.compile("(\\d+)-(\\d*)");
	private static final Pattern BYTES = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private StandInFileApis() {
	}

	static void register(final CrmServerStandIn server) {

		// FileDALEx: {fileobj: {fileid, md5, length, filename, contenttype, chunksize}}; answers the
		// chunks received so far, and the file's address once all of it is in
		server.register("filequery", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject asked = call.args.has("fileobj") ? call.args.getAsJsonObject("fileobj") : new JsonObject();
				String fileid = asked.has("fileid") ? asked.get("fileid").getAsString() : "";
				if (fileid.length() == 0 || !asked.has("length")) {
					throw new Refusal("-1", "文件信息不完整");
				}
				JsonObject file = call.store().get(call.enterprise(), "file", fileid);
				if (file == null) {
					long length = asked.get("length").getAsLong();
					file = asked.deepCopy();
					file.addProperty("chunksize", CHUNK);
					file.addProperty("chunktotal", Math.max(1, (length + CHUNK - 1) / CHUNK));
					file.add("uploadchunks", new JsonArray());
					file.addProperty("url", "");
					call.store().put(call.enterprise(), "file", "fileid", file);
				}
				return file;
			}
		});

		// FileDALEx: one chunk (headers fileid, chunk, range: 1-based, both ends in)
		server.register("fileupload", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal {
				JsonObject file = call.store().get(call.enterprise(), "file", call.header("fileid"));
				Matcher range = RANGE.matcher(call.header("range"));
				if (file == null) {
					throw new Refusal("-1", "文件不存在，请先查询");
				}
				if (!range.matches() || Long.parseLong(range.group(2)) - Long.parseLong(range.group(1)) + 1 != call.body.length) {
					throw new Refusal("-1", "分块范围不符");
				}
				String fileid = file.get("fileid").getAsString();
				int length = file.get("length").getAsInt();
				int from = Integer.parseInt(range.group(1)) - 1;
				synchronized (server.files) {
					byte[] bytes = server.files.get(fileid);
					if (bytes == null || bytes.length != length) {
						bytes = new byte[length];
					}
					System.arraycopy(call.body, 0, bytes, from, Math.min(call.body.length, length - from));
					server.files.put(fileid, bytes);
				}
				JsonArray chunks = file.getAsJsonArray("uploadchunks");
				if (!chunks.contains(new com.google.gson.JsonPrimitive(call.header("chunk")))) {
					chunks.add(call.header("chunk"));
				}
				if (chunks.size() >= file.get("chunktotal").getAsInt()) {
					file.addProperty("url", CrmServerStandIn.getBaseUrl() + "filedownload?fileid=" + fileid);
				}
				call.store().put(call.enterprise(), "file", "fileid", file);
				return file;
			}
		});

		// the file's bytes, all of them or the part a Range header asks for (HTTP 206)
		server.register("filedownload", new Api() {
			@Override
			public JsonElement answer(Call call) throws Refusal, IOException {
				byte[] bytes = server.files.get(call.arg("fileid"));
				if (bytes == null) {
					throw new Refusal(404, "404", "没有这个文件");
				}
				JsonObject file = call.store().get(call.enterprise(), "file", call.arg("fileid"));
				String type = file != null && file.has("contenttype") ? file.get("contenttype").getAsString() : "application/octet-stream";
				Matcher range = BYTES.matcher(call.header("Range"));
				if (!range.matches()) {
					call.sendRaw(200, type, bytes);
					return null;
				}
				int from = Integer.parseInt(range.group(1));
				int to = range.group(2).length() == 0 ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(range.group(2)));
				if (from > to) {
					call.exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
					call.sendRaw(416, type, new byte[0]);
					return null;
				}
				call.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
				call.sendRaw(206, type, Arrays.copyOfRange(bytes, from, to + 1));
				return null;
			}
		});
	}
}
