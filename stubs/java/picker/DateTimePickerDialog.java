// Stand-in for the date-time picker library (not served by any registry): a plain dialog with Leave and Arrive tabs over a date picker and a time picker.
package picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePickerDialog extends Dialog {
    private static final int LEAVE = 0;
    private static final int ARRIVE = 1;

    public interface TimePickerListener {
        // Gets the leave date at index 0 or the arrive date at index 1 (the other is null), or null for "now".
        void onDatesSelected(List<Date> dates);
    }

    public static class TimePickerBuilder {
        private final Context context;
        private int mainColor = Color.BLACK;
        private int minutesStep = 1;
        private boolean bottomSheet;
        private Date minDate;
        private Date maxDate;
        private boolean showDays = true;
        private boolean showMinutes = true;
        private String okButtonText = "OK";
        private String nowButtonText = "Now";
        private Date leaveDate;
        private Date arriveDate;
        private String title;
        private String leaveTabText = "Leave";
        private String arriveTabText = "Arrive";
        private TimePickerListener listener;
        private DateTimePickerDialog dialog;

        public TimePickerBuilder(Context context) {
            this.context = context;
        }

        public TimePickerBuilder mainColor(int color) {
            mainColor = color;
            return this;
        }

        public TimePickerBuilder minutesStep(int step) {
            minutesStep = Math.max(1, step);
            return this;
        }

        public TimePickerBuilder bottomSheet() {
            bottomSheet = true;
            return this;
        }

        public TimePickerBuilder minDateRange(Date date) {
            minDate = date;
            return this;
        }

        public TimePickerBuilder maxDateRange(Date date) {
            maxDate = date;
            return this;
        }

        public TimePickerBuilder showDays(boolean show) {
            showDays = show;
            return this;
        }

        public TimePickerBuilder showMinutes(boolean show) {
            showMinutes = show;
            return this;
        }

        public TimePickerBuilder okButtonText(String text) {
            okButtonText = text;
            return this;
        }

        public TimePickerBuilder nowButtonText(String text) {
            nowButtonText = text;
            return this;
        }

        public TimePickerBuilder leaveDate(Date date) {
            leaveDate = date;
            return this;
        }

        public TimePickerBuilder arriveDate(Date date) {
            arriveDate = date;
            return this;
        }

        public TimePickerBuilder title(String text) {
            title = text;
            return this;
        }

        public TimePickerBuilder leaveTabText(String text) {
            leaveTabText = text;
            return this;
        }

        public TimePickerBuilder arriveTabText(String text) {
            arriveTabText = text;
            return this;
        }

        public TimePickerBuilder listener(TimePickerListener listener) {
            this.listener = listener;
            return this;
        }

        // The dialog is made once and shown again on later calls, so it keeps the last choice.
        public void display() {
            if (dialog == null) {
                dialog = new DateTimePickerDialog(this);
            }
            dialog.show();
        }

        public void close() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private final TimePickerBuilder options;
    private final Date[] dates = new Date[2];
    private final Button leaveTab;
    private final Button arriveTab;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private int selectedTab = LEAVE;
    private boolean updatingPickers;

    private DateTimePickerDialog(TimePickerBuilder options) {
        super(options.context);
        this.options = options;
        final Context context = options.context;
        final Date now = new Date();
        dates[LEAVE] = fitToRange(options.leaveDate != null ? options.leaveDate : now);
        dates[ARRIVE] = fitToRange(options.arriveDate != null ? options.arriveDate : now);

        // No cancel path: the dialog is left only through OK or Now, so the listener always hears of it.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (options.title != null) {
            final TextView titleView = new TextView(context);
            titleView.setText(options.title);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);
        }

        leaveTab = new Button(context);
        leaveTab.setAllCaps(false);
        leaveTab.setText(options.leaveTabText);
        leaveTab.setOnClickListener(view -> selectTab(LEAVE));
        arriveTab = new Button(context);
        arriveTab.setAllCaps(false);
        arriveTab.setText(options.arriveTabText);
        arriveTab.setOnClickListener(view -> selectTab(ARRIVE));
        final LinearLayout tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        tabs.addView(leaveTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(arriveTab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(tabs);

        datePicker = new DatePicker(context);
        if (options.minDate != null) {
            datePicker.setMinDate(options.minDate.getTime());
        }
        if (options.maxDate != null) {
            datePicker.setMaxDate(options.maxDate.getTime());
        }
        final Calendar start = Calendar.getInstance();
        start.setTime(dates[LEAVE]);
        datePicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> onPickerChanged());
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timePicker.setOnTimeChangedListener((view, hour, minute) -> onPickerChanged());
        final LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.addView(datePicker);
        pickers.addView(timePicker);
        final ScrollView scroll = new ScrollView(context);
        scroll.addView(pickers);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        final Button nowButton = new Button(context);
        nowButton.setAllCaps(false);
        nowButton.setText(options.nowButtonText);
        nowButton.setOnClickListener(view -> finish(null));
        final Button okButton = new Button(context);
        okButton.setAllCaps(false);
        okButton.setText(options.okButtonText);
        okButton.setOnClickListener(view -> finish(selectedDates()));
        final LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.addView(nowButton);
        buttons.addView(okButton);
        root.addView(buttons);

        setContentView(root);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (options.bottomSheet) {
            getWindow().setGravity(Gravity.BOTTOM);
        }
        selectTab(LEAVE);
    }

    private void selectTab(int tab) {
        selectedTab = tab;
        leaveTab.setSelected(tab == LEAVE);
        leaveTab.setTextColor(tab == LEAVE ? options.mainColor : Color.GRAY);
        arriveTab.setSelected(tab == ARRIVE);
        arriveTab.setTextColor(tab == ARRIVE ? options.mainColor : Color.GRAY);
        showDate(dates[tab]);
    }

    private void showDate(Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        updatingPickers = true;
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        updatingPickers = false;
    }

    // Reads the pickers into the selected tab's date, rounded to the minutes step and kept within the range.
    private void onPickerChanged() {
        if (updatingPickers) {
            return;
        }
        final int step = options.minutesStep;
        final Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), Math.round(timePicker.getMinute() / (float) step) * step);
        dates[selectedTab] = fitToRange(calendar.getTime());
        showDate(dates[selectedTab]);
    }

    private Date fitToRange(Date date) {
        if (options.minDate != null && date.before(options.minDate)) {
            return alignToStep(options.minDate, true);
        }
        if (options.maxDate != null && date.after(options.maxDate)) {
            return alignToStep(options.maxDate, false);
        }
        return date;
    }

    // Moves a bound onto a whole minutes step, up for the lower bound and down for the upper one.
    private Date alignToStep(Date date, boolean up) {
        final int step = options.minutesStep;
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final boolean exact = calendar.get(Calendar.SECOND) == 0 && calendar.get(Calendar.MILLISECOND) == 0;
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        final int minute = calendar.get(Calendar.MINUTE);
        final int floor = minute / step * step;
        calendar.set(Calendar.MINUTE, up && (floor != minute || !exact) ? floor + step : floor);
        return calendar.getTime();
    }

    private List<Date> selectedDates() {
        final Date chosen = new Date(dates[selectedTab].getTime());
        final List<Date> result = new ArrayList<>();
        result.add(selectedTab == LEAVE ? chosen : null);
        result.add(selectedTab == ARRIVE ? chosen : null);
        return result;
    }

    private void finish(List<Date> result) {
        if (options.listener != null) {
            options.listener.onDatesSelected(result);
        }
        dismiss();
    }
}
