package me.brararo.zmusic.ui;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import me.brararo.zmusic.lyric.LyricLine;
import me.brararo.zmusic.lyric.LyricTimeline;
import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.PlaybackStateModel;
import me.brararo.zmusic.protocol.TrackMetaModel;
import me.brararo.zmusic.sync.DirectQueueState;
import me.brararo.zmusic.sync.LyricState;
import me.brararo.zmusic.sync.MusicPlaybackBridge;
import me.brararo.zmusic.sync.MusicSyncState;
import me.brararo.zmusic.sync.RoomSnapshotState;
import me.brararo.zmusic.sync.TrackMetaState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class MusicMainScreen extends Screen {
    private record Rect(int x, int y, int w, int h) {
    }

    private Button openSearchButton;
    private Button pauseResumeButton;
    private Button backwardButton;
    private Button forwardButton;
    private Button stopButton;
    private Button queueButton;
    private Button playlistButton;
    private Button closeButton;

    private boolean inRoom;

    // 封面纹理
    private static String lastCoverUrl = null;
    /**
     * Static, so a cover loaded once is reused when the screen is reopened instead of being
     * downloaded again.
     */
    private static Identifier coverTextureId = null;
    private static boolean coverLoading = false;
    private static String coverStatus = "未加载";

    // 点击拖动进度条跳转
    private boolean draggingProgress = false;
    /**
     * -1 means there is no preview. While dragging, this value replaces the live position in the
     * time text, bar and lyrics.
     */
    private long dragPreviewMs = -1L;
    private long lastSeekSendAt = 0L;

    /**
     * Minimum gap between non-forced sends in sendSeekWithCooldown.
     */
    private static final long SEEK_SEND_COOLDOWN_MS = 120L;

    // 避免每次 tick 重复发起封面加载
    private static String lastTriedCoverUrl = null;
    private static long lastCoverFailAt = 0L;
    /**
     * After a failed load, the same URL is retried no sooner than 5000 ms later.
     */
    private static final long COVER_RETRY_COOLDOWN_MS = 5000L;

    public MusicMainScreen() {
        super(Component.literal("怕酱点歌姬"));
    }

    @Override
    protected void init() {
        // Button order must match buttonRects indices 0–7. In two-row mode, indices 0–3 form the
        // top row.
        Layout lo = buildLayout();

        this.openSearchButton = this.addRenderableWidget(Button.builder(Component.literal("点歌"), b ->
                        this.minecraft.setScreen(new MusicSearchScreen(false, () -> "__direct__")))
                .bounds(lo.buttonRects.get(0).x, lo.buttonRects.get(0).y, lo.buttonRects.get(0).w, lo.buttonRects.get(0).h)
                .build());

        this.pauseResumeButton = this.addRenderableWidget(Button.builder(Component.literal("暂停"), b ->
                        UiChannelSender.sendDirectTogglePause())
                .bounds(lo.buttonRects.get(1).x, lo.buttonRects.get(1).y, lo.buttonRects.get(1).w, lo.buttonRects.get(1).h)
                .build());

        this.backwardButton = this.addRenderableWidget(Button.builder(Component.literal("上一首"), b ->
                        UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_PREV", 0L, null))
                .bounds(lo.buttonRects.get(2).x, lo.buttonRects.get(2).y, lo.buttonRects.get(2).w, lo.buttonRects.get(2).h)
                .build());

        this.forwardButton = this.addRenderableWidget(Button.builder(Component.literal("下一首"), b ->
                        UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_NEXT", 0L, null))
                .bounds(lo.buttonRects.get(3).x, lo.buttonRects.get(3).y, lo.buttonRects.get(3).w, lo.buttonRects.get(3).h)
                .build());

        this.stopButton = this.addRenderableWidget(Button.builder(Component.literal("停止"), b ->
                        UiChannelSender.sendDirectStop())
                .bounds(lo.buttonRects.get(4).x, lo.buttonRects.get(4).y, lo.buttonRects.get(4).w, lo.buttonRects.get(4).h)
                .build());

        this.queueButton = this.addRenderableWidget(Button.builder(buildQueueLabel(), b ->
                        this.minecraft.setScreen(new MusicQueueScreen(this)))
                .bounds(lo.buttonRects.get(5).x, lo.buttonRects.get(5).y, lo.buttonRects.get(5).w, lo.buttonRects.get(5).h)
                .build());

        this.playlistButton = this.addRenderableWidget(Button.builder(Component.literal("歌单"), b ->
                        this.minecraft.setScreen(new MusicPlaylistHomeScreen()))
                .bounds(lo.buttonRects.get(6).x, lo.buttonRects.get(6).y, lo.buttonRects.get(6).w, lo.buttonRects.get(6).h)
                .build());

        this.closeButton = this.addRenderableWidget(Button.builder(Component.literal("关闭"), b ->
                        this.onClose())
                .bounds(lo.buttonRects.get(7).x, lo.buttonRects.get(7).y, lo.buttonRects.get(7).w, lo.buttonRects.get(7).h)
                .build());
    }

    private Component buildQueueLabel() {
        int n = DirectQueueState.size();
        return Component.literal(n > 0 ? ("队列(" + n + ")") : "队列");
    }

    @Override
    public void tick() {
        super.tick();

        // Recomputed every tick. Rendering and click handling use the value from the most recent
        // tick.
        this.inRoom = RoomSnapshotState.getCurrent() != null && RoomSnapshotState.getCurrent().roomId != null
                && !RoomSnapshotState.getCurrent().roomId.isBlank();

        PlaybackStateModel p = currentDirectPlayback();
        boolean hasDirect = p != null && p.audioUrl != null && !p.audioUrl.isBlank();

        if (this.openSearchButton != null) this.openSearchButton.active = !inRoom;
        if (this.pauseResumeButton != null) {
            this.pauseResumeButton.active = !inRoom && hasDirect;
            // Without direct playback the label stays "暂停".
            boolean paused = hasDirect && p.paused;
            this.pauseResumeButton.setMessage(Component.literal(paused ? "继续" : "暂停"));
        }
        if (this.backwardButton != null) this.backwardButton.active = !inRoom && hasDirect;
        if (this.forwardButton != null) this.forwardButton.active = !inRoom && hasDirect;
        if (this.stopButton != null) this.stopButton.active = !inRoom && hasDirect;
        if (this.queueButton != null) {
            this.queueButton.active = !inRoom;
            // Refreshed each tick because the queue size can change while the screen is open.
            this.queueButton.setMessage(buildQueueLabel());
        }
        if (this.playlistButton != null) this.playlistButton.active = !inRoom;

        TrackMetaModel meta = currentDirectMeta();
        String coverUrl = meta == null ? null : meta.coverUrl;
        tryLoadCoverAsync(coverUrl);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, 0x66000000);

        Layout lo = buildLayout();

        g.fill(lo.panelX, lo.panelY, lo.panelX + lo.panelW, lo.panelY + lo.panelH, 0xD9101115);
        g.fill(lo.panelX, lo.panelY, lo.panelX + lo.panelW, lo.panelY + lo.headerH, 0xE61A1D24);
        g.text(this.font, Component.literal("怕酱点歌姬"), lo.panelX + 12, lo.panelY + 7, 0xFFFFFFFF, false);

        // Inside a room only the warning is drawn, but the disabled buttons are still rendered.
        if (this.inRoom) {
            g.text(this.font, Component.literal("你当前已在歌房中，请使用歌房面板点歌"), lo.panelX + 24, lo.panelY + 48, 0xFFFF8080, false);
            super.extractRenderState(g, mouseX, mouseY, partialTick);
            return;
        }

        drawCurrentSection(g, lo, mouseX, mouseY);
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    private void drawCurrentSection(GuiGraphicsExtractor g, Layout lo, int mouseX, int mouseY) {
        TrackMetaModel meta = currentDirectMeta();
        PlaybackStateModel p = currentDirectPlayback();

        g.fill(lo.contentX, lo.contentY, lo.contentX + lo.contentW, lo.contentY + lo.contentH, 0x55171A20);
        g.fill(lo.contentX, lo.contentY, lo.contentX + lo.contentW, lo.contentY + 18, 0x22171A20);
        g.text(this.font, Component.literal("当前播放"), lo.contentX + 8, lo.contentY + 5, 0xFFFFFFFF, false);

        drawCover(g, lo.coverX, lo.coverY, lo.coverSize, lo.coverSize);

        String title = meta != null && meta.title != null && !meta.title.isBlank() ? meta.title : "暂无歌曲";
        String artist = meta != null && meta.artist != null && !meta.artist.isBlank() ? meta.artist : "—";
        long duration = meta == null ? 0L : meta.durationMs;

        long now = 0L;
        boolean paused = false;
        if (p != null) {
            // During a drag the shown position follows the cursor before any seek is sent.
            now = this.draggingProgress && this.dragPreviewMs >= 0 ? this.dragPreviewMs : MusicPlaybackBridge.getApproxPositionMs();
            paused = p.paused;
            // Falls back to the playback duration when the metadata has none.
            if (duration <= 0) duration = p.durationMs;
        }

        g.text(this.font, Component.literal(trim(title, lo.infoTextMaxChars)), lo.infoX, lo.infoY, 0xFFFFFFFF, false);
        // The limit is reduced by 4 to leave room for the "歌手: " prefix.
        g.text(this.font, Component.literal("歌手: " + trim(artist, lo.infoTextMaxChars - 4)), lo.infoX, lo.infoY + 18, 0xFFB8C3CC, false);
        g.text(this.font, Component.literal("状态: " + (p == null ? "未播放" : (paused ? "已暂停" : "播放中"))), lo.infoX, lo.infoY + 36, 0xFFD4DEE5, false);

        drawProgressBar(g, lo.barX, lo.barY, lo.barW, lo.barH, now, duration, mouseX, mouseY);
        g.text(this.font, Component.literal("进度: " + format(now) + " / " + format(duration)), lo.barX, lo.barY + 16, 0xFF96E9AF, false);

        drawLyricSection(g, lo, now);

        g.text(this.font, Component.literal("注：首次放歌可能会卡十几秒没声，但你可以随意拖动歌曲进度条~"), lo.contentX + 10, lo.hintY, 0xFF7F8790, false);
    }

    private void drawLyricSection(GuiGraphicsExtractor g, Layout lo, long nowMs) {
        g.fill(lo.lyricX, lo.lyricY, lo.lyricX + lo.lyricW, lo.lyricY + lo.lyricH, 0x3313171C);
        g.outline(lo.lyricX, lo.lyricY, lo.lyricW, lo.lyricH, 0x443A4048);

        LyricTimeline timeline = LyricState.getTimeline();
        // Replaced with an empty timeline, so current/next run the same way with no lyrics.
        if (timeline == null) timeline = LyricTimeline.empty();

        LyricLine current = timeline.current(nowMs);
        LyricLine next = timeline.next(nowMs);

        String currentMain = current != null && current.main != null && !current.main.isBlank() ? current.main : "当前无歌词";
        String currentTranslated = current != null && current.translated != null && !current.translated.isBlank() ? current.translated : "";
        String nextMain = next != null && next.main != null && !next.main.isBlank() ? next.main : "";

        int x = lo.lyricX + 10;
        int y = lo.lyricY + 10;
        int maxWidth = lo.lyricW - 20;

        g.text(this.font, Component.literal(trimByWidth(currentMain, maxWidth)), x, y, 0xFFFFFFFF, false);

        if (!currentTranslated.isBlank()) {
            g.text(this.font, Component.literal(trimByWidth(currentTranslated, maxWidth)), x, y + 18, 0xFFD4DEE5, false);
        }

        if (!nextMain.isBlank()) {
            // Width is reduced by 30 for the "下一句: " prefix, but never goes below 20.
            g.text(this.font, Component.literal("下一句: " + trimByWidth(nextMain, Math.max(20, maxWidth - 30))), x, lo.lyricY + lo.lyricH - 16, 0xFF96E9AF, false);
        }
    }

    private void drawProgressBar(GuiGraphicsExtractor g, int x, int y, int w, int h, long now, long total, int mouseX, int mouseY) {
        // The hover area reaches 2 px above and below the bar.
        boolean hover = isInRect(mouseX, mouseY, x, y - 2, w, h + 4);
        g.fill(x, y, x + w, y + h, hover ? 0x664A5560 : 0x553A4048);

        if (total > 0) {
            // Example: now 90000, total 180000 gives 0.5, and with w 200 gives fillW 100.
            // Positions past total are clamped to a full bar.
            float progress = Math.max(0f, Math.min(1f, now / (float) total));
            int fillW = Math.max(0, Math.min(w, (int) (w * progress)));
            g.fill(x, y, x + fillW, y + h, 0xFF0BF45D);

            int knobX = x + fillW;
            // The knob is 2 px wide, centred on the fill edge, and sticks out 2 px above and below
            // the bar.
            g.fill(knobX - 1, y - 2, knobX + 1, y + h + 2, 0xFFFFFFFF);
        }
        g.outline(x, y, w, h, hover ? 0xFF96E9AF : 0x663A4048);
    }

    private void drawCover(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF20242B);

        if (coverTextureId != null) {
            // Passing w and h as the texture size maps the whole image onto the w×h box, whatever
            // its pixel size.
            g.blit(RenderPipelines.GUI_TEXTURED, coverTextureId, x, y, 0, 0, w, h, w, h);
            g.outline(x, y, w, h, 0x663A4048);
        } else {
            g.outline(x, y, w, h, 0xFF3A4048);
            if (coverLoading) g.text(this.font, Component.literal("加载中"), x + Math.max(8, w / 2 - 18), y + h / 2 - 4, 0xFF96E9AF, false);
            else g.text(this.font, Component.literal("封面"), x + Math.max(8, w / 2 - 12), y + h / 2 - 4, 0xFFB8C3CC, false);
        }
    }

    /**
     * Starts at most one cover download at a time. A blank URL clears the texture and resets the
     * retry state. The call is skipped when this URL is already shown, is still loading, or failed
     * less than COVER_RETRY_COOLDOWN_MS ago. tick() calls it every tick, so these checks are what
     * keep it from refetching.
     */
    private void tryLoadCoverAsync(String url) {
        if (url == null || url.isBlank()) {
            clearCoverTexture();
            coverStatus = "无封面链接";
            lastTriedCoverUrl = null;
            lastCoverFailAt = 0L;
            return;
        }

        long now = System.currentTimeMillis();

        if (url.equals(lastCoverUrl) && coverTextureId != null) return;
        if (url.equals(lastTriedCoverUrl) && coverLoading) return;
        if (url.equals(lastTriedCoverUrl) && coverTextureId == null && !coverLoading && now - lastCoverFailAt < COVER_RETRY_COOLDOWN_MS) return;

        // Set before the worker starts, so the next tick's call returns at the "still loading"
        // check instead of starting a second download.
        coverLoading = true;
        coverStatus = "加载中";
        lastTriedCoverUrl = url;

        CompletableFuture.runAsync(() -> {
            HttpURLConnection conn = null;
            try {
                URL u = new URL(url);
                conn = (HttpURLConnection) u.openConnection();
                conn.setInstanceFollowRedirects(true);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                conn.connect();

                // Any non-2xx status is a failure and starts the retry cooldown.
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    coverStatus = "HTTP " + code;
                    coverLoading = false;
                    lastCoverFailAt = System.currentTimeMillis();
                    return;
                }

                try (InputStream in = conn.getInputStream()) {
                    // ImageIO.read returns null when no installed reader recognises the format.
                    // That case counts as a failure with its own status.
                    BufferedImage bi = ImageIO.read(in);
                    if (bi == null) {
                        coverStatus = "图片解析失败";
                        coverLoading = false;
                        lastCoverFailAt = System.currentTimeMillis();
                        return;
                    }

                    // Download and decode run on the worker thread. Texture release and
                    // registration are queued onto the client thread with mc.execute.
                    NativeImage nativeImage = toNativeImage(bi);
                    Minecraft mc = Minecraft.getInstance();

                    // The id comes from the URL hash, so the same URL always maps to the same id.
                    // Two URLs with equal hashes would also share one id.
                    Identifier newId = Identifier.fromNamespaceAndPath(
                            "zmusic",
                            "cover_" + Integer.toHexString(url.hashCode())
                    );

                    mc.execute(() -> {
                        try {
                            // The previous cover is released before the new one is registered. If
                            // the new id equals the old one, the same id is simply registered
                            // again.
                            if (coverTextureId != null) {
                                mc.getTextureManager().release(coverTextureId);
                            }

                            DynamicTexture texture = new DynamicTexture(() -> "zmusic_cover", nativeImage);
                            mc.getTextureManager().register(newId, texture);

                            coverTextureId = newId;
                            lastCoverUrl = url;
                            coverStatus = "已加载";
                            lastCoverFailAt = 0L;
                        } catch (Exception e) {
                            e.printStackTrace();
                            coverStatus = "纹理注册失败: " + e.getClass().getSimpleName();
                            lastCoverFailAt = System.currentTimeMillis();
                            // The image is closed only on this failure path. On success the
                            // DynamicTexture holds it.
                            try {
                                nativeImage.close();
                            } catch (Exception ignored) {
                            }
                        } finally {
                            // coverLoading clears only after the client-thread step finishes.
                            // Until then, tryLoadCoverAsync will not start another load for this
                            // URL.
                            coverLoading = false;
                        }
                    });
                }
            } catch (Exception e) {
                coverStatus = "封面加载失败";
                coverLoading = false;
                lastCoverFailAt = System.currentTimeMillis();
            } finally {
                // Runs on every path. The queued client task holds only the decoded image, not the
                // connection.
                if (conn != null) conn.disconnect();
            }
        });
    }

    /**
     * The texture release is deferred to the client thread. The fields clear at once, so drawCover
     * stops using the id immediately.
     */
    private void clearCoverTexture() {
        Minecraft mc = Minecraft.getInstance();
        if (coverTextureId != null) {
            Identifier old = coverTextureId;
            mc.execute(() -> mc.getTextureManager().release(old));
        }
        coverTextureId = null;
        lastCoverUrl = null;
        coverLoading = false;
    }

    /**
     * Allocates a w×h native image and fills it one pixel at a time, so cost grows with the
     * cover's resolution.
     */
    private static NativeImage toNativeImage(BufferedImage bi) {
        int w = bi.getWidth();
        int h = bi.getHeight();

        // 逐像素复制 BufferedImage 的 ARGB 值
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, w, h, false);
        for (int yy = 0; yy < h; yy++) {
            for (int xx = 0; xx < w; xx++) {
                image.setPixel(xx, yy, bi.getRGB(xx, yy));
            }
        }
        return image;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean inBounds) {
        // Dragging only starts on a left click outside a room, with direct playback and a positive
        // duration.
        if (click.button() == 0 && !inRoom) {
            Layout lo = buildLayout();

            PlaybackStateModel p = currentDirectPlayback();
            long duration = getCurrentDurationMs();
            // The hit area reaches 4 px above and below the bar, wider than the 2 px hover
            // highlight.
            if (p != null && duration > 0 && isInRect(click.x(), click.y(), lo.barX, lo.barY - 4, lo.barW, lo.barH + 8)) {
                this.draggingProgress = true;
                // Setting the preview on press means a click without movement still seeks to that
                // point on release.
                this.dragPreviewMs = calcSeekMs(click.x(), lo.barX, lo.barW, duration);

                return true;
            }
        }
        return super.mouseClicked(click, inBounds);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        if (click.button() == 0 && this.draggingProgress) {
            Layout lo = buildLayout();
            long duration = getCurrentDurationMs();
            // If the duration drops to 0 mid-drag, the last preview is kept.
            if (duration > 0) {
                this.dragPreviewMs = calcSeekMs(click.x(), lo.barX, lo.barW, duration);
            }
            return true;
        }
        return super.mouseDragged(click, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        if (click.button() == 0 && this.draggingProgress) {
            this.draggingProgress = false;
            if (this.dragPreviewMs >= 0) {
                // Only one seek is sent, on release. Drag movement itself sends nothing.
                UiChannelSender.sendDirectSeekTo(this.dragPreviewMs);
            }
            // Reset so the display returns to the live playback position.
            this.dragPreviewMs = -1L;
            return true;
        }
        return super.mouseReleased(click);
    }

    private void sendSeekWithCooldown(long targetMs, boolean force) {
        long now = System.currentTimeMillis();
        if (force || now - this.lastSeekSendAt >= SEEK_SEND_COOLDOWN_MS) {
            this.lastSeekSendAt = now;
            UiChannelSender.sendDirectSeekTo(targetMs);
        }
    }

    /**
     * Example: barX 100, barW 200, mouseX 150 gives a ratio of 0.25, so 240000 ms becomes 60000.
     * Points outside the bar clamp to 0 or the full duration.
     */
    private long calcSeekMs(double mouseX, int barX, int barW, long durationMs) {
        double ratio = (mouseX - barX) / (double) barW;
        ratio = Math.max(0.0, Math.min(1.0, ratio));
        long target = (long) (durationMs * ratio);
        return target;
    }

    /**
     * Metadata duration wins when positive. Otherwise the playback duration is used, with
     * negatives clamped to 0.
     */
    private long getCurrentDurationMs() {
        TrackMetaModel meta = currentDirectMeta();
        if (meta != null && meta.durationMs > 0) return meta.durationMs;

        PlaybackStateModel p = currentDirectPlayback();
        return p == null ? 0L : Math.max(0L, p.durationMs);
    }

    private TrackMetaModel currentDirectMeta() {
        TrackMetaModel meta = TrackMetaState.getCurrent();
        if (meta == null) return null;
        // Only state tagged "__direct__" (case-insensitive) counts. Room state and a null roomId
        // both give null.
        return "__direct__".equalsIgnoreCase(meta.roomId) ? meta : null;
    }

    private PlaybackStateModel currentDirectPlayback() {
        PlaybackStateModel p = MusicSyncState.getCurrent();
        if (p == null) return null;
        return "__direct__".equalsIgnoreCase(p.roomId) ? p : null;
    }

    private boolean isInRect(double mx, double my, double x, double y, double w, double h) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    /**
     * Example: a 14-character string with max 12 becomes its first 11 characters plus "…".
     */
    private String trim(String s, int max) {
        if (s == null) return "";
        if (s.length() <= max) return s;
        return s.substring(0, Math.max(0, max - 1)) + "…";
    }

    private String trimByWidth(String s, int maxWidth) {
        if (s == null) return "";
        if (this.font.width(s) <= maxWidth) return s;
        // The floor of 10 px can make the result wider than maxWidth when maxWidth is very small.
        return this.font.plainSubstrByWidth(s, Math.max(10, maxWidth - this.font.width("…"))) + "…";
    }

    /**
     * Example: 185000 becomes "03:05". Minutes do not wrap at 60, so 3725000 becomes "62:05".
     */
    private String format(long ms) {
        if (ms < 0) ms = 0;
        long totalSec = ms / 1000;
        long min = totalSec / 60;
        long sec = totalSec % 60;
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Rebuilt on every render and mouse event, so hit areas always match what is drawn at the
     * current screen size.
     */
    private Layout buildLayout() {
        final int outerMargin = 8;
        final int headerH = 22;

        int panelW = Math.max(240, this.width - outerMargin * 2);
        panelW = Math.min(panelW, this.width - outerMargin * 2);

        int panelH = Math.max(180, this.height - outerMargin * 2);
        panelH = Math.min(panelH, this.height - outerMargin * 2);

        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        final int buttonsBottomPadding = 6;
        final int buttonGap = 4;
        final int buttonH = 20;
        final int totalButtons = 8;

        final int availableButtonW = panelW - 16;
        // Example: panelW 400 gives (384 − 28) / 8 = 44, below 54, so two rows are used. panelW
        // 600 gives 69, so one row.
        final int singleRowBtnW = (availableButtonW - buttonGap * (totalButtons - 1)) / totalButtons;
        final boolean twoRows = singleRowBtnW < 54;

        final int startX = panelX + 8;
        final int row2Y = panelY + panelH - buttonsBottomPadding - buttonH;

        List<Rect> buttonRects = new ArrayList<>();
        int buttonSectionTopY;
        if (!twoRows) {
            buttonSectionTopY = row2Y;
            for (int i = 0; i < totalButtons; i++) {
                buttonRects.add(new Rect(startX + i * (singleRowBtnW + buttonGap), row2Y, singleRowBtnW, buttonH));
            }
        } else {
            final int perRow = 4;
            // Example: an available width of 384 gives (384 − 12) / 4 = 93 px per button.
            final int rowW = (availableButtonW - buttonGap * (perRow - 1)) / perRow;
            final int row1Y = row2Y - buttonH - 4;

            buttonSectionTopY = row1Y;
            for (int i = 0; i < perRow; i++) {
                buttonRects.add(new Rect(startX + i * (rowW + buttonGap), row1Y, rowW, buttonH));
            }
            for (int i = 0; i < perRow; i++) {
                buttonRects.add(new Rect(startX + i * (rowW + buttonGap), row2Y, rowW, buttonH));
            }
        }

        final int hintReserve = panelH >= 260 ? 18 : 14;
        final int hintY = buttonSectionTopY - hintReserve;

        final int contentX = panelX + 8;
        final int contentY = panelY + headerH + 4;
        final int contentW = panelW - 16;
        // Content is kept at least 60 px tall even when that pushes it over the hint line.
        final int contentH = Math.max(60, hintY - contentY - 4);

        // Cover size is clamped to 40–96 px. Example: contentW 584 and contentH 300 give min(116,
        // 150) = 116, which is capped to 96.
        final int coverSize = Math.min(96, Math.max(40, Math.min(contentW / 5, contentH / 2)));
        final int coverX = contentX + 6;
        final int coverY = contentY + 22;

        final int infoX = coverX + coverSize + 8;
        final int infoY = contentY + 22;
        final int infoAreaW = (contentX + contentW - 8) - infoX;
        // Assumes about 7 px per character, with at least 12 characters.
        final int infoTextMaxChars = Math.max(12, infoAreaW / 7);

        // The bar's offset below the info text stays between 48 and 72 px.
        final int barSpacing = Math.max(48, Math.min(72, contentH - 110));
        final int barX = infoX;
        final int barY = infoY + barSpacing;
        final int barW = Math.max(80, infoAreaW);
        final int barH = 10;

        final int lyricX = contentX + 6;
        final int lyricTopFromInfo = barY + 30;
        final int lyricTopFromCover = coverY + coverSize + 6;
        // Lyrics start below whichever is lower: the bar with its time label, or the cover.
        final int lyricY = Math.max(lyricTopFromInfo, lyricTopFromCover);
        final int lyricW = contentW - 12;
        // Can be 0 on small screens, leaving no room for the lyric box.
        final int lyricH = Math.max(0, (contentY + contentH) - lyricY);

        return new Layout(panelX, panelY, panelW, panelH, headerH,
                contentX, contentY, contentW, contentH,
                coverX, coverY, coverSize,
                infoX, infoY, infoTextMaxChars,
                barX, barY, barW, barH,
                lyricX, lyricY, lyricW, lyricH,
                hintY,
                buttonRects);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private record Layout(
            int panelX, int panelY, int panelW, int panelH, int headerH,
            int contentX, int contentY, int contentW, int contentH,
            int coverX, int coverY, int coverSize,
            int infoX, int infoY, int infoTextMaxChars,
            int barX, int barY, int barW, int barH,
            int lyricX, int lyricY, int lyricW, int lyricH,
            int hintY,
            List<Rect> buttonRects
    ) {
    }
}
