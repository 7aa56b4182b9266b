/*
 * Builds a one-page PDF chord sheet from a copy of the current progression and saves it to shared
 * storage. The constructor copies the length, tempo and per-chord arrays from MainActivity, then
 * runs iniciar, which draws the title, the BPM and date line, and then one cell per chord: a name
 * line above a guitar chart, with the chord's notes below. On Android 10 and later the file goes
 * through MediaStore into Documents under the app folder; before that it is written to a public
 * directory. The result or the exception is sent back through exibirStatusSalvamento.
 */
package com.eldalix.chordprogressionforcomposers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GerarPDF {
    private final MainActivity mainActivity;
    static final int PAGE_WIDTH = 612;
    static final int MAX_PROGRESSAO = 8;
    static final int MARGEM_LATERAL = 46;
    Bitmap chart;
    Bitmap chartFromResource;
    /**
     * Index of the last chord to print, not a count, since the drawing loop runs up to and
     * including it.
     */
    int max;
    int timer;
    int[] duracoes = new int[MAX_PROGRESSAO];
    int[] tonicas = new int[MAX_PROGRESSAO];
    int[] acordes = new int[MAX_PROGRESSAO];

    public GerarPDF(MainActivity mainActivity, String nome, String diretorio) {
        this.mainActivity = mainActivity;
        max = mainActivity.max;
        timer = mainActivity.timer;
        for(int i = 0; i < MAX_PROGRESSAO; i++) {
            duracoes[i] = mainActivity.duracoes[i];
            tonicas[i] = mainActivity.tonicas[i];
            // The arrays are copied element by element, so changes in MainActivity after this
            // point do not reach the PDF.
            acordes[i] = mainActivity.acordes[i];
        }

        iniciar(nome, diretorio);
    }

    private void iniciar(String nome, String diretorio) {
        chartFromResource = BitmapFactory.decodeResource(mainActivity.getResources(), R.drawable.guitar_chord_chart);
        // Every cell reuses this one 118x148 bitmap.
        chart = Bitmap.createScaledBitmap(chartFromResource, 118, 148, false);

        // Gera a data de agora
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        String currentDate = sdf.format(new Date());

        PdfDocument pdfDocument = new PdfDocument();
        Paint paint = new Paint();
        PdfDocument.PageInfo pageInfo;
        PdfDocument.Page page;

        // Cells sit four to a row, so a chord at index 4 or above needs the second row and the
        // taller page. The 345 page holds the first row, whose note line ends at y 300; the 563
        // page holds the second row's chart (358 + 148 = 506) and its note line at 524.
        int alturaPagina = (max > 3) ? 563 : 345;

        pageInfo = new PdfDocument.PageInfo.Builder(PAGE_WIDTH, alturaPagina, 1).create();
        page = pdfDocument.startPage(pageInfo);
        Canvas canvas = page.getCanvas();

        inserirNome(nome, canvas, paint);
        inserirBpmData(canvas, paint);

        for (int i = 0; i <= max; i++) {
            inserirNomeAcordeDuracaoNotas(i, canvas, paint);
            inserirChart(i, chart, canvas, paint);
        }

        // The page must be finished before writeTo, which cannot write while a page is still open.
        pdfDocument.finishPage(page);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = mainActivity.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, nome + ' ' + currentDate + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + mainActivity.getString(R.string.app_directory));

            // The insert reserves the entry with its display name and folder; the PDF bytes are
            // then streamed to the returned Uri.
            Uri pdfUri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);

            try (OutputStream outputStream = resolver.openOutputStream(pdfUri)) {
                pdfDocument.writeTo(outputStream);
                // The reported location is rebuilt from the values given to the insert, as
                // Documents/app folder/file name.
                mainActivity.exibirStatusSalvamento(
                        contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + File.separator + contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME),
                        true, null);

            } catch (Exception e) {
                e.printStackTrace();
                mainActivity.exibirStatusSalvamento(null, false, e);
            }

        } else {
            // diretorio is passed as the public-directory type, with the app folder appended
            // under it.
            File pastaExterna = Environment.getExternalStoragePublicDirectory(diretorio + File.separator + mainActivity.getString(R.string.app_directory));

            if (!pastaExterna.exists()) {
                pastaExterna.mkdirs();
            }

            File file = new File(pastaExterna, nome + ' ' + currentDate + ".pdf");
            /*
                grava o documento no arquivo
             */
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                pdfDocument.writeTo(outputStream);
                mainActivity.exibirStatusSalvamento(file.getAbsolutePath(), true, null);

            } catch (Exception e) {
                e.printStackTrace();
                mainActivity.exibirStatusSalvamento(null, false, e);
            }
        }

        // Runs after both branches, whether the write worked or failed, to release the document.
        pdfDocument.close();
    }

    private void inserirNome(String nome, Canvas canvas, Paint paint) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(20);
        paint.setFakeBoldText(true);
        // Half the page width: 612 / 2 = 306 centres the title.
        canvas.drawText(nome, canvas.getWidth() / 2, 50, paint);
    }

    private void inserirBpmData(Canvas canvas, Paint paint) {

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(16);
        paint.setFakeBoldText(false);
        int y = 76;
        // Integer division of 15000 by timer; for example, a timer of 125 prints "120 BPM".
        canvas.drawText(15000 / timer + " BPM", MARGEM_LATERAL, y, paint);

        SimpleDateFormat domSdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        String domCurrDate = domSdf.format(new Date());

        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at 612 - 46 = 566, so the date mirrors the BPM's left margin.
        canvas.drawText(domCurrDate,(PAGE_WIDTH - MARGEM_LATERAL), y, paint);
    }

    //linha superior. Nome do acorde & duração em notas & notas (incl. a do baixo)
    private void inserirNomeAcordeDuracaoNotas(int num, Canvas canvas, Paint paint) {

        String[] duracoesArray = {"x½", "x1", "x2"};
        // The twelve names repeat past one octave so a tonic index plus an interval from
        // Listas.construcao can be looked up without wrapping. For example, tonic 9 (A) plus 7
        // gives index 16, "E".
        String[] nota = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#",
                "A", "A#", "B", "C", "C#",
                "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B",
                "C", "C#"};
        String[] notaBem = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab",
                "A", "Bb", "B", "C", "Db",
                "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B",
                "C", "Db"};

        if(MainActivity.isBemol)
            nota = notaBem;
        String[] chord = {"", "m", "°", "+", "2", "4", "5", "6", "7", "M7", "m7", "\u2205", "(9)"};

        String buildChord = "";
        // duracoes values must be 0, 1 or 2, matching the three labels.
        String duracao = duracoesArray[duracoes[num]];

        String chordTitlePDF = "";
        int x = MARGEM_LATERAL;
        int y;

        // A tonic of -1 marks an empty slot, which gets blank name and note text.
        if(tonicas[num] != -1) {
            chordTitlePDF = nota[tonicas[num]] + chord[acordes[num]];

            buildChord = nota[tonicas[num]] + " " + nota[tonicas[num] + Listas.construcao[acordes[num]][0]] + " ";
            // A zero second or third interval means the chord has no such note, so it is left out.
            if(Listas.construcao[acordes[num]][1] != 0)
                buildChord = buildChord + nota[tonicas[num] + Listas.construcao[acordes[num]][1]] + " ";
            if(Listas.construcao[acordes[num]][2] != 0)
                buildChord = buildChord + nota[tonicas[num] + Listas.construcao[acordes[num]][2]];
        }

        // Primeira linha de acordes
        if(num < 4) {
            // Each column is 138 points wide; chord 5, for example, lands at (5 - 4) * 138 = 138,
            // so its name starts at x 184 on the second row.
            num *= 138;
            y = 126;

        // Segunda linha de acordes
        } else {
            num -= 4;
            num *= 138;
            y = 350;
        }

        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(18);
        paint.setFakeBoldText(true);
        canvas.drawText(chordTitlePDF, x + num, y, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(14);
        paint.setFakeBoldText(false);
        canvas.drawText(duracao, x + 104 + num, y, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16);
        y += 174;
        // The note line sits 174 below the name, under the chart, centred 52 points into the cell.
        canvas.drawText(buildChord, x + 52 + num, y, paint);
    }

    //linha inferior. Chart e casas
    private void inserirChart(int num, Bitmap bitmap, Canvas canvas, Paint paint) {

        int[] casasChartArray = new int[6];
        // These are offsets on the 118x148 chart. cordasX gives the six strings. casasY[0] is the
        // row above the nut, and casasY[1..6] are frets 1 to 6, so posViolao values must lie in
        // -1..6.
        float[] cordasX = new float[] {47.5f, 68, 88.6f, 108.7f, 129, 149.8f};
        float[] casasY = new float[] {9, 33, 53.9f, 74.1f, 95, 115.1f, 135.3f};
        float x = 40;
        int y;
        int coluna;

        // Primeira linha de acordes
        if(num < 4) {
            y = 134;
            coluna = num * 138;

        // Segunda linha de acordes
        } else {
            y = 358;
            coluna = (num - 4) * 138;
        }

        // The empty chart is drawn even for empty slots; only the marks below depend on a tonic.
        canvas.drawBitmap(bitmap, x + coluna, y, paint);

        if(tonicas[num] != -1) {

            for(int j = 0; j < 6; ++j) {
                // Listas.posViolao holds one fret per string for each tonic and chord type: -1 for
                // a muted string, 0 for an open one, and otherwise a row in casasY.
                casasChartArray[j] = Listas.posViolao[tonicas[num]][acordes[num]][j];
            }

            for(int i = 0; i < 6; i++) {

                // The "X" uses the centre alignment and size 16 left on the paint by
                // inserirNomeAcordeDuracaoNotas, so that call must come first for each chord.
                if(casasChartArray[i] == -1)
                    canvas.drawText("X", cordasX[i] + coluna, casasY[0] + y + 5.5f, paint);
                else if(casasChartArray[i] == 0) {
                    int raioCircchaves = 7;
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2f);
                    canvas.drawCircle(cordasX[i] + coluna, casasY[0] + y - 0.8f, raioCircchaves - 0.2f, paint);
                    // The fill style is restored so the next filled dot and the text are drawn
                    // solid.
                    paint.setStyle(Paint.Style.FILL);
                } else
                    canvas.drawCircle(cordasX[i] + coluna, casasY[casasChartArray[i]] + y, 7.5f, paint);
            }
        }
    }

}
