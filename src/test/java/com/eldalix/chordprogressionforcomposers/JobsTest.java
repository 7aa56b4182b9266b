/*
 * Robolectric tests that drive MainActivity through its buttons and popups as a user would, then
 * check button texts, backgrounds, fields of the activity and, through the SoundPool shadow, which
 * raw samples were played. Popups are reached and clicked with the static helpers of Tela.
 * MainActivity.isBemol is static and so shared by all tests. The playback tests wait in real time,
 * so they depend on the step timer of the activity.
 */
package com.eldalix.chordprogressionforcomposers;

import static com.eldalix.chordprogressionforcomposers.Tela.abrir;
import static com.eldalix.chordprogressionforcomposers.Tela.carregado;
import static com.eldalix.chordprogressionforcomposers.Tela.clicar;
import static com.eldalix.chordprogressionforcomposers.Tela.fundo;
import static com.eldalix.chordprogressionforcomposers.Tela.noPopup;
import static com.eldalix.chordprogressionforcomposers.Tela.popup;
import static com.eldalix.chordprogressionforcomposers.Tela.tocar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The jobs of the main screen, each as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /** The drum samples, in the order the patterns in Listas.ritmos number them. */
    private static final int[] BATERIA = {R.raw.s, R.raw.b, R.raw.c, R.raw.x};

    /**
     * isBemol outlives each activity, so a test that turns flats on would otherwise change the
     * names later tests expect, such as "D#".
     */
    @After
    public void semBemol() {
        MainActivity.isBemol = false;
    }

    /**
     * A '|' follows every text, so empty views still count: eight slot buttons with four used
     * chords give "C|G|Am|F|||||", the four names and then four empty fields.
     */
    private static String textos(TextView... views) {
        StringBuilder s = new StringBuilder();
        for (TextView v : views) s.append(v.getText()).append('|');
        return s.toString();
    }

    private static String graus(MainActivity a) {
        return textos(a.btGrauI, a.btGrauII, a.btGrauIII, a.btGrauIV, a.btGrauV, a.btGrauVI, a.btGrauVII);
    }

    /**
     * Checks the default progression I V VI IV in C, then that the chart type, drum volume and
     * flat naming set here survive destroying and rebuilding the activity.
     */
    @Test
    public void mainScreenShowsDefaultsAndKeepsSettings() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        assertEquals("C|G|Am|F|||||", textos(a.btToque));
        assertEquals("I|V|VI|IV|||||", textos(a.tvIndG));
        assertEquals("1|1|1|1|||||", textos(a.tvIndD));
        assertEquals("C|Dm|Em|F|G|Am|B°|", graus(a));
        assertEquals("C", ((Button) a.findViewById(R.id.bt_tom)).getText().toString());
        assertTrue(((LinearLayout) a.findViewById(R.id.view_to_banner)).getChildAt(0) instanceof AdView);

        a.findViewById(R.id.bt_chart).performClick();
        a.findViewById(R.id.bt_config).performClick();
        ((SeekBar) noPopup(R.id.sk_bateria)).setProgress(10);
        ((Switch) noPopup(R.id.switch_bemol)).setChecked(true);
        clicar(R.id.btn_aplicar);
        c.pause().stop().destroy();
        // With the static flag cleared before the second activity is built, the isBemol assertion
        // below passes only if the new activity reads it back from stored settings.
        MainActivity.isBemol = false;

        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.sh_chart_guitar, fundo(b.findViewById(R.id.im_chart)));
        assertEquals(0.5f, b.volBateria, 1e-6);
        assertEquals(1f, b.volPiano, 1e-6);
        assertTrue(MainActivity.isBemol);
    }

    /**
     * Degree V of C major is G, row 7 of Listas.nomes, and type 0 is major, so the sample "gmai"
     * must have been played.
     */
    @Test
    public void touchingDegreePlaysItsChord() {
        MainActivity a = abrir();
        tocar(a.btGrauV);
        assertTrue(shadowOf(a.soundPool).wasResourcePlayed(MainActivity.getId(Listas.nomes[7][0], R.raw.class)));
    }

    @Test
    public void playLoopsChordsWithChartAndStops() throws InterruptedException {
        MainActivity a = abrir();
        Button play = a.findViewById(R.id.bt_play);
        TextView notas = a.findViewById(R.id.tv_campo_harmonico);
        carregado(a);
        play.performClick();
        assertEquals(R.drawable.bt_stop, fundo(play));
        // The first step sounds at once: slot 0 is highlighted and the notes of construcao row 0
        // on root C, offsets 0, 4 and 7, are shown as C E G.
        assertEquals(R.drawable.verde_radial_a, fundo(a.btToque[0]));
        assertEquals("C E G", notas.getText().toString().trim());
        assertEquals(0, a.ordemH[0]);

        // 16 steps of 150 ms later the second chord (V) sounds.
        long fim = System.currentTimeMillis() + 6000;
        // The 6 s deadline leaves room over the 2.4 s one bar takes at 150 ms a step; the loop
        // ends as soon as the second chord's notes appear.
        while (!notas.getText().toString().trim().equals("G B D") && System.currentTimeMillis() < fim) {
            Thread.sleep(20);
            Tela.idle();
        }
        assertEquals("G B D", notas.getText().toString().trim());
        assertEquals(R.drawable.vermelho_radial_a, fundo(a.btToque[1]));
        assertEquals(R.drawable.bt_toque_verde, fundo(a.btToque[0]));
        // Default style 0 strikes on steps 0, 4, 8 and 12, so the first chord, one bar long, must
        // have played the C major sample exactly four times.
        int pianos = shadowOf(a.soundPool).getResourcePlaybacks(MainActivity.getId(Listas.nomes[0][0], R.raw.class)).size();
        int golpes = 0;
        for (int passo : Listas.estilos[0]) golpes += passo;
        assertEquals(golpes, pianos);
        // Step 0 of rock pattern 0 is 1, so the sample at BATERIA[1] must have sounded.
        assertTrue(shadowOf(a.soundPool).wasResourcePlayed(BATERIA[Listas.ritmos[0][0]]));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bolinha4).getVisibility());

        a.findViewById(R.id.bt_chart).performClick();
        int cordas = 0;
        // On the guitar chart one dot shows per string not muted in the G shape; posViolao[7][0]
        // is {3, 2, 0, 0, 0, 3}, so all six are visible.
        for (int corda : Listas.posViolao[7][0]) if (corda != -1) cordas++;
        int visiveis = 0;
        for (int id : new int[]{R.id.bolinha1, R.id.bolinha2, R.id.bolinha3, R.id.bolinha4, R.id.bolinha5, R.id.bolinha6})
            if (a.findViewById(id).getVisibility() == View.VISIBLE) visiveis++;
        assertEquals(cordas, visiveis);

        // Stopping clears isPlaying, restores the play icon, gives slot 1, the one sounding, the
        // red background and puts back the harmonic field title.
        play.performClick();
        assertFalse(a.isPlaying);
        assertEquals(R.drawable.bt_play, fundo(play));
        assertEquals(R.drawable.bt_toque_vermelho, fundo(a.btToque[1]));
        assertEquals(a.getString(R.string.campo_harmonico), notas.getText().toString());
        play.performClick();
        play.performClick();
        assertEquals(-1, a.ordemH[1]);
    }

    @Test
    public void secondPlayTapWhileLoadingStartsOneLoop() throws InterruptedException {
        MainActivity a = abrir();
        // Both taps come before carregado, with the step timer at twice the 150 ms used above.
        a.timer = 300;
        Button play = a.findViewById(R.id.bt_play);
        play.performClick();
        play.performClick();
        carregado(a);
        Tela.esperar(100);
        Thread.sleep(1000);
        // In a second one loop of 300 ms steps strikes about four of them; two would strike eight.
        assertTrue(a.count < 6);
        // Tapping while playing stops, as in the test above, so no loop keeps running after the
        // test.
        play.performClick();
    }

    @Test
    public void keyPopupTransposesOnApplyAndKeepsOnClose() {
        MainActivity a = abrir();
        Button tom = a.findViewById(R.id.bt_tom);
        tom.performClick();
        clicar(R.id.bt_maior_menor);
        // Key buttons are numbered from 1: bt_tom10 previews root 9, A, so in minor it plays
        // "amen", and Apply sets qualTom to 9.
        tocar(noPopup(R.id.bt_tom10));
        assertTrue(shadowOf(a.soundPool).wasResourcePlayed(R.raw.amen));
        clicar(R.id.btn_aplicar);
        // The same degrees I V VI IV in A natural minor give Am Em F Dm.
        assertEquals("Am|Em|F|Dm|||||", textos(a.btToque));
        assertEquals("Am|B°|C|Dm|Em|F|G|", graus(a));
        assertEquals("Am", tom.getText().toString());

        // Close discards the previewed choice: bt_tom1, C, was touched, yet the key stays A minor.
        tom.performClick();
        tocar(noPopup(R.id.bt_tom1));
        clicar(R.id.btn_fechar);
        assertEquals("Am", tom.getText().toString());
        assertEquals(9, a.qualTom);
    }

    @Test
    public void rhythmPopupAppliesShownListAndRestoresOnClose() {
        MainActivity a = abrir();
        View ritmo = a.findViewById(R.id.bt_ritmo);
        ritmo.performClick();
        // Opening and closing without a choice must sound no drum sample within 800 ms.
        clicar(R.id.btn_fechar);
        Tela.esperar(800);
        for (int som : BATERIA) assertFalse(shadowOf(a.soundPool).wasResourcePlayed(som));

        ritmo.performClick();
        // bt_ritmo3 selects pattern index 2, as the asserts after Apply show; sk_bpm progress 70
        // yields a timer of 125 ms.
        clicar(R.id.bt_ritmo3);
        ((SeekBar) noPopup(R.id.sk_bpm)).setProgress(70);
        Tela.esperar(800);
        assertTrue(shadowOf(a.soundPool).wasResourcePlayed(BATERIA[Listas.ritmos[2][0]]));
        clicar(R.id.btn_aplicar);
        assertEquals(2, a.qualRitmo);
        assertEquals(125, a.timer);
        assertArrayEquals(Listas.ritmos[2], a.tablaturaRitmos);

        ritmo.performClick();
        // bt_ritmo_estilo switches the same buttons to piano styles: bt_ritmo2 then sets
        // qualEstilo to 1 and leaves the rhythm at 2.
        clicar(R.id.bt_ritmo_estilo);
        clicar(R.id.bt_ritmo2);
        clicar(R.id.btn_aplicar);
        assertEquals(1, a.qualEstilo);
        assertEquals(2, a.qualRitmo);
        assertArrayEquals(Listas.estilos[1], a.tablaturaEstilos);
        assertArrayEquals(Listas.ritmos[2], a.tablaturaRitmos);

        ritmo.performClick();
        clicar(R.id.bt_ritmo5);
        ((SeekBar) noPopup(R.id.sk_bpm)).setProgress(10);
        clicar(R.id.btn_fechar);
        assertEquals(2, a.qualRitmo);
        assertEquals(125, a.timer);
        assertArrayEquals(Listas.ritmos[2], a.tablaturaRitmos);
    }

    @Test
    public void slotPopupPicksDegreeSeventhCustomAndDeletes() {
        MainActivity a = abrir();
        // Filling empty slot 4 with degree V closes the popup at once and raises max, which
        // follows the last used slot, from 3 to 4.
        a.btToque[4].performClick();
        tocar(noPopup(R.id.bt_grau_v_esc));
        assertFalse(popup().isShowing());
        assertEquals("G", a.btToque[4].getText().toString());
        assertEquals("V", a.tvIndG[4].getText().toString());
        assertEquals(4, a.max);

        a.btToque[0].performClick();
        ((Switch) noPopup(R.id.switch1)).setChecked(true);
        tocar(noPopup(R.id.bt_grau_ii_esc));
        assertEquals("Dm7", a.btToque[0].getText().toString());
        assertEquals("II", a.tvIndG[0].getText().toString());

        a.btToque[1].performClick();
        tocar(noPopup(R.id.bt_personalizado_esc));
        ((Spinner) noPopup(R.id.sp_tonica)).setSelection(2);
        ((Spinner) noPopup(R.id.sp_acorde)).setSelection(9);
        ((Spinner) noPopup(R.id.sp_duracao)).setSelection(2);
        Tela.idle();
        clicar(R.id.btn_aplicar);
        assertEquals("DM7", a.btToque[1].getText().toString());
        assertEquals("", a.tvIndG[1].getText().toString());
        assertEquals("2", a.tvIndD[1].getText().toString());
        assertEquals(R.drawable.bt_toque_azul, fundo(a.btToque[1]));

        a.btToque[4].performClick();
        clicar(R.id.bt_apagar_esc);
        assertEquals("", a.btToque[4].getText().toString());
        assertEquals(3, a.max);

        // Apply on empty slot 6 with nothing chosen keeps it empty: tonicas[6] stays -1 and max
        // stays 3.
        a.btToque[6].performClick();
        clicar(R.id.btn_aplicar);
        assertEquals(-1, a.tonicas[6]);
        assertEquals(3, a.max);
    }

    @Test
    public void historyListsPlayedProgressionsNewestFirst() {
        MainActivity a = abrir();
        Button play = a.findViewById(R.id.bt_play);
        carregado(a);
        play.performClick();
        play.performClick();
        // Two runs are made, the second with G added in slot 4; the newer, five-chord entry must
        // be listed first.
        a.btToque[4].performClick();
        tocar(noPopup(R.id.bt_grau_v_esc));
        carregado(a);
        play.performClick();
        play.performClick();

        a.findViewById(R.id.bt_historico).performClick();
        assertEquals("C G Am F G", ((Button) noPopup(R.id.bt_hist0)).getText().toString().trim());
        assertEquals("C G Am F", ((Button) noPopup(R.id.bt_hist1)).getText().toString().trim());
        assertEquals(a.getString(R.string.vazio), ((Button) noPopup(R.id.bt_hist2)).getText().toString());
        // An empty entry does nothing and leaves the popup open; a used one loads its progression,
        // closes the popup and sets max back to 3.
        clicar(R.id.bt_hist2);
        assertTrue(popup().isShowing());
        clicar(R.id.bt_hist1);
        assertFalse(popup().isShowing());
        assertEquals("C|G|Am|F|||||", textos(a.btToque));
        assertEquals(3, a.max);
    }

    @Test
    public void settingsVolumesAndFlatNames() {
        MainActivity a = abrir();
        View config = a.findViewById(R.id.bt_config);
        config.performClick();
        ((SeekBar) noPopup(R.id.sk_bateria)).setProgress(10);
        assertEquals(0.5f, a.volBateria, 1e-6);
        clicar(R.id.btn_fechar);
        assertEquals(1f, a.volBateria, 1e-6);

        a.findViewById(R.id.bt_tom).performClick();
        // bt_tom4 is root 3, named D# with sharps; with flats on, the key and chords turn to Eb,
        // Bb, Cm and Ab.
        tocar(noPopup(R.id.bt_tom4));
        clicar(R.id.btn_aplicar);
        config.performClick();
        ((SeekBar) noPopup(R.id.sk_piano)).setProgress(5);
        ((Switch) noPopup(R.id.switch_bemol)).setChecked(true);
        clicar(R.id.btn_aplicar);
        assertEquals(0.25f, a.volPiano, 1e-6);
        assertEquals("Eb|Bb|Cm|Ab|||||", textos(a.btToque));
        assertEquals("Eb|Fm|Gm|Ab|Bb|Cm|D°|", graus(a));
        assertEquals("Eb", ((Button) a.findViewById(R.id.bt_tom)).getText().toString());

        config.performClick();
        // bt_padrao followed by Apply resets both volumes to 1 and turns flats off, so the names
        // return to sharps.
        clicar(R.id.bt_padrao);
        clicar(R.id.btn_aplicar);
        assertEquals(1f, a.volPiano, 1e-6);
        assertEquals(1f, a.volBateria, 1e-6);
        assertFalse(MainActivity.isBemol);
        assertEquals("D#", a.btToque[0].getText().toString());
    }

    @Test
    public void helpOpensAndCloses() {
        MainActivity a = abrir();
        // The help popup must open over the screen and its close button must dismiss it.
        a.findViewById(R.id.bt_ajuda).performClick();
        assertTrue(popup().isShowing());
        clicar(R.id.btn_fechar);
        assertFalse(popup().isShowing());
    }
}
