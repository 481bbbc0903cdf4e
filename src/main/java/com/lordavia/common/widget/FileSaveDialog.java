/*
 * Dialog for saving a recording. It proposes a timestamped file name and lets the user pick one of
 * two format strings and a fade option. On Save it passes the name with its extension and the fade
 * flag to SaveListener. Cancel reports onCancel, and both buttons close the dialog.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lordavia.common.MyApp;
import com.lordavia.realdrumsolo.cn.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 保存用户作品
 */
public class FileSaveDialog extends Dialog {
    private Spinner typeSpinner;
    private CheckBox fadeCheckBox;
    private EditText fileNameEdit;
    /**
     * Holds the two format strings from the wav and mp3 resources, in that order; the spinner
     * position indexes into it.
     */
    private ArrayList<String> formats;
    private SaveListener saveListener;

    public FileSaveDialog(Context context, Resources resources) {
        super(context, R.style.default_dialog);
        setContentView(R.layout.file_save);

        fadeCheckBox = findViewById(R.id.rbFadeInOut);
        fadeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // Locale.US keeps the timestamp digits independent of the device locale. The name is the
        // app name, an underscore, and the date and time from year down to seconds joined by
        // hyphens.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        Context app = MyApp.getAppContext();
        String defaultName = app.getString(R.string.app_name_common) + "_" + format.format(new Date());

        fileNameEdit = findViewById(R.id.filename);
        fileNameEdit.setText(defaultName);

        formats = new ArrayList<String>();
        formats.add(resources.getString(R.string.wav));
        formats.add(resources.getString(R.string.mp3));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.audio_type_spinner_item, formats);
        adapter.setDropDownViewResource(R.layout.audio_type_spinner_dropdown_item);

        typeSpinner = findViewById(R.id.ringtone_type);
        typeSpinner.setAdapter(adapter);
        // Position 1 preselects the entry from the mp3 resource.
        typeSpinner.setSelection(1);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        findViewById(R.id.save).setOnClickListener(saveClickListener);
        findViewById(R.id.cancel).setOnClickListener(cancelClickListener);
    }

    public void setSaveListener(SaveListener listener) {
        this.saveListener = listener;
    }

    /**
     * These listeners are field initializers, which run before the constructor body, so they are
     * already set when the constructor attaches them to the buttons.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String fileName = fileNameEdit.getText().toString();
            // An empty name shows a toast and keeps the dialog open.
            if (TextUtils.isEmpty(fileName)) {
                Toast.makeText(getContext(), R.string.file_not_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (saveListener != null) {
                // The extension is the selected format string appended after a dot. For example,
                // the name take1 with the second entry becomes take1, a dot and the mp3 resource
                // string.
                saveListener.onSave(fileName + "." + formats.get(typeSpinner.getSelectedItemPosition()), fadeCheckBox.isChecked());
            }
            dismiss();
        }
    };
    /**
     * Only this button reports onCancel; other ways of closing the dialog do not reach the
     * listener.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (saveListener != null) {
                saveListener.onCancel();
            }
            dismiss();
        }
    };

    public interface SaveListener {
        void onCancel();

        void onSave(String fileName, boolean enableFading);
    }
}
