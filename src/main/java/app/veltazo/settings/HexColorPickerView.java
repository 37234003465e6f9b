package app.veltazo.settings;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.rarepebble.colorpicker.ColorPickerView;

import com.rarepebble.colorpicker.R;

// Sizes the hue/saturation area as tall as the width available to it.
public final class HexColorPickerView extends ColorPickerView {
    public HexColorPickerView(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        // Reaches the wheel's parent and grandparent by view structure, so the picker layout must
        // keep that nesting.
        View wheelParent = (View) findViewById(R.id.hacp_897f2682__hueSatView).getParent();
        View container = (View) wheelParent.getParent();
        // Width left after this view's and the container's padding.
        int available = Math.max(1, MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight()
                - container.getPaddingLeft() - container.getPaddingRight());
        LinearLayout.LayoutParams wheelParams = (LinearLayout.LayoutParams) wheelParent.getLayoutParams();
        wheelParams.height = available;
        // Weight 0 makes the fixed height take effect; a weight would let the layout share space
        // and override it.
        wheelParams.weight = 0;
        super.onMeasure(widthSpec, heightSpec);
    }
}
