/*
 * Contract for turning a business model object into a collected value.
 */
package net.quarora.crm.cordova.datacollect;

public interface IDataCollectHandler {
  /**
   * 获得传递的参数
   */
  public Object getValue(Object bizModel);
}
