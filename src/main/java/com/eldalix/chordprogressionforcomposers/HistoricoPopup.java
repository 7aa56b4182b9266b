/*
 * Shows the history popup and connects its five buttons to the history that MainActivity keeps.
 * The history lives in parallel arrays in MainActivity (qualTomH, maxH, grausH and others),
 * reached through ordemH, where a value of -1 marks an empty slot. nomear labels each filled
 * button with its chord names. A click on a filled button loads that entry into the live fields
 * through alterar and closes the popup, while clicks on empty slots are ignored.
 */
package com.eldalix.chordprogressionforcomposers;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * Popup listing the last five progressions played, newest first. Choosing one loads it into
 * MainActivity.
 */
public class HistoricoPopup {

    private final MainActivity mainActivity;
    Button[] btHist = new Button[5];

    public HistoricoPopup(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void showPopupWindow(final View view) {

        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater)
                view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_historico, null);

        // The final true makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0 ,0);

        // This must follow showAtLocation, because the content view only gets a parent window once
        // it is shown.
        dimBehind(popupWindow);

        // get a reference to the buttons in popup_historico.xml
        btHist[0] = popupView.findViewById(R.id.bt_hist0); // botao 1 do historico
        btHist[1] = popupView.findViewById(R.id.bt_hist1); // botao 2
        btHist[2] = popupView.findViewById(R.id.bt_hist2); // botao 3
        btHist[3] = popupView.findViewById(R.id.bt_hist3); // botao 4
        btHist[4] = popupView.findViewById(R.id.bt_hist4); // botao 5

        // Fecha janela Popup
        Button btFechar = popupView.findViewById(R.id.btn_fechar);
        btFechar.setOnClickListener(v -> popupWindow.dismiss());

        //Nomear todos os botoes do historico:
        nomear();

        //Clique no botao 1 com o novo acorde do historico
        btHist[0].setOnClickListener(v -> {
            // An empty slot leaves the popup open and does nothing.
            if(mainActivity.ordemH[0] != -1) {
                alterar(0);
                popupWindow.dismiss();
            }
        });

        btHist[1].setOnClickListener(v -> {
            if(mainActivity.ordemH[1] != -1) {
                alterar(1);
                popupWindow.dismiss();
            }
        });

        btHist[2].setOnClickListener(v -> {
            if(mainActivity.ordemH[2] != -1) {
                alterar(2);
                popupWindow.dismiss();
            }
        });

        btHist[3].setOnClickListener(v -> {
            if(mainActivity.ordemH[3] != -1) {
                alterar(3);
                popupWindow.dismiss();
            }
        });

        btHist[4].setOnClickListener(v -> {
            if(mainActivity.ordemH[4] != -1) {
                alterar(4);
                popupWindow.dismiss();
            }
        });

    }

    private void alterar(int n) {
        // Playback is stopped before the live fields are overwritten.
        mainActivity.stop();
        // ordemH[n] turns the button position into the row of the history arrays that holds that
        // entry.
        mainActivity.qualTom = mainActivity.qualTomH[mainActivity.ordemH[n]];
        mainActivity.isMaior = mainActivity.isMaiorH[mainActivity.ordemH[n]];
        mainActivity.max = mainActivity.maxH[mainActivity.ordemH[n]];
        for (int i = 0; i < GerarPDF.MAX_PROGRESSAO; i++) {
            mainActivity.graus[i] = mainActivity.grausH[mainActivity.ordemH[n]][i];
            mainActivity.duracoes[i] =mainActivity.duracoesH[mainActivity.ordemH[n]][i];
            mainActivity.tonicas[i] = mainActivity.tonicasH[mainActivity.ordemH[n]][i];
            mainActivity.acordes[i] = mainActivity.acordesH[mainActivity.ordemH[n]][i];
        }
        // The buttons are refreshed only after all fields are copied, so they show the loaded
        // progression.
        mainActivity.atualizaBotoesGrauToque();
        mainActivity.populaBotoes();
        // Stores the chosen button as 1 to 5; for example, the third button gives 3.
        mainActivity.mudouH = n + 1;
    }

    private void nomear() {
        StringBuilder hist;
        for(int i = 0; i < 5; ++i) {
            hist = new StringBuilder();
            if(mainActivity.ordemH[i] != -1) {
                for(int j = 0; j < GerarPDF.MAX_PROGRESSAO; ++j) {
                    if(mainActivity.tonicasH[mainActivity.ordemH[i]][j] != -1) {
                        // A filled chord adds its tonic name and chord suffix, such as "Am ", to
                        // the label.
                        hist.append(Listas.tonicas(mainActivity.tonicasH[mainActivity.ordemH[i]][j])).append(Listas.acordes[mainActivity.acordesH[mainActivity.ordemH[i]][j]]).append(" ");
                    } else if (mainActivity.tonicasH[mainActivity.ordemH[i]][j] == -1 && j < mainActivity.maxH[mainActivity.ordemH[i]])
                        hist.append("_ ");
                }
                // Buttons for empty slots are not given text here, so they keep the text from the
                // layout.
                btHist[i].setText(hist.toString());
            }
        }
    }

    // darkens the background behind the popup window
    static void dimBehind(PopupWindow popupWindow) {
        // if bg behind is set then use that otherwise use the parent
        View container = (popupWindow.getBackground() == null) ?
                (View) popupWindow.getContentView().getParent() :
                (View) popupWindow.getContentView().getParent().getParent();

        WindowManager wm = (WindowManager) popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();

        // OR-ing keeps every other flag on the popup window beside FLAG_DIM_BEHIND.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Half-strength dimming of the window behind.
        params.dimAmount = 0.5f;
        // The new flags take effect only once the layout is pushed back to the window manager.
        wm.updateViewLayout(container, params);
    }

}
