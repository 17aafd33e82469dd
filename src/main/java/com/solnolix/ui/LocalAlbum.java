/*
 * Shows the image folders in a list, then, on a click, replaces the screen with that folder's
 * images in a grid whose checkboxes add to or remove from ticked. Both screens read the folder map
 * that LocalImageHelper.init built, so init must have run before this activity starts. The finish
 * button copies ticked into the helper's checked items and marks the result OK there as well as in
 * the activity result.
 */
package com.solnolix.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldeto.yuechi.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnolix.common.LocalImageHelper;
import com.solnolix.common.LocalImageHelper.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The album picker: the image folders, then the chosen folder's images, of which the user ticks
 * up to maxSelection; finish hands them to LocalImageHelper and returns RESULT_OK.
 */
public class LocalAlbum extends BaseActivity {
	/**
	 * One list for the whole activity, so ticks made in different folders count together against
	 * maxSelection.
	 */
	private final List<LocalFile> ticked = new ArrayList<LocalFile>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_album);
		final Map<String, List<LocalFile>> folders = LocalImageHelper.getInstance().getFolders();
		// Copied in the map's order, so a list position maps to a folder path here and in the
		// click listener.
		final List<String> paths = new ArrayList<String>(folders.keySet());
		ListView list = (ListView) findViewById(R.id.local_album_list);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_albumfoler, paths) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.item_albumfoler, parent, false);
				}
				List<LocalFile> files = folders.get(paths.get(position));
				// The folder's first image, its newest; each list has at least one file, since
				// readImages only makes a folder when adding an image to it.
				ImageLoader.getInstance().displayImage("file://" + files.get(0).getOriginalPath(),
						(ImageView) view.findViewById(R.id.imageView));
				((TextView) view.findViewById(R.id.title)).setText(new File(paths.get(position)).getName());
				((TextView) view.findViewById(R.id.textview)).setText(String.valueOf(files.size()));
				return view;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFolder(new File(paths.get(position)).getName(), folders.get(paths.get(position)));
			}
		});
	}

	private void showFolder(String name, final List<LocalFile> files) {
		setContentView(R.layout.local_album_detail);
		((TextView) findViewById(R.id.album_title)).setText(name);
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(new ArrayAdapter<LocalFile>(this, R.layout.simple_list_item, files) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.simple_list_item, parent, false);
				}
				final LocalFile file = files.get(position);
				ImageLoader.getInstance().displayImage("file://" + file.getOriginalPath(),
						(ImageView) view.findViewById(R.id.imageView));
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				// Set from ticked on each bind because a recycled view still carries the previous
				// item's tick.
				checkBox.setChecked(ticked.contains(file));
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click has already toggled the box, so isChecked is the new state;
						// with maxSelection 3 and three ticked, a fourth tick is undone and the
						// toast shown.
						if (!checkBox.isChecked()) {
							ticked.remove(file);
						} else if (ticked.size() < maxSelection) {
							ticked.add(file);
						} else {
							checkBox.setChecked(false);
							Toast.makeText(LocalAlbum.this, "最多选择" + maxSelection + "张图片", Toast.LENGTH_SHORT).show();
						}
					}
				});
				return view;
			}
		});
		findViewById(R.id.album_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalImageHelper.getInstance().getCheckedItems().addAll(ticked);
				LocalImageHelper.getInstance().setResultOk(true);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
