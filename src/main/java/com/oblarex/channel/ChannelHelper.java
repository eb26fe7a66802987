/*
 * Keeps one lazily created instance per process; getInstance is synchronized so concurrent first
 * calls share it.
 */
package com.oblarex.channel;

/**
 * 当前包所用的渠道（单例）
 */
public class ChannelHelper extends ChannelBusiness {

    private static ChannelHelper sInstance;

    public static synchronized ChannelHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ChannelHelper();
        }
        return sInstance;
    }
}
