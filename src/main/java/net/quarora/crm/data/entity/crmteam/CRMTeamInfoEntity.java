/*
 * Fetches a CRM team notice by id and keeps a local HTML copy of each returned notice in a folder
 * for the current account. onSuccess deletes the folders of notices flagged as deleted and builds
 * index.html for notices not yet on disk. writeHtmlFile first makes sure the account root exists,
 * copying the "notice" asset bundle into it the first time. It then fills the asset template with
 * title, send time, author and content, and points every image at a placeholder. Both paths check
 * that a notice folder lies inside the account root before touching it.
 */
package net.quarora.crm.data.entity.crmteam;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.CRMTeamDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.data.entity.ResponseEntity.OnResponseListener;
import net.quarora.crm.util.CommonUtil;
import net.quarora.crm.util.FileUtils;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CRMTeamInfoEntity extends ResponseEntity implements OnResponseListener{

	public CRMTeamDALEx[] response_params;
	
	public String request(final String xwcrmteamid) {
		String url = CrmAppContext.Api.API_CRMTeam_CRMTeamInfo;
		String args = createArgs(xwcrmteamid);
		String json = null;
		try {
			String account = CrmAppContext.getInstance().getLastAccount();
			String lastSessionid = CrmAppContext.getInstance().getLastSession();
			json = HttpUtil.interactPostWithServer(url, args, UUID.fromString(lastSessionid), account, "");
			// Passing this as the listener routes the parsed notices into onSuccess below; the
			// method returns whatever handleResponse returns.
			json = handleResponse(json, this);		
		}catch (Exception e) {
			e.printStackTrace();
		}

		return json;
	}	
	
	private String createArgs(String xwcrmteamid) {
		JSONObject jb=new JSONObject();
		try {
			jb.put("xwcrmteamid", xwcrmteamid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}

	@Override
	public void onTimeout() {	
	}

	@Override
	public void onSuccess(String json, ResponseEntity entity) {
		CRMTeamInfoEntity response = (CRMTeamInfoEntity) entity;
		for(CRMTeamDALEx crmteam:response.response_params){
			String rootCRMTeam=CrmAppContext.CRMTEAMPATH+"/"+CrmAppContext.getInstance().getLastAccount();
			String rootCRMTeamPath=rootCRMTeam+"/"+crmteam.getXwcrmteamid();
			File file=new File(rootCRMTeamPath);
			// An id that resolves outside the account root, such as "../x", or to the root itself,
			// such as "", is skipped.
			if(!isInsideDir(new File(rootCRMTeam), file)){
				continue;
			}
			// A positive xwdelflag removes the local copy; a notice already on disk is kept as it
			// is and is not regenerated.
			if(crmteam.getXwdelflag()>0){
				if (file.exists()) {
					FileUtils.deleteFile(file);
				}
			}else{
				if(!file.exists()){
					writeHtmlFile(crmteam);
				}
			}
		}
	}
	
	@Override
	public void onError(String errorCode, String errorMsg) {
	}
	
	/**
	 * Compares canonical paths and requires the root plus a separator as prefix, so a sibling such
	 * as "root2" does not count as inside. An IOException is treated as outside.
	 */
	private static boolean isInsideDir(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * The asset bundle is copied only when the account folder is first created. An existing folder
	 * is never refilled.
	 */
	private void checkDirRoot(){
		String rootPath=CrmAppContext.CRMTEAMPATH;
		String rootCRMTeam=rootPath+"/"+CrmAppContext.getInstance().getLastAccount();
		File dir =new File(rootPath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		File dir1 =new File(rootCRMTeam);
		if(!dir1.exists()){
			dir1.mkdirs();
			String assetPath="notice";		
			FileUtils.CopyAssets(CrmAppContext.getContext(), assetPath, rootCRMTeam+"/");
		}
	}
	protected void writeHtmlFile(CRMTeamDALEx crmteam){
		long t=System.currentTimeMillis();	
		String rootPath=CrmAppContext.CRMTEAMPATH;
		String rootCRMTeam=rootPath+"/"+CrmAppContext.getInstance().getLastAccount();
		// Must run before the notice folder is made, because first use is detected by the account
		// folder being absent; creating the notice folder first would skip the asset copy.
		checkDirRoot();
		System.out.println("checkDirRoot "+(System.currentTimeMillis()-t));
		
		String rootCRMTeamPath =rootCRMTeam+"/"+crmteam.getXwcrmteamid();
		String rootCRMTeamIndexPath =rootCRMTeamPath+"/index.html";
		File dir =new File(rootCRMTeamPath);
		if(!isInsideDir(new File(rootCRMTeam), dir)){
			return;
		}
		if(!dir.exists()){
			dir.mkdirs();
		}
		// The template is read from the app assets each time, not from the copied files.
		String html=FileUtils.readFromAsset(CrmAppContext.getContext(), "notice/index.html");
		
		Document doc = Jsoup.parse(html);
		Element eTitle = doc.getElementById("detailTitle");
		eTitle.append(crmteam.getXwtitle());
		
		//发送时间
		Element eSendtime = doc.getElementById("updateTime");
		String sendTime=CommonUtil.dateToFormat("yyyy-MM-dd HH:mm", crmteam.getXwsendertime());
		eSendtime.append(sendTime);
		
		//作者
		Element eCreateName = doc.getElementById("createName");
		eCreateName.append(crmteam.getXwcreatorname());

		//消息内容
		Element eBody = doc.getElementById("detailContent");
		eBody.append(crmteam.getXwcontent() == null?"":crmteam.getXwcontent());
		
		Elements imgs = doc.select("img");
		for (int i = 0; i < imgs.size(); i++) {
			Element img = imgs.get(i);
			// Every image, including those inside the content, gets the placeholder.
			// CRMTeamDownloadPhotoEntity later swaps in the real file by matching the img alt
			// against the downloaded id.
			img.attr("src", "../blank.png");
		}
		
		FileUtils.writeFile(doc.html(), rootCRMTeamIndexPath);
		System.out.println("writeHtml "+(System.currentTimeMillis()-t));
	}
		
}
