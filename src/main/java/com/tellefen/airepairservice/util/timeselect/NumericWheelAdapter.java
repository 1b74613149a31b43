/*
 * Supplies WheelView with one text row for each integer from minValue to maxValue, formatted with
 * format; index 0 shows minValue. A convertView that is a TextView is reused; otherwise a new
 * centered TextView is built. Registered observers are stored in dataSetObservable.
 */
package com.tellefen.airepairservice.util.timeselect;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮的adapter: 从minValue到maxValue, 每一项按format显示, 例如"%02d"显示为两位数.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private Context context;
    private int minValue;
    private int maxValue;
    private String format;
    private DataSetObservable dataSetObservable = new DataSetObservable();

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView);
        // format must take one integer; for example, with minValue 0, format "%02d" and index 5,
        // the row shows "05".
        textView.setText(String.format(format, minValue + index));
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView);
        // Used by WheelView for slots above the first item and below the last.
        textView.setText("");
        return textView;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: 1 to 12 gives 12 items, and equal bounds give 1.
        return maxValue - minValue + 1;
    }

    @Override
    public int getItemId(int index) {
        // The id is the displayed value itself, not the index.
        return minValue + index;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    private TextView getTextView(View convertView) {
        // A recycled view that is not a TextView is replaced by a new one.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTextColor(Color.parseColor("#333333"));
        // 8 dp converted to pixels, for example 24 px at density 3.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }
}
