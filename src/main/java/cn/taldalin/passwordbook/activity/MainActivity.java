/*
 * Hosts the main screen: a left sliding menu whose radio group switches the content area between
 * three tiles, namely the password book list, a feedback conversation, and a "more" page with
 * login, backup and recover controls. Checking a radio button calls the matching load method,
 * which replaces the content layout first and only then looks up views in it. Lists are filled
 * from cursors read through the biz singletons, mostly on AsyncTasks. Recovery downloads on a
 * worker thread and reports back through the shared handler. The exitConfirm flag makes the back
 * key need two presses.
 */
package cn.taldalin.passwordbook.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.adapter.PasswordBookAdapter;
import cn.taldalin.passwordbook.biz.DataBiz;
import cn.taldalin.passwordbook.biz.NetBiz;
import cn.taldalin.passwordbook.biz.PasswordBookBiz;
import cn.taldalin.passwordbook.biz.UMFeedbackBiz;
import cn.taldalin.passwordbook.biz.callBack.RequestCallBack;
import cn.taldalin.passwordbook.contants.Action;
import cn.taldalin.passwordbook.contants.ExtraKey;
import cn.taldalin.passwordbook.contants.Prefer;
import cn.taldalin.passwordbook.fragment.AlertDialogFragment;
import cn.taldalin.passwordbook.utils.NLog;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.update.UmengUpdateAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private InputMethodManager imm;
	
	private LayoutInflater vi;
	
	private SlidingMenu slidingMenu;

	private RadioGroup menuRadioGroup;
	
	private SharedPreferences preferences;
	
	/**
	 * Request code for both the item-click edit and the add launch; after returning, the list is
	 * refreshed by onResume, which reloads it while the password book button is checked.
	 */
	private final int REQUEST_EDIT_PASSWORD_BOOK = 1;
	
	/**
	 * Set by the first back press and cleared when the menu opens or closes and on resume, so only
	 * two back presses with nothing in between close the screen.
	 */
	private boolean exitConfirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		vi = LayoutInflater.from(ctx);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Umeng 更新配置
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		
		preferences = getSharedPreferences(Prefer.NAME,
				Context.MODE_PRIVATE);
		
		// 初始化
		slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindWidth(240);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.tile_menu);
        // Initial content so the sliding menu has a view before the first radio check;
        // loadPasswordBook sets this same layout again.
        slidingMenu.setContent(R.layout.tile_password_book);
        
        // 菜单
        menuRadioGroup = (RadioGroup) slidingMenu.findViewById(R.id.rg_menu);
        
        // Hides the soft keyboard as soon as the menu starts to open, so a keyboard raised by the
        // feedback input does not stay over the menu.
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				View v = getWindow().getCurrentFocus();
				if(v != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}		
			}
		});
        
        // Opening the menu cancels a pending first back press.
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				exitConfirm = false;
			}
		});
        
        // Closing the menu also cancels a pending first back press.
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				exitConfirm = false;
			}
		});
        
        menuRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids other than the three buttons fall through and change nothing.
				switch (checkedId)
				{
				case R.id.rb_password_book:
					loadPasswordBook();
					break;
				case R.id.rb_feedback:
					loadFeedBack();
					break;
				case R.id.rb_more:
					loadMore();
				}
			}
		});
        
        
        // Checking fires the listener above, so the password book loads during creation; onResume
        // follows and, with this button checked, starts a second LoadPasswordBook.
        menuRadioGroup.check(R.id.rb_password_book);
	}
	
	/**
	 * The content must be swapped before the task runs, because its onPreExecute finds the list
	 * view inside the current content.
	 */
	private void loadPasswordBook() {
		slidingMenu.setContent(R.layout.tile_password_book);
        slidingMenu.showContent();
		new LoadPasswordBook().execute();
	}
	
	@SuppressLint("SimpleDateFormat")
	class ReplyAdapter extends CursorAdapter {
		private int resource;
		private Context ctx;
		private GregorianCalendar calendar;
		private SimpleDateFormat format;
		
		public ReplyAdapter(Context context,int resource, Cursor c) {
			super(context, c, true);
			this.ctx = context;
			this.resource = resource;
			calendar = new GregorianCalendar();
			// Dates only, so replies show as day values without a time.
			format = new SimpleDateFormat("yyyy-MM-dd");
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return vi.inflate(resource, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// 控件初始化
			LinearLayout receivedLinear = (LinearLayout) view.findViewById(R.id.linear_received);
			TextView receivedContentTV = (TextView) view.findViewById(R.id.tv_received_content);
			TextView receivedTimeTV = (TextView) view.findViewById(R.id.tv_received_time);
			
			LinearLayout sentLinear = (LinearLayout) view.findViewById(R.id.linear_sent);
			TextView sentContentTV = (TextView) view.findViewById(R.id.tv_sent_content);
			TextView sentTimeTV = (TextView) view.findViewById(R.id.tv_sent_time);

			String type = cursor.getString(cursor.getColumnIndex("COL_TYPE"));
			// One calendar instance is reused for every row; the column holds epoch milliseconds.
			calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("COL_ADDED_TIME")));
			// Only the "dev_reply" type goes to the received side; every other type is drawn as
			// sent. Both halves are set on each bind because a recycled row may still show the
			// other side.
			if(type.equals("dev_reply")) {
				if(receivedLinear.getVisibility() == View.GONE) receivedLinear.setVisibility(View.VISIBLE);
				if(sentLinear.getVisibility() == View.VISIBLE) sentLinear.setVisibility(View.GONE);
				receivedContentTV.setText(cursor.getString(cursor.getColumnIndex("COL_CONTENT")));
				receivedTimeTV.setText(format.format(calendar.getTime()));
			} else {
				if(receivedLinear.getVisibility() == View.VISIBLE) receivedLinear.setVisibility(View.GONE);
				if(sentLinear.getVisibility() == View.GONE) sentLinear.setVisibility(View.VISIBLE);
				sentContentTV.setText(cursor.getString(cursor.getColumnIndex("COL_CONTENT")));
				sentTimeTV.setText(format.format(calendar.getTime()));
			}
		}
	}
	
	/**
	 * Runs on each feedback selection: the new layout gives a fresh list, which gets its header
	 * and adapter here. The first cursor is read on the UI thread; later reloads go through
	 * RefreshReplyTask.
	 */
	private void loadFeedBack() {
		slidingMenu.setContent(R.layout.tile_feedback);
        slidingMenu.showContent();
        
		final UMFeedbackBiz  feedbackBiz = UMFeedbackBiz.getInstance(ctx);
		Cursor c = feedbackBiz.getAllFeedback();
		FeedbackAgent agent = new FeedbackAgent(this);
		final Conversation conversation = agent.getDefaultConversation();
		
		final ReplyAdapter adapter = new ReplyAdapter(ctx, R.layout.item_of_feed_back_list, c);
	
		// Re-queries stored feedback off the UI thread; changeCursor swaps the new cursor in and
		// closes the old one.
		class RefreshReplyTask extends AsyncTask<Void, Void, Cursor>{
			@Override
			protected void onPreExecute() { }
	
			@Override
			protected Cursor doInBackground(Void... params) {
				return feedbackBiz.getAllFeedback();
			}
	
			@Override
			protected void onPostExecute(Cursor c) {
				adapter.changeCursor(c);
			}		
		}
	
		View root = slidingMenu.getContent();
		ListView replyLV = (ListView) root.findViewById(R.id.list_feed_back);
		
		// Inflated without a parent because the list takes ownership of the header.
		View headerView = vi.inflate(R.layout.head_feedback, null);

		// Header is added before setAdapter, the order older ListView versions require.
		replyLV.addHeaderView(headerView);
		replyLV.setAdapter(adapter);
		
		final EditText replyContentEdit = (EditText) root.findViewById(R.id.edit_reply_content);
		final ImageButton opIBtn = (ImageButton) root.findViewById(R.id.ibtn_op);
		
		replyContentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			@Override
			public void afterTextChanged(Editable s) {
				// An empty box shows the keyboard icon (the button then toggles the keyboard); any
				// text switches it to the send icon.
				if(s.length() == 0) opIBtn.setImageResource(R.drawable.ic_keyboard_blue);
				else opIBtn.setImageResource(R.drawable.ic_send_blue);
			}
		});
		
		opIBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same test as the icon: an empty box only toggles the keyboard, otherwise
						// the text is sent.
						if(replyContentEdit.length() == 0) {
							imm.toggleSoftInput(0, 0);
						} else {
							String content = replyContentEdit.getText().toString();
							// The box is cleared before the sync, so the afterTextChanged watcher
							// resets the icon to the keyboard one.
							replyContentEdit.setText("");
							conversation.addUserReply(content);
							conversation.sync(new SyncListener() {
						
								@Override
								public void onSendUserReply(List<Reply> list) {
									// Each sent reply is stored and starts its own refresh, so a
									// sync that sends two replies runs two refresh tasks.
									for(Reply reply : list) {
										feedbackBiz.saveFeedback(reply.created_at, reply.content, reply.type);
										new RefreshReplyTask().execute();
									}
								}
								@Override
								public void onReceiveDevReply(List<Reply> list) {
									// Developer replies are all stored first and then one refresh
									// runs; an empty list touches neither storage nor the list.
									if(list.size() > 0) {
										for(Reply reply : list) {
											feedbackBiz.saveFeedback(reply.created_at, reply.content, reply.type);
										}
										new RefreshReplyTask().execute();
									}
								}
							});
						}
					}
				});
		
		// Focus starts in the reply box so the user can type right away.
		replyContentEdit.requestFocus();
	}
	
	
	
	/**
	 * Rebuilds the "more" tile from stored login state, so it is called again after sign-in (via
	 * onResume) and after log-off.
	 */
	private void loadMore() {
		slidingMenu.setContent(R.layout.tile_more);
        slidingMenu.showContent();
        
        View contentView = slidingMenu.getRootView();
        Button loginBtn = (Button) contentView.findViewById(R.id.btn_login);
        LinearLayout dataLinear = (LinearLayout) contentView.findViewById(R.id.linear_data);
        // A stored user id of 0, or none at all, means logged out: the button invites login and
        // the backup/recover area is hidden.
        if(preferences.getLong(Prefer.USER_ID, 0) == 0) {
        	loginBtn.setText(R.string.registerOrLogin);
        	loginBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_in, 0, 0, 0);
        	dataLinear.setVisibility(View.GONE);
        } else {
        	// Logged in: the button shows the username and the log-off icon, and the data area is
        	// shown.
        	loginBtn.setText(preferences.getString(Prefer.USERNAME, ""));
        	loginBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.login_out, 0, 0, 0);
        	dataLinear.setVisibility(View.VISIBLE);
        }
	}
	
    /**
     * onPreExecute runs on the UI thread and wires the list, doInBackground reads the cursor, and
     * onPostExecute builds a new adapter around it each run.
     */
    class LoadPasswordBook extends AsyncTask<Void, Void, Cursor>{
    	
    	private ListView passwordBookList;
		private PasswordBookAdapter adapter;
		private PasswordBookBiz passwordBookBiz;
    	
		@Override
		protected void onPreExecute() {
			View root = slidingMenu.getContent();
			// 控件初始化
			passwordBookBiz = PasswordBookBiz.getInstance(ctx);
			passwordBookList = (ListView) root.findViewById(R.id.list_password_book);
			
			// 动画
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(500);
			LayoutAnimationController controller = new LayoutAnimationController(animation, 0.2f);
			passwordBookList.setLayoutAnimation(controller);
			
			// 单击 item 进入编辑
			passwordBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(
							Action.ACTIVITY_PASSWORD_BOOK_EDIT);
					// The id from the adapter at the clicked position goes to the edit screen as
					// the record's logic id.
					intent.putExtra(ExtraKey.LOGIC_ID,
							parent.getItemIdAtPosition(position));
					startActivityForResult(intent, REQUEST_EDIT_PASSWORD_BOOK);
				}
			});
			
			// 长按删除 item
						passwordBookList
								.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
									@Override
									public boolean onItemLongClick(
											AdapterView<?> parent, View view,
											final int position, final long id) {
										
										AlertDialogFragment.Params param = new AlertDialogFragment.Params(
												getString(R.string.del),
												getString(R.string.msg_del_confirm),
												getString(R.string.confirm),
												getString(R.string.cancel));
										
										Bundle args = AlertDialogFragment
												.createArgs(param);
										AlertDialogFragment delFragment = new AlertDialogFragment();
										delFragment.setArguments(args);
										
										delFragment.setOnDialogBtnListener(new AlertDialogFragment.OnDialogBtnListener() {
											@Override
											public void doPositiveClick() {
												// Deletes by the long-pressed row id; only on
												// success is the list re-queried and the selection
												// moved to the row just above the removed one.
												if (passwordBookBiz.delPasswordBook(id)) {
													Cursor c = passwordBookBiz.getAllPasswordBook();
													// The adapter field is set in onPostExecute, which
													// has run by the time a row exists to long-press.
													adapter.changeCursor(c);
													passwordBookList.setSelection(position-1);
												}
											}
											@Override
											public void doNegativeClick() { }
										});
										delFragment.show(getFragmentManager());
										// Returning true consumes the long press so the item click
										// does not also open the editor.
										return true;
									}
								});
		}
		
		@Override
		protected Cursor doInBackground(Void... params) {
			return passwordBookBiz.getAllPasswordBook();
		}
		
		@Override
		protected void onPostExecute(Cursor c) {
			adapter = new PasswordBookAdapter(ctx,
					R.layout.item_of_password_book_list, c);
			
			// A new adapter replaces the old one on each load instead of swapping its cursor.
			passwordBookList.setAdapter(adapter);
		}
    }
    
	// 密码本管理
	public void safe(View v) {
		Intent intent = new Intent(Action.ACTIVITY_SAFE);
		startActivity(intent);
	}
    
    /**
     * The "more" tile is rebuilt because login state may have changed in another screen, and the
     * password book is reloaded to show edits; the feedback tile is left as it is.
     */
    @Override
	protected void onResume() {
		super.onResume();
		if (menuRadioGroup.getCheckedRadioButtonId() == R.id.rb_more) {
			loadMore();
		} else if(menuRadioGroup.getCheckedRadioButtonId() == R.id.rb_password_book) {
			new LoadPasswordBook().execute();
		}
		exitConfirm = false;
	}
    
    // 密码本
    public void passwordBook(View v) {
    	menuRadioGroup.check(R.id.rb_password_book);
    }
    
    // 意见反馈
    public void feedback(View v) {
    	menuRadioGroup.check(R.id.rb_feedback);
    }
    
    // 商店评论
	public void grade(View v) {
		// Uses the market: scheme with this app's package name; the chooser lets the user choose
		// which store app handles it.
		final String gradeURL = "market://details?id=" + getPackageName();
		Intent gradeIntent = new Intent(Intent.ACTION_VIEW);
		gradeIntent.setData(Uri.parse(gradeURL));
		startActivity(Intent.createChooser(gradeIntent,
				getString(R.string.app_market)));
	}
	
	// 更多
	public void more(View v) {
		menuRadioGroup.check(R.id.rb_more);
	}

    
    // 关于我们
	public void aboutUs(View v) {
		Intent aboutUsIntent = new Intent(Action.ACTIVITY_ABOUT_US);
		startActivity(aboutUsIntent);
	}
    
	/**
	 * Bound to a layout button; flips the menu between shown and hidden.
	 */
	public void toggle(View v) {
		if(slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
		} else {
			slidingMenu.showMenu();
		}
	}
	
	// 备份按钮点击
	public void backup(View v) {
		// Backup needs both a stored user id and a non-empty username; otherwise the user is asked
		// to log in again.
		long userId = preferences.getLong(Prefer.USER_ID, 0);
		final String username = preferences.getString(Prefer.USERNAME, "");
		if (userId == 0 || TextUtils.isEmpty(username)) {
			toastMsg(R.string.please_re_login);
		} else {
			// 获取需要备份的密码本和密码信息
			final DataBiz dataBiz = DataBiz.getInstance(ctx);
			final NetBiz netBiz = NetBiz.getInstance(ctx);
			// The remote file name comes from the user id and username; recover computes it the
			// same way, so both address one file.
			final String backupFileName = dataBiz.getBackupFileName(userId,
					username);
			final ProgressDialog progressDialog = new ProgressDialog(ctx);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.backuping));
			// The spinner is shown before any asynchronous work and is dismissed in the upload
			// completion or in the catch block.
			progressDialog.show();
			try {
				final String content = dataBiz.getBackupContent();
				if (!TextUtils.isEmpty(content)) {
					// 发送到服务器
					netBiz.getToken(backupFileName,
							new RequestCallBack() {
								@Override
								public void onResponse(int code,
										String response, Exception ex) {
									NLog.i(response);
									UploadManager uploadManager = new UploadManager();
									// Encoded with the platform default charset; recover decodes
									// with the same default, so the text round-trips on one
									// device.
									uploadManager.put(content.getBytes(),
											backupFileName, response,
											new UpCompletionHandler() {
												@Override
												public void complete(
														String key,
														ResponseInfo info,
														JSONObject response) {
													progressDialog.dismiss();
													if (info.isOK()) {
														toastMsg(R.string.backup_success);
													} else {
														toastMsg(R.string.upload_failure);
													}
												}
											}, null);
								}
							});
				} else {
					toastMsg(R.string.backup_conent_empty);
				}
			} catch (Exception e) {
				NLog.e(e);
				progressDialog.dismiss();
			}
		}
	}
	
	// 关闭进度框并提示恢复结果：1 成功，2 失败
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			((ProgressDialog) msg.obj).dismiss();
			if (msg.what == 1) {
				toastMsg(R.string.recover_success);
			} else if(msg.what == 2){
				toastMsg(R.string.recover_failure);
			}
			return false;
		}
	});
	
	// 恢复按钮点击
	public void recover(View v) {
		long userId = preferences.getLong(Prefer.USER_ID, 0);
		String username = preferences.getString(Prefer.USERNAME, "");
		final DataBiz dataBiz = DataBiz.getInstance(ctx);
		NetBiz netBiz = NetBiz.getInstance(ctx);
		// Without a stored user id and username no file name can be built, so there is nothing to
		// fetch.
		if (userId == 0 || TextUtils.isEmpty(username)) {
			toastMsg(R.string.no_backup_file);
		} else {
			String backupFileName = dataBiz.getBackupFileName(userId, username);
			final ProgressDialog progressDialog = new ProgressDialog(ctx);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.recovering));
			progressDialog.show();

			netBiz.getDownloadURL(backupFileName,
					new RequestCallBack() {

						// 读取输入流的全部字节
						public byte[] readInputStream(InputStream inputStream) throws IOException {
							byte[] buffer = new byte[1024];
							int len = 0;
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							while ((len = inputStream.read(buffer)) != -1) {
								bos.write(buffer, 0, len);
							}
							bos.close();
							return bos.toByteArray();
						}
				
						@Override
						public void onResponse(int code, final String response,
								Exception ex) {
							// A null response means no URL, so the failure message is sent at once
							// and no thread starts.
							if (response != null) {
								// The HTTP download runs on its own thread, since Android does not
								// allow network access on the main thread.
								new Thread() {
									@Override
									public void run() {
										try {
											URL url = new URL(response);
											HttpURLConnection conn = (HttpURLConnection) url
													.openConnection();
											InputStream inputStream = conn
													.getInputStream();
											byte[] data = readInputStream(inputStream);
											inputStream.close();
											conn.disconnect();
											String content = new String(data);
											// Local data is restored before the success message;
											// any exception from connect to restore sends the
											// failure message instead.
											dataBiz.recoverContent(content);
											handler.obtainMessage(1, progressDialog)
													.sendToTarget();
										} catch (Exception e) {
											handler.obtainMessage(2, progressDialog).sendToTarget();
											NLog.e(e);
										}
									}
								}.start();
							} else {
								handler.obtainMessage(2, progressDialog).sendToTarget();
							}

						}
					});
		}

	}
    
	// 添加密码本
	public void addPassword(View v) {
		Intent intent = new Intent(
				Action.ACTIVITY_PASSWORD_BOOK_EDIT);
		startActivityForResult(intent, REQUEST_EDIT_PASSWORD_BOOK);
	}
	
    
	// 登录、注册
	public void signIn(View v) {
		// Logged out opens the sign-in screen; logged in asks to confirm logging off.
		if(preferences.getLong(Prefer.USER_ID, 0) == 0) {
			Intent intent = new Intent(Action.ACTIVITY_SIGN_IN);
			startActivity(intent);
		} else {
			AlertDialogFragment.Params param = new AlertDialogFragment.Params(
					getString(R.string.alert),
					getString(R.string.log_off_msg),
					getString(R.string.confirm), getString(R.string.cancel));
			
			Bundle args = AlertDialogFragment
					.createArgs(param);
			
			AlertDialogFragment alertFragment = new AlertDialogFragment();
			alertFragment.setArguments(args);
			
			alertFragment.setOnDialogBtnListener(new AlertDialogFragment.OnDialogBtnListener() {
				@Override
				public void doPositiveClick() {
					SharedPreferences.Editor editor = preferences.edit();
					editor.remove(Prefer.USER_ID);
					editor.remove(Prefer.USERNAME);
					// commit writes synchronously, so the loadMore call below already sees the
					// removed keys and shows the logged-out state.
					editor.commit();
					loadMore();
				}
				@Override
				public void doNegativeClick() {
				}
			});
			
			alertFragment.show(getFragmentManager());
		}
	}
	
	// 按两次返回键退出
	@Override
	public void onBackPressed() {
		// The second press with the flag still set exits; the first one only shows the hint.
		if(exitConfirm) {
			super.onBackPressed();
		} else {
			toastMsg(R.string.press_again_to_exit);
			exitConfirm = true;
		}
	}
}
