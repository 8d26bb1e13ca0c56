/*
 * Backs a device list whose rows are SlideViews that slide open to reveal a delete area.
 * mMessageItems supplies the row titles and devIdList holds the matching device ids at the same
 * indices. Tapping delete removes the row from both lists on the UI thread, then a DelThread sends
 * a GET request and, when the reply's "issuccess" is "0", deletes the matching row from the local
 * devlist table. Results are shown as toasts posted to the main looper, because the request runs
 * off the main thread. onSlide shrinks the previously opened row when a different row slides.
 */
package com.dev.intelligentfurnituremanager.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.bean.MessageBean;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.util.ConstantValues;
import com.dev.intelligentfurnituremanager.view.SlideView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * (slidingDelMode)适配器
 * 
 */
public class LinkAdapter extends BaseAdapter implements SlideView.OnSlideListener {

	private final static String TAG = "SlideAdapter";

	private LayoutInflater mInflater;

	/**
	 * The constructor keeps the caller's list itself rather than a copy, so each removal in
	 * DelThread also changes the caller's list.
	 */
	private ArrayList<String> devIdList;//设备地址
	
	/**
	 * setmMessageItems can replace this list, and getCount swaps a null list for an empty one.
	 */
	private List<MessageBean> mMessageItems = new ArrayList<MessageBean>();
	
	private Context mContext;

	private SQLiteDatabase db;
	private final static int SUCCESS=2000;
	private final static int FAIL=3000;
	/**
	 * Set only when a row reports status 2, so it holds the last row that was slid open and is
	 * never cleared.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	
	/**
	 * Stores the given list itself; a null list is allowed because getCount replaces it with an
	 * empty one.
	 */
	public void setmMessageItems(List<MessageBean> mMessageItems) {
		this.mMessageItems = mMessageItems;
	}

	public LinkAdapter(Context context,ArrayList<String> devIdList,SQLiteDatabase db) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.devIdList = devIdList;
		this.db = db;
	}

	@Override
	public int getCount() {
		if (mMessageItems == null) {
			mMessageItems = new ArrayList<MessageBean>();
		}
		return mMessageItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows are SlideViews because getView only ever returns SlideViews.
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder = null;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.item_linklist, null);

			slideView = new SlideView(mContext);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(this);
			slideView.setTag(holder);
		} else {
			// The holder was attached to this SlideView when it was first built, so no view
			// lookups run on reuse.
			holder = (ViewHolder) slideView.getTag();
		}
		final MessageBean item = mMessageItems.get(position);
		// The item records the view that currently shows it, and shrink closes a recycled view
		// that was left open for another row.
		item.slideView = slideView;
		item.slideView.shrink();

		holder.equipmentTitle.setText(item.equipTitle);
		// The order is row removal, then refresh, then delMac, which takes the id at the same
		// index from devIdList. For example, with ids [a, b, c], tapping row 1 removes its title
		// and b, leaving [a, c] lined up with the remaining titles.
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					mMessageItems.remove(position);
					notifyDataSetChanged();
					delMac(position);
			}
		});
		return slideView;

	}

	/**
	 * Called by each SlideView when it slides. Any other row still marked as open is shrunk first,
	 * so opening row 3 while row 1 is open closes row 1.
	 */
	@Override
	public void onSlide(View view, int status) {

		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: 滑动展开状态
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	/**
	 * Built once per SlideView and kept in its tag; it holds the title text view and the view
	 * group that takes the delete click.
	 */
	private static class ViewHolder {
		public TextView equipmentTitle;
		public ViewGroup deleteHolder;

		ViewHolder(View view) {
			equipmentTitle = (TextView) view.findViewById(R.id.itemData);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
	/**
	 * DelThread's constructor runs here on the calling thread, so the id leaves devIdList before
	 * the network request starts on the new thread.
	 */
	private void delMac(int position){
		Log.i(TAG, "11111111111");
		DelThread delThread = new DelThread(position);
		delThread.start();
	}

	// Toast 需在主线程显示
	private void showToast(final String text) {
		// A Handler bound to the main looper runs the toast on the UI thread from any calling
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, 3000).show();
			}
		});
	}

	/**
	 * Holds the device id taken from devIdList at construction time, so later list changes do not
	 * affect which device it deletes.
	 */
	class DelThread extends Thread{
		private String devId;
		public DelThread(int position) {
			// The id leaves devIdList together with its row, so the two lists stay lined up by index.
			this.devId = devIdList.remove(position);
		}
		@Override
		public void run() {
			try {
				JSONObject jo = new JSONObject();
				jo.put("devId", devId);
				// The JSON {"devId": id} is URL-encoded because it travels as the jsonStr query
				// parameter; its braces and quotes become percent escapes.
				String encodedJson = URLEncoder.encode(jo.toString(), "UTF-8");
				String path = URLCreater.getUrl(2) + "?type=" + ConstantValues.DELETEMACH
						+ "&jsonStr=" + encodedJson;
				Log.i(TAG, "space  " + path);
				String resultSpace = HttpUtil.doGet(path);
				Log.i(TAG, "resultSpace  " + resultSpace);
				// Only an "issuccess" of "0" or "1" has an effect; a missing key or any other
				// value does nothing. On any exception the stack trace is printed, and the row
				// already removed from the on-screen list is not restored.
				JSONObject jp = new JSONObject(resultSpace);
				if (jp.has("issuccess")) {
					String issuccess = jp.getString("issuccess");
					if (issuccess.equals("0")) {
						// The device id is bound as a selection argument, so only devlist rows
						// whose devId matches are deleted.
						db.delete("devlist", "devId=?", new String[] { devId });
						Log.i("11111111111111111", "sssssssssssssssssssss");
						showToast("删除设备成功");
					} else if (issuccess.equals("1")) {
						showToast("删除设备失败");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}	
	}
}
