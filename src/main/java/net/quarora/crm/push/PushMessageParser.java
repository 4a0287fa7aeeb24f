/*
 * Singleton that turns raw push JSON into stored messages and routes them to typed handlers on a
 * single worker thread. paresSourceMessage parses and saves each message, then exec queues it only
 * when it belongs to the current account. The thread started in the constructor takes queued
 * messages one at a time, and parserContent picks a handler from the numeric message code. The
 * handler map is static and is filled once, on the first getInstance call.
 */
package net.quarora.crm.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.PushMessageDALEx;
import net.quarora.crm.push.handler.BusinessMessageHandler;
import net.quarora.crm.push.handler.CRMTeamMessageHandler;
import net.quarora.crm.push.handler.ChatGroupMessageHandler;
import net.quarora.crm.push.handler.ChatMessageHandler;
import net.quarora.crm.push.handler.CustomerMessageHandler;
import net.quarora.crm.push.handler.DailyMessageHandler;
import net.quarora.crm.push.handler.NoticeMessageHandler;
import net.quarora.crm.push.handler.RemindMessageHandler;
import net.quarora.crm.push.handler.WeeklyMessageHandler;
import net.quarora.crm.push.handler.WorkflowMessageHandler;
import net.quarora.crm.util.CommonUtil;

@SuppressLint("NewApi")
public class PushMessageParser {

    private static PushMessageParser parser = null;
    private static Map<String, PushMessageHandler> handles = new HashMap<String, PushMessageHandler>();
    /**
     * Unbounded queue shared between exec, which may run on any thread, and the worker thread that
     * blocks on take.
     */
    BlockingQueue<PushMessageDALEx> messageQueue = new LinkedBlockingDeque<PushMessageDALEx>();

    private PushMessageParser(final Context context) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The loop never ends; any exception from a message, such as a non-numeric code,
                // is printed and the worker moves on to the next one.
                while (true) {
                    try {
                        PushMessageDALEx response = messageQueue.take();
                        if(response != null){
                            System.out.println("PushMessageParser take messageQueue");
                            parserContent(context, response);
                        }
                        // Sleeping after each message spaces handling out to at most one message
                        // per second.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * The Context from the first call is kept by the worker thread and by every handler; contexts
     * passed in later calls are ignored. synchronized stops two concurrent first calls from each
     * building a parser and a thread.
     */
    public static synchronized PushMessageParser getInstance(Context context) {
        if (parser == null) {
            parser = new PushMessageParser(context);
            // 初始化Handler管理器
            handles.put(ChatMessageHandler.class.getSimpleName(), new ChatMessageHandler(context));
            handles.put(CustomerMessageHandler.class.getSimpleName(), new CustomerMessageHandler(context));
            handles.put(BusinessMessageHandler.class.getSimpleName(), new BusinessMessageHandler(context));
            handles.put(WeeklyMessageHandler.class.getSimpleName(), new WeeklyMessageHandler(context));
            handles.put(DailyMessageHandler.class.getSimpleName(), new DailyMessageHandler(context));
            handles.put(NoticeMessageHandler.class.getSimpleName(), new NoticeMessageHandler(context));
            handles.put(ChatGroupMessageHandler.class.getSimpleName(), new ChatGroupMessageHandler(context));
            handles.put(WorkflowMessageHandler.class.getSimpleName(), new WorkflowMessageHandler(context));
            handles.put(RemindMessageHandler.class.getSimpleName(), new RemindMessageHandler(context));
            handles.put(CRMTeamMessageHandler.class.getSimpleName(), new CRMTeamMessageHandler(context));
        }
        return parser;
    }

    /**
     * 解析推送消息
     *
     * @param source
     */
    public void paresSourceMessage(String source) {
        try {
            System.out.println("pushMessageParser--------:" + source);
            Gson gson = new Gson();
            // Any parse or save failure is printed, and the message is dropped without being
            // queued.
            PushMessageDALEx response = gson.fromJson(source, PushMessageDALEx.class);
            response.setReceiveTime(CommonUtil.getTime( ));
            if (response.getCustom_content() != null) {
                // The custom content is also stored, re-serialised as JSON, in messageContent
                // before the record is saved.
                response.setMessageContent(new Gson().toJson(response.getCustom_content()));
            }
            PushMessageDALEx.get().save(response);
            PushMessageDALEx.get().paresContent(response);
            exec(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 属于当前账号的消息加入处理队列
     *
     * @param response
     */
    public void exec(PushMessageDALEx response) {
        PushMessageDALEx.Content msgContent = response.getCustom_content();
        // Messages without custom content, or whose key2 differs from the last account, are not
        // queued; this null check also lets parserContent read msgContent without checking again.
        if (msgContent != null && CrmAppContext.getInstance().getLastAccount().equals(msgContent.key2)) {
            messageQueue.add(response);
        }
    }

    private void parserContent(Context context, final PushMessageDALEx response) {
        PushMessageDALEx.Content msgContent = response.getCustom_content();
        int msgCode = 0;
        // The code field wins; otherwise the first comma-separated part of key1 is used, so key1
        // "205,x" gives 205. With neither field set, the code stays 0 and no handler matches.
        if (!TextUtils.isEmpty(msgContent.code)) {
            msgCode = Integer.valueOf(msgContent.code);
        } else if (!TextUtils.isEmpty(msgContent.key1)) {
            msgCode = Integer.valueOf(msgContent.key1.split(",")[0]);
        }
        PushMessageHandler handler = null;
        // Ranges are half-open: 299 goes to the customer handler and 300 to the business handler.
        // Codes 1001 and 1717 are matched exactly, and codes in no listed range, such as 450, are
        // ignored.
        if (msgCode == 101) {
            handler = handles.get(ChatMessageHandler.class.getSimpleName());
        } else if (msgCode >= 200 && msgCode < 300) {
            handler = handles.get(CustomerMessageHandler.class.getSimpleName());
        } else if (msgCode >= 300 && msgCode < 400) {
            handler = handles.get(BusinessMessageHandler.class.getSimpleName());
        } else if (msgCode >= 600 && msgCode < 700) {
            handler = handles.get(WeeklyMessageHandler.class.getSimpleName());
        } else if (msgCode >= 700 && msgCode < 800) {
            handler = handles.get(DailyMessageHandler.class.getSimpleName());
        } else if (msgCode >= 800 && msgCode < 900) {
            handler = handles.get(NoticeMessageHandler.class.getSimpleName());
        } else if (msgCode >= 900 && msgCode < 1000) {
            handler = handles.get(ChatGroupMessageHandler.class.getSimpleName());
        } else if (msgCode >= 1100 && msgCode < 1200) {
            handler = handles.get(WorkflowMessageHandler.class.getSimpleName());
        } else if (msgCode == 1717) {
            handler = handles.get(RemindMessageHandler.class.getSimpleName());
        }  else if (msgCode == 1001 ) {
            handler = handles.get(CRMTeamMessageHandler.class.getSimpleName());
        }
        if (handler != null)
            handler.handleMessage(response);
    }

}
