/*
 * Binds a BusinessCommentViewHolder's nine view fields via ButterKnife. bind resolves each id in
 * source, casts the view and stores it on the holder field, and unbind nulls the same fields. The
 * ids and types must stay in step with the holder's @Bind fields and with the item_sell_message
 * layout.
 */
package net.quarora.crm.ui.adapter.sell;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class BusinessCommentViewHolder$$ViewBinder<T extends BusinessCommentViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // Holds each found view only until the cast on the next line.
        View view;
        // If item_sell_icon is missing from source, bind stops here with an error naming
        // 'itemSellIcon'; each later lookup behaves the same for its own field.
        view = (View) finder.findRequiredView(source, R.id.item_sell_icon, "field 'itemSellIcon'");
        // A view at this id that is not an ImageView fails the cast with an error naming the
        // field, not a bare ClassCastException.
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
        // The image area and comment button are bound as LinearLayouts; the holder only sets click
        // listeners on them.
        target.itemSellImgLayout = (LinearLayout) finder.castView(view, R.id.item_sell_imglayout, "field 'itemSellImgLayout'");
        view = (View) finder.findRequiredView(source, R.id.item_sell_commentbtn, "field 'itemSellCommentbtn'");
        target.itemSellCommentbtn = (LinearLayout) finder.castView(view, R.id.item_sell_commentbtn, "field 'itemSellCommentbtn'");
    }

    /**
     * Clears every field set in bind; the holder's setValue would throw NullPointerException after
     * this.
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
