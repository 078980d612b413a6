/*
 * Binds each position of the given category list to a row layout in list order, reusing recycled
 * rows. The inflater is made once from the constructor's context.
 */
package com.zaltevel.financeduell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * One row per category in SelectCategoryDialog: its icon and its name.
 */
public class SelectCategoryListArrayAdapter extends ArrayAdapter<SelectCategoryDialog.Category>
{
	private final LayoutInflater inflater;

	public SelectCategoryListArrayAdapter( Context context, List<SelectCategoryDialog.Category> categories )
	{
		super( context, R.layout.select_category_list_item, categories );
		// Created once here rather than in every getView call.
		inflater = LayoutInflater.from( context );
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View rowView = convertView;
		// A new row is inflated only when the list view offers no recycled one; a reused row has
		// both its icon and its name overwritten below.
		if( rowView == null )
		{
			rowView = inflater.inflate( R.layout.select_category_list_item, parent, false );
		}

		SelectCategoryDialog.Category category = getItem( position );

		ImageView ivCategoryIcon = (ImageView) rowView.findViewById( R.id.ivCategoryIcon );
		TextView tvCategoryName = (TextView) rowView.findViewById( R.id.tvCategoryName );
		ivCategoryIcon.setImageDrawable( category.getIcon() );
		tvCategoryName.setText( category.getName() );

		return rowView;
	}
}
