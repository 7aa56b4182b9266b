/*
 * Shows a settings popup where two seek bars set the drum and piano volumes and a switch toggles
 * flat notation. Each seek bar move writes its volume straight into MainActivity, so changes take
 * effect while the popup is open. The positions captured on opening are restored on dismissal
 * unless Apply was pressed. Apply writes the switch state to the static MainActivity.isBemol, but
 * only stops playback and rebuilds the buttons when the switch was touched.
 */
package com.eldalix.chordprogressionforcomposers;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;

public class ConfigPopup{

    private final MainActivity mainActivity;
    int pBateriaI, pBateriaM, pPianoM, pPianoI;
    /**
     * switchBemolAlterado tells Apply whether the buttons need rebuilding. aplicado tells the
     * dismiss listener not to restore the opening volumes.
     */
    boolean isBemol = false, aplicado = false, switchBemolAlterado = false;

    public ConfigPopup(MainActivity mainActivity){

        this.mainActivity = mainActivity;

    }

    //método para exibir PopupWindow
    public void showPopupWindow(final View view){

        //configurações do Layout Inflater para identificar o layout da popup
        LayoutInflater layoutInflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.popup_config, null);

        //Configurações da PopupWindow de acordo com a tamanho da tela
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true);

        //Colocar a PopupWindow no centro do layout do celular

        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);

        // Must run after showAtLocation, because the content view only has a window parent once it
        // is shown.
        dimBehind(popupWindow);

        // Volume maps to a position as volume × 20, truncated; for example, 0.5 becomes 10 and 1.0
        // becomes 20.
        pBateriaI = (int) (mainActivity.volBateria * 20);
        pPianoI = (int) (mainActivity.volPiano * 20);

        pBateriaM = pBateriaI;
        pPianoM = pPianoI;

        SeekBar barBateria = popupView.findViewById(R.id.sk_bateria);
        SeekBar barPiano = popupView.findViewById(R.id.sk_piano);
        Switch switchBemol = popupView.findViewById(R.id.switch_bemol);

        if(MainActivity.isBemol){
            switchBemol.setChecked(true);
            isBemol = true;
        }

        // The listener is attached after the initial setChecked, so syncing the switch to the
        // stored state does not count as a user change.
        switchBemol.setOnCheckedChangeListener((buttonView, isChecked) -> { isBemol = isChecked; switchBemolAlterado = true; });

        // These calls run before the seek bar listeners are attached, so they only position the
        // bars and write no volume.
        barBateria.setProgress(pBateriaI);
        barPiano.setProgress(pPianoI);

        //Lógica dos botões
        Button btnFechar = popupView.findViewById(R.id.btn_fechar);
        btnFechar.setOnClickListener(v -> popupWindow.dismiss());

        Button btnAplicar = popupView.findViewById(R.id.btn_aplicar);
        btnAplicar.setOnClickListener(v -> {

            aplicado = true;

            barBateria.setProgress(pBateriaM);
            barPiano.setProgress(pPianoM);

            if(switchBemolAlterado){
                mainActivity.stop();
                MainActivity.isBemol = isBemol;
                mainActivity.atualizaBotoesGrauToque();
                mainActivity.populaBotoes();
            }

            popupWindow.dismiss();

        });

        barBateria.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresso, boolean usuario) {

                // Inverse of the opening mapping: position 10 gives 0.5 and position 20 gives 1.0.
                mainActivity.volBateria = progresso * 0.05f;
                pBateriaM = progresso;

            }
            //Estas linhas são obrigatórias, devem ficar vazias.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

        });

        barPiano.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresso, boolean usuario) {

                mainActivity.volPiano = progresso * 0.05f;
                pPianoM = progresso;

            }
            //Estas linhas são obrigatórias, devem ficar vazias.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

        });

        Button btnPadrao = popupView.findViewById(R.id.bt_padrao);
        btnPadrao.setOnClickListener(v -> {

            // Default position 20 is volume 1.0. setProgress fires the listeners below, which also
            // write the volumes live.
            pBateriaM = 20;
            pPianoM = 20;

            barBateria.setProgress(20);
            barPiano.setProgress(pPianoM);

            isBemol = false;
            // If the switch was on, this fires its listener and marks the flat setting as changed,
            // so Apply will rebuild the buttons.
            switchBemol.setChecked(false);

        });

        //evento disparado quando o popup é fechado
        popupWindow.setOnDismissListener(() -> {

            // Runs on every dismissal, including Close and Apply; only a popup closed without
            // Apply reverts to the opening volumes.
            if(!aplicado){
                mainActivity.volBateria = pBateriaI * 0.05f;
                mainActivity.volPiano = pPianoI * 0.05f;
            }

        });

    }

    //Obscurecer o resto da tela
    private void dimBehind(PopupWindow popupWindow) {

        View container;

        // With a background set, PopupWindow wraps the content in an extra view, so the window's
        // root is one level higher.
        if (popupWindow.getBackground() == null) {
            container = (View) popupWindow.getContentView().getParent();
        } else {
            container = (View) popupWindow.getContentView().getParent().getParent();
        }

        WindowManager wm = (WindowManager) popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);

        // The root view of the popup window carries WindowManager.LayoutParams, so the cast holds
        // for it.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();

        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // Half-strength dimming of everything behind the popup; the flag above is what enables
        // dimming.
        p.dimAmount = 0.5f;

        wm.updateViewLayout(container, p);

    }

    }
