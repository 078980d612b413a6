/*
 * Builds a pick list of categories from three resource-backed arrays matched by position, filtered
 * to the codes passed in through the cat1 to cat3 extras.
 */
package com.zaltevel.financeduell;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zaltevel.financeduell.app42.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists only the categories whose codes match the three passed in, and returns the chosen code as
 * RESULT_CATEGORYID. Back and a touch outside are blocked, so the user has to pick one.
 */
public class SelectCategoryDialog extends ListActivity
{

	/**
	 * Icons held open from populateCategoryList until a category is picked.
	 */
	private TypedArray imgs;

	/**
	 * One list row: display name, numeric code kept as a string, and icon.
	 */
	public class Category
	{
		private String name;
		private String code;
		private Drawable icon;

		public Category(String name, String code, Drawable icon)
		{
			this.name = name;
			this.code = code;
			this.icon = icon;
		}

		public String getName()
		{
			return this.name;
		}

		public Drawable getIcon()
		{
			return this.icon;
		}

		public String getCode()
		{
			return this.code;
		}
	}

	public static String RESULT_CATEGORYID = "categoryid";
	public static final String CAT1_KEY = "cat1"; 
	public static final String CAT2_KEY = "cat2";
	public static final String CAT3_KEY = "cat3";

	public String[] categorynames;
	public String[] categorycodes;

	private List<Category> categoryList;
	/**
	 * Codes to offer; each defaults to 1, 2 or 3 when its extra is missing.
	 */
	private int cat1, cat2, cat3;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setFinishOnTouchOutside( false );

		cat1 = getIntent().getIntExtra( CAT1_KEY, 1 );
		cat2 = getIntent().getIntExtra( CAT2_KEY, 2 );
		cat3 = getIntent().getIntExtra( CAT3_KEY, 3 );

		populateCategoryList();
		ArrayAdapter<Category> adapter = new SelectCategoryListArrayAdapter( this, categoryList );
		setListAdapter( adapter );

		getListView().setOnItemClickListener( new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				// A second tap before the screen is gone picks nothing more.
				if( isFinishing() )
					return;
				// position indexes categoryList, which holds only the filtered entries, not the
				// full arrays.
				Category c = categoryList.get( position );
				Intent returnIntent = new Intent();
				returnIntent.putExtra( RESULT_CATEGORYID, c.getCode() );
				setResult( RESULT_OK, returnIntent );
				// The icons were already read into the Category objects, so the array is released
				// before finishing.
				imgs.recycle();
				finish();
			}
		} );
	}

	/**
	 * Constants.Categories, category_codes and category_icons must line up by index, since one i
	 * reads all three.
	 */
	private void populateCategoryList()
	{
		categoryList = new ArrayList<Category>();

		categorynames = Constants.Categories;		
		categorycodes = getResources().getStringArray( R.array.category_codes );
		imgs = getResources().obtainTypedArray( R.array.category_icons );

		for( int i = 0; i < categorycodes.length; i++ )
		{
			// Test if category code is among the three passed!
			if( cat1 == Integer.parseInt( categorycodes[i] ) || cat2 == Integer.parseInt( categorycodes[i] ) || cat3 == Integer.parseInt( categorycodes[i] ) )
			{
				// Integer.parseInt throws on a non-numeric code entry.
				categoryList.add( new Category( categorynames[i], categorycodes[i], imgs.getDrawable( i ) ) );
			}
		}
	}

	/**
	 * Every key other than Back gets the default handling.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		if( keyCode == KeyEvent.KEYCODE_BACK ) // disable back
		{
			return true;
		}
		else
		{
			return super.onKeyDown( keyCode, event );
		}
	}
}
