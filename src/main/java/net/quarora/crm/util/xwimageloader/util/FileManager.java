/*
 * Builds the cache directory path under the app root, appending a trailing slash only when an SD
 * card is present.
 */
package net.quarora.crm.util.xwimageloader.util;

import net.quarora.crm.util.CommonUtil;

public class FileManager {

	private static String filePath = "cache";

	/*
	 * 获取保存文件的地址
	 */
	public static String getSaveFilePath() {
		return CommonUtil.hasSDCard() ? CommonUtil.getRootFilePath() + filePath + "/" : CommonUtil.getRootFilePath() + filePath;
	}

	/*
	 * 目录
	 */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		// This is an instance method, but it writes the static field, so it changes the path that
		// getSaveFilePath returns for every caller.
		FileManager.filePath = filePath;
	}

}
