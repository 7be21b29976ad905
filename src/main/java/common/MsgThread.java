/*
 * Runs a background thread with its own Looper that performs the app's HTTP requests. A caller
 * starts the thread, takes its handler with getHandler, and posts CMD_* messages. MsgHandler runs
 * each command on this thread: it POSTs form parameters through my_post using the app's shared
 * HttpClient and keeps the raw responses in strJsonResult and strJsonUpdate. It then strips the
 * outer wrapping and backslashes, parses the rest as a JSON array, and forwards non-empty results
 * to mViewHandler. Quitting the looper ends the thread.
 */
package common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.com.telnoto.bike.GlobalApp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class MsgThread extends Thread {
	private static final String CLASS_TAG = "MsgThread";
	/**
	 * volatile so the polling in getHandler, on another thread, sees the handler assigned in
	 * run().
	 */
	private volatile Handler mhandler = null;
	private Looper mlooper = null;
	private GlobalApp app = null;
	private Handler mViewHandler = null;
	
	/**
	 * Shared between MsgHandler and the public query methods; queryBikeSite and Suggest both write
	 * strJsonResult.
	 */
	String strJsonResult = null;
	String strJsonUpdate = null;
	
	public MsgThread(GlobalApp gApp, Handler handler) {
			app = gApp;
			mViewHandler = handler;
	}

	/**
	 * Looper.prepare must come before MsgHandler is built, since the handler binds to this
	 * thread's looper. loop() blocks until the looper is quit.
	 */
	public void run() {
		setName(CLASS_TAG);
		// 1.产生一个方法供外部调用得到MsgHandler实例
		Looper.prepare(); // 完成Looper 实例化与与创建当前线程关联
		mlooper = Looper.myLooper();
		mhandler = new MsgHandler(mlooper);
		Looper.loop(); // 启用Looper , 开始取出消息对象。 一直循环。
	}

	public Handler getHandler() {
		//解决使用handle空指针问题
		while(mhandler == null){
			Log.d(CLASS_TAG, "getHandler waiting run() is ok");
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				Log.d(CLASS_TAG, e.toString());
			}
		}
		return mhandler;
	}

	class MsgHandler extends Handler {
		static final String CLASS_TAG = "MsgHandler";
		public MsgHandler(Looper looper) { // 构造方法
			super(looper);
		}

		public void handleMessage(Message msg) { // 复写handleMessage
			super.handleMessage(msg);

			switch (msg.what) {
			case Constants.CMD_QueryBikeSite:
				Log.d(CLASS_TAG, "CMD_QueryBikeSite");
				// arg1 carries the first site id to fetch and arg2 the local database version.
				// Both requests run one after another on this thread, and the update query runs
				// even if the site query failed.
				int iStartID = msg.arg1;
				int iLocalDbVersion = msg.arg2;
				Cmd_QueryBikeSite(iStartID);   
				Cmd_QueryBikeSiteUpdate(iLocalDbVersion); 
				break;
			case Constants.CMD_QueryVersion:
				Log.d(CLASS_TAG, "CMD_QueryVersion");
				Cmd_QueryVersion(); 
				break;
			case Constants.CMD_MsgSuggest:
				Log.d(CLASS_TAG, "CMD_MsgSuggest");	
					String sMsg = (String)msg.obj;
					Suggest(sMsg);
				break;

			default:
				// Any other code is only logged, so its obj must be a String.
				Log.d(MsgThread.CLASS_TAG, (String) msg.obj);
				break;
			}
		}
		
		private void Cmd_QueryBikeSite(int iStartID) {
			int iResult = queryBikeSite(iStartID);
			Log.d(CLASS_TAG, "Cmd_QueryBikeSite  iResult=" + iResult + "  strJsonResult=" + strJsonResult);
			// A response shorter than two characters cannot be unwrapped. The placeholder is
			// stored and nothing is sent to the view.
			if (strJsonResult == null || strJsonResult.length() < 2) {
				strJsonResult = "   ";
				return;
			}
			// Drops the first and last characters and removes every backslash, so the body
			// "[{\"id\":1}]" wrapped in quotes becomes [{"id":1}]. A backslash inside a value is
			// removed too.
			String strJSON = strJsonResult 
					.substring(1, strJsonResult.length() - 1).replace( "\\", "" );
			Log.d(CLASS_TAG, "strJSON=" + strJSON);
			
			// iResult is 0 only when the POST did not throw; parse errors are logged and send
			// nothing.
			if (iResult == 0) {
				try {
					JSONArray jsonArray = new JSONArray(strJSON);
					Log.d(CLASS_TAG, "jsonArray size=" + jsonArray.length());
					if (jsonArray.length() > 0) {
						
						// 成功
						Message viewMsg = mViewHandler.obtainMessage();
						viewMsg.what = Constants.CMD_MsgJsonBikeSite;
						viewMsg.obj = strJSON;
						viewMsg.sendToTarget();
					}

				} catch (JSONException e) {
					Log.e(CLASS_TAG, e.toString());
					e.printStackTrace();
				}
			}
		}
	
		
		private void Cmd_QueryBikeSiteUpdate(int iLocalDbVersion) {

			int iResult = queryBikeSiteUpdate(iLocalDbVersion);
			Log.d(CLASS_TAG, "Cmd_QueryBikeSiteUpdate iLocalDbVersion="  + iLocalDbVersion + "  iResult=" + iResult + "  strJsonResult=" + strJsonUpdate);

			// The placeholder "   " has length 3, so the substring below yields " ", which
			// JSONArray rejects; the catch logs it and no update is sent.
			if (strJsonUpdate == null || strJsonUpdate.length() < 2) {
				strJsonUpdate = "   ";
			}
			
			String strUpdate = strJsonUpdate
			.substring(1, strJsonUpdate.length() - 1).replace( "\\", "" );
			
			if (iResult == 0) {
				try {
					JSONArray jsonArray = new JSONArray(strUpdate);
					Log.d(CLASS_TAG, "Cmd_QueryBikeSiteUpdate jsonArray size=" + jsonArray.length());
					if (jsonArray.length() > 0) {
						
						// 成功
						Message viewMsg = mViewHandler.obtainMessage();
						viewMsg.what = Constants.CMD_MsgJsonBikeSiteUpdate;
						viewMsg.obj = strUpdate;
						viewMsg.sendToTarget();

					}

				} catch (JSONException e) {
					Log.e(CLASS_TAG, e.toString());
					e.printStackTrace();
				}
			}
		}

		
		private void Cmd_QueryVersion() {
			String strJsonVersion = null;
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			listParams.add(new BasicNameValuePair("sIMEI", app.getsIMEI()));
			listParams.add(new BasicNameValuePair("sIMSI", app.getsIMSI()));
			listParams.add(new BasicNameValuePair("sLng", app.getsLng()));
			listParams.add(new BasicNameValuePair("sLat", app.getsLat()));
			listParams.add(new BasicNameValuePair("sVersion", String
					.valueOf(Constants.APP_VERSION)));

			int iResult = -1;
			try {
				// Sends device ids, last location and the app version; a reply is forwarded under
				// the same CMD_QueryVersion code.
				strJsonVersion = my_post(Constants.URL_QueryAppversion, listParams);

				Log.d(CLASS_TAG, ""+strJsonUpdate);

				iResult = 0;
			} catch (RuntimeException e) {
				Log.d(CLASS_TAG, e.getMessage());
			} catch (Exception e) {
				Log.w(CLASS_TAG, e.getMessage());
			}
			
			Log.d(CLASS_TAG, "iResult=" + iResult + "  strJsonVersion=" + strJsonVersion);
			
			if (strJsonVersion == null || strJsonVersion.length() < 2) {
				strJsonVersion = "   ";
			}
			
			String strVersion = strJsonVersion
			.substring(1, strJsonVersion.length() - 1).replace( "\\", "" );
			
			if (iResult == 0) {
				try {
					JSONArray jsonArrayVersion = new JSONArray(strVersion);
					Log.d(CLASS_TAG, "jsonArray size=" + jsonArrayVersion.length());
					if (jsonArrayVersion.length() > 0) {
						
						// 成功
						Message viewMsg = mViewHandler.obtainMessage();
						viewMsg.what = Constants.CMD_QueryVersion;
						viewMsg.obj = strVersion;
						Log.d(CLASS_TAG, "Cmd_QueryVersion=" + strVersion);
						viewMsg.sendToTarget();
					}

				} catch (JSONException e) {
					Log.e(CLASS_TAG, e.toString());
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * The reply is only stored and logged; no message goes back to a view.
		 */
		private void Suggest(String sMsg) {
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			listParams.add(new BasicNameValuePair("sLng", app.getsLng()));
			listParams.add(new BasicNameValuePair("sLat", app.getsLat()));
			
			listParams.add(new BasicNameValuePair("sIMEI", app.getsIMEI()));
			listParams.add(new BasicNameValuePair("sIMSI", app.getsIMSI()));
			listParams.add(new BasicNameValuePair("sMsg", sMsg));

			Log.d(CLASS_TAG, " Suggest msg=" + sMsg);
			
			try {
					strJsonResult = my_post(Constants.URL_Suggest, listParams);
					Log.d(CLASS_TAG, strJsonResult);

			} catch (RuntimeException e) {
				Log.d(CLASS_TAG, e.getMessage());
			} catch (Exception e) {
				Log.w(CLASS_TAG, e.getMessage());
			}

		}

	}

	public int queryBikeSite(int iStartID) {
		List<NameValuePair> listParams = new ArrayList<NameValuePair>();
		// The site id is sent as text, so the server receives, for example, "0" for a start id of
		// 0.
		listParams.add(new BasicNameValuePair("sStartBikeSiteID", String.valueOf(iStartID)));
		listParams.add(new BasicNameValuePair("sIMEI", app.getsIMEI()));
		listParams.add(new BasicNameValuePair("sIMSI", app.getsIMSI()));
		listParams.add(new BasicNameValuePair("sLng", app.getsLng()));
		listParams.add(new BasicNameValuePair("sLat", app.getsLat()));
		listParams.add(new BasicNameValuePair("sVersion", String.valueOf(Constants.APP_VERSION)));

		Log.d(CLASS_TAG, " queryBikeSite iStartID=" + iStartID);
		
		int iResult = -1;
		try {
			strJsonResult = my_post(Constants.URL_QueryBikeSite, listParams);
			Log.d(CLASS_TAG, strJsonResult);
			iResult = 0;
		} catch (RuntimeException e) {
			Log.d(CLASS_TAG, e.getMessage());
		} catch (Exception e) {
			Log.w(CLASS_TAG, e.getMessage());
		}
		
		// Returns 0 when the POST completed without throwing, else -1; the body itself is left in
		// strJsonResult.
		return iResult;

	}
	
	public int queryBikeSiteUpdate(int iStartVersionID) {

		List<NameValuePair> listParams = new ArrayList<NameValuePair>();

		int iResult = -1;
		try {
			// The version goes in the URL query string, and the form body is empty.
			strJsonUpdate = my_post(Constants.URL_QueryBikeSiteUpdate + "?sStartVersionID=" + iStartVersionID, listParams);

			Log.d(CLASS_TAG, strJsonUpdate);

			iResult = 0;
		} catch (RuntimeException e) {
			Log.d(CLASS_TAG, e.getMessage());
		} catch (Exception e) {
			Log.w(CLASS_TAG, e.getMessage());
		}
		return iResult;
	}
	
	/**
	 * Returns the UTF-8 body of a 200 response, or null when the response has no entity. A non-200
	 * status throws RuntimeException, and an IOException is rethrown wrapped in one. Encoding and
	 * protocol errors are only logged and give null.
	 */
	public String my_post(String strUrl, List<NameValuePair> aryParams) {

		String result = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(aryParams,
					HTTP.UTF_8);
			// 创建httpPost
			HttpPost request = new HttpPost(strUrl);
			// 设置参数
			request.setEntity(entity);
			// 发送post请求，获取response
			HttpClient httpClient = app.getHttpClient();
			// Sets an 8000 ms socket timeout on the shared client before every request.
			httpClient.getParams().setIntParameter("http.socket.timeout", 8000); 
			HttpResponse  response = httpClient.execute(request);
			
			// status==200正常,否则抛出的是异常；
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
				}

			} else {
				throw new RuntimeException(" http post error");

			}
		} catch (UnsupportedEncodingException e) {
			Log.w(CLASS_TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.w(CLASS_TAG, e.getMessage());
		} catch (IOException e) {
			Log.e(CLASS_TAG, e.toString());
			throw new RuntimeException("IOException", e);
		}

		return result;
	}

}
