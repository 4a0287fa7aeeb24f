/*
 * Gives callers one place to send every business-opportunity request: listing, searching, creating
 * and updating opportunities, their members, contacts, activities and comments, plus the apply and
 * audit workflow calls. Each public method builds a fresh request entity and passes its arguments
 * to that entity's request method. The arguments go through unchanged, except where a constant is
 * fixed here. The method then returns the String that request yields. The service holds no fields,
 * so calls share no state and need no order among themselves; anything a request needs done
 * beforehand is left to the caller.
 */
package net.quarora.crm.data.service;

import java.util.List;

import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.BusinessWinDALEx;
import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.entity.business.BizActivityAddEntity;
import net.quarora.crm.data.entity.business.BizActivityCommentEntity;
import net.quarora.crm.data.entity.business.BizActivityInfoEntity;
import net.quarora.crm.data.entity.business.BizActivityListEntity;
import net.quarora.crm.data.entity.business.BizAdvancedSearchEntity;
import net.quarora.crm.data.entity.business.BizCanTransferOpporEntity;
import net.quarora.crm.data.entity.business.BizChanceAbandonEntity;
import net.quarora.crm.data.entity.business.BizChanceAddEntity;
import net.quarora.crm.data.entity.business.BizChanceAddMembersEntity;
import net.quarora.crm.data.entity.business.BizChanceCancelConcernEntity;
import net.quarora.crm.data.entity.business.BizChanceConcernEntity;
import net.quarora.crm.data.entity.business.BizChanceDeleteMembersEntity;
import net.quarora.crm.data.entity.business.BizChanceInfoEntity;
import net.quarora.crm.data.entity.business.BizChanceLoseEntity;
import net.quarora.crm.data.entity.business.BizChanceStageEntity;
import net.quarora.crm.data.entity.business.BizChanceTransferEntity;
import net.quarora.crm.data.entity.business.BizChanceUpdateEntity;
import net.quarora.crm.data.entity.business.BizChangeManagerEntity;
import net.quarora.crm.data.entity.business.BizClaimApplyEntity;
import net.quarora.crm.data.entity.business.BizClaimAuditEntity;
import net.quarora.crm.data.entity.business.BizClaimUnityEntity;
import net.quarora.crm.data.entity.business.BizDelayapplyEntity;
import net.quarora.crm.data.entity.business.BizDelayauditEntity;
import net.quarora.crm.data.entity.business.BizDeleteOpporContactEntity;
import net.quarora.crm.data.entity.business.BizDocEntity;
import net.quarora.crm.data.entity.business.BizGetShareChanceByIdsEntity;
import net.quarora.crm.data.entity.business.BizGetShareChanceByNameEntity;
import net.quarora.crm.data.entity.business.BizOpporidEntity;
import net.quarora.crm.data.entity.business.BizQueryBCEntity;
import net.quarora.crm.data.entity.business.BizRelatedChanceEntity;
import net.quarora.crm.data.entity.business.BizReportapplyEntity;
import net.quarora.crm.data.entity.business.BizReportauditEntity;
import net.quarora.crm.data.entity.business.BizSearchTransferOpporEntity;
import net.quarora.crm.data.entity.business.BizSetOpporContactEntity;
import net.quarora.crm.data.entity.business.BizShareChancesEntity;
import net.quarora.crm.data.entity.business.BizYingdanEntity;
import net.quarora.crm.data.entity.business.BizYingdanInfoEntity;
import net.quarora.crm.data.entity.business.BizYingdanapplyEntity;
import net.quarora.crm.data.entity.business.BizYingdanauditEntity;
import net.quarora.crm.data.entity.business.list.BizAllBusinessEntity;
import net.quarora.crm.data.entity.business.list.BizConcernEntity;
import net.quarora.crm.data.entity.business.list.BizMyBusinessEntity;
import net.quarora.crm.data.model.WorkflowCommitParams;
import net.quarora.crm.data.model.WorkflowRequestParams;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class BusinessService {

    /**
     * Package-private, so only classes in net.quarora.crm.data.service can create an instance;
     * with no fields, one instance can be reused for any number of calls.
     */
    BusinessService() {
    }

    // request for all
    public String getAllBusinessChange() {
        // A new entity per call means nothing from an earlier list request carries over; the
        // no-argument request leaves the entity to build everything it sends.
        BizAllBusinessEntity requestedEntity = new BizAllBusinessEntity();
        return requestedEntity.request();
    }

    // request for mine
    public String getMyBusinessChange() {
        BizMyBusinessEntity requestedEntity = new BizMyBusinessEntity();
        return requestedEntity.request();
    }

    // request for concern
    public String getConcernBusinessChange() {
        BizConcernEntity requestedEntity = new BizConcernEntity();
        return requestedEntity.request();
    }

    public String bizChanceInfo(String opporid) {
        BizChanceInfoEntity requestEntity = new BizChanceInfoEntity();
        // The opportunity id goes through as given; a null or empty id is not checked here and
        // reaches the entity as is.
        return requestEntity.request(opporid);
    }

    // request for query BC
    public String queryBc(String opporids, IFilterModel order){
        BizQueryBCEntity bizQueryBCEntity = new BizQueryBCEntity();
        // Only the id list and one sort model are exposed; the middle argument is fixed here to an
        // empty string, so no caller of queryBc can set it.
        return bizQueryBCEntity.request(opporids, "", order);
    }

    // request for query sub
    public String querySub(List<IFilterModel> models, IFilterModel[] order){
        BizAdvancedSearchEntity advancedSearchEntity = new BizAdvancedSearchEntity();
        // querySub, queryAbandon and queryAll build the same advanced-search entity from the same
        // filter list and sort array and differ only in the trailing int: 1 here, 2 and 3 below.
        // That value alone separates the three searches, so keep the constants as they are when
        // editing.
        return advancedSearchEntity.request(models, order, 1);
    }

    // request for query abandon
    public String queryAbandon(List<IFilterModel> models, IFilterModel[] order){
        BizAdvancedSearchEntity advancedSearchEntity = new BizAdvancedSearchEntity();
        // Same call as querySub, but with 2 as the trailing value.
        return advancedSearchEntity.request(models, order, 2);
    }

    // request for query all
    public String queryAll(List<IFilterModel> models, IFilterModel[] order){
        BizAdvancedSearchEntity advancedSearchEntity = new BizAdvancedSearchEntity();
        // Same call again with 3; the filter list and order array are handed on by reference and
        // not copied here.
        return advancedSearchEntity.request(models, order, 3);
    }

    // request for can transfer oppor
    public String canTransferOppor() {
        // Takes no input, so the entity builds the whole request itself.
        BizCanTransferOpporEntity entity = new BizCanTransferOpporEntity();
        return entity.request();
    }

    // request for search transfer oppor
    public String searchTransferOppor(String xwopporid, String xwopporname) {
        // The id and the name are forwarded together; either may be empty or null, and how that
        // shapes the search is left to the entity.
        BizSearchTransferOpporEntity entity = new BizSearchTransferOpporEntity();
        return entity.request(xwopporid, xwopporname);
    }

    public String manager() {
        BizChangeManagerEntity entity = new BizChangeManagerEntity();
        return entity.request();
    }
    
    //request for add new opports
    public String bizChanceAdd(BusinessDALEx dalex,BizCustContactDALEx contact,CustomerDALEx customer){
    	// The new opportunity, its contact and its customer travel in one request, so the entity
    	// gets all three objects at once rather than through separate calls.
    	BizChanceAddEntity entity = new BizChanceAddEntity();
        return entity.request(dalex, contact, customer);
    }
    
    //request for update opports
    public String bizChanceUpdate(BusinessDALEx dalex,BizDynamicDALEx dynamic){
    	// Update pairs the opportunity with a BizDynamicDALEx, the same companion type that the
    	// member, concern, abandon and lose calls below take.
    	BizChanceUpdateEntity entity = new BizChanceUpdateEntity();
        return entity.request(dalex, dynamic);
    }

    public String relatedChance(String xwcustid) {
        BizRelatedChanceEntity entity = new BizRelatedChanceEntity();
        return entity.request(xwcustid);
    }

    public String bizOpporid(String xwcustid) {
        // Takes the same customer id as relatedChance but builds a different entity, so the two
        // are separate requests for one customer.
        BizOpporidEntity entity = new BizOpporidEntity();
        return entity.request(xwcustid);
    }
    
    /**
     * Members arrive as one String, not a list; caller and entity must agree on how several ids
     * are packed into it.
     */
    public String bizChanceAddMembers(BusinessDALEx dalex,String members,BizDynamicDALEx bizdynamic){
    	BizChanceAddMembersEntity entity = new BizChanceAddMembersEntity();
        return entity.request(dalex, members, bizdynamic);
    }
    
    /**
     * Mirror of bizChanceAddMembers with the same argument shape, so the same members String
     * format applies.
     */
    public String bizChanceDeleteMembers(BusinessDALEx dalex,String members,BizDynamicDALEx dynamic){
    	BizChanceDeleteMembersEntity entity = new BizChanceDeleteMembersEntity();
        return entity.request(dalex, members, dynamic);
    }
    
    /**
     * Unlike the other opportunity changes, this takes only the BizDynamicDALEx and the new stage
     * id, with no BusinessDALEx.
     */
    public String bizChanceStage(BizDynamicDALEx dalex,String xwopporstageid){
    	BizChanceStageEntity entity = new BizChanceStageEntity();
    	return entity.request(dalex, xwopporstageid);
    }
    public String bizChanceConcern(BusinessDALEx dalex,BizDynamicDALEx bizdynamic){
    	BizChanceConcernEntity entity = new BizChanceConcernEntity();
        return entity.request(dalex, bizdynamic);
    }
    /**
     * Mirror of bizChanceConcern; both pass the opportunity and its BizDynamicDALEx unchanged.
     */
    public String bizChanceCancelConcern(BusinessDALEx business,BizDynamicDALEx bizdynamic){
    	BizChanceCancelConcernEntity entity = new BizChanceCancelConcernEntity();
        return entity.request(business, bizdynamic);
    }
    public String bizActivityComment(CommentDALEx dalex){
    	BizActivityCommentEntity entity = new BizActivityCommentEntity();
        return entity.request(dalex);
    }
    /**
     * sendtime is forwarded as a String; any paging or filtering by it happens in the entity.
     */
    public String bizActivityList(String opporid,String sendtime){
    	BizActivityListEntity entity = new BizActivityListEntity();
        return entity.request(opporid, sendtime);
    }
    public String bizActivityAdd(BizDynamicDALEx dalex){
    	BizActivityAddEntity entity = new BizActivityAddEntity();
        return entity.request(dalex);
    }
    public String bizActivityInfo(String dynamicid){
    	BizActivityInfoEntity entity = new BizActivityInfoEntity();
        return entity.request(dynamicid);
    }

    /*@param: 机会编号
    @param: 联系人
    第二个类型为 BizCustContactDALEx
    */
    public String bizSetOpporContact(String xwopporid, List<BizCustContactDALEx> contacts) {
        BizSetOpporContactEntity entity = new BizSetOpporContactEntity();
        return entity.request(xwopporid, contacts);
    }
    /*@param: 机会编号
    @param: 联系人编号
    第一个参数是机会编号，
    第二个参数为联系人编号
    */
    public String bizDeleteOpporContact(String xwopporid, String xwcontactids) {
        BizDeleteOpporContactEntity entity = new BizDeleteOpporContactEntity();
        return entity.request(xwopporid, xwcontactids);
    }

    //转移机会接口
    public String bizChanceTransfer(List<BusinessDALEx> business,ContactDALEx newManager){
        // One request carries the whole list of opportunities and the single new manager, so a
        // batch transfer is one call rather than one per opportunity.
        BizChanceTransferEntity entity = new BizChanceTransferEntity();
        return entity.request(business, newManager);
    }
    
    //放弃机会接口
    public String bizChanceAbandon(BusinessDALEx business,BizDynamicDALEx dynamic,String abandonreason,String additionreason){
        // Abandon and lose take identical arguments and differ only in the entity built, so a call
        // routed to the wrong method still compiles.
        BizChanceAbandonEntity entity = new BizChanceAbandonEntity();
        return entity.request(business, dynamic, abandonreason, additionreason);
    }
    
    //机会输单接口
    public String bizChanceLose(BusinessDALEx business,BizDynamicDALEx dynamic,String abandonreason,String additionreason){
        BizChanceLoseEntity entity = new BizChanceLoseEntity();
        return entity.request(business, dynamic, abandonreason, additionreason);
    }

    // request for share chances
    public String shareChances(){
        BizShareChancesEntity bizShareChancesEntity = new BizShareChancesEntity();
        return bizShareChancesEntity.request();
    }

    // request for share chances by ids
    public String getShareChanceByIds(String xwcustids, IFilterModel order){
        // Customer ids come as one String plus a single sort model, with no fixed middle argument
        // as in queryBc.
        BizGetShareChanceByIdsEntity bizGetShareChanceByIdsEntity = new BizGetShareChanceByIdsEntity();
        return bizGetShareChanceByIdsEntity.request(xwcustids, order);
    }

    // request for share chances by name
    public String getShareChanceByName(String xwopportunityname){
        BizGetShareChanceByNameEntity bizGetShareChanceByNameEntity = new BizGetShareChanceByNameEntity();
        return bizGetShareChanceByNameEntity.request(xwopportunityname);
    }

    /**
     * The apply methods (reportapply, delayapply, claimApply) take WorkflowRequestParams, while
     * the audit methods take WorkflowCommitParams. Each goes to its own entity, and the parameter
     * types keep an apply from being passed where an audit is expected.
     */
    public String reportapply(WorkflowRequestParams params){
        BizReportapplyEntity entity = new BizReportapplyEntity();
        return entity.request(params);
    }

    public String reportaudit(WorkflowCommitParams params){
        BizReportauditEntity entity = new BizReportauditEntity();
        return entity.request(params);
    }

    public String delayapply(WorkflowRequestParams params){
        BizDelayapplyEntity entity = new BizDelayapplyEntity();
        return entity.request(params);
    }

    public String claimApply(WorkflowRequestParams params) {
        BizClaimApplyEntity entity = new BizClaimApplyEntity();
        return entity.request(params);
    }

    public String delayaudit(WorkflowCommitParams params){
        BizDelayauditEntity entity = new BizDelayauditEntity();
        return entity.request(params);
    }

    public String claimAudit(WorkflowCommitParams params) {
        BizClaimAuditEntity entity = new BizClaimAuditEntity();
        return entity.request(params);
    }

    /**
     * Needs only the opportunity id, with no workflow parameters.
     */
    public String claimUnity(String xwopporid) {
        BizClaimUnityEntity entity = new BizClaimUnityEntity();
        return entity.request(xwopporid);
    }

    public String yingdan(BusinessWinDALEx dalex){
        BizYingdanEntity entity = new BizYingdanEntity();
        return entity.request(dalex);
    }

    public String yingdanInfo(String id){
        BizYingdanInfoEntity entity = new BizYingdanInfoEntity();
        return entity.request(id);
    }

    /**
     * The win record and the workflow parameters are sent together, unlike yingdan, which sends
     * the record alone.
     */
    public String yingdanapply(BusinessWinDALEx dalex, WorkflowRequestParams params){
        BizYingdanapplyEntity entity = new BizYingdanapplyEntity();
        return entity.request(dalex, params);
    }

    public String yingdanaudit(WorkflowCommitParams params){
        BizYingdanauditEntity entity = new BizYingdanauditEntity();
        return entity.request(params);
    }

    /**
     * The int state is forwarded unchanged; no range is checked here.
     */
    public String BizDoc(String xwopporid, int xwstate) {
        BizDocEntity entity = new BizDocEntity();
        return entity.request(xwopporid, xwstate);
    }

}
