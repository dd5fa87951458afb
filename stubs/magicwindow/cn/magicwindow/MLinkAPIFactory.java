/* Stand-in for MagicWindow's MLinkAPIFactory: one MLinkAPI per application. */
package cn.magicwindow;

import android.content.Context;

public class MLinkAPIFactory {

    private static MLinkAPI api;

    public static synchronized MLinkAPI createAPI(Context context) {
        if (api == null || api.context != context.getApplicationContext()) {
            api = new MLinkAPI(context.getApplicationContext());
        }
        return api;
    }
}
