/*
 * Shows a popup for choosing the chord at one slot (pos) of the MainActivity progression, either
 * as a scale degree I–VII of the current key or as a custom root and chord type picked from two
 * spinners. On opening it copies the slot's degree, duration, root and chord index from
 * MainActivity's parallel arrays into its own fields, and every button, switch and spinner edits
 * only those fields. Changes reach MainActivity through aplicar, the Apagar handler and the
 * duration branch of Aplicar, and each of these also raises mudou. While the popup is open a
 * Handler polls MainActivity.isCarregado and shows a progress bar until the sound is loaded.
 * Dismissal stops that polling and calls faixaGrausProgressao.
 */
package com.eldalix.chordprogressionforcomposers;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;

/**
 * Holds the working copy of one slot's choice for a single popup; the fields keep their values
 * across the touch events of that popup.
 */
public class EscolhaPopup {

    private final MainActivity mainActivity;
    private final int pos;

    Button btEscI, btEscII, btEscIII, btEscIV, btEscV, btEscVI, btEscVII, btEscPersonalizado;
    Button btEscApagar;
    ProgressBar pbEscolha;

    /**
     * Working copy of the slot. qualGrau is 0 for a custom or empty slot and 1–7 for a degree,
     * qualTonica -1 marks an empty slot, and qualDuracao indexes the three durations ½, 1 and 2.
     */
    private int qualGrau, qualTom, qualTonica, qualAcorde, qualDuracao;

    /**
     * True until the custom button is pressed. While it is true a degree tap commits and closes
     * the popup; after that a degree tap only previews.
     */
    private boolean isPrimeiro = true;
    private boolean isMaior;
    private boolean isSetima = false;

    /**
     * Current positions of the root and chord-type spinners. They start at 0 unless the slot
     * already holds a custom chord.
     */
    private int numTonica = 0, numAcorde = 0;

    /**
     * Filled by audioSetimas with the seven diatonic roots and seventh-chord indices of the
     * current key.
     */
    int[] novasTonicas = new int[7], novasTetrades = new int[7];

    /**
     * Bound to the Looper of the thread that builds the popup, and carries the repeating
     * sound-loaded checks.
     */
    Handler handler = new Handler();

    public EscolhaPopup(MainActivity mainActivity, int pos) {
        this.mainActivity = mainActivity;
        this.pos = pos;
    }

    // call this method when required to show popup
    public void showPopupWindow(final View view) {

        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater)
                view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_escolha, null);

        // The final true makes the popup focusable, so it takes input focus away from the
        // activity.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);

        qualGrau = mainActivity.graus[pos];
        qualDuracao = mainActivity.duracoes[pos];
        qualTonica = mainActivity.tonicas[pos];
        qualAcorde = mainActivity.acordes[pos];
        // Only a custom slot (degree 0 with a root) seeds the spinners. A degree slot or an empty
        // slot leaves them at root 0 and chord type 0.
        if (qualTonica != -1 && qualGrau == 0) {
            numTonica = qualTonica;
            numAcorde = qualAcorde;
        }
        qualTom = mainActivity.qualTom;
        isMaior = mainActivity.isMaior;

        // Fills novasTonicas and novasTetrades for the key and mode just read from MainActivity.
        audioSetimas(qualTom, isMaior);

        btEscI = popupView.findViewById(R.id.bt_grau_i_esc);
        btEscII = popupView.findViewById(R.id.bt_grau_ii_esc);
        btEscIII = popupView.findViewById(R.id.bt_grau_iii_esc);
        btEscIV = popupView.findViewById(R.id.bt_grau_iv_esc);
        btEscV = popupView.findViewById(R.id.bt_grau_v_esc);
        btEscVI = popupView.findViewById(R.id.bt_grau_vi_esc);
        btEscVII = popupView.findViewById(R.id.bt_grau_vii_esc);
        // The degree buttons first copy the triad labels MainActivity already shows; further down
        // they are replaced if the slot holds a seventh chord.
        btEscI.setText(mainActivity.btGrauI.getText());
        btEscII.setText(mainActivity.btGrauII.getText());
        btEscIII.setText(mainActivity.btGrauIII.getText());
        btEscIV.setText(mainActivity.btGrauIV.getText());
        btEscV.setText(mainActivity.btGrauV.getText());
        btEscVI.setText(mainActivity.btGrauVI.getText());
        btEscVII.setText(mainActivity.btGrauVII.getText());
        pbEscolha = popupView.findViewById(R.id.pb_escolha);
        btEscApagar = popupView.findViewById(R.id.bt_apagar_esc);
        btEscPersonalizado = popupView.findViewById(R.id.bt_personalizado_esc);
        // Labels the custom button from the spinner state. For example, root 0 with type 0 gives
        // Listas.tonicas(0) followed by Listas.acordes[0].
        ajustaBotao(Listas.tonicas(numTonica), Listas.acordes[numAcorde]);

        String[] arrayDuracao = popupView.getResources().getStringArray(R.array.lista_duracao);
        String[] arrayTonica = popupView.getResources().getStringArray(R.array.lista_tonica);
        // Flat note names replace sharp ones when the static MainActivity.isBemol is set.
        if (MainActivity.isBemol) {
            arrayTonica = popupView.getResources().getStringArray(R.array.lista_tonica_bemois);
        }
        String[] arrayAcorde = popupView.getResources().getStringArray(R.array.lista_acorde);

        // Highlights the slot's current degree with the radial form of its colour: 1, 3 and 6
        // green, 2 and 4 yellow, 5 and 7 red. desselecionaTodos restores the plain form of the
        // same scheme.
        switch (qualGrau) {
            case 1:
                btEscI.setBackgroundResource(R.drawable.verde_radial_a);
                break;
            case 2:
                btEscII.setBackgroundResource(R.drawable.amarelo_radial_a);
                break;
            case 3:
                btEscIII.setBackgroundResource(R.drawable.verde_radial_a);
                break;
            case 4:
                btEscIV.setBackgroundResource(R.drawable.amarelo_radial_a);
                break;
            case 5:
                btEscV.setBackgroundResource(R.drawable.vermelho_radial_a);
                break;
            case 6:
                btEscVI.setBackgroundResource(R.drawable.verde_radial_a);
                break;
            case 7:
                btEscVII.setBackgroundResource(R.drawable.vermelho_radial_a);
                break;
        }
        if (qualGrau == 0 && qualTonica != -1) {
            btEscPersonalizado.setBackgroundResource(R.drawable.azul_radial_a);
        }

        Switch sw = popupView.findViewById(R.id.switch1);
        // A degree slot whose chord index is above 2 counts as a seventh chord, because the triad
        // types used by nomeAcordes are 0–2. The switch then starts on and the labels show seventh
        // chords.
        if (mainActivity.graus[pos] != 0 && mainActivity.acordes[pos] > 2) {
            sw.setChecked(true);
            isSetima = true;
            btEscI.setText(nomeAcordes(0));
            btEscII.setText(nomeAcordes(1));
            btEscIII.setText(nomeAcordes(2));
            btEscIV.setText(nomeAcordes(3));
            btEscV.setText(nomeAcordes(4));
            btEscVI.setText(nomeAcordes(5));
            btEscVII.setText(nomeAcordes(6));
        }

        // Prepares the preview audio for the current key, mode and custom choice before any
        // listener can fire, then shows the progress bar until it is loaded.
        mainActivity.faixaEscolhaPopup(qualTom, isMaior, isSetima, numTonica, numAcorde);

        informaSomCarregado();

        sw.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isSetima = isChecked;
            btEscI.setText(nomeAcordes(0));
            btEscII.setText(nomeAcordes(1));
            btEscIII.setText(nomeAcordes(2));
            btEscIV.setText(nomeAcordes(3));
            btEscV.setText(nomeAcordes(4));
            btEscVI.setText(nomeAcordes(5));
            btEscVII.setText(nomeAcordes(6));
            // Recomputes the root and chord index of the selected degree for the new mode, so
            // Aplicar commits the right variant. For example, key 0 major degree V becomes root 7
            // with index 8 when the switch is on and index 0 when it is off.
            atualizaValores();
            //play
            mainActivity.faixaEscolhaPopup(qualTom, isMaior, isSetima, numTonica, numAcorde);
            //mostra o progresso enquanto o som não estiver carregado
            informaSomCarregado();
        });

        Button btFechar = popupView.findViewById(R.id.btn_fechar);
        btFechar.setOnClickListener(view13 -> popupWindow.dismiss());

        Button btAplicar = popupView.findViewById(R.id.btn_aplicar);
        btAplicar.setOnClickListener(view14 -> {

            // An empty slot where neither a degree nor the custom chord was picked commits no
            // chord; only the duration branch below can then apply.
            if (qualTonica != -1) {
                switch (qualGrau) {
                    case 1:
                    case 3:
                    case 6:
                        mainActivity.btToque[pos].setBackgroundResource(R.drawable.bt_toque_verde);
                        break;
                    case 2:
                    case 4:
                        mainActivity.btToque[pos].setBackgroundResource(R.drawable.bt_toque_amarelo);
                        break;
                    case 5:
                    case 7:
                        mainActivity.btToque[pos].setBackgroundResource(R.drawable.bt_toque_vermelho);
                        break;
                    case 0:
                        mainActivity.btToque[pos].setBackgroundResource(R.drawable.bt_toque_azul);
                        break;
                }

                aplicar();

                // Extends the progression-length marker so the chord at pos is included.
                if (pos > mainActivity.max)
                    mainActivity.max = pos;

                mainActivity.mudou = true;
            }
            // After aplicar has run, duracoes[pos] already equals qualDuracao, so a difference
            // arises only when no chord was committed. It is then written only for slots inside
            // the progression, that is, pos not beyond max.
            if (mainActivity.duracoes[pos] != qualDuracao) {
                if (pos <= mainActivity.max) {
                    mainActivity.duracoes[pos] = qualDuracao;
                    mainActivity.mudou = true;
                }
            }

            popupWindow.dismiss();
        });

        Spinner spDuracao = popupView.findViewById(R.id.sp_duracao);
        ArrayAdapter<String> adapterDuracao = new ArrayAdapter<>(popupView.getContext(), R.layout.spinner_texto, arrayDuracao);
        spDuracao.setAdapter(adapterDuracao);
        // Spinner positions map directly onto the duration indices 0–2 that aplicar uses.
        spDuracao.setSelection(qualDuracao);
        spDuracao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                qualDuracao = position;
            }
            @Override
            public void onNothingSelected(AdapterView <?> parent) {
            }
        });

        Spinner spTonica = popupView.findViewById(R.id.sp_tonica);
        ArrayAdapter<String> adapterTonica = new ArrayAdapter<>(popupView.getContext(), R.layout.spinner_texto, arrayTonica);
        spTonica.setAdapter(adapterTonica);
        spTonica.setSelection(numTonica);
        spTonica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each root change prepares new preview audio and relabels the custom button.
                // Through ajustaBotao it also copies the new root into qualTonica when the slot is
                // already custom.
                numTonica = position;

                mainActivity.faixaEscolhaPopup(qualTom, isMaior, isSetima, numTonica, numAcorde);
                informaSomCarregado();
                ajustaBotao(Listas.tonicas(numTonica), Listas.acordes[numAcorde]);
            }
            @Override
            public void onNothingSelected(AdapterView <?> parent) {
            }
        });

        Spinner spAcorde = popupView.findViewById(R.id.sp_acorde);
        ArrayAdapter<String> adapterAcorde = new ArrayAdapter<>(popupView.getContext(), R.layout.spinner_texto, arrayAcorde);
        spAcorde.setAdapter(adapterAcorde);
        spAcorde.setSelection(numAcorde);
        spAcorde.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same flow as the root spinner, for the chord type.
                numAcorde = position;

                mainActivity.faixaEscolhaPopup(qualTom, isMaior, isSetima, numTonica, numAcorde);
                informaSomCarregado();
                ajustaBotao(Listas.tonicas(numTonica), Listas.acordes[numAcorde]);
            }
            @Override
            public void onNothingSelected(AdapterView <?> parent) {
            }
        });

        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window token
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // Must run after showAtLocation, because the popup's container view and its window layout
        // params only exist once the popup is shown.
        dimBehind(popupWindow);

        //Grau I
        btEscI.setOnTouchListener((v, event) -> {

            // Acting on ACTION_DOWN responds the moment the button is pressed. Returning false
            // below leaves the event to the button's normal handling.
            if(event.getAction() == MotionEvent.ACTION_DOWN){

                desselecionaTodos();

                // In the first mode the tap writes the degree straight into the slot and closes
                // the popup. After the custom button has been pressed the tap only highlights and
                // previews, and Aplicar commits.
                if(isPrimeiro){
                    qualGrau = 1;
                    // Must come before aplicar, which writes qualTonica and qualAcorde into the
                    // slot.
                    atualizaValores();
                    mainActivity.btToque[pos].setBackgroundResource(R.drawable.bt_toque_verde);
                    aplicar();

                    if (pos > mainActivity.max)
                        mainActivity.max = pos;

                    mainActivity.mudou = true;
                    popupWindow.dismiss();
                }else{
                    qualGrau = 1;
                    atualizaValores();
                    btEscI.setBackgroundResource(R.drawable.verde_radial_a);
                    mainActivity.playEscolhaPopup(0);
                }
            }

            return false;
        });
        //Grau II
        btEscII.setOnTouchListener((v, event) -> {

            // Same flow as degree I, with the yellow colour and preview index 1.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                desselecionaTodos();

                if(isPrimeiro){
                    qualGrau = 2;
                    atualizaValores();
                    mainActivity.btToque[pos].setBackgroundResource(R.drawable.bt_toque_amarelo);
                    aplicar();

                    if (pos > mainActivity.max)
                        mainActivity.max = pos;

                    mainActivity.mudou = true;
                    popupWindow.dismiss();
                }else{
                    qualGrau = 2;
                    atualizaValores();
                    btEscII.setBackgroundResource(R.drawable.amarelo_radial_a);
                    mainActivity.playEscolhaPopup(1);
                }
            }

            return false;
        });
        //Grau III
        btEscIII.setOnTouchListener((v, event) -> {

            // Same flow as degree I, with the green colour and preview index 2.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                desselecionaTodos();

                if(isPrimeiro){
                    qualGrau = 3;
                    atualizaValores();
                    mainActivity.btToque[pos].setBackgroundResource(R.drawable.bt_toque_verde);
                    aplicar();

                    if (pos > mainActivity.max)
                        mainActivity.max = pos;

                    mainActivity.mudou = true;
                    popupWindow.dismiss();
                }else{
                    qualGrau = 3;
                    atualizaValores();
                    btEscIII.setBackgroundResource(R.drawable.verde_radial_a);
                    mainActivity.playEscolhaPopup(2);
                }
            }

            return false;
        });
        //Grau IV
        btEscIV.setOnTouchListener((v, event) -> {

            // Same flow as degree I, with the yellow colour and preview index 3.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                desselecionaTodos();

                if(isPrimeiro){
                    qualGrau = 4;
                    atualizaValores();
                    mainActivity.btToque[pos].setBackgroundResource(R.drawable.bt_toque_amarelo);
                    aplicar();

                    if (pos > mainActivity.max)
                        mainActivity.max = pos;

                    mainActivity.mudou = true;
                    popupWindow.dismiss();
                }else{
                    qualGrau = 4;
                    atualizaValores();
                    btEscIV.setBackgroundResource(R.drawable.amarelo_radial_a);
                    mainActivity.playEscolhaPopup(3);
                }
            }

            return false;
        });
        //Grau V
        btEscV.setOnTouchListener((v, event) -> {

            // Same flow as degree I, with the red colour and preview index 4.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                desselecionaTodos();

                if(isPrimeiro){
                    qualGrau = 5;
                    atualizaValores();
                    mainActivity.btToque[pos].setBackgroundResource(R.drawable.bt_toque_vermelho);
                    aplicar();

                    if (pos > mainActivity.max)
                        mainActivity.max = pos;

                    mainActivity.mudou = true;
                    popupWindow.dismiss();
                }else{
                    qualGrau = 5;
                    atualizaValores();
                    btEscV.setBackgroundResource(R.drawable.vermelho_radial_a);
                    mainActivity.playEscolhaPopup(4);
                }
            }

            return false;
        });
        //Grau VI
        btEscVI.setOnTouchListener((v, event) -> {

            // Same flow as degree I, with the green colour and preview index 5.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                desselecionaTodos();

                if(isPrimeiro){
                    qualGrau = 6;
                    atualizaValores();
                    mainActivity.btToque[pos].setBackgroundResource(R.drawable.bt_toque_verde);
                    aplicar();

                    if (pos > mainActivity.max)
                        mainActivity.max = pos;

                    mainActivity.mudou = true;
                    popupWindow.dismiss();
                }else{
                    qualGrau = 6;
                    atualizaValores();
                    btEscVI.setBackgroundResource(R.drawable.verde_radial_a);
                    mainActivity.playEscolhaPopup(5);
                }
            }

            return false;
        });
        //Grau VII
        btEscVII.setOnTouchListener((v, event) -> {

            // Same flow as degree I, with the red colour and preview index 6.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                desselecionaTodos();

                if(isPrimeiro){
                    qualGrau = 7;
                    atualizaValores();
                    mainActivity.btToque[pos].setBackgroundResource(R.drawable.bt_toque_vermelho);
                    aplicar();

                    if (pos > mainActivity.max)
                        mainActivity.max = pos;

                    mainActivity.mudou = true;
                    popupWindow.dismiss();
                }else{
                    qualGrau = 7;
                    atualizaValores();
                    btEscVII.setBackgroundResource(R.drawable.vermelho_radial_a);
                    mainActivity.playEscolhaPopup(6);
                }
            }

            return false;
        });

        //Apagar
        btEscApagar.setOnClickListener(view17 -> {
            // Resets the slot to its empty state: no label, the inactive background, degree 0, and
            // root and chord -1. The duration chosen in the spinner is kept.
            mainActivity.btToque[pos].setText("");
            mainActivity.btToque[pos].setBackgroundResource(R.drawable.bt_toque_inativo);
            mainActivity.tvIndG[pos].setText("");
            mainActivity.tvIndD[pos].setText("");
            mainActivity.graus[pos] = 0;
            mainActivity.duracoes[pos] = qualDuracao;
            mainActivity.tonicas[pos] = -1;
            mainActivity.acordes[pos] = -1;
            // max is rebuilt from scratch so that clearing the last chord shrinks it. It stays 0
            // when every slot is empty.
            mainActivity.max = 0;
            for (int i = 0; i < GerarPDF.MAX_PROGRESSAO; i++) {
                if (mainActivity.tonicas[i] != -1)
                    mainActivity.max = i;
            }
            mainActivity.mudou = true;
            popupWindow.dismiss();
        });

        //personalizado
        btEscPersonalizado.setOnTouchListener((v, event) -> {

            if(event.getAction() == MotionEvent.ACTION_DOWN){
                desselecionaTodos();
                // From here on, degree taps only preview, so the popup stays open until Aplicar or
                // Fechar is pressed.
                isPrimeiro = false;
                qualGrau = 0;
                // Takes the spinner values as the working chord. Degree 0 makes aplicar show no
                // numeral and makes Aplicar colour the slot blue.
                qualTonica = numTonica;
                qualAcorde = numAcorde;
                btEscPersonalizado.setBackgroundResource(R.drawable.azul_radial_a);

                mainActivity.playEscolhaPopup(7);
            }

            return false;
        });

        popupWindow.setOnDismissListener(() -> {
            // Cancels any pending sound-loaded check so it cannot run against the progress bar of
            // the dismissed popup.
            handler.removeCallbacksAndMessages(null);
            mainActivity.faixaGrausProgressao();
        });
    }

    /**
     * Maps each zero-based degree g to its root pitch class in the key and to its seventh-chord
     * index. For example, with qualTom 9 in major, degree V gives 7 + 9 = 16, which is above 11
     * and so becomes 4, with index 8. One subtraction is enough while qualTom is in 0–11, since
     * the largest sum is 22.
     */
    void audioSetimas(int qualTom, boolean isMaior){
        // I, II, III, IV, V, VI, VII
        int[] notasEscalaMaior = {0, 2, 4, 5, 7, 9, 11};
        int[] notasEscalaMenor = {0, 2, 3, 5, 7, 8, 10};
        int[] tetradesMaior = {9, 10, 10, 9, 8, 10, 11};
        int[] tetradesMenor = {10, 11, 9, 10, 10, 9, 8};

        for(int g=0; g<7; g++){
            if(isMaior){
                novasTonicas[g] = notasEscalaMaior[g] + qualTom;
                if(novasTonicas[g] > 11)
                    novasTonicas[g] = novasTonicas[g] - 12;
                novasTetrades[g] = tetradesMaior[g];
            }else{
                novasTonicas[g] = notasEscalaMenor[g] + qualTom;
                if(novasTonicas[g] > 11)
                    novasTonicas[g] = novasTonicas[g] - 12;
                novasTetrades[g] = tetradesMenor[g];
            }
        }
    }

    /**
     * Builds a button label for a zero-based degree from the key, the mode and isSetima. The
     * parameter hides the field of the same name, so the popup's selected degree is not read here.
     * For example, major key 0 at index 1 without sevenths gives Listas.tonicas(2) plus
     * Listas.acordes[1].
     */
    private String nomeAcordes(int qualGrau){
        // I, II, III, IV, V, VI, VII
        int tipoAcordeMaior[] = {0,1,1,0,0,1,2};
        int tipoAcordeMenor[] = {1,2,0,1,1,0,0};

        int[] notasEscalaMaior = {0, 2, 4, 5, 7, 9, 11};//Maior
        int[] notasEscalaMenor = {0, 2, 3, 5, 7, 8, 10}; //Menor

        int tipoSetimaMaior[] = {9,10,10,9,8,10,11};
        int tipoSetimaMenor[] = {10,11,9,10,10,9,8};

        if(isSetima){
            if(isMaior){
                return(Listas.tonicas(qualTom + notasEscalaMaior[qualGrau]))+Listas.acordes[tipoSetimaMaior[qualGrau]];
            }else{
                return(Listas.tonicas(qualTom + notasEscalaMenor[qualGrau]))+Listas.acordes[tipoSetimaMenor[qualGrau]];
            }
        }else{
            if(isMaior){
                return(Listas.tonicas(qualTom + notasEscalaMaior[qualGrau]))+Listas.acordes[tipoAcordeMaior[qualGrau]];
            }else{
                return(Listas.tonicas(qualTom + notasEscalaMenor[qualGrau]))+Listas.acordes[tipoAcordeMenor[qualGrau]];
            }
        }
    }

    private void ajustaBotao(String tonica, String acorde){
        // Keeps a custom slot's working chord in step with the spinners, so Aplicar commits what
        // they show. A degree slot or an empty slot is left as it is.
        if (qualGrau == 0 && qualTonica != -1) {
            qualTonica = numTonica;
            qualAcorde = numAcorde;
        }

        btEscPersonalizado.setText(tonica + acorde);

    }

    /**
     * Derives qualTonica and qualAcorde from the one-based qualGrau, which is why the tables are
     * read at qualGrau - 1; degree 0 keeps the spinner values. For example, key 10 minor, degree
     * III without sevenths gives 10 + 3 = 13, wrapped to 1, with chord index tipoAcordeMenor[2] =
     * 0.
     */
    private void atualizaValores(){

        int tipoAcordeMaior[] = {0,1,1,0,0,1,2};
        int tipoAcordeMenor[] = {1,2,0,1,1,0,0};

        int[] notasEscalaMaior = {0, 2, 4, 5, 7, 9, 11}; //Maior
        int[] notasEscalaMenor = {0, 2, 3, 5, 7, 8, 10}; //Menor

        int tipoSetimaMaior[] = {9,10,10,9,8,10,11};
        int tipoSetimaMenor[] = {10,11,9,10,10,9,8};

        if(qualGrau != 0) {

            if(isSetima){
                if(isMaior){
                    qualTonica = qualTom + notasEscalaMaior[qualGrau - 1];
                    if(qualTonica > 11)
                        qualTonica = qualTonica - 12;
                    qualAcorde = tipoSetimaMaior[qualGrau - 1];
                }else{
                    qualTonica = qualTom + notasEscalaMenor[qualGrau - 1];
                    if(qualTonica > 11)
                        qualTonica = qualTonica - 12;
                    qualAcorde = tipoSetimaMenor[qualGrau - 1];
                }
            }else{
                if(isMaior){
                    qualTonica = qualTom + notasEscalaMaior[qualGrau - 1];
                    if(qualTonica > 11)
                        qualTonica = qualTonica - 12;
                    qualAcorde = tipoAcordeMaior[qualGrau - 1];
                }else{
                    qualTonica = qualTom + notasEscalaMenor[qualGrau - 1];
                    if(qualTonica > 11)
                        qualTonica = qualTonica - 12;
                    qualAcorde = tipoAcordeMenor[qualGrau - 1];
                }
            }

        }
    }

    /**
     * Writes the working chord into slot pos of MainActivity's arrays and refreshes that slot's
     * button, degree numeral and duration label. Aplicar calls it only when qualTonica is not -1,
     * and degree taps run atualizaValores first.
     */
    private void aplicar(){
        mainActivity.btToque[pos].setText(Listas.tonicas(qualTonica)+ Listas.acordes[qualAcorde]);
        mainActivity.tonicas[pos] = qualTonica;
        mainActivity.acordes[pos] = qualAcorde;

        // Index 0 is blank, so a custom chord shows no numeral.
        String[] lista = {"", "I", "II", "III", "IV", "V", "VI", "VII"};
        mainActivity.tvIndG[pos].setText(lista[qualGrau]);
        mainActivity.graus[pos] = qualGrau;

        // The order matches the duration spinner, so qualDuracao must be 0–2.
        String[] arrayDuracao = {"½", "1", "2"};
        mainActivity.tvIndD[pos].setText(arrayDuracao[qualDuracao]);
        mainActivity.duracoes[pos] = qualDuracao;
    }

    /**
     * Puts every choice button back to its plain colour before a new one is highlighted.
     */
    private void desselecionaTodos() {
        btEscI.setBackgroundResource(R.drawable.bt_grau_verde);
        btEscII.setBackgroundResource(R.drawable.bt_grau_amarelo);
        btEscIII.setBackgroundResource(R.drawable.bt_grau_verde);
        btEscIV.setBackgroundResource(R.drawable.bt_grau_amarelo);
        btEscV.setBackgroundResource(R.drawable.bt_grau_vermelho);
        btEscVI.setBackgroundResource(R.drawable.bt_grau_verde);
        btEscVII.setBackgroundResource(R.drawable.bt_grau_vermelho);
        btEscPersonalizado.setBackgroundResource(R.drawable.bt_grau_azul);
    }

    /**
     * Each call that finds the sound unloaded schedules another check in 100 ms, replacing the
     * pending one. The chain ends when isCarregado becomes true or the popup is dismissed.
     */
    private void informaSomCarregado() {
        if (mainActivity.isCarregado) {
            pbEscolha.setVisibility(View.GONE);
        } else {
            pbEscolha.setVisibility(View.VISIBLE);

            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::informaSomCarregado, 100);
        }
    }

    private void dimBehind(PopupWindow popupWindow) {
        // A PopupWindow with a background wraps its content in one more view, so the window's root
        // sits one level further up. That root's layout params are the window's own params.
        View container = (popupWindow.getBackground() == null) ? (View) popupWindow.getContentView().getParent() :  (View) popupWindow.getContentView().getParent().getParent();
        WindowManager wm = (WindowManager) popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        // FLAG_DIM_BEHIND is OR-ed in, so the window keeps its other flags. 0.5 dims what is
        // behind to half.
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.5f;
        wm.updateViewLayout( container, p );
    }
}
