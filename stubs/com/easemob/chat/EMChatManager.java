// Stand-in for the Easemob 2.x chat SDK (no registry serves it): its chat manager.
// Sign-in is a plain stand-in (it records the user and succeeds); downloadFile really fetches the
// file over HTTP.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class EMChatManager {

	private static EMChatManager instance = new EMChatManager();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** 登录：记下用户并回调成功 */
	public void login(String user, String pwd, EMCallBack callback) {
		// pwd is ignored and onSuccess is always called at once on the calling thread, unlike the
		// Easemob SDK, which checks the credentials with its server and can call onError.
		currentUser = user;
		callback.onSuccess();
	}

	/** 退出：清除用户并回调成功 */
	public void logout(EMCallBack callback) {
		currentUser = null;
		callback.onSuccess();
	}

	/** 从本地加载会话：没有会话可加载 */
	public void loadAllConversations() {
	}

	/** 界面回到前台：没有要恢复的连接 */
	public void activityResumed() {
	}

	/**
	 * 在后台线程下载文件到localPath，headers逐个加到请求上；
	 * 下载中回调onProgress(百分比, null)，写完回调onSuccess，失败回调onError
	 */
	public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
					if (headers != null) {
						for (Map.Entry<String, String> e : headers.entrySet()) {
							conn.setRequestProperty(e.getKey(), e.getValue());
						}
					}
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						callback.onError(code, conn.getResponseMessage());
						return;
					}
					long total = conn.getContentLength();
					File file = new File(localPath);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					int last = -1;
					try {
						byte[] buf = new byte[8192];
						long done = 0;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							if (total > 0 && (int) (done * 100 / total) != last) {
								last = (int) (done * 100 / total);
								callback.onProgress(last, null);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					if (last != 100) {
						callback.onProgress(100, null);
					}
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(-1, e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
}
