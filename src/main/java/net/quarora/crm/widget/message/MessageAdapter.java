/*
 * Binds a list of message view models to ListView rows, choosing a row layout and view holder from
 * each model's belong code. resetData fills the adapter's own model list and drops any model with
 * no message detail. getCount, getItem and getItemViewType all read that list, and getView uses
 * the belong code both as the Android view type and as the switch key that picks the holder class.
 * Recycled row views carry their holder in the view tag. Some row kinds also attach click
 * listeners that start a customer, business or workflow detail screen, using extras taken from the
 * bound model. The base adapter's loading and refresh hooks do nothing here.
 */
package net.quarora.crm.widget.message;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.BizDynamicDALEx;
import net.quarora.crm.data.dalex.CommentDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.DailyDALEx;
import net.quarora.crm.data.dalex.MessageDALEx;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.data.dalex.OfficeCommentDALEx;
import net.quarora.crm.data.dalex.WeeklyDALEx;
import net.quarora.crm.data.model.message.viewmodel.BusinessApplaudMessage;
import net.quarora.crm.data.model.message.viewmodel.BusinessCommentMessage;
import net.quarora.crm.data.model.message.viewmodel.BusinessDynamicMessage;
import net.quarora.crm.data.model.message.viewmodel.CustBizChangeMessage;
import net.quarora.crm.data.model.message.viewmodel.CustomerApplaudMessage;
import net.quarora.crm.data.model.message.viewmodel.CustomerCombineMessage;
import net.quarora.crm.data.model.message.viewmodel.CustomerCommentMessage;
import net.quarora.crm.data.model.message.viewmodel.CustomerDynamicMessage;
import net.quarora.crm.data.model.message.viewmodel.DailyCommentMessage;
import net.quarora.crm.data.model.message.viewmodel.DailyDeleteMessage;
import net.quarora.crm.data.model.message.viewmodel.DailyEditMessage;
import net.quarora.crm.data.model.message.viewmodel.DailyMessage;
import net.quarora.crm.data.model.message.viewmodel.MessageViewModel;
import net.quarora.crm.data.model.message.viewmodel.NoticeMessage;
import net.quarora.crm.data.model.message.viewmodel.RemindMessage;
import net.quarora.crm.data.model.message.viewmodel.WeeklyCommentMessage;
import net.quarora.crm.data.model.message.viewmodel.WeeklyDeleteMessage;
import net.quarora.crm.data.model.message.viewmodel.WeeklyEditMessage;
import net.quarora.crm.data.model.message.viewmodel.WeeklyMessage;
import net.quarora.crm.data.model.message.viewmodel.WorkflowAffairesMessage;
import net.quarora.crm.data.model.message.viewmodel.WorkflowCommonMessage;
import net.quarora.crm.data.model.message.viewmodel.WorkflowCoppyMessage;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.BusinessDynamicActivity;
import net.quarora.crm.ui.CustomerDynamicActivity;
import net.quarora.crm.ui.WorkflowDetailActivity;
import net.quarora.crm.ui.adapter.dynamic.business.BusinessDynamicCommonViewHolder;
import net.quarora.crm.ui.adapter.dynamic.business.BusinessDynamicSystemViewHolder;
import net.quarora.crm.ui.adapter.dynamic.customer.CustomerCombineViewHolder;
import net.quarora.crm.ui.adapter.dynamic.customer.CustomerDynamicCommonViewHolder;
import net.quarora.crm.ui.adapter.dynamic.customer.CustomerDynamicSystemViewHolder;
import net.quarora.crm.ui.adapter.notice.NoticeViewHolder;
import net.quarora.crm.ui.adapter.office.holder.DailyCommentViewHolder;
import net.quarora.crm.ui.adapter.office.holder.DailyDeleteViewHolder;
import net.quarora.crm.ui.adapter.office.holder.DailyEditViewHolder;
import net.quarora.crm.ui.adapter.office.holder.DailyViewHolder;
import net.quarora.crm.ui.adapter.office.holder.WeeklyCommentViewHolder;
import net.quarora.crm.ui.adapter.office.holder.WeeklyDeleteViewHolder;
import net.quarora.crm.ui.adapter.office.holder.WeeklyEditViewHolder;
import net.quarora.crm.ui.adapter.office.holder.WeeklyViewHolder;
import net.quarora.crm.ui.adapter.remind.RemindViewHolder;
import net.quarora.crm.ui.adapter.sell.BusinessApplaudViewHolder;
import net.quarora.crm.ui.adapter.sell.BusinessCommentViewHolder;
import net.quarora.crm.ui.adapter.sell.CustBizChangeViewHolder;
import net.quarora.crm.ui.adapter.sell.CustomerApplaudViewHolder;
import net.quarora.crm.ui.adapter.sell.CustomerCommentViewHolder;
import net.quarora.crm.ui.adapter.workflow.WorkflowAffairesViewHolder;
import net.quarora.crm.ui.adapter.workflow.WorkflowCommonViewHolder;
import net.quarora.crm.ui.adapter.workflow.WorkflowCoppyViewHolder;
import net.quarora.crm.widget.listview.basic.BasicAdapter;

public class MessageAdapter extends BasicAdapter {

    /**
     * Used as the context for every view holder built in getView and to start the detail
     * activities from click listeners; it is held for the adapter's whole lifetime.
     */
    private BasicSherlockActivity mActivity;
    /**
     * Owned by the adapter and changed only through resetData, which clears it and refills it.
     * After any resetData call, every entry has a non-null message detail.
     */
    private List<MessageViewModel> mModels = new ArrayList<MessageViewModel>();
    /**
     * Set to true the first time getView receives a ListView parent and never reset, so
     * initDivider runs at most once per adapter instance, even if the adapter is later attached to
     * another list.
     */
    private boolean divInited = false;

    public MessageAdapter(BasicSherlockActivity activity) {
        this.mActivity = activity;
        setRefreshAble(false);
    }

    @Override
    public int getCount() {
        // The count is the size of the filtered list, not of the list last passed to resetData.
        // Models dropped for a null detail take up no position.
        return mModels.size();
    }

    @Override
    public MessageViewModel getItem(int position) {
        // Uses ArrayList.get, so a position outside 0 to getCount()-1 throws
        // IndexOutOfBoundsException rather than returning null.
        return mModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart. Code that needs to identify a row
        // must use its position and getItem instead.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires getItemViewType to return a value from 0 to this count minus one. The
        // highest belong code handled below is 28, so 29 covers 0 through 28. A new belong code
        // above 28 needs this number raised, or the ListView's recycler will fail.
        return 29;
    }

    @Override
    public int getItemViewType(int position) {
        // Because the view type is the belong code, the ListView only hands back a convertView
        // that was built for a row with the same code. That is why each case in getView can cast
        // the view tag to its own holder class without checking it first.
        return getItem(position).getBelong();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent is only a ListView when the adapter is attached to one, so initDivider is
        // skipped for any other parent and the flag stays false until a ListView asks for a row.
        if(parent instanceof ListView && divInited == false){
            initDivider((ListView)parent);
            divInited = true;
        }

        // Declared final so the anonymous click listeners below can capture it. Listeners are set
        // again on every bind, so a recycled row always opens the item it currently shows, not the
        // one it was first built for.
        final MessageViewModel model = getItem(position);
        // Each case also checks the model's class before binding. A model whose class does not
        // match its belong code gets no holder and no binding in the cases that check only inside
        // the if.
        switch (model.getBelong()){
            case 2:
                if(model instanceof CustomerCommentMessage){
                    CustomerCommentViewHolder comment_holder = null;
                    if(null == convertView){
                        // The record id reaches the holder only here, at construction. A recycled
                        // holder keeps the id of the model it was first built for and receives
                        // only setValue on later binds. setValue gets the comment detail together
                        // with the dynamic that the comment belongs to.
                        comment_holder = new CustomerCommentViewHolder(mActivity, parent, model.getRecordId());
                        convertView = comment_holder.getView();
                        convertView.setTag(comment_holder);
                    }else{
                        comment_holder = (CustomerCommentViewHolder) convertView.getTag();
                    }
                    comment_holder.setValue((CommentDALEx) model.getMessageDetail(), ((CustomerCommentMessage) model).getDynamic());
                }
                break;
            case 3:
                if(model instanceof CustomerApplaudMessage){
                    CustomerApplaudViewHolder comment_holder = null;
                    if(null == convertView){
                        comment_holder = new CustomerApplaudViewHolder(mActivity, parent, model.getRecordId());
                        convertView = comment_holder.getView();
                        convertView.setTag(comment_holder);
                    }else{
                        comment_holder = (CustomerApplaudViewHolder) convertView.getTag();
                    }
                    // Applaud rows pass getMessageDalex to setValue instead of getMessageDetail,
                    // while comment rows cast getMessageDetail. The two cases read different
                    // accessors of the model.
                    comment_holder.setValue(model.getMessageDalex(), ((CustomerApplaudMessage) model).getDynamic());
                }
                break;
            case 1:
                if(model instanceof CustomerDynamicMessage){
                    CustomerDynamicCommonViewHolder comment_holder = null;
                    if(null == convertView){
                        comment_holder = new CustomerDynamicCommonViewHolder(mActivity, parent, this, null);
                        convertView = comment_holder.getView();
                        convertView.setTag(comment_holder);
                    }else{
                        comment_holder = (CustomerDynamicCommonViewHolder) convertView.getTag();
                    }
                    CustomerDynamicDALEx dalex = (CustomerDynamicDALEx) model.getMessageDetail();
                    comment_holder.setValue(dalex);
                    // On belong 1 the listener is attached only to the mark layout that shows the
                    // customer name. Tapping elsewhere in the row does not open
                    // CustomerDynamicActivity; tapping the name starts it with the model's
                    // customer under the "customer" extra.
                    comment_holder.showMarkLayut(((CustomerDynamicMessage) model).getCustomer().getXwcustname());
                    comment_holder.getMarkLayout().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mActivity, CustomerDynamicActivity.class);
                            intent.putExtra("customer", ((CustomerDynamicMessage) model).getCustomer());
                            mActivity.startActivity(intent);
                        }
                    });
                }
                break;
            case 26:
                if(model instanceof CustomerCombineMessage){
                    CustomerCombineViewHolder comment_holder = null;
                    if(null == convertView){
                        comment_holder = new CustomerCombineViewHolder(mActivity, parent, this, null);
                        convertView = comment_holder.getView();
                        convertView.setTag(comment_holder);
                    }else{
                        comment_holder = (CustomerCombineViewHolder) convertView.getTag();
                    }
                    CustomerDynamicDALEx dalex = (CustomerDynamicDALEx) model.getMessageDetail();
                    comment_holder.setValue(dalex);
                    comment_holder.showMarkLayut(((CustomerCombineMessage) model).getCustomer().getXwcustname());
                    // Unlike belong 1, a combined-customer row sets its listener on the whole row
                    // view, so a tap anywhere opens the customer's dynamic screen.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mActivity, CustomerDynamicActivity.class);
                            intent.putExtra("customer", ((CustomerCombineMessage) model).getCustomer());
                            mActivity.startActivity(intent);
                        }
                    });
                }
                break;
            case 27:
                // Belong 27 uses the same model class as belong 1 but a system-style holder. Its
                // listener covers the whole row instead of only the mark layout.
                if(model instanceof CustomerDynamicMessage){
                    CustomerDynamicSystemViewHolder comment_holder = null;
                    if(null == convertView){
                        comment_holder = new CustomerDynamicSystemViewHolder(mActivity, parent, this, null);
                        convertView = comment_holder.getView();
                        convertView.setTag(comment_holder);
                    }else{
                        comment_holder = (CustomerDynamicSystemViewHolder) convertView.getTag();
                    }
                    CustomerDynamicDALEx dalex = (CustomerDynamicDALEx) model.getMessageDetail();
                    comment_holder.setValue(dalex);
                    comment_holder.showMarkLayut(((CustomerDynamicMessage) model).getCustomer().getXwcustname());
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mActivity, CustomerDynamicActivity.class);
                            intent.putExtra("customer", ((CustomerDynamicMessage) model).getCustomer());
                            mActivity.startActivity(intent);
                        }
                    });
                }
                break;
            case 6:
                if(model instanceof BusinessCommentMessage){
                    BusinessCommentViewHolder comment_holder = null;
                    if(null == convertView){
                        comment_holder = new BusinessCommentViewHolder(mActivity, parent);
                        convertView = comment_holder.getView();
                        convertView.setTag(comment_holder);
                    }else{
                        comment_holder = (BusinessCommentViewHolder) convertView.getTag();
                    }
                    comment_holder.setValue((CommentDALEx) model.getMessageDetail(), ((BusinessCommentMessage) model).getDynamic());
                }
                break;
            case 7:
                if(model instanceof BusinessApplaudMessage){
                    BusinessApplaudViewHolder comment_holder = null;
                    if(null == convertView){
                        comment_holder = new BusinessApplaudViewHolder(mActivity, parent);
                        convertView = comment_holder.getView();
                        convertView.setTag(comment_holder);
                    }else{
                        comment_holder = (BusinessApplaudViewHolder) convertView.getTag();
                    }
                    comment_holder.setValue(model.getMessageDalex(), ((BusinessApplaudMessage) model).getDynamic());
                }
                break;
            case 5:
                if(model instanceof BusinessDynamicMessage){
                    BusinessDynamicCommonViewHolder comment_holder = null;
                    if(null == convertView){
                        comment_holder = new BusinessDynamicCommonViewHolder(mActivity, parent, this, null);
                        convertView = comment_holder.getView();
                        convertView.setTag(comment_holder);
                    }else{
                        comment_holder = (BusinessDynamicCommonViewHolder) convertView.getTag();
                    }
                    BizDynamicDALEx dalex = (BizDynamicDALEx) model.getMessageDetail();
                    comment_holder.setValue(dalex);
                    // Belong 5 rows get no click listener. Views recycle only within their own
                    // type, so a listener set by another case is never carried into a belong 5
                    // row.
                    comment_holder.showMarkLayut(((BusinessDynamicMessage) model).getBusiness().getXwopporname());
                }
                break;
            case 28:
                if(model instanceof BusinessDynamicMessage){
                    BusinessDynamicSystemViewHolder comment_holder = null;
                    if(null == convertView){
                        comment_holder = new BusinessDynamicSystemViewHolder(mActivity, parent, this, null);
                        convertView = comment_holder.getView();
                        convertView.setTag(comment_holder);
                    }else{
                        comment_holder = (BusinessDynamicSystemViewHolder) convertView.getTag();
                    }
                    BizDynamicDALEx dalex = (BizDynamicDALEx) model.getMessageDetail();
                    comment_holder.setValue(dalex);
                    comment_holder.showMarkLayut(((BusinessDynamicMessage) model).getBusiness().getXwopporname());
                    // Starts BusinessDynamicActivity with the model's business object under the
                    // "business" extra. It is read from the captured model at click time, not at
                    // bind time.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mActivity, BusinessDynamicActivity.class);
                            intent.putExtra("business", ((BusinessDynamicMessage) model).getBusiness());
                            mActivity.startActivity(intent);
                        }
                    });
                }
                break;
            // These four codes share one holder class, but each is still its own view type. Views
            // are recycled only between rows with the same code, never across the four.
            case 22:
            case 23:
            case 24:
            case 25:
                if(model instanceof CustBizChangeMessage){
                    CustBizChangeViewHolder comment_holder = null;
                    if(null == convertView){
                        comment_holder = new CustBizChangeViewHolder(mActivity, parent);
                        convertView = comment_holder.getView();
                        convertView.setTag(comment_holder);
                    }else{
                        comment_holder = (CustBizChangeViewHolder) convertView.getTag();
                    }
                    comment_holder.setValue((MessageDALEx) model.getMessageDetail());
                }
                break;
            case 17:
                if(model instanceof RemindMessage){
                    RemindViewHolder comment_holder = null;
                    if(null == convertView){
                        comment_holder = new RemindViewHolder(mActivity);
                        // Remind, notice and office-report holders expose their root view through
                        // getContentView rather than getView, and are built from the activity
                        // alone, without the parent.
                        convertView = comment_holder.getContentView();
                        convertView.setTag(comment_holder);
                    }else{
                        comment_holder = (RemindViewHolder)convertView.getTag();
                    }
                    comment_holder.setValue((MessageDALEx)model.getMessageDetail());
                }
                break;
            case 16:
                if(model instanceof NoticeMessage) {
                    NoticeViewHolder comment_holder = null;
                    if (null == convertView) {
                        comment_holder = new NoticeViewHolder(mActivity);
                        convertView = comment_holder.getContentView();
                        convertView.setTag(comment_holder);
                    } else {
                        comment_holder = (NoticeViewHolder) convertView.getTag();
                    }
                    comment_holder.setValue((NoticeDALEx) model.getMessageDetail());
                }

                break;
            case 14:
                if (model instanceof DailyMessage) {
                    DailyViewHolder dailyHolder = null;
                    if(convertView == null) {
                        dailyHolder = new DailyViewHolder(mActivity);
                        convertView = dailyHolder.getContentView();
                        convertView.setTag(dailyHolder);
                    }else{
                        dailyHolder = (DailyViewHolder)convertView.getTag();
                    }
                    dailyHolder.setValue((DailyDALEx)model.getMessageDetail());
                    // Called after setValue on every bind rather than once at construction, so a
                    // reused holder gets the same setting each time it is rebound.
                    dailyHolder.setTimeDivide(false);
                }
                break;
            case 15:
                if (model instanceof DailyCommentMessage) {
                    DailyCommentViewHolder commentHolder = null;
                    if(convertView == null) {
                        commentHolder = new DailyCommentViewHolder(mActivity);
                        convertView = commentHolder.getContentView();
                        convertView.setTag(commentHolder);
                    }else{
                        commentHolder = (DailyCommentViewHolder)convertView.getTag();
                    }
                    commentHolder.setValue((OfficeCommentDALEx) model.getMessageDetail());
                }
                break;
            case 12:
                if (model instanceof WeeklyMessage) {
                    WeeklyViewHolder weeklyHolder = null;
                    if(convertView == null) {
                        weeklyHolder = new WeeklyViewHolder(mActivity);
                        convertView = weeklyHolder.getContentView();
                        convertView.setTag(weeklyHolder);
                    }else{
                        weeklyHolder = (WeeklyViewHolder)convertView.getTag();
                    }
                    weeklyHolder.setValue((WeeklyDALEx)model.getMessageDetail());
                }
                break;
            case 13:
                if (model instanceof WeeklyCommentMessage) {
                    WeeklyCommentViewHolder commentHolder = null;
                    if(convertView == null) {
                        commentHolder = new WeeklyCommentViewHolder(mActivity);
                        convertView = commentHolder.getContentView();
                        convertView.setTag(commentHolder);
                    }else{
                        commentHolder = (WeeklyCommentViewHolder)convertView.getTag();
                    }
                    commentHolder.setValue((OfficeCommentDALEx) model.getMessageDetail());
                }
                break;
            case 10:
                if (model instanceof WorkflowCommonMessage){
                    WorkflowCommonViewHolder commonHolder = null;
                    if (null == convertView){
                        commonHolder = new WorkflowCommonViewHolder(mActivity);
                        convertView = commonHolder.getView();
                        convertView.setTag(commonHolder);
                    }else {
                        commonHolder = (WorkflowCommonViewHolder) convertView.getTag();
                    }
                    commonHolder.setValue((MessageDALEx) model.getMessageDetail());
                }
                // Workflow rows make the whole row clickable. The captured model is handed to
                // getworkflowDetailTask, which reads the case and business ids only when the user
                // taps.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getworkflowDetailTask(model);
                    }
                });
                break;
            case 11:
                if (model instanceof WorkflowCoppyMessage){
                    WorkflowCoppyViewHolder workflowCoppyViewHolder = null;
                    if(null == convertView){
                        workflowCoppyViewHolder = new WorkflowCoppyViewHolder(mActivity);
                        convertView = workflowCoppyViewHolder.getView();
                        convertView.setTag(workflowCoppyViewHolder);
                    }else{
                        workflowCoppyViewHolder = (WorkflowCoppyViewHolder)convertView.getTag();
                    }
                    workflowCoppyViewHolder.setValue((MessageDALEx)model.getMessageDetail());
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getworkflowDetailTask(model);
                    }
                });
                break;
            case 9:
                if (model instanceof WorkflowAffairesMessage){
                    WorkflowAffairesViewHolder affairesViewHolder = null;
                    if (null == convertView){
                        affairesViewHolder = new WorkflowAffairesViewHolder(mActivity);
                        convertView = affairesViewHolder.getView();
                        convertView.setTag(affairesViewHolder);
                    }else {
                        affairesViewHolder = (WorkflowAffairesViewHolder) convertView.getTag();
                    }
                    affairesViewHolder.setValue((MessageDALEx)model.getMessageDetail());
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getworkflowDetailTask(model);
                    }
                });
                break;
            case 18:
                if (model instanceof WeeklyEditMessage){
                    WeeklyEditViewHolder weeklyEditViewHolder = null;
                    if (null == convertView){
                        weeklyEditViewHolder = new WeeklyEditViewHolder(mActivity);
                        convertView = weeklyEditViewHolder.getContentView();
                        convertView.setTag(weeklyEditViewHolder);
                    }else {
                        weeklyEditViewHolder = (WeeklyEditViewHolder)convertView.getTag();
                    }
                    weeklyEditViewHolder.setValue((MessageDALEx)model.getMessageDetail());
                }
                break;
            case 19:
                if (model instanceof WeeklyDeleteMessage){
                    WeeklyDeleteViewHolder weeklyDeleteViewHolder = null;
                    if (null == convertView){
                        weeklyDeleteViewHolder = new WeeklyDeleteViewHolder(mActivity);
                        convertView = weeklyDeleteViewHolder.getContentView();
                        convertView.setTag(weeklyDeleteViewHolder);
                    }else {
                        weeklyDeleteViewHolder = (WeeklyDeleteViewHolder)convertView.getTag();
                    }
                    weeklyDeleteViewHolder.setValue((MessageDALEx)model.getMessageDetail());
                }
                break;
            case 20:
                if (model instanceof DailyEditMessage){
                    DailyEditViewHolder dailyEditViewHolder = null;
                    if (null == convertView){
                        dailyEditViewHolder = new DailyEditViewHolder(mActivity);
                        convertView = dailyEditViewHolder.getContentView();
                        convertView.setTag(dailyEditViewHolder);
                    }else {
                        dailyEditViewHolder = (DailyEditViewHolder)convertView.getTag();
                    }
                    dailyEditViewHolder.setValue((MessageDALEx)model.getMessageDetail());
                }
                break;
            case 21:
                if (model instanceof DailyDeleteMessage){
                    DailyDeleteViewHolder dailyDeleteViewHolder = null;
                    if (null == convertView){
                        dailyDeleteViewHolder = new DailyDeleteViewHolder(mActivity);
                        convertView = dailyDeleteViewHolder.getContentView();
                        convertView.setTag(dailyDeleteViewHolder);
                    }else {
                        dailyDeleteViewHolder = (DailyDeleteViewHolder)convertView.getTag();
                    }
                    dailyDeleteViewHolder.setValue((MessageDALEx)model.getMessageDetail());
                }
                break;
        }
        // Returns the view built or rebound above. For a belong code with no matching case, the
        // convertView passed in is returned unchanged.
        return convertView;
    }

    private void initDivider(ListView parent){
        // getView calls this only while building a row, and the ListView asks for rows only when
        // getCount is above zero, so index 0 exists here.
        MessageViewModel model = mModels.get(0);
        model.getBelong();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean loadFromLocal() {
        // Always returns false, and loadFromService does the same. This adapter loads nothing
        // itself: its rows come only from resetData.
        return false;
    }

    @Override
    public boolean loadFromService() {
        return false;
    }

    @Override
    public void onScrollHead() {

    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to the base class. resetData does not call it, so callers must call
        // notifyDataSetChanged after resetData for the list to redraw with the new rows.
        super.notifyDataSetChanged();
    }

    /**
     * The argument must not be null. Only references are copied into the adapter's own list, so
     * later additions or removals on the caller's list do not show until resetData is called
     * again. For example, five models of which two have a null detail leave getCount at 3, and the
     * remaining three move up to positions 0 to 2.
     */
    public void resetData(List<MessageViewModel> models){
        mModels.clear();
        for(MessageViewModel model : models){
            // Dropping null details here keeps getView from passing null into the holders'
            // setValue calls, and keeps the workflow click handler from casting and reading a null
            // detail.
            if(null != model.getMessageDetail()){
                mModels.add(model);
            }
        }
    }

    private void getworkflowDetailTask(MessageViewModel model)
    {
        // The case id is the message entity's id, and the business id is the first comma-separated
        // field of its parameters. For example, parameters "A12,B7" give bizid "A12", and
        // parameters with no comma give the whole string. The parameters must be non-null for the
        // split to run.
        String caseid = ((MessageDALEx)model.getMessageDetail()).getEntityid();
        String bizid = ((MessageDALEx)model.getMessageDetail()).getParameters().split(",")[0];
        Intent intent = new Intent(mActivity, WorkflowDetailActivity.class);
        // The extra names "caseid", "bizid1" and "isFromMessage" are the keys the receiving screen
        // has to use to read these values back, so renaming one here breaks that lookup.
        intent.putExtra("caseid", caseid);
        intent.putExtra("bizid1", bizid);
        intent.putExtra("isFromMessage", true);
        mActivity.startActivity(intent);

    }
}
