/*
 * Wraps one ad SDK behind the DABaseDelegate interface, handling splash, banner, half-screen
 * interstitial, reward video and native template ads by numeric type. Each ad is a TencentBaseAD
 * subclass that creates its SDK object, loads it in preload, and shows it in play. SDK listener
 * events are turned into the base-class hooks _preloadSucc, _preLoadFail, _onShow and _onClick, or
 * into playCB.onClose results. Preloaded ads wait in a map keyed by code id until play takes them
 * out. Splash, banner and native template ads stay referenced while on screen so hideAdView can
 * report their close and release them.
 */
package com.sf.flat.da;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial3.ExpressInterstitialAD;
import com.qq.e.ads.interstitial3.ExpressInterstitialAdListener;
import com.qq.e.ads.nativ.express2.AdEventListener;
import com.qq.e.ads.nativ.express2.NativeExpressAD2;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo2.ExpressRewardVideoAdListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.AdError;
import com.sf.flat.da.callback.IDaCallback;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.ReflectUtils;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DATencentDelegate extends DABaseDelegate {

	/**
	 * Holds ads that are preloading or preloaded but not yet played, one per code id. play removes
	 * the entry, so the next preload for the same code id builds a fresh ad while the earlier one
	 * is showing.
	 */
	private Map<String, TencentBaseAD>	mMapLoadedComm = new HashMap<>();

	// 需要手动释放
	private TencentBannerAD     mShowingBanner;
	/**
	 * Set by play for type 10 and cleared by hideAdView(10, ...), which also destroys its native
	 * data.
	 */
	private TencentExpressAD    mShowingExpress;
	/**
	 * Set by play for type 4; hideAdView(4, ...) only drops its SplashAD reference, since this
	 * wrapper has no destroy override.
	 */
	private TencentSplashAD     mShowingSplash;

	private static void log(String msg) {
		LogHelper.log("tencent " + msg);
	}

	@Override
	public void init(Context context, int preloadTimeoutSec, int preloadExpireSec, String appId, String config) {
		super.init(context, preloadTimeoutSec, preloadExpireSec, appId, config);
		if (!inited) {
			if (TextUtils.isEmpty(appId))
				appId = Utils.getString(context, "tencentAppId");
			log("initSDK " + appId + " ldTO:" + preloadTimeoutSec + " expTO:" + preloadExpireSec + " --" + SDKStatus.getIntegrationSDKVersion());
			GDTADManager.getInstance().initWith(context, appId);
			inited = true;
		}
	}

	/**
	 * Type numbers map to wrappers: 5 and 8 to reward video, 4 to splash, 2 to banner, 10 to
	 * native template and 3 to half-screen interstitial. Banner config needs integer keys iw, ih
	 * and it; native template config needs w and h. Bad JSON, a missing key or any other type
	 * gives null, which callers report as "not support".
	 */
	private TencentBaseAD createTencentAD(int adType, String codeId, String config, long rewardDuration) {
		switch (adType) {
		case 5:		// 激励视频
		case 8:
			return new TencentRewardAD(adType, codeId, rewardDuration);
		case 4: 		// 开屏
			return new TencentSplashAD(codeId);
		case 2:  	// 横幅
			try {
				JSONObject json = new JSONObject(config);
				int w = json.getInt("iw");
				int h = json.getInt("ih");
				int t = json.getInt("it");
				return new TencentBannerAD(w, h, t, codeId);
			} catch (JSONException e) {
				return null;
			}
		case 10:		// 原生模板广告
			try {
				JSONObject json = new JSONObject(config);
				int w = json.getInt("w");
				int h = json.getInt("h");
				return new TencentExpressAD(w, h, codeId);
			} catch (JSONException e) {
				return null;
			}
		case 3:		// 半屏插屏
			return new TencentInteractionExpressAD(codeId);
		default:
			return null;
		}
	}

	@Override
	public void preload(int adType, String codeId, IDaCallback preloadCB, String config, long rewardDuration) {
		TencentBaseAD ad = mMapLoadedComm.get(codeId);
		if (ad != null) {
			if (ad.bReady) {
				preloadCB.onLoadSuccess(ad.getAppInfo());
				return;
			} else if (ad.bLoading) {
				ad.preloadCB = preloadCB;
				return;
			}
		}
		ad = createTencentAD(adType, codeId, config, rewardDuration);
		if (ad == null) {
			preloadCB.onLoadFail("not support");
			return ;
		}
		ad.preloadCB 	= preloadCB;
		ad.preload(preloadTimeoutSec);
		// Stored after the load starts. This replaces any older entry for the code id.
		mMapLoadedComm.put(codeId, ad);
	}

	@Override
	public void dropPreload(int type, String codeId) {
		TencentBaseAD ad = mMapLoadedComm.remove(codeId);
		if (ad != null) {
			log("dropPreload succ :" + codeId);
			ad.preloadCB = null;
			ad.playCB = null;
			ad.destroy();
		} else
			log("!! dropPreload fail :" + codeId);
	}

	@Override
	public void play(int adType, String codeId, IDaCallback playCB, String config, long pid, long rewardDuration, boolean bPreload) {
		TencentBaseAD ad = mMapLoadedComm.remove(codeId);
		if (ad == null) {
			ad = createTencentAD(adType, codeId, config, rewardDuration);
			if (ad == null) {
				playCB.onClose(8, "not support", null);
				return ;
			}
		}

		// Only types 4, 2 and 10 are tracked for hideAdView. Types 3, 5 and 8 report their close
		// from their own SDK onClose listeners.
		switch (adType) {
		case 4:
			mShowingSplash = (TencentSplashAD)ad;
			break;
		case 2:
			mShowingBanner = (TencentBannerAD)ad;
			break;
		case 10:
			mShowingExpress = (TencentExpressAD)ad;
			// x and y are read in dp and stored as pixel margins, which TencentExpressAD.play
			// applies. If the JSON is bad or a key is missing, posX and posY keep their values,
			// which are 0 on a freshly built ad.
			try {
				JSONObject json = new JSONObject(config);
				int posx = json.getInt("x");
				int posy = json.getInt("y");
				mShowingExpress.posX = DAConfig.dpToPx(posx);
				mShowingExpress.posY = DAConfig.dpToPx(posy);
			} catch (JSONException e) {

			}
			break;
		}
		ad.pid = pid;

		// From here on the outcome goes to playCB as a close result, not to a preload callback.
		ad.preloadCB = null;
		ad.playCB = playCB;
		if (ad.bReady)
			ad.play();
		else if (!ad.bLoading)
			ad.preload(preloadTimeoutSec);
	}

	@Override
	public boolean isPreloaded(int type, String codeId) {
		TencentBaseAD ad = mMapLoadedComm.get(codeId);
		if (ad != null) {
			if (ad.isExpired(preloadExpireSec)) {
				if (ad.preloadCB != null) {
					ad.preloadCB.onLoadFail("expire");
					ad.preloadCB = null;
				}
				ad.destroy();
				mMapLoadedComm.remove(codeId);
				log("[false] isPreloaded :" + codeId + " Expired, remove");
				return false;
			}
			log("[true] isPreloaded :" + codeId);
			return ad.bReady;
		}
		return false;
	}

	@Override
	public void onRestart() {
		Iterator<Map.Entry<String, TencentBaseAD>> it = mMapLoadedComm.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, TencentBaseAD> entry = it.next();
			TencentBaseAD ad = entry.getValue();
			if (ad.preloadCB != null) {
				log("onRestart !preloadCB:" + ad.codeId);
				ad.preloadCB = null;
			}
			if (ad.playCB != null) {
				log("onRestart !playCB:" + ad.codeId);
				ad.playCB = null;
			}
		}

		_closeDaAll(2, "restart");
	}

	/**
	 * The first parameter of hideAdView is the ad type; type here is the close type passed on to
	 * each play callback. Closing order is banner, native template, then splash.
	 */
	private void _closeDaAll(int type, String msg) {
		hideAdView(2, type, msg);
		hideAdView(10, type, msg);
		hideAdView(4, type, msg);
	}

	@Override
	public void closePlay() {
		_closeDaAll(2, "close");
	}

	@Override
	public void closePlay2(int adType, String codeId) {
		hideAdView(adType, 2, "close");
	}

	@Override
	public void closeDraw() {
	}

	@Override
	void showAdView(int adType, View adView) {
		super.showAdView(adType, adView);
	}

	@Override
	void hideAdView(int adType, int closeType, String msg) {
		super.hideAdView(adType, closeType, msg);

		switch (adType) {
		case 4:
			if (mShowingSplash != null) {
				if (mShowingSplash.playCB != null) {
					mShowingSplash.playCB.onClose(closeType, msg, mShowingSplash.getAppInfo());
					mShowingSplash.playCB = null;
				}
				mShowingSplash.mSplashAD = null;
				mShowingSplash = null;
			}
			break;
		case 2:
			if (mShowingBanner != null) {
				if (mShowingBanner.playCB != null) {
					mShowingBanner.playCB.onClose(closeType, msg, mShowingBanner.getAppInfo());
					mShowingBanner.playCB = null;
				}
				if (mShowingBanner.mBannerAD != null) {
					mShowingBanner.mBannerAD.destroy();
				}
				mShowingBanner = null;
			}
			break;
		case 10:
			if (mShowingExpress != null) {
				if (mShowingExpress.playCB != null) {
					mShowingExpress.playCB.onClose(closeType, msg, mShowingExpress.getAppInfo());
					mShowingExpress.playCB = null;
				}
				if (mShowingExpress.mNativeExpressData != null) {
					mShowingExpress.mNativeExpressData.destroy();
				}
				mShowingExpress.mNativeExpressData = null;
				mShowingExpress = null;
			}
			break;
		}
	}

	// 半屏插屏广告
	private class TencentInteractionExpressAD extends TencentBaseAD {
		/**
		 * Created anew on every preload call, so a reload replaces the previous SDK object.
		 */
		ExpressInterstitialAD 	mExpressInterstitialAD;

		TencentInteractionExpressAD(String codeId) {
			super(3, codeId);
		}

		@Override
		void preload(int timeout) {
			super.preload(timeout);
			// Errors at any stage go through _preLoadFail. onVideoComplete sets bComplete, but
			// onClose always reports close type 2 whatever bComplete is.
			mExpressInterstitialAD = new ExpressInterstitialAD(mActivity, codeId, new ExpressInterstitialAdListener() {

				@Override
				public void onAdLoaded() {
					_preloadSucc();
					log("onAdLoaded: " + codeId + " vdoDuration:" + mExpressInterstitialAD.getVideoDuration()
							+ ", ECPMLevel " + mExpressInterstitialAD.getECPMLevel());
				}

				@Override
				public void onVideoCached() {
					log("onVideoCached:" + codeId);
				}

				@Override
				public void onShow() {
					_onShow();
					log("onShow:" + codeId);
				}

				@Override
				public void onExpose() {
					log("onExpose:" + codeId);
				}

				@Override
				public void onClick() {
					_onClick();
					log("onClick:" + codeId);
				}

				@Override
				public void onVideoComplete() {
					bComplete = true;
					log("onVideoComplete:" + codeId);
				}

				@Override
				public void onClose() {
					log("onClose:" + codeId);
					if (playCB != null) {
						playCB.onClose(2, "", getAppInfo());
						playCB = null;
					}
				}

				@Override
				public void onError(AdError e) {
					_preLoadFail(e.getErrorMsg());
					log("onError:" + codeId + " " + e.getErrorCode() + " msg = " + e.getErrorMsg());
				}
			});
			// Video plays muted both inline and on the detail page, and autoplay is set to always.
			mExpressInterstitialAD.setVideoOption(new VideoOption2.Builder()
					.setAutoPlayMuted(true)
					.setDetailPageMuted(true)
					.setAutoPlayPolicy(VideoOption2.AutoPlayPolicy.ALWAYS) // WIFI, NEVER
					.build());
			mExpressInterstitialAD.loadHalfScreenAD();
		}

		@Override
		void play() {
			preloadCB = null;
			if (playCB != null) {
				mExpressInterstitialAD.showHalfScreenAD(mActivity);
			}
		}
	}

		// 开屏广告
		private class TencentSplashAD extends TencentBaseAD {
			SplashAD 	mSplashAD;

			TencentSplashAD(String codeId) {
				super(4, codeId);
			}

			@Override
			void preload(int timeout) {
				super.preload(timeout);
				// After onADDismissed has reported close type 2 and nulled playCB, hideAdView(4,
				// 2, "skip") finds no callback. It only clears the showing splash reference.
				mSplashAD = new SplashAD(mActivity, codeId, new SplashADListener() {
					@Override
					public void onADDismissed() {
						log("onADDismissed:" + codeId);
						if (playCB != null) {
							playCB.onClose(2, "", getAppInfo());
							playCB = null;
						}
						hideAdView(4, 2, "skip");
					}

					@Override
					public void onNoAD(AdError e) {
						log("onNoAD::" + codeId + " code = " + e.getErrorCode() + " msg = " + e.getErrorMsg());
						_preLoadFail(e.getErrorMsg());
					}

					@Override
					public void onADPresent() {
						log("onADPresent:" + codeId);
						_onShow();
					}

					@Override
					public void onADClicked() {
						log("onADClicked:" + codeId);
						_onClick();
					}

					@Override
					public void onADTick(long l) {
						log("onADTick:" + codeId + " " + l);
					}

					@Override
					public void onADExposure() {
						log("onADExposure:" + codeId);
					}

					@Override
					public void onADLoaded(long l) {
						log("onADLoaded:" + codeId + " " + l);
						_preloadSucc();
					}
				});
				// Fetches without showing; onADLoaded then marks the ad ready, and play later
				// shows it.
				mSplashAD.fetchFullScreenAdOnly();
			}

			@Override
			void play() {
				preloadCB = null;
				if (playCB != null) {
					FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					initAdContainer(4, lpp);

					mSplashAD.showFullScreenAd(mSplashContainer);
				}
			}
		}

		/**
		 * The SDK object is built in the constructor rather than in preload, so getAdObj returns
		 * it from the start and getAppInfo can read its data. The same object is reused by each
		 * loadAD.
		 */
		private class TencentRewardAD extends TencentBaseAD {
			private ExpressRewardVideoAD 	rewardVideoAD;
			private long 					rewardDuration;

			@Override
			Object getAdObj() {
				return rewardVideoAD;
			}

			public TencentRewardAD(int adType, String codeId, long rewardDuration) {
				super(adType, codeId);
				this.rewardDuration = rewardDuration;
				// Readiness is signalled on onVideoCached, not onAdLoaded, so ready means the
				// video is cached. bComplete is set by either onReward or onVideoComplete.
				rewardVideoAD = new ExpressRewardVideoAD(mActivity, codeId, new ExpressRewardVideoAdListener() {

					@Override
					public void onAdLoaded() {
						log("onAdLoaded:" + codeId);
					}

					/**
					 * 激励视频素材缓存完成
					 */
					@Override
					public void onVideoCached() {
						log("onVideoCached:" + codeId);
						_preloadSucc();
					}

					/**
					 * 激励视频广告页面展示
					 */
					@Override
					public void onShow() {
						log("onShow:" + codeId);
						_onShow();
					}

					/**
					 * 激励视频广告曝光
					 */
					@Override
					public void onExpose() {
						log("onExpose:" + codeId);
					}

					/**
					 * 激励视频触发激励（观看视频大于一定时长或者视频播放完毕）
					 *
					 * @param map 触发激励的回调
					 */
					@Override
					public void onReward(Map<String, Object> map) {
						log("onReward:" + codeId);
						bComplete = true;
					}

					/**
					 * 激励视频广告被点击
					 */
					@Override
					public void onClick() {
						log("onClick:" + codeId);
						_onClick();
					}

					/**
					 * 激励视频播放完毕
					 */
					@Override
					public void onVideoComplete() {
						log("onVideoComplete:" + codeId);
						bComplete = true;
					}

					/**
					 * 激励视频广告被关闭
					 */
					@Override
					public void onClose() {
						log("onADClose:" + codeId + "bComplete:" + bComplete);
						// Close type 2 means the reward was earned; without it close type 8
						// "unknown" is sent.
						if (playCB != null) {
							if (bComplete)
								playCB.onClose(2, "", getAppInfo());
							else
								playCB.onClose(8, "unknown", getAppInfo());
							playCB = null;
						}
					}

					/**
					 * 广告流程出错
					 *
					 * @param adError 错误码
					 */
					@Override
					public void onError(AdError adError) {
						log("onError:" + codeId + "code: " + adError.getErrorCode() + ", error msg: " + adError.getErrorMsg());
						// Only one callback hears the error: the play callback gets close type 7
						// with no app info, and the preload callback is used only when no play is
						// pending.
						if (playCB != null) {
							playCB.onClose(7, adError.getErrorMsg(), null);
							playCB = null;
						} else if (preloadCB != null) {
							preloadCB.onLoadFail(adError.getErrorMsg());
							preloadCB = null;
						}
					}
				});
			}

			@Override
			void preload(int timeout) {
				super.preload(timeout);
				// 注册“服务端验证”的参数
				JSONObject json = new JSONObject();
				try {
					SharedPreferences sharedPreferences = XFramework.getApplicationContext().getSharedPreferences("JSlocalStorage", Context.MODE_PRIVATE);
					String token = sharedPreferences.getString("prop.da.uToken", null);
					json.put("t", token);
					json.put("ct", codeId);
					json.put("S", rewardDuration);
				} catch (JSONException e) {

				}
				ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
						.setCustomData(json.toString()).setUserId(XFramework.getDeviceUUID()).build();
				rewardVideoAD.setServerSideVerificationOptions(options);
				rewardVideoAD.loadAD();
			}

			@Override
			void play() {
				preloadCB = null;
				if (playCB != null) {
					rewardVideoAD.showAD(mActivity);
				}
			}
		}

		// 广点通广告数据基类
		private class TencentBaseAD extends DABaseData {

			TencentBaseAD(int daType, String cdId) {
				// codeId is the inherited field that the listeners log and that the delegate's log
				// messages use.
				super(daType);
				codeId = cdId;
			}

			// Releases what the SDK holds for an ad that is dropped unshown.
			void destroy() {
			}

			@Override
			JSONObject getAppInfo() {
				Object adObj = getAdObj();
				if (adObj != null) {
					// 获取当前sdk版本号
					String sdkVersion = SDKStatus.getIntegrationSDKVersion();
					String[] vsplits = sdkVersion.split("\\.");
					if (vsplits.length != 3) {
						return null;
					}
					// The three parts are packed into one int, for example "1.2.3" gives
					// 1*100000000 + 2*10000 + 3 = 100020003.
					int version = Integer.parseInt(vsplits[0]) * 100000000 +
							Integer.parseInt(vsplits[1]) * 10000 +
							Integer.parseInt(vsplits[2]);
					if ((daType == 5 || daType == 8)
							&& (version == 403331203 || version == 403501220)
					) {
						// 仅支持已适配的版本
					} else {
						return null;
					}
					try {
						// 反射取SDK内部广告数据 a=>m=>g=>E
						Object aObj = ReflectUtils.getObjectField(adObj, "a");
						Object mObj;
						if (aObj != null) {
							mObj = ReflectUtils.getObjectField(aObj, "m");
						} else {
							mObj = null;
						}
						Object gObj;
						if (mObj != null) {
							gObj = ReflectUtils.getObjectField(mObj, "g");
						} else {
							gObj = null;
						}
						if (gObj != null) {
							JSONObject adData = (JSONObject)ReflectUtils.getObjectField(gObj, "E");
							if (adData != null) {
								JSONObject json = new JSONObject();

								// Missing keys fall back to these defaults. A missing productid
								// becomes "0".
								String productId = adData.optString("productid", "0");
								String corporationName = adData.optString("corporation_name", "");
								String appName = adData.optString("txt", "");
								int productType = adData.optInt("inner_adshowtype", 0);

								String pkgName;
								String pkgURL;
								long pkgSize = 0;

								// When ext is present, appname wins over txt, packagename falls
								// back to pkg_name, and pkgurl falls back to
								// customized_invoke_url. Without ext, the package name and URL
								// stay null, so keys a and c are left out.
								JSONObject ext = adData.optJSONObject("ext");
								if (ext != null) {
									appName = ext.optString("appname", ""); 	// 应用名称
									if (TextUtils.isEmpty(appName)) {
										appName = adData.optString("txt", "");
									}
									pkgName = ext.optString("packagename", ""); // 包的名字
									if (TextUtils.isEmpty(pkgName)) {
										pkgName = ext.optString("pkg_name", "");
									}
									pkgURL = ext.optString("pkgurl", ""); 	// 下载链接
									if (TextUtils.isEmpty(pkgURL)) {
										pkgURL = adData.optString("customized_invoke_url", "");
									}
									pkgSize = ext.optLong("pkgsize", 0);
								} else {
									pkgName = null;
									pkgURL = null;
								}
								// Empty productId gives 0. A non-numeric one throws inside the
								// try, so the method returns null.
								if (TextUtils.isEmpty(productId))
									json.put("l", 0);
								else
									json.put("l", Long.parseLong(productId));

								if (pkgURL != null) json.put("a", pkgURL);
								// Label format: inner_adshowtype 1, corporation "Corp" and app
								// "App" give "t[1]Corp-App".
								json.put("b", "t[" + productType + "]" + corporationName + "-" + appName);
								if (!TextUtils.isEmpty(pkgName))
									json.put("c", pkgName);
								json.put("f", pkgSize);
								return json;
							}
						}
					} catch (Throwable e) {

					}
				}
				return null;
			}
		}

		// 横幅广告
		private class TencentBannerAD extends TencentBaseAD {
			UnifiedBannerView mBannerAD;
			/**
			 * The banner is always screen width; its height is scaled below.
			 */
			int 		panelWidth = DAConfig.screenWidth;
			int 		panelHeight;
			int 		intervalTime;

			TencentBannerAD(int width, int height, int intervalTime, String codeId) {
				super(2, codeId);
				// Keeps the configured iw:ih ratio at screen width, so a 1080 px screen with iw
				// 600 and ih 100 gives 1080*100/600 = 180. iw must be non-zero.
				panelHeight = DAConfig.screenWidth * height / width;
				this.intervalTime = intervalTime;
			}

			@Override
			void preload(int timeout) {
				super.preload(timeout);
				// onADReceive marks the ad ready and onADExposure counts a show. onADClosed and
				// onADCloseOverlay both go through hideAdView(2, 2, ...), which reports the close
				// and destroys the banner.
				mBannerAD = new UnifiedBannerView(mActivity, codeId, new UnifiedBannerADListener() {
					public void onNoAD(AdError error) {
						log("onNoAD:" + codeId + " " + error.getErrorCode() + " msg = " + error.getErrorMsg());
						_preLoadFail(error.getErrorMsg());
					}

					/**
					 * 请求广告条数据成功后调用
					 *
					 * 当接收服务器返回的广告数据成功后调用该函数
					 */
					public void onADReceive() {
						_preloadSucc();
						log("onADReceive:" + codeId);
					}

					public void onADExposure() {
						log("onADExposure:" + codeId);
						_onShow();
					}

					/**
					 * 广告条关闭回调
					 */
					public void onADClosed() {
						log("onADClosed:" + codeId);
						hideAdView(2, 2, "close2");
					}

					/**
					 * 广告条点击回调
					 */
					public void onADClicked() {
						log("onADClicked:" + codeId);
						_onClick();
					}

					/**
					 * 广告条离开应用回调
					 */
					public void onADLeftApplication() {
						log("onADLeftApplication:" + codeId);
					}

					public void onADOpenOverlay() {
						log("onADOpenOverlay:" + codeId);
					}

					public void onADCloseOverlay() {
						log("onADCloseOverlay:" + codeId);
						hideAdView(2, 2, "close3");
					}
				});
				mBannerAD.setLayoutParams(new FrameLayout.LayoutParams(panelWidth, panelHeight));
				// Refresh interval comes from the it value in the config.
				mBannerAD.setRefresh(intervalTime);
				mBannerAD.loadAD();
			}

			@Override
			void destroy() {
				if (mBannerAD != null)
					mBannerAD.destroy();
			}

			@Override
			void play() {
				preloadCB = null;
				if (playCB != null) {
					FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					lpp.gravity = Gravity.BOTTOM;
					initAdContainer(2, lpp);
					showAdView(2, mBannerAD);
				}
			}
		}

		// 原生模板广告
		private class TencentExpressAD extends TencentBaseAD {
			private NativeExpressADData2 	mNativeExpressData;
			private NativeExpressAD2 		mNativeExpressAD;

			/**
			 * dpW and dpH are in dp and go to setAdSize. posX and posY are pixel margins set by
			 * the delegate's play.
			 */
			int dpW;
			int dpH;
			int posX;
			int posY;

			TencentExpressAD(int width, int height, String codeId) {
				super(10, codeId);
				dpW = width;
				dpH = height;
			}

			@Override
			void preload(int timeout) {
				super.preload(timeout);
				// One ad is requested, and only the first item of the result is used. The ad is
				// ready only after onRenderSuccess, so a render failure fails the preload with
				// "render", and an empty list fails it with "null".
				mNativeExpressAD = new NativeExpressAD2(mActivity, codeId, new NativeExpressAD2.AdLoadListener() {
					@Override
					public void onNoAD(AdError error) {
						log("onNoAD:" + codeId + " " + error.getErrorCode() + " msg = " + error.getErrorMsg());
						_preLoadFail(error.getErrorMsg());
					}

					@Override
					public void onLoadSuccess(List<NativeExpressADData2> list) {
						log("onLoadSuccess:" + codeId + " " + list.size());
						if (list.size() == 0)
							_preLoadFail("null");
						else {
							mNativeExpressData = list.get(0);
							mNativeExpressData.render();

							mNativeExpressData.setAdEventListener(new AdEventListener() {

								@Override
								public void onClick() {
									_onClick();
									log("onClick:" + codeId);
								}

								@Override
								public void onExposed() {
									log("onExposed:" + codeId);
									_onShow();
								}

								@Override
								public void onRenderSuccess() {
									log("onRenderSuccess:" + codeId);
									_preloadSucc();
								}

								@Override
								public void onRenderFail() {
									log("onRenderFail:" + codeId);
									_preLoadFail("render");
								}

								@Override
								public void onAdClosed() {
									log("onAdClosed:" + codeId);
									hideAdView(10, 2, "close2");
								}
							});
						}
					}
				});

				mNativeExpressAD.setAdSize(dpW, dpH);
				mNativeExpressAD.loadAd(1);
			}

			@Override
			void destroy() {
				if (mNativeExpressData != null)
					mNativeExpressData.destroy();
			}

			@Override
			void play() {
				preloadCB = null;
				if (playCB != null) {
					if (mNativeExpressData == null || mNativeExpressData.getAdView() == null) {
						hideAdView(10, 8, "play_err");
					} else {
						FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						// The margins place the view's top-left corner at the configured x and y,
						// converted from dp to pixels.
						lpp.leftMargin = posX;
						lpp.topMargin  = posY;
						initAdContainer(10, lpp);
						showAdView(10, mNativeExpressData.getAdView());
					}
				}
			}
		}

}
