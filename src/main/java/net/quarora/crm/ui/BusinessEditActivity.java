/*
 * Edits an existing business record passed in the intent as "business", starting from the locally
 * stored copy with the same id when one exists. Field labels come from field descriptions loaded
 * on a background task. The form is filled from the record, and which fields can be edited depends
 * on the record's report status and on whether the current role is business manager. On submit, a
 * background task copies the form into the record, builds a system-edit dynamic entry and sends
 * both through the business service. A "200" result notifies observers, broadcasts the dynamic and
 * closes the screen once the dialog is dismissed.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDALEx;
import net.quarora.crm.data.dalex.ExpandinfoDALEx;
import net.quarora.crm.data.dalex.FieldDescriptDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.data.service.BusinessService;
import net.quarora.crm.data.service.ServiceFactory;
import net.quarora.crm.receiver.BusinessObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.BusinessMembersEditGridView;
import net.quarora.crm.widget.DateTimePicker;
import net.quarora.crm.widget.fieldlabel.FieldLabelContainer;
import net.quarora.crm.widget.fieldlabel.IContent;
import net.quarora.crm.widget.fieldlabel.content.ContentBase;
import net.quarora.crm.widget.fieldlabel.content.ContentCustomerSelect;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class BusinessEditActivity extends BasicSherlockActivity {

    private FieldLabelContainer layout_container;

    private BusinessMembersEditGridView gridview;

    private List<FieldDescriptDALEx> fieldDescripts;

    /**
     * Holds the dynamic built in submit's background step so that onResult can put it into the
     * refresh broadcast.
     */
    private BizDynamicDALEx dynamic;
    private BusinessDALEx business;
    private ContactDALEx me;
    /**
     * Report status of the record as loaded in onCreate; refreshFieldLayout reads it to decide
     * whether two date fields are forced visible and required.
     */
    BusinessDALEx.ReportStatus mreportStatus;
    /**
     * Set once in onCreate from the role matched against the disabled-function list; not
     * recomputed later.
     */
    boolean isBusinessManager = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CrmAppContext.setContext(this);

        setContentView(R.layout.activity_business_edit);

        NavigationContainer navigation = new NavigationText(this)
                .setTitle("编辑商机")
                .setRightButton("提交", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                })
                .build();
        setNavigation(navigation);
        //当前用户不是商机经理 不能修改预期开始时间
        DisablefuncDALEx.Role role = DisablefuncDALEx.Role.match(DisablefuncDALEx.get().queryAllDisable());
        // refreshBusinessInfo repeats this role lookup itself instead of reading this field.
        isBusinessManager = role == DisablefuncDALEx.Role.BusinessManager;

        // When the extra is absent, nothing below runs: no views are bound, no labels are loaded
        // and me stays null.
        business = (BusinessDALEx) getIntent().getSerializableExtra("business");
        if (business != null) {
            // me is read in submit to fill the dynamic's sender fields, so it is only available
            // when a business was passed.
            me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
            // The stored copy replaces the intent copy when found, so editing starts from local
            // data rather than from what the caller serialized.
            BusinessDALEx localBusiness = BusinessDALEx.get().queryById(business.getXwopporid());
            if (localBusiness != null) {
                business = localBusiness;
            }
            mreportStatus = BusinessDALEx.ReportStatus.match(business.getXwopporreportstatus());
            layout_container = (FieldLabelContainer) findViewById(R.id.business_edit_container);
            layout_container.setMode(FieldLabelContainer.Mode.EDIT);
            gridview = (BusinessMembersEditGridView) findViewById(R.id.business_edit_gridview);

            // refreshFieldLayout is asynchronous, so this first refreshBusinessInfo runs before
            // the labels exist; the task calls it again once the labels are added.
            refreshFieldLayout();
            refreshBusinessInfo(business);

            // No member can be removed in general, and position 0 is also disabled explicitly.
            gridview.setAllCanReduce(false);
            gridview.setDisableReducePosition(0);
        }
    }

    private void refreshFieldLayout() {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Runs off the main thread; fieldDescripts is written here and read in
                // onPostExecute on the main thread.
                ExpandinfoDALEx info = ExpandinfoDALEx.get().queryByName("商机");
                if (info != null) {
                    fieldDescripts = FieldDescriptDALEx.get().queryByEntityregid(info.getKey());
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // If no expand-info entry or no descriptions are found, no labels are added and
                // the second refresh is skipped.
                if (fieldDescripts != null) {
                    // Only for an OK-status record edited by a business manager, the two date
                    // fields are set visible (1) and not allowed empty (0) before the labels are
                    // built, overriding the stored descriptions.
                    if (mreportStatus == BusinessDALEx.ReportStatus.OK && isBusinessManager) {
                        for (int i = 0; i < fieldDescripts.size(); i++) {
                            FieldDescriptDALEx descript = fieldDescripts.get(i);
                            if ("xwopporvaliditperiod".equals(descript.getXwfieldname())) {
                                //可见可用
                                descript.setXwoptisvisible(1);
                                descript.setXwisallowempty(0);
                            }
                            if ("xwbegintime".equals(descript.getXwfieldname())) {
                                descript.setXwoptisvisible(1);
                                descript.setXwisallowempty(0);
                            }
                        }
                    }
                    // Labels must exist before the refresh so that the getLabel lookups in
                    // refreshBusinessInfo find them.
                    layout_container.addLabel(fieldDescripts);
                    //创建完成 刷新信息
                    refreshBusinessInfo(business);
                }
            }
        }.execute();
    }

    /**
     * Fills the form from the record's annotation and expand fields, then sets edit rules: for OK
     * status a manager gets a date picker on the begin time, while other roles have name, product
     * and purchase mode made read-only and hidden. Any other status makes every label editable.
     * The customer label is always made read-only, and the members grid is filled.
     */
    public void refreshBusinessInfo(final BusinessDALEx business) {
        layout_container.setFieldValue(business.getAnnotationFieldValue());
        layout_container.setFieldValue(business.getExpandfields());
        // 商机经理或者商机未创建都可以编辑
        BusinessDALEx.ReportStatus reportStatus = BusinessDALEx.ReportStatus.match(business.getXwopporreportstatus());
        if (reportStatus == BusinessDALEx.ReportStatus.OK) {
            DisablefuncDALEx.Role role = DisablefuncDALEx.Role.match(DisablefuncDALEx.get().queryAllDisable());
            if (role == DisablefuncDALEx.Role.BusinessManager) {
                final ContentBase begintime = (ContentBase) layout_container.getLabel("xwbegintime");
                if (begintime != null) {
                    begintime.setOnContentClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String value = begintime.getFieldValue();
                            // The picker starts from the text already in the field, then falls
                            // back to the record's begin time; showDateDialog falls back to the
                            // current time if both are empty.
                            if (TextUtils.isEmpty(value)) {
                                showDateDialog(business.getXwbegintime(), begintime);
                            } else {
                                showDateDialog(value, begintime);
                            }
                        }
                    });
                }
            } else {
                IContent name = layout_container.getLabel("xwopporname");
                IContent product = layout_container.getLabel("xwproductid");
                IContent purchasemode = layout_container.getLabel("xwopporpurchasemode");
                if(name!=null){
                    name.setFieldReadOnly(true);
                    ((ContentBase) name).setVisibility(View.GONE);
                }
                if(product!=null){
                    product.setFieldReadOnly(true);
                    ((ContentBase) product).setVisibility(View.GONE);
                }
                if(purchasemode!=null){
                    purchasemode.setFieldReadOnly(true);
                    ((ContentBase) purchasemode).setVisibility(View.GONE);
                }
            }
        } else {
            // This also makes the customer label editable, but the step right after sets it back
            // to read-only.
            for (IContent content : layout_container.getAllLabel()) {
                content.setFieldReadOnly(false);
            }
        }
        //客户字段只读
        IContent customerName = layout_container.getLabel("xwcustid");
        if (customerName != null) {
            customerName.setFieldReadOnly(true);
        }

        ContentCustomerSelect customerContent = (ContentCustomerSelect) layout_container.getLabel("xwcustid");
        // If the customer label does not validate, a CustomerDALEx holding just the record's
        // customer id and name is set on it so the label still shows the record's customer.
        if (customerContent != null && !customerContent.validate()) {
            CustomerDALEx customer = new CustomerDALEx();
            customer.setXwcustid(business.getXwcustid());
            customer.setXwcustname(business.getXwcustname());
            customerContent.setFieldValue(customer);
        }

        gridview.setBusiness(business);
        // The members string is a comma-separated list of user numbers; for example "12,34" splits
        // into two numbers looked up in one query, and an empty string skips the lookup.
        if (!TextUtils.isEmpty(business.getMembersStr())) {
            String[] members = business.getMembersStr().split(",");
            gridview.addMembers(ContactDALEx.get().queryByUsernumbers(members));
        }
    }

    /**
     * Copies the updater, the update time and both fixed and expand form values into the record;
     * called from submit's background step so the record sent matches the form. Integer.valueOf
     * needs the last account to be a numeric string.
     */
    protected void setProperty() {
        business.setXwupdateop(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
        business.setXwupdatetime(CommonUtil.getTime());
        business.setAnnotationField(layout_container.getFixFieldValue());
        business.setExpandfields(layout_container.getExpandFieldValue());
    }

    private void showDateDialog(String defaultDate, final ContentBase contentBase) {
        Calendar mCalendar;
        // A non-empty default must be in the "yyyy-MM-dd HH:mm:ss" pattern to be parsed; an empty
        // one opens the picker at the current time.
        if (TextUtils.isEmpty(defaultDate)) {
            mCalendar = Calendar.getInstance();
        } else {
            mCalendar = CommonUtil.dateToCalendar(defaultDate, "yyyy-MM-dd HH:mm:ss");
        }
        DateTimePicker dateTimePicker = new DateTimePicker(this, new DateTimePicker.ICustomDateTimeListener() {
            @Override
            public void onSet(Calendar calendarSelected, Date dateSelected, int year, String monthFullName, String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM) {
                // Written back in the same pattern that the next opening of the picker parses.
                String result = CommonUtil.dateToFormat("yyyy-MM-dd HH:mm:ss", dateSelected);
                contentBase.setFieldValue(result);
            }

            // Cancelling leaves the field value unchanged.
            @Override
            public void onCancel() {

            }
        }, mCalendar);
        dateTimePicker.showDialog();
    }

    @Override
    protected List<String> validate() {
        // The base class's list is discarded; only the container's message is returned.
        super.validate();
        List<String> result = new ArrayList<>();
        // The container reports its problems as one string; an empty list means the container
        // found nothing.
        String validate = layout_container.validate();
        if (!TextUtils.isEmpty(validate)) {
            result.add(validate);
        }
        return result;
    }

    @Override
    protected boolean submit() {
        // The task only starts when the base submit check passes; the method returns true either
        // way.
        if (super.submit()) {
            new SimpleDialogTask(this) {
                @Override
                public Object onAsync() {
                    setProperty();
                    dynamic = BizDynamicDALEx.get();
                    // Each submit creates a new random activity id, so repeated submits send
                    // distinct dynamics.
                    dynamic.setXwoppor_activityid(UUID.randomUUID().toString());
                    dynamic.setXwcontent(me.getUsername());
                    dynamic.setXwsender(Integer.valueOf(me.getUsernumber()));
                    dynamic.setXwsendername(me.getUsername());
                    dynamic.setXwopporid(business.getXwopporid());
                    dynamic.setXwdynamictype(IDynamic.DynamicType.System_Edit.code);
                    dynamic.setXwsendtime(CommonUtil.getTime());
                    BusinessService entity = ServiceFactory.BusinessService;
                    // A null result is shown as an edit failure, "200" as success, and any other
                    // string is shown as the message.
                    String result = entity.bizChanceUpdate(business, dynamic);
                    return result;
                }

                @Override
                public void onResult(Object obj) {
                    String result = (String) obj;
                    if (result == null) {
                        setDismissCallback(new OnDismissCallbackListener("编辑失败", 1));
                    } else if (result.equals("200")) {
                        // Observers get the updated record before the dynamic broadcast is sent.
                        BusinessObserver.notifyInfo(BusinessEditActivity.this, business);
                        BusinessObserver.notifyList(BusinessEditActivity.this, business);

                        Intent i = new Intent("broadcast_refresh_businessdynamic");
                        i.putExtra("dynamic", dynamic);
                        sendBroadcast(i);
                        setDismissCallback(new OnDismissCallbackListener("编辑成功") {
                            @Override
                            public void onCallback() {
                                // The screen closes only after the success dialog is dismissed.
                                finish();
                            }
                        });
                    } else {
                        setDismissCallback(new OnDismissCallbackListener(result, 1));
                    }
                }
            }.startTask("正在修改商机...");
        }
        return true;
    }
}
