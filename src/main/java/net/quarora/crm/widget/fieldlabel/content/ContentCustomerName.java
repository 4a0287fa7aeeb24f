/*
 * Customer name input with a hidden search list beneath it. A search starts when the field loses
 * focus or the user presses done. Searches are skipped for empty text and, on focus loss, for text
 * equal to the last search. The loading indicator follows the search start and result callbacks.
 * Setting a vCard value detaches these listeners, so no search runs afterward.
 */
package net.quarora.crm.widget.fieldlabel.content;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import net.quarora.crm.widget.listview.CustomerNameListView;

public class ContentCustomerName extends ContentIconName{

    public static final int FieldType = 17;

    private CustomerNameListView listview;
    
    public ContentCustomerName(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context){
        super.init(context);
        
        listview = new CustomerNameListView(context);
        // The list starts hidden and is placed in the footer area below the input.
        listview.setVisibility(View.GONE);
        layout_foot.addView(listview);
        
        final Activity activity = (Activity) getContext();
        listview.setSearchNameResultListener(new CustomerNameListView.SearchNameResultListener(){
            @Override
            public void onStart() {
                // The loading indicator is changed only through runOnUiThread, so these callbacks
                // can be called from any thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading();
                    }});
            }
            @Override
            public void onResult() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        hideLoading();
                    }});
            }
        });
        
        // Gives the keyboard a done action, which the editor listener below handles.
        setImeOption(EditorInfo.IME_ACTION_DONE);
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, final boolean hasFocus) {
                onCustomerForcus(hasFocus);
            }
        });
        setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textview, int code, KeyEvent key) {
                // An empty value starts no search, but the keyboard is hidden either way.
                // Returning true consumes the action.
                if(!TextUtils.isEmpty(getValue())) {
                    listview.startSearchTask(getValue());
                }
                keyboardControl(false, edt_content);
                return true;
            }
        });
    }
    
    /**
     * Gaining focus stops any running search. Losing focus searches the current text unless it is
     * empty or the same as the last search. For example, typing "Acme" and leaving searches once;
     * re-entering and leaving without edits does not search again.
     */
    private void onCustomerForcus(final boolean hasFocus) {
        if(hasFocus) {
            listview.stopSearchTask();
        } else {
            if(TextUtils.isEmpty(getValue())) return;
            if(getValue().equals(listview.getLastSearchContent())) return;
            listview.startSearchTask(getValue());
        }
    }

    public void setVCardValue(String[] vcardValue) {
        // After the vCard fills the field, the focus, editor and search-result listeners are
        // removed, so that value never triggers a search or the loading indicator.
        super.setVCardValue(vcardValue);

        setOnFocusChangeListener(null);
        setOnEditorActionListener(null);
        listview.setSearchNameResultListener(null);
    }
    
    @Override
    public String fieldValidate() {
        String validate = super.fieldValidate();
        return validate;
    }
}
