/*
 * Sets the logger tag and passes the application context to the ChannelHelper singleton each time
 * the application object is created.
 */
package com.oblarex.game;

import android.app.Application;

import com.renleto.library.utils.Logger;
import com.oblarex.channel.ChannelHelper;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.setTag("OBLAREX_TAG");
        ChannelHelper.getInstance().doApplicationCreate(getApplicationContext());
    }
}
