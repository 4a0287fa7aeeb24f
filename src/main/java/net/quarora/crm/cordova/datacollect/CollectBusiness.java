/*
 * Turns a business model into an id/value map holding its opportunity id and name; a customer
 * model, any other type, or null gives an empty map.
 */
package net.quarora.crm.cordova.datacollect;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;

public class CollectBusiness implements IDataCollectHandler {
  @Override
  public Object getValue(Object bizModel) {
    Map<String, Object> value = new HashMap<>();
    if (bizModel instanceof CustomerDALEx) {
      // 如果是客户模型, 返回空的键值
    } else if (bizModel instanceof BusinessDALEx) {
      BusinessDALEx business = (BusinessDALEx) bizModel;
      value.put("id", business.getXwopporid());
      value.put("value", business.getXwopporname());
    }
    return value;
  }
}
