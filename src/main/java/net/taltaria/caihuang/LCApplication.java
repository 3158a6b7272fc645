/*
 * Keeps the running Application in a static field, set in onCreate, so code without a Context can
 * still reach it through getApplication.
 */
package net.taltaria.caihuang;

import android.app.Application;

public class LCApplication extends Application {

    private static LCApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    /** The running application (null before onCreate). */
    public static LCApplication getApplication() {
        return application;
    }
}
