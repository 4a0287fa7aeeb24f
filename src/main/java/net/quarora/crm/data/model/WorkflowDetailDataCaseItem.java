/*
 * Carries one step of an approval case: its handler and agent, step name, choice, remark, times
 * and step status. It can cross Android component boundaries as a Parcel through writeToParcel and
 * CREATOR, or go through Java serialization. Items sort by itemid.
 */
package net.quarora.crm.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 工作流详细项目
 */
public class WorkflowDetailDataCaseItem implements Parcelable, Serializable, Comparable<WorkflowDetailDataCaseItem> {

    private static final long serialVersionUID = -4694991627660841399L;
    /**
     * 打开时间
     */
    public String createtime;
    /**
     * 处理人id ； 1为新建状态 (新建状态固定字段‘ itemid’ 为1)
     */
    public String handleuserid;
    /**
     * 处理人名
     */
    public String handleusername;
    /**
     * 流程节点名 ； 新建状态固定字段为（‘草稿’）
     */
    public String stepname;
    /**
     * 选项
     */
    public String choice;
    /**
     * 备注
     */
    public String mark;
    /**
     * 未处理：0; 已处理：1；终止：2</br>
     * 新建状态时忽略：默认创建人
     */
    public int stepstatus;
    /**
     * 处理时间</br>
     * 为空时，为尚未处理
     */
    public String handletime;
    /**
     * 代理人
     */
    public String agentuserid;
    /**
     * 代理人名
     */
    public String agentusername;
    /**
     * 界面尺寸信息，得到的是创建时对应的界面信息基础上进行调整后的信息
     */
    public String sysenterinfo;
    /**
     * 界面尺寸信息，得到的是创建时对应的界面信息基础上进行调整后的信息
     */
    public String sysexitinfo;
    /**
     * 项id，新建状态为1
     */
    public int itemid;

    /**
     * Kept as a String; it is the last value written to and read from the Parcel.
     */
    public String choiceitems;

    /**
     * Writes the fields in a fixed order that differs from the declaration order. createFromParcel
     * reads them back by position, so any added or reordered field must change both methods in the
     * same way, or later values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemid);
        dest.writeString(handleuserid);
        dest.writeString(handleusername);
        dest.writeString(stepname);
        dest.writeString(choice);
        dest.writeString(mark);
        dest.writeString(createtime);
        dest.writeString(handletime);
        dest.writeString(agentuserid);
        dest.writeString(agentusername);
        dest.writeInt(stepstatus);
        dest.writeString(sysenterinfo);
        dest.writeString(sysexitinfo);
        dest.writeString(choiceitems);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them: itemid is the first int and
     * stepstatus the eleventh value, and every other value is a string.
     */
    public static final Creator<WorkflowDetailDataCaseItem> CREATOR = new Creator<WorkflowDetailDataCaseItem>() {
        @Override
        public WorkflowDetailDataCaseItem createFromParcel(Parcel source) {
            WorkflowDetailDataCaseItem caseItem = new WorkflowDetailDataCaseItem();
            caseItem.itemid = source.readInt();
            caseItem.handleuserid = source.readString();
            caseItem.handleusername = source.readString();
            caseItem.stepname = source.readString();
            caseItem.choice = source.readString();
            caseItem.mark = source.readString();
            caseItem.createtime = source.readString();
            caseItem.handletime = source.readString();
            caseItem.agentuserid = source.readString();
            caseItem.agentusername = source.readString();
            caseItem.stepstatus = source.readInt();
            caseItem.sysenterinfo = source.readString();
            caseItem.sysexitinfo = source.readString();
            caseItem.choiceitems = source.readString();
            return caseItem;
        }

        @Override
        public WorkflowDetailDataCaseItem[] newArray(int size) {
            return new WorkflowDetailDataCaseItem[size];
        }
    };

    /**
     * No file descriptors are written, so this returns no flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sorts ascending by itemid. Comparing itemid 3 against itemid 5 gives -2, so the step with
     * the smaller id comes first.
     */
    @Override
    public int compareTo(WorkflowDetailDataCaseItem another) {
        return this.itemid - another.itemid;
    }
}
