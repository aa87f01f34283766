package app.chart;

import app.settings.SettingsProvider.ConnectConfig.ConnectSettings;

/**
 * Keys that name a device group by its descriptor id together with the entry it was built from.
 */
public final class GroupKeys {

  private GroupKeys() {
  }

  /**
   * Both parts are kept as given; with no equals or hashCode, two keys are equal only when they
   * are the same object.
   */
  public static final class Key {

    public final int id;
    public final ConnectSettings.AbstractEntry entry;

    public Key(final int id, final ConnectSettings.AbstractEntry entry) {
      this.id = id;
      this.entry = entry;
    }
  }
}
