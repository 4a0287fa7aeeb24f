/*
 * Implements ButterKnife's ViewBinder for CustomerCommentViewHolder. bind finds the nine
 * item_sell_* views in the source and assigns each, cast to its field type, to the holder's
 * package-visible field. unbind sets the same fields to null. ButterKnife.bind in the holder's
 * constructor reaches this class, so every id must exist in the inflated view.
 */
package net.quarora.crm.ui.adapter.sell;

import android.view.View;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class CustomerCommentViewHolder$$ViewBinder<T extends net.quarora.crm.ui.adapter.sell.CustomerCommentViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A single local is reused; each pair of lines below finds a view and then casts and
        // assigns it.
        View view;
        // The icon field is an IconImageView in this holder, so castView succeeds only if the
        // layout's item_sell_icon is of that class.
        view = finder.findRequiredView(source, R.id.item_sell_icon, "field 'itemSellIcon'");
        // findRequiredView throws when an id is missing, and castView throws on a type mismatch;
        // the quoted text names the field in either error.
        target.itemSellIcon = finder.castView(view, R.id.item_sell_icon, "field 'itemSellIcon'");
        view = finder.findRequiredView(source, R.id.item_sell_sender, "field 'itemSellSender'");
        target.itemSellSender = finder.castView(view, R.id.item_sell_sender, "field 'itemSellSender'");
        view = finder.findRequiredView(source, R.id.item_sell_sendtime, "field 'itemSellSendTime'");
        target.itemSellSendTime = finder.castView(view, R.id.item_sell_sendtime, "field 'itemSellSendTime'");
        view = finder.findRequiredView(source, R.id.item_sell_content, "field 'itemSellContent'");
        target.itemSellContent = finder.castView(view, R.id.item_sell_content, "field 'itemSellContent'");
        view = finder.findRequiredView(source, R.id.item_sell_photo, "field 'itemSellPhoto'");
        target.itemSellPhoto = finder.castView(view, R.id.item_sell_photo, "field 'itemSellPhoto'");
        view = finder.findRequiredView(source, R.id.item_sell_author, "field 'itemSellAuthor'");
        target.itemSellAuthor = finder.castView(view, R.id.item_sell_author, "field 'itemSellAuthor'");
        view = finder.findRequiredView(source, R.id.item_sell_summary, "field 'itemSellSummary'");
        target.itemSellSummary = finder.castView(view, R.id.item_sell_summary, "field 'itemSellSummary'");
        view = finder.findRequiredView(source, R.id.item_sell_imglayout, "field 'itemSellImgLayout'");
        target.itemSellImgLayout = finder.castView(view, R.id.item_sell_imglayout, "field 'itemSellImgLayout'");
        // Only the field is bound; the holder's setValue attaches the click handler.
        view = finder.findRequiredView(source, R.id.item_sell_commentbtn, "field 'itemSellCommentbtn'");
        target.itemSellCommentbtn = finder.castView(view, R.id.item_sell_commentbtn, "field 'itemSellCommentbtn'");
    }

    @Override
    public void unbind(T target) {
        // Clears every bound field, after which the holder must not touch its views.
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
