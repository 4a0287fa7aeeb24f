package net.quarora.crm.push.mqtt.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.util.CommonUtil;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * MQTT 连接管理，连接、断开、解绑操作经队列依次执行
 */

@SuppressLint("NewApi")
public class CrmMqttConnManager {

    /**
     * Created lazily by the synchronized getInstance. The constructor is public, and each instance
     * starts its own never-ending dispatcher thread.
     */
    private static CrmMqttConnManager instance = null;
    private MqttAndroidClient client = null;
    /**
     * Connect, disconnect and unbind requests wait here; the dispatcher hands them to a
     * single-thread pool, so they run one at a time in submission order.
     */
    private BlockingQueue<Runnable> queue = new LinkedBlockingDeque<Runnable>();
    private ExecutorService pool = Executors.newSingleThreadExecutor();

    private static final String Username = "YOUR_MQTT_USERNAME";
    private static final String Password = "YOUR_MQTT_PASSWORD";
    /**
     * Timeout and KeepAlive are both in seconds, as Paho reads them.
     */
    private static final int Timeout = 30;
    private static final int KeepAlive = 60;

    private int tryCount = 0;

    public CrmMqttConnManager() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loops forever; an interrupt is printed and the loop goes on. The one-second
                // sleep dispatches at most one task per second.
                while(true) {
                    try {
                        System.out.println("take queue");
                        Runnable task = queue.take();
                        if(task != null) {
                            pool.execute(task);
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public synchronized static CrmMqttConnManager getInstance() {
        if(instance == null) {
            instance = new CrmMqttConnManager();
        }
        return instance;
    }

    /**
     * @param token 服务器分配
     */
    public void connectByToken(Context context, String token) {
        queue.add(new ConnectTask(context, token));
    }

    public void disconnect() {
        queue.add(new DisconnectTask());
    }

    public void unbind() {
        queue.add(new UnBindTask());
    }

    private MqttConnectOptions makeOptions() {
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // Persistent session: the broker keeps subscriptions and queued QoS 1/2 messages for this
        // client id across reconnects.
        mqttConnectOptions.setCleanSession(false);
        mqttConnectOptions.setConnectionTimeout(Timeout);
        mqttConnectOptions.setKeepAliveInterval(KeepAlive);
        mqttConnectOptions.setUserName(Username);
        mqttConnectOptions.setPassword(Password.toCharArray());
        return mqttConnectOptions;
    }

    // 同一时刻有且仅有一个连接操作
    private synchronized void connectAction(final Context context, final String token) {

        Log.d("CrmMqttConnManager", "connectAction on thread :" + Thread.currentThread().getId());
        //clientId 服务器分配的TOKEN  CrmMqttMessageHandler 处理推送信息的类
        String clientId = token;
        String serverUri = CrmAppContext.Api.pushHost();
        int serverPort = Integer.parseInt(CrmAppContext.Api.pushPort());
        String uri = "tcp://" + serverUri + ":" + serverPort;
        // An existing client is reused with its original client id and URI. A new token or host
        // takes effect only after disconnectAction clears the client.
        if (client == null) {
            client = new MqttAndroidClient(context, uri, clientId);
        }

        /**
         * 连接的回调接口
         */

        IMqttActionListener callback = new IMqttActionListener() {

            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                Log.d("CrmMqttConnManager", "connectAction Success, thread : " + Thread.currentThread().getId());
                CrmAppContext.getInstance().writeLogToPreferences(this.getClass().getName(), CommonUtil.getTime(), " 连接成功 ");
                tryCount = 0;
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                Log.d("CrmMqttConnManager", "connectAction fail, thread : " + Thread.currentThread().getId());

                // At most three retries after the first failure. After that it stops until a new
                // ConnectTask resets tryCount.
                if (tryCount < 3) {
                    tryCount ++;
                } else {
                    return;
                }

                // 重连代码
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Retry after 2 seconds; ticks are ignored.
                countDownTimer = new CountDownTimer(1000 * 2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        Log.d("CrmMqttConnManager", "尝试：" + tryCount);
                        CrmAppContext.getInstance().writeLogToPreferences(this.getClass().getName(), CommonUtil.getTime(), " 正在重试 "+tryCount);
                        // Retries call connectAction directly instead of queueing; synchronized
                        // still keeps them from overlapping another action.
                        connectAction(context, token);
                    }
                };
                countDownTimer.start();

            }
        };

        // 推送回调函数，用来处理推送的结果
        CrmMqttMessageHandler mqttCallbackHandler = new CrmMqttMessageHandler(context);
        // A fresh handler is installed on every attempt, replacing the previous one.
        client.setCallback(mqttCallbackHandler);

        MqttConnectOptions options = makeOptions();

        try {
            CrmAppContext.getInstance().writeLogToPreferences(this.getClass().getName(), CommonUtil.getTime(), "开始打开连接");

            client.connect(options, null, callback);
        } catch (Exception e) {
            // A synchronous exception is only logged; no callback fires, so no retry is scheduled.
            Log.e(this.getClass().getCanonicalName(), "MqttException Occured", e);
        }
    }

    CountDownTimer countDownTimer;


    class ConnectTask implements Runnable {

        private String token;
        private Context context;

        public ConnectTask(Context context, String token) {
            this.context = context;
            this.token = token;
            // Reset when the task is queued, not when it runs.
            tryCount = 0;
        }

        @Override
        public void run() {
            connectAction(context, token);
        }
    }

    private synchronized void disconnectAction() {
        try {
            if(client!=null){
                if (client.isConnected()){
                    client.disconnect();
                }
                client.unregisterResources();
                // 下次连接（重新登录）用新的客户端
                client = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindAction() {
        try {
            if(client!=null){
                // Releases the service binding but keeps the client, so a later connect reuses it.
                client.unregisterResources();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    class DisconnectTask implements Runnable {
        @Override
        public void run() {
            disconnectAction();
        }
    }

    class UnBindTask implements Runnable {
        @Override
        public void run() {
            unbindAction();
        }
    }


}
