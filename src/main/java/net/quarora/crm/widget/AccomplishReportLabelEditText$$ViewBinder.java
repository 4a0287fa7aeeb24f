/*
 * Connects AccomplishReportLabelEditText to its inflated layout through Butter Knife. bind finds
 * each required view by its R.id inside source and casts it into the matching field of target. The
 * description string names that field for the error Butter Knife reports when a view is absent or
 * of the wrong type. unbind sets the same five fields back to null.
 */
package net.quarora.crm.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class AccomplishReportLabelEditText$$ViewBinder<T extends net.quarora.crm.widget.AccomplishReportLabelEditText> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.let_tv_timecontent, "field 'letTvTimecontent'");
    target.letTvTimecontent = finder.castView(view, R.id.let_tv_timecontent, "field 'letTvTimecontent'");
    view = finder.findRequiredView(source, R.id.let_layout_timeoption, "field 'letLayoutTimeoption'");
    target.letLayoutTimeoption = finder.castView(view, R.id.let_layout_timeoption, "field 'letLayoutTimeoption'");
    view = finder.findRequiredView(source, R.id.let_tv_typecontent, "field 'letTvTypecontent'");
    target.letTvTypecontent = finder.castView(view, R.id.let_tv_typecontent, "field 'letTvTypecontent'");
    view = finder.findRequiredView(source, R.id.let_layout_typeoption, "field 'letLayoutTypeoption'");
    target.letLayoutTypeoption = finder.castView(view, R.id.let_layout_typeoption, "field 'letLayoutTypeoption'");
    view = finder.findRequiredView(source, R.id.let_textview, "field 'letTvLabel'");
    target.letTvLabel = finder.castView(view, R.id.let_textview, "field 'letTvLabel'");
  }

  /**
   * Clears exactly the fields that bind assigned, so the target no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.letTvTimecontent = null;
    target.letLayoutTimeoption = null;
    target.letTvTypecontent = null;
    target.letLayoutTypeoption = null;
    target.letTvLabel = null;
  }
}
