/*
 * Shows pending group invitations and lets the user accept or refuse each one. Three parallel
 * lists hold the sender's nick, telephone and group id for each row; getCount follows the nick
 * list only. A button click records the row in num and starts a worker thread. The worker sends a
 * JSON request over HTTP GET, reads the issuccess code and posts a message to mHandler. The
 * handler deletes the matching invitelist rows in SQLite and drops the row from all three lists.
 * An accept with code 1 also replaces the local grounp table with the group list the server
 * returns.
 */
package com.dev.intelligentfurnituremanager.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.db.EAHelper;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;
import com.dev.intelligentfurnituremanager.util.ConstantValues;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点击接受提示，从列表中删除数据
 *
 */

public class AgreeFriendsAdapter extends BaseAdapter {
	private EAHelper mOpenHelper;
	private SQLiteDatabase db;
	/**
	 * Self reference so the anonymous Handler can call notifyDataSetChanged on this adapter.
	 */
	private AgreeFriendsAdapter instance;
	private Context context;
	private ArrayList<String> user_nick_array;
	private ArrayList<String> user_tel_array;
	private LayoutInflater inflater;
	/**
	 * Group ids parallel to the nick and telephone lists; entry i belongs to the same invitation
	 * as nick i.
	 */
	ArrayList<String> user_groupid_arrayList;

	public AgreeFriendsAdapter(Context context, ArrayList<String> user_nick_array,
			ArrayList<String> user_tel_array, ArrayList<String> user_groupid_arrayList) {
		this.context = context;
		this.user_nick_array = user_nick_array;
		this.user_tel_array = user_tel_array;
		this.user_groupid_arrayList = user_groupid_arrayList;
		inflater = LayoutInflater.from(context);
		instance = this;
		mOpenHelper = new EAHelper(context);
		// The writable database is opened once here and stays open while the adapter lives. Both
		// the worker threads in agreeFriends and mHandler use it.
		db = mOpenHelper.getWritableDatabase();
	}

	@Override
	public int getCount() {
		// Only the nick list sets the row count, so the telephone and group-id lists need at least
		// as many entries; otherwise get(num) in a worker throws inside its try and no message is
		// posted.
		return user_nick_array.size();
	}

	@Override
	public Object getItem(int position) {
		return user_nick_array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row index that the worker threads and mHandler act on. Each click sets it to the clicked
	 * row before its request starts; binding rows leaves it alone.
	 */
	private int num = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holder = null;
		// View-holder reuse: a recycled row keeps its holder in the tag, so findViewById runs only
		// when a row is first inflated.
		if (convertView == null) {
			holder = new HoldView();
			convertView = inflater.inflate(R.layout.item_invite_friend, null);
			holder.tv_user_nick = (TextView) convertView.findViewById(R.id.tv_user_nick);
			holder.btnAgree = (Button) convertView.findViewById(R.id.btn_agree);
			holder.btnRefuse = (Button) convertView.findViewById(R.id.btn_refuse);
			convertView.setTag(holder);
		} else {

			holder = (HoldView) convertView.getTag();
		}
		holder.tv_user_nick.setText(user_nick_array.get(position));
		// Listeners are reattached on every bind because a recycled view may now show another
		// position; the captured final position ties each click to the row currently shown.
		holder.btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// act on the row whose button was clicked
				num = position;
				agreeFriends();
			}
		});
		holder.btnRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				num = position;
				refuseFriends();
			}
		});
		return convertView;
	}

	/**
	 * Message codes posted to mHandler; AGREEFAIL, AGREEINFER and AGREE_NO_HOSTER correspond to
	 * issuccess values 2, 3 and 4 from the accept request.
	 */
	private static final int AGREESUCCESS = 1;
	private static final int AGREEFAIL = 2;
	private static final int AGREEINFER = 3;
	private static final int AGREE_NO_HOSTER = 4;
	private static final int REFUSESUCCESS = 5;
	private static final int REFUSEFAIL = 6;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter, so
	 * the deletes and list edits below run on that thread, not on the workers.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome deletes the invitelist rows whose sender equals the nick at num, then
			// drops that row from the three lists. The row disappears whatever the server answered;
			// only the toast differs.
			switch (msg.what) {
			case AGREESUCCESS:
				String whereClause = "sender=?";
				String[] whereArgs = { user_nick_array.get(num) };
				db.delete("invitelist", whereClause, whereArgs);
				// remove(Object) drops the first list entry equal to that nick, which is the entry
				// at num when nicks are unique.
				user_nick_array.remove(user_nick_array.get(num));
				instance.notifyDataSetChanged();
				break;
			case AGREEFAIL:
				Toast.makeText(context, "接受邀请失败", Toast.LENGTH_SHORT).show();
				String whereClause3 = "sender=?";
				String[] whereArgs3 = { user_nick_array.get(num) };
				db.delete("invitelist", whereClause3, whereArgs3);
				user_nick_array.remove(user_nick_array.get(num));
				instance.notifyDataSetChanged();
				break;
			case AGREEINFER:
				Toast.makeText(context, "接受邀请失败", Toast.LENGTH_SHORT).show();
				String whereClause4 = "sender=?";
				String[] whereArgs4 = { user_nick_array.get(num) };
				db.delete("invitelist", whereClause4, whereArgs4);
				user_nick_array.remove(user_nick_array.get(num));
				instance.notifyDataSetChanged();
				break;
			case AGREE_NO_HOSTER:
				// Example: an accept response of issuccess 4 lands here, so the toast says the
				// user is not the administrator.
				Toast.makeText(context, "你不是管理员，无法接受邀请", Toast.LENGTH_SHORT).show();
				String whereClause5 = "sender=?";
				String[] whereArgs5 = { user_nick_array.get(num) };
				db.delete("invitelist", whereClause5, whereArgs5);
				user_nick_array.remove(user_nick_array.get(num));
				instance.notifyDataSetChanged();
				break;
			case REFUSESUCCESS:
				String whereClause6 = "sender=?";
				String[] whereArgs6 = { user_nick_array.get(num) };
				db.delete("invitelist", whereClause6, whereArgs6);
				user_nick_array.remove(user_nick_array.get(num));
				instance.notifyDataSetChanged();
				break;
			case REFUSEFAIL:
				String whereClause7 = "sender=?";
				String[] whereArgs7 = { user_nick_array.get(num) };
				db.delete("invitelist", whereClause7, whereArgs7);
				user_nick_array.remove(user_nick_array.get(num));
				instance.notifyDataSetChanged();

				break;
			}
			// The telephone and group-id lists are trimmed by index after the switch, keeping them
			// aligned with the nick list; this also runs for a message code the switch does not
			// match.
			user_tel_array.remove(num);
			user_groupid_arrayList.remove(num);
		}
	};

	/**
	 * Caches the three child views of one row so rebinding skips repeated lookups.
	 */
	class HoldView {
		TextView tv_user_nick;
		Button btnAgree;
		Button btnRefuse;
	}

	/**
	 * Runs the accept request off the calling thread; the row data is read from the lists at index
	 * num when the worker runs.
	 */
	private void agreeFriends() {
		new Thread(new Runnable() {
			String str;
			JSONObject jo;
			String jsonStr;
			String result;

			@Override
			public void run() {
				try {
					// Request body: groupId and telephone come from the clicked row, userId from
					// the signed-in user's telephone. The JSON text is URL-encoded and sent as the
					// jsonStr query parameter with type=ConstantValues.AGREE.
					jo = new JSONObject();
					jo.put("groupId", user_groupid_arrayList.get(num));
					jo.put("userId", LoveLinkUApplication.getInstance().getTelephone());
					jo.put("telephone", user_tel_array.get(num));
					jsonStr = jo.toString();
					str = URLEncoder.encode(jsonStr, "UTF-8");
					String path = URLCreater.getUrl(2) + "?type=" + ConstantValues.AGREE + "&jsonStr=" + str;
					result = HttpUtil.doGet(path);
					Log.i("sdkxxx", "result" + result);
					// A null result, a missing issuccess key, or a code other than 1 to 4 posts
					// nothing, so the row stays in the list and can be clicked again.
					if (result != null) {
						JSONObject jp = new JSONObject(result);
						if (jp.has("issuccess")) {
							String issuccess = jp.getString("issuccess");
							if (issuccess.equals("1")) {
								if (jp.has("groupArray")) {
									JSONArray groupJa = jp.getJSONArray("groupArray");
									// The grounp table is emptied before reinsertion so it mirrors
									// exactly the returned groupArray; an empty array leaves it
									// empty, and a missing groupArray leaves it untouched.
									db.execSQL("DELETE FROM grounp");
									if (groupJa.length() > 0) {
										for (int i = 0; i < groupJa.length(); i++) {
											ContentValues cv = new ContentValues();
											JSONObject singleGroupJo = groupJa.getJSONObject(i);

											// getString throws when any of the four keys is
											// missing, which ends the loop, skips the success
											// message and leaves only the entries inserted so far.
											String inteSum = singleGroupJo.getString("inteSum");
											String userName = singleGroupJo.getString("userName");
											String topUrl = singleGroupJo.getString("topUrl");
											String telephone = singleGroupJo.getString("telephone");

											cv.put("inteSum", inteSum);
											cv.put("userName", userName);
											cv.put("topUrl", topUrl);
											cv.put("telephone", telephone);
											db.insert("grounp", null, cv);
										}
									}
								}
								// Sent after the table rewrite, so when the handler runs the local
								// group table already reflects the accepted invitation.
								mHandler.sendEmptyMessage(AGREESUCCESS);
							}
							if (issuccess.equals("2")) {
								mHandler.sendEmptyMessage(AGREEFAIL);
							}
							if (issuccess.equals("3")) {
								mHandler.sendEmptyMessage(AGREEINFER);
							}
							if (issuccess.equals("4")) {
								mHandler.sendEmptyMessage(AGREE_NO_HOSTER);
							}
						}
					}
				} catch (Exception e) {
					// Any JSON, encoding, network or database exception ends the request after the
					// stack trace and sends no handler message.
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Same flow as agreeFriends, but the grounp table is not touched.
	 */
	private void refuseFriends() {
		new Thread(new Runnable() {
			String str;
			JSONObject jo;
			String jsonStr;
			String result;

			@Override
			public void run() {
				try {
					jo = new JSONObject();
					// The body pairs reci, the signed-in user's telephone, with sender, the
					// clicked row's telephone.
					jo.put("reci", LoveLinkUApplication.getInstance().getTelephone());
					jo.put("sender", user_tel_array.get(num));
					jsonStr = jo.toString();
					str = URLEncoder.encode(jsonStr, "UTF-8");
					String path = URLCreater.getUrl(2) + "?type=" + ConstantValues.REFUSE + "&jsonStr=" + str;
					result = HttpUtil.doGet(path);
					Log.i("sdkxxx", "result" + result);
					if (result != null) {
						JSONObject jp = new JSONObject(result);
						if (jp.has("issuccess")) {
							String issuccess = jp.getString("issuccess");
							// Unlike the accept path, every code other than 1 counts as a refusal
							// failure, and both outcomes clear the row.
							if (issuccess.equals("1")) {
								mHandler.sendEmptyMessage(REFUSESUCCESS);
							} else {
								mHandler.sendEmptyMessage(REFUSEFAIL);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
