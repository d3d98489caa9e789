/*
 * Shows a labelled integer preference and edits it in a dialog. Its setup is looked up by key in
 * resources: the label string, the default integer, key+"2" for a second value, key+"p" and
 * key+"m" for range offsets, an entry array and a bool. With entries the dialog is a single- or
 * multi-choice list; without them it holds a RangeSlider whose step values are offset by minValue.
 * Changes go through setValues, which updates the text, saves key and key+"2" and notifies the
 * listener.
 */
package ru.prilevex.composers_quiz_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class ValuePicker extends LinearLayout {
    Context context;
    Resources resources;
    private TextView labelView;
    private TextView valueView;
    String key;
    private SharedPreferences prefs;
    /**
     * -1 marks an unset value; secondValue stays -1 when the picker has no second value, which
     * gives a single-thumb slider.
     */
    int value = -1,secondValue = -1;
    CharSequence[] entries = null;
    boolean singleValue = true,rangeMode = false;
    int maxValue, minValue;
    /**
     * In multi-select mode, one flag per entry mirroring the bits of value; setValues rebuilds it
     * and the dialog receives it.
     */
    boolean selection[];
    private ValuePicker.OnValueChangedListener listener;

    public ValuePicker(String key, Context context){
        this(key,context,null,0);
    }

    public ValuePicker(final String key, Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.kupet, this);
        this.context = context;
        resources = this.context.getResources();
        this.key = key;
        setTag(key);
        labelView = (TextView)findViewById(R.id.opis);
        valueView = (TextView)findViewById(R.id.znach);
        labelView.setText(resources.getString(resources.getIdentifier(key, "string", context.getPackageName())));
        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored theme index instead of -1, so the dialog style follows the
                // "tem" preference.
                AlertDialog.Builder builder = new AlertDialog.Builder(ThemeHelper.getDialogContext(ValuePicker.this.context,prefs.getInt("tem",0)));
                if(entries!=null){
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            setValue(whichButton);
                            dialog.dismiss();
                        }
                    };
                    // A single-choice list preselects row value, and a tap stores that row's index
                    // and closes the dialog.
                    if(singleValue) builder.setSingleChoiceItems(entries, value,listener);
                    // multi-select: the checked rows are the value's bits, and a tap flips its bit
                    else builder.setMultiChoiceItems(entries, selection, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            setValue(value ^ 1 << which);
                        }
                    });
                    builder.create().show();
                }
                else {
                    final RangeSlider slider = new RangeSlider(ValuePicker.this.context);
                    final String label = resources.getString(resources.getIdentifier(key, "string", ValuePicker.this.context.getPackageName()));
                    DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Slider values count from 0, so minValue is added back; the second
                            // value is passed only when one exists.
                            setValues(slider.getMaxValue()+minValue,secondValue==-1 ? -1 : slider.getMinValue()+minValue);
                            dialog.dismiss();
                        }
                    };
                    // The empty message makes the dialog create its message view, which
                    // onRangeChanged fills in.
                    builder.setMessage("")
                            .setView(slider)
                            .setPositiveButton("OK",listener);
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // The listener is set before the setup calls below, so setMaxValue and
                    // setMinValue fire onRangeChanged and fill the message at once.
                    slider.setListener(new RangeSlider.RangeSliderListener() {
                        @Override
                        public void onStartTrackingTouch(RangeSlider rangeSlider) {

                        }
                        @Override
                        public void onRangeChanged(RangeSlider rangeSlider, int minThumbValue, int maxThumbValue) {
                            ((TextView) dialog.findViewById(android.R.id.message)).setText(String.format("%s %s", label, secondValue == -1 ? String.valueOf(maxThumbValue + minValue) : String.format("%s-%s", String.valueOf(minThumbValue + minValue), String.valueOf(maxThumbValue + minValue))));
                        }
                        @Override
                        public void onStopTrackingTouch(RangeSlider rangeSlider) {
                        }
                    });
                    // setRange must come before the value setters, which divide by range, and
                    // single-thumb mode before setMinValue so that call is ignored; minValue 5,
                    // maxValue 15 and value 12 give range 10 and a max fraction of 0.7.
                    slider.setRange(maxValue-minValue);
                    slider.setSingleThumb(secondValue==-1);
                    slider.setMaxValue(value - minValue);
                    slider.setMinValue(secondValue-minValue);
                }
            }
        });
        prefs = ((Activity)context).getPreferences(Context.MODE_PRIVATE);
        int defaultVal = resources.getIdentifier(key, "integer", context.getPackageName());
        int secondVal = resources.getIdentifier(key + "2", "integer", context.getPackageName());
        int maxVal = resources.getIdentifier(key + "p", "integer", context.getPackageName());
        int minVal = resources.getIdentifier(key + "m", "integer", context.getPackageName());
        int entry_name = resources.getIdentifier(key, "array", context.getPackageName());
        int bool = resources.getIdentifier(key, "bool", context.getPackageName());
        // Without a second-value resource, the bool chooses single choice (true) or multi-select;
        // with one, it sets rangeMode instead.
        if(secondVal==0) {
            if (bool != 0) {
                singleValue = resources.getBoolean(bool);
                // Multi-select text lists several entries, so it is drawn at the label's size
                // divided by 1.2.
                if(!singleValue)valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,labelView.getTextSize()/1.2F);
            }
        } else if (bool != 0) rangeMode = resources.getBoolean(bool);
        if (entry_name != 0)
            entries = resources.getTextArray(entry_name);
        // The resource ids are replaced by their values, and a missing second value becomes -1.
        defaultVal = defaultVal == 0 ? 0 : resources.getInteger(defaultVal);
        secondVal = secondVal == 0 ? -1 : resources.getInteger(secondVal);
        setValues(prefs.getInt(key,defaultVal ),prefs.getInt(key + "2",secondVal));
        // With a "p" offset the bounds are the default plus or minus an offset, the lower one
        // using "m" when present: default 10, p 5 and no m give 5..15. Without it, the default is
        // the upper bound and the second value the lower.
        if (maxVal != 0) {
            maxValue = defaultVal + resources.getInteger(maxVal);
            minValue = defaultVal - (minVal != 0 ? resources.getInteger(minVal) : resources.getInteger(maxVal));
        }
        else {maxValue = defaultVal;minValue = secondVal;}
    }

    void setValue(int value){
        // Passing -1 leaves the stored second value unchanged.
        setValues(value,-1);
    }

    void setValues(int value, int secondValue) {
        // When both values equal the current ones, nothing is saved, redrawn or reported.
        if (value != this.value || secondValue != this.secondValue) {
            this.value = value;
            if(secondValue!=-1) {
                this.secondValue = secondValue;
                prefs.edit().putInt(key + "2", this.secondValue).apply();
            }
            String valueText;
            if (singleValue) {
                // Shows the entry name at index value, or the number, followed by a down arrow; a
                // second value is put in front, as in "3-7 ▼".
                valueText = String.format("%s %s", entries == null ? String.valueOf(this.value) : entries[this.value], '\u25bc');
                if(this.secondValue!=-1) valueText = String.format("%s-%s",String.valueOf(this.secondValue),valueText);
            }
            else{
                // each bit of the value marks one selected entry
                selection = new boolean[entries.length];
                // For example, value 5 sets flags 0 and 2, so the text joins the first and third
                // entries with a comma.
                for(int i = selection.length-1;i>=0;i--) selection[i] = (this.value&1 << i) != 0;
                StringBuilder builder = new StringBuilder();
                for(int i = 0;i<entries.length;i++) if(selection[i]){
                    builder.append(builder.length()==0 ? "" : ", ");
                    builder.append(entries[i]);
                }
                valueText = builder.toString();
            }
            valueView.setText(valueText);
            prefs.edit().putInt(key, this.value).apply();
            if (listener != null) listener.onValueChanged(this.value,this.secondValue);
        }
    }

    void setListener(ValuePicker.OnValueChangedListener listener) {
        this.listener = listener;
    }

    public interface OnValueChangedListener {
        void onValueChanged(int newValue, int secondValue);
    }
}
