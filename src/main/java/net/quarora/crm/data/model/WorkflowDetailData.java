/*
 * Holds one approval case: a CaseInfo header plus the array of step records. CaseInfo turns its
 * raw appdata text into an ordered label-to-value map, choosing a parser from the flow's stored
 * entity type and its flowname. It also reads its choiceitems JSON as handler names or as
 * ChoiceItem objects. ChoiceItem and its DataItem entries describe the options at the current
 * step, and WorkflowInfoModel copies from them when it builds a submission.
 */
package net.quarora.crm.data.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.quarora.crm.data.dalex.WorkflowItemDALEx;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * 审批详情数据模型
 */
public class WorkflowDetailData implements Serializable {

    /**
     *
     *  状态 ：1 已通过	2已终止</br>
     *	DateItem  ：  以json格式存到 appdata </br>
     *	变量名 ：xwopporvaliditperiod </br>
     *	解释：商机延期的日期选择 </br>
     */

    private static final long serialVersionUID = -6876964833262332195L;

    /** 0.审批进行中 */
    public final static int STATUS_INPROGRESS = 0;

    /** 1.已通过 */
    public final static int STATUS_PASSED = 1;

    /** 2.已终止 */
    public final static int STATUS_STOPED = 2;
    /**
     *  对应 “appdata” “xwopporvaliditperiod” 字段
     */

    public static String DATEITEM_OPPOR_VALIDITITPERIOD = "xwopporvaliditperiod";

    /**
     * Named like the nested class; in an expression such as CaseInfo.flowname the bare name means
     * this field, because Java prefers a variable over a type of the same name.
     */
    private CaseInfo CaseInfo;

    /**
     * WorkflowDetailDataCaseItem compares by itemid, so sorting this array puts the steps in
     * itemid order.
     */
    private WorkflowDetailDataCaseItem CaseItems[];

    public net.quarora.crm.data.model.WorkflowDetailData.CaseInfo getCaseInfo() {
        return CaseInfo;
    }

    public void setCaseInfo(net.quarora.crm.data.model.WorkflowDetailData.CaseInfo caseInfo) {
        CaseInfo = caseInfo;
    }

    public WorkflowDetailDataCaseItem[] getCaseItems() {
        return CaseItems;
    }

    public void setCaseItems(WorkflowDetailDataCaseItem[] caseItems) {
        CaseItems = caseItems;
    }

    /**
     * CaseInfo is a static nested class, so it can be built without a WorkflowDetailData instance,
     * unlike the inner ChoiceItem.
     */
    public static CaseInfo makeCaseInfo() {
        return new CaseInfo();
    }

    /**
     * 是否为商机审批流程
     */
    public boolean isBuzWorkflow() {
        // Requires CaseInfo and its flowname to be set; otherwise this throws
        // NullPointerException.
        return (CaseInfo.flowname.equals("商机延期") || CaseInfo.flowname.equals("商机报备"));
    }

    public static class CaseInfo implements Serializable {
        private static final long serialVersionUID = 3640056071960883403L;

        public String bizid1;
        public String bizid2;
        public String appid;
        public String appdata;
        public String caseid;
        public String flowid;
        public String flowname;
        public int itemid;
        public String stepname;
        public String creatorid;
        public String creatorname;
        public String createtime;
        public String handleuserid;
        public String handleusername;
        public String handletime;
        public String choiceitems;

        public int[] copyuser;

        public int status;

        public String sendtime;
        public String serialnumber;
        public String endtime;

        /**
         * Parsers fill a LinkedHashMap, so the entry order is the order in which the parser
         * inserts. Any exception is printed and an empty map is returned.
         */
        public LinkedHashMap<String, String> parseAppData() {
            LinkedHashMap<String, String> appdataMap = new LinkedHashMap<>();
            try {
                IAppDataParser parser = null;
                WorkflowItemDALEx workflowEntity = WorkflowItemDALEx.get().queryById(flowid);
                // A flow with stored entity type 2 leaves parser null and takes the generic parse
                // below; a flow not found by queryById is matched by flowname instead.
                if (workflowEntity != null && workflowEntity.getEntitytype() == 2) {
                    // 实体类型为 2 的流程使用通用解析
                } else {
                    // A null flowname throws here, and the catch below turns that into an empty
                    // map.
                    if (flowname.equals("请假单")) {
                        parser = new Gson().fromJson(appdata, WorkflowLeaveAppData.class);
                    } else if (flowname.equals("商机报备") || flowname.equals("商机延期") || flowname.equals("商机认领")) {
                        parser = new WorkflowBusinessData(appdata);
                    } else if (flowname.equals("赢单")) {
                        parser = new WorkflowBusinessWinData(appdata);
                    }
                }
                if (null == parser) {
                    parser = new Gson().fromJson(appdata, WorkflowAppData.class);
                }
                appdataMap = parser.parseAppData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return appdataMap;
        }

        /**
         * Always parses appdata as WorkflowAppData, whatever the flow. A null appdata makes Gson
         * return null, the next call throws, and the empty map is returned.
         */
        public LinkedHashMap<String, String> parseAppDataCustId() {
            LinkedHashMap<String, String> appdataMap = new LinkedHashMap<>();
            try {
                IAppDataCustidParser parser = new Gson().fromJson(appdata, WorkflowAppData.class);
                appdataMap = parser.parseAppDataCustId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return appdataMap;
        }

        /**
         * Returns the Name of each object in the choiceitems array, in array order, so an array
         * with names "同意" and "A" gives ["同意", "A"]. A null choiceitems gives an empty list; on
         * bad JSON or a missing Name, the names read so far are returned.
         */
        public List<String> getHandlers() {
            List<String> handlers = new ArrayList<>();
            try {
                if (choiceitems == null) {
                    return handlers;
                }
                JSONArray json = new JSONArray(choiceitems);
                for (int i = 0; i < json.length(); i++) {
                    String temp = json.getJSONObject(i).getString("Name");
                    handlers.add(temp);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return handlers;
        }

        /**
         * Unlike getHandlers, this returns null for a null choiceitems and lets Gson's unchecked
         * parse errors reach the caller. The anonymous TypeToken keeps the List<ChoiceItem>
         * element type, which erasure would lose.
         */
        public List<ChoiceItem> getChoiceItems() {
            List<ChoiceItem> list;
            Gson gson = new Gson();
            Type type = new TypeToken<List<ChoiceItem>>() {
            }.getType();
            list = gson.fromJson(choiceitems, type);
            return list;
        }
    }

    public class ChoiceItem implements Serializable, Comparable<ChoiceItem> {

        private static final long serialVersionUID = 7201553199088967419L;
        public String Name;
        public DataItem DataItems[];

        /**
         * An option named "同意" sorts before any other option, and every other pair compares equal.
         * With a stable sort, [A, 同意, B] becomes [同意, A, B].
         */
        @Override
        public int compareTo(ChoiceItem another) {
            int result = 0;
            if (this.Name.equals("同意")) {
                result = -1;
            } else if (another.Name.equals("同意")) {
                result = 1;
            }
            return result;
        }

        public class DataItem implements Serializable {
            private static final long serialVersionUID = -1547959726530224582L;
            public String Name;
            public boolean Must;
        }
    }
}
