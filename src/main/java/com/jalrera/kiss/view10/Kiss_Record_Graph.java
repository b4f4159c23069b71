/*
 * Turns two parallel string lists from the intent into sorted (date, value) pairs inside
 * GraphView, which scales them to its own size on each draw. The vertical axis runs from the
 * lowest to the highest value, and points are spaced evenly across the width by their order, not
 * by the time between them. The activity only wires the toolbar and passes the lists on; until
 * set_points runs, a draw shows only the empty message.
 */
package com.jalrera.kiss.view10;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Draws the salivary readings that Kiss_Record hands over ("date_string_array" and "glucose_array")
 * as a line graph in date order.
 */
public class Kiss_Record_Graph extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiss_record_graph);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        GraphView graph = findViewById(R.id.graph);
        graph.set_points(getIntent().getStringArrayListExtra("date_string_array"),
                getIntent().getStringArrayListExtra("glucose_array"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class GraphView extends View {
        /** The points in date order. */
        final ArrayList<Map.Entry<Date, Float>> points = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        public GraphView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void set_points(ArrayList<String> dates, ArrayList<String> values) {
            points.clear();
            // Kiss_Record lists the newest first: read backwards, so that equal dates stay in order.
            for (int i = (dates == null) || (values == null) ? -1 : Math.min(dates.size(), values.size()) - 1; i >= 0; i--) {
                try {
                    // Dates parse with a fixed US-locale pattern; a date or value that fails to
                    // parse throws, and only that one pair is dropped.
                    points.add(new AbstractMap.SimpleEntry<>(parser.parse(dates.get(i)), Float.valueOf(values.get(i))));
                } catch (Exception e) {
                    // not a number ("-") or no date: skipped
                }
            }
            // The sort is stable, so pairs with equal dates keep the order the backward read gave
            // them.
            Collections.sort(points, (a, b) -> a.getKey().compareTo(b.getKey()));
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Every size derives from 14 density-scaled pixels: margins of several text heights, a
            // line width of one fifth and dots of one third of that.
            float text = getResources().getDisplayMetrics().density * 14;
            paint.setTextSize(text);
            paint.setStrokeWidth(text / 5);
            paint.setColor(Color.BLACK);
            if (points.isEmpty()) {
                canvas.drawText("No reading to draw", text, 2 * text, paint);
                return;
            }
            float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
            for (Map.Entry<Date, Float> point : points) {
                min = Math.min(min, point.getValue());
                max = Math.max(max, point.getValue());
            }
            float left = 4 * text, top = 2 * text, right = getWidth() - text, bottom = getHeight() - 3 * text;
            // When all values are equal, range 1 keeps the division finite and every point lands
            // on the bottom line; a single point gives step 0 and is drawn at the left edge.
            float range = (max > min) ? (max - min) : 1;
            float step = (points.size() > 1) ? (right - left) / (points.size() - 1) : 0;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            canvas.drawText(String.format(Locale.getDefault(), "%.0f", max), 0, top, paint);
            canvas.drawText(String.format(Locale.getDefault(), "%.0f", min), 0, bottom, paint);
            canvas.drawText(format.format(points.get(0).getKey()), left, bottom + 2 * text, paint);
            String last = format.format(points.get(points.size() - 1).getKey());
            canvas.drawText(last, right - paint.measureText(last), bottom + 2 * text, paint);
            paint.setColor(Color.rgb(21, 101, 192));
            float x0 = 0, y0 = 0;
            int i = 0;
            for (Map.Entry<Date, Float> point : points) {
                // Example: min 80, max 120, top 28, bottom 400; value 100 gives y = 400 - 20 * 372
                // / 40 = 214, halfway between top and bottom.
                float x = left + i * step, y = bottom - (point.getValue() - min) * (bottom - top) / range;
                // The first point only sets the starting position; each later point is joined by a
                // line to the one before it.
                if (i++ > 0) {
                    canvas.drawLine(x0, y0, x, y, paint);
                }
                canvas.drawCircle(x, y, text / 3, paint);
                x0 = x;
                y0 = y;
            }
        }
    }
}
