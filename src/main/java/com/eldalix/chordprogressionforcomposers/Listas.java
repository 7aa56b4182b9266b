package com.eldalix.chordprogressionforcomposers;

/**
 * Fixed tables shared by the screens, the PDF and the WAV export: note and chord names, chord
 * construction, sample names, chart positions and the drum and piano patterns.
 */
public class Listas {

    /**
     * Name of pitch class n % 12, with flats while MainActivity.isBemol is set. Callers pass a
     * root plus an offset, up to 25.
     */
    static String tonicas(int n) {
        String[] nota = MainActivity.isBemol
                ? new String[]{"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"}
                : new String[]{"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
        return nota[n % 12];
    }

    // Chord suffixes: major, minor, dim, aug, sus2, sus4, power, 6, 7, maj7, m7, m7b5, add9.
    static String[] acordes = {"", "m", "\u00B0", "+", "2", "4", "5", "6", "7", "M7", "m7", "\u2205", "(9)"};

    /**
     * Semitones above the root of the other notes of each type in acordes. A 0 in the second or
     * third column means no note. The largest offset is 14, so root + offset stays within 25.
     */
    static int[][] construcao = {
            {4, 7, 0}, {3, 7, 0}, {3, 6, 0}, {4, 8, 0}, {2, 7, 0}, {5, 7, 0}, {7, 0, 0},
            {4, 7, 9}, {4, 7, 10}, {4, 7, 11}, {3, 7, 10}, {3, 6, 10}, {4, 7, 14}
    };

    /**
     * res/raw sample name of each chord, [root][type]: root prefix plus type suffix. The mai and
     * men columns are also the key samples loaded by faixaTomMaior and faixaTomMenor.
     */
    static String[][] nomes = {
            {"cmai", "cmen", "cdim", "caum", "csus2", "csus4", "cpow", "csex", "csete", "cmaj7", "cmen7", "cmeio", "cadd9"},
            {"csmai", "csmen", "csdim", "csaum", "cssus2", "cssus4", "cspow", "cssex", "cssete", "csmaj7", "csmen7", "csmeio", "csadd9"},
            {"dmai", "dmen", "ddim", "daum", "dsus2", "dsus4", "dpow", "dsex", "dsete", "dmaj7", "dmen7", "dmeio", "dadd9"},
            {"dsmai", "dsmen", "dsdim", "dsaum", "dssus2", "dssus4", "dspow", "dssex", "dssete", "dsmaj7", "dsmen7", "dsmeio", "dsadd9"},
            {"emai", "emen", "edim", "eaum", "esus2", "esus4", "epow", "esex", "esete", "emaj7", "emen7", "emeio", "eadd9"},
            {"fmai", "fmen", "fdim", "faum", "fsus2", "fsus4", "fpow", "fsex", "fsete", "fmaj7", "fmen7", "fmeio", "fadd9"},
            {"fsmai", "fsmen", "fsdim", "fsaum", "fssus2", "fssus4", "fspow", "fssex", "fssete", "fsmaj7", "fsmen7", "fsmeio", "fsadd9"},
            {"gmai", "gmen", "gdim", "gaum", "gsus2", "gsus4", "gpow", "gsex", "gsete", "gmaj7", "gmen7", "gmeio", "gadd9"},
            {"gsmai", "gsmen", "gsdim", "gsaum", "gssus2", "gssus4", "gspow", "gssex", "gssete", "gsmaj7", "gsmen7", "gsmeio", "gsadd9"},
            {"amai", "amen", "adim", "aaum", "asus2", "asus4", "apow", "asex", "asete", "amaj7", "amen7", "ameio", "aadd9"},
            {"asmai", "asmen", "asdim", "asaum", "assus2", "assus4", "aspow", "assex", "assete", "asmaj7", "asmen7", "asmeio", "asadd9"},
            {"bmai", "bmen", "bdim", "baum", "bsus2", "bsus4", "bpow", "bsex", "bsete", "bmaj7", "bmen7", "bmeio", "badd9"}
    };

    /**
     * Piano chart position of each note, indexed by semitones above C (roots 0..3) or above E
     * (roots 4..11, index root - 4). X is in half white keys from the first key of the chart, Y is
     * 1 for a black key and 0 for a white one.
     */
    static int[] posCX = {0, 1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 18, 20};
    static int[] posCY = {0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 0};
    static int[] posEX = {0, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22, 24, 25};
    static int[] posEY = {0, 0, 1, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1};

    /**
     * Guitar shape of each chord, [root][type][string], strings low E to high E in standard
     * tuning. -1 is a muted string, 0 an open one, 1..6 the fret.
     */
    static int[][][] posViolao = {
        {
            {-1,  3,  2,  0,  1,  0}, // C
            {-1,  3,  5,  5,  4,  3}, // Cm
            {-1,  3,  4,  5,  4, -1}, // Cdim
            {-1,  3,  2,  1,  1,  0}, // Caug
            {-1,  3,  0,  0,  1,  3}, // Csus2
            {-1,  3,  3,  0,  1,  1}, // Csus4
            {-1,  3,  5,  5, -1, -1}, // C5
            {-1,  3,  2,  2,  1,  0}, // C6
            {-1,  3,  2,  3,  1,  0}, // C7
            {-1,  3,  2,  0,  0,  0}, // CM7
            {-1,  3,  5,  3,  4,  3}, // Cm7
            {-1,  3,  1,  3,  1,  2}, // Cm7b5
            {-1,  3,  0,  0,  1,  0}  // Cadd9
        },
        {
            {-1,  4,  6,  6,  6,  4}, // C#
            {-1,  4,  6,  6,  5,  4}, // C#m
            {-1,  4,  2,  0,  2,  0}, // C#dim
            {-1,  4,  3,  2,  2,  5}, // C#aug
            {-1,  4,  1,  1,  2,  4}, // C#sus2
            {-1,  4,  4,  1,  2, -1}, // C#sus4
            {-1,  4,  6,  6, -1, -1}, // C#5
            {-1,  4,  3,  3,  6,  4}, // C#6
            {-1,  4,  6,  4,  6,  4}, // C#7
            {-1,  4,  6,  5,  6,  4}, // C#M7
            {-1,  4,  6,  4,  5,  4}, // C#m7
            {-1,  4,  2,  0,  0,  0}, // C#m7b5
            {-1,  4,  1,  1,  2,  1}  // C#add9
        },
        {
            {-1, -1,  0,  2,  3,  2}, // D
            {-1, -1,  0,  2,  3,  1}, // Dm
            {-1, -1,  0,  1,  3,  1}, // Ddim
            {-1, -1,  0,  3,  3,  2}, // Daug
            {-1, -1,  0,  2,  3,  0}, // Dsus2
            {-1, -1,  0,  2,  3,  3}, // Dsus4
            {-1, -1,  0,  2,  3, -1}, // D5
            {-1, -1,  0,  2,  0,  2}, // D6
            {-1, -1,  0,  2,  1,  2}, // D7
            {-1, -1,  0,  2,  2,  2}, // DM7
            {-1, -1,  0,  2,  1,  1}, // Dm7
            {-1, -1,  0,  1,  1,  1}, // Dm7b5
            {-1,  5,  2,  2,  3,  2}  // Dadd9
        },
        {
            {-1, -1,  1,  3,  4,  3}, // D#
            {-1, -1,  1,  3,  4,  2}, // D#m
            {-1, -1,  1,  2,  4,  2}, // D#dim
            {-1, -1,  1,  0,  0,  3}, // D#aug
            {-1, -1,  1,  3,  4,  1}, // D#sus2
            {-1, -1,  1,  3,  4,  4}, // D#sus4
            {-1, -1,  1,  3,  4, -1}, // D#5
            {-1, -1,  1,  3,  1,  3}, // D#6
            {-1, -1,  1,  3,  2,  3}, // D#7
            {-1, -1,  1,  3,  3,  3}, // D#M7
            {-1, -1,  1,  3,  2,  2}, // D#m7
            {-1, -1,  1,  2,  2,  2}, // D#m7b5
            {-1,  6,  5,  0,  6,  6}  // D#add9
        },
        {
            { 0,  2,  2,  1,  0,  0}, // E
            { 0,  2,  2,  0,  0,  0}, // Em
            { 0,  1,  2,  0, -1, -1}, // Edim
            { 0,  3,  2,  1,  1,  0}, // Eaug
            { 0,  2,  4,  4,  0,  0}, // Esus2
            { 0,  0,  2,  2,  0,  0}, // Esus4
            { 0,  2,  2,  4,  0,  0}, // E5
            { 0,  2,  2,  1,  2,  0}, // E6
            { 0,  2,  0,  1,  0,  0}, // E7
            { 0,  2,  1,  1,  0,  0}, // EM7
            { 0,  2,  0,  0,  0,  0}, // Em7
            { 0,  1,  0,  0,  3,  0}, // Em7b5
            { 0,  2,  2,  1,  0,  2}  // Eadd9
        },
        {
            { 1,  3,  3,  2,  1,  1}, // F
            { 1,  3,  3,  1,  1,  1}, // Fm
            {-1, -1,  3,  1,  0,  1}, // Fdim
            {-1, -1,  3,  2,  2,  1}, // Faug
            {-1, -1,  3,  0,  1,  1}, // Fsus2
            { 1,  1,  3,  3,  1,  1}, // Fsus4
            { 1,  3,  3, -1, -1, -1}, // F5
            { 1,  0,  0,  2,  1,  1}, // F6
            { 1,  3,  1,  2,  1,  1}, // F7
            { 1,  0,  2,  2,  1,  0}, // FM7
            { 1,  3,  1,  1,  1,  1}, // Fm7
            { 1,  2,  1,  1,  4,  1}, // Fm7b5
            { 1,  0,  3,  0,  1,  1}  // Fadd9
        },
        {
            { 2,  4,  4,  3,  2,  2}, // F#
            { 2,  4,  4,  2,  2,  2}, // F#m
            {-1, -1,  4,  2,  1,  2}, // F#dim
            {-1, -1,  4,  3,  3,  2}, // F#aug
            {-1, -1,  4,  1,  2,  2}, // F#sus2
            { 2,  2,  4,  4,  2,  2}, // F#sus4
            { 2,  4,  4, -1, -1, -1}, // F#5
            { 2,  1,  1,  3,  2, -1}, // F#6
            { 2,  4,  2,  3,  2,  2}, // F#7
            { 2,  4,  3,  3,  2,  2}, // F#M7
            { 2,  4,  2,  2,  2,  2}, // F#m7
            { 2,  0,  2,  2,  1,  0}, // F#m7b5
            {-1, -1,  4,  3,  2,  4}  // F#add9
        },
        {
            { 3,  2,  0,  0,  0,  3}, // G
            { 3,  5,  5,  3,  3,  3}, // Gm
            {-1, -1,  5,  3,  2,  3}, // Gdim
            { 3,  2,  1,  0,  0,  3}, // Gaug
            { 3,  0,  0,  0,  3,  3}, // Gsus2
            { 3,  3,  0,  0,  1,  3}, // Gsus4
            { 3,  5,  5, -1, -1, -1}, // G5
            { 3,  2,  0,  0,  0,  0}, // G6
            { 3,  2,  0,  0,  0,  1}, // G7
            { 3,  2,  0,  0,  0,  2}, // GM7
            { 3,  5,  3,  3,  3,  3}, // Gm7
            { 3,  1,  3,  0,  2, -1}, // Gm7b5
            { 3,  0,  0,  0,  0,  3}  // Gadd9
        },
        {
            { 4,  6,  6,  5,  4,  4}, // G#
            { 4,  6,  6,  4,  4,  4}, // G#m
            { 4,  2,  0,  4,  0,  4}, // G#dim
            {-1, -1, -1,  1,  1,  0}, // G#aug
            { 4,  1,  1,  1,  4,  4}, // G#sus2
            { 4,  4,  6,  6,  4,  4}, // G#sus4
            { 4,  6,  6, -1, -1, -1}, // G#5
            { 4,  3,  1,  1,  1,  1}, // G#6
            { 4,  6,  4,  5,  4,  4}, // G#7
            { 4,  6,  5,  5,  4,  4}, // G#M7
            { 4,  6,  4,  4,  4,  4}, // G#m7
            { 4,  2,  0,  4,  0,  2}, // G#m7b5
            { 4,  1,  1,  1,  1,  4}  // G#add9
        },
        {
            {-1,  0,  2,  2,  2,  0}, // A
            {-1,  0,  2,  2,  1,  0}, // Am
            {-1,  0,  1,  2,  1, -1}, // Adim
            {-1,  0,  3,  2,  2,  1}, // Aaug
            {-1,  0,  2,  2,  0,  0}, // Asus2
            {-1,  0,  0,  2,  3,  0}, // Asus4
            {-1,  0,  2,  2,  5,  0}, // A5
            {-1,  0,  2,  2,  2,  2}, // A6
            {-1,  0,  2,  0,  2,  0}, // A7
            {-1,  0,  2,  1,  2,  0}, // AM7
            {-1,  0,  2,  0,  1,  0}, // Am7
            {-1,  0,  1,  0,  1,  3}, // Am7b5
            {-1,  0,  2,  4,  2,  0}  // Aadd9
        },
        {
            {-1,  1,  3,  3,  3,  1}, // A#
            {-1,  1,  3,  3,  2,  1}, // A#m
            {-1,  1,  2,  3,  2,  0}, // A#dim
            {-1,  1,  0,  3,  3,  2}, // A#aug
            {-1,  1,  3,  3,  1,  1}, // A#sus2
            {-1,  1,  1,  3,  4,  1}, // A#sus4
            {-1,  1,  3,  3, -1, -1}, // A#5
            {-1,  1,  0,  0,  3,  1}, // A#6
            {-1,  1,  3,  1,  3,  1}, // A#7
            {-1,  1,  3,  2,  3,  1}, // A#M7
            {-1,  1,  3,  1,  2,  1}, // A#m7
            {-1,  1,  2,  1,  2,  0}, // A#m7b5
            {-1,  1,  0,  3,  1,  1}  // A#add9
        },
        {
            {-1,  2,  4,  4,  4,  2}, // B
            {-1,  2,  4,  4,  3,  2}, // Bm
            {-1,  2,  0,  4,  0,  1}, // Bdim
            {-1,  2,  1,  0,  0,  3}, // Baug
            {-1,  2,  4,  4,  2,  2}, // Bsus2
            {-1,  2,  4,  4,  0,  0}, // Bsus4
            {-1,  2,  4,  4, -1, -1}, // B5
            {-1,  2,  1,  1,  0,  2}, // B6
            {-1,  2,  1,  2,  0,  2}, // B7
            {-1,  2,  4,  3,  4,  2}, // BM7
            {-1,  2,  0,  2,  0,  2}, // Bm7
            {-1,  2,  0,  2,  0,  1}, // Bm7b5
            {-1,  2,  1, -1,  2,  2}  // Badd9
        }
    };

    // Drum patterns, one bar of 16 sixteenth steps: 0 rest, 1 kick, 2 snare, 3 hi-hat.
    static int[][] ritmos = {
            {1, 0, 3, 0, 2, 0, 3, 0, 1, 0, 3, 0, 2, 0, 3, 0}, // rock
            {1, 0, 3, 0, 2, 0, 3, 1, 0, 1, 3, 0, 2, 0, 3, 0}, // pop
            {1, 3, 3, 3, 2, 3, 3, 3, 1, 3, 1, 3, 2, 3, 3, 3}, // hard rock, sixteenth hats
            {1, 0, 3, 1, 2, 0, 3, 2, 3, 1, 1, 3, 2, 0, 3, 2}, // funk
            {1, 3, 0, 2, 1, 3, 2, 1, 1, 3, 2, 1, 1, 2, 3, 1}, // bossa nova
            {1, 0, 3, 0, 3, 0, 1, 0, 3, 0, 3, 0, 1, 0, 3, 0}, // waltz-like, kick every six steps
            {1, 0, 3, 0, 3, 0, 3, 1, 2, 0, 3, 0, 3, 0, 3, 0}, // half-time
            {1, 0, 3, 0, 1, 0, 3, 0, 1, 0, 3, 0, 1, 0, 3, 0}, // four on the floor
            {3, 0, 3, 0, 3, 0, 3, 0, 1, 0, 3, 0, 3, 0, 3, 0}, // reggae one drop
            {1, 0, 0, 3, 2, 0, 0, 3, 1, 0, 0, 3, 2, 0, 0, 3}, // shuffle
            {1, 0, 2, 0, 2, 0, 2, 2, 1, 0, 2, 0, 2, 2, 2, 0}, // march
            {1, 0, 3, 0, 2, 0, 3, 0, 3, 0, 1, 1, 2, 0, 3, 3}  // hip-hop
    };

    // Piano patterns, one bar of 16 sixteenth steps: 1 strikes the chord, 0 rests.
    static int[][] estilos = {
            {1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0}, // beats
            {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, // once a bar
            {1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0}, // half notes
            {1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0}, // eighths
            {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0}, // offbeat skank
            {1, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, 0, 1, 0}, // tresillo, 3+3+2
            {1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 0}, // bossa clave
            {0, 0, 1, 0, 1, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1, 0}, // waltz-like, after the kicks
            {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0}, // syncopated pop
            {1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1}, // gallop
            {1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 0}, // funk stabs
            {1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1}  // shuffle
    };
}
