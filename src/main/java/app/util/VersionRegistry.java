/*
 * Keeps a static list of registrations, each pairing a class with a consumer that adds
 * TextProviders. collectVersionInfo builds a fresh list that starts with a built-in version entry,
 * then lets each registered consumer append to it in list order. Registering replaces older
 * entries that share the class or the consumer, and both static paths synchronize on the
 * Registration class.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.callbacks.TextProvider;
import app.util2.ListUtils;
import app.util3.ItemConsumer;

/** Where library content can register version information for the applications version text. */
public final class VersionRegistry {

  /** register a library texts. */
  public static final void register(final Class<?> clazz,
      final ItemConsumer<Collection<TextProvider<?>>> provider
  ) {
    // Null arguments are ignored without any report.
    if (clazz != null && provider != null) {
      final Registration registration = new Registration(clazz, provider);
      Registration.store(registration);
    }
  }

  /** detect all registered library Information instances. */
  public static final ArrayList<TextProvider<?>> collectVersionInfo() {
    final ArrayList<TextProvider<?>> infos = new ArrayList<>();
    Registration.collectAll(infos);
    return infos;
  }

  private static final class Registration {

    /**
     * Stays null until the first store call creates it; collectAll checks for that.
     */
    private static List<Registration> registrations;

    private final Class<?> type;
    private final ItemConsumer<Collection<TextProvider<?>>> provider;

    private Registration(final Class<?> type,
        final ItemConsumer<Collection<TextProvider<?>>> provider
    ) {
      super();
      this.type = type;
      this.provider = provider;
    }

    private static final synchronized void collectAll(final Collection<TextProvider<?>> infos) {
      addDefaultEntry(infos);
      if (registrations != null) {
        for (Registration registration : registrations) {
          registration.collectInto(infos);
        }
      }
    }

    private final void collectInto(final Collection<TextProvider<?>> infos) {
      try {
        provider.consume(infos);
      } catch (Exception error) {
        // A failing consumer is reported and skipped; entries it added before throwing stay in the
        // list.
        Assertions.expectNotSame(this, error);
      }
    }

    private static final void addDefaultEntry(final Collection<TextProvider<?>> infos) {
      infos.add(new VersionText());
    }

    private static final synchronized void store(final Registration registration) {
      if (registrations == null) {
        registrations = new ArrayList<>();
      }
      // drop earlier registrations of the same type or provider
      for (int i = 0, count = ListUtils.sizeOf(registrations); i < count; ) {
        final Registration current = registrations.get(i);
        // Matches by identity, not equals, on either the class or the consumer.
        if (current.type == registration.type || current.provider == registration.provider) {
          // Removal shifts the next entry into slot i, so i is not advanced and count shrinks
          // instead; for [A, B, A2] with type A: A goes, B stays, A2 goes, leaving [B].
          registrations.remove(i);
          count--;
        } else {
          i++;
        }
      }
      // Appended last, so a re-registered library moves to the end of the collected order.
      registrations.add(registration);
    }

    private static final class VersionText implements TextProvider<String> {

      @Override
      public final String getText(final Context context) {
        // Recomputed on every call, with mode, dpi, ABIs and API level all switched on.
        return "Version: " + ContextUtils.buildAppInfoWithLocale(context, true, true, true, true);
      }
    }
  }
}
