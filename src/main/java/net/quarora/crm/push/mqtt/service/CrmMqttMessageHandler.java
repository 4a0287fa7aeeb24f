package net.quarora.crm.push.mqtt.service;

import android.content.Context;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.push.PushMessageParser;
import net.quarora.crm.util.CommonUtil;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class CrmMqttMessageHandler implements MqttCallback {
    Context context;
    public CrmMqttMessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
        // Decoded with the platform default charset, which is UTF-8 on Android.
        final String msgString = new String(mqttMessage.getPayload());
        // Messages that arrive while the app is not running are dropped.
        if (CrmAppContext.getInstance().isAppRunning()) {
            System.out.println("接收到推送了");
            // Parsing runs off Paho's callback thread, and exceptions are caught there so none
            // reach the client.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PushMessageParser.getInstance(context).paresSourceMessage(msgString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void connectionLost(Throwable throwable) {
        CrmAppContext.getInstance().writeLogToPreferences(this.getClass().getName(), CommonUtil.getTime(), " 连接断开 ");
        System.out.println("mqtt————------connectionLost");
        // 应用运行中则由连接管理重新连接（连接失败时它自己重试）
        if (CrmAppContext.getInstance().isAppRunning()) {
            // Goes through the connection queue. An existing client is reused with its original
            // client id, so the device UUID only matters when a new client is created.
            CrmMqttConnManager.getInstance().connectByToken(context, CommonUtil.getDeviceUUID(context));
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
    }
}
