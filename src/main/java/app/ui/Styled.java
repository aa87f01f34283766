/*
 * Each of the five nested interfaces combines Styled with exactly one FragmentCallbacks listener
 * type: create, start, destroy, resume or pause. An implementer therefore chooses which of those
 * listeners it also is by the subtype it implements.
 */
package app.ui;

public interface Styled extends FragmentCallbacks {
    interface StyledAction extends Styled, FragmentCallbacks.CreateListener {
    }

    interface StyledCheckable extends Styled, FragmentCallbacks.StartListener {
    }

    interface StyledDisplay extends Styled, FragmentCallbacks.DestroyListener {
    }

    interface StyledLeaf extends Styled, FragmentCallbacks.ResumeListener {
    }

    interface StyledSelectable extends Styled, FragmentCallbacks.PauseListener {
    }
}
