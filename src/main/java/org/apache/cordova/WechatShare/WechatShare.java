/*
 * Shares a web page link to WeChat for JavaScript. execute checks four string arguments and hands
 * them to SendWX, which on the UI thread lazily creates the WeChat API object, builds a page
 * message with a compressed thumbnail from a bundled drawable, and sends it to chat or timeline.
 * The outcome is reported through a ShareListener bound to the call's CallbackContext, stored in
 * the static listener field. The latest CallbackContext is also kept statically and cleared on
 * destroy.
 */
package org.apache.cordova.WechatShare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.yisun.app.R;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class WechatShare extends CordovaPlugin{
	private Context mContext;
	private IWXAPI mWxapi;
	public static ShareListener listener;
	/**
	 * Overwritten by every execute call and nulled in onDestroy.
	 */
	public static CallbackContext callbackContext;
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		mContext = webView.getContext();
		if (mContext == null) {
			mContext = cordova.getActivity().getApplication();
			if (mContext == null) mContext = cordova.getContext();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		callbackContext = null;
	}
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		Log.e("XJ=","WechatShare->execute:" + args);
		WechatShare.callbackContext = callbackContext;
		if(action.equals("shareToWechat")){
			// A missing index throws JSONException, and a non-string value throws
			// ClassCastException.
			String title = (String)args.get(0);
			String description = (String)args.get(1);
			String webpageUrl = (String)args.get(2);
			String shareType = (String)args.get(3);
			// Any empty argument fails the call, yet true is returned because the action was
			// handled.
			if(TextUtils.isEmpty(title) || TextUtils.isEmpty(description) || TextUtils.isEmpty(webpageUrl) || TextUtils.isEmpty(shareType)){
				callbackContext.error("传递数据有误");
				return true;
			}
			// imgUrl is passed empty, so the thumbnail comes from the drawable.
			SendWX(title, description, webpageUrl, shareType,"",callbackContext);
			return true;
		}
		return false;
	}
	
	private void SendWX(final String title, final String description, final String webpageUrl,final String shareType,final  String imgUrl, final CallbackContext callbackContext) {
		cordova.getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Created and registered on the first share only, then reused.
				if(mWxapi==null){
					mWxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID",false);
					// 将该app注册到微信
					mWxapi.registerApp("YOUR_WECHAT_APP_ID");
				}
				// 检测是否安装了微信
				if (!mWxapi.isWXAppInstalled()) {
					Toast.makeText(mContext, "没有安装微信", Toast.LENGTH_SHORT).show();
					callbackContext.error("没有安装微信");
					return;
				}
				// Replaces any earlier listener, so only the latest share's callback is answered;
				// type 1 succeeds, any other type fails with errStr.
				SetListener(new ShareListener() {
					@Override
					public void Listener(int type, int errCode, String errStr) {
						if (type == 1) {
							callbackContext.success("分享成功");
						} else {
							callbackContext.error(errStr);
						}
					}
				});
				
				/**
				 * 初始化一个WXWebpageObject，填写url
				 * */
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = webpageUrl;
				// 初始化 WXMediaMessage 对象，填写标题，描述
				WXMediaMessage msg = new WXMediaMessage();
				Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic);
				// 32 * 1024 = 32768 bytes is the size the encoder aims below.
				msg.thumbData = bmpToByteArray(bmp, 32 * 1024);
				bmp.recycle();
				msg.mediaObject = webpage;
				msg.description = description;
				msg.title = title;
				/**
				 * 调用api接口发送数据到微信 scene:0为聊天界面，1为朋友圈
				 */
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Only the exact string "session" picks chat; any other value picks the timeline.
				if (shareType.equals("session")) {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}else{
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				}
				req.message = msg;
				req.transaction = "share";
				mWxapi.sendReq(req);
			}
		});
	}
	
	// Re-encodes as JPEG with falling quality while the data is larger than limit bytes, down to quality 20.
	public byte[] bmpToByteArray(Bitmap bitmap, int limit){
		// A null bitmap leaves the thumbnail data null.
		if(bitmap==null){
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Full-quality PNG is tried first; JPEG is used only while the data exceeds limit.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		int option = 100;
		// If quality 20 is still over limit, the loop ends anyway and returns the oversized data.
		while ((baos.toByteArray().length>limit) && (option != 10)) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, option, baos);
			option -= 10;
		}
		bitmap.recycle();
		try {
			baos.close();
		} catch (IOException e) {
		}
		// Closing a ByteArrayOutputStream has no effect, so its bytes stay readable.
		return baos.toByteArray();
	}
	
	public void SetListener(ShareListener shareListener) {
		listener = shareListener;
	}
	/**
	 * In SendWX's listener, errCode is ignored.
	 */
	public interface ShareListener {
		void Listener(int type, int errCode, String errStr);
	}
}
