/*
 * Shows a business opportunity's current sales stage as a name label and a percentage, and lets
 * permitted users pick another stage from a dialog. setBusiness must run before the first click:
 * it decides whether the view is clickable, fills the options map of pickable stages and sets the
 * two labels. A click lists the map's keys in a MenuDialog and hands the chosen stage id to the
 * listener given through setEvent, which must be set before a choice is made.
 */
package net.quarora.crm.widget.dynamic;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.basedata.BusinessstageinfoDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.widget.MenuDialog;

public class BusinessStageLayout extends LinearLayout implements View.OnClickListener {
    private TextView let_stage;
    private ImageView iv_nav;
    private TextView tv_label;
    /**
     * Maps each dialog label, such as "name：60%", to its stage id; the LinkedHashMap keeps the
     * order returned by queryAll, and two stages with the same label collapse into one entry that
     * holds the later id.
     */
    Map<String,String> options ;
    public BusinessStageLayout(Context context) {
        super(context);
        init();
    }

    public BusinessStageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the stage layout into this view itself and makes the whole view the click target.
     */
    private void init(){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_bizdynamic_stage, this);
        let_stage = (TextView) findViewById(R.id.bizdynamic_let_stage);
        tv_label = (TextView) findViewById(R.id.bizdynamic_let_stagelable);
        iv_nav = (ImageView) findViewById(R.id.item_bizdynamic_nav);
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        showSingleOptionsDialog();
    }

    public void setBusiness(final BusinessDALEx business) {
        // Compares the logged-in account with the opportunity's manager id written as a string.
        boolean isManager = CrmAppContext.getInstance().getLastAccount().equals(String.valueOf(business.getXwmanager()));
        DisablefuncDALEx.Role role = DisablefuncDALEx.Role.match(DisablefuncDALEx.get().queryAllDisable());
        boolean isBusinessManager = false;
        if(role == DisablefuncDALEx.Role.BusinessManager){
            isBusinessManager = true;
        }
        BusinessstageinfoDALEx stage = BusinessstageinfoDALEx.get().queryById(business.getXwsalestageid());
        boolean is100precent = false;
        // Win rate is kept as a fraction: 1.0 gives 100 and marks the final stage; the int cast
        // truncates, so 0.999 gives 99 and does not.
        if(stage!= null && (int)(stage.getXwwinrate()*100) == 100){
            is100precent = true;
        }
        // && binds before ||, so the view locks when the user is neither manager nor
        // BusinessManager role, or the stage is at 100%, or the opportunity is abandoned.
        if(!isManager && !isBusinessManager || is100precent || business.getXwstatus() == BusinessDALEx.BusinessStatus.Abandon.code){
            setClickable(false);
            iv_nav.setVisibility(INVISIBLE);
        }else{
            setClickable(true);
        }
        List<BusinessstageinfoDALEx> stages = BusinessstageinfoDALEx.get().queryAll();
        options = new LinkedHashMap<>();
        for(BusinessstageinfoDALEx info : stages){
            // Stages at 100% or 0% are left out of the picker.
            if(info.xwwinrate * 100 == 100 || info.xwwinrate == 0){
                continue;
            }
            String value=info.getXwstagename()+"："+(int)(info.getXwwinrate()*100)+"%";
            options.put(value,info.getXwopporstageid());
        }
        // If the stage id is not found, both labels keep their previous text.
        if(stage!= null) {
            tv_label.setText(stage.getXwstagename()+"：");
            let_stage.setText((int)(stage.getXwwinrate() * 100) + "%");
        }
    }


    /**
     * Copies the map's keys in insertion order, so array index i matches the i-th option.
     */
    public void showSingleOptionsDialog() {
        List<String> ops = new ArrayList<>();
        Iterator iterator = options.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry entry = (Map.Entry)iterator.next();
            String text = (String)entry.getKey();
            ops.add(text);
        }
        showSingleChoiceDialog(ops.toArray(new String[ops.size()]));
    }

    private void showSingleChoiceDialog(final String[] optionsText) {
        if (optionsText != null) {
            final Context dialogContext = new ContextThemeWrapper(getContext(), android.R.style.Theme_Light);
            MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
            MenuDialog dialog = builder.setItems(optionsText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // which indexes optionsText, whose entries are the map keys, so the lookup
                    // returns that option's stage id.
                    event.onSelected(options.get(optionsText[which]));
                }
            }).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }


    public interface OnSelectedEvent{
        void onSelected(String stageId);
    }

    OnSelectedEvent event;
    public void setEvent(OnSelectedEvent event){
        this.event = event;
    }

}
