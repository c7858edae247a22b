/*
 * Shows a photo feed in a fixed four-column grid and supplies, through overridden hooks, the feed
 * URL, item layout, adapter and detail activity that RSSActivityBase asks for. The adapter can
 * reach setFeedAdapter before or after the grid is laid out, so it is stored in a field and
 * attached by whichever comes second: setFeedAdapter once layoutDone is true, or the one-shot
 * global layout listener. A tap opens an item, a long press goes to the base class handler, and
 * the details intent is marked to offer wallpaper, download and text actions.
 */
package com.mivorio.dev86290.app246546;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/*
 * Flickr photo feed activity
 */
public class Flickr3150 extends RSSActivityBase implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener
{
	// the number of columns for grid view
	private final int columnCount=4;
	/**
	 * Constant, so isCachingEnabled always reports true.
	 */
	private final boolean cacheEnabled = true;
	private final boolean showThumbnails = true;
	private final boolean showDescription = true;
	
    private GridView gridView=null;
    /**
     * Becomes true only in the first global layout callback and decides whether setFeedAdapter may
     * attach the adapter directly.
     */
    boolean layoutDone = false;
	private boolean pendingReload=true;
	private boolean gridMode=false;
	FeedAdapter adapter=null;
	
	// forcing text mode
	private boolean textMode=false;
	
	private int scrollPosition=0;
	private int selectedIndex=0; // for recording the selected index

	int pageCount=0;
	int retryCount=0;

	@Override
	protected final DisplayMode getDisplayMode() {
		return DisplayMode.SHOW_RSS_CONTENT;
	}
	

	private ImageLoader imageLoader=null;
	
	@Override
	protected final FeedAdapter createAdapter(Cursor c) {
		// A single ImageLoader, with its own Volley queue and the shared BitmapLruCache, is
		// created per activity and reused for every adapter built later.
		if ( imageLoader ==null)
		{
		    imageLoader = new ImageLoader(Volley.newRequestQueue(this), BitmapLruCache.getInstance());		
		}
		PhotoFeedAdapter photoAdapter = new PhotoFeedAdapter(this, c, getItemLayout());
		// Called on the class rather than on photoAdapter, so the loader is set for the adapter
		// type as a whole.
		PhotoFeedAdapter.setImageLoader(imageLoader);
		return photoAdapter;
	}
	

	// add photo extras to intent
	@Override
	protected final void addPhotoExtras(Intent detailsIntent)
	{
		if (detailsIntent != null) {
			detailsIntent.putExtra("PHOTO_WALLPAPER", true);
			detailsIntent.putExtra("PHOTO_DOWNLOAD", true);
			detailsIntent.putExtra("PHOTO_TEXT", true);
		}
	}
	
	@Override
	protected final void setFeedAdapter(FeedAdapter newAdapter)
	{
		adapter=newAdapter;
		// Before the first layout the adapter is only stored; the layout listener attaches it.
		if ((gridView !=null) && layoutDone)
		{
			gridView.setAdapter(adapter);
		}
	}
	
	@Override
	protected final boolean isCachingEnabled()
	{
		return cacheEnabled;
	}

	@Override
	protected final boolean isGridMode() {
		return gridMode;
	}
	
	@Override
	protected final String getFeedUrl()
	{
		return getString(R.string.Flickr3150_rss_feed_url);
	}

	@Override
	protected final int getItemLayout()
	{
		// textMode stays false in this class, so the photo entry layout is used.
		return textMode ? R.layout.photo_feed_entry_text : R.layout.photo_feed_entry;
	}
	
	@Override
	protected final ListView getListView() {
		// No list is used; items are shown in gridView instead.
		return null;
	}

	@Override
	protected final String getFeedTitle()
	{
		return "RSS Photo Feed";
	}

	@Override
	protected final void onLoadStart() {
	}

	@Override
	protected final void onLoadEnd()
	{
	}

	@Override
	protected final Class getDetailActivity()
	{
		return RSSPhotoContentActivity.class;
	}

	 // Creates elements in the GUI.
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout and grid are set up before super.onCreate, so gridView is already assigned if
		// setFeedAdapter is called while the base class runs its onCreate.
		setContentView(R.layout.photo_feed_grid);
		layoutDone = false;
		gridView = (GridView) findViewById(R.id.gridview);
    		if (gridView!=null)
    		{
    			gridView.setOnItemClickListener (this);
    			gridView.setOnItemLongClickListener (this);
    			gridView.setNumColumns(columnCount);
    		    gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

    		        @Override
    		        public void onGlobalLayout() {
    		            // Ensure you call it only once :
    		            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

    		        	// The listener has removed itself by now, so this runs once; an adapter
    		        	// stored earlier is attached at this point.
    		        	layoutDone = true;
    		    		if (adapter!=null)
    		    		{
    		    			gridView.setAdapter(adapter);
    		    		}
    		        }
    		    });

    		}
    		
		super.onCreate(savedInstanceState);
		
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		openItem(position);
	}


	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
	{

		handleItemLongClick(position);
		// Returning true consumes the long press so a click is not also delivered.
		return true;

	}

	// for instance state
	@Override
	protected void onRestoreInstanceState(Bundle state){
	    super.onRestoreInstanceState(state);
		
		
	}

	@Override
	protected void onResume(){
	    super.onResume();
		
		
	}
	// for instance state
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	
	

}
