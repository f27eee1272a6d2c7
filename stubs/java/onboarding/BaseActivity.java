// Stand-in for the onboarding library (not served by any registry): a small onboarding screen with its views built in code.
package onboarding;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    private final List<OnboardingPage> pages = new ArrayList<>();
    private int pageIndex;
    private String nextButtonText = "Next";
    private boolean skipVisible;
    private LinearLayout pageArea;
    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;

    protected static float dpToPx(int dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public abstract void onOnboardingFinished();

    public void setNextButtonText(String text) {
        nextButtonText = text;
    }

    public void setSkipVisible(boolean visible) {
        skipVisible = visible;
    }

    public void setupViews() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        final int padding = (int) dpToPx(16, this);

        imageView = new ImageView(this);
        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, padding, 0, padding);
        descriptionView = new TextView(this);
        descriptionView.setGravity(Gravity.CENTER);

        pageArea = new LinearLayout(this);
        pageArea.setOrientation(LinearLayout.VERTICAL);
        pageArea.setGravity(Gravity.CENTER);
        pageArea.setPadding(padding, padding, padding, padding);
        pageArea.addView(imageView);
        pageArea.addView(titleView);
        pageArea.addView(descriptionView);

        final Button skipButton = new Button(this);
        skipButton.setAllCaps(false);
        skipButton.setText("Skip");
        skipButton.setVisibility(skipVisible ? View.VISIBLE : View.GONE);
        skipButton.setOnClickListener(view -> onOnboardingFinished());

        final Button nextButton = new Button(this);
        nextButton.setAllCaps(false);
        nextButton.setText(nextButtonText);
        nextButton.setOnClickListener(view -> showNextPage());

        final LinearLayout buttonRow = new LinearLayout(this);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.END);
        buttonRow.addView(skipButton);
        buttonRow.addView(nextButton);

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pageArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        showPage();
    }

    public void setPages(List<OnboardingPage> pages) {
        this.pages.clear();
        this.pages.addAll(pages);
        pageIndex = 0;
        showPage();
    }

    private void showNextPage() {
        if (pageIndex < pages.size() - 1) {
            pageIndex++;
            showPage();
        } else {
            onOnboardingFinished();
        }
    }

    private void showPage() {
        if (pageArea == null || pages.isEmpty()) {
            return;
        }
        final OnboardingPage page = pages.get(pageIndex);
        if (page.getBackgroundColor() != 0) {
            pageArea.setBackgroundColor(ContextCompat.getColor(this, page.getBackgroundColor()));
        }
        if (page.getImageRes() != 0) {
            imageView.setImageResource(page.getImageRes());
        } else {
            imageView.setImageDrawable(null);
        }
        showText(titleView, page.getTitle(), page.getTitleColor(), page.getTitleSize());
        showText(descriptionView, page.getDescription(), page.getDescriptionColor(), page.getDescriptionSize());
    }

    private void showText(TextView view, String text, int colorRes, float sizePx) {
        view.setText(text);
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(this, colorRes));
        }
        if (sizePx > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        }
    }
}
