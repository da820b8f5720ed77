/*
 * Runs the floating button as a bound service whose Binder is a Messenger, so every message and
 * every press is handled on the main thread. The client sends its own Messenger, then show, hide
 * and look messages; a press sends 4 or 5 back only to the last client registered. The button is
 * built lazily and keeps the last requested look, and the shown flag makes repeated show or hide
 * calls do nothing.
 */
package com.chinamobile.ots.engine.auto.view.button;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

/**
 * The floating start/stop button over other apps, driven by Messenger messages: 1 show, 2 hide,
 * 3 the client's Messenger, 6 the stop look (a press sends 5), 7 the start look (a press sends
 * 4). Without the overlay permission the button is not drawn.
 */
public class AutoEngineButtonService extends Service {
    /**
     * Returning false from handle() for an unknown code lets the Handler's own handleMessage see
     * the message.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handle));
    private Messenger client;
    private Button button;
    private boolean shown;
    private boolean stopLook;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private boolean handle(Message msg) {
        switch (msg.what) {
            case 1:
                show();
                break;
            case 2:
                hide();
                break;
            case 3:
                // Only the latest replyTo is kept; a message without one sets it to null, after
                // which presses send nothing.
                client = msg.replyTo;
                break;
            case 6:
                look(true);
                break;
            case 7:
                look(false);
                break;
            default:
                return false;
        }
        return true;
    }

    private Button button() {
        if (button == null) {
            button = new Button(this);
            button.setOnClickListener(v -> press());
            // Applies a look requested before the button existed, so an earlier 6 or 7 is not
            // lost.
            look(stopLook);
        }
        return button;
    }

    /** Stop: white on red; start: white on green. */
    private void look(boolean stop) {
        stopLook = stop;
        if (button != null) {
            button.setText(stop ? "停止" : "开始");
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(stop ? Color.rgb(0xC6, 0x28, 0x28) : Color.rgb(0x2E, 0x7D, 0x32));
        }
    }

    private void press() {
        if (client != null) {
            try {
                // The code sent depends only on the current look, so the client must keep the look
                // in step with its run.
                client.send(Message.obtain(null, stopLook ? 5 : 4));
            } catch (RemoteException e) {
                // A failed send is only printed, and the client reference is kept.
                e.printStackTrace();
            }
        }
    }

    private void show() {
        // The permission is checked on every show, so a grant made later takes effect on the next
        // 1 message.
        if (shown || !Settings.canDrawOverlays(this)) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Not focusable, so key input goes to the app beneath; the button sits at the right edge,
        // centered vertically.
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(button(), params);
        shown = true;
    }

    private void hide() {
        if (shown) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(button);
            shown = false;
        }
    }

    @Override
    public void onDestroy() {
        // Removes the window before the service ends so it is not left attached.
        hide();
        super.onDestroy();
    }
}
