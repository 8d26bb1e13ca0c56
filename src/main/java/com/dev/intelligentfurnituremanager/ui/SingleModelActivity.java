/*
 * Lets the user pick an on/off state and a time of day for one device, then sends them to the
 * server as request type 12. onCreate reads the clock first, because the start hour and minute
 * become the wheels' initial items and the base for comparisons. When either wheel stops
 * scrolling, the shared listener reads both wheels and compares the chosen time with the start
 * time. handleHourTime and handleMinTime then build the target timestamp. Submitting is refused
 * until that has happened at least once, and the worker thread reports the outcome to mHandler,
 * which shows a toast on the main thread.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.wheelview.AbstractWheelTextAdapter;
import com.dev.intelligentfurnituremanager.wheelview.OnWheelChangedListener;
import com.dev.intelligentfurnituremanager.wheelview.OnWheelScrollListener;
import com.dev.intelligentfurnituremanager.wheelview.WheelView;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

/*******************
 * 
 * 
 *      单设备模式页面(返回键返回)
 ***************/
public class SingleModelActivity extends Activity implements View.OnClickListener
{

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvSingleTime;
    private ImageView ivSingOpen;
    /**
     * initData shows iv_open with state ":open" and sets this to match.
     */
    private boolean isOpen = false;
    private TextView tvModelName;
    private String deviceName;
    // 小时的滑轮
    private WheelView wvHour;
    // 分钟的滑轮
    private WheelView wvMin;
    private Button btnSingleSubmit;
    /**
     * Set to true on the first scroll end and never reset; it keeps submitDataToServer from
     * running while timeStr is still null.
     */
    private boolean isSubmit = false;
    /**
     * Clock time formatted as yyyyMMddHHmmss; setStartTime slices it by fixed character offsets
     * into the fields below.
     */
    private String timeFormat;
    private int[] timeInt;
    /**
     * Start date and time captured once in setStartTime. hour and min double as wheel positions,
     * and second is reused as the seconds of every target time.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;
    private int second;
    private String id;
    // 提交到服务器的开关状态
    private String state;
    // 上一个页面传来的状态
    private String status;
    /**
     * Target time as "yyyy-MM-dd HH:mm:ss", rebuilt on every scroll end.
     */
    private String timeStr;
    private CalendarTextAdapter mHourAdapter;
    private CalendarTextAdapter mMinAdapter;
    /**
     * Two-digit labels whose index equals their numeric value ("00" at 0 through "23" at 23), so
     * setCurrentItem(hour) lands on the current hour.
     */
    private ArrayList<String> arry_hours = new ArrayList<String>();// 小时
    private ArrayList<String> arry_mins = new ArrayList<String>();// 分钟
    private String selectHour;
    // 字体最大的值
    private int maxTextSize = 30;
    // 字体最小的值
    private int minTextSize = 16;
    private String selectMin;
    /**
     * Numeric values of the selected labels, parsed on scroll end; handleMinTime may add one to
     * curHour.
     */
    private int curHour;
    private int curMin;
    // 当前的设备的参数
    private String devId;
    private String kId;
    /**
     * Sign (-1, 0 or 1) of the chosen hour or minute minus the start value; it picks the case in
     * handleHourTime and handleMinTime.
     */
    private int lableHour;
    private int lableMin;
    
    private static final int SUCCESS = 1;
    
    private static final int FAIL = 2;

    /**
     * Created on the main thread, so the toasts it shows are posted from the worker thread safely.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SUCCESS:
                    Toast.makeText(SingleModelActivity.this, "模式设置成功", Toast.LENGTH_LONG).show();
                    break;
                case FAIL:
                    Toast.makeText(SingleModelActivity.this, "模式设置失败", Toast.LENGTH_LONG).show();
                    break;

            }
        }      
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_single_model);
        // Must run before initData, which reads hour and min for the label and the wheels'
        // starting items.
        setStartTime();
        initView();
        initData();
    }

    private void initView()
    {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title_content);
        tvSingleTime = (TextView) findViewById(R.id.tv_single_set_time);
        ivSingOpen = (ImageView) findViewById(R.id.iv_single_open);
        tvModelName = (TextView) findViewById(R.id.tv_single_name);
        wvHour = (WheelView) findViewById(R.id.wv_timeone);
        wvMin = (WheelView) findViewById(R.id.wv_timetwo);
        btnSingleSubmit = (Button) findViewById(R.id.btn_single_submit);
    }

    /**
     * 从上一个页面获取需要使用的数据
     */
    private void initData()
    {
        deviceName = getIntent().getStringExtra("deviceName");
        status = getIntent().getStringExtra("status");
        Log.i("status", "status" + status);
        devId = getIntent().getStringExtra("devId");
        kId = getIntent().getStringExtra("kId");
        id = getIntent().getStringExtra("id");
        // isOpen is still false here, so only the else branch runs on create, and it becomes true.
        if (isOpen)
        {
            ivSingOpen.setImageResource(R.drawable.iv_close);
            state = ":colse";
        }
        else
        {
            ivSingOpen.setImageResource(R.drawable.iv_open);
            state = ":open";
            isOpen = true;
        }

        ivBack.setOnClickListener(this);
        ivSingOpen.setOnClickListener(this);
        btnSingleSubmit.setOnClickListener(this);

        tvTitle.setText("单设备模式");
        tvModelName.setText(deviceName);
        // Shows the start time; for example, hour 7 and min 5 display as "07:05".
        tvSingleTime.setText(addZero(hour) + ":" + addZero(min));
        // 设置小时的数据
        initHours(24);
        mHourAdapter = new CalendarTextAdapter(this, arry_hours, hour, maxTextSize, minTextSize);
        wvHour.setViewAdapter(mHourAdapter);
        wvHour.setCurrentItem(hour);
        // Cyclic wheels wrap, so scrolling past "23" shows "00" again.
        wvHour.setCyclic(true);
        // 设置分钟的数据
        initMins(60);
        mMinAdapter = new CalendarTextAdapter(this, arry_mins, min, maxTextSize, minTextSize);
        wvMin.setViewAdapter(mMinAdapter);
        wvMin.setCurrentItem(min);
        wvMin.setCyclic(true);
        // 设置可见的个数
        wvHour.setVisibleItems(5);
        wvMin.setVisibleItems(5);
        // 设置小时的改变监听
        wvHour.addChangingListener(new OnWheelChangedListener()
        {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                // While turning, only the selected label's font is updated; the time and timeStr
                // change only when scrolling stops.
                selectHour = (String) mHourAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(selectHour, mHourAdapter);
            }
        });
        // 小时滑轮的滚动监听
        wvHour.addScrollingListener(scrollListener);
        // 设置分钟滑轮的监听
        wvMin.addChangingListener(new OnWheelChangedListener()
        {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                selectMin = (String) mMinAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(selectMin, mMinAdapter);
            }
        });
        wvMin.addScrollingListener(scrollListener);
    }

    /**
     * One listener serves both wheels, so it always reads both current items, whichever wheel
     * moved.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener()
    {
        public void onScrollingStarted(WheelView wheel)
        {

        }

        // 滑动停止之后
        public void onScrollingFinished(WheelView wheel)
        {
            selectMin = (String) mMinAdapter.getItemText(wvMin.getCurrentItem());
            Log.i("sdkxxx", "selectMin" + selectMin);
            selectHour = (String) mHourAdapter.getItemText(wvHour.getCurrentItem());
            setTextviewSize(selectMin, mMinAdapter);
            setTextviewSize(selectHour, mHourAdapter);
            isSubmit = true;
            // Integer.valueOf accepts the leading zero, so "07" parses to 7.
            curHour = Integer.valueOf(selectHour);
            // 分
            curMin = Integer.valueOf(selectMin);
            tvSingleTime.setText(addZero(curHour) + ":" + addZero(curMin));
            // Example: starting at 14:05 and picking 09:30 gives hourLable -5, so lableHour is -1
            // and handleHourTime schedules 09:30 on the next day.
            int hourLable = curHour - hour;
            int minLable = curMin - min;
            if (hourLable > 0)
            {
                lableHour = 1;
            }
            else if (hourLable == 0)
            {
                lableHour = 0;
            }
            else if (hourLable < 0)
            {
                lableHour = -1;
            }

            if (minLable > 0)
            {
                lableMin = 1;
            }
            else if (hourLable == 0)
            {
                lableMin = 0;
            }
            else if (hourLable < 0)
            {
                lableMin = -1;
            }
            // Builds timeStr from the labels just set; the hour comparison decides first and the
            // minute only matters when the hours are equal.
            handleHourTime();
        }
    };

    /**
     * 设置选中的tv的字体大小
     * 
     * @param currentItemText
     * @param adapter
     */
    public void setTextviewSize(String currentItemText, CalendarTextAdapter adapter)
    {
        // Walks the label views the adapter currently holds and matches them by text; this works
        // because every label within a wheel is unique.
        ArrayList<View> arrayList = adapter.getTextViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++)
        {
            TextView textView = (TextView) arrayList.get(i);
            currentText = textView.getText().toString();
            if (currentItemText.equals(currentText))
            {
                textView.setTextSize(maxTextSize);
            }
            else
            {
                textView.setTextSize(minTextSize);
            }
        }
    }

    private void setStartTime()
    {
        // The current date and time are taken only here, once per screen creation, and are not
        // refreshed before submitting.
        Date date = new Date();
        // 设置时间的格式
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        timeFormat = df.format(date);
        timeInt = new int[6];
        year = Integer.valueOf(timeFormat.substring(0, 4));
        // month comes out as 1 to 12; callers that build a GregorianCalendar subtract one because
        // that class counts months from 0.
        month = Integer.valueOf(timeFormat.substring(4, 6));
        day = Integer.valueOf(timeFormat.substring(6, 8));
        hour = Integer.valueOf(timeFormat.substring(8, 10));
        min = Integer.valueOf(timeFormat.substring(10, 12));
        second = Integer.valueOf(timeFormat.substring(12, 14));
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_back:
                onBackPressed();
                break;
            // Tapping the icon flips isOpen, the drawable and the status string together.
            case R.id.iv_single_open:
                if (isOpen)
                {
                    ivSingOpen.setImageResource(R.drawable.iv_close);
                    state = ":close";
                    isOpen = false;
                }
                else
                {
                    ivSingOpen.setImageResource(R.drawable.iv_open);
                    state = ":open";
                    isOpen = true;
                }
                break;
            // 提交数据
            case R.id.btn_single_submit:
                if (isSubmit)
                {
                    submitDataToServer();
                }
                else
                {
                    Toast.makeText(this, "请设置完模式再提交", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * 添加返回键功能
     */
    public void onBackPressed()
    {
        Intent in = new Intent();
        in.setClass(this, LoveIsLifeActivity.class);
        startActivity(in);
        this.finish();
    }

    /**
     * 提交数据到服务器端
     */
    private void submitDataToServer()
    {
        // Sends the intent extra id under key devId, timeStr as openDate and state as status,
        // JSON-encoded and then URL-encoded into the jsonStr parameter of a type 12 request.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    JSONObject jo = new JSONObject();
                    jo.put("devId", id);
                    Log.i("devId", id);
                    jo.put("openDate", timeStr);
                    Log.i("openDate", timeStr);
                    jo.put("status", state);
                    Log.i("status", state);
                    String encodedJson = URLEncoder.encode(jo.toString(), "UTF-8");
                    String path =
                            URLCreater.getUrl(2) + "?type=" + 12 + "&jsonStr="+encodedJson;
                    Log.i("sdkxxx", "path" + path);
                    String result = HttpUtil.doGet(path);
                    Log.i("singleModel", "result" + result);
                    // A response without an issuccess key sends no message, so the user sees
                    // nothing; only a null result reaches the server-error toast below.
                    if (result != null)
                    {
                        JSONObject resultJson = new JSONObject(result);
                        if (resultJson.has("issuccess"))
                        {
                            if (resultJson.getString("issuccess").equals("1"))
                            {
                                // 发送给handler
                                mHandler.sendEmptyMessage(SUCCESS);
                            }
                            else 
                            {
                                mHandler.sendEmptyMessage(FAIL);
                            }
                        }                      
                    }
                    else
                    {
                        // Toast只能在主线程中显示
                        SingleModelActivity.this.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                Toast.makeText(SingleModelActivity.this, "服务器端错误 ，请反馈技术部门", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    // Exceptions such as unparseable JSON are only logged, and no toast appears.
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    /**
     * 处理时间方面的数据（小时）
     */
    private void handleHourTime()  
    {
      switch (lableHour)
      {
        // An hour earlier than the start hour is treated as the next day after the start date.
        case -1:
           // GregorianCalendar is lenient by default, so day + 1 past the month's end rolls into
           // the next month, or the next year after the last day of December.
           Date tomorrow = new GregorianCalendar(year, month - 1, day + 1).getTime();
           timeStr = new SimpleDateFormat("yyyy-MM-dd ").format(tomorrow) + addZero(curHour) + ":" + addZero(curMin) + ":" + addZero(second); 
           Log.i("sdkxxx", "timeStr"+timeStr);
            break;
        // 相等的时候处理分钟
        case 0:
            handleMinTime();
            break;

        case 1:
            // A later hour stays on the start date; the string is built by hand with addZero
            // padding month, day and time parts to two digits.
            timeStr = year + "-" + addZero(month) + "-" + addZero(day) + " " + addZero(curHour) + ":" + addZero(curMin) + ":" + addZero(second); 
            Log.i("sdkxxx", "timeStr"+timeStr);
            break;
      }
    }
    
    private void handleMinTime()
    {
        switch (lableMin)
        {
            // A minute not later than the start minute moves the target one hour ahead. Starting
            // at 14:05 and picking 14:00 gives 15:00, and 23:00 gives the next day's 00:00. curHour
            // is re-read from the wheel on the next scroll.
            case -1:
                curHour += 1;
                timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new GregorianCalendar(year, month - 1, day, curHour, curMin, second).getTime());
                Log.i("sdkxxx", "timeStr"+timeStr);
                break;
            
            case 0:
                curHour += 1;
                timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new GregorianCalendar(year, month - 1, day, curHour, curMin, second).getTime());
                Log.i("sdkxxx", "timeStr"+timeStr);
                break;
                
            // Example: starting at 14:05 and picking 14:30 gives lableMin 1, so timeStr is the
            // start date at 14:30 with the start second.
            case 1:
               timeStr = year + "-" + addZero(month) + "-" + addZero(day) + " " + addZero(curHour) + ":" + addZero(curMin) + ":" + addZero(second); 
               Log.i("sdkxxx", "timeStr"+timeStr);
                break;
        }
    }
    
    /**
     * Pads to two digits: 5 becomes "05" and 12 stays "12".
     */
    private String addZero(int number)
    {
        return number > 9 ? String.valueOf(number) : "0" + number;
    }

    /**
     * Appends labels for 0 to hours-1, adding a leading zero for values up to 9, such as 3
     * becoming "03" and 10 becoming "10". It appends without clearing, so it is called once per
     * list.
     */
    public void initHours(int hours)
    {
        for (int i = 0; i < hours; i++)
        {
            if (i <= 9)
            {
                arry_hours.add("0" + i);
            }
            else
            {
                arry_hours.add(i + "");
            }
        }
    }

    public void initMins(int mins)
    {
        for (int i = 0; i < mins; i++)
        {
            if (i <= 9)
            {
                arry_mins.add("0" + i);
            }
            else
            {
                arry_mins.add(i + "");
            }
        }
    }

    /**
     * Calendar adapter
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter
    {
        /**
         * Holds the list passed in, not a copy, so it reads the same entries as arry_hours or
         * arry_mins.
         */
        ArrayList<String> list;

        protected CalendarTextAdapter(Context context, ArrayList<String> list, int current, int maxsize, int minsize)
        {
            super(context, R.layout.item_birth_year, 0, current, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent)
        {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount()
        {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index)
        {
            return list.get(index) + "";
        }
    }
}
