// Stand-in for the store's billing service (not served by any registry): no store here, so every purchase answers unpaid.
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PremiumStore {
    public interface Listener {
        void onResult(boolean purchased);
    }

    public static void purchase(Context context, Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(false));
    }
}
