/*
 * Sets up a RecyclerView from layout XML as a flexbox list. The constructor reads the standard
 * RecyclerView layout properties and a set of styled attributes, and configure turns them into a
 * CsCustomFlexBoxLayoutManager plus up to three fixed-size dividers. The dividers share one
 * FlexDividerDecoration added to this view. Each divider reserves room through getItemOffsets.
 * drawStart and drawEnd take the band they draw from an AtomicInteger cursor, which they move by
 * the divider's size once past their flag and size checks.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.StyleableIds;
import app.util.BitFlags;

import com.google.android.flexbox.CsCustomFlexBoxLayoutManager;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.concurrent.atomic.AtomicInteger;

import static de.zentedor.tools.ui.ViewUtils.obtainStyledAttributes;
import static app.util.Assertions.ENABLED;
import static app.util.Assertions.expectNotSame;

public final class CsRecyclerViewFlex extends  CsRecyclerView  {

    //#######################################################################\\
    // Static

    private static final   int[] ATTRS = StyleableIds.attrSetIdsFlex;

    /**
     * Turns the RecyclerView orientation and reverseLayout properties into the direction code
     * given to the flexbox layout manager. Horizontal gives 0 or 1, vertical gives 2 or 3, and the
     * odd code is the reversed one. For example, orientation 1 with reverseLayout true returns 3.
     * Null properties and any other orientation fall back to 0.
     */
    private static final int getFlexDirection( final RecyclerView.LayoutManager.Properties lp ) {
        if( lp == null )
            return 0;
        switch( lp.orientation ) {
            // horizontal
            case 0:
                return lp.reverseLayout ?
                               1 :
                               0;
            // vertical
            case 1:
                return lp.reverseLayout ?
                               3 :
                               2;
            default:
                return 0;
        }
    }

    /**
     * Maps the boolean to a wrap code: true maps to 1 and false to 0, so callers pass the attribute
     * value as read.
     */
    private static final int getFlexWrap( final boolean wrap ) {
        return
                ( wrap ) ?
                        1 :
                        0;
    }

    //#######################################################################\\
    // Divider Declaration

    public interface Divider {

        /**
         * In BaseDivider, sideChecker is a cursor shared across calls, so bands drawn one after
         * another stack instead of overlapping. childrenStart and childrenEnd cap how far the band
         * may be widened along the line.
         */
        void drawStart(
                @NonNull Canvas canvas,
                int childrenStart, int childrenEnd,
                int start, int end,
                boolean firstVisible, @NonNull AtomicInteger sideChecker, boolean vertical
        );

        /**
         * Mirror of drawStart for the band after a line, with lastVisible in place of
         * firstVisible.
         */
        void drawEnd(
                @NonNull Canvas canvas,
                int childrenStart, int childrenEnd,
                int start, int end,
                boolean lastVisible, @NonNull AtomicInteger sideChecker, boolean vertical
        );

        /**
         * Adds to rectangle rather than setting it, so several dividers can add to one item's
         * offsets; flags says which sides the caller wants.
         */
        void getItemOffsets(
                @NonNull Rect rectangle, int flags, boolean vertical,
                boolean verticalRev
        );

        boolean hasFlag( int flag );

    }

    //#######################################################################\\
    // Fixed Size Divider Declaration

    public static final class FixedSizeDivider extends BaseDivider {

        //#######################################################################\\
        // Attributes

        private final int size;

        //#######################################################################\\
        // Constructor

        public FixedSizeDivider(
                final int flags, final int size,
                final boolean skipFirstLast
        ) {
            super( flags, skipFirstLast );
            this.size = size;
        }

        //#######################################################################\\
        // BaseDivider

        @Override
        protected final int getSizeBefore() {
            // One size serves both sides, so flags 3 with size 8 reserves 8 pixels on each side.
            return this.size;
        }

        @Override
        protected final int getSizeAfter() {
            return this.size;
        }

        /**
         * Paints nothing, so this divider only takes up space. The base class still moves the
         * shared cursor for it.
         */
        @Override
        protected final void drawDivider(
                Canvas c,
                int border, int start,
                int border2, int end
        ) {
        }

    }

    //#######################################################################\\
    // Base Divider Declaration

    public static abstract class BaseDivider implements Divider {

        //#######################################################################\\
        // Attributes

        private final int flags;
        /**
         * When false, drawStart and drawEnd widen the band along the line by the other side's
         * size, but not past the children's extent. When true, the band spans exactly start to
         * end.
         */
        private final boolean skipFirstLast;

        //#######################################################################\\
        // Constructor

        protected BaseDivider( final int flags, final boolean skipFirstLast ) {
            this.flags = flags;
            this.skipFirstLast = skipFirstLast;
        }

        //#######################################################################\\
        // To be Implemented

        protected abstract int getSizeBefore();

        /**
         * Sizes for the end side (flag 2) and the start side (flag 1). A value of zero or below
         * turns off both the offset and the drawing for that side.
         */
        protected abstract int getSizeAfter();

        /**
         * drawStart fills the first and third arguments with the span along the line and the
         * second and fourth with the cursor band; drawEnd swaps these pairs.
         */
        protected abstract void drawDivider(
                Canvas c,
                int border, int start,
                int border2, int end
        );

        //#######################################################################\\
        // Provided API

        @Override
        public final boolean hasFlag( final int flag ) {
            return BitFlags.allBitsSet( this.flags, flag );
        }

        @Override
        public final void getItemOffsets(
                @NonNull final Rect rectangle,
                final int flags,
                final boolean vertical, final boolean verticalRev
        ) {
            // Only sides both asked for by the caller and enabled on this divider count; with no
            // overlap the rectangle is left as it was.
            final int f = ( flags & this.flags );
            if( f == 0 )
                return;
            // Pass 0 handles the end side with getSizeAfter, pass 1 the start side with
            // getSizeBefore. Example: divider flags 3, size 8, caller flags 3, vertical true and
            // verticalRev false give right += 8, then top += 8.
            for( int d = 0; d < 2; ++d ) {
                final boolean l = ( d == 0 );
                // flag 2 marks the end side, flag 1 the start side
                final int d2 = l ?  2 : 1;
                if( BitFlags.allBitsSet( f, d2 ) ) {
                    final int s = l ?
                            getSizeAfter() :
                            getSizeBefore();
                    if( s > 0 )
                        if( l ) {
                            if( vertical )
                                rectangle.right += s;
                            else
                                rectangle.left += s;
                        } else if( verticalRev )
                            rectangle.bottom += s;
                        else
                            rectangle.top += s;
                }
            }
        }

        @Override
        public final void drawStart(
                @NonNull final Canvas canvas,
                final int childrenStart, final int childrenEnd,
                final int start, final int end,
                final boolean firstVisible,
                @NonNull final AtomicInteger sideChecker,
                final boolean vertical
        ) {
            // Only the start bit enables this side. A size of zero or below returns before the
            // cursor is touched.
            if( ! hasFlag( 1 ) )
                return;
            final int s = getSizeBefore();
            if( s <= 0 )
                return;
            final int border;
            final int border2;
            // The cursor supplies one edge and moves by s to give the other: forward when
            // vertical, backward otherwise. Example: with cursor 100 and s 8, vertical gives band
            // 100..108 and leaves 108; otherwise the band is 92..100 and 92 is left.
            if( vertical ) {
                border = sideChecker.getAndAdd( s );
                border2 = sideChecker.get();
            } else {
                border2 = sideChecker.getAndAdd( -s );
                border = sideChecker.get();
            }
            if( border2 <= border )
                return;
            int innerStart = start;
            int innerEnd = end;
            // For the first visible line the band stretches by the end-side size toward
            // childrenEnd, otherwise back toward childrenStart, clamped either way. Example: start
            // 10, end 50, sizeAfter 4, childrenEnd 52 and firstVisible true give innerEnd 52.
            if( ! this.skipFirstLast ) {
                final int s2 = getSizeAfter();
                if( s2 > 0 )
                    if( firstVisible )
                        innerEnd = Math.min( childrenEnd, innerEnd + s2 );
                    else
                        innerStart = Math.max( childrenStart, innerStart - s2 );
            }
            if( innerEnd > innerStart )
                drawDivider( canvas, innerStart, border, innerEnd, border2 );
        }

        @Override
        public final void drawEnd(
                @NonNull final Canvas canvas,
                final int childrenStart, final int childrenEnd,
                final int start, final int end,
                final boolean lastVisible,
                @NonNull final AtomicInteger sideChecker,
                final boolean vertical
        ) {
            // Mirror of drawStart for the end bit: the size comes from getSizeAfter, the stretch
            // uses getSizeBefore and lastVisible, and drawDivider gets the band pair first.
            if( ! hasFlag( 2 ) )
                return;
            final int s = getSizeAfter();
            if( s <= 0 )
                return;
            final int border;
            final int border2;
            if( vertical ) {
                border = sideChecker.getAndAdd( s );
                border2 = sideChecker.get();
            } else {
                border2 = sideChecker.getAndAdd( -s );
                border = sideChecker.get();
            }
            if( border2 <= border )
                return;
            int innerStart = start;
            int innerEnd = end;
            if( ! this.skipFirstLast ) {
                final int s2 = getSizeBefore();
                if( s2 > 0 )
                    if( lastVisible )
                        innerEnd = Math.min( childrenEnd, innerEnd + s2 );
                    else
                        innerStart = Math.max( childrenStart, innerStart - s2 );
            }
            if( innerEnd > innerStart )
                drawDivider( canvas, border, innerStart, border2, innerEnd );
        }


    }

    //#######################################################################\\
    // Constructor

    public CsRecyclerViewFlex( final Context context, final AttributeSet attrs ) {
        // getProperties reads RecyclerView's own orientation and reverseLayout attributes from the
        // same XML. configure installs the layout manager only after the base constructor has
        // finished.
        super( context, attrs );
        configure(
                obtainStyledAttributes( context, attrs, ATTRS ),
                RecyclerView.LayoutManager.getProperties( context, attrs, 0, 0 )
        );
    }

    //#######################################################################\\
    // API

    private final void configure(
            final TypedArray attr,
            final RecyclerView.LayoutManager.Properties lp
    ) {
        // Each default is also the fallback passed to the matching TypedArray getter. A divider
        // size of 0 means that divider is not created.
        int alignItems = 4;
        int justifyContent = 0;
        int maxLines = -1;
        boolean flexWrap = false;
        int sDivFlags = 3;
        int mDivFlags = 3;
        int lDivFlags = 3;
        int sDiv = 0;
        int mDiv = 0;
        int lDiv = 0;
        FixedSizeDivider small;
        FixedSizeDivider medium;
        FixedSizeDivider large;
        if( attr == null ) {
            small = medium = large = null;
        } else {
            try {
                final int n = attr.getIndexCount();
                // Only attributes present in the XML are visited. With assertions enabled, any
                // index outside the handled set is reported through expectNotSame.
                for( int i = 0; i < n; ++i ) {
                    final int index = attr.getIndex( i );
                    if( index == StyleableIds.attrSetIdsFlexWrap )
                        flexWrap = attr.getBoolean( index, flexWrap );
                    else if( index == StyleableIds.attrSetIdsJustifyContent )
                        justifyContent = attr.getInt( index, justifyContent );
                    else if( index == StyleableIds.attrSetIdsAlignItems )
                        alignItems = attr.getInt( index, alignItems );
                    else if( index == StyleableIds.attrSetIdsMaxLines )
                        maxLines = attr.getInt( index, maxLines );
                    else if( index == StyleableIds.attrSetIdsSmallDivider )
                        sDiv = attr.getDimensionPixelSize( index, sDiv );
                    else if( index == StyleableIds.attrSetIdsMediumDivider )
                        mDiv = attr.getDimensionPixelSize( index, mDiv );
                    else if( index == StyleableIds.attrSetIdsLargeDivider )
                        lDiv = attr.getDimensionPixelSize( index, lDiv );
                    else if( index == StyleableIds.attrSetIdsSmallDividerFlags )
                        sDivFlags = attr.getInt( index, sDivFlags );
                    else if( index == StyleableIds.attrSetIdsMediumDividerFlags )
                        mDivFlags = attr.getInt( index, mDivFlags );
                    else if( index == StyleableIds.attrSetIdsLargeDividerFlags )
                        lDivFlags = attr.getInt( index, lDivFlags );
                    else
                    if( ENABLED )
                        expectNotSame( this, "Unhandled Index: " + index );
                }
            } finally {
                // Recycled in finally so the TypedArray is released even if a getter throws; attr
                // must not be read after this.
                attr.recycle();
            }
            // A divider is created only when its size is positive and its flags pick at least one
            // side. skipFirstLast is always true here, so bands are never stretched. Example: sDiv
            // 6 with sDivFlags 0 gives no small divider.
            small = ( sDiv <= 0 || sDivFlags == 0 ) ?
                    null :
                    new FixedSizeDivider( sDivFlags, sDiv, true );
            medium = ( mDiv <= 0 || mDivFlags == 0 ) ?
                    null :
                    new FixedSizeDivider( mDivFlags, mDiv, true );
            large = ( lDiv <= 0 || lDivFlags == 0 ) ?
                    null :
                    new FixedSizeDivider( lDivFlags, lDiv, true );
        }
        // Direction comes from the orientation properties and wrap from the boolean attribute.
        // Justify, align and the line limit are applied before super.setLayoutManager installs the
        // manager.
        final FlexboxLayoutManager lm = new CsCustomFlexBoxLayoutManager(
                this.getContext(), getFlexDirection( lp ),
                getFlexWrap( flexWrap )
        );
        lm.setJustifyContent( justifyContent );
        lm.setAlignItems( alignItems );
        lm.setMaxLine( maxLines );
        super.setLayoutManager( lm );


        // One decoration is shared by all dividers and is created only when the first non-null one
        // is found, so none is added when no divider is set. Dividers are appended in small,
        // medium, large order.
        com.google.android.flexbox.FlexDividerDecoration ids = null;
        inner:
        for( int i = 0; i < 3; ++i ) {
            final Divider divider;
            switch( i ) {
                case 0:
                    divider = small;
                    break;
                case 1:
                    divider = medium;
                    break;
                case 2:
                    divider = large;
                    break;
                default:
                    continue inner;
            }
            if( divider == null )
                continue;
            if( ids == null )
                this.addItemDecoration(
                        ids = new com.google.android.flexbox.FlexDividerDecoration()
                );
            ids.getDividers().add( divider );
        }
    }

}
