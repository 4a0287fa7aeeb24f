/*
 * Binds MySelfCheckInSucceedActivity's views. bind looks up each required view in source, casts it
 * into the target's field, and wires the review and exit views to reviewRecords and exit; unbind
 * clears all four fields.
 */
package net.quarora.crm.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.quarora.crm.R;

public class MySelfCheckInSucceedActivity$$ViewBinder<T extends MySelfCheckInSucceedActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.checkin_result_dutyimg, "field 'checkinResultDutyimg'");
        target.checkinResultDutyimg = finder.castView(view, R.id.checkin_result_dutyimg, "field 'checkinResultDutyimg'");
        // The description string names both the field and the method, for the error raised when a
        // required view is missing.
        view = finder.findRequiredView(source, R.id.checkin_result_review, "field 'checkinResultReview' and method 'reviewRecords'");
        target.checkinResultReview = finder.castView(view, R.id.checkin_result_review, "field 'checkinResultReview'");
        // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap won't open the
        // record list twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.reviewRecords();
            }
        });
        view = finder.findRequiredView(source, R.id.checkin_result_exit, "field 'checkinResultExit' and method 'exit'");
        target.checkinResultExit = finder.castView(view, R.id.checkin_result_exit, "field 'checkinResultExit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.exit();
            }
        });
        view = finder.findRequiredView(source, R.id.checkin_result_tv, "field 'checkinResultText'");
        target.checkinResultText = finder.castView(view, R.id.checkin_result_tv, "field 'checkinResultText'");
    }

    /**
     * Nulling the fields drops the target's references to its views.
     */
    @Override public void unbind(T target) {
        target.checkinResultDutyimg = null;
        target.checkinResultReview = null;
        target.checkinResultExit = null;
        target.checkinResultText = null;
    }
}
