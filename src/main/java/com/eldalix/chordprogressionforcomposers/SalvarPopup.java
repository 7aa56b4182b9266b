/*
 * Shows the save/export popup for the current progression. Saving writes seven consecutive entries
 * through MainActivity.save, starting at slot pos: a "1" marker, the name, an attribute string and
 * four comma-joined lists. Exporting builds a WAV and/or a PDF. On Android 10 (Q) and later this
 * goes straight ahead, while older versions first need WRITE_EXTERNAL_STORAGE. A global layout
 * listener shifts the popup when the visible area changes, as when the soft keyboard opens over
 * the name field.
 */
package com.eldalix.chordprogressionforcomposers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

public class SalvarPopup {
    private final MainActivity mainActivity;
    /**
     * Base key for the seven saved entries. A value of -1 means no free slot, which unchecks the
     * save box and turns a tap on it into the bank-full popup.
     */
    private final int pos;
    /**
     * Cleared right after the first visible-area change is handled, so the popup is moved only
     * once per showing.
     */
    boolean podeIr = true;
    private static final int EXTERNAL_STORAGE_PERMISSION_CODE = 23;
    /**
     * False until the first layout pass has recorded the starting visible height.
     */
    private boolean primeiraAparicao;
    private int diferencaTeclado;
    /**
     * Holds minus the visible height seen on the first layout pass, so adding a later height gives
     * the change: 2000 px at first and 1200 px with the keyboard gives -800.
     */
    private int correcaoTamanhoTeclado;
    /**
     * Set after a successful save, so pressing apply again (for example after a permission request
     * kept the popup open) does not save twice.
     */
    private boolean isSalvo;

    public SalvarPopup(MainActivity mainActivity, int i){
        this.mainActivity=mainActivity;
        pos=i;
    }

    public void showPopupWindow(View v) {

        LayoutInflater layoutInflater = (LayoutInflater)v.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupview = layoutInflater.inflate(R.layout.popup_salvar,null);
        PopupWindow popupWindow = new PopupWindow(popupview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.showAtLocation(v, Gravity.CENTER,0,0);
        // Must follow showAtLocation, since dimBehind edits the shown window's layout params.
        dimBehind(popupWindow);

        EditText etNome = popupview.findViewById(R.id.et_nome_musica);
        // Resizes the popup when the soft keyboard changes the visible area
        ViewTreeObserver vto = popupview.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(() -> {
            Rect areaVisivel = new Rect();
            popupview.getWindowVisibleDisplayFrame(areaVisivel);
            if(!primeiraAparicao){
                correcaoTamanhoTeclado =-(areaVisivel.bottom - areaVisivel.top);
                primeiraAparicao=true;
            }
            diferencaTeclado = correcaoTamanhoTeclado+(areaVisivel.bottom - areaVisivel.top);
            // Only a height different from the first one counts. alterou then passes the
            // difference to update as the y offset, and podeIr is cleared afterwards.
            if (correcaoTamanhoTeclado!=-(areaVisivel.bottom - areaVisivel.top)){alterou(popupWindow, diferencaTeclado);podeIr=false;}
        });

        CheckBox cbSalvar = popupview.findViewById(R.id.cb_salvar);
        CheckBox cbWav= popupview.findViewById(R.id.cb_wav);
        CheckBox cbPdf= popupview.findViewById(R.id.cb_pdf);

        if (pos==-1){cbSalvar.setChecked(false);}

        cbSalvar.setOnClickListener(v14 -> {
            if(pos==-1){
                popupWindow.dismiss();
                BancoCheioPopup p = new BancoCheioPopup(mainActivity);
                p.showPopupWindow(v14);
            }
        });

        Button btnFechar = popupview.findViewById(R.id.btn_fechar);
        btnFechar.setOnClickListener(v12 -> popupWindow.dismiss());

        Button btnAplicar = popupview.findViewById(R.id.btn_aplicar);
        btnAplicar.setOnClickListener(v1 -> {
            String nomeMusica = etNome.getText().toString();
            if (nomeMusica.equals("")){
                // An empty name is replaced by the sem_nome string, so saves and exports always
                // carry a name.
                nomeMusica=popupview.getResources().getString(R.string.sem_nome);
            }

            boolean salvarMusica = cbSalvar.isChecked();
            // The non-short-circuit & gives the same result as && here: the box must be checked
            // and nothing saved yet in this popup.
            if (salvarMusica&!isSalvo){
                mainActivity.save(pos, "1");
                mainActivity.save(pos +1, nomeMusica);
                mainActivity.save(pos +2, nomeacaoAtributos());
                mainActivity.save(pos +3, nomeacaoListas(0));
                mainActivity.save(pos +4, nomeacaoListas(1));
                mainActivity.save(pos +5, nomeacaoListas(2));
                // Only the last write's result decides the toast and isSalvo; the results of the
                // earlier six writes are ignored.
                boolean salvo = mainActivity.save(pos +6, nomeacaoListas(3));
                if (salvo){
                    Toast.makeText(popupview.getContext(), R.string.musica_salvada, Toast.LENGTH_SHORT).show();
                    isSalvo=true;
                }
                // When an export is also chosen, the export branch below dismisses the popup
                // instead.
                if(!(cbWav.isChecked()||cbPdf.isChecked())){
                    popupWindow.dismiss();
                }
            }
            // From Android 10 on, exports run without a permission check and with an empty
            // directory string.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){
                if (cbWav.isChecked()||cbPdf.isChecked()){
                    if(cbPdf.isChecked()){new GerarPDF(mainActivity, nomeMusica, "");}
                    if(cbWav.isChecked()){new ExportarWav(mainActivity, 1, nomeMusica, "");}
                    popupWindow.dismiss();
                }
            }else{
                if (cbWav.isChecked()||cbPdf.isChecked()){
                    // Below Android 10 the popup stays open if permission is missing. The user
                    // presses apply again after granting, and isSalvo keeps the song from being
                    // saved a second time.
                    conferirPossibilidadeExportacao(cbWav.isChecked(), cbPdf.isChecked(), nomeMusica, 1, popupWindow);
                }
            }
            // With nothing chosen, the popup stays open with a hint.
            if(!cbSalvar.isChecked()&&!cbWav.isChecked()&&!cbPdf.isChecked()){
                Toast.makeText(popupview.getContext(),R.string.deve_escolher_opcao, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * update(x, y, width, height) gets -1 (MATCH_PARENT's value) for x, width and height, and the
     * keyboard difference for y. A width or height of -1 leaves that size unchanged.
     */
    private void alterou(PopupWindow popupWindow, int diferencaTeclado) {
        if(podeIr) {
            popupWindow.update(ViewGroup.LayoutParams.MATCH_PARENT, diferencaTeclado, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private String nomeacaoAtributos(){
        // Comma-separated in this order: qualRitmo, qualEstilo, qualTom, isMaior as 1 or 0, timer,
        // max; e.g. "2,0,5,1,125,7".
        return mainActivity.qualRitmo +","+
                mainActivity.qualEstilo +","+
                mainActivity.qualTom +","+
                (mainActivity.isMaior?1:0) +","+
                mainActivity.timer +","+mainActivity.max;
    }

    /**
     * Joins the first GerarPDF.MAX_PROGRESSAO entries of graus (cond 0), duracoes (1), tonicas (2)
     * or, for any other cond, acordes. Each entry is followed by a comma, so three entries 1, 4, 5
     * give "1,4,5," with a trailing comma.
     */
    private String nomeacaoListas(int cond){
        StringBuilder lista= new StringBuilder();
        if (cond==0){
            for(int i = 0; i<GerarPDF.MAX_PROGRESSAO; i++){
                lista.append(mainActivity.graus[i]).append(",");
            }
        } else if(cond==1){
            for(int i = 0; i<GerarPDF.MAX_PROGRESSAO; i++){
                lista.append(mainActivity.duracoes[i]).append(",");
            }
        }else if(cond==2){
            for(int i = 0; i<GerarPDF.MAX_PROGRESSAO; i++){
                lista.append(mainActivity.tonicas[i]).append(",");
            }
        }else{
            for(int i = 0; i<GerarPDF.MAX_PROGRESSAO; i++){
                lista.append(mainActivity.acordes[i]).append(",");
            }
        }
        return lista.toString();
    }

    /**
     * With WRITE_EXTERNAL_STORAGE granted, this starts the chosen exports and closes the popup.
     * Otherwise it only asks for the permission and exports nothing this time.
     */
    private void conferirPossibilidadeExportacao(boolean isWav, boolean isPdf, String nome, int codigo, PopupWindow popupWindow) {
        if (ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            if(isWav){iniciarExportacaoWav(nome, codigo);}
            if(isPdf){iniciarExportacaoPDF(nome);}
            popupWindow.dismiss();
        }else {
            requestExternalStoragePermission();
        }
    }

    private void requestExternalStoragePermission() {
        // If the user refused before, a dialog explains first and requests on OK. Either way the
        // result arrives in MainActivity's onRequestPermissionsResult with code 23.
        if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            builder.setMessage(R.string.permissao_requerida);
            builder.setPositiveButton("OK", (dialog, which) -> ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CODE));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CODE);
        }
    }

    /**
     * Both exporters on this pre-Android-10 path receive the DIRECTORY_DOCUMENTS name as the
     * target directory.
     */
    private void iniciarExportacaoWav(String nome, int codigo) {
        String dir = Environment.DIRECTORY_DOCUMENTS;
        new ExportarWav(mainActivity, codigo, nome, dir);
    }

    private void iniciarExportacaoPDF(String nome) {
        String dir = Environment.DIRECTORY_DOCUMENTS;
        new GerarPDF(mainActivity, nome, dir);
    }

    // Dims the screen behind the popup
    private void dimBehind(PopupWindow popupWindow) {
        // Same window-root lookup as in the rhythm popup: with a background, the content is one
        // wrapper deeper.
        View container;
        if (popupWindow.getBackground() == null) {
            container = (View) popupWindow.getContentView().getParent();
        } else {
            container = (View) popupWindow.getContentView().getParent().getParent();
        }
        WindowManager windowManager = (WindowManager) popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.5f;
        windowManager.updateViewLayout(container, p);
    }
}
