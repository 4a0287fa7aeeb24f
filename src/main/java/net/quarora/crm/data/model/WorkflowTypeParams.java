/*
 * Reply wrapper holding a result flag, a message and the WorkflowTypeData payload.
 */
package net.quarora.crm.data.model;

/**
 * 获取用户所拥有的工作流类型实体类
 */
public class WorkflowTypeParams {

    public WorkflowTypeData data;
    public String message;
    public boolean result;

}
