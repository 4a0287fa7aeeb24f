/*
 * Holds one bundle of CRM reference data (lookup lists such as industries, customer levels,
 * business stages, products, scales and reasons) together with the logged-in user's own profile,
 * and writes it into local storage. save reads everything through the getters of the bean passed
 * in, not from this instance's fields. It first copies non-empty profile fields onto the stored
 * user record for the last account and onto that user's contact entry. It then hands each non-null
 * array to its own DALEx, with one transaction opened on this object's database. getScaleOptions
 * turns the scale list into an ordered name-to-id map for display.
 */
package net.quarora.crm.data.dalex;

import android.text.TextUtils;

import java.util.LinkedHashMap;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.annotation.SqliteBaseDALEx;
import net.quarora.crm.data.dalex.basedata.AbandonreasonDALEx;
import net.quarora.crm.data.dalex.basedata.BusinessstageinfoDALEx;
import net.quarora.crm.data.dalex.basedata.CustindustryinfoDALEx;
import net.quarora.crm.data.dalex.basedata.CustlevelinfoDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.data.dalex.basedata.FunctionsetDALEx;
import net.quarora.crm.data.dalex.basedata.LoseopporreasonDALEx;
import net.quarora.crm.data.dalex.basedata.MyInfo;
import net.quarora.crm.data.dalex.basedata.OpporsourceDALEx;
import net.quarora.crm.data.dalex.basedata.ProductinfoDALEx;
import net.quarora.crm.data.dalex.basedata.PurchasemodeDALEx;
import net.quarora.crm.data.dalex.basedata.ScaleDALEx;

public class BasicDataDALEx extends SqliteBaseDALEx {

	private static final long serialVersionUID = 1L;
	private MyInfo myinfo;
	/**
	 * Backs both accessor pairs, getExpandinfo/setExpandinfo and
	 * getExpandfieldinfo/setExpandfieldinfo, so either pair sees the other's writes.
	 */
	private ExpandinfoDALEx[] expandfieldinfo;
	private CustindustryinfoDALEx[] custindustryinfo;
	private CustlevelinfoDALEx[] custlevelinfo;
	private BusinessstageinfoDALEx[] businessstageinfo;
	/**
	 * Written by both setProductseriesinfo and setProductinfo.
	 */
	private ProductinfoDALEx[] productinfo;
	private String[] msgset;
	private ScaleDALEx[] scale;
	
    private FunctionsetDALEx[] functionset;
	private AbandonreasonDALEx[] abandonreason;
	/**
	 * Shared by getLoseopporreason/setLoseopporreason and getLosereason/setLosereason.
	 */
	private LoseopporreasonDALEx[] losereason;
	private PurchasemodeDALEx[] purchasemode;
	private OpporsourceDALEx[] opporsource;
	private String[] disablefunc;
	private boolean pluginchanged;
	private boolean workflowchanged;
	private int enterprisetype;
	private FormTypeDALEx[] formtypes;
	private String servicetime;

	public ExpandinfoDALEx[] getExpandinfo() {
		return expandfieldinfo;
	}

	public void setExpandinfo(ExpandinfoDALEx[] expandinfo) {
		this.expandfieldinfo = expandinfo;
	}

	public CustindustryinfoDALEx[] getCustindustryinfo() {
		return custindustryinfo;
	}

	public void setCustindustryinfo(CustindustryinfoDALEx[] custindustryinfo) {
		this.custindustryinfo = custindustryinfo;
	}

	public CustlevelinfoDALEx[] getCustlevelinfo() {
		return custlevelinfo;
	}
	
	public FunctionsetDALEx[] getFunctionset() {
		return functionset;
	}

	public void setCustlevelinfo(CustlevelinfoDALEx[] custlevelinfo) {
		this.custlevelinfo = custlevelinfo;
	}

	public BusinessstageinfoDALEx[] getBusinessstageinfo() {
		return businessstageinfo;
	}

	public void setBusinessstageinfo(BusinessstageinfoDALEx[] businessstageinfo) {
		this.businessstageinfo = businessstageinfo;
	}

	public ProductinfoDALEx[] getProductinfo() {
		return productinfo;
	}

	public void setProductseriesinfo(ProductinfoDALEx[] productinfo) {
		this.productinfo = productinfo;
	}

	public MyInfo getMyinfo() {
		return myinfo;
	}

	public void setMyinfo(MyInfo myinfo) {
		this.myinfo = myinfo;
	}

	public String[] getMsgset() {
		return msgset;
	}

	public void setMsgset(String[] msgset) {
		this.msgset = msgset;
	}
	
	public ScaleDALEx[] getScale() {
		return scale;
	}

	public void setScale(ScaleDALEx[] scale) {
		this.scale = scale;
	}
	
	/**
	 * Keys are scale names and values are scale ids, kept in array order. A repeated name keeps
	 * its first position but takes the later id: names A,B,A with ids 1,2,3 give {A=3, B=2}. A
	 * null scale array yields an empty map.
	 */
	public LinkedHashMap<String, String> getScaleOptions()
	{
		LinkedHashMap<String, String> options = new LinkedHashMap<String, String>();
		// The null check sits in the loop condition, so a missing list simply skips the loop.
		for (int i = 0; getScale() != null && i < getScale().length; i++) {
			options.put(getScale()[i].getXwscalename(), getScale()[i].getXwscaleid());
		}
		return options;
		
	}

	/**
	 * Returns a new instance on every call, whereas BizContactRelationDALEx.get goes through
	 * SqliteDao.
	 */
	public static BasicDataDALEx get() {
		return new BasicDataDALEx();
	}

	public void save(BasicDataDALEx basicdata) {
		EtionDB db = null;
		try {
			db = getDB();
			// The transaction starts before any write, so each sub-save that is given db takes
			// part in it.
			db.getConnection().beginTransaction();
			MyInfo myinfo = basicdata.getMyinfo();
			if (myinfo != null) {
				// The user is looked up by the last account. If no record is stored, a blank
				// UserDALEx is filled from myinfo and saved instead.
				String username = CrmAppContext.getInstance().getLastAccount();
				UserDALEx loginuser = UserDALEx.get().getUserByUsernumber(
						username);
				if(loginuser==null)
				{
					loginuser = new UserDALEx();
				}
				
                // Each profile field is copied only when non-empty, so a blank value in the
                // incoming data leaves the stored value unchanged. The department name goes into
                // setDepartmentid here but into setDepartmentname on the contact.
                if(!TextUtils.isEmpty(myinfo.departmentname))
                {
                    loginuser.setDepartmentid(myinfo.departmentname);
                }
                if(!TextUtils.isEmpty(myinfo.username))
                {
                    loginuser.setUsername(myinfo.username);
                }
                if(!TextUtils.isEmpty(myinfo.positionjob))
                {
                    loginuser.setPosition(myinfo.positionjob);
                }
                if(!TextUtils.isEmpty(myinfo.mobilephone))
                {
                    loginuser.setMobilephone(myinfo.mobilephone);
                }
                if(!TextUtils.isEmpty(myinfo.logourl))
                {
                    loginuser.setLogourl(myinfo.logourl);
                }
                if(!TextUtils.isEmpty(myinfo.enterprisename))
                {
                    loginuser.setEnterprisename(myinfo.enterprisename);
                }
				loginuser.save(loginuser);

				// 登录用户，同时也是本地通讯录中的一条联系人 ----
				// 登录用户的个人信息将会被同步更新到通讯录中该记录中
				ContactDALEx contact = ContactDALEx.get()
						.queryByUsernumber(username);
				// Only an existing contact is updated; no contact is created for the login user.
				if (contact != null) {
					if(!TextUtils.isEmpty(myinfo.logourl))
					{
						contact.setLogourl(myinfo.logourl);
					}
					if(!TextUtils.isEmpty(myinfo.mobilephone))
					{
						contact.setMobilephone(myinfo.mobilephone);
					}
					if(!TextUtils.isEmpty(myinfo.username))
					{
						contact.setUsername(myinfo.username);
					}
					if(!TextUtils.isEmpty(myinfo.departmentname))
					{
						contact.setDepartmentname(myinfo.departmentname);
					}
					ContactDALEx.get().save(contact);
				}
			}
			BusinessstageinfoDALEx[] stages = basicdata
					.getBusinessstageinfo();
			if (stages != null) {
				// Stages, products, industries, scales, levels, function sets, abandon reasons,
				// lose reasons and disabled functions are passed db explicitly.
				BusinessstageinfoDALEx.get().save(stages, db);
			}
			ProductinfoDALEx[] productinfo = basicdata.getProductinfo();
			if (productinfo != null) {
				ProductinfoDALEx.get().save(productinfo, db);
			}
			CustindustryinfoDALEx[] custindustryinfo = basicdata
					.getCustindustryinfo();
			if (custindustryinfo != null) {
				CustindustryinfoDALEx.get().save(custindustryinfo, db);
			}
			
			ScaleDALEx[] scale = basicdata.getScale();
			if (scale != null) {
				ScaleDALEx.get().save(scale, db);
			}
			
			CustlevelinfoDALEx[] custlevelinfo = basicdata.getCustlevelinfo();
			if (custlevelinfo != null) {
				CustlevelinfoDALEx.get().save(custlevelinfo, db);
			}
			
			FunctionsetDALEx[] functionset = basicdata.getFunctionset();
			if (functionset != null) {
				FunctionsetDALEx.get().save(functionset, db);
			}
			
			AbandonreasonDALEx[] abandon = basicdata.getAbandonreason();
			if (abandon != null) {
				AbandonreasonDALEx.get().save(abandon, db);
			}
			
			LoseopporreasonDALEx[] loseopportunity = basicdata.getLoseopporreason();
			if (loseopportunity != null) {
				LoseopporreasonDALEx.get().save(loseopportunity, db);
			}
			String[] disablefunc = basicdata.getDisablefunc();
			if(disablefunc!=null){
				DisablefuncDALEx.get().save(disablefunc, db);
			}
			
			ExpandinfoDALEx[] expandinfo = basicdata.getExpandinfo();
			if (expandinfo != null) {
				// This save, and those for form types, purchase modes and opportunity sources
				// below, receive no db handle.
				ExpandinfoDALEx.get().save(expandinfo);
				System.out.println(" -------- 业务字段已更新 -------- ");
			}
			FormTypeDALEx[] formtypes = basicdata.getFormtypes();
			if(formtypes!=null)
			{
				// Form types go through saveOrUpdate rather than save.
				FormTypeDALEx.get().saveOrUpdate(formtypes);
			}
			PurchasemodeDALEx[] purchasemode = basicdata.getPurchasemode();
			if(purchasemode!=null)
			{
				PurchasemodeDALEx.get().save(purchasemode);
			}
			
			OpporsourceDALEx[] opporsource = basicdata.getOpporsource();
			if(opporsource!=null)
			{
				OpporsourceDALEx.get().save(opporsource);
			}
			
			// enterprisetype is a primitive int, so it is written on every call, as 0 if it was
			// never set.
			int enterprisetype = basicdata.getEnterprisetype();
			UserDALEx.get().updateEnterprisetype(CrmAppContext.getInstance().getLastAccount(), enterprisetype);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			if(db!=null)
			{
				// The finally block runs after normal completion and after a caught exception
				// alike. Whenever db was obtained, it marks the transaction successful and ends
				// it, so writes made before a failure are committed.
				db.getConnection().setTransactionSuccessful();
				db.getConnection().endTransaction();
			}
		}

	}

	public void setFunctionset(FunctionsetDALEx[] functionset) {
		this.functionset = functionset;
	}

	public AbandonreasonDALEx[] getAbandonreason() {
		return abandonreason;
	}

	public void setAbandonreason(AbandonreasonDALEx[] abandonreason) {
		this.abandonreason = abandonreason;
	}


	public LoseopporreasonDALEx[] getLoseopporreason() {
		return losereason;
	}

	public void setLoseopporreason(LoseopporreasonDALEx[] losereason) {
		this.losereason = losereason;
	}

	public PurchasemodeDALEx[] getPurchasemode() {
		return purchasemode;
	}

	public void setPurchasemode(PurchasemodeDALEx[] purchasemode) {
		this.purchasemode = purchasemode;
	}

	public OpporsourceDALEx[] getOpporsource() {
		return opporsource;
	}

	public void setOpporsource(OpporsourceDALEx[] opporsource) {
		this.opporsource = opporsource;
	}

	public String[] getDisablefunc() {
		return disablefunc;
	}

	public void setDisablefunc(String[] disablefunc) {
		this.disablefunc = disablefunc;
	}

	public boolean isPluginchanged() {
		return pluginchanged;
	}

	public boolean isWorkflowchanged() {
		return workflowchanged;
	}

	public void setWorkflowchanged(boolean workflowchanged) {
		this.workflowchanged = workflowchanged;
	}

	public int getEnterprisetype() {
		return enterprisetype;
	}

	public void setEnterprisetype(int enterprisetype) {
		this.enterprisetype = enterprisetype;
	}

	public FormTypeDALEx[] getFormtypes() {
		return formtypes;
	}

	public void setFormtypes(FormTypeDALEx[] formtypes) {
		this.formtypes = formtypes;
	}

	public ExpandinfoDALEx[] getExpandfieldinfo() {
		return expandfieldinfo;
	}

	public void setExpandfieldinfo(ExpandinfoDALEx[] expandfieldinfo) {
		this.expandfieldinfo = expandfieldinfo;
	}

	public void setProductinfo(ProductinfoDALEx[] productinfo) {
		this.productinfo = productinfo;
	}

	public LoseopporreasonDALEx[] getLosereason() {
		return losereason;
	}

	public void setLosereason(LoseopporreasonDALEx[] losereason) {
		this.losereason = losereason;
	}

	public String getServicetime() {
		return servicetime;
	}

	public void setServicetime(String servicetime) {
		this.servicetime = servicetime;
	}
}
