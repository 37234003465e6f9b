// Stand-in for com.rarepebble.colorpicker.ColorPickerView (a fork of the colour picker library, not served): a plain working hue/saturation, brightness, alpha and hex picker.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.Locale;

public class ColorPickerView extends FrameLayout {
    /** The alpha slider. */
    public final SeekBar alphaSlider;
    /** The hex field, AARRGGBB. */
    public final EditText hexEdit;
    private final SeekBar value;
    private final View hueSat;
    private final float[] hsv = new float[3];
    private int color;
    private boolean syncing;

    public ColorPickerView(Context context) {
        super(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding, padding, padding);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        hueSat = new HueSatView(context);
        hueSat.setId(R.id.hacp_897f2682__hueSatView);
        LinearLayout hueSatRow = new LinearLayout(context);
        hueSatRow.addView(hueSat, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(hueSatRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 25 * padding, 1f));
        value = slider(container, 100);
        alphaSlider = slider(container, 255);
        Spinner materialColors = new Spinner(context);
        materialColors.setId(R.id.hacp_897f2682__spinner__material_colors);
        container.addView(materialColors);
        hexEdit = new EditText(context);
        hexEdit.setId(R.id.hacp_897f2682__hexEdit);
        hexEdit.setSingleLine();
        container.addView(hexEdit);
        hexEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                if (!syncing && s.toString().matches("[0-9a-fA-F]{8}")) show((int) Long.parseLong(s.toString(), 16), false);
            }
        });
        setColor(Color.WHITE);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        show(color, true);
    }

    private SeekBar slider(LinearLayout container, int max) {
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        container.addView(bar);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) fromHsv();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        return bar;
    }

    private void fromHsv() {
        hsv[2] = value.getProgress() / 100f;
        show(Color.HSVToColor(alphaSlider.getProgress(), hsv), true);
    }

    /** Makes color current and brings the controls (and the hex text, when asked) in line with it. */
    private void show(int color, boolean text) {
        this.color = color;
        float hue = hsv[0], saturation = hsv[1];
        Color.colorToHSV(color, hsv);
        if (hsv[2] == 0f || hsv[1] == 0f) {
            // Black and greys carry no hue (and black no saturation): keep those the user had.
            hsv[0] = hue;
            if (hsv[2] == 0f) hsv[1] = saturation;
        }
        syncing = true;
        value.setProgress(Math.round(hsv[2] * 100));
        alphaSlider.setProgress(Color.alpha(color));
        if (text) hexEdit.setText(String.format(Locale.ROOT, "%08X", color));
        syncing = false;
        hueSat.invalidate();
    }

    /** Hue from left to right, saturation from bottom to top; a touch picks both. */
    private final class HueSatView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        HueSatView(Context context) {
            super(context);
        }

        @Override protected void onDraw(Canvas canvas) {
            int[] hues = new int[7];
            for (int k = 0; k < hues.length; k++) hues[k] = Color.HSVToColor(new float[]{k * 60f, 1f, 1f});
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, hues, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), 0x00FFFFFF, Color.WHITE, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setShader(null);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(hsv[0] / 360f * getWidth(), (1f - hsv[1]) * getHeight(), getHeight() / 24f, paint);
            paint.setStyle(Paint.Style.FILL);
        }

        @Override public boolean onTouchEvent(MotionEvent event) {
            hsv[0] = Math.max(0f, Math.min(359.9f, 360f * event.getX() / Math.max(1, getWidth())));
            hsv[1] = Math.max(0f, Math.min(1f, 1f - event.getY() / Math.max(1, getHeight())));
            fromHsv();
            return true;
        }
    }
}
