/*
 * Each dialog is built from a Form, whose create() supplies the content view and whose submit()
 * decides what OK does. show() wraps the form in an AlertDialog on the UI thread and keeps it in
 * the dialog field, closing any earlier one first, so only one form dialog is open at a time.
 * Every answer goes through answer(), which runs a script call in the WebView, so each value must
 * be a script expression: numbers as String.valueOf text, text as a JSON string, dates as a Date
 * expression. The loading dialog is kept separately in loadingDialog, so form dialogs never close
 * it; only resetDialog does.
 */
package org.renvimex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.google.gson.Gson;

import org.renvimex.views.DateTimePicker;

/**
 * The dialogs the view page opens through its bridge. They are built on the UI thread; the
 * answer goes back to the page as VisuDialogs.onSubmit(value), the call HistoDialogs' date
 * dialogs make too, and Cancel as VisuDialogs.onCancel(). A value outside the given limits is
 * refused and the dialog stays open. Only the login dialog answers through JsListener.sendLogin.
 */
public class DialogController {

    private final Context context;
    private final WebView webView;
    private final svgActivity activity;
    private final Gson gson = new Gson();
    /**
     * Set by show() on the UI thread and nulled by dismissDialog, so a repeated dismiss does
     * nothing.
     */
    private AlertDialog dialog;
    /**
     * Kept apart from dialog, so show() and dismissDialog never close the progress dialog.
     */
    private AlertDialog loadingDialog;

    public DialogController(Context context, WebView webView, svgActivity activity) {
        this.context = context;
        this.webView = webView;
        this.activity = activity;
    }

    /**
     * Content and answer of one dialog.
     */
    private abstract class Form {
        /** Builds the content, on the UI thread. */
        abstract View create();

        /** Sends the answer; false refuses the input and keeps the dialog open. */
        boolean submit() {
            // Default for forms without input, such as the prompt: OK sends the script literal
            // true.
            return answer("true");
        }
    }

    private void sendToPage(String js) {
        // Wrapping the statement in a function lets it run in the loaded page as a javascript:
        // URL; the value passed in must already be a valid script expression.
        webView.loadUrl("javascript:(function() { " + js + " })()");
    }

    /**
     * Always returns true, so a submit() can return its result directly and the dialog closes.
     */
    private boolean answer(String value) {
        sendToPage("VisuDialogs.onSubmit(" + value + ");");
        return true;
    }

    /**
     * Shows a dialog with the form's content, OK (unless withOk is false) and Cancel.
     */
    private void show(final String title, final String message, final Form form, final boolean withOk) {
        // Builders and views must be created on the UI thread, so show() can be called from other
        // threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes any earlier form dialog first, so only one is shown.
                dismissDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                        .setView(form.create())
                        .setNegativeButton(android.R.string.cancel, null)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                                // Back and the Cancel button below both reach this; dismissDialog
                                // after OK or a list choice does not, since dismiss() skips the
                                // cancel listener.
                                sendToPage("VisuDialogs.onCancel();");
                            }
                        });
                if (withOk) {
                    // The null listener only makes the button exist; its real handler is set after
                    // show().
                    builder.setPositiveButton(android.R.string.ok, null);
                }
                dialog = builder.create();
                dialog.show();
                // Set after show(), so a refused value does not close the dialog.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cancel() rather than dismiss(), so the page also receives
                        // VisuDialogs.onCancel().
                        dialog.cancel();
                    }
                });
                if (withOk) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A false result leaves the dialog open, with the field's error
                            // showing the allowed range.
                            if (form.submit()) {
                                dismissDialog();
                            }
                        }
                    });
                }
            }
        });
    }

    private EditText editText(int inputType, String text) {
        EditText edit = new EditText(context);
        edit.setInputType(inputType);
        edit.setSingleLine(true);
        // A null text leaves the field empty, as for the number and login forms.
        if (text != null) {
            edit.setText(text);
        }
        return edit;
    }

    /**
     * A number field; OK sends the number when it lies within min and max.
     */
    private Form numberForm(final double min, final double max, final int variation) {
        return new Form() {
            EditText edit;

            View create() {
                // The variation is ORed into the number class, e.g. the password variation masks
                // the digits.
                edit = editText(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED | variation, null);
                return edit;
            }

            boolean submit() {
                try {
                    // trim() allows surrounding spaces. With min 0 and max 100, " 42.5 " sends
                    // 42.5 and "42" sends 42.0; "150" and "abc" fall through to the error.
                    double value = Double.parseDouble(edit.getText().toString().trim());
                    if (value >= min && value <= max) {
                        return answer(String.valueOf(value));
                    }
                } catch (NumberFormatException e) {
                }
                // Reached both for unparsable text and for out-of-range values; "NaN" parses but
                // fails both comparisons, e.g. the error reads "0.0 - 100.0".
                edit.setError(min + " - " + max);
                return false;
            }
        };
    }

    /**
     * A text field; OK sends the text when its length lies within minlen and maxlen.
     */
    private Form textForm(final int minlen, final int maxlen, final String currentVal, final int variation) {
        return new Form() {
            EditText edit;

            View create() {
                edit = editText(InputType.TYPE_CLASS_TEXT | variation, currentVal);
                return edit;
            }

            boolean submit() {
                String text = edit.getText().toString();
                // Length counts UTF-16 chars; an empty text passes only when minlen is 0 or less.
                if (text.length() < minlen || text.length() > maxlen) {
                    edit.setError(minlen + " - " + maxlen);
                    return false;
                }
                // toJson turns the text into a quoted, escaped script string, e.g. say hi arrives
                // as "say hi" with the quotes.
                return answer(gson.toJson(text));
            }
        };
    }

    /**
     * Choosing an entry sends its result.
     */
    public void showListDialog(String title, final String[] names, final String[] results) {
        // No OK button: a row click both closes the dialog and answers, so no onCancel follows.
        show(title, null, new Form() {
            View create() {
                ListView list = new ListView(context);
                list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dismissDialog();
                        // Indexed by row position, so results needs at least as many entries as
                        // names; the value is JSON-quoted like text answers.
                        answer(gson.toJson(results[position]));
                    }
                });
                return list;
            }
        }, false);
    }

    /**
     * Not posted to the UI thread, unlike show(); it is called from within the UI runnables of
     * show() and the list click.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Closes the loading dialog.
     */
    public void resetDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated calls harmless.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    /**
     * Starts at the given date (AppSettings.dateFormatPattern), or now; sends a script Date.
     */
    public void showDateTimeDialog(String endpoint, final String date) {
        show(endpoint, null, new Form() {
            DateTimePicker picker;

            View create() {
                Calendar c = Calendar.getInstance();
                try {
                    // A null or unparsable date throws inside parse and is ignored, leaving the
                    // calendar at the current time.
                    c.setTime(new SimpleDateFormat(AppSettings.dateFormatPattern()).parse(date));
                } catch (Exception e) {
                }
                picker = new DateTimePicker(context, null);
                picker.setIs24HourView(true);
                picker.setTime(c);
                return picker;
            }

            boolean submit() {
                // Sends a script expression, not a literal: the page receives a Date built from
                // the picker's epoch milliseconds.
                return answer("new Date(" + picker.getDateTimeMillis() + ")");
            }
        }, true);
    }

    /**
     * Shown until the page calls hideIsLoading (resetDialog).
     */
    public void showLoadingDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second call while a loading dialog is up does nothing; not cancelable, so Back
                // cannot close it.
                if (loadingDialog == null) {
                    loadingDialog = new AlertDialog.Builder(context).setView(new ProgressBar(context))
                            .setCancelable(false).create();
                    loadingDialog.show();
                }
            }
        });
    }

    public void showPasswordDialog(String title, double minvalue, double maxvalue, int step) {
        // Same range check as showInfoDialog, with the digits masked.
        show(title, null, numberForm(minvalue, maxvalue, InputType.TYPE_NUMBER_VARIATION_PASSWORD), true);
    }

    public void showPasswordStringDialog(String title, int minlen, int maxlen, String currentVal) {
        show(title, null, textForm(minlen, maxlen, currentVal, InputType.TYPE_TEXT_VARIATION_PASSWORD), true);
    }

    /**
     * Asks to confirm the text; OK sends true.
     */
    public void showPromptDialog(String text) {
        show(null, text, new Form() {
            View create() {
                // A null view leaves only the message, with OK and Cancel; OK uses the default
                // answer true.
                return null;
            }
        }, true);
    }

    /**
     * A slider from minvalue to maxvalue in steps of step.
     */
    public void showSliderDialog(String title, final double minvalue, final double maxvalue, final int step) {
        show(title, null, new Form() {
            SeekBar bar;

            View create() {
                final TextView current = new TextView(context);
                // Matches progress 0 until the bar moves.
                current.setText(String.valueOf(minvalue));
                bar = new SeekBar(context);
                // Each progress unit is one step above minvalue; e.g. min 0, max 10, step 4: 2.5
                // rounds to 3, so the last position reaches 12.
                bar.setMax((int) Math.round((maxvalue - minvalue) / step));
                bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        current.setText(String.valueOf(minvalue + progress * step));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(current);
                layout.addView(bar);
                return layout;
            }

            boolean submit() {
                // Math.min clamps that overshoot, so the last position sends 10.0 rather than
                // 12.0.
                return answer(String.valueOf(Math.min(maxvalue, minvalue + bar.getProgress() * step)));
            }
        }, true);
    }

    /**
     * A number entry that shows its limits.
     */
    public void showInfoDialog(String title, double minvalue, double maxvalue, int step) {
        // The message shows the limits, e.g. "0.0 - 100.0".
        show(title, minvalue + " - " + maxvalue, numberForm(minvalue, maxvalue, InputType.TYPE_NUMBER_VARIATION_NORMAL), true);
    }

    public void showTextStringDialog(String title, int minlen, int maxlen, String currentVal) {
        show(title, null, textForm(minlen, maxlen, currentVal, InputType.TYPE_TEXT_VARIATION_NORMAL), true);
    }

    /**
     * Name and password; OK logs in through the bridge, which answers jQuery.getPassword.
     */
    public void showLoginDialog() {
        show(null, null, new Form() {
            EditText name;
            EditText password;

            View create() {
                name = editText(InputType.TYPE_CLASS_TEXT, null);
                name.setHint("Name");
                // The name is plain text; the password is masked.
                password = editText(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null);
                password.setHint("Password");
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(name);
                layout.addView(password);
                return layout;
            }

            boolean submit() {
                // Skips answer(): nothing goes to VisuDialogs, and the dialog closes whatever the
                // login result.
                activity.jsBridge.sendLogin(name.getText().toString(), password.getText().toString());
                return true;
            }
        }, true);
    }
}
