// Stand-in for bratania's fad7 library (not served by any registry): a dialog fragment whose buttons report to a messenger.
package bratania.android.fad7;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import bratania.android.res.Ru;

/**
 * An alert dialog built from its arguments. A button press sends a message to the messenger of its
 * {@link MessengerProvider} (or of its activity): {@code what} is the button
 * ({@link DialogInterface#BUTTON_POSITIVE}, ...), {@code obj} this dialog, whose arguments hold its task
 * id and the checked single-choice item.
 */
public class Fad7 extends DialogFragment {

    private static final String CLASSNAME = Fad7.class.getName();

    public static final String EXTRA_TASK_ID = CLASSNAME + ".task_id";
    public static final String EXTRA_SINGLE_CHOICE_ITEMS_CHECKED_ITEM = CLASSNAME + ".single_choice_items_checked_item";
    private static final String EXTRA_TITLE = CLASSNAME + ".title";
    private static final String EXTRA_TITLE_RES = CLASSNAME + ".title_res";
    private static final String EXTRA_MESSAGE = CLASSNAME + ".message";
    private static final String EXTRA_POSITIVE_BUTTON = CLASSNAME + ".positive_button";
    private static final String EXTRA_NEGATIVE_BUTTON = CLASSNAME + ".negative_button";
    private static final String EXTRA_ITEMS = CLASSNAME + ".single_choice_items";
    private static final String EXTRA_ITEMS_RES = CLASSNAME + ".single_choice_items_res";
    private static final String EXTRA_USE_TOOLBAR = CLASSNAME + ".use_toolbar";
    private static final String EXTRA_ACTION_BAR_STYLE = CLASSNAME + ".action_bar_style";

    private MessengerProvider<Fad7> messengerProvider;
    private DialogInterface.OnClickListener itemListener;

    public Fad7() {
        setArguments(new Bundle());
    }

    public Fad7(int taskId, MessengerProvider<Fad7> messengerProvider) {
        this();
        getArguments().putInt(EXTRA_TASK_ID, taskId);
        this.messengerProvider = messengerProvider;
    }

    public int getTaskId() {
        return getArguments().getInt(EXTRA_TASK_ID);
    }

    public Fad7 setTitle(int resId) {
        getArguments().putInt(EXTRA_TITLE_RES, resId);
        return this;
    }

    public Fad7 setTitle(CharSequence title) {
        getArguments().putCharSequence(EXTRA_TITLE, title);
        return this;
    }

    public Fad7 setMessage(int resId) {
        getArguments().putInt(EXTRA_MESSAGE, resId);
        return this;
    }

    public Fad7 setPositiveButton(int resId) {
        getArguments().putInt(EXTRA_POSITIVE_BUTTON, resId);
        return this;
    }

    public Fad7 setNegativeButton(int resId) {
        getArguments().putInt(EXTRA_NEGATIVE_BUTTON, resId);
        return this;
    }

    public Fad7 setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        getArguments().putCharSequenceArray(EXTRA_ITEMS, items);
        return setCheckedItem(checkedItem, listener);
    }

    public Fad7 setSingleChoiceItems(int arrayResId, int checkedItem, DialogInterface.OnClickListener listener) {
        getArguments().putInt(EXTRA_ITEMS_RES, arrayResId);
        return setCheckedItem(checkedItem, listener);
    }

    private Fad7 setCheckedItem(int checkedItem, DialogInterface.OnClickListener listener) {
        getArguments().putInt(EXTRA_SINGLE_CHOICE_ITEMS_CHECKED_ITEM, checkedItem);
        itemListener = listener;
        return this;
    }

    /** Shows the title in a toolbar at the top of the dialog. */
    public void setUseToolbarAsActionBar() {
        getArguments().putBoolean(EXTRA_USE_TOOLBAR, true);
    }

    /** Whether that toolbar takes the action bar's colour. */
    public void setUseActionBarStyleForToolbar(boolean use) {
        getArguments().putBoolean(EXTRA_ACTION_BAR_STYLE, use);
    }

    public Fad7 show(FragmentManager manager) {
        show(manager, getClass().getName());
        return this;
    }

    @NonNull
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        final CharSequence title = args.containsKey(EXTRA_TITLE_RES) ? getText(args.getInt(EXTRA_TITLE_RES))
                : args.getCharSequence(EXTRA_TITLE);
        if (args.getBoolean(EXTRA_USE_TOOLBAR)) {
            final Toolbar toolbar = new Toolbar(builder.getContext());
            toolbar.setTitle(title);
            if (args.getBoolean(EXTRA_ACTION_BAR_STYLE))
                toolbar.setBackgroundColor(Ru.getAttrColor(builder.getContext(), androidx.appcompat.R.attr.colorPrimary, 0));
            builder.setCustomTitle(toolbar);
        } else builder.setTitle(title);
        if (args.containsKey(EXTRA_MESSAGE)) builder.setMessage(args.getInt(EXTRA_MESSAGE));
        final CharSequence[] items = args.containsKey(EXTRA_ITEMS_RES)
                ? getResources().getTextArray(args.getInt(EXTRA_ITEMS_RES)) : args.getCharSequenceArray(EXTRA_ITEMS);
        if (items != null) {
            builder.setSingleChoiceItems(items, args.getInt(EXTRA_SINGLE_CHOICE_ITEMS_CHECKED_ITEM, -1), (dialog, which) -> {
                args.putInt(EXTRA_SINGLE_CHOICE_ITEMS_CHECKED_ITEM, which);
                if (itemListener != null) itemListener.onClick(dialog, which);
            });
        }
        final DialogInterface.OnClickListener report = (dialog, which) -> report(which);
        if (args.containsKey(EXTRA_POSITIVE_BUTTON)) builder.setPositiveButton(args.getInt(EXTRA_POSITIVE_BUTTON), report);
        if (args.containsKey(EXTRA_NEGATIVE_BUTTON)) builder.setNegativeButton(args.getInt(EXTRA_NEGATIVE_BUTTON), report);
        return builder.create();
    }

    @SuppressWarnings("unchecked")
    private void report(int which) {
        final Object provider = messengerProvider != null ? messengerProvider : getActivity();
        if (!(provider instanceof MessengerProvider)) return;
        final Messenger messenger = ((MessengerProvider<Fad7>) provider).getMessenger(this);
        if (messenger == null) return;
        try {
            messenger.send(Message.obtain(null, which, this));
        } catch (RemoteException e) {
            Log.e(CLASSNAME, e.getMessage(), e);
        }
    }
}
