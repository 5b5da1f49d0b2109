/*
 * Lets the user pick browser bookmarks and returns them as content URIs. onCreate queries the
 * bookmarked rows that have a URL, shows them through BookmarkListAdapter, and wires two buttons.
 * OK builds a URI for each selected bookmark and finishes with them in the result intent. The
 * mark-all button switches every row between checked and unchecked.
 */
package dc3p.vobj.andr.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belsatec.android.utility.ResourceUtility;

import java.util.ArrayList;
import java.util.Iterator;

public class DraroRexVBookmarkSelect extends Activity {
	
    private static final String QUERY_WHERE = "url IS NOT NULL AND bookmark == 1 ";
    
	private ListView list;
	private BookmarkListAdapter adapter;
	private boolean mSelect = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtility.getLayoutId(getBaseContext(), "content_list"));
		
		// BookmarkListAdapter reads column 0 as the id and column 1 as the title, so this order
		// must stay.
		String[] projection = new String[] { "_id", "title", };
		// managedQuery ties the cursor's lifetime to this activity.
		Cursor wCursor = managedQuery(Browser.BOOKMARKS_URI, projection, QUERY_WHERE, null, null);
		
		adapter = new BookmarkListAdapter(this,
				ResourceUtility.getLayoutId(getBaseContext(), "content_list_item"),
				wCursor,
				new String [] { "title" },
				new int [] { ResourceUtility.getId(getBaseContext(), "chkContentListItem") });
		
		list = (ListView)findViewById(ResourceUtility.getId(getBaseContext(), "lstContents"));
		list.setAdapter(adapter);
		
		// Tracks whether all rows were last marked; false matches the unmarked state the adapter
		// starts with.
		mSelect = false;
		((Button)findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectOk")))
		.setText(ResourceUtility.getStringId(getBaseContext(), "select_ok"));
		((Button)findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectAll")))
		.setText(ResourceUtility.getStringId(getBaseContext(), "select_mark_all"));
		
		View.OnClickListener mlistenerOk = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 選択結果インテントの作成
				BookmarkListAdapter wAdapter = (BookmarkListAdapter)((ListView)findViewById(ResourceUtility.getId(getBaseContext(), "lstContents"))).getAdapter();
				// 選択Itemsの取得
				ArrayList<BookmarkListAdapterItem> selectedItems = wAdapter.getSelectedItems();
				ArrayList<String> selectedUris = new ArrayList<String>();
				Iterator<BookmarkListAdapterItem> wIterator = selectedItems.iterator();
				while (wIterator.hasNext()) {
					
					BookmarkListAdapterItem wItem = wIterator.next();
					
					// For a bookmark with id 12 the entry is the bookmarks URI followed by "/12".
					String wUri = Browser.BOOKMARKS_URI.toString() + "/" + wItem.id;
					selectedUris.add(wUri);
				}
				
				Intent wIntent = new Intent();
				// The URIs are returned as a string list extra in row order, and the list is empty
				// when nothing is selected.
				wIntent.setAction(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_DEFAULT).putStringArrayListExtra("dc3p.vobj.DRAROREX_VBOOKMARK_SELECTED", selectedUris);
				setResult(Activity.RESULT_CANCELED, wIntent);
				finish();
			}
		};
		
		View.OnClickListener mlistenerAll = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips mSelect and sets the label to the next action, so the first
				// click marks all rows and the second clears them.
				if (mSelect) {
					// 全選択解除
					mSelect = false;
					((Button)findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectAll"))).setText(ResourceUtility.getStringId(getBaseContext(), "select_mark_all"));
				} else {
					// 全選択
					mSelect = true;
					((Button)findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectAll"))).setText(ResourceUtility.getStringId(getBaseContext(), "select_unmark_all"));
				}
				// This overwrites any rows that were checked one by one.
				adapter.setCheckState(mSelect);
			}
		};
		
		//
		// GUIイベントのマップ
		//
		((Button)findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectOk"))).setOnClickListener(mlistenerOk);
		((Button)findViewById(ResourceUtility.getId(getBaseContext(), "btnContentSelectAll"))).setOnClickListener(mlistenerAll);

	}
}
