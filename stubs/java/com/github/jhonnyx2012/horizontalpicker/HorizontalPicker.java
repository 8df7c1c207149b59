// Stand-in for the horizontal date picker library: a horizontal row of tappable day cells (day of month and
// weekday), one per day from today+offset for `days` days; the selected cell takes the selected colour.
package com.github.jhonnyx2012.horizontalpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class HorizontalPicker extends HorizontalScrollView {
    private final LinearLayout row;
    private DatePickerListener listener;
    private int days = 120;
    private int offset = 0;
    private int selectedColor = Color.LTGRAY;
    private LocalDate firstDay;

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public HorizontalPicker setListener(DatePickerListener listener) {
        this.listener = listener;
        return this;
    }

    public HorizontalPicker setDays(int days) {
        this.days = days;
        return this;
    }

    public HorizontalPicker setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public HorizontalPicker showTodayButton(boolean show) {
        return this; // the stand-in has no today button
    }

    public HorizontalPicker setDateSelectedColor(int color) {
        this.selectedColor = color;
        return this;
    }

    public void init() {
        row.removeAllViews();
        firstDay = LocalDate.now().plusDays(offset);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < days; i++) {
            LocalDate day = firstDay.plusDays(i);
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(pad, pad / 2, pad, pad / 2);
            cell.setText(day.getDayOfMonth() + "\n" + day.dayOfWeek().getAsShortText());
            final int index = i;
            cell.setOnClickListener(v -> select(index));
            row.addView(cell);
        }
    }

    public void setDate(DateTime date) {
        if (firstDay == null) return;
        int index = Days.daysBetween(firstDay, date.toLocalDate()).getDays();
        if (index >= 0 && index < row.getChildCount()) select(index);
    }

    private void select(int index) {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setBackgroundColor(i == index ? selectedColor : Color.TRANSPARENT);
        }
        post(() -> smoothScrollTo(row.getChildAt(index).getLeft(), 0));
        if (listener != null) listener.onDateSelected(firstDay.plusDays(index).toDateTimeAtStartOfDay());
    }
}
