/*
 * Navigation bar whose centre view is an inflated title layout. The title TextView is captured
 * while the super constructor calls setCenterView, so setTitle works as soon as the constructor
 * returns. The right-button setters re-declare their return type so calls chain without casts, as
 * in setTitle(t).setRightButton(text, listener). Nothing is left for build to do.
 */
package net.quarora.crm.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.quarora.crm.R;

/**
 * Navigation bar with a plain title in the centre; the setters chain.
 */
public class NavigationText extends NavigationContainer {

    // No initializer: it is assigned from the super constructor through setCenterView.
    private TextView tv_title;

    public NavigationText(Context context) {
        super(context);
    }

    public NavigationText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public View setCenterView() {
        // Inflated with no parent, so the root's own layout params are dropped; the container adds
        // it to its centre frame with match-parent params instead.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.navigation_text, null);
        tv_title = (TextView) root.findViewById(R.id.actionbar_title);
        return root;
    }

    public NavigationText setTitle(String title) {
        tv_title.setText(title);
        return this;
    }

    @Override
    public NavigationText setRightButton(String text, OnClickListener listener) {
        // super already returns this; the override only narrows the type for chaining.
        super.setRightButton(text, listener);
        return this;
    }

    @Override
    public NavigationText setRightButton(int imageResource, OnClickListener listener) {
        super.setRightButton(imageResource, listener);
        return this;
    }

    @Override
    public NavigationText setRightButton2(String text, OnClickListener listener) {
        super.setRightButton2(text, listener);
        return this;
    }

    @Override
    public NavigationText setRightButton2(int imageResource, OnClickListener listener) {
        super.setRightButton2(imageResource, listener);
        return this;
    }

    @Override
    public NavigationContainer build() {
        return this;
    }
}
