/*
 * Renders the stored chord progression into an 8-bit, mono, 44.1 kHz PCM WAV file on a background
 * thread and reports the result to MainActivity. The constructor copies the progression and mix
 * settings, then runs iniciar once on a single-thread executor. iniciar sizes one pass of audio
 * from the chord durations and loads every piano and drum sample into memory. It then fills four
 * piano voice tracks and one drum track one division at a time, mixes them into bytesOut, and
 * writes a header followed by bytesOut repeated repeticoes times. The sizing steps must run in the
 * order iniciar calls them because each reads what the previous one set, and numDivisoes and the
 * position counters only grow, so an instance renders once.
 */
package com.eldalix.chordprogressionforcomposers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Each instance is one export. After the constructor returns, only the iniciar task reads or
 * writes the rendering fields.
 */
public class ExportarWav {

    // Constantes do WAV
    static final int BITS = 8;
    /**
     * With 8-bit samples and one channel, a second of audio is 44100 bytes, so byte counts and
     * sample counts are the same number throughout.
     */
    static final int SAMPLE_RATE = 44100;
    static final int CHANNELS = 1;
    /**
     * Length of the three copied chord arrays. max indexes into them inclusively, so it must stay
     * below 8.
     */
    static final int MAX_PROGRESSAO = 8;

    // Bytes
    static final int BYTES_AUDIO_SILENCIO = 44;
    /**
     * These are the exact lengths readFully takes from each raw resource. Copying always starts at
     * offset BYTES_AUDIO_SILENCIO, so a piano note gives 31020 - 44 = 30976 bytes of sound. Drum
     * entry 0, which is only that long, gives none.
     */
    static final int BYTES_AUDIO_PIANO = 31020;
    static final int BYTES_AUDIO_BUMBO = 7120;
    static final int BYTES_AUDIO_CAIXA = 11088;
    static final int BYTES_AUDIO_CHIMBAL = 3794;

    // Instâncias

    ScheduledExecutorService scheduled;

    /**
     * Supplies the settings and raw resources, and receives the save result through runOnUiThread.
     */
    private MainActivity mainActivity;

    // Variáveis
    int max;
    /**
     * Index of the last chord that is rendered, inclusive, so max + 1 chords are used.
     */
    int repeticoes;
    int timer;
    int qualRitmo;
    int qualEstilo;
    float volBateria;
    float volPiano;
    /**
     * Accumulated with += from 0, so calculaNumDivisoes must run once per instance or the total
     * doubles.
     */
    int numDivisoes;
    /**
     * Samples in one pass of the progression before repetition. Every track buffer has this
     * length.
     */
    int numSamplesDataUnica;
    int numBytesTimer;
    /**
     * bytesOut holds the final mix. bytesOutBateria holds the drum track and bytesOutPiano the
     * four voice tracks, and all of them have the same length.
     */
    byte[] bytesOut;
    byte[] bytesOutBateria;
    byte[][] bytesOutPiano;
    String nome, diretorio;

    /**
     * Piano samples indexed by note number, in the order preencheVetores loads them.
     */
    byte[][] bytesPiano = new byte[26][];
    /**
     * Values from Listas.ritmos index this array. Entry 0 is never read from a resource and stays
     * 44 zero bytes, while entries 1 to 3 are the three drum samples.
     */
    byte[][] bytesBateria = new byte[4][];
    /**
     * Absolute read offset of a drum sample that is still sounding, or -1 when nothing carries
     * into the next division. quemParouBateria is the index of that sample.
     */
    int ondeParouBateria = -1, quemParouBateria = 0;
    /**
     * All piano samples have the same length, so one offset serves all four voices. quemParouPiano
     * keeps the note for each voice, with -1 for a silent third or fourth voice.
     */
    int ondeParouPiano = -1, quemParouPiano[] = new int[4];
    /**
     * Index of the next division slot in each track. Each adicionar call fills the bytes from
     * posTimer * numBytesTimer up to the next slot, then advances its counter.
     */
    int posTimerBateria = 0, posTimerPiano = 0;
    /**
     * Copies of the progression. Only indexes 0 to max are read.
     */
    int[] duracoes = new int[MAX_PROGRESSAO],
            tonicas = new int[MAX_PROGRESSAO],
            acordes = new int[MAX_PROGRESSAO];

    /**
     * The settings are copied field by field and the arrays element by element before the task
     * starts, so later edits in MainActivity do not affect this render.
     */
    public ExportarWav(MainActivity mainActivity, int repeticoes, String nome, String diretorio) {
        this.mainActivity = mainActivity;
        this.repeticoes = repeticoes;
        this.nome = nome;
        this.diretorio = diretorio;

        this.max = mainActivity.max;
        this.timer = mainActivity.timer;
        this.qualRitmo = mainActivity.qualRitmo;
        this.qualEstilo = mainActivity.qualEstilo;
        this.volBateria = mainActivity.volBateria;
        this.volPiano = mainActivity.volPiano;
        for (int i = 0; i < MAX_PROGRESSAO; i++) {
            this.duracoes[i] = mainActivity.duracoes[i];
            this.tonicas[i] = mainActivity.tonicas[i];
            this.acordes[i] = mainActivity.acordes[i];
        }

        // Rendering and file writing run on this single executor thread, which ends once they
        // are done. UI updates go through runOnUiThread.
        scheduled = Executors.newScheduledThreadPool(1);
        // Every field is assigned before submit, and an executor makes those writes visible to the
        // task it runs.
        scheduled.submit(iniciar);
        scheduled.shutdown();
    }

    /**
     * Adds 8 * 2^d divisions for each chord, where d is its duracoes value. For example, durations
     * {0, 1, 1} give 8 + 16 + 16 = 40 divisions.
     */
    void calculaNumDivisoes() {
        for (int i = 0; i <= max; i++) {
            numDivisoes += (int) (Math.pow(2., duracoes[i]) * 8.);
        }
    }

    /**
     * Reads numDivisoes, so it must run after calculaNumDivisoes.
     */
    void calculaNumSamplesData() {
        // timer is milliseconds per division. The long cast keeps timer * numDivisoes * 44100
        // from overflowing int. For example, 125 ms * 32 divisions * 44100 / 1000 = 176400 samples
        // (4 s).
        numSamplesDataUnica = (int) (((long) timer * numDivisoes) * SAMPLE_RATE / 1000);
    }

    /**
     * Size of one division slot in every track, used by both adicionar methods.
     */
    void calculaNumBytesTimer() {
        // This is truncated on its own. 125 ms gives 5512 bytes, not 5512.5, so the per-division
        // writes cover numDivisoes * 5512 = 176384 bytes. The last 16 bytes of the 176400-byte
        // buffers are never written by adicionar* and keep the silence calculaBytesOut puts there.
        numBytesTimer = timer * SAMPLE_RATE * CHANNELS * (BITS / 8) / 1000;
    }

    /**
     * Needs numSamplesDataUnica, so it runs after calculaNumSamplesData.
     */
    void calculaBytesOut() {
        bytesOut = new byte[numSamplesDataUnica * CHANNELS * (BITS / 8)];
        bytesOutBateria = new byte[numSamplesDataUnica * CHANNELS * (BITS / 8)];

        bytesOutPiano = new byte[4][numSamplesDataUnica * CHANNELS * (BITS / 8)];
        // 128 is the midpoint of unsigned 8-bit PCM, meaning silence. bytesOut is left unfilled
        // because somarTracks assigns each of its indexes.
        Arrays.fill(bytesOutBateria, (byte) 128);
        for (byte[] trilha : bytesOutPiano) Arrays.fill(trilha, (byte) 128);
    }

    /**
     * Loads all 26 piano notes and the 3 drum sounds fully into memory before any division is
     * rendered.
     */
    void preencheVetores() {

        InputStream isPiano[] = new InputStream[26],
                isBateria_bumbo = mainActivity.getResources().openRawResource(R.raw.nb),
                isBateria_caixa = mainActivity.getResources().openRawResource(R.raw.nc),
                isBateria_chimbal = mainActivity.getResources().openRawResource(R.raw.nx);

        // Inputstream do piano
        isPiano[0] = mainActivity.getResources().openRawResource(R.raw.ne3);
        isPiano[1] = mainActivity.getResources().openRawResource(R.raw.nf3);
        isPiano[2] = mainActivity.getResources().openRawResource(R.raw.nfs3);
        isPiano[3] = mainActivity.getResources().openRawResource(R.raw.ng3);
        isPiano[4] = mainActivity.getResources().openRawResource(R.raw.ngs3);
        isPiano[5] = mainActivity.getResources().openRawResource(R.raw.na3);
        isPiano[6] = mainActivity.getResources().openRawResource(R.raw.nas3);
        isPiano[7] = mainActivity.getResources().openRawResource(R.raw.nb3);
        isPiano[8] = mainActivity.getResources().openRawResource(R.raw.nc4);
        isPiano[9] = mainActivity.getResources().openRawResource(R.raw.ncs4);
        isPiano[10] = mainActivity.getResources().openRawResource(R.raw.nd4);
        isPiano[11] = mainActivity.getResources().openRawResource(R.raw.nds4);
        isPiano[12] = mainActivity.getResources().openRawResource(R.raw.ne4);
        isPiano[13] = mainActivity.getResources().openRawResource(R.raw.nf4);
        isPiano[14] = mainActivity.getResources().openRawResource(R.raw.nfs4);
        isPiano[15] = mainActivity.getResources().openRawResource(R.raw.ng4);
        isPiano[16] = mainActivity.getResources().openRawResource(R.raw.ngs4);
        isPiano[17] = mainActivity.getResources().openRawResource(R.raw.na4);
        isPiano[18] = mainActivity.getResources().openRawResource(R.raw.nas4);
        isPiano[19] = mainActivity.getResources().openRawResource(R.raw.nb4);
        isPiano[20] = mainActivity.getResources().openRawResource(R.raw.nc5);
        isPiano[21] = mainActivity.getResources().openRawResource(R.raw.ncs5);
        isPiano[22] = mainActivity.getResources().openRawResource(R.raw.nd5);
        isPiano[23] = mainActivity.getResources().openRawResource(R.raw.nds5);
        isPiano[24] = mainActivity.getResources().openRawResource(R.raw.ne5);
        isPiano[25] = mainActivity.getResources().openRawResource(R.raw.nf5);

        // Criar DataInputStream
        DataInputStream disPiano[] = new DataInputStream[26],
                disBateria_bumbo = new DataInputStream(isBateria_bumbo),
                disBateria_caixa = new DataInputStream(isBateria_caixa),
                disBateria_chimbal = new DataInputStream(isBateria_chimbal);

        for (int i = 0; i < disPiano.length; i++)
            disPiano[i] = new DataInputStream(isPiano[i]);

        // Replaces the array created by the field initializer, so a second call would reload every
        // sample from scratch.
        bytesPiano = new byte[26][];

        bytesPiano[0] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[1] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[2] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[3] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[4] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[5] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[6] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[7] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[8] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[9] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[10] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[11] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[12] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[13] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[14] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[15] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[16] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[17] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[18] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[19] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[20] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[21] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[22] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[23] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[24] = new byte[BYTES_AUDIO_PIANO];
        bytesPiano[25] = new byte[BYTES_AUDIO_PIANO];


        // Only a zero-filled array is allocated here and no resource is read into it, which makes
        // this entry a hit with no sound bytes.
        bytesBateria[0] = new byte[BYTES_AUDIO_SILENCIO];
        bytesBateria[1] = new byte[BYTES_AUDIO_BUMBO];
        bytesBateria[2] = new byte[BYTES_AUDIO_CAIXA];
        bytesBateria[3] = new byte[BYTES_AUDIO_CHIMBAL];

        // readFully fills each array to its exact length or throws, for example EOFException on a
        // shorter resource. The first failure skips the remaining reads, those arrays keep their
        // zero fill, and rendering still continues.
        try {

            for (int i = 0; i < 26; i++) {
                disPiano[i].readFully(bytesPiano[i]);
            }
            disBateria_bumbo.readFully(bytesBateria[1]);
            disBateria_caixa.readFully(bytesBateria[2]);
            disBateria_chimbal.readFully(bytesBateria[3]);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Runs whether or not reading succeeded.
                for (DataInputStream dis : disPiano) dis.close();
                disBateria_bumbo.close();
                disBateria_caixa.close();
                disBateria_chimbal.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Renders one drum division. A quemBate of 0 lets a sample still sounding from an earlier
     * division continue. Any other value starts bytesBateria[quemBate] from offset 44 and replaces
     * whatever was sounding.
     */
    private void adicionarBateria(int quemBate) {
        byte[] audioOutBateria = new byte[numBytesTimer];

        if (ondeParouBateria != -1 && quemBate == 0) {
            for (int j = 0; j < numBytesTimer; j++) {
                // Remaining bytes are the sample length minus the saved offset. Positions past the
                // end of the sample are padded with 128.
                if (j < bytesBateria[quemParouBateria].length - ondeParouBateria) {
                    audioOutBateria[j] = bytesBateria[quemParouBateria][j + ondeParouBateria];
                } else {
                    audioOutBateria[j] = (byte) 128;
                }

            }
            // The carry continues only if more bytes remain than this division used. When the two
            // counts are equal, everything has been played and the carry ends at -1.
            if (numBytesTimer < bytesBateria[quemParouBateria].length - ondeParouBateria) {
                ondeParouBateria += numBytesTimer;
            } else {
                ondeParouBateria = -1;
            }
        } else {
            // Fresh start. When quemBate is 0 with nothing sounding, entry 0 has 44 - 44 = 0 sound
            // bytes, so the whole division is 128.
            for (int j = 0; j < numBytesTimer; j++) {
                if (j < bytesBateria[quemBate].length - BYTES_AUDIO_SILENCIO) {
                    audioOutBateria[j] = bytesBateria[quemBate][j + BYTES_AUDIO_SILENCIO];
                } else {
                    audioOutBateria[j] = (byte) 128;
                }
            }

            // ondeParouBateria is an absolute offset into the sample, including the skipped 44
            // bytes. For example, the bumbo has 7120 - 44 = 7076 sound bytes, so with 5512 bytes
            // per division it leaves 1564 bytes. These play only while the next hits are 0.
            if (bytesBateria[quemBate].length - BYTES_AUDIO_SILENCIO > numBytesTimer) {
                quemParouBateria = quemBate;
                ondeParouBateria = BYTES_AUDIO_SILENCIO + numBytesTimer;
            } else {
                ondeParouBateria = -1;
            }
        }

        // numBytesTimer is truncated, so numDivisoes slots always fit in the buffer. More than
        // numDivisoes calls would run past its end.
        int j = posTimerBateria * numBytesTimer;
        for (int i = 0; i < numBytesTimer; i++) {
            bytesOutBateria[j + i] = audioOutBateria[i];
        }

        posTimerBateria++;
    }

    /**
     * Renders one division of the four piano voices. A ritmo of 0 continues the chord last
     * started, or gives silence if that chord has ended. A nonzero ritmo starts note1 to note4
     * from offset 44. note3 and note4 may be -1 to leave a voice silent, while note1 and note2
     * always play.
     */
    private void adicionarPiano(int note1, int note2, int note3, int note4, int ritmo) {
        byte[][] audioOutPiano = new byte[4][numBytesTimer];
        if (ritmo == 0) {
            if (ondeParouPiano != -1) {
                for (int j = 0; j < numBytesTimer; j++) {
                    // bytesPiano[0].length stands in for every note, since all piano arrays are
                    // allocated with BYTES_AUDIO_PIANO.
                    if (j < bytesPiano[0].length - ondeParouPiano) {
                        audioOutPiano[0][j] = bytesPiano[quemParouPiano[0]][j + ondeParouPiano];
                        audioOutPiano[1][j] = bytesPiano[quemParouPiano[1]][j + ondeParouPiano];
                    } else {
                        audioOutPiano[0][j] = (byte) 128;
                        audioOutPiano[1][j] = (byte) 128;
                    }
                }

                // Holds -1 when the chord was started with note3 set to -1.
                if (quemParouPiano[2] != -1) {
                    for (int j = 0; j < numBytesTimer; j++) {
                        if (j < bytesPiano[0].length - ondeParouPiano) {
                            audioOutPiano[2][j] = bytesPiano[quemParouPiano[2]][j + ondeParouPiano];
                        } else {
                            audioOutPiano[2][j] = (byte) 128;
                        }
                    }
                } else {
                    for (int j = 0; j < numBytesTimer; j++) {
                        audioOutPiano[2][j] = (byte) 128;
                    }
                }
                if (quemParouPiano[3] != -1) {
                    for (int j = 0; j < numBytesTimer; j++) {
                        if (j < bytesPiano[0].length - ondeParouPiano) {
                            audioOutPiano[3][j] = bytesPiano[quemParouPiano[3]][j + ondeParouPiano];
                        } else {
                            audioOutPiano[3][j] = (byte) 128;
                        }
                    }
                } else {
                    for (int j = 0; j < numBytesTimer; j++) {
                        audioOutPiano[3][j] = (byte) 128;
                    }
                }

                // At 5512 bytes per division, a chord started at offset 44 has 25464, 19952,
                // 14440, 8928 and then 3416 bytes left after each division. The sixth division
                // plays the last 3416 bytes, pads the rest, and sets the offset to -1.
                if (numBytesTimer < bytesPiano[0].length - ondeParouPiano) {
                    ondeParouPiano += numBytesTimer;
                } else {
                    ondeParouPiano = -1;
                }
            } else {
                // Nothing is sounding, so the division is pure silence.
                for (int j = 0; j < numBytesTimer; j++) {
                    audioOutPiano[0][j] = (byte) 128;
                    audioOutPiano[1][j] = (byte) 128;
                    audioOutPiano[2][j] = (byte) 128;
                    audioOutPiano[3][j] = (byte) 128;
                }
                ondeParouPiano = -1;
            }
        } else {
            // New chord. All voices restart at offset 44, cutting off any chord still ringing.
            for (int j = 0; j < numBytesTimer; j++) {
                if (j < bytesPiano[0].length - BYTES_AUDIO_SILENCIO) {
                    audioOutPiano[0][j] = bytesPiano[note1][j + BYTES_AUDIO_SILENCIO];
                    audioOutPiano[1][j] = bytesPiano[note2][j + BYTES_AUDIO_SILENCIO];
                } else {
                    audioOutPiano[0][j] = (byte) 128;
                    audioOutPiano[1][j] = (byte) 128;
                }

            }
            if (note3 != -1) {
                for (int j = 0; j < numBytesTimer; j++) {
                    if (j < bytesPiano[0].length - BYTES_AUDIO_SILENCIO) {
                        audioOutPiano[2][j] = bytesPiano[note3][j + BYTES_AUDIO_SILENCIO];
                    } else {
                        audioOutPiano[2][j] = (byte) 128;
                    }
                }
            } else {
                for (int j = 0; j < numBytesTimer; j++) {
                    audioOutPiano[2][j] = (byte) 128;
                }
            }

            if (note4 != -1) {
                for (int j = 0; j < numBytesTimer; j++) {
                    if (j < bytesPiano[0].length - BYTES_AUDIO_SILENCIO) {
                        audioOutPiano[3][j] = bytesPiano[note4][j + BYTES_AUDIO_SILENCIO];
                    } else {
                        audioOutPiano[3][j] = (byte) 128;
                    }
                }
            } else {
                for (int j = 0; j < numBytesTimer; j++) {
                    audioOutPiano[3][j] = (byte) 128;
                }
            }

            // Saves the notes so later ritmo 0 divisions can continue them from the same offset.
            if (bytesPiano[0].length - BYTES_AUDIO_SILENCIO > numBytesTimer) {
                quemParouPiano[0] = note1;
                quemParouPiano[1] = note2;
                quemParouPiano[2] = note3;
                quemParouPiano[3] = note4;
                ondeParouPiano = BYTES_AUDIO_SILENCIO + numBytesTimer;
            } else {
                ondeParouPiano = -1;
            }
        }

        // Uses the same slot layout as the drum track. The four voice tracks share the one
        // counter.
        int j = posTimerPiano * numBytesTimer;
        for (int i = 0; i < numBytesTimer; i++) {
            bytesOutPiano[0][j + i] = audioOutPiano[0][i];
            bytesOutPiano[1][j + i] = audioOutPiano[1][i];
            bytesOutPiano[2][j + i] = audioOutPiano[2][i];
            bytesOutPiano[3][j + i] = audioOutPiano[3][i];
        }

        posTimerPiano++;
    }

    /**
     * Scales each track in place, then mixes them. It must run once, after every division is
     * written, because it overwrites the track arrays.
     */
    private void somarTracks() {
        // Example: with volPiano 1, four voices at 200 scale to 164 each; mixed with a silent drum
        // at 128, they sum to 656 + 128 - 512 = 272, which is clipped to 255.
        for (int i = 0; i < bytesOut.length; i++) {

            // Takes the offset from 128, halves it, scales it by the volume and re-centres it. For
            // example, 200 with a volume of 1 becomes 72 * 0.5 + 128 = 164. The float to integer
            // cast truncates toward zero.
            bytesOutPiano[0][i] = (byte) ((((bytesOutPiano[0][i] & 0xFF) - 128) * 0.5f * volPiano) + 128);
            bytesOutPiano[1][i] = (byte) ((((bytesOutPiano[1][i] & 0xFF) - 128) * 0.5f * volPiano) + 128);
            bytesOutPiano[2][i] = (byte) ((((bytesOutPiano[2][i] & 0xFF) - 128) * 0.5f * volPiano) + 128);
            bytesOutPiano[3][i] = (byte) ((((bytesOutPiano[3][i] & 0xFF) - 128) * 0.5f * volPiano) + 128);
            bytesOutBateria[i] = (byte) ((((bytesOutBateria[i] & 0xFF) - 128) * 0.5f * volBateria) + 128);

            // The five offsets from 128 are summed around 128 and clipped to 0..255, so a silent
            // mix stays at 128 and loud peaks clip instead of wrapping.
            bytesOut[i] = (byte) Math.max(0, Math.min(255, (bytesOutPiano[0][i] & 0xFF) +
                    (bytesOutPiano[1][i] & 0xFF) +
                    (bytesOutPiano[2][i] & 0xFF) +
                    (bytesOutPiano[3][i] & 0xFF) +
                    (bytesOutBateria[i] & 0xFF) - 4 * 128));
        }
    }

    /**
     * Builds the 44-byte RIFF header with little-endian fields. dataLength covers every
     * repetition, so the sizes match what iniciar writes after it. For example, 176400 bytes per
     * pass with 2 repetitions give a data size of 352800 and a RIFF size of 4 + 24 + 8 + 352800 =
     * 352836.
     */
    private void writeWaveFileHeader(BufferedOutputStream output) throws IOException {

        // Header
        byte[] headerArray = new byte[44];
        // The long keeps the multiplication from overflowing. Only its low 32 bits reach the
        // header.
        long dataLength = (long) numSamplesDataUnica * repeticoes * CHANNELS * (BITS / 8);
        long headerLength = 4 + (8 + 16) + (8 + dataLength);
        // With a block align of 1, this equals SAMPLE_RATE, 44100 bytes per second.
        int byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;

        // RIFF/WAVE header
        headerArray[0] = 'R';
        headerArray[1] = 'I';
        headerArray[2] = 'F';
        headerArray[3] = 'F';
        // Lowest byte first, as the RIFF format requires.
        headerArray[4] = (byte) (headerLength & 0xff);
        headerArray[5] = (byte) ((headerLength >> 8) & 0xff);
        headerArray[6] = (byte) ((headerLength >> 16) & 0xff);
        headerArray[7] = (byte) ((headerLength >> 24) & 0xff);
        headerArray[8] = 'W';
        headerArray[9] = 'A';
        headerArray[10] = 'V';
        headerArray[11] = 'E';

        // 'fmt ' chunk
        headerArray[12] = 'f';
        headerArray[13] = 'm';
        headerArray[14] = 't';
        headerArray[15] = ' ';
        // A fmt chunk of 16 bytes, followed by format tag 1, which marks uncompressed PCM.
        headerArray[16] = 16;
        headerArray[17] = 0;
        headerArray[18] = 0;
        headerArray[19] = 0;
        headerArray[20] = 1;
        headerArray[21] = 0;
        headerArray[22] = (byte) CHANNELS;
        headerArray[23] = 0;
        headerArray[24] = (byte) (SAMPLE_RATE & 0xff);
        headerArray[25] = (byte) ((SAMPLE_RATE >> 8) & 0xff);
        headerArray[26] = (byte) ((SAMPLE_RATE >> 16) & 0xff);
        headerArray[27] = (byte) ((SAMPLE_RATE >> 24) & 0xff);
        headerArray[28] = (byte) (byteRate & 0xff);
        headerArray[29] = (byte) ((byteRate >> 8) & 0xff);
        headerArray[30] = (byte) ((byteRate >> 16) & 0xff);
        headerArray[31] = (byte) ((byteRate >> 24) & 0xff);
        // Block align: bytes per sample frame, which is 1 here.
        headerArray[32] = (byte) (CHANNELS * (BITS / 8));
        headerArray[33] = 0;
        headerArray[34] = (byte) BITS;
        headerArray[35] = 0;

        // 'data' chunk
        headerArray[36] = 'd';
        headerArray[37] = 'a';
        headerArray[38] = 't';
        headerArray[39] = 'a';
        headerArray[40] = (byte) (dataLength & 0xff);
        headerArray[41] = (byte) ((dataLength >> 8) & 0xff);
        headerArray[42] = (byte) ((dataLength >> 16) & 0xff);
        headerArray[43] = (byte) ((dataLength >> 24) & 0xff);

        // Writes the header ahead of any sample bytes on the same stream.
        output.write(headerArray, 0, headerArray.length);
    }

    // Iniciar
    Runnable iniciar = () -> {
        // The order is required: each sizing step reads the field set before it, and the samples
        // must be loaded before any division reads them.
        calculaNumDivisoes();
        calculaNumSamplesData();
        calculaNumBytesTimer();
        calculaBytesOut();
        preencheVetores();

        BufferedOutputStream bufferedOutputStream = null;
        OutputStream os = null;
        File arquivo;

        // The timestamp has only minute precision and is appended to the file name.
        String dataAtual = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());

        // The notes persist across chords so a rest can continue the previous chord. Their initial
        // zeros are never read, because ritmo 0 reads quemParouPiano instead.
        int j = 0, note1 = 0, note2 = 0, note3 = 0, note4 = 0;
        int numDivisoesAux;
        for (int i = 0; i <= max; i++) {
            numDivisoesAux = (int) (Math.pow(2., duracoes[i]) * 8.);
            // A rest uses ritmo 0 for every division, so the last chord rings out, or the division
            // stays silent if that chord has ended.
            if (tonicas[i] == -1) {
                for (j = 0; j < numDivisoesAux; j++) {
                    adicionarPiano(note1, note2, note3, note4, 0);
                }
            } else if (tonicas[i] < 4) {
                note1 = tonicas[i] + 8;
                note2 = tonicas[i] + 8 + Listas.construcao[acordes[i]][0];
                note3 = tonicas[i] + 8 + Listas.construcao[acordes[i]][1];
                note4 = tonicas[i] + 8 + Listas.construcao[acordes[i]][2];
                // A chord tone equal to the root becomes -1, which leaves that voice silent rather
                // than doubling the note.
                if (note3 == note1) note3 = -1;
                if (note4 == note1) note4 = -1;
                for (j = 0; j < numDivisoesAux; j++) {
                    // j restarts at 0 for each chord, so the 16-step style pattern also restarts
                    // at each chord.
                    adicionarPiano(note1, note2, note3, note4, Listas.estilos[qualEstilo][j % 16]);
                }
            } else {
                note1 = tonicas[i] - 4;
                note2 = tonicas[i] - 4 + Listas.construcao[acordes[i]][0];
                note3 = tonicas[i] - 4 + Listas.construcao[acordes[i]][1];
                note4 = tonicas[i] - 4 + Listas.construcao[acordes[i]][2];
                if (note3 == note1) note3 = -1;
                if (note4 == note1) note4 = -1;
                for (j = 0; j < numDivisoesAux; j++) {
                    adicionarPiano(note1, note2, note3, note4, Listas.estilos[qualEstilo][j % 16]);
                }
            }
        }
        // The drum pattern runs across the whole pass without restarting per chord. It writes its
        // own track, so filling it after the piano changes nothing.
        for (j = 0; j < numDivisoes; j++) {
            adicionarBateria(Listas.ritmos[qualRitmo][j % 16]);
        }

        // Mixes only after both tracks are complete.
        somarTracks();

        // From Android 10 the file goes through MediaStore into Documents/app_directory, and
        // diretorio is not used. Older versions write a File under the public directory named by
        // diretorio.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = mainActivity.getContentResolver();

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, nome + " " + dataAtual + ".wav");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS +
                    File.separator + mainActivity.getString(R.string.app_directory));

            // Creates the entry and returns the Uri the stream is opened on.
            Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);

            try {
                os = resolver.openOutputStream(uri);
                bufferedOutputStream = new BufferedOutputStream(os);
                writeWaveFileHeader(bufferedOutputStream);

                // Writes bytesOut repeticoes times in 8192-byte blocks, then the remainder byte by
                // byte. For example, 176400 bytes give 21 blocks (172032 bytes) and a 4368-byte
                // tail.
                byte[] bytesAux = new byte[8192];
                int nVezes = bytesOut.length / 8192;

                for (int i = 0; i < repeticoes; i++) {
                    for (j = 0; j < nVezes; j++) {
                        int z = j * 8192;
                        int y = 0;
                        while (z < (j * 8192) + 8192) {
                            bytesAux[y] = bytesOut[z++];
                            y++;
                        }
                        bufferedOutputStream.write(bytesAux, 0, 8192);
                    }
                    for (j = 0; j < bytesOut.length - (nVezes * 8192); j++) {
                        bufferedOutputStream.write(bytesOut[(nVezes * 8192) + j]);
                    }
                }

                // On success, the path is reported as the relative path plus the display name.
                mainActivity.runOnUiThread(() -> mainActivity.exibirStatusSalvamento(values.getAsString
                        (MediaStore.MediaColumns.RELATIVE_PATH) + File.separator
                        + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME), true, null));
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure from opening to writing is reported with a null path and false.
                mainActivity.runOnUiThread(() -> mainActivity.exibirStatusSalvamento(null, false, e));
            } finally {
                try {
                    // Closing the buffered stream flushes it and also closes os beneath it.
                    if (bufferedOutputStream != null)
                        bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // The folder is created if it is missing.
            File dir = Environment.getExternalStoragePublicDirectory(diretorio +
                    File.separator + mainActivity.getString(R.string.app_directory));

            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Assigned once, so the success lambda below can capture it.
            arquivo = new File(dir, nome + " " + dataAtual + ".wav");

            try {
                bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(arquivo));
                writeWaveFileHeader(bufferedOutputStream);

                byte[] bytesAux = new byte[8192];
                int nVezes = bytesOut.length / 8192;

                for (int i = 0; i < repeticoes; i++) {
                    for (j = 0; j < nVezes; j++) {
                        int z = j * 8192;
                        int y = 0;
                        while (z < (j * 8192) + 8192) {
                            bytesAux[y] = bytesOut[z++];
                            y++;
                        }
                        bufferedOutputStream.write(bytesAux, 0, 8192);
                    }
                    for (j = 0; j < bytesOut.length - (nVezes * 8192); j++) {
                        bufferedOutputStream.write(bytesOut[(nVezes * 8192) + j]);
                    }
                }

                // Atualiza a UI na thread principal através da instância de MainActivity
                mainActivity.runOnUiThread(() -> mainActivity.exibirStatusSalvamento
                        (arquivo.getAbsolutePath(), true, null));

            } catch (Exception e) {
                e.printStackTrace();
                mainActivity.runOnUiThread(() -> mainActivity.exibirStatusSalvamento(null, false, e)); // Atualiza a thread principal através da instância de MainActivity
            } finally {
                try {
                    if (bufferedOutputStream != null)
                        bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    };

}
