/*
 * Fetches the full detail of one notice from the server, stores it locally with receive status 2,
 * and renders each notice as NOTICEPATH/<account>/<noticeid>/index.html. request posts the id and
 * hands the reply to handleResponse with this object as listener. onSuccess then gets the parsed
 * entity, writes each page and saves the whole array through NoticeDALEx. Pages are built from the
 * bundled notice/index.html asset, and every image first points at ../blank.png so
 * NoticeDownloadPhotoEntity can later swap in downloaded photos by alt id.
 */
package net.quarora.crm.data.entity.notice;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.NoticeDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.FileUtils;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NoticeInfoEntity extends ResponseEntity implements ResponseEntity.OnResponseListener{

    /**
     * Filled from the server reply; onSuccess iterates it, so a reply without it throws there.
     */
    public NoticeDALEx[] response_params;

    public String request(String xwnoticeid){
        String url = CrmAppContext.Api.API_Notice_NoticeInfo;
        String args = createArgs(xwnoticeid);
        String json = null;
        try {
            String lastAccount = CrmAppContext.getInstance().getLastAccount();
            String lastSessionid = CrmAppContext.getInstance().getLastSession();
            // The session id must be a valid UUID string; a null or malformed value throws inside
            // the try and the method returns null.
            json = HttpUtil.interactPostWithServer(url,args,UUID.fromString(lastSessionid),lastAccount,"");
            json = handleResponse(json,this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private String createArgs(String xwnoticeid){
        JSONObject jb = new JSONObject();
        try {
            jb.put("xwnoticeid",xwnoticeid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    @Override
    public void onError(String errorCode, String errorMsg) {

    }

    @Override
    public void onSuccess(String json, ResponseEntity entity) {
        NoticeInfoEntity response = (NoticeInfoEntity) entity;
        // Each notice gets its status and page before the single batched save below.
        for(NoticeDALEx notice : response.response_params){
            notice.setXwreceivestatus(2);
            writeHtmlFile(notice);
        }
        NoticeDALEx.get().save(response.response_params);
    }

    @Override
    public void onTimeout() {

    }

    private void checkDirRoot(){
        String rootPath = CrmAppContext.NOTICEPATH;
        String rootNotice = rootPath+"/"+CrmAppContext.getInstance().getLastAccount();
        File dir = new File(rootPath);
        if(!dir.exists()){
            dir.mkdirs();
        }
        File dir1 = new File(rootNotice);
        if(!dir1.exists()){
            dir1.mkdirs();
            // Assets are copied only when the account folder is first created, so files deleted
            // from an existing account folder are not copied again.
            String assetPath = "notice";
            FileUtils.CopyAssets(CrmAppContext.getContext(), assetPath, rootNotice+"/");
        }
    }

    protected void writeHtmlFile(NoticeDALEx notice){
        long t = System.currentTimeMillis();
        String rootPath = CrmAppContext.NOTICEPATH;
        String rootNotice = rootPath+"/"+CrmAppContext.getInstance().getLastAccount();
        checkDirRoot();
        // Logs elapsed milliseconds since t; the second log below gives the total for the whole
        // page.
        System.out.println("checkDirRoot "+(System.currentTimeMillis()-t));
        String rootNoticePath = rootNotice+"/"+notice.getXwnoticeid();
        String rootNoticeIndexPath = rootNoticePath+"/index.html";

        File dir = new File(rootNoticePath);
        // A notice id such as ".." that resolves outside the account folder stops here without
        // writing anything.
        if(!isWithin(new File(rootNotice), dir)){
            return;
        }
        if(!dir.exists()){
            dir.mkdirs();
        }
        String html = FileUtils.readFromAsset(CrmAppContext.getContext(), "notice/index.html");
        Document doc = Jsoup.parse(html);
        // Each getElementById result is used without a null check, so the template must contain
        // the detailTitle, updateTime, createName and detailContent ids.
        Element eTitle = doc.getElementById("detailTitle");
        eTitle.append(notice.getXwtitle());
        Element eSendtime = doc.getElementById("updateTime");
        String sendTime = CommonUtil.dateToFormat("yyyy-MM-dd HH:mm",notice.getXwsendtime());
        eSendtime.append(sendTime);
        Element eCreateName = doc.getElementById("createName");
        eCreateName.append(notice.getXwsendername());
        Element eBody = doc.getElementById("detailContent");
        // A null body is appended as empty text so the page still renders.
        eBody.append(notice.getXwcontent()==null?"":notice.getXwcontent());
        Elements imgs = doc.select("img");
        for(int i=0;i<imgs.size();i++){
            Element img = imgs.get(i);
            // Covers template images and body images alike; ../ resolves to the account folder,
            // which is the target of the asset copy in checkDirRoot.
            img.attr("src","../blank.png");
        }
        FileUtils.writeFile(doc.html(), rootNoticeIndexPath);
        System.out.println("writeHtml "+(System.currentTimeMillis()-t));
    }

    private static boolean isWithin(File base, File target){
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // A path that cannot be canonicalised counts as outside, so the caller skips writing.
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
