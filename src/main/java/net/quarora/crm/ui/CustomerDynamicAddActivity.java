/*
 * Builds a new customer dynamic from the intent's customer id and type, lets the user add text, up
 * to three photos from the album or camera, and a map location, then saves the record and queues
 * it for sending. The grid adapter is built over photoUris, and each photo listener edits that
 * list, resets the adapter's add and remove buttons from its size, then notifies the adapter. The
 * picker, camera and map callbacks are registered in init only when a customer id is present.
 * submit validates, compresses each photo once into fileDalexMap, fills the record's three image
 * slots, saves, enqueues and broadcasts refreshes before finishing.
 */
package net.quarora.crm.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.ContactDALEx;
import net.quarora.crm.data.dalex.CustomerDynamicDALEx;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.dynamic.IDynamic;
import net.quarora.crm.sendqueue.SendQueueHandler;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.adapter.PhotoGridViewAdapter;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.PhotoUtils;
import net.quarora.crm.widget.ImageUri;
import net.quarora.crm.widget.NoScrollGridView;
import net.quarora.crm.widget.navigation.NavigationText;
import net.quarora.crm.widget.sweet.OnDismissCallbackListener;

/**
 * 新增客户动态
 *
 */
public class CustomerDynamicAddActivity extends MultiMediaActivity implements View.OnClickListener {

    private static final int EVENT_SUBMIT = 4161;
    /**
     * Tags stored in ImageUri.type: album entries are reconciled against each new picker
     * selection, while camera entries are kept and lower the picker's limit in onAddClick.
     */
    private static final String Uri_Album = "Uri_Album";
    private static final String Uri_Camera = "Uri_Camera";


    /**
     * Falls back to 1 when the intent has no dynamicType extra; the matching type name becomes the
     * screen title.
     */
    private int dynamicType = 1;
    private String custid;//客户id
    /**
     * Created in init only when a customer id arrives; otherwise it stays null, and the location,
     * validate and submit paths all read it.
     */
    private CustomerDynamicDALEx dynamic;//[客户]数据
    private PhotoGridViewAdapter adapter;//图片适配器

    //data
    private List<ImageUri> photoUris = new ArrayList<ImageUri>();
    /**
     * Compressed file per source URI, filled during submit, so a retry after a failed submit
     * reuses photos already compressed instead of compressing them again.
     */
    private Map<String, FileDALEx> fileDalexMap = new HashMap<String, FileDALEx>();

    //view
    private EditText edt_content;//详情
    private NoScrollGridView gridview_photo;//图片列表
    private TextView tv_location;//位置
    private ImageView iv_location_img;//位置图片
    private ImageView iv_location_cancel;//删除位置


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        CrmAppContext.setContext(this);
        setContentView(R.layout.activity_customer_adddynamic);
        init();
    }

    private void init() {

        NavigationText navigation = new NavigationText(this);
        navigation.setRightButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        edt_content = (EditText) findViewById(R.id.adddynamic_edt_content);
        gridview_photo = (NoScrollGridView) findViewById(R.id.adddynamic_gridview_photo);
        adapter = new PhotoGridViewAdapter(this, photoUris, true, false);
        adapter.setAllCanReduce(true);
        adapter.setOnGridItemClickListener(onGridItemClickListener);
        gridview_photo.setAdapter(adapter);
        iv_location_img = (ImageView) findViewById(R.id.adddynamic_location_img);
        iv_location_cancel = (ImageView) findViewById(R.id.adddynamic_location_cancel);
        tv_location = (TextView) findViewById(R.id.adddynamic_location_text);
        tv_location.setOnClickListener(this);
        iv_location_cancel.setOnClickListener(this);
        iv_location_img.setOnClickListener(this);

        //1.intent
        dynamicType = getIntent().getIntExtra("dynamicType", 1);
        custid = getIntent().getStringExtra("customerid");
        // Without a customer id the submit button is hidden and neither the record nor the photo
        // and map listeners are set up.
        if (custid == null) {
            //隐藏提交按钮
            getDefaultNavigation().getRightButton().hide();
        } else {
            // The current user is found by the last logged-in account number; the same account
            // string is parsed with Integer.valueOf as the sender id, which throws
            // NumberFormatException if it is not numeric.
            final ContactDALEx me = ContactDALEx.get().queryByUsernumber(CrmAppContext.getInstance().getLastAccount());
            dynamic = new CustomerDynamicDALEx();
            // A random UUID is the record's id; after a successful save, onResult reloads the
            // record by this id.
            dynamic.setXwcustdynamicid(UUID.randomUUID().toString());
            dynamic.setXwcustid(custid);
            dynamic.setXwsender(Integer.valueOf(CrmAppContext.getInstance().getLastAccount()));
            dynamic.setXwsendname(me.getUsername());
            dynamic.setXwdynamictype(dynamicType);
            navigation.setTitle(IDynamic.DynamicType.match(dynamic.getXwdynamictype()).name);
            setNavigation(navigation);
            setOnPhotoListener(onPhotoListener);
            setOnMapViewResult(onMapResultListener);
            // Puts the location row in its empty state and clears any address on the new record.
            setLocation("");
        }
    }

    /**
     * Enables the grid's add and remove buttons by photo count: 0 gives add only, 1 or 2 give
     * both, 3 gives remove only, and any larger count disables both. onReduceClick applies the
     * same table.
     */
    private void setPhoto(List<ImageUri> uris) {
        //1.set data
        switch (uris.size()) {
            case 0:
                adapter.setOperatorReduce(false);
                adapter.setOperatorAdd(true);
                break;
            case 1:
                adapter.setOperatorReduce(true);
                adapter.setOperatorAdd(true);
                break;
            case 2:
                adapter.setOperatorReduce(true);
                adapter.setOperatorAdd(true);
                break;
            case 3:
                adapter.setOperatorReduce(true);
                adapter.setOperatorAdd(false);
                break;
            default:
                adapter.setOperatorReduce(false);
                adapter.setOperatorAdd(false);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    OnPhotoListener onPhotoListener = new OnPhotoListener() {
        @Override
        public void onSelectedAlbum(String[] photoids, String[] uris) {
            // Reconciles album entries with the picker's full selection in three passes: drop
            // album entries no longer selected, collect the album URIs still present, then append
            // selected URIs not yet present. Camera entries and order are kept; e.g. [album a,
            // camera c] with selection {a, b} becomes [a, c, b].
            List<String> selectedUri = Arrays.asList(uris);
            Iterator<ImageUri> iterator = photoUris.iterator();
            while (iterator.hasNext()) {
                ImageUri iu = iterator.next();
                if (iu.type.equals(Uri_Album)) {
                    if (selectedUri.contains(iu.uri)) {
                        continue;
                    } else {
                        iterator.remove();
                    }
                }
            }
            List<String> albumUri = new ArrayList<String>();
            for (ImageUri iu : photoUris) {
                if (iu.type.equals(Uri_Album)) {
                    albumUri.add(iu.uri);
                }
            }
            for (String u : uris) {
                if (!albumUri.contains(u)) {
                    photoUris.add(new ImageUri(Uri_Album, u));
                }
            }
            setPhoto(photoUris);
        }

        @Override
        public void onCropCamera(Bitmap bitmap, FileDALEx fileDALEx) {

        }

        @Override
        public void onCropAlbum(Bitmap bitmap, FileDALEx fileDALEx) {

        }

        @Override
        public void onCamera(String photoid, String uri) {
            // Adds the shot only while fewer than three photos exist; with three already, it is
            // dropped without notice.
            if (photoUris.size() + 1 <= 3) {
                photoUris.add(new ImageUri(Uri_Camera, uri));
                setPhoto(photoUris);
            }
        }
    };

    OnMapResultListener onMapResultListener = new OnMapResultListener() {
        @Override
        public void onMapViewResult(final double latitude, final double longitude, final String address, final String messageFormat) {
            // The formatted message is stored as the address before setLocation runs, because
            // setLocation clears the stored address when the display address is empty.
            dynamic.setXwaddress(messageFormat);
            setLocation(address);
        }
    };

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Tapping the icon or the text opens the map picker seeded with the address chosen
                // so far; the pick comes back through onMapResultListener.
                case R.id.adddynamic_location_img:
                case R.id.adddynamic_location_text:
                    try {
                        //获取当前位置
                        pickFromMapView(dynamic.getXwaddress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.adddynamic_location_cancel:
                    //删除地址栏信息
                    setLocation("");
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null address clears the stored address, hides the cancel icon and shows the
     * placeholder with a gray icon; otherwise the address is shown with the cancel icon and a red
     * icon, leaving the stored address as it is.
     */
    private void setLocation(final String address) {
        if (TextUtils.isEmpty(address)) {
            dynamic.setXwaddress(null);
            iv_location_cancel.setVisibility(View.GONE);
            tv_location.setText("所在位置");
            iv_location_img.setImageResource(R.drawable.img_locationgray);
        } else {
            tv_location.setText(address);
            iv_location_cancel.setVisibility(View.VISIBLE);
            iv_location_img.setImageResource(R.drawable.img_locationred);
        }
    }

    /**
     * Returns error messages, empty when submission may go ahead; submit shows only the first.
     */
    protected List<String> validate() {
        List<String> result = new ArrayList<String>();
        //有文本或者有图片
        boolean hasImage = photoUris.size() == 0 ? false : true;
        // Submission is refused only when text, photos, address and the record's xwradio are all
        // empty; any one of them is enough.
        boolean noData = TextUtils.isEmpty(edt_content.getText().toString())
                && photoUris.size() == 0
                && TextUtils.isEmpty(dynamic.getXwaddress())
                && TextUtils.isEmpty(dynamic.getXwradio());
        if (noData) {
            if (!hasImage) {
                result.add("提交内容不能为空");
            }
        }
        return result;
    }

    /**
     * Returns false after toasting the first validation message, or true once the save task has
     * started; the save's outcome arrives later in onResult.
     */
    protected boolean submit() {
        List<String> validate = validate();
        if (validate.size() == 0) {
            new SimpleDialogTask(this) {
                @Override
                public Object onAsync() {
                    // Content and send time are read when the task runs, not when the screen
                    // opened.
                    dynamic.setXwcontent(edt_content.getText().toString());
                    dynamic.setXwsendtime(CommonUtil.getTime());
                    dynamic.setXwimagefile1(null);
                    dynamic.setXwimageFilePath1(null);
                    dynamic.setXwimagefile2(null);
                    dynamic.setXwimageFilePath2(null);
                    dynamic.setXwimagefile3(null);
                    dynamic.setXwimageFilePath3(null);
                    boolean hasImage = photoUris.size() == 0 ? false : true;
                    if (hasImage) {//如果上传了图片
                        for (ImageUri imguri : photoUris) {
                            String uri = imguri.uri;

                            FileDALEx fileDALEx = fileDalexMap.get(uri);
                            // Each URI is compressed at most once across attempts: a cached
                            // FileDALEx is reused, and a new one is cached only after compression
                            // succeeds.
                            if (fileDALEx == null) {
                                //压缩图片
                                String compress_name = UUID.randomUUID().toString();
                                try {
                                    fileDALEx = PhotoUtils.makeCompressFile(uri, compress_name);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed compression returns the error text before save, so
                                    // nothing is stored or queued; photos compressed earlier in
                                    // this attempt stay cached for the next try.
                                    return "压缩图片失败";
                                }
                                if (fileDALEx == null) {
                                    return "压缩图片失败";
                                }
                                fileDalexMap.put(uri, fileDALEx);
                            }
                            String fileid = fileDALEx.getFileid();
                            // Photos fill the first free image slot of the three. Slots are
                            // cleared at the start of each attempt, so photos map in grid order.
                            if (dynamic.getXwimagefile1() == null) {
                                dynamic.setXwimagefile1(fileid);
                                dynamic.setXwimageFilePath1(fileDALEx.getPath());
                            } else if (dynamic.getXwimagefile2() == null) {
                                dynamic.setXwimagefile2(fileid);
                                dynamic.setXwimageFilePath2(fileDALEx.getPath());
                            } else if (dynamic.getXwimagefile3() == null) {
                                dynamic.setXwimagefile3(fileid);
                                dynamic.setXwimageFilePath3(fileDALEx.getPath());
                            }

                        }
                    }
                    // Persists the record, marks it for the send queue, then hands it to
                    // SendQueueHandler. "200" is the success marker onResult checks; any other
                    // returned string is an error message.
                    dynamic.save(dynamic);
                    dynamic.saveSendQueue();
                    SendQueueHandler.get().add(dynamic);
                    return "200";
                }

                @Override
                public void onResult(Object data) {
                    final String result = (String) data;
                    if ("200".equals(result)) {
                        // After the success dialog is dismissed, the customer list and info
                        // screens are told to refresh, and the record is reloaded by id so the
                        // dynamic broadcast carries the stored copy before the screen closes.
                        setDismissCallback(new OnDismissCallbackListener("提交成功！消息已添加至我提交的数据。") {
                            @Override
                            public void onCallback() {
                                sendBroadcast(new Intent("broadcast_refresh_mycustomer"));
                                sendBroadcast(new Intent("broadcast_refresh_customerinfo"));
                                dynamic = CustomerDynamicDALEx.get().queryById(dynamic.getXwcustdynamicid());
                                Intent i = new Intent("broadcast_refresh_customerdynamic");
                                i.putExtra("dynamic",dynamic);
                                sendBroadcast(i);
                                finish();
                            }
                        });
                    } else {
                        // Shows the returned error text, such as the compression failure, and
                        // leaves the screen open so the user can submit again.
                        setDismissCallback(new OnDismissCallbackListener(result, 1));
                    }
                }
            }.startTask("正在提交数据，请稍候...");
            return true;
        } else {
            onToast(validate.get(0));
            return false;
        }
    }

    PhotoGridViewAdapter.OnGridItemClickListener onGridItemClickListener = new PhotoGridViewAdapter.OnGridItemClickListener() {
        // Removes the photo at the tapped position, then resets the add and remove buttons with
        // the same count rules as setPhoto.
        @Override
        public void onReduceClick(int position, ImageUri imageUri) {
            //1.remove
            photoUris.remove(position);

            //2.set operator
            switch (photoUris.size()) {
                case 0:
                    adapter.setOperatorReduce(false);
                    adapter.setOperatorAdd(true);
                    break;
                case 1:
                    adapter.setOperatorReduce(true);
                    adapter.setOperatorAdd(true);
                    break;
                case 2:
                    adapter.setOperatorReduce(true);
                    adapter.setOperatorAdd(true);
                    break;
                case 3:
                    adapter.setOperatorReduce(true);
                    adapter.setOperatorAdd(false);
                    break;
                default:
                    adapter.setOperatorReduce(false);
                    adapter.setOperatorAdd(false);
                    break;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClick(View view, int position) {
            // Passes every photo URI in grid order with the tapped index, so the preview opens on
            // that photo.
            String[] uris = new String[photoUris.size()];
            for (int i = 0; i < photoUris.size(); i++) {
                uris[i] = photoUris.get(i).uri;
            }
            Intent intent = new Intent();
            intent.setClass(CustomerDynamicAddActivity.this, ImagePreviewActivity.class);
            intent.putExtra("defaultPosition", position);
            intent.putExtra("uris", uris);
            intent.putExtra("isLocal", true);
            startActivity(intent);
        }

        @Override
        public void onAddClick() {
            // The album picker's limit starts at three and drops by one per camera photo, and the
            // album URIs already in the grid are passed along; e.g. one camera and one album photo
            // give lastLimit 2 and [a]. The picker's choice returns through onSelectedAlbum.
            List<String> albumUris = new ArrayList<String>();
            int lastLimit = 3;
            int selected = 0;

            for (ImageUri iUri : photoUris) {
                if (iUri.type.equals(Uri_Album)) {
                    albumUris.add(iUri.uri);
                    selected += 1;
                } else {
                    lastLimit -= 1;
                }
            }
            doPickPhotoAction(false, true, albumUris.toArray(new String[albumUris.size()]), lastLimit);
        }
    };

}
