/*
 * Runs an infrared frame test from an Android screen. On creation it reads the hardware settings
 * and, in emulator mode, prepares a USB accessory or USB host link. It then starts a worker thread
 * that opens the frame tester and loops, waiting for the Start button. The button handler and the
 * Enter-key listeners copy baud rate, transfer mode and start/max frame lengths from the form into
 * fields, and the thread passes these to frmtest. While a test runs, the thread polls the count
 * and last event every 500 ms and posts messages to the Handler, which opens or updates the
 * progress dialog on the UI thread. The volatile and plain flags (mFrmButtonPress, mFrmtestDoing,
 * mFrmtestActivity, mThreadAlive) coordinate the worker with the UI callbacks and the lifecycle.
 */
package com.belsatec.android.irdasample.frmtest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belsatec.android.common.EBOOLEAN;
import com.belsatec.android.io.obex.Dc3pIrSimpleCommonConstants;
import com.belsatec.android.io.obex.IDc3pIrSimpleStatusCallBack;
import com.belsatec.android.io.obex.frmtest.Dc3pIrSimpleFrmtest;
import com.belsatec.android.msgdlg.IrDAMessageDialog;
import com.belsatec.android.msgdlg.OnConfirmListener;
import com.belsatec.android.setting.IrDASampleSetting;
import com.belsatec.android.usbaccessory.UsbAccessoryPhy;
import com.belsatec.android.usbhost.UsbHostPhyG0049;
import com.belsatec.android.utility.ResourceUtility;

/**
 * Frame testerサンプル
 *
 */
public class IrDASampleFrmtestActivity extends Activity implements
		IDc3pIrSimpleStatusCallBack, Handler.Callback {

	/** Tag名 */
	private static final String TAG = "Dc3pSampleFrmtest";
	/** アクティビティのデバッグ表示用フラグ true：表示する false：表示しない */
	private boolean DBG;

	/** 転送速度 */
	private int BAUDRATE = 1;

	/** フレームサイズ(Start) */
	private int LENGTHSTA = 2;

	/** フレームサイズ(Max) */
	private int LENGTHMAX = 2050;

	/** フレームの転送モード */
	private int FRMMODE = 0;

	/** Frame Testオブジェクト */
	private Dc3pIrSimpleFrmtest mDc3pFrmtest = null;

	/** エミュレータ使用フラグ */
	private boolean EMULATOR;

	/** 接続先のIPアドレス */
	private String DEVICEIPADDRESS;

	/** デバイス種類 */
	private int DEVICEKIND;

	/** 転送先のインターネットポート番号 */
	private int DEVICEIPPORTNUMBER;

	/** USBのデバイスファイル */
	private String DEVICE_FILE;

	/** 設定値保持 */
	private IrDASampleSetting mSetting = new IrDASampleSetting();

	/** 自作Handlerオブジェクト */
	private Handler mHandler = new Handler(this);

	/** 進捗ダイアログ */
	private ProgressDialog mProgressDialog = null;

	/** テスト実行中フラグ false:停止 true:実行中 */
	private boolean mFrmtestDoing = false;

	/** フレームカウント */
	private long mFrmtestCount = 0;

	/** イベント発生の文字列 */
	private String mFrmtestLastEvent = null;

	/** スレッドが動作中か否か */
	private volatile boolean mThreadAlive = false;

	/** フレームテストボタンを押されたか否か */
	private boolean mFrmButtonPress = false;

	/** フレームアクティビティ動作中かを把握する */
	private boolean mFrmtestActivity = false;

	/** USB Message Dialog */
	private IrDAMessageDialog mUsbMessageDialog = null;
	/** USB Accessory */
	private UsbAccessoryPhy mUsbAccessoryPhy = null;
	/** USB Host Android -> Device */
	private UsbHostPhyG0049 mUsbHostPhyG0049 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DBG) {
			Log.v(TAG, "onCreate:En");
		}
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(ResourceUtility.getLayoutId(getBaseContext(), "frmtest"));

		// Settings are reloaded on each creation. EMULATOR and DEVICEKIND decide both which USB
		// link usbDeviceSetting prepares and which open overload evtOpen later uses.
		DBG = mSetting.get_hw_debugout(this);
		EMULATOR = mSetting.get_hw_emulator(this);
		DEVICEIPADDRESS = mSetting.get_hw_ipaddress(this);
		DEVICEKIND = mSetting.get_hw_devicekind(this);
		DEVICEIPPORTNUMBER = mSetting.get_hw_ipportno(this);
		DEVICE_FILE = mSetting.get_hw_devicefile(this);

		if (DBG) {
			Log.v(TAG, "onCreate()");
		}
		super.onCreate(savedInstanceState);
		// Keeps the screen on while this activity is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// mFrmtestActivity true keeps the worker's outer loop alive, and mFrmButtonPress false
		// makes waitButtonInput block until the Start button is clicked.
		mThreadAlive = false;

		mFrmButtonPress = false;

		mFrmtestActivity = true;

		// 画面ボタンを制御
		eventSet();

		// Result 1 (no USB permission) finishes the activity at once. Result 2 means an error
		// dialog is showing, and its OK or cancel finishes the activity. Only 0 starts the worker
		// thread.
		int nRet = usbDeviceSetting();
		if (nRet == 1) {
			finish();
			if (DBG) {
				Log.v(TAG, "onCreate:finish:Lv");
			}
			
		} else if (nRet == 2) {
			if (DBG) {
				Log.v(TAG, "onCreate:Lv");
			}
		} else {
			// frmtest start
			frmtestOperationStart();
		}
	}

	/**
	 * アクティビティがフォーカスが当たった時に実行されるメソッド
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (DBG) {
			Log.v(TAG, "onResume()");
		}
	}

	/**
	 * アクティビティがフォーカスから離れた時に実行されるメソッド
	 */
	@Override
	public void onPause() {
		// The flag changes below unwind the worker. mFrmButtonPress true releases waitButtonInput,
		// mFrmtestDoing false ends the polling loop, and mFrmtestActivity false makes the outer
		// loop exit and close the tester.
		super.onPause();

		if (DBG) {
			Log.v(TAG, "onPause()");
		}
		
		// ボタン待ちを解除
		mFrmButtonPress = true;
		
		// フレームテスト中止
		mFrmtestDoing = false;

		// フレームテストアクティビティ状態フラグ
		mFrmtestActivity = false;
		
		// Dismissed here so the USB error dialog does not outlive the activity window.
		if (mUsbMessageDialog != null) {
			mUsbMessageDialog.dismiss();
			mUsbMessageDialog = null;
		}
		// Pausing always ends the activity, so a test never continues in the background or resumes
		// later.
		finish();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The empty loop that follows spins until the worker clears mThreadAlive. As a result, the
		// worker's evtClose has finished before the handler is dropped and the USB links are
		// closed here.
		if (DBG) {
			Log.v(TAG, "onDestroy():En");
		}
		// onPause()処理完了待ち
		while (mThreadAlive) {
		}

		// Cleared only after the worker has stopped, because the worker posts its progress
		// messages through mHandler.
		mHandler = null;

		// evtClose may already have closed and nulled these links; the null checks make this a
		// no-op in that case.
		if (mUsbAccessoryPhy != null) {
			mUsbAccessoryPhy.close();
			mUsbAccessoryPhy = null;
		}

		if (mUsbHostPhyG0049 != null) {
			mUsbHostPhyG0049.close();
			mUsbHostPhyG0049 = null;
		}

		if (DBG) {
			Log.v(TAG, "onDestroy():Lv");
		}

	}

	/**
	 * メインスレッドより別スレッドでオープン、フレームテスト、クローズを実行する
	 */
	public void frmtestOperationStart() {
		// Open, the button-wait/test cycles and close all run off the main thread, because
		// waitButtonInput sleeps in 1 s steps and the polling loop sleeps 500 ms per pass.
		Thread th = new Thread() {
			public void run() {
				// Raised first so that onDestroy waits for this whole run, including the final
				// close.
				mThreadAlive = true;

				if (DBG) {
					Log.v(TAG, "Thread::start...");
				}
				// オープン
				int iRet = evtOpen();
				// A nonzero open result skips the test loop entirely and shows no dialog; the
				// thread simply ends.
				if (iRet == 0) {

					// Each pass is one test: wait for a click, run frmtest, then poll until the
					// test is cancelled. Passes repeat until onPause clears mFrmtestActivity.
					while (mFrmtestActivity) {

						// フレームテストボタン押下待ち
						if (DBG) {
							Log.v(TAG, "waitButtonInput:En");
						}
						waitButtonInput();
						if (DBG) {
							Log.v(TAG, "waitButtonInput:Lv");
						}

						// フレームテストの実行中状態フラグ
						mFrmtestDoing = true;

						// フレームテストの開始
						mFrmtestCount = 0;

						// onPause also sets mFrmButtonPress, which wakes the wait. This check
						// stops a test from starting after the activity has gone.
						if (!mFrmtestActivity) {
							break;
						}

						// The click handler sets all four values before raising mFrmButtonPress,
						// so they reflect the form at that click. If the form was never changed,
						// the values are 1, 0, 2 and 2050.
						iRet = mDc3pFrmtest.frmtest(BAUDRATE, FRMMODE, LENGTHSTA,
								LENGTHMAX);

						// On failure, message 2 shows the error dialog and the tester is closed.
						// The thread then ends for good, so later Start clicks run nothing until
						// the activity is created again.
						if (iRet != 0) {

							mThreadAlive = false;

							// フレームテストの実行中状態フラグ false 停止を実行
							mFrmtestDoing = false;

							Message msgprogress = new Message();
							msgprogress.what = 2;
							mHandler.sendMessage(msgprogress);

							// クローズを実行
							evtClose();

							mThreadAlive = false;

							if (DBG) {
								Log.v(TAG, "Thread::finished");
							}
							return;
						}

						// プログレスダイアログを開く
						Message msgprogress = new Message();
						// Posted only after frmtest returns 0. Because the Handler processes
						// messages in order, showProgress creates mProgressDialog before any of
						// the message-0 updates below are handled.
						msgprogress.what = 1;
						mHandler.sendMessage(msgprogress);

						// フレームテスト実行中
						while (mFrmtestDoing) {
							try {
								// 500ms待つ
								Thread.sleep(500);
								mFrmtestCount = mDc3pFrmtest.frmcount();
								mFrmtestLastEvent = mDc3pFrmtest.frmlastevent();

								Message msg = new Message();
								msg.what = 0;
								// The attached Bundle is empty; handleMessage reads the shared
								// fields, not the message data.
								Bundle data = new Bundle();
								msg.setData(data);
								mHandler.sendMessage(msg);
							} catch (InterruptedException e) {
							}
						}

					}
					// クローズを実行
					evtClose();

					if (DBG) {
						Log.v(TAG, "Thread::finished");
					}

					// Cleared only after evtClose, so onDestroy's wait also covers the close.
					mThreadAlive = false;
				} else {

					if (DBG) {
						Log.v(TAG, "Thread::finished");
					}

					mThreadAlive = false;
				}

			}
		};

		th.start();

	}

	/**
	 * フレームテスタの生成とオープン
	 * 
	 * @return 結果 0：成功 0以外：失敗
	 */
	private int evtOpen() {
		// Creates a new tester on every call and returns the open result, where 0 means success.
		int iRet = 0;

		// フレームテスタのインスタンスを作成
		mDc3pFrmtest = new Dc3pIrSimpleFrmtest();

		// 取得に失敗した場合は、処理しない
		if (mDc3pFrmtest != null) {
			// Emulator mode opens by IP address, device kind and port. DEVICEKIND may have been
			// replaced by usbDeviceSetting's auto mode with the kind it detected. Otherwise the
			// device file from the settings is used.
			if (EMULATOR) {
				// オープン（IP)
				iRet = mDc3pFrmtest.open(this, DEVICEIPADDRESS, DEVICEKIND,
						DEVICEIPPORTNUMBER);
			} else {
				// オープン（デバイスファイル)
				iRet = mDc3pFrmtest.open(this, DEVICE_FILE);
			}
		}
		return iRet;
	}

	/**
	 * フレームテスターのクローズ
	 */
	private void evtClose() {

		// イベント通関待ち
		try {
			// The pause happens before any check, so every call takes at least 500 ms even when
			// nothing is open.
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// The closing order is accessory link, tester, then host link. The links are closed here
		// only when a tester exists, and each field is nulled so onDestroy skips it.
		if (mDc3pFrmtest != null) {
			if (mUsbAccessoryPhy != null) {
				mUsbAccessoryPhy.close();
				mUsbAccessoryPhy = null;
			}
			mDc3pFrmtest.close();
			mDc3pFrmtest = null;
			if (mUsbHostPhyG0049 != null) {
				mUsbHostPhyG0049.close();
				mUsbHostPhyG0049 = null;
			}
		}

	}

	/**
	 * フレームテストボタンを待ち受けする
	 */
	private void waitButtonInput() {
		// フレームテストボタンを押すまで1秒ループ
		while (mFrmButtonPress == false) {
			// Polls once per second, so a click is seen up to about a second later. The flag is
			// reset after the wait, so each click releases exactly one test.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// フレームテストボタン押下フラグを戻す
		mFrmButtonPress = false;

		return;
	}

	/**
	 * 画面ボタンを選択
	 */
	private void eventSet() {

		if (DBG) {
			Log.v(TAG, "eventSet()");
		}
		
		// テスト実行ボタンのイベントの設定
		Button putButton = (Button) findViewById(ResourceUtility.getId(getBaseContext(), "Button01"));
		// Reads the whole form into the fields, then raises mFrmButtonPress last so the worker
		// only sees settled values.
		putButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (DBG) {
					Log.v(TAG, "Frmtest Start");
				}

				// 転送速度 ラジオグループの取得
				RadioButton selBaudRadio1 = (RadioButton) findViewById(ResourceUtility.getId(getBaseContext(), "RadioButton01"));
				RadioButton selBaudRadio2 = (RadioButton) findViewById(ResourceUtility.getId(getBaseContext(), "RadioButton02"));
				RadioButton selBaudRadio3 = (RadioButton) findViewById(ResourceUtility.getId(getBaseContext(), "RadioButton03"));
				RadioButton selBaudRadio4 = (RadioButton) findViewById(ResourceUtility.getId(getBaseContext(), "RadioButton04"));
				RadioButton selBaudRadio5 = (RadioButton) findViewById(ResourceUtility.getId(getBaseContext(), "RadioButton05"));
				RadioButton selBaudRadio6 = (RadioButton) findViewById(ResourceUtility.getId(getBaseContext(), "RadioButton08"));
				RadioButton selBaudRadio7 = (RadioButton) findViewById(ResourceUtility.getId(getBaseContext(), "RadioButton09"));
				RadioButton selBaudRadio8 = (RadioButton) findViewById(ResourceUtility.getId(getBaseContext(), "RadioButton10"));

				RadioGroup FrmtestBaudRadioGroup = (RadioGroup) findViewById(ResourceUtility.getId(getBaseContext(), "RadioGroup01"));
				// Maps the checked button to BAUDRATE 1 to 8; RadioButton08, 09 and 10 give 6, 7
				// and 8. When no id matches, for example -1 when nothing is checked, BAUDRATE
				// keeps its previous value.
				int baudId = FrmtestBaudRadioGroup.getCheckedRadioButtonId();
				if (baudId == selBaudRadio1.getId()) {
					BAUDRATE = 1;
				} else if (baudId == selBaudRadio2.getId()) {
					BAUDRATE = 2;
				} else if (baudId == selBaudRadio3.getId()) {
					BAUDRATE = 3;
				} else if (baudId == selBaudRadio4.getId()) {
					BAUDRATE = 4;
				} else if (baudId == selBaudRadio5.getId()) {
					BAUDRATE = 5;
				} else if (baudId == selBaudRadio6.getId()) {
					BAUDRATE = 6;
				} else if (baudId == selBaudRadio7.getId()) {
					BAUDRATE = 7;
				} else if (baudId == selBaudRadio8.getId()) {
					BAUDRATE = 8;
				}

				Log.v(TAG, "frmtest baud=" + BAUDRATE);

				// フレームの転送モード ラジオグループの取得
				RadioButton selModeRadio1 = (RadioButton) findViewById(ResourceUtility.getId(getBaseContext(), "RadioButton06"));
				RadioButton selModeRadio2 = (RadioButton) findViewById(ResourceUtility.getId(getBaseContext(), "RadioButton07"));
				RadioButton selModeRadio3 = (RadioButton) findViewById(ResourceUtility.getId(getBaseContext(), "RadioButton11"));
				RadioButton selModeRadio4 = (RadioButton) findViewById(ResourceUtility.getId(getBaseContext(), "RadioButton12"));

				RadioGroup FrmtestModeRadioGroup = (RadioGroup) findViewById(ResourceUtility.getId(getBaseContext(), "RadioGroup02"));
				int modeId = FrmtestModeRadioGroup.getCheckedRadioButtonId();
				// RadioButton06 gives mode 1, RadioButton07 gives 0, RadioButton11 gives 2 and
				// RadioButton12 gives 3. An unmatched id keeps the previous FRMMODE.
				if (modeId == selModeRadio1.getId()) {
					FRMMODE = 1;
				} else if (modeId == selModeRadio2.getId()) {
					FRMMODE = 0;
				} else if (modeId == selModeRadio3.getId()) {
					FRMMODE = 2;
				} else if (modeId == selModeRadio4.getId()) {
					FRMMODE = 3;
				}

				Log.v(TAG, "frmtest mode=" + FRMMODE);

				// フレームSTTサイズの取得
				int int_frmlen;
				EditText frmstalenId = (EditText) findViewById(ResourceUtility.getId(getBaseContext(), "EditText01"));

				// An empty field resets the start length to 2, and values outside 2..2050 also
				// reset it to 2. Otherwise the value is capped at the current LENGTHMAX, which is
				// still the previous value because the max field is read afterwards. For example,
				// entering 100 while LENGTHMAX is 50 sets 50 and rewrites the field.
				if (frmstalenId == null || frmstalenId.length() == 0) {
					frmstalenId.setText("2");
					LENGTHSTA = 2;

				} else {

					SpannableStringBuilder sb = (SpannableStringBuilder) frmstalenId.getText();
					String Stfrmstalen = sb.toString();

					int_frmlen = Integer.parseInt(Stfrmstalen);

					if ((int_frmlen < 2) || (int_frmlen > 2050)) {
						frmstalenId.setText("2");
						LENGTHSTA = 2;

					}

					else {

						// フレームSTサイズの設定
						if (int_frmlen > LENGTHMAX) {
							LENGTHSTA = LENGTHMAX;

							String string_frmlen = String.valueOf(LENGTHSTA);
							frmstalenId.setText(string_frmlen);

						} else {
							LENGTHSTA = int_frmlen;
						}

					}
				}

				// フレームMAXサイズの取得
				EditText frmmaxlenId = (EditText) findViewById(ResourceUtility.getId(getBaseContext(), "EditText02"));

				// An empty field or a value outside 2..2050 gives 2050. A value below the start
				// length just set is raised to it: with start 100 and max 50, LENGTHMAX becomes
				// 100 and the field shows 100.
				if (frmmaxlenId == null || frmmaxlenId.length() == 0) {
					frmmaxlenId.setText("2050");
					LENGTHMAX = 2050;

				} else {

					SpannableStringBuilder sb = (SpannableStringBuilder) frmmaxlenId.getText();
					String Stfrmmaxlen = sb.toString();

					int_frmlen = Integer.parseInt(Stfrmmaxlen);

					if ((int_frmlen < 2) || (int_frmlen > 2050)) {
						frmmaxlenId.setText("2050");
						LENGTHMAX = 2050;

					} else {

						// フレームMAXサイズの設定
						if (int_frmlen < LENGTHSTA) {
							LENGTHMAX = LENGTHSTA;

							String string_frmlen = String.valueOf(LENGTHMAX);
							frmmaxlenId.setText(string_frmlen);

						} else {
							LENGTHMAX = int_frmlen;
						}

					}
				}

				Log.v(TAG, "frmtest LENGTHSTA=" + LENGTHSTA);

				Log.v(TAG, "frmtest LENGTHMAX=" + LENGTHMAX);

				mFrmButtonPress = true;

			}
		});

		// フレーム長 入力イベント

		EditText frmstalenId = (EditText) findViewById(ResourceUtility.getId(getBaseContext(), "EditText01"));

		// Releasing Enter in the start field applies the same rules as the Start click, checked
		// against the current LENGTHMAX. Returning false lets the EditText handle the key as
		// usual.
		frmstalenId.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// キーが離されたのか
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					// 押されたキーの判定
					if (keyCode == KeyEvent.KEYCODE_ENTER) {

						if (DBG) {
							Log.v(TAG, "Frmtest KeyEvent.ACTION_UP");
						}

						// フレームサイズの取得
						int int_frmlen;
						EditText frmstalenId = (EditText) findViewById(ResourceUtility.getId(getBaseContext(), "EditText01"));

						if (frmstalenId == null || frmstalenId.length() == 0) {
							frmstalenId.setText("2");
							LENGTHSTA = 2;

						} else {

							SpannableStringBuilder sb = (SpannableStringBuilder) frmstalenId.getText();
							String Stfrmstalen = sb.toString();

							int_frmlen = Integer.parseInt(Stfrmstalen);

							if ((int_frmlen < 2) || (int_frmlen > 2050)) {
								frmstalenId.setText("2");
								LENGTHSTA = 2;

							}

							else {

								// フレームSTサイズの設定
								if (int_frmlen > LENGTHMAX) {
									LENGTHSTA = LENGTHMAX;

									String string_frmlen = String
											.valueOf(LENGTHSTA);
									frmstalenId.setText(string_frmlen);

								} else {
									LENGTHSTA = int_frmlen;
								}

							}

						}

					}
				}
				return false;
			}
		});

		EditText frmmaxlenId = (EditText) findViewById(ResourceUtility.getId(getBaseContext(), "EditText02"));

		// Releasing Enter in the max field applies the same rules as the Start click, checked
		// against the current LENGTHSTA. It also returns false so normal key handling continues.
		frmmaxlenId.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// キーが離されたのか
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					// 押されたキーの判定
					if (keyCode == KeyEvent.KEYCODE_ENTER) {

						if (DBG) {
							Log.v(TAG, "Frmtest KeyEvent.ACTION_UP");
						}

						// フレームMAXサイズの取得
						EditText frmmaxlenId = (EditText) findViewById(ResourceUtility.getId(getBaseContext(), "EditText02"));

						if (frmmaxlenId == null || frmmaxlenId.length() == 0) {
							frmmaxlenId.setText("2050");
							LENGTHMAX = 2050;

						} else {

							SpannableStringBuilder sb = (SpannableStringBuilder) frmmaxlenId
									.getText();
							String Stfrmmaxlen = sb.toString();

							int int_frmlen = Integer.parseInt(Stfrmmaxlen);

							if ((int_frmlen < 2) || (int_frmlen > 2050)) {
								frmmaxlenId.setText("2050");
								LENGTHMAX = 2050;

							} else {

								// フレームMAXサイズの設定
								if (int_frmlen < LENGTHSTA) {
									LENGTHMAX = LENGTHSTA;

									String string_frmlen = String
											.valueOf(LENGTHMAX);
									frmmaxlenId.setText(string_frmlen);

								} else {
									LENGTHMAX = int_frmlen;
								}

							}
						}

					}
				}
				return false;
			}

		});

	}

	/**
	 * フレームテスト準備エラーメッセージを出す
	 */
	private void showErrMsg() {

		// メッセージを表示
		mProgressDialog = new ProgressDialog(this);
		// Reuses the ProgressDialog field as a plain error box. Its cancel button and back key
		// only dismiss it, because the worker has already closed the tester and exited.
		mProgressDialog.setTitle(ResourceUtility.getStringId(getBaseContext(), "frmtest_title"));
		mProgressDialog.setMessage(getResources().getString(ResourceUtility.getStringId(getBaseContext(), "frmtest_no_start")));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setButton(getResources().getString(ResourceUtility.getStringId(getBaseContext(), "irda_cancel")),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						mProgressDialog.dismiss();
					}
				});

		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean lblRet = false;

				switch (keyCode) {
				// 戻るキーが押された場合
				case KeyEvent.KEYCODE_BACK:

					mProgressDialog.dismiss();

					lblRet = true;
					break;

				default:
					break;
				}

				return lblRet;
			}

		});

		// Touches outside the dialog are ignored, so only the button or the back key closes it.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		if (DBG) {
			Log.v(TAG, "mProgressDialog.show()");
		}

	}

	/**
	 * フレームテスト中メッセージを出す
	 */
	private void showProgress() {
		// Both the cancel button and the back key clear mFrmtestDoing, which ends the worker's
		// polling loop, and call frmtestabort to stop the running test. The worker then goes back
		// to waiting for the next Start click.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(ResourceUtility.getStringId(getBaseContext(), "frmtest_title"));
		mProgressDialog.setMessage(getResources().getString(ResourceUtility.getStringId(getBaseContext(), "frmtest_testing")));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setButton(getResources().getString(ResourceUtility.getStringId(getBaseContext(), "irda_cancel")),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// フレームテスト中止
						mFrmtestDoing = false;

						// フレームテスト停止
						mDc3pFrmtest.frmtestabort();

						mProgressDialog.dismiss();

					}
				});

		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean lblRet = false;

				switch (keyCode) {
				// 戻るキーが押された場合
				case KeyEvent.KEYCODE_BACK:

					// フレームテスト中止
					mFrmtestDoing = false;

					// フレームテスト停止
					mDc3pFrmtest.frmtestabort();

					mProgressDialog.dismiss();

					lblRet = true;
					break;

				default:
					break;
				}

				return lblRet;
			}

		});

		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		if (DBG) {
			Log.v(TAG, "mProgressDialog.show()");
		}
	}

	/**
	 * Status callbacks are ignored; progress comes from the worker's polling instead.
	 */
	@Override
	public void onCallBackStatus(int status, long dataSize) {
	}

	/**
	 * Runs on the main thread, since mHandler is built while the activity is constructed. Message
	 * 0 rewrites the text, for example to "120 counts / " followed by the last event, and always
	 * sets progress to 0. Unknown codes are ignored, and true marks every message as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		// 0:進捗更新 1:進捗表示 2:エラー表示
		int nSet = 0;

		if (msg.what == 0) {

			// フレームテスト中
			mProgressDialog.setMessage(new StringBuilder()
					.append(mFrmtestCount).append(" counts").append(" / ")
					.append(mFrmtestLastEvent).toString());

			mProgressDialog.setProgress(nSet);
		}

		// プログレス表示を開く
		else if (msg.what == 1) {
			showProgress();
		} else if (msg.what == 2) {
			showErrMsg();
		}

		return true;
	}

	/**
	 * USBエラーダイアログを表示する
	 * 
	 * @param msg
	 *            メッセージ
	 */
	private void showUsbErrorDialog(String msg) {
		// Listenerを定義
		OnConfirmListener lCL = new OnConfirmListener() {
			// ダイアログで「OK」が選択された場合
			@Override
			public void onConfirm(EBOOLEAN ebool) {
				// Only an OK result or a cancel closes the activity; any other confirm result
				// leaves it open.
				if (ebool == EBOOLEAN.OK) {
					finish();
				}
			}

			@Override
			public void onCancel() {
				finish();
			}
		};

		// The reference is kept so that onPause can dismiss the dialog.
		mUsbMessageDialog = new IrDAMessageDialog(this, lCL);
		mUsbMessageDialog.show(this, msg);

	}

	/**
	 * USB機器の設定を行う
	 * 
	 * @return 0:問題なし 1:パーミッション問題 2:USB機器エラー(ダイアログ表示)
	 */
	private int usbDeviceSetting() {
		// Starts at 2, so every path that shows an error dialog returns 2 without setting it.
		// Non-emulator mode and other emulator kinds return 0 without touching USB.
		int nRet = 2;
		boolean bRet = false;
		if (EMULATOR == true) {
			// 4:USBアクセサリ
			if (DEVICEKIND == Dc3pIrSimpleCommonConstants.EMULATOR_USB_ACCESSORY_G0070) {
				// ANDROID側USB設定
				mUsbAccessoryPhy = new UsbAccessoryPhy();

				// Fixed accessory kind: not attached gives an error dialog, no permission gives 1,
				// and an open failure gives an error dialog. Otherwise the link stays open and the
				// result is 0.
				bRet = mUsbAccessoryPhy.checkAttach(getBaseContext());

				if (bRet != true) {
					mUsbAccessoryPhy = null;
					showUsbErrorDialog(getResources().getString(
							ResourceUtility.getStringId(getBaseContext(),
									"error_usb_not_attach_accessory_g0070")));
				} else if (!mUsbAccessoryPhy
						.checkHasPermission(getBaseContext())) {
					mUsbAccessoryPhy = null;
					nRet = 1;
				} else {
					int iRet = mUsbAccessoryPhy.open(this);
					if (iRet != 0) {
						mUsbAccessoryPhy = null;
						showUsbErrorDialog(getResources().getString(
								ResourceUtility.getStringId(getBaseContext(),
										"error_usb_not_attach_accessory_g0070")));
					} else {
						nRet = 0;
					}
				}
			// 5:USBホスト
			} else if (DEVICEKIND == Dc3pIrSimpleCommonConstants.EMULATOR_USB_HOST_G0049) {
				// Fixed host kind follows the same steps: not attached or an open failure gives an
				// error dialog, no permission gives 1, and success keeps the link open with result
				// 0.
				mUsbHostPhyG0049 = new UsbHostPhyG0049();

				bRet = mUsbHostPhyG0049.checkAttach(getBaseContext());

				if (bRet != true) {
					mUsbHostPhyG0049 = null;
					showUsbErrorDialog(getResources().getString(
							ResourceUtility.getStringId(getBaseContext(),
									"error_usb_not_attach_device_g0049")));
				} else if (!mUsbHostPhyG0049.checkHasPermission(getBaseContext())) {
					mUsbHostPhyG0049 = null;
					nRet = 1;
				} else {
					int iRet = mUsbHostPhyG0049.open(getBaseContext());
					if (iRet != 0) {
						mUsbHostPhyG0049 = null;
						showUsbErrorDialog(getResources().getString(
								ResourceUtility.getStringId(getBaseContext(),
										"error_usb_not_attach_device_g0049")));
					} else {
						nRet = 0;
					}
				}
			// 6:USB自動判定
			} else if (DEVICEKIND == Dc3pIrSimpleCommonConstants.EMULATOR_USB_AUTO) {
				// ANDROID側USB設定
				mUsbAccessoryPhy = new UsbAccessoryPhy();

				// Auto mode tries the accessory first, and when one is attached, its permission
				// and open result decide the outcome. The host is tried only when no accessory is
				// attached.
				bRet = mUsbAccessoryPhy.checkAttach(getBaseContext());
				if (DBG) {
					Log.v(TAG, "Auto Usb mUsbAccessoryPhy.checkAttach()="
							+ bRet);
				}

				if (bRet == true) {
					if (!mUsbAccessoryPhy
							.checkHasPermission(getBaseContext())) {
						mUsbAccessoryPhy = null;
						if (DBG) {
							Log.v(TAG,
									"Auto mUsbAccessoryPhy.checkHasPermission()=false");
						}
						nRet = 1;
					} else {
						int iRet = mUsbAccessoryPhy.open(getBaseContext());
						if (iRet != 0) {
							mUsbAccessoryPhy = null;
							showUsbErrorDialog(getResources()
									.getString(
											ResourceUtility
													.getStringId(
															getBaseContext(),
															"error_usb_not_attach_accessory_g0070")));
							if (DBG) {
								Log.v(TAG,
										"Auto mUsbAccessoryPhy.open() != 0");
							}
						} else {
							// DEVICEKIND is replaced with the detected kind so that evtOpen passes
							// the concrete link type instead of the auto setting.
							DEVICEKIND = Dc3pIrSimpleCommonConstants.EMULATOR_USB_ACCESSORY_G0070;
							if (DBG) {
								Log.v(TAG,
										"Auto mUsbAccessoryPhy.open() = 0");
							}
							nRet = 0;
						}
					}
				} else {
					mUsbAccessoryPhy = null;
					mUsbHostPhyG0049 = new UsbHostPhyG0049();
					bRet = mUsbHostPhyG0049.checkAttach(getBaseContext());
					if (DBG) {
						Log.v(TAG,
								"Auto Usb mUsbHostPhyG0049.checkAttach()="
										+ bRet);
					}
					if (bRet == true) {
						if (!mUsbHostPhyG0049
								.checkHasPermission(getBaseContext())) {
							mUsbHostPhyG0049 = null;
							nRet = 1;
						} else {
							int iRet = mUsbHostPhyG0049
									.open(getBaseContext());
							if (iRet != 0) {
								mUsbHostPhyG0049 = null;
								showUsbErrorDialog(getResources()
										.getString(
												ResourceUtility
														.getStringId(
																getBaseContext(),
																"error_usb_not_attach_device_g0049")));
							} else {
								DEVICEKIND = Dc3pIrSimpleCommonConstants.EMULATOR_USB_HOST_G0049;
								nRet = 0;
							}
						}
					} else {
						mUsbHostPhyG0049 = null;
						// Neither link is attached, so a combined message names both.
						showUsbErrorDialog(getResources()
								.getString(
										ResourceUtility
												.getStringId(
														getBaseContext(),
														"error_usb_not_attach_accessory_G0070_and_device_g0049")));
					}
				}
			} else {
				// Other emulator kinds need no USB setup.
				nRet = 0;
			}
		} else {
			nRet = 0;
		}
		return nRet;
	}

}
