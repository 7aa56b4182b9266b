/*
 * Shows a centered popup over a dimmed screen where the user picks one of twelve keys and major or
 * minor. The choice lives in qualTomI and isMaiorI and is copied back to MainActivity only when
 * the apply button is pressed. showPopupWindow inflates and wires the views, reads the current key
 * from MainActivity, relabels and highlights the buttons, and finally calls botoesTom to attach
 * the key handlers. Pressing a key button clears every highlight, marks that button, stores its
 * index and calls mainActivity.playTons. A Handler polls mainActivity.isCarregado to drive the
 * spinner, and dismissing the popup stops that polling and calls
 * mainActivity.faixaGrausProgressao.
 */
package com.eldalix.chordprogressionforcomposers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

public class TomPopup {
    private final MainActivity mainActivity;
    /**
     * Key buttons in index order, so btTom1 is index 0 and btTom12 is index 11, the same numbering
     * used by qualTomI, seleciona and the touch handlers. They stay null until showPopupWindow
     * runs, so every other method here must be called after it.
     */
    Button btTom1, btTom2, btTom3, btTom4,
            btTom5, btTom6, btTom7, btTom8,
            btTom9, btTom10, btTom11, btTom12;
    /**
     * Working copy of major/minor. It is written back to mainActivity.isMaior only on apply, so
     * closing the popup any other way discards it.
     */
    boolean isMaiorI;
    /**
     * Working key index from 0 to 11, written back to mainActivity.qualTom only on apply.
     */
    int qualTomI;
    ProgressBar pbTom;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object. Its
     * single queue holds only the loading poll, so removeCallbacksAndMessages(null) clears all of
     * its pending work.
     */
    Handler handler = new Handler();

    public TomPopup(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * The order matters: the popup must be showing before dimBehind, the buttons must be found
     * before any relabel or highlight, and the working key must be read before seleciona uses it.
     */
    public void showPopupWindow(final View view) {
        LayoutInflater inflater = (LayoutInflater) view.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout has no parent at inflation because the PopupWindow supplies its own container
        // when it is shown.
        @SuppressLint("InflateParams")
        View layout = inflater.inflate(R.layout.popup_tom,
                null);

        // Full width, height fitted to the content, and focusable, so the popup takes key input
        // and the back button dismisses it.
        final PopupWindow popup = new PopupWindow(layout,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, true);

        // Showing the popup attaches its window. Without that, the parent view that dimBehind
        // looks up and its WindowManager.LayoutParams would not exist yet.
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);

        dimBehind(popup);

        btTom1 = layout.findViewById(R.id.bt_tom1);
        btTom2 = layout.findViewById(R.id.bt_tom2);
        btTom3 = layout.findViewById(R.id.bt_tom3);
        btTom4 = layout.findViewById(R.id.bt_tom4);
        btTom5 = layout.findViewById(R.id.bt_tom5);
        btTom6 = layout.findViewById(R.id.bt_tom6);
        btTom7 = layout.findViewById(R.id.bt_tom7);
        btTom8 = layout.findViewById(R.id.bt_tom8);
        btTom9 = layout.findViewById(R.id.bt_tom9);
        btTom10 = layout.findViewById(R.id.bt_tom10);
        btTom11 = layout.findViewById(R.id.bt_tom11);
        btTom12 = layout.findViewById(R.id.bt_tom12);

        // In major mode the layout's own labels are kept, and only the five black-key buttons are
        // renamed to flats. For example, index 1 shows "Db" instead of the layout's text.
        if (MainActivity.isBemol) {
            btTom2.setText("Db");
            btTom4.setText("Eb");
            btTom7.setText("Gb");
            btTom9.setText("Ab");
            btTom11.setText("Bb");
        }

        final TextView btMaiorMenor = layout.findViewById(R.id.bt_maior_menor);
        TextView tvIcMaior = layout.findViewById(R.id.tv_ic_maior);
        TextView tvIcMenor = layout.findViewById(R.id.tv_ic_menor);
        pbTom = layout.findViewById(R.id.pb_tom);

        Button btFechar = layout.findViewById(R.id.btn_fechar);
        btFechar.setOnClickListener(view12 -> popup.dismiss());

        // The working values are copied from MainActivity so edits inside the popup can be
        // abandoned without touching the activity.
        qualTomI = mainActivity.qualTom; //passar os números dos tons para locais
        isMaiorI = mainActivity.isMaior;

        // Both branches call a range method on MainActivity. Only the minor branch changes the
        // screen, greying the major indicator, darkening the minor one and relabelling the keys.
        // Major relies on the layout's default colors and labels.
        if (isMaiorI) {
            mainActivity.faixaTomMaior();
        } else {
            mainActivity.faixaTomMenor();
            tvIcMaior.setTextColor(layout.getResources().getColor(R.color.cinza, layout.getContext().getTheme()));
            tvIcMenor.setTextColor(layout.getResources().getColor(R.color.texto_escuro, layout.getContext().getTheme()));
            setMenor();
        }

        // Starts the spinner poll for the initial mode.
        informaSomCarregado();

        Button btConfirmar = layout.findViewById(R.id.btn_aplicar);
        // Commits the working key and mode, asks MainActivity to refresh its degree buttons, and
        // sets mudou before closing.
        btConfirmar.setOnClickListener(view1 -> {
            mainActivity.qualTom = qualTomI; //passar o tom selecionado
            mainActivity.isMaior = isMaiorI; //passar se é maior ou menor
            mainActivity.atualizaBotoesGrauToque();
            mainActivity.mudou = true;
            popup.dismiss();
        });

        //Zera o background
        zeraBackground();
        //Seleciona Tom
        seleciona(qualTomI);

        //Botão Maior - Menor
        btMaiorMenor.setOnClickListener(v -> {
            // The toggle flips the mode, swaps the indicator colors and rewrites every label.
            // qualTomI does not change, so the same button stays highlighted: index 9 reads "A" in
            // major and "Am" in minor. informaSomCarregado runs again after the range call so the
            // spinner reflects the new loading state.
            if (isMaiorI) {
                mainActivity.faixaTomMenor();
                informaSomCarregado();
                tvIcMaior.setTextColor(layout.getResources().getColor(R.color.cinza, layout.getContext().getTheme()));
                tvIcMenor.setTextColor(layout.getResources().getColor(R.color.texto_escuro, layout.getContext().getTheme()));
                isMaiorI = false;
                setMenor();
            } else {
                mainActivity.faixaTomMaior();
                informaSomCarregado();
                tvIcMaior.setTextColor(layout.getResources().getColor(R.color.texto_escuro, layout.getContext().getTheme()));
                tvIcMenor.setTextColor(layout.getResources().getColor(R.color.cinza, layout.getContext().getTheme()));
                isMaiorI = true;
                setMaior();
            }
        });

        // This runs on every dismissal, whether from close, apply or back. It cancels any pending
        // poll so it cannot fire after the popup is gone, then hands control back to MainActivity.
        popup.setOnDismissListener(() -> {
            handler.removeCallbacksAndMessages(null);
            mainActivity.faixaGrausProgressao();
        });

        //Botões de escolha do tom
        botoesTom();
    }

    /**
     * A touch listener is used instead of a click listener so the highlight and sound happen the
     * moment a finger goes down. Returning false leaves the event unconsumed, so the button's
     * normal press feedback still runs. Each handler clears all twelve backgrounds first, so only
     * one button is ever green.
     */
    void botoesTom() {
        btTom1.setOnTouchListener(((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //Zera o background
                zeraBackground();

                btTom1.setBackgroundResource(R.drawable.bt_verde_quadrado);
                // Index 0 is the first button, and the index is both stored for apply and passed
                // to playTons so the chosen key sounds immediately.
                qualTomI = 0;
                mainActivity.playTons(qualTomI);
            }

            return false;
        }));

        btTom2.setOnTouchListener(((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //Zera o background
                zeraBackground();

                btTom2.setBackgroundResource(R.drawable.bt_verde_quadrado);
                qualTomI = 1;
                mainActivity.playTons(qualTomI);

            }
            return false;
        }));

        btTom3.setOnTouchListener(((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //Zera o background
                zeraBackground();
                btTom3.setBackgroundResource(R.drawable.bt_verde_quadrado);
                qualTomI = 2;
                mainActivity.playTons(qualTomI);
            }
            return false;
        }));

        btTom4.setOnTouchListener(((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //Zera o background
                zeraBackground();
                btTom4.setBackgroundResource(R.drawable.bt_verde_quadrado);
                qualTomI = 3;
                mainActivity.playTons(qualTomI);
            }
            return false;
        }));

        btTom5.setOnTouchListener(((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //Zera o background
                zeraBackground();
                btTom5.setBackgroundResource(R.drawable.bt_verde_quadrado);
                qualTomI = 4;
                mainActivity.playTons(qualTomI);
            }
            return false;
        }));

        btTom6.setOnTouchListener(((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //Zera o background
                zeraBackground();
                btTom6.setBackgroundResource(R.drawable.bt_verde_quadrado);
                qualTomI = 5;
                mainActivity.playTons(qualTomI);
            }
            return false;
        }));

        btTom7.setOnTouchListener(((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //Zera o background
                zeraBackground();
                btTom7.setBackgroundResource(R.drawable.bt_verde_quadrado);
                qualTomI = 6;
                mainActivity.playTons(qualTomI);
            }
            return false;
        }));

        btTom8.setOnTouchListener(((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //Zera o background
                zeraBackground();
                btTom8.setBackgroundResource(R.drawable.bt_verde_quadrado);
                qualTomI = 7;
                mainActivity.playTons(qualTomI);
            }
            return false;
        }));

        btTom9.setOnTouchListener(((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //Zera o background
                zeraBackground();
                btTom9.setBackgroundResource(R.drawable.bt_verde_quadrado);
                qualTomI = 8;
                mainActivity.playTons(qualTomI);
            }
            return false;
        }));

        btTom10.setOnTouchListener(((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //Zera o background
                zeraBackground();
                btTom10.setBackgroundResource(R.drawable.bt_verde_quadrado);
                qualTomI = 9;
                mainActivity.playTons(qualTomI);
            }
            return false;
        }));

        btTom11.setOnTouchListener(((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //Zera o background
                zeraBackground();
                btTom11.setBackgroundResource(R.drawable.bt_verde_quadrado);
                qualTomI = 10;
                mainActivity.playTons(qualTomI);
            }
            return false;
        }));

        btTom12.setOnTouchListener(((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                //Zera o background
                zeraBackground();
                btTom12.setBackgroundResource(R.drawable.bt_verde_quadrado);
                qualTomI = 11;
                mainActivity.playTons(qualTomI);
            }
            return false;
        }));
    }

    /**
     * Rewrites all twelve labels with an "m" suffix, then replaces the five black keys with flat
     * names when MainActivity.isBemol is set. For example, index 3 becomes "D#m", or "Ebm" with
     * flats.
     */
    void setMenor() {
        btTom1.setText("Cm");
        btTom2.setText("C#m");
        btTom3.setText("Dm");
        btTom4.setText("D#m");
        btTom5.setText("Em");
        btTom6.setText("Fm");
        btTom7.setText("F#m");
        btTom8.setText("Gm");
        btTom9.setText("G#m");
        btTom10.setText("Am");
        btTom11.setText("A#m");
        btTom12.setText("Bm");

        if (MainActivity.isBemol) {
            btTom2.setText("Dbm");
            btTom4.setText("Ebm");
            btTom7.setText("Gbm");
            btTom9.setText("Abm");
            btTom11.setText("Bbm");
        }

    }

    /**
     * Restores the major labels that setMenor overwrote, using the same flat substitution, so
     * toggling back and forth always ends with a consistent set.
     */
    void setMaior() {
        btTom1.setText("C");
        btTom2.setText("C#");
        btTom3.setText("D");
        btTom4.setText("D#");
        btTom5.setText("E");
        btTom6.setText("F");
        btTom7.setText("F#");
        btTom8.setText("G");
        btTom9.setText("G#");
        btTom10.setText("A");
        btTom11.setText("A#");
        btTom12.setText("B");

        if (MainActivity.isBemol) {
            btTom2.setText("Db");
            btTom4.setText("Eb");
            btTom7.setText("Gb");
            btTom9.setText("Ab");
            btTom11.setText("Bb");
        }
    }

    /**
     * Maps an index from 0 to 11 to its button and turns it green. Any other value highlights
     * nothing. It does not clear other buttons, so callers reset the backgrounds first.
     */
    void seleciona(int qualTom) {
        switch (qualTom) {
            case 0:
                btTom1.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 1:
                btTom2.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 2:
                btTom3.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 3:
                btTom4.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 4:
                btTom5.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 5:
                btTom6.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 6:
                btTom7.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 7:
                btTom8.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 8:
                btTom9.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 9:
                btTom10.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 10:
                btTom11.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            case 11:
                btTom12.setBackgroundResource(R.drawable.bt_verde_quadrado);
                break;
            default:
                break;
        }
    }

    /**
     * Puts every key button back to the light background. It is called before each new highlight
     * so that at most one button stays green.
     */
    void zeraBackground() {
        btTom1.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btTom2.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btTom3.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btTom4.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btTom5.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btTom6.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btTom7.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btTom8.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btTom9.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btTom10.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btTom11.setBackgroundResource(R.drawable.bt_claro_quadrado);
        btTom12.setBackgroundResource(R.drawable.bt_claro_quadrado);
    }

    /**
     * This polls every 100 ms, showing the spinner until mainActivity.isCarregado becomes true and
     * then hiding it. A new call replaces the pending poll, and dismissing the popup removes it.
     */
    private void informaSomCarregado() {
        if (mainActivity.isCarregado) {
            pbTom.setVisibility(View.GONE);
        } else {
            pbTom.setVisibility(View.VISIBLE);
            // Removing first keeps at most one poll pending, even when the toggle calls this while
            // a poll is already queued.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::informaSomCarregado, 100);
        }
    }

    // Efeito escurecer o fundo
    private void dimBehind(PopupWindow popupWindow) {
        View container;
        // The window root is the view whose layout params are WindowManager.LayoutParams. With no
        // background, the content's parent is that root. When a background is set, PopupWindow
        // wraps the content in an extra background view, so the root is one level higher.
        if (popupWindow.getBackground() == null) {
            container = (View) popupWindow.getContentView().getParent();
        } else {
            container = (View) popupWindow.getContentView().getParent().getParent();
        }
        // The WindowManager comes from the content's context, which is the same context that hosts
        // the popup window.
        Context context = popupWindow.getContentView().getContext();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container
                .getLayoutParams();


        // This adds the dim flag to the popup's own flags. 0.5 darkens whatever lies behind the
        // popup by half.
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.5f;
        // Pushes the changed flags and dim amount to the already attached popup window so the
        // dimming takes effect at once.
        wm.updateViewLayout(container, p);
    }
}
