/*
 * Builds a bottom-anchored, full-width date/time picker dialog from up to five wheel views and
 * reports the chosen moment through a listener. Options travel through the fragment arguments
 * Bundle and are read back in onCreateView, where one Calendar is seeded from the stored
 * millisecond value. Each wheel writes its own field into that Calendar when its scroll settles,
 * and the year and month wheels also rebuild the day list. The confirm button hands the Calendar's
 * time to the listener and then dismisses.
 */
package cn.callalin.android.core.widget.datepick;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectDateDialog extends DialogFragment {

    private SelectDateView yearView, monthView, dayView, hourView, minuteView;

    private TextView sureView, yearTextView, monthTextView, dayTextView, hourTextView, minuteTextView;

    /**
     * Replaced in applyArguments whenever arguments exist, even with null, so this default only
     * survives when there are no arguments.
     */
    private String type = "datetime";

    private RelativeLayout titleLayout;

    /**
     * Single shared result: created in onCreateView, changed field by field by the wheel
     * listeners, read by the confirm button.
     */
    private Calendar calendar;

    private OnDateSetListener dateSetListener;

    private long value;

    public static interface OnDateSetListener {
        void onDateSet(Date time);
    }

    /**
     * Has no setters for sureColor and contentColor, so build passes 0 for both, which
     * applyArguments reads as "keep the layout's colors".
     */
    public static class Builder {
        private int sureColor;
        private int contentColor;
        private String type;
        private long value;
        private OnDateSetListener dateSetListener;

        /**
         * The listener is set on the fragment instance itself, not in the arguments Bundle that
         * holds the other options.
         */
        public SelectDateDialog build() {
            SelectDateDialog dialog = newInstance(sureColor, contentColor, type, value);
            dialog.setOnDateSetListener(dateSetListener);
            return dialog;
        }

        public Builder setOnDateSetListener(OnDateSetListener dateSetListener) {
            this.dateSetListener = dateSetListener;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setValue(long value) {
            this.value = value;
            return this;
        }
    }

    /**
     * Every option goes into the arguments Bundle, and onCreateView reads it back through
     * applyArguments.
     */
    public static SelectDateDialog newInstance(int sureColor, int contentColor,
                                               String type, long value) {
        Bundle args = new Bundle();
        args.putInt("sure_color", sureColor);
        args.putInt("content_color", contentColor);
        args.putString("type", type);
        args.putLong("value", value);

        SelectDateDialog fragment = new SelectDateDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if (context != null) {
            // Bottom gravity, zero decor padding and MATCH_PARENT width make the dialog span the
            // full screen width along the bottom edge.
            Dialog dialog = new Dialog(context, R.style.core__base_dialog);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params;
                window.setGravity(Gravity.BOTTOM);
                window.getDecorView().setPadding(0, 0, 0, 0);
                params = window.getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
            return dialog;
        }

        // With no context, the plain DialogFragment dialog is used and the window layout above is
        // skipped.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialogfragment_select_date, container, false);

        bindViews(view);

        // The Calendar has to exist before applyArguments, which may move it to the given time,
        // and setupPickers reads that time to choose the initial wheel entries.
        calendar = Calendar.getInstance();

        applyArguments();
        setupPickers();

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wheels update the Calendar only when their scroll animation finishes, so this
                // reports the last settled value of each wheel.
                if (dateSetListener != null) {
                    dateSetListener.onDateSet(calendar.getTime());
                }
                dismiss();
            }
        });

        return view;
    }

    private void bindViews(View view) {
        sureView = (TextView) view.findViewById(R.id.tv_sure);
        yearTextView = (TextView) view.findViewById(R.id.tv_year);
        monthTextView = (TextView) view.findViewById(R.id.tv_month);
        dayTextView = (TextView) view.findViewById(R.id.tv_day);
        hourTextView = (TextView) view.findViewById(R.id.tv_hour);
        minuteTextView = (TextView) view.findViewById(R.id.tv_minute);

        yearView = (SelectDateView) view.findViewById(R.id.year);
        monthView = (SelectDateView) view.findViewById(R.id.month);
        dayView = (SelectDateView) view.findViewById(R.id.day);
        hourView = (SelectDateView) view.findViewById(R.id.hour);
        minuteView = (SelectDateView) view.findViewById(R.id.minute);

        titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
    }

    private void applyArguments() {
        Bundle args = getArguments();
        if (args != null) {
            int color = args.getInt("sure_color");
            int contentColor = args.getInt("content_color");
            // Zero means "not given": getInt returns 0 for a missing key, and the builder always
            // passes 0.
            if (color != 0) {
                sureView.setTextColor(color);
            }
            if (contentColor != 0) {
                applyColor(contentColor);
            }
            type = args.getString("type");
            value = args.getLong("value");
            // Zero or negative keeps the current time from Calendar.getInstance(); for example 0
            // opens on now, not on the epoch.
            if (value > 0) {
                calendar.setTimeInMillis(value);
            }
            if (StringUtils.isNotEmpty(type)) {
                applyPickerType();
            }
        }
    }

    private void applyPickerType() {
        // "date" hides the hour and minute wheels with their labels, and "time" hides year, month
        // and day. Any other value, such as the default "datetime", leaves all five visible.
        switch (type) {
            case "date":
                hourView.setVisibility(View.GONE);
                hourTextView.setVisibility(View.GONE);
                minuteView.setVisibility(View.GONE);
                minuteTextView.setVisibility(View.GONE);
                break;
            case "time":
                yearView.setVisibility(View.GONE);
                yearTextView.setVisibility(View.GONE);
                monthView.setVisibility(View.GONE);
                monthTextView.setVisibility(View.GONE);
                dayView.setVisibility(View.GONE);
                dayTextView.setVisibility(View.GONE);
                break;
        }
    }

    private void applyColor(int color) {
        yearTextView.setTextColor(color);
        monthTextView.setTextColor(color);
        dayTextView.setTextColor(color);
        hourTextView.setTextColor(color);
        minuteTextView.setTextColor(color);
        titleLayout.setBackgroundColor(color);

        yearView.setColor(color);
        monthView.setColor(color);
        dayView.setColor(color);
        hourView.setColor(color);
        minuteView.setColor(color);
    }

    /**
     * Days must come after years and months, because setupDays sizes its list from the Calendar's
     * current month and year.
     */
    private void setupPickers() {
        setupYears();
        setupMonths();
        initDay();
        setupHours();
        setupMinutes();
    }

    private void setupMinutes() {
        int minute = calendar.get(Calendar.MINUTE);

        List<String> minuteList = new ArrayList<>();
        // Produces "00".."59". twoDigits makes the padded value passed to setSelected match a list
        // entry exactly.
        for (int i = 0; i < 60; i++) {
            minuteList.add(twoDigits(i));
        }
        minuteView.setDataList(minuteList);
        minuteView.setSelected(twoDigits(minute));
        minuteView.setOnChangeListener(new SelectDateView.OnChangeListener() {
            @Override
            public void onChanged(String data) {
                int minute = Integer.parseInt(minuteView.getCurrentSelected());
                calendar.set(Calendar.MINUTE, minute);
            }
        });
    }

    private void setupHours() {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        List<String> hourList = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            hourList.add(twoDigits(i));
        }
        hourView.setDataList(hourList);
        hourView.setSelected(twoDigits(hour));
        hourView.setOnChangeListener(new SelectDateView.OnChangeListener() {
            @Override
            public void onChanged(String data) {
                int hour = Integer.parseInt(hourView.getCurrentSelected());
                calendar.set(Calendar.HOUR_OF_DAY, hour);
            }
        });
    }

    private void initDay() {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        setupDays(day);
    }

    private void setupMonths() {
        // Calendar.MONTH is zero-based, so January (0) becomes "01" on the wheel, and the listener
        // subtracts 1 again.
        int month = calendar.get(Calendar.MONTH) + 1;
        List<String> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(twoDigits(i));
        }
        monthView.setDataList(months);
        monthView.setSelected(twoDigits(month));
        monthView.setOnChangeListener(new SelectDateView.OnChangeListener() {
            @Override
            public void onChanged(String s) {
                int month = Integer.parseInt(s) - 1;
                // Day is reset to 1 first so changing the month cannot roll over. Without it, the
                // lenient Calendar would turn 31 January plus "02" into early March.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, month);
                // The previous day is then reapplied and clamped, e.g. 31 January to February 2023
                // gives 28.
                setupDays(Integer.parseInt(dayView.getCurrentSelected()));
            }
        });
    }

    private void setupYears() {
        int currentYear = calendar.get(Calendar.YEAR);
        // The list spans the seeded year ±100, 201 entries. For 2024 that is 1924..2124.
        int startYear = currentYear - 100;
        int endYear = currentYear + 100;
        List<String> yearList = new ArrayList<>();
        for (int i = startYear; i <= endYear; i++) {
            yearList.add(String.valueOf(i));
        }

        yearView.setDataList(yearList);
        yearView.setSelected(String.valueOf(calendar.get(Calendar.YEAR)));
        yearView.setOnChangeListener(new SelectDateView.OnChangeListener() {
            @Override
            public void onChanged(String data) {
                int year = Integer.parseInt(data);
                // Same day-1 guard as the month wheel, e.g. 29 February 2024 to 2023 gives day 28
                // via setupDays.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, year);
                setupDays(Integer.parseInt(dayView.getCurrentSelected()));
            }
        });
    }

    private void setupDays(int selectedDay) {
        // Clamps the requested day to the current month's length, writes it into the Calendar,
        // then rebuilds the day list and its listener. Example: 31 in a 30-day month selects "30".
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        selectedDay = Math.min(selectedDay, days);
        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);

        List<String> dayList = new ArrayList<>();
        for (int i = 1; i <= days; i++) {
            dayList.add(twoDigits(i));
        }
        dayView.setDataList(dayList);
        dayView.setSelected(twoDigits(selectedDay));
        dayView.setOnChangeListener(new SelectDateView.OnChangeListener() {
            @Override
            public void onChanged(String data) {
                int day = Integer.parseInt(data);
                calendar.set(Calendar.DAY_OF_MONTH, day);
            }
        });
    }

    /**
     * Example: 5 becomes "05", 12 stays "12", matching the padded strings used by the month, day,
     * hour and minute lists.
     */
    private String twoDigits(int num) {
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    public void setOnDateSetListener(OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

}
