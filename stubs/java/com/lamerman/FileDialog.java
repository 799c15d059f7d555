/*
 * Stand-in for the outside com.lamerman.FileDialog, written from its caller (RappActivity) alone.
 * It lists the folder given in START_PATH: "../" goes up, a folder is entered, a file is returned
 * as RESULT_PATH with RESULT_OK. Back returns RESULT_CANCELED, the Activity default. Only
 * SELECTION_MODE 1 (open) is used by the app, so no file is ever created here.
 */
package com.lamerman;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileDialog extends ListActivity {
	private final List<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String start = getIntent().getStringExtra("START_PATH");
		show(new File(start == null ? "/" : start));
	}

	private void show(File folder) {
		setTitle(folder.getPath());
		entries.clear();
		List<String> names = new ArrayList<String>();
		if (folder.getParentFile() != null) {
			entries.add(folder.getParentFile());
			names.add("../");
		}
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				entries.add(f);
				names.add(f.getName() + (f.isDirectory() ? "/" : ""));
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File chosen = entries.get(position);
		if (chosen.isDirectory()) {
			show(chosen);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("RESULT_PATH", chosen.getPath()));
			finish();
		}
	}
}
