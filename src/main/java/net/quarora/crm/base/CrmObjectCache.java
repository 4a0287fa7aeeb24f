/*
 * Process-wide singleton registry for objects shared across screens. It keeps one EtionDB per
 * account, created on first request and closed together. It also tracks live activities by class
 * name in insertion order, region-picker pages with the chosen region, one filter bus per bizid,
 * and the home-page message list models. Lazy getters build their object on first call and return
 * it until it is cleared. clearCache drops session-level references, but leaves the database map,
 * contact list, region state and Cordova cache as they are.
 */
package net.quarora.crm.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.cordova.widget.CordovaCache;
import net.quarora.crm.data.EtionDB;
import net.quarora.crm.data.dalex.BizCustContactDALEx;
import net.quarora.crm.data.dalex.UserDALEx;
import net.quarora.crm.data.dalex.annotation.SqliteAnnotationCache;
import net.quarora.crm.data.dalex.annotation.SqliteDao;
import net.quarora.crm.data.entity.basicdata.CountdataEntity;
import net.quarora.crm.data.entity.login.CheckversionEntity;
import net.quarora.crm.data.model.message.listmodel.AbstractMessageListModel;
import net.quarora.crm.data.model.message.listmodel.BusinessMessageListModel;
import net.quarora.crm.data.model.message.listmodel.NoticeMessageListModel;
import net.quarora.crm.data.model.message.listmodel.OfficeMessageListModel;
import net.quarora.crm.data.model.message.listmodel.RemindMessageListModel;
import net.quarora.crm.data.model.message.listmodel.WorkflowMessageListModel;
import net.quarora.crm.ui.LoginActivity;
import net.quarora.crm.ui.RegionInfoActivity;
import net.quarora.crm.ui.abstractpage.IHomePage;
import net.quarora.crm.widget.filter.flb.FilterEventBus;

public class CrmObjectCache {
    private static CrmObjectCache cache;
    private CheckversionEntity updateVersion=null;
    private LoginActivity loginActivity;
    /**
     * Insertion order matters: the last entry is the class added most recently. Putting a class
     * name that is already present replaces the activity but keeps its original position.
     */
    private LinkedHashMap<String, Activity> activityTree;
    /**
     * Keyed by account string. Entries are never removed, only closed by closeAllDB.
     */
    private Map<String,EtionDB> etionDbMap;

    private SqliteAnnotationCache sqliteAnnotationCache;
    private CordovaCache cordovaCache;
    private CountdataEntity.ResponseParams countdataResponse;
    private Map<String,FilterEventBus> filterEvents;


    private List<RegionInfoActivity> regionPageCache;
    private String selectedRegionid;
    private String regionFieldName;
    private IHomePage homePage;
    private List<AbstractMessageListModel> messageListModel;//首页消息列表
    private List<BizCustContactDALEx> cacheList_bizcustcontact;


    /**
     * Synchronized so concurrent first requests for one account build a single EtionDB. A null
     * account is a valid HashMap key and gets its own instance. The database is built on the
     * application context rather than an activity.
     */
    public synchronized EtionDB getEtionDbFromUserAccunt(String account){
        EtionDB etionDB = etionDbMap.get(account);
        if(etionDB == null){
            etionDB = new EtionDB(CrmAppContext.getContext().getApplicationContext());
            etionDbMap.put(account,etionDB);
        }
        return etionDB;
    }

    /**
     * Uses the last account recorded in CrmAppContext, so the result follows whichever account was
     * used last.
     */
    public EtionDB getEtionDbFromUserAccunt(){
        String account = CrmAppContext.getInstance().getLastAccount();
        return getEtionDbFromUserAccunt(account);
    }

    /**
     * Closes each database but keeps the map entries. An exception ends the loop and is printed,
     * not thrown.
     */
    public void closeAllDB(){
        try {
            for (EtionDB db : etionDbMap.values()) {
                db.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void clearContactListCache() {
        cacheList_bizcustcontact.clear();
    }

    /**
     * Appends in order, so call clearContactListCache first to replace the list rather than extend
     * it.
     */
    public void addDataToContactListCache(List<BizCustContactDALEx> data) {
        cacheList_bizcustcontact.addAll(data);
    }

    /**
     * Returns the live list itself, so changes made by callers change the cache.
     */
    public List<BizCustContactDALEx> getContactListCache() {
        return cacheList_bizcustcontact;
    }

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized CrmObjectCache getInstance(){
        if(cache==null){
            cache = new CrmObjectCache();
        }
        return cache;
    }

    public CrmObjectCache(){
        activityTree = new LinkedHashMap<String, Activity>();
        regionPageCache = new ArrayList<RegionInfoActivity>();
        filterEvents = new HashMap<String, FilterEventBus>();
        etionDbMap = new HashMap<String, EtionDB>();

        cacheList_bizcustcontact = new ArrayList<BizCustContactDALEx>();

    }

    /**
     * messageListModel is set to null so the next getMessageListModel rebuilds it for the
     * then-current account. The activity map is only emptied; its activities are not finished.
     * System.gc is only a hint to the runtime.
     */
    public void clearCache(){
        if(sqliteAnnotationCache != null){
            sqliteAnnotationCache.clear();
        }

        loginActivity = null;
        homePage = null;
        updateVersion = null;
        if(messageListModel != null){
            messageListModel.clear();
            messageListModel = null;
        }
        if(activityTree !=null){
            this.activityTree.clear();
        }
        if(filterEvents != null){
            this.filterEvents.clear();
        }
        SqliteDao.clear();

        System.gc();
    }



    public void setCheckversionEntity(CheckversionEntity entity){
        this.updateVersion=entity;
    }

    public CheckversionEntity getCheckversionEntity(){
        return this.updateVersion;
    }

    /**
     * Keyed by runtime class name, so a second instance of the same activity class replaces the
     * first.
     */
    public void putActivityTree(Activity activity){
        String className = activity.getClass().getName();
        this.activityTree.put(className , activity);
    }

    public void removeActivityInTree(String className){
        if(activityTree.containsKey(className)){
            activityTree.remove(className);
        }
    }

    public Activity getActivityInTree(String className){
        return activityTree.get(className);
    }

    /**
     * Iterates every entry and keeps the last, giving null when the map is empty. Example: put A,
     * then B, then A again gives order A, B, so B is returned.
     */
    public Activity getTopActivityInTree(){
        Activity result = null;

        for(Map.Entry<String , Activity> entry : this.activityTree.entrySet()){
            result = entry.getValue();
        }
        return result;
    }

    /**
     * Finishes each tracked activity but leaves it in the map; entries go only through
     * removeActivityInTree or clearCache.
     */
    public synchronized void finishAllActivity(){
        for(Map.Entry<String , Activity> e : this.activityTree.entrySet()){
            e.getValue().finish();
        }
    }

    public LoginActivity getLoginActivity() {
        return loginActivity;
    }

    public void setLoginActivity(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    /**
     * Resets the id and field name to empty strings rather than null.
     */
    public void cleanRegionCache(){
        cleanRegionPage();
        selectedRegionid = "";
        regionFieldName = "";
    }

    public void cleanRegionPage(){
        for(RegionInfoActivity activity : regionPageCache){
            activity.finish();
        }
        regionPageCache.clear();
    }
    /**
     * Each call appends a page, but the field name is overwritten by the latest call.
     */
    public void putRegionCache(RegionInfoActivity activity,String regionFieldName){
        regionPageCache.add(activity);
        this.regionFieldName = regionFieldName;
    }

    public void setSelectedRegionid(String regionid){
        this.selectedRegionid = regionid;
    }

    public void setRegionFieldName(String regionFieldName){
        this.regionFieldName = regionFieldName;
    }

    public String getSelectedRegionid(){
        return this.selectedRegionid;
    }

    public String getRegionFieldName(){
        return this.regionFieldName;
    }


    public synchronized SqliteAnnotationCache getSqliteAnnotationCache(){
        if(sqliteAnnotationCache == null){
            sqliteAnnotationCache = new SqliteAnnotationCache();
        }
        return sqliteAnnotationCache;
    }

    public synchronized CordovaCache getCordovaCache(){
        if(cordovaCache == null){
            cordovaCache = new CordovaCache();
        }
        return cordovaCache;
    }

    public CountdataEntity.ResponseParams getCountdataResponse() {
        return countdataResponse;
    }

    public void setCountdataResponse(CountdataEntity.ResponseParams countdataResponse) {
        this.countdataResponse = countdataResponse;
    }

    /**
     * One bus per bizid, reused on later calls. After clearCache a fresh bus is created.
     */
    public synchronized FilterEventBus getFilterEventBus(String bizid){
       FilterEventBus event = filterEvents.get(bizid);
       if(event == null){
           event = new FilterEventBus();
           filterEvents.put(bizid,event);
       }
        return event;
    }

    public synchronized void setHomePage(IHomePage homePage){
        this.homePage = homePage;
    }
    public synchronized IHomePage getHomePage() {
        return this.homePage;
    }

    /**
     * Built once per cache lifetime from the last account's simple-login flag. Simple login gets
     * four models; otherwise five, with the remind model after workflow.
     */
    public synchronized List<AbstractMessageListModel> getMessageListModel() {
        if(messageListModel==null) {
            messageListModel=new ArrayList<AbstractMessageListModel>();

            boolean isSimpleLogin = UserDALEx.get().isSimpleLogin(CrmAppContext.getInstance().getLastAccount());
            if (isSimpleLogin) {
                messageListModel.add(new BusinessMessageListModel());
                messageListModel.add(new WorkflowMessageListModel());
                messageListModel.add(new OfficeMessageListModel());
                messageListModel.add(new NoticeMessageListModel());
            } else {
                messageListModel.add(new BusinessMessageListModel());
                messageListModel.add(new WorkflowMessageListModel());
                messageListModel.add(new RemindMessageListModel());
                messageListModel.add(new OfficeMessageListModel());
                messageListModel.add(new NoticeMessageListModel());
            }
        }
        return messageListModel;
    }

}
