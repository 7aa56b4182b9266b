/*
 * Shows a popup where the user picks a tempo and one of twelve patterns, from either the drum
 * rhythm list or the piano style list, while MainActivity previews the choice live. On opening,
 * MainActivity's timer, qualRitmo and qualEstilo are copied into the ...I fields. Slider moves and
 * button taps write straight into MainActivity's timer and pattern tables and into the ...M
 * fields. Pressing apply commits the ...M values for the list on screen, and any other dismissal
 * restores the opening values. estadoPopupRitmo is 1 while drum rhythms are shown, 2 for piano
 * styles and 0 once closed.
 */
package com.eldalix.chordprogressionforcomposers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

public class RitmoPopup {
    private final MainActivity mainActivity;

    /**
     * Set only by the apply button, before it dismisses, so the dismiss listener keeps the changes
     * instead of restoring the opening values.
     */
    boolean aplicado=false;
    int pBpmM,pBpmI,qualRitmoM, qualEstiloM,qualRitmoI, qualEstiloI;
    /**
     * True while the drum rhythm list is shown, false for piano styles. It decides which table
     * alterar writes, which index the buttons set and which preview liga starts. Being a field, it
     * carries the last shown list into the next opening of the same instance.
     */
    boolean isRitmos=true;
    Button btRitmo1,btRitmo2,btRitmo3,btRitmo4,btRitmo5,btRitmo6,btRitmo7,btRitmo8,btRitmo9,btRitmo10,btRitmo11,btRitmo12;
    public RitmoPopup(MainActivity mainActivity){
        this.mainActivity=mainActivity;
    }

    public void showPopupWindow(View v) {
        LayoutInflater layoutInflater = (LayoutInflater)v.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupview = layoutInflater.inflate(R.layout.popup_ritmo,null);
        PopupWindow p = new PopupWindow(popupview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        p.showAtLocation(v, Gravity.CENTER,0,0);
        // Must run after showAtLocation, because the window container whose layout params
        // dimBehind edits only exists once the popup is shown.
        dimBehind(p);
        mainActivity.estadoPopupRitmo=isRitmos?1:2;
        // This is integer division, so a round trip can drift: 143 BPM gives timer 104, and
        // 15000/104 gives back 144.
        pBpmM=pBpmI=15000/ mainActivity.timer;
        qualRitmoM=qualRitmoI=mainActivity.qualRitmo;
        qualEstiloM=qualEstiloI=mainActivity.qualEstilo;
        SeekBar sk = popupview.findViewById(R.id.sk_bpm);
        // The seek bar's progress is BPM minus 50, so the lowest reachable tempo is 50 and a lower
        // start value is raised to 50. The label still shows the unclamped pBpmM, while a
        // cancelled popup restores timer from this clamped pBpmI.
        if (pBpmI<50){pBpmI=50;}
        // The change listener is attached further down, so this initial setProgress does not write
        // timer.
        sk.setProgress(pBpmI-50);
        final TextView tvBpm = popupview.findViewById(R.id.tv_bpm);
        tvBpm.setText(pBpmM + " "+popupview.getResources().getString(R.string.bpm));

        btRitmo1=popupview.findViewById(R.id.bt_ritmo1);
        btRitmo2=popupview.findViewById(R.id.bt_ritmo2);
        btRitmo3=popupview.findViewById(R.id.bt_ritmo3);
        btRitmo4=popupview.findViewById(R.id.bt_ritmo4);
        btRitmo5=popupview.findViewById(R.id.bt_ritmo5);
        btRitmo6=popupview.findViewById(R.id.bt_ritmo6);
        btRitmo7=popupview.findViewById(R.id.bt_ritmo7);
        btRitmo8=popupview.findViewById(R.id.bt_ritmo8);
        btRitmo9=popupview.findViewById(R.id.bt_ritmo9);
        btRitmo10=popupview.findViewById(R.id.bt_ritmo10);
        btRitmo11=popupview.findViewById(R.id.bt_ritmo11);
        btRitmo12=popupview.findViewById(R.id.bt_ritmo12);
        // seleciona only paints one button green, so every button is reset first.
        zeraBackground();
        if(isRitmos) {
            seleciona(qualRitmoI);
        } else{ seleciona(qualEstiloI);}

        Button btnFechar = popupview.findViewById(R.id.btn_fechar);
        // Closing goes through the dismiss listener with aplicado false, which restores the
        // opening values.
        btnFechar.setOnClickListener(v12 -> p.dismiss());

        Button btnConfirmar = popupview.findViewById(R.id.btn_aplicar);
        btnConfirmar.setOnClickListener(v1 -> {
            aplicado=true;
            // After any slider move pBpmM already equals progress+50, so this keeps the bar where
            // it is.
            sk.setProgress(pBpmM-50);
            mainActivity.timer =15000/pBpmM;
            // Only the list on screen is committed; a pick made in the other list before toggling
            // was already undone by the toggle.
            if(isRitmos){mainActivity.qualRitmo =qualRitmoM;}
            else{mainActivity.qualEstilo =qualEstiloM;}
            p.dismiss();
        });

        TextView btRitmoEstilo = popupview.findViewById(R.id.bt_ritmo_estilo);
        TextView icRitmo = popupview.findViewById(R.id.tv_ic_ritmo);
        TextView icEstilo = popupview.findViewById(R.id.tv_ic_estilo);
        btRitmoEstilo.setOnClickListener(v13 -> {
            if (isRitmos){
                icRitmo.setBackgroundResource(R.drawable.ic_bateria_d);
                icEstilo.setBackgroundResource(R.drawable.ic_piano);
                // alterar runs while isRitmos is still true, so it rewrites the rhythm table with
                // the opening rhythm before the flag flips. Swapping these lines would overwrite
                // the style table instead.
                alterar(qualRitmoI);
                isRitmos=false;
                zeraBackground();
                seleciona(qualEstiloI);
                // Any pending style pick from an earlier visit to this list is dropped, and the
                // opening style is highlighted again.
                qualEstiloM=qualEstiloI;
                // Stops the drum loop and resets the shared step counter before starting piano, so
                // the new preview begins at step 0 and the two loops don't run together.
                mainActivity.handler.removeCallbacks(mainActivity.playBateria);
                mainActivity.count = 0;
                mainActivity.playPiano.run();
                mainActivity.estadoPopupRitmo=2;
            }else{
                icRitmo.setBackgroundResource(R.drawable.ic_bateria);
                icEstilo.setBackgroundResource(R.drawable.ic_piano_d);
                alterar(qualEstiloI);
                isRitmos=true;
                zeraBackground();
                seleciona(qualRitmoI);
                qualRitmoM=qualRitmoI;
                alterar(qualRitmoM);
                // The same hand-over in the other direction: stop piano, reset count, start drums.
                mainActivity.handler.removeCallbacks(mainActivity.playPiano);
                mainActivity.count = 0;
                mainActivity.playBateria.run();
                mainActivity.estadoPopupRitmo=1;
            }
        });

        sk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 70 gives 120 BPM and timer 15000/120 = 125. timer is written live, so
                // the preview follows the slider before apply.
                mainActivity.timer = 15000/(progress+50);
                pBpmM=(progress+50);
                tvBpm.setText(pBpmM + " "+ popupview.getResources().getString(R.string.bpm));
                // For progress 23 through 86 (73 to 136 BPM) the label is raised 30 pixels while
                // dragging, and onStopTrackingTouch puts it back.
                if (progress>22 && progress<87){
                    tvBpm.setTranslationY(-30);
                }else{
                    tvBpm.setTranslationY(0);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //NADA
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tvBpm.setTranslationY(0);
            }
        });

        p.setOnDismissListener(() -> {
            // Both loops are removed because either may be running, depending on which list was
            // shown.
            mainActivity.handler.removeCallbacks(mainActivity.playBateria);
            mainActivity.handler.removeCallbacks(mainActivity.playPiano);
            mainActivity.count = 0;
            mainActivity.estadoPopupRitmo=0;
            // Without apply, timer and the shown list's table and index return to their opening
            // values. The other list was already restored when the user toggled away from it.
            if(!aplicado) {
                mainActivity.timer = 15000/pBpmI;
                if(isRitmos){
                    alterar(qualRitmoI);
                    mainActivity.qualRitmo =qualRitmoI;}
                else{
                    alterar(qualEstiloI);
                    mainActivity.qualEstilo =qualEstiloI;}
            }
        });

        //BOTÕES DO RITMO ou ESTILO
        btRitmo1.setOnClickListener(v14 -> {
            // Button n maps to index n−1. alterar copies that pattern into MainActivity's table at
            // once, but MainActivity's qualRitmo or qualEstilo change only on apply.
            alterar(0);
            zeraBackground();
            btRitmo1.setBackgroundResource(R.drawable.bt_verde_quadrado);
            if (isRitmos){qualRitmoM=0;}else{qualEstiloM=0;}
        });
        btRitmo2.setOnClickListener(v15 -> {
            alterar(1);
            zeraBackground();
            btRitmo2.setBackgroundResource(R.drawable.bt_verde_quadrado);
            if (isRitmos){qualRitmoM=1;}else{qualEstiloM=1;}
        });
        btRitmo3.setOnClickListener(v16 -> {
            alterar(2);
            zeraBackground();
            btRitmo3.setBackgroundResource(R.drawable.bt_verde_quadrado);
            if (isRitmos){qualRitmoM=2;}else{qualEstiloM=2;}
        });
        btRitmo4.setOnClickListener(v17 -> {
            alterar(3);
            zeraBackground();
            btRitmo4.setBackgroundResource(R.drawable.bt_verde_quadrado);
            if (isRitmos){qualRitmoM=3;}else{qualEstiloM=3;}
        });
        btRitmo5.setOnClickListener(v18 -> {
            alterar(4);
            zeraBackground();
            btRitmo5.setBackgroundResource(R.drawable.bt_verde_quadrado);
            if (isRitmos){qualRitmoM=4;}else{qualEstiloM=4;}
        });
        btRitmo6.setOnClickListener(v19 -> {
            alterar(5);
            zeraBackground();
            btRitmo6.setBackgroundResource(R.drawable.bt_verde_quadrado);
            if (isRitmos){qualRitmoM=5;}else{qualEstiloM=5;}
        });
        btRitmo7.setOnClickListener(v110 -> {
            alterar(6);
            zeraBackground();
            btRitmo7.setBackgroundResource(R.drawable.bt_verde_quadrado);
            if (isRitmos){qualRitmoM=6;}else{qualEstiloM=6;}
        });
        btRitmo8.setOnClickListener(v111 -> {
            alterar(7);
            zeraBackground();
            btRitmo8.setBackgroundResource(R.drawable.bt_verde_quadrado);
            if (isRitmos){qualRitmoM=7;}else{qualEstiloM=7;}
        });
        btRitmo9.setOnClickListener(v112 -> {
            alterar(8);
            zeraBackground();
            btRitmo9.setBackgroundResource(R.drawable.bt_verde_quadrado);
            if (isRitmos){qualRitmoM=8;}else{qualEstiloM=8;}
        });
        btRitmo10.setOnClickListener(v113 -> {
            alterar(9);
            zeraBackground();
            btRitmo10.setBackgroundResource(R.drawable.bt_verde_quadrado);
            if (isRitmos){qualRitmoM=9;}else{qualEstiloM=9;}
        });
        btRitmo11.setOnClickListener(v114 -> {
            alterar(10);
            zeraBackground();
            btRitmo11.setBackgroundResource(R.drawable.bt_verde_quadrado);
            if (isRitmos){qualRitmoM=10;}else{qualEstiloM=10;}
        });
        btRitmo12.setOnClickListener(v115 -> {
            alterar(11);
            zeraBackground();
            btRitmo12.setBackgroundResource(R.drawable.bt_verde_quadrado);
            if (isRitmos){qualRitmoM=11;}else{qualEstiloM=11;}
        });

        // Starts the preview of the shown list 700 ms after showing, on the looper of the thread
        // that called this method, unless the popup was closed before then.
        new Handler().postDelayed(() -> {if (p.isShowing()) liga();}, 700);
    }
    /**
     * Starts the preview loop for the list on screen by running MainActivity's Runnable directly
     * on the calling thread.
     */
    void liga(){
        if (isRitmos) mainActivity.playBateria.run();
        else mainActivity.playPiano.run();
    }

    /**
     * Copies the first 16 entries of pattern i into MainActivity's rhythm or style table, chosen
     * by isRitmos. System.arraycopy throws IndexOutOfBoundsException if either array is shorter
     * than 16, and an out-of-range i fails on the row lookup.
     */
    private void alterar(int i) {
        if(isRitmos) {
            System.arraycopy(Listas.ritmos[i], 0, mainActivity.tablaturaRitmos, 0, 16);
        }else {
            System.arraycopy(Listas.estilos[i], 0, mainActivity.tablaturaEstilos, 0, 16);
        }
    }
    /**
     * Paints the button for index i (0 to 11) green without clearing the others; any other i
     * selects nothing.
     */
    void seleciona(int i){
        switch (i){
            case 0:btRitmo1.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 1: btRitmo2.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 2: btRitmo3.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 3: btRitmo4.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 4: btRitmo5.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 5: btRitmo6.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 6: btRitmo7.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 7: btRitmo8.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 8: btRitmo9.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 9: btRitmo10.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 10: btRitmo11.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 11: btRitmo12.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            default:break;
        }
    }

    /**
     * Puts all twelve buttons back to the unselected background.
     */
    void zeraBackground(){
        btRitmo1.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btRitmo2.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btRitmo3.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btRitmo4.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btRitmo5.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btRitmo6.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btRitmo7.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btRitmo8.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btRitmo9.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btRitmo10.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btRitmo11.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btRitmo12.setBackgroundResource(R.drawable.bt_claro_quadrado);
    }

    // Dims the screen behind the popup
    private void dimBehind(PopupWindow popupWindow) {
        // The view to edit is the window root the popup was attached with. When the popup has a
        // background, the content sits one wrapper deeper, hence the extra getParent.
        View container;
        if (popupWindow.getBackground() == null) {
            container = (View) popupWindow.getContentView().getParent();
        } else {
            container = (View) popupWindow.getContentView().getParent().getParent();
        }
        WindowManager windowManager = (WindowManager) popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        // Or-ing FLAG_DIM_BEHIND keeps every other flag on the popup window.
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Half-strength dimming of what lies behind.
        p.dimAmount = 0.5f;
        // Pushes the changed flags to the window that is already shown, which is why
        // showPopupWindow calls dimBehind right after showAtLocation.
        windowManager.updateViewLayout(container, p);
    }
}
