/*
 * Stand-in for android.support.v7.app.NotificationCompat, which support library 28 no longer has: as in the
 * older appcompat, it is the v4 NotificationCompat with a Builder(Context).
 */
package android.support.v7.app;

import android.content.Context;

public class NotificationCompat extends android.support.v4.app.NotificationCompat {

    public static class Builder extends android.support.v4.app.NotificationCompat.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
