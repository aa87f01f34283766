/*
 * Draws a set of polygon areas over an optional background drawable, lets a ScrollHelper pan and
 * zoom them, and turns short taps into an area selection. The area setters store source polygons
 * in areas, shift them so their union bounds start at the origin, and scale them to fit the padded
 * view once a measured size is known. Each time the helper pushes a matrix through ViewHost, every
 * source polygon is mapped into its twin in hitAreas, which onDraw paints and TapSelector tests
 * against. The selection index and zoom state survive through MapSavedState.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.res.StyleableIds;
import app.ui.WindowInsetHelper;
import app.util.Assertions;
import app.util.FloatTables;
import app.util.ParcelUtils;
import app.util2.ArrayUtils;
import app.util2.MathUtils;
import app.util2.Polygon;
import app.util3.MapViewUpdater;
import scroll.ScrollHelper;
import scroll.ScrollHost;
import scroll.ScrollState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class CsMapView extends View {
	/**
	 * Bridges the ScrollHelper to this view; the helper reaches back through it for content size,
	 * matrix, measured size and touch-listener changes.
	 */
	private final ViewHost host;
	private final TapSelector touchSelector;
	/**
	 * Source polygons in content coordinates, one inner list per area; the outer index is the area
	 * index that selectedArea and the listener use.
	 */
	private final List<List<Polygon>> areas;
	/**
	 * Screen-space copies of areas with the same list shape; they start as new Polygon()
	 * placeholders, are rewritten by setMatrix, and are read by drawing and hit testing.
	 */
	private final List<List<Polygon>> hitAreas;
	private final DrawStyle drawStyle;
	/**
	 * Union of all area bounds; after resetLayout its top-left is the origin, and after fitToView
	 * it holds the fitted, centred size in view pixels.
	 */
	private final RectF contentBounds;
	/**
	 * True draws the selected area with selectedPaint instead of areaPaint; false draws
	 * selectedPaint on top of the normal fill.
	 */
	private boolean useSelectedPaint;
	/**
	 * Stays true until the helper first supplies a measured size, so area setters called before
	 * that skip fitToView.
	 */
	private boolean needsFit;
	/**
	 * -1 means no area is selected.
	 */
	private int selectedArea;
	private boolean drawAreas;

	private WindowInsetHelper zoomHelper;
	private final RectF backgroundBounds;
	private Drawable background;
	private MapViewUpdater selectionListener;
	private final RectF transformedBounds;
	private final Rect screenBounds;

	public CsMapView(Context context, AttributeSet attrs){
		super(context, attrs);
		zoomHelper=null;
		backgroundBounds=new RectF();
		transformedBounds=new RectF();
		screenBounds=new Rect();
		background=null;
		selectionListener=null;
		host=new ViewHost();
		touchSelector=new TapSelector();
		drawStyle=new DrawStyle();
		contentBounds=new RectF();
		areas=new ArrayList<>();
		hitAreas=new ArrayList<>();
		needsFit=true;
		selectedArea=-1;
		drawAreas=true;
		// Runs last because it installs the touch listener and, in edit mode, sets polygons, which
		// need every field above.
		readAttributes(ViewUtils.obtainStyledAttributes(context, attrs, styleAttrs));
	}

	private void clearSelection(){
		selectedArea=-1;
		invalidate();
	}

	/**
	 * Fits the background inside the content size, keeps its aspect ratio and centres it. For
	 * example, a 400x200 drawable over 100x100 content gives ratios 4 and 2, so the scale is 4,
	 * the box is 100x50 and it is offset by (0, 25). A negative intrinsic size falls back to the
	 * content size for that axis.
	 */
	private void layoutBackground(){
		final RectF contentBounds = this.contentBounds;
		final Drawable d=this.background;
		if(d == null || contentBounds == null){
			return;
		}
		final float backgroundWidth=d.getIntrinsicWidth();
		final float backgroundHeight=d.getIntrinsicHeight();
		final float contentWidth=contentBounds.width();
		final float contentHeight=contentBounds.height();
		final float w=backgroundWidth < 0 ? contentWidth : backgroundWidth;
		final float h=backgroundHeight < 0 ? contentHeight : backgroundHeight;
		final float bri=MathUtils.safeDivideFloat(w, contentWidth);
		final float bre=MathUtils.safeDivideFloat(h, contentHeight);
		final float scale;
		if(bri > bre){
			scale=bri;
		} else{
			scale=bre;
		}
		final float newWidth=MathUtils.safeDivideFloat(w, scale);
		final float newHeight=MathUtils.safeDivideFloat(h, scale);
		backgroundBounds.set(0, 0, newWidth, newHeight);
		final float spareX=contentWidth - newWidth;
		final float spareY=contentHeight - newHeight;
		backgroundBounds.offset(spareX / 2, spareY / 2);
		// Mirrors the unmapped box only until setMatrix overwrites it with the mapped one.
		transformedBounds.set(backgroundBounds);
	}

	public interface AreaSource{
		List<Float> getCoordinates();
	}

	/**
	 * Fields are read in the order they are written: the superclass state, then the scroll state,
	 * then the selection index. A change on one side needs the same change on the other.
	 */
	private static final class MapSavedState extends View.BaseSavedState{
		public static final Parcelable.Creator<MapSavedState> CREATOR=new Parcelable.Creator<MapSavedState>(){
			@Override
			public MapSavedState createFromParcel(Parcel p){
				return new MapSavedState(p);
			}

			@Override
			public MapSavedState[] newArray(int size){
				return new MapSavedState[size];
			}
		};

		private final ScrollState zoomState;
		private final int savedSelection;

		private MapSavedState(Parcel p){
			super(p);
			if(Assertions.ENABLED){
				Assertions.expectSame(this, "loadFromParcel");
			}
			zoomState=new ScrollState();
			zoomState.readFromParcel(p);
			savedSelection=ParcelUtils.readInt(p);
		}

		/**
		 * Captures the helper's current state object and the selection at save time.
		 */
		private MapSavedState(Parcelable s, CsMapView view){
			super(s);
			zoomState=view.host.helper.getState();
			savedSelection=view.selectedArea;
			if(Assertions.ENABLED){
				Assertions.expectSame(this, "writeToParcel");
			}
		}

		@Override
		public int describeContents(){
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags){
			if(Assertions.ENABLED){
				Assertions.expectSame(this, "writeToParcel");
			}
			super.writeToParcel(dest, flags);
			zoomState.writeToParcel(dest, flags);
			ParcelUtils.writeInt(dest, savedSelection);
		}
	}

	/**
	 * Holds the paints, the view bounds passed to Polygon.draw, and a reusable path; its even-odd
	 * fill leaves regions covered an even number of times unfilled.
	 */
	private static final class DrawStyle{
		private final Paint selectedPaint;
		private final Paint areaPaint;
		private final Path areaPath;
		private final RectF viewBounds;

		private DrawStyle(){
			viewBounds=new RectF();
			areaPath=new Path();
			areaPaint=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
			selectedPaint=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
			areaPath.setFillType(Path.FillType.EVEN_ODD);
		}
	}

	private static final int[] styleAttrs=StyleableIds.ZentedorViews_CsMapView;

	/**
	 * Wraps the polygon as a one-element area and pairs it with a placeholder hit polygon at the
	 * same index. Index 0 resets contentBounds to this polygon's bounds, so bounds from earlier
	 * contents do not carry over; later indices grow it to the union.
	 */
	private void addArea(Polygon hitArea, int index){
		final List<Polygon> areaViews=new ArrayList<>();
		final List<Polygon> areaHits=new ArrayList<>();
		areaViews.add(hitArea);
		areaHits.add(new Polygon());
		areas.add(areaViews);
		hitAreas.add(areaHits);
		final RectF bounds=hitArea.getBounds();
		if(index == 0){
			contentBounds.set(bounds);
		} else{
			contentBounds.left=Math.min(contentBounds.left, bounds.left);
			contentBounds.top=Math.min(contentBounds.top, bounds.top);
			contentBounds.right=Math.max(contentBounds.right, bounds.right);
			contentBounds.bottom=Math.max(contentBounds.bottom, bounds.bottom);
		}
	}

	/**
	 * Reports a tap selection to the listener, then posts clearSelection. With a listener, the
	 * highlight is cleared on a later message-loop pass; without one, the selection stays drawn.
	 */
	private void notifySelection(int which){
		final MapViewUpdater l=selectionListener;

		if(l == null){
			return;
		}
		l.updateView(this, which);
		post(this::clearSelection);
	}

	private class ViewHost implements ScrollHost{
		private final ScrollHelper helper;

		private ViewHost(){
			helper=new ScrollHelper(getContext(), this);
		}

		@Override
		public void setScaleType(ImageView.ScaleType scaleType){
			applyScaleType(scaleType);
		}

		@Override
		public void fillSize(Point outSize){
			fillContentSize(outSize);
		}

		@Override
		public View getView(){
			return asView();
		}

		@Override
		public void setTouchListener(OnTouchListener listener){
			applyTouchListener(listener);
		}

		@Override
		public void setClickableFlag(boolean clickable){
			applyClickable(clickable);
		}

		@Override
		public void applyMatrix(Matrix zoomMatrix){
			setMatrix(zoomMatrix);
		}

		@Override
		public void setMeasuredSizeFromHost(int w, int h){
			setMeasuredSize(w, h);
		}
	}

	private View asView(){
		return this;
	}

	/**
	 * Set the paint color for areas in their normal state.
	 *
	 * @param color ARGB-value for the color.
	 * @return This instance.
	 */
	public CsMapView setAreaColor(int color){
		drawStyle.areaPaint.setColor(color);
		return this;
	}

	/**
	 * Set the paint color for areas in their normal state.
	 *
	 * @param colorRes The resource-id for the color.
	 * @return This instance.
	 */
	public CsMapView setAreaColorRes(int colorRes){
		return setAreaColor(ViewUtils.getColor(getContext(), colorRes));
	}

	@SuppressLint("ClickableViewAccessibility")
	private void applyTouchListener(OnTouchListener listener){
		super.setOnTouchListener(listener);
	}

	private void applyClickable(boolean clickable){
		super.setClickable(clickable);
	}

	private void applyScaleType(ImageView.ScaleType scaleType){

	}

	private void clearAreas(){
		contentBounds.set(0, 0, 0, 0);
		areas.clear();
		hitAreas.clear();
	}

	/**
	 * Reports the rounded content size to the helper; a null output point is ignored.
	 */
	private void fillContentSize(Point outSize){
		if(outSize != null){
			outSize.x=Math.round(contentBounds.width());
			outSize.y=Math.round(contentBounds.height());
		}
	}

	/**
	 * Paints the background first, then every polygon in hitAreas, skipping paints with zero
	 * alpha. index counts outer lists, so all polygons of one area share its selection state.
	 */
	private void drawAreas(Canvas canvas){
		final Drawable background=this.background;

		if(background != null){
			background.draw(canvas);
		}

		if(drawAreas){
			final int selected=selectedArea;
			int index=0;
			for(List<Polygon> areas : hitAreas){
				for(Polygon area : areas){
					final Paint paint;
					if(useSelectedPaint && selected == index){
						paint=drawStyle.selectedPaint;
					} else{
						paint=drawStyle.areaPaint;
					}
					if(paint != null && paint.getAlpha() != 0){
						area.draw(canvas, drawStyle.areaPath, paint, drawStyle.viewBounds);
					}
					// Without a dedicated selection paint, the selection is drawn on top of the normal area.
					if(!useSelectedPaint && selected == index){
						final Paint selectedPaint=drawStyle.selectedPaint;
						if(selectedPaint != null && selectedPaint.getAlpha() != 0){
							area.draw(canvas, drawStyle.areaPath, selectedPaint, drawStyle.viewBounds);
						}
					}
				}
				index++;
			}
		}
	}

	/**
	 * Moves only the source polygons; hitAreas follow at the next setMatrix. A zero shift returns
	 * without changing anything.
	 */
	private void translateAreas(boolean updateBounds, float dX, float dY){
		if(dX != 0 || dY != 0){
			for(List<Polygon> areas : areas){
				for(Polygon area : areas){
					area.translate(dX, dY);
				}
			}
			if(updateBounds){
				contentBounds.offset(dX, dY);
			}
		}
	}

	/**
	 * Takes the scale from the axis that limits the fit. For example, 200x100 content in a 100x100
	 * view gives ratios 2 and 1, so the scale is 200/100 = 2. contentBounds becomes 100x50 and is
	 * centred with a vertical shift of 25 plus the top padding, and the zoom state is scaled by
	 * 0.5. The source polygons are then transformed by the state's matrix and the background is
	 * laid out again.
	 */
	private void fitToView(){
		final ScrollState transform=host.helper.getState();
		final Matrix matrix=transform.getMatrix();
		if(matrix == null){
			return;
		}
		final int paddingLeft=getPaddingLeft();
		final int paddingTop=getPaddingTop();
		final int paddingRight=getPaddingRight();
		final int paddingBottom=getPaddingBottom();
		// Padding larger than the view clamps the usable size to zero instead of a negative value.
		final float viewWidth=Math.max(0, getMeasuredWidth() - paddingLeft - paddingRight);
		final float viewHeight=Math.max(0, getMeasuredHeight() - paddingTop - paddingBottom);
		{
			final float contentRatio=MathUtils.safeDivideFloat(contentBounds.width(), contentBounds.height());
			final float viewRatio=MathUtils.safeDivideFloat(viewWidth, viewHeight);
			final float scale;
			{
				final float scaleX=MathUtils.safeDivideFloat(contentBounds.width(), viewWidth);
				final float scaleY=MathUtils.safeDivideFloat(contentBounds.height(), viewHeight);
				if(contentRatio > viewRatio){
					scale=scaleX;
				} else{
					scale=scaleY;
				}
			}
			{
				final RectF areaBounds=new RectF(contentBounds);
				// The old origin is dropped so the centring shift below is computed from zero.
				areaBounds.left=0;
				areaBounds.top=0;
				areaBounds.right=MathUtils.safeDivideFloat(contentBounds.width(), scale);
				areaBounds.bottom=MathUtils.safeDivideFloat(contentBounds.height(), scale);
				contentBounds.set(areaBounds);
			}
			{
				final float spareX=viewWidth - contentBounds.width();
				final float spareY=viewHeight - contentBounds.height();
				final float hShift=spareX / 2 - contentBounds.left + paddingLeft;
				final float vShift=spareY / 2 - contentBounds.top + paddingTop;
				contentBounds.offset(hShift, vShift);
			}
			{
				final float downsize=MathUtils.safeDivideFloat(1.0f, scale);
				transform.scale(downsize, downsize);
			}
		}
		transformAreas(matrix);
		layoutBackground();
	}

	/**
	 * Replace the current map contents with the sources supplied.
	 *
	 * @param overlays The sources to show.
	 * @return This instance
	 */
	public CsMapView setAreaSources(List<? extends AreaSource> overlays){
		// A null list simply clears all areas. Each source's coordinates become one area, in list
		// order.
		clearAreas();
		final int length=overlays == null ? 0 : overlays.size();
		for(int i=0; i < length; i++){
			final AreaSource overlay=overlays.get(i);
			final Polygon hitArea=new Polygon(overlay.getCoordinates());
			addArea(hitArea, i);
		}
		// Moves the new areas to the origin, fits them if a size is known, and restarts the zoom
		// state.
		resetLayout();
		return this;
	}

	/**
	 * Replace the current map contents with polygons, one per area, each given as x,y coordinate pairs.
	 *
	 * @param tabs   Not used.
	 * @param points The polygons of the areas.
	 * @return This instance.
	 */
	@SafeVarargs
	public final CsMapView setPolygonsWithOrder(int[] tabs, float[]... points){
		clearAreas();
		// objectLength supplies the count, so points[i] is read only below it.
		int length=ArrayUtils.objectLength(points);
		int i=0;
		while(i < length){
			final Polygon hitArea=new Polygon(points[i]);
			addArea(hitArea, i);
			i++;
		}
		resetLayout();
		return this;
	}

	/**
	 * Replace the current map contents with polygons, one per area.
	 *
	 * @param points The polygons of the areas.
	 * @return This instance.
	 */
	@SafeVarargs
	public final CsMapView setPolygons(float[]... points){
		return setPolygonsWithOrder(null, points);
	}

	/**
	 * Applies the matrix to the source polygons in place, whereas setMatrix writes its results
	 * into hitAreas.
	 */
	private void transformAreas(Matrix matrix){
		for(List<Polygon> areas : areas){
			for(int i=0; i < areas.size(); i++){
				areas.get(i).transform(matrix);
			}
		}
	}

	/**
	 * Requires hitAreas to mirror areas list for list, which addArea and clearAreas maintain. The
	 * background box is mapped as well and rounded to whole pixels for Drawable.setBounds, and
	 * invalidate schedules a redraw with the new shapes.
	 */
	private void setMatrix(Matrix matrix){
		int index=0;
		for(List<Polygon> areas : areas){
			for(int i=0; i < areas.size(); i++){
				final Polygon source=areas.get(i);
				final Polygon target=hitAreas.get(index).get(i);
				target.transformFrom(matrix, source);
			}
			index++;
		}
		if(matrix != null && background != null){
			matrix.mapRect(transformedBounds, backgroundBounds);
			transformedBounds.round(screenBounds);
			background.setBounds(screenBounds);
		}
		invalidate();
	}

	/**
	 * The only place that clears needsFit. Once the helper supplies a size the content is fitted,
	 * and later area changes are fitted at once in resetLayout.
	 */
	private void setMeasuredSize(int w, int h){
		setMeasuredDimension(w, h);
		if(Assertions.ENABLED){
			Assertions.expectSame(this, "viewZoomSetMeasuredDimension(" + w + ", " + h + ")");
		}
		needsFit=false;
		fitToView();
	}

	@Override
	protected void dispatchDraw(Canvas canvas){
		super.dispatchDraw(canvas);
		WindowInsetHelper.drawPreview(zoomHelper, canvas, this, null);
	}

	/**
	 * The inset helper decides how View sees the insets. One result returns super's value, another
	 * calls super but reports false, and any other result returns false without calling super.
	 */
	@Override
	protected boolean fitSystemWindows(Rect insets){
		final WindowInsetHelper.FitResult rc=WindowInsetHelper.fitSystemWindows(zoomHelper, this, insets);
		switch(rc){
			case fswReturnSuperOfOwner:
				return super.fitSystemWindows(insets);
			case fswReturnFalseAndCallSuperOfOwner:
				super.fitSystemWindows(insets);
				return false;
		}
		// Just go on
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// A configuration change resets the helper's pan and zoom state.
		host.helper.getState().reset();
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// The helper draws its content first, and the areas are drawn on top.
		host.helper.drawContent(canvas);
		drawAreas(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		host.helper.measure(widthMeasureSpec, heightMeasureSpec, this);
		// viewBounds is passed to every Polygon.draw and follows the measured size that the helper
		// set.
		drawStyle.viewBounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state){
		// States not created by this view go straight to View. The selection is restored without
		// invalidate, and the scroll state is handed back to the helper.
		if(!(state instanceof MapSavedState)){
			super.onRestoreInstanceState(state);
			return;
		}
		final MapSavedState saved=(MapSavedState)state;
		super.onRestoreInstanceState(saved.getSuperState());
		selectedArea=saved.savedSelection;
		host.helper.restoreState(saved.zoomState);
	}

	@Override
	protected Parcelable onSaveInstanceState(){
		return new MapSavedState(super.onSaveInstanceState(), this);
	}

	/**
	 * Builds the inset helper once, even if both of its attributes are present, and recycles the
	 * TypedArray even if reading throws. It then sets the defaults: centred scaling, no clickable
	 * flag, zoom limits 1 to 5, the tap listener, green areas and a translucent selection paint.
	 */
	private void readAttributes(TypedArray ta){
		if(ta != null){
			try{
				final int cntAttrs=ta.getIndexCount();
				boolean done=false;
				for(int idxAttr=0; idxAttr < cntAttrs; idxAttr++){
					final int attr=ta.getIndex(idxAttr);
					if(attr == StyleableIds.winsScrollType || attr == StyleableIds.winsScaleType){
						if(!done){
							zoomHelper=WindowInsetHelper.fromAttributes(this, ta, StyleableIds.winsScrollType,
									StyleableIds.winsScaleType);
							done=true;
						}
						continue;
					}
					if(Assertions.ENABLED){
						Assertions.expectNotSame(this, "Unhandled Index: " + attr);
					}
				}
			} finally{
				ta.recycle();
			}
		}
		WindowInsetHelper.padEditMode(zoomHelper, this);
		host.helper.setScaleType(ImageView.ScaleType.CENTER);
		host.helper.setClickable(false);
		host.helper.setScaleLimits(1, 5);
		touchSelector.attachTouchListener();
		setAreaColor(Color.GREEN);
		setSelectedColor(0x50000000);
		// setSelectedColor above switched on replacement mode, so this restores overlay drawing as
		// the default; a later setSelectedColor call turns replacement mode back on.
		useSelectedPaint=false;
		// The layout editor preview shows the table polygons with a fixed selection.
		if(isInEditMode()){
			setPolygons(FloatTables.table);
			selectedArea=15;
		}
	}

	@Override
	public void setOnTouchListener(OnTouchListener onTouchListener){
		// Routes client listeners through the scroll helper instead of View; the view itself
		// receives listeners only through ViewHost.setTouchListener.
		host.helper.setTouchListener(onTouchListener);
	}

	public CsMapView setSelectedColor(int color){
		// Also switches drawing to replacement mode; see useSelectedPaint.
		useSelectedPaint=true;
		drawStyle.selectedPaint.setColor(color);
		return this;
	}

	/**
	 * Shifts contentBounds and the source polygons so the union's top-left corner is the origin.
	 * It fits the areas to the view if a size is known, then resets the zoom and asks the helper
	 * to lay out again.
	 */
	private void resetLayout(){
		final RectF bounds=contentBounds;
		translateAreas(true, -bounds.left, -bounds.top);
		if(!needsFit){
			fitToView();
		}
		host.helper.getState().reset();
		host.helper.invalidateLayout();
	}

	public CsMapView setSelectionListener(MapViewUpdater selectionListener){
		this.selectionListener=selectionListener;
		return this;
	}

	/**
	 * No range check: a value outside the area indices matches no area when drawing.
	 */
	public void setMapSelection(int mapSelection){
		selectedArea=mapSelection;
		invalidate();
	}

	/**
	 * Treats a down-up pair shorter than RETURN_TO_CLICK_TIME as a tap, whatever movement happened
	 * in between, and always returns false so this listener never consumes the event.
	 */
	private class TapSelector implements OnTouchListener{
		/**
		 * Maximum time in milliseconds between pen down and pen up for a touch to count as a click.
		 */
		private static final long RETURN_TO_CLICK_TIME=300;

		private long lastDownTime;

		private void attachTouchListener(){
			host.helper.setTouchListener(this);
		}

		/**
		 * Stops at the first area that contains the point, so overlapping areas resolve to the
		 * lowest index; a miss selects -1. The result is reported to the listener even when it is
		 * -1.
		 */
		private void hitTest(PointF touchPosition){
			boolean hit=false;
			int cntAreas=hitAreas.size();
			int i=0;
			while(!hit && i < cntAreas){
				final List<Polygon> areas=hitAreas.get(i);
				final int choices=areas.size();
				for(int j=0; j < choices; j++){
					final Polygon area=areas.get(j);
					if(area.containsPoint(touchPosition)){
						hit=true;
					}
				}
				if(!hit){
					i++;
				}
			}
			selectedArea=hit ? i : -1;
			if(Assertions.ENABLED){
				Assertions.expectSame(this, "selectedArea: " + selectedArea);
			}
			notifySelection(selectedArea);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event){
			if(event == null){
				return false;
			}
			final int action=event.getAction();
			final String method;
			switch(action){
				case MotionEvent.ACTION_DOWN:
					if(Assertions.ENABLED){
						Assertions.expectSame(this, "MotionEvent.ACTION_DOWN");
					}
					// Stored so that ACTION_UP can measure how long the finger was down.
					lastDownTime=Calendar.getInstance().getTimeInMillis();
					break;
				case MotionEvent.ACTION_UP:
					if(Assertions.ENABLED){
						Assertions.expectSame(this, "MotionEvent.ACTION_UP");
					}
					// For example, an up 250 ms after the down counts as a tap; 300 ms or more
					// does not.
					final long downTime=Calendar.getInstance().getTimeInMillis() - lastDownTime;
					if(downTime < RETURN_TO_CLICK_TIME){
						final float eventX=event.getX();
						final float eventY=event.getY();
						final PointF touchPosition=new PointF(eventX, eventY);
						hitTest(touchPosition);
						// performClick runs after hit testing, so click listeners already see the
						// new selection.
						v.performClick();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(Assertions.ENABLED){
						Assertions.expectSame(this, "MotionEvent.ACTION_MOVE");
					}
					break;
				default:
					if(Assertions.ENABLED){
						method="MotionEvent." + action;
						Assertions.expectSame(this, method);
					}
					break;
			}
			return false;
		}
	}
}
