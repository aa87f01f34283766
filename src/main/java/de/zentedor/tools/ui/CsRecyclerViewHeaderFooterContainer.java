/*
 * Gathers header and footer views declared as XML children and hands them to a RecyclerView
 * adapter. addView does not attach children to this ViewGroup. It keeps each view with its layout
 * params in an ordered list, and the container itself measures to zero and lays out nothing.
 * wrapAdapter runs when an adapter is set. It either gives the views directly to an adapter that
 * is a SpanSource.SpanEventHandler, or wraps the adapter in a HeaderFooterAdapter that takes its
 * item count and view holders from it and re-announces its change events. The container remembers
 * one stored adapter and moves the views from the old one to the new one when it changes.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.listing.ViewInflater;
import app.res.StyleableIds;
import app.ui.SpanSource;
import app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

import static de.zentedor.tools.ui.ViewUtils.obtainStyledAttributes;
import static app.util.Casts.uncheckedCast;
import static app.util.Assertions.ENABLED;
import static app.util.Assertions.expectNotSame;

public final class CsRecyclerViewHeaderFooterContainer extends ViewGroup {

    //#######################################################################\\
    // Nested Class(es)

    public static final class HeaderFooterLayoutParams extends ViewGroup.LayoutParams {

        //#######################################################################\\
        // Static

        private static final int[] ATTRS = StyleableIds.attrSetIdsHeaderFooterLayout;

        //#######################################################################\\
        // Attributes

        public int viewType;

        //#######################################################################\\
        // Constructor

        public HeaderFooterLayoutParams(
                final int width,
                final int height
        ) {
            super( width, height );
            this.viewType = 0;
        }

        public HeaderFooterLayoutParams( final ViewGroup.LayoutParams source ) {
            super( source );
            // Keeps the type only when copying another HeaderFooterLayoutParams; any other params
            // class starts at 0.
            this.viewType = ( source instanceof HeaderFooterLayoutParams ) ?
                    ( (HeaderFooterLayoutParams)source ).viewType :
                    0;
        }

        public HeaderFooterLayoutParams(
                final Context context,
                final AttributeSet attrs
        ) {
            super( context, attrs );
            this.viewType = 0;
            // Reads viewType on top of the width and height parsed by the super constructor; the
            // TypedArray is recycled in finally even if reading fails.
            final TypedArray attr = obtainStyledAttributes( context, attrs, ATTRS );
            if( attr == null )
                return;
            try {
                final int n = attr.getIndexCount();
                for( int i = 0; i < n; ++i ) {
                    final int index = attr.getIndex( i );
                    if( index == StyleableIds.attrSetIdsViewType )
                        viewType = attr.getInt( index, viewType );
                    else
                    if( ENABLED )
                        expectNotSame( this, "Unhandled Index: " + index );
                }
            } finally {
                attr.recycle();
            }
        }

    }

    //#######################################################################\\
    // Static

    private static final   int[] containerAttrs = StyleableIds.attrSetIdsHeaderFooterContainer;

    /**
     * Returns the adapter to install in place of newAdapter. With no container or no collected
     * views, newAdapter passes through unchanged. An adapter that is itself a SpanEventHandler
     * gets the views directly. Otherwise a HeaderFooterAdapter is used, reusing currentAdapter
     * when it already is one. A null newAdapter still yields a wrapper with zero data items when
     * stretch is set, and null otherwise.
     */
    public static final RecyclerView.Adapter wrapAdapter(
            @Nullable final CsRecyclerViewHeaderFooterContainer header,
            @Nullable final RecyclerView.Adapter currentAdapter,
            @Nullable final RecyclerView.Adapter newAdapter
    ) {
        if( header == null )
            return newAdapter;
        if( header.headerFooterViews.size() <= 0 )
            return newAdapter;
        if( newAdapter instanceof SpanSource.SpanEventHandler ) {
            if( currentAdapter != newAdapter )
                header.setNewStoredAdapter( (SpanSource.SpanEventHandler) newAdapter );
            return newAdapter;
        }
        if( newAdapter == null && ! header.stretch )
            return null;
        final HeaderFooterAdapter result;
        if( currentAdapter instanceof HeaderFooterAdapter ) {
            result = uncheckedCast( currentAdapter );
            // forceUpdate is true whenever the wrapped adapter changes, so the reused wrapper
            // refreshes. A new wrapper passes false because it has just been created.
            result.setWrappedAdapter(
                    newAdapter,
                    newAdapter != result.adapter
            );
        } else
            result =
                    new HeaderFooterAdapter().setWrappedAdapter( newAdapter, false );
        // The wrapper goes in as the SpanEventHandler, so the views move into it from any previous
        // stored adapter.
        header.setNewStoredAdapter( result );
        return result;
    }

    /**
     * Shortcut for findViewByIdRecursive that accepts a null container. The cast is unchecked, so
     * T must match the view's real class or the use site fails.
     */
    public static final <T extends View> T findViewCast(
            @Nullable final CsRecyclerViewHeaderFooterContainer header,
            final int subViewID
    ) {
        return ( header == null ) ?
                null :
                header.findViewByIdRecursive( subViewID );
    }

    /**
     * Registers each collected view in list order. Types 0, 1 and any unknown type go through
     * onKeyUp, types 2 and 3 through onKey. Type 0 and unknown types get the running header index
     * and type 2 the running footer index; each counter moves only when the call returns true.
     * Types 1 and 3 get -1. Example: types 0, 2, 0, 3 pass 0, 0, 1 (if the first call returned
     * true) and -1.
     */
    private static final void addHeadersToAdapter(
            @NonNull final SpanSource.SpanEventHandler spanEventHandler,
            @NonNull final List<Pair<View, ViewGroup.LayoutParams>> headerFooterViews
    ) {
        int headerCount = 0;
        int footerCount = 0;
        for( final Pair<View, ViewGroup.LayoutParams> p : headerFooterViews ) {
            final View view = p.first;
            if( view == null )
                continue;
            final ViewGroup.LayoutParams lp = p.second;
            final int viewType =
                    ( lp instanceof HeaderFooterLayoutParams ) ?
                            ( (HeaderFooterLayoutParams) lp ).viewType :
                            0;
            switch( viewType ) {
                case 0:
                    if( spanEventHandler.onKeyUp( view, headerCount, false ) )
                        headerCount += 1;
                    break;
                case 2:
                    if( spanEventHandler.onKey( view, footerCount, false ) )
                        footerCount += 1;
                    break;
                case 3:
                    spanEventHandler.onKey( view, -1, false );
                    break;
                case 1:
                    spanEventHandler.onKeyUp( view, -1, false );
                    break;
                default:
                    if( spanEventHandler.onKeyUp( view, headerCount, false ) )
                        headerCount += 1;
            }
        }
    }

    /**
     * Reverses addHeadersToAdapter: types 2 and 3, added through onKey, leave through onHover, and
     * every other type through shouldHandle.
     */
    private static final void removeViewsFromAdapter(
            @NonNull final SpanSource.SpanEventHandler spanEventHandler,
            @NonNull final List<Pair<View, ViewGroup.LayoutParams>> headerFooterViews
    ) {
        for( final Pair<View, ViewGroup.LayoutParams> p : headerFooterViews ) {
            final View view = p.first;
            if( view == null )
                continue;
            final ViewGroup.LayoutParams lp = p.second;
            final int viewType =
                    ( lp instanceof HeaderFooterLayoutParams ) ?
                            ( (HeaderFooterLayoutParams) lp ).viewType :
                            0;
            switch( viewType ) {
                case 2:
                case 3:
                    spanEventHandler.onHover( view, false );
                    break;
                default:
                    spanEventHandler.shouldHandle( view, false );
            }
        }
    }

    //#######################################################################\\
    // Nested Class(es)

    private static final class HeaderFooterAdapter
            extends app.listing.HeaderFooterAdapter<Object> {
                
        //#######################################################################\\
        // Inner Class

        private final class WrappedAdapterObserver extends RecyclerView.AdapterDataObserver {

            @Override
            public final void onChanged() {
                HeaderFooterAdapter.this.notifyDataSetChanged();
            }

            /**
             * Wrapped positions are shifted by the base adapter's getSpanCount(), read on each
             * event. Example: with getSpanCount() 2, a change at start 3 with count 4 is announced
             * as positions 5 to 8.
             */
            @Override
            public final void onItemRangeChanged( final int start , final int count ) {
                final int base = HeaderFooterAdapter.this.getSpanCount();
                HeaderFooterAdapter.this.notifyItemRangeChanged( base + start , count );
            }

            @Override
            public final void onItemRangeChanged( final int start , final int count, final Object what ) {
                final int base = HeaderFooterAdapter.this.getSpanCount();
                HeaderFooterAdapter.this.notifyItemRangeChanged( base + start , count , what );
            }

            @Override
            public final void onItemRangeInserted( final int start , final int count ) {
                final int base = HeaderFooterAdapter.this.getSpanCount();
                HeaderFooterAdapter.this.notifyItemRangeInserted( base + start , count );
            }

            @Override
            public final void onItemRangeRemoved( final int start , final int count ) {
                final int base = HeaderFooterAdapter.this.getSpanCount();
                HeaderFooterAdapter.this.notifyItemRangeRemoved( base + start , count );
            }

            /**
             * notifyItemMoved covers a single item, so a move of several items falls back to a
             * full refresh; a one-item move shifts both ends by the same base.
             */
            @Override
            public final void onItemRangeMoved( final int from , final int to , final int count ) {
                if( count != 1 ) {
                    HeaderFooterAdapter.this.notifyDataSetChanged();
                    return;
                }
                final int base = HeaderFooterAdapter.this.getSpanCount();
                HeaderFooterAdapter.this.notifyItemMoved( base + from , base + to );
            }

        }

        //#######################################################################\\
        // Attributes

        private final WrappedAdapterObserver observer;

        /**
         * Written only by setWrappedAdapter, which keeps observer registered on this adapter and
         * no earlier one.
         */
        private RecyclerView.Adapter adapter;


        //#######################################################################\\
        // Constructor

        HeaderFooterAdapter() {
            // One observer for the wrapper's whole life, so the very object registered earlier can
            // be unregistered later.
            this.observer = new WrappedAdapterObserver();
        }

        //#######################################################################\\
        // API

        @Override
        protected final int getDataCount() {
            return this.adapter == null ? 0 : this.adapter.getItemCount();
        }

        @Override
        protected final Object getDataItem( final int position ) {
            // The wrapper keeps no item objects of its own, so item, id and index lookups answer
            // with null or -1.
            return null;
        }


        @Override
        protected final RecyclerView.ViewHolder createViewHolder( final ViewInflater inflater, final ViewGroup parent , final int viewType ) {
            return this.adapter == null ? null : this.adapter.createViewHolder( parent, viewType );
        }

        @Override
        protected final int getDataItemId( final int position ) {
            return -1;
        }

        @Override
        protected final int indexOfItem( final Object item, final int startIndex ) {
            return -1;
        }

        /**
         * The observer leaves the old adapter before the field changes, so change events come only
         * from the current one. Setting the same adapter again does nothing, not even the forced
         * refresh. Returning this lets wrapAdapter chain it after construction.
         */
        final HeaderFooterAdapter setWrappedAdapter(
                final RecyclerView.Adapter newAdapter, final boolean forceUpdate
        ) {
            if( this.adapter != newAdapter ) {
                if( this.adapter != null )
                    this.adapter.unregisterAdapterDataObserver( this.observer );
                if( newAdapter != null )
                    newAdapter.registerAdapterDataObserver( this.observer );
                this.adapter = newAdapter;
                if( forceUpdate )
                    notifyDataSetChanged();
            }
            return this;
        }

    }

    //#######################################################################\\
    // Attributes

    private boolean stretch;

    /**
     * Views with the params they were added with, in list order; filled only by addView.
     */
    private final List<Pair<View, ViewGroup.LayoutParams>> headerFooterViews;

    private SpanSource.SpanEventHandler storedAdapter;

    //#######################################################################\\
    // Constructor

    public CsRecyclerViewHeaderFooterContainer( final Context context, final AttributeSet attrs ) {
        super( context, attrs );
        this.stretch = true;
        this.headerFooterViews = new ArrayList<>();
        this.storedAdapter = null;
        final TypedArray attr = obtainStyledAttributes( context, attrs, containerAttrs );
        if( attr != null )
            readAttributes( attr );
    }

    //#######################################################################\\
    // API : Internal

    private final void setNewStoredAdapter( final SpanSource.SpanEventHandler newAdapter ) {
        // The identity check avoids removing and re-adding the same views. The old adapter is
        // cleared before the field changes, so the views leave it before joining the new one.
        if( this.storedAdapter == newAdapter )
            return;
        if( this.storedAdapter != null )
            removeViewsFromAdapter( this.storedAdapter, this.headerFooterViews );
        this.storedAdapter = newAdapter;
        if( newAdapter != null )
            addHeadersToAdapter( newAdapter, this.headerFooterViews );
    }

    @Override
    protected final void onDraw( final Canvas canvas ) {
    }

    /**
     * ViewGroup's addView overloads, and XML inflation, all end here. This override never calls
     * super, so children go into the list instead of the view tree. An index of 0, or one that
     * ListUtils.isIndexInRange accepts, inserts at that position; anything else, such as the -1 of
     * a plain add, appends. Non-null params are also set on the child.
     */
    @Override
    public final void addView( final View child, final int index, final ViewGroup.LayoutParams lp ) {
        if( child == null )
            return;
        final Pair<View, ViewGroup.LayoutParams> e = new Pair<>( child, lp );
        if( index >= 0 && ( index == 0 || ListUtils.isIndexInRange( this.headerFooterViews, index ) ) )
            this.headerFooterViews.add( index, e );
        else
            this.headerFooterViews.add( e );
        if( lp != null ) child.setLayoutParams( lp );
    }

    /**
     * The first lookup covers this container's own view tree, which does not hold the collected
     * views. Each collected view's tree is then searched in list order and the first match wins.
     * Entries never hold a null view because addView drops null children.
     */
    public final <T extends View> T findViewByIdRecursive( final int viewID ) {
        final View view = findViewById( viewID );
        if( view != null )
            return uncheckedCast( view );
        for( final Pair<View, ViewGroup.LayoutParams> p : this.headerFooterViews ) {
            final View subView = p.first.findViewById( viewID );
            if( subView != null )
                return uncheckedCast( subView );
        }
        return null;
    }

    @Override
    protected final boolean checkLayoutParams( final ViewGroup.LayoutParams p ) {
        return p instanceof HeaderFooterLayoutParams;
    }

    @Override
    protected final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new HeaderFooterLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    /**
     * LayoutInflater asks the parent for params built from each XML child's attributes, so this is
     * where a child's viewType is read.
     */
    @Override
    public final ViewGroup.LayoutParams generateLayoutParams( final AttributeSet attrs ) {
        return new HeaderFooterLayoutParams( this.getContext(), attrs );
    }

    @Override
    protected final ViewGroup.LayoutParams generateLayoutParams( final ViewGroup.LayoutParams p ) {
        return new HeaderFooterLayoutParams( p );
    }

    @Override
    protected final void onMeasure(
            final int widthMeasureSpec, final
            int heightMeasureSpec
    ) {
        // Measured as 0 by 0 with an empty onLayout and onDraw, so the container takes no space;
        // its views are handed to the adapter instead.
        setMeasuredDimension( 0, 0 );
    }

    @Override
    protected final void onLayout( final boolean changed, final int l, final int t, final int r, final int b ) {
    }

    //#######################################################################\\
    // API

    private final void readAttributes( final TypedArray attr ) {
        // Only stretch is handled. With assertions enabled any other index is reported, and the
        // TypedArray is recycled in finally either way.
        try {
            final int n = attr.getIndexCount();
            for( int i = 0; i < n; ++i ) {
                final int index = attr.getIndex( i );
                if( index == StyleableIds.attrSetIdsStretch )
                    this.stretch = attr.getBoolean( index, this.stretch );
                else
                if( ENABLED )
                    expectNotSame( this, "Unhandled Index: " + index );
            }
        } finally {
            attr.recycle();
        }
    }

}
