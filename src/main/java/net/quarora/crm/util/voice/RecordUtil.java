package net.quarora.crm.util.voice;

import android.os.Environment;

import java.io.File;

import net.quarora.crm.base.CrmAppContext;

/**
 * 录音存储检查
 */
public class RecordUtil {

	/**
	 * 语音文件夹VOICEPATH是否可用，不存在时创建
	 */
	public static boolean hasVoiceDefaultPath() {
		File dir = new File(CrmAppContext.VOICEPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.isDirectory();
	}

	/**
	 * SD卡是否已挂载
	 */
	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
