/*
 * Hosts five business lists (my, subordinate, concerned, public and report), each in its own
 * layout, and switches between them through title menu entries whose TitleMenuEvent callbacks
 * show, filter-reset and load the selected list and hide the others. Shared state is the busid
 * key, which goes to the filter tab bar widgets and to each list, and the isNavShown flag, which
 * keeps the action-bar arrow, the translucent overlay and the option bar in step.
 * initFragmentActionBar sets up the action bar and then calls refreshTitle, which builds the title
 * menu from cached counts, local counts and disabled-function records. Broadcasts registered in
 * the constructor reload single lists or refresh the title counts.
 */
package net.quarora.crm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.data.entity.basicdata.CountdataEntity;
import net.quarora.crm.ui.BizAllContactListActivity;
import net.quarora.crm.ui.BusinessAddActivity;
import net.quarora.crm.ui.BusinessTransferSelectActivity;
import net.quarora.crm.ui.DevelopActivity;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.widget.CustomerSegment;
import net.quarora.crm.widget.filter.business.BusinessFilterLabelConditionView;
import net.quarora.crm.widget.filter.flb.FilterLabelButton;
import net.quarora.crm.widget.filter.flb.FilterLabelContainerView;
import net.quarora.crm.widget.filter.flb.FilterLabelOrderView;
import net.quarora.crm.widget.filter.flb.FilterLabelScrollBar;
import net.quarora.crm.widget.filter.flb.FilterLabelTabBar;
import net.quarora.crm.widget.listview.ListViewEmptyLayout;
import net.quarora.crm.widget.listview.OnDataEmptyListener;
import net.quarora.crm.widget.listview.business.AbandonBusinessListView;
import net.quarora.crm.widget.listview.business.BusinessReportListView;
import net.quarora.crm.widget.listview.business.ConcernBusinessListView;
import net.quarora.crm.widget.listview.business.MyBusinessListView;
import net.quarora.crm.widget.listview.business.SubBusinessListView;
import net.quarora.crm.widget.titlemenu.ITitleMenuModel;
import net.quarora.crm.widget.titlemenu.TitleMenuEvent;
import net.quarora.crm.widget.titlemenu.TitleMenuModel;

/**
 * Also serves as its own Handler.Callback and BasicUIEvent, though both of those methods do
 * nothing here.
 */
public class BusinessFragment extends CrmBaseFragment implements View.OnClickListener, Handler.Callback,BasicUIEvent {

	/**
	 * Overlay shown behind the option bar while it is open; tapping it closes the bar.
	 */
	private View alphaView;
	private LinearLayout layout_options;
	/**
	 * Assigned only in initFragmentActionBar, so setOptionLayout depends on that method having run
	 * first.
	 */
	private ImageView actionBar_img_right;
	RelativeLayout layout_my, layout_sub, layout_public, layout_concern,layout_report;

	private MyBusinessListView listview_myBusiness;
	private SubBusinessListView listview_subBusiness;
	private AbandonBusinessListView listview_publicBusiness;
	private ConcernBusinessListView listview_concernBusiness;
	private BusinessReportListView listview_reportBusiness;

	ListViewEmptyLayout layout_empty_sub,layout_empty_my,layout_empty_public,layout_empty_concern,layout_empty_report;

	/**
	 * One key shared by the order and filter buttons, the filter container, the scroll bar and
	 * every list view, so that all of them use the same filter state.
	 */
	private String busid = "business";
	LinearLayout btn_addbusiness;
	LinearLayout btn_contact;
	LinearLayout btn_transfer;
	LinearLayout btn_competitor;

	 FilterLabelTabBar filter_tabbar;
	 FilterLabelButton filter_button_order, filter_button_screen;
	 FilterLabelContainerView filter_container;
	 FilterLabelScrollBar filter_scrollbar;

	public BusinessFragment() {
		super();
		// Each action registered here is dispatched in onBroadCast; the two title actions refresh
		// counts, and the rest reload one list.
		registerBroadCast(new String[] { "broadcast_refresh_business_sub", "broadcast_refresh_mybusiness","broadcast_refresh_concern","broadcast_refresh_business_abandon","broadcast_refresh_business_report" ,"broadcast_refresh_title_business","broadcast_refresh_title_business_status"});
	}
	@Override
	public void execute(int mes, Object obj) {

	}
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handleMessage returns false, so messages sent to this handler fall through to the
		// Handler's own default handling.
		handler = new Handler(this);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanState) {
		System.out.println("------------------ BusinessFragment onCreataView -------------------");
		// Inflated without a parent, so the root element's layout params are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.fragment_business, null);

		alphaView = view.findViewById(R.id.business_alphaview);
		layout_options = (LinearLayout) view.findViewById(R.id.business_layout_optionbar);
		listview_myBusiness = (MyBusinessListView) view.findViewById(R.id.business_list_my);
		listview_subBusiness = (SubBusinessListView) view.findViewById(R.id.business_list_sub);
		listview_concernBusiness = (ConcernBusinessListView) view.findViewById(R.id.business_list_concern);
		listview_publicBusiness = (AbandonBusinessListView) view.findViewById(R.id.business_list_public);
		listview_reportBusiness = (BusinessReportListView) view.findViewById(R.id.business_list_report);
		layout_empty_my = (ListViewEmptyLayout) view.findViewById(R.id.business_mylayout_empty);
		layout_empty_sub = (ListViewEmptyLayout) view.findViewById(R.id.business_sublayout_empty);
		layout_empty_public = (ListViewEmptyLayout) view.findViewById(R.id.business_publiclayout_empty);
		layout_empty_concern = (ListViewEmptyLayout) view.findViewById(R.id.business_concernlayout_empty);
		layout_empty_report = (ListViewEmptyLayout) view.findViewById(R.id.business_reportlayout_empty);
		layout_sub = (RelativeLayout) view.findViewById(R.id.business_layout_sub);
		layout_my = (RelativeLayout) view.findViewById(R.id.business_layout_my);
		layout_concern = (RelativeLayout) view.findViewById(R.id.business_layout_concern);
		layout_public = (RelativeLayout) view.findViewById(R.id.business_layout_public);
		layout_report = (RelativeLayout) view.findViewById(R.id.business_layout_report);

		btn_addbusiness = (LinearLayout) view.findViewById(R.id.business_tab_addbusiness);
		btn_contact = (LinearLayout) view.findViewById(R.id.business_tab_contact);
		btn_transfer = (LinearLayout) view.findViewById(R.id.business_tab_transferbusiness);
		btn_competitor = (LinearLayout) view.findViewById(R.id.business_tab_competitor);


		filter_tabbar = (FilterLabelTabBar) view.findViewById(R.id.business_list_filtertabbar);
		filter_container = (FilterLabelContainerView) view.findViewById(R.id.business_list_filtertabbar_container);
		filter_scrollbar = (FilterLabelScrollBar) view.findViewById(R.id.business_list_scrollbar);
		// The container is linked before the buttons are added, and both buttons build their
		// dropdown content views with the container's context.
		filter_tabbar.setContainerView(filter_container);
		// Only the order button sets setOrderType(true); each button gets a blue and a gray image,
		// one per state.
		filter_button_order = new FilterLabelButton.Builder(activity).setOrderType(true).setText("最近活动").setImage(R.drawable.conditionsearch_blue_sort, R.drawable.conditionsearch_gray_sort).setContentView(new FilterLabelOrderView(filter_container.getContext())).create();
		filter_button_screen = new FilterLabelButton.Builder(activity).setText("筛选").setImage(R.drawable.conditionsearch_blue_filter, R.drawable.conditionsearch_gray_filter).setContentView(new BusinessFilterLabelConditionView(filter_container.getContext())).create();
		filter_tabbar.addButton(filter_button_order);
		filter_tabbar.addButton(filter_button_screen);
		filter_button_order.setBusid(busid);
		filter_button_screen.setBusid(busid);
		filter_container.setBusid(busid);
		filter_scrollbar.setBusid(busid);

			// Only the my-business list gets busid at creation; the other lists get it in their
			// title menu onSelect.
			listview_myBusiness.setBusid(busid);
		// Each list reports three states: onNormal hides its empty layout, onEmpty shows a no-data
		// message, and onFilterEmpty shows a no-search-result message. The four listeners below
		// repeat this for the other lists.
		listview_myBusiness.setOnDataEmptyListener(new OnDataEmptyListener() {
			@Override
			public void onNormal() {
				layout_empty_my.setVisibility(View.GONE);
			}

			@Override
			public void onEmpty() {
				layout_empty_my.setVisibility(View.VISIBLE);
				layout_empty_my.setNormalEmpty("暂无商机，请点击右上角菜单添加吧");
			}

			@Override
			public void onFilterEmpty() {
				layout_empty_my.setVisibility(View.VISIBLE);
				layout_empty_my.setSearchEmpty("没搜索到相关数据");
			}
		});

		listview_subBusiness.setOnDataEmptyListener(new OnDataEmptyListener() {
			@Override
			public void onNormal() {
				layout_empty_sub.setVisibility(View.GONE);
			}

			@Override
			public void onEmpty() {
				layout_empty_sub.setVisibility(View.VISIBLE);
				layout_empty_sub.setNormalEmpty("没找到您下属的商机");
			}

			@Override
			public void onFilterEmpty() {
				layout_empty_sub.setVisibility(View.VISIBLE);
				layout_empty_sub.setSearchEmpty("没搜索到相关数据");
			}
		});

		listview_concernBusiness.setOnDataEmptyListener(new OnDataEmptyListener() {
			@Override
			public void onNormal() {
				layout_empty_concern.setVisibility(View.GONE);
			}

			@Override
			public void onEmpty() {
				layout_empty_concern.setVisibility(View.VISIBLE);
				layout_empty_concern.setNormalEmpty("没找到您关注的商机");
			}

			@Override
			public void onFilterEmpty() {
				layout_empty_concern.setVisibility(View.VISIBLE);
				layout_empty_concern.setSearchEmpty("没搜索到相关数据");
			}
		});

		listview_publicBusiness.setOnDataEmptyListener(new OnDataEmptyListener() {
			@Override
			public void onNormal() {
				layout_empty_public.setVisibility(View.GONE);
			}

			@Override
			public void onEmpty() {
				layout_empty_public.setVisibility(View.VISIBLE);
				layout_empty_public.setNormalEmpty("没找到公共商机");
			}

			@Override
			public void onFilterEmpty() {
				layout_empty_public.setVisibility(View.VISIBLE);
				layout_empty_public.setSearchEmpty("没搜索到相关数据");
			}
		});

		listview_reportBusiness.setOnDataEmptyListener(new OnDataEmptyListener() {
			@Override
			public void onNormal() {
				layout_empty_report.setVisibility(View.GONE);
			}

			@Override
			public void onEmpty() {
				layout_empty_report.setVisibility(View.VISIBLE);
				layout_empty_report.setNormalEmpty("没找到已报备的商机");
			}

			@Override
			public void onFilterEmpty() {
				layout_empty_report.setVisibility(View.VISIBLE);
				layout_empty_report.setSearchEmpty("没搜索到相关数据");
			}
		});

		/*************************添加事件监听****************************/
		alphaView.setVisibility(View.GONE);
		layout_options.setVisibility(View.GONE);
		alphaView.setOnClickListener(this);
		btn_addbusiness.setOnClickListener(this);
		btn_contact.setOnClickListener(this);
		btn_transfer.setOnClickListener(this);
		btn_competitor.setOnClickListener(this);
		return view;
	}
	@Override
	public void onClick(View v) {
		// Every branch closes the option bar, and every branch except the overlay also starts an
		// activity.
		switch (v.getId()) {
			case R.id.business_alphaview:
				setOptionLayout(false);
				break;
			case R.id.business_tab_contact:
				Intent intent = new Intent();
				intent.setClass(activity, BizAllContactListActivity.class);
				intent.putExtra("from", "From_Business");
				intent.putExtra("id", "");
				startActivity(intent);
				setOptionLayout(false);
				break;
			case R.id.business_tab_competitor:
				setOptionLayout(false);
				startActivity(new Intent(activity, DevelopActivity.class));
				break;
			case R.id.business_tab_transferbusiness:
				Intent in = new Intent();
				in.setClass(activity, BusinessTransferSelectActivity.class);
				// Launched through the activity rather than the fragment, unlike the other
				// branches.
				activity.startActivity(in);
				setOptionLayout(false);
				break;
			case R.id.business_tab_addbusiness:
				Intent i = new Intent();
				i.setClass(activity, BusinessAddActivity.class);
				startActivity(i);
				setOptionLayout(false);
				break;
		}
	}
	/**
	 * True while the option bar is open; the action-bar toggle, the title menu events and
	 * onBackClick all read it.
	 */
	boolean isNavShown = false;
	@Override
	public void initFragmentActionBar() {
		// Skips all setup while the fragment has no activity.
		if (activity != null) {

			Log.v("性能调试", getClass().getSimpleName()+" initFragmentActionBar");
			LinearLayout actionBar_btn_left = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_btn_left);
			LinearLayout actionBar_btn_right = (LinearLayout) actionBar.getCustomView().findViewById(R.id.actionbar_btn_right);
			TextView actionBar_title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);

			ImageView actionBar_img_left = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_img_left);
			actionBar_img_right = (ImageView) actionBar.getCustomView().findViewById(R.id.actionbar_img_right);
			CustomerSegment actionBar_segment = (CustomerSegment) actionBar.getCustomView().findViewById(R.id.actionbar_segment);

			actionBar_title.setText("商机");
			actionBar_title.setVisibility(View.INVISIBLE);
			actionBar_segment.setVisibility(View.VISIBLE);
			actionBar_img_left.setImageResource(R.drawable.actionbar_menu);
			actionBar_img_right.setImageResource(R.drawable.actionbar_nav_down);
			actionBar_btn_right.setVisibility(View.VISIBLE);
			actionBar_btn_left.setVisibility(View.INVISIBLE);
			// The left button is hidden and its listener cleared, so taps on it do nothing.
			actionBar_btn_left.setOnClickListener(null);

			actionBar_btn_right.setVisibility(View.VISIBLE);
			// Each time the action bar is set up, the option bar closes and the arrow resets to
			// its down image.
			setOptionLayout(false);
			actionBar_btn_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggles the bar: a closed bar opens and an open bar closes, with the arrow
					// image swapped to match.
					setOptionLayout(!isNavShown);
				}
			});
			// The segment ends up hidden, and the title menu label takes the place of both the
			// title and the segment.
			actionBar_segment.setVisibility(View.GONE);
			activity.getTitleMenuLabel().setVisibility(View.VISIBLE);
			refreshTitle();
		}
	}
	/**
	 * Created lazily on the first refreshTitleStatus call and reused afterwards; only their counts
	 * change later.
	 */
	TitleMenuModel title_my;
	TitleMenuModel title_sub;
	TitleMenuModel title_public;
	TitleMenuModel title_cons;
	TitleMenuModel title_report;

	/**
	 * Cleared and refilled by refreshTitle; the order of the entries here sets the order of the
	 * menu.
	 */
	List<ITitleMenuModel> titleModels = new ArrayList<ITitleMenuModel>();


	/**
	 * On select, the event closes any open option bar, shows its layout, reapplies busid, clears
	 * the filter and reloads. On normal, it unregisters the list's event bus and hides the layout.
	 * The four events below follow the same pattern.
	 */
	TitleMenuEvent titleMyEvent = new TitleMenuEvent() {
		@Override
		public void onSelect() {
			if (isNavShown) {
				setOptionLayout(false);
			}
			layout_my.setVisibility(View.VISIBLE);
			listview_myBusiness.setBusid(busid);
			listview_myBusiness.clearFilter();
			listview_myBusiness.initData();
		}

		@Override
		public void onNormal() {
			listview_myBusiness.unregisterEventBus();
			layout_my.setVisibility(View.GONE);
		}
	};

	TitleMenuEvent titleSubEvent = new TitleMenuEvent() {
		@Override
		public void onSelect() {
			if (isNavShown) {
				setOptionLayout(false);
			}
			layout_sub.setVisibility(View.VISIBLE);
			listview_subBusiness.setBusid(busid);
			listview_subBusiness.clearFilter();
			listview_subBusiness.initData();
		}

		@Override
		public void onNormal() {
			listview_subBusiness.unregisterEventBus();
			layout_sub.setVisibility(View.GONE);
		}
	};

	TitleMenuEvent titlePublicEvent = new TitleMenuEvent() {
		@Override
		public void onSelect() {
			if (isNavShown) {
				setOptionLayout(false);
			}
			layout_public.setVisibility(View.VISIBLE);
			listview_publicBusiness.setBusid(busid);
			listview_publicBusiness.clearFilter();
			listview_publicBusiness.initData();
		}

		@Override
		public void onNormal() {
			listview_publicBusiness.unregisterEventBus();
			layout_public.setVisibility(View.GONE);
		}
	};

	TitleMenuEvent titleReportEvent = new TitleMenuEvent() {
		@Override
		public void onSelect() {
			if (isNavShown) {
				setOptionLayout(false);
			}
			layout_report.setVisibility(View.VISIBLE);
			listview_reportBusiness.setBusid(busid);
			listview_reportBusiness.clearFilter();
			listview_reportBusiness.initData();
		}

		@Override
		public void onNormal() {
			listview_reportBusiness.unregisterEventBus();
			layout_report.setVisibility(View.GONE);
		}
	};

	TitleMenuEvent titleConcernEvent = new TitleMenuEvent() {
		@Override
		public void onSelect() {
			if (isNavShown) {
				setOptionLayout(false);
			}
			layout_concern.setVisibility(View.VISIBLE);
			listview_concernBusiness.setBusid(busid);
			listview_concernBusiness.clearFilter();
			listview_concernBusiness.initData();
		}

		@Override
		public void onNormal() {
			listview_concernBusiness.unregisterEventBus();
			layout_concern.setVisibility(View.GONE);
		}
	};

	/**
	 * Does nothing while the fragment is in the background. A non-null disabled-function record
	 * means the feature is off: the transfer record hides the transfer button, and the subordinate
	 * record drops the subordinate entry. For example, with only the subordinate record present,
	 * the menu gets four entries in this order: my, concerned, report, public.
	 */
	public void refreshTitle() {
		if(isBackground()){
			return;
		}

		Log.v("性能调试", getClass().getSimpleName()+" refreshTitle");
		DisablefuncDALEx dis_MySubOppor = DisablefuncDALEx.get().queryById(DisablefuncDALEx.MySubOppor);
		DisablefuncDALEx dis_TransferOppor = DisablefuncDALEx.get().queryById(DisablefuncDALEx.TransferOppor);
		if (dis_TransferOppor != null) {
			btn_transfer.setVisibility(View.GONE);
		}else{
			btn_transfer.setVisibility(View.VISIBLE);
		}

		// Must run before the list is filled, because on the first call it is what creates the
		// title models; without it, null entries would be added.
		refreshTitleStatus();

		titleModels.clear();
		titleModels.add(title_my);
		if (dis_MySubOppor == null) {
			titleModels.add(title_sub);
		}
		titleModels.add(title_cons);
		titleModels.add(title_report);
		titleModels.add(title_public);
		activity.getTitleMenuContainer().setItems(titleModels);
	}

	/**
	 * Recomputes all counts and creates any missing model. It does not rebuild the menu list or
	 * re-check disabled functions.
	 */
	private void refreshTitleStatus(){
		int total_my = 0, total_sub = 0, total_public = 0, total_concern = 0, total_report = 0;
		int unread_my = 0, unread_sub = 0, unread_public = 0, unread_concern = 0, unread_report = 0;

		BusinessDALEx dao = BusinessDALEx.get();
		CountdataEntity.ResponseParams cache = CrmObjectCache.getInstance().getCountdataResponse();

		total_my = dao.queryMyBusinessTotal();
		// Subordinate and public totals come from the cached count response and fall back to 0
		// when the cache or its oppor part is missing. The other three totals are queried locally.
		total_sub = cache != null && cache.oppor != null ? cache.oppor.mysuboppor : 0;
		total_concern = dao.queryConcernTotal();
		total_public = cache != null && cache.oppor != null ? cache.oppor.commoppor : 0;
		total_report = dao.queryReportBusinessTotal();

		unread_my = dao.countMyBusinessUnread();
		// Subordinate and public unread counts stay 0; those models are built with 0 and setUnread
		// is never called on them later.
		unread_sub = 0;
		unread_concern = dao.countConcernUnread();
		unread_public = 0;
		unread_report = dao.countReportUnread();

		// The label, the event and the constructor's boolean are fixed at creation, and later
		// calls only update totals and unread counts.
		if (title_my == null) {
			title_my = new TitleMenuModel("我负责的商机", unread_my, total_my, true, titleMyEvent);
		}
		if (title_sub == null) {
			title_sub = new TitleMenuModel("我下属的商机", unread_sub, total_sub, false, titleSubEvent);
		}
		if (title_cons == null) {
			title_cons = new TitleMenuModel("我关注的商机", unread_concern, total_concern, false, titleConcernEvent);
		}
		if (title_public == null) {
			title_public = new TitleMenuModel("公共商机", unread_public, total_public, false, titlePublicEvent);
		}
		if (title_report == null) {
			title_report = new TitleMenuModel("已报备的商机", unread_report, total_report, false, titleReportEvent);
		}
		// All five totals are refreshed, but unread counts only for my, concerned and report.
		title_my.setTotal(total_my);
		title_sub.setTotal(total_sub);
		title_cons.setTotal(total_concern);
		title_public.setTotal(total_public);
		title_report.setTotal(total_report);

		title_my.setUnread(unread_my);
		title_cons.setUnread(unread_concern);
		title_report.setUnread(unread_report);
	}

	@Override
	public void onBroadCast(Intent intent) {
		// Any exception, including one from a null action, is printed and swallowed, so a bad
		// broadcast cannot crash the fragment.
		try {
			final String action = intent.getAction();

			if (action.equals("broadcast_refresh_title_business")) {
				refreshTitle();
			} else if (action.equals("broadcast_refresh_mybusiness")) {
				// My, report and concerned lists reload through refreshList, while public and
				// subordinate lists reload through startTask.
				listview_myBusiness.refreshList();
			} else if (action.equals("broadcast_refresh_business_abandon")) {
				listview_publicBusiness.startTask();
			} else if (action.equals("broadcast_refresh_business_report")) {
				listview_reportBusiness.refreshList();
			} else if (action.equals("broadcast_refresh_concern")) {
				listview_concernBusiness.refreshList();
			} else if (action.equals("broadcast_refresh_business_sub")) {
				listview_subBusiness.startTask();
			} else if(action.equals("broadcast_refresh_title_business_status")){
				// A lighter refresh that updates the counts in the existing models without
				// touching the menu items or button visibility.
				refreshTitleStatus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Keeps four things in step: isNavShown, the arrow image, the overlay and the option bar. The
	 * arrow image points up when the bar is open and down when it is closed.
	 */
	public void setOptionLayout(boolean isShow) {
		if (isShow) {
			isNavShown = true;
			actionBar_img_right.setImageResource(R.drawable.actionbar_nav_up);
			alphaView.setVisibility(View.VISIBLE);
			layout_options.setVisibility(View.VISIBLE);
		} else {
			isNavShown = false;
			actionBar_img_right.setImageResource(R.drawable.actionbar_nav_down);
			alphaView.setVisibility(View.GONE);
			layout_options.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onBackClick() {
		// The base handler runs first in every case. When the option bar is open, back only closes
		// it and returns false; otherwise it returns true.
		super.onBackClick();
		if (isNavShown) {
			setOptionLayout(false);
			return false;
		}
		return true;
	}

}
