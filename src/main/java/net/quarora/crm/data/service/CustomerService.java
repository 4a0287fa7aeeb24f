/*
 * Customer operations for the CRM client, each a thin wrapper: a method builds a fresh request
 * entity, hands its arguments over unchanged and returns that entity's string result. No state is
 * kept between calls, so the methods can be called in any order and on any instance. Inputs are
 * record objects (CustomerDALEx, CustomerDynamicDALEx, CommentDALEx, ContactDALEx), id or name
 * strings, or filter models for searches, and what the returned string holds is decided by each
 * entity.
 */
package net.quarora.crm.data.service;

import java.util.List;

import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.entity.customer.CanTransferCustomerEntity;
import net.quarora.crm.data.entity.customer.CanViewCustomerEntity;
import net.quarora.crm.data.entity.customer.CheckCustNameEntity;
import net.quarora.crm.data.entity.customer.CustomerAddCommentEntity;
import net.quarora.crm.data.entity.customer.CustomerAddEntity;
import net.quarora.crm.data.entity.customer.CustomerAddMembersEntity;
import net.quarora.crm.data.entity.customer.CustomerAdvancedSearchEntity;
import net.quarora.crm.data.entity.customer.CustomerDeleteMembersEntity;
import net.quarora.crm.data.entity.customer.CustomerDynamicAddEntity;
import net.quarora.crm.data.entity.customer.CustomerDynamicEntity;
import net.quarora.crm.data.entity.customer.CustomerDynamicInfoEntity;
import net.quarora.crm.data.entity.customer.CustomerInfoEntity;
import net.quarora.crm.data.entity.customer.CustomerSearchIdsEntity;
import net.quarora.crm.data.entity.customer.CustomerSearchOnlineEntity;
import net.quarora.crm.data.entity.customer.CustomerTransferEntity;
import net.quarora.crm.data.entity.customer.CustomerUpdateEntity;
import net.quarora.crm.data.entity.customer.GetTransferCustByIdsEntity;
import net.quarora.crm.data.entity.customer.GetTransferCustByNameEntity;
import net.quarora.crm.data.entity.customer.LocalCustomerEntity;
import net.quarora.crm.data.entity.customer.MyCustomerEntity;
import net.quarora.crm.data.entity.customer.QuerySubCustNameEntity;
import net.quarora.crm.data.entity.customer.RelatedCustomerEntity;
import net.quarora.crm.data.model.CanTransferCustDetail;
import net.quarora.crm.widget.filter.flb.IFilterModel;

public class CustomerService {
	
	/**
	 * 获取我的客户List
	 */
	public String getMyCustomer(String onLine){
		MyCustomerEntity entity = new MyCustomerEntity();
		return entity.request(onLine);
	}
	
	/**
	 * 获取我的相关的客户List
	 */
	public String getMyRelatedCustomer(String onLine){
		RelatedCustomerEntity entity = new RelatedCustomerEntity();
		return entity.request(onLine);
	}
	
	/**
	 * Only this list method takes a tag instead of an online flag, and the tag reaches
	 * LocalCustomerEntity as given.
	 */
	public String getLocalCustomer(String tag){
		LocalCustomerEntity entity = new LocalCustomerEntity();
		return entity.request(tag);
	}
	
	/**
	 * 客户详情
	 */
	public String customerInfo(String xwcustids){
		// The id string goes to CustomerInfoEntity with no check for null or empty here.
		CustomerInfoEntity entity = new CustomerInfoEntity();
		return entity.request(xwcustids);
	}
	
	/**
	 * 根据客户id查询他的下属子客户
	 */
	public String querySubCustByIds(String xwcustid,IFilterModel order){
		// Sorting here is a single filter model, whereas the advanced searches below take an array
		// of them.
		CustomerSearchIdsEntity entity = new CustomerSearchIdsEntity();
		return entity.request(xwcustid,order);
	}
	
	/**
	 *  根据客户名称在线查询
	 */
	public String searchCustomersOnline(String customerName){
		CustomerSearchOnlineEntity entity = new CustomerSearchOnlineEntity();
		return entity.request(customerName);
	}
	
	/**新建客户*/
	public String customerAdd(CustomerDALEx customer){
		// The whole customer record is handed over, and building the request from it is left to
		// CustomerAddEntity.
		CustomerAddEntity entity = new CustomerAddEntity();
		return entity.request(customer);
	}
	
	/**客户指派*/
	public String customerAddMembers(CustomerDALEx customer,CustomerDynamicDALEx dynamic){
		// Member assignment, member removal and update each take a CustomerDynamicDALEx along with
		// their main arguments, and the service passes both on in the same order.
		CustomerAddMembersEntity customerAddMembersEntity = new CustomerAddMembersEntity();
		return customerAddMembersEntity.request(customer, dynamic);
	}
	
	/**删除客户成员*/
	public String customerDeleteMembers(String xwuserid,String membernumber,CustomerDynamicDALEx dynamic){
		// A member is named here by user id and member number rather than by a customer record.
		CustomerDeleteMembersEntity customerDeleteMembersEntity = new CustomerDeleteMembersEntity();
		return customerDeleteMembersEntity.request(xwuserid, membernumber, dynamic);
	}
	
	/**修改客户信息*/
	public String customerUpdate(CustomerDALEx customer,CustomerDynamicDALEx dynamic){
		CustomerUpdateEntity customerAddMembersEntity = new CustomerUpdateEntity();
		return customerAddMembersEntity.request(customer, dynamic);
	}

	/**单个客户动态*/
	public String customerDynamic(String xwcustid,String time){
		// The time string goes along with the customer id unchanged, so its format is whatever
		// CustomerDynamicEntity expects.
		CustomerDynamicEntity entity = new CustomerDynamicEntity();
		return entity.request(xwcustid, time);
	}
	
	/**校验客户名称*/
	public String checkCustName(String xwcustname){
		CheckCustNameEntity customerAddMembersEntity = new CheckCustNameEntity();
		return customerAddMembersEntity.request(xwcustname);
	}

	
	/**获取可以转移的客户*/
	public String getCanTransferCustomer(){
		// This request takes no arguments, so any filtering is left to the entity.
		CanTransferCustomerEntity entity = new CanTransferCustomerEntity();
		return entity.request();
	}
	/**客户转移*/
	public String TransferCustomer(List<CanTransferCustDetail> customers,ContactDALEx tranfsfermanager){
		// A whole list of customer details goes to one contact in a single request.
		CustomerTransferEntity entity = new CustomerTransferEntity();
		return entity.request(customers, tranfsfermanager);
	}
	/**根据客户ID 获取可转移的客户信息 */
	public String getTransferCustByIds(String ids){
		GetTransferCustByIdsEntity entity = new GetTransferCustByIdsEntity();
		return entity.request(ids);
	}
	/**根据客户 名称获取可转移的客户信息 */
	public String getTransferCustByName(String searchKeywords){
		GetTransferCustByNameEntity entity = new GetTransferCustByNameEntity();
		return entity.request(searchKeywords);
	}
	
	
	/**查询下属客户名称*/
	public String querySubCustName(String id,int level){
		// The level int is passed on as given, with no range check here.
		QuerySubCustNameEntity entity = new QuerySubCustNameEntity();
		return entity.request(id, level);
	}
	
	/**添加客户动态*/
	public String customerDynamicAdd(CustomerDynamicDALEx dynamicDALEx){
		CustomerDynamicAddEntity entity = new CustomerDynamicAddEntity();
		return entity.request(dynamicDALEx);
	}
	
	/**添加评论*/
	public String AddComment(CommentDALEx commentDALEx){
		CustomerAddCommentEntity entity = new CustomerAddCommentEntity();
		return  entity.request(commentDALEx);
	}

	/**客户动态详情*/
	public String customerDynamicInfo(String xworderid){
		CustomerDynamicInfoEntity entity = new CustomerDynamicInfoEntity();
		return  entity.request(xworderid);
	}

	public String canViewCustomer(String xwcustid) {
		return new CanViewCustomerEntity().request(xwcustid);
	}

	/**下属客户高级搜索*/
	public String advancedSearchSub(List<IFilterModel> sources, IFilterModel[] order){
		// advancedSearchSub and advancedSearchAll differ only in the scope value handed to the
		// entity: 1 here and 2 in the method below.
		return new CustomerAdvancedSearchEntity().request(sources, order, 1);
	}
	/**
	 * 客户高级搜索，搜索所有
	 * @param sources 查询条件
	 * @param order 排序
     */
	public String advancedSearchAll(List<IFilterModel> sources, IFilterModel[] order){
		return new CustomerAdvancedSearchEntity().request(sources, order, 2);
	}
}
