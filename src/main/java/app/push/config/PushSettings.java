/*
 * Loads the push configuration once from one XML resource and keeps it in a static instance. That
 * XML gives the enabled flag, a handler name, a job id and the resource ids of three further XML
 * files. Each of those is parsed lazily on first request into a ServerConfig, NotificationConfig
 * or DialogConfig and cached on the instance. The three loaders use the same publish-after-parse
 * pattern as getInstance.
 */
package app.push.config;

import android.annotation.SuppressLint;

import app.callbacks.ThreadSafeContextProvider;
import app.res.XmlIds;
import app.util.AppContext;
import app.util.XmlAttrReader;

/**
 * lädt gemeinsame Einstellungen aus einer XML-Datei
 */
public final class PushSettings implements XmlAttrReader.ValueItem {
    private static final int INSTANCE_ID = XmlIds.pushSettings;

    private static volatile PushSettings instance;

    public static ServerConfig get(final AppContext appContext) {
        return getInstance(appContext).getServerConfig(appContext);
    }

    public static DialogConfig getDialogConfig(final AppContext appContext) {
        return getInstance(appContext).loadDialogConfig(appContext);
    }

    /**
     * Reads the already published instance without asking the provider for a context; a context is
     * fetched only when the config still has to be parsed.
     */
    public static DialogConfig getDialogConfigFrom(final ThreadSafeContextProvider cp) {
        return getInstanceFrom(cp).loadDialogConfigFrom(cp);
    }

    /**
     * Returns null when enabled is false; otherwise the handler attribute, or an empty string when
     * the XML has none.
     */
    public static String getHandler(final AppContext appContext) {
        final PushSettings cfg = getInstance(appContext);
        if (cfg.enabled) {
            return cfg.handler;
        }
        return null;
    }

    /**
     * The instance is published only after the XML has been fully parsed, so other threads never
     * see a half-filled config. The field is volatile; the lock keeps the parse to a single
     * run.
     */
    private static PushSettings getInstance(final AppContext appContext) {
        if (instance == null) {
            synchronized (PushSettings.class) {
                if (instance == null) {
                    final PushSettings cfg = new PushSettings();
                    XmlAttrReader.matches(appContext, INSTANCE_ID, cfg);
                    instance = cfg;
                }
            }
        }
        return instance;
    }

    private static PushSettings getInstanceFrom(final ThreadSafeContextProvider cp) {
        // Local copy, so the volatile field is read only once on the fast path.
        final PushSettings p = instance;
        return p != null ? p : getInstance(cp.getThreadSafeContext());
    }

    public static int getJobId(final AppContext appContext) {
        return getInstance(appContext).jobId;
    }

    public static NotificationConfig getNotificationConfig(final AppContext appContext) {
        return getInstance(appContext).loadNotificationConfig(appContext);
    }

    @SuppressLint ("Range")
    private String handler = "";
    /**
     * Defaults to true, so getHandler returns the handler unless the XML disables it.
     */
    private boolean enabled = true;
    /**
     * Resource id of the XML parsed into serverConfig; 0 until the authXml attribute sets it.
     */
    private int authXmlRes = 0;

    private volatile ServerConfig serverConfig = null;

    /**
     * Resource id from notifXml, parsed by loadNotificationConfig.
     */
    private int notifXmlRes = 0;

    private volatile NotificationConfig notificationConfig = null;

    /**
     * Resource id from enblPushXml, parsed by loadDialogConfig.
     */
    private int enblPushXmlRes = 0;
    private volatile DialogConfig dialogConfig = null;
    /**
     * Used when the XML has no jobId attribute.
     */
    private int jobId = 42;

    private PushSettings() {
    }

    private DialogConfig loadDialogConfig(final AppContext appContext) {
        if (dialogConfig == null) {
            synchronized (this) {
                if (dialogConfig == null) {
                    final DialogConfig dlg = new DialogConfig();
                    XmlAttrReader.matches(appContext, this.enblPushXmlRes, dlg);
                    dialogConfig = dlg;
                }
            }
        }
        return dialogConfig;
    }

    private DialogConfig loadDialogConfigFrom(final ThreadSafeContextProvider cp) {
        // Same fast path as getInstanceFrom: a context is asked for only while the dialog config
        // is not yet loaded.
        final DialogConfig dialogCfg = dialogConfig;
        if (dialogCfg != null) {
            return dialogCfg;
        }
        return loadDialogConfig(cp.getThreadSafeContext());
    }

    private NotificationConfig loadNotificationConfig(final AppContext appContext) {
        if (this.notificationConfig == null) {
            synchronized (this) {
                if (this.notificationConfig == null) {
                    final NotificationConfig notifCfg = new NotificationConfig();
                    XmlAttrReader.matches(appContext, this.notifXmlRes, notifCfg);
                    this.notificationConfig = notifCfg;
                }
            }
        }
        return this.notificationConfig;
    }

    private ServerConfig getServerConfig(final AppContext appContext) {
        if (this.serverConfig == null) {
            synchronized (this) {
                if (this.serverConfig == null) {
                    final ServerConfig serverCfg = new ServerConfig();
                    XmlAttrReader.matches(appContext, this.authXmlRes, serverCfg);
                    this.serverConfig = serverCfg;
                }
            }
        }
        return this.serverConfig;
    }

    /**
     * Only attributes of the root element are handled; child nodes return false.
     */
    @Override
    public final boolean handleNode(final XmlAttrReader xml, final int index) {
        if (xml.isAtAttribute(index)) {
            if (xml.attributeNameIs("enabled")) {
                this.enabled = xml.getAttribute().toBoolean();
            } else if (xml.attributeNameIs("authXml")) {
                this.authXmlRes = xml.getAttribute().resourceOf(11);
            } else if (xml.attributeNameIs("notifXml")) {
                this.notifXmlRes = xml.getAttribute().resourceOf(11);
            } else if (xml.attributeNameIs("enblPushXml")) {
                this.enblPushXmlRes = xml.getAttribute().resourceOf(11);
            } else if (xml.attributeNameIs("jobId")) {
                this.jobId = xml.getAttribute().getInt();
            } else if (xml.attributeNameIs("handler")) {
                this.handler = xml.getAttribute().toString();
            } else {
                return false;
            }
            return true;
        }
        return false;
    }
}
