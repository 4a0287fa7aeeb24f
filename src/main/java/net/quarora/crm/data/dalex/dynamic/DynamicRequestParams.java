/*
 * Plain mutable holder for an activity's type, id, linked business and content.
 */
package net.quarora.crm.data.dalex.dynamic;

public class DynamicRequestParams {
    public int activityType;
    public String activityId;
    public String bizId;
    public int bizType;
    public String content;
}
