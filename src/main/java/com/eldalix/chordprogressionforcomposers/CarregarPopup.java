package com.eldalix.chordprogressionforcomposers;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * Popup listing the five save slots of the file "Dados". Choosing a used slot loads it into
 * MainActivity; its delete button frees it for the next save.
 */
public class CarregarPopup {

    private final MainActivity mainActivity;
    Button[] btSlot = new Button[5];

    public CarregarPopup(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void showPopupWindow(final View view) {
        LayoutInflater inflater = (LayoutInflater)
                view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_carregar, null);

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        HistoricoPopup.dimBehind(popupWindow);

        Button btFechar = popupView.findViewById(R.id.btn_fechar);
        btFechar.setOnClickListener(v -> popupWindow.dismiss());

        int[] idsSlot = {R.id.bt_slot0, R.id.bt_slot1, R.id.bt_slot2, R.id.bt_slot3, R.id.bt_slot4};
        int[] idsApagar = {R.id.bt_apagar0, R.id.bt_apagar1, R.id.bt_apagar2, R.id.bt_apagar3, R.id.bt_apagar4};
        for (int i = 0; i < 5; i++) {
            // Slot i starts at line 7 * i, as SalvarPopup writes it; that line is "1" while used.
            final int pos = 7 * i;
            btSlot[i] = popupView.findViewById(idsSlot[i]);
            nomear(i);
            btSlot[i].setOnClickListener(v -> {
                if (mainActivity.load(pos).equals("1")) {
                    carregar(pos);
                    popupWindow.dismiss();
                }
            });
            final int n = i;
            Button btApagar = popupView.findViewById(idsApagar[i]);
            btApagar.setOnClickListener(v -> {
                mainActivity.save(pos, "");
                nomear(n);
            });
        }
    }

    private void nomear(int i) {
        if (mainActivity.load(7 * i).equals("1"))
            btSlot[i].setText(mainActivity.load(7 * i + 1));
        else btSlot[i].setText(R.string.livre);
    }

    /**
     * Reads back what SalvarPopup wrote: line pos + 2 holds qualRitmo, qualEstilo, qualTom,
     * isMaior (1/0), timer and max; lines pos + 3 to pos + 6 the graus, duracoes, tonicas and
     * acordes of the eight slots.
     */
    private void carregar(int pos) {
        mainActivity.stop();
        String[] atributos = mainActivity.load(pos + 2).split(",");
        mainActivity.qualRitmo = Integer.parseInt(atributos[0]);
        mainActivity.qualEstilo = Integer.parseInt(atributos[1]);
        mainActivity.qualTom = Integer.parseInt(atributos[2]);
        mainActivity.isMaior = atributos[3].equals("1");
        mainActivity.timer = Integer.parseInt(atributos[4]);
        mainActivity.max = Integer.parseInt(atributos[5]);
        int[][] listas = {mainActivity.graus, mainActivity.duracoes, mainActivity.tonicas, mainActivity.acordes};
        for (int l = 0; l < 4; l++) {
            String[] valores = mainActivity.load(pos + 3 + l).split(",");
            for (int i = 0; i < GerarPDF.MAX_PROGRESSAO; i++)
                listas[l][i] = Integer.parseInt(valores[i]);
        }
        mainActivity.preencheTablaturas();
        mainActivity.atualizaBotoesGrauToque();
        mainActivity.populaBotoes();
        mainActivity.mudou = true;
    }
}
