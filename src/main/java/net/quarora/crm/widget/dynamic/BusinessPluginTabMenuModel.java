/*
 * A tab-menu entry backed by a business plugin record: id, label and logo come from the record's
 * plugin, or are empty strings when it has none. Selecting the tab goes through
 * EventVersionControllerImpl: a missing plugin is installed first behind a loading dialog, then
 * the page named by getIndex must exist. loadPage then starts PluginInfoActivity with a navigation
 * intent and records the running plugin and the business id in the shared CordovaCache. The
 * constructor's context must be a BasicSherlockActivity, because onSelect casts it.
 */
package net.quarora.crm.widget.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.cordova.event.IEventVersionController;
import net.quarora.crm.cordova.event.impl.EventVersionControllerImpl;
import net.quarora.crm.cordova.widget.CordovaCache;
import net.quarora.crm.cordova.widget.CordovaDataCollect;
import net.quarora.crm.cordova.widget.CordovaIntentUtil;
import net.quarora.crm.data.dalex.BusinessDALEx;
import net.quarora.crm.data.dalex.BusinessPluginDALEx;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.ui.PluginInfoActivity;
import net.quarora.crm.widget.dynamic.tabmenu.ITabMenuModel;
import net.quarora.crm.widget.dynamic.tabmenu.TabMenuEvent;

public class BusinessPluginTabMenuModel implements ITabMenuModel {

	BusinessPluginDALEx dalex;
	Context context;
	BusinessDALEx business;

	public BusinessPluginTabMenuModel(Context context, BusinessPluginDALEx dalex, BusinessDALEx business) {
		this.dalex = dalex;
		this.context = context;
		this.business = business;
	}

	@Override
	public String getModelId() {
		return (dalex.getPlugin() == null) ? "" : dalex.getPlugin().getOrginpluginid();
	}

	/**
	 * No drawable is supplied, so callers wanting an image have to use the reference from getLogo.
	 */
	@Override
	public Drawable getDrawable() {
		return null;
	}

	@Override
	public String getLabel() {
		return (dalex.getPlugin() == null) ? "" : dalex.getPlugin().getPluginname();
	}

	@Override
	public TabMenuEvent getEvent() {
		// Each call builds a fresh event object that captures this model's context, plugin record
		// and business.
		return new TabMenuEvent() {
			@Override
			public void onSelect() {
				final BasicSherlockActivity activity = (BasicSherlockActivity) context;
				final EventVersionControllerImpl controller = new EventVersionControllerImpl(activity, dalex.getPlugin());

				if (!controller.checkPluginExsit()) {// 判断插件是否存在
					// Installation reports back through the listener: the loading dialog opens on
					// start and closes on failure or on completion. After installation, the same
					// page check as in the already-installed branch runs before navigating.
					// onDownloadComplete does nothing.
					controller.installPlugin(new IEventVersionController.OnInstallListener() {

						@Override
						public void onInstallStart() {
							activity.loading("正在加载，请稍候...");
						}

						@Override
						public void onInstallFailed(String reason) {
							activity.dismissLoading();
							activity.onToastErrorMsg("加载失败");
						}

						@Override
						public void onInstallComplete() {
							activity.dismissLoading();
							// 判断界面是否存在
							if (!controller.checkPageExsit(dalex.getIndex())) {
								((BasicSherlockActivity) context).onToastErrorMsg("亲，该页面还未生成，请联系管理员");
								return;
							}

							loadPage(dalex);// 直接跳转界面
						}

						@Override
						public void onDownloadComplete() {

						}
					});
				} else {
					// A page that is missing only produces an error toast; the selection stops
					// there without opening anything.
					if (!controller.checkPageExsit(dalex.getIndex())) {
						((BasicSherlockActivity) context).onToastErrorMsg("亲，该页面还未生成，请联系管理员");
						return;
					}

					loadPage(dalex);// 直接跳转界面
				}

			}
		};
	}

	@Override
	public String getLogo() {
		return (dalex.getPlugin() == null) ? "" : dalex.getPlugin().getMobphoto();
	}

	/**
	 * The source page id and the params map stay empty; only sharedParams may carry a
	 * "datacollect" value derived from the record's template and the business.
	 */
	private void loadPage(BusinessPluginDALEx dalex) {
		String fromPageId = "";
		String toPageId = dalex.getIndex();
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> sharedParams = new HashMap<>();
		try {
			if (!TextUtils.isEmpty(dalex.getDatacollect())) {
				String orginDatacollect = dalex.getDatacollect();
				String datacollectValue = CordovaDataCollect.getCollectValue(orginDatacollect, business);
				sharedParams.put("datacollect", datacollectValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = CordovaIntentUtil.makeNavigationIntent(fromPageId, toPageId, params, sharedParams);
		intent.setClass(context, PluginInfoActivity.class);
		context.startActivity(intent);

		// The shared cache is updated right after the activity is started, storing the running
		// plugin and the business id as the plugin's business id.
		CordovaCache cache = CrmObjectCache.getInstance().getCordovaCache();
		cache.setRunningPlugin(dalex.getPlugin());
		cache.setPluginBizID(business.getXwopporid(), 2);
	}

}
