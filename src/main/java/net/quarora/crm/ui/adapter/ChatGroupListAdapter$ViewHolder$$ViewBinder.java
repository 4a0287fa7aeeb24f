/*
 * Binds the four views of a ChatGroupListAdapter.ViewHolder from a row by id, and clears them
 * again. bind looks each id up with findRequiredView, which fails with the quoted field name if
 * the id is missing, and then casts the view to the field's type. unbind nulls all four fields so
 * the holder no longer refers to the row.
 */
package net.quarora.crm.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.quarora.crm.R;
import net.quarora.crm.widget.imageview.GroupIconView;

public class ChatGroupListAdapter$ViewHolder$$ViewBinder<T extends ChatGroupListAdapter.ViewHolder>
		implements
			ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.item_chatgroup_ignore, "field 'iv_ignore'");
		target.iv_ignore = finder.castView(view, R.id.item_chatgroup_ignore, "field 'iv_ignore'");
		view = finder.findRequiredView(source, R.id.item_contact_name, "field 'tv_name'");
		target.tv_name = finder.castView(view, R.id.item_contact_name, "field 'tv_name'");
		view = finder.findRequiredView(source, R.id.item_chatgroup_departmenticon, "field 'iv_department'");
		target.iv_department = finder.castView(view, R.id.item_chatgroup_departmenticon, "field 'iv_department'");
		view = finder.findRequiredView(source, R.id.item_chatgroup_groupicon, "field 'iv_group'");
		// The view must be a GroupIconView in the layout, or the cast fails.
		target.iv_group = finder.castView(view, R.id.item_chatgroup_groupicon, "field 'iv_group'");
	}

	@Override
	public void unbind(T target) {
		target.iv_ignore = null;
		target.tv_name = null;
		target.iv_department = null;
		target.iv_group = null;
	}
}
