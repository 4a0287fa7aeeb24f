/*
 * Downloads one bean's file over HTTP into its path as beanId plus extension, appending to
 * whatever the file already holds so an interrupted transfer resumes. It requests a byte Range
 * starting at the current file length and, once an ETag is known, sends If-Range so a changed file
 * comes back whole and is rewritten from zero. Data is read in 512-byte chunks; between chunks it
 * checks the stop flag, and it reports progress, pause, finish or error through the listener that
 * DownloadManager supplies.
 */
package net.quarora.crm.util.breakpointdownloader;

import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

import net.quarora.crm.data.dalex.DownloadBeanDALEx;
import net.quarora.crm.util.HttpUtil;
import net.quarora.crm.util.PhotoUtils;

public class DownloadThread implements Runnable {

    private static final String TAG = "DownloadThread";

    private DownLoadStateListener mListener;
    private DownloadBeanDALEx bean;
    /**
     * Cleared by stop; the worker checks it before each chunk is written.
     */
    private boolean running = true;
    /**
     * Consulted only once running is false: true saves state 2 and calls onPause, false just ends
     * the read loop.
     */
    private boolean pause = true;

    public DownloadThread(DownloadBeanDALEx bean, DownLoadStateListener listener) {
        this.mListener = listener;
        this.bean = bean;
    }

    public void stop(boolean isPause) {
        this.running = false;
        this.pause = isPause;
    }

    public interface DownLoadStateListener {
        void onFinish(DownloadBeanDALEx bean);

        void onError(DownloadBeanDALEx bean);

        void onPause(DownloadBeanDALEx bean);

        void onProgress(String fileId, int progress);
    }

    public void run() {

        HttpURLConnection conn = null;
        RandomAccessFile raf = null;

        try {
            // 文件保存到本地
            File directory = new File(bean.getPath());
            // A directory that is missing and cannot be created is reported as an error before any
            // connection is opened.
            if (!directory.exists() && !directory.mkdirs()) {
                mListener.onError(bean);
                return;
            }

            raf = new RandomAccessFile(bean.getPath() + "/" + bean.getBeanId() + bean.getXwextension(), "rw");

            // 从文件已写入的末尾开始继续写
            long nPos = raf.length();
            // Resuming appends: a file already holding 4096 bytes gives nPos 4096, so the request
            // asks for bytes from 4096 onward.
            raf.seek(nPos);

            //获得http连接
            conn = HttpUtil.getHttpConnection(PhotoUtils.getDetailPhoto(bean.getXwurl(), 10 * 1000));

            //断点续传
            if (bean.getLength() > 0) {
                // With a known length of 10000 and nPos 4096 the header reads bytes=4096-10000.
                conn.setRequestProperty("RANGE", "bytes=" + nPos + "-" + bean.getLength());
            } else {
                conn.setRequestProperty("RANGE", "bytes=" + nPos + "-");
            }

            //判断文件是否有更新
            if (TextUtils.isEmpty(bean.getETag())) {
                // The first attempt stores the server's ETag; later attempts send it as If-Range
                // so the range applies only while the file is unchanged.
                bean.setETag(conn.getHeaderField("ETag"));
            } else {
                conn.setRequestProperty("If-Range", bean.getETag());
            }

            //获得文件总大小
            long total = conn.getContentLength();

            // The server sent the whole file instead of the range, so writing starts again from 0.
            if (nPos > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                raf.setLength(0);
                nPos = 0;
                bean.setETag(conn.getHeaderField("ETag"));
            }

            //记录文件总大小
            if (nPos == 0) {
                // The length is recorded only for a fresh start, and is -1 when the server gives
                // no content length.
                bean.setLength(total);
                bean.saveOrUpdate();
            }

            InputStream inStream = conn.getInputStream();
            byte[] buf = new byte[512];
            int ch = -1;
            long count = nPos;
            int preProgress = (int) (nPos * 100 / total);
            int progress;

            // 开始接收数据
            while ((ch = inStream.read(buf)) != -1) {
                // The flag is checked after a chunk has been read, so that chunk is dropped once
                // the thread is stopped.
                if (!running) {
                    // 已经停止下载
                    if (pause) {
                        bean.setDownloadstate(2);
                        bean.saveOrUpdate();
                        mListener.onPause(bean);
                        return;
                    }
                    break;
                }

                raf.write(buf, 0, ch);
                count += ch;
                bean.setDoneLength(count);

                // Reading more bytes than the recorded length ends the loop, and the check after
                // it turns that into an error.
                if (bean.getLength() >= 0 && count > bean.getLength()) {
                    break;
                }

                // -1 when the total is unknown or zero.
                progress = bean.getLength() <= 0 ? -1 : (int) (count * 100 / bean.getLength());
                //进度至少增加1时才回调
                if (progress - preProgress >= 1) {
                    mListener.onProgress(bean.getBeanId(), progress);
                }

                // Updated on every chunk, so a callback fires only when the whole percentage
                // rises, such as from 50 to 51.
                preProgress = progress;
            }

            conn.disconnect();

            // 总大小未知时，以读完的长度作为总大小
            if (ch == -1 && bean.getLength() < 0) {
                bean.setLength(bean.getDoneLength());
                bean.saveOrUpdate();
            }

            //No data but download not completed
            if (ch == -1 && bean.getDoneLength() != bean.getLength()) {
                throw new IllegalArgumentException("download stop and error happen, done length : " + bean.getDoneLength() + ", total length : " + bean.getLength());
            }

            // A stop without pause ends up here with neither branch taken, leaving the stored
            // state unchanged for restoreInstance.
            if (running && bean.getDoneLength() == bean.getLength()) {
                mListener.onFinish(bean);
            } else if (bean.getDoneLength() > bean.getLength()) {
                throw new IllegalArgumentException("download paused and error happen, done length : " + bean.getDoneLength() + ", total length : " + bean.getLength());
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Re-reads the stored state: a bean paused in the meantime skips the error report and
            // keeps its partial file.
            if (((DownloadBeanDALEx) DownloadBeanDALEx.get().findById(bean.getBeanId())).getDownloadstate() != 2) {
                mListener.onError(bean);
                File f = new File(bean.getAbsolutePath());
                if (f.exists()) {
                    f.delete();
                }
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
