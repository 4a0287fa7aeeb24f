/*
 * Builds the "me" settings screen. It inflates the layout, wires the clickable rows and the logout
 * button to onClick, and fills the version, update and send-queue indicators in refreshView. A
 * version check runs as an event task that calls execute, which fetches the reply and posts it to
 * the handler made in onCreate. handleMessage then parses the reply on that thread, caches it in
 * CrmObjectCache and redraws. Broadcasts listed in the constructor later trigger partial or full
 * refreshes through onBroadCast.
 */
package net.quarora.crm.ui_isp.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.data.entity.login.CheckversionEntity;
import net.quarora.crm.data.service.LoginService;
import net.quarora.crm.task.CheckVersionTask;
import net.quarora.crm.ui.AboutActivity;
import net.quarora.crm.ui.FeedbackActivity;
import net.quarora.crm.ui.MySelfCheckInActivity;
import net.quarora.crm.ui.SendQueueListActivity;
import net.quarora.crm.ui.fragment.CrmBaseFragment;
import net.quarora.crm.util.BasicUIEvent;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.UICore;
import net.quarora.crm.widget.MenuDialog;
import net.quarora.crm.widget.myself.MySelfIconLayout;
import net.quarora.crm.widget.navigation.NavigationText;

/**
 * 和我相关的设置界面
 */
public class IspMySelfFragment extends CrmBaseFragment
        implements View.OnClickListener,Handler.Callback,BasicUIEvent {

	/**
	 * Event code passed to UICore.eventTask and matched again in both execute and handleMessage.
	 */
	public static final int Event_Checkversion = 10101010;
	
    RelativeLayout btn_about;
    Button btn_logout;

    RelativeLayout btn_checkversion;

    RelativeLayout btn_feedback;
    RelativeLayout btn_phone;

    RelativeLayout btn_sendqueue;
    RelativeLayout btn_checkin;

    MySelfIconLayout iconLayout;
    NavigationText navigation;

    TextView tv_version;
    TextView tv_noupdate;
    ImageView iv_update;
    TextView tv_sendQueue;
    
    /**
     * Red dot shown beside the send-queue label while unsent items exist; its bounds are set in
     * onCreate.
     */
    Drawable iv_unread;
    
    /**
     * Last parsed version-check reply; refreshView reloads it from CrmObjectCache, so the cache is
     * what carries it across views.
     */
    CheckversionEntity versionEntity;

    public IspMySelfFragment(){
        // Lists the four actions that onBroadCast switches on.
        registerBroadCast(new String[] {
                "broadcast_refresh_myicon",
                "broadcast_checkversion",
                "broadcast_refresh_setting",
                "broadcast_refresh_sendqueue"
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is bound to the thread running onCreate, the main thread, so messages posted
        // from execute are handled where views may be touched.
        handler = new Handler(this);  
        
        iv_unread = getResources().getDrawable(R.drawable.img_red_point);
        // Bounds are needed because refreshSendQueueStates uses setCompoundDrawables, which draws
        // the drawable at its own bounds; without them the dot would have zero size.
        iv_unread.setBounds(0, 0, iv_unread.getMinimumWidth(), iv_unread.getMinimumHeight());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanState) {
        Log.v("性能调试", getClass().getSimpleName() + " onCreateView");
        View view = inflater.inflate(R.layout.fragment_ispmyself, null);
        
        iconLayout = (MySelfIconLayout) view.findViewById(R.id.myself_iconlayout);
        btn_logout = (Button) view.findViewById(R.id.setting_btn_logout);
        btn_about = (RelativeLayout) view.findViewById(R.id.setting_btn_about);
        btn_checkversion = (RelativeLayout) view.findViewById(R.id.setting_btn_checkversion);
        btn_feedback = (RelativeLayout) view.findViewById(R.id.setting_btn_feedback);
        btn_phone = (RelativeLayout) view.findViewById(R.id.setting_btn_phone);
        btn_sendqueue = (RelativeLayout) view.findViewById(R.id.setting_btn_sendqueue);
        btn_checkin = (RelativeLayout) view.findViewById(R.id.setting_btn_checkin);


        tv_version = (TextView) view.findViewById(R.id.setting_tv_version);
        tv_noupdate = (TextView) view.findViewById(R.id.setting_tv_noupdate);
        iv_update = (ImageView) view.findViewById(R.id.setting_tv_update);
        
        tv_sendQueue = (TextView) view.findViewById(R.id.setting_tv_sendqueue);
        
        btn_about.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_checkversion.setOnClickListener(this);
        btn_feedback.setOnClickListener(this);
        btn_phone.setOnClickListener(this);
        btn_sendqueue.setOnClickListener(this);
        btn_checkin.setOnClickListener(this);
        
        // Fills the newly found views at once, so the version, update and queue states show
        // without waiting for a broadcast.
        refreshView();
        
        return view;
    }

    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {

            case Event_Checkversion:
            {
            	LoginService entity=new LoginService();
            	// Sends the last account and the installed version code with two fixed arguments;
            	// the returned string, even if empty, goes to handleMessage unchanged.
            	String result=entity.checkversion(
                        CrmAppContext.getInstance().getLastAccount() + "",
                        CommonUtil.getVersionCode(activity) + "",
                        "7","8004");
            	sethandleMessage(Event_Checkversion, result);
                break;
            }
        
        }
    }

    /**
     * Wraps the result in a Message for the handler; if the handler is null the result is dropped
     * and handleMessage never sees it.
     */
    private void sethandleMessage(int what,Object obj){
        if(handler!=null){
            Message localMessage=Message.obtain(handler,what,obj);
            handler.sendMessage(localMessage);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one action; ids not listed fall to default and are ignored.
        switch (v.getId()) {

            case R.id.setting_btn_about:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                break;
            case R.id.setting_btn_logout:
                CrmAppContext.getInstance().logout();
                break;
            case R.id.setting_btn_feedback:
                Intent i = new Intent();
                i.setClass(activity, FeedbackActivity.class);
                activity.startActivity(i);
                break;

            case R.id.setting_btn_phone:
                // Shows the number in a dialog first, so a call starts only after the user taps
                // the call button.
                MenuDialog.Builder builder = new MenuDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("400-000-0000")
                        .setNeutralButton("取消", null)
                        .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dashes are stripped so the tel: URI carries digits only, e.g.
                                // 400-000-0000 becomes 4000000000.
                                String telStr = "400-000-0000".replace("-", "");
                                if (telStr != null && !telStr.equals("")) {
                                    Uri uri = Uri.parse("tel:" + telStr);
                                    Intent it = new Intent();
                                    // ACTION_CALL places the call directly instead of opening the
                                    // dialer.
                                    it.setAction(Intent.ACTION_CALL);
                                    it.setData(uri);
                                    activity.startActivity(it);
                                }
                            }
                        });
                builder.create().show();
                break;
            case R.id.setting_btn_checkversion:
                // Shows the given progress text while execute runs the check under
                // Event_Checkversion.
                UICore.eventTask(this, activity, Event_Checkversion, "正在检查更新，请稍候...", null);
                break;
        	case R.id.setting_btn_checkin:
        		activity.startActivity(new Intent(activity,MySelfCheckInActivity.class));
        		break;
            case R.id.setting_btn_sendqueue:
                activity.startActivity(new Intent(activity, SendQueueListActivity.class));
                break;
            default:
                break;


        }
    }

    @Override
    public boolean handleMessage(Message msg) {
    	
        try {
            switch (msg.what) {
                case Event_Checkversion:
                {
                	String result=(String) msg.obj;
                	// A null or empty result shows a failure toast and leaves the cached reply
                	// untouched.
                	if(TextUtils.isEmpty(result))
        			{
                		activity.onToast("检查更新失败");
                		return false;
        			}
                	versionEntity = new Gson().fromJson(result, CheckversionEntity.class);
                	// A reply without an update URL counts as up to date and is neither cached nor
                	// shown in a dialog.
                	if(versionEntity == null || TextUtils.isEmpty(versionEntity.response_params.updateurl)) {
            			activity.onToast("已是最新版本");
            			return false;
            		}
            			
            		// Caching before refreshView lets the update marker appear now and after later
            		// settings broadcasts.
            		CrmObjectCache.getInstance().setCheckversionEntity(versionEntity);
            		new CheckVersionTask(getActivity()).showUpdateDialog(versionEntity); 
            		
            		refreshView();
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void initFragmentActionBar() {
        if(navigation==null){
            navigation = new NavigationText(activity).setTitle("我");
            navigation.getLeftButton().hide();
        }
        activity.setNavigation(navigation);
    }
    
    private void refreshSendQueueStates() {
    	int unSuccessCount = SendQueueDALEx.get().countUnSucessed();
    	if(unSuccessCount > 0) {
    		tv_sendQueue.setCompoundDrawables(null, null, iv_unread, null);
    	} else {
    		tv_sendQueue.setCompoundDrawables(null, null, null, null);
    	}
    }
    
    /** 刷新设置等相关的所有页面内容 */
    private void refreshView() {
    	/** 设置版本号 */
        String[] vArray = (CommonUtil.getVersion(activity) +"." + CommonUtil.getVersionCode(activity)).split("_");
        tv_version.setText("V" + vArray[vArray.length - 1]);
        
        /** 新版本提示 */
        versionEntity = CrmObjectCache.getInstance().getCheckversionEntity();
        // Three states: never checked hides both markers, a reply with an update URL shows the
        // update icon, and a reply without one shows the no-update text.
        boolean hasCheckUpdate = versionEntity != null;
        if(!hasCheckUpdate) {
        	tv_noupdate.setVisibility(View.GONE);
        	iv_update.setVisibility(View.GONE);
        } else {
        	if(versionEntity.response_params != null && !TextUtils.isEmpty(versionEntity.response_params.updateurl)) {
        		tv_noupdate.setVisibility(View.GONE);
        		iv_update.setVisibility(View.VISIBLE);
        	} else {
        		tv_noupdate.setVisibility(View.VISIBLE);
        		iv_update.setVisibility(View.GONE);
        	}
        }
        
        iconLayout.refresh();
        refreshSendQueueStates();
    }
    
    /**
     * An icon change refreshes only the icon, a send-queue change only the red dot, and a settings
     * change redraws everything.
     */
    public void onBroadCast(Intent intent) {
        String action = intent.getAction();
        if(action.equals("broadcast_refresh_myicon")) {
            iconLayout.refresh();
        } else if(action.equals("broadcast_checkversion")) {
        } else if(action.equals("broadcast_refresh_setting")) {
        	refreshView();
        } else if(action.equals("broadcast_refresh_sendqueue")) {
        	refreshSendQueueStates();
        }
    }
}
