/*
 * Edits a working copy of the lyric HUD settings on two pages that share one screen. Page 0 holds
 * width, scale, background alpha and hex, padding, and the visibility, shadow and alignment
 * toggles. Page 1 edits the ARGB color and scale of one target component at a time. Typed field
 * values are copied into `editing` before each rebuild of the widgets, because a rebuild creates
 * every field again from `editing` at positions shifted by scrollY. The color picker, palette
 * swatches and scroll thumb are drawn in method_25394 and hit-tested by hand in the mouse
 * handlers, so their layout maths must stay in step, and only the save button writes `editing`
 * back to HudConfigManager.
 */
package me.brararo.zmusic.ui;

import me.brararo.zmusic.hud.HudColorTarget;
import me.brararo.zmusic.hud.HudConfig;
import me.brararo.zmusic.hud.HudConfigManager;
import me.brararo.zmusic.hud.HudRenderHelper;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * 悬浮窗设置。
 * 这页负责调背景和不同组件的颜色，也提供预设色盘。
 */
public final class MusicHudEditorScreen extends class_437 {
    /**
     * Screen that method_25419 switches back to; it is also passed on to MusicHudLayoutScreen.
     */
    private final class_437 parent;
    /**
     * Working copy that all widgets read and write. Both constructors fill it from a copy()
     * result, and restore-defaults replaces it with HudConfig.defaults().
     */
    private HudConfig editing;
    /**
     * 0 shows the basic page and any other value shows the style page; the page button only ever
     * stores 0 or 1.
     */
    private int page = 0;
    /**
     * Component whose color channels and scale the style page reads and writes. It advances with
     * next() and is kept when the page is switched.
     */
    private HudColorTarget colorTarget = HudColorTarget.BACKGROUND;
    /**
     * Pixels the content is shifted upward. The wheel and drag handlers keep it within
     * 0..maxScroll(), and a page switch or restore-defaults resets it to 0.
     */
    private int scrollY = 0;
    /**
     * Estimated total content height. method_25426 sets it to 760 or 620, and it drives
     * maxScroll() and the thumb size; this starting value only lasts until the first build.
     */
    private int contentHeight = 720;
    private static final int HEADER_H = 44;
    private static final int FOOTER_H = 28;
    /**
     * Unscrolled y of the first content row: 44 + 6 = 50.
     */
    private static final int CONTENT_TOP = HEADER_H + 6;
    /**
     * Twelve RGB values without alpha, laid out as 4 columns by 3 rows. Alpha is forced to 0xFF
     * when drawing and taken from the current color when a swatch is clicked.
     */
    private static final int[] PALETTE = new int[]{
        0x000000, 0x1E1E1E, 0x2C2F36, 0x3A3F4B,
        0x0BF45D, 0x96E9AF, 0x1FA2FF, 0xFF7EB6,
        0xFFD166, 0xFFFFFF, 0x7A5CFA, 0xFF5C5C
    };

    /**
     * These fields stay null until their page has been built. After a page switch they still point
     * at the widgets of the earlier build, which is why only the shown page's fields are applied.
     */
    private class_342 widthField;
    private class_342 scaleField;
    private class_342 alphaField;
    private class_342 bgHexField;
    private class_342 paddingField;
    private class_342 rField;
    private class_342 gField;
    private class_342 bField;
    private class_342 aField;
    private class_342 componentScaleField;

    private class_4185 translationToggleButton;
    private class_4185 previousToggleButton;
    private class_4185 smoothToggleButton;
    private class_4185 showHudToggleButton;
    private class_4185 hideWhenIdleToggleButton;
    private class_4185 titleVisibleButton;
    private class_4185 artistVisibleButton;
    private class_4185 timeVisibleButton;
    private class_4185 previousVisibleButton;
    private class_4185 translatedVisibleButton;
    private class_4185 titleShadowButton;
    private class_4185 lyricShadowButton;
    private class_4185 titleAlignButton;
    private class_4185 lyricAlignButton;

    /**
     * Created again on every build of either page, and repositioned each frame by method_25394; it
     * is null only before the first build.
     */
    private HudColorPicker colorPicker;
    /**
     * Set when a press lands on the scroll thumb and cleared on release. scrollDragOffset is the
     * distance from the thumb top to the press point, so the thumb does not jump under the cursor.
     */
    private boolean draggingScroll = false;
    private int scrollDragOffset = 0;

    /**
     * Starts from a copy of the currently stored configuration.
     */
    public MusicHudEditorScreen(class_437 parent) {
        this(parent, HudConfigManager.get().copy());
    }

    /**
     * A null initial falls back to a copy of the stored configuration. Otherwise `editing` is set
     * to the result of initial.copy().
     */
    public MusicHudEditorScreen(class_437 parent, HudConfig initial) {
        super(class_2561.method_43470("阿栗的歌词浮窗设置"));
        this.parent = parent;
        this.editing = initial == null ? HudConfigManager.get().copy() : initial.copy();
    }

    /**
     * Adds every widget for the current page, with rows offset by scrollY. The page toggle,
     * restore-defaults, target cycling, the apply button, the wheel and scrollbar dragging all
     * call it again, so widget text is always taken from `editing` at that moment.
     */
    @Override
    protected void method_25426() {
        this.method_37067();

        int contentX = 28;
        // Widgets move up with scroll. For example, scrollY 52 puts the first row at y = 50 - 52 =
        // -2, partly under the header.
        int top = CONTENT_TOP - scrollY;
        int labelW = 96;
        int fieldW = 150;
        int rowH = 26;

        // With a window height of 300, the visible span is (300 - 28 - 4) - 48 = 220, so the basic
        // page can scroll by 760 - 220 = 540.
        contentHeight = page == 0 ? 760 : 620;

        // Applies the current page's typed values before flipping pages, otherwise they would be
        // lost when the new page's fields are built from `editing`. scrollY is reset because the
        // two pages have different heights.
        this.method_37063(class_4185.method_46430(class_2561.method_43470(page == 0 ? "切到样式页" : "切到基础页"), btn -> {
            applyAllFields();
            page = page == 0 ? 1 : 0;
            scrollY = 0;
            this.method_25426();
        }).method_46434(12, 14, 90, 20).method_46431());

        // Applies the typed fields, stores a copy of `editing`, persists it through
        // HudConfigManager.save(), then returns to parent.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("保存"), btn -> {
            applyAllFields();
            HudConfigManager.set(editing.copy());
            HudConfigManager.save();
            method_25419();
        }).method_46434(this.field_22789 - 210, 14, 60, 20).method_46431());

        // Replaces `editing` without reading the typed text, so any unsaved input is dropped.
        // Nothing is stored until Save is pressed.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("恢复默认"), btn -> {
            editing = HudConfig.defaults();
            scrollY = 0;
            this.method_25426();
        }).method_46434(this.field_22789 - 142, 14, 74, 20).method_46431());

        // Returns to parent and leaves `editing` unsaved.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("取消"), btn -> method_25419()).method_46434(this.field_22789 - 60, 14, 50, 20).method_46431());

        if (page == 0) {
            buildBasicPage(contentX, top, labelW, fieldW, rowH);
        } else {
            buildStylePage(contentX, top, labelW, fieldW, rowH);
        }
    }

    /**
     * Rows sit rowH apart from top. Text fields use rows 0-4, full-width toggles rows 6-10, paired
     * visibility buttons rows 12-14, shadows row 16, alignment row 17 and the layout button row
     * 19; the skipped rows leave visual gaps. Paired buttons are 115 wide, at left and at
     * left+125.
     */
    private void buildBasicPage(int left, int top, int labelW, int fieldW, int rowH) {
        // Fields start at left+labelW (124), leaving room for the labels that method_25394 draws
        // at x=30 on the same rows.
        widthField = addTextField(left + labelW, top, fieldW, String.valueOf(editing.width));
        scaleField = addTextField(left + labelW, top + rowH, fieldW, String.valueOf(editing.scale));
        alphaField = addTextField(left + labelW, top + rowH * 2, fieldW, String.valueOf(editing.backgroundAlpha));
        // Shown as six uppercase hex digits, so 0x1E1E1E becomes "1E1E1E"; the mask drops any bits
        // above 24.
        bgHexField = addTextField(left + labelW, top + rowH * 3, fieldW, String.format("%06X", editing.backgroundRgb & 0xFFFFFF));
        paddingField = addTextField(left + labelW, top + rowH * 4, fieldW, String.valueOf(editing.padding));

        // Each toggle flips its flag in `editing` at once and relabels the clicked button, so
        // these settings need no apply step.
        showHudToggleButton = this.method_37063(class_4185.method_46430(toggleShowHudText(), btn -> {
            editing.showHud = !editing.showHud;
            btn.method_25355(toggleShowHudText());
        }).method_46434(left, top + rowH * 6, 240, 20).method_46431());

        hideWhenIdleToggleButton = this.method_37063(class_4185.method_46430(toggleHideIdleText(), btn -> {
            editing.hideWhenIdle = !editing.hideWhenIdle;
            btn.method_25355(toggleHideIdleText());
        }).method_46434(left, top + rowH * 7, 240, 20).method_46431());

        translationToggleButton = this.method_37063(class_4185.method_46430(toggleTranslationText(), btn -> {
            editing.showTranslation = !editing.showTranslation;
            btn.method_25355(toggleTranslationText());
        }).method_46434(left, top + rowH * 8, 240, 20).method_46431());

        previousToggleButton = this.method_37063(class_4185.method_46430(togglePreviousText(), btn -> {
            editing.showPreviousLine = !editing.showPreviousLine;
            btn.method_25355(togglePreviousText());
        }).method_46434(left, top + rowH * 9, 240, 20).method_46431());

        smoothToggleButton = this.method_37063(class_4185.method_46430(toggleSmoothText(), btn -> {
            editing.smoothScroll = !editing.smoothScroll;
            btn.method_25355(toggleSmoothText());
        }).method_46434(left, top + rowH * 10, 240, 20).method_46431());

        titleVisibleButton = this.method_37063(class_4185.method_46430(toggleText("标题显示", editing.titleVisible), btn -> {
            editing.titleVisible = !editing.titleVisible;
            btn.method_25355(toggleText("标题显示", editing.titleVisible));
        }).method_46434(left, top + rowH * 12, 115, 20).method_46431());

        artistVisibleButton = this.method_37063(class_4185.method_46430(toggleText("歌手显示", editing.artistVisible), btn -> {
            editing.artistVisible = !editing.artistVisible;
            btn.method_25355(toggleText("歌手显示", editing.artistVisible));
        }).method_46434(left + 125, top + rowH * 12, 115, 20).method_46431());

        timeVisibleButton = this.method_37063(class_4185.method_46430(toggleText("时间显示", editing.timeVisible), btn -> {
            editing.timeVisible = !editing.timeVisible;
            btn.method_25355(toggleText("时间显示", editing.timeVisible));
        }).method_46434(left, top + rowH * 13, 115, 20).method_46431());

        previousVisibleButton = this.method_37063(class_4185.method_46430(toggleText("上一句显示", editing.previousVisible), btn -> {
            editing.previousVisible = !editing.previousVisible;
            btn.method_25355(toggleText("上一句显示", editing.previousVisible));
        }).method_46434(left + 125, top + rowH * 13, 115, 20).method_46431());

        translatedVisibleButton = this.method_37063(class_4185.method_46430(toggleText("翻译显示", editing.translatedVisible), btn -> {
            editing.translatedVisible = !editing.translatedVisible;
            btn.method_25355(toggleText("翻译显示", editing.translatedVisible));
        }).method_46434(left, top + rowH * 14, 115, 20).method_46431());

        titleShadowButton = this.method_37063(class_4185.method_46430(toggleText("标题阴影", editing.titleShadow), btn -> {
            editing.titleShadow = !editing.titleShadow;
            btn.method_25355(toggleText("标题阴影", editing.titleShadow));
        }).method_46434(left, top + rowH * 16, 115, 20).method_46431());

        lyricShadowButton = this.method_37063(class_4185.method_46430(toggleText("歌词阴影", editing.lyricShadow), btn -> {
            editing.lyricShadow = !editing.lyricShadow;
            btn.method_25355(toggleText("歌词阴影", editing.lyricShadow));
        }).method_46434(left + 125, top + rowH * 16, 115, 20).method_46431());

        // Alignment cycles through next() and the label shows display() of the new value.
        titleAlignButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("标题对齐: " + editing.titleAlign.display()), btn -> {
            editing.titleAlign = editing.titleAlign.next();
            btn.method_25355(class_2561.method_43470("标题对齐: " + editing.titleAlign.display()));
        }).method_46434(left, top + rowH * 17, 115, 20).method_46431());

        lyricAlignButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("歌词对齐: " + editing.lyricAlign.display()), btn -> {
            editing.lyricAlign = editing.lyricAlign.next();
            btn.method_25355(class_2561.method_43470("歌词对齐: " + editing.lyricAlign.display()));
        }).method_46434(left + 125, top + rowH * 17, 115, 20).method_46431());

        // Applies only this page's fields, then opens MusicHudLayoutScreen with the original
        // parent and editing.copy().
        this.method_37063(class_4185.method_46430(class_2561.method_43470("编辑浮窗布局"), btn -> {
            applyBasicFields();
            class_310.method_1551().method_1507(new MusicHudLayoutScreen(parent, editing.copy()));
        }).method_46434(left, top + rowH * 19, 240, 20).method_46431());

        // Alpha goes into the top byte. For example, alpha 136 (0x88) with 0x1E1E1E gives
        // 0x881E1E1E; applyBasicFields keeps alpha within 0..255.
        int bgArgb = (editing.backgroundAlpha << 24) | (editing.backgroundRgb & 0xFFFFFF);
        // Starting bounds only; method_25394 moves the picker to toolsX, drawTop+20 every frame.
        colorPicker = new HudColorPicker(left + 300, top + 20, 120, 100);
        colorPicker.setFromArgb(bgArgb);
    }

    /**
     * Splits the target's ARGB into fields. For example, 0xCC0BF45D gives a=204, r=11, g=244,
     * b=93.
     */
    private void buildStylePage(int left, int top, int labelW, int fieldW, int rowH) {
        int argb = HudRenderHelper.getColorByTarget(editing, colorTarget);
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >>> 16) & 0xFF;
        int g = (argb >>> 8) & 0xFF;
        int b = argb & 0xFF;

        // Writes the typed values to the old target before next(), so they neither get lost nor
        // land on the new target.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("当前组件: " + colorTarget.display()), btn -> {
            applyStyleFields();
            colorTarget = colorTarget.next();
            this.method_25426();
        }).method_46434(left, top - 4, 220, 20).method_46431());

        rField = addTextField(left + labelW, top + rowH, fieldW, String.valueOf(r));
        gField = addTextField(left + labelW, top + rowH * 2, fieldW, String.valueOf(g));
        bField = addTextField(left + labelW, top + rowH * 3, fieldW, String.valueOf(b));
        aField = addTextField(left + labelW, top + rowH * 4, fieldW, String.valueOf(a));
        // For targets without a scale in getScaleByTarget, this field shows 1.0 and whatever is
        // typed is ignored by setScaleByTarget.
        componentScaleField = addTextField(left + labelW, top + rowH * 6, fieldW, String.valueOf(getScaleByTarget(colorTarget)));

        // Writes the channels and the scale, then rebuilds so the fields show clamped values;
        // typing 300 in R comes back as 255.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("应用到当前组件"), btn -> {
            applyStyleFields();
            this.method_25426();
        }).method_46434(left, top + rowH * 8, 220, 20).method_46431());

        colorPicker = new HudColorPicker(left + 300, top + 18, 120, 100);
        colorPicker.setFromArgb(argb);
    }

    /**
     * Builds a 20-high text field holding value and registers it. The reference is returned so the
     * apply methods can read it later.
     */
    private class_342 addTextField(int x, int y, int w, String value) {
        class_342 f = new class_342(this.field_22793, x, y, w, 20, class_2561.method_43473());
        f.method_1852(value);
        this.method_37063(f);
        return f;
    }

    private class_2561 toggleTranslationText() {
        return class_2561.method_43470("显示翻译: " + (editing.showTranslation ? "开" : "关"));
    }

    private class_2561 togglePreviousText() {
        return class_2561.method_43470("显示上一句: " + (editing.showPreviousLine ? "开" : "关"));
    }

    private class_2561 toggleSmoothText() {
        return class_2561.method_43470("平滑滚动: " + (editing.smoothScroll ? "开" : "关"));
    }

    private class_2561 toggleShowHudText() {
        return class_2561.method_43470("显示歌词浮窗: " + (editing.showHud ? "开" : "关"));
    }

    private class_2561 toggleHideIdleText() {
        return class_2561.method_43470("无歌曲时隐藏浮窗: " + (editing.hideWhenIdle ? "开" : "关"));
    }

    /**
     * Labels read "开" for on and "关" for off, matching the fixed-flag helpers above.
     */
    private class_2561 toggleText(String name, boolean on) {
        return class_2561.method_43470(name + ": " + (on ? "开" : "关"));
    }

    /**
     * Each field falls back to its current value when it cannot be parsed, then is clamped: width
     * 160..520, scale 0.6..2.5, alpha 0..255, padding 0..40. For example, "1000" width becomes 520
     * and "abc" keeps the old width. The hex color is not clamped but must be six digits.
     */
    private void applyBasicFields() {
        editing.width = clamp(parseInt(text(widthField), editing.width), 160, 520);
        editing.scale = clamp(parseFloat(text(scaleField), editing.scale), 0.6f, 2.5f);
        editing.backgroundAlpha = clamp(parseInt(text(alphaField), editing.backgroundAlpha), 0, 255);
        editing.backgroundRgb = parseHexColor(text(bgHexField), editing.backgroundRgb);
        editing.padding = clamp(parseInt(text(paddingField), editing.padding), 0, 40);
        // Keeps the picker on the typed background, so the next drag starts from it.
        if (colorPicker != null) {
            colorPicker.setFromArgb((editing.backgroundAlpha << 24) | (editing.backgroundRgb & 0xFFFFFF));
        }
    }

    /**
     * Unlike the basic page, an unparseable channel falls back to 255 rather than to the current
     * value, so clearing R sets red to 255. Component scale is clamped to 0.5..2.5, slightly wider
     * than the overall 0.6..2.5.
     */
    private void applyStyleFields() {
        int r = clamp(parseInt(text(rField), 255), 0, 255);
        int g = clamp(parseInt(text(gField), 255), 0, 255);
        int b = clamp(parseInt(text(bField), 255), 0, 255);
        int a = clamp(parseInt(text(aField), 255), 0, 255);
        // For example, a=255, r=31, g=162, b=255 packs to 0xFF1FA2FF.
        int argb = (a << 24) | (r << 16) | (g << 8) | b;
        HudRenderHelper.setColorByTarget(editing, colorTarget, argb);

        float scale = clamp(parseFloat(text(componentScaleField), getScaleByTarget(colorTarget)), 0.5f, 2.5f);
        setScaleByTarget(colorTarget, scale);

        if (colorPicker != null) {
            colorPicker.setFromArgb(argb);
        }
    }

    /**
     * Reads only the fields of the page on screen, because the other page's field references may
     * be widgets left over from an earlier build.
     */
    private void applyAllFields() {
        if (page == 0) {
            applyBasicFields();
        } else {
            applyStyleFields();
        }
    }

    /**
     * A field not yet built reads as "", which every parse helper treats as invalid, so the
     * fallback is used.
     */
    private static String text(class_342 f) {
        return f == null ? "" : f.method_1882();
    }

    /**
     * Targets outside the six listed, such as BACKGROUND, HIGHLIGHT_START or HIGHLIGHT_END, have
     * no scale and report 1.0.
     */
    private float getScaleByTarget(HudColorTarget t) {
        return switch (t) {
            case TITLE -> editing.titleScale;
            case ARTIST -> editing.artistScale;
            case TIME -> editing.timeScale;
            case PREVIOUS -> editing.previousScale;
            case MAIN -> editing.mainLyricScale;
            case TRANSLATED -> editing.translatedScale;
            default -> 1.0f;
        };
    }

    /**
     * Mirror of getScaleByTarget; for unlisted targets the value is discarded.
     */
    private void setScaleByTarget(HudColorTarget t, float v) {
        switch (t) {
            case TITLE -> editing.titleScale = v;
            case ARTIST -> editing.artistScale = v;
            case TIME -> editing.timeScale = v;
            case PREVIOUS -> editing.previousScale = v;
            case MAIN -> editing.mainLyricScale = v;
            case TRANSLATED -> editing.translatedScale = v;
            default -> {
            }
        }
    }

    /**
     * The scroll step is a tenth of the visible height, at least 24; a view of 220 gives 22,
     * raised to 24. A negative amount scrolls down, and both directions stop at the bounds. The
     * page is rebuilt because widget positions are fixed when they are built.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int step = Math.max(24, (visibleBottom() - visibleTop()) / 10);
        if (verticalAmount < 0) scrollY = Math.min(maxScroll(), scrollY + step);
        if (verticalAmount > 0) scrollY = Math.max(0, scrollY - step);
        // Typed values are applied first, since the rebuild recreates every field from `editing`.
        applyAllFields();
        this.method_25426();
        return true;
    }

    /**
     * Hit tests run in priority order: scroll thumb, then color picker, then palette swatches,
     * then default handling for the registered fields and buttons. The picker and swatches are
     * only drawn, not registered, so they are checked here.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798();
        double my = click.comp_4799();

        if (tryStartScrollDrag(mx, my)) return true;

        if (colorPicker != null && colorPicker.mouseClicked(mx, my, click.method_74245())) {
            // On the basic page the picker sets background alpha and RGB directly and refreshes
            // both fields. On the style page it writes to the current target through
            // syncColorPickerToFields.
            if (page == 0) {
                int argb = colorPicker.getArgb();
                editing.backgroundAlpha = (argb >>> 24) & 0xFF;
                editing.backgroundRgb = argb & 0xFFFFFF;
                if (alphaField != null) alphaField.method_1852(String.valueOf(editing.backgroundAlpha));
                if (bgHexField != null) bgHexField.method_1852(String.format("%06X", editing.backgroundRgb));
            } else {
                syncColorPickerToFields();
            }
            return true;
        }

        if (handlePaletteClick(mx, my, click.method_74245())) return true;

        return super.method_25402(click, doubled);
    }

    /**
     * Uses the same thumb geometry as drawScrollBar. With a view of 220 and content of 760, thumbH
     * = (int)(220/760*220) = 63 and thumbY = 48 + scrollY/540*157. Only the 6-pixel strip at the
     * thumb counts; clicks elsewhere on the track fall through.
     */
    private boolean tryStartScrollDrag(double mouseX, double mouseY) {
        int viewHeight = visibleBottom() - visibleTop();
        int max = maxScroll();
        if (max <= 0) return false;

        int barX = this.field_22789 - 6;
        int barTop = visibleTop();
        int barBottom = visibleBottom();
        int barHeight = barBottom - barTop;
        int thumbH = Math.max(18, (int) (((float) viewHeight / contentHeight) * barHeight));
        int thumbY = barTop + (int) (((float) scrollY / max) * (barHeight - thumbH));

        // Returns false without checking when there is nothing to scroll, because max is then 0.
        if (mouseX >= barX && mouseX <= barX + 6 && mouseY >= thumbY && mouseY <= thumbY + thumbH) {
            draggingScroll = true;
            scrollDragOffset = (int) mouseY - thumbY;
            return true;
        }
        return false;
    }

    /**
     * Maps the dragged thumb top back to scrollY after clamping it to the track. For example, a
     * thumb top of 126 gives (126-48)/157*540 = 268. Fields are applied and the page is rebuilt on
     * every drag event.
     */
    @Override
    public boolean method_25403(class_11909 click, double dx, double dy) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();

        if (draggingScroll) {
            int barTop = visibleTop();
            int barBottom = visibleBottom();
            int barHeight = barBottom - barTop;
            int viewHeight = visibleBottom() - visibleTop();
            int max = maxScroll();
            int thumbH = Math.max(18, (int) (((float) viewHeight / contentHeight) * barHeight));

            int newThumbY = (int) mouseY - scrollDragOffset;
            newThumbY = Math.max(barTop, Math.min(barBottom - thumbH, newThumbY));

            float ratio = (float) (newThumbY - barTop) / (barHeight - thumbH);
            scrollY = (int) (ratio * max);
            applyAllFields();
            this.method_25426();
            return true;
        }

        // Picker drags update state the same way as picker clicks.
        if (colorPicker != null && colorPicker.mouseDragged(mouseX, mouseY, click.method_74245())) {
            if (page == 0) {
                int argb = colorPicker.getArgb();
                editing.backgroundAlpha = (argb >>> 24) & 0xFF;
                editing.backgroundRgb = argb & 0xFFFFFF;
                if (alphaField != null) alphaField.method_1852(String.valueOf(editing.backgroundAlpha));
                if (bgHexField != null) bgHexField.method_1852(String.format("%06X", editing.backgroundRgb));
            } else {
                syncColorPickerToFields();
            }
            return true;
        }

        return super.method_25403(click, dx, dy);
    }

    /**
     * Ends any scroll drag and releases the picker on every button release, before default
     * handling.
     */
    @Override
    public boolean method_25406(class_11909 click) {
        draggingScroll = false;
        if (colorPicker != null) colorPicker.mouseReleased();
        return super.method_25406(click);
    }

    /**
     * Only button 0 counts. The layout must match method_25394: startX is 30+260+40 = 330, pulled
     * left so the 180-wide tools column ends 20 px from the right edge. For example, a width of
     * 480 gives 480-180-20 = 280, and startY tracks drawTop+148.
     */
    private boolean handlePaletteClick(double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        int left = 30;
        int columnW = 260;
        int startX = left + columnW + 40;
        int toolsW = 180;
        // 与 render 中色块的位置保持一致
        if (startX + toolsW > this.field_22789 - 20) {
            startX = this.field_22789 - toolsW - 20;
        }
        int startY = CONTENT_TOP + 148 - scrollY;
        int size = 22;
        int gap = 8;
        int cols = 4;

        // Swatch i sits at column i%4 and row i/4 with a 30-pixel pitch, so i=6 is at (startX+60,
        // startY+30); the edges are inclusive.
        for (int i = 0; i < PALETTE.length; i++) {
            int color = PALETTE[i];
            int col = i % cols;
            int row = i / cols;
            int x = startX + col * (size + gap);
            int y = startY + row * (size + gap);
            if (mouseX >= x && mouseX <= x + size && mouseY >= y && mouseY <= y + size) {
                // On the basic page a swatch replaces only the background RGB and keeps the alpha.
                // On the style page it keeps the target's alpha, so alpha 0xCC with 0xFF7EB6 gives
                // 0xCCFF7EB6, and the picker and R/G/B/A fields are refreshed.
                if (page == 0) {
                    editing.backgroundRgb = color;
                    if (bgHexField != null) bgHexField.method_1852(String.format("%06X", color));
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
     * Style-page path: copies the picker's ARGB into the current target and mirrors it into the
     * channel fields.
     */
    private void syncColorPickerToFields() {
        if (colorPicker == null) return;
        int argb = colorPicker.getArgb();
        HudRenderHelper.setColorByTarget(editing, colorTarget, argb);
        syncArgbToFields(argb);
    }

    /**
     * The null checks skip fields of a style page that has not been built yet.
     */
    private void syncArgbToFields(int argb) {
        if (rField != null) rField.method_1852(String.valueOf((argb >>> 16) & 0xFF));
        if (gField != null) gField.method_1852(String.valueOf((argb >>> 8) & 0xFF));
        if (bField != null) bField.method_1852(String.valueOf(argb & 0xFF));
        if (aField != null) aField.method_1852(String.valueOf((argb >>> 24) & 0xFF));
    }

    private int visibleTop() {
        return HEADER_H + 4;
    }

    private int visibleBottom() {
        return this.field_22790 - FOOTER_H - 4;
    }

    /**
     * Returns 0 when the content fits. For example, a window height of 900 leaves 820 visible,
     * more than 760, which hides the scrollbar and disables thumb dragging.
     */
    private int maxScroll() {
        return Math.max(0, contentHeight - (visibleBottom() - visibleTop()));
    }

    /**
     * Whitespace is trimmed, and any parse failure returns fallback. No range check happens here;
     * callers clamp the result.
     */
    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static float parseFloat(String s, float fallback) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Every "#" is removed and exactly six hex digits are required, so "#ff7eb6" gives 0xFF7EB6
     * while "FFF" returns fallback.
     */
    private static int parseHexColor(String s, int fallback) {
        try {
            String v = s.trim().replace("#", "");
            if (v.length() != 6) return fallback;
            return Integer.parseInt(v, 16) & 0xFFFFFF;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Switches back to parent without touching HudConfigManager; Save stores the configuration
     * before calling this.
     */
    @Override
    public void method_25419() {
        class_310.method_1551().method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Draws semi-transparent header and footer bars over the base rendering. Labels repeat the
     * build's row maths (rowH 26, shifted by scrollY) so they follow the widgets. The picker is
     * moved to toolsX, drawTop+20 every frame, and the mouse handlers hit-test against those
     * last-set bounds.
     */
    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);

        ctx.method_25294(0, 0, this.field_22789, HEADER_H, 0x88000000);
        ctx.method_25294(0, this.field_22790 - FOOTER_H, this.field_22789, this.field_22790, 0x88000000);

        ctx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFFFF);

        int left = 30;
        int columnW = 260;
        int toolsX = left + columnW + 40;
        int toolsW = 180;
        if (toolsX + toolsW > this.field_22789 - 20) {
            toolsX = this.field_22789 - toolsW - 20;
        }

        int top = CONTENT_TOP;
        int rowH = 26;
        int drawTop = top - scrollY;

        if (page == 0) {
            ctx.method_25303(this.field_22793, "宽度", left, drawTop + 6, 0xFFFFFFFF);
            ctx.method_25303(this.field_22793, "缩放", left, drawTop + rowH + 6, 0xFFFFFFFF);
            ctx.method_25303(this.field_22793, "透明度", left, drawTop + rowH * 2 + 6, 0xFFFFFFFF);
            ctx.method_25303(this.field_22793, "背景色", left, drawTop + rowH * 3 + 6, 0xFFFFFFFF);
            ctx.method_25303(this.field_22793, "内边距", left, drawTop + rowH * 4 + 6, 0xFFFFFFFF);
            ctx.method_25303(this.field_22793, "背景自由调色", toolsX, drawTop + 4, 0xFFFFFFFF);
            ctx.method_25303(this.field_22793, "预设调色盘", toolsX, drawTop + 128, 0xFFFFFFFF);
            if (colorPicker != null) {
                colorPicker.setBounds(toolsX, drawTop + 20, 120, 100);
                colorPicker.render(ctx);
            }
        } else {
            ctx.method_25303(this.field_22793, "R", left, drawTop + rowH + 6, 0xFFFFFFFF);
            ctx.method_25303(this.field_22793, "G", left, drawTop + rowH * 2 + 6, 0xFFFFFFFF);
            ctx.method_25303(this.field_22793, "B", left, drawTop + rowH * 3 + 6, 0xFFFFFFFF);
            ctx.method_25303(this.field_22793, "A", left, drawTop + rowH * 4 + 6, 0xFFFFFFFF);
            ctx.method_25303(this.field_22793, "组件字号倍率", left, drawTop + rowH * 6 + 6, 0xFFFFFFFF);
            ctx.method_25303(this.field_22793, "预设调色盘", toolsX, drawTop + 4, 0xFFFFFFFF);
            if (colorPicker != null) {
                colorPicker.setBounds(toolsX, drawTop + 20, 120, 100);
                colorPicker.render(ctx);
            }
            // Placed below the palette, whose third row ends at drawTop+148+2*30+22 = drawTop+230.
            drawStyleMiniPreview(ctx, toolsX, drawTop + 240);
        }

        // Drawn on both pages at drawTop+148, the same origin that handlePaletteClick tests.
        drawPaletteSwatches(ctx, toolsX, drawTop + 148);

        if (page == 0) {
            ctx.method_25303(this.field_22793, "基础页现在支持自由背景调色 + 预设色盘", 12, this.field_22790 - 22, 0xFF96E9AF);
        } else {
            ctx.method_25303(this.field_22793, "当前正在编辑组件: " + colorTarget.display(), 12, this.field_22790 - 22, 0xFF96E9AF);
        }

        if (maxScroll() > 0) {
            ctx.method_25303(this.field_22793, "滚轮可滚动页面", this.field_22789 - 110, this.field_22790 - 22, 0xFFB8C3CC);
        }

        drawScrollBar(ctx);
    }

    /**
     * Each swatch is filled opaque and framed with a 1-pixel white border.
     */
    private void drawPaletteSwatches(class_332 ctx, int startX, int startY) {
        int size = 22;
        int gap = 8;
        int cols = 4;
        for (int i = 0; i < PALETTE.length; i++) {
            int color = PALETTE[i];
            int col = i % cols;
            int row = i / cols;
            int x = startX + col * (size + gap);
            int y = startY + row * (size + gap);
            ctx.method_25294(x, y, x + size, y + size, 0xFF000000 | color);
            ctx.method_25294(x, y, x + size, y + 1, 0xFFFFFFFF);
            ctx.method_25294(x, y + size - 1, x + size, y + size, 0xFFFFFFFF);
            ctx.method_25294(x, y, x + 1, y + size, 0xFFFFFFFF);
            ctx.method_25294(x + size - 1, y, x + size, y + size, 0xFFFFFFFF);
        }
    }

    /**
     * Draws sample text in each component's stored color from `editing` and frames the row of
     * colorTarget. MAIN and both highlight targets share the main-lyric row, and any other target
     * frames the heading area at y+18. Typed channel values show only after they are applied;
     * picker and palette changes show at once.
     */
    private void drawStyleMiniPreview(class_332 ctx, int x, int y) {
        int w = 170;
        int h = 110;
        ctx.method_25294(x, y, x + w, y + h, 0x88000000);
        ctx.method_25303(this.field_22793, "样式预览", x + 8, y + 8, 0xFFFFFFFF);

        int titleY = y + 24;
        int artistY = y + 38;
        int timeY = y + 52;
        int prevY = y + 68;
        int mainY = y + 82;
        int trY = y + 96;

        ctx.method_51433(this.field_22793, "示例标题", x + 10, titleY, editing.titleColor, false);
        ctx.method_51433(this.field_22793, "示例歌手", x + 10, artistY, editing.artistColor, false);
        ctx.method_51433(this.field_22793, "01:23 / 03:45", x + 10, timeY, editing.timeColor, false);
        ctx.method_51433(this.field_22793, "上一句歌词", x + 10, prevY, editing.lyricPreviousColor, false);
        ctx.method_51433(this.field_22793, "当前歌词", x + 10, mainY, editing.lyricMainColor, false);
        ctx.method_51433(this.field_22793, "翻译歌词", x + 10, trY, editing.lyricTranslatedColor, false);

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
        ctx.method_25294(hx, hy, hx + hw, hy + 1, 0xFFFFFFFF);
        ctx.method_25294(hx, hy + hh, hx + hw, hy + hh + 1, 0xFFFFFFFF);
        ctx.method_25294(hx, hy, hx + 1, hy + hh + 1, 0xFFFFFFFF);
        ctx.method_25294(hx + hw, hy, hx + hw + 1, hy + hh + 1, 0xFFFFFFFF);
    }

    /**
     * A 4-wide track at the right edge with the same thumb maths as tryStartScrollDrag; nothing is
     * drawn when the content fits.
     */
    private void drawScrollBar(class_332 ctx) {
        int viewHeight = visibleBottom() - visibleTop();
        int max = maxScroll();
        if (max <= 0) return;

        int barX = this.field_22789 - 6;
        int barTop = visibleTop();
        int barBottom = visibleBottom();
        int barHeight = barBottom - barTop;
        int thumbH = Math.max(18, (int) (((float) viewHeight / contentHeight) * barHeight));
        int thumbY = barTop + (int) (((float) scrollY / max) * (barHeight - thumbH));

        ctx.method_25294(barX, barTop, barX + 4, barBottom, 0x33000000);
        ctx.method_25294(barX, thumbY, barX + 4, thumbY + thumbH, 0xAAFFFFFF);
    }
}
