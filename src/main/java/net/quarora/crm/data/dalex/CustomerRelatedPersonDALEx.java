/*
 * Keeps the links between a customer and its related persons as one row per customer-member pair.
 * saveCustomerRelations turns a customer's member array into rows and hands them to save, which
 * inserts them in one transaction and skips keys that are already stored. updateRelations deletes
 * the customer's rows first, so the stored set ends up matching the current array.
 * queryCustomerRelations and isContains read the rows back, and database failures are printed
 * rather than thrown.
 */
package net.quarora.crm.data.dalex;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.DatabaseField;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;

import org.apache.commons.lang3.ArrayUtils;

public class CustomerRelatedPersonDALEx extends SqliteBaseDALEx{

	private static final long serialVersionUID = 1L;

	public static final String CUSTOMERID = "customerId";
	public static final String MEMBERID = "memberId";

	public static final String RELATIONID = "relationId";
	
	/**
	 * Primary key built in saveCustomerRelations from the customer id, a hyphen and the member id.
	 * For example, customer C7 with member 42 gives C7-42, so each customer-member pair maps to
	 * one row.
	 */
	@DatabaseField(primaryKey = true,Type =  DatabaseField.FieldType.VARCHAR)
	private String relationId; //客户与关系人关系拼接的主键
	/**
	 * 客户ID
	 */
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR )
	private String customerId;

	/**
	 * 关系人ID
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT )
	private int memberId;
	
	/**
	 * Returns a new instance on every call after asking it to create its table. The instance is
	 * assigned before createTable, so if that throws the error is printed and the instance is
	 * still returned.
	 */
	public static CustomerRelatedPersonDALEx get(){
		EtionDB db = getDB();
		CustomerRelatedPersonDALEx instance = null;
		try {
			if (instance == null) {
				instance = new CustomerRelatedPersonDALEx();
				instance.createTable(db);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}
	
	/**
	 * Runs every insert inside one transaction. A row whose relationId is already stored is left
	 * as it is, not updated, so changing its other columns needs a delete first.
	 */
	private void save(final CustomerRelatedPersonDALEx[] dalexs ){
		operatorWithTransaction(new OnTransactionListener() {
			
			@Override
			public boolean onTransaction(EtionDB db) {
				CustomerRelatedPersonDALEx dalex;
				ContentValues values;
				for(int i=0;i<dalexs.length;i++){
					dalex = dalexs[i];
					if(!isExist(dalex.getRelationId())){
						values = dalex.tranform2Values();
						db.save(TABLE_NAME, values);
					}
				}
				
				return true;
			}
		});
	}
	
	
	/**
	 * Deleting first matters because save skips existing keys. Without the delete, members removed
	 * from the customer would keep their rows.
	 */
	public void updateRelations(CustomerDALEx customerDalex){
		//先删除、再增加
		deleteCustomerRelations(customerDalex);
		saveCustomerRelations(customerDalex);
	}

	public void saveCustomerRelations(CustomerDALEx customerDalex){
		if(customerDalex.getMembers() == null||"".equals(customerDalex.getMembers())){
			return;
		}
		int[] members = customerDalex.getMembers();
		CustomerRelatedPersonDALEx[] dalexs = new CustomerRelatedPersonDALEx[members.length];
		for(int i=0;i<members.length;i++){
			dalexs[i] = new CustomerRelatedPersonDALEx();
			dalexs[i].setRelationId(customerDalex.getXwcustid()+"-"+members[i]);
			dalexs[i].setCustomer(customerDalex.getXwcustid());
			dalexs[i].setMember(members[i]);
		}
		save(dalexs);
	}

	/**
	 * Each customer goes through its own saveCustomerRelations call, and so its own call to save.
	 */
	public void saveCustomerRelations(CustomerDALEx[] customerDalex) {
		CustomerDALEx dalex;
		for(int i=0;i<customerDalex.length;i++){
			dalex = customerDalex[i];
			saveCustomerRelations(dalex);
		}
	}


	public void deleteCustomerRelations(CustomerDALEx customerDalex) {
		try {
			EtionDB db = getDB();
			// Removes every relation row of this customer, whatever the member.
			db.delete(TABLE_NAME, CUSTOMERID+"=?", new String[]{customerDalex.getXwcustid()});
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		} 
		
	}
	/**
	 * 删除客户与指定关系人的关联
	 * @param custids
	 * @param memberId
	 */
	public void deleteCustomerRelations(String custids,String memberId) {
		try {
			EtionDB db = getDB();
			db.delete(TABLE_NAME, CUSTOMERID+"=? and "+MEMBERID+"=?", new String[]{custids,memberId});
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.toString());
		} 
	}
	
	/**
	 * Collects the memberId of each row stored for the customer. A null customer or customer id, a
	 * missing table, no rows or a failed query all give an empty array rather than null.
	 */
	public int[] queryCustomerRelations(CustomerDALEx customerDALEx) {
		List<Integer> persons = new ArrayList<Integer>();
		Cursor cursor = null;
		try {
			if(customerDALEx != null&&customerDALEx.getXwcustid()!=null){
				EtionDB db = getDB();
				if(db.isTableExits(TABLE_NAME)){
					cursor = db.find("select * from " +TABLE_NAME +" "+
							"where "+CUSTOMERID+"= ?",new String[]{customerDALEx.getXwcustid()});
					while (cursor != null && cursor.moveToNext()) {
						persons.add(cursor.getInt(cursor.getColumnIndex(MEMBERID)));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		Integer[] temp = new Integer[]{};
		if (persons != null && persons.size() > 0) {
			temp = persons.toArray(temp);
		}
		return ArrayUtils.toPrimitive(temp);
		
	}
	/**
	 * 判断account是否在当前custid有存在
	 * @param account
	 * @param custid
	 * @return
	 */
	public boolean isContains(String account,String custid){
		boolean isContains = false;
		// account is matched against the memberId column, so it must be the member id in text
		// form.
		String sql = "select count(*) from "+TABLE_NAME+" where "+CUSTOMERID +"=? and "+MEMBERID +"=?";
		String[] params = new String[]{custid,account};
		Cursor cursor = null;
		try {
			EtionDB db = getDB();
			if(db.isTableExits(TABLE_NAME)){
				cursor = db.find(sql, params);
				if (cursor != null && cursor.moveToNext()) {
					int count = cursor.getInt(cursor.getColumnIndex("count(*)"));
					// Any count above zero means the pair exists. A missing table or a failed
					// query leaves the result false.
					if(count == 0)
						isContains = false;
					else
						isContains = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isContains;
	}

	public String getCustomer() {
		return customerId;
	}

	public int getMember() {
		return memberId;
	}

	public void setCustomer(String customerId) {
		this.customerId = customerId;
	}

	public void setMember(int member) {
		this.memberId = member;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}
}
