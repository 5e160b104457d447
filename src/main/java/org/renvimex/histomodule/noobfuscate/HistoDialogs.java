/*
 * Builds the Android dialogs that a web-based history view opens, and sends each user choice back
 * as a JavaScript call through webInterface.injectJSThreadSafe. Each method that builds a dialog
 * first calls closeDialog and then stores a new Dialog in the shared scada_dialog field, so only
 * one such dialog is tracked at a time. The button and slider listeners look up their views
 * through that field. State that outlives a single call, such as the tag list, the chosen datalog
 * index and the interval being edited, lives in fields that the listeners read and write. The
 * loading spinner has its own field and is shown and hidden separately from the other dialogs.
 */
package org.renvimex.histomodule.noobfuscate;

import com.google.gson.Gson;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvimex.R;
import org.renvimex.core.AppContext;
import org.renvimex.datamodule.Datalog;
import org.renvimex.datamodule.DatalogEntry;
import org.renvimex.histomodule.ColumnInfo;
import org.renvimex.histomodule.TableConfig;
import org.renvimex.views.DateTimePicker;

public class HistoDialogs {
	/**
	 * scada_dialog holds the dialog opened by the last show method; closeDialog dismisses it and
	 * sets it to null. loading_dialog is kept apart, so closeDialog never closes the progress
	 * spinner.
	 */
	protected Dialog scada_dialog=null,loading_dialog=null;
    Context ctx;

    Gson gson;
    webInterface interf;
    /**
     * ctx backs every dialog, resource string and toast, and wi receives the JavaScript string
     * that each submit handler builds.
     */
    public HistoDialogs(Context ctx, webInterface wi){
    	this.ctx = ctx;
    	this.interf = wi;

    	gson = new Gson();
    }
    
    public void ShowColsConfigDialog(
            final List<ColumnInfo> columns)
    {
        closeDialog();
        // items and checked match columns index by index. checked starts from each column's
        // visible flag and is the array that the click listener below updates.
        String[] items = new String[columns.size()];
        final boolean[] checked = new boolean[columns.size()];
        {
            int i = 0;
            for (ColumnInfo col : columns) {
                items[i] = col.title;
                checked[i] = col.visible;
                ++i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder
        .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// This writes into the array that the OK handler captures, so the final check
				// states are read only when OK is pressed, not on each click.
				checked[which] = isChecked;
				
			}
		})
      .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            // Only unchecked columns go into the map, each as name mapped to true, so the page
            // receives the set of hidden columns. Example: column a checked and column b unchecked
            // send {"b":true}; with every column checked the page gets {}.
            Map<String,Object> opts=new HashMap<String, Object>();
            int i = 0;
            for (ColumnInfo col : columns) {
                if (!checked[i]) {
                    opts.put(col.name, true);
                }
                ++i;
            }
            // gson.toJson produces a JSON object, which is also a valid JavaScript literal, so
            // quotes inside column names arrive escaped.
            interf.injectJSThreadSafe(
                    "objelement.SubmitHiddenCols.call(objelement, " +
                        gson.toJson(opts) +
                    ");"
            );
			closeDialog();
        }
        })
      .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
			closeDialog();
        }
        });
        scada_dialog = builder.create();
        scada_dialog.show();
    } 

    /**
     * One selectable tag row: id is the numeric tag id sent on submit, name is the label shown,
     * and selected is the check state that the adapter's click handler writes.
     */
    public static class TagData {
        protected int id;
        protected String name;
        protected boolean selected;
        final HistoDialogs owner;
        
        public TagData(HistoDialogs o,int _id, String _name, boolean _selected) {
            owner = o;
            id = _id;
            name = _name;
            selected = _selected;
        }
        boolean isChecked() {
            return selected;
        }
        void setSelected( boolean _selected ) {
            selected = _selected;
        }
        int getId() {
            return id;
        }
        String getName() {
            return name;
        }
    }

    /**
     * Rebuilt each time a datalog is shown or picked. The adapter and the OK handler both read
     * this field, so replacing the list also needs a new adapter, which both builders set.
     */
    protected List<TagData> curSelectedTags;
    /**
     * An index into AppContext.dataModel.datalogs, not a datalog order value; -1 means no datalog
     * could be chosen.
     */
    protected int curSelectedDatalog;

    /**
     * Binds curSelectedTags to checkbox rows. It reads the owner's field on every call rather than
     * keeping its own copy.
     */
    public static class CheckboxListAdapter extends BaseAdapter implements View.OnClickListener {
        final HistoDialogs owner;
        public CheckboxListAdapter(HistoDialogs o,LayoutInflater _inflator) {
            super();
            owner = o;
            inflator = _inflator;
        }

        private LayoutInflater inflator;

        @Override
        public int getCount() {
            return owner.curSelectedTags.size();
        }

        @Override
        public TagData getItem(int i) {
            return owner.curSelectedTags.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            View vi = view;
            // A recycled view keeps the click listener set here, so the listener is attached only
            // when a row is first inflated.
            if (vi == null) {
                vi = inflator.inflate(R.layout.data_tagitem, null);

                CheckBox rbcb = (CheckBox)vi.findViewById(R.id.checkBox1);
                rbcb.setOnClickListener(this);
            }
            TagData t = getItem(i);

            CheckBox rbcb = (CheckBox)vi.findViewById(R.id.checkBox1);

            rbcb.setChecked(t.isChecked());
            // The tag is reset on every bind, so a recycled checkbox updates the TagData of the
            // row it now shows rather than the row it was created for.
            rbcb.setTag(t);
            rbcb.setText(t.getName());

            return vi;
        }

        @Override
        public void onClick(View view) {
            // The checkbox has already toggled when this runs, so isChecked is the new state that
            // gets copied into the model.
            CheckBox cb = (CheckBox)view;
            TagData data = (TagData)cb.getTag();
            data.setSelected(cb.isChecked());
        }
    }

    /**
     * selDatalog is a datalog order value, or -1 when none is requested; tagsList holds the tag
     * ids to preselect in that datalog.
     */
    public void showDatalogConfigDialog(final int selDatalog,final int[] tagsList) {
        closeDialog();
        BaseAdapter cla;

        scada_dialog=new Dialog(ctx);
        scada_dialog.setContentView(R.layout.dlg_selectdatalog);
        scada_dialog.setTitle(R.string.SelectDatalog);

        final List<Datalog> datalogs = AppContext.dataModel.datalogs;

        String[] spinnerArray ;

        // When no datalog is requested, the first entry is the default. Otherwise the loop below
        // must find a matching order, or the dialog is not shown.
        if (selDatalog == -1 && datalogs.size() > 0) {
            curSelectedDatalog = 0;
        } else {
            curSelectedDatalog = -1;
        }

        for (int i=0; i< datalogs.size(); ++i) {
            // String.matches tests the whole title, so only titles made of digits followed by a
            // single underscore, such as "12_", are skipped here. Those entries still appear in
            // the spinner.
            if (datalogs.get(i).title.matches("^[0-9]+_")) {
                continue;
            }
            if (datalogs.get(i).order == selDatalog) {
                curSelectedDatalog = i;
                break;
            }
        }
        // Reached when there are no datalogs or none has the requested order; in that case only a
        // toast appears.
        if (curSelectedDatalog < 0) {
            String msg = ctx.getResources().getString(R.string.datalogs_no_datalogs);
            Toast.makeText(ctx, msg, 1000).show();
        } else {
            curSelectedTags = new ArrayList<TagData>();

        if (datalogs.get(curSelectedDatalog).rows.size() > 0) {
            int ord = datalogs.get(curSelectedDatalog).order;

            for (DatalogEntry row : datalogs.get(curSelectedDatalog).rows) {
                // A row is preselected only when this datalog is the requested one and its id is
                // in tagsList. Example: with selDatalog=2 and tagsList=[3,7], rows 3 and 7 start
                // checked in the datalog whose order is 2, and no rows start checked in any other
                // datalog.
                boolean selected = (selDatalog == ord);
                if (selected) {
                    selected = false;
                    for (int t: tagsList) {
                        if (Integer.valueOf(row.result) == t) {
                            selected = true;
                            break;
                        }
                    }
                }
                // row.result, read as an int, is the tag id; row.source is the label shown next to
                // the checkbox.
                curSelectedTags.add(new TagData(this, Integer.valueOf(row.result), row.source, selected));
            }
            cla = new CheckboxListAdapter(this, scada_dialog.getLayoutInflater());
        } else {
            // A one-line placeholder list replaces the checkboxes. curSelectedTags stays empty, so
            // OK sends an empty array.
            spinnerArray = new String[1];
            spinnerArray[0] = ctx.getResources().getString(R.string.datalogs_no_tags);
            cla = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, spinnerArray);
        }

            ListView list = (ListView) scada_dialog.findViewById(R.id.tags_list);
            list.setAdapter(cla);

            // The spinner lists every datalog, including the titles skipped above, so a spinner
            // position equals a list index and onItemSelected can use i directly.
            spinnerArray = new String[datalogs.size()];
            int idx = 0;
            int asel = 0;
            for (Datalog dl : datalogs) {
                spinnerArray[idx] = dl.title;
                // asel ends at the last datalog whose order matches; if none matches, position 0
                // stays selected.
                if (dl.order == selDatalog) {
                    asel = idx;
                }
                ++idx;
            }
            ArrayAdapter<String> ad1 = new ArrayAdapter<String>(
                    ctx, android.R.layout.simple_spinner_item, spinnerArray);
            Spinner adatalog = (Spinner) scada_dialog.findViewById(R.id.datalog_spinner);
            adatalog.setAdapter(ad1);
            adatalog.setSelection(asel);
            adatalog.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Rebuilds the tags for the picked datalog using the same preselection rule.
                    // Leaving a datalog and coming back therefore restores the original checks
                    // from tagsList, not the clicks made earlier.
                    curSelectedDatalog = i;
                    BaseAdapter cla;
                    if (datalogs.get(curSelectedDatalog).rows.size() > 0) {
                        curSelectedTags = new ArrayList<TagData>();

                        int ord = datalogs.get(curSelectedDatalog).order;

                        for (DatalogEntry row : datalogs.get(curSelectedDatalog).rows) {
                            boolean selected = (selDatalog == ord);
                            if (selected) {
                                selected = false;
                                for (int t : tagsList) {
                                    if (Integer.valueOf(row.result) == t) {
                                        selected = true;
                                        break;
                                    }
                                }
                            }
                            curSelectedTags.add(new TagData(HistoDialogs.this, Integer.valueOf(row.result), row.source, selected));
                        }

                        cla = new CheckboxListAdapter(HistoDialogs.this,
                                scada_dialog.getLayoutInflater());
                    } else {
                        // A datalog without rows offers no tags, so none of the last list is sent.
                        curSelectedTags = new ArrayList<TagData>();
                        String[] spinnerArray = new String[1];
                        spinnerArray[0] = ctx.getResources().getString(R.string.datalogs_no_tags);
                        cla = new ArrayAdapter<String>(
                                ctx, android.R.layout.simple_list_item_1, spinnerArray);
                    }
                    ListView list =
                            (ListView) scada_dialog.findViewById(R.id.tags_list);
                    // A new adapter is needed because curSelectedTags now refers to a different
                    // list.
                    list.setAdapter(cla);
                    list.invalidate();
                }

                @Override
                public void onNothingSelected(AdapterView<?> view) {
                }
            });

            Button okb = (Button) scada_dialog.findViewById(R.id.submit_button);
            okb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Example: tags 3 and 7 checked in the datalog with order 2 send
                    // objelement.SetCurrentLoadingDlgTags.call(objelement, 2, [3,7]);
                    List<Integer> ids = new ArrayList<Integer>();

                    for (TagData t : curSelectedTags) {
                        if (t.isChecked()) {
                            ids.add(t.getId());
                        }
                    }

                    String ajson = new Gson().toJson(ids);
                    interf.injectJSThreadSafe("objelement.SetCurrentLoadingDlgTags.call(objelement, " +
                            datalogs.get(curSelectedDatalog).order+", " + ajson + ");");
                    closeDialog();
                }
            });
            Button cnb=(Button)scada_dialog.findViewById(R.id.cancel_button);
            cnb.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    closeDialog();
                }
            });
            scada_dialog.show();
        }
    } 
    
    /**
     * ftype chooses the preselected filter kind and text fills the input field; title becomes the
     * dialog title.
     */
    public void showTextFilterDialog(final String ftype,final String text,String title) {
        closeDialog();
		
        scada_dialog=new Dialog(ctx);
        scada_dialog.setTitle(title);
		
        final View dialogView = LayoutInflater.from(ctx).inflate(R.layout.text_filter_dialog, null);

        final ArrayAdapter<CharSequence> typeAdapter=ArrayAdapter.createFromResource(ctx,R.array.textfilter_types, android.R.layout.simple_spinner_item);

        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner=(Spinner)dialogView.findViewById(R.id.dlg_selected_type);
        spinner.setAdapter(typeAdapter);
        Button cnb=(Button)dialogView.findViewById(R.id.CancelDialog);
        cnb.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				closeDialog();						
			}
        });
        // Spinner positions follow the textfilter_types array: 1 is area, 2 is device, and any
        // other ftype selects position 0.
        if (ftype.compareTo("area") == 0) {
            spinner.setSelection(1);
        } else if (ftype.compareTo("device") == 0) {
            spinner.setSelection(2);
        } else {
            spinner.setSelection(0);
        }
        Button okb=(Button)dialogView.findViewById(R.id.SubmitDialog);
        okb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String atype;
                // Position 0, or any other value, falls through to "message", so an ftype other
                // than area or device comes back as message.
                switch (((Spinner) dialogView.findViewById(R.id.dlg_selected_type)).getSelectedItemPosition()) {
                    case 1:
                        atype = "area";
                        break;
                    case 2:
                        atype = "device";
                        break;
                    default:
                        atype = "message";
                }
                String atext = ((EditText) dialogView.findViewById(R.id.dlg_inputted_text)).getText().toString();

                // gson.toJson quotes and escapes both strings, so text containing quotes or
                // backslashes stays a single JavaScript string argument.
                interf.injectJSThreadSafe(
                        "objelement.SubmitTextFilter.call(objelement, " +
                                gson.toJson(atype) + ", " + gson.toJson(atext) +
                                ");");
                closeDialog();
            }
        });
		((EditText)dialogView.findViewById(R.id.dlg_inputted_text)).setText(text);
        scada_dialog.setContentView(dialogView);
        scada_dialog.show();
    }
    			
    /**
     * limit is the current value and maxv the largest allowed value, both counted from 1.
     */
    protected void showLimitDialog(final int limit,final int maxv) {		
		closeDialog();
		
        scada_dialog=new Dialog(ctx);
        scada_dialog.setContentView(R.layout.dlg_limit);
        scada_dialog.setTitle(ctx.getResources().getString(R.string.dlg_limit_title));
		
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it instead
		// of being consumed by the dialog.
		scada_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		TextView tx=(TextView)scada_dialog.findViewById(R.id.set_current_value);		
		tx.setText(ctx.getResources().getString(R.string.dlg_limit_curval,String.valueOf(limit)));
		
		SeekBar bar=(SeekBar)scada_dialog.findViewById(R.id.dialog_slider);
		// The slider is zero-based while the value is one-based. For example, maxv=100 gives
		// positions 0..99 and limit=10 starts at position 9, which is shown and sent as 10.
		bar.setMax(maxv-1);
		bar.setProgress(limit-1);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int val = seekBar.getProgress();
                TextView tx = (TextView) scada_dialog.findViewById(R.id.set_current_value);
                // Adding 1 keeps the label on the same 1-based scale as the value submitted below.
                tx.setText(ctx.getResources().getString(R.string.dlg_limit_curval, String.valueOf(val + 1)));
            }
        });

        Button okb=(Button)scada_dialog.findViewById(R.id.submit_button);
        okb.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                SeekBar bar=(SeekBar)scada_dialog.findViewById(R.id.dialog_slider);
                // Sends progress + 1, the same number the label shows. Example: position 9 submits
                // 10.
                interf.injectJSThreadSafe(
                        "objelement.SubmitLimitFilter.call(objelement, " + (bar.getProgress() + 1) + ");");
                closeDialog();
            }
        });
		Button cnb=(Button)scada_dialog.findViewById(R.id.cancel_button);
        cnb.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                closeDialog();
            }
        });
        scada_dialog.show();
    }
	
	/**
	 * Cancels the dialog from the last showLoadingDialog call; it touches only loading_dialog,
	 * never scada_dialog.
	 */
	public void hideLoadingDialog() {
		loading_dialog.cancel();
	}

	public void showLoadingDialog() {
		
		// An indeterminate spinner whose header and text come from resources; another call
		// replaces the stored reference.
		loading_dialog=ProgressDialog.show(ctx,ctx.getString(R.string.loading_dialog_hdr),ctx.getString(R.string.loading_dialog_txt),true);
	}
	
	public void showConfigDialog(String options) {
		// options is a JSON TableConfig. Only the title "columns" opens a dialog; any other title
		// does nothing.
		TableConfig config = gson.fromJson(options,TableConfig.class);
        if (config.title.compareTo("columns") == 0) {
            ShowColsConfigDialog(config.columns);
        }
	}
	
	/**
	 * maxsev is the highest real severity level and sev the slider's starting position.
	 */
	public void showSeverityDialog(final int maxsev,final int sev) {
		closeDialog();
		
        scada_dialog=new Dialog(ctx);
        scada_dialog.setContentView(R.layout.dlg_slider);
        scada_dialog.setTitle(R.string.SeverityFilter);


		scada_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// The position one past maxsev means no severity filter. Example: maxsev=5 gives positions
		// 0..6, where 0..5 are levels and 6 shows the disabled text and submits undefined.
		final int usev=maxsev+1;
		
		SeekBar bar=(SeekBar)scada_dialog.findViewById(R.id.dialog_slider);
		bar.setMax(usev);
		bar.setProgress(sev);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int val = seekBar.getProgress();
                TextView tx = (TextView) scada_dialog.findViewById(R.id.set_current_value);
                String msg;
                if (val > maxsev) {
                    msg = ctx.getResources().getString(R.string.dlg_slider_disabled);
                } else {
                    msg = ctx.getResources().getString(R.string.dlg_slider_curvalue, String.valueOf(val));
                }
                tx.setText(msg);
            }
        });
		TextView tx=(TextView)scada_dialog.findViewById(R.id.set_text);
		tx.setText(R.string.SelectSeverityLevel);
		
		tx=(TextView)scada_dialog.findViewById(R.id.set_current_value);
		// The initial label reads the bar's own progress, which starts at sev.
		int val=bar.getProgress();
		String msg=ctx.getResources().getString(R.string.dlg_slider_curvalue,String.valueOf(val));
		tx.setText(msg);

		Button okb=(Button)scada_dialog.findViewById(R.id.submit_button);
        okb.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                SeekBar bar = (SeekBar) scada_dialog.findViewById(R.id.dialog_slider);
                String msg;
                int val = bar.getProgress();

                // The value is spliced in unquoted, so the page receives either a number or the
                // JavaScript undefined value.
                if (val > maxsev) {
                    msg = "undefined";
                } else {
                    msg = String.valueOf(val);
                }
                interf.injectJSThreadSafe(
                        "objelement.SubmitSeverityFilter.call(objelement, " +
                                msg + ");");
                // This dialog closes with cancel rather than closeDialog, so scada_dialog keeps
                // its reference until the next closeDialog dismisses it.
                scada_dialog.cancel();
            }
        });

		Button cnb=(Button)scada_dialog.findViewById(R.id.cancel_button);
        cnb.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                scada_dialog.cancel();
            }
        });

        scada_dialog.show();
    }
			
	/**
	 * Splits a millisecond count into day, hour, minute, second and ms fields, which the interval
	 * sliders then edit in place.
	 */
	protected static class MyInterval {
		private void setParts(int _days,int _hours,int _minutes,int _seconds,int _ms) {
			days=_days;
			hours=_hours;
			minutes=_minutes;
			seconds=_seconds;
			ms=_ms;
		}

		public MyInterval(HistoDialogs o,long i) {
            owner = o;
			// Example: i=90061001 gives total=90061 s. That yields 1 day (86400 s), then 1 hour
			// from the remaining 3661 s, 1 minute from 61 s, 1 second, and ms=1.
			long total=i/1000;
			long is=total;
			long dy=is/(24*3600);
			is=is-(dy*3600*24);

			long h=is/3600;
			is=is-(h*3600);

			long m=is/60;
			is=is-(m*60);

            setParts((int)dy,(int)h,(int)m,(int)is,(int)(i-(total*1000)));
		}
		
		/**
		 * Rebuilds milliseconds from days through seconds only; ms is not added and travels as its
		 * own field on submit. Example: 1 d 1 h 1 m 1 s gives 90061000.
		 */
		public long getInterval() {
			long cur=0;
			
			// 24L makes this product a long; the days slider reaches 366, and 366 days in ms
			// exceeds the int range.
			cur+=days*24L*60*60*1000;
			// The remaining products stay within int range for the slider limits: 24 hours is
			// 86,400,000 ms.
			cur+=hours*60*60*1000;
			cur+=minutes*60*1000;
			cur+=seconds*1000;
			return cur;
		}
		
		public int days,hours,seconds,minutes,ms;

        /**
         * These selectors tell updateIntervalDialogValue which field to write; ShowIntervalDialog
         * creates no slider for MS.
         */
        public static final int DAYS=1,HOURS=2,MINUTES=3,SECONDS=4,MS=5;

        final HistoDialogs owner;
	};
			
	
	/**
	 * The interval being edited by the open interval dialog; each ShowIntervalDialog call replaces
	 * it.
	 */
	protected MyInterval current_interval;
		
	/**
	 * An id outside DAYS..MS changes nothing but still refreshes the label.
	 */
	protected void updateIntervalDialogValue(int id,int v) {
		switch (id) {
			case MyInterval.DAYS:
				current_interval.days=v;
				break;
				
			case MyInterval.HOURS:
				current_interval.hours=v;
				break;
				
			case MyInterval.MINUTES:
				current_interval.minutes=v;
				break;
				
			case MyInterval.SECONDS:
				current_interval.seconds=v;
				break;

			case MyInterval.MS:
				current_interval.ms=v;
				break;
		}
		
		showIntervalDialogText();
	}
	
	public void showIntervalDialogText() {
		// The early return makes a slider callback do nothing once closeDialog has cleared the
		// dialog, or before any interval exists.
		if (current_interval==null || scada_dialog==null) return;

        String shours=String.valueOf(current_interval.hours);
        String sminutes=String.valueOf(current_interval.minutes);
        String sseconds=String.valueOf(current_interval.seconds);
		
		//fill hours, minutes and seconds
		while (shours.length()<2) shours="0"+shours;
		while (sminutes.length()<2) sminutes="0"+sminutes;
		while (sseconds.length()<2) sseconds="0"+sseconds;
		
		// Days are not padded and ms is not shown. Example: 1 day, 1 h, 5 min, 30 s reads "1d
		// 01:05:30".
		String t=String.valueOf(current_interval.days)+"d "+shours+":"+sminutes+":"+sseconds;
		
		TextView tv=(TextView)scada_dialog.findViewById(R.id.set_current_value);
		tv.setText(ctx.getResources().getString(R.string.dlg_interval_curvalue,t));
	}
		
	protected void ShowIntervalDialog(String title,long interval) {
		closeDialog();
		
		// The parts are set before the sliders are built, so each slider starts at its share of
		// interval.
		current_interval=new MyInterval(this,interval);
		
        scada_dialog=new Dialog(ctx);
        scada_dialog.setContentView(R.layout.dlg_interval);
        scada_dialog.setTitle(title);
		
		scada_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		SeekBar bar=(SeekBar)scada_dialog.findViewById(R.id.dialog_slider_days);
		// Slider ranges are 0..366 days, 0..24 hours, and 0..60 for minutes and seconds.
		// getInterval simply multiplies these out, so 24 h gives 86400000 ms, the same as 1 day.
		bar.setMax(366);
		bar.setProgress(current_interval.days);
        // Listeners are attached after setProgress, so the initial positions do not call back into
        // updateIntervalDialogValue.
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateIntervalDialogValue(MyInterval.DAYS, seekBar.getProgress());
            }
        });
		bar=(SeekBar)scada_dialog.findViewById(R.id.dialog_slider_hours);
		bar.setMax(24);
		bar.setProgress(current_interval.hours);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateIntervalDialogValue(MyInterval.HOURS, seekBar.getProgress());
            }
        });
		bar=(SeekBar)scada_dialog.findViewById(R.id.dialog_slider_minutes);
		bar.setMax(60);
		bar.setProgress(current_interval.minutes);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateIntervalDialogValue(MyInterval.MINUTES, seekBar.getProgress());
            }
        });
		bar=(SeekBar)scada_dialog.findViewById(R.id.dialog_slider_seconds);
		bar.setMax(60);
		bar.setProgress(current_interval.seconds);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateIntervalDialogValue(MyInterval.SECONDS, seekBar.getProgress());
            }
        });
		
        Button okb=(Button)scada_dialog.findViewById(R.id.submit_button);
        okb.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) {
				// Builds a JavaScript object literal, not strict JSON: the keys are unquoted and a
				// trailing comma ends it. Example:
				// {interval:90061000,days:1,hours:1,minutes:1,seconds:1,ms:1,}.
				String jsscript="{interval:"+String.valueOf(current_interval.getInterval())
				+",days:"+String.valueOf(current_interval.days)+
				",hours:"+String.valueOf(current_interval.hours)+
				",minutes:"+String.valueOf(current_interval.minutes)+
				",seconds:"+String.valueOf(current_interval.seconds)+
				",ms:"+String.valueOf(current_interval.ms)+",}";

                interf.injectJSThreadSafe("VisuDialogs.onSubmit("+jsscript+");");

                closeDialog();
			}
		});
				
		Button cnb=(Button)scada_dialog.findViewById(R.id.cancel_button);
        cnb.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) {
				closeDialog();
			}
		});

		
		// Fills the label once here, since no slider callback ran during setup.
		showIntervalDialogText();
        scada_dialog.show();
	}
			
	/**
	 * With no open dialog this only sets the field to null; each method that builds scada_dialog
	 * starts by calling it.
	 */
	protected void closeDialog() {
		if (scada_dialog!=null) scada_dialog.dismiss();

		scada_dialog=null;
	}

    /**
     * autoscale, min and max are the current axis settings, shown as the starting values.
     */
    public void TrendConfigDialog(boolean autoscale,double min,double max) {
		closeDialog();
		
        scada_dialog=new Dialog(ctx);
        scada_dialog.setContentView(R.layout.dlg_trendconfig);
        scada_dialog.setTitle(ctx.getResources().getString(R.string.dlg_trendconfig_title));

        final EditText minEdit = (EditText) scada_dialog.findViewById(R.id.dlg_min);
        minEdit.setText(String.valueOf(min));
        // The limit fields are editable only while autoscale is off, and the switch listener below
        // keeps them in step.
        minEdit.setEnabled(!autoscale);
        final EditText maxEdit = (EditText) scada_dialog.findViewById(R.id.dlg_max);
        maxEdit.setText(String.valueOf(max));
        maxEdit.setEnabled(!autoscale);

        final Switch autoscaleSwitch=(Switch)scada_dialog.findViewById(R.id.dlg_autoscale);
        autoscaleSwitch.setChecked(autoscale);

        autoscaleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                minEdit.setEnabled(!b);
                maxEdit.setEnabled(!b);
            }
        });

        Button okb=(Button)scada_dialog.findViewById(R.id.submit_button);
        okb.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v) {
                boolean autoscale = autoscaleSwitch.isChecked();
                boolean parseError = false;
                // These defaults apply when a field does not parse. With autoscale on, parse
                // errors are ignored and whatever values result are sent.
                double min = 0;
                double max = 100;
                try {
                    min = Double.valueOf(minEdit.getText().toString());
                } catch (Exception e) {
                    parseError = true;
                }

                try {
                    max = Double.valueOf(maxEdit.getText().toString());
                } catch (Exception e) {
                    parseError = true;
                }


                // With autoscale off, unparsable text or min >= max shows a toast and leaves the
                // dialog open. Example: min "5" and max "5" are rejected, while min "5" and max
                // "10" send false, 5.0, 10.0.
                if (!autoscale && (parseError || min >= max)) {
                    Toast.makeText(ctx, R.string.dlg_autoscale_minmaxerr, 1000).show();
                } else {
                    // Doubles are concatenated using Java's own formatting, such as 5.0 or 1.0E10,
                    // which JavaScript also reads as numbers.
                    String s =
                            "objelement.SubmitChangeAxesLimits.call(objelement, " +
                                    (autoscale ? "true" : "false" )+", "+min+", "+max +
                            ");";

                    interf.injectJSThreadSafe(s);

                    closeDialog();
                }
            }
        });

        Button cnb=(Button)scada_dialog.findViewById(R.id.cancel_button);
        cnb.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v) {
                closeDialog();
            }
        });

        scada_dialog.show();
    }

	/**
	 * cal sets the picker's starting date and time; title becomes the dialog title.
	 */
	public void showDateDialog(String title,Calendar cal) {
		closeDialog();
        scada_dialog=new Dialog(ctx);		
		scada_dialog.setTitle(title);

        LayoutInflater ti = LayoutInflater.from(ctx);
        final RelativeLayout rl=(RelativeLayout)ti.inflate(R.layout.date_time_dialog, null);

        final DateTimePicker dtp=(DateTimePicker)rl.findViewById(R.id.DateTimePicker);

        // The system 12/24-hour setting decides the picker mode: a null setting or "12" gives
        // 12-hour, and any other value gives 24-hour.
        String timeFormat = Settings.System.getString(ctx.getContentResolver(), Settings.System.TIME_12_24);
        boolean is24HourView;
        if (timeFormat!=null && !timeFormat.equals("12")) {
            is24HourView = true;
        } else {
            is24HourView = false;
        }
		Button okb=(Button)rl.findViewById(R.id.SetDateTime);
        okb.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v ) {
				dtp.clearFocus();
				long millis=dtp.getDateTimeMillis();
				// The chosen moment goes to the page as epoch milliseconds wrapped in a JavaScript
				// Date.
				String msg = "VisuDialogs.onSubmit(new Date(" + millis + "));";

                interf.injectJSThreadSafe(msg);

                closeDialog();
			}
		});
				
		Button cnb=(Button)rl.findViewById(R.id.CancelDialog);
        cnb.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) {
                closeDialog();
			}
		});

		Button reset=(Button)rl.findViewById(R.id.ResetDateTime);
        reset.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) {
				dtp.reset();
			}
		});

		dtp.setIs24HourView(is24HourView);
		dtp.setTime(cal);
        scada_dialog.setContentView(rl);
        scada_dialog.show();
	}

    /**
     * start and end seed the From and To pickers, which sit on separate tabs.
     */
    public void showRangeDateDialog(String title,Calendar start,Calendar end) {
        closeDialog();
        scada_dialog=new Dialog(ctx);
        scada_dialog.setTitle(title);

        LayoutInflater ti = LayoutInflater.from(ctx);
        final RelativeLayout rl=(RelativeLayout)ti.inflate(R.layout.rangedate_time_dialog, null);
        scada_dialog.setContentView(rl);
        final DateTimePicker fromdtp=(DateTimePicker)rl.findViewById(R.id.FromDateTimePicker);
        final DateTimePicker todtp=(DateTimePicker)rl.findViewById(R.id.ToDateTimePicker);

        String timeFormat = Settings.System.getString(ctx.getContentResolver(), Settings.System.TIME_12_24);
        boolean is24HourView;
        if (timeFormat!=null && !timeFormat.equals("12")) {
            is24HourView = true;
        } else {
            is24HourView = false;
        }
        fromdtp.setIs24HourView(is24HourView);
        fromdtp.setTime(start);
        todtp.setIs24HourView(is24HourView);
        todtp.setTime(end);

        final TabHost host = (TabHost)rl.findViewById(android.R.id.tabhost);
        // setup() must run before addTab when the TabHost is not hosted by a TabActivity.
        host.setup();

        host.setCurrentTab(0);

        // The tab tags "from" and "to" are what the submit message reports as curselected.
        TabHost.TabSpec spec1 = host.newTabSpec("from");
        spec1.setContent(R.id.tab_fromdate);
        spec1.setIndicator(ctx.getResources().getString(R.string.dlg_rangedate_from));
        host.addTab(spec1);

        TabHost.TabSpec spec2 = host.newTabSpec("to");
        spec2.setContent(R.id.tab_todate);
        spec2.setIndicator(ctx.getResources().getString(R.string.dlg_rangedate_to));
        host.addTab(spec2);

        // Both Set buttons share this listener, so either one sends both dates, and curselected
        // names the tab that was showing. Example: {from: new Date(1000),to: new
        // Date(2000),curselected: "to"}.
        View.OnClickListener sub = new View.OnClickListener()
        {
            public void onClick(View v ) {
                fromdtp.clearFocus();
                todtp.clearFocus();
                String msg = "VisuDialogs.onSubmit({from: new Date(" +
                        fromdtp.getDateTimeMillis()+ "),"+
                        "to: new Date("+todtp.getDateTimeMillis()+ "),"+
                        "curselected: \""+host.getCurrentTabTag()+"\"}"+");";
                interf.injectJSThreadSafe(msg);
                closeDialog();
            }
        };

        Button okb=(Button)rl.findViewById(R.id.SetFromDateTime);
        okb.setOnClickListener(sub);

        okb=(Button)rl.findViewById(R.id.SetToDateTime);
        okb.setOnClickListener(sub);

        // One cancel listener serves the Cancel buttons on both tabs.
        View.OnClickListener cancel =  new View.OnClickListener() {
            public void onClick(View v) {
                closeDialog();
            }
        };

        Button cnb=(Button)rl.findViewById(R.id.CancelFromDialog);
        cnb.setOnClickListener(cancel);

        cnb=(Button)rl.findViewById(R.id.CancelToDialog);
        cnb.setOnClickListener(cancel);

        Button reset=(Button)rl.findViewById(R.id.ResetFromDateTime);
        reset.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                fromdtp.reset();
            }
        });
        reset=(Button)rl.findViewById(R.id.ResetToDateTime);
        reset.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                todtp.reset();
            }
        });

        scada_dialog.show();
    }
}
