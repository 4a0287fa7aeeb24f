/*
 * Implements ButterKnife's ViewBinder for CustomerApplaudViewHolder. bind finds each of the nine
 * item_sell_* views in the source and stores it, cast to the field's declared type, in the
 * matching package-visible field of the holder. unbind sets those same fields back to null. The
 * holder reaches this class through ButterKnife.bind in its constructor, so every id here must
 * exist in the view it inflates.
 */
package net.quarora.crm.ui.adapter.sell;

import android.view.View;

import butterknife.ButterKnife;

import net.quarora.crm.R;

public class CustomerApplaudViewHolder$$ViewBinder<T extends net.quarora.crm.ui.adapter.sell.CustomerApplaudViewHolder> implements butterknife.ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each pair of lines below first finds a view and
        // then casts and assigns it.
        View view;
        // findRequiredView throws if the id is absent from source, and the quoted text names the
        // field in that error. castView throws if the view is not of the field's type, so a layout
        // mismatch fails at bind time rather than on first use.
        view = finder.findRequiredView(source, R.id.item_sell_icon, "field 'itemSellIcon'");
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
        // The image layout and the comment button are bound as plain fields. Their click listeners
        // are attached later in setValue, not here.
        view = finder.findRequiredView(source, R.id.item_sell_imglayout, "field 'itemSellImgLayout'");
        target.itemSellImgLayout = finder.castView(view, R.id.item_sell_imglayout, "field 'itemSellImgLayout'");
        view = finder.findRequiredView(source, R.id.item_sell_commentbtn, "field 'itemSellCommentbtn'");
        target.itemSellCommentbtn = finder.castView(view, R.id.item_sell_commentbtn, "field 'itemSellCommentbtn'");
    }

    @Override
    public void unbind(T target) {
        // Every field bound above is cleared, so the holder drops its view references. After
        // unbind the holder's fields are null and must not be used.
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
