// Stand-in for the onboarding library (not served by any registry): one page of the onboarding screen drawn by BaseActivity.
package onboarding;

public class OnboardingPage {
    private final String title;
    private final String description;
    private final int imageRes;
    private int backgroundColor;
    private int titleColor;
    private int descriptionColor;
    private float titleSize;
    private float descriptionSize;

    public OnboardingPage(String title, String description, int imageRes) {
        this.title = title;
        this.description = description;
        this.imageRes = imageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    // A colour resource id; 0 keeps the default.
    public void setBackgroundColor(int colorRes) {
        backgroundColor = colorRes;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int colorRes) {
        titleColor = colorRes;
    }

    public int getDescriptionColor() {
        return descriptionColor;
    }

    public void setDescriptionColor(int colorRes) {
        descriptionColor = colorRes;
    }

    public float getTitleSize() {
        return titleSize;
    }

    // A text size in pixels; 0 keeps the default.
    public void setTitleSize(float px) {
        titleSize = px;
    }

    public float getDescriptionSize() {
        return descriptionSize;
    }

    public void setDescriptionSize(float px) {
        descriptionSize = px;
    }
}
