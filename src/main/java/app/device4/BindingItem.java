package app.device4;

import java.util.ArrayList;
import java.util.List;

import app.ui.screens.ItemDetailFragment;
import app.util.LabelSource;

/**
 * One entry in the action lists of a device screen. Action bindings are buttons that act on the
 * device view; flagged bindings are selection lists whose choice goes to the view's onToggle.
 */
public abstract class BindingItem<Self extends BindingItem<Self>> {

   /**
    * Marks a device view whose capabilities the action lists look up.
    */
   public interface BindingTarget {
   }

   /**
    * Each flag is a separate bit, so they can be combined with OR without overlap. Example:
    * FLAG_ONE with FLAG_THREE is 5.
    */
   private static final int FLAG_ONE = 1;
   private static final int FLAG_TWO = 2;
   private static final int FLAG_THREE = 4;

   private final int code;
   private boolean enabled = true;
   private int flags;

   protected BindingItem(final int code, final boolean flagOne) {
      this.code = code;
      // The constructor sets at most FLAG_ONE. FLAG_TWO can only come from addFlag(2).
      this.flags = flagOne ? FLAG_ONE : 0;
   }

   @SuppressWarnings("unchecked")
   protected final Self self() {
      // The unchecked cast holds as long as each subclass passes itself as Self.
      return (Self) this;
   }

   public final int getCode() {
      return code;
   }

   public final Self setEnabled(final boolean enabled) {
      this.enabled = enabled;
      return self();
   }

   /**
    * Bits can only be added here. setModeFlag3 is the only method that clears a bit.
    */
   public final Self addFlag(final int flag) {
      this.flags |= flag;
      return self();
   }

   public final Self setModeFlag3(final boolean set) {
      // Example: flags 5 with set false gives 1; flags 1 with set true gives 5.
      this.flags = set ? (flags | FLAG_THREE) : (flags & ~FLAG_THREE);
      return self();
   }

   public final boolean isFlagOne() {
      return (flags & FLAG_ONE) != 0;
   }

   public final boolean isFlagTwo() {
      return (flags & FLAG_TWO) != 0;
   }

   /**
    * The entry is usable only while the list is and the entry itself is enabled.
    */
   public boolean resolveEnabled(final boolean listEnabled) {
      return listEnabled && enabled;
   }

   /**
    * Collects the entries of a device screen: action buttons (addItem) and selection lists
    * (addBinding), each in the order added.
    */
   public static final class BindingRegistry {
      /**
       * Both lists are public and mutable, and they keep the order in which entries were added.
       */
      public final List<ActionBinding> itemBindings = new ArrayList<>();
      public final List<BindingItem<?>> bindings = new ArrayList<>();

      public final BindingRegistry addItem(final ActionBinding item) {
         itemBindings.add(item);
         return this;
      }

      public final BindingRegistry addBinding(final BindingItem<?> binding) {
         bindings.add(binding);
         return this;
      }
   }

   /**
    * A selection list: the labels, the selected index and the view that takes the choice.
    */
   public static final class FlaggedBinding extends BindingItem<FlaggedBinding> {
      private final LabelSource spec;
      private final int selection;
      private int priority = 0;
      private int mode = 0;
      private int kind = 0;
      private int[] indices = null;

      public FlaggedBinding(final int code, final ActionHandler2.ToggleHandler target, final boolean flagOne, final LabelSource labels, final int selection) {
         super(code, flagOne);
         this.spec = labels;
         this.selection = selection;
      }

      /**
       * The labels come from an array resource.
       */
      public FlaggedBinding(final int code, final ActionHandler2.ToggleHandler target, final boolean flagOne, final int labelsRes, final int selection) {
         // Wraps the array resource id in a LabelSource.
         this(code, target, flagOne, new LabelSource().setResId(labelsRes), selection);
      }

      /**
       * The value is a text resource id, read back by getPriority.
       */
      public final FlaggedBinding setPriority(final int textRes) {
         this.priority = textRes;
         return this;
      }

      public final FlaggedBinding setModeInt(final int mode) {
         this.mode = mode;
         return this;
      }

      public final FlaggedBinding setKinds(final int kind) {
         this.kind = kind;
         return this;
      }

      /**
       * The array is stored as passed, not copied, so later changes to it show through getIndices.
       * It is null until this is set.
       */
      public final FlaggedBinding setIndices(final int... indices) {
         this.indices = indices;
         return this;
      }

      /**
       * The text shown above the list; 0 for none.
       */
      public final int getPriority() {
         return priority;
      }

      public final LabelSource getSpec() {
         return spec;
      }

      /**
       * The selected index.
       */
      public final int getExtra() {
         return selection;
      }

      /**
       * Returns the value given to setModeInt.
       */
      public final int getSourceKind() {
         return mode;
      }

      public final int getKind() {
         return kind;
      }

      public final int[] getIndices() {
         return indices;
      }
   }

   /**
    * A button that acts on the device view of the screen.
    */
   public abstract static class ActionBinding extends BindingItem<ActionBinding> {
      private final int textRes;
      private int displayIndex = 0;
      private int sourceIndex = 0;
      private int mode = 0;
      private boolean dimmed = false;

      protected ActionBinding(final int code, final int textRes) {
         // Buttons never carry FLAG_ONE.
         super(code, false);
         this.textRes = textRes;
      }

      public abstract void apply(DeviceView session, DeviceHost host);

      public final ActionBinding setDisplayIndex(final int displayIndex) {
         this.displayIndex = displayIndex;
         return this;
      }

      /**
       * Takes the image resource id that getSourceIndex returns.
       */
      public final ActionBinding setSourceIndex(final int imageRes) {
         this.sourceIndex = imageRes;
         return this;
      }

      public final ActionBinding setMode2(final int mode) {
         this.mode = mode;
         return this;
      }

      public final ActionBinding setDimmed(final boolean dimmed) {
         this.dimmed = dimmed;
         return this;
      }

      @Override
      public final boolean resolveEnabled(final boolean listEnabled) {
         // A dimmed button is disabled even when both the list and the entry are enabled.
         return super.resolveEnabled(listEnabled) && !dimmed;
      }

      /**
       * The text of the button.
       */
      public final int getCode2() {
         return textRes;
      }

      /**
       * The icon type of the button.
       */
      public final int getDisplayIndex() {
         return displayIndex;
      }

      /**
       * The image of the button.
       */
      public final int getSourceIndex() {
         return sourceIndex;
      }

      public final int getMode2() {
         return mode;
      }
   }

   /**
    * A button whose code goes to the view's onResult.
    */
   public static final class ClickBinding extends ActionBinding {
      public ClickBinding(final int code, final DeviceView target, final int textRes) {
         super(code, textRes);
      }

      @Override
      public final void apply(final DeviceView session, final DeviceHost host) {
         // Views that are not ResultHandlers ignore the click.
         if (session instanceof ActionHandler2.ResultHandler) ((ActionHandler2.ResultHandler) session).onResult(host, getCode());
      }
   }

   /**
    * The settings button: it opens the settings of the view.
    */
   public static final class CallbackBinding extends ActionBinding {
      public CallbackBinding(final ActionHandler handler) {
         // Uses code 0, like the status and statistics buttons, so the code alone does not tell
         // these three apart.
         super(0, resources2.StringIds.settingsHeader);
      }

      /**
       * Tells an ActionHandler view to open its settings; the flag is passed on as given.
       */
      public static final void notifyHandler(final DeviceView view, final DeviceHost host, final boolean flag) {
         if (view instanceof ActionHandler) ((ActionHandler) view).onStateChanged(host, flag);
      }

      @Override
      public final void apply(final DeviceView session, final DeviceHost host) {
         // This button always passes false as the flag.
         notifyHandler(session, host, false);
      }
   }

   /**
    * The status button: it opens the details of the device.
    */
   public static final class ResultBinding extends ActionBinding {
      public ResultBinding(final DeviceView view) {
         super(0, resources2.StringIds.status);
      }

      @Override
      public final void apply(final DeviceView session, final DeviceHost host) {
         // The session is not used; the details come from the host's model.
         host.bindModel(new ItemDetailFragment.DetailArgs(host.getModel()));
      }
   }

   /**
    * The statistics button: it shows the typed info or the info list of the view.
    */
   public static final class DialogBinding extends ActionBinding {
      public DialogBinding(final InfoHandler handler) {
         super(0, resources2.StringIds.statistics);
      }

      @Override
      public final void apply(final DeviceView session, final DeviceHost host) {
         // Whether the typed info or the info list is shown is decided by BindingUtils.showInfo.
         BindingUtils.showInfo(host, session);
      }
   }
}
