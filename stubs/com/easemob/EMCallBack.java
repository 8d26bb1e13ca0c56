// Stand-in for the Easemob 2.x chat SDK (no registry serves it): the callback of its calls.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
