/*
 * Supplies no height range: createRange returns null for every view.
 */
package de.zentedor.tools.ui;

import android.view.View;

class ViewHeightFactory implements ViewAnimations.HeightAnimation.SizeFactory
{
  @Override
  public final ViewAnimations.HeightAnimation.HeightRange createRange(View view)
  {
    return null;
  }
}
