/*
 * Downloads one file over HTTP into a directory on a background-priority thread and reports to
 * SusManager through posted Messages: throttled progress, then either a finish event or an
 * exception event. If a partial file is already on disk, the download resumes from it with a Range
 * request. The constructor sets the fixed arguments, run does the work once, and terminate or
 * finish set a flag that the read loop polls to stop early. The HTTP objects and streams are kept
 * in fields so releaseResources can close them on any exit path, including the finally block.
 * fileSize is the expected total, and success needs the byte count on disk to match it exactly.
 */
package com.lenovo.lps.sus.task;

import android.os.Message;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.lenovo.lps.sus.protocol.SusLog;
import com.lenovo.lps.sus.query.EventCodes;

/**
 *  下载线程
 */
public class DownloadThread extends Thread {
	
	private static final int HTTP_OK = HttpURLConnection.HTTP_OK;          // 200
	private static final int HTTP_PARTIAL = HttpURLConnection.HTTP_PARTIAL;// 206
	/**
	 * Default failure status; at the end run treats only HTTP_OK as success, so any other value
	 * leads to the exception event.
	 */
	private static final int STATUS_FAILED = 491; //Download_FAILED  

	// arguments for this thread
	private long affairId = -1;//会话Id
	/**
	 * Set by finish or terminate and polled before each read, so a stop takes effect once the
	 * current read returns.
	 */
	private boolean killFlag = false;//停止标志
	private String dirPath = null;//文件存储目录
	private String downloadUrl = null;//下载的Url
	private long fileSize = 0;//文件Size
	private String fileName = null;//下载的文件名
	private String filePath = null;//存储的文件名
	/**
	 * Carried into the events; run adds one on each resume and resets it to zero when an oversized
	 * local file is thrown away. It also lengthens the connect timeout.
	 */
	private int retryCount = 0;//下载次数
	
	// 状态参数
	private long lastProgressTime = 0;
	/**
	 * Last reported whole percent; sendProgress compares against it to drop reports that add
	 * nothing.
	 */
	private int lastProgressPercent = 0;
	private HttpParams httpParams = null;
	private HttpGet httpGet = null;
	private HttpClient httpClient = null;
	private HttpResponse httpResponse = null;
	private InputStream inputStream = null;
	private FileOutputStream fileOutputStream = null;
	private Header contentLengthHeader = null;

	/**
	 * A negative failure count is clamped to zero, so the connect timeout in run never drops below
	 * 6000 ms.
	 */
	public DownloadThread(long updateAffairId, int downloadFailNum, String saveDir, String url, long size, String name) {
		super();
		SusLog.debug("DownloadThread constructor updateAffairId=" + updateAffairId);
		affairId = updateAffairId;
		if (downloadFailNum < 0)
			downloadFailNum = 0;
		retryCount = downloadFailNum;
		dirPath = saveDir;
		downloadUrl = url;
		fileName = name;
		fileSize = size;
	}

	/**
	 * Posts the finish event. dualTime is the elapsed milliseconds and downloadSize the total byte
	 * count, both zero when the file was already complete; downloadedFileSize carries the bytes
	 * found on disk before this run.
	 */
	private void sendFinishEvent(String savedFile, int failNum, long dualTime, long downloadSize, String type, long downloadedFileSize){
		Message message = new Message();
		if (message != null) {
			message.what = EventCodes.getCode(EventCodes.SUS_DOWNLOADTHREAD_FINISH);
			message.obj = savedFile;//存储文件名
			message.getData().putLong("UpdateAffairId", affairId);
			message.getData().putInt("downloadFailNum", failNum);
			message.getData().putLong("dualtime", dualTime);
			message.getData().putLong("downloadsize", downloadSize);
			message.getData().putString("downloadType", type);
			message.getData().putLong("downloadedfileSize", downloadedFileSize);
			
			SusManager.sendMessage(message);
		}
	}

	
	private void sendProgress(String progressFile, long downloaded, long total, String type, boolean force) {
		long currenttime = System.currentTimeMillis();
		// Scaled by 100 so the percent test stays in integers. With lastProgressPercent 5 and
		// total 1000, downloaded 50 gives 5000 and is skipped, while 51 gives 5100 and passes once
		// 400 ms have passed since the last report. force bypasses both tests.
		long tempsize = downloaded * 100L;
		
		/*progress more than the last progress, and 400 milliseconds past or download finished*/
		if (!force && (tempsize <= lastProgressPercent * total || currenttime < lastProgressTime + 400L))
			return;
		
		// Floor division; the message gets the value clamped to 100, but the field keeps the
		// unclamped percent.
		int percent = (int) (tempsize / total);
		int progress = percent;
		if (progress > 100)
			progress = 100;
		
		Message message = new Message();
		if (message != null) {
			message.what = EventCodes.getCode(EventCodes.SUS_DOWNLOADTHREAD_NOTIFICATIONDOWNLOADPROGRESS);
			message.getData().putLong("UpdateAffairId", affairId);
			message.getData().putInt("progress", progress);
			message.getData().putLong("filesize", total);
			message.getData().putString("filename", progressFile);
			message.getData().putLong("downloadsize", downloaded);
			message.getData().putString("downloadType", type);
			SusManager.sendMessage(message);
		}
		
		lastProgressPercent = percent;
		lastProgressTime = currenttime;
	}

	/**
	 * Posts the failure event; obj tells the receiver whether finish or terminate had been called
	 * when the download stopped.
	 */
	private void sendExceptionEvent(boolean killed, long downloadedBytes) {
		Message message = new Message();
		if (message != null) {
			message.what = EventCodes.getCode(EventCodes.SUS_DOWNLOAD_EXCEPTION_EVENT);
			message.obj = killed;
			message.getData().putLong("UpdateAffairId", affairId);
			message.getData().putLong("DownloadByteSize", downloadedBytes);
			SusManager.sendMessage(message);
		}
	}

	/**
	 * Each resource is nulled after closing, so repeated calls from early returns and the finally
	 * block do nothing extra. Close failures are ignored, and aborting the GET also cuts its open
	 * connection.
	 */
	private void releaseResources() {
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		} catch (IOException e) {
		}
		try {
			if (fileOutputStream != null) {
				fileOutputStream.close();
				fileOutputStream = null;
			}
		} catch (IOException e) {
		}
		if (httpGet != null) {
			httpGet.abort();
			httpGet = null;
		}
		if (httpClient != null) {
			httpClient = null;
		}
		if (httpResponse != null) {
			httpResponse = null;
		}
	}

	/**
	 * Both paths are canonicalized, so ".." segments and symlinks are resolved before the prefix
	 * test. The trailing separator keeps a sibling such as dir2 from matching dir, and any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir + "/").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void terminate() {
		SusLog.debug("exit DLThread");
		finish();
	}

	/**
	 * Only sets the flag; the thread then ends by itself once the read loop sees it.
	 */
	public void finish() {
		SusLog.debug("finish DLThread");
		killFlag = true;
	}

	@Override
	public void run() {
		//初始化下载线程设置
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);//将优先级设置成后台
		int status = STATUS_FAILED;//状态默认为失败
		long downloadsize = 0;//本次下载的文件size
		long processingdownloadsize = 0;//当前处理的下载文件size
		long resumedsize = 0;//续传开始时本地已有的文件size
		String downloadType = "CONTINUEDL";//默认的是继续下载
		long currenttime = 0;
		//下载参数错误
		if (downloadUrl == null || (downloadUrl != null && downloadUrl.length() == 0)) {
			// An empty URL ends the thread silently with no event, while the other argument errors
			// below do post an exception event.
			return;
		}
		if (dirPath == null || fileName == null) {
			releaseResources();
			sendExceptionEvent(killFlag, 0);
			return;
		}
		
		//下载操作
		filePath = dirPath + "/" + fileName;//下载到APP的存储路径中
		// fileName could contain path segments, so any name that resolves outside dirPath is
		// rejected.
		if (!isInsideDir(dirPath, filePath)) {
			releaseResources();
			sendExceptionEvent(killFlag, 0);
			return;
		}
		long starttime = System.currentTimeMillis();
		httpParams = new BasicHttpParams();
		// Adds one second per earlier failure: retryCount 2 gives 8000 ms. The read timeout stays
		// fixed at 10 s.
		int connetTimeout = 6000 + retryCount * 1000;
		HttpConnectionParams.setConnectionTimeout(httpParams, connetTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		//下载参数初始化完成
		
		try {
			byte[] buffer = new byte[2048];
			/*Check for valid startup state*/
			File myfile = new File(filePath);
			if (myfile != null && myfile.exists()) {
				long localfilelen = myfile.length();//本地文件的大小
				// Same size as the known total means the file is already complete, so the finish
				// event goes out with zero time and bytes. A larger file cannot be a prefix of the
				// target, so it is deleted and the download starts over. Any other non-empty file
				// is resumed from its end and counts as a retry.
				if (localfilelen == fileSize && 0 < fileSize) {
					releaseResources();
					sendFinishEvent(filePath, retryCount, 0, 0, "CONTINUEDL", localfilelen);
					return;
				} else if (localfilelen > fileSize && 0 < fileSize) {
					myfile.delete();
					localfilelen = 0;
					retryCount = 0;
				} else if (0 < localfilelen) {// 自精炼，需要把流的读取推进到当前文件尾部
					processingdownloadsize = localfilelen;
					resumedsize = localfilelen;
					retryCount += 1;
					/*Continuous download,set it to override the default*/
					downloadType = "CONTINUEDL";
				}
			}
			/*First download,set it to override the default*/
			if (processingdownloadsize == 0)
				downloadType = "FIRSTDL";
			/*If it has been downloaded part,notify the download progress*/
			if (fileSize > 0L && fileSize >= processingdownloadsize) {
				// Forced, so the resumed starting point shows at once, regardless of throttling.
				sendProgress(filePath, processingdownloadsize, fileSize, downloadType, true);
			}
			
			int bytesRead = 0;//读取
			String contentLength = null;//内容文件长度
			// Runs once: every path through the body ends in break or return.
			while (true) {
				if (processingdownloadsize > 0 && httpGet != null) {
					/*To close Last  stream*/
					releaseResources();
				}
				if (httpGet == null)// 避免反复new
					httpGet = new HttpGet(downloadUrl);
				/*The startup again from the instructions http header range,the parameters for the seek download*/
				if (processingdownloadsize > 0 && httpGet != null) {
					// Resumes at the first missing byte: with 400 bytes on disk it sends
					// "bytes=400-", and a server honouring the range answers 206.
					httpGet.addHeader("Range", "bytes=" + processingdownloadsize + "-");
					httpClient = null;
					httpResponse = null;
				}
				if (httpClient == null) {
					//创建下载对象
					httpClient = new DefaultHttpClient(httpParams);
					httpResponse = httpClient.execute(httpGet);
				}
				if (httpResponse == null) {
					status = STATUS_FAILED;
					break;
				}
				/*Network error*/
				int state = httpResponse.getStatusLine().getStatusCode();
				if (state == HttpURLConnection.HTTP_UNAVAILABLE) {
					status = STATUS_FAILED;
					break;
				}
				// A fresh download must get 200 and a resumed one 206. A 200 on resume would
				// resend the whole file after the partial data already appended, so it is rejected
				// too.
				if ((processingdownloadsize == 0 && state != HTTP_OK) || (processingdownloadsize != 0 && state != 206)) {
					// For example: 404, 500 error
					SusLog.debug("http error " + state + " for download " + downloadUrl);
					status = STATUS_FAILED;
					break;
				}
				
				//下载返回正确响应
				contentLengthHeader = httpResponse.getFirstHeader("Content-Length");//获取内容长度
				if (contentLengthHeader != null) {
					contentLength = contentLengthHeader.getValue();
					if (contentLength != null) {
						// A non-numeric header throws NumberFormatException, which is caught below
						// and ends as a failed download. What is on disk plus the remaining length
						// must equal fileSize: 400 on disk, a header of 600 and a fileSize of 1000
						// passes.
						int length = Integer.parseInt(contentLength);
						if (processingdownloadsize + length != fileSize) {
							SusLog.error("fileSize error!!! fileSize=%d" + fileSize + "; contentLength=%d" + length);
							releaseResources();
							sendExceptionEvent(killFlag, 0);
							return;
						}
					}
				}
				inputStream = httpResponse.getEntity().getContent();
				// Counts only the bytes from this connection; this is the count the exception
				// event reports.
				downloadsize = 0;//当前以下载文件size默认为0
				currenttime = 0;
				while (true) {
					if (killFlag) {
						SusLog.debug("exit isKillThreadFlag by isKillThreadFlag, flag=" + killFlag);
						status = STATUS_FAILED;
						break;
					}
					
					bytesRead = inputStream.read(buffer);
					if (bytesRead != -1) {
						if (fileOutputStream == null) {
							// Opened lazily in append mode, so resumed bytes land after the
							// existing ones and an empty response creates no file.
							fileOutputStream = new FileOutputStream(filePath, true);
						}
						fileOutputStream.write(buffer, 0, bytesRead);
					} else {
						//下载结束
						SusLog.debug("download end!,bytesRead=" + bytesRead
								+ "; bytesSoFar=" + processingdownloadsize + "; hCLength=" + contentLength + ", for " + downloadUrl);
						// End of stream: success only when the running total, resumed bytes
						// included, equals fileSize exactly.
						if (processingdownloadsize == fileSize) {
							SusLog.debug("download completed for " + downloadUrl);
							status = HTTP_OK;
						} else if (processingdownloadsize > fileSize) {
							SusLog.error("download fail!!! bytesSoFar=" + processingdownloadsize + "; mFileSize="
									+ fileSize + ". for " + downloadUrl);
							status = STATUS_FAILED;
						} else {
							status = STATUS_FAILED;
						}
						break;
					}
					processingdownloadsize += bytesRead;
					downloadsize += bytesRead;
					// currenttime holds the byte count at the last report here, not a time.
					long deltaCurrent = processingdownloadsize - currenttime;
					//Omit the 1/128 or less progress realfileSize(can't represent the actual progress Bar) feedback
					if (deltaCurrent >= 0 && deltaCurrent << 7 > fileSize ) {
						// Reports only after more than 1/128 of the file has arrived since the
						// last report: for a 1,280,000-byte file, after more than 10,000 bytes.
						// sendProgress then applies its own percent and time throttle.
						sendProgress(filePath, processingdownloadsize, fileSize, downloadType, false);
						currenttime = processingdownloadsize;
					}
				}
				break;
			} //end while
		} catch(RuntimeException re) {
		} catch(Exception e) {
		} finally {
			// Any exception leaves status as failed and falls through to the reporting below. This
			// block closes the stream and file before the result is checked or the file is
			// deleted.
			releaseResources();
		}
		
		// dualtime covers both connection and transfer; on success processingdownloadsize equals
		// the full file size.
		if (processingdownloadsize == fileSize && HTTP_OK == status) {
			long endtime = System.currentTimeMillis();
			long dualtime = endtime - starttime;
			sendFinishEvent(filePath, retryCount, dualtime, processingdownloadsize, downloadType, resumedsize);
		} else {
			// An oversized file cannot be resumed, so it is removed; a short file is kept for the
			// next attempt.
			if (processingdownloadsize > fileSize) {
				File downloadedFile = new File(filePath);
				if (downloadedFile != null && downloadedFile.exists()) {
					downloadedFile.delete();
				}
				SusLog.error("dl fail! delete the file! file=" + filePath);
			}
			try {
				// Waits two seconds, then reports failure with only this session's byte count.
				this.sleep(2000L);
			} catch (InterruptedException e) {
			}
			sendExceptionEvent(killFlag, downloadsize);
		}
	}
}
