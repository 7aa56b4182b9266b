/*
 * Shows the help layout in a full-width popup centred on the window of the given view, passes it
 * to HistoricoPopup.dimBehind and dismisses it from its close button.
 */
package com.eldalix.chordprogressionforcomposers;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * Popup with the help text on how to use the main screen.
 */
public class AjudaPopup {

    public void showPopupWindow(final View view) {
        LayoutInflater inflater = (LayoutInflater)
                view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_ajuda, null);

        // The last argument makes the popup focusable, so it takes key and touch input while open.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        HistoricoPopup.dimBehind(popupWindow);

        Button btFechar = popupView.findViewById(R.id.btn_fechar);
        btFechar.setOnClickListener(v -> popupWindow.dismiss());
    }
}
