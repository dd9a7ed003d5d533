package com.fz.gamesdk.extend.util;

import android.content.Context;

import com.fz.gamesdk.extend.FZExtendSDKConfig;
import com.fz.gamesdk.extend.impl.FZExtendImpl;

public class ManifestUtil {

    /**
     * The channel code of the context kept by FZExtendSDKConfig.init.
     */
    public static String getChannelCode() {
        return getChannelCode(FZExtendSDKConfig.getContext());
    }

    /**
     * The meta-data FZG_CHANNEL_CODE, or "ca001" when it is missing or empty.
     */
    public static String getChannelCode(Context ctx) {
        String channelCode = FZExtendImpl.getMetaDataString(ctx, "FZG_CHANNEL_CODE");
        return StringUtils.isNull(channelCode) ? "ca001" : channelCode;
    }

    /**
     * The app's versionCode, 0 when it cannot be read.
     */
    public static int getApkVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
