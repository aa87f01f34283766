/*
 * Declares a concrete reflected activity with no members of its own.
 */
package de.zentedor.syr.connect.ui.activity;

import de.zentedor.tools.ui.CsReflectedActivity;

public final class UiReflectedActivity$AppLowTransparent extends CsReflectedActivity.SimpleActivity {}
