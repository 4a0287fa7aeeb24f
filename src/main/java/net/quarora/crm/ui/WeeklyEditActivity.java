/*
 * Edits an existing weekly plan, found by the "weeklyid" intent extra, together with its reviewers
 * and CC members. onCreate loads the record, wires two member grids to their own lists, adapters
 * and listeners, and fills the form through refreshView. Each grid's add button opens the contact
 * multiple-choice screen with its own request code (8711 reviewers, 8712 CC), and onActivityResult
 * appends the returned contacts to the matching list. Submitting passes the base-class check, then
 * a dialog task copies the form into the record with setProperty and sends it with weeklyUpdate. A
 * "200" reply notifies observers, stores the member numbers locally and closes the screen.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.SubmitMembersRecordDALEx;
import net.quarora.crm.data.dalex.WeekOfYearDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.service.OfficeService;
import net.quarora.crm.receiver.WeeklyObserver;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.adapter.GridViewBaseAdapter;
import net.quarora.crm.ui.adapter.WeeklyAddMembersAdapter;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.NoScrollGridView;
import net.quarora.crm.widget.fieldlabel.LabelEditText;
import net.quarora.crm.widget.navigation.NavigationContainer;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

public class WeeklyEditActivity extends BasicSherlockActivity {
    /**
     * Record being edited. When the lookup finds nothing, refreshView leaves the form empty and
     * submit returns false without sending anything.
     */
    WeeklyDALEx dalex;

    LabelEditText let_week;
    NoScrollGridView gridview_reviewers;
    NoScrollGridView gridview_cc;

    EditText edt_plan;

    /**
     * Backing lists for the two grids. Every change to them here is followed by
     * notifyDataSetChanged on the matching adapter.
     */
    List<ContactDALEx> data_reviewers = new ArrayList<ContactDALEx>();
    List<ContactDALEx> data_cc = new ArrayList<ContactDALEx>();

    WeeklyAddMembersAdapter adapter_reviewers;
    WeeklyAddMembersAdapter adapter_cc;

    /**
     * Reviewer grid callbacks: only add and remove do work, while item clicks and onAddResult are
     * ignored.
     */
    GridViewBaseAdapter.OnGridItemClickListener onGridItemClickListener_reviewers = new GridViewBaseAdapter.OnGridItemClickListener() {
        @Override
        public void onItemClick(int pos) {

        }

        @Override
        public void onAddClick() {
            final Intent i = new Intent();
            i.setClass(WeeklyEditActivity.this, ContactMutipleChoiceActivity.class);
            try {
                // 取得 所有已选择数据的唯一键，进行透传操作
                List<String> selectedMembers = new ArrayList<String>();
                // Collects the user numbers of both reviewers and CC members, plus the current
                // account, so the choice screen receives every member already picked in either
                // grid.
                for(ContactDALEx contact : data_reviewers){
                    selectedMembers.add(contact.getUsernumber());
                }
                for (ContactDALEx contact: data_cc){
                    selectedMembers.add(contact.getUsernumber());
                }
                selectedMembers.add(CrmAppContext.getInstance().getLastAccount());
                // The raw ArrayList cast works because selectedMembers was created as an ArrayList
                // above.
                i.putStringArrayListExtra("selectedMembers",(ArrayList)selectedMembers);
                // Request code 8711 routes the chosen contacts to the reviewer branch of
                // onActivityResult.
                startActivityForResult(i,8711);
                overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAddResult(List<ContactDALEx> result) {

        }

        @Override
        public void onReduceClick(int position, ContactDALEx contact) {
            // Removes by adapter position, which assumes the grid's positions index data_reviewers
            // one to one.
            data_reviewers.remove(position);
            adapter_reviewers.notifyDataSetChanged();
        }
    };

    GridViewBaseAdapter.OnGridItemClickListener onGridItemClickListener_cc = new GridViewBaseAdapter.OnGridItemClickListener() {

        @Override
        public void onItemClick(int pos) {

        }

        // Same as the reviewer add, except the request code is 8712 and there is no try/catch
        // around it.
        @Override
        public void onAddClick() {
            final Intent i = new Intent();
            i.setClass(WeeklyEditActivity.this, ContactMutipleChoiceActivity.class);
            // 取得 所有已选择数据的唯一键，进行透传操作
            List<String> selectedMembers = new ArrayList<String>();
            for(ContactDALEx contact : data_reviewers){
                selectedMembers.add(contact.getUsernumber());
            }
            for (ContactDALEx contact: data_cc){
                selectedMembers.add(contact.getUsernumber());
            }
            selectedMembers.add(CrmAppContext.getInstance().getLastAccount());
            i.putStringArrayListExtra("selectedMembers",(ArrayList)selectedMembers);
            startActivityForResult(i,8712);
            overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_in);
        }

        @Override
        public void onAddResult(List<ContactDALEx> result) {

        }

        @Override
        public void onReduceClick(int position, ContactDALEx contact) {
            // Position is taken as an index into data_cc, mirroring the reviewer removal.
            data_cc.remove(position);
            adapter_cc.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_weekly_edit);
        String weeklyid = getIntent().getStringExtra("weeklyid");
        // The lookup happens before any view is built, so dalex is ready when refreshView runs at
        // the end of onCreate.
        dalex = WeeklyDALEx.get().queryById(weeklyid);

        // The right navigation button is the only trigger for submit on this screen.
        NavigationContainer navigation = new NavigationText(this).setTitle("编辑周计划").setRightButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        }).build();
        setNavigation(navigation);

        gridview_reviewers = (NoScrollGridView) findViewById(R.id.weeklyedit_grid_reviewers);
        gridview_cc = (NoScrollGridView) findViewById(R.id.weeklyedit_grid_cc);

        // Both adapters are given the same list objects that refreshView, onActivityResult and the
        // reduce callbacks later change.
        adapter_reviewers = new WeeklyAddMembersAdapter(this, data_reviewers, true,true);
        adapter_reviewers.setAllCanReduce(true);
        adapter_reviewers.setOnGridItemClickListener(onGridItemClickListener_reviewers);

        adapter_cc = new WeeklyAddMembersAdapter(this, data_cc, true,true);
        adapter_cc.setOnGridItemClickListener(onGridItemClickListener_cc);
        adapter_cc.setAllCanReduce(true);

        gridview_reviewers.setAdapter(adapter_reviewers);
        gridview_cc.setAdapter(adapter_cc);


        edt_plan = (EditText) findViewById(R.id.weeklyedit_edt_plan);
        let_week = (LabelEditText) findViewById(R.id.weeklyedit_let_week);
        // Left-aligns the week label and adds 10dp of left padding, converted to pixels by dip2px;
        // invalidate makes the new layout show.
        let_week.getLabelLayout().setGravity(Gravity.LEFT);
        let_week.getLabelLayout().setPadding(CommonUtil.dip2px(this, 10), 0, 0, 0);
        let_week.getLabelLayout().invalidate();

        // Called after the adapters are attached, so the notifyDataSetChanged calls inside
        // refreshView update grids that are already showing.
        refreshView(dalex);
    }


    /**
     * Fills the week header, the plan text and both member lists from the record; a null record
     * leaves everything empty.
     */
    private void refreshView(WeeklyDALEx dalex) {
        if (dalex == null) {
            return;
        }
        WeekOfYearDALEx week = WeekOfYearDALEx.get().queryById(dalex.getXwweekdiviedid());
        if (week != null) {
            // For example, week 12 gives the label 第12周, and the value shows the start and end
            // times joined by 至.
            let_week.setLabel("第" + week.getXwweek() + "周");
            let_week.setValue(week.getXwstarttime() + " 至 " + week.getXwendtime());
        }
        edt_plan.setText(dalex.getXwdescript());
        // Reviewers are stored as a comma-joined string of usernames, and each one is resolved
        // through queryByUsername. A name with no matching contact is dropped, so "a,b" where only
        // a is found gives one reviewer. When the string is empty, the list is not cleared.
        if (!TextUtils.isEmpty(dalex.getReviewersname())) {
            data_reviewers.clear();
            String[] names = dalex.getReviewersname().split(",");
            for (String name : names) {
                ContactDALEx contact = ContactDALEx.get().queryByUsername(name);
                if (contact != null) {
                    data_reviewers.add(contact);
                }
            }
            adapter_reviewers.notifyDataSetChanged();
        }
        // CC members are resolved the same way from their comma-joined usernames.
        if (!TextUtils.isEmpty(dalex.getCcsname())) {
            data_cc.clear();
            String[] names = dalex.getCcsname().split(",");
            for (String name : names) {
                ContactDALEx contact = ContactDALEx.get().queryByUsername(name);
                if (contact != null) {
                    data_cc.add(contact);
                }
            }
            adapter_cc.notifyDataSetChanged();
        }
    }

    @Override
    protected List<String> validate() {
        List<String> messages = new ArrayList<String>();
        // The only rule is a non-empty plan text; an empty list means the form passes.
        if (TextUtils.isEmpty(edt_plan.getText().toString())) {
            messages.add("请输入周计划");
        }
        return messages;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches act only on RESULT_OK, so a cancelled selection leaves the lists
        // unchanged. The "members" extra holds user numbers, and each is resolved with
        // queryByUsernumber.
        if(requestCode == 8711){
            if(resultCode == RESULT_OK){
                List<String> employees = data.getStringArrayListExtra("members");
                for(String usernumber : employees){
                    ContactDALEx contact = ContactDALEx.get().queryByUsernumber(usernumber);
                    if(contact != null){
                        // Contacts are appended after the existing entries; contacts that cannot
                        // be found are skipped.
                        data_reviewers.add(contact);
                    }
                }
                adapter_reviewers.notifyDataSetChanged();
            }

        }else if(requestCode == 8712){
            if(resultCode == RESULT_OK){
                List<String> employees = data.getStringArrayListExtra("members");
                for(String usernumber : employees){
                    ContactDALEx contact = ContactDALEx.get().queryByUsernumber(usernumber);
                    if(contact != null){
                        data_cc.add(contact);
                    }
                }
                adapter_cc.notifyDataSetChanged();
            }
        }
    }




    /**
     * Writes the form back into the record. Numbers and names are joined in list order into
     * parallel strings, with a comma only between items: numbers 101 and 102 give "101,102", and
     * an empty list gives "". Names are stored so refreshView can resolve them again through
     * queryByUsername.
     */
    private void setProperty() {
        StringBuffer reviewersname = new StringBuffer();
        StringBuffer reviewersnum = new StringBuffer();
        for (int i = 0; i < data_reviewers.size(); i++) {
            ContactDALEx dalex = data_reviewers.get(i);
            reviewersnum.append(dalex.getUsernumber());
            reviewersname.append(dalex.getUsername());
            if (i != data_reviewers.size() - 1) {
                reviewersnum.append(",");
                reviewersname.append(",");
            }
        }
        StringBuffer ccsname = new StringBuffer();
        StringBuffer ccsnum = new StringBuffer();
        for (int i = 0; i < data_cc.size(); i++) {
            ContactDALEx dalex = data_cc.get(i);
            ccsnum.append(dalex.getUsernumber());
            ccsname.append(dalex.getUsername());
            if (i != data_cc.size() - 1) {
                ccsnum.append(",");
                ccsname.append(",");
            }
        }
        // Both number and name strings are set for reviewers and CC, so the two always describe
        // the same members in the same order.
        dalex.setCcsnum(ccsnum.toString());
        dalex.setCcsname(ccsname.toString());
        dalex.setReviewersnum(reviewersnum.toString());
        dalex.setReviewersname(reviewersname.toString());
        dalex.setXwdescript(edt_plan.getText().toString());
    }

    /**
     * 提交
     */
    @Override
    protected boolean submit() {

        // Does nothing unless the base-class submit check passes. It returns true on every path
        // except a missing record.
        if (super.submit()) {
            if (dalex == null) {
                return false;
            }

            new SimpleDialogTask(this) {

                @Override
                public Object onAsync() {
                    // setProperty runs inside the task just before weeklyUpdate, so the record
                    // sent carries the form as it stands at submit time.
                    setProperty();
                    return new OfficeService().weeklyUpdate(dalex);
                }

                @Override
                public void onResult(Object result) {
                    // An empty reply counts as failure, "200" as success, and any other string is
                    // shown to the user as the error text.
                    String msg = (String) result;
                    if (TextUtils.isEmpty(msg)) {
                        setDismissCallback(new OnDismissCallbackListener("修改失败！", 1));
                    } else if (msg.equals("200")) {
                        // Notifies for the edited plan and also for the summary record of the same
                        // week, when querySummary finds one.
                        WeeklyObserver.notifyWeeklyEdit(WeeklyEditActivity.this, dalex.getXwweeklyid());
                        WeeklyDALEx weeklyDALEx = WeeklyDALEx.get().querySummary(dalex.getXwweekdiviedid());
                        if(weeklyDALEx != null) {
                            WeeklyObserver.notifyWeeklyEdit(WeeklyEditActivity.this, weeklyDALEx.getXwweeklyid());
                        }
                        //修改抄送人时,更新本地数据
                        SubmitMembersRecordDALEx submitMembersRecordDAL = SubmitMembersRecordDALEx.get();
                        submitMembersRecordDAL.setSubmitname("Submit_Weekly_CCnumbers");
                        // The empty check turns a null or empty number string into "" before
                        // storing.
                        if(TextUtils.isEmpty(dalex.getCcsnum())){
                            submitMembersRecordDAL.setMembers("");
                        }else {
                            submitMembersRecordDAL.setMembers(dalex.getCcsnum());
                        }
                        SubmitMembersRecordDALEx.get().save(submitMembersRecordDAL);

                        //修改审核人时,更新本地数据
                        submitMembersRecordDAL.setSubmitname("Submit_Weekly_Receivenumbers");
                        if(TextUtils.isEmpty(dalex.getReviewersnum())){
                            submitMembersRecordDAL.setMembers("");
                        }else {
                            submitMembersRecordDAL.setMembers(dalex.getReviewersnum());
                        }
                        SubmitMembersRecordDALEx.get().save(submitMembersRecordDAL);

                        // On success, the screen closes only after the success dialog is
                        // dismissed.
                        setDismissCallback(new OnDismissCallbackListener("修改成功") {
                            @Override
                            public void onCallback() {
                                WeeklyEditActivity.this.finish();
                            }
                        });
                    } else {
                        setDismissCallback(new OnDismissCallbackListener(msg, 1));
                    }
                }
            }.startTask("正在提交数据，请稍候...");

        }

        return true;
    }
}
