/*
 * Resolves a customer comment message to the CommentDALEx found by record id. It then loads the
 * comment's CustomerDynamicDALEx and abandons the message if that dynamic's customer no longer
 * exists.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class CustomerCommentMessage extends MessageViewModel {

    /**
     * This field is assigned inside initMessage while the superclass constructor runs. It is null
     * when the comment or its dynamic is missing.
     */
    private CustomerDynamicDALEx mDynamic;

    public CustomerCommentMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx dalex) {
        CommentDALEx result = CommentDALEx.get().queryById(dalex.getRecordid());
        if (result != null) {
            mDynamic = CustomerDynamicDALEx.get().queryById(result.getXwdynamicid());
        }
        if (mDynamic != null) {
            if (CustomerDALEx.get().queryById(mDynamic.getXwcustid()) == null) {
                abandonThis();
            }
        }
        // The comment is returned regardless of whether the customer check abandoned the message.
        return result;
    }

    public CustomerDynamicDALEx getDynamic() {
        return mDynamic;
    }

}
