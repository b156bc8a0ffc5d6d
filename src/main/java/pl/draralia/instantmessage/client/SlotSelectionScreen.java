/*
 * Lets the user pick, for one step of an InstantMessageEntry, a left slot and a right slot from a
 * 6 by 9 grid, then returns to the parent screen. init and extractRenderState compute the same
 * vertical layout through helpLines, slotGridTop, summaryTop, doneButtonTop and panelHeight, so
 * the drawn panel lines up with the widgets. A left click on a slot toggles the entry's left slot
 * for this step and a right click toggles its right slot. Each toggle saves the config and
 * rebuilds the widgets. Closing asks the parent to refresh before switching back to it.
 */
package pl.draralia.instantmessage.client;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

/**
 * Edits the entry in place and keeps no copy of the chosen slots, so every frame reads the current
 * values from the entry.
 */
final class SlotSelectionScreen extends Screen {
   private static final int COLUMNS = 9;
   private static final int ROWS = 6;
   /**
    * Pitch between grid cells; buttons are 24 wide, so neighbours are 4 px apart, and nine columns
    * take 252 px of the panel.
    */
   private static final int SLOT_SIZE = 28;
   /**
    * A 16 px margin on each side leaves 264 px, the width used for wrapping the help text and for
    * the done button.
    */
   private static final int PANEL_WIDTH = 296;
   private final InstantMessageScreen parent;
   private final InstantMessageEntry entry;
   /**
    * Passed to every entry getter and setter and shown one-based in the panel, so step 0 appears
    * as 1.
    */
   private final int stepIndex;

   SlotSelectionScreen(final InstantMessageScreen parent, final InstantMessageEntry entry, final int stepIndex) {
      // Step 0 gets the "first" title; any other step gets the "second" one.
      super(Component.translatable(stepIndex == 0 ? "screen.instant_message.slot_selector_first" : "screen.instant_message.slot_selector_second"));
      this.parent = parent;
      this.entry = entry;
      this.stepIndex = stepIndex;
   }

   @Override
   public void extractBackground(final GuiGraphicsExtractor guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
   }

   @Override
   protected void init() {
      // Offsets are relative to the panel top. With two help lines and a line height of 9: grid at
      // 46 + 2 * 11 + 6 = 74, summary at 74 + 176 = 250, done button at 250 + 18 + 8 = 276, panel
      // height 276 + 28 = 304.
      List<FormattedCharSequence> helpLines = this.helpLines();
      int slotGridY = this.slotGridTop(helpLines.size());
      int summaryY = this.summaryTop(slotGridY);
      int doneY = this.doneButtonTop(summaryY);
      int panelHeight = this.panelHeight(doneY);
      // Integer division centres the panel; an odd leftover pixel goes to the right or bottom.
      int panelLeft = (this.width - PANEL_WIDTH) / 2;
      int panelTop = (this.height - panelHeight) / 2;

      // The 6 by 9 grid gives slots 0 to 53, numbered row-major, so row 2, column 3 is slot 21.
      for (int row = 0; row < ROWS; row++) {
         for (int column = 0; column < COLUMNS; column++) {
            int slot = row * COLUMNS + column;
            int x = panelLeft + 16 + column * SLOT_SIZE;
            int y = panelTop + slotGridY + row * SLOT_SIZE;
            this.addRenderableWidget(new SlotButton(x, y, slot));
         }
      }

      // Width 264 spans the panel between its 16 px margins; pressing it takes the same onClose
      // path as closing the screen any other way.
      this.addRenderableWidget(
         new TintedButton(
            panelLeft + 16,
            panelTop + doneY,
            264,
            20,
            Component.translatable("button.instant_message.done"),
            button -> this.onClose(),
            0xAA20262F,
            0xB02A3340,
            0x88161A20,
            0xB8525D6D,
            0xFFFFFFFF
         )
      );
   }

   @Override
   public void extractRenderState(final GuiGraphicsExtractor guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
      this.extractBackground(guiGraphics, mouseX, mouseY, partialTick);
      // Layout is recomputed each frame with the same helpers as init, so the frame stays aligned
      // with the widget positions fixed at init.
      List<FormattedCharSequence> helpLines = this.helpLines();
      int slotGridY = this.slotGridTop(helpLines.size());
      int summaryY = this.summaryTop(slotGridY);
      int doneY = this.doneButtonTop(summaryY);
      int panelHeight = this.panelHeight(doneY);
      int panelLeft = (this.width - PANEL_WIDTH) / 2;
      int panelTop = (this.height - panelHeight) / 2;
      // The frame is drawn before the widgets so the slot and done buttons appear on top of it.
      RoundedUi.fillRoundedFrame(guiGraphics, panelLeft, panelTop, PANEL_WIDTH, panelHeight, 0xFF5A6370, 0xE0101116);
      super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
      UiText.drawCenteredNoShadow(guiGraphics, this.font, this.title, this.width / 2, panelTop + 12, 0xFFFFFFFF);
      // stepIndex + 1 gives the one-based step number shown to the user.
      guiGraphics.text(this.font, UiText.smooth(Component.translatable("screen.instant_message.current_gui", this.stepIndex + 1)), panelLeft + 16, panelTop + 30, 0xFF7EE08D, false);
      this.drawHelpText(guiGraphics, panelLeft, panelTop, helpLines);
      // Selected slots are shown one-based, matching the button labels; a missing selection is
      // shown in red instead.
      Component leftText = this.entry.hasLeftGuiSlot(this.stepIndex)
         ? Component.translatable("screen.instant_message.slot_selected_left", this.entry.leftGuiSlot(this.stepIndex) + 1).copy().withStyle(ChatFormatting.GREEN)
         : Component.translatable("screen.instant_message.slot_not_selected_left").copy().withStyle(ChatFormatting.RED);
      Component rightText = this.entry.hasRightGuiSlot(this.stepIndex)
         ? Component.translatable("screen.instant_message.slot_selected_right", this.entry.rightGuiSlot(this.stepIndex) + 1).copy().withStyle(ChatFormatting.GOLD)
         : Component.translatable("screen.instant_message.slot_not_selected_right").copy().withStyle(ChatFormatting.RED);
      guiGraphics.text(this.font, UiText.smooth(leftText), panelLeft + 16, panelTop + summaryY, 0xFFFFFFFF, false);
      guiGraphics.text(this.font, UiText.smooth(rightText), panelLeft + 16, panelTop + summaryY + 12, 0xFFFFFFFF, false);
   }

   @Override
   public void onClose() {
      // The parent is refreshed before it becomes the current screen, so it shows the slots just
      // chosen.
      this.parent.refreshFromChildScreen();
      this.minecraft.setScreen(this.parent);
   }

   /**
    * One-based label: slot 0 reads "1" and slot 53 reads "54".
    */
   private Component slotLabel(final int slot) {
      return Component.literal(Integer.toString(slot + 1));
   }

   private List<FormattedCharSequence> helpLines() {
      // Wrapped to 264 px, the panel's inner width, so each returned line fits between the
      // margins.
      return this.font.split(Component.translatable("screen.instant_message.slot_selector_help"), 264);
   }

   private int slotGridTop(final int helpLineCount) {
      int helpTop = 46;
      // At least one line is reserved even if the help text splits into none; the per-line step of
      // lineHeight + 2 matches drawHelpText.
      int helpHeight = Math.max(1, helpLineCount) * (this.font.lineHeight + 2);
      return helpTop + helpHeight + 6;
   }

   private int summaryTop(final int slotGridTop) {
      // 168 is the grid height, ROWS times SLOT_SIZE (6 * 28), and must change with either
      // constant; 8 px follow as a gap.
      return slotGridTop + 168 + 8;
   }

   private int doneButtonTop(final int summaryTop) {
      // Reserves two text lines for the left and right summaries, then an 8 px gap.
      return summaryTop + this.font.lineHeight * 2 + 8;
   }

   private int panelHeight(final int doneButtonTop) {
      // Adds the done button's 20 px height and 8 px of bottom padding.
      return doneButtonTop + 20 + 8;
   }

   private void drawHelpText(final GuiGraphicsExtractor guiGraphics, final int panelLeft, final int panelTop, final List<FormattedCharSequence> helpLines) {
      // Starts at 46, the same help top that slotGridTop assumes.
      int lineY = panelTop + 46;

      for (FormattedCharSequence line : helpLines) {
         guiGraphics.text(this.font, line, panelLeft + 16, lineY, 0xFFA9B6C8, false);
         lineY += this.font.lineHeight + 2;
      }
   }

   private void toggleLeftSlot(final int slot) {
      // Clicking the already chosen left slot clears it to -1; any other slot replaces the choice.
      // Left and right are independent, so one slot may hold both.
      if (this.entry.hasLeftGuiSlot(this.stepIndex) && this.entry.leftGuiSlot(this.stepIndex) == slot) {
         this.entry.setLeftGuiSlot(this.stepIndex, -1);
      } else {
         this.entry.setLeftGuiSlot(this.stepIndex, slot);
      }

      // Saved on every toggle; rebuilding the widgets then redraws the grid from the updated
      // entry.
      InstantMessageClient.saveConfig();
      this.rebuildWidgets();
   }

   private void toggleRightSlot(final int slot) {
      if (this.entry.hasRightGuiSlot(this.stepIndex) && this.entry.rightGuiSlot(this.stepIndex) == slot) {
         this.entry.setRightGuiSlot(this.stepIndex, -1);
      } else {
         this.entry.setRightGuiSlot(this.stepIndex, slot);
      }

      InstantMessageClient.saveConfig();
      this.rebuildWidgets();
   }

   /**
    * An inner class, so each button reads the enclosing screen's entry and stepIndex every frame
    * rather than keeping its own state.
    */
   private final class SlotButton extends AbstractWidget {
      private final int slot;

      private SlotButton(final int x, final int y, final int slot) {
         // A 24 px button placed in a 28 px cell.
         super(x, y, 24, 24, SlotSelectionScreen.this.slotLabel(slot));
         this.slot = slot;
      }

      @Override
      protected void extractWidgetRenderState(final GuiGraphicsExtractor guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
         boolean isLeftSlot = SlotSelectionScreen.this.entry.hasLeftGuiSlot(SlotSelectionScreen.this.stepIndex)
            && SlotSelectionScreen.this.entry.leftGuiSlot(SlotSelectionScreen.this.stepIndex) == this.slot;
         boolean isRightSlot = SlotSelectionScreen.this.entry.hasRightGuiSlot(SlotSelectionScreen.this.stepIndex)
            && SlotSelectionScreen.this.entry.rightGuiSlot(SlotSelectionScreen.this.stepIndex) == this.slot;
         // The combined case is tested first, so a slot chosen as both left and right gets its own
         // colours rather than the left ones; unselected slots get a faint fill.
         boolean isCombinedSlot = isLeftSlot && isRightSlot;
         int outerColor = isCombinedSlot
            ? 0xCC8A7617
            : (isLeftSlot ? 0xCC1B5A33 : (isRightSlot ? 0xCC91501B : 0x60404551));
         int fillColor = isCombinedSlot
            ? 0xCCC2A428
            : (isLeftSlot ? 0xCC2B7E46 : (isRightSlot ? 0xCCBD6A26 : 0x402E3139));
         RoundedUi.fillRoundedFrame(guiGraphics, this.getX(), this.getY(), this.getWidth(), this.getHeight(), outerColor, fillColor);
         // Hover draws a second, translucent frame with fill 0 over the slot colour.
         if (this.isHoveredOrFocused()) {
            RoundedUi.fillRoundedFrame(guiGraphics, this.getX(), this.getY(), this.getWidth(), this.getHeight(), 0x56E7EDF6, 0);
         }

         UiText.drawCenteredNoShadow(
            guiGraphics,
            SlotSelectionScreen.this.font,
            UiText.smooth(this.getMessage()),
            this.getX() + this.getWidth() / 2,
            this.getY() + (this.getHeight() - SlotSelectionScreen.this.font.lineHeight) / 2 + 1,
            0xFFFFFFFF
         );
      }

      @Override
      public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
         // The click must fall inside this button and the button must be active and visible;
         // otherwise false lets other widgets handle it.
         if (this.active && this.visible && this.isMouseOver(event.x(), event.y())) {
            int button = event.button();
            // The left mouse button sets the left slot and the right mouse button sets the right
            // slot; any other button is left for other handlers.
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
               SlotSelectionScreen.this.toggleLeftSlot(this.slot);
               return true;
            } else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
               SlotSelectionScreen.this.toggleRightSlot(this.slot);
               return true;
            } else {
               return false;
            }
         } else {
            return false;
         }
      }

      @Override
      protected void updateWidgetNarration(final NarrationElementOutput narrationElementOutput) {
         this.defaultButtonNarrationText(narrationElementOutput);
      }
   }
}
