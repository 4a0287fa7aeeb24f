/*
 * Binds the eight views of the check-in detail screen onto fields of a MySelfCheckInDetailActivity
 * and clears them again. bind looks each view up by resource id in the given source and casts it
 * to the field's type. unbind sets those same eight fields back to null, so the two methods must
 * stay in step whenever a bound field is added or removed.
 */
package net.quarora.crm.ui;

import android.view.View;

import net.quarora.crm.R;

public class MySelfCheckInDetailActivity$$ViewBinder<T extends net.quarora.crm.ui.MySelfCheckInDetailActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Every view here is required: findRequiredView fails with an exception carrying the quoted
   * field description when the id is absent from source. castView then converts the found View to
   * the field's declared type, TextView for most fields and ImageView for myselfCheckinFlag.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.myself_checkin_location, "field 'myselfCheckinLocation'");
    target.myselfCheckinLocation = finder.castView(view, R.id.myself_checkin_location, "field 'myselfCheckinLocation'");
    view = finder.findRequiredView(source, R.id.myself_checkin_time, "field 'myselfCheckinTime'");
    target.myselfCheckinTime = finder.castView(view, R.id.myself_checkin_time, "field 'myselfCheckinTime'");
    view = finder.findRequiredView(source, R.id.myself_checkin_date, "field 'myselfCheckinDate'");
    target.myselfCheckinDate = finder.castView(view, R.id.myself_checkin_date, "field 'myselfCheckinDate'");
    view = finder.findRequiredView(source, R.id.myself_checkin_week, "field 'myselfCheckinWeek'");
    target.myselfCheckinWeek = finder.castView(view, R.id.myself_checkin_week, "field 'myselfCheckinWeek'");
    view = finder.findRequiredView(source, R.id.myself_checkin_flag, "field 'myselfCheckinFlag'");
    target.myselfCheckinFlag = finder.castView(view, R.id.myself_checkin_flag, "field 'myselfCheckinFlag'");
    view = finder.findRequiredView(source, R.id.myself_checkin_detail, "field 'myselfCheckinDetail'");
    target.myselfCheckinDetail = finder.castView(view, R.id.myself_checkin_detail, "field 'myselfCheckinDetail'");
    view = finder.findRequiredView(source, R.id.myself_checkin_remarklabel, "field 'myselfCheckinRemarklabel'");
    target.myselfCheckinRemarklabel = finder.castView(view, R.id.myself_checkin_remarklabel, "field 'myselfCheckinRemarklabel'");
    view = finder.findRequiredView(source, R.id.myself_checkin_remarkdetail, "field 'myselfCheckinRemarkDetail'");
    target.myselfCheckinRemarkDetail = finder.castView(view, R.id.myself_checkin_remarkdetail, "field 'myselfCheckinRemarkDetail'");
  }

  /**
   * Dropping the references means the target keeps no views once unbound; any field bound in bind
   * needs a matching null assignment here.
   */
  @Override public void unbind(T target) {
    target.myselfCheckinLocation = null;
    target.myselfCheckinTime = null;
    target.myselfCheckinDate = null;
    target.myselfCheckinWeek = null;
    target.myselfCheckinFlag = null;
    target.myselfCheckinDetail = null;
    target.myselfCheckinRemarklabel = null;
    target.myselfCheckinRemarkDetail = null;
  }
}
