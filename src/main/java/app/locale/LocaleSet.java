/*
 * Describes a set of locales read from XML child elements named region, language and culture, each
 * taking its value from a name attribute. A set matches a region/language pair when any of its
 * entries matches, and an empty set matches nothing. LocaleList returns the first set in list
 * order that matches the given pair, the system locale or a display name. HandlerWrapper lets a
 * locale set share a node with another XML handler: locale tags are consumed first and all other
 * nodes go to the wrapped handler, which also receives finish.
 */
package app.locale;

import android.annotation.SuppressLint;

import app.util.CountryCode;
import app.util.DisplayName;
import app.util.Language;
import app.util.XmlAttrReader;
import app.util.XmlAttrReader.ValueFunction;
import app.util.XmlAttrReader.ValueItem;
import app.util.XmlAttrReader.ValueSink;
import app.util.XmlAttrReader.ValueSource;
import app.util.XmlReaderBase.Finishable;

import java.util.ArrayList;
import java.util.List;

public class LocaleSet implements ValueItem {
  /**
   * Entries in document order; different entry kinds compare different parts of the pair.
   */
  private final List<LocaleEntry> entries = new ArrayList<>();

  public static final String systemRegion() {
    return CountryCode.currentCountryName();
  }

  public static final String systemLanguage() {
    return Language.displayName();
  }

  public static class LocaleList<Type extends LocaleSet> extends ArrayList<Type> {
    /**
     * Linear scan returning the first match in list order, or null when none matches.
     */
    public final Type findMatch(String region, String locale) {
      for (final Type chk : this)
        if (chk.matches(region, locale))
          return chk;

      return null;
    }

    public final Type findForSystem() {
      // Arguments go in the order shown, region first, into the region slot; matching depends on
      // this order, so a swap changes results.
      return findMatch(systemRegion(), systemLanguage());
    }

    /**
     * The name's second part is passed as the region and its first as the language.
     */
    public final Type findByName(DisplayName name) {
      return findMatch(name.getSecond(), name.getFirst());
    }
  }

  public final boolean matches(String region, String language) {
    for (final LocaleEntry entry : entries)
      if (entry.matches(region, language))
        return true;

    return false;
  }

  /**
   * Acts only at the start of a child node at the given depth, parsing a new entry of the kind
   * named by the tag and appending it. Any other tag or event returns false, so a caller can offer
   * the node to another handler.
   */
  @Override
  public boolean handleNode(XmlAttrReader reader, int tagDepth) {
    if (reader.isAtNodeStart(tagDepth)) {
      if (reader.nodeNameIs("region"))
        entries.add(reader.parseElement(new RegionEntry()));
      else if (reader.nodeNameIs("language"))
        entries.add(reader.parseElement(new LanguageEntry()));
      else if (reader.nodeNameIs("culture"))
        entries.add(reader.parseElement(new CultureEntry()));
      else return false;

      return true;
    }

    return false;
  }

  private static abstract class LocaleEntry implements ValueItem {
    abstract boolean matches(String region, String language);
  }

  /**
   * Matches on region alone and ignores the language; until parsed it holds an empty string.
   */
  private static final class RegionEntry extends LocaleEntry {
    @SuppressLint("Range")
    private String region = "";

    @Override
    final boolean matches(String region, String language) {
      return this.region.equals(region);
    }

    @Override
    public final boolean handleNode(XmlAttrReader reader, int tagDepth) {
      // Only the name attribute is taken; anything else returns false so the reader can pass it
      // on.
      if (reader.isAtAttribute(tagDepth) && reader.attributeNameIs("name")) {
        region = reader.getAttribute().toString();
        return true;
      }

      return false;
    }

    @Override
    public final String toString() {
      return region;
    }
  }

  /**
   * Matches on language alone and ignores the region.
   */
  private static final class LanguageEntry extends LocaleEntry {
    @SuppressLint("Range")
    private String language = "";

    @Override
    final boolean matches(String region, String language) {
      return this.language.equals(language);
    }

    @Override
    public final boolean handleNode(XmlAttrReader reader, int tagDepth) {
      if (reader.isAtAttribute(tagDepth) && reader.attributeNameIs("name")) {
        language = reader.getAttribute().toString();
        return true;
      }

      return false;
    }

    @Override
    public final String toString() {
      return language;
    }
  }

  /**
   * Matches only when both region and language are equal.
   */
  private static final class CultureEntry extends LocaleEntry {
    @SuppressLint("Range")
    private String language = "";
    @SuppressLint("Range")
    private String region = "";

    @Override
    final boolean matches(String region, String language) {
      return this.region.equals(region) && this.language.equals(language);
    }

    @Override
    public final boolean handleNode(XmlAttrReader reader, int tagDepth) {
      // Splits at the first hyphen: "en-US" gives language "en" and region "US", and "de-CH-x"
      // gives "de" and "CH-x". Without a hyphen both are set to empty strings, so only an empty
      // pair matches.
      if (reader.isAtAttribute(tagDepth) && reader.attributeNameIs("name")) {
        final String text = reader.getAttribute().toString();
        final int separator = text.indexOf('-');
        if (separator < 0) {
          language = region = "";
        } else {
          language = text.substring(0, separator);
          region = text.substring(separator + 1);
        }

        return true;
      }

      return false;
    }

    @Override
    public final String toString() {
      // Rejoins the two parts; an entry with both parts empty prints as "-".
      return language + '-' + region;
    }
  }

  /**
   * A handler that is a ValueFunction is cleared on construction, before any node reaches it.
   */
  public static abstract class HandlerWrapper<Type extends ValueItem>
    extends LocaleSet
    implements ValueSink {
    protected final Type handler;

    protected HandlerWrapper(Type handler) {
      this.handler = handler;
      if (handler instanceof ValueFunction)
        ((ValueFunction) handler).clear();
    }

    /**
     * Forwards finish to the handler as a ValueSink if it is one, otherwise as a ValueSource;
     * other handlers get no call.
     */
    @Override
    public final void finish() {
      final Finishable f;
      if (handler instanceof ValueSink)
        f = (ValueSink) handler;
      else if (handler instanceof ValueSource)
        f = (ValueSource) handler;
      else return;
      f.finish();
    }

    /**
     * The || stops early, so the wrapped handler sees only nodes that the locale tags did not
     * consume.
     */
    @Override
    public final boolean handleNode(XmlAttrReader reader, int tagDepth) {
      return super.handleNode(reader, tagDepth)
        || handler.handleNode(reader, tagDepth);
    }
  }

  public static final class RegionHandlerWrapper<Type extends ValueItem>
    extends HandlerWrapper<Type> {
    public RegionHandlerWrapper(Type handler) {
      super(handler);
    }

    public final Type getHandler() {
      return handler;
    }
  }
}
