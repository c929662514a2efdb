/*
 * Stand-in for the file chooser library: lists the files under the device's storage whose names
 * end with one of the "filterFileExtension" extensions and returns the tapped one's path as
 * "fileSelected".
 */
package br.com.ralrorix.android.filechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class FileChooser extends ListActivity {
	private final ArrayList<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		find(Environment.getExternalStorageDirectory(), getIntent().getStringArrayListExtra("filterFileExtension"));
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
	}

	private void find(File dir, ArrayList<String> extensions) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				find(file, extensions);
			}
			for (String extension : extensions) {
				if (file.isFile() && file.getName().endsWith(extension)) {
					paths.add(file.getPath());
					break;
				}
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("fileSelected", paths.get(position)));
		finish();
	}
}
