/*
 * Keeps a static list of activities in the order they were added, so the last entry counts as the
 * top and the one before it as the previous. Callers must add and remove activities themselves.
 * Class lookups act on the first activity whose class name matches.
 */
package com.dalvanix.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单介绍: activity 管理类
 *
 */
public class ActivityCollector {

    private  static List<Activity>activities = new ArrayList<Activity>();

    /**
     * 添加一个activity
     */
    public static void  addActivity(Activity activity){
        activities.add(activity);
    }

    /**
     * 移除一个activity
     */
    public static void removeActivity(Activity activity){
        activities.remove(activity);
    }

    /**
     * 关闭所有的activity
     */
    public static void  finishAll(){
        // Finishing does not change the list; entries leave only through removeActivity.
        for (Activity activity:activities){
            activity.finish();
        }
    }

    /**
     * 结束指定的activity
     */
    public static void  finsh(Class<?> clazz){
        for (Activity activity:activities){
            // Stops at the first match, so only one activity of that class is finished.
            if(clazz.getName() ==activity.getClass().getName()){//如果类名相同就结束activity
                activity.finish();
                break;
            }
        }
    }

    /**
     * 查找指定的activity
     *
     * @param cls
     * @return 找到的activity，没有则为null
     */
    public static Activity findActivity(Class<?> cls) {
        for (Activity activity : activities) {
            if (cls.getName() == activity.getClass().getName()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 获取当前界面的activity
     */
    public static Activity getTopActivity(){
        Activity topActivity = null;
        if(activities.size()>=1){
            // With three entries this returns index 2; with none it returns null.
            topActivity = activities.get(activities.size()-1);
        }
        return  topActivity;
    }

    /**
     * 获取最新的上一个activity
     */
    public static Activity getLastActivity(){
        Activity lastActivity = null;
        // Needs at least two entries; with three it returns index 1.
        if(activities.size()>1){
            lastActivity = activities.get(activities.size()-2);
        }
        return  lastActivity;
    }

}
