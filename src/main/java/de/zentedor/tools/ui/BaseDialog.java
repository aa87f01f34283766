/*
 * Declares an abstract BaseActivity subtype that adds no members of its own.
 */
package de.zentedor.tools.ui;

abstract public class BaseDialog
		extends BaseActivity
{
}
