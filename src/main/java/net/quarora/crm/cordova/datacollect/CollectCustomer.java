/*
 * Turns a customer or business model into an id/value map holding a customer id and name; any
 * other type, or null, gives an empty map.
 */
package net.quarora.crm.cordova.datacollect;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;

public class CollectCustomer implements IDataCollectHandler {
  @Override
  public Object getValue(Object bizModel) {
    Map<String, Object> value = new HashMap<>();
    if (bizModel instanceof CustomerDALEx) {
      CustomerDALEx customer = (CustomerDALEx) bizModel;
      value.put("id", customer.getXwcustid());
      value.put("value", customer.getXwcustname());
    } else if (bizModel instanceof BusinessDALEx) {
      BusinessDALEx business = (BusinessDALEx) bizModel;
      // A business carries its own customer id and name, so both model types fill the same two
      // keys.
      value.put("id", business.getXwcustid());
      value.put("value", business.getXwcustname());
    }
    return value;
  }
}
