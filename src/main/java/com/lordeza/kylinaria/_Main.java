/*
 * Holds three public flags that activities share through getApplicationContext to request reloads
 * or a restart.
 */
package com.lordeza.kylinaria;

import android.app.Application;

public class _Main extends Application {

    public boolean refreshList = false;
    public boolean refreshFav = false;
    public boolean refreshApp = false;

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
