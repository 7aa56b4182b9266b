/*
 * Helpers that play the user under Robolectric. They open MainActivity, find views in the newest
 * popup window and click or touch them. After each action they run the main looper so that posted
 * work is done before the next check. Since popup and noPopup look only at the latest PopupWindow,
 * a test must act on popups in the order they open.
 */
package com.eldalix.chordprogressionforcomposers;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What a user does on the screen, for the job tests. */
class Tela {
    static MainActivity abrir() {
        // isBemol is static and survives earlier tests, so it is reset to sharp names before each
        // new activity.
        MainActivity.isBemol = false;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Reports the progression's first sample as loaded, as the SoundPool does. */
    static void carregado(MainActivity a) {
        int res = MainActivity.getId(Listas.nomes[a.tonicas[0]][a.acordes[0]], R.raw.class);
        // The shadow SoundPool reports a load only when told to; the id must be the raw resource
        // of the first chord's sample.
        shadowOf(a.soundPool).notifyResourceLoaded(res, true);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View noPopup(int id) {
        return popup().getContentView().findViewById(id);
    }

    static void clicar(int id) {
        noPopup(id).performClick();
        idle();
    }

    static void tocar(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and then an up at point (1, 1), for views that act on touch rather than on click.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void esperar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int fundo(View v) {
        Drawable d = v.getBackground();
        return shadowOf(d).getCreatedFromResId();
    }
}
