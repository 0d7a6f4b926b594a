package com.rentetra.mxydhapp;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用对象：按打开顺序保存所有 MainActivity 视图（管理视图、主页视图、子视图）
 */
public class MXYDHApp extends Application {

    private final List<MainActivity> activityList = new ArrayList<MainActivity>();
    public MainActivity rootActivity = null;//管理视图
    public MainActivity webhomeActivity = null;//主页视图
    public boolean isFirstLoad = true;

    public void addActivity(MainActivity activity) {
        activityList.add(activity);
        if (!activity.isSubView) {
            rootActivity = activity;
        } else if (activity.isHomeView) {
            webhomeActivity = activity;
        }
    }

    public void removeActivity(MainActivity activity) {
        activityList.remove(activity);
        if (rootActivity == activity) rootActivity = null;
        if (webhomeActivity == activity) webhomeActivity = null;
    }

    //关闭 view 之上的所有视图
    private void finishAbove(MainActivity view) {
        int index = activityList.indexOf(view);
        for (MainActivity activity : new ArrayList<MainActivity>(activityList.subList(index + 1, activityList.size()))) {
            activity.finish();
        }
    }

    public void removeAllAndUntilHomeView(String url) {
        if (webhomeActivity == null) return;
        finishAbove(webhomeActivity);
        if (url != null && !url.isEmpty()) webhomeActivity.webView.loadUrl(url);
    }

    public void removeAllAndUntilManageView(String url) {
        if (rootActivity == null) return;
        finishAbove(rootActivity);
        if (url != null && !url.isEmpty()) rootActivity.MainViewLoadUrl(url);
    }

    public void exitApp() {
        if (rootActivity != null) {
            rootActivity.Exit();
        } else {
            onTerminate();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (MainActivity activity : new ArrayList<MainActivity>(activityList)) {
            activity.finish();
        }
    }
}
