/*
 * Builds JSON requests for a device registration call (trcode ZZ0005) and a version check
 * (ZZ0006), sends them through TrCodeCommunicateTask, and downloads an update through
 * AppDownloadTask. Each request wraps a JsonUtil message in a "param" object together with its
 * trcode and the static serverUrl, so setServerURL has to be called before any request.
 * updateProcess chains the version check into the download when the response body reports
 * app_result true. Otherwise it returns a header carrying ERR001 or ERR002. The WithProgress
 * variants show one of two shared static dialogs on the UI thread and run the blocking work on a
 * new thread.
 */
package com.galvetia.portal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.provider.Settings;

import com.galvetia.portal.task.AppDownloadTask;
import com.galvetia.portal.task.TrCodeCommunicateTask;
import com.galvetia.portal.util.CompleteListener;
import com.galvetia.portal.util.JsonUtil;
import com.galvetia.portal.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 기기 등록, 업데이트 체크 및 앱 다운로드 처리 class.
 */

public class BizMOBPortal {

	/**
	 * Shared across calls. The WithProgress methods reuse an instance only while its owner
	 * activity is the activity passed in, and create a new one otherwise.
	 */
	private static ProgressDialog progressDialog = null;
	private static ProgressDialog progressBarDialog = null;

	/**
	 * When true, caught exceptions are printed. It gates logging only and does not change which
	 * value any method returns.
	 */
	public static boolean isDebug = true;
	/**
	 * Base address put into every request's "url" and used as the prefix of download URLs.
	 * updateDownload may append a trailing slash to it, and later requests then carry that slash.
	 */
	private static String serverUrl;

	public static ProgressDialog getProgressDialog() {
		return BizMOBPortal.progressDialog;
	}

	public static ProgressDialog getProgressBarDialog() {
		return BizMOBPortal.progressBarDialog;
	}

	public static void setServerURL(String serverUrl) {
		BizMOBPortal.serverUrl = serverUrl;
	}

	public static String getServerURL() {
		return BizMOBPortal.serverUrl;
	}

	/**
	 * 기기 등록 요청. 예외는 내부에서 처리하고 실패 시 빈 JSONObject를 반환한다.
	 */
	public static JSONObject deviceRegist(Activity activity, String phoneNumber,
			String authNo) {
		// Stays an empty object when building or sending fails, so callers must check for keys
		// rather than for null.
		JSONObject retVal = new JSONObject();

		try {
			JSONObject request = BizMOBPortal.makeZZ0005Request(activity,
					phoneNumber, authNo); // 등록요청
			// get() blocks the calling thread until the task finishes, then yields its response
			// object.
			retVal = (JSONObject) new TrCodeCommunicateTask(activity).execute(request)
					.get(); // 응답

		} catch (Exception e) {
			if (BizMOBPortal.isDebug) {
				e.printStackTrace();
			}
		}

		return retVal;

	}

	public static void deviceRegistWithProgress(final Activity activity,
			final String phoneNumber, final String authID,
			final CompleteListener completeListener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread because the dialog must be created and shown there. The
				// reuse check compares the dialog's owner with this call's activity.
				if (progressDialog == null || progressDialog.getOwnerActivity() != activity) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setOwnerActivity(activity);
				}

				progressDialog.setMessage("잠시만 기다려 주세요..");
				progressDialog.show();
			}
		});

		// The request runs on a separate thread so the blocking get() does not hold the UI thread.
		// The response reaches completeListener through TrCodeCommunicateTask and is not returned.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object = BizMOBPortal.makeZZ0005Request(
							activity, phoneNumber, authID);

					new TrCodeCommunicateTask(activity,
							completeListener).execute(object).get();
				} catch (Exception e) {
					if (isDebug) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * Builds {param:{message, trcode:"ZZ0005", url, info:{}}}, where message is a header chained
	 * through three body fields: device_id from ANDROID_ID, auth_no and phone_number. On
	 * JSONException, whatever was already put is returned.
	 */
	private static JSONObject makeZZ0005Request(Activity activity,
			String phoneNumber, String authNo) {

		JSONObject jsonObject = new JSONObject();

		try {
			// header 부분 설정
			JSONObject jsonHeader = JsonUtil.addRequestHeader(null, "ZZ0005", "1");

			// body - 단말기ID
			String deviceID = Settings.Secure.getString(
					activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			JSONObject jsonDeviceId = JsonUtil.addRequestBody(jsonHeader, "device_id",
					deviceID);

			// body - 인증번호
			JSONObject jsonAuthNo = JsonUtil.addRequestBody(jsonDeviceId, "auth_no",
					authNo);

			// body - 전화번호
			JSONObject message = JsonUtil.addRequestBody(jsonAuthNo,
					"phone_number", phoneNumber);

			// 최종 request내용 생성
			JSONObject param = new JSONObject();

			// param is attached before it is filled. The JSONObject holds the reference, so the
			// later puts still appear in the request.
			jsonObject.put("param", param);
			param.put("message", message);
			param.put("trcode", "ZZ0005");
			param.put("url", serverUrl);
			param.put("info", new JSONObject());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Sends a ZZ0006 version check built by makeVersionCheckObject and returns the server
	 * response, or an empty object if anything throws.
	 */
	public static JSONObject updateCheck(Activity activity, String appKey,
			boolean isTester) {

		JSONObject jsonObject = new JSONObject();

		try {
			JSONObject request = new JSONObject();
			JSONObject param = new JSONObject();

			param.put("message",
					BizMOBPortal.makeVersionCheckObject(activity, appKey,
							isTester));
			param.put("trcode", "ZZ0006");
			param.put("url", serverUrl);
			request.put("param", param);

			jsonObject = (JSONObject) new TrCodeCommunicateTask(activity).execute(request)
					.get();
		} catch (Exception e) {
			if (BizMOBPortal.isDebug) {
				e.printStackTrace();
			}
		}

		return jsonObject;
	}

	/**
	 * Returns null, not an empty object, if any step throws, for example when the package info
	 * cannot be found.
	 */
	private static JSONObject makeVersionCheckObject(Activity activity,
			String appKey, boolean isTester) {
		JSONObject jsonBody = null;
		try {
			// 단말ID
			String deviceID = Settings.Secure.getString(
					activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			// OS 버전
			String sOSVER = Build.VERSION.RELEASE;
			// Keeps only major.minor of the OS release. "8.1.0" splits into three parts and yields
			// "8.1", while a single part such as "10" becomes "10.0".
			String[] verCode = sOSVER.split("\\.");
			String strOSVER = null;

			if (verCode.length == 1) {
				strOSVER = sOSVER + ".0";
			} else {
				strOSVER = verCode[0] + "." + verCode[1];
			}

			// header 부분 설정
			JSONObject jsonHeader = JsonUtil.addRequestHeader(null, "ZZ0006",
					"");
			// 앱 관리번호 설정
			jsonBody = JsonUtil.addRequestBody(jsonHeader, "app_key", appKey);
			// 메타 major 버전
			jsonBody = JsonUtil.addRequestBody(jsonBody,
					"meta_major_version", "0");
			// 메타 minor 버전
			jsonBody = JsonUtil.addRequestBody(jsonBody,
					"meta_minor_version", "0");
			// 단말기의 화면 타입(폰 or 테블릿) param : "PHONE" or "TABLET"
			String display_type = "PHONE";
			if (Util.isTablet(activity.getApplicationContext())) {
				display_type = "TABLET";
			}
			jsonBody = JsonUtil.addRequestBody(jsonBody, "display_type",
					display_type);
			// OS종류
			jsonBody = JsonUtil.addRequestBody(jsonBody, "os_type", "Android");
			// 어플 버전정보 (major.minor.build)
			String[] apkVer = new String[3];
			String appVer = null;
			appVer = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
			// Splits versionName on dots into at most three parts. For "2.3", apkVer is
			// {"2","3",null}, and the missing build number is sent as "0" below. Parts after the
			// third are ignored.
			StringTokenizer stk = new StringTokenizer(appVer, ".");
			if (stk.hasMoreTokens()) {
				apkVer[0] = stk.nextToken();
			}
			if (stk.hasMoreTokens()) {
				apkVer[1] = stk.nextToken();
			}
			if (stk.hasMoreTokens()) {
				apkVer[2] = stk.nextToken();
			}

			// 어플_major 버전 (버전 정보의 major 번호)
			jsonBody = JsonUtil.addRequestBody(jsonBody, "app_major_version",
					apkVer[0]);
			// 어플_minor 버전(버전 정보의 minor 번호)
			jsonBody = JsonUtil.addRequestBody(jsonBody, "app_minor_version",
					apkVer[1] == null ? "0" : apkVer[1]);
			// 어플_build 버전(버전 정보의 build 번호)
			jsonBody = JsonUtil.addRequestBody(jsonBody, "app_build_version",
					apkVer[2] == null ? "0" : apkVer[2]);
			// content major 버전
			jsonBody = JsonUtil.addRequestBody(jsonBody,
					"content_major_version", "0");
			// content minor 버전
			jsonBody = JsonUtil.addRequestBody(jsonBody,
					"content_minor_version", "0");
			// 단말 ID
			jsonBody = JsonUtil.addRequestBody(jsonBody, "device_id", deviceID);
			// OS 버전 (major.minor)
			jsonBody = JsonUtil.addRequestBody(jsonBody, "os_version", strOSVER);
			// 앱 테스터 여부
			jsonBody = JsonUtil.addRequestBody(jsonBody, "app_tester", isTester);

		} catch (Exception e) {
			if (BizMOBPortal.isDebug) {
				e.printStackTrace();
			}
		}

		return jsonBody;
	}

	/**
	 * Runs AppDownloadTask and blocks on get() until the file is written. Returns the task's
	 * result object, or an empty object if building the request throws.
	 */
	public static JSONObject updateDownload(Activity activity,
			String savePath, String appName, CompleteListener completeListener) {

		JSONObject jsonObject = new JSONObject();

		try {

			if (serverUrl.length() != serverUrl.lastIndexOf("/") + 1) {
				serverUrl += "/";
			}

			// appName is placed into the query string unencoded, and display_type is sent with an
			// empty value.
			String strUrl = serverUrl
					+ "download/update/app?file_name="
					+ appName
					+ "&mode=1&os_type=Android&display_type=";

			JSONObject param = BizMOBPortal.makeDownloadObject(savePath,
					appName, strUrl);

			jsonObject = (JSONObject) new AppDownloadTask()
					.execute(param, completeListener).get();

		} catch (Exception e) {
			if (BizMOBPortal.isDebug) {
				e.printStackTrace();
			}
		}

		return jsonObject;
	}

	/**
	 * Returns {header, param:{display_name, url, target_path}} for AppDownloadTask. A name that
	 * resolves outside savePath throws IllegalArgumentException. That exception is not a
	 * JSONException, so it passes this catch and becomes an empty result in updateDownload.
	 */
	private static JSONObject makeDownloadObject(String savePath,
			String appName, String strUrl) {

		JSONObject jsonObject = null;

		try {

			// Uses the same trailing slash step as serverUrl. An empty savePath stays empty,
			// because its length 0 equals -1 + 1.
			if (savePath.length() != savePath.lastIndexOf("/") + 1) {
				savePath += "/";
			}

			String targetPath = savePath + appName;
			// With savePath "/sdcard/dl/" and appName "../x.apk", the target canonicalises to
			// "/sdcard/x.apk". That does not start with "/sdcard/dl/", so the name is rejected
			// before any download starts.
			if (!isInsideDir(savePath, targetPath)) {
				throw new IllegalArgumentException("invalid file name: " + appName);
			}
			// header 부분 설정
			jsonObject = JsonUtil.addRequestHeader(null, "", "");

			JSONObject param = new JSONObject();

			jsonObject.put("param", param);
			param.put("display_name", appName);
			param.put("url", strUrl);
			param.put("target_path", targetPath);

		} catch (JSONException e) {
			if (BizMOBPortal.isDebug) {
				e.printStackTrace();
			}
		}

		return jsonObject;
	}

	/**
	 * Compares canonical paths so that "..", "." and symlinks are resolved before the prefix test.
	 * The appended separator keeps "/a/dlx" from matching base "/a/dl", and the length test
	 * rejects the directory itself. An empty baseDir means the working directory, and any
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir.length() == 0 ? "." : baseDir)
					.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base) && target.length() > base.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 업데이트 체크 후 다운로드를 진행한다. 예외는 내부에서 처리하고 오류 시 header에 오류 정보를 담아 반환한다.
	 */
	public static JSONObject updateProcess(Activity activity, String appKey,
			boolean isTester, String downloadPath,
			CompleteListener completeListener) {
		// Returned empty if anything below throws, for example when the body lacks app_result or
		// app_filename.
		JSONObject jsonObject = new JSONObject();

		try {
			JSONObject updateCheck = BizMOBPortal.updateCheck(activity, appKey,
					isTester);

			if (updateCheck.has("header")) // 응답처리
			{
				JSONObject responseHeader = updateCheck.getJSONObject("header");
				// A header without "result" counts as failure and leads to ERR002.
				boolean result = responseHeader.has("result") ? responseHeader.getBoolean("result") : false;

				if (result) { // 성공
					JSONObject jsonBody = updateCheck.getJSONObject("body");

					boolean appResult = jsonBody.getBoolean("app_result");

					// When app_result is true, the value returned is updateDownload's result: the
					// download task's object with a top-level "result", not a header and body
					// pair.
					if (appResult) {
						String appFileName = jsonBody
								.getString("app_filename");

						// 업데이트 진행
						jsonObject = BizMOBPortal.updateDownload(activity,
								downloadPath, appFileName, completeListener);

					} else { // 다운로드할 앱 없음
						JSONObject responseHeader2 = new JSONObject();
						jsonObject.put("header", responseHeader2);
						jsonObject.put("body", new JSONObject());
						responseHeader2.put("result", false);
						responseHeader2.put("error_code", "ERR001");
						responseHeader2.put("error_text", "다운로드 할 앱이 없습니다.");

					}

				} else { // 버전 미들웨어 오류
					JSONObject responseHeader2 = new JSONObject();
					jsonObject.put("header", responseHeader2);
					jsonObject.put("body", new JSONObject());
					responseHeader2.put("result", false);
					responseHeader2.put("error_code", "ERR002");
					responseHeader2.put("error_text", "업데이트 체크 오류");
				}
			}
			// 버전 미들웨어 오류
			else {
				JSONObject responseHeader2 = new JSONObject();
				jsonObject.put("header", responseHeader2);
				jsonObject.put("body", new JSONObject());
				responseHeader2.put("result", false);
				responseHeader2.put("error_code", "ERR002");
				responseHeader2.put("error_text", "업데이트 체크 오류");
			}
		} catch (Exception e) {
			if (BizMOBPortal.isDebug) {
				e.printStackTrace();
			}
		}

		return jsonObject;
	}

	/**
	 * Shows the horizontal dialog, then on a new thread runs updateProcess with a listener that
	 * moves the bar on each "percent" message. On the final message, that listener dismisses the
	 * dialog and forwards the result to completeListener, so the caller never sees the percent
	 * updates.
	 */
	public static void updateProcessWithProgress(final Activity activity,
			final String appKey, final boolean isTester,
			final String downloadPath,
			final CompleteListener completeListener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressBarDialog == null || progressBarDialog.getOwnerActivity() != activity) {
					progressBarDialog = new ProgressDialog(activity);
					progressBarDialog.setOwnerActivity(activity);
				}

				progressBarDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressBarDialog.setMessage("다운로드 중 입니다..");
				progressBarDialog.setProgress(0);
				progressBarDialog.setMax(100);
				progressBarDialog.show();
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = BizMOBPortal.updateProcess(activity, appKey, isTester,
						downloadPath, new CompleteListener() {
							@Override
							public void resultCallback(final JSONObject result) {
								// The download task calls this listener on its worker thread, so
								// every dialog change is posted to the UI thread.
								if (result.has("percent")) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												progressBarDialog
														.setProgress(Integer
																.parseInt(result
																		.getString("percent")));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
								} else {
									// Any object without "percent" is treated as final, including
									// the task's failure object with result false.
									if (progressBarDialog != null
											&& progressBarDialog.isShowing()
											&& activity != null) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												progressBarDialog.dismiss();
											}
										});
									}

									completeListener.resultCallback(result);
								}
							}
						});
				// 다운로드 없이 끝난 경우(ERR001/ERR002 등)는 다운로드 콜백이 없으므로 여기서 닫고 알린다.
				if (!jsonObject.has("result")) {
					// A finished download returns an object with a top-level "result" that the
					// listener above has already forwarded. This branch therefore runs only for
					// header-style or empty results, which avoids a second callback.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBarDialog.dismiss();
						}
					});
					completeListener.resultCallback(jsonObject);
				}
			}
		}).start();
	}

}
