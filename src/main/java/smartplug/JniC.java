/*
 * Loads a native library when the class initializes and exposes four native methods that turn
 * strings and byte arrays into packed arrays or text.
 */
package smartplug;

public class JniC {
	static {
		  // Runs once at class initialization, so the library is loaded before any of these native
		  // methods can be called.
		  System.loadLibrary("CommunSmartPlug-jni");
		}
		  // 声明这是一个native方法
		  public native int[] PackageConfigData(String SSID,String password,int type);
		  public native byte[] PackageHeartData(String DeviceName);
		  public native byte[] PackageSendData(String AppMsg,int iLen);
		  public native String AnalyzeRecvData(byte bData[],int iLen);
}
