package app.device4;

import org.w3c.dom.Node;

import app.util.JsonParser;

/**
 * Offers a value to the sub-objects of a device in turn; the first one that takes it ends the
 * search. Missing (null) sub-objects are skipped.
 */
public final class MatcherUtils {

   /**
    * Takes a JSON key at the given token; returns false when the key is not its own.
    */
   public interface RuleChecker {
      boolean check(JsonParser parser, int token);
   }

   private MatcherUtils() {
   }

   /**
    * A null matcher counts as no match, so optional sub-objects can be passed as they are.
    */
   public static final boolean matchOne(final Node node, final String name, final String value, final NodeMatcher matcher) {
      return matcher != null && matcher.matches(node, name, value);
   }

   /**
    * Unlike matchOne, this does not check for null, so the matcher must be present.
    */
   public static final boolean matchRequired(final Node node, final String name, final String value, final NodeMatcher matcher) {
      return matcher.matches(node, name, value);
   }

   public static final boolean matchEither(final Node node, final String name, final String value, final NodeMatcher first, final NodeMatcher second) {
      // Short-circuits: the second matcher is asked only when the first does not take the value.
      return matchOne(node, name, value, first) || matchOne(node, name, value, second);
   }

   public static final boolean matchAny(final Node node, final String name, final String value, final NodeMatcher... matchers) {
      // A null or empty array gives false. The first matcher that takes the value ends the loop,
      // and later ones are not asked.
      if (matchers != null) for (final NodeMatcher matcher : matchers) {
         if (matchOne(node, name, value, matcher)) return true;
      }
      return false;
   }

   public static final boolean matchFlagged(final boolean flag, final String name, final Node node, final FlagNodeMatcher matcher) {
      // A null matcher gives false.
      return matcher != null && matcher.matches(flag, name, node);
   }

   public static final boolean checkAny(final JsonParser parser, final int token, final RuleChecker... checkers) {
      if (checkers != null) for (final RuleChecker checker : checkers) {
         // Null checkers are skipped. The first checker that takes the key ends the search.
         if (checker != null && checker.check(parser, token)) return true;
      }
      return false;
   }
}
