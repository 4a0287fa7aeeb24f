/*
 * Shows business records under a search box header and reloads them whenever the search text
 * changes. The adapter is built over the same data list, so each reload clears and refills that
 * list in place and then notifies the adapter. With a customer id set, the query is limited to
 * that customer, and setting the id also runs a first load with empty search text.
 */
package net.quarora.crm.widget.listview.business;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.ui.adapter.BusinessListAdapter;
import net.quarora.crm.widget.SearchView;

public class CustBusinessListView extends ListView implements SearchView.OnSearchListener {

    BusinessListAdapter mAdapter;
    List<BusinessDALEx> data = new ArrayList<BusinessDALEx>();
    SearchView searchView;
    private String custid;

    public CustBusinessListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchView = new SearchView(context);
        searchView.setHint("请输入商机名称、客户名称搜索");
        searchView.setOnSearchListener(this);
        addHeaderView(searchView);
        mAdapter = new BusinessListAdapter(context, data);
        setAdapter(mAdapter);
    }

    /**
     * Chooses the customer-scoped query when custid is non-empty; a null or empty custid searches
     * all participant records instead.
     */
    public List<BusinessDALEx> queryData(String content) {
        if (!TextUtils.isEmpty(custid)) {
            return BusinessDALEx.get().queryParticipantByCustomer(custid, content);
        } else return BusinessDALEx.get().queryParticipant(content);

    }

    public String getCustid() {
        return custid;
    }

    public void setCustid(String custid) {
        this.custid = custid;
        refreshList("");
    }

    private void refreshList(String content) {
        data.clear();
        data.addAll(queryData(content));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchChange(String content) {
        refreshList(content);
    }

    @Override
    public void onSearchEmpty() {
        refreshList("");
    }

}
