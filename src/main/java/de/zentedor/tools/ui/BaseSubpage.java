/*
 * Empty abstract activity base that also implements CsSubpageType.CompletionListener.
 */
package de.zentedor.tools.ui;

public abstract class BaseSubpage<SubpageType extends CsSubpageType> extends BaseActivity implements CsSubpageType.CompletionListener {
}
