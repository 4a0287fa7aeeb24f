/*
 * Builds the personal screen: a scrolling column of rows that open the team, traffic, send-queue,
 * feedback, about and settings screens, dial a support number, or run an update check.
 * onCreateView binds the rows to onClick and then calls refreshView. refreshView fills the version
 * label, the update marker, the avatar area and the send-queue failure marker from stored state.
 * Broadcasts registered in the constructor drive later partial refreshes through onBroadCast. The
 * update check and refreshView share the version entity through CrmObjectCache: the check writes a
 * found update there, and refreshView reads it back to decide whether the update marker shows.
 */
package net.quarora.crm.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tbruyelle.rxpermissions.RxPermissions;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.base.CrmObjectCache;
import net.quarora.crm.data.dalex.SendQueueDALEx;
import net.quarora.crm.data.dalex.basedata.DisablefuncDALEx;
import net.quarora.crm.data.entity.login.CheckversionEntity;
import net.quarora.crm.data.service.LoginService;
import net.quarora.crm.task.CheckVersionTask;
import net.quarora.crm.task.SimpleDialogTask;
import net.quarora.crm.ui.AboutActivity;
import net.quarora.crm.ui.CrmSettingActivity;
import net.quarora.crm.ui.CrmTeamListActivity;
import net.quarora.crm.ui.CrmWebTrafficActivity;
import net.quarora.crm.ui.FeedbackActivity;
import net.quarora.crm.ui.SendQueueListActivity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.widget.PopDialog;
import net.quarora.crm.widget.myself.MySelfIconLayout;
import net.quarora.crm.widget.navigation.NavigationText;

import rx.functions.Action1;

public class CrmMySelfFragment extends CrmBaseFragment implements View.OnClickListener {
    public CrmMySelfFragment() {
        // Registration happens at construction rather than after the views are inflated, so
        // onBroadCast guards against views that are not bound yet.
        registerBroadCast(new String[]{"broadcast_refresh_myicon", "broadcast_checkversion",
                "broadcast_refresh_setting", "broadcast_refresh_sendqueue"});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    RelativeLayout btn_crmteam;
    RelativeLayout btn_traffic;
    RelativeLayout btn_sendqueue;
    RelativeLayout btn_feedback;
    RelativeLayout btn_phone;
    RelativeLayout btn_publishlog;
    RelativeLayout btn_checkversion;
    RelativeLayout btn_setting;
    RelativeLayout btn_about;

    TextView tv_sendqueue;
    ImageView iv_sendqueue;
    NavigationText navigation;
    MySelfIconLayout iconLayout;

    TextView tv_version;
    ImageView iv_update;
    /**
     * Holds the most recent update-check result. refreshView reloads it from CrmObjectCache, and
     * the check task replaces it with the freshly parsed response.
     */
    CheckversionEntity versionEntity;
    ScrollView mScrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanState) {
        Log.v("性能调试",getClass().getSimpleName()+" onCreateView");
        View view = inflater.inflate(R.layout.fragment_crmmyself, null);
        mScrollView = (ScrollView) view.findViewById(R.id.crmmyself_scrollview);
        iconLayout = (MySelfIconLayout) view.findViewById(R.id.myself_iconlayout);
        btn_sendqueue = (RelativeLayout) view.findViewById(R.id.fragment_btn_sendqueue);
        btn_feedback = (RelativeLayout) view.findViewById(R.id.fragment_btn_feedback);
        btn_phone = (RelativeLayout) view.findViewById(R.id.fragment_btn_phone);
        btn_publishlog = (RelativeLayout) view.findViewById(R.id.fragment_btn_publishlog);
        btn_checkversion = (RelativeLayout) view.findViewById(R.id.fragment_btn_checkversion);
        btn_about = (RelativeLayout) view.findViewById(R.id.fragment_btn_about);
        btn_setting = (RelativeLayout) view.findViewById(R.id.fragment_btn_setting);
        btn_crmteam = (RelativeLayout)view.findViewById(R.id.fragment_btn_crmteam);
        btn_traffic = (RelativeLayout)view.findViewById(R.id.fragment_btn_traffic);

        tv_version = (TextView) view.findViewById(R.id.fragment_tv_version);
        iv_update = (ImageView) view.findViewById(R.id.fragment_img_notice);
        tv_sendqueue = (TextView) view.findViewById(R.id.fragment_tv_sendqueue);
        iv_sendqueue = (ImageView) view.findViewById(R.id.fragment_img_sendqueue);

        btn_sendqueue.setOnClickListener(this);
        btn_feedback.setOnClickListener(this);
        btn_phone.setOnClickListener(this);
        btn_publishlog.setOnClickListener(this);
        btn_checkversion.setOnClickListener(this);
        btn_about.setOnClickListener(this);
        btn_setting.setOnClickListener(this);
        btn_crmteam.setOnClickListener(this);
        btn_traffic.setOnClickListener(this);

        // The traffic row stays visible only when a UseTrafficPage record exists in
        // DisablefuncDALEx; a missing record hides it.
        if (DisablefuncDALEx.get().queryById(DisablefuncDALEx.UseTrafficPage) == null) {
            btn_traffic.setVisibility(View.GONE);
        }

        // refreshView dereferences the widgets looked up above, so it must run after every
        // findViewById call here.
        refreshView();
        return view;
    }

    @Override
    public void smoothScrollToTop() {
        if (mScrollView != null) {
            // Scrolls smoothly to a vertical offset of 10 pixels, not to offset 0.
            mScrollView.smoothScrollTo(0,10);
        }
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id, and a clicked view whose id matches no case does
        // nothing.
        switch (v.getId()) {
            case R.id.fragment_btn_sendqueue:
                activity.startActivity(new Intent(activity, SendQueueListActivity.class));
                break;
            case R.id.fragment_btn_traffic:
                activity.startActivity(new Intent(activity, CrmWebTrafficActivity.class));
                break;
            case R.id.fragment_btn_feedback:
                activity.startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            case R.id.fragment_btn_phone:
                PopDialog.Builder builder = new PopDialog.Builder(activity)
                        .setMainContentView(R.layout.activity_dialog_callphone)
                        .setNegativeIcon(R.drawable.login_cancellcall, null)
                        .setPositiveIcon(R.drawable.login_callphone, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String telStr = "400-000-0000";
                                // Dashes are stripped so the tel: URI carries only the digits, for
                                // example 12-34 becomes 1234.
                                telStr = telStr.replace("-", "");
                                if (telStr != null && !telStr.equals("")) {
                                    Uri uri = Uri.parse("tel:" + telStr);
                                    // Declared final so the permission callback below can start
                                    // this same intent.
                                    final Intent it = new Intent();
                                    it.setAction(Intent.ACTION_CALL);
                                    it.setData(uri);

                                    // From API 23 onward, CALL_PHONE is granted at runtime, so the
                                    // call starts only after the user grants it, and a denial
                                    // drops it without notice. Older versions grant the permission
                                    // at install time and dial directly.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        RxPermissions.getInstance(CrmMySelfFragment.this.getActivity()).request("android.permission.CALL_PHONE").subscribe(new Action1<Boolean>() {
                                            @Override
                                            public void call(Boolean aBoolean) {
                                                if (aBoolean) {
                                                    startActivity(it);
                                                }
                                            }
                                        });
                                    } else {
                                        startActivity(it);
                                    }
                                }
                            }
                        });
                builder.create().show();
                break;
            case R.id.fragment_btn_checkversion:
                new SimpleDialogTask(activity) {
                    @Override
                    public Object onAsync() {
                        LoginService entity = new LoginService();
                        // The account and the app version code are turned into strings by
                        // concatenation. The raw reply text is what onResult receives.
                        String result = entity.checkversion("" + CrmAppContext.getInstance().getLastAccount(), "" + CommonUtil.getVersionCode(activity), "7", "8004");
                        return result;
                    }

                    @Override
                    public void onResult(Object obj) {  //obj 是 onAsync 的返回结果
                        String result = (String) obj;
                        // A null or empty reply counts as a failed check and is reported through
                        // the dismiss message.
                        if (TextUtils.isEmpty(result)) {
                            setDismissCallback("检查更新失败", 1);
                        } else {
                            versionEntity = new Gson().fromJson(result, CheckversionEntity.class);
                            // A missing entity, missing response_params or empty updateurl each
                            // mean that no update is on offer.
                            if (versionEntity == null || versionEntity.response_params == null || TextUtils.isEmpty(versionEntity.response_params.updateurl)) {
                                setDismissCallback("已是最新版本");
                            } else {
                                // The entity is cached before refreshView runs below, because
                                // refreshView rereads it from CrmObjectCache. Without the cache
                                // write, the update marker would stay hidden.
                                CrmObjectCache.getInstance().setCheckversionEntity(versionEntity);
                                new CheckVersionTask(getActivity()) {
                                    @Override
                                    public void onClickCancel(boolean mustUpdate) {
                                        // The base cancel handling runs first, before the forced
                                        // exit.
                                        super.onClickCancel(mustUpdate);
                                        // Cancelling the update dialog quits the app only when the
                                        // update is mandatory.
                                        if (mustUpdate) {
                                            CrmAppContext.getInstance().exitApp();
                                        }
                                    }
                                }.showUpdateDialog(versionEntity);
                                // Now that the cached entity carries a non-empty updateurl, this
                                // refresh shows the update marker.
                                refreshView();
                            }
                        }
                    }
                }.startTask("正在检查更新，请稍候...");
                break;
            case R.id.fragment_btn_about:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                break;
            case R.id.fragment_btn_crmteam:
                activity.startActivity(new Intent(activity, CrmTeamListActivity.class));
                break;
            case R.id.fragment_btn_setting:
                activity.startActivity(new Intent(activity, CrmSettingActivity.class));
                break;
        }
    }

    @Override
    public void initFragmentActionBar() {
        // The navigation bar is built once, with both side buttons hidden, and reused. Every call
        // reinstalls it on the host activity.
        if (navigation == null) {
            navigation = new NavigationText(activity).setTitle("我");
            navigation.getRightButton().hide();
            navigation.getLeftButton().hide();
        }
        activity.setNavigation(navigation);
    }

    private void refreshSendQueueStates() {
        // The marker shows when at least one queued send has not succeeded: a count of 2 shows it,
        // and a count of 0 hides it.
        int unSuccessCount = SendQueueDALEx.get().countUnSucessed();
        if (unSuccessCount > 0) {
            iv_sendqueue.setVisibility(View.VISIBLE);
        } else {
            iv_sendqueue.setVisibility(View.GONE);
        }
    }

    private void refreshView() {
        // Only the part after the last underscore is shown. For example, version "crm_2.3" with
        // code 45 gives "crm_2.3.45", which splits to ["crm", "2.3.45"] and displays as V2.3.45.
        // With no underscore, the whole string is kept.
        String[] vArray = (CommonUtil.getVersion(activity) + "." + CommonUtil.getVersionCode(activity)).split("_");
        tv_version.setText("V" + vArray[vArray.length - 1]);
        versionEntity = CrmObjectCache.getInstance().getCheckversionEntity();
        // The update marker shows only for a cached check result whose updateurl is non-empty. No
        // cached result, or an empty url, hides it.
        boolean hasCheckUpdate = versionEntity != null;
        if (!hasCheckUpdate) {
            iv_update.setVisibility(View.GONE);
        } else if (versionEntity.response_params != null && !TextUtils.isEmpty(versionEntity.response_params.updateurl)) {
            iv_update.setVisibility(View.VISIBLE);
        } else {
            iv_update.setVisibility(View.GONE);
        }
        iconLayout.refresh();
        refreshSendQueueStates();
    }


    @Override
    public void onBroadCast(Intent intent) {
        String action = intent.getAction();
        // A broadcast that arrives before the views are bound is dropped. The refreshView call in
        // onCreateView loads the current state when the views appear.
        if (iconLayout == null || iv_sendqueue == null) {
            return;
        }
        if (action.equals("broadcast_refresh_myicon")) {
            iconLayout.refresh();
        } else if (action.equals("broadcast_checkversion")) {
            // no action for this broadcast here
        } else if (action.equals("broadcast_refresh_setting")) {
            // A settings change reruns the whole refresh, including the version label and the
            // update marker.
            refreshView();
        } else if (action.equals("broadcast_refresh_sendqueue")) {
            // Only the send-queue marker is recomputed for this action.
            refreshSendQueueStates();
        }
    }
}
