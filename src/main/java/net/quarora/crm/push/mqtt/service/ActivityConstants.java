package net.quarora.crm.push.mqtt.service;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Shared keys and defaults for MQTT connection settings. Values are read back by name, so changing
 * a key breaks anything stored or sent under the old one.
 */
public class ActivityConstants {

    // Debugging
    public static final String TAG = "MQTT Android";

    // Identifiers for Activities
    public static final int connect = 0;
    public static final int advancedConnect = 1;
    public static final int lastWill = 2;
    public static final int showHistory = 3;

    // Connection Constants
    public static final int defaultPort = 1883;
    /**
     * Pairs with defaultPort 1883, the standard unencrypted MQTT port.
     */
    public static final boolean defaultSsl = false;
    public static final int defaultQos = 0;
    public static final boolean defaultRetained = false;
    public static final int defaultKeepAlive = 10;
    /**
     * Null means no last-will message.
     */
    public static final MqttMessage defaultLastWill = null;
    public static final int defaultTimeOut = 1000;
    
    public static final String space = " ";
    /**
     * A distinct instance: compare with equals, since == against a "" literal is false.
     */
    public static final String empty = new String();
    
    // Identifier for Intents
    public static final String server = "server";
    public static final String port = "port";
    public static final String topic = "topic";
    public static final String qos = "qos";
    public static final String retained = "retained";
    public static final String clientId = "clientId";
    public static final String ssl = "ssl";
    public static final String username = "username";
    public static final String password = "password";
    public static final String keepalive = "keepalive";
    public static final String message = "message";
    public static final String timeout = "timeout";
    public static final String cleanSession = "cleanSession";

    // Topic & Message History
    public static final String history = "history";

    // Shared Preferences Name
    public static final String ConnectionStatusProperty = "connectionStatus";
    public static final String historyProperty = "history";

    // Shared Preferences
    public static final String connections = "connections";

    // Different actions that can occur when a message is received
    public static final String action = "action";
}
