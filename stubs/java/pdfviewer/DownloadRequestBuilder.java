// Stand-in for the PDF viewer library (not served by any registry): opens a local file in the plain PdfViewerActivity.
package pdfviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class DownloadRequestBuilder {
    private final Context context;
    private String path;
    private String title;
    private String subtitle;
    private boolean showLoading;

    private DownloadRequestBuilder(Context context) {
        this.context = context;
    }

    public static DownloadRequestBuilder with(Context context) {
        return new DownloadRequestBuilder(context);
    }

    public DownloadRequestBuilder fromFile(String path) {
        this.path = path;
        return this;
    }

    public DownloadRequestBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DownloadRequestBuilder setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public DownloadRequestBuilder setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public void start() {
        final Intent intent = new Intent(context, PdfViewerActivity.class);
        intent.putExtra(PdfViewerActivity.EXTRA_PATH, path);
        intent.putExtra(PdfViewerActivity.EXTRA_TITLE, title);
        intent.putExtra(PdfViewerActivity.EXTRA_SUBTITLE, subtitle);
        intent.putExtra(PdfViewerActivity.EXTRA_SHOW_LOADING, showLoading);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
