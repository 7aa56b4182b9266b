/*
 * Plays an eight-slot chord progression with a drum pattern and piano chords, and keeps the slot
 * buttons, degree buttons and chord chart in step with playback. The progression lives in the
 * parallel arrays graus, duracoes, tonicas and acordes, up to index max. Popups built with this
 * activity call back into its methods to change those arrays, the key, the rhythm and the style.
 * Every faixa method releases the shared SoundPool, builds a new one and loads one set of sample
 * ids, and its load listener sets isCarregado. tentarPlay waits for that flag before
 * playProgressao starts a 150 ms executor tick that runs taskProgressao. Started progressions go
 * into a five-entry history ring, and save and load read and rewrite single lines of the private
 * file "Dados".
 */
package com.eldalix.chordprogressionforcomposers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    /**
     * One button per progression slot; index col here is the same col used in graus, duracoes,
     * tonicas, acordes and sonsPiano.
     */
    Button[] btToque = new Button[8];
    TextView[] tvIndG = new TextView[8]; //graus
    TextView[] tvIndD = new TextView[8]; //duracao em compassos
    ProgressBar pbPlay;
    private ImageView btHistorico, btConfig, btAjuda;
    /**
     * Static, so it can be read without an instance; onCreate reads it from sharedPref and onStop
     * writes it back.
     */
    static boolean isBemol;
    private AdView mAdView;
    /**
     * playProgressao replaces this with a new single-thread executor on every start, and
     * stopProgressao shuts down whichever one was made last.
     */
    ScheduledExecutorService scheduled;
    Button btGrauI, btGrauII, btGrauIII, btGrauIV, btGrauV, btGrauVI, btGrauVII;
    private ImageView btSalvar;
    private ImageView btCarregar;
    private ImageView btChart;
    private ImageView imChart;
    private Button btPlay, btTom;
    ProgressBar pbGraus;
    /**
     * A sample id in sonsBateria, sonsPiano, sonsGraus, sonsEscolhaPopup or sonsTons only refers
     * to a sound in the pool that loaded it, so after a faixa method swaps pools only the arrays
     * that method filled point at sounds in the current pool.
     */
    SoundPool soundPool;
    AudioAttributes audioAttributes;
    /**
     * Chord markers over imChart; piano mode places the first four, guitar mode uses all six, one
     * per string column.
     */
    private final ImageView[] bolinhas = new ImageView[6];
    FrameLayout fragment;
    private TextView tvCampoHarmonico;
    private InterstitialAd mInterstitialAd;
    /**
     * Built during activity construction on the main thread, so playBateria and playPiano re-post
     * themselves on the UI looper.
     */
    Handler handler = new Handler(Looper.myLooper());
    /**
     * qualRitmo and qualEstilo pick the rows that preencheTablaturas copies; qualTom is the key as
     * a semitone 0..11 and is added to scale offsets.
     */
    int qualRitmo = 0, qualEstilo = 0, qualTom = 0;
    boolean isMaior = true, isPlaying;
    /**
     * playProgressao reads timer only when it schedules, so a change applies from the next start;
     * the preview runnables read it on every re-post.
     */
    int timer = 150;//tempo de repetição (ms)
    /**
     * Default progression: degrees I, V, VI, IV in key 0 major. tonicas are the major offsets of
     * those degrees (0, 7, 9, 5) and acordes match tipoAcordeMaior (0, 0, 1, 0). -1 in
     * tonicas/acordes marks an empty slot.
     */
    int[] graus = {1, 5, 6, 4, 0, 0, 0, 0}, duracoes = {1, 1, 1, 1, 1, 1, 1, 1},
            tonicas = {0, 7, 9, 5, -1, -1, -1, -1},
            acordes = {0, 0, 1, 0, -1, -1, -1, -1};
    /**
     * taskProgressao wraps acordeAtual after this index, and faixaGrausProgressao loads sounds
     * only for 0..max.
     */
    int max = 3; //indice do ultimo acorde da progressao
    /**
     * Passed as both left and right volume to every SoundPool.play call here, where 1.0 is full
     * volume; stored in sharedPref by onStop.
     */
    float volBateria = 1.0f, volPiano = 1.0f;
    /**
     * Cleared at the start of every faixa method and set by that method's load listener once the
     * one sample it watches has loaded.
     */
    boolean isCarregado;
    private boolean isPianoChart = true;
    /**
     * Both hold 16 steps; a tablaturaRitmos value indexes sonsBateria (0..3), and a
     * tablaturaEstilos value of 1 marks a step that plays the piano chord.
     */
    int[] tablaturaRitmos = new int[16];
    int[] tablaturaEstilos = new int[16];
    int[] sonsBateria = new int[4];
    /**
     * One sample id per slot, filled by carregaSomProgressao; taskProgressao plays
     * sonsPiano[acordeAtual].
     */
    int[] sonsPiano = new int[8];
    /**
     * The seven chords of the current key field, filled by atualizaCampo and played by playGraus
     * and playPiano.
     */
    int[] sonsGraus = new int[7];
    /**
     * Indices 0..6 are the field loaded by faixaEscolhaPopup and index 7 its extra chord.
     */
    int[] sonsEscolhaPopup = new int[8];
    /**
     * One sample per key, filled by faixaTomMaior or faixaTomMenor and played by playTons.
     */
    int[] sonsTons = new int[12];
    /**
     * count is the 0..15 pattern step, shared by taskProgressao and both preview runnables, and
     * every stop path resets all three to 0.
     */
    int count = 0, acordeAtual = 0, batidasAcorde = 0;
    /**
     * Indexed by duracoes (0, 1 or 2, shown as ½, 1 and 2 in populaBotoes). Each value is the
     * number of 150 ms ticks minus one, because taskProgressao advances on batidasAcorde >
     * saltos, not >=.
     */
    int[] saltos = {7, 15, 31};//batidas de cada duracao de acorde (menos 1)
    /**
     * Activity-private preferences from getPreferences, holding chart type, notation and both
     * volumes.
     */
    SharedPreferences sharedPref;
    /**
     * Starts true so the first start is recorded; escreverHistorico stores a new history entry
     * only while it is true and then clears it.
     */
    boolean mudou = true;
    /**
     * A non-zero mudouH is a 1-based rank into ordemH that escreverHistorico moves to the front;
     * estadoPopupRitmo 1 or 2 makes onRestart resume the drum or piano preview.
     */
    int mudouH = 0, estadoPopupRitmo = 0;//estado do popup ritmo ao mudar d tela
    /**
     * The five history entries; each array below is indexed first by history slot (posH), then by
     * progression slot.
     */
    int[] qualTomH = {0, 0, 0, 0, 0};//tom
    boolean[] isMaiorH = {true, true, true, true, true};//maior ou menor
    int[][] grausH = {{0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}};
    int[][] duracoesH = {{0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}};
    int[][] tonicasH = {{0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}};
    int[][] acordesH = {{0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}};
    /**
     * maxH keeps max per entry; ordemH lists history slot indices from newest to oldest, with -1
     * for an unused position.
     */
    int[] maxH = {7, 7, 7, 7, 7}, ordemH = {-1, -1, -1, -1, -1};
    /**
     * Next history slot to overwrite; escreverHistorico wraps it from 4 back to 0.
     */
    int posH = 0;
    /**
     * Carries the 100 ms retry of tentarPlay; tentarPlay clears it before each post so only one
     * retry is pending.
     */
    Handler handlerPlay = new Handler();
    /**
     * Drum-only preview loop: plays the drum sample of the current step, advances count and
     * re-posts itself on handler every timer ms until onPause removes it.
     */
    Runnable playBateria = new Runnable() {
        @Override
        public void run() {
            // The step's value picks which of the four drum samples sounds.
            soundPool.play(sonsBateria[tablaturaRitmos[count]], volBateria, volBateria, 0, 0, 1.0f);
            count++;
            if (count > 15) count = 0;
            handler.postDelayed(this, timer);
        }
    };
    /**
     * Piano preview loop: on steps marked 1 it plays sonsGraus[0], the first chord of the current
     * field, with the same 16-step count and re-post as playBateria.
     */
    Runnable playPiano = new Runnable() {
        @Override
        public void run() {
            if (tablaturaEstilos[count] == 1)
                soundPool.play(sonsGraus[0], volPiano, volPiano, 0, 0, 1.0f);
            count++;
            if (count > 15) count = 0;
            handler.postDelayed(this, timer);
        }
    };

    /**
     * Runs on the executor thread once per timer ms, as one step of the 16-step pattern. count
     * walks the tablaturas, acordeAtual is the chord index (0..max) and batidasAcorde is ticks
     * into that chord. The isPlaying check makes a tick that is already running after stop() do
     * nothing.
     */
    Runnable taskProgressao = () -> {
        if (isPlaying) {
            if (tablaturaEstilos[count] == 1)
                soundPool.play(sonsPiano[acordeAtual], volPiano, volPiano, 0, 0, 1.0f);
            // The drum sounds on every tick; drum value 0 plays R.raw.s, the same resource
            // carregaSomProgressao loads for an empty slot.
            soundPool.play(sonsBateria[tablaturaRitmos[count]], volBateria, volBateria, 0, 0, 1.0f);
            count++;
            batidasAcorde++;
            // count wraps on its own, so 16 steps match one duration-1 chord; after a ½ chord (8
            // ticks) the next chord starts on step 8 of the pattern.
            if (count > 15) count = 0;
            // batidasAcorde counts ticks within the current chord and is tested after the
            // increment, so a chord lasts saltos[d] + 1 ticks. With timer = 150 and duracoes = 1,
            // that is 16 ticks, or 2400 ms; duration 0 gives 8 ticks (1200 ms) and duration 2
            // gives 32 ticks (4800 ms).
            if (batidasAcorde > saltos[duracoes[acordeAtual]]) {
                acordeAtual++;
                // After the last filled slot the progression loops to slot 0.
                if (acordeAtual > max) acordeAtual = 0;
                // Views may only be touched on the UI thread, so the highlight and chart update
                // are posted there instead of being run from the executor thread. An update that
                // runs after stop does nothing.
                runOnUiThread(() -> {
                    if (!isPlaying) return;
                    coresProgressao(graus[acordeAtual]);
                    playChart(acordeAtual);
                });
                // Reset after the post so the next chord's ticks count from zero.
                batidasAcorde = 0;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before setContentView so the layout is inflated with this theme.
        setTheme(R.style.AppThemeScreen);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The completion callback is empty; the banner and interstitial requests below are made
        // without waiting for it.
        MobileAds.initialize(this, initializationStatus -> {
        });
        // The banner is created in code and added to the view_to_banner container before its
        // request is loaded.
        LinearLayout layout = findViewById(R.id.view_to_banner);
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(AdsUtils.AdsCodes.BANNER.getAds());
        AdRequest adRequest = new AdRequest.Builder().build();
        layout.addView(mAdView);
        mAdView.loadAd(adRequest);

        //carrega admob interstitial
        InterstitialAd.load(this, AdsUtils.AdsCodes.INTERSTITIAL.getAds(), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
        //menu
        btTom = findViewById(R.id.bt_tom);
        // Local, because only its own listener uses it.
        Button btRitmo = findViewById(R.id.bt_ritmo);
        btPlay = findViewById(R.id.bt_play);
        btSalvar = findViewById(R.id.bt_salvar);
        btCarregar = findViewById(R.id.bt_carregar);
        btHistorico = findViewById(R.id.bt_historico);
        btConfig = findViewById(R.id.bt_config);
        btAjuda = findViewById(R.id.bt_ajuda);
        //fim menu
        //campo harmonico
        btToque[0] = findViewById(R.id.bt_toque1);
        btToque[1] = findViewById(R.id.bt_toque2);
        btToque[2] = findViewById(R.id.bt_toque3);
        btToque[3] = findViewById(R.id.bt_toque4);
        btToque[4] = findViewById(R.id.bt_toque5);
        btToque[5] = findViewById(R.id.bt_toque6);
        btToque[6] = findViewById(R.id.bt_toque7);
        btToque[7] = findViewById(R.id.bt_toque8);
        tvIndG[0] = findViewById(R.id.tv_ind_g1);
        tvIndG[1] = findViewById(R.id.tv_ind_g2);
        tvIndG[2] = findViewById(R.id.tv_ind_g3);
        tvIndG[3] = findViewById(R.id.tv_ind_g4);
        tvIndG[4] = findViewById(R.id.tv_ind_g5);
        tvIndG[5] = findViewById(R.id.tv_ind_g6);
        tvIndG[6] = findViewById(R.id.tv_ind_g7);
        tvIndG[7] = findViewById(R.id.tv_ind_g8);
        tvIndD[0] = findViewById(R.id.tv_ind_d1);
        tvIndD[1] = findViewById(R.id.tv_ind_d2);
        tvIndD[2] = findViewById(R.id.tv_ind_d3);
        tvIndD[3] = findViewById(R.id.tv_ind_d4);
        tvIndD[4] = findViewById(R.id.tv_ind_d5);
        tvIndD[5] = findViewById(R.id.tv_ind_d6);
        tvIndD[6] = findViewById(R.id.tv_ind_d7);
        tvIndD[7] = findViewById(R.id.tv_ind_d8);
        btGrauI = findViewById(R.id.bt_grau_i_frag);
        btGrauII = findViewById(R.id.bt_grau_ii_frag);
        btGrauIII = findViewById(R.id.bt_grau_iii_frag);
        btGrauIV = findViewById(R.id.bt_grau_iv_frag);
        btGrauV = findViewById(R.id.bt_grau_v_frag);
        btGrauVI = findViewById(R.id.bt_grau_vi_frag);
        btGrauVII = findViewById(R.id.bt_grau_vii_frag);
        pbGraus = findViewById(R.id.pb_graus);
        pbPlay = findViewById(R.id.pb_play);
        // The degree progress bar stays visible until the load listener of faixaGrausProgressao
        // sees the first chord loaded.
        pbGraus.setVisibility(View.VISIBLE);
        pbPlay.setVisibility(View.GONE);
        imChart = findViewById(R.id.im_chart);
        btChart = findViewById(R.id.bt_chart);
        bolinhas[0] = findViewById(R.id.bolinha1);
        bolinhas[1] = findViewById(R.id.bolinha2);
        bolinhas[2] = findViewById(R.id.bolinha3);
        bolinhas[3] = findViewById(R.id.bolinha4);
        bolinhas[4] = findViewById(R.id.bolinha5);
        bolinhas[5] = findViewById(R.id.bolinha6);

        fragment = findViewById(R.id.fragment);
        tvCampoHarmonico = findViewById(R.id.tv_campo_harmonico);


        audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // This first pool is released almost at once by faixaGrausProgressao, which builds its
        // own.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(19)
                .setAudioAttributes(audioAttributes)
                .build();
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        //cria arquivo de controle
        File file = new File(getApplicationContext().getFilesDir(), "Dados");
        if (!file.exists()) {
            try {
                FileOutputStream outputStream = openFileOutput("Dados", Context.MODE_PRIVATE);
                // 36 newlines give 36 empty lines.
                for (int fil = 0; fil < 36; fil++) {
                    outputStream.write('\n');
                }
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //carrega dados
        isPianoChart = sharedPref.getBoolean("isPianoChart", true);
        isBemol = sharedPref.getBoolean("isBemol", false);
        volBateria = sharedPref.getFloat("volBateria", 1.0f);
        volPiano = sharedPref.getFloat("volPiano", 1.0f);
        // The chart background follows the stored preference before any chord is shown.
        if (isPianoChart) imChart.setBackgroundResource(R.drawable.sh_chart_piano);
        else imChart.setBackgroundResource(R.drawable.sh_chart_guitar);

        // Loading starts before anything can be played, stopChart hides the chart until playback,
        // and the patterns for rhythm 0 and style 0 are copied in.
        faixaGrausProgressao();
        stopChart();
        preencheTablaturas();

        // The stop branch does the same reset as stop(); the start branch goes through tentarPlay
        // so playback waits for the samples.
        btPlay.setOnClickListener(v -> {
            if (isPlaying) {
                stopProgressao();
                isPlaying = false;
                count = 0;
                acordeAtual = 0;
                batidasAcorde = 0;
                coloreBotoesToque();
                btPlay.setBackgroundResource(R.drawable.bt_play);
                stopChart();
                manterTelaLigada(false);
            } else tentarPlay();
        });
        // Playback is stopped before the key popup opens, as it is for the rhythm, save, load and
        // slot popups.
        btTom.setOnClickListener(v -> {
            stop();
            TomPopup tomPopup = new TomPopup(MainActivity.this);
            tomPopup.showPopupWindow(v);
        });
        btRitmo.setOnClickListener(v -> {
            stop();
            RitmoPopup ritmoPopup = new RitmoPopup(MainActivity.this);
            ritmoPopup.showPopupWindow(v);
        });
        // All six markers are hidden first, since piano mode sets visibility on only four and
        // would leave the guitar markers 4 and 5 showing.
        btChart.setOnClickListener(v -> {
            if (isPianoChart) {
                imChart.setBackgroundResource(R.drawable.sh_chart_guitar);
                isPianoChart = false;
                for (int fil = 0; fil < 6; fil++)
                    bolinhas[fil].setVisibility(View.INVISIBLE);
            } else {
                imChart.setBackgroundResource(R.drawable.sh_chart_piano);
                isPianoChart = true;
                for (int fil = 0; fil < 6; fil++)
                    bolinhas[fil].setVisibility(View.INVISIBLE);
            }
            // Redraws the markers for the current chord in the new chart style.
            playChart(acordeAtual);
        });
        botoesMenu();
        botoesToque();
        botoesGrau();
        // Fills the slot buttons from the default arrays once all listeners are set.
        populaBotoes();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //reinicia
        if (estadoPopupRitmo == 1) playBateria.run();
        if (estadoPopupRitmo == 2) playPiano.run();
    }

    /**
     * Polls every 100 ms until the load listener sets isCarregado, showing pbPlay while it waits.
     * A new call replaces a pending poll, so only one poll starts playback. If the first chord
     * never loads, polling never stops.
     */
    void tentarPlay() {
        if (isCarregado) {
            // The executor is started here, and then the highlight and chart for slot 0 are set at
            // once, because taskProgressao only updates them when a chord changes.
            playProgressao();
            isPlaying = true;
            manterTelaLigada(true);
            coresProgressao(graus[0]);
            playChart(0);
            pbPlay.setVisibility(View.GONE);
            btPlay.setBackgroundResource(R.drawable.bt_stop);
            imChart.setVisibility(View.VISIBLE);
            btChart.setVisibility(View.VISIBLE);
            // Every start records the progression in the history.
            escreverHistorico();
        } else {
            pbPlay.setVisibility(View.VISIBLE);
            handlerPlay.removeCallbacksAndMessages(null);
            handlerPlay.postDelayed(this::tentarPlay, 100);
        }
    }

    private void botoesMenu() {
        // The interstitial is shown first and the save popup opens 500 ms later.
        btSalvar.setOnClickListener(v -> { //chama popup salvar
            stop();
            exibirAdmobInterstitial();
            new Handler().postDelayed(() -> {
                // A slot whose first line reads "1" counts as used; the popup gets the first
                // unused slot's line, or -1 when all five are used.
                if (!load(0).equals("1")) {
                    SalvarPopup salvarPopup = new SalvarPopup(MainActivity.this, 0);
                    salvarPopup.showPopupWindow(v);
                } else if (!load(7).equals("1")) {
                    SalvarPopup salvarPopup = new SalvarPopup(MainActivity.this, 7);
                    salvarPopup.showPopupWindow(v);
                } else if (!load(14).equals("1")) {
                    SalvarPopup salvarPopup = new SalvarPopup(MainActivity.this, 14);
                    salvarPopup.showPopupWindow(v);
                } else if (!load(21).equals("1")) {
                    SalvarPopup salvarPopup = new SalvarPopup(MainActivity.this, 21);
                    salvarPopup.showPopupWindow(v);
                } else if (!load(28).equals("1")) {
                    SalvarPopup salvarPopup = new SalvarPopup(MainActivity.this, 28);
                    salvarPopup.showPopupWindow(v);
                } else {
                    SalvarPopup salvarPopup = new SalvarPopup(MainActivity.this, -1);
                    salvarPopup.showPopupWindow(v);
                }
            }, 500);
        });
        btCarregar.setOnClickListener(v -> { //chama popup carregar
            stop();
            CarregarPopup carregarPopup = new CarregarPopup(MainActivity.this);
            carregarPopup.showPopupWindow(v);
        });
        // Neither the history popup nor the config popup stops playback first.
        btHistorico.setOnClickListener(v -> { //chama popup historico
            HistoricoPopup historicoPopup = new HistoricoPopup(MainActivity.this);
            historicoPopup.showPopupWindow(v);
        });
        btConfig.setOnClickListener(v -> { //chama popup configurações
            ConfigPopup configPopup = new ConfigPopup(MainActivity.this);
            configPopup.showPopupWindow(v);
        });
        btAjuda.setOnClickListener(v -> { //chama popup ajuda
            AjudaPopup ajudaPopup = new AjudaPopup();
            ajudaPopup.showPopupWindow(v);
        });
    }

    /**
     * Each slot button stops playback and opens EscolhaPopup with its own slot index 0..7.
     */
    private void botoesToque() {
        btToque[0].setOnClickListener(v -> {
            stop();
            new EscolhaPopup(MainActivity.this, 0).showPopupWindow(v);
        });
        btToque[1].setOnClickListener(v -> {
            stop();
            new EscolhaPopup(MainActivity.this, 1).showPopupWindow(v);
        });
        btToque[2].setOnClickListener(v -> {
            stop();
            new EscolhaPopup(MainActivity.this, 2).showPopupWindow(v);
        });
        btToque[3].setOnClickListener(v -> {
            stop();
            new EscolhaPopup(MainActivity.this, 3).showPopupWindow(v);
        });
        btToque[4].setOnClickListener(v -> {
            stop();
            new EscolhaPopup(MainActivity.this, 4).showPopupWindow(v);
        });
        btToque[5].setOnClickListener(v -> {
            stop();
            new EscolhaPopup(MainActivity.this, 5).showPopupWindow(v);
        });
        btToque[6].setOnClickListener(v -> {
            stop();
            new EscolhaPopup(MainActivity.this, 6).showPopupWindow(v);
        });
        btToque[7].setOnClickListener(v -> {
            stop();
            new EscolhaPopup(MainActivity.this, 7).showPopupWindow(v);
        });
    }

    /**
     * The degree sound starts on ACTION_DOWN so it plays on press; returning false leaves the
     * event to the button's normal touch handling.
     */
    private void botoesGrau() {
        btGrauI.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                stop();
                playGraus(0);
            }
            return false;
        });
        btGrauII.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                stop();
                playGraus(1);
            }
            return false;
        });
        btGrauIII.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                stop();
                playGraus(2);
            }
            return false;
        });
        btGrauIV.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                stop();
                playGraus(3);
            }
            return false;
        });
        btGrauV.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                stop();
                playGraus(4);
            }
            return false;
        });
        btGrauVI.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                stop();
                playGraus(5);
            }
            return false;
        });
        btGrauVII.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                stop();
                playGraus(6);
            }
            return false;
        });
    }

    /**
     * Loads the seven field chords into the current pool as sonsGraus and labels btTom and the
     * seven degree buttons; faixaGrausProgressao calls it right after building a pool, so these
     * ids belong to that pool.
     */
    void atualizaCampo(int tom, boolean maior) {
        // notasEscalaMaior holds the major-scale semitone offsets and notasEscalaMenor the
        // natural-minor ones. tipoAcordeMaior/tipoAcordeMenor give, per degree, the index into
        // Listas.acordes and the column of Listas.nomes.
        int[] notasEscalaMaior = new int[]{0, 2, 4, 5, 7, 9, 11};
        int[] notasEscalaMenor = new int[]{0, 2, 3, 5, 7, 8, 10};
        int[] tipoAcordeMaior = new int[]{0, 1, 1, 0, 0, 1, 2};
        int[] tipoAcordeMenor = new int[]{1, 2, 0, 1, 1, 0, 0};
        int[] campo = new int[7];
        int[] acordesCampo = new int[7];
        for (int col = 0; col < 7; col++) {
            if (maior) {
                campo[col] = tom + notasEscalaMaior[col];
                // tom is expected in 0..11 and offsets reach 11, so one subtraction of 12 keeps the
                // note in 0..11. Example: tom = 9, degree V: 9 + 7 = 16 → 4.
                if (campo[col] > 11) campo[col] = campo[col] - 12;
                acordesCampo[col] = tipoAcordeMaior[col];
            } else {
                campo[col] = tom + notasEscalaMenor[col];
                if (campo[col] > 11) campo[col] = campo[col] - 12;
                acordesCampo[col] = tipoAcordeMenor[col];
            }
            // The raw resource is looked up by name through getId, which throws if Listas.nomes
            // gives a name with no R.raw field.
            sonsGraus[col] = soundPool.load(MainActivity.this, getId(Listas.nomes[campo[col]][acordesCampo[col]], R.raw.class), 1);
        }

        // The key button shows the field's first chord, the same label as btGrauI.
        btTom.setText(Listas.tonicas(campo[0]) + Listas.acordes[acordesCampo[0]]);
        btGrauI.setText(Listas.tonicas(campo[0]) + Listas.acordes[acordesCampo[0]]);
        btGrauII.setText(Listas.tonicas(campo[1]) + Listas.acordes[acordesCampo[1]]);
        btGrauIII.setText(Listas.tonicas(campo[2]) + Listas.acordes[acordesCampo[2]]);
        btGrauIV.setText(Listas.tonicas(campo[3]) + Listas.acordes[acordesCampo[3]]);
        btGrauV.setText(Listas.tonicas(campo[4]) + Listas.acordes[acordesCampo[4]]);
        btGrauVI.setText(Listas.tonicas(campo[5]) + Listas.acordes[acordesCampo[5]]);
        btGrauVII.setText(Listas.tonicas(campo[6]) + Listas.acordes[acordesCampo[6]]);
    }

    /**
     * Re-derives tonicas and acordes for each filled slot from its degree in the current qualTom
     * and isMaior, keeps graus and duracoes, then reloads the sounds. Example: qualTom = 7, major,
     * grau 5: 7 + 7 = 14, reduced to tonicas 2 and acordes tipoAcordeMaior[4] = 0.
     */
    void atualizaBotoesGrauToque() {
        int[] notasEscalaMaior = {0, 2, 4, 5, 7, 9, 11};
        int[] notasEscalaMenor = {0, 2, 3, 5, 7, 8, 10};
        int[] tipoAcordeMaior = {0, 1, 1, 0, 0, 1, 2};
        int[] tipoAcordeMenor = {1, 2, 0, 1, 1, 0, 0};
        int[] tipoSetimaMaior = {9, 10, 10, 9, 8, 10, 11};
        int[] tipoSetimaMenor = {10, 11, 9, 10, 10, 9, 8};

        for (int col = 0; col < GerarPDF.MAX_PROGRESSAO; col++) {
            // Slots with grau 0 keep their tonicas and acordes unchanged; graus 1..7 index the
            // tables as graus - 1.
            if (graus[col] > 0) {
                // The slot's current chord type decides whether the seventh tables
                // (tipoSetimaMaior/tipoSetimaMenor) or the triad tables are used. A key change
                // therefore keeps each slot's triad/seventh choice.
                if (acordes[col] > 2) { //7M e m7
                    if (isMaior) {
                        // The label is built from the sum before the reduction by 12 that is
                        // applied to tonicas[col] on the next lines.
                        btToque[col].setText(Listas.tonicas(qualTom + notasEscalaMaior[graus[col] - 1]) + Listas.acordes[tipoSetimaMaior[graus[col] - 1]]);
                        tonicas[col] = qualTom + notasEscalaMaior[graus[col] - 1];
                        if (tonicas[col] > 11) tonicas[col] -= 12;
                        acordes[col] = tipoSetimaMaior[graus[col] - 1];
                    } else {
                        btToque[col].setText(Listas.tonicas(qualTom + notasEscalaMenor[graus[col] - 1]) + Listas.acordes[tipoSetimaMenor[graus[col] - 1]]);
                        tonicas[col] = qualTom + notasEscalaMenor[graus[col] - 1];
                        if (tonicas[col] > 11) tonicas[col] -= 12;
                        acordes[col] = tipoSetimaMenor[graus[col] - 1];
                    }
                } else {
                    if (isMaior) {
                        btToque[col].setText(Listas.tonicas(qualTom + notasEscalaMaior[graus[col] - 1]) + Listas.acordes[tipoAcordeMaior[graus[col] - 1]]);
                        tonicas[col] = qualTom + notasEscalaMaior[graus[col] - 1];
                        if (tonicas[col] > 11) tonicas[col] -= 12;
                        acordes[col] = tipoAcordeMaior[graus[col] - 1];
                    } else {
                        btToque[col].setText(Listas.tonicas(qualTom + notasEscalaMenor[graus[col] - 1]) + Listas.acordes[tipoAcordeMenor[graus[col] - 1]]);
                        tonicas[col] = qualTom + notasEscalaMenor[graus[col] - 1];
                        if (tonicas[col] > 11) tonicas[col] -= 12;
                        acordes[col] = tipoAcordeMenor[graus[col] - 1];
                    }
                }
            }
        }
        // The stored chords changed, so every progression sample is reloaded into a fresh pool.
        faixaGrausProgressao();
    }


    /**
     * Rewrites label, degree and duration text of all eight slots from the arrays, then resets
     * their colours.
     */
    void populaBotoes() {
        // Index 0 is blank for a slot with no degree; dur is indexed by duracoes, the same 0..2
        // that indexes saltos.
        String[] gra = {"", "I", "II", "III", "IV", "V", "VI", "VII"};
        String[] dur = {"\u00BD", "1", "2"};
        for (int col = 0; col < GerarPDF.MAX_PROGRESSAO; col++) {
            // tonicas -1 marks an empty slot, so its three texts are cleared.
            if (tonicas[col] != -1) {
                btToque[col].setText(Listas.tonicas(tonicas[col]) + Listas.acordes[acordes[col]]);
                tvIndD[col].setText(dur[duracoes[col]]);
                tvIndG[col].setText(gra[graus[col]]);
            } else {
                btToque[col].setText("");
                tvIndG[col].setText("");
                tvIndD[col].setText("");
            }
        }
        coloreBotoesToque();
    }


    /**
     * g is 0..6, the degree index into sonsGraus.
     */
    void playGraus(int g) {
        soundPool.play(sonsGraus[g], volPiano, volPiano, 0, 0, 1.0f);
    }

    void playEscolhaPopup(int pos) {
        soundPool.play(sonsEscolhaPopup[pos], volPiano, volPiano, 0, 0, 1.0f);
    }

    void playTons(int tom) {
        soundPool.play(sonsTons[tom], volPiano, volPiano, 0, 0, 1.0f);
    }

    /**
     * Initial delay 0, so the first tick runs as soon as the executor starts, then once every
     * timer ms.
     */
    void playProgressao() {
        scheduled = Executors.newScheduledThreadPool(1);
        scheduled.scheduleAtFixedRate(taskProgressao, 0, timer, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdown stops further periodic runs but lets a tick in progress finish, which is why
     * taskProgressao checks isPlaying.
     */
    void stopProgressao() {
        if (scheduled != null) scheduled.shutdown();
    }

    void coresProgressao(int grau) {
        coloreBotoesToque();
        // The highlighted button is always btToque[acordeAtual]; grau only picks the colour.
        // Degrees 1, 3 and 6 are green, 2 and 4 yellow, 5 and 7 red, anything else blue.
        // coloreBotoesToque first clears the previous highlight.
        if (grau == 1 || grau == 3 || grau == 6)
            btToque[acordeAtual].setBackgroundResource(R.drawable.verde_radial_a);
        else if (grau == 2 || grau == 4)
            btToque[acordeAtual].setBackgroundResource(R.drawable.amarelo_radial_a);
        else if (grau == 5 || grau == 7)
            btToque[acordeAtual].setBackgroundResource(R.drawable.vermelho_radial_a);
        else btToque[acordeAtual].setBackgroundResource(R.drawable.azul_radial_a);
    }

    /**
     * Resets all eight slots to their unhighlighted colour by degree, and to the inactive look
     * when tonicas is -1.
     */
    void coloreBotoesToque() {
        for (int col = 0; col < GerarPDF.MAX_PROGRESSAO; col++) {
            if (tonicas[col] != -1) {
                if (graus[col] == 1 || graus[col] == 3 || graus[col] == 6)
                    btToque[col].setBackgroundResource(R.drawable.bt_toque_verde);
                else if (graus[col] == 2 || graus[col] == 4)
                    btToque[col].setBackgroundResource(R.drawable.bt_toque_amarelo);
                else if (graus[col] == 5 || graus[col] == 7)
                    btToque[col].setBackgroundResource(R.drawable.bt_toque_vermelho);
                else
                    btToque[col].setBackgroundResource(R.drawable.bt_toque_azul);
            } else
                btToque[col].setBackgroundResource(R.drawable.bt_toque_inativo);
        }
    }

    /**
     * Writes the chord's notes to tvCampoHarmonico and places the markers as fractions of the
     * fragment's measured size, so it gives useful positions only after layout.
     */
    private void playChart(int index) {

        int chartWidth = fragment.getMeasuredWidth();
        int chartHeight = fragment.getMeasuredHeight();

        String nomesAcorde = "";
        // Listas.construcao[acordes] gives three semitone offsets from the root; offset 0 is
        // always shown, offsets 1 and 2 only when non-zero.
        if (tonicas[index] != -1) {
            if (Listas.construcao[acordes[index]][1] != 0)
                nomesAcorde = Listas.tonicas(tonicas[index] + Listas.construcao[acordes[index]][1]) + " ";
            if (Listas.construcao[acordes[index]][2] != 0)
                nomesAcorde += Listas.tonicas(tonicas[index] + Listas.construcao[acordes[index]][2]);
            tvCampoHarmonico.setText(Listas.tonicas(tonicas[index]) + " " + Listas.tonicas(tonicas[index] + Listas.construcao[acordes[index]][0]) + " " + nomesAcorde);
            if (isPianoChart) {
                for (int col = 0; col < 4; col++)
                    bolinhas[col].setVisibility(View.VISIBLE);
                // Roots below 4 use the posCX/posCY tables from x fraction 0.344; other roots use
                // posEX/posEY at index root - 4 from 0.068. Example: width 1000 and a posCX value
                // of 2 gives x = 344 + 2 × 27.5 = 399 px.
                if (tonicas[index] < 4) {
                    bolinhas[0].setX(chartWidth * 0.344f + (Listas.posCX[tonicas[index]] * chartWidth * 0.0275f));
                    // Y counts up from 38% of the height; height 500 and a posCY value of 1 gives
                    // 190 − 90 = 100 px.
                    bolinhas[0].setY(chartHeight * 0.38f - (Listas.posCY[tonicas[index]] * chartHeight * 0.18f));
                    bolinhas[1].setX(chartWidth * 0.344f + (Listas.posCX[tonicas[index] + Listas.construcao[acordes[index]][0]] * chartWidth * 0.0275f));
                    bolinhas[1].setY(chartHeight * 0.38f - (Listas.posCY[tonicas[index] + Listas.construcao[acordes[index]][0]] * chartHeight * 0.18f));
                    bolinhas[2].setX(chartWidth * 0.344f + (Listas.posCX[tonicas[index] + Listas.construcao[acordes[index]][1]] * chartWidth * 0.0275f));
                    bolinhas[2].setY(chartHeight * 0.38f - (Listas.posCY[tonicas[index] + Listas.construcao[acordes[index]][1]] * chartHeight * 0.18f));
                    bolinhas[3].setX(chartWidth * 0.344f + (chartWidth * Listas.posCX[tonicas[index] + Listas.construcao[acordes[index]][2]] * 0.0275f));
                    bolinhas[3].setY(chartHeight * 0.38f - (chartHeight * Listas.posCY[tonicas[index] + Listas.construcao[acordes[index]][2]] * 0.18f));
                } else {
                    bolinhas[0].setX(chartWidth * 0.068f + (Listas.posEX[tonicas[index] - 4] * chartWidth * 0.0275f));
                    bolinhas[0].setY(chartHeight * 0.38f - (Listas.posEY[tonicas[index] - 4] * chartHeight * 0.18f));
                    bolinhas[1].setX(chartWidth * 0.068f + (Listas.posEX[tonicas[index] - 4 + Listas.construcao[acordes[index]][0]] * chartWidth * 0.0275f));
                    bolinhas[1].setY(chartHeight * 0.38f - (Listas.posEY[tonicas[index] - 4 + Listas.construcao[acordes[index]][0]] * chartHeight * 0.18f));
                    bolinhas[2].setX(chartWidth * 0.068f + (Listas.posEX[tonicas[index] - 4 + Listas.construcao[acordes[index]][1]] * chartWidth * 0.0275f));
                    bolinhas[2].setY(chartHeight * 0.38f - (Listas.posEY[tonicas[index] - 4 + Listas.construcao[acordes[index]][1]] * chartHeight * 0.18f));
                    bolinhas[3].setX(chartWidth * 0.068f + (chartWidth * Listas.posEX[tonicas[index] - 4 + Listas.construcao[acordes[index]][2]] * 0.0275f));
                    bolinhas[3].setY(chartHeight * 0.38f - (chartHeight * Listas.posEY[tonicas[index] - 4 + Listas.construcao[acordes[index]][2]] * 0.18f));
                }
            } else {
                // Guitar mode places marker col in string column col; a row of -1 hides it.
                // Example: col 5 sits at 0.328 + 0.28 = 0.608 of the width, and row 2 at 0.123 +
                // 0.232 = 0.355 of the height.
                for (int col = 0; col < 6; col++) {
                    if (Listas.posViolao[tonicas[index]][acordes[index]][col] != -1) {
                        bolinhas[col].setVisibility(View.VISIBLE);
                        bolinhas[col].setX(chartWidth * (0.328f + 0.056f * col));
                        bolinhas[col].setY(chartHeight * (0.123f + 0.116f * Listas.posViolao[tonicas[index]][acordes[index]][col]));
                    } else
                        bolinhas[col].setVisibility(View.INVISIBLE);
                }
            }
        } else {// (tonicas[index] == -1)
            tvCampoHarmonico.setText("");
            for (int col = 0; col < 6; col++)
                bolinhas[col].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the chart and markers and restores the default label text.
     */
    private void stopChart() {
        imChart.setVisibility(View.INVISIBLE);
        btChart.setVisibility(View.INVISIBLE);
        tvCampoHarmonico.setText(R.string.campo_harmonico);
        for (int col = 0; col < 6; col++)
            bolinhas[col].setVisibility(View.INVISIBLE);
    }

    /**
     * Loads into the current pool; an empty slot gets R.raw.s so sonsPiano[acorde] still holds an
     * id that taskProgressao can play.
     */
    void carregaSomProgressao(int acorde) {
        if (tonicas[acorde] != -1)
            sonsPiano[acorde] = soundPool.load(MainActivity.this, getId(Listas.nomes[tonicas[acorde]][acordes[acorde]], R.raw.class), 1);
        else sonsPiano[acorde] = soundPool.load(MainActivity.this, R.raw.s, 1);
    }


    /**
     * R.raw fields are static, so getInt ignores its argument; any failed lookup is rethrown as a
     * RuntimeException that names the resource.
     */
    public static int getId(String resourceName, Class<?> c) {//receives a string and returns a variable id
        try {
            Field idField = c.getDeclaredField(resourceName);
            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + resourceName + " / " + c, e);
        }
    }

    /**
     * Acts only while playing, unlike onPause, which always resets.
     */
    void stop() {
        if (isPlaying) {
            stopProgressao();
            isPlaying = false;
            count = 0;
            acordeAtual = 0;
            batidasAcorde = 0;
            btPlay.setBackgroundResource(R.drawable.bt_play);
            coloreBotoesToque();
            stopChart();
            manterTelaLigada(false);
        }
    }


    /**
     * Copies 16 steps from the chosen rows, so later edits to the tablaturas leave Listas
     * unchanged.
     */
    void preencheTablaturas() {
        System.arraycopy(Listas.ritmos[qualRitmo], 0, tablaturaRitmos, 0, 16);
        System.arraycopy(Listas.estilos[qualEstilo], 0, tablaturaEstilos, 0, 16);
    }

    /**
     * Releasing the pool drops every loaded sample, including tons and popup sounds, before the
     * field, the four drum samples and one sample per slot 0..max are loaded.
     */
    void faixaGrausProgressao() {//carrega os sons da progressao (piano)
        isCarregado = false;
        pbGraus.setVisibility(View.VISIBLE);
        soundPool.release();
        soundPool = null;
        audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(19)
                .setAudioAttributes(audioAttributes)
                .build();
        atualizaCampo(qualTom, isMaior);
        sonsBateria[0] = soundPool.load(MainActivity.this, R.raw.s, 1);
        sonsBateria[1] = soundPool.load(MainActivity.this, R.raw.b, 1);
        sonsBateria[2] = soundPool.load(MainActivity.this, R.raw.c, 1);
        sonsBateria[3] = soundPool.load(MainActivity.this, R.raw.x, 1);
        // Only slots up to max get new ids; sonsPiano entries above max keep ids from the released
        // pool.
        for (int col = 0; col <= max; col++)
            carregaSomProgressao(col);
        //marca como carregado quando o primeiro acorde da progressao termina de carregar
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            // Readiness rests on the first chord's sample alone, with status 0 meaning success;
            // other samples may still be loading when play starts.
            if (sampleId == sonsPiano[0] && status == 0) {
                pbGraus.setVisibility(View.GONE);
                isCarregado = true;
            }
        });
    }

    /**
     * Replaces the pool with the twelve major-key samples; isCarregado is set when the sample at
     * index 11 reports a successful load.
     */
    void faixaTomMaior() {
        isCarregado = false;
        soundPool.release();
        soundPool = null;
        audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(12)
                .setAudioAttributes(audioAttributes)
                .build();
        sonsTons[0] = soundPool.load(MainActivity.this, R.raw.cmai, 1);
        sonsTons[1] = soundPool.load(MainActivity.this, R.raw.csmai, 1);
        sonsTons[2] = soundPool.load(MainActivity.this, R.raw.dmai, 1);
        sonsTons[3] = soundPool.load(MainActivity.this, R.raw.dsmai, 1);
        sonsTons[4] = soundPool.load(MainActivity.this, R.raw.emai, 1);
        sonsTons[5] = soundPool.load(MainActivity.this, R.raw.fmai, 1);
        sonsTons[6] = soundPool.load(MainActivity.this, R.raw.fsmai, 1);
        sonsTons[7] = soundPool.load(MainActivity.this, R.raw.gmai, 1);
        sonsTons[8] = soundPool.load(MainActivity.this, R.raw.gsmai, 1);
        sonsTons[9] = soundPool.load(MainActivity.this, R.raw.amai, 1);
        sonsTons[10] = soundPool.load(MainActivity.this, R.raw.asmai, 1);
        sonsTons[11] = soundPool.load(MainActivity.this, R.raw.bmai, 1);
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            if (sampleId == sonsTons[11] && status == 0)
                isCarregado = true;
        });
    }

    /**
     * Same as faixaTomMaior with the minor-key samples.
     */
    void faixaTomMenor() {
        isCarregado = false;
        soundPool.release();
        soundPool = null;
        audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(12)
                .setAudioAttributes(audioAttributes)
                .build();
        sonsTons[0] = soundPool.load(MainActivity.this, R.raw.cmen, 1);
        sonsTons[1] = soundPool.load(MainActivity.this, R.raw.csmen, 1);
        sonsTons[2] = soundPool.load(MainActivity.this, R.raw.dmen, 1);
        sonsTons[3] = soundPool.load(MainActivity.this, R.raw.dsmen, 1);
        sonsTons[4] = soundPool.load(MainActivity.this, R.raw.emen, 1);
        sonsTons[5] = soundPool.load(MainActivity.this, R.raw.fmen, 1);
        sonsTons[6] = soundPool.load(MainActivity.this, R.raw.fsmen, 1);
        sonsTons[7] = soundPool.load(MainActivity.this, R.raw.gmen, 1);
        sonsTons[8] = soundPool.load(MainActivity.this, R.raw.gsmen, 1);
        sonsTons[9] = soundPool.load(MainActivity.this, R.raw.amen, 1);
        sonsTons[10] = soundPool.load(MainActivity.this, R.raw.asmen, 1);
        sonsTons[11] = soundPool.load(MainActivity.this, R.raw.bmen, 1);
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            if (sampleId == sonsTons[11] && status == 0)
                isCarregado = true;
        });
    }

    /**
     * Loads eight sounds for EscolhaPopup into a new pool; isCarregado follows the sample at index
     * 6, the last field chord.
     */
    void faixaEscolhaPopup(int tom, boolean maior, boolean isSetima, int tonica, int acorde) {//carrega os sons + 1 do campo harmonico (recebe qual-tom)
        isCarregado = false;
        soundPool.release();
        soundPool = null;
        audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(8)
                .setAudioAttributes(audioAttributes)
                .build();
        int[] notasEscalaMaior = new int[]{0, 2, 4, 5, 7, 9, 11};
        int[] notasEscalaMenor = new int[]{0, 2, 3, 5, 7, 8, 10};
        int[] tipoAcordeMaior = new int[]{0, 1, 1, 0, 0, 1, 2};
        int[] tipoAcordeMenor = new int[]{1, 2, 0, 1, 1, 0, 0};
        int[] tipoSetimaMaior = new int[]{9, 10, 10, 9, 8, 10, 11};//7+
        int[] tipoSetimaMenor = new int[]{10, 11, 9, 10, 10, 9, 8};//m7
        int[] campo = new int[7];
        int[] acordesCampo = new int[7];
        // Index 7 holds one extra chord chosen by tonica/acorde. Indices 0..6 hold the field of key
        // tom, as sevenths when isSetima is set.
        sonsEscolhaPopup[7] = soundPool.load(MainActivity.this, getId(Listas.nomes[tonica][acorde], R.raw.class), 1);
        for (int n = 0; n < 7; n++) {
            if (isSetima) {//7+ e m7
                if (maior) {
                    campo[n] = tom + notasEscalaMaior[n];
                    if (campo[n] > 11) campo[n] = campo[n] - 12;
                    acordesCampo[n] = tipoSetimaMaior[n];
                } else {
                    campo[n] = tom + notasEscalaMenor[n];
                    if (campo[n] > 11) campo[n] = campo[n] - 12;
                    acordesCampo[n] = tipoSetimaMenor[n];
                }
            } else {
                if (maior) {
                    campo[n] = tom + notasEscalaMaior[n];
                    if (campo[n] > 11) campo[n] = campo[n] - 12;
                    acordesCampo[n] = tipoAcordeMaior[n];
                } else {
                    campo[n] = tom + notasEscalaMenor[n];
                    if (campo[n] > 11) campo[n] = campo[n] - 12;
                    acordesCampo[n] = tipoAcordeMenor[n];
                }
            }
            sonsEscolhaPopup[n] = soundPool.load(MainActivity.this, getId(Listas.nomes[campo[n]][acordesCampo[n]], R.raw.class), 1);
        }
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> {
            if (sampleId == sonsEscolhaPopup[6] && status == 0)
                isCarregado = true;
        });
    }

    /**
     * When mudou is set, the current progression goes into history slot posH and becomes newest in
     * ordemH; otherwise a reloaded entry of rank mudouH is moved to the front.
     */
    void escreverHistorico() {
        if (mudou) {
            qualTomH[posH] = qualTom;
            isMaiorH[posH] = isMaior;
            maxH[posH] = max;
            for (int col = 0; col < GerarPDF.MAX_PROGRESSAO; col++) {
                grausH[posH][col] = graus[col];
                duracoesH[posH][col] = duracoes[col];
                tonicasH[posH][col] = tonicas[col];
                acordesH[posH][col] = acordes[col];
            }
            // Shifts the order one place and drops the oldest. Example: posH = 2 and ordemH {1, 0,
            // -1, -1, -1} becomes {2, 1, 0, -1, -1}, and posH goes to 3.
            ordemH[4] = ordemH[3];
            ordemH[3] = ordemH[2];
            ordemH[2] = ordemH[1];
            ordemH[1] = ordemH[0];
            ordemH[0] = posH;
            posH++;
            // Once all five are used, the wrap makes the next write overwrite the slot that was
            // just dropped from the end of ordemH.
            if (posH > 4) posH = 0;
            mudou = false;
            mudouH = 0;
        } else {
            // Example: mudouH = 3 and ordemH {4, 3, 2, 1, 0}: aux = 2 and the result is {2, 4, 3,
            // 1, 0}.
            if (mudouH != 0) {//se nao for a mais recente
                int aux;
                aux = ordemH[mudouH - 1];
                for (int col = mudouH - 1; col > 0; col--)
                    ordemH[col] = ordemH[col - 1];
                ordemH[0] = aux;
                mudouH = 0;
            }//else a prog sendo tocada n foi alterada
        }
    }

    /**
     * Rewrites the whole file with only line linha replaced; an IOException shows a dialog and
     * returns false.
     */
    boolean save(int linha, String dados) {//salva o estado na memoria
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            inputStream = openFileInput("Dados");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder cache = new StringBuilder();
            // This local count shadows the tick counter field, so the playback step is untouched.
            int count = 0;
            //reescreve o arquivo inteiro trocando apenas a linha indicada
            while (true) {
                String item = bufferedReader.readLine();
                // The file is written only once reading has passed linha and hit the end, so the
                // result has at least linha + 1 lines.
                if (item == null && count > linha) {
                    // Opened only after every line is in cache, because MODE_PRIVATE truncates the
                    // file on open.
                    outputStream = openFileOutput("Dados", Context.MODE_PRIVATE);
                    outputStream.write(cache.toString().getBytes());
                    break;
                }
                if (count == linha) {
                    cache.append(dados).append("\n");
                } else cache.append(item).append("\n");
                count++;
            }
        } catch (IOException e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.erro);
            builder.setMessage(e.toString());
            builder.setPositiveButton("OK", (dialog, id) -> {
            });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Returns line pos as read, "" for an empty line, null when the file has pos lines or fewer,
     * and "" when the file cannot be opened.
     */
    String load(int pos) {//carrega o estado da memoria
        FileInputStream inputStream = null;
        String state = "";
        try {
            inputStream = openFileInput("Dados");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            int count = 0;
            while ((state = bufferedReader.readLine()) != null) {
                if (count == pos) break;
                count++;
            }
        } catch (IOException e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.erro);
            builder.setMessage(e.toString());
            builder.setPositiveButton("OK", (dialog, id) -> {
            });
            AlertDialog alert = builder.create();
            alert.show();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return state;
    }

    /**
     * On failure e.toString() is shown, so a caller passing ok = false must also pass an
     * exception.
     */
    void exibirStatusSalvamento(String s, boolean ok, Exception e) {//cria um popup com a msg de salvamento
        if (ok) Toast.makeText(MainActivity.this, getString(R.string.exportado) + s, Toast.LENGTH_LONG).show();
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.falha_exportacao);
            builder.setMessage(e.toString());
            builder.setPositiveButton("OK", (dialog, id) -> {
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Shows the interstitial only when one has loaded.
     */
    void exibirAdmobInterstitial() {
        if (mInterstitialAd != null) mInterstitialAd.show(MainActivity.this);
    }

    //Manter a tela ligada
    void manterTelaLigada(boolean manter) {
        if (manter) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onBackPressed() {
        // The task goes to the background instead of finishing, so the progression and history
        // stay in memory.
        moveTaskToBack(true);
    }

    @Override
    protected void onPause() {
        if (mAdView != null) mAdView.pause();
        // Playback and both preview loops stop whether or not they were running; estadoPopupRitmo
        // is left as it was so onRestart can resume a preview.
        stopProgressao();
        isPlaying = false;
        count = 0;
        acordeAtual = 0;
        batidasAcorde = 0;
        coloreBotoesToque();
        btPlay.setBackgroundResource(R.drawable.bt_play);
        stopChart();
        manterTelaLigada(false);
        handler.removeCallbacks(playBateria);
        handler.removeCallbacks(playPiano);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) mAdView.resume();
    }

    @Override
    protected void onStop() {
        //salva tipo do chart, notacao e volumes
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("isPianoChart", isPianoChart);
        editor.putBoolean("isBemol", isBemol);
        editor.putFloat("volBateria", volBateria);
        editor.putFloat("volPiano", volPiano);
        editor.apply();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        // The executor is shut down before the pool is released, so no new tick is scheduled
        // against the released pool.
        stopProgressao();
        soundPool.release();
        soundPool = null;
        super.onDestroy();
    }
}
