/*
 * Tracks live activities and ties the Bluetooth manager's life to them: the manager is set up and
 * started when the process starts, started again when an activity registers after it was
 * destroyed, and destroyed when the last registered activity unregisters.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

import app.bluetooth.BluetoothManager;

import app.carcontrol.LocationStore;

import bluetooth.util.DebugLog;

public class MApplication extends Application {

    /**
     * Keyed by the activity itself, so registering the same activity twice adds nothing.
     */
    private HashMap activeActivities=new HashMap();//存放活跃的activity

    public void registerActivity(Activity activity) {
        if (!activeActivities.containsKey(activity)) {
            activeActivities.put(activity,activeActivities.size());
        }
        if(activeActivities.size()>0&& BluetoothManager.getInstance().isDestroyed()){
            DebugLog.logDebug("addAliveAct .registerBtReceiver.");
            BluetoothManager.getInstance().start();
        }
    }

    /**
     * Activities that were never registered are ignored, so they cannot trigger destroy.
     */
    public void unregisterActivity(Activity activity) {
        if (activeActivities.containsKey(activity)) {
            activeActivities.remove(activity);
            DebugLog.logInfo("activity removed.." + activity.getLocalClassName() + " current size:" + activeActivities.size());
            if(activeActivities.size()==0){
                BluetoothManager.getInstance().destroy();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.logDebug("onCreate..");
        LocationStore.init(this);
        BluetoothManager.init(getApplicationContext());
        BluetoothManager.getInstance().start();
    }

}
