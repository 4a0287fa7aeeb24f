/*
 * Forwards show and hide requests for a loading indicator from the hybrid page to the host
 * activity's loading overlay.
 */
package net.quarora.crm.cordova.event.impl;

import net.quarora.crm.cordova.event.IEventProgressView;
import net.quarora.crm.cordova.widget.CrmCordovaInterface;

public class EventProgressViewImpl implements IEventProgressView{
	
	CrmCordovaInterface cordova;
	
	public EventProgressViewImpl(CrmCordovaInterface cordova){
		this.cordova = cordova;
	}

	@Override
	public void show(String text) {
		cordova.getActivity().loading(text);
	}

	@Override
	public void hide() {
		cordova.getActivity().dismissLoading();
	}

	@Override
	public String getEventId() {
		return "IEventProgressView";
	}

}
