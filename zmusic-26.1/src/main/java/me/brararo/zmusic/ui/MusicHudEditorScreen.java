/*
 * Provides a two-page in-game editor for the lyrics HUD settings. It works on its own HudConfig,
 * obtained via copy(), until the save button hands a copy to HudConfigManager and persists it.
 * Page 0 edits size, background and visibility options; page 1 edits the color and text scale of
 * one component at a time, chosen by cycling colorTarget. init() rebuilds the widgets whenever the
 * page, scroll offset, reset or target changes, so text fields must be applied to editing before
 * each rebuild or typed values are lost. A HudColorPicker and a fixed palette are drawn and
 * hit-tested by hand, and their clicks write straight into editing and the matching fields.
 */
package me.brararo.zmusic.ui;

import me.brararo.zmusic.hud.HudColorTarget;
import me.brararo.zmusic.hud.HudConfig;
import me.brararo.zmusic.hud.HudConfigManager;
import me.brararo.zmusic.hud.HudRenderHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class MusicHudEditorScreen extends Screen {
    private final Screen parent;
    /**
     * The working config that every widget reads from and writes to; the reset button replaces it
     * wholesale.
     */
    private HudConfig editing;
    /**
     * 0 selects the basic page and any other value selects the style page; the header button flips
     * it.
     */
    private int page = 0;
    /**
     * Component whose color and scale the style page shows; it is cycled via next() and kept
     * across page switches and resets.
     */
    private HudColorTarget colorTarget = HudColorTarget.BACKGROUND;
    /**
     * Pixels the content is shifted up; the scroll handlers keep it between 0 and maxScroll().
     */
    private int scrollY = 0;
    /**
     * Total scrollable height. init() resets it to 760 on page 0 or 620 on page 1, so the initial
     * value only matters before the first init().
     */
    private int contentHeight = 720;

    private static final int HEADER_H = 44;
    private static final int FOOTER_H = 28;
    private static final int CONTENT_TOP = HEADER_H + 6;

    /**
     * Twelve RGB swatches laid out four per row, giving three rows; alpha is added when a swatch
     * is drawn or applied.
     */
    private static final int[] PALETTE = new int[]{
            0x000000, 0x1E1E1E, 0x2C2F36, 0x3A3F4B,
            0x0BF45D, 0x96E9AF, 0x1FA2FF, 0xFF7EB6,
            0xFFD166, 0xFFFFFF, 0x7A5CFA, 0xFF5C5C
    };

    private EditBox widthField;
    private EditBox scaleField;
    private EditBox alphaField;
    private EditBox bgHexField;
    private EditBox paddingField;
    private EditBox rField;
    private EditBox gField;
    private EditBox bField;
    private EditBox aField;
    private EditBox componentScaleField;

    private Button translationToggleButton;
    private Button previousToggleButton;
    private Button smoothToggleButton;
    private Button showHudToggleButton;
    private Button hideWhenIdleToggleButton;

    private Button titleVisibleButton;
    private Button artistVisibleButton;
    private Button timeVisibleButton;
    private Button previousVisibleButton;
    private Button translatedVisibleButton;
    private Button titleShadowButton;
    private Button lyricShadowButton;
    private Button titleAlignButton;
    private Button lyricAlignButton;

    /**
     * Not registered as a widget, so this screen forwards its clicks, drags, release and drawing
     * manually.
     */
    private HudColorPicker colorPicker;

    /**
     * Set only when a press lands on the scrollbar thumb, and cleared on any mouse release.
     */
    private boolean draggingScroll = false;
    /**
     * Distance from the thumb's top to the pressed point, so the thumb does not jump to the cursor
     * while dragging.
     */
    private int scrollDragOffset = 0;

    public MusicHudEditorScreen(Screen parent) {
        this(parent, HudConfigManager.get().copy());
    }

    /**
     * A null initial falls back to a copy of the currently active config.
     */
    public MusicHudEditorScreen(Screen parent, HudConfig initial) {
        super(Component.literal("小林的歌词浮窗设置"));
        this.parent = parent;
        this.editing = initial == null ? HudConfigManager.get().copy() : initial.copy();
    }

    @Override
    protected void init() {
        // Removes all previous widgets so that rebuilding does not stack duplicates.
        clearWidgets();

        int contentX = 28;
        // Content widgets are placed relative to this scrolled origin, while the four header
        // buttons stay at fixed coordinates.
        int top = CONTENT_TOP - scrollY;
        int labelW = 96;
        int fieldW = 150;
        int rowH = 26;

        contentHeight = page == 0 ? 760 : 620;

        // Applies the current page's fields before flipping so typed values survive; scrolling
        // resets to the top of the new page.
        addRenderableWidget(Button.builder(Component.literal(page == 0 ? "切到样式页" : "切到基础页"), btn -> {
            applyAllFields();
            page = page == 0 ? 1 : 0;
            scrollY = 0;
            init();
        }).bounds(12, 14, 90, 20).build());

        // Applies pending field text, hands the manager the result of copy(), saves, and then
        // returns to the parent screen.
        addRenderableWidget(Button.builder(Component.literal("保存"), btn -> {
            applyAllFields();
            HudConfigManager.set(editing.copy());
            HudConfigManager.save();
            onClose();
        }).bounds(width - 210, 14, 60, 20).build());

        // Discards editing, including any unapplied text, in favour of defaults; page and
        // colorTarget are left as they are.
        addRenderableWidget(Button.builder(Component.literal("恢复默认"), btn -> {
            editing = HudConfig.defaults();
            scrollY = 0;
            init();
        }).bounds(width - 142, 14, 74, 20).build());

        // Leaves without storing editing, so unsaved changes are dropped.
        addRenderableWidget(Button.builder(Component.literal("取消"), btn -> onClose())
                .bounds(width - 60, 14, 50, 20).build());

        if (page == 0) {
            buildBasicPage(contentX, top, labelW, fieldW, rowH);
        } else {
            buildStylePage(contentX, top, labelW, fieldW, rowH);
        }
    }

    /**
     * Rows are rowH apart from top, and rows 5, 11, 15 and 18 stay empty as spacing between
     * groups. The five fields hold raw text and only reach editing through applyBasicFields.
     */
    private void buildBasicPage(int left, int top, int labelW, int fieldW, int rowH) {
        widthField = addTextField(left + labelW, top, fieldW, String.valueOf(editing.width));
        scaleField = addTextField(left + labelW, top + rowH, fieldW, String.valueOf(editing.scale));
        alphaField = addTextField(left + labelW, top + rowH * 2, fieldW, String.valueOf(editing.backgroundAlpha));
        // Shows the low 24 bits as six uppercase hex digits, e.g. 0x1E1E1E becomes "1E1E1E", which
        // is the form parseHexColor accepts.
        bgHexField = addTextField(left + labelW, top + rowH * 3, fieldW, String.format("%06X", editing.backgroundRgb & 0xFFFFFF));
        paddingField = addTextField(left + labelW, top + rowH * 4, fieldW, String.valueOf(editing.padding));

        // Each toggle flips its flag in editing at once and refreshes its own label, so toggles
        // need no later apply step.
        showHudToggleButton = addRenderableWidget(Button.builder(toggleShowHudText(), btn -> {
            editing.showHud = !editing.showHud;
            btn.setMessage(toggleShowHudText());
        }).bounds(left, top + rowH * 6, 240, 20).build());

        hideWhenIdleToggleButton = addRenderableWidget(Button.builder(toggleHideIdleText(), btn -> {
            editing.hideWhenIdle = !editing.hideWhenIdle;
            btn.setMessage(toggleHideIdleText());
        }).bounds(left, top + rowH * 7, 240, 20).build());

        translationToggleButton = addRenderableWidget(Button.builder(toggleTranslationText(), btn -> {
            editing.showTranslation = !editing.showTranslation;
            btn.setMessage(toggleTranslationText());
        }).bounds(left, top + rowH * 8, 240, 20).build());

        previousToggleButton = addRenderableWidget(Button.builder(togglePreviousText(), btn -> {
            editing.showPreviousLine = !editing.showPreviousLine;
            btn.setMessage(togglePreviousText());
        }).bounds(left, top + rowH * 9, 240, 20).build());

        smoothToggleButton = addRenderableWidget(Button.builder(toggleSmoothText(), btn -> {
            editing.smoothScroll = !editing.smoothScroll;
            btn.setMessage(toggleSmoothText());
        }).bounds(left, top + rowH * 10, 240, 20).build());

        titleVisibleButton = addRenderableWidget(Button.builder(toggleText("标题显示", editing.titleVisible), btn -> {
            editing.titleVisible = !editing.titleVisible;
            btn.setMessage(toggleText("标题显示", editing.titleVisible));
        }).bounds(left, top + rowH * 12, 115, 20).build());

        artistVisibleButton = addRenderableWidget(Button.builder(toggleText("歌手显示", editing.artistVisible), btn -> {
            editing.artistVisible = !editing.artistVisible;
            btn.setMessage(toggleText("歌手显示", editing.artistVisible));
        }).bounds(left + 125, top + rowH * 12, 115, 20).build());

        timeVisibleButton = addRenderableWidget(Button.builder(toggleText("时间显示", editing.timeVisible), btn -> {
            editing.timeVisible = !editing.timeVisible;
            btn.setMessage(toggleText("时间显示", editing.timeVisible));
        }).bounds(left, top + rowH * 13, 115, 20).build());

        previousVisibleButton = addRenderableWidget(Button.builder(toggleText("上一句显示", editing.previousVisible), btn -> {
            editing.previousVisible = !editing.previousVisible;
            btn.setMessage(toggleText("上一句显示", editing.previousVisible));
        }).bounds(left + 125, top + rowH * 13, 115, 20).build());

        translatedVisibleButton = addRenderableWidget(Button.builder(toggleText("翻译显示", editing.translatedVisible), btn -> {
            editing.translatedVisible = !editing.translatedVisible;
            btn.setMessage(toggleText("翻译显示", editing.translatedVisible));
        }).bounds(left, top + rowH * 14, 115, 20).build());

        titleShadowButton = addRenderableWidget(Button.builder(toggleText("标题阴影", editing.titleShadow), btn -> {
            editing.titleShadow = !editing.titleShadow;
            btn.setMessage(toggleText("标题阴影", editing.titleShadow));
        }).bounds(left, top + rowH * 16, 115, 20).build());

        lyricShadowButton = addRenderableWidget(Button.builder(toggleText("歌词阴影", editing.lyricShadow), btn -> {
            editing.lyricShadow = !editing.lyricShadow;
            btn.setMessage(toggleText("歌词阴影", editing.lyricShadow));
        }).bounds(left + 125, top + rowH * 16, 115, 20).build());

        // Cycles through alignments via next() and shows display() of the new value.
        titleAlignButton = addRenderableWidget(Button.builder(Component.literal("标题对齐: " + editing.titleAlign.display()), btn -> {
            editing.titleAlign = editing.titleAlign.next();
            btn.setMessage(Component.literal("标题对齐: " + editing.titleAlign.display()));
        }).bounds(left, top + rowH * 17, 115, 20).build());

        lyricAlignButton = addRenderableWidget(Button.builder(Component.literal("歌词对齐: " + editing.lyricAlign.display()), btn -> {
            editing.lyricAlign = editing.lyricAlign.next();
            btn.setMessage(Component.literal("歌词对齐: " + editing.lyricAlign.display()));
        }).bounds(left + 125, top + rowH * 17, 115, 20).build());

        // Applies the basic fields first, then opens the layout screen with a copy of editing and
        // this screen's parent, so closing the layout screen does not come back here.
        addRenderableWidget(Button.builder(Component.literal("编辑浮窗布局"), btn -> {
            applyBasicFields();
            Minecraft.getInstance().setScreen(new MusicHudLayoutScreen(parent, editing.copy()));
        }).bounds(left, top + rowH * 19, 240, 20).build());

        // Packs alpha into the top byte over the RGB; e.g. alpha 128 with 0x1E1E1E gives
        // 0x801E1E1E.
        int bgArgb = (editing.backgroundAlpha << 24) | (editing.backgroundRgb & 0xFFFFFF);
        // extractRenderState overwrites this position every frame through setBounds.
        colorPicker = new HudColorPicker(left + 300, top + 20, 120, 100);
        colorPicker.setFromArgb(bgArgb);
    }

    /**
     * Fills the R, G, B and A fields from the selected component's ARGB; e.g. 0x80FF7EB6 yields
     * a=128, r=255, g=126, b=182.
     */
    private void buildStylePage(int left, int top, int labelW, int fieldW, int rowH) {
        int argb = HudRenderHelper.getColorByTarget(editing, colorTarget);
        // The unsigned shift keeps alpha positive even when the top bit is set.
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >>> 16) & 0xFF;
        int g = (argb >>> 8) & 0xFF;
        int b = (argb) & 0xFF;

        // Applies the fields to the current target before moving to the next one, then rebuilds so
        // the fields show the new target's values.
        addRenderableWidget(Button.builder(Component.literal("当前组件: " + colorTarget.display()), btn -> {
            applyStyleFields();
            colorTarget = colorTarget.next();
            init();
        }).bounds(left, top - 4, 220, 20).build());

        rField = addTextField(left + labelW, top + rowH, fieldW, String.valueOf(r));
        gField = addTextField(left + labelW, top + rowH * 2, fieldW, String.valueOf(g));
        bField = addTextField(left + labelW, top + rowH * 3, fieldW, String.valueOf(b));
        aField = addTextField(left + labelW, top + rowH * 4, fieldW, String.valueOf(a));
        // Components without their own scale show 1.0 here; see getScaleByTarget.
        componentScaleField = addTextField(left + labelW, top + rowH * 6, fieldW, String.valueOf(getScaleByTarget(colorTarget)));

        // The rebuild after applying re-reads editing, so clamped values replace what was typed,
        // e.g. 300 shows back as 255.
        addRenderableWidget(Button.builder(Component.literal("应用到当前组件"), btn -> {
            applyStyleFields();
            init();
        }).bounds(left, top + rowH * 8, 220, 20).build());

        colorPicker = new HudColorPicker(left + 300, top + 18, 120, 100);
        colorPicker.setFromArgb(argb);
    }

    /**
     * Every field is 20 pixels high and registered as a renderable widget, so the next init()
     * clears it.
     */
    private EditBox addTextField(int x, int y, int w, String value) {
        EditBox field = new EditBox(font, x, y, w, 20, Component.empty());
        field.setValue(value);
        addRenderableWidget(field);
        return field;
    }

    private Component toggleTranslationText() { return Component.literal("显示翻译: " + (editing.showTranslation ? "开" : "关")); }
    private Component togglePreviousText() { return Component.literal("显示上一句: " + (editing.showPreviousLine ? "开" : "关")); }
    private Component toggleSmoothText() { return Component.literal("平滑滚动: " + (editing.smoothScroll ? "开" : "关")); }
    private Component toggleShowHudText() { return Component.literal("显示歌词浮窗: " + (editing.showHud ? "开" : "关")); }
    private Component toggleHideIdleText() { return Component.literal("无歌曲时隐藏浮窗: " + (editing.hideWhenIdle ? "开" : "关")); }
    /**
     * Shared label builder for the visibility and shadow toggles.
     */
    private Component toggleText(String name, boolean on) { return Component.literal(name + ": " + (on ? "开" : "关")); }

    /**
     * Each value falls back to its current setting when the text does not parse, then is clamped:
     * width 160–520, scale 0.6–2.5, alpha 0–255, padding 0–40. Example: a width of "900" becomes
     * 520, while "abc" keeps the old width.
     */
    private void applyBasicFields() {
        editing.width = clamp(parseInt(text(widthField), editing.width), 160, 520);
        editing.scale = clamp(parseFloat(text(scaleField), editing.scale), 0.6f, 2.5f);
        editing.backgroundAlpha = clamp(parseInt(text(alphaField), editing.backgroundAlpha), 0, 255);
        editing.backgroundRgb = parseHexColor(text(bgHexField), editing.backgroundRgb);
        editing.padding = clamp(parseInt(text(paddingField), editing.padding), 0, 40);

        // Keeps the picker showing the applied background, so a later picker drag starts from it.
        if (colorPicker != null) colorPicker.setFromArgb((editing.backgroundAlpha << 24) | (editing.backgroundRgb & 0xFFFFFF));
    }

    /**
     * Unlike on the basic page, an empty or unparseable channel becomes 255 rather than the
     * component's current value. Out-of-range numbers clamp, e.g. -5 becomes 0.
     */
    private void applyStyleFields() {
        int r = clamp(parseInt(text(rField), 255), 0, 255);
        int g = clamp(parseInt(text(gField), 255), 0, 255);
        int b = clamp(parseInt(text(bField), 255), 0, 255);
        int a = clamp(parseInt(text(aField), 255), 0, 255);
        // The channels are already within 0–255, so the shifts cannot overlap; a=128, r=31, g=162,
        // b=255 gives 0x801FA2FF.
        int argb = (a << 24) | (r << 16) | (g << 8) | b;

        HudRenderHelper.setColorByTarget(editing, colorTarget, argb);

        // Scale falls back to the current one and is clamped to 0.5–2.5, a lower floor than the
        // HUD scale's 0.6.
        float scale = clamp(parseFloat(text(componentScaleField), getScaleByTarget(colorTarget)), 0.5f, 2.5f);
        setScaleByTarget(colorTarget, scale);

        if (colorPicker != null) colorPicker.setFromArgb(argb);
    }

    /**
     * Only the visible page's fields are applied; the other page's fields were applied when
     * leaving it.
     */
    private void applyAllFields() {
        if (page == 0) applyBasicFields();
        else applyStyleFields();
    }

    /**
     * Null fields read as empty text, which makes every parser return its fallback.
     */
    private static String text(EditBox field) { return field == null ? "" : field.getValue(); }

    /**
     * Targets without their own scale, such as BACKGROUND or the highlight colors, read as 1.0,
     * and setScaleByTarget ignores them.
     */
    private float getScaleByTarget(HudColorTarget target) {
        return switch (target) {
            case TITLE -> editing.titleScale;
            case ARTIST -> editing.artistScale;
            case TIME -> editing.timeScale;
            case PREVIOUS -> editing.previousScale;
            case MAIN -> editing.mainLyricScale;
            case TRANSLATED -> editing.translatedScale;
            default -> 1.0f;
        };
    }

    private void setScaleByTarget(HudColorTarget target, float value) {
        switch (target) {
            case TITLE -> editing.titleScale = value;
            case ARTIST -> editing.artistScale = value;
            case TIME -> editing.timeScale = value;
            case PREVIOUS -> editing.previousScale = value;
            case MAIN -> editing.mainLyricScale = value;
            case TRANSLATED -> editing.translatedScale = value;
            default -> {}
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The step is a tenth of the visible height but at least 24; with a 400-pixel view it is
        // 40. Negative amounts scroll down and positive ones scroll up.
        int step = Math.max(24, ((visibleBottom() - visibleTop()) / 10));
        if (verticalAmount < 0) {
            scrollY = Math.min(maxScroll(), scrollY + step);
        }
        if (verticalAmount > 0) {
            scrollY = Math.max(0, scrollY - step);
        }
        // Rebuilt because widget positions include scrollY. Typed values are applied first, since
        // the rebuild recreates every field from `editing`.
        applyAllFields();
        init();
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Handlers run in this order: scrollbar thumb, color picker, palette, then the regular
        // widgets via super.
        double mx = click.x();
        double my = click.y();

        if (tryStartScrollDrag(mx, my)) return true;

        if (colorPicker != null && colorPicker.mouseClicked(mx, my, click.button())) {
            // On page 0 the picker drives the background. Its alpha and RGB are split into editing
            // and echoed into the text fields, so a later applyBasicFields re-parses the same
            // values instead of reverting them.
            if (page == 0) {
                int argb = colorPicker.getArgb();
                editing.backgroundAlpha = (argb >>> 24) & 0xFF;
                editing.backgroundRgb = argb & 0xFFFFFF;
                if (alphaField != null) alphaField.setValue(String.valueOf(editing.backgroundAlpha));
                if (bgHexField != null) bgHexField.setValue(String.format("%06X", editing.backgroundRgb));
            } else {
                syncColorPickerToFields();
            }
            return true;
        }

        if (handlePaletteClick(mx, my, click.button())) return true;
        return super.mouseClicked(click, doubled);
    }

    /**
     * Uses the same thumb geometry as drawScrollBar, but the hit area is 6 pixels wide while the
     * drawn bar is 4. Example: a height of 480 gives a 400-pixel view, a page 0 maxScroll of 360
     * and a thumb height of 210; at scrollY 180 the thumb top is 48 + 95 = 143.
     */
    private boolean tryStartScrollDrag(double mouseX, double mouseY) {
        int viewHeight = visibleBottom() - visibleTop();
        int max = maxScroll();
        // No scrollbar exists when the content fits, so presses fall through to the other
        // handlers.
        if (max <= 0) return false;

        int barX = width - 6;
        int barTop = visibleTop();
        int barBottom = visibleBottom();
        int barHeight = barBottom - barTop;
        int thumbH = Math.max(18, (int) ((float) viewHeight / contentHeight * barHeight));
        int thumbY = barTop + (int) ((float) scrollY / max * (barHeight - thumbH));

        if (mouseX >= barX && mouseX <= barX + 6 && mouseY >= thumbY && mouseY <= thumbY + thumbH) {
            draggingScroll = true;
            scrollDragOffset = (int) mouseY - thumbY;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        double mouseX = click.x();
        double mouseY = click.y();

        // Maps the thumb back to a scroll position. The thumb top is clamped to the track, and its
        // fraction of the free track times maxScroll gives scrollY; with the numbers above, a
        // thumb top of 143 gives (95/190)*360 = 180.
        if (draggingScroll) {
            int barTop = visibleTop();
            int barBottom = visibleBottom();
            int barHeight = barBottom - barTop;
            int viewHeight = visibleBottom() - visibleTop();
            int max = maxScroll();
            int thumbH = Math.max(18, (int) ((float) viewHeight / contentHeight * barHeight));
            int newThumbY = (int) mouseY - scrollDragOffset;
            newThumbY = Math.max(barTop, Math.min(barBottom - thumbH, newThumbY));
            float ratio = (float) (newThumbY - barTop) / (barHeight - thumbH);
            scrollY = (int) (ratio * max);
            // Rebuilds as in mouseScrolled, since widgets are positioned from scrollY.
            applyAllFields();
            init();
            return true;
        }

        // Dragging inside the picker updates editing continuously, with the same page-dependent
        // handling as a click.
        if (colorPicker != null && colorPicker.mouseDragged(mouseX, mouseY, click.button())) {
            if (page == 0) {
                int argb = colorPicker.getArgb();
                editing.backgroundAlpha = (argb >>> 24) & 0xFF;
                editing.backgroundRgb = argb & 0xFFFFFF;
                if (alphaField != null) alphaField.setValue(String.valueOf(editing.backgroundAlpha));
                if (bgHexField != null) bgHexField.setValue(String.format("%06X", editing.backgroundRgb));
            } else {
                syncColorPickerToFields();
            }
            return true;
        }

        return super.mouseDragged(click, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Ends any scrollbar drag and lets the picker end its own drag state.
        draggingScroll = false;
        if (colorPicker != null) colorPicker.mouseReleased();
        return super.mouseReleased(click);
    }

    /**
     * Only the left button picks a swatch. Page 0 replaces just the background RGB and keeps its
     * alpha. Page 1 keeps the target's alpha and replaces its RGB, e.g. a current 0x80FFFFFF and
     * swatch 0x1FA2FF give 0x801FA2FF.
     */
    private boolean handlePaletteClick(double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        // Same position as the swatches drawn in extractRenderState
        int left = 30;
        int columnW = 260;
        int startX = left + columnW + 40;
        int toolsW = 180;
        // When the screen is narrower than 530 pixels, the tools column is pulled left to end 20
        // pixels from the edge; e.g. a width of 480 gives startX 280.
        if (startX + toolsW > width - 20) startX = width - toolsW - 20;
        int startY = CONTENT_TOP + 148 - scrollY;

        int size = 22;
        int gap = 8;
        int cols = 4;

        for (int i = 0; i < PALETTE.length; i++) {
            int color = PALETTE[i];
            // Index 5 lands in column 1, row 1, which is 30 pixels right and 30 pixels down from
            // the start.
            int col = i % cols;
            int row = i / cols;
            int x = startX + col * (size + gap);
            int y = startY + row * (size + gap);

            if (mouseX >= x && mouseX <= x + size && mouseY >= y && mouseY <= y + size) {
                if (page == 0) {
                    editing.backgroundRgb = color;
                    if (bgHexField != null) bgHexField.setValue(String.format("%06X", color));
                    if (colorPicker != null) colorPicker.setFromArgb((editing.backgroundAlpha << 24) | (editing.backgroundRgb & 0xFFFFFF));
                } else {
                    int current = HudRenderHelper.getColorByTarget(editing, colorTarget);
                    int alpha = (current >>> 24) & 0xFF;
                    int argb = (alpha << 24) | (color & 0xFFFFFF);
                    HudRenderHelper.setColorByTarget(editing, colorTarget, argb);
                    if (colorPicker != null) colorPicker.setFromArgb(argb);
                    syncArgbToFields(argb);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the picker's full ARGB to the current target and mirrors it into the R, G, B and A
     * fields.
     */
    private void syncColorPickerToFields() {
        if (colorPicker == null) return;
        int argb = colorPicker.getArgb();
        HudRenderHelper.setColorByTarget(editing, colorTarget, argb);
        syncArgbToFields(argb);
    }

    private void syncArgbToFields(int argb) {
        if (rField != null) rField.setValue(String.valueOf((argb >>> 16) & 0xFF));
        if (gField != null) gField.setValue(String.valueOf((argb >>> 8) & 0xFF));
        if (bField != null) bField.setValue(String.valueOf(argb & 0xFF));
        if (aField != null) aField.setValue(String.valueOf((argb >>> 24) & 0xFF));
    }

    /**
     * The visible band sits 4 pixels inside the header and footer bars.
     */
    private int visibleTop() { return HEADER_H + 4; }
    private int visibleBottom() { return height - FOOTER_H - 4; }
    /**
     * Zero when the content fits; otherwise e.g. 760 - 400 = 360.
     */
    private int maxScroll() { return Math.max(0, contentHeight - (visibleBottom() - visibleTop())); }

    /**
     * Any parse failure, including values beyond the int range, returns the fallback.
     */
    private static int parseInt(String s, int fallback) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return fallback; } }
    private static float parseFloat(String s, float fallback) { try { return Float.parseFloat(s.trim()); } catch (Exception e) { return fallback; } }
    /**
     * Accepts exactly six hex digits after trimming and dropping '#', so "#ff7eb6" gives 0xFF7EB6
     * while "FFF" keeps the fallback.
     */
    private static int parseHexColor(String s, int fallback) { try { String v = s.trim().replace("#", ""); if (v.length() != 6) return fallback; return Integer.parseInt(v, 16) & 0xFFFFFF; } catch (Exception e) { return fallback; } }
    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }
    private static float clamp(float v, float min, float max) { return Math.max(min, Math.min(max, v)); }

    @Override
    public void onClose() { Minecraft.getInstance().setScreen(parent); }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Widgets are drawn first, then the header and footer bars and the labels on top of them.
        super.extractRenderState(ctx, mouseX, mouseY, delta);

        ctx.fill(0, 0, width, HEADER_H, 0x88000000);
        ctx.fill(0, height - FOOTER_H, width, height, 0x88000000);
        ctx.centeredText(font, title, width / 2, 20, 0xFFFFFFFF);

        int left = 30;
        int columnW = 260;
        int toolsX = left + columnW + 40;
        int toolsW = 180;
        if (toolsX + toolsW > width - 20) toolsX = width - toolsW - 20;

        // Labels use the same scrolled origin as the fields and sit 6 pixels lower to line up with
        // their 20-pixel boxes.
        int top = CONTENT_TOP;
        int rowH = 26;
        int drawTop = top - scrollY;

        if (page == 0) {
            ctx.text(font, "宽度", left, drawTop + 6, 0xFFFFFFFF);
            ctx.text(font, "缩放", left, drawTop + rowH + 6, 0xFFFFFFFF);
            ctx.text(font, "透明度", left, drawTop + rowH * 2 + 6, 0xFFFFFFFF);
            ctx.text(font, "背景色", left, drawTop + rowH * 3 + 6, 0xFFFFFFFF);
            ctx.text(font, "内边距", left, drawTop + rowH * 4 + 6, 0xFFFFFFFF);

            ctx.text(font, "背景自由调色", toolsX, drawTop + 4, 0xFFFFFFFF);
            ctx.text(font, "预设调色盘", toolsX, drawTop + 128, 0xFFFFFFFF);
            if (colorPicker != null) {
                // The picker is repositioned every frame to follow scrolling and the narrow-screen
                // shift, so its clicks match where it is drawn.
                colorPicker.setBounds(toolsX, drawTop + 20, 120, 100);
                colorPicker.render(ctx);
            }
        } else {
            ctx.text(font, "R", left, drawTop + rowH + 6, 0xFFFFFFFF);
            ctx.text(font, "G", left, drawTop + rowH * 2 + 6, 0xFFFFFFFF);
            ctx.text(font, "B", left, drawTop + rowH * 3 + 6, 0xFFFFFFFF);
            ctx.text(font, "A", left, drawTop + rowH * 4 + 6, 0xFFFFFFFF);
            ctx.text(font, "组件字号倍率", left, drawTop + rowH * 6 + 6, 0xFFFFFFFF);

            ctx.text(font, "预设调色盘", toolsX, drawTop + 4, 0xFFFFFFFF);
            if (colorPicker != null) {
                colorPicker.setBounds(toolsX, drawTop + 20, 120, 100);
                colorPicker.render(ctx);
            }
            // On page 1 the preview sits below the palette, whose three rows end at drawTop + 148
            // + 82 = 230.
            drawStyleMiniPreview(ctx, toolsX, drawTop + 240);
        }

        // Must stay at the same origin that handlePaletteClick hit-tests.
        drawPaletteSwatches(ctx, toolsX, drawTop + 148);

        if (page == 0) {
            ctx.text(font, "基础页现在支持自由背景调色 + 预设色盘", 12, height - 22, 0xFF96E9AF);
        } else {
            ctx.text(font, "当前正在编辑组件: " + colorTarget.display(), 12, height - 22, 0xFF96E9AF);
        }

        if (maxScroll() > 0) {
            ctx.text(font, "滚轮可滚动页面", width - 110, height - 22, 0xFFB8C3CC);
        }
        drawScrollBar(ctx);
    }

    /**
     * Each swatch is filled opaque by forcing alpha to 0xFF, then given a 1-pixel white border
     * from four thin fills.
     */
    private void drawPaletteSwatches(GuiGraphicsExtractor ctx, int startX, int startY) {
        int size = 22;
        int gap = 8;
        int cols = 4;
        for (int i = 0; i < PALETTE.length; i++) {
            int color = PALETTE[i];
            int col = i % cols;
            int row = i / cols;
            int x = startX + col * (size + gap);
            int y = startY + row * (size + gap);
            ctx.fill(x, y, x + size, y + size, 0xFF000000 | color);
            ctx.fill(x, y, x + size, y + 1, 0xFFFFFFFF);
            ctx.fill(x, y + size - 1, x + size, y + size, 0xFFFFFFFF);
            ctx.fill(x, y, x + 1, y + size, 0xFFFFFFFF);
            ctx.fill(x + size - 1, y, x + size, y + size, 0xFFFFFFFF);
        }
    }

    /**
     * Draws each sample line in its stored color and frames the row of the current target. The
     * highlight targets share the main lyric row, and any other target, such as BACKGROUND, gets
     * the frame just under the heading.
     */
    private void drawStyleMiniPreview(GuiGraphicsExtractor ctx, int x, int y) {
        int w = 170;
        int h = 110;
        ctx.fill(x, y, x + w, y + h, 0x88000000);
        ctx.text(font, "样式预览", x + 8, y + 8, 0xFFFFFFFF);

        int titleY = y + 24;
        int artistY = y + 38;
        int timeY = y + 52;
        int prevY = y + 68;
        int mainY = y + 82;
        int trY = y + 96;

        ctx.text(font, "示例标题", x + 10, titleY, editing.titleColor, false);
        ctx.text(font, "示例歌手", x + 10, artistY, editing.artistColor, false);
        ctx.text(font, "01:23 / 03:45", x + 10, timeY, editing.timeColor, false);
        ctx.text(font, "上一句歌词", x + 10, prevY, editing.lyricPreviousColor, false);
        ctx.text(font, "当前歌词", x + 10, mainY, editing.lyricMainColor, false);
        ctx.text(font, "翻译歌词", x + 10, trY, editing.lyricTranslatedColor, false);

        int hx = x + 6;
        int hy = switch (colorTarget) {
            case TITLE -> titleY - 2;
            case ARTIST -> artistY - 2;
            case TIME -> timeY - 2;
            case PREVIOUS -> prevY - 2;
            case MAIN, HIGHLIGHT_START, HIGHLIGHT_END -> mainY - 2;
            case TRANSLATED -> trY - 2;
            default -> y + 18;
        };
        int hw = 90;
        int hh = 12;
        // The four fills draw a 1-pixel outline 91 by 13 pixels.
        ctx.fill(hx, hy, hx + hw, hy + 1, 0xFFFFFFFF);
        ctx.fill(hx, hy + hh, hx + hw, hy + hh + 1, 0xFFFFFFFF);
        ctx.fill(hx, hy, hx + 1, hy + hh + 1, 0xFFFFFFFF);
        ctx.fill(hx + hw, hy, hx + hw + 1, hy + hh + 1, 0xFFFFFFFF);
    }

    /**
     * Thumb height is proportional to the visible share of the content, with a minimum of 18
     * pixels; its position is scrollY / maxScroll of the free track.
     */
    private void drawScrollBar(GuiGraphicsExtractor ctx) {
        int viewHeight = visibleBottom() - visibleTop();
        int max = maxScroll();
        if (max <= 0) return;

        int barX = width - 6;
        int barTop = visibleTop();
        int barBottom = visibleBottom();
        int barHeight = barBottom - barTop;
        int thumbH = Math.max(18, (int) ((float) viewHeight / contentHeight * barHeight));
        int thumbY = barTop + (int) ((float) scrollY / max * (barHeight - thumbH));

        ctx.fill(barX, barTop, barX + 4, barBottom, 0x33000000);
        ctx.fill(barX, thumbY, barX + 4, thumbY + thumbH, 0xAAFFFFFF);
    }
}
