/*
 * Checks the Listas tables against the music they encode. For each of 12 roots and 13 chord types,
 * the guitar shape may sound only chord tones and must include the root. Each sample name must
 * resolve to its own raw resource. tonicas must wrap its index mod 12 and give flat names while
 * MainActivity.isBemol is set.
 */
package com.eldalix.chordprogressionforcomposers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** The tables in Listas: guitar shapes, sample names and note names. */
@RunWith(RobolectricTestRunner.class)
public class ListasTest {

    @Test
    public void violaoTocaSoNotasDoAcorde() {
        int[] cordas = {4, 9, 2, 7, 11, 4};// open strings E A D G B E
        for (int r = 0; r < 12; r++) {
            for (int t = 0; t < 13; t++) {
                Set<Integer> notas = new HashSet<>();
                notas.add(r);
                // Chord tones are the root plus each offset in construcao[t], taken mod 12; for
                // example, root 9 with offset 3 gives 12 % 12 = 0.
                for (int o : Listas.construcao[t]) notas.add((r + o) % 12);
                boolean raiz = false;
                for (int c = 0; c < 6; c++) {
                    int casa = Listas.posViolao[r][t][c];
                    // -1 marks a string that is not played, and it is skipped; a played fret may
                    // be no higher than 6.
                    if (casa == -1) continue;
                    assertTrue(casa <= 6);
                    // Each fret raises the open string by one semitone: string 1 (9) at fret 3
                    // gives 12 % 12 = 0.
                    int nota = (cordas[c] + casa) % 12;
                    assertTrue(r + "/" + t + " string " + c, notas.contains(nota));
                    raiz |= nota == r;
                }
                assertTrue(r + "/" + t + " root", raiz);
            }
        }
    }

    @Test
    public void nomesSaoRecursosDistintos() {
        Set<Integer> ids = new HashSet<>();
        for (String[] linha : Listas.nomes)
            for (String nome : linha)
                ids.add(MainActivity.getId(nome, R.raw.class));
        // 12 roots by 13 types give 156 names; a smaller set means two names gave the same
        // resource id.
        assertEquals(12 * 13, ids.size());
    }

    @Test
    public void tonicasDaVoltaESegueBemol() {
        try {
            MainActivity.isBemol = false;
            assertEquals("C#", Listas.tonicas(1));
            assertEquals(Listas.tonicas(1), Listas.tonicas(13));
            assertEquals(Listas.tonicas(1), Listas.tonicas(25));
            assertEquals("B", Listas.tonicas(23));
            MainActivity.isBemol = true;
            assertEquals("Db", Listas.tonicas(13));
            assertEquals("Bb", Listas.tonicas(22));
            assertEquals("E", Listas.tonicas(16));
        } finally {
            MainActivity.isBemol = false;
        }
    }
}
