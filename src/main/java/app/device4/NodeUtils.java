package app.device4;

import org.w3c.dom.Node;

import app.request.XmlUtils;

/**
 * Helpers for parts that write commands into a request node and release their pending edits.
 */
public final class NodeUtils {

   public interface Releasable {
      void release();
   }

   public interface NodeApplier extends Releasable {
      void applyTo(XmlUtils.XmlBuilder builder, Node node);
   }

   private NodeUtils() {
   }

   public static final void releaseOne(final Releasable item) {
      // Null items are skipped, so optional parts can be released without checks.
      if (item != null) item.release();
   }

   public static final void releaseEach(final Releasable... items) {
      // A null array releases nothing. Null entries inside it are skipped by releaseOne.
      if (items != null) for (final Releasable item : items) releaseOne(item);
   }

   public static final void releaseAll(final Iterable<? extends Releasable> items) {
      // A null iterable releases nothing. Null elements are skipped.
      if (items != null) for (final Releasable item : items) releaseOne(item);
   }

   /**
    * Either applier may be null; a present one writes its commands in order, first before second.
    */
   public static final void applyBoth(final XmlUtils.XmlBuilder builder, final Node node, final NodeApplier first, final NodeApplier second) {
      if (first != null) first.applyTo(builder, node);
      if (second != null) second.applyTo(builder, node);
   }
}
