/*
 * Shows a file sent in a chat message. It reads the message body from the intent and downloads the
 * remote file to the body's local path while updating a progress bar. On success it opens the file
 * with the system and finishes; on failure it deletes the local file, shows a toast and finishes.
 * Every callback switches to the UI thread before touching views or finishing.
 */
package com.dev.intelligentfurnituremanager.huanxin;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowNormalFileActivity extends BaseActivity {
	
	private ProgressBar progressBar;
	private File file;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// The "msgbody" extra must be present; a null body throws on the next line.
		FileMessageBody messageBody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");
		file = new File(messageBody.getLocalUrl());
		Map<String, String> maps = new HashMap<String, String>();
		// The share-secret header is sent only when the message carries a non-empty secret.
		if(!TextUtils.isEmpty(messageBody.getSecret())){
			maps.put("share-secret", messageBody.getSecret());
		}
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				// SDK callbacks need not arrive on the UI thread, so view and activity work is
				// posted there.
				ShowNormalFileActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						finish();
					}
				});
			}
			@Override
			public void onProgress(final int progress, final String status) {
				ShowNormalFileActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}
			
			@Override
			public void onError(int error, final String msg) {
				ShowNormalFileActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Removes whatever was written before the failure, so the local path does
						// not hold a partial file.
						if(file != null && file.exists() && file.isFile()){
							file.delete();
						}
						String st1 = getResources().getString(R.string.Failed_to_download_file);
						// The SDK's error text is appended straight after the localized prefix.
						Toast.makeText(ShowNormalFileActivity.this, st1+msg, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		});
	}
	
}
