/*
 * Defines what a dynamic record must offer: it can persist itself and build a
 * DynamicRequestParams. The nested DynamicType enum pairs each numeric code with a display name.
 * Code that holds only an int turns it back into a type through DynamicType.match, so the code,
 * not the constant's position or name, is what identifies a type.
 */
package net.quarora.crm.data.dalex.dynamic;

public interface IDynamic {
    /**
     * 动态信息的持久化存储
     */
    public void save();

    /**
     * 创建一个请求参数
     */
    public DynamicRequestParams createParams();

    /**
     * Codes sit in bands 0–3, 101–125, 900–910, 2000–2010 and 3000, with gaps such as 111–118 and
     * 123. Every code is unique, but display names repeat: _CheckIN and CheckIN share one, and so
     * do Abandon and System_Abandon. Telling types apart therefore needs the code.
     */
    public enum DynamicType {
        Other(0, ""),
        Info(1, "背景资料"),
        Activity(2, "市场动向"),
        Mode(3, "商业模式"),
        _CheckIN(101, "拜访签到"),
        _VisitSummary(102, "拜访小结"),
        VisitAppointment(103, "拜访预约"),
        EmailRecord(104, "邮件记录"),
        TelephoneRecord(105, "电话记录"),
        OtherRecord(106, "其他记录"),
        ContractRegistration(107, "合同登记"),
        CashRegister(108, "回款登记"),
        BusinessStage(109, "销售阶段推进"),
        Abandon(110, "弃单"),

        BusinessClaim(119, "商机认领"),
        ReportApply(120, "商机报备"),
        DelayApply(121, "延期申请"),
        Reminder(122, "到期提醒"),
        Yingdan(124, "赢单"),
        LostOppor(125, "输单"),

        System_Add(900, "新增商机"),
        System_Edit(901, "编辑商机"),

        System_AddMembers(902, "商机加人"),
        System_Concern(903, "关注商机"),
        System_DeleteMembers(904, "商机减人"),
        System_CancelConcern(905, "取消关注"),
        System_Abandon(906, "弃单"),
        System_Tranform(907, "商机转移"),
        System_AutoAbandon(908, "商机到期自动弃单"),
        System_DelayAbandon(909, "延期申请超期自动终止"),
        System_ClaimAbandon(910, "认领申请超期自动终止"),


        CheckIN(2000, "拜访签到"),
        FollowRecord(2001, "跟进记录"),
        Contract(2002, "合同登记"),
        Repayment(2003, "回款登记"),
        Tree(2004, "客户关系"),
        CustomerPlugin(2005, "客户自定义插件"),
        BusinessPlugin(2006, "商机自定义插件"),
        CustomerSystemPlugin(2007, "客户系统插件"),
        BusinessSystemPlugin(2008, "商机系统插件"),
        BusinessWin(2009, "销售阶段推进"),
        VisitSummary(2010, "拜访小结"),

        Plugin(3000,"插件");

        public int code;
        public String name;

        DynamicType(int code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Scans values() in order. Any code without an entry, e.g. 123, returns Other instead of
         * null, so an unknown code cannot be told apart from a real 0.
         */
        public static DynamicType match(int code) {
            for (DynamicType item : values())
                if (item.code == code) return item;
            return DynamicType.Other;
        }
    }
}
