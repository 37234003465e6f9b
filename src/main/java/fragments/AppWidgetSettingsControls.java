package fragments;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import activities.AppWidgetSettingsBase;

import java.util.function.IntConsumer;

/** A widget's settings screen: each control stores its setting, shows the settings again and has the widget drawn. */
public abstract class AppWidgetSettingsControls extends Fragment {

    /**
     * The subclass sets this before bind(). Every stored change goes to this widget.
     */
    protected int mAppWidgetId;
    protected View mView;

    /** Shows every setting as stored now. */
    protected abstract void bind();

    /** Stores one setting of the widget. */
    protected abstract void store(Context context, int appWidgetId, String column, Object value);

    protected void set(String column, Object value) {
        change(() -> store(requireContext(), mAppWidgetId, column, value));
    }

    /** Stores a change, shows the settings again and has the widget drawn with it. */
    protected void change(Runnable store) {
        // Store first, so that bind() shows the new value and the widget update draws it.
        store.run();
        bind();
        AppWidgetSettingsBase.requestAppWidgetUpdate(requireContext(), mAppWidgetId);
    }

    protected void spinner(int viewId, String[] labels, int selected, IntConsumer onPick) {
        final Spinner spinner = mView.findViewById(viewId);
        // bind() sets every control again after each change. Without the listener, setAdapter and
        // setSelection cannot count as a pick that would store and rebind again.
        spinner.setOnItemSelectedListener(null);
        spinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, labels));
        spinner.setSelection(selected, false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // Reporting the position already stored changes nothing. This also drops a late
                // callback for the initial selection.
                if (position != selected) onPick.accept(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    protected void toggle(int viewId, boolean checked, String column) {
        final CompoundButton button = mView.findViewById(viewId);
        // Same as spinner(): setChecked runs with no listener, so a rebind does not store the
        // value again.
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener((view, isChecked) -> set(column, isChecked));
    }
}
