/*
 * Stand-in for the CRM server's push side (part of the CRM server stand-in, see CrmServerStandIn),
 * over a real MQTT broker, Debian's mosquitto, at the address of the settings crm.push.host and
 * crm.push.port (the app's). The app never subscribes: it connects with the token it binds
 * (baidupushbind) as its client id and keeps its session. So the bind makes that session's
 * subscription to the account's topic (connect with the token, session kept, subscribe,
 * disconnect), sign-out (loginout) drops the session, and publish sends a push to an account's
 * topic in the form PushMessageParser reads (PushMessageDALEx):
 *   {title, description, custom_content: {key1: "<code>,...", key2: <the account's user number>}}
 * where what follows the code in key1 is what the code's handler (push/handler) reads. tell posts
 * the tip message of a record posted for an account (StandInHomeApis.postMessage) and publishes
 * it; the areas' APIs call tell, or publish for what has its own unread (chat, team posts), where
 * such a record is posted. Nothing goes to the caller himself; with no broker there, nothing is
 * bound or published and the calls answer as ever.
 *
 * The server's web console, which no app screen calls, posts what the app does not (each answers
 * {}): a notice to the enterprise (console/notice, NoticeDALEx), a team post (console/crmteam,
 * CRMTeamDALEx), each with its id, and a reminder that falls due (console/remind: receiver,
 * entityid, parameters and content of the tip message 17).
 *
 * startBroker starts mosquitto on 127.0.0.1 at a port with a config that lets in the user name and
 * password the app is built with (CrmMqttConnManager), which the server uses too.
 */
package net.quarora.crm.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.Socket;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import net.quarora.crm.standin.CrmServerStandIn.Account;
import net.quarora.crm.standin.CrmServerStandIn.Api;
import net.quarora.crm.standin.CrmServerStandIn.Call;

public final class StandInPush {

	/** The store area of the bound tokens: {token, usernumber}. */
	static final String BINDS = "pushbind";
	private static final String USER = "YOUR_MQTT_USERNAME";
	private static final String PASSWORD = "YOUR_MQTT_PASSWORD";

	private StandInPush() {
	}

	static void register(CrmServerStandIn server) {

		// NoticeDALEx, told to every colleague (16, push 801)
		server.register("console/notice", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject notice = kept(call, "notice", "xwnoticeid", "xwsendername", "xwsendtime", "xwcreatetime");
				for (Account colleague : call.server.colleagues(call.enterprise())) {
					tell(call, colleague.usernumber, 801, 16, null, notice.get("xwnoticeid").getAsString(), "", notice.get("xwtitle").getAsString());
				}
				return new JsonObject();
			}
		});

		// CRMTeamDALEx, published to every colleague (1001)
		server.register("console/crmteam", new Api() {
			@Override
			public JsonElement answer(Call call) {
				JsonObject post = kept(call, "crmteam", "xwcrmteamid", "xwcreatorname", "xwsendertime", "xwcreatetime");
				for (Account colleague : call.server.colleagues(call.enterprise())) {
					publish(call, colleague.usernumber, post.get("xwtitle").getAsString(), 1001, "", post.get("xwcrmteamid").getAsString());
				}
				return new JsonObject();
			}
		});

		// the tip message 17 (push 1717): see StandInHomeApis for its entityid and parameters
		server.register("console/remind", new Api() {
			@Override
			public JsonElement answer(Call call) {
				tell(call, call.arg("receiver"), 1717, 17, null, call.arg("entityid"), call.arg("parameters"), call.arg("content"));
				return new JsonObject();
			}
		});
	}

	/** The posted record, by the caller (his name in nameField, now in the time fields), kept in the area. */
	private static JsonObject kept(Call call, String area, String idField, String nameField, String... times) {
		JsonObject record = call.args.deepCopy();
		record.addProperty(nameField, call.account().username);
		for (String time : times) {
			record.addProperty(time, StandInCustomerApis.now());
		}
		call.store().put(call.enterprise(), area, idField, record);
		return record;
	}

	/**
	 * Posts the tip message of a record posted for the receiver (a user number; see StandInHomeApis
	 * for the ids of each type, a null recordid a new one) and publishes it
	 * with the code: key1 "<code>,<recordid>,<entityid>,<x>,<parameters>", x the message type for
	 * the workflow's handler (11xx), else the sender for the reports' handlers.
	 */
	static void tell(Call call, String receiver, int code, int messagetype, String recordid, String entityid, String parameters, String content) {
		if (receiver.equals(call.account().usernumber)) {
			return;
		}
		JsonObject message = StandInHomeApis.postMessage(call, receiver, messagetype, recordid, entityid, parameters, content);
		publish(call, receiver, content, code, message.get("recordid").getAsString(), entityid,
				code >= 1100 ? String.valueOf(messagetype) : call.account().usernumber, parameters);
	}

	/** tell to the owner (in ownerField) and the members of a customer or an opportunity, once each. */
	static void tellPeople(Call call, JsonObject record, String ownerField, int code, int messagetype, String recordid, String entityid,
			String content) {
		Set<String> people = new LinkedHashSet<String>();
		people.add(record.get(ownerField).getAsString());
		for (JsonElement member : record.has("members") ? record.getAsJsonArray("members") : new JsonArray()) {
			people.add(member.getAsString());
		}
		for (String account : people) {
			tell(call, account, code, messagetype, recordid, entityid, "", content);
		}
	}

	/** Publishes the push of the code, with the title shown, to the receiver's topic; key1 is the code and the parts. */
	static void publish(Call call, String receiver, String title, int code, String... parts) {
		if (receiver.equals(call.account().usernumber)) {
			return;
		}
		JsonObject content = new JsonObject();
		content.addProperty("key1", code + "," + String.join(",", parts));
		content.addProperty("key2", receiver);
		if (code == 101 || code / 100 == 9) {
			// the chat handlers read the message's key, group and type (and who left) by name
			content.addProperty("code", String.valueOf(code));
			content.addProperty("msgid", parts[0]);
			content.addProperty("groupid", parts[1]);
			content.addProperty("msgType", parts[2]);
			content.addProperty("eAccount", receiver);
		}
		JsonObject push = new JsonObject();
		push.addProperty("title", title);
		push.addProperty("description", title);
		push.add("custom_content", content);
		try {
			MqttClient client = connect("standin-" + System.nanoTime(), true);
			client.publish(topic(call.enterprise(), receiver), push.toString().getBytes("UTF-8"), 1, false);
			close(client);
		} catch (Exception e) {
			System.out.println("push stand-in: nothing published (" + e + ")");
		}
	}

	/** baidupushbind: the session of the token (the app's client id) subscribes to the caller's topic, once. */
	static void bind(Call call) {
		String token = call.arg("token");
		JsonObject bound = call.store().get(call.enterprise(), BINDS, token);
		if (token.length() == 0 || bound != null && bound.get("usernumber").getAsString().equals(call.account().usernumber)) {
			return;
		}
		try {
			MqttClient client = connect(token, false);
			if (bound != null) {
				client.unsubscribe(topic(call.enterprise(), bound.get("usernumber").getAsString()));
			}
			client.subscribe(topic(call.enterprise(), call.account().usernumber), 1);
			close(client);
			bound = new JsonObject();
			bound.addProperty("token", token);
			bound.addProperty("usernumber", call.account().usernumber);
			call.store().put(call.enterprise(), BINDS, "token", bound);
		} catch (MqttException e) {
			System.out.println("push stand-in: token not bound (" + e + ")");
		}
	}

	/** loginout: the session of the device (deviceid, its token) ends with its subscription. */
	static void unbind(Call call) {
		if (call.store().remove(call.enterprise(), BINDS, call.arg("deviceid"))) {
			try {
				close(connect(call.arg("deviceid"), true));
			} catch (MqttException e) {
				System.out.println("push stand-in: session not dropped (" + e + ")");
			}
		}
	}

	private static String topic(String enterprise, String usernumber) {
		return "crm/" + enterprise + "/" + usernumber;
	}

	private static MqttClient connect(String clientId, boolean cleanSession) throws MqttException {
		String broker = "tcp://" + System.getProperty("crm.push.host", "127.0.0.1") + ":" + System.getProperty("crm.push.port", "1883");
		MqttClient client = new MqttClient(broker, clientId, new MemoryPersistence());
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(cleanSession);
		options.setUserName(USER);
		options.setPassword(PASSWORD.toCharArray());
		options.setConnectionTimeout(5);
		client.connect(options);
		return client;
	}

	private static void close(MqttClient client) throws MqttException {
		client.disconnect();
		client.close();
	}

	/**
	 * Starts mosquitto on 127.0.0.1:port, its config, password file, log and kept sessions
	 * (mosquitto-<port>.db, written when it stops, read when it starts again) in the folder;
	 * answers its process once it listens, else fails.
	 */
	public static Process startBroker(int port, File folder) throws IOException, InterruptedException {
		folder.mkdirs();
		File passwords = new File(folder, "mosquitto-" + port + ".passwd").getAbsoluteFile();
		if (new ProcessBuilder("mosquitto_passwd", "-b", "-c", passwords.getPath(), USER, PASSWORD).inheritIO().start().waitFor() != 0) {
			throw new IllegalStateException("mosquitto_passwd failed");
		}
		File config = new File(folder, "mosquitto-" + port + ".conf");
		Writer out = new FileWriter(config);
		try {
			out.write("listener " + port + " 127.0.0.1\nallow_anonymous false\npassword_file " + passwords + "\npersistence true\n"
					+ "persistence_location " + folder.getAbsolutePath() + "/\npersistence_file mosquitto-" + port + ".db\n"
					+ "user " + System.getProperty("user.name") + "\n");
		} finally {
			out.close();
		}
		Process broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", config.getPath()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(folder, "mosquitto-" + port + ".log"))).start();
		for (int i = 0; i < 100 && broker.isAlive(); i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return broker;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		broker.destroy();
		throw new IllegalStateException("mosquitto did not start on port " + port + " (see its log in " + folder + ")");
	}
}
