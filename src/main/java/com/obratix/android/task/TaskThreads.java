/*
 * Holds three process-wide thread slots that the tasks share, and stops whichever of them are set.
 */
package com.obratix.android.task;

import com.obratix.android.api.AccountCheckThread;

public class TaskThreads {
    public static Thread captchaThread;
    public static Thread loginThread;
    public static Thread refreshThread;

    /**
     * Each non-null slot is cast to AccountCheckThread, so only such threads may be stored. The
     * slots are not cleared after stopCheck and still point to the stopped threads.
     */
    public static void stopThreads() {
        if (loginThread != null) {
            ((AccountCheckThread) loginThread).stopCheck();
        }
        if (captchaThread != null) {
            ((AccountCheckThread) captchaThread).stopCheck();
        }
        if (refreshThread != null) {
            ((AccountCheckThread) refreshThread).stopCheck();
        }
    }

}
