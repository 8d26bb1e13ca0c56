/*
 * Shows a space screen with a list of question-and-answer entries and an expandable list of video,
 * audio and poem items, all taken from the application singleton in onCreate. Tapping an entry or
 * the add label opens a dialog, and confirming sends the pair to the server on a worker thread as
 * a type 33 request. On an "issuccess" of "1" the worker updates the application's space list,
 * then posts a code to mHandler, which closes the dialogs and refreshes the list on the UI thread.
 * The field num carries the chosen position from the click to the confirm button, and its value
 * picks edit or add. The static getDataForSpace fills the application's lists with a type 17
 * request and then signals the caller's handler.
 */
package com.dev.intelligentfurnituremanager.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.intelligentfurnituremanager.R;
import com.dev.intelligentfurnituremanager.adapter.ExpandableListAdapter;
import com.dev.intelligentfurnituremanager.adapter.MySpaceInfo;
import com.dev.intelligentfurnituremanager.application.LoveLinkUApplication;
import com.dev.intelligentfurnituremanager.bean.MySpaceData;
import com.dev.intelligentfurnituremanager.bean.ReceiveData;
import com.dev.intelligentfurnituremanager.net.HttpUtil;
import com.dev.intelligentfurnituremanager.net.URLCreater;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 爱的空间 Activity
 */
public class LoveIsSpaceActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private TextView tvAdd;
	private TextView tvSpaceTitle;
	private ImageView ivBack;
	private ListView lvShow;
	private RelativeLayout rlPhoto;
	private ImageView ivOpen;
	private LinearLayout llReme;
	/**
	 * Parity decides the next toggle: even expands llReme, odd collapses it. Starting at 2, the
	 * first tap shows the section (2 to 3) and the next hides it (3 to 4).
	 */
	private int openCount = 2;// 控制二级菜单显示与消失的
	//数据源
	private ArrayList<MySpaceData> spaceData;
	/**
	 * These three lists feed the ExpandableListAdapter, and the child click handler indexes them
	 * by childPosition.
	 */
	private List<ReceiveData> videoList;
	private List<ReceiveData> mp3List;
	private List<ReceiveData> poemsList;
	
	/**
	 * Wraps spaceData; mHandler calls notifyDataSetChanged after a successful add or edit.
	 */
	private MySpaceInfo spaceAdapter;
	/**
	 * Shown when the dialog's confirm button is tapped. Every path after that dismisses it: the
	 * empty-input checks, or each case of mHandler.
	 */
	private ProgressDialog pd;
	
	//增加界面所对应的组件
	private EditText etMemName;
	private EditText etMemAnswer;
	/**
	 * Written on the UI thread just before a worker thread starts, and read inside that thread's
	 * JSON building.
	 */
	private String memNameStr;
	private String memAnswerStr;
	
	/**
	 * Replaced on every createDialog call, so cancel and mHandler always dismiss the most recently
	 * opened dialog.
	 */
	private Dialog dialog;
	
	private TextView tvMemName;
	private TextView tvMemAnswer;
	/**
	 * Set to the tapped row by onItemClick, or to spaceData.size() by the add label. On confirm,
	 * num < size means edit and anything else means add. For example, with 3 entries the add label
	 * sets num to 3, 3 < 3 is false, so the entry is added.
	 */
	private int num;
	
	/**
	 * Codes the worker threads post to mHandler, so the UI reacts on the main thread.
	 */
	private static final int ADDSUCCESS = 1;
	private static final int ADDFAIL = 2;
	private static final int ALTERSUCCESS = 3;
	private static final int ALTERFAIL = 4;

	private static final String TAG = "LoveIsSpaceActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lovespace);
		
		((LoveLinkUApplication) getApplication()).getActivityManager().pushActivity(
				this);
		//加载等待框
		pd = new ProgressDialog(this);
        pd.setMessage("请稍等...");
		//获取视频（视频数据源）
		videoList = LoveLinkUApplication.getInstance().getVideoList();
		// Each list must be non-null here, because toString is called on all four; they come from
		// an earlier getDataForSpace load.
		Log.i(TAG,videoList.toString());
		//获取音频（音频数据源）
		mp3List = LoveLinkUApplication.getInstance().getMp3List();
		Log.i(TAG,mp3List.toString());
		//获取诗词（诗词数据源）
		poemsList = LoveLinkUApplication.getInstance().getPoemsList();
		Log.i(TAG,poemsList.toString());
		//获取爱的空间（爱的空间数据源）
		spaceData = LoveLinkUApplication.getInstance().getSpaceData();
		Log.i(TAG,spaceData.toString());
		
		
		// Runs after the data fields are set, because the adapters built in initView take these
		// lists.
		initView();
	}
	/**
	 * 加载试图组件
	 */
	private void initView() {
		tvSpaceTitle = (TextView) findViewById(R.id.tv_title_content);
		tvSpaceTitle.setText("爱的空间");
		
		
		lvShow = (ListView) findViewById(R.id.lv_info);
		spaceAdapter = new MySpaceInfo(LoveIsSpaceActivity.this,spaceData);
		lvShow.setAdapter(spaceAdapter);
		//设置点击事件
		lvShow.setOnItemClickListener(this);
		
		rlPhoto = (RelativeLayout) findViewById(R.id.rl_love_photo);
		rlPhoto.setOnClickListener(this);

		ivOpen = (ImageView) findViewById(R.id.iv_photo_spread);
		ivOpen.setBackgroundResource(R.drawable.group_down);

		llReme = (LinearLayout) findViewById(R.id.ll_imformation);

		tvAdd = (TextView) findViewById(R.id.tv_add_info);
		tvAdd.setOnClickListener(this);
		
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		
		//加载二级列表实现的页面功能
		ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.elv_list);
		// Passing null removes the default arrow drawn beside each group.
		expandableListView.setGroupIndicator(null);  //隐藏一级列表下面的箭头标志
        ExpandableListAdapter adapter = new ExpandableListAdapter(LoveIsSpaceActivity.this, videoList, mp3List, poemsList);
        expandableListView.setAdapter(adapter);
        expandableListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {

                        // Returning false leaves the default behaviour, so the group still expands
                        // and collapses on tap.
                        return false;
                    }
                });
        //设置子列表点击响应
        expandableListView
        	.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
        	
        	@Override
        	public boolean onChildClick(ExpandableListView parent,
        			View v, int groupPosition, int childPosition, long id) {
        		// The branches treat group 0 as videoList, 1 as mp3List and 2 as poemsList, so
        		// childPosition indexes the list of the tapped group.
        		if (groupPosition == 1) {
					Intent in = new Intent();
					in.setClass(LoveIsSpaceActivity.this, MusicPlayActivity.class);
					in.putExtra("fileName", mp3List.get(childPosition).getFileName());
					in.putExtra("title", mp3List.get(childPosition).getTitle());
					in.putExtra("id", mp3List.get(childPosition).getId());
					startActivity(in);
					// This screen is finished after each launch, so it is not left underneath the
					// player.
					finish();
				} else if (groupPosition == 0) {
					//跳转到视屏界面，直接播放
					Intent in = new Intent();
					in.setClass(LoveIsSpaceActivity.this, MovePlayActivity.class);
					in.putExtra("title", videoList.get(childPosition).getTitle());
					in.putExtra("fileName", videoList.get(childPosition).getFileName());
					in.putExtra("id", videoList.get(childPosition).getId());
					startActivity(in);
					finish();
				}else if(groupPosition == 2){
					//跳转到诗词显示的Activity,将诗词相关信息传递过去
					Intent in = new Intent();
					in.setClass(LoveIsSpaceActivity.this, CharacterActivity.class);
					// The poem screen takes the id under "textId", while the two players take it
					// under "id".
					in.putExtra("textId", poemsList.get(childPosition).getId());
					in.putExtra("title", poemsList.get(childPosition).getTitle());
					in.putExtra("fileName", poemsList.get(childPosition).getFileName());
					startActivity(in);
					finish();
				}

        		return false;
        	}
        });
	}

	/**
	 * 回退
	 */
	public void onBackPressed() {
		// Back does not pop the stack: it always opens LiftMainActivity and finishes this screen.
		Intent inTo = new Intent();
		inTo.setClass(LoveIsSpaceActivity.this, LiftMainActivity.class);
		startActivity(inTo);
		finish();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		// The arrow image and the visibility of llReme change together, and openCount moves one
		// step per tap.
		case R.id.rl_love_photo:
			// 二级菜单生效
			if (openCount % 2 == 0) {
				//更改图片为向上小于符号
				ivOpen.setBackgroundResource(R.drawable.group_up);
				llReme.setVisibility(View.VISIBLE);
				openCount++;
			} else if (openCount % 2 == 1) {
				ivOpen.setBackgroundResource(R.drawable.group_down);
				llReme.setVisibility(View.GONE);
				openCount++;
			}
			break;
		case R.id.tv_add_info:
			// The list size is one past the last index, so the confirm branch below takes the add
			// path.
			num = spaceData.size();
			createDialog(num);
			break;
		// Reached because createDialog registers this activity as the listener for both dialog
		// buttons.
		case R.id.btn_myinfo_sure:  //对话框点击确定
			// The progress dialog is shown before validation, so each validation failure must
			// dismiss it again.
			pd.show();  
			//发送添加修改信息到服务端
			if(num < spaceData.size()){  //num为spaceData中的位置时为修改，否则为添加
				sendAlterInfoToServer();
			}else{
				sendAddInfoToServer();
			}
			break;
		case R.id.btn_myinfo_cancel: //对话框点击取消
			dialog.dismiss();
			break;
		}
	}
	
	/**
	 * 发送添加爱的空间具体信息
	 */
	private void sendAddInfoToServer(){
		// Read on the UI thread before the worker starts. After trimming, whitespace-only input
		// counts as empty and is rejected while the dialog stays open.
		memNameStr = etMemName.getText().toString().trim();
		memAnswerStr = etMemAnswer.getText().toString().trim();
		if (TextUtils.isEmpty(memNameStr)) {
			this.pd.dismiss();
			Toast.makeText(LoveIsSpaceActivity.this, "问题不能为空", 3000).show();
			return;
		} else if (TextUtils.isEmpty(memAnswerStr)) {
			this.pd.dismiss();
			Toast.makeText(LoveIsSpaceActivity.this, "答案不能为空", 3000).show();
			return;
		} else {
			// Network work runs off the UI thread; results reach the UI only through mHandler
			// messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 拼接json字符串
						JSONObject addObject = new JSONObject();
						JSONArray addArray = new JSONArray();

						JSONObject addObject1 = new JSONObject();
						addObject1.put("telephone",
								LoveLinkUApplication.getInstance().getTelephone());
						addObject1.put("memName", memNameStr);
						addObject1.put("memAnswer", memAnswerStr);
						addArray.put(addObject1);

						addObject.put("arrays", addArray);

						String encodedJson = URLEncoder.encode(
								addObject.toString(), "UTF-8");

						String path = URLCreater.getUrl(2) + "?type="
								+ 33 + "&jsonStr="
								+ encodedJson;
						Log.i(TAG, "space  " + path);
						// 响应结果
						String resultSpace = HttpUtil.doGet(path);

						Log.i(TAG, "resultSpace  " + resultSpace);

						// 解析result返回信息
						JSONObject jsonResultSpace = new JSONObject(resultSpace);
						// getString throws if the key is absent, and so does the JSONObject
						// constructor on a non-JSON reply. Either lands in the catch, which
						// reports the add as failed.
						String issuccess = jsonResultSpace.getString("issuccess");
						// Only the exact string "1" counts as success; any other value posts
						// ADDFAIL.
						if (issuccess.equals("1")) {
							//添加到本地的数据源
							spaceData = LoveLinkUApplication.
									getInstance().getSpaceData();
							MySpaceData mySpace = new MySpaceData();
							mySpace.setMemAnswer(memAnswerStr);
							mySpace.setMemName(memNameStr);
							// The new memId is the old list size, taken from num, not a value read
							// from the reply. The fourth entry gets "3".
							mySpace.setMemId(String.valueOf(num));
							mySpace.setTelephone(LoveLinkUApplication.getInstance().getTelephone());
							spaceData.add(mySpace);
							
							LoveLinkUApplication.getInstance().setSpaceData(spaceData);
							
							mHandler.sendEmptyMessage(ADDSUCCESS);
						} else {
							mHandler.sendEmptyMessage(ADDFAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(ADDFAIL);
					}
				}
			}).start();
		}
		
	}
	/**
	 * 发送修改爱的空间信息
	 */
	private void sendAlterInfoToServer(){
		// Same trimming and empty checks as the add path, with the same handling of the progress
		// dialog.
		memNameStr = etMemName.getText().toString().trim();
		memAnswerStr = etMemAnswer.getText().toString().trim();
		if (TextUtils.isEmpty(memNameStr)) {
			this.pd.dismiss();
			Toast.makeText(LoveIsSpaceActivity.this, "问题不能为空", 3000).show();
			return;
		} else if (TextUtils.isEmpty(memAnswerStr)) {
			this.pd.dismiss();
			Toast.makeText(LoveIsSpaceActivity.this, "答案不能为空", 3000).show();
			return;
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 拼接json字符串
						JSONObject addObject = new JSONObject();
						JSONArray addArray = new JSONArray();

						JSONObject addObject1 = new JSONObject();
						addObject1.put("telephone",
								LoveLinkUApplication.getInstance().getTelephone());
						addObject1.put("memName", memNameStr);
						addObject1.put("memAnswer", memAnswerStr);
						// Unlike the add request, this one carries the memId of entry num from the
						// application list, which tells the server which entry to change under the
						// same type 33.
						addObject1.put("memId", LoveLinkUApplication.getInstance().getSpaceData().get(num).getMemId());
						addArray.put(addObject1);

						addObject.put("arrays", addArray);

						String encodedJson = URLEncoder.encode(
								addObject.toString(), "UTF-8");

						String path = URLCreater.getUrl(2) + "?type="
								+ 33 + "&jsonStr="
								+ encodedJson;
						Log.i(TAG, "space  " + path);
						// 服务器响应结果
						String resultSpace = HttpUtil.doGet(path);

						Log.i(TAG, "resultSpace  " + resultSpace);

						// 解析result返回信息
						JSONObject jsonResultSpace = new JSONObject(resultSpace);
						String issuccess = jsonResultSpace.getString("issuccess");
						// Updates the entry at num in place, so its position in the list and its
						// memId stay the same.
						if (issuccess.equals("1")) {
							spaceData = LoveLinkUApplication.getInstance().getSpaceData();
							spaceData.get(num).setMemAnswer(memAnswerStr);
							spaceData.get(num).setMemName(memNameStr);
							LoveLinkUApplication.getInstance().setSpaceData(spaceData);
							
							mHandler.sendEmptyMessage(ALTERSUCCESS);
						} else {
							mHandler.sendEmptyMessage(ALTERFAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An edit failure dismisses the dialog, unlike an add failure, which
						// leaves it open for a retry.
						mHandler.sendEmptyMessage(ALTERFAIL);
					}
				}
			}).start();
		}
	}
	/**
	 * spaceadapter数据源列表
	 * 点击修改或者增加服务
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// A tapped row always satisfies num < size, so confirm sends an edit.
		num = position;
		
		Log.i("sdkxxx", "num" + num);
		
		createDialog(num);
	}
	
	/**
	 * 主页面数据源修改或者增加摁钮点击监听
	 * @param position 
	 */
	private void createDialog(int position){
		// A fresh view is inflated per dialog, and the EditText fields are reassigned to it. The
		// send methods read whichever dialog was opened last.
		View alterView = LayoutInflater.from(LoveIsSpaceActivity.this).inflate(R.layout.dialog_for_altr_space_question,null);
		etMemName = (EditText) alterView.findViewById(R.id.et_alter_mem_name);
		etMemAnswer = (EditText) alterView.findViewById(R.id.et_alter_anser);
		
		tvMemName = (TextView) alterView.findViewById(R.id.tv_alter_question);
		tvMemAnswer = (TextView) alterView.findViewById(R.id.tv_alter_anser);
		
		Button btnSure = (Button) alterView.findViewById(R.id.btn_myinfo_sure);
		Button btnCancel = (Button) alterView.findViewById(R.id.btn_myinfo_cancel);
		
		
		//如果num < spaceData.size() 那么就是修改服务，否则，就是添加服务
		if(position < spaceData.size()){ //修改服务
			tvMemName.setText("修改问题");
			tvMemAnswer.setText("修改答案");
			
			//将服务器查询到的数据填充至“要修改的数据框”中
			etMemAnswer.setText(spaceData.get(position).getMemAnswer());
			etMemName.setText(spaceData.get(position).getMemName());
			
		}else{
			tvMemName.setText("增加问题");
			tvMemAnswer.setText("增加答案");
		}
		
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		dialog = new Dialog(LoveIsSpaceActivity.this, R.style.CustomDialog);
		// The dialog cannot be closed by touching outside it, only by cancel or a handler message.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(alterView);
		
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimationBottonInBottomOut);
		WindowManager.LayoutParams wml = window.getAttributes();
		// The attributes are changed on the window's LayoutParams object before show, and the
		// dialog is centred at its content size.
		wml.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wml.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wml.gravity = Gravity.CENTER;
		dialog.show();
	}
	
	/**
	 * Loads the space (type 17) into the application, then sends what to handler. The left menu's
	 * tile and the settings row both open the space through this load.
	 */
	public static synchronized void getDataForSpace(final Handler handler, final int what) {
		// The synchronized lock covers only starting the thread; the request and parsing run
		// unlocked, so overlapping calls can run concurrently.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The request body holds only the telephone, sent as type 17.
					JSONObject json = new JSONObject();
					json.put("telephone", LoveLinkUApplication.getInstance()
							.getTelephone());
					String encodedJson = URLEncoder.encode(json.toString(),
							"UTF-8");
					String path = URLCreater.getUrl(2) + "?type=17" + "&jsonStr="
							+ encodedJson;
					Log.i(TAG, "space  " + path);
					String resultSpace = HttpUtil.doGet(path);
					Log.i(TAG, "resultSpace  " + resultSpace);

					List<ReceiveData> videoList = new ArrayList<ReceiveData>();
					List<ReceiveData> mp3List = new ArrayList<ReceiveData>();
					List<ReceiveData> poemsList = new ArrayList<ReceiveData>();
					ArrayList<MySpaceData> spaceList = new ArrayList<MySpaceData>();

					JSONObject jsonParse = new JSONObject(resultSpace);

					// The space list is replaced only when "memList" is present; otherwise the
					// application keeps its previous entries.
					if (jsonParse.has("memList")) {
						JSONArray jsonArray2 = jsonParse.getJSONArray("memList");
						for (int i = 0; i < jsonArray2.length(); i++) {
							MySpaceData mySpaceData = new MySpaceData();
							JSONObject child1 = jsonArray2.getJSONObject(i);
							mySpaceData.setMemId(child1.getString("memId"));
							mySpaceData.setMemAnswer(child1
									.getString("memAnswer"));
							mySpaceData.setTelephone(child1
									.getString("telephone"));
							mySpaceData.setMemName(child1.getString("memName"));
							spaceList.add(mySpaceData);
						}
						LoveLinkUApplication.getInstance().setSpaceData(
								spaceList);
					}
					
					// Items of type "4" go to audio, "3" to video and "1" to poems, and other
					// types are skipped. Poems do not read picName, and a missing key in any item
					// throws and aborts the whole load.
					if (jsonParse.has("fileArray")) {
						JSONArray jsonArray = jsonParse.getJSONArray("fileArray");
						for (int i = 0; i < jsonArray.length(); i++) {
							ReceiveData receiveData = new ReceiveData();
							JSONObject child = jsonArray.getJSONObject(i);
							if (child.getString("type").equals("4")) {
								receiveData.setType(child.getString("type"));
								receiveData.setId(child.getString("id"));
								receiveData.setFileName(child
										.getString("fileName"));
								receiveData.setPicName(child
										.getString("picName"));
								receiveData.setPushCount(child
										.getString("pushCount"));
								receiveData.setTitle(child.getString("title"));
								mp3List.add(receiveData);
	
							} else if (child.getString("type").equals("3")) {
								receiveData.setType(child.getString("type"));
								receiveData.setId(child.getString("id"));
								receiveData.setFileName(child
										.getString("fileName"));
								receiveData.setPicName(child
										.getString("picName"));
								receiveData.setPushCount(child
										.getString("pushCount"));
								receiveData.setTitle(child.getString("title"));
								videoList.add(receiveData);
	
							} else if (child.getString("type").equals("1")) {
								receiveData.setType(child.getString("type"));
								receiveData.setId(child.getString("id"));
								receiveData.setFileName(child
										.getString("fileName"));
								receiveData.setPushCount(child
										.getString("pushCount"));
								receiveData.setTitle(child.getString("title"));
								poemsList.add(receiveData);
							}
						}
						// All three lists are replaced together, only after the loop has parsed
						// every item.
						LoveLinkUApplication.getInstance().setPoemsList(poemsList);
						LoveLinkUApplication.getInstance().setVideoList(videoList);
						LoveLinkUApplication.getInstance().setMp3List(mp3List);
					}
					
					// Sent only when the whole load succeeded. On an exception the caller gets no
					// message, so its follow-up never runs.
					handler.sendEmptyMessage(what);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there even though the
	 * messages come from worker threads.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case ADDSUCCESS:
				pd.dismiss();
				dialog.dismiss();
				spaceAdapter.notifyDataSetChanged();
				break;
			// Keeps the dialog and its input open so the user can retry the add.
			case ADDFAIL:
				pd.dismiss();
				
				Toast.makeText(LoveIsSpaceActivity.this, "添加爱的纪念册失败，请重新添加", 3000).show();
				break;
			case ALTERSUCCESS:
				pd.dismiss();
				dialog.dismiss();
				spaceAdapter.notifyDataSetChanged();
				break;
			case ALTERFAIL:
				pd.dismiss();
				dialog.dismiss();
				Toast.makeText(LoveIsSpaceActivity.this, "更改爱的纪念册失败，请重新修改", 3000).show();
				break;
			}
		}
	};
}
