/* Stand-in for MagicWindow's MWConfiguration. */
package cn.magicwindow;

import android.content.Context;

public class MWConfiguration {

    final Context context;
    boolean logEnable;

    public MWConfiguration(Context context) {
        this.context = context.getApplicationContext();
    }

    public MWConfiguration setLogEnable(boolean logEnable) {
        // The flag is only stored here and nothing in this stub logs, whereas MagicWindow's SDK
        // uses it to turn its logging on.
        this.logEnable = logEnable;
        return this;
    }
}
