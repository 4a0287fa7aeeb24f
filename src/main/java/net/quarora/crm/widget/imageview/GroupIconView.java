/*
 * Shows a group avatar as a grid of up to four member pictures arranged in two rows. The
 * constructor inflates the layout and gathers the four slots into an array in display order. Each
 * setIcon call resets slots to the default picture, loads member logo URLs into slots, and shows
 * or hides slots and rows by member count. All slots are made read-only, so tapping the group
 * avatar never opens the single-picture preview.
 */
package net.quarora.crm.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactDALEx;

/**
 * 群组头像控件
 */

public class GroupIconView extends LinearLayout {
    /**
     * Row containers from the inflated layout; the second row is hidden for groups of one or two
     * members.
     */
    LinearLayout layout_icon_firstline;
    LinearLayout layout_icon_secondline;
    IconImageView icon_1, icon_2, icon_3, icon_4;
    /**
     * Holds the same four slots as icon_1 to icon_4, in that order, so setIcon can address them by
     * index.
     */
    IconImageView[] icons;
    ImageLoader imageloader = ImageLoader.getInstance();


    public GroupIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_groupicon, this);
        icon_1 = (IconImageView) findViewById(R.id.groupicon_icon1);
        icon_2 = (IconImageView) findViewById(R.id.groupicon_icon2);
        icon_3 = (IconImageView) findViewById(R.id.groupicon_icon3);
        icon_4 = (IconImageView) findViewById(R.id.groupicon_icon4);
        // Read-only installs an empty click handler, so tapping a member picture does nothing
        // instead of opening the preview.
        icon_1.setReadOnly(true);
        icon_2.setReadOnly(true);
        icon_3.setReadOnly(true);
        icon_4.setReadOnly(true);
        layout_icon_firstline = (LinearLayout) findViewById(R.id.groupicon_iconlayout_firstline);
        layout_icon_secondline = (LinearLayout) findViewById(R.id.groupicon_iconlayout_secondline);
        icons = new IconImageView[]{icon_1, icon_2, icon_3, icon_4};
    }

    /**
     * A null or empty list only logs and returns, leaving whatever the previous call displayed.
     */
    public void setIcon(List<ContactDALEx> list) {
        if (list == null || list.size() == 0) {
            System.out.println("群组数据异常");
            return;
        }

        //用默认头像初始化头像
        for (int i = 0; i < 4 && i < list.size(); i++) {
            icons[i].setImageResource(R.drawable.img_contact_default);
        }

        //处理群组人数
        switch (list.size()) {
            case 1:
                icons[0].setIcon(list.get(0).getLogourl());
                layout_icon_firstline.setVisibility(View.VISIBLE);
                layout_icon_secondline.setVisibility(View.GONE);
                icons[0].setVisibility(View.VISIBLE);
                icons[1].setVisibility(View.GONE);
                icons[2].setVisibility(View.GONE);
                icons[3].setVisibility(View.GONE);
                break;
            case 2:
                icons[0].setIcon(list.get(0).getLogourl());
                icons[1].setIcon(list.get(1).getLogourl());
                layout_icon_firstline.setVisibility(View.VISIBLE);
                layout_icon_secondline.setVisibility(View.GONE);
                icons[0].setVisibility(View.VISIBLE);
                icons[1].setVisibility(View.VISIBLE);
                icons[2].setVisibility(View.GONE);
                icons[3].setVisibility(View.GONE);
                break;
            // Three members skip slot 0: list items 0, 1 and 2 go to slots 1, 2 and 3, slot 0 is
            // hidden, and both rows stay visible.
            case 3:
                icons[1].setIcon(list.get(0).getLogourl());
                icons[2].setIcon(list.get(1).getLogourl());
                icons[3].setIcon(list.get(2).getLogourl());
                layout_icon_firstline.setVisibility(View.VISIBLE);
                layout_icon_secondline.setVisibility(View.VISIBLE);
                icons[0].setVisibility(View.GONE);
                icons[1].setVisibility(View.VISIBLE);
                icons[2].setVisibility(View.VISIBLE);
                icons[3].setVisibility(View.VISIBLE);
                break;
            // Four or more members show only the first four; a seven-member list fills slots 0 to
            // 3 from items 0 to 3 and ignores the rest.
            case 4:
            default:
                icons[0].setIcon(list.get(0).getLogourl());
                icons[1].setIcon(list.get(1).getLogourl());
                icons[2].setIcon(list.get(2).getLogourl());
                icons[3].setIcon(list.get(3).getLogourl());
                layout_icon_firstline.setVisibility(View.VISIBLE);
                layout_icon_secondline.setVisibility(View.VISIBLE);
                icons[0].setVisibility(View.VISIBLE);
                icons[1].setVisibility(View.VISIBLE);
                icons[2].setVisibility(View.VISIBLE);
                icons[3].setVisibility(View.VISIBLE);
                break;
        }
    }
}
