/*
 * Sends the signing, repayment and contract lookup requests. Each method makes a new entity of its
 * own type, hands it its arguments and returns the entity's request result unchanged. The
 * two-argument sginRecord only fills in the contract's own type id and delegates to the
 * three-argument form, so both reach the same entity.
 */
package net.quarora.crm.data.service;

import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.ContractDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.RepaymentDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.entity.biztask.BusinessContractidsEntity;
import net.quarora.crm.data.entity.biztask.CustomerContractidsEntity;
import net.quarora.crm.data.entity.biztask.RepayRecordInfoEntity;
import net.quarora.crm.data.entity.biztask.RepaymentRecordEntity;
import net.quarora.crm.data.entity.biztask.SginCustomerRecordEntity;
import net.quarora.crm.data.entity.biztask.SginRecordEntity;

/**
 * Requests of the signing (contract) and repayment records. Each method creates a fresh entity
 * and returns its request result unchanged.
 */
public class BizTaskService {

	/**
	 * 商机签约，合同类型取合同自身的类型
	 */
	public String sginRecord(ContractDALEx contract, BizDynamicDALEx dynamic) {
		// The type id is read from contract.getXwtypeid(); a caller that needs a different
		// contract type uses the three-argument form directly.
		return sginRecord(contract, dynamic, contract.getXwtypeid());
	}

	/**
	 * 商机签约
	 */
	public String sginRecord(ContractDALEx contract, BizDynamicDALEx dynamic, String typeId) {
		SginRecordEntity entity = new SginRecordEntity();
		return entity.request(contract, dynamic, typeId);
	}

	/**
	 * 客户签约
	 */
	public String sginCustomerRecord(ContractDALEx contract, CustomerDynamicDALEx dynamic, String typeId) {
		SginCustomerRecordEntity entity = new SginCustomerRecordEntity();
		// Mirrors sginRecord with a customer dynamic in place of an opportunity one, but has no
		// overload that takes the type from the contract, so typeId must always be given.
		return entity.request(contract, dynamic, typeId);
	}

	/**
	 * 回款记录
	 */
	public String repaymentRecord(RepaymentDALEx repayment, IDynamic dynamic) {
		RepaymentRecordEntity entity = new RepaymentRecordEntity();
		// Takes any IDynamic, so the dynamic passed may be of any type that implements it.
		return entity.request(repayment, dynamic);
	}

	/**
	 * 客户的合同
	 */
	public String customerContractids(String custid) {
		CustomerContractidsEntity entity = new CustomerContractidsEntity();
		return entity.request(custid);
	}

	/**
	 * 商机的合同
	 */
	public String businessContractids(String opporid) {
		BusinessContractidsEntity entity = new BusinessContractidsEntity();
		return entity.request(opporid);
	}

	/**
	 * 回款详情
	 */
	public String repayRecordInfo(String paymentid) {
		RepayRecordInfoEntity entity = new RepayRecordInfoEntity();
		return entity.request(paymentid);
	}
}
