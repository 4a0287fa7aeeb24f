/*
 * Base for message entity handlers: it adds updateEntityDetail and gives refrehPage an empty
 * default, so subclasses override it only when a page must be refreshed.
 */
package net.quarora.crm.data.model.message.entityhandler;

import android.content.Context;

import net.quarora.crm.data.dalex.MessageDALEx;

public abstract class AbstractEntityHandler implements IEntityHandler
{

    public abstract boolean updateEntityDetail(MessageDALEx dalex)
            throws Exception;

    @Override
    public void refrehPage(MessageDALEx msg, Context context)
    {

    }

}
