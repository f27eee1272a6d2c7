// Stand-in for the PDF viewer library (not served by any registry): no PDF renderer here, so it shows the title, subtitle and which file was opened.
package pdfviewer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class PdfViewerActivity extends AppCompatActivity {
    static final String EXTRA_PATH = "path";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_SUBTITLE = "subtitle";
    static final String EXTRA_SHOW_LOADING = "showLoading";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);

        final TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        final TextView subtitleView = new TextView(this);
        subtitleView.setText(getIntent().getStringExtra(EXTRA_SUBTITLE));
        final ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(getIntent().getBooleanExtra(EXTRA_SHOW_LOADING, false) ? View.VISIBLE : View.GONE);
        final TextView fileView = new TextView(this);

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.addView(titleView);
        root.addView(subtitleView);
        root.addView(progressBar);
        root.addView(fileView);
        setContentView(root);

        // The file is read after the screen is up, so the progress bar shows until then.
        final String path = getIntent().getStringExtra(EXTRA_PATH);
        new Handler(Looper.getMainLooper()).post(() -> {
            fileView.setText(describeFile(path));
            progressBar.setVisibility(View.GONE);
        });
    }

    private static String describeFile(String path) {
        final File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return "File not found";
        }
        return file.getName() + " (" + file.length() + " bytes)";
    }
}
