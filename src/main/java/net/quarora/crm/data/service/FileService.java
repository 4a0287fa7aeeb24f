/*
 * Uploads a locally stored file to the server in two stages. uploadFile loads the FileDALEx by id
 * and calls fileQuery, which posts the file's metadata and saves the server's chunk plan and url
 * onto the record. If the reloaded record still has no url, fileUpload streams the file in chunks
 * and saves progress after each one. Success is signalled by the string "200" and failure mostly
 * by null, and each stage reads the account and session from CrmAppContext.
 */
package net.quarora.crm.data.service;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.entity.ResponseEntity;
import net.quarora.crm.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FileService {
	/**
	 * 文件分块上传，每块 30720 字节
	 */
	public String fileUpload(FileDALEx dalex){
		String result = null;
		
		File file = FileDALEx.get().getFile(dalex);//文件上传前,文件必须在本地存在
		if(!file.exists()){
			System.out.println("文件已经不存在");
			result = null;
		}
		else{
			String fileuploadurl = CrmAppContext.Api.API_FileUpload;
			
			try {
				String username = CrmAppContext.getInstance().getLastAccount();
				String sessionid = CrmAppContext.getInstance().getLastSession();
				//已上传的分块集合
				List<String> chunkList = new ArrayList<String>();
				int nextUploadNumber = 0;
				
				FileInputStream fin = new FileInputStream(file);
				// Every chunk but the last is 30720 bytes, and the last takes the remainder: for a
				// 70000-byte file in 3 chunks, lastchunklength = 70000 - 2*30720 = 8560.
				long lastchunklength = dalex.getLength()-(dalex.getChunktotal()-1)*30720;
				for (int i = 0; i < dalex.getChunktotal() ; i++) {
					int nextDataLength = (i != (dalex.getChunktotal() - 1)) ? 30720 : (int)lastchunklength;
					byte[] data = new byte[nextDataLength];
					nextUploadNumber++;
					String range = "";
					int rangechunk = (nextUploadNumber -1)*30720;
					// The range is 1-based and inclusive; with the same file, chunk 1 gives
					// 1-30720, chunk 2 gives 30721-61440 and chunk 3, of 8560 bytes, gives
					// 61441-70000.
					if(dalex.getLength() < nextUploadNumber *nextDataLength){
						range = (rangechunk+ 1)+"-"+dalex.getLength();
					}else{
						range = (rangechunk+1)+"-"+(rangechunk+nextDataLength);
					}
					
					fin.read(data);
					System.out.println("data buffer = "+data.length);
					String uploadresult = HttpUtil.interactUploadWithServer(fileuploadurl,data, range, nextUploadNumber, dalex, sessionid, username);
					System.out.println("fileUpload response : \n" + uploadresult );
				
					
					
					String  error_code=null;
					FileUploadResponse fileUploadResponse = null;
					// A null reply stops the loop, and chunks saved before it stay recorded on the
					// FileDALEx.
					if(uploadresult!=null ){
						Gson gson = new Gson();
						fileUploadResponse = gson.fromJson(uploadresult,FileUploadResponse.class);
						error_code = fileUploadResponse.error_code;
					}
					else{
						result = null;
						break;
					}
					
					// An empty error_code means success, as in fileQuery; the chunk list and url are
					// saved after every chunk so progress survives an interruption.
					if(error_code==null || error_code.equals("")){//success
						chunkList.add(""+nextUploadNumber);
						dalex.setUploadchunks(chunkList);
						dalex.setUrl(fileUploadResponse.response_params.getUrl());
						FileDALEx.get().save(dalex);
					}
					else{//failed
						result  = null;
						break;
					}
				}fin.close();
				// The final result depends only on whether the record now holds a url: "200" if
				// so, otherwise null.
				result = dalex.getUrl()==null || dalex.getUrl().equals("") ? null : "200";
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}
		
		return result;
	}
	
	/**
	 * 	上传fileobj参数到服务器，并保存返回的上传分块参数（chunktotal，chunksize）
	 * 传入参数：String fileid;String md5;String filename;long length;
	 * String contenttype;int chunksize;
	 */
	public String fileQuery(FileDALEx dalex){
		String fileUrl = CrmAppContext.Api.API_FileQuery;

		// The filename sent is the file id with the file type as extension, not the local file
		// name.
		String body = this.createFileQueryArgs(dalex.getFileid(),dalex.getMd5(), dalex.getFileid()+"."+dalex.getFileType(), dalex.getLength(), dalex.getContenttype(), dalex.getChunksize());
		String queryresult = null;
		try {
			String username = CrmAppContext.getInstance().getLastAccount();
			String sessionid = CrmAppContext.getInstance().getLastSession();
			
			// UUID.fromString throws if the stored session is not in UUID form, and the catch
			// below then returns whatever queryresult held.
			queryresult = HttpUtil.interactPostWithServer(fileUrl, body, UUID.fromString(sessionid),username, "");
			String  error_code=null;
			FileQueryResponse fileQueryResponse = null;

			if(queryresult!=null && !queryresult.equals("")){
				
				Gson gson = new Gson();
				fileQueryResponse = gson.fromJson(queryresult, FileQueryResponse.class);
				error_code = fileQueryResponse.error_code;

				// On success the chunk list, chunk size, chunk total and url are saved and "200"
				// is returned; a set error_code returns the server's error_msg, and an empty or
				// null reply is returned as it came.
				if(error_code==null || error_code.equals("")){
					dalex.setUploadchunks(fileQueryResponse.response_params.getUploadchunks());
					dalex.setChunksize(fileQueryResponse.response_params.getChunksize());
					dalex.setChunktotal(fileQueryResponse.response_params.getChunktotal());
					dalex.setUrl(fileQueryResponse.response_params.getUrl());
					FileDALEx.get().save(dalex);
					queryresult = "200";
				}else{
					queryresult = fileQueryResponse.error_msg;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return  queryresult;
	}
	
	/**
	 * 执行文件上传流程：1、查询文件-》2、文件未上传则上传文件
	 */
	public String uploadFile(String fileid){
		String downloadurl = null;
		try{
			FileDALEx dalex = FileDALEx.get().queryById(fileid);
			String fileQueryResult = fileQuery(dalex);
			
			if ("200".equals(fileQueryResult)) {
				// The record is read again so that the url just saved by fileQuery decides whether
				// an upload is needed.
				dalex = FileDALEx.get().queryById(dalex.getFileid());
				if (dalex.getUrl() == null
						|| TextUtils.isEmpty(dalex.getUrl())) {// 文件未上传，上传文件
					System.out.println("文件准备上传");
					downloadurl = fileUpload(dalex);
				} else {// 文件已上传，有返回文件url
					System.out.println("文件已上传，有返回文件url");
					downloadurl = "200";
				}
			} else {
				downloadurl = null;
				System.out.println("查询文件信息失败,文件无法上传");
			}
		}catch(Exception e){
			e.printStackTrace();
			downloadurl = null;
			System.out.println("文件异常，result==null");
		}
		return downloadurl;
	}
	/**
	 * 创建文件上传前，查询服务器文件信息的参数
	 */
	private String createFileQueryArgs(String fileid,String md5,String filePath,long length,String mime,int chunksize){
		// Every field is nested under a single "fileobj" key, and on a JSONException the object is
		// returned with whatever was put so far.
		JSONObject job = new JSONObject();
		try {
			
			JSONObject fileobjJson = new JSONObject();
			
			fileobjJson.put("fileid", fileid);
			fileobjJson.put("md5", md5);
			fileobjJson.put("length", length);
			fileobjJson.put("filename", filePath);
			fileobjJson.put("contenttype", mime);
			fileobjJson.put("chunksize", chunksize);
			
			job.put("fileobj", fileobjJson);
			
			
		}  catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return job.toString();
	}
	/**
	 * 文件上传的返回封装
	 *
	 */
	class FileUploadResponse extends ResponseEntity{
		/**
		 * Gson fills this from the reply's response_params, and fileUpload reads only its url.
		 */
		FileDALEx response_params;		
	}
	/**
	 * 文件查询的返回封装
	 *
	 */
	class FileQueryResponse extends ResponseEntity{
		/**
		 * Gson fills this with the server's chunk plan, which fileQuery copies onto the stored
		 * record.
		 */
		FileDALEx response_params;
	}
}
