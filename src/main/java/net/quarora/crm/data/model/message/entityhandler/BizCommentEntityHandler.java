/*
 * Brings in the comments, dynamics and businesses that a comment message depends on.
 * handleResponse saves a batch of comments parsed with Gson. For each comment whose dynamic is not
 * stored, it runs task 118 and waits for it, and that task's completion callback may start task
 * 104 to load a business. updateEntityDetail checks the comment and dynamic first, fetches and
 * rechecks them, then does the same for the business named in the dynamic. updateEntity maps the
 * result to "200" or null.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.concurrent.ExecutionException;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.model.message.viewmodel.BusinessCommentMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.task.BusinessTask;

import org.json.JSONArray;
import org.json.JSONException;

public class BizCommentEntityHandler extends AbstractEntityHandler {
    @Override
    public MessageViewModel createViewModel(MessageDALEx dalex) {
        return new BusinessCommentMessage(dalex);
    }

    @Override
    public String updateEntity(MessageDALEx dalex) {
        String result = null;
        try {
            if (updateEntityDetail(dalex))
                result = "200";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void handleResponse(JSONArray jsonArray) throws JSONException {
        Gson gson = new Gson();
        Type type = new TypeToken<CommentDALEx[]>(){}.getType();
        // The whole array is saved before any dynamic is loaded, so the comments are stored even
        // if a later load fails.
        CommentDALEx[] comments = gson.fromJson(jsonArray.toString(), type);
        CommentDALEx.get().save(comments);

        // comment is final so the anonymous task below can read it in onPostExecute.
        for (final CommentDALEx comment : comments){
            // Comments without a dynamic id, or whose dynamic is already stored, need no load.
            if(!TextUtils.isEmpty(comment.getXwdynamicid()) && !BizDynamicDALEx.get().isExist(comment.getXwdynamicid())) {
                try {
                    // 118: load the dynamic
                    BusinessTask businessTask = new BusinessTask(CrmAppContext.getContext(),118){
                        @Override
                        protected void onPostExecute(String s) {
                            super.onPostExecute(s);
                            BizDynamicDALEx dynamic = BizDynamicDALEx.get().queryById(comment.getXwdynamicid());
                            // Requires the loaded dynamic to have a non-zero sender and no stored
                            // business whose id equals that sender number as text; only then is
                            // the dynamic's opportunity loaded.
                            if(dynamic != null && dynamic.getXwsender() != 0 && !BusinessDALEx.get().isExist(dynamic.getXwsender()+"")){
                                syncBusiness(dynamic.getXwopporid());
                            }
                        }
                    };
                    // get() blocks until the task's background work finishes, so missing dynamics
                    // load one after another. An interruption or a task failure is printed and the
                    // loop moves on to the next comment.
                    businessTask.execute(comment.getXwdynamicid()).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void syncBusiness(String bizId){
        // 104: load the business
        BusinessTask task = new BusinessTask(CrmAppContext.getContext(),104);
        // Started without get(), so the caller does not wait for the business to load.
        task.execute(bizId);
    }

    @Override
    public boolean updateEntityDetail(MessageDALEx dalex) throws Exception {
        // The record id is the comment and the entity id the dynamic; unlike the applaud handler,
        // there is no alternative layout.
        String commentid = dalex.getRecordid();
        String dynamicid = dalex.getEntityid();

        boolean isCommentExsit = CommentDALEx.get().isExist(commentid);
        boolean isDynamicExsit = BizDynamicDALEx.get().isExist(dynamicid);
        boolean isBusinessExsit = false;

        if (!isCommentExsit || !isDynamicExsit) {
            ServiceFactory.BusinessService.bizActivityInfo(dynamicid);
            isCommentExsit = CommentDALEx.get().isExist(commentid);
            isDynamicExsit = BizDynamicDALEx.get().isExist(dynamicid);
        }

        // 动态更新后依赖动态中的记录
        if (isCommentExsit && isDynamicExsit) {
            BizDynamicDALEx dynamic = BizDynamicDALEx.get().queryById(dynamicid);
            isBusinessExsit = BusinessDALEx.get().isExist(dynamic.getXwopporid());
            if (!isBusinessExsit) {
                ServiceFactory.BusinessService.bizChanceInfo(dynamic.getXwopporid());
                isBusinessExsit = BusinessDALEx.get().isExist(dynamic.getXwopporid());
            }
        }

        // 根据业务规则，最终如果三项记录都存在，才可认为该消息相关数据真正到位
        return isCommentExsit && isDynamicExsit && isBusinessExsit;
    }

    @Override
    public void refrehPage(MessageDALEx msg, Context context) {
        String dynamicid = msg.getParameters();
        BizDynamicDALEx dynamic = BizDynamicDALEx.get().queryById(dynamicid);
        BusinessObserver.notifyDynamic(context, dynamic);
    }
}
