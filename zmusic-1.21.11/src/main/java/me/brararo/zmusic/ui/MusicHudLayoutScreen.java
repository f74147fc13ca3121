/*
 * Screen for dragging the lyric HUD to a new position. It keeps an untouched copy of the starting
 * config plus an editing copy, and hands the editing copy to HudEditorState as the preview.
 * Left-button drags move the preview, and editing is refreshed from it after each move and
 * release. Save writes the preview, or editing if there is none, through HudConfigManager. Discard
 * and close end layout editing and return to MusicHudEditorScreen with a copy of the original.
 */
package me.brararo.zmusic.ui;

import me.brararo.zmusic.hud.HudConfig;
import me.brararo.zmusic.hud.HudConfigManager;
import me.brararo.zmusic.hud.HudEditorState;
import me.brararo.zmusic.hud.HudLayoutHelper;
import me.brararo.zmusic.hud.HudRenderHelper;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class MusicHudLayoutScreen extends class_437 {
    private final class_437 parent;
    private final HudConfig original;
    private HudConfig editing;

    public MusicHudLayoutScreen(class_437 parent, HudConfig baseConfig) {
        super(class_2561.method_43470("歌词浮窗布局编辑"));
        this.parent = parent;
        // A null baseConfig falls back to the manager's current config. Both paths store the
        // result of copy(), not the passed object.
        this.original = baseConfig == null ? HudConfigManager.get().copy() : baseConfig.copy();
        this.editing = this.original.copy();
    }

    @Override
    protected void method_25426() {
        // Preview editing starts on init with the current editing copy, so the drag and reset
        // handlers below have a preview to work on.
        HudEditorState.beginLayoutEditing(this.editing);

        int barH = 28;
        int bottomY = this.field_22790 - barH - 10;
        int btnW = 90;
        int gap = 8;

        // Three 90 px buttons with two 8 px gaps take 286 px and are centred. For example, width
        // 480 gives startX 97, and bottomY is height - 38.
        int totalW = btnW * 3 + gap * 2;
        int startX = (this.field_22789 - totalW) / 2;

        this.method_37063(class_4185.method_46430(class_2561.method_43470("保存并返回"), btn -> {
                    // Prefers a copy of the live preview and falls back to editing when no preview
                    // exists.
                    HudConfig cfg = HudEditorState.getPreviewConfig() == null
                            ? this.editing
                            : HudEditorState.getPreviewConfig().copy();

                    // The manager gets its own copy, so the cfg passed to MusicHudEditorScreen is
                    // a separate object from the stored one.
                    HudConfigManager.set(cfg.copy());
                    HudConfigManager.save();
                    HudEditorState.endLayoutEditing();

                    class_310.method_1551().method_1507(new MusicHudEditorScreen(this.parent, cfg));
                })
                .method_46434(startX, bottomY, btnW, 20)
                .method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("重置位置"), btn -> {
                    HudConfig cfg = HudEditorState.getPreviewConfig();
                    if (cfg != null) {
                        // Reset sets the preview in place to (10, 10), syncs editing from it, then
                        // hands it back to updatePreviewConfig. Without a preview the button does
                        // nothing.
                        cfg.x = 10;
                        cfg.y = 10;
                        this.editing = cfg.copy();
                        HudEditorState.updatePreviewConfig(cfg);
                    }
                })
                .method_46434(startX + btnW + gap, bottomY, btnW, 20)
                .method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("退出不保存"), btn -> {
                    HudEditorState.endLayoutEditing();
                    // Discard returns a fresh copy of the starting config, so the editor screen
                    // gets the layout this screen opened with.
                    class_310.method_1551().method_1507(new MusicHudEditorScreen(this.parent, this.original.copy()));
                })
                .method_46434(startX + (btnW + gap) * 2, bottomY, btnW, 20)
                .method_46431());
    }

    private int getActualHudWidth() {
        // Sizes come from the preview when one exists, so hit testing and dragging use the layout
        // that is actually shown.
        var cfg = HudEditorState.getPreviewConfig() != null ? HudEditorState.getPreviewConfig() : this.editing;
        return HudLayoutHelper.getScaledOuterWidth(cfg);
    }

    private int getActualHudHeight() {
        var cfg = HudEditorState.getPreviewConfig() != null ? HudEditorState.getPreviewConfig() : this.editing;
        return HudLayoutHelper.getScaledOuterHeight(this.field_22793, cfg, cfg.showPreviousLine, true, cfg.showTranslation);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Closing the screen follows the same path as the discard button.
        HudEditorState.endLayoutEditing();
        class_310.method_1551().method_1507(new MusicHudEditorScreen(this.parent, this.original.copy()));
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // A left click inside the preview's scaled rectangle starts a drag from the pointer and
        // the preview's current x and y, then sets the screen's dragging flag. Any other click
        // goes to the superclass, so the buttons still respond.
        if (click.method_74245() == 0) {
            HudConfig cfg = HudEditorState.getPreviewConfig();
            if (cfg != null) {
                int w = getActualHudWidth();
                int h = getActualHudHeight();
                if (HudRenderHelper.isInRect(click.comp_4798(), click.comp_4799(), cfg.x, cfg.y, w, h)) {
                    HudEditorState.beginDrag(click.comp_4798(), click.comp_4799(), cfg.x, cfg.y);
                    this.method_25398(true);
                    return true;
                }
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (this.method_25397() && click.method_74245() == 0) {
            // dragTo receives the pointer plus the screen and HUD sizes. editing is then refreshed
            // from the preview, so save and reset see the newest position.
            HudEditorState.dragTo(click.comp_4798(), click.comp_4799(), this.field_22789, this.field_22790, getActualHudWidth(), getActualHudHeight());
            HudConfig cfg = HudEditorState.getPreviewConfig();
            if (cfg != null) {
                this.editing = cfg.copy();
            }
            return true;
        }
        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Releasing the left button after a drag clears the flag, ends the drag and takes a final
        // copy of the preview into editing.
        if (click.method_74245() == 0 && this.method_25397()) {
            this.method_25398(false);
            HudEditorState.endDrag();

            HudConfig cfg = HudEditorState.getPreviewConfig();
            if (cfg != null) {
                this.editing = cfg.copy();
            }
            return true;
        }
        return super.method_25406(click);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        int barTop = this.field_22790 - 42;
        // Translucent strip behind the buttons, starting 4 px above them: the buttons sit at
        // height - 38. It is filled before the superclass draws them.
        ctx.method_25294(0, barTop, this.field_22789, this.field_22790, 0x66000000);

        // The superclass renders next so the text is drawn over it.
        super.method_25394(ctx, mouseX, mouseY, delta);

        int cx = this.field_22789 / 2;
        ctx.method_27534(this.field_22793, this.field_22785, cx, 16, 0xFFFFFFFF);
        ctx.method_27534(this.field_22793, class_2561.method_43470("拖动歌词浮窗调整布局位置"), cx, 34, 0xFF96E9AF);
        ctx.method_27534(this.field_22793, class_2561.method_43470("底部工具栏可保存/重置/退出"), cx, 48, 0xFFDDE7EC);

        var cfg = HudEditorState.getPreviewConfig();
        if (cfg != null) {
            // Shows the live preview position. Nothing is drawn when no preview exists.
            ctx.method_27534(this.field_22793, class_2561.method_43470("当前位置: X=" + cfg.x + "  Y=" + cfg.y), cx, 64, 0xFFB8C3CC);
        }
    }
}
