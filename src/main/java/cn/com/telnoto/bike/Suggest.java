/*
 * Collects a suggestion message and an optional contact string and hands them to a MsgThread
 * worker, which posts them to the server off the UI thread. While the post runs, a progress dialog
 * is shown. A delayed message to the UI-thread handler closes the dialog after two seconds, shows
 * a thank-you toast and clears the message box. That timer does not depend on whether the post
 * succeeded. onDestroy cancels any pending dismiss message and stops the worker's looper.
 */
package cn.com.telnoto.bike;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import common.CommonUtil;
import common.Constants;
import common.MsgThread;

public class Suggest extends BaseActivity {
	static String CLASS_TAG = "Suggest";
	private GlobalApp app = null;
	
	private MsgThread mMsgThread = null;
	private Handler mMsgHandler = null;
	private Handler mViewHandler = null;
	private ProgressDialog mProgressDlg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		app = (GlobalApp) getApplication();

		Button btnSuggest = (Button) findViewById(R.id.suggestBtn);

		// A null view handler means the worker cannot send replies to this screen, so only the
		// suggestion code, which sends none, may be posted to it.
		mMsgThread = new MsgThread(app, null);
		mMsgThread.start();
		// getHandler blocks until run() has built the looper and handler, so it must come after
		// start().
		mMsgHandler = mMsgThread.getHandler();

		// Created on the UI thread, so its messages are handled on the main looper and may touch
		// views.
		mViewHandler = new SuggestViewHandler();

		OnClickListener clickListenerSuggest = new OnClickListener() {
			public void onClick(View v) {
				suggest();
			}
		};
		
		btnSuggest.setOnClickListener(clickListenerSuggest);
	}
	@Override
	 protected void onDestroy() { 
		// Dropping a pending dismiss keeps the handler from touching the dialog or views after the
		// activity is gone.
		mViewHandler.removeMessages(Constants.CMD_LoadingDismiss);
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
		// Quitting the worker's looper lets its run() return, ending the thread.
		mMsgHandler.getLooper().quit();
		super.onDestroy();
	}

	private void suggest() {
		TextView tv = (TextView) findViewById(R.id.editTextMsg);
		TextView contact = (TextView) findViewById(R.id.suggest_ed_contack);
		String sMsg = tv.getText().toString().trim();
		String sContact = contact.getText().toString().trim();
		
				
		if (!CommonUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "网络不可用，请联网后再提交建议", Toast.LENGTH_SHORT).show();
			return;
		}

		// The check runs after trim(), so a message of only spaces is rejected.
		if ( sMsg.length() < 1) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}

		Message msg = mMsgHandler.obtainMessage();
		msg.what = Constants.CMD_MsgSuggest;
		
		// The contact is appended after a fixed label even when it is empty, so the server always
		// receives one combined string.
		String strAll = sMsg + " 联系方式:" +sContact;
		msg.obj = strAll;
		msg.sendToTarget();
		
		 mProgressDlg = new ProgressDialog(this);  
		 mProgressDlg.setTitle("正在发送...");
		 mProgressDlg.setMessage("请稍候！");
		 mProgressDlg.show();

		Message viewMsg = new Message();
		viewMsg.what = Constants.CMD_LoadingDismiss;
		// Fires after 2000 ms however long the post takes or whether it fails.
		mViewHandler.sendMessageDelayed(viewMsg, 2000);
	}
	
	private class SuggestViewHandler extends Handler {
		static final String CLASS_TAG = "SuggestViewHandler";

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(CLASS_TAG, " SuggestViewHandler  " + msg.what);
			switch (msg.what) {
			case Constants.CMD_LoadingDismiss:
				mProgressDlg.dismiss();
				Toast.makeText(Suggest.this, "感谢您的宝贵建议", Toast.LENGTH_SHORT).show();
				TextView tv = (TextView) findViewById(R.id.editTextMsg);
				tv.setText("");
				break;
			default:
				break;
			}

		}
	}

}
