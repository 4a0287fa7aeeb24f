/*
 * Binds a location message: after the shared binding, the address is cut from the record's
 * semicolon-separated content and shown on both sides, and a tap on the row opens
 * MapDisplayActivity with the full content. Any failure while reading the content is printed and
 * swallowed, so the row keeps its shared binding.
 */
package net.quarora.crm.ui.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.ui.map.MapDisplayActivity;

/**
 * 会话：位置消息
 */
public class ChatLocationViewHolder extends ChatBaseViewHolder {

    LinearLayout layout_friendcontent_location;
    TextView tv_friendcontent_locationaddress;

    LinearLayout layout_mycontent_location;
    TextView tv_mycontent_locationaddress;

    public ChatLocationViewHolder(Context c, String chattype, BaseAdapter ba, List<ChatMessageDALEx> da) {
        super(c, chattype, ba, da);
        this.setResource(R.layout.item_chatroom_location);
    }

    @Override
    public void setValue(int position, View convertView, final ChatMessageDALEx record) {
        super.setValue(position, convertView, record);
        try {
            if (record.getXwcontent() != null) {
                // The address is the third field, so content "a;b;Main St" gives "Main St"; fewer
                // than three fields throws, the catch below takes it, and neither the address nor
                // the click listener is set for this bind.
                String[] locationInfo = record.getXwcontent().split(";");
                String address = locationInfo[2];
                tv_friendcontent_locationaddress.setText(address);
                tv_mycontent_locationaddress.setText(address);

                // The listener is put on the whole row, not on the location layout, and passes the
                // whole content string under LocationInfo, not only the address.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //前往地图界面
                        if (!TextUtils.isEmpty(record.getXwcontent())) {
                            Intent intent = new Intent(context, MapDisplayActivity.class);
                            intent.putExtra("LocationInfo", record.getXwcontent());
                            context.startActivity(intent);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(View view) {
        super.init(view);
        layout_friendcontent_location = (LinearLayout) view.findViewById(R.id.item_chatroom_friendcontent_locationlayout);
        tv_friendcontent_locationaddress = (TextView) view.findViewById(R.id.item_chatroom_friendcontent_locationaddress);
        layout_mycontent_location = (LinearLayout) view.findViewById(R.id.item_chatroom_mycontent_locationlayout);
        tv_mycontent_locationaddress = (TextView) view.findViewById(R.id.item_chatroom_mycontent_locationaddress);
    }

}
