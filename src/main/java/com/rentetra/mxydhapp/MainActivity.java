/*
 * Runs a WebView-based app shell in which one activity class plays three roles, chosen by the
 * isSubView and isHomeView extras: the root management page, a home page, or a plain sub page.
 * Page scripts talk to native code by navigating to the action-prefixed pseudo-URLs held in the
 * constants below. shouldOverrideUrlLoading splits each such URL on '?' and dispatches it to
 * bottom-bar control, barcode scanning, Bluetooth receipt printing, payment or sharing. Print jobs
 * are queued in btArray and written through BluetoothService once connected, and mHandler brings
 * connection state back to the UI. The MXYDHApp object tracks the activity stack that openHome and
 * openManage unwind, and a progress dialog with an 8-second timer covers each page load.
 */
package com.rentetra.mxydhapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mikepenz.iconics.IconicsDrawable;
import com.rentetra.menubar.view.MenuM;
import com.rentetra.mxydhapp.UploadImgForH5.GetPathFromUri4kitkat;
import com.rentetra.mxydhapp.UploadImgForH5.PickPhotoUtil;
import com.rentetra.mxydhapp.alipay.Alipay;
import com.rentetra.mxydhapp.bottompopmenu.BMenuItem;
import com.rentetra.mxydhapp.bottompopmenu.BottomMenuFragment;
import com.rentetra.mxydhapp.bottompopmenu.MenuItemOnClickListener;
import com.rentetra.mxydhapp.wxapi.WXEntry;
import com.rentetra.mxydhapp.wxapi.WXPayModel;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.wx.test.BluetoothService;
import org.wx.test.DeviceListActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Message codes and bundle keys used with the Bluetooth handler. mHandler acts only on
     * MESSAGE_STATE_CHANGE and MESSAGE_DEVICE_NAME; every other code falls through its switch
     * unhandled.
     */
    public final static String TOAST = "toast";
    public final static int MESSAGE_TOAST = 5;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final String DEVICE_NAME = "device_name";
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * Start page of the root instance and the page the login button passes to openManage. Its host
     * is also the one that selects the DH bottom bar in iniMenuBarView and setManageBottomBarVis.
     */
    public static final String strUrl = "https://dh.vendor.example/";
    private static final boolean D = true;
    private static final String TAG = "SampleOrderApp";
    private static final String newsUrl = "https://www.vendor.example/news/";
    private static final String helpUrl = "https://www.vendor.example/help/index?url=index.html";
    private static final String aboutUrl = "https://www.vendor.example/About";
    private static final String feedbackUrl = "https://www.vendor.example/About/feedback";
    private static final String expUrl = "https://www.vendor.example/tiyan/ydhty.html";
    private static final String homeUrl = "https://www.vendor.example/";
    /**
     * Pseudo-URLs that page JavaScript navigates to. shouldOverrideUrlLoading compares the text
     * before the first '?' with these exactly and returns true for them, so they are never loaded
     * as pages.
     */
    private static final String ToolBarShowUrl = "action://ShowToolBar";
    private static final String ToolBarHideUrl = "action://HideToolBar";
    private static final String ToolBarButtonSelURL = "action://SelectButton";
    private static final String AppVerSendURL = "action://AppVersion";
    private static final String barcodeReaderUrl = "action://barcodeReader";
    private static final String qrcodeReaderUrl = "action://qrcodeReader";
    private static final String barcodeReaderMoreUrl = "action://barcodeReaderMore";
    private static final String qrcodeReaderMoreUrl = "action://qrcodeReaderMore";
    private static final String btPrintSetupUrl = "action://BTPrintSetup";
    private static final String btPrintTextAndBarUrl = "action://BTPrintTextAndBar";
    private static final String btPrintTestUrl = "action://BTPrintTest";
    private static final String WechatPayUrl = "action://WePay";
    private static final String AliPayUrl = "action://APay";
    private static final String ShareUrl = "action://Share";
    /**
     * Fallback page for openHome when no home instance exists and the requested URL is empty; the
     * experience button on the login bar also opens it.
     */
    private static final String openHomeURL = "https://www.vendor.example/tiyan/ydhty.html";
    // Layout Views
    public WebView webView;
    /**
     * Filled in onPageFinished and used as the description of the link items in the share dialog;
     * it stays null until the first page finishes loading.
     */
    public String webViewTitle;
    // Handler receiving messages from the BluetoothService
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    if (msg.arg1 == BluetoothService.STATE_CONNECTED) {
                        isPrintOut();
                    }
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    break;
            }
        }
    };
    private ImageView imaViewBack;
    private ImageView imaViewShareTop;
    private LinearLayout topMenu;
    private LinearLayout bottomMenuLogin;
    /**
     * Name of the page JavaScript function that receives a scan result; setupCamera stores it and
     * onActivityResult calls it with the escaped text.
     */
    private String _callFunc = "";
    /**
     * True until the first intercepted navigation or login-bar tap. That first one skips
     * showProgressBar because onCreate has already shown the dialog; every later one shows it
     * again.
     */
    private boolean isCreate = true;
    private LinearLayout bottomMenuDH_GL;
    private Drawable[] iconDrawablePressLogin;
    private Drawable[] iconDrawableGL;
    private MenuM bottomMenuDH;
    private MenuM bottomMenuGL;
    private Drawable[] iconDrawablePressDH;
    private Drawable[] iconDrawableDH;
    /**
     * Records which bottom bar is attached. It changes only through setCurToolBarType, which also
     * recolours the status bar, and selectBarButton reads it to choose which icon row to update.
     */
    private ToolBarType curToolBarType = ToolBarType.HomeAndLogin;
    /**
     * First child of the window's decor view. It is assigned at the end of iniMenuBarView and
     * measured for keyboard detection, so onCreate must register the layout listener only after
     * that call.
     */
    private LinearLayout bottomMenuParentView = null;
    private Drawable[] iconDrawableLogin;
    private String[] iconText_Login = {"体验", "登录", "分享"};
    private String[] iconText_DH = {"首页", "商品", "订单", "对账", "我的"};
    /**
     * Page module numbers matched by position to the bar items. For example, module 7 maps to
     * index 2 of the DH bar and module 23 to index 3 of the GL bar.
     */
    private int[] iconTag_DH = {5, 6, 7, 8, 9};
    private int[] iconTag_GL = {20, 21, 22, 23, 24};
    private String[] iconText_GL = {"首页", "订单", "客户", "商品", "更多"};
    private AppVerType curAppVer = AppVerType.JC;
    private boolean curIsDH = false;
    private Drawable[] iconDrawablePressGL;
    private String mConnectedDeviceName = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothService mService = null;
    /**
     * Print queue of BTData entries. The addPrint methods append to it; printAllData writes it out
     * and empties it. The negative button of the print prompt, btPrintTest and a printAllData call
     * made while not connected also clear it.
     */
    ArrayList<BTData> btArray = new ArrayList<BTData>();
    /**
     * Together these flags pick the role: both false for the root instance started without extras,
     * both true for a home view, and only isSubView for a plain sub page opened through newSubView
     * or a newtab link.
     */
    public boolean isHomeView = false;
    public boolean isSubView = false;
    /**
     * Starts at 0, so the first layout pass after isLoad is set always runs the keyboard check and
     * records a real height.
     */
    int usableHeightPrevious;
    /**
     * Set at the end of onCreate. Until then keyboard checks are skipped, and print-setting and
     * pay-setting links are not yet sent to a new sub view.
     */
    private boolean isLoad = false;
    /**
     * False in the continuous scan modes; after each delivered result onActivityResult then starts
     * the scanner again, until a scan returns no usable result.
     */
    private boolean isScanStop = true;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Replaced on every startTimer call, because a cancelled java.util.Timer cannot schedule tasks
     * again.
     */
    private Timer mTimer;
    private Context mainContext;
    private ProgressDialog progressBar;
    /**
     * Requested URL from the launching intent, kept so iniMenuBarView can choose the bar layout
     * and hide the share icon on print-setting pages.
     */
    private String strInURL = "";
    /**
     * Created on a worker thread by networkTask or networkTaskUpt. handlerUpd, onActivityResult
     * and onRequestPermissionsResult dereference it, so they expect one of those tasks to have run
     * first.
     */
    private UpdateMangerNew mUpdateManger = null;//升级
    private boolean isAllowUpdate = true;//是否允许自动升级
    private Tencent mTencent = null;
    private static final int REQUEST_CODE_PERMISSION = 0x110;
    /**
     * Main-thread handler for the update manager. Message 1 copies mUpdateManger.progress into its
     * progress bar, and message 3, sent by the update tasks, opens the new-version notice.
     * Failures are printed and swallowed.
     */
    private Handler handlerUpd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg); // 要做的事情
            try {
                switch (msg.what) {
                    case 1://下载中
                        mUpdateManger.mProgress.setProgress(mUpdateManger.progress);
                        break;
                    case 3://有新版本
                        mUpdateManger.showNoticeDialog();
                        break;
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    };
    /**
     * Runs on the thread started from onWindowFocusChanged. It builds the update manager and, when
     * automatic updates are allowed and update info exists, hands the result to the UI thread as
     * message 3 instead of showing UI itself.
     */
    private Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            try {
                mUpdateManger = new UpdateMangerNew(MainActivity.this, handlerUpd);
                if (isAllowUpdate) {
                    if (mUpdateManger.checkIsExistUpdateInfo()) {
                        handlerUpd.sendEmptyMessage(3);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    };
    /**
     * Used by the back-key exit dialog for both buttons; only the positive button ends the app
     * through exitApp, while the negative one just closes the dialog.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                MXYDHApp mApp = ((MXYDHApp) getApplication());
                mApp.exitApp();
            }
        }

    };
    /**
     * Same behaviour as listener, bound to the dialog built in quit().
     */
    DialogInterface.OnClickListener listenerQuit = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                MXYDHApp mApp = ((MXYDHApp) getApplication());
                mApp.exitApp();
            }
        }

    };
    /**
     * Handles the prompt shown once a printer connects. OK prints the queued data, or a test page
     * when nothing is queued; Cancel drops the queue so stale data is not printed on the next
     * connection.
     */
    DialogInterface.OnClickListener listenerIsPrint = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:// "确定"按钮开始打印
                    if (btArray.isEmpty()) {
                        btPrintTest();
                    } else {
                        printAllData();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:// "取消"按钮清空打印数据
                    btArray.clear();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Menu-driven update check. Unlike networkTask it ignores isAllowUpdate, and it tells the user
     * when no new version is found.
     */
    private Runnable networkTaskUpt = new Runnable() {

        @Override
        public void run() {
            try {
                mUpdateManger = new UpdateMangerNew(MainActivity.this, handlerUpd);
                if (mUpdateManger.checkIsExistUpdateInfo()) {
                    handlerUpd.sendEmptyMessage(3);
                } else {
                    // This runs on a plain worker thread, which has no Looper; Toast and the
                    // Handler below both need one, so the thread gets its own.
                    Looper.prepare();
                    Toast toast = Toast.makeText(getApplicationContext(), "未检测到新版本", 3000);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    ImageView iv = new ImageView(getApplicationContext());
                    iv.setImageResource(R.drawable.ic_launcher);
                    LinearLayout ll = (LinearLayout) toast.getView();
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.addView(iv, 0);
                    toast.show();
                    // Looper.loop blocks until this delayed quit runs 3500 ms later, so the worker
                    // thread stays alive long enough to show the toast and then ends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Looper.myLooper().quit();
                        }
                    }, 3500);
                    Looper.loop();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    };
    /**
     * Receives the timer ticks from startTimer. It closes the progress dialog and stops the timer,
     * so the dialog stays up at most about 8 seconds even if no page-finished or error callback
     * arrives.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
            }
            mTimer.cancel(); // 取消定时器
        }
    };

    /**
     * Keeps curToolBarType and the status bar colour in step: HomeAndLogin, DHGL and YDH each map
     * to their own colour resource.
     */
    private void setCurToolBarType(ToolBarType curVal) {
        curToolBarType = curVal;
        if (curVal == ToolBarType.HomeAndLogin) {
            StatusBarUtils.setWindowStatusBarColor(this, R.color.content);
        } else if (curVal == ToolBarType.DHGL) {
            StatusBarUtils.setWindowStatusBarColor(this, R.color.contentGL);
        } else if (curVal == ToolBarType.YDH) {
            StatusBarUtils.setWindowStatusBarColor(this, R.color.textSelected);
        }

    }

    /**
     * Builds all three bottom bars and the top bar from the layout, then shows, hides or detaches
     * them for this instance's role. The root instance keeps only one of the DH and GL menus
     * attached inside bottomMenuDH_GL, chosen from strInURL.
     */
    private void iniMenuBarView() {

        topMenu = (LinearLayout) findViewById(R.id.topmenubar);

        imaViewShareTop = (ImageView) findViewById(R.id.menu_refreshTop);//分享按钮
        // Opens the share dialog without the app-share items. Returning false leaves the touch
        // event unconsumed.
        imaViewShareTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showShareDialog(false);
                return false;
            }
        });

        imaViewBack = (ImageView) findViewById(R.id.menu_back);
        // Finishes only this instance; earlier instances on the activity stack stay as they were.
        imaViewBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });

        // Each icon is built twice, in the normal and the pressed colour at 24 dp; the two copies
        // go into parallel arrays that MenuM switches between.
        IconicsDrawable idShowLogin = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.体验)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable idShowLoginPress = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.体验)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        IconicsDrawable idGoLogin = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.登录)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable idGoLoginPress = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.登录)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        IconicsDrawable idShare = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.分享)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable idSharePress = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.分享)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        IconicsDrawable idHomeDH = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.首页)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable idHomeDHPress = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.首页)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        IconicsDrawable idSalesDH = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.商品)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable idSalesDHPress = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.商品)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        IconicsDrawable idOrderDH = new IconicsDrawable(this)
                .icon(CustomFont400.Icon.订单)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable idOrderDHPress = new IconicsDrawable(this)
                .icon(CustomFont400.Icon.订单)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        IconicsDrawable idDZDH = new IconicsDrawable(this)
                .icon(CustomFont400.Icon.对账)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable idDZDHPress = new IconicsDrawable(this)
                .icon(CustomFont400.Icon.对账)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        IconicsDrawable idMineDH = new IconicsDrawable(this)
                .icon(CustomFont400.Icon.我的)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable idMineDHPress = new IconicsDrawable(this)
                .icon(CustomFont400.Icon.我的)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        IconicsDrawable idHomeGL = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.首页)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable idHomeGLPress = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.首页)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        IconicsDrawable idShowOrderGL = new IconicsDrawable(this)
                .icon(CustomFont400.Icon.订单)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable idShowOrderGLPress = new IconicsDrawable(this)
                .icon(CustomFont400.Icon.订单)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        IconicsDrawable idShowCusGL = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.客户)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable idShowCusGLPress = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.客户)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        IconicsDrawable idShowSalesGL = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.商品)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable idShowSalesGLPress = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.商品)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        IconicsDrawable idMoreGL = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.更多)
                .colorRes(R.color.bottom_menu_btn_text_commom_color)
                .sizeDp(24);
        IconicsDrawable idMoreGLPress = new IconicsDrawable(this)
                .icon(CustomFont900.Icon.更多)
                .colorRes(R.color.bottom_menu_btn_text_press_color)
                .sizeDp(24);

        // Positions in these arrays must line up with iconText_Login, because MenuM pairs text,
        // normal icon and pressed icon by index.
        iconDrawableLogin = new Drawable[]{idShowLogin, idGoLogin, idShare};
        iconDrawablePressLogin = new Drawable[]{idShowLoginPress, idGoLoginPress, idSharePress};

        MenuM loginBarMenu = (MenuM) findViewById(R.id.mm_bottom_login);
        loginBarMenu.setText(iconText_Login);
        loginBarMenu.setTextSize(12);
        loginBarMenu.setIconDrawable(iconDrawableLogin);
        loginBarMenu.setIconDrawablePress(iconDrawablePressLogin);
        // Puts the login item, index 1, in state 0 on start-up; the DH and GL bars below start
        // with index 0, their home item, in that state.
        loginBarMenu.setPressState(1, 0);
        loginBarMenu.setOnItemClickListener(new MenuM.OnItemClickListener() {

            @Override
            public void onItemClick(int which) {
                // Item indexes follow iconText_Login: 0 opens the experience home page, 1 goes to
                // the management view, 2 shares with the app items included.
                switch (which) {
                    case 0:// 体验
                        if (!isCreate) {
                            showProgressBar();
                        } else {
                            isCreate = false;
                        }
                        openHome(openHomeURL);
                        break;
                    case 1:// 登录
                        if (!isCreate) {
                            showProgressBar();
                        } else {
                            isCreate = false;
                        }
                        openManage(strUrl);
                        break;
                    case 2:// 分享
                        showShareDialog(true);
                        break;
                }
            }
        });
        bottomMenuLogin = (LinearLayout) findViewById(R.id.bottomMenubar_login);

        // The DH arrays are in the order of iconText_DH, and iconTag_DH gives the module number
        // for the same positions.
        iconDrawableDH = new Drawable[]{idHomeDH, idSalesDH, idOrderDH, idDZDH, idMineDH};
        iconDrawablePressDH = new Drawable[]{idHomeDHPress, idSalesDHPress, idOrderDHPress, idDZDHPress, idMineDHPress};

        bottomMenuDH = (MenuM) findViewById(R.id.mm_bottom_dh);
        bottomMenuDH.setText(iconText_DH);
        bottomMenuDH.setTextSize(12);
        bottomMenuDH.setIconDrawable(iconDrawableDH);
        bottomMenuDH.setIconDrawablePress(iconDrawablePressDH);
        bottomMenuDH.setPressState(0, 0);
        // Each DH item goes through openManage with a fixed page on strUrl's host, so the stack is
        // unwound to the management view and the bar is refreshed for that host.
        bottomMenuDH.setOnItemClickListener(new MenuM.OnItemClickListener() {

            @Override
            public void onItemClick(int which) {
                switch (which) {
                    case 0:// 首页
                        openManage("https://dh.vendor.example");
                        break;
                    case 1:// 商品
                        openManage("https://dh.vendor.example/invs/list");
                        break;
                    case 2:// 订单
                        openManage("https://dh.vendor.example/myinfo/order?stype=1");
                        break;
                    case 3:// 对账
                        openManage("https://dh.vendor.example/myinfo/dzd");
                        break;
                    case 4:// 我的
                        openManage("https://dh.vendor.example/myinfo/info");
                        break;
                }
            }
        });

        iconDrawableGL = new Drawable[]{idHomeGL, idShowOrderGL, idShowCusGL, idShowSalesGL, idMoreGL};
        iconDrawablePressGL = new Drawable[]{idHomeGLPress, idShowOrderGLPress, idShowCusGLPress, idShowSalesGLPress, idMoreGLPress};

        bottomMenuGL = (MenuM) findViewById(R.id.mm_bottom_gl);
        bottomMenuGL.setText(iconText_GL);
        bottomMenuGL.setTextSize(12);
        bottomMenuGL.setIconDrawable(iconDrawableGL);
        bottomMenuGL.setIconDrawablePress(iconDrawablePressGL);
        bottomMenuGL.setPressState(0, 0);
        bottomMenuGL.setOnItemClickListener(new MenuM.OnItemClickListener() {

            @Override
            public void onItemClick(int which) {
                // GL items do not load a URL; they ask the management page's own script to switch
                // modules by calling App_Open_JSMenu with a key such as 'dhdd'.
                switch (which) {
                    case 0:// 首页
                        // From a sub view, first unwind to the management view; openManage with an
                        // empty string leaves the bottom bar set for strUrl's host.
                        if (isSubView) {
                            openManage("");
                        }
                        MXYDHApp mApp = ((MXYDHApp) getApplication());
                        // The call goes through rootActivity's WebView, so it reaches the
                        // management page even when this tap came from a sub view.
                        mApp.rootActivity.webView.loadUrl("javascript:App_Open_JSMenu('home');");
                        break;
                    case 1:// 订单
                        if (isSubView) {
                            openManage("");
                        }
                        mApp = ((MXYDHApp) getApplication());
                        mApp.rootActivity.webView.loadUrl("javascript:App_Open_JSMenu('dhdd');");
                        break;
                    case 2:// 客户
                        if (isSubView) {
                            openManage("");
                        }
                        mApp = ((MXYDHApp) getApplication());
                        mApp.rootActivity.webView.loadUrl("javascript:App_Open_JSMenu('dhkh');");
                        break;
                    case 3:// 商品
                        if (isSubView) {
                            openManage("");
                        }
                        mApp = ((MXYDHApp) getApplication());
                        mApp.rootActivity.webView.loadUrl("javascript:App_Open_JSMenu('dhsp');");
                        break;
                    case 4:// 更多
                        if (isSubView) {
                            openManage("");
                        }
                        mApp = ((MXYDHApp) getApplication());
                        mApp.rootActivity.webView.loadUrl("javascript:App_Open_JSMenu('more');");
                        break;
                }
            }
        });
        bottomMenuDH_GL = (LinearLayout) findViewById(R.id.bottomMenubar_dh_gl);

        // The top bar with back and share buttons appears only on plain sub pages, never on home
        // views or the root.
        topMenu.setVisibility((isSubView && !isHomeView) ? View.VISIBLE : View.GONE);

        if (isHomeView) {
            bottomMenuLogin.setVisibility(View.VISIBLE);
            setCurToolBarType(ToolBarType.HomeAndLogin);
        } else
            bottomMenuLogin.setVisibility(View.GONE);

        // Sub views never show the DH or GL bars. A plain sub view hides the share icon on
        // print-setting pages and uses the GL status colour.
        if (isSubView) {
            bottomMenuDH_GL.setVisibility(View.GONE);
            if (!isHomeView) {
                Log.i("abc", strInURL);
                if (strInURL.toLowerCase().contains("/print/printset/index?"))
                    imaViewShareTop.setVisibility(View.GONE);
                else
                    imaViewShareTop.setVisibility(View.VISIBLE);
                StatusBarUtils.setWindowStatusBarColor(this, R.color.contentGL);
            }
        } else {
            bottomMenuDH_GL.setVisibility(View.VISIBLE);
            // Root instance: strUrl's host or an empty URL keeps the DH menu, the second
            // management host keeps the GL menu, and any other URL falls back to DH. The unused
            // menu is detached so only one sits in the container.
            if (strInURL.toLowerCase().contains("dh.vendor.example") || strInURL.isEmpty()) {
                bottomMenuDH.setVisibility(View.VISIBLE);
                // removeViewInLayout detaches without asking for a new layout pass;
                // setManageBottomBarVis later finds the detached menu by its null parent and adds
                // it back.
                bottomMenuDH_GL.removeViewInLayout(bottomMenuGL);
                setCurToolBarType(ToolBarType.YDH);
            } else if (strInURL.toLowerCase().contains("a.vendor.example")) {
                bottomMenuGL.setVisibility(View.VISIBLE);
                bottomMenuDH_GL.removeViewInLayout(bottomMenuDH);
                setCurToolBarType(ToolBarType.DHGL);
            } else {
                bottomMenuDH.setVisibility(View.VISIBLE);
                bottomMenuDH_GL.removeViewInLayout(bottomMenuGL);
                setCurToolBarType(ToolBarType.YDH);
            }
        }

        // Saved here because possiblyResizeChildOfContent and computeUsableHeight measure this
        // view on every global layout.
        bottomMenuParentView = (LinearLayout) ((ViewGroup) getWindow().getDecorView()).getChildAt(0);

    }

    /**
     * In a home view it toggles the login bar; in the root it toggles the DH or GL container; in a
     * plain sub view it does nothing. Exceptions, such as views not yet bound, are only logged.
     */
    public void setBottomBarVisibility(Boolean isVis) {

        try {
            if (isSubView) {
                if (isHomeView) {
                    if (isVis)
                        bottomMenuLogin.setVisibility(View.VISIBLE);
                    else
                        bottomMenuLogin.setVisibility(View.GONE);
                }
            } else {
                if (isVis)
                    bottomMenuDH_GL.setVisibility(View.VISIBLE);
                else
                    bottomMenuDH_GL.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            Log.d("debug01", ex.getMessage());
        }

    }

    /**
     * Root instance only: switches the attached menu to the one matching the URL's host and
     * updates the toolbar type. A URL on neither host leaves the bar unchanged.
     */
    public void setManageBottomBarVis(String str) {

        try {
            if (!isSubView) {
                if (str.toLowerCase().contains("dh.vendor.example") || str.isEmpty()) {
                    // A null parent means this menu was detached earlier, so the swap runs only
                    // when the bar actually has to change; if the right menu is already attached
                    // nothing happens.
                    if (bottomMenuDH.getParent() == null) {
                        bottomMenuDH_GL.addView(bottomMenuDH);
                        bottomMenuDH.setVisibility(View.VISIBLE);
                        bottomMenuDH_GL.removeViewInLayout(bottomMenuGL);
                        // Re-applies the re-added menu's own layout params, which then hold inside
                        // the container after the other menu is removed.
                        bottomMenuDH_GL.updateViewLayout(bottomMenuDH, bottomMenuDH.getLayoutParams());
                        setCurToolBarType(ToolBarType.YDH);
                    }
                } else if (str.toLowerCase().contains("a.vendor.example")) {
                    if (bottomMenuGL.getParent() == null) {
                        bottomMenuDH_GL.addView(bottomMenuGL);
                        bottomMenuGL.setVisibility(View.VISIBLE);
                        bottomMenuDH_GL.removeViewInLayout(bottomMenuDH);
                        bottomMenuDH_GL.updateViewLayout(bottomMenuGL, bottomMenuGL.getLayoutParams());
                        setCurToolBarType(ToolBarType.DHGL);
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("debug01", ex.getMessage());
        }

    }

    /**
     * Takes a module number from the page and gives the matching item state 0 and every other item
     * state 1 in the current bar. For example, "8" on the DH bar affects index 3. A non-numeric
     * string throws NumberFormatException, which is caught and logged.
     */
    public void selectBarButton(String str) {

        try {
            int module = Integer.parseInt(str);
            if (!isSubView) {
                if (curToolBarType == ToolBarType.YDH) {
                    for (int i = 0; i < iconTag_DH.length; ++i) {
                        if (iconTag_DH[i] == module) {
                            bottomMenuDH.setPressState(i, 0);
                        } else {
                            bottomMenuDH.setPressState(i, 1);
                        }
                    }
                } else if (curToolBarType == ToolBarType.DHGL) {
                    for (int i = 0; i < iconTag_GL.length; ++i) {
                        if (iconTag_GL[i] == module) {
                            bottomMenuGL.setPressState(i, 0);
                        } else {
                            bottomMenuGL.setPressState(i, 1);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("debug01", ex.getMessage());
        }

    }

    /**
     * Soft-keyboard detection runs on every global layout: when the visible frame shrinks by more
     * than a quarter of the root view height, the bottom bar is hidden, and it is shown again
     * otherwise.
     */
    private void possiblyResizeChildOfContent() {
        if (!isLoad) return;
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            // Example: root height 1920 and visible height 1000 give a difference of 920, which is
            // above 480, so the bar hides; a visible height of 1800 gives 120, so the bar shows.
            int usableHeightSansKeyboard = bottomMenuParentView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                setBottomBarVisibility(false);
            } else {
                // keyboard probably just became hidden
                setBottomBarVisibility(true);
            }
            // Updated only when the height changed, so repeated layouts at the same height skip
            // the visibility calls.
            usableHeightPrevious = usableHeightNow;

        }
    }

    /**
     * Height of the window area not covered by system UI or the keyboard, taken from the frame the
     * window reports as visible.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        bottomMenuParentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MXYDHApp mApp = (MXYDHApp) getApplication();
        mApp.removeActivity(this);
        // Stop the Bluetooth services
        if (mService != null) mService.stop();
        if (D) Log.e(TAG, "--- ON DESTROY ---");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String strURL = "";
        // The root instance is started without extras, so both flags stay false and strURL stays
        // empty, which iniMenuBarView treats as the DH bar.
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            isSubView = b.getBoolean("isSubView");
            strURL = b.getString("reqURL");
            strInURL = strURL;
            isHomeView = b.getBoolean("isHomeView");
        }

        try {
            MXYDHApp mApp = (MXYDHApp) getApplication();
            // Registration lets the app object find this instance for stack unwinding and for
            // rootActivity or webhomeActivity lookups.
            mApp.addActivity(this);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }

        try {

            setContentView(R.layout.main_activity);
            mainContext = this;
            // mTencent is the client used by all QQ share methods below; they assume this call
            // succeeded.
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            initPermissionForCamera();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        webView = (WebView) findViewById(R.id.webView);

        // iniMenuBarView sets bottomMenuParentView, which the listener registration on the next
        // line uses, so these two calls must stay in this order.
        iniMenuBarView();
        bottomMenuParentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // The timer starts before the dialog so a page that never reports completion still has its
        // dialog closed by myHandler after 8 seconds.
        startTimer();
        progressBar = ProgressDialog.show(MainActivity.this, "", "请稍候...");//请稍候...
        Window window = progressBar.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // An alpha of 0.4 makes the dialog window partly transparent over the page.
        wl.alpha = 0.4f;
        window.setAttributes(wl);

        WebSettings setting = webView.getSettings();
        String ua = setting.getUserAgentString();
        // Appends this app's marker to the default user agent, so pages and servers can tell
        // requests from this app apart from a plain browser.
        setting.setUserAgentString(ua + ";MXYDH AndroidApp;app/XXX");
        //设置支持js
        webView.getSettings().setJavaScriptEnabled(true);
        //设置（缓存）
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置支持缩放
        setting.setBuiltInZoomControls(true);

        // One dialog instance is shared by both error paths below; setButton replaces the previous
        // OK handler each time it is reused.
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();

        // The chrome client gets a PickPhotoUtil bound to this activity; its file-chooser
        // callbacks are answered later by pickPhotoResult, takePhotoResult and
        // cancelFilePathCallback.
        webView.setWebChromeClient(new WebChromeClientSubClass(new PickPhotoUtil(this)));

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.i(TAG, "正在打开页面...");

                String targetUrl = url;
                String decodedUrl = url;
                try {

                    // Payment URLs skip decoding so arg1 reaches payV2 in its encoded form; for
                    // other URLs a failed decode leaves decodedUrl equal to the raw url.
                    if (!url.startsWith(AliPayUrl)) {
                        decodedUrl = URLDecoder.decode(url, "utf-8");
                    } else {
                        decodedUrl = url;
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Anything under 7 characters is consumed without loading; 7 is also the length of
                // the "newtab:" prefix cut off below.
                if (decodedUrl.length() < 7) return true;
                // 命令格式: 命令?参数1?参数2?...
                String strURL;
                String arg1 = "1";
                String arg2;
                String arg5 = "28";
                String arg3;
                String arg4;
                String arg6 = "";
                String arg7;
                // Format is command?arg1?arg2?... For example "ToolBarButtonSelURL?7" splits into
                // the command and arg1 "7". Missing trailing arguments keep the defaults set here.
                if (decodedUrl.contains("?")) {
                    String[] strAry = decodedUrl.split("\\?");
                    strURL = strAry[0];
                    // Share commands get empty defaults for title, content and URL, and target and
                    // kind "0", so a bare share call sends empty text to QQ; every other command
                    // defaults to font size "1", alignment "0" and line spacing "28".
                    if (strURL.equals(ShareUrl)) {
                        arg1 = "0";
                        arg2 = "0";
                        arg5 = "";
                        arg3 = "";
                        arg4 = "";
                    } else {
                        arg2 = "";
                        arg3 = "1";
                        arg4 = "0";
                    }
                    if (strAry.length > 1)
                        arg1 = strAry[1];
                    if (strAry.length > 2)
                        arg2 = strAry[2];
                    if (strAry.length > 3)
                        arg3 = strAry[3];
                    if (strAry.length > 4)
                        arg4 = strAry[4];
                    if (strAry.length > 5)
                        arg5 = strAry[5];
                    if (strAry.length > 6)
                        arg6 = strAry[6];
                    // arg7 is read only by the print command, where any value other than empty or
                    // "0" selects a QR code.
                    if (strAry.length > 7)
                        arg7 = strAry[7];
                    else
                        arg7 = "0";
                } else {
                    // Without '?', the whole decoded URL is the command and the print-related
                    // defaults still apply.
                    strURL = decodedUrl;
                    arg7 = "0";
                    arg3 = "1";
                    arg2 = "";
                    arg6 = "";
                    arg4 = "0";
                }
                if (strURL.equals(ToolBarHideUrl)) {
                    setBottomBarVisibility(false);
                    return true;
                } else if (strURL.equals(ToolBarShowUrl)) {
                    setBottomBarVisibility(true);
                    return true;
                } else if (strURL.equals(ToolBarButtonSelURL)) {
                    selectBarButton(arg1);
                    return true;
                } else if (strURL.equals(AppVerSendURL)) {
                    try {
                        int appVer = Integer.parseInt(arg1);
                        int dhVer = Integer.parseInt(arg2);
                        if (appVer == 0)
                            curAppVer = AppVerType.JC;
                        else if (appVer == 1)
                            curAppVer = AppVerType.BZ;
                        else if (appVer == 2)
                            curAppVer = AppVerType.CW;
                        else if (appVer == 3)
                            curAppVer = AppVerType.QY;
                        else
                            curAppVer = AppVerType.JC;
                        if (dhVer == 1)
                            curIsDH = true;
                        else
                            curIsDH = false;
                    } catch (NumberFormatException ex) {
                    }
                    return true;
                } else if (strURL.equals(barcodeReaderUrl)) {
                    // The four scan commands differ in isScanStop: the "More" forms keep
                    // rescanning after each result. arg1 names the page function that receives the
                    // result.
                    isScanStop = true;
                    setupCamera(false, arg1);
                    return true;
                } else if (strURL.equals(qrcodeReaderUrl)) {
                    isScanStop = true;
                    setupCamera(true, arg1);
                    return true;
                } else if (strURL.equals(barcodeReaderMoreUrl)) {
                    isScanStop = false;
                    setupCamera(false, arg1);
                    return true;
                } else if (strURL.equals(qrcodeReaderMoreUrl)) {
                    isScanStop = false;
                    setupCamera(true, arg1);
                    return true;
                } else if (strURL.equals(btPrintTextAndBarUrl)) {
                    // Example: "btPrintTextAndBarUrl?1?Total 5?3?1?30?12345?1" prints "Total 5" at
                    // size 3, alignment 1 and spacing 30, then QR code "12345", immediately. An
                    // arg1 of "0" only queues the data. Non-numeric size, alignment or spacing
                    // throws here.
                    Boolean isDirectOut = !(arg1.isEmpty() | arg1.equals("0"));
                    Boolean isQRCode = !(arg7.isEmpty() | arg7.equals("0"));
                    int fontSize = Integer.parseInt(arg3);
                    int align = Integer.parseInt(arg4);
                    int lineSpace = Integer.parseInt(arg5);
                    btPrintTextAndBar(arg2, arg6, isDirectOut, isQRCode, fontSize, lineSpace, align);
                    return true;
                } else if (strURL.equals(btPrintSetupUrl)) {
                    btPrintSetup();
                    return true;
                } else if (strURL.equals(btPrintTestUrl)) {
                    btPrintTest();
                    return true;
                } else if (strURL.equals(WechatPayUrl)) {
                    // Arguments one to six fill partner id, prepay id, nonce, timestamp, package
                    // and sign in that order; the progress dialog is closed first so it does not
                    // cover the payment screen.
                    WXPayModel pmodel = new WXPayModel();
                    pmodel.PartnerId = arg1;
                    pmodel.PrepayId = arg2;
                    pmodel.NonceStr = arg3;
                    pmodel.TimeStamp = arg4;
                    pmodel.PackageValue = arg5;
                    pmodel.Sign = arg6;
                    WXEntry pay = WXEntry.getInstance(mainContext);
                    dismissProgressBar();
                    pay.doPay(pmodel);
                    return true;
                } else if (strURL.equals(AliPayUrl)) {//支付宝支付
                    dismissProgressBar();
                    Alipay pay = Alipay.getInstance(mainContext);
                    pay.payV2(arg1);
                    return true;
                } else if (strURL.equals(ShareUrl)) {//分享
                    dismissProgressBar();
                    int shareTarget = Integer.parseInt(arg1);//分享目标 0 QQ 1 微信
                    int shareKind = 0;//分享内容类型 0 文本 1 图片 2 链接 3 pdf文件 4 视频 5 音乐 6 app
                    try {
                        shareKind = Integer.parseInt(arg2);
                    } catch (Exception ex) {
                    }

                    // Because '?' separates arguments, a URL argument writes its own '?' as "*#*".
                    // For example "page*#*id=3" becomes "page?id=3".
                    if (!arg5.isEmpty())
                        arg5 = arg5.replace("*#*", "?");
                    if (shareTarget == 0)//QQ
                    {
                        // Argument roles for QQ and WeChat: arg3 is the title or text, arg4 the
                        // summary, arg5 the content URL or image path, arg6 the icon URL. An
                        // unknown kind or target does nothing, but the command is still consumed.
                        if (shareKind == 0) {
                            shareTextMessage(arg3);
                        } else if (shareKind == 1) {
                            shareImageMessage(arg5, arg3, arg4);
                        } else if (shareKind == 2) {
                            shareNewsMessage(arg5, arg3, arg4, arg6);
                        } else if (shareKind == 3) {
                            shareNewsMessage(arg5, arg3, arg4, arg6);//QQ暂不支持分享pdf文件
                        } else if (shareKind == 4) {
                            ShareVideoMessage(arg5, arg3, arg4, arg6);
                        } else if (shareKind == 5) {
                            ShareAudioMessage(arg5, arg3, arg4, arg6);
                        } else if (shareKind == 6) {
                            ShareApp();
                        }
                    } else if (shareTarget == 1)//微信
                    {
                        WXEntry wxEntry = WXEntry.getInstance(mainContext);
                        if (shareKind == 0) {
                            wxEntry.shareWXTextMessage(arg3);
                        } else if (shareKind == 1) {
                            wxEntry.shareWXImageMessage(arg5, arg3, arg4);
                        } else if (shareKind == 2) {
                            wxEntry.shareWXLinkMessage(arg5, arg3, arg4, arg6);
                        } else if (shareKind == 3) {
                            wxEntry.shareWXPdfFileMessage(arg5, arg3, arg4, arg6);
                        } else if (shareKind == 4) {
                            wxEntry.ShareWXVideoMessage(arg5, arg3, arg4, arg6);
                        } else if (shareKind == 5) {
                            wxEntry.ShareWXMusicMessage(arg5, arg3, arg4, arg6);
                        } else if (shareKind == 6) {
                            wxEntry.ShareAPP();
                        }
                    }

                    return true;
                }
                // Any other action-prefixed command is swallowed, so the WebView never tries to
                // load it as a page.
                if (decodedUrl.startsWith("action:")) {//这里是js返回给java的命令字符串
                    return true;
                }
                // "newtab:" links come from the script injected in onPageFinished. Print-setting
                // and pay-setting pages also open in a separate sub view once loading has started.
                // Site home URLs go to the shared home view instead.
                if (url.startsWith("newtab:") || ((url.contains("/Print/PrintSet/Index?") || url.contains("/BaseSet/EBill_PaySet/Index?")) && isLoad)) {
                    if (url.startsWith("newtab:"))
                        targetUrl = url.substring(7, url.length());
                    try {
                        if (targetUrl.equals(homeUrl) || targetUrl.equals("http://www.vendor.example/") || targetUrl.toLowerCase().contains("www.vendor.example/home/index")) {//回首页
                            openHome(targetUrl);
                        } else {
                            newSubView(targetUrl);
                        }
                    } catch (Exception ex) {
                        // If opening the target throws, this dialog shows the message and its OK
                        // button finishes this instance.
                        alertDialog.setTitle("错误提示");
                        alertDialog.setMessage(ex.getMessage());
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                        alertDialog.show();
                    }
                    return true;
                } else {
                    // Any navigation loaded in place shows the progress dialog, except the first
                    // one after creation, which onCreate already covered.
                    if (!isCreate) {
                        showProgressBar();
                    } else {
                        isCreate = false;
                    }

                    // Plain sub pages load every remaining link in place without role routing.
                    if (!isHomeView && isSubView) {
                        return false;
                    }
                    // Root or home: a site link outside both management hosts, or any logon/login
                    // page, goes to the home view, unless it carries one of the four auto-login
                    // markers. A home view never gets here, because of the isHomeView test.
                    if (!isHomeView && (!decodedUrl.toLowerCase().contains("a.vendor.example") && !decodedUrl.toLowerCase().contains("dh.vendor.example") || decodedUrl.toLowerCase().contains("/logon") || decodedUrl.toLowerCase().contains("/login"))
                            && decodedUrl.toLowerCase().contains("vendor.example") && !decodedUrl.toLowerCase().contains("login_ty?tenantid") && !decodedUrl.toLowerCase().contains("goto_ty?tenantid") && !decodedUrl.toLowerCase().contains("gototy?plaid=") && !decodedUrl.toLowerCase().contains("autologin")) {
                        openHome(url);
                        return true;
                    }
                    // When this test runs, isSubView being true also means isHomeView is true,
                    // since plain sub views returned earlier. Management-host or auto-login links
                    // leave the home view and go back to the management stack, unless they are
                    // logon/login pages.
                    if (isSubView && (decodedUrl.toLowerCase().contains("a.vendor.example") || decodedUrl.toLowerCase().contains("dh.vendor.example") || decodedUrl.toLowerCase().contains("login_ty?tenantid") || decodedUrl.toLowerCase().contains("goto_ty?tenantid") || decodedUrl.toLowerCase().contains("gototy?plaid=") || decodedUrl.toLowerCase().contains("autologin"))
                            && !decodedUrl.toLowerCase().contains("/logon") && !decodedUrl.toLowerCase().contains("/login")) {
                        openManage(url);
                        return true;
                    }
                    // Auto-login hops keep the current bar; every other link loaded in place lets
                    // the root pick the bar for the new host.
                    if ((!decodedUrl.toLowerCase().contains("login_ty?tenantid") && !decodedUrl.toLowerCase().contains("goto_ty?tenantid") && !decodedUrl.toLowerCase().contains("gototy?plaid=") && !decodedUrl.toLowerCase().contains("autologin"))) {
                        setManageBottomBarVis(decodedUrl);
                    }
                    return false;
                }
            }

            // 加载完成时会回调
            @Override
            public void onPageFinished(final WebView view, String url) {
                Log.i(TAG, "页面加载完: " + url);
                super.onPageFinished(view, url);
                webViewTitle = view.getTitle();
                //阻断页面调用新浏览器的链接方法
                String js = "javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.setAttribute('target','_self');link.href = 'newtab:'+link.href;}}}";
                // Removes beforeunload handlers so "leave this page" prompts do not block
                // navigation inside the WebView.
                js += " $(window).unbind('beforeunload');window.onbeforeunload=null;";
                // evaluateJavascript exists from KitKat onward; older versions run the same script
                // by loading it as a javascript: URL.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String value) {

                        }

                    });
                } else {
                    webView.loadUrl(js);
                }

                dismissProgressBar();
            }

            // 网页加载报错的时候回调
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "Error: " + description);
                dismissProgressBar();
                alertDialog.setTitle("错误提示");
                alertDialog.setMessage("请检查网络连接！");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                alertDialog.show();
            }

        });
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        // Sub views, including home views, load their requested URL; the root always starts at
        // strUrl.
        if (isSubView)
            webView.loadUrl(strURL);
        else
            webView.loadUrl(strUrl);
        // Set after the first load request, which enables the keyboard check and the new-sub-view
        // routing of setting links.
        isLoad = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            MXYDHApp mApp = ((MXYDHApp) getApplication());
            if (mApp.isFirstLoad) {
                new Thread(networkTask).start();
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        } finally {
            ((MXYDHApp) getApplication()).isFirstLoad = false;
        }
    }

    /**
     * Reuses the existing home view when the app knows one, unwinding the stack to it with the
     * URL. Otherwise it starts a new home-role instance, substituting openHomeURL for an empty
     * URL.
     */
    void openHome(String reqURL) {
        if (((MXYDHApp) getApplication()).webhomeActivity == null && reqURL.isEmpty())
            reqURL = openHomeURL;
        if (((MXYDHApp) getApplication()).webhomeActivity == null) {
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            //将会到主页面
            Bundle bundle_userparam = new Bundle();
            bundle_userparam.putBoolean("isSubView", true);
            bundle_userparam.putBoolean("isHomeView", true);
            bundle_userparam.putString("reqURL", reqURL);
            intent.putExtras(bundle_userparam);
            startActivity(intent);
        } else {
            MXYDHApp mApp = ((MXYDHApp) getApplication());
            mApp.removeAllAndUntilHomeView(reqURL);
        }
    }

    /**
     * Unwinds to the management view through the app object, then lets the root pick the bottom
     * bar for the URL. Auto-login hops are excluded so a pass-through URL does not swap the bar.
     */
    void openManage(String reqURL) {
        MXYDHApp mApp = ((MXYDHApp) getApplication());
        mApp.removeAllAndUntilManageView(reqURL);
        if (!reqURL.toLowerCase().contains("login_ty?tenantid") && !reqURL.toLowerCase().contains("goto_ty?tenantid") && !reqURL.toLowerCase().contains("gototy?plaid=") && !reqURL.toLowerCase().contains("autologin"))
            mApp.rootActivity.setManageBottomBarVis(reqURL);
    }

    //后退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; only at the first page does it ask whether to exit.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();//返回上一页面
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && !webView.canGoBack()) {
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
            alertDialog.setTitle("提示");
            alertDialog.setMessage("您确定要退出吗");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listener);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listener);
            alertDialog.show();
        }
        return false;
    }

    /**
     * Each call replaces mTimer, so a cancelled timer is never reused. Both dismissProgressBar and
     * myHandler cancel it.
     */
    private void startTimer() {
        mTimer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message mesg = new Message();
                mesg.what = 1;
                myHandler.sendMessage(mesg);
            }
        };
        // 8 秒后执行，之后每 8 秒执行一次
        mTimer.schedule(mTimerTask, 8000, 8000);
    }

    /**
     * Cancels the timer only when the dialog is actually showing; with no dialog showing, the
     * current timer keeps running until myHandler fires.
     */
    private void dismissProgressBar() {
        if (progressBar != null && progressBar.isShowing()) {
            mTimer.cancel(); // 取消定时器
            progressBar.dismiss();
        }
    }

    /**
     * Re-shows the existing dialog with a new 8-second timer. A dialog already visible is left
     * alone, which also avoids starting a second timer.
     */
    private void showProgressBar() {

        if (progressBar == null) {
            progressBar = ProgressDialog.show(MainActivity.this, "", "请稍候...");
            Window window = progressBar.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.alpha = 0.4f;
            window.setAttributes(wl);
        }
        if (!progressBar.isShowing()) {
            startTimer();
            progressBar.show();
        }

    }

    /***
     * 清理缓存，删除修改时间早于 numDays 的文件，返回删除的文件数
     */
    public int clearCacheFolder(File folder, long numDays) {
        // Recursive cleanup: children of a subdirectory are handled before the subdirectory's own
        // delete is attempted, since File.delete removes only empty directories. numDays is
        // compared directly with lastModified in milliseconds, so Exit, which passes the current
        // time, makes every older entry a candidate.
        int deletedFiles = 0;
        if (folder != null && folder.isDirectory()) {
            try {
                for (File child : folder.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * Stores the callback name and starts the scanner with request code 0. That code has no case
     * of its own; the generic RESULT_OK block in onActivityResult delivers the result. isQRRead
     * does not change the intent.
     */
    void setupCamera(Boolean isQRRead, String fName) {
        try {
            _callFunc = fName;
            Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
            startActivityForResult(intent, 0);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // News, help, about and experience items open pages in the home view; the update item runs
        // the check on a new thread.
        switch (item.getItemId()) {
            case R.id.menu_news://新闻动态
                openHome(newsUrl);
                break;
            case R.id.menu_help://帮助中心
                openHome(helpUrl);
                break;
            case R.id.menu_update://版本更新
                try {
                    new Thread(networkTaskUpt).start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.menu_about://关于我们
                openHome(aboutUrl);
                break;
            case R.id.menu_exp://体验账号
                openHome(expUrl);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks before closing the app; listenerQuit calls exitApp only for the positive button.
     */
    void quit() {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle("提示");
        alertDialog.setMessage("您确定要关闭应用吗");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listenerQuit);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listenerQuit);
        alertDialog.show();
    }

    /**
     * Clears the WebView cache, deletes every cache-directory file modified before now, then calls
     * the app's onTerminate.
     */
    public void Exit() {
        webView.clearCache(true);
        webView.destroyDrawingCache();
        clearCacheFolder(getCacheDir(), System.currentTimeMillis());

        MXYDHApp mApp = ((MXYDHApp) getApplication());
        mApp.onTerminate();
    }

    /**
     * Starts a plain sub-page instance for the URL; its back arrow finishes it and returns to this
     * one.
     */
    public void newSubView(String reqURL) {
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        Bundle bundle_userparam = new Bundle();
        bundle_userparam.putBoolean("isSubView", true);
        bundle_userparam.putBoolean("isHomeView", false);
        bundle_userparam.putString("reqURL", reqURL);
        intent.putExtras(bundle_userparam);
        startActivity(intent);
    }

    /**
     * Loads any URL, including javascript: calls, into this instance's WebView.
     */
    public void MainViewLoadUrl(String reqUrl) {
        webView.loadUrl(reqUrl);
    }

    /**
     * Queues a format entry, then the text and the code that are not empty. With isStart it prints
     * at once when connected and otherwise opens device selection; without it the data waits in
     * btArray for a later print.
     */
    void btPrintTextAndBar(String textToPrint, String barcode, Boolean isStart, Boolean isTwoDim, int fontSize, int lineSpace, int alin) {
        if (textToPrint.equals("") && barcode.equals("")) {
            Toast.makeText(MainActivity.this, "蓝牙打印数据为空，打印取消！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The format entry goes first so printAllData applies size, alignment and spacing before
        // the text and code that follow it.
        addPrintFormat(fontSize, lineSpace, alin);
        if (!textToPrint.equals("")) {
            addPrintText(textToPrint);
        }
        if (!barcode.equals("")) {
            addPrintBarcode(barcode, isTwoDim ? 1 : 0);
        }
        if (isStart) {
            try {
                btPrintIni();
                if (mService != null) {
                    if (mService.getState() == BluetoothService.STATE_CONNECTED) {
                        printAllData();
                    } else {
                        btPrintSetup();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Gets the default adapter once. If Bluetooth is off it asks the user to enable it, and the
     * REQUEST_ENABLE_BT result continues the setup. mService is created only when the adapter is
     * already on, so callers must check it for null afterwards.
     */
    void btPrintIni() {
        try {
            if (mBluetoothAdapter == null) {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "蓝牙不可用！", Toast.LENGTH_LONG).show();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                try {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                if (mService == null) init();
            }
        }
    }

    /**
     * Opens the device list only when the service exists; the chosen address comes back as
     * REQUEST_CONNECT_DEVICE and is connected in onActivityResult.
     */
    void btPrintSetup() {
        btPrintIni();
        if (mService != null) {
            Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        }
    }

    /**
     * Each text entry ends with a newline, so "abc" is queued as "abc\n" while "abc\n" stays
     * unchanged.
     */
    void addPrintText(String str) {

        if (!str.endsWith("\n")) str += "\n";
        btArray.add(new BTData(0, str));
    }

    /**
     * Replaces the queue with a fixed sample receipt: centred size-2 and size-3 headings,
     * left-aligned lines and a one-dimensional code. It then prints or opens device selection in
     * the same way as btPrintTextAndBar.
     */
    void btPrintTest() {
        btArray.clear();
        addPrintFormat(2, 28, 1);
        addPrintText("示例商贸\n");
        addPrintFormat(3, 28, 1);
        addPrintText("销售单\n");
        addPrintFormat(2, 28, 0);
        addPrintText("流行衣服          1件    100元\n流行衣服          1件    100元\n流行衣服          1件    100元\n流行衣服          1件    100元\n流行衣服          1件    100元\n数量合计:5件  金额合计:500.00元\n打印日期:****年**月**日\n欢迎再次光临，谢谢！\n");
        addPrintBarcode("123456789012", 0);
        btPrintIni();
        if (mService != null) {
            if (mService.getState() == BluetoothService.STATE_CONNECTED) {
                printAllData();
            } else {
                btPrintSetup();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (D) Log.e(TAG, "++ ON START ++");

    }

    /**
     * Starts the Bluetooth service's listening state when it exists and is still STATE_NONE, so
     * returning from the device list or another screen does not start it twice.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();
        if (D) Log.e(TAG, "+ ON RESUME +");
        if (mService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't started already
            if (mService.getState() == BluetoothService.STATE_NONE) {
                // Start the Bluetooth services
                mService.start();
            }
        }
    }

    /**
     * Creates the service with mHandler, so its state and device-name messages come back to this
     * instance.
     */
    private void init() {
        Log.d(TAG, "setupChat()");
        try {
            // Initialize the BluetoothService to perform bluetooth connections
            mService = new BluetoothService(this, mHandler);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        if (D) Log.e(TAG, "- ON PAUSE -");
    }

    /**
     * Closing the progress dialog when this instance leaves the screen also cancels its timer.
     */
    @Override
    public void onStop() {
        super.onStop();
        dismissProgressBar();
        if (D) Log.e(TAG, "-- ON STOP --");
    }

    /**
     * Writes the queue in order after a printer reset. It requires mService to be non-null;
     * callers check that before calling. When not connected the queue is discarded rather than
     * kept.
     */
    private void printAllData() {
        if (btArray.isEmpty()) return;
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            btArray.clear();
            return;
        }
        try {
            // Reset BT to its initial state (clear to its power on state)
            setBTIni();
            // Entry types: 0 is text, 1 sets format, 2 and 3 are the one- and two-dimensional
            // codes from addPrintBarcode. Types 2 and 3 are sent as encoded text, like type 0.
            for (BTData item : btArray) {
                switch (item.btType) {
                    case 0: {// 文本
                        sendMessage(item.text);
                        break;
                    }
                    // Each format write has its own try, so a failure in one setting does not skip
                    // the other two.
                    case 1: {
                        try {
                            setBTFontSize(item.fontSize);
                        } catch (Exception ex) {
                        }//字体大小
                        try {
                            setBTAlign(item.align);
                        } catch (Exception ex) {
                        }
                        try {
                            setBTLineSpace(item.lineSpace);
                        } catch (Exception ex) {
                        }//设置行间距
                        break;
                    }
                    case 2: {
                        // get the barcode
                        sendMessage(item.text);
                        break;
                    }
                    case 3: {
                        // get the barcode
                        sendMessage(item.text);
                        break;
                    }
                }
            }
            // Two trailing line feeds advance the paper after the last entry.
            setBTNewLine();
            setBTNewLine();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after the catch too, so a failed print never leaves old entries for the next job.
        btArray.clear();
    }

    private void setBTIni() {

        mService.write(new byte[]{0x1b, 0x40});

    }

    private void setBTNewLine() {

        mService.write(new byte[]{0x0A});

    }

    /**
     * Sizes of 1 or below become 2, so entries queued here reach setBTFontSize with 2 or more. The
     * values are passed to BTData in fontSize, align, lineSpace order.
     */
    private void addPrintFormat(int fontSize, int lineSpace, int align) {
        if (fontSize <= 1) fontSize = 2;
        btArray.add(new BTData(fontSize, align, lineSpace));
    }

    /**
     * Type 2 marks a one-dimensional code and type 3 a QR code; any non-zero iType selects 3.
     */
    private void addPrintBarcode(String barCode, int iType) {
        int pType = 2;
        if (iType != 0)
            pType = 3;
        btArray.add(new BTData(pType, barCode));
    }

    /**
     * Clamps to 0 to 96 before writing the value as the last byte. For example 28 is kept and 120
     * becomes 96.
     */
    private void setBTLineSpace(int iSpace) {
        if (iSpace < 0) iSpace = 0;
        else if (iSpace > 96) iSpace = 96;
        mService.write(new byte[]{0x1b, 0x33, (byte) iSpace});
    }

    /**
     * Values below 1 become 0, exactly 1 stays 1, and anything above 1 becomes 2, so only 0, 1 or
     * 2 are sent.
     */
    private void setBTAlign(int iAlign) {
        if (iAlign < 1) iAlign = 0;
        else if (iAlign > 1) iAlign = 2;
        mService.write(new byte[]{0x1b, 0x61, (byte) iAlign});
    }

    /**
     * Below 1 nothing is written. Size 1 sends font 1 and char size 0, size 2 sends 0 and 0, and 3
     * or more sends font 0 and char size 1; both commands are always written together.
     */
    private void setBTFontSize(int iFontSize) {
        int font = 0;
        int charSize = 0;
        if (iFontSize < 1) {
            return;
        } else if (iFontSize == 1) {
            font = 1;
        } else if (iFontSize == 2) {
        } else {
            charSize = 1;
        }
        try {
            mService.write(new byte[]{0x1b, 0x4d, (byte) font});
            mService.write(new byte[]{0x1d, 0x21, (byte) charSize});
        } catch (Exception ex) {
        }
    }

    /**
     * Parses space-separated two-digit hex tokens, case-insensitive. For example "1B 40" gives
     * {0x1b, 0x40}. Only the first two characters of each token count, and a token shorter than
     * two characters, for example from a double space, throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] hexStringToBytes(String hexString) {

        hexString = hexString.toLowerCase();
        String[] hexStrings = hexString.split(" ");

        byte[] bytes = new byte[hexStrings.length];

        for (int i = 0; i < hexStrings.length; i++) {

            char[] hexChars = hexStrings[i].toCharArray();
            bytes[i] = (byte) ((charToByte(hexChars[0]) << 4) | charToByte(hexChars[1]));

        }

        return bytes;

    }

    /**
     * Returns the digit's value; any other character yields -1, which makes the combined byte all
     * ones. For example "zz" becomes 0xFF.
     */
    private static byte charToByte(char c) {

        return (byte) "0123456789abcdef".indexOf(c);

    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() * 6);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Sends a message.
     *
     * @param message A string of text to send.
     */
    private void sendMessage(String message) {
        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothService to write

            byte[] send;
            // Text is encoded as GB2312 for the printer, falling back to the platform default
            // charset if that fails. Empty strings are skipped, and mService must already exist.
            try {
                send = message.getBytes("GB2312");
            } catch (Exception ex) {
                send = message.getBytes();
            }
            mService.write(send);
        }
    }

    /**
     * Request codes are handled in order: update install, overlay permission, QQ SDK callbacks,
     * the photo chooser codes, then any scan result, then the Bluetooth device and enable results.
     * Only the two update codes return early.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes the install through the update manager after the system settings screen returns.
        if (requestCode == UpdateMangerNew.Code_INSTALLPACKAGES) {
            mUpdateManger.InstallPackgeAPI28(MainActivity.this);
            return;
        }
        // On Android M and later, opens the update notice only if overlay permission is now
        // granted; otherwise it tells the user that automatic update cannot start.
        if (requestCode == UpdateMangerNew.OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(MainActivity.this)){
                    Toast.makeText(this,"悬浮窗权限授予失败，无法开启自动更新",Toast.LENGTH_SHORT).show();
                }else{
                    mUpdateManger.showNoticeDialog();
                }
            }
            return;
        }
        // QQ 登录/分享的回调
        if (requestCode == 10103 ||
                requestCode == 10104 ||
                requestCode == 11103) {
            // One listener is passed to both SDK calls so QQ login and share outcomes reach the
            // same handler.
            TenentUIListener listener = new TenentUIListener(getApplicationContext());
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
            Tencent.handleResultData(data, listener);
        }
        Log.d(TAG, "onActivityResult " + resultCode);
        try {
            switch (requestCode) {
                case PickPhotoUtil.REQUEST_TAKE_PHOTO:
                    takePhotoResult(resultCode);
                    break;
                case PickPhotoUtil.REQUEST_PICK_PHOTO:
                    pickPhotoResult(resultCode, data);
                    break;
                case PickPhotoUtil.REQUEST_GET_CONTENT:
                    pickPhotoResult(resultCode, data);
                    break;
                // This code only clears a pending file chooser callback, so the page stops
                // waiting.
                case 275:
                    cancelFilePathCallback();
                    break;
            }

            // Runs for any successful result that carries extras; only a "result" string combined
            // with a stored callback name is treated as a scan.
            if (resultCode == RESULT_OK && data != null) {
                //处理扫描结果（在界面上显示）
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                if (_callFunc != null && !_callFunc.equals("") && scanResult != null) {

                    String jsStr = String.format("javascript:%s('%s');", _callFunc, escapeJsString(scanResult));
                    try {
                        webView.loadUrl(jsStr);
                        // In the continuous modes the scanner starts again at once; its isQRRead
                        // argument has no effect on the intent.
                        if (!isScanStop)
                            setupCamera(true, _callFunc);
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }
                } else {
                    // A successful result without a callback name or scan text ends continuous
                    // scanning.
                    isScanStop = true;
                }

            }
            switch (requestCode) {
                // A valid address is connected through the adapter. The later STATE_CONNECTED
                // message reaches mHandler, which opens the print prompt.
                case REQUEST_CONNECT_DEVICE:

                    // When DeviceListActivity returns with a device to connect
                    if (resultCode == RESULT_OK) {
                        // Get the device MAC address
                        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                        // Get the BluetoothDevice object
                        if (BluetoothAdapter.checkBluetoothAddress(address)) {
                            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                            // Attempt to connect to the device
                            mService.connect(device);
                        }
                    }
                    break;
                // Once Bluetooth is on, the service is created; if data was already queued, device
                // selection opens so printing can continue.
                case REQUEST_ENABLE_BT:
                    // When the request to enable Bluetooth returns
                    if (resultCode == RESULT_OK) {
                        // Bluetooth is now enabled, so set up a session
                        init();
                        if (!btArray.isEmpty()) {
                            btPrintSetup();
                        }
                    } else {
                        // User did not enable Bluetooth or an error occurred
                        Log.d(TAG, "BT not enabled");
                    }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks whether to print the queue, or a test page when it is empty; listenerIsPrint handles
     * the answer. It reads mConnectedDeviceName, which the device-name message sets.
     */
    void isPrintOut() {
        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle("提示");
        if (btArray.isEmpty())
            alertDialog.setMessage("已连接【" + mConnectedDeviceName.toString() + "】,\n要进行打印测试吗？");
        else
            alertDialog.setMessage("已连接【" + mConnectedDeviceName.toString() + "】，\n确定要立即打印单据吗？");

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", listenerIsPrint);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", listenerIsPrint);
        alertDialog.show();
    }

    /**
     * Asks for camera permission at start-up when not yet granted; onRequestPermissionsResult
     * handles the answer under REQUEST_CODE_PERMISSION.
     */
    void initPermissionForCamera() {
        String permission = Manifest.permission.CAMERA;
        int checkPermission = ActivityCompat.checkSelfPermission(MainActivity.this, permission);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * An update-setup grant opens the download dialog. A camera denial is requested again while
     * the system still offers a rationale, and otherwise a toast sends the user to permission
     * settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == UpdateMangerNew.Code_PERMISSION_Setup) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mUpdateManger.showDownloadDialog();
            } else {
                Toast.makeText(this, "拒绝了权限", Toast.LENGTH_SHORT).show();
            }
        } else if (REQUEST_CODE_PERMISSION == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.CAMERA);
                if (shouldShowRequestPermissionRationale) {
                    //第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION);
                } else {
                    //用户选择不在提示后执行的逻辑
                    Toast.makeText(MainActivity.this, "拍照权限被禁用，请在权限管理启用", Toast.LENGTH_SHORT).show();
                }
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Answers whichever chooser callback is pending: mFilePathCallback takes a Uri array and
     * mFilePathCallback4 a single Uri. A content Uri is turned into a file Uri; a cancel sends
     * null and clears the callback so the next chooser can register.
     */
    private void pickPhotoResult(int resultCode, Intent data) {
        if (PickPhotoUtil.mFilePathCallback != null) {
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (result != null) {
                String path = GetPathFromUri4kitkat.getPath(MainActivity.this, result);
                Uri ri = Uri.fromFile(new File(path));
                PickPhotoUtil.mFilePathCallback.onReceiveValue(new Uri[]{ri});
                PickPhotoUtil.photoPath = path;
                Log.d(TAG, "onActivityResult: " + path);
            } else {
                PickPhotoUtil.mFilePathCallback.onReceiveValue(null);
                PickPhotoUtil.mFilePathCallback = null;
            }
        } else if (PickPhotoUtil.mFilePathCallback4 != null) {
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (result != null) {
                String path = GetPathFromUri4kitkat.getPath(MainActivity.this, result);
                Uri ri = Uri.fromFile(new File(path));
                PickPhotoUtil.mFilePathCallback4.onReceiveValue(ri);
                Log.d(TAG, "onActivityResult: " + path);
            } else {
                PickPhotoUtil.mFilePathCallback4.onReceiveValue(null);
                PickPhotoUtil.mFilePathCallback4 = null;
            }
        }
    }

    //照相页面返回结果
    private void takePhotoResult(int resultCode) {
        // Uses the path that PickPhotoUtil stored as photoPath for the capture. On success the
        // file Uri goes to the pending callback, and a cancel sends null and clears it.
        if (PickPhotoUtil.mFilePathCallback != null) {
            if (resultCode == RESULT_OK) {
                String path = PickPhotoUtil.photoPath;
                Uri ri = Uri.fromFile(new File(path));
                PickPhotoUtil.mFilePathCallback.onReceiveValue(new Uri[]{ri});
                Log.d(TAG, "onActivityResult: " + path);
            } else {
                PickPhotoUtil.mFilePathCallback.onReceiveValue(null);
                PickPhotoUtil.mFilePathCallback = null;
            }
        } else if (PickPhotoUtil.mFilePathCallback4 != null) {
            if (resultCode == RESULT_OK) {
                String path = PickPhotoUtil.photoPath;
                Uri ri = Uri.fromFile(new File(path));
                PickPhotoUtil.mFilePathCallback4.onReceiveValue(ri);
                Log.d(TAG, "onActivityResult: " + path);
            } else {
                PickPhotoUtil.mFilePathCallback4.onReceiveValue(null);
                PickPhotoUtil.mFilePathCallback4 = null;
            }
        }
    }

    //取消选择图片
    private void cancelFilePathCallback() {
        // Unlike the two result handlers, this checks the single-Uri callback before the array
        // one.
        if (PickPhotoUtil.mFilePathCallback4 != null) {
            PickPhotoUtil.mFilePathCallback4.onReceiveValue(null);
            PickPhotoUtil.mFilePathCallback4 = null;
        } else if (PickPhotoUtil.mFilePathCallback != null) {
            PickPhotoUtil.mFilePathCallback.onReceiveValue(null);
            PickPhotoUtil.mFilePathCallback = null;
        }
    }

    /**
     * Builds a centred toast with the launcher icon inserted before its text in the toast's
     * horizontal layout; the duration is passed as the int 3000.
     */
    private void showToast(String content) {
        Toast toast = Toast.makeText(getApplicationContext(), content, 3000);
        toast.setGravity(Gravity.CENTER, 0, 0);
        ImageView iv = new ImageView(getApplicationContext());
        iv.setImageResource(R.drawable.ic_launcher);
        LinearLayout ll = (LinearLayout) toast.getView();
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.addView(iv, 0);
        toast.show();
    }

    /**
     * Sends plain text through an explicit component in the QQ app, in a new task, instead of
     * going through the Tencent SDK.
     */
    private void shareTextMessage(String strMessage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, strMessage);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        startActivity(intent);
    }

    /**
     * The image path is used as both target and image URL, and strURL becomes the summary text.
     */
    private void shareImageMessage(String imaFilePath, String strTittle, String strURL) {
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, strTittle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, strURL);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, imaFilePath);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imaFilePath);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R.string.app_name));
        params.putString(QQShare.SHARE_TO_QQ_EXT_INT, "");
        mTencent.shareToQQ(MainActivity.this, params, new TenentUIListener(getApplicationContext()));
    }

    /**
     * Default QQ share type with title, summary, link and icon; it is also used for the PDF kind
     * and for the link items of the share dialog.
     */
    private void shareNewsMessage(String strURL, String strTittle, String strContent, String strIconURL) {

        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, strTittle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, strContent);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, strURL);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, strIconURL);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R.string.app_name));
        params.putString(QQShare.SHARE_TO_QQ_EXT_INT, "");
        mTencent.shareToQQ(MainActivity.this, params, new TenentUIListener(getApplicationContext()));
    }

    /**
     * Audio type, with the same URL as both target and audio URL.
     */
    private void ShareAudioMessage(String strURL, String strTittle, String strContent, String strIconURL) {
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_AUDIO);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, strTittle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, strContent);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, strURL);
        params.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, strURL);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, strIconURL);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R.string.app_name));
        params.putString(QQShare.SHARE_TO_QQ_EXT_INT, "");
        mTencent.shareToQQ(MainActivity.this, params, new TenentUIListener(getApplicationContext()));
    }

    /**
     * Sent with the default share type, so it reaches QQ as a link card with title, summary and
     * icon.
     */
    private void ShareVideoMessage(String strURL, String strTittle, String strContent, String strIconURL) {
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, strTittle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, strContent);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, strURL);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, strIconURL);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R.string.app_name));
        params.putString(QQShare.SHARE_TO_QQ_EXT_INT, "");
        mTencent.shareToQQ(MainActivity.this, params, new TenentUIListener(getApplicationContext()));
    }

    /**
     * App share type, with no target URL given.
     */
    private void ShareAppMessage(String strURL, String strTittle, String strContent, String strIconURL) {

        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_APP);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, strTittle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, strContent);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, strIconURL);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R.string.app_name));
        params.putString(QQShare.SHARE_TO_QQ_EXT_INT, "");
        mTencent.shareToQQ(MainActivity.this, params, new TenentUIListener(getApplicationContext()));

    }

    /**
     * Shares the app's own name, description and download page from string resources, with a fixed
     * icon image.
     */
    private void ShareApp() {
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, getResources().getString(R.string.app_name) + " 应用分享");
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, getResources().getString(R.string.app_desc));
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, getResources().getString(R.string.app_url));
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "https://www.vendor.example/app/ydh/ic.png");
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R.string.app_name));
        params.putString(QQShare.SHARE_TO_QQ_EXT_INT, "");
        mTencent.shareToQQ(MainActivity.this, params, new TenentUIListener(getApplicationContext()));
    }

    /**
     * Returns "" for null, empty or failing input; otherwise UTF-8 form encoding, for example "a
     * b&c" becomes "a+b%26c".
     */
    public static String toURLEncoded(String text) {
        if (text == null || text.equals(""))
            return "";
        try {
            String str = new String(text.getBytes(), "UTF-8");
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Builds the bottom share menu: app items first in the stressed style, then the link items.
     * Without isAPP only the two link items are kept. The fragment is looked up by tag and reused,
     * and items are set only when it is newly created.
     */
    public void showShareDialog(Boolean isAPP) {

        // 设置 item 数据
        List<BMenuItem> menuItems = new ArrayList<BMenuItem>();

        BMenuItem bMenu1 = new BMenuItem();
        bMenu1.setText("微信分享链接");
        bMenu1.setStyle(BMenuItem.MenuItemStyle.COMMON);

        BMenuItem bMenu2 = new BMenuItem();
        bMenu2.setText(" QQ分享链接");
        bMenu2.setStyle(BMenuItem.MenuItemStyle.COMMON);

        BMenuItem bMenu3 = new BMenuItem();
        bMenu3.setText("微信分享应用");
        bMenu3.setStyle(BMenuItem.MenuItemStyle.STRESS);

        BMenuItem bMenu4 = new BMenuItem();
        bMenu4.setText("QQ分享应用");
        bMenu4.setStyle(BMenuItem.MenuItemStyle.STRESS);

        menuItems.add(bMenu3);
        menuItems.add(bMenu4);
        menuItems.add(bMenu1);
        menuItems.add(bMenu2);

        FragmentManager mFragmentManager = getFragmentManager();
        BottomMenuFragment menuFragment = (BottomMenuFragment) mFragmentManager.findFragmentByTag("BottomMenuFragment");

        if (menuFragment == null) {
            // 调用 newInstance 实例化对象
            menuFragment = BottomMenuFragment.newInstance();

            bMenu1.setMenuItemOnClickListener(new MenuItemOnClickListener(menuFragment, bMenu1) {
                @Override
                public void onClickMenuItem(View v, BMenuItem menuItem) {
                    WXEntry wxEntry = WXEntry.getInstance(mainContext);
                    String strURL = webView.getUrl();//当前网页地址
                    String strTitle = mainContext.getResources().getString(R.string.app_name);
                    // Link items share the WebView's current URL, with the app name as title and
                    // the page title as description; an empty URL shares nothing.
                    if (!strURL.isEmpty())
                        wxEntry.shareWXLinkMessage(strURL, strTitle, webViewTitle, "https://www.vendor.example/app/ydh/ic.png");
                }
            });
            bMenu2.setMenuItemOnClickListener(new MenuItemOnClickListener(menuFragment, bMenu2) {
                @Override
                public void onClickMenuItem(View v, BMenuItem menuItem) {
                    String strURL = webView.getUrl();//当前网页地址
                    String strTitle = mainContext.getResources().getString(R.string.app_name);
                    if (!strURL.isEmpty())
                        shareNewsMessage(strURL, strTitle, webViewTitle, "https://www.vendor.example/app/ydh/ic.png");
                }
            });
            if (isAPP) {
                bMenu3.setMenuItemOnClickListener(new MenuItemOnClickListener(menuFragment, bMenu3) {
                    @Override
                    public void onClickMenuItem(View v, BMenuItem menuItem) {
                        WXEntry wxEntry = WXEntry.getInstance(mainContext);
                        wxEntry.ShareAPP();
                    }
                });
                bMenu4.setMenuItemOnClickListener(new MenuItemOnClickListener(menuFragment, bMenu4) {
                    @Override
                    public void onClickMenuItem(View v, BMenuItem menuItem) {
                        ShareApp();
                    }
                });
            } else {
                menuItems.remove(bMenu3);
                menuItems.remove(bMenu4);
            }
            menuFragment.setMenuItems(menuItems);
        }
        // Adds the fragment only when this instance is not finishing and it is not attached yet.
        // commitAllowingStateLoss lets the commit go through after the state has been saved.
        if (!isFinishing() && menuFragment != null && !menuFragment.isAdded())
            mFragmentManager.beginTransaction().add(menuFragment, "BottomMenuFragment").commitAllowingStateLoss();
    }

    enum Type {
        APay,
        WeiPay
    }

    enum PaymentType {
        APay,
        WeiPay
    }

    /**
     * Set from the AppVersion command, where 0 to 3 map to these constants in order and any other
     * number maps to JC.
     */
    enum AppVerType {
        JC,
        BZ,
        CW,
        QY
    }

    /**
     * HomeAndLogin goes with the login bar of home views; YDH and DHGL go with the root's DH and
     * GL bars.
     */
    enum ToolBarType {
        HomeAndLogin,
        YDH,
        DHGL
    }

    // 下载链接交给系统默认浏览器打开
    private class MyWebViewDownLoadListener implements DownloadListener {

        /**
         * Logs the download details and passes the URL to the system as an ACTION_VIEW intent; the
         * WebView itself downloads nothing.
         */
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Log.i("tag", "url=" + url);
            Log.i("tag", "userAgent=" + userAgent);
            Log.i("tag", "contentDisposition=" + contentDisposition);
            Log.i("tag", "mimetype=" + mimetype);
            Log.i("tag", "contentLength=" + contentLength);

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
