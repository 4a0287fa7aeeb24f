/*
 * Base AppCompat activity that keeps a fixed "default" skin name and offers helpers for the skin
 * name, the resources to use and a screen-size check. On destroy it clears the background
 * drawable's callback and the window background before calling super.onDestroy.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;

public class SkinActivity extends AppCompatActivity {

    private static final float TARGET_HEAP_UTILIZATION = 0.75F;

    //The current skin name
    private String currentSkin = "default";

    private Drawable drawableBg;

    private void restart() {
        finish();
        // super.getClass() still returns the runtime class of this object, so the activity
        // relaunches its own subclass.
        Intent intent = new Intent(this, super.getClass());
        startActivity(intent);
    }

    //获取当前皮肤名称
    public String getSkinName() {
        return currentSkin;
    }

    public Resources getSkinResource() {
        // Returns the app's ordinary resources; the skin name has no effect on them.
        return getResources();
    }

    protected boolean isDefaultSkin() {
        return "default".equals(getSkinName());
    }

    protected boolean isHdpiScreen() {
        Display display = getWindowManager().getDefaultDisplay();
        // Sizes are in pixels for the current orientation; a 480x800 display returns true because
        // 800 exceeds 500, and false comes only when both sides are 500 or less.
        int height = display.getHeight();
        int width = display.getWidth();

        int threshold = 500;
        return height > threshold || width > threshold;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (drawableBg != null) {
            // Clearing the callback drops the drawable's reference back to the view it was drawing
            // into.
            drawableBg.setCallback(null);
            drawableBg = null;
        }
        getWindow().setBackgroundDrawable(null);
        System.out.println("SkinActivity-onDestroy()--------->");
        super.onDestroy();
    }
}
