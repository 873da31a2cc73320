package se.ja1984.twee.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The app's one Otto bus. The update services post from worker threads; those events are handed
 * to the main thread, where the fragments that subscribe touch their views.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus() {
        private final Handler mainThread = new Handler(Looper.getMainLooper());

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        post(event);
                    }
                });
            }
        }
    };

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
