/*
 * Static bridge to the QiYu Unicorn customer-service SDK that uses
 * GameSDKMainActivity.MainActivity as its context in every call, so that field has to be set
 * before any method here runs. Init sets up Unicorn with the options built below, starts Universal
 * Image Loader in the main process only, and then logs out. SetUserInfo, OpenServiceActivity and
 * Logout pass the caller's values on to Unicorn.
 */
package xyz.fenvifen.sdk;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.OnMessageItemClickListener;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qiyukf.unicorn.api.event.EventProcessFactory;
import com.qiyukf.unicorn.api.event.SDKEvents;
import com.qiyukf.unicorn.api.event.UnicornEventBase;

public class QiYuSDK {
    private static long WorkSheetId;
    private static String TAG = "QiYuSDK";
    private static String GameObjectName = "QiYuSDK";

    public static void Init(final String appKey, final long workSheetId) {
        WorkSheetId = workSheetId;
        Unicorn.init(GameSDKMainActivity.MainActivity,
                appKey, options(), new GlideImageLoader(GameSDKMainActivity.MainActivity));
        if (Utils.inMainProcess(GameSDKMainActivity.MainActivity)) {
            //init ImageLoader
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8L);
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(GameSDKMainActivity.MainActivity).memoryCacheSize(maxMemory).diskCacheSize(50 * 1024 * 1024).build());
        }
        // Logging out right after init leaves the session without a user until SetUserInfo is
        // called.
        Unicorn.logout();
    }

    private static YSFOptions options() {
        YSFOptions options = new YSFOptions();
        options.gifImageLoader = new GlideGifImageLoader(GameSDKMainActivity.MainActivity);
        options.onMessageItemClickListener = new OnMessageItemClickListener() {
            @Override
            public void onURLClicked(Context context, String url) {
                // A clicked URL is only shown as a short toast and is not opened.
                Toast.makeText(GameSDKMainActivity.MainActivity, url, Toast.LENGTH_SHORT).show();
            }
        };
        options.sdkEvents = configSdkEvent();
        options.uiCustomization = new UICustomization();

        return options;
    }
    public static void SetUserInfo(final String userId, final String data) {
        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = userId;
        userInfo.data = data;
        // The data string is written to the log on every call.
        Log.i("QuYuSDK", "userInfo.data: "+userInfo.data);
        Unicorn.setUserInfo(userInfo);
    }

    public static void OpenServiceActivity(String StaffGroupID,int vipLevel,String groupName,String title,String url,String tabs){
        ConsultSource source = new ConsultSource(title,url,"");
        // The VIP level and staff group go on the consult source, and groupName is passed
        // separately to openServiceActivity.
        source.vipLevel = vipLevel;
        source.groupId = StaffGroupID;
        Unicorn.openServiceActivity(GameSDKMainActivity.MainActivity, groupName, source);
    }
    private static SDKEvents configSdkEvent() {
        SDKEvents sdkEvents = new SDKEvents();

        sdkEvents.eventProcessFactory = new EventProcessFactory() {
            @Override
            public UnicornEventBase eventOf(int eventType) {
                Log.i(TAG, "eventType:"+eventType);
                // For event type 3 the user is logged out, and every type returns null, so no
                // custom event object is supplied.
                if (eventType == 3) {
                    Unicorn.logout();
                }
                return null;
            }
        };

        return sdkEvents;
    }
    public static void Logout(){
        Unicorn.logout();
    }
}
