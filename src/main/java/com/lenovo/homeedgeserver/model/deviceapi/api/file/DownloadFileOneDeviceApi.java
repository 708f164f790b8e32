/*
 * Downloads one device file to local storage and records progress in the transfer database.
 * download() runs synchronously: it sends a GET with the session cookie and, for resumes, a Range
 * header. It streams the body into a temporary file at the saved offset, then checks the length
 * and renames the file to a free name. All results are written to the shared DownloadElement
 * (state, exception, offset, length, speed), which callers read after download() returns.
 * stopDownload() may be called from another thread; the copy loop checks its flag and leaves the
 * download paused with its temporary file kept.
 */
package com.lenovo.homeedgeserver.model.deviceapi.api.file;

import android.annotation.SuppressLint;
import android.util.Log;

import com.bosphere.filelogger.FL;
import com.lenovo.homeedgeserver.constant.OneDeviceApi;
import com.lenovo.homeedgeserver.db.bean.SafeBoxTrans;
import com.lenovo.homeedgeserver.db.bean.TransferHistory;
import com.lenovo.homeedgeserver.db.dao.SafeBoxTransferDao;
import com.lenovo.homeedgeserver.db.dao.TransferHistoryDao;
import com.lenovo.homeedgeserver.model.LoginManage;
import com.lenovo.homeedgeserver.model.LoginSession;
import com.lenovo.homeedgeserver.model.deviceapi.api.BaseOneDeviceApi;
import com.lenovo.homeedgeserver.model.transfer.DownloadElement;
import com.lenovo.homeedgeserver.model.transfer.OnTransferFileListener;
import com.lenovo.homeedgeserver.model.transfer.TransferException;
import com.lenovo.homeedgeserver.model.transfer.TransferState;
import com.lenovo.homeedgeserver.utils.EmptyUtils;
import com.lenovo.homeedgeserver.utils.LogLevel;
import com.lenovo.homeedgeserver.utils.LogUtils;
import com.lenovo.homeedgeserver.utils.SDCardUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class DownloadFileOneDeviceApi extends BaseOneDeviceApi {
	private static final String TAG = DownloadFileOneDeviceApi.class.getSimpleName();
	private static final int HTTP_BUFFER_SIZE = 16 * 1024;//16K
	private OnTransferFileListener<DownloadElement> listener;
	
	/**
	 * Volatile so a stopDownload() call from another thread is seen by the copy loop in saveData
	 * without locking.
	 */
	private volatile boolean isInterrupt = false;
	
	/**
	 * Counts one-second speed ticks between database saves. As an instance field it carries over
	 * if download() is called again on this object.
	 */
	private  int sqlTimes = 0;
    
    private DownloadElement downloadElement;
	
	private LoginSession loginSession;
	
	public DownloadFileOneDeviceApi(LoginSession loginSession,DownloadElement tmpElement) {
		super(loginSession);
	   this.loginSession = loginSession;
	   downloadElement = tmpElement;
	}
	
	/**
	 * Blocks until the transfer ends, fails or is paused. onComplete fires whatever the outcome,
	 * so listeners must check the element's state. The return value is true only for COMPLETE, not
	 * for PAUSE or FAILED.
	 */
	public boolean download() {
		if (listener != null) {
			listener.onStart(url,downloadElement);
		}	
		doHttpDownload();
		if (listener != null) {
			LogUtils.log(LogLevel.DEBUG, TAG, "download over");
			listener.onComplete(url,downloadElement);
		}
		
		if (downloadElement.getState() == TransferState.COMPLETE) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true when the received length is wrong. For a source path containing "safebox\\",
	 * any shortfall of up to 4096 bytes is accepted: size 10000 and length 6000 differ by 4000, so
	 * the download passes. A length larger than the size also passes, because the difference is
	 * negative. For other files, a size of 0 or less skips the check.
	 */
	private boolean isCheckSize(long fileLen) {//检查文件传输是否完整
		//如果文件路径包含保险箱文件，则下载完成，文件长度比range（4K）之大即可
		if (downloadElement.getSrcPath().contains("safebox\\")) {
			if ((downloadElement.getSize()-fileLen)<=4096) return false;
		}
		if (downloadElement.getSize() > 0 && fileLen != downloadElement.getSize()) {
			return true;
		}
		return false;
	}
	
	private void doHttpDownload() {
		url = OneDeviceApi.genDownloadUrl(loginSession, downloadElement.getFile());
		HttpGet httpGet = null;
		HttpClient httpClient = null;
		downloadElement.setState(TransferState.START);
		// Clearing the flag here means a stopDownload() issued before this point has no effect on
		// the new run.
		isInterrupt = false;
	
		String session = loginSession.getSession();
		try {
			httpGet = new HttpGet(url);
			LogUtils.log(LogLevel.ERROR, TAG, "Download file: " + url);

			// A negative offset is reset to 0, so the file is fetched from the start and written
			// from byte 0.
			if (downloadElement.getOffset() < 0) {
				LogUtils.log(LogLevel.WARN, TAG, "error position, position must greater than or equal zero");
				downloadElement.setOffset(0);
			}
			
			httpGet.setHeader("Cookie", "session=" + session);
			// A Range request is sent only when resuming. With offset 0, no Range header is added.
			if (downloadElement.getOffset() > 0) {//#断点下载
				httpGet.setHeader("Range", "bytes=" + downloadElement.getOffset() + "-");
			}
			
			//建立TCP连接时，等待10s超时返回
			httpClient = new DefaultHttpClient();
			// A read that waits 30 s for data ends as SOCKET_TIMEOUT, so a stalled transfer can't hang.
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			int response_code = httpResponse.getStatusLine().getStatusCode();
			// Both 200 and 206 are accepted. Any other status fails the element, and 404 is told
			// apart as SERVER_FILE_NOT_FOUND.
			if (response_code == HttpStatus.SC_OK
					|| response_code == HttpStatus.SC_PARTIAL_CONTENT) {
			} else {
				LogUtils.log(LogLevel.ERROR, TAG, "ERROR: status code=" + response_code);
				downloadElement.setState(TransferState.FAILED);
				if (response_code == HttpStatus.SC_NOT_FOUND) {
					downloadElement.setException(TransferException.SERVER_FILE_NOT_FOUND);
				} else {
					downloadElement.setException(TransferException.FAILED_REQUEST_SERVER);
				}
				return;
			}

			long maxDownloadLen = httpEntity.getContentLength();
			// A negative content length means the server sent no usable length. The download is
			// refused so the space check and length check below have a known size.
			if (maxDownloadLen < 0) {
				LogUtils.log(LogLevel.ERROR, TAG, "ERROR: content length="
						+ maxDownloadLen);
				downloadElement.setState(TransferState.FAILED);
				downloadElement.setException(TransferException.FAILED_REQUEST_SERVER);
				return;
			}
			
			if (downloadElement.isCheck()) {
				// When resuming, the content length is only the remaining part, so only those
				// bytes are checked against free space at the target path.
				if (maxDownloadLen > SDCardUtils
						.getDeviceAvailableSize(downloadElement.getToPath())) {
					LogUtils.log(LogLevel.ERROR, TAG, "SD Available Size Insufficient");
					downloadElement.setState(TransferState.FAILED);
					downloadElement.setException(TransferException.LOCAL_SPACE_INSUFFICIENT);
					return;
				}
			}

			// saveData both writes the file and sets the final state; doHttpDownload just maps
			// connection-time failures.
			saveData(httpEntity.getContent(), httpClient);
					
		} catch (HttpHostConnectException e) {
			downloadElement.setState(TransferState.FAILED);
			downloadElement.setException(TransferException.FAILED_REQUEST_SERVER);
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			downloadElement.setState(TransferState.FAILED);
			downloadElement.setException(TransferException.ENCODING_EXCEPTION);
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			downloadElement.setState(TransferState.FAILED);
			downloadElement.setException(TransferException.SOCKET_TIMEOUT);
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			downloadElement.setState(TransferState.FAILED);
			downloadElement.setException(TransferException.SOCKET_TIMEOUT);
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			downloadElement.setState(TransferState.FAILED);
			downloadElement.setException(TransferException.ENCODING_EXCEPTION);
			e.printStackTrace();
		} catch (IOException e) {
			downloadElement.setState(TransferState.FAILED);
			downloadElement.setException(TransferException.IO_EXCEPTION);
			e.printStackTrace();
		} catch (Exception e) {
			downloadElement.setState(TransferState.FAILED);
			downloadElement.setException(TransferException.UNKNOWN_EXCEPTION);
			e.printStackTrace();
		} finally {
			// Closes the client's connections on every path. On success, saveData has already
			// called shutdown once.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	private void doDownload() {
		url = OneDeviceApi.genDownloadUrl(loginSession, downloadElement.getFile());
		Log.e(TAG, "doDownload: url is "+url);
		downloadElement.setState(TransferState.START);
		isInterrupt = false;

		String session = loginSession.getSession();
		if (downloadElement.getOffset() < 0) {
			LogUtils.log(LogLevel.WARN, TAG,"error position, position must greater than or equal zero");
			downloadElement.setOffset(0);
		}

		OkHttpClient client = new OkHttpClient();

		Request request = new Request.Builder()
				.get().url(url)
				.header("Cookie", "session=" + session)
				.header("RANGE", "bytes=" + downloadElement.getOffset() + "-")
				.build();

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				String errStr = e.toString();
				Log.e(TAG, "Request failed: " + errStr);
				downloadElement.setState(TransferState.FAILED);
				downloadElement.setException(TransferException.FAILED_REQUEST_SERVER);
			}

			@Override
			public void onResponse(Call call, Response response) {
				if (response != null) {
					InputStream is = response.body().byteStream();
					saveData(is, null);
				}
			}
		});

	}


	/**
	 * Decides the final state once the copy loop ends. An interrupt gives PAUSE, a length mismatch
	 * gives FAILED, and otherwise the temporary file is renamed under a free name and the state
	 * becomes COMPLETE.
	 */
	@SuppressLint("DefaultLocale")
	private void completeDownload(String fileName, long fileLen) {
		Log.d(TAG, "completeDownload: downloadlen is "+fileLen);
		// On pause, the temporary file keeps its name so a later run can seek to the saved offset
		// and continue.
		if (isInterrupt) {//暂停传送文件，不改变temp文件名
			downloadElement.setState(TransferState.PAUSE);
			LogUtils.log(LogLevel.DEBUG, TAG, "Download interrupt");
		} else if (isCheckSize(fileLen)) {//文件显示长度与传送长度不一致
			LogUtils.log(LogLevel.ERROR, TAG, String.format(
					"Download file length[%d] is notdownloadLen - equals file real length[%d]",
					fileLen,downloadElement.getSize()));
			
			downloadElement.setState(TransferState.FAILED);
			downloadElement.setException(TransferException.UNKNOWN_EXCEPTION);
		} else {//rename to 源文件名	
			 File toFile = new File( downloadElement.getToPath() + File.separator +
					 downloadElement.getSrcName());
			String tmpName =  downloadElement.getSrcName();
			
			int index = 1;
			// Suffixes are added to the current candidate name, before its first dot. If "a.txt"
			// exists the next try is "a_1.txt", then "a_1_2.txt". "x.tar.gz" becomes "x_1.tar.gz",
			// and a name with no dot gets the suffix at the end.
			while (toFile.exists()) {
				String name = toFile.getName();
				int pos = name.indexOf(".");
				if (pos >= 0) {
					String nameFormat = name.substring(0, pos);
					String suffix = name.substring(pos);
					tmpName = nameFormat + "_" + index + suffix;
				} else {
					tmpName = name + "_" + index;
				}
				toFile = new File( downloadElement.getToPath() + File.separator +tmpName);
				index++;
			}
			// The chosen name is stored on the element before the rename, so callers see the final
			// local name.
			downloadElement.setToName(tmpName);
			File tmpfile = new File(fileName);
			tmpfile.renameTo(toFile);
			downloadElement.setState(TransferState.COMPLETE);	
			updateDB(true);
		}
	}
	
	/**
	 * Copies the stream into the temporary file, starting at the element's offset. downloadLen
	 * begins at that offset, so the length, progress and final check all use absolute file
	 * positions, not bytes received in this run.
	 */
	private void saveData(InputStream httpEntity, HttpClient httpClient) {
		byte buffer[] = new byte[HTTP_BUFFER_SIZE];
		long downloadLen = downloadElement.getOffset();
		long rc = 0;
		RandomAccessFile output = null;// //用以存储下载到本地的文件
		int count = 0;
	
		try {
			File temp = new File(downloadElement.getToPath());

			if (!temp.exists()) {
				temp.mkdirs();
			}

			String tmpPath = downloadElement.getToPath() + File.separator + downloadElement.getTmpName();
			Log.d(TAG, "saveData: tmp path is "+tmpPath);

			output = new RandomAccessFile(tmpPath, "rw");// 一个适用于读取和写入随机访问文件的实例
			output.seek(downloadElement.getOffset());

			byte[] temp_buff = buffer;
			int temp_len = 0;
			long temp_end = System.currentTimeMillis();
			
			double temp_time = 0;
			// The interrupt flag is checked only between reads, so a stop takes effect after the
			// current read returns, which can take up to the 30 s read timeout.
			while (!isInterrupt) {
				temp_len = httpEntity.read(temp_buff, 0, temp_buff.length);
				if (temp_len < 0) {
					break;
				}
				output.write(temp_buff, 0, temp_len);

				rc += temp_len;// 统计本秒内写入文件的长度
				downloadLen += temp_len;
				downloadElement.setLength(downloadLen);

				count++;

				// Progress is reported every 32 reads, so at most 32 × 16 KiB = 512 KiB between
				// callbacks.
				if (listener != null && count == 32) {
					listener.onTransmission(url,downloadElement);
					count = 0;
				}
				
					
				temp_time = (System.currentTimeMillis()-temp_end)/1000D;
				if (temp_time>=1) {//每满一秒更新一次速度
					// Speed is bytes written per second in the last window. For example, 3,000,000
					// bytes over 1.5 s gives 2,000,000.
					long temp_l = (long)(rc/temp_time);
					downloadElement.setSpeed(temp_l);
					
					rc = 0;
					temp_end = System.currentTimeMillis();
                    // sqlTimes goes 0→1→2→3→4 over four ticks, and the fifth tick resets it and
                    // saves, so progress is saved about every five seconds.
                    if (sqlTimes >= 4) {//每5秒更新一次数据库
                        sqlTimes = 0;
                        updateDB(false);
                    } else {
                        sqlTimes++;
                    }
				}
			
			}// end while

			// The offset moves up only after the loop ends normally, including on pause. After an
			// I/O exception it stays at this run's start, and a general exception resets it to 0.
			downloadElement.setOffset(downloadElement.getLength());

			completeDownload(tmpPath, downloadLen);//传送完全是，转向源文件名

			if (httpClient != null){
				httpClient.getConnectionManager().shutdown();
				LogUtils.log(LogLevel.DEBUG, TAG, "Shut down http connection");
			}
				
		} catch (FileNotFoundException e) {
			downloadElement.setState(TransferState.FAILED);
			downloadElement.setException(TransferException.FILE_NOT_FOUND);
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			downloadElement.setState(TransferState.FAILED);
			downloadElement.setException(TransferException.SOCKET_TIMEOUT);
			e.printStackTrace();
		} catch (SocketException e) {
			downloadElement.setState(TransferState.FAILED);
			downloadElement.setException(TransferException.SOCKET_TIMEOUT);
			e.printStackTrace();
		} catch (IOException e) {
			downloadElement.setState(TransferState.FAILED);
			downloadElement.setException(TransferException.IO_EXCEPTION);
			e.printStackTrace();
		} catch (Exception e) {
			FL.e(TAG, downloadElement.getSrcPath() + "  Download failed,  error is " + e);
			
			// After an unexpected error the offset goes back to 0, so the next attempt fetches the
			// whole file again.
			downloadElement.setOffset(0);
			downloadElement.setState(TransferState.FAILED);
			downloadElement.setException(TransferException.UNKNOWN_EXCEPTION);
			e.printStackTrace();
		} finally {
			try {
				// Both streams are closed even on failure. If closing the input throws, the output
				// is not closed.
				if (httpEntity != null)
					httpEntity.close();
				if (output != null)
					output.close();

			} catch (IOException e) {
				LogUtils.log(LogLevel.ERROR, TAG, "Input/Output Stream closed error");
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Saves the transfer's progress in the database. It uses the global login session rather than
     * the field; with no user or device info it does nothing. Rows are matched by user id, device
     * serial, source path and target path. The first match is updated, and a new row is inserted
     * when none exists.
     */
    private void updateDB(boolean isComplete) {
        LoginSession so = LoginManage.getInstance().getLoginSession();
        if (so == null || so.getUserInfo() == null || so.getDeviceInfo() == null) {
            return;
        }
        long uid = so.getUserInfo().getUid();
        String deviceId = so.getDeviceInfo().getSn();//设备编号

        // Safe-box sources are chosen by a path starting with "safebox\\". isCheckSize tests for
        // that text anywhere in the path.
        if (downloadElement.getSrcPath().startsWith("safebox\\")) {
            List<SafeBoxTrans> trans = SafeBoxTransferDao.query(uid, deviceId,
                    downloadElement.getSrcPath(),
                    downloadElement.getToPath(), false);
            if (EmptyUtils.isEmpty(trans)) {
                SafeBoxTransferDao.insert(new SafeBoxTrans(
                        null,
                        uid,
                        deviceId,
                        SafeBoxTransferDao.getTransferType(true),
                        downloadElement.getSrcName(),
                        downloadElement.getSrcPath(),
                        downloadElement.getToPath(),
                        downloadElement.getSize(),
                        downloadElement.getLength(),
                        0L,
                        System.currentTimeMillis(),
                        isComplete
                ));
            } else {
                SafeBoxTrans th = trans.get(0);
                th.setLength(downloadElement.getLength());
                th.setTime(System.currentTimeMillis());
                th.setIsComplete(isComplete);
                SafeBoxTransferDao.update(th);
            }
        } else {
            List<TransferHistory> ths = TransferHistoryDao.query(uid, deviceId,
                    downloadElement.getSrcPath(),
                    downloadElement.getToPath(), false);
            if (EmptyUtils.isEmpty(ths)) {
                TransferHistoryDao.insert(new TransferHistory(
                        null,
                        uid,
                        deviceId,
                        TransferHistoryDao.getTransferType(true),
                        downloadElement.getSrcName(),
                        downloadElement.getSrcPath(),
                        downloadElement.getToPath(),
                        downloadElement.getSize(),
                        downloadElement.getLength(),
                        0L,
                        System.currentTimeMillis(),
                        isComplete,
                        false
                ));
            } else {
                TransferHistory th = ths.get(0);
                th.setLength(downloadElement.getLength());
                th.setTime(System.currentTimeMillis());
                th.setIsComplete(isComplete);
                // Only the general history row gets status 2 on completion; safe-box rows just
                // record isComplete.
                if (isComplete) {
                	th.setStatus(2);
                }
                TransferHistoryDao.update(th);
            }
        }
    }
	
	public void setOnDownloadFileListener(
			OnTransferFileListener<DownloadElement> listener) {
		this.listener = listener;
	}
	   
	/**
	 * Only raises the flag. The running download() thread then notices it, marks the element PAUSE
	 * and returns.
	 */
	public void stopDownload() {
		isInterrupt = true;
		LogUtils.log(LogLevel.DEBUG, TAG, "Upload Stopped");
	}

}
