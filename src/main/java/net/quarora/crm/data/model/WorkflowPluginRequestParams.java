/*
 * Public-field holder, with no logic, for the values used when a flow starts. They cover the
 * flowid, the initial handler id and name, a remark, copy users, plugin ids, an Appid and a data
 * object.
 */
package net.quarora.crm.data.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkflowPluginRequestParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 工作流事件id
     */
    public String behavior;

    /**
     * 流程名
     */
    public String flowid;

    /**
     * 工作流初始化时处理人的id的字符串
     */
    public String HanderUserId;

    /**
     * 工作流初始化时处理人的姓名的字符串
     */
    public String HanderUserName;

    /**
     * 插件id
     */
    public String pluginId;

    /**
     * 插件操作的最小粒度id
     */
    public String pluginversionid;

    /**
     * 工作流处理备注
     */
    public String Remark;
    /**
     * 抄送人列表
     */
    public int[] CopyUser;
    /**
     * 不建议使用该实体
     */
    public JSONArray entityValue;
    /**
     * Sent alongside entityValue; what it holds is left to the caller.
     */
    public JSONObject data;
    /**
     * appid ：固定值
     */
    public String Appid;

}
