/*
 * Maps each numeric message type to the handler that knows that type, then uses the map for three
 * jobs: building a view model for one message, collapsing a batch of incoming messages so related
 * ones share one slot, and processing one message while tracking it in the undealt-message table.
 * The handler map is static, filled once when the class loads and shared by every call.
 * getMessageEntity records a message as pending with status 0 first, deletes that record when the
 * final code is "200", and sets its status to 2 otherwise.
 */
package net.quarora.crm.data.model.message.factory;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.MessageUndealDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.tipmessage.MessageEntityInfoEntity;
import net.quarora.crm.data.model.message.entityhandler.BizApplaudCancelEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.BizApplaudEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.BizCommentEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.BizDynamicEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.BizRemoveMemberEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.CustApplaudCancelEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.CustApplaudEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.CustCombineEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.CustCommentEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.CustDeleteEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.CustDynamicEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.CustRemoveMemberEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.CustTransferEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.DailyCommentEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.DailyDeleteEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.DailyEditEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.DailyEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.IEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.NoticeEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.RemindEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.WeeklyCommentEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.WeeklyDeleteEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.WeeklyEditEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.WeeklyEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.WorkflowAffairesEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.WorkflowCommonEntityHandler;
import net.quarora.crm.data.model.message.entityhandler.WorkflowCoppyEntityHandler;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFactory {

    /**
     * Keyed by the value of MessageDALEx.getMessagetype(); the block below registers one handler
     * for each type from 1 to 26, so a type outside that range finds no handler. Each handler
     * instance is created once and reused for every message of its type.
     */
    static Map<Integer, IEntityHandler> handlers = new HashMap<Integer, IEntityHandler>();
    static {
        //业务赞
        handlers.put(7, new BizApplaudEntityHandler());
        //业务动态
        handlers.put(5, new BizDynamicEntityHandler());
        //业务评论
        handlers.put(6, new BizCommentEntityHandler());
        //业务取消赞
        handlers.put(8, new BizApplaudCancelEntityHandler());
        //客户赞
        handlers.put(3, new CustApplaudEntityHandler());
        //客户动态
        handlers.put(1, new CustDynamicEntityHandler());
        //客户评论
        handlers.put(2, new CustCommentEntityHandler());
        //客户取消赞
        handlers.put(4, new CustApplaudCancelEntityHandler());
        //删除客户
        handlers.put(22, new CustDeleteEntityHandler());
        //合并客户
        handlers.put(26, new CustCombineEntityHandler());
        //审批事务
        handlers.put(9, new WorkflowAffairesEntityHandler());
        //审批通用
        handlers.put(10, new WorkflowCommonEntityHandler());
        //审批抄送
        handlers.put(11, new WorkflowCoppyEntityHandler());
        //周报 新建
        handlers.put(12, new WeeklyEntityHandler());
        //周报 删除
        handlers.put(19, new WeeklyDeleteEntityHandler());
        //周报 编辑
        handlers.put(18, new WeeklyEditEntityHandler());
        //周报 评论
        handlers.put(13, new WeeklyCommentEntityHandler());
        //日报 新建
        handlers.put(14, new DailyEntityHandler());
        //日报 删除
        handlers.put(21, new DailyDeleteEntityHandler());
        //日报 编辑
        handlers.put(20, new DailyEditEntityHandler());
        //日报 评论
        handlers.put(15, new DailyCommentEntityHandler());
        //公告通知
        handlers.put(16, new NoticeEntityHandler());
        //日程提醒
        handlers.put(17, new RemindEntityHandler());
        //客户移除成员
        handlers.put(23, new CustRemoveMemberEntityHandler());
        //转移客户
        handlers.put(24, new CustTransferEntityHandler());
        //移除业务成员
        handlers.put(25, new BizRemoveMemberEntityHandler());
    }

    /**
     * Returns null when the message type has no registered handler; otherwise the handler alone
     * decides how the view model is built.
     */
    public static MessageViewModel createViewModel(MessageDALEx messageDALEx) {
        MessageViewModel viewModel = null;

        IEntityHandler entityHandler = handlers.get(messageDALEx.getMessagetype());
        if (entityHandler != null) {
            viewModel = entityHandler.createViewModel(messageDALEx);
        }

        return viewModel;
    }

    /**
     * Collapses a batch into one entry per key and returns the entries in the order each key was
     * first inserted, because the map is a LinkedHashMap. When put hits an existing key it
     * replaces the stored message but keeps that key's original position, so the last message with
     * a given key wins.
     */
    public static List<MessageDALEx> batchGetMessages(MessageDALEx[] messages) {

        LinkedHashMap<String, MessageDALEx> batchMessage = new LinkedHashMap<String, MessageDALEx>();
        for (MessageDALEx message : messages) {
            String key;
            switch (message.getMessagetype()) {
                // Types 1 and 5 are keyed by recordid, so only a repeated recordid replaces an
                // earlier entry. Types 2 to 4 and 6 to 8 are keyed by entityid, so several of them
                // sharing an entityid end as one entry.
                case 1:
                    key = message.getRecordid();
                    if (!batchMessage.containsValue(key)) {
                        batchMessage.put(key, message);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    key = message.getEntityid();
                    if (!batchMessage.containsValue(key)) {
                        batchMessage.put(key, message);
                    }
                    break;
                case 5:
                    key = message.getRecordid();
                    if (!batchMessage.containsValue(key)) {
                        batchMessage.put(key, message);
                    }
                    break;
                case 6:
                case 7:
                case 8:
                    key = message.getEntityid();
                    if (!batchMessage.containsValue(key)) {
                        batchMessage.put(key, message);
                    }
                    break;
                // A type 22 message drops any entry already stored under its entityid, such as an
                // earlier type 2 to 4 or 6 to 8 message with that id. It is then stored under its
                // own recordid. Messages later in the array with the same entityid are still added
                // afterwards.
                case 22:{
                    if(batchMessage.containsKey(message.getEntityid())){ //entityid 是客户id；recordid 是消息id
                        batchMessage.remove(message.getEntityid());
                    }
                    batchMessage.put(message.getRecordid(), message);
                    break;
                }
                case 24:{
                    String[] content = message.getContent().split(",");
                    // userid is the second comma-separated field, taken only when the content has
                    // at least three fields; for "a,b,c" it is "b", while content with only two
                    // fields gives an empty userid.
                    String userid = content.length >= 3? content[1]:"";
                    // The earlier entry for this entityid is removed only when userid equals
                    // CrmAppContext.getInstance().getLastAccount(); otherwise it stays, and this
                    // message is added under its recordid beside it.
                    if(batchMessage.containsKey(message.getEntityid()) && userid.equals(CrmAppContext.getInstance().getLastAccount())){ //entityid 是客户id；recordid 是消息id
                        batchMessage.remove(message.getEntityid());
                    }
                    batchMessage.put(message.getRecordid(), message);
                    break;
                }
                // Every other type, including 9 to 21, 23, 25 and 26, is keyed by recordid, so
                // only an exact repeat of that id replaces an earlier entry.
                default:
                    batchMessage.put(message.getRecordid(), message);
                    break;
            }
        }

        List<MessageDALEx> list = new ArrayList<>();
        list.addAll(batchMessage.values());
        return list;
    }

    /**
     * Returns true only when the final code is "200". A type with no handler leaves code null and
     * goes straight to the failure branch, so its undealt record gets status 2.
     */
    public static boolean getMessageEntity(final MessageDALEx model) {
        if (!MessageUndealDALEx.get().isExist(model.getRecordid())) {
            MessageUndealDALEx messageUndealDALEx = new MessageUndealDALEx();
            messageUndealDALEx.setDealstatus(0);
            messageUndealDALEx.setMsgid(model.getRecordid());
            messageUndealDALEx.saveOrUpdate();
        }

        String code = null;
        final IEntityHandler handler = handlers.get(model.getMessagetype());
        if (handler != null) {
            code = handler.updateEntity(model);
            // A non-null code other than "200" goes to MessageEntityInfoEntity.handleResponse, and
            // its return value replaces code. If that value is "200", the message still counts as
            // handled below.
            if (code != null && !"200".equals(code)) {
                MessageEntityInfoEntity infoEntity = new MessageEntityInfoEntity();
                code = infoEntity.handleResponse(code, new ResponseEntity.OnResponseListener() {
                    @Override
                    public void onSuccess(String jsonstring, ResponseEntity entity) {
                        // The JSON must hold a "response_params" array, which is passed back to
                        // the same handler. A parse failure is only printed and does not change
                        // code.
                        try {
                            JSONObject object = new JSONObject(jsonstring);
                            JSONArray data = object.getJSONArray("response_params");
                            handler.handleResponse(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                    }

                    @Override
                    public void onTimeout() {
                    }
                });
            }
        }

        if("200".equals(code)){
            MessageUndealDALEx.get().deleteById(model.getRecordid());

            // The page refresh needs an Activity to reach the UI thread. When
            // CrmAppContext.getContext() is another kind of Context, no refresh is posted, but the
            // method still returns true.
            Context context = CrmAppContext.getContext();
            if (context instanceof Activity) {
                final Context finalContext = context;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.refrehPage(model,finalContext);
                        }
                    }
                });

            }

            return true;
        }
        else {
            MessageUndealDALEx.get().updateStatus(model.getRecordid(), 2);
            return false;
        }
    }

}
