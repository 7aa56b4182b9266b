/*
 * Drives MainActivity directly, without taps, to pin down the rules its features rest on. It
 * covers how the five-entry history order ordemH shifts on a change or on a chosen entry, and how
 * save and load treat the numbered entries of the save file. It checks the size and 44-byte header
 * of the WAV that ExportarWav writes from its own thread. It also checks the page height GerarPDF
 * picks when the chords need a second row.
 */
package com.eldalix.chordprogressionforcomposers;

import static com.eldalix.chordprogressionforcomposers.Tela.abrir;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** The rules the jobs rest on: history order, the save file, the WAV and the PDF. */
@RunWith(RobolectricTestRunner.class)
public class RegrasTest {

    /** Reads back the n-th file written through MediaStore. */
    static byte[] ler(MainActivity a, int n) throws Exception {
        // The test relies on MediaStore items being numbered from 1 in the order they are written
        // within one test.
        try (InputStream in = a.getContentResolver().openInputStream(Uri.parse("content://media/external/file/" + n))) {
            return in.readAllBytes();
        }
    }

    /** Waits for ExportarWav's thread to report on the main thread, then reads the file. */
    static byte[] esperarWav(MainActivity a, int n) throws Exception {
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        long fim = System.currentTimeMillis() + 20000;
        // A new toast is taken as the sign that the export thread has finished; idling the looper
        // lets its posted report run, and the wait gives up after 20 s of real time.
        while (org.robolectric.shadows.ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < fim) {
            Thread.sleep(50);
            Tela.idle();
        }
        return ler(a, n);
    }

    /**
     * Canonical header: RIFF size is the length minus 8, format 1 (PCM), one channel, 44100 Hz, 8
     * bits a sample, data size is the length minus 44; a 1000-byte file gives 992 and 956.
     */
    static void confereCabecalho(byte[] wav) {
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(wav.length - 8, b.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, StandardCharsets.US_ASCII));
        assertEquals(1, b.getShort(20));
        assertEquals(1, b.getShort(22));
        assertEquals(44100, b.getInt(24));
        assertEquals(8, b.getShort(34));
        assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
        assertEquals(wav.length - 44, b.getInt(40));
    }

    @Test
    public void historyOrderFollowsChangesAndChoices() {
        MainActivity a = abrir();
        for (int i = 0; i < 3; i++) {
            a.mudou = true;
            a.escreverHistorico();
        }
        // Three changes fill entries 0, 1 and 2, newest first; -1 marks an order place with no
        // entry yet.
        assertArrayEquals(new int[]{2, 1, 0, -1, -1}, a.ordemH);
        // Without mudou set, no entry is written and the order stays.
        a.escreverHistorico();
        assertArrayEquals(new int[]{2, 1, 0, -1, -1}, a.ordemH);
        // mudouH = 3 picks the third place in the order (entry 0), which moves to the front;
        // mudouH is then cleared to 0.
        a.mudouH = 3;
        a.escreverHistorico();
        assertArrayEquals(new int[]{0, 2, 1, -1, -1}, a.ordemH);
        assertEquals(0, a.mudouH);

        MainActivity b = abrir();
        b.tonicas[0] = 2;
        for (int i = 0; i < 6; i++) {
            b.mudou = true;
            b.escreverHistorico();
        }
        // The sixth change reuses entry 0, the oldest of five, so the order becomes 0 then 4 down
        // to 1; entry 0 now holds the tonic set above.
        assertArrayEquals(new int[]{0, 4, 3, 2, 1}, b.ordemH);
        assertEquals(2, b.tonicasH[0][0]);
    }

    @Test
    public void saveReplacesOneLineAndLoadReadsIt() {
        MainActivity a = abrir();
        assertTrue(a.save(3, "abc"));
        assertTrue(a.save(34, "fim"));
        // Entries up to 35 exist and read as empty until written; 36 lies past the file and reads
        // as null.
        assertEquals("abc", a.load(3));
        assertEquals("", a.load(2));
        assertEquals("", a.load(4));
        assertEquals("fim", a.load(34));
        assertEquals("", a.load(35));
        assertNull(a.load(36));
    }

    @Test
    public void wavLengthFollowsDurationsAndRepeatsAndMixIsSilentOrClipped() throws Exception {
        MainActivity a = abrir();
        a.duracoes[0] = 0;
        a.duracoes[1] = 2;
        a.volBateria = 0;
        a.volPiano = 0;
        // With both volumes at zero, every sample must be 128, the unsigned 8-bit midpoint.
        new ExportarWav(a, 2, "x", "");
        byte[] wav = esperarWav(a, 1);
        confereCabecalho(wav);
        // (8 + 32 + 16 + 16) steps of 150 ms, twice.
        assertEquals(44 + 2 * (72 * 150 * 44100 / 1000), wav.length);
        for (int i = 44; i < wav.length; i++) assertEquals((byte) 128, wav[i]);

        a.volBateria = 1;
        a.volPiano = 1;
        new ExportarWav(a, 1, "y", "");
        wav = esperarWav(a, 2);
        boolean som = false;
        // With the volumes up, at least one sample must leave the midpoint.
        for (int i = 44; i < wav.length; i++) som |= wav[i] != (byte) 128;
        assertTrue(som);
        // Where the loud chord and the drums peak together the mix clips; it never wraps round.
        for (int i = 45; i < wav.length; i++)
            assertTrue(Math.abs((wav[i] & 0xFF) - (wav[i - 1] & 0xFF)) < 128);
    }

    @Test
    public void pdfPageGrowsForSecondRow() throws Exception {
        MainActivity a = abrir();
        // A fifth chord (tonic 7, type 8, printed G7) with max = 4 needs a second row, so the page
        // grows to 563 points, against 345 for one row.
        a.tonicas[4] = 7;
        a.acordes[4] = 8;
        a.max = 4;
        new GerarPDF(a, "Longa", "");
        String pdf = new String(ler(a, 1), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.contains("/MediaBox [0 0 612 563]"));
        assertTrue(pdf.contains("(G7)"));
    }
}
