/*
 * Starts the splash screen as the launcher would. It checks that the splash hands over to
 * MainActivity only after two seconds and then finishes. The main screen is then built from that
 * same intent, and its key, eight slots with their two indicators and seven degree buttons are
 * printed to standard output. Only the key C is asserted.
 */
package com.eldalix.chordprogressionforcomposers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the app as the launcher does and prints the main screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainScreenAfterTwoSeconds() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppOpenAdManager);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        // 1900 ms is too early for the start; 200 ms more passes two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so the main screen gets the same extras a real start
        // would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Button tom = main.findViewById(R.id.bt_tom);
        StringBuilder tela = new StringBuilder("Key: " + tom.getText() + "\nSlots:");
        for (int i = 0; i < 8; i++)
            tela.append(String.format(" [%s %s %s]", main.btToque[i].getText(),
                    main.tvIndG[i].getText(), main.tvIndD[i].getText()));
        tela.append("\nDegrees:");
        for (Button grau : new Button[]{main.btGrauI, main.btGrauII, main.btGrauIII, main.btGrauIV,
                main.btGrauV, main.btGrauVI, main.btGrauVII})
            tela.append(' ').append(grau.getText());
        System.out.println(tela);
        assertEquals("C", tom.getText().toString());
    }
}
