/*
 * Stand-in for the file selector library (not served by any registry here). It lists the files of
 * the device's storage whose ending is one of FILE_TYPE and whose size is at most MAX_SIZE, lets
 * the user tick them, and returns RESULT_OK with the picked java.io.File objects under "upload".
 */
package paul.arian.fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FileSelectionActivity extends Activity {

    private final ArrayList<File> mFiles = new ArrayList<File>();
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long maxSize = getIntent().getLongExtra("MAX_SIZE", Long.MAX_VALUE);
        String[] types = getIntent().getStringArrayExtra("FILE_TYPE");
        addFiles(Environment.getExternalStorageDirectory(), types == null ? new String[0] : types, maxSize);

        ArrayList<String> names = new ArrayList<String>();
        for (File file : mFiles) {
            names.add(file.getName());
        }
        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button upload = new Button(this);
        upload.setText("Upload");
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<File> picked = new ArrayList<File>();
                for (int i = 0; i < mFiles.size(); i++) {
                    if (mListView.isItemChecked(i)) {
                        picked.add(mFiles.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra("upload", picked));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(upload);
        layout.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    private void addFiles(File dir, String[] types, long maxSize) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addFiles(child, types, maxSize);
            } else if (child.length() <= maxSize) {
                String name = child.getName().toLowerCase(Locale.US);
                for (String type : types) {
                    if (name.endsWith("." + type.toLowerCase(Locale.US))) {
                        mFiles.add(child);
                        break;
                    }
                }
            }
        }
    }
}
