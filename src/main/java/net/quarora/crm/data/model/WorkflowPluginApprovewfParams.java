/*
 * Holds the values for one approval action on a case as public fields with no logic. They cover
 * the behavior, choice, remark, handler, item, plugin ids and copy users, plus a data object for
 * the processing result.
 */
package net.quarora.crm.data.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkflowPluginApprovewfParams implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 工作流事件id
     */
    public String behavior;

    /**
     * 工作流的id
     */
    public String caseid;

    /**
     * 下一节点各个选项值的json字符串
     */
    public String choice;

    /**
     * 处理结果
     * {
     * "NextStepName":"-----",
     * "MSG":"-----",
     * "RunResult":"0"
     * }
     */
    public JSONObject data;

    /**
     * 不建议使用该实体
     */
    public JSONArray entityValue;

    /**
     * 插件id
     */
    public String pluginId;

    /**
     * 插件操作的最小粒度id
     */
    public String pluginversionid;

    /**
     * 审批意见
     */
    public String remark;

    public String handerusername;

    public int itemid;

    /**
     * User ids to copy are ints here, while handeruserid is a String.
     */
    public int[] CopyUser;

    public String handeruserid;
}
