/*
 * Binds the applaud row's views into a BusinessApplaudViewHolder through ButterKnife. bind looks
 * up each of nine ids in source and assigns the cast view to the matching holder field, and unbind
 * clears the same fields. The ids and types here must match the holder's @Bind annotations.
 */
package net.quarora.crm.ui.adapter.sell;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class BusinessApplaudViewHolder$$ViewBinder<T extends BusinessApplaudViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // Reused for every lookup; it only carries the found view into the cast on the following
        // line.
        View view;
        // findRequiredView stops with an error naming the quoted field when the id is absent from
        // source, so the layout must contain every id listed here.
        view = (View) finder.findRequiredView(source, R.id.item_sell_icon, "field 'itemSellIcon'");
        // castView checks the type: a view at item_sell_icon that is not an ImageView also fails
        // here, again naming the field.
        target.itemSellIcon = (ImageView) finder.castView(view, R.id.item_sell_icon, "field 'itemSellIcon'");
        view = (View) finder.findRequiredView(source, R.id.item_sell_sender, "field 'itemSellSender'");
        target.itemSellSender = (TextView) finder.castView(view, R.id.item_sell_sender, "field 'itemSellSender'");
        view = (View) finder.findRequiredView(source, R.id.item_sell_sendtime, "field 'itemSellSendTime'");
        target.itemSellSendTime = (TextView) finder.castView(view, R.id.item_sell_sendtime, "field 'itemSellSendTime'");
        view = (View) finder.findRequiredView(source, R.id.item_sell_content, "field 'itemSellContent'");
        target.itemSellContent = (TextView) finder.castView(view, R.id.item_sell_content, "field 'itemSellContent'");
        view = (View) finder.findRequiredView(source, R.id.item_sell_photo, "field 'itemSellPhoto'");
        target.itemSellPhoto = (ImageView) finder.castView(view, R.id.item_sell_photo, "field 'itemSellPhoto'");
        view = (View) finder.findRequiredView(source, R.id.item_sell_author, "field 'itemSellAuthor'");
        target.itemSellAuthor = (TextView) finder.castView(view, R.id.item_sell_author, "field 'itemSellAuthor'");
        view = (View) finder.findRequiredView(source, R.id.item_sell_summary, "field 'itemSellSummary'");
        target.itemSellSummary = (TextView) finder.castView(view, R.id.item_sell_summary, "field 'itemSellSummary'");
        view = (View) finder.findRequiredView(source, R.id.item_sell_imglayout, "field 'itemSellImgLayout'");
        // Both containers are cast to LinearLayout; the holder uses them only to attach click
        // listeners.
        target.itemSellImgLayout = (LinearLayout) finder.castView(view, R.id.item_sell_imglayout, "field 'itemSellImgLayout'");
        view = (View) finder.findRequiredView(source, R.id.item_sell_commentbtn, "field 'itemSellCommentbtn'");
        target.itemSellCommentbtn = (LinearLayout) finder.castView(view, R.id.item_sell_commentbtn, "field 'itemSellCommentbtn'");
    }

    /**
     * Sets every field bound above back to null, so any use of the holder's views after this
     * throws NullPointerException.
     */
    @Override public void unbind(T target) {
        target.itemSellIcon = null;
        target.itemSellSender = null;
        target.itemSellSendTime = null;
        target.itemSellContent = null;
        target.itemSellPhoto = null;
        target.itemSellAuthor = null;
        target.itemSellSummary = null;
        target.itemSellImgLayout = null;
        target.itemSellCommentbtn = null;
    }
}
