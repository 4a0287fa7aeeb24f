package net.quarora.crm.widget.navigation;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quarora.crm.R;

/**
 * The view a screen puts in its action bar: a left button (back, by default), a centre view given
 * by the subclass, and two right buttons, hidden until set. The ids are the actionbar_* ids the
 * screens look up in the bar's custom view.
 */
public abstract class NavigationContainer extends LinearLayout {

    private NavigationButton leftButton;
    private NavigationButton rightButton;
    private NavigationButton rightButton2;

    public NavigationContainer(Context context) {
        super(context);
        init();
    }

    public NavigationContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Runs inside the constructor, so subclasses must not give the fields assigned here an
     * initializer: it would run afterwards and clear them.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The layout is inflated into this view, so the actionbar_* ids below are found as its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.navigation_container, this);
        leftButton = new NavigationButton((ViewGroup) findViewById(R.id.actionbar_btn_left),
                (ImageView) findViewById(R.id.actionbar_img_left), (TextView) findViewById(R.id.actionbar_tv_left));
        rightButton = new NavigationButton((ViewGroup) findViewById(R.id.actionbar_btn_right),
                (ImageView) findViewById(R.id.actionbar_img_right), (TextView) findViewById(R.id.actionbar_tv_right));
        rightButton2 = new NavigationButton((ViewGroup) findViewById(R.id.actionbar_btn_right2),
                (ImageView) findViewById(R.id.actionbar_img_right2), (TextView) findViewById(R.id.actionbar_tv_right2));

        // Back: the screen's own back handling runs, so open menus close first.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside an Activity, for example under a wrapped context, the back button does
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        // The first right button stays invisible and keeps its room, so the title does not shift;
        // the second gives up its room until set.
        rightButton.hide();
        rightButton2.hide(true);

        // Called during the super constructor, before the subclass's own field initializers and
        // constructor body run. An override may use only getContext and the fields it assigns
        // itself.
        View center = setCenterView();
        // A null centre view leaves the centre frame empty.
        if (center != null) {
            FrameLayout centerLayout = (FrameLayout) findViewById(R.id.navigation_center);
            // The centre view fills the frame between the buttons.
            centerLayout.addView(center, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The view shown between the buttons; called once, from the constructor.
     */
    public abstract View setCenterView();

    /**
     * Finishes the set-up once the caller has added everything.
     */
    public abstract NavigationContainer build();

    public NavigationButton getLeftButton() {
        return leftButton;
    }

    public NavigationButton getRightButton() {
        return rightButton;
    }

    public NavigationButton getRightButton2() {
        return rightButton2;
    }

    /**
     * Each setter also shows the button and returns this, so calls chain. Text and image replace
     * each other in the same slot.
     */
    public NavigationContainer setRightButton(String text, OnClickListener listener) {
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
        rightButton.show();
        return this;
    }

    public NavigationContainer setRightButton(int imageResource, OnClickListener listener) {
        rightButton.setImage(imageResource);
        rightButton.setOnClickListener(listener);
        rightButton.show();
        return this;
    }

    public NavigationContainer setRightButton2(String text, OnClickListener listener) {
        rightButton2.setText(text);
        rightButton2.setOnClickListener(listener);
        rightButton2.show();
        return this;
    }

    public NavigationContainer setRightButton2(int imageResource, OnClickListener listener) {
        rightButton2.setImage(imageResource);
        rightButton2.setOnClickListener(listener);
        rightButton2.show();
        return this;
    }

    /**
     * One button of the bar: a layout holding an image and a text, one of which shows, or a
     * custom view in their place.
     */
    public static class NavigationButton {
        private final ViewGroup layout;
        private final ImageView image;
        private final TextView text;
        private View customView;

        NavigationButton(ViewGroup layout, ImageView image, TextView text) {
            this.layout = layout;
            this.image = image;
            this.text = text;
        }

        /**
         * Hidden but keeping its room, so the title stays where it is.
         */
        public void hide() {
            // INVISIBLE keeps the button's room in the row.
            layout.setVisibility(View.INVISIBLE);
        }

        /**
         * @param gone true to give up its room as well
         */
        public void hide(boolean gone) {
            layout.setVisibility(gone ? View.GONE : View.INVISIBLE);
        }

        public void show() {
            layout.setVisibility(View.VISIBLE);
        }

        public void setVisibility(int visibility) {
            layout.setVisibility(visibility);
        }

        /**
         * A custom view, if any, is removed first, so the text is not shown beside it.
         */
        public void setText(String s) {
            removeCustomView();
            text.setText(s);
            text.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
        }

        public void setImage(int imageResource) {
            removeCustomView();
            image.setImageResource(imageResource);
            image.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
        }

        /**
         * Puts the view in place of the image and text.
         */
        public void setCustomView(View view) {
            // At most one custom view sits in a button; the old one leaves first.
            removeCustomView();
            // A view can have only one parent, and addView throws if it still has one, so it is
            // detached first. The view must not be null.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            customView = view;
            image.setVisibility(View.GONE);
            text.setVisibility(View.GONE);
            layout.addView(view);
        }

        /**
         * Only the view this button added is removed; the image and text stay in the layout.
         */
        private void removeCustomView() {
            if (customView != null) {
                layout.removeView(customView);
                customView = null;
            }
        }

        public void setClickable(boolean clickable) {
            layout.setClickable(clickable);
        }

        public void setOnClickListener(OnClickListener listener) {
            layout.setOnClickListener(listener);
        }
    }
}
