package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fensaro.rotate.rotate.swat.R;

import app.eq.DeviceManager;
import app.media.ImageGridAdapter;

/**
 * 
 * 
 * 背景图片选择界面
 */
public class BackgroundActivity extends Activity implements OnItemClickListener {

	/**
	 * The saved background index, stored under "background_select2", with 7 used when nothing has
	 * been saved yet.
	 */
	private int selectedIndex;
	private ConstraintLayout backgroundParent;
	private ImageGridAdapter gridViewAdapter;
	public GridView backgroundGrid;
	public void setupGrid() {

		selectedIndex=MediaPlaybackManager.preferences.getInt("background_select2", 7);
		backgroundParent=(ConstraintLayout) findViewById(R.id.bcakground);
		backgroundGrid = (GridView) findViewById(R.id.background_grisview);

		// Landscape and portrait use separate image sets; any other orientation leaves the adapter
		// unset.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			gridViewAdapter = new ImageGridAdapter(this, null, DeviceManager.landscapeBackgrounds);
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			gridViewAdapter = new ImageGridAdapter(this, null, DeviceManager.portraitBackgrounds);
		}
		backgroundGrid.setAdapter(gridViewAdapter);
		backgroundGrid.setOnItemClickListener(this);
		gridViewAdapter.setSelected(selectedIndex);
		gridViewAdapter.notifyDataSetChanged();
		MediaPlaybackManager.applyBackground(backgroundParent, getResources().getConfiguration().orientation);
		
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is inflated again for the new orientation, so the grid and its adapter are
		// rebuilt with the matching image set.
		setContentView(R.layout.activity_background);
		setupGrid();

	}

	/**
	 * Called when the activity is first created. This is the place to call
	 * setContentView() and do other static set up (like calling
	 * findViewById(int)).
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied in onSaveInstanceState(Bundle). Note: Otherwise it is
	 *            null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_background);
		MediaPlaybackManager.finishActivities(this,false);
		setupGrid();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		selectedIndex = position;
		gridViewAdapter.setSelected(position);
		gridViewAdapter.notifyDataSetChanged();
		// commit() writes the choice synchronously before the background is applied from the same
		// preferences.
		MediaPlaybackManager.preferences.edit().putInt("background_select2", position).commit();
		MediaPlaybackManager.applyBackground(backgroundParent, getResources().getConfiguration().orientation);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// selectedIndex follows each pick, so a resume re-selects the image that was saved last.
		gridViewAdapter.setSelected(selectedIndex);
		gridViewAdapter.notifyDataSetChanged();
		MediaPlaybackManager.applyBackground(backgroundParent, getResources().getConfiguration().orientation);

	}




	@Override
	protected void onStart(){
		super.onStart();
		MediaPlaybackManager.start();
	}

	@Override
	protected void onStop(){
		super.onStop();
		// The chat overlay is stopped only when no screen of the app is in the foreground.
		if(!ModeActivity.isAppInForeground(this)){
			MediaPlaybackManager.stopChatView();

		}
	}

}
