/*
 * Keeps removed item views for reuse by a scrolling layout. recycleViews walks the children of a
 * LinearLayout starting from index ixPos and removes each one that utils.accepts rejects. Views
 * inside the adapter range, and any view when the owner is circular, go to unusedViews.
 * Out-of-range views of a non-circular owner go to unusedAfterViews. nextView and nextAfterView
 * hand them back first in, first out.
 */
package scrolllayout;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class ViewRecycler {
	private List<View> unusedViews;
	private List<View> unusedAfterViews;

	private CipherCore scrollOwner;
	
	public ViewRecycler(CipherCore scrollOwner) {
		this.scrollOwner = scrollOwner;
	}
	
	private static List<View> addToList(View v, List<View> list) {
		if(list == null)
			list = new LinkedList<View>();
		list.add(v);
		return list;
	}
	
	/**
	 * Returns null for a missing or empty list.
	 */
	private static View pollFirst(List<View> list){
		View v = null;
		if(list != null)
		if(list.size()>0) {
			v = list.get(0);
			list.remove(0);
		}
		return v;
	}
	
	private void recycleView(View v, final int ixPos) {
		int ixPosition;
		int shownIx;

		shownIx = ixPos;
		int len = scrollOwner.getViewAdapter().getCount();
		if((shownIx < 0) || (shownIx >= len)) {
			if(scrollOwner.isCircular()) {
				while(shownIx < 0)
					shownIx += len;
				ixPosition = shownIx % len;
				unusedViews = addToList(v, unusedViews);
			} else {
				unusedAfterViews = addToList(v, unusedAfterViews);
			}
		} else {

			ixPosition = shownIx;
			unusedViews = addToList(v, unusedViews);
		}
	}
	
	public void clear() {
		if(unusedViews != null) 
			this.unusedViews.clear(); 
		if(unusedAfterViews != null) 
			this.unusedAfterViews.clear();
	}
	
	public View nextAfterView() {
		return pollFirst(unusedAfterViews);
	}
	
	public View nextView() {
		return pollFirst(unusedViews);
	}
	
	public int recycleViews(LinearLayout ll, int ixPos, ArrayUtils utils) {
		int visibleIx = ixPos;
		// i only advances past a kept view, because a removal shifts the next child to i. ixPos
		// grows once per removed leading view: with children at 5, 6 and 7, rejecting 5 and 6
		// returns 7.
		for(int i=0; i<ll.getChildCount(); ) {
			if(!utils.accepts(visibleIx)) {
				// recycle view
				recycleView(ll.getChildAt(i), visibleIx);
				// remove view from container
				ll.removeViewAt(i);
				
				if(i==0) // first item
					++ixPos;
			} else {
				i++;
			}
			visibleIx++;
		}
		return ixPos;
	}

}
