/*
 * Shows a feedback screen. On create it opens the local database helper, binds the views and, on a
 * background thread, asks the server (request type 18) for an earlier reply. The user can then
 * submit one piece of advice as request type 20. Both worker threads report back only through
 * message codes sent to mHandler, which updates the views on the main thread. The fields differing
 * and adviceStr are written on one thread and read by the handler. The back action always opens
 * LoveLinkIsSet and finishes this screen.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/******************
 * 
 *    互动与推送信息页面(返回键返回)
 ***************/
public class SendAdaviceToInfo extends Activity implements View.OnClickListener
{
    private ImageView ivBack;
    private TextView tvTitle;
    private Button btnSubmitAdavice;
    private EditText etAdvice;
    private TextView tvShow;
    private ProgressDialog pd;
    /**
     * Trimmed text from the input field, set in onClick before submitAdvice starts; the worker
     * thread sends it and the success case displays it.
     */
    private String adviceStr;
    private TextView tvWhoQue;
    /**
     * Text of the first diffArray entry from the type 18 response; stays null when the array is
     * missing or empty, and then CONTENT leaves the screen unchanged.
     */
    private String differing;
    // 声明数据库
    
    private EAHelper mOpenHelper;
    // 获取可以操作的数据库实例
  
    private SQLiteDatabase db;
    private ProgressDialog dp;
    private String replyName;
    
    /**
     * Each code maps to one case in mHandler; worker threads send only these codes.
     */
    private static final int SENDADVICESUCCESS  = 1; //发送成功

    private static final int SENDADVICEFAIL  = 2; //发送失败

    private static final int CONTENT        = 3; //有用户回复

    
   /**
    * Created during construction on the main thread, so it is bound to the main looper and every
    * case runs where touching views is allowed.
    */
   Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 发送成功
                case SENDADVICESUCCESS:
                    // 取消调度框
                    pd.dismiss();
                    // After a successful send the hint is reset, the user's nick labels the shown
                    // text and the button is disabled, so this screen instance accepts only one
                    // submission.
                    etAdvice.setHint("请输入你的宝贵意见");
                    tvWhoQue.setText(LoveLinkUApplication.getInstance().getUserNick() + ":");
                    // 显示提交的意见
                    tvShow.setText(adviceStr);
                    // 按钮不可用
                    btnSubmitAdavice.setEnabled(false);
                    Toast.makeText(SendAdaviceToInfo.this, "发送成功", Toast.LENGTH_LONG).show();
                    break;
                // 发送失败
                case SENDADVICEFAIL:
                    // 取消调度框
                    pd.dismiss();
                    Toast.makeText(SendAdaviceToInfo.this, "发送失败", Toast.LENGTH_LONG).show();
                    break;
                case CONTENT:
                    // CONTENT is sent whenever the response has an issuccess key, even with no
                    // diffArray entry, so this guard keeps the empty case from blanking the
                    // display.
                    if (differing != null && !differing.isEmpty())
                    {
                        etAdvice.setHint("请输入你的宝贵意见");
                        tvWhoQue.setText(LoveLinkUApplication.getInstance().getUserNick() + ":");
                        tvShow.setText(differing);
                        // 设置按钮不可用
                        btnSubmitAdavice.setEnabled(false); 
                }
                    break;
            }
        }

       
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_advice_info);
        // 创建EAHelper对象
        mOpenHelper = new EAHelper(this);
        // 获取可以操作的数据库实例
        db = mOpenHelper.getWritableDatabase();
        // initView must run before initData, which uses the bound views. getDataFromServer only
        // starts a thread, and its CONTENT message is handled after onCreate returns, so pd and
        // the listeners already exist by then.
        initView();
        getDataFromServer();
        initData();
    }

    /**
     * 从服务器获取数据
     * 
     */
    private void getDataFromServer() {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    JSONObject jo = new JSONObject();
                    jo.put("uId", LoveLinkUApplication.getInstance().getuId());
                    // The JSON text is URL-encoded so quotes and braces survive as the jsonStr
                    // query parameter.
                    String str = URLEncoder.encode(jo.toString(), "UTF-8");
                    String path = URLCreater.getUrl(2) + "?type=" + 18 + "&jsonStr=" + str;
                    String result = HttpUtil.doGet(path);
                    Log.i("sdkxxx", "result" + result);
                    // A null result sends no message, so the screen keeps its layout defaults.
                    if (result != null)
                    {
                        JSONObject jo1 = new JSONObject(result);
                        if (jo1.has("issuccess"))
                        {
                            if (jo1.getString("issuccess").equals("1"))
                            {
                                jo1.has("replyArray");
                            }

                            if (jo1.has("diffArray"))
                            {
                                String diffArray = jo1.getString("diffArray");
                                JSONArray ja = new JSONArray(diffArray);
                                if (ja.length() > 0)
                                {
                                    // Only the first element of diffArray is read; later entries
                                    // are ignored.
                                    JSONObject jo2 = ja.getJSONObject(0);
                                    jo2.getString("diffId");
                                    differing = jo2.getString("differing"); 
                                    Log.i("sdkxxx", "differing" + differing);
                                }
                            }
                            // 发送消息给handler
                            mHandler.sendEmptyMessage(CONTENT);
                        }
                    }
                }
                catch (Exception e)
                {

                    // Network and parse errors are only logged; no message is sent and the user
                    // sees no error.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initView()
    {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title_content);
        btnSubmitAdavice = (Button) findViewById(R.id.btn_submit_advice);
        etAdvice = (EditText) findViewById(R.id.tv_enter_advice);
        tvShow = (TextView) findViewById(R.id.tv_ques);
        tvWhoQue = (TextView) findViewById(R.id.tv_question);
    }

    private void initData()
    {
        pd = new ProgressDialog(this);
        pd.setMessage("正在请求中，请稍等...");
        tvTitle.setText("互动与信箱推送");
        btnSubmitAdavice.setOnClickListener(this);
        ivBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_submit_advice:
                // 显示调试框
                pd.show();
                // 获取意见
                adviceStr = etAdvice.getText().toString().trim();
                Log.i("sdkxxx", "adviceStr" + adviceStr);
                // Because the text is trimmed first, whitespace-only input counts as empty and no
                // request is made.
                if (TextUtils.isEmpty(adviceStr))
                {
                    pd.dismiss();
                    Toast.makeText(this, "亲，请输入您的意见", Toast.LENGTH_LONG).show();
                    return;
                }
                submitAdvice();
                break;
        }
    }

    
    /**
     * 提交意见
     * 
     */
    private void submitAdvice()
    {

        new Thread(new Runnable()
        {

            public void run()
            {
                try
                {
                    JSONObject jo = new JSONObject();
                    // The request carries the advice under msg and the user id under uId, sent as
                    // type 20.
                    jo.put("msg", adviceStr);
                    jo.put("uId", LoveLinkUApplication.getInstance().getuId());
                    String str = URLEncoder.encode(jo.toString(), "UTF-8");
                    String path = URLCreater.getUrl(2) + "?type=" + 20
                            + "&jsonStr=" + str;
                    Log.i("sdkxxx", "path" + path);
                    String result = HttpUtil.doGet(path);
                    Log.i("advice", "result" + result);

                    JSONObject jo1 = new JSONObject(result);
                    // Only an issuccess value of exactly "1" counts as success; a missing key or
                    // any other value sends SENDADVICEFAIL.
                    if (jo1.has("issuccess"))
                    {
                        if (jo1.getString("issuccess").equals("1"))
                        {
                            mHandler.sendEmptyMessage(SENDADVICESUCCESS);
                        }
                        else
                        {
                            mHandler.sendEmptyMessage(SENDADVICEFAIL);
                        }

                    }
                    else
                    {
                        mHandler.sendEmptyMessage(SENDADVICEFAIL);
                    }
                }
                catch (Exception e)
                {
                    // Any exception, including a response that is not valid JSON, also ends in
                    // SENDADVICEFAIL, so the progress dialog is always dismissed.
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(SENDADVICEFAIL);
                }

            }
        }).start();

    }

    /**
     * 返回键返回时，跳转到LoveLinkIsSet页面
     */
    public void onBackPressed()
    {
        // Instead of popping the back stack, this explicitly starts LoveLinkIsSet and finishes, so
        // back always lands on that screen.
        Intent in = new Intent();
        in.setClass(this, LoveLinkIsSet.class);
        startActivity(in);
        this.finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both references are set to null after closing so a later check skips them.
        if (mOpenHelper != null)
        {
            mOpenHelper.close();
            mOpenHelper = null;
        }
        if (db != null)
        {
            db.close();
            db = null;
        }
    }

}
