/*
 * Resolves a customer applaud message to the ApplaudDALEx named by the entity id. The applaud's
 * business id is looked up as a CustomerDynamicDALEx, whose customer id must still resolve to a
 * customer, or the message is abandoned.
 */
package net.quarora.crm.data.model.message.viewmodel;

import net.quarora.crm.data.dalex.ApplaudDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

public class CustomerApplaudMessage extends MessageViewModel {


    /**
     * This field is set from initMessage during the superclass constructor. A field initializer
     * would run afterwards and reset it, so none is declared.
     */
    private CustomerDynamicDALEx mDynamic;

    public CustomerApplaudMessage(MessageDALEx mMessage){
        super(mMessage);
    }

    @Override
    protected SqliteBaseDALEx initMessage(MessageDALEx mMessage) {
        ApplaudDALEx result = ApplaudDALEx.get().queryById(mMessage.getEntityid());
        if(result != null){
            mDynamic = CustomerDynamicDALEx.get().queryById(result.getXwbusinessid());
        }
        if(mDynamic!=null){
            if(CustomerDALEx.get().queryById(mDynamic.getXwcustid())==null){
                abandonThis();
            }
        }
        return result;
    }

    public CustomerDynamicDALEx getDynamic() {
        return mDynamic;
    }
}
