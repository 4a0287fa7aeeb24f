/*
 * Supplies the navigation menu for a workflow detail page. Both menu methods do nothing, and the
 * title method always sets one fixed title, whatever title it is given.
 */
package net.quarora.crm.cordova.event.impl;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.cordova.event.IEventNavMenu;
import net.quarora.crm.cordova.model.NavMenuModel;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

public class EventWorkflowNavMenuImpl implements IEventNavMenu {

	private CrmCordovaInterface cordova;
	/**
	 * Created empty and never filled or read in this class.
	 */
	private List<NavMenuModel> navMenuItems = new ArrayList<NavMenuModel>();

	public EventWorkflowNavMenuImpl(CrmCordovaInterface cordova) {
		this.cordova = cordova;
	}

	@Override
	public void initNavMenu(List<NavMenuModel> navMenuModels) {

	}

	@Override
	public void showNavMenu(List<NavMenuModel> navMenuModels) {

	}

	@Override
	public void initNavTitle(String title) {
		// The `title` argument is ignored; the same fixed string is always shown.
		cordova.getActivity().getDefaultNavigation().setTitle("申请详情");
	}

	@Override
	public String getEventId() {
		return "IEventNavMenu";
	}

}
