/*
 * Lists the actions for one recording and records the one picked in static fields of
 * FileArrayAdapter. The WhatsApp entry, index 2 of the resource arrays, is listed only when
 * MainActivity.whatsappInstalled is true, and the click handler numbers the choice to match.
 */
package com.gardefen.voicechange.activity;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.gardefen.voicechange.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Action menu for one recording. The choice goes back through FileArrayAdapter.state and song,
 * which FileArrayAdapter.choiceRunnable polls for, so the activity just finishes after a click.
 */
public class MoreListActivity extends ListActivity {

	private List<Item> itemList;
    
	public String[] itemtexts;
    private TypedArray itemimages;
    /**
     * Extra key under which FileArrayAdapter passes the recording's full path.
     */
    public static String RESULT_SONGNAME = "songname";
    private String songName = "";
    
    @SuppressLint("ShowToast") @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Built once up front and shown on a click for any action other than sharing.
        final Toast toast = Toast.makeText(MoreListActivity.this, getResources().getString(R.string.successful), Toast.LENGTH_SHORT);
        // Must run before the content view is set, which setListAdapter does further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
		songName = intent.getStringExtra(RESULT_SONGNAME);
		// Published at once, before any click, so the action that runs later uses this path.
		FileArrayAdapter.song = songName;
        getWindow().getDecorView().setBackgroundResource(R.drawable.color1);
        populateItemList();
        setListAdapter(new ListArrayAdapter(this, itemList));
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> arg0, View v, final int position, long id)
            {
            	
            	// ArrayAdapter ids equal positions, so id is the row index in the shown list.
            	if(MainActivity.whatsappInstalled){
            		if(id==0)
            			FileArrayAdapter.state = 1;
            		else if(id==1)
            			FileArrayAdapter.state = 2;
            		else if(id==2)
            			FileArrayAdapter.state = 3;
            		else if(id==3)
            			FileArrayAdapter.state = 4;
            		else if(id==4)
            			FileArrayAdapter.state = 5;
            		else
            			FileArrayAdapter.state = 6;
            		// No toast for the two sharing entries, ids 1 and 2.
            		if(id!=1 && id!=2)
            			toast.show();
            	}else{
	            	// Without WhatsApp the list has one entry fewer, so the same positions map to
	            	// the shorter numbering in FileArrayAdapter.choiceRunnable.
	            	if(id==0)
	        			FileArrayAdapter.state = 1;
	        		else if(id==1)
	        			FileArrayAdapter.state = 2;
	        		else if(id==2)
	        			FileArrayAdapter.state = 3;
	        		else if(id==3)
	        			FileArrayAdapter.state = 4;
	        		else
	        			FileArrayAdapter.state = 5;
	        		// Only the share entry, id 1, shows no toast here.
	        		if(id!=1)
	        			toast.show();
            	
        		}
        		Log.i("songName", songName);
        		Log.i("id", ""+id);
            	// Finishing returns to the file list, where choiceRunnable picks up the state on
            	// its next 20 ms poll.
            	MoreListActivity.this.finish();
            }
        });
    }

    private void populateItemList()
    {
        itemList = new ArrayList<Item>();

        itemtexts = this.getResources().getStringArray(R.array.item_texts);
        itemimages = this.getResources().obtainTypedArray(R.array.item_images);
        // Index 2 is skipped without WhatsApp, so the later entries move up one position; the text
        // and image arrays must be in the same order.
        for(int x=0;x<itemtexts.length;x++)
        	if(x!=2 || MainActivity.whatsappInstalled)
        		itemList.add(new Item (itemtexts[x],itemimages.getDrawable(x)));
        // Recycled after the loop, once the drawables have been read from it.
        itemimages.recycle();
    }
}
