/*
 * Resolves a business comment message to the CommentDALEx found by the message's record id. It
 * then follows the comment's dynamic id to a BizDynamicDALEx and abandons the message when that
 * dynamic's business no longer exists.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class BusinessCommentMessage extends MessageViewModel {

    /**
     * This field is assigned during super(...) through initMessage. It stays null if either the
     * comment or its dynamic is not found.
     */
    private BizDynamicDALEx mDynamic;

    public BusinessCommentMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx dalex) {
        CommentDALEx result = CommentDALEx.get().queryById(dalex.getRecordid());
        if (result != null) {
            mDynamic = BizDynamicDALEx.get().queryById(result.getXwdynamicid());
        }
        if (mDynamic != null) {
            if (BusinessDALEx.get().queryById(mDynamic.getXwopporid()) == null) {
                abandonThis();
            }
        }
        // The comment is returned even when the message has been abandoned, so the detail alone
        // does not show abandonment.
        return result;
    }

    public BizDynamicDALEx getDynamic() {
        return mDynamic;
    }

}
