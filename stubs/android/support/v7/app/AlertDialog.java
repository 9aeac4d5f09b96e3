/* Stand-in for the Android support library's AlertDialog: a framework android.app.AlertDialog
 * built by a Builder; single-choice items are shown in a ListView set as the dialog's view. */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The library's AlertDialog extends AppCompatDialog; this one extends the framework's dialog, so
 * its buttons and views are framework ones.
 */
public class AlertDialog extends android.app.AlertDialog {

    private ListView listView;

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    /**
     * Only these setters exist here; the library's Builder also offers show(), setCancelable,
     * setItems, setView and more.
     */
    public static class Builder {
        private final Context context;
        private final int themeResId;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence[] items;
        private int checkedItem;
        private DialogInterface.OnClickListener itemsListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setTitle(int titleId) {
            this.title = context.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.itemsListener = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context, themeResId);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            // A button with a null listener still closes the dialog when clicked.
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (items != null) {
                ListView list = new ListView(dialog.getContext());
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setAdapter(new ArrayAdapter<CharSequence>(dialog.getContext(),
                        android.R.layout.simple_list_item_single_choice, items));
                if (checkedItem >= 0) {
                    list.setItemChecked(checkedItem, true);
                }
                final DialogInterface.OnClickListener listener = itemsListener;
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        listener.onClick(dialog, position);
                    }
                });
                dialog.setView(list);
                dialog.listView = list;
            }
            return dialog;
        }
    }
}
