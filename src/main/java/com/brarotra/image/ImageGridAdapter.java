/*
 * Feeds a GridView from a list of image file paths. getView builds a square cell once and reuses
 * it when recycled, then decodes the file scaled down and tags the cell with its path.
 */
package com.brarotra.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid cells for ImageChooserActivity: each shows its file decoded small, carries the file's path
 * as its tag and calls the listener when tapped.
 */
public class ImageGridAdapter extends BaseAdapter {
	private static final int CellSize = 200;
	private final Context context;
	private final View.OnClickListener listener;
	private ArrayList<String> dataSource = new ArrayList<String>();

	public ImageGridAdapter(Context context, View.OnClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setDataSource(ArrayList<String> dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a cell built here earlier, so its size, crop and listener are
		// already set.
		ImageView cell = (ImageView)convertView;
		if (cell == null) {
			cell = new ImageView(context);
			cell.setLayoutParams(new AbsListView.LayoutParams(CellSize, CellSize));
			cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.setOnClickListener(listener);
		}
		String path = dataSource.get(position);
		// Reads the size first, then decodes at about CellSize pixels on the longer side.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A 4000x3000 photo gives 4000/200 = 20, which the decoder may round down to 16. Under 200
		// pixels the quotient is 0 and is raised to 1. An unreadable file reports -1 bounds, so
		// the second decode gives null and the cell stays blank.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / CellSize);
		options.inJustDecodeBounds = false;
		cell.setImageBitmap(BitmapFactory.decodeFile(path, options));
		cell.setTag(path);
		return cell;
	}
}
