package sync;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import app.lock.ui.ColorChangeListener;

/**
 * A main-thread Handler that passes each message to its owner's onColorChanged(what, arg1,
 * arg2), without keeping the owner alive.
 */
public class WeakHandler extends Handler {

    private final WeakReference<Object> owner;

    public WeakHandler(Object owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        Object target = owner.get();
        if (target instanceof ColorChangeListener) {
            ((ColorChangeListener) target).onColorChanged(msg.what, msg.arg1, msg.arg2);
        }
    }
}
