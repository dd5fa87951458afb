/* Stand-in for MagicWindow's YYBCallback: told whether the Tencent app store is installed. */
package cn.magicwindow.mlink;

import android.content.Context;

public interface YYBCallback {
    void onFailed(Context context);

    void onSuccess();
}
