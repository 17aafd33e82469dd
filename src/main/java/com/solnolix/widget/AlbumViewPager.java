/*
 * A View with only the two standard constructors and nothing added, so code and layouts can create
 * it.
 */
package com.solnolix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AlbumViewPager extends View {
	public AlbumViewPager(Context context) {
		super(context);
	}

	public AlbumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
