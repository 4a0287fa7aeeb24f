/*
 * Resolves a business applaud message to its ApplaudDALEx, found by the message's entity id. The
 * applaud's business id then selects a BizDynamicDALEx, and that dynamic's opportunity id selects
 * the business. If the business row is missing, the message is abandoned.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.ApplaudDALEx;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class BusinessApplaudMessage extends MessageViewModel {

    /**
     * This field is set inside the superclass constructor through initMessage. It must not get a
     * field initializer, because one would run after super returns and overwrite the value.
     */
    private BizDynamicDALEx mDynamic;

    public BusinessApplaudMessage(MessageDALEx dalex) {
        super(dalex);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx dalex) {
        ApplaudDALEx result = ApplaudDALEx.get().queryById(dalex.getEntityid());
        if (result != null) {
            mDynamic = BizDynamicDALEx.get().queryById(result.getXwbusinessid());
        }
        if (mDynamic != null) {
            if (BusinessDALEx.get().queryById(mDynamic.getXwopporid()) == null) {
                abandonThis();
            }
        }
        return result;

    }

    public BizDynamicDALEx getDynamic() {
        return mDynamic;
    }
}
