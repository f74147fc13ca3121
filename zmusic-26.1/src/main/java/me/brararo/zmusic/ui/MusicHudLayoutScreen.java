/*
 * Lets the player drag the lyric HUD to a new position. The screen keeps an original snapshot for
 * discarding and an editing config that follows the live preview held by HudEditorState. init
 * starts layout editing, and save, discard and onClose each end it before returning to
 * MusicHudEditorScreen. A left press inside the HUD rectangle starts a drag, each drag step moves
 * the preview through HudEditorState.dragTo, and editing is re-synced from the preview after every
 * step and on release. Save writes the preview to HudConfigManager and persists it.
 */
package me.brararo.zmusic.ui;

import me.brararo.zmusic.hud.HudConfig;
import me.brararo.zmusic.hud.HudConfigManager;
import me.brararo.zmusic.hud.HudEditorState;
import me.brararo.zmusic.hud.HudLayoutHelper;
import me.brararo.zmusic.hud.HudRenderHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class MusicHudLayoutScreen extends Screen {
    private final Screen parent;
    private final HudConfig original;
    private HudConfig editing;

    public MusicHudLayoutScreen(Screen parent, HudConfig baseConfig) {
        super(Component.literal("歌词浮窗布局编辑"));
        this.parent = parent;
        // With a null baseConfig, the manager's current config is used; original is what both
        // exit-without-saving paths restore.
        this.original = baseConfig == null ? HudConfigManager.get().copy() : baseConfig.copy();
        this.editing = original.copy();
    }

    @Override
    protected void init() {
        // The preview is seeded from editing; every way out of this screen pairs this call with
        // endLayoutEditing.
        HudEditorState.beginLayoutEditing(editing);

        int barH = 28;
        int bottomY = this.height - barH - 10;
        int btnW = 90;
        int gap = 8;
        // Three 90 px buttons with 8 px gaps give 286 px, centred; for a width of 480, startX is
        // 97.
        int totalW = btnW * 3 + gap * 2;
        int startX = (this.width - totalW) / 2;

        this.addRenderableWidget(Button.builder(Component.literal("保存并返回"), btn -> {
            // Prefers the preview because drags and resets update it, and falls back to editing
            // when there is none.
            HudConfig cfg = HudEditorState.getPreviewConfig() == null
                    ? editing
                    : HudEditorState.getPreviewConfig().copy();
            // set receives its own copy(), not cfg itself, which is also handed to the next
            // screen.
            HudConfigManager.set(cfg.copy());
            HudConfigManager.save();
            HudEditorState.endLayoutEditing();
            Minecraft.getInstance().setScreen(new MusicHudEditorScreen(parent, cfg));
        }).bounds(startX, bottomY, btnW, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("重置位置"), btn -> {
            // Moves the preview to (10, 10) in place and pushes it back; does nothing when no
            // preview exists.
            HudConfig cfg = HudEditorState.getPreviewConfig();
            if (cfg != null) {
                cfg.x = 10;
                cfg.y = 10;
                editing = cfg.copy();
                HudEditorState.updatePreviewConfig(cfg);
            }
        }).bounds(startX + btnW + gap, bottomY, btnW, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("退出不保存"), btn -> {
            HudEditorState.endLayoutEditing();
            Minecraft.getInstance().setScreen(new MusicHudEditorScreen(parent, original.copy()));
        }).bounds(startX + (btnW + gap) * 2, bottomY, btnW, 20).build());
    }

    private int getActualHudWidth() {
        // Reads the live preview so hit testing and drag limits follow the HUD's current scale and
        // options.
        HudConfig cfg = HudEditorState.getPreviewConfig() != null ? HudEditorState.getPreviewConfig() : editing;
        return HudLayoutHelper.getScaledOuterWidth(cfg);
    }

    private int getActualHudHeight() {
        HudConfig cfg = HudEditorState.getPreviewConfig() != null ? HudEditorState.getPreviewConfig() : editing;
        // The height depends on the font and on whether the previous line and the translation are
        // shown.
        return HudLayoutHelper.getScaledOuterHeight(
                this.font,
                cfg,
                cfg.showPreviousLine,
                true,
                cfg.showTranslation
        );
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind this screen.
        return false;
    }

    @Override
    public void onClose() {
        // Closing, for example with Escape, behaves like "退出不保存": the original snapshot is
        // restored and nothing is saved.
        HudEditorState.endLayoutEditing();
        Minecraft.getInstance().setScreen(new MusicHudEditorScreen(parent, original.copy()));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        if (click.button() == 0) {
            HudConfig cfg = HudEditorState.getPreviewConfig();
            if (cfg != null) {
                int w = getActualHudWidth();
                int h = getActualHudHeight();
                // The hit test uses the preview's position and scaled size; beginDrag gets the
                // press point along with the HUD's current x and y.
                if (HudRenderHelper.isInRect(click.x(), click.y(), cfg.x, cfg.y, w, h)) {
                    HudEditorState.beginDrag(click.x(), click.y(), cfg.x, cfg.y);
                    this.setDragging(true);
                    return true;
                }
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        // Only drags that began on the HUD reach dragTo, which is given the screen size and the
        // HUD size.
        if (this.isDragging() && click.button() == 0) {
            HudEditorState.dragTo(
                    click.x(),
                    click.y(),
                    this.width,
                    this.height,
                    getActualHudWidth(),
                    getActualHudHeight()
            );
            HudConfig cfg = HudEditorState.getPreviewConfig();
            if (cfg != null) {
                // Keeps editing in step with the preview, so the save fallback and the size
                // fallbacks see the latest position.
                editing = cfg.copy();
            }
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Ends the drag in both this screen and HudEditorState, then re-syncs editing one last
        // time.
        if (click.button() == 0 && this.isDragging()) {
            this.setDragging(false);
            HudEditorState.endDrag();
            HudConfig cfg = HudEditorState.getPreviewConfig();
            if (cfg != null) {
                editing = cfg.copy();
            }
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // The 42px strip sits behind the toolbar, whose buttons start at height - 38, so it is
        // filled before the superclass draws them.
        int barTop = this.height - 42;
        ctx.fill(0, barTop, this.width, this.height, 0x66000000);
        super.extractRenderState(ctx, mouseX, mouseY, delta);

        int cx = this.width / 2;
        // The header text sits at fixed rows 16, 34, 48 and 64 px, drawn on top of the widgets.
        ctx.centeredText(this.font, this.title, cx, 16, 0xFFFFFFFF);
        ctx.centeredText(this.font, Component.literal("拖动歌词浮窗调整布局位置"), cx, 34, 0xFF96E9AF);
        ctx.centeredText(this.font, Component.literal("底部工具栏可保存/重置/退出"), cx, 48, 0xFFDDE7EC);

        HudConfig cfg = HudEditorState.getPreviewConfig();
        if (cfg != null) {
            // The position line appears only while a preview config exists.
            ctx.centeredText(this.font, Component.literal("当前位置: X=" + cfg.x + "  Y=" + cfg.y), cx, 64, 0xFFB8C3CC);
        }
    }
}
