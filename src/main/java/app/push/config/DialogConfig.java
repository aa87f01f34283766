/*
 * Holds the resource ids of a dialog's title, message, buttons and checkbox labels. handleNode
 * fills them from XML attributes, and createDialog then applies them to a ContentDialog in the
 * layout chosen by mode.
 */
package app.push.config;

import android.widget.TextView;

import app.util.XmlAttrReader;

import de.zentedor.tools.ui.ContentDialog;

import form.CheckBoxField;
import form.StyledTextField;
import form.TextViewField;

/**
 * Sammlung von IDs (Texte) für den Dialog
 * @see PushSettings
 */
public final class DialogConfig implements XmlAttrReader.ValueItem {
    /**
     * Each value is a resource id from resourceOf and stays 0 when its attribute is absent from
     * the XML.
     */
    private int title = 0, message = 0, positive = 0, negative = 0,
            infoActivated = 0, infoDeactivated = 0;

    DialogConfig() {
    }

    /**
     * @param cmd Dialog vorbereiten
     * @param mode 1 mit Ankreuzfeld (aus), 2 mit Ankreuzfeld (an), sonst nur Meldung, nicht abbrechbar
     * @return {@code cmd}
     */
    public final ContentDialog createDialog(final ContentDialog cmd, final int mode) {
        // Title and both buttons are set in every mode.
        cmd.withTitleRes(title)
                .withPositiveRes(positive).withNegativeRes(negative);
        // Mode 2 gives a checked box labelled infoActivated and mode 1 an unchecked box labelled
        // infoDeactivated; in both, the message becomes a text field above the box.
        if (mode == 1 || mode == 2) {
            final StyledTextField<TextView, TextViewField> tv = new TextViewField();
            tv.getText().setResId(message);
            final boolean checked;
            final int info;
            if (mode == 2) {
                info = infoActivated;
                checked = true;
            } else {
                info = infoDeactivated;
                checked = false;
            }
            cmd.addField(tv).addField(new CheckBoxField().setChecked(checked).setTextRes(info).setRequired(false));
        } else {
            // Any other mode, 0 for instance, shows only the message and makes the dialog not
            // cancelable.
            cmd.setMessageRes(message).notCancelable();
        }
        return cmd;
    }

    @Override
    public final boolean handleNode(final XmlAttrReader cfg, final int code) {
        // Returns true only for the six known attribute names; other attributes and all
        // non-attribute nodes return false.
        if (cfg.isAtAttribute(code)) {
            if (cfg.attributeNameIs("title")) {
                title = cfg.getAttribute().resourceOf(10);
            } else if (cfg.attributeNameIs("message")) {
                message = cfg.getAttribute().resourceOf(10);
            } else if (cfg.attributeNameIs("positive")) {
                positive = cfg.getAttribute().resourceOf(10);
            } else if (cfg.attributeNameIs("negative")) {
                negative = cfg.getAttribute().resourceOf(10);
            } else if (cfg.attributeNameIs("infoActivated")) {
                infoActivated = cfg.getAttribute().resourceOf(10);
            } else if (cfg.attributeNameIs("infoDeactivated")) {
                infoDeactivated = cfg.getAttribute().resourceOf(10);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }
}
