/*
 * Fetches a summary from the server of an unread count, a top count and an array of notices, and
 * describes that reply's shape. request posts empty arguments and returns the raw reply without
 * passing it to handleResponse, so the caller must parse it into response_params. fakeJson builds
 * a sample reply of the same shape with Gson.
 */
package net.quarora.crm.data.entity.notice;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeTopEntity extends ResponseEntity{

    public ResponseParam response_params;

    /**
     * This is an inner, non-static class, so each instance needs an enclosing NoticeTopEntity, as
     * in entity.new ResponseParam() below.
     */
    public class ResponseParam implements Serializable{
        public int unreadcount;
        /**
         * fakeJson sets this to the number of notices in noticeInfo.
         */
        public int topcount;
        public NoticeDALEx[] noticeInfo;
    }

    /**
     * Wraps the id as {"xwnoticeid": id}; request below sends an empty string instead.
     */
    private String createArgs(String xwnoticeid){
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwnoticeid",xwnoticeid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    public String request(){
        final String url = CrmAppContext.Api.API_Notice_NoticeInfoTopmost;
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            String args = "";
            // Unlike the other notice entities, the reply is returned exactly as received.
            json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), lastAccount, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds one sample notice per image URL in the list. There are six entries, so topcount is 6
     * and the ids end in 0 to 5, while unreadcount is fixed at 7.
     */
    private String fakeJson(){
        NoticeTopEntity entity = new NoticeTopEntity();
        entity.response_params = entity.new ResponseParam();

        List<String> imgList = new ArrayList<String>();
        imgList.add("http://h.hiphotos.baidu.com/zhidao/wh%3D450%2C600/sign=bd67fe878ed4b31cf0699cbfb2e60b49/c9fcc3cec3fdfc0365cf067cd13f8794a5c226bb.jpg");
        imgList.add("http://img2.imgtn.bdimg.com/it/u=1505105870,2208930786&fm=21&gp=0.jpg");
        imgList.add("http://picture.youth.cn/dmzb/201305/W020130514542662922703.jpg");
        imgList.add("http://img02.tooopen.com/images/20141231/sy_78327074576.jpg");
        imgList.add("http://img0.imgtn.bdimg.com/it/u=3739894305,1601713903&fm=21&gp=0.jpg");
        imgList.add("http://img2.imgtn.bdimg.com/it/u=1505105870,2208930786&fm=21&gp=0.jpg");

        entity.response_params.unreadcount = 7;
        entity.response_params.topcount = imgList.size();
        NoticeDALEx[] data = new NoticeDALEx[imgList.size()];
        for (int i = 0; i < imgList.size(); i++) {
            NoticeDALEx noticeDALEx = new NoticeDALEx();
            noticeDALEx.setXwnoticeid("Xwnoticeid: "+i);
            noticeDALEx.setXwtitle(  "Xwtitle:这是我的标题 "+i);
            noticeDALEx.setXwsendtime(  "2016-10-12 12:11:1"+i);
            noticeDALEx.setXwcreatetime(  "Xwcreatetime: "+i);
            noticeDALEx.setXwheadimg( imgList.get(i));
            noticeDALEx.setXwdescript("Xwdescript: "+i+"随着移动互联网时代的大潮，越来越多的App不光是需要和网络服务器进行数据传输和交互，也需要和其他 App 进行数据传递。承担App与网络来进行传输和存储数据的一般是XML或者JSON。在移动互联网时代，XML和JSON很重要。");
            data[i] = noticeDALEx;
        }
        entity.response_params.noticeInfo = data;

        // Serializes the whole entity, so the JSON nests response_params with the field names
        // declared above.
        return new Gson().toJson(entity);
    }
}
