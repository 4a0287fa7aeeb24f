package net.quarora.crm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import net.quarora.crm.R;
import net.quarora.crm.widget.navigation.NavigationText;

/**
 * Home tab "办公": the office blocks of widget/office — colleagues and groups, check-in, daily and
 * weekly reports, approvals, repository and notices, and the apps. Each block opens its screens
 * itself.
 */
public class OfficeFragment extends CrmBaseFragment {

	ScrollView mScrollView;
	NavigationText navigation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_office, container, false);
		mScrollView = (ScrollView) view.findViewById(R.id.office_scrollview);
		return view;
	}

	@Override
	public void initFragmentActionBar() {
		// Built once and reused each time the tab is shown.
		if (navigation == null) {
			navigation = new NavigationText(activity).setTitle("办公");
			navigation.getLeftButton().hide();
		}
		activity.setNavigation(navigation);
	}

	@Override
	public void smoothScrollToTop() {
		// Null before onCreateView has run.
		if (mScrollView != null) {
			mScrollView.smoothScrollTo(0, 0);
		}
	}
}
