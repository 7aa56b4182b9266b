package com.eldalix.chordprogressionforcomposers;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * Popup shown when all five save slots are used: a saved progression must be deleted first, in
 * CarregarPopup.
 */
public class BancoCheioPopup {

    private final MainActivity mainActivity;

    public BancoCheioPopup(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void showPopupWindow(final View view) {
        LayoutInflater inflater = (LayoutInflater)
                view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_banco_cheio, null);

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The view that opens it belongs to the save popup, which is closed by then: the popup is
        // placed on the main screen instead.
        View tela = mainActivity.getWindow().getDecorView();
        popupWindow.showAtLocation(tela, Gravity.CENTER, 0, 0);
        HistoricoPopup.dimBehind(popupWindow);

        Button btFechar = popupView.findViewById(R.id.btn_fechar);
        btFechar.setOnClickListener(v -> popupWindow.dismiss());

        Button btCarregar = popupView.findViewById(R.id.bt_abrir_carregar);
        btCarregar.setOnClickListener(v -> {
            popupWindow.dismiss();
            new CarregarPopup(mainActivity).showPopupWindow(tela);
        });
    }
}
