/*
 * Works the save, load and delete popups by clicks, as a user would, and checks what lands in the
 * save file, the PDF and the WAV. The helpers reach views through the newest popup window, so each
 * step acts on the popup opened last. Each slot takes seven save entries from entry 1, name first,
 * so five slots fill entries 1 to 35.
 */
package com.eldalix.chordprogressionforcomposers;

import static com.eldalix.chordprogressionforcomposers.Tela.abrir;
import static com.eldalix.chordprogressionforcomposers.Tela.clicar;
import static com.eldalix.chordprogressionforcomposers.Tela.noPopup;
import static com.eldalix.chordprogressionforcomposers.Tela.popup;
import static com.eldalix.chordprogressionforcomposers.Tela.tocar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Saving, exporting, loading and deleting progressions, as a user does it. */
@RunWith(RobolectricTestRunner.class)
public class SalvarCarregarTest {

    /** Opens the save popup, which comes 500 ms after the interstitial is asked for. */
    static void abrirSalvar(MainActivity a) {
        a.findViewById(R.id.bt_salvar).performClick();
        // 600 ms of looper time lets the 500 ms delay pass.
        Tela.esperar(600);
    }

    static void salvarComo(MainActivity a, String nome) {
        abrirSalvar(a);
        ((EditText) noPopup(R.id.et_nome_musica)).setText(nome);
        clicar(R.id.btn_aplicar);
    }

    private static String texto(int id) {
        return ((Button) noPopup(id)).getText().toString();
    }

    @Test
    public void saveWritesSlotAndExportsPdfAndWav() throws Exception {
        MainActivity a = abrir();
        a.findViewById(R.id.bt_salvar).performClick();
        Tela.esperar(400);
        // At 400 ms the popup is not up yet; 200 ms more passes the 500 ms mark.
        assertNull(popup());
        Tela.esperar(200);
        ((EditText) noPopup(R.id.et_nome_musica)).setText("Minha");
        ((CheckBox) noPopup(R.id.cb_pdf)).setChecked(true);
        ((CheckBox) noPopup(R.id.cb_wav)).setChecked(true);
        clicar(R.id.btn_aplicar);
        // Entry 0 reads 1, and slot 0 holds the name, a settings line whose 150 is the timer the
        // load test reads back, and the chord line.
        assertEquals("1", a.load(0));
        assertEquals("Minha", a.load(1));
        assertEquals("0,0,0,1,150,3", a.load(2));
        assertEquals("1,5,6,4,0,0,0,0,", a.load(3));

        String pdf = new String(RegrasTest.ler(a, 1), StandardCharsets.ISO_8859_1);
        // 345 is the one-row page height; the texts are the name, tempo, a chord, a repeat count
        // and a list of notes.
        assertTrue(pdf.contains("/MediaBox [0 0 612 345]"));
        for (String texto : new String[]{"(Minha)", "(100 BPM)", "(Am)", "(x1)", "(A C E"})
            assertTrue(texto, pdf.contains(texto));

        byte[] wav = RegrasTest.esperarWav(a, 2);
        // Four chords of 16 steps of 150 ms at 44100 bytes a second.
        assertEquals(44 + 4 * 16 * 150 * 44100 / 1000, wav.length);
        RegrasTest.confereCabecalho(wav);

        abrirSalvar(a);
        ((CheckBox) noPopup(R.id.cb_salvar)).setChecked(false);
        clicar(R.id.btn_aplicar);
        // With no output checked, apply only shows this toast, and the test goes on in the same
        // popup.
        assertEquals(a.getString(R.string.deve_escolher_opcao), ShadowToast.getTextOfLatestToast());
        ((CheckBox) noPopup(R.id.cb_salvar)).setChecked(true);
        clicar(R.id.btn_aplicar);
        // Saved with no name, the progression goes to slot 1, whose name entry is 1 + 7 = 8, under
        // the sem_nome text.
        assertEquals(a.getString(R.string.sem_nome), a.load(8));
    }

    @Test
    public void loadRestoresSavedProgressionAndDeleteFreesSlot() {
        MainActivity a = abrir();
        salvarComo(a, "Um");
        Button tom = a.findViewById(R.id.bt_tom);
        tom.performClick();
        tocar(noPopup(R.id.bt_tom3));
        clicar(R.id.btn_aplicar);
        a.findViewById(R.id.bt_ritmo).performClick();
        clicar(R.id.bt_ritmo4);
        ((SeekBar) noPopup(R.id.sk_bpm)).setProgress(70);
        clicar(R.id.btn_aplicar);
        // Slot 0 keeps the opening state; slot 1 gets key button 3, rhythm button 4 and BPM
        // progress 70.
        salvarComo(a, "Dois");

        a.findViewById(R.id.bt_carregar).performClick();
        assertEquals("Um", texto(R.id.bt_slot0));
        assertEquals("Dois", texto(R.id.bt_slot1));
        assertEquals(a.getString(R.string.livre), texto(R.id.bt_slot2));
        clicar(R.id.bt_slot0);
        // Loading slot 0 brings back key C, timer 150, rhythm 0 with its table, and the chord and
        // degree names of C major.
        assertEquals("C", tom.getText().toString());
        assertEquals(150, a.timer);
        assertEquals(0, a.qualRitmo);
        assertArrayEquals(Listas.ritmos[0], a.tablaturaRitmos);
        assertEquals("C", a.btToque[0].getText().toString());
        assertEquals("F", a.btToque[3].getText().toString());
        assertEquals("Dm", a.btGrauII.getText().toString());

        a.findViewById(R.id.bt_carregar).performClick();
        clicar(R.id.bt_slot1);
        assertEquals("D", tom.getText().toString());
        // Progress 70 reads back as a 125 ms timer, and rhythm button 4 as index 3.
        assertEquals(125, a.timer);
        assertEquals(3, a.qualRitmo);
        assertEquals("Bm", a.btToque[2].getText().toString());

        a.findViewById(R.id.bt_carregar).performClick();
        clicar(R.id.bt_apagar0);
        assertEquals(a.getString(R.string.livre), texto(R.id.bt_slot0));
        clicar(R.id.btn_fechar);
        salvarComo(a, "Tres");
        // Slot 0 was freed, so the next save takes it (entry 1) rather than slot 2.
        assertEquals("Tres", a.load(1));
    }

    @Test
    public void fullStorageOpensBancoCheioThenLoad() {
        MainActivity a = abrir();
        for (int i = 0; i < 5; i++) salvarComo(a, "P" + i);
        abrirSalvar(a);
        CheckBox salvar = (CheckBox) noPopup(R.id.cb_salvar);
        // With all five slots used, the save popup opens with saving unchecked; checking it opens
        // a popup whose button leads to the load list.
        assertTrue(!salvar.isChecked());
        salvar.performClick();
        Tela.idle();
        clicar(R.id.bt_abrir_carregar);
        assertEquals("P4", texto(R.id.bt_slot4));
    }
}
