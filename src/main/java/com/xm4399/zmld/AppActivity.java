/*
 * Connects a Cocos2d-x game running in this activity to native services: an account and payment
 * SDK, social sharing, team voice chat, QR code images, storage, memory and battery readings.
 * Static methods take JSON strings, wrap each request in a Message and post it to mHandler, whose
 * switch in onCreateView sends it to an instance method on the thread that created the handler.
 * Results go back as script text through staticCallJs, which also posts to mHandler; callJS then
 * queues that text onto the GL thread to be evaluated. The static fields self, mHandler and sdpath
 * are set in onCreateView, so the static entry points need that to have run first. Voice room
 * results reach the script through the inner Notify class, while a Timer keeps polling the voice
 * engine as long as a room is in use.
 */
package com.xm4399.zmld;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.mob.MobSDK;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.tencent.gcloud.voice.IGCloudVoiceNotify;
import com.xm4399.zmld.taptap.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning about the anonymous, non-static Handler built in onCreateView.
 */
@SuppressLint("HandlerLeak")
public class AppActivity extends Cocos2dxActivity {

	/**
	 * Set to the running activity in onCreateView; joinQQGroup and getVersionCode read it
	 * statically, and initVoiceSDK hands it to Notify.
	 */
	public static AppActivity self = null;

	// 系统剩余内存 单位k
	public static long availMem = 0;
	public static long totalMem = 0;

	/**
	 * Created in onCreateView; every static sender posts to it, so none of them may run before
	 * that assignment.
	 */
	public static Handler mHandler = null;

	/**
	 * Message codes read by the switch in mHandler; each static sender sets one of them, so the
	 * values must stay distinct.
	 */
	private final static int INIT_SDK = 1;
	private final static int CALL_JS = 2;
	private final static int GAME_LOGIN = 3;
	private final static int SDK_PAY = 4;
	private final static int INIT_AVAILABLE_SIZE = 5;
	private final static int SDK_SET_SERVERID = 6;// 选区
	private final static int INIT_SHARE = 7;// 第三方分享初始化
	private final static int START_SHARE = 8;// 发起分享
	private final static int JOIN_VOICE_ROOM = 9;// 加入组队房间
	private final static int LEAVE_VOICE_ROOM = 10;// 离开组队房间
	private final static int OPEN_MIC_ON_SPEAKER = 11;// 打开麦克风同步
	private final static int CLOSE_MIC_ON_SPEAKER = 12;// 关闭麦克风同步
	private final static int CREATE_QRCODE = 13;// 创建二维码
	private final static int INIT_BATTERY = 14;// 初始化电池状态

	/**
	 * External storage root, filled in onCreateView; getRootPath returns the initial value until
	 * then.
	 */
	private static String sdpath = "";
	/**
	 * Result of the last successful initAvailableSize; -1 means no measurement has succeeded yet,
	 * and a failed attempt keeps the previous value.
	 */
	private static int mAvailableSize = -1;
	/**
	 * Image decoded for a WeChat share, kept statically so that the share callbacks can recycle it
	 * once the share ends.
	 */
	private static Bitmap shareBm = null;

	public static String txt = "";
	private String TAG = "zmld_cocos";


	private String APP_GAMEKEY_4399 = "YOUR_4399_GAME_KEY";

	private static String voiceAppID = "YOUR_VOICE_APP_ID";
	private static String voiceAppKey = "YOUR_VOICE_APP_KEY";

	/**
	 * Script callback names saved by joinVoiceRoom and leaveVoiceRoom; Notify reports room events
	 * only while the matching name is non-null, and the names are never cleared afterwards.
	 */
	private String joinVoiceRoomCb = null;
	private String leaveTeamRoomCb = null;
	/**
	 * Poll timer, non-null while the voice engine is being polled; joinVoiceRoom starts it, and it
	 * is cancelled on a failed join, on a code-6 quit or in onDestroy.
	 */
	private Timer timer = null;

	/**
	 * True once the account SDK has reported that init finished; initSDK then skips a second init,
	 * and restSdkInitState resets the flag.
	 */
	private static boolean SdkInit = false;
	/**
	 * Created lazily by initBattery and released in onDestroy; getBatteryPer returns 0 while it is
	 * null.
	 */
	private static Battery mBatteryMgr = null;

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

		// Requests 5-6-5 RGB colour with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		displayBriefMemory();

		// Must come before initVoiceSDK, which passes self to Notify.
		self = this;
		initVoiceSDK();
		sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		Log.e(sdpath + " : SD卡路径", sdpath);

		// No Looper is given, so the handler runs on the thread executing onCreateView, and posted
		// requests are handled there in the order they were posted.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case INIT_SDK:
					initSDK((String) msg.obj);
					break;
				case CALL_JS:
					callJS((String) msg.obj);
					break;
				case GAME_LOGIN:
					loginGame((String) msg.obj);
					break;
				case SDK_PAY:
					pay((String) msg.obj);
					break;
				case INIT_AVAILABLE_SIZE:
					initAvailableSize((String) msg.obj);
					break;
				case SDK_SET_SERVERID:
					setServerId((String) msg.obj);
					break;
				case INIT_SHARE:
					initShareSDK();
					break;
				case START_SHARE:
					shareReq((String) msg.obj);
					break;
				case JOIN_VOICE_ROOM:
					joinVoiceRoom((String) msg.obj);
					break;
				case LEAVE_VOICE_ROOM:
					leaveVoiceRoom((String) msg.obj);
					break;
				case OPEN_MIC_ON_SPEAKER:
					openMicOnSpeaker((String) msg.obj);
					break;
				case CLOSE_MIC_ON_SPEAKER:
					closeMicOnSpeaker((String) msg.obj);
					break;
				case CREATE_QRCODE:
					createQRcode((String) msg.obj);
					break;
				case INIT_BATTERY:
					initBattery();
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			}
		};

		return glSurfaceView;
	}

	/**
	 * Registers the app info with the voice engine, sets normal mode and installs Notify; the app
	 * ID also fills the third argument until joinVoiceRoom re-registers with the player's openId.
	 */
	private void initVoiceSDK() {
		GCloudVoiceEngine.getInstance().init(this.getApplicationContext(), this);
		GCloudVoiceEngine instance = GCloudVoiceEngine.getInstance();
		instance.SetAppInfo(voiceAppID, voiceAppKey, voiceAppID);
		instance.Init();
		instance.SetMode(0); // mode == 0: 普通模式
		Notify notify = new Notify(self);
		instance.SetNotify(notify);
	}

	/**
	 * Receives voice engine events but forwards only join and quit results to the script, using
	 * the callback names kept on the activity; the other callbacks do nothing.
	 */
	class Notify implements IGCloudVoiceNotify {
		private AppActivity mySelf = null;

		Notify(AppActivity self) {
			mySelf = self;
		}

		public void OnJoinRoom(int code, String roomName, int memberID) {

			// Reports only after a join has been requested, and the script receives the raw code
			// for both outcomes, e.g. channel.callBack("<name>",1) on success.
			if (mySelf.joinVoiceRoomCb != null) {
				if (code == 1) { // 加入房间成功则打开扬声器
					GCloudVoiceEngine.getInstance().OpenSpeaker();
				} else { // 加入失败则停止轮询
					mySelf.timer.cancel();
					mySelf.timer = null;

				}
				staticCallJs("channel.callBack(\"" + mySelf.joinVoiceRoomCb + "\"," + code + ")");
			}
		}

		public void OnQuitRoom(int code, String roomName) {

			if (mySelf.leaveTeamRoomCb != null) {
				if (code == 6) { // 退出房间成功则关闭麦克风和扬声器并停止轮询
					GCloudVoiceEngine.getInstance().CloseMic();
					GCloudVoiceEngine.getInstance().CloseSpeaker();
					mySelf.timer.cancel();
					mySelf.timer = null;
				}
				// The code is passed through unchanged, so the script has to tell success from
				// failure itself.
				staticCallJs("channel.callBack(\"" + mySelf.leaveTeamRoomCb + "\"," + code + ")");
			}
		}

		public void OnStatusUpdate(int status, String roomName, int memberID) {

		}

		public void OnMemberVoice(int[] members, int count) {

		}

		public void OnUploadFile(int code, String filePath, String fileID) {

		}

		public void OnDownloadFile(int code, String filePath, String fileID) {

		}

		public void OnApplyMessageKey(int code) {

		}

		public void OnSpeechToText(int code, String fileID, String result) {

		}

		public void OnRecording(char[] pAudioData, int nDataLength) {

		}

		public void OnPlayRecordedFile(int code, String filePath) {

		}

		public void OnStreamSpeechToText(int code, int serial, String result) {

		}

		public void OnRoleChanged(int status, String playURL, int role, int memberID) {
		}
	}

	// 第三方账户体系初始化
	private void initSDK(String json) {
		// "{\"init_finish\":%v, \"swithch_user\":%v, \"logout_user\":%v}"
		final String fnFinish, fnSwithch, fnLogout;

		// A missing init_finish, swithch_user or logout_user key, or malformed JSON, lands in the
		// catch below, and the script gets no reply.
		try {
			JSONObject jsonObj = new JSONObject(json);
			fnFinish = jsonObj.getString("init_finish");
			fnSwithch = jsonObj.getString("swithch_user");
			fnLogout = jsonObj.getString("logout_user");
			// Once init has finished, repeat calls just answer the finish callback at once;
			// restSdkInitState clears the flag to force a real init.
			if (SdkInit) {
				staticCallJs("channel.callBack(\"" + fnFinish + "\")");
			} else {
				OperateCenter mOpeCenter = OperateCenter.getInstance();
				OperateCenterConfig opeConfig = new OperateCenterConfig.Builder(self)
						.setDebugEnabled(false)
						.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
						.setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_ONE)
						.setPopWinPosition(OperateCenterConfig.PopWinPosition.POS_TOP)
						.setSupportExcess(true)
						.setGameKey(APP_GAMEKEY_4399)
						.build();

				if (mOpeCenter != null) {
					mOpeCenter.setConfig(opeConfig);

					// The listener methods report under the names read above; they are final
					// locals so these callbacks can capture them.
					mOpeCenter.init(this, new OperateCenter.OnInitGloabListener() {

						@Override
						public void onUserAccountLogout(boolean fromUserCenter, int resultCode) {
							String s;
							if (fromUserCenter) {
								s = "个人中心注销";
							} else {
								s = "其它注销";
							}

							Log.e(TAG, s);
							staticCallJs("channel.callBack(\"" + fnLogout + "\")");
						}

						@Override
						public void onSwitchUserAccountFinished(boolean fromUserCenter, User userInfo) {
							if (userInfo != null) {
								staticCallJs("channel.callBack(\"" + fnSwithch + "\")");
							} else {
								// A null user reports the shared gen_fail callback with
								// switch_fail instead of the switch callback name.
								staticCallJs("channel.callBack(\"gen_fail\", \"switch_fail\")");
							}
						}

						@Override
						public void onInitFinished(boolean isLogin, User userInfo) {
							// Set before reporting, so that a later initSDK call takes the short
							// path.
							SdkInit = true;
							staticCallJs("channel.callBack(\"" + fnFinish + "\")");
						}
					});
				} else {
					// With no SDK instance the player sees a dialog, and the script gets no
					// callback.
					builderTips(R.string.init_fail);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 第三方分享初始化
	private void initShareSDK() {
		MobSDK.init(this.getApplicationContext(), "YOUR_MOB_APP_KEY");
	}

	// 初始化电池
	private void initBattery() {
		if (null == mBatteryMgr) {
			mBatteryMgr = new Battery();
			mBatteryMgr.init(this);
		}
	}

	// 账户登录
	private void loginGame(String json) {
		// {\"fnBack\":%v}
		final String fnBack;
		// Needs fnBack; the login result is passed as uid, name and state, each quoted as a string
		// argument.
		try {
			JSONObject jsonObj = new JSONObject(json);
			fnBack = jsonObj.getString("fnBack");

			OperateCenter mOpeCenter = OperateCenter.getInstance();

			if (mOpeCenter != null) {
				mOpeCenter.login(AppActivity.this, new OperateCenter.OnLoginFinishedListener() {

					@Override
					public void onLoginFinished(boolean isLogin, int resultCode, User userInfo) {
						/**
						 * 登录结果 "{\"fnBack\":%v}"
						 */

						staticCallJs("channel.callBack(\"" + fnBack + "\",\"" + userInfo.getUid() + "\",\""
								+ userInfo.getName() + "\",\"" + userInfo.getState() + "\")");
					}
				});
			} else {
				staticCallJs("channel.callBack(\"gen_fail\", \"login_fail\")");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 支付接口
	private void pay(String json) {
		// Expects money as an int, plus orderId, productName and fnBack; the callback gets the
		// success flag and result code unquoted, e.g. true and 0 give
		// channel.callBack("<fnBack>",true,0).
		try {
			OperateCenter mOpeCenter = OperateCenter.getInstance();
			if (mOpeCenter != null) {
				JSONObject jsonObj = new JSONObject(json);
				int nMoney = jsonObj.getInt("money");
				String orderId = jsonObj.getString("orderId");
				String productName = jsonObj.getString("productName");
				// These values are read and thrown away, but a missing key still throws
				// JSONException, so the recharge never starts and no callback is sent.
				jsonObj.getString("serverId");
				jsonObj.getString("roleName");
				jsonObj.getString("roleLv");
				jsonObj.getString("roleId");
				jsonObj.getString("origUid");
				final String fnBack = jsonObj.getString("fnBack");

				mOpeCenter.recharge(this, nMoney, orderId, productName, new OperateCenter.OnRechargeFinishedListener() {

					@Override
					public void onRechargeFinished(boolean isSuccess, int resultCode, String msg) {
						Log.d("TAG", "Pay: [" + isSuccess + ", " + resultCode + ", " + msg + "]");

						staticCallJs("channel.callBack(\"" + fnBack + "\"," + isSuccess + "," + resultCode + ")");
					}
				});
			} else {
				builderTips(R.string.pay_fail_no_opera);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 设置区服ID
	private void setServerId(String json) {
		// A missing server_id key or an absent SDK both end silently, with no callback to the
		// script.
		try {
			JSONObject jsonObj = new JSONObject(json);
			final String serverId = jsonObj.getString("server_id");
			OperateCenter mOpeCenter = OperateCenter.getInstance();
			if (mOpeCenter != null) {
				mOpeCenter.setServer(serverId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 初始化可用存储空间
	@SuppressLint("NewApi")
	private void initAvailableSize(String json) {
		// API 18 and later use the long getters; older versions fall back to the int getters, and
		// the calculation is otherwise the same.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				final String path = jsonObj.getString("path");
				StatFs fileStats = new StatFs(path);
				fileStats.restat(path);
				// Both quotients are integer divisions done before widening to double, so the
				// product is roughly the free bytes divided by 1024 twice; e.g. 2,000,000 free
				// blocks of 4096 bytes give 1953 × 4 = 7812.
				double availKb = fileStats.getAvailableBlocksLong() / 1024;
				double blockKb = fileStats.getBlockSizeLong() / 1024;

				mAvailableSize = (int) (availKb * blockKb);
			} catch (Exception e) {
				Log.e(TAG, "获取可用存储错误");
			}
		} else {
			try {
				JSONObject jsonObj = new JSONObject(json);
				final String path = jsonObj.getString("path");
				StatFs fileStats = new StatFs(path);
				fileStats.restat(path);
				double availKb = fileStats.getAvailableBlocks() / 1024;
				double blockKb = fileStats.getBlockSize() / 1024;

				mAvailableSize = (int) (availKb * blockKb);
			} catch (Exception e) {
				Log.e(TAG, "获取可用存储错误");
			}
		}
	}

	// 退出对话框
	private void openExitDialog() {
		// Lets the SDK ask the player whether to quit; only a confirmed quit ends the process, and
		// with no SDK instance the back key does nothing.
		OperateCenter mOpeCenter = OperateCenter.getInstance();
		if (mOpeCenter != null) {
			mOpeCenter.shouldQuitGame(this, new OperateCenter.OnQuitGameListener() {

				@Override
				public void onQuitGame(boolean isQuit) {
					if (isQuit) {
						exitGame();
					}

				}
			});
		}
	}

	/**
	 * Needs fileName (an image path), shareCb, title and type; the share UI opens directly on the
	 * single platform chosen from type below.
	 */
	private void shareReq(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			final String fileName = jsonObj.getString("fileName");
			final String shareCB = jsonObj.getString("shareCb");
			final String title = jsonObj.getString("title");
			final String type = jsonObj.getString("type");

			OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize();
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					Log.e(TAG, platform.getName() + " " + WechatMoments.NAME);
					// WeChat and Moments get decoded image data with the title as text, while the
					// other platforms get the file path with the title as site.
					if (platform.getName().equals(Wechat.NAME) || platform.getName().equals(WechatMoments.NAME)) {
						Log.e(TAG, "开始设置微信的参数");
						// 微信以图片方式分享
						paramsToShare.setShareType(Platform.SHARE_IMAGE);
						paramsToShare.setText(title);
						// Recycles any bitmap left from an earlier share before decoding the new
						// one, so at most one is held at a time.
						if (shareBm != null) {	//全局bitmap
							shareBm.recycle();
							shareBm = null;
						}
						shareBm = BitmapFactory.decodeFile(fileName);
						paramsToShare.setImageData(shareBm);
					} else {
						paramsToShare.setImagePath(fileName);
						paramsToShare.setSite(title);
					}
				}
			});
			// Reports 0 on complete, 1 on cancel and 2 on error, and every outcome frees the
			// shared bitmap.
			oks.setCallback(new PlatformActionListener() {
				@Override
				public void onError(Platform platform, int i, Throwable throwable) {
					staticCallJs("channel.callBack(\"" + shareCB + "\", 2)");
					if (shareBm != null) {
						shareBm.recycle();
						shareBm = null;
					}
				}

				@Override
				public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
					staticCallJs("channel.callBack(\"" + shareCB + "\", 0)");
					if (shareBm != null) {
						shareBm.recycle();
						shareBm = null;
					}
				}

				@Override
				public void onCancel(Platform platform, int i) {
					staticCallJs("channel.callBack(\"" + shareCB + "\", 1)");
					if (shareBm != null) {
						shareBm.recycle();
						shareBm = null;
					}
				}
			});
			// 启动分享GUI
			String shareType = WechatMoments.NAME;
			// "1" maps to QQ, "2" to QZone, "3" to WeChat, "5" to Sina Weibo and "6" to Tencent
			// Weibo; any other value, such as "4", keeps WeChat Moments.
			if (type.equalsIgnoreCase("1")) {
				shareType = QQ.NAME;
			} else if (type.equalsIgnoreCase("2")) {
				shareType = QZone.NAME;
			} else if (type.equalsIgnoreCase("3")) {
				shareType = Wechat.NAME;
			} else if (type.equalsIgnoreCase("5")) {
				shareType = SinaWeibo.NAME;
			} else if (type.equalsIgnoreCase("6")) {
				shareType = TencentWeibo.NAME;
			}

			oks.setPlatform(shareType);
			oks.show(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on the Timer's own background thread, not on mHandler's thread.
	 */
	public class VoicePollTask extends TimerTask {

		@Override
		public void run() {
			GCloudVoiceEngine.getInstance().Poll();
		}

	}

	private void joinVoiceRoom(String json) {
		// One timer is shared, so a second join while it is running does not start another.
		if (timer == null) {
			timer = new Timer();
			// The first poll comes after 1 ms, then one every 66 ms, about 15 polls a second.
			timer.schedule(new VoicePollTask(), 1, 66);
		}

		try {
			JSONObject jsonObj = new JSONObject(json);
			// Stored before the join so that Notify can report the result under this name.
			joinVoiceRoomCb = jsonObj.getString("joinVoiceRoomCb");
			String roomName = jsonObj.getString("roomId");
			String openId = jsonObj.getString("openId");

			// Re-registers with the player's openId before joining, replacing the app ID set in
			// initVoiceSDK.
			GCloudVoiceEngine.getInstance().SetAppInfo(voiceAppID, voiceAppKey, openId);

			GCloudVoiceEngine.getInstance().JoinTeamRoom(roomName, 5000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the leave callback for Notify; the poll timer keeps running until Notify sees a
	 * code-6 quit.
	 */
	private void leaveVoiceRoom(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			leaveTeamRoomCb = jsonObj.getString("leaveVoiceRoomCb");
			String roomName = jsonObj.getString("roomId");
			GCloudVoiceEngine.getInstance().QuitRoom(roomName, 5000);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Answers the script as soon as OpenMic returns, without checking its result;
	 * closeMicOnSpeaker does the same for CloseMic.
	 */
	private void openMicOnSpeaker(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			final String funCb = jsonObj.getString("openMicCb");
			GCloudVoiceEngine.getInstance().OpenMic();
			staticCallJs("channel.callBack(\"" + funCb + "\")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void closeMicOnSpeaker(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			final String funCb = jsonObj.getString("closeMicCb");
			GCloudVoiceEngine.getInstance().CloseMic();
			staticCallJs("channel.callBack(\"" + funCb + "\")");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Needs funCb, info, filePath, logFilePath, width and height; it renders info as a QR code,
	 * overlays the logo if it decodes, writes a PNG to filePath and only then calls back.
	 */
	public void createQRcode(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			String funCb = jsonObj.getString("funCb");
			String info = jsonObj.getString("info");
			String filePath = jsonObj.getString("filePath");
			String logFilePath = jsonObj.getString("logFilePath");
			int width = jsonObj.getInt("width");
			int height = jsonObj.getInt("height");
			QRCodeWriter qrCodeWriter = new QRCodeWriter();
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			/* 二维码参数设定，编码，纠错水平等等 */
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// The highest error correction level tolerates the most damage, which leaves room for
			// the logo over the centre; margin 1 keeps a one-module quiet zone.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 1);
			/* 生成位矩阵 */
			BitMatrix encode = qrCodeWriter.encode(info, BarcodeFormat.QR_CODE, width, height, hints);
			// Pixels are stored row-major, with row i and column j at i*width+j, e.g. for width
			// 200 the module at x=3, y=2 lands at index 403; set modules become black and clear
			// ones white.
			int[] pixels = new int[width * height];
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					if (encode.get(j, i)) {
						pixels[i * width + j] = 0x00000000;
					} else {
						pixels[i * width + j] = 0xffffffff;
					}
				}
			}
			/* 生成位图二维码 */
			Bitmap qrBitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes the logo at 16 bits per pixel; a missing or unreadable file gives null,
			// which addLogo handles.
			options.inPreferredConfig = Bitmap.Config.ARGB_4444; // 默认是Bitmap.Config.ARGB_8888
			Bitmap logoBitmap = BitmapFactory.decodeFile(logFilePath, options);

			Bitmap qrCode = addLogo(qrBitmap, logoBitmap);
			// Overwrites filePath; an IOException here is caught below, and the callback is
			// skipped.
			FileOutputStream out = new FileOutputStream(filePath);
			qrCode.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			staticCallJs("channel.callBack(\"" + funCb + "\")");

		} catch (WriterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 向二维码中间添加logo
	 * 
	 * @param qrBitmap
	 *            二维码图片
	 * @param logoBitmap
	 *            logo图标
	 * @return 合成后的图片
	 */
	private Bitmap addLogo(Bitmap qrBitmap, Bitmap logoBitmap) {
		// With no logo, the plain QR bitmap is returned unchanged.
		if (logoBitmap == null) {
			return qrBitmap;
		}
		int qrBitmapWidth = qrBitmap.getWidth();
		int qrBitmapHeight = qrBitmap.getHeight();
		int logoBitmapWidth = logoBitmap.getWidth();
		int logoBitmapHeight = logoBitmap.getHeight();
		// Draws onto a fresh ARGB bitmap so the logo can be composited over the 16-bit QR image.
		Bitmap blankBitmap = Bitmap.createBitmap(qrBitmapWidth, qrBitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(blankBitmap);
		canvas.drawBitmap(qrBitmap, 0, 0, null);
		// Saves the unscaled matrix so that restore undoes the scale below.
		canvas.save(Canvas.ALL_SAVE_FLAG);

		// logo缩小到不超过二维码的五分之一
		float scaleSize = 1.0f;
		// Halves the logo until it fits within a fifth of each side; e.g. for a 500×500 QR and a
		// 300×300 logo the limit is 100, so 300 and 150 fail and 75 passes, leaving scaleSize at
		// 4.
		while ((logoBitmapWidth / scaleSize) > (qrBitmapWidth / 5) || (logoBitmapHeight / scaleSize) > (qrBitmapHeight / 5)) {
			scaleSize *= 2;
		}

		float sx = 1.0f / scaleSize;
		// Scales about the QR centre, so a logo drawn centred at full size shrinks in place; in
		// the example it spans 100..400 before the scale and 212.5..287.5 after it.
		canvas.scale(sx, sx, qrBitmapWidth / 2, qrBitmapHeight / 2);

		canvas.drawBitmap(logoBitmap, (qrBitmapWidth - logoBitmapWidth) / 2, (qrBitmapHeight - logoBitmapHeight) / 2, null);

		canvas.restore();
		return blankBitmap;
	}

	/**
	 * Opens the QQ group-join link with key appended; returns false if starting the activity
	 * throws, e.g. when no app handles the link, and it relies on self being set.
	 */
	public static boolean joinQQGroup(String key) {
		boolean ret = false;
		try {
			Intent intent = new Intent();
			intent.setData(Uri
					.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
			self.startActivity(intent);
			ret = true;
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * killProcess after finish ends the whole process, so all static state in this class is
	 * dropped as well.
	 */
	private void exitGame() {
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Each static sender wraps its argument in a Message and returns at once; the work runs later
	 * on mHandler's thread.
	 */
	public static void sticInitSDK(String json) {
		Message msg = new Message();
		msg.what = INIT_SDK;
		msg.obj = json;
		mHandler.sendMessage(msg);
	}

	public static void login(String json) {
		Message msg = new Message();
		msg.what = GAME_LOGIN;
		msg.obj = json;
		mHandler.sendMessage(msg);
	}

	public static void staticPay(String json) {
		Message msg = new Message();
		msg.what = SDK_PAY;
		msg.obj = json;
		mHandler.sendMessage(msg);
	}

	public static void staticShare(String json) {
		Message msg = new Message();
		msg.what = START_SHARE;
		msg.obj = json;
		mHandler.sendMessage(msg);
	}

	public static void sticInitShareSDK() {
		Message msg = new Message();
		msg.what = INIT_SHARE;
		mHandler.sendMessage(msg);
	}

	public static void staticJoinVoiceRoom(String json) {
		Message msg = new Message();
		msg.what = JOIN_VOICE_ROOM;
		msg.obj = json;
		mHandler.sendMessage(msg);
	}

	public static void staticLeaveVoiceRoom(String json) {
		Message msg = new Message();
		msg.what = LEAVE_VOICE_ROOM;
		msg.obj = json;
		mHandler.sendMessage(msg);
	}

	public static void openMic(String json) {
		Message msg = new Message();
		msg.what = OPEN_MIC_ON_SPEAKER;
		msg.obj = json;
		mHandler.sendMessage(msg);
	}

	public static void closeMic(String json) {
		Message msg = new Message();
		msg.what = CLOSE_MIC_ON_SPEAKER;
		msg.obj = json;
		mHandler.sendMessage(msg);
	}

	public static String getRootPath() {
		return sdpath;
	}

	public static void staticInitAvailableSize(String json) {
		Message msg = new Message();
		msg.what = INIT_AVAILABLE_SIZE;
		msg.obj = json;
		mHandler.sendMessage(msg);
	}

	/**
	 * Stays -1 until a staticInitAvailableSize request has been handled; because that request is
	 * posted, a call made right after may still see the old value.
	 */
	public static int getAvailableSize() {
		return mAvailableSize;
	}

	public static void StaticSetServerId(String json) {
		Message msg = new Message();
		msg.what = SDK_SET_SERVERID;
		msg.obj = json;
		mHandler.sendMessage(msg);
	}
	
	public static void staticCreateQRcode(String json){
		Message msg = new Message();
		msg.what = CREATE_QRCODE;
		msg.obj = json;
		mHandler.sendMessage(msg);
	}
	
	public static void staticInitBattery(){
		Message msg = new Message();
		msg.what = INIT_BATTERY;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Returns 0 until the staticInitBattery message has been handled and the Battery object
	 * exists.
	 */
	public static int getBatteryPer(){
		int nBatteryPer = 0;
		if(mBatteryMgr != null){
			nBatteryPer = Battery.getBatteryPer();
		}
		return nBatteryPer;
	}
	
	/**
	 * Every reply to the script funnels through here, from any thread.
	 */
	public static void staticCallJs(String str) {
		Message msg = new Message();
		msg.what = CALL_JS;
		msg.obj = str;
		mHandler.sendMessage(msg);
	}

	private void callJS(final String str) {
		// 在GL线程中调用JS脚本
		// Two hops: staticCallJs posts to mHandler from any thread, and this then queues the
		// script onto the GL thread where the bridge evaluates it.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					// Exceptions from evaluation are printed here, so they do not propagate on the
					// GL thread.
					Cocos2dxJavascriptJavaBridge.evalString(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 系统内存信息获取
	@SuppressLint("NewApi")
	private void displayBriefMemory() {
		try {
			// Shifting right by 10 turns bytes into K, e.g. 2,147,483,648 >> 10 = 2,097,152;
			// totalMem needs API 16, so on older versions it stays 0.
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(info);
			availMem = info.availMem >> 10;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				totalMem = info.totalMem >> 10;
			}

			Log.e("zmld", "系统剩余内存:" + availMem + "k");
			Log.e("zmld", "系统是否处于低内存运行：" + info.lowMemory);
			Log.e("zmld", "当系统剩余内存低于" + info.threshold + "时就看成低内存运行");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries fresh on each call and refreshes availMem too; if the query throws, the fallback
	 * value is 1024.
	 */
	public static int getAvailMemReal() {

		int nAvailMem = 1024;

		try {
			ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(info);
			availMem = info.availMem >> 10;
			nAvailMem = (int) availMem;
		} catch (Exception e) {

		}
		return nAvailMem;
	}

	public static int getMemCount() {
		return (int) totalMem;
	}

	/**
	 * Returns the last reading taken by onCreateView or getAvailMemReal, not a fresh query.
	 */
	public static int getAvailMem() {
		return (int) availMem;
	}

	/**
	 * Clears the flag so that the next initSDK runs the SDK init again instead of answering at
	 * once.
	 */
	public static void restSdkInitState() {
		SdkInit = false;
	}

	/**
	 * The dialog is not cancelable, so back or an outside tap will not close it; both buttons only
	 * dismiss it.
	 */
	private void builderTips(int tip) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(tip);
		builder.setTitle("提示");
		builder.setIcon(R.drawable.icon);
		builder.setCancelable(false);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		// Back is always consumed, even when the SDK instance is missing and no dialog appears.
		case KeyEvent.KEYCODE_BACK:
			openExitDialog();
			ret = true;
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Returns 0 if the package lookup fails; it needs self to be set.
	 */
	public static int getVersionCode() {
		int versionCode = 0;
		try {
			PackageManager pm = self.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(self.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return versionCode;
	}

	public static int getChannelId() {
		return 20004;
	}

	/**
	 * onResume and onPause mirror the activity lifecycle into the voice engine.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GCloudVoiceEngine.getInstance().Resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GCloudVoiceEngine.getInstance().Pause();
	}

	@Override
	protected void onDestroy() {
		// Releases the battery manager and the SDK, and cancels the poll timer so its thread stops
		// calling the voice engine, all before the superclass teardown.
		if (mBatteryMgr != null) {
			mBatteryMgr.destroyBattery(this);
		}
		if (OperateCenter.getInstance() != null) {
			OperateCenter.getInstance().destroy();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
