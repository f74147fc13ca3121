/*
 * Builds the main music player screen, which shows the current track, cover art, progress and
 * lyrics, and offers playback buttons that act either on a room or on direct playback. Each tick
 * sets inRoom from the room snapshot first, because currentMeta and currentPlayback use that flag
 * to keep only data tagged with the current room id or with "__direct__". The same tick updates
 * the buttons and starts a cover download on a background thread, and that download hands the
 * decoded image back to the client thread to be registered as a texture. Drawing, mouse
 * hit-testing and button placement all use buildLayout, which is computed again from the screen
 * size on each call. A drag on the progress bar changes only a local preview, and one seek is sent
 * when the mouse button is released.
 */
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
import me.brararo.zmusic.protocol.RoomSnapshotModel;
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

/**
 * Cover fields are static, so a loaded cover and its retry state carry over when this screen is
 * closed and opened again. The drag and mode fields belong to each instance.
 */
public final class MusicMainScreen extends Screen {

    private Button openSearchButton;
    private Button pauseResumeButton;
    private Button backwardButton;
    private Button forwardButton;
    private Button stopButton;
    private Button queueButton;
    private Button playlistButton;
    private Button closeButton;

    /**
     * Stays false until the first tick, so before that the buttons and data filters act in direct
     * mode.
     */
    private boolean inRoom = false;
    // 封面纹理
    private static String lastCoverUrl = null;
    /**
     * Written both on the client thread and by the background download task, and read while
     * drawing.
     */
    private static Identifier coverTextureId = null;
    private static boolean coverLoading = false;
    /**
     * Set to a short status text at each step of a cover load, including the HTTP code or
     * exception class when one fails.
     */
    private static String coverStatus = "未加载";
    // 点击拖动进度条跳转
    private boolean draggingProgress = false;
    /**
     * The value -1 means no drag preview, so drawing and release use the live position instead.
     */
    private long dragPreviewMs = -1L;
    private long lastSeekSendAt = 0L;
    /**
     * Minimum gap between seeks sent through sendSeekWithCooldown, unless that call is forced.
     */
    private static final long SEEK_SEND_COOLDOWN_MS = 120L;
    // 避免每次 tick 重复发起封面加载
    private static String lastTriedCoverUrl = null;
    /**
     * A value of 0 means no recent failure, so the retry cooldown check cannot block.
     */
    private static long lastCoverFailAt = 0L;
    /**
     * Example: a failure at 10000 blocks the same URL until 15000, while a different URL can start
     * at once.
     */
    private static final long COVER_RETRY_COOLDOWN_MS = 5000L;

    public MusicMainScreen() {
        super(Component.literal("怕酱点歌姬"));
    }

    @Override
    protected void init() {
        // Buttons take rects by index, so in two-row mode indices 0 to 3 form the upper row and 4
        // to 7 the lower one.
        Layout layout = buildLayout();

        // The search screen gets inRoom as it is at click time, and a supplier that reads the room
        // id later, with "__direct__" outside a room.
        openSearchButton = addRenderableWidget(Button.builder(Component.literal("点歌"), btn ->
                this.minecraft.setScreen(new MusicSearchScreen(
                        inRoom,
                        () -> inRoom ? currentRoomId() : "__direct__"
                ))
        ).bounds(layout.buttonRects.get(0).x, layout.buttonRects.get(0).y, layout.buttonRects.get(0).w, layout.buttonRects.get(0).h).build());

        // In a room with a null id the click sends nothing. In direct mode a separate toggle
        // message is used instead of a room action.
        pauseResumeButton = addRenderableWidget(Button.builder(Component.literal("暂停"), btn -> {
            if (inRoom) {
                String roomId = currentRoomId();
                if (roomId != null) {
                    UiChannelSender.sendRoomAction(roomId, "TOGGLE_PAUSE");
                }
            } else {
                UiChannelSender.sendDirectTogglePause();
            }
        }).bounds(layout.buttonRects.get(1).x, layout.buttonRects.get(1).y, layout.buttonRects.get(1).w, layout.buttonRects.get(1).h).build());

        // Acts only in direct mode. In a room the click does nothing, and tick also disables the
        // button there.
        backwardButton = addRenderableWidget(Button.builder(Component.literal("上一首"), btn -> {
            if (!inRoom) {
                UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_PREV", 0L, null);
            }
        }).bounds(layout.buttonRects.get(2).x, layout.buttonRects.get(2).y, layout.buttonRects.get(2).w, layout.buttonRects.get(2).h).build());

        forwardButton = addRenderableWidget(Button.builder(Component.literal("下一首"), btn -> {
            if (inRoom) {
                String roomId = currentRoomId();
                if (roomId != null) {
                    UiChannelSender.sendRoomAction(roomId, "NEXT_TRACK");
                }
            } else {
                UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_NEXT", 0L, null);
            }
        }).bounds(layout.buttonRects.get(3).x, layout.buttonRects.get(3).y, layout.buttonRects.get(3).w, layout.buttonRects.get(3).h).build());

        // In a room this sends LEAVE_ROOM instead of stopping, and tick relabels the button to
        // match.
        stopButton = addRenderableWidget(Button.builder(Component.literal("停止"), btn -> {
            if (inRoom) {
                String roomId = currentRoomId();
                if (roomId != null) {
                    UiChannelSender.sendRoomAction(roomId, "LEAVE_ROOM");
                }
            } else {
                UiChannelSender.sendDirectStop();
            }
        }).bounds(layout.buttonRects.get(4).x, layout.buttonRects.get(4).y, layout.buttonRects.get(4).w, layout.buttonRects.get(4).h).build());

        // The initial label already shows the queue size, and tick refreshes it afterwards.
        queueButton = addRenderableWidget(Button.builder(buildQueueLabel(), btn ->
                this.minecraft.setScreen(new MusicQueueScreen(this))
        ).bounds(layout.buttonRects.get(5).x, layout.buttonRects.get(5).y, layout.buttonRects.get(5).w, layout.buttonRects.get(5).h).build());

        playlistButton = addRenderableWidget(Button.builder(Component.literal("歌单"), btn ->
                this.minecraft.setScreen(new MusicPlaylistHomeScreen())
        ).bounds(layout.buttonRects.get(6).x, layout.buttonRects.get(6).y, layout.buttonRects.get(6).w, layout.buttonRects.get(6).h).build());

        closeButton = addRenderableWidget(Button.builder(Component.literal("关闭"), btn -> onClose()
        ).bounds(layout.buttonRects.get(7).x, layout.buttonRects.get(7).y, layout.buttonRects.get(7).w, layout.buttonRects.get(7).h).build());
    }

    /**
     * Example: a queue of 3 gives "队列(3)", and an empty queue gives the plain label without a
     * count.
     */
    private Component buildQueueLabel() {
        int n = DirectQueueState.size();
        return Component.literal(n > 0 ? "队列(" + n + ")" : "队列");
    }

    @Override
    public void tick() {
        super.tick();

        // inRoom must be set before currentPlayback and currentMeta run below, since both filter
        // by it.
        RoomSnapshotModel snap = RoomSnapshotState.getCurrent();
        inRoom = snap != null && snap.roomId != null && !snap.roomId.isBlank();

        PlaybackStateModel playback = currentPlayback();
        // Playback counts only if it has a non-blank audio URL, so a state with an empty URL
        // disables the pause, next and previous buttons.
        boolean hasPlayback = playback != null && playback.audioUrl != null && !playback.audioUrl.isBlank();

        if (openSearchButton != null) {
            openSearchButton.active = true;
        }
        if (pauseResumeButton != null) {
            pauseResumeButton.active = hasPlayback;
            // The label shows the resume text only while there is playback and it is paused.
            boolean paused = hasPlayback && playback.paused;
            pauseResumeButton.setMessage(Component.literal(paused ? "继续" : "暂停"));
        }
        if (backwardButton != null) {
            backwardButton.active = !inRoom && hasPlayback;
        }
        if (forwardButton != null) {
            forwardButton.active = hasPlayback;
        }
        if (stopButton != null) {
            // Leaving a room is allowed even with nothing playing, while stopping in direct mode
            // needs playback.
            stopButton.active = inRoom || hasPlayback;
            stopButton.setMessage(Component.literal(inRoom ? "离开歌房" : "停止"));
        }
        if (queueButton != null) {
            // The queue and playlist screens are reachable only in direct mode.
            queueButton.active = !inRoom;
            queueButton.setMessage(buildQueueLabel());
        }
        if (playlistButton != null) {
            playlistButton.active = !inRoom;
        }

        TrackMetaModel meta = currentMeta();
        String coverUrl = meta == null ? null : meta.coverUrl;
        // Called on every tick. tryLoadCoverAsync itself skips repeats, so only a new URL, or a
        // failed URL after its cooldown, starts a download.
        tryLoadCoverAsync(coverUrl);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.fill(0, 0, this.width, this.height, 0x66000000);

        Layout layout = buildLayout();
        // The panel is filled before the header band, so the header is drawn over the panel's top
        // strip.
        ctx.fill(layout.panelX, layout.panelY, layout.panelX + layout.panelW, layout.panelY + layout.panelH, 0xD9101115);
        ctx.fill(layout.panelX, layout.panelY, layout.panelX + layout.panelW, layout.panelY + layout.headerH, 0xE61A1D24);

        if (inRoom) {
            RoomSnapshotModel snap = RoomSnapshotState.getCurrent();
            // The header shows the raw room id as the room name, and an empty string if the
            // snapshot has cleared since the last tick.
            String roomName = snap != null && snap.roomId != null ? snap.roomId : "";
            ctx.text(this.font, Component.literal("怕酱点歌姬  |  歌房: " + roomName), layout.panelX + 12, layout.panelY + 7, 0xFF96E9AF, false);
        } else {
            ctx.text(this.font, Component.literal("怕酱点歌姬"), layout.panelX + 12, layout.panelY + 7, 0xFFFFFFFF, false);
        }

        drawCurrentSection(ctx, layout, mouseX, mouseY);

        // Widgets are drawn by the superclass last, so buttons end up over the panel fills.
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    private void drawCurrentSection(GuiGraphicsExtractor ctx, Layout layout, int mouseX, int mouseY) {
        TrackMetaModel meta = currentMeta();
        PlaybackStateModel playback = currentPlayback();

        ctx.fill(layout.contentX, layout.contentY, layout.contentX + layout.contentW, layout.contentY + layout.contentH, 0x55171A20);
        ctx.fill(layout.contentX, layout.contentY, layout.contentX + layout.contentW, layout.contentY + 18, 0x22171A20);
        ctx.text(this.font, Component.literal("当前播放"), layout.contentX + 8, layout.contentY + 5, 0xFFFFFFFF, false);

        drawCover(ctx, layout.coverX, layout.coverY, layout.coverSize, layout.coverSize);

        String title = meta != null && meta.title != null && !meta.title.isBlank() ? meta.title : "暂无歌曲";
        String artist = meta != null && meta.artist != null && !meta.artist.isBlank() ? meta.artist : "—";
        // Duration comes from the track metadata first and falls back to the playback state when
        // the metadata has none.
        long duration = meta == null ? 0L : meta.durationMs;
        long now = 0L;
        boolean paused = false;
        if (playback != null) {
            // While dragging, the preview position is shown so the bar and time follow the mouse.
            // Otherwise the bridge's approximate position is used. With no playback the position
            // stays 0.
            now = draggingProgress && dragPreviewMs >= 0 ? dragPreviewMs : MusicPlaybackBridge.getApproxPositionMs();
            paused = playback.paused;
            if (duration <= 0L) {
                duration = playback.durationMs;
            }
        }

        // Title and artist are cut by character count, and the artist gets 4 fewer characters to
        // leave room for its prefix.
        ctx.text(this.font, Component.literal(trim(title, layout.infoTextMaxChars)), layout.infoX, layout.infoY, 0xFFFFFFFF, false);
        ctx.text(this.font, Component.literal("歌手: " + trim(artist, layout.infoTextMaxChars - 4)), layout.infoX, layout.infoY + 18, 0xFFB8C3CC, false);
        ctx.text(this.font, Component.literal("状态: " + (playback == null ? "未播放" : (paused ? "已暂停" : "播放中"))), layout.infoX, layout.infoY + 36, 0xFFD4DEE5, false);

        drawProgressBar(ctx, layout.barX, layout.barY, layout.barW, layout.barH, now, duration, mouseX, mouseY);
        ctx.text(this.font, Component.literal("进度: " + format(now) + " / " + format(duration)), layout.barX, layout.barY + 16, 0xFF96E9AF, false);

        drawLyricSection(ctx, layout, now);

        ctx.text(this.font, Component.literal("注：首次放歌可能会卡十几秒没声，但你可以随意拖动歌曲进度条~"), layout.contentX + 10, layout.hintY, 0xFF7F8790, false);
    }

    /**
     * Draws the current lyric line, its translation if there is one, and the next line at the
     * bottom of the lyric box.
     */
    private void drawLyricSection(GuiGraphicsExtractor ctx, Layout layout, long now) {
        ctx.fill(layout.lyricX, layout.lyricY, layout.lyricX + layout.lyricW, layout.lyricY + layout.lyricH, 0x3313171C);
        ctx.outline(layout.lyricX, layout.lyricY, layout.lyricW, layout.lyricH, 0x443A4048);

        LyricTimeline timeline = LyricState.getTimeline();
        if (timeline == null) {
            // A null timeline is replaced by an empty one, so current and next can still be called
            // and the no-lyrics text is shown.
            timeline = LyricTimeline.empty();
        }

        LyricLine current = timeline.current(now);
        LyricLine next = timeline.next(now);

        String currentMain = current != null && current.main != null && !current.main.isBlank() ? current.main : "当前无歌词";
        String currentTranslated = current != null && current.translated != null && !current.translated.isBlank() ? current.translated : "";
        String nextMain = next != null && next.main != null && !next.main.isBlank() ? next.main : "";

        int x = layout.lyricX + 10;
        int y = layout.lyricY + 10;
        int maxWidth = layout.lyricW - 20;

        ctx.text(this.font, Component.literal(trimByWidth(currentMain, maxWidth)), x, y, 0xFFFFFFFF, false);
        if (!currentTranslated.isBlank()) {
            ctx.text(this.font, Component.literal(trimByWidth(currentTranslated, maxWidth)), x, y + 18, 0xFFD4DEE5, false);
        }
        if (!nextMain.isBlank()) {
            // The next line's width is reduced by 30 px for its prefix, with a floor of 20 px.
            ctx.text(this.font, Component.literal("下一句: " + trimByWidth(nextMain, Math.max(20, maxWidth - 30))), x, layout.lyricY + layout.lyricH - 16, 0xFF96E9AF, false);
        }
    }

    private void drawProgressBar(GuiGraphicsExtractor ctx, int x, int y, int w, int h, long now, long total, int mouseX, int mouseY) {
        // The hover zone extends 2 px above and below the drawn bar, matching the knob's height.
        boolean hover = isInRect(mouseX, mouseY, x, y - 2, w, h + 4);
        ctx.fill(x, y, x + w, y + h, hover ? 0x664A5560 : 0x553A4048);
        if (total > 0L) {
            // The ratio is clamped to 0..1, so a position past the duration draws a full bar.
            // Nothing is filled and no knob is drawn while the total is 0 or less.
            // Example: now 90000, total 180000 gives 0.5, and with w 200 gives fillW 100.
            float progress = Math.max(0F, Math.min(1F, (float) now / total));
            int fillW = Math.max(0, Math.min(w, (int) (w * progress)));
            ctx.fill(x, y, x + fillW, y + h, 0xFF0BF45D);
            int knobX = x + fillW;
            // The knob is a 2 px wide mark centred on the end of the fill and 2 px taller than the
            // bar on each side.
            ctx.fill(knobX - 1, y - 2, knobX + 1, y + h + 2, 0xFFFFFFFF);
        }
        ctx.outline(x, y, w, h, hover ? 0xFF96E9AF : 0x663A4048);
    }

    /**
     * Draws the registered cover texture over a dark backing, or a placeholder whose text depends
     * on whether a load is in progress.
     */
    private void drawCover(GuiGraphicsExtractor ctx, int x, int y, int w, int h) {
        ctx.fill(x, y, x + w, y + h, 0xFF20242B);
        if (coverTextureId != null) {
            ctx.blit(RenderPipelines.GUI_TEXTURED, coverTextureId, x, y, 0, 0, w, h, w, h);
            ctx.outline(x, y, w, h, 0x663A4048);
        } else {
            ctx.outline(x, y, w, h, 0xFF3A4048);
            if (coverLoading) {
                ctx.text(this.font, Component.literal("加载中"), x + Math.max(8, w / 2 - 18), y + h / 2 - 4, 0xFF96E9AF, false);
            } else {
                ctx.text(this.font, Component.literal("封面"), x + Math.max(8, w / 2 - 12), y + h / 2 - 4, 0xFFB8C3CC, false);
            }
        }
    }

    /**
     * Starts at most one cover download at a time for a URL, and skips a URL that is already shown
     * or that failed within the cooldown. A null or blank URL releases the current cover and
     * resets the retry state, so the next real URL loads at once.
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
        // The cover for this URL is already registered and shown.
        if (url.equals(lastCoverUrl) && coverTextureId != null) {
            return;
        }
        if (url.equals(lastTriedCoverUrl) && coverLoading) {
            return;
        }
        // Do not retry a URL that failed recently until the cooldown has passed
        if (url.equals(lastTriedCoverUrl) && coverTextureId == null && !coverLoading && now - lastCoverFailAt < COVER_RETRY_COOLDOWN_MS) {
            return;
        }

        // These are set before the task starts, so the next tick hits the in-flight guard above.
        coverLoading = true;
        coverStatus = "加载中";
        lastTriedCoverUrl = url;

        // Network I/O and image decoding run off the client thread. Every exit path of the latest
        // download must clear coverLoading, otherwise the checks above would block this URL from
        // being tried again.
        CompletableFuture.runAsync(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(true);
                // Connect and read waits are capped at 5 and 10 seconds. A timeout throws and ends
                // in the catch below, which starts the retry cooldown.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                connection.connect();

                // Any non-2xx status is a failure and starts the retry cooldown. The cover shown,
                // another track's, is dropped, unless a newer track's download has taken over.
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    coverStatus = "HTTP " + code;
                    if (url.equals(lastTriedCoverUrl)) {
                        clearCoverTexture();
                    }
                    lastCoverFailAt = System.currentTimeMillis();
                    return;
                }

                try (InputStream in = connection.getInputStream()) {
                    // ImageIO.read returns null when no installed reader can decode the stream,
                    // and that case is handled as a failure below.
                    BufferedImage buffered = ImageIO.read(in);
                    if (buffered == null) {
                        coverStatus = "图片解析失败";
                        if (url.equals(lastTriedCoverUrl)) {
                            clearCoverTexture();
                        }
                        lastCoverFailAt = System.currentTimeMillis();
                        return;
                    }

                    // Pixel copying runs on the background thread. Only texture work is moved to
                    // the client thread with execute.
                    NativeImage image = toNativeImage(buffered);
                    var client = Minecraft.getInstance();
                    // The id comes from the URL's hash in hex, so one URL always maps to the same
                    // id. Example: a hash of -1 gives "cover_ffffffff".
                    Identifier newId = Identifier.fromNamespaceAndPath("zmusic", "cover_" + Integer.toHexString(url.hashCode()));

                    client.execute(() -> {
                        // A download overtaken by a newer track's is dropped, so it neither
                        // replaces that cover nor ends its loading.
                        if (!url.equals(lastTriedCoverUrl)) {
                            image.close();
                            return;
                        }
                        try {
                            // The texture shown so far is released before the new one is
                            // registered in its place.
                            if (coverTextureId != null) {
                                client.getTextureManager().release(coverTextureId);
                            }
                            DynamicTexture texture = new DynamicTexture(() -> "zmusic_cover", image);
                            client.getTextureManager().register(newId, texture);
                            coverTextureId = newId;
                            lastCoverUrl = url;
                            coverStatus = "已加载";
                            lastCoverFailAt = 0L;
                        } catch (Exception e) {
                            e.printStackTrace();
                            coverStatus = "纹理注册失败: " + e.getClass().getSimpleName();
                            lastCoverFailAt = System.currentTimeMillis();
                            try {
                                image.close();
                            } catch (Exception ignored) {
                            }
                        } finally {
                            // Runs on success and on failure, so the in-flight guard is lifted for
                            // the URL that owns this load.
                            coverLoading = false;
                        }
                    });
                }
            } catch (Exception e) {
                // Covers a bad URL, connection and read failures, and timeouts. The image and the
                // texture are not created on these paths.
                coverStatus = "封面加载失败";
                if (url.equals(lastTriedCoverUrl)) {
                    clearCoverTexture();
                }
                lastCoverFailAt = System.currentTimeMillis();
            } finally {
                // The connection is closed on every exit, including the early returns for bad
                // status and undecodable data.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Releasing the texture is queued on the client thread, while the fields are reset at once, so
     * callers on either thread see no cover right away. Clearing coverLoading here also lifts the
     * in-flight guard.
     */
    private void clearCoverTexture() {
        var client = Minecraft.getInstance();
        if (coverTextureId != null) {
            Identifier old = coverTextureId;
            client.execute(() -> client.getTextureManager().release(old));
        }
        coverTextureId = null;
        lastCoverUrl = null;
        coverLoading = false;
    }

    /**
     * Builds a texture image the same size as the decoded picture, making one setPixel call per
     * pixel, so the cost grows with width times height.
     */
    private static NativeImage toNativeImage(BufferedImage buffered) {
        int width = buffered.getWidth();
        int height = buffered.getHeight();
        // 逐像素复制 BufferedImage 的 ARGB 值
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setPixel(x, y, buffered.getRGB(x, y));
            }
        }
        return image;
    }

    /**
     * Only a left click inside the bar's hit zone starts a drag, and it needs playback and a known
     * duration. The zone is 4 px taller than the bar on each side. The click sets a preview but
     * sends nothing yet.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        if (click.button() == 0) {
            Layout layout = buildLayout();
            PlaybackStateModel playback = currentPlayback();
            long duration = getCurrentDurationMs();
            if (playback != null && duration > 0L && isInRect(click.x(), click.y(), layout.barX, layout.barY - 4, layout.barW, layout.barH + 8)) {
                draggingProgress = true;
                dragPreviewMs = calcSeekMs(click.x(), layout.barX, layout.barW, duration);
                return true;
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        // Returns true even when the duration has dropped to 0, so the drag stays captured and the
        // last preview is kept.
        if (click.button() == 0 && draggingProgress) {
            Layout layout = buildLayout();
            long duration = getCurrentDurationMs();
            if (duration > 0L) {
                dragPreviewMs = calcSeekMs(click.x(), layout.barX, layout.barW, duration);
            }
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Exactly one seek is sent per drag, on release, as a room SEEK_TO or a direct seek. The
        // preview is reset so drawing goes back to the live position.
        if (click.button() == 0 && draggingProgress) {
            draggingProgress = false;
            if (dragPreviewMs >= 0) {
                if (inRoom) {
                    String roomId = currentRoomId();
                    if (roomId != null) {
                        UiChannelSender.sendRoomAction(roomId, "SEEK_TO", dragPreviewMs, null);
                    }
                } else {
                    UiChannelSender.sendDirectSeekTo(dragPreviewMs);
                }
            }
            dragPreviewMs = -1L;
            return true;
        }
        return super.mouseReleased(click);
    }

    /**
     * Drops calls that come within 120 ms of the last send unless force is set. Example: a send at
     * 1000 means a call at 1100 is dropped and one at 1120 goes out.
     */
    private void sendSeekWithCooldown(long targetMs, boolean force) {
        long now = System.currentTimeMillis();
        if (!force && now - lastSeekSendAt < SEEK_SEND_COOLDOWN_MS) {
            return;
        }
        lastSeekSendAt = now;
        UiChannelSender.sendDirectSeekTo(targetMs);
    }

    /**
     * Maps the mouse x to a position in the track, clamping to the bar's ends. Example: barX 100,
     * barW 200 and mouseX 150 give a ratio of 0.25, which for 180000 ms is 45000 ms.
     */
    private long calcSeekMs(double mouseX, int barX, int barW, long durationMs) {
        double ratio = (mouseX - barX) / barW;
        ratio = Math.max(0.0, Math.min(1.0, ratio));
        return (long) (durationMs * ratio);
    }

    /**
     * Uses the metadata duration when it is positive. Otherwise it uses the playback duration,
     * with negatives turned into 0.
     */
    private long getCurrentDurationMs() {
        TrackMetaModel meta = currentMeta();
        if (meta != null && meta.durationMs > 0L) {
            return meta.durationMs;
        }
        PlaybackStateModel playback = currentPlayback();
        return playback == null ? 0L : Math.max(0L, playback.durationMs);
    }

    /**
     * Returns null when there is no snapshot. The room actions above then send nothing.
     */
    private String currentRoomId() {
        RoomSnapshotModel snap = RoomSnapshotState.getCurrent();
        return snap == null ? null : snap.roomId;
    }

    /**
     * Returns metadata only when its room id matches the current room, ignoring case, or
     * "__direct__" outside a room, so data left over from the other mode is hidden.
     */
    private TrackMetaModel currentMeta() {
        TrackMetaModel meta = TrackMetaState.getCurrent();
        if (meta == null) {
            return null;
        }
        if (inRoom) {
            String roomId = currentRoomId();
            return roomId != null && roomId.equalsIgnoreCase(meta.roomId) ? meta : null;
        }
        return "__direct__".equalsIgnoreCase(meta.roomId) ? meta : null;
    }

    /**
     * Applies the same room filter as currentMeta, here to the playback state.
     */
    private PlaybackStateModel currentPlayback() {
        PlaybackStateModel state = MusicSyncState.getCurrent();
        if (state == null) {
            return null;
        }
        if (inRoom) {
            String roomId = currentRoomId();
            return roomId != null && roomId.equalsIgnoreCase(state.roomId) ? state : null;
        }
        return "__direct__".equalsIgnoreCase(state.roomId) ? state : null;
    }

    /**
     * Edges are inclusive on all four sides.
     */
    private boolean isInRect(double mouseX, double mouseY, double x, double y, double w, double h) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    /**
     * Cuts to max characters including the ellipsis. Example: "abcdefghij" with max 5 gives
     * "abcd…".
     */
    private String trim(String s, int max) {
        if (s == null) {
            return "";
        }
        if (s.length() <= max) {
            return s;
        }
        return s.substring(0, Math.max(0, max - 1)) + "…";
    }

    /**
     * Cuts to fit maxWidth pixels with room for the ellipsis, but always keeps at least 10 px of
     * text.
     */
    private String trimByWidth(String s, int maxWidth) {
        if (s == null) {
            return "";
        }
        if (this.font.width(s) <= maxWidth) {
            return s;
        }
        return this.font.plainSubstrByWidth(s, Math.max(10, maxWidth - this.font.width("…"))) + "…";
    }

    /**
     * Negative times show as 00:00. Minutes do not wrap into hours, so 3725000 ms gives "62:05".
     */
    private String format(long ms) {
        if (ms < 0) {
            ms = 0;
        }
        long totalSec = ms / 1000L;
        long min = totalSec / 60L;
        long sec = totalSec % 60L;
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Computes all geometry from the current screen size alone, so drawing, hit-testing and button
     * bounds agree at any moment.
     */
    private Layout buildLayout() {
        int outerMargin = 8;
        int headerH = 22;

        // Taken together, each max and min pair leaves the panel at the screen size minus 16 on
        // that axis, centred with an 8 px margin.
        int panelW = Math.max(240, this.width - outerMargin * 2);
        panelW = Math.min(panelW, this.width - outerMargin * 2);
        int panelH = Math.max(180, this.height - outerMargin * 2);
        panelH = Math.min(panelH, this.height - outerMargin * 2);

        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        int buttonsBottomPadding = 6;
        int buttonGap = 4;
        int buttonH = 20;
        int totalButtons = 8;

        int availableButtonW = panelW - 16;
        int singleRowBtnW = (availableButtonW - buttonGap * (totalButtons - 1)) / totalButtons;
        // Example: panelW 600 gives (584 - 28) / 8 = 69 px, so one row is used. panelW 400 gives
        // 44 px, which is under 54, so two rows of 93 px are used.
        boolean twoRows = singleRowBtnW < 54;

        int row1Y;
        int row2Y;
        int startX = panelX + 8;
        List<Rect> buttonRects = new ArrayList<>();

        if (!twoRows) {
            row1Y = panelY + panelH - buttonsBottomPadding - buttonH;
            row2Y = row1Y;
            for (int i = 0; i < totalButtons; i++) {
                buttonRects.add(new Rect(startX + i * (singleRowBtnW + buttonGap), row1Y, singleRowBtnW, buttonH));
            }
        } else {
            int perRow = 4;
            int rowW = (availableButtonW - buttonGap * (perRow - 1)) / perRow;
            row2Y = panelY + panelH - buttonsBottomPadding - buttonH;
            row1Y = row2Y - buttonH - 4;
            for (int i = 0; i < perRow; i++) {
                buttonRects.add(new Rect(startX + i * (rowW + buttonGap), row1Y, rowW, buttonH));
            }
            for (int i = 0; i < perRow; i++) {
                buttonRects.add(new Rect(startX + i * (rowW + buttonGap), row2Y, rowW, buttonH));
            }
        }

        int hintReserve = panelH >= 260 ? 18 : 14;
        int hintY = Math.min(row1Y, row2Y) - hintReserve;

        int contentX = panelX + 8;
        int contentY = panelY + headerH + 4;
        int contentW = panelW - 16;
        // The content area is at least 60 px tall and ends 4 px above the hint line.
        int contentH = Math.max(60, hintY - contentY - 4);

        // The cover is a square of 40 to 96 px, bounded by a fifth of the content width and half
        // of the content height.
        // Example: contentW 584 and contentH 300 give min(116, 150) = 116, which is capped to 96.
        int coverSize = Math.min(96, Math.max(40, Math.min(contentW / 5, contentH / 2)));
        int coverX = contentX + 6;
        int coverY = contentY + 22;

        int infoX = coverX + coverSize + 8;
        int infoY = contentY + 22;
        int infoAreaW = (contentX + contentW - 8) - infoX;
        // Assumes about 7 px per character, with at least 12 characters.
        int infoTextMaxChars = Math.max(12, infoAreaW / 7);

        // The bar sits 48 to 72 px below the info text. Example: contentH 300 gives 190, which is
        // capped to 72.
        int barSpacing = Math.max(48, Math.min(72, contentH - 110));
        int barX = infoX;
        int barY = infoY + barSpacing;
        int barW = Math.max(80, infoAreaW);
        int barH = 10;

        int lyricX = contentX + 6;
        int lyricTopFromInfo = barY + 30;
        int lyricTopFromCover = coverY + coverSize + 6;
        // Lyrics start below whichever is lower, the progress text or the cover. The height is
        // never negative, so on a short screen the box can collapse to nothing.
        int lyricY = Math.max(lyricTopFromInfo, lyricTopFromCover);
        int lyricW = contentW - 12;
        int lyricH = Math.max(0, (contentY + contentH) - lyricY);

        return new Layout(
                panelX, panelY, panelW, panelH,
                headerH,
                contentX, contentY, contentW, contentH,
                coverX, coverY, coverSize,
                infoX, infoY, infoTextMaxChars,
                barX, barY, barW, barH,
                lyricX, lyricY, lyricW, lyricH,
                hintY,
                buttonRects
        );
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Holds one frame's geometry. buttonRects has 8 entries in button order.
     */
    private record Layout(
            int panelX,
            int panelY,
            int panelW,
            int panelH,
            int headerH,
            int contentX,
            int contentY,
            int contentW,
            int contentH,
            int coverX,
            int coverY,
            int coverSize,
            int infoX,
            int infoY,
            int infoTextMaxChars,
            int barX,
            int barY,
            int barW,
            int barH,
            int lyricX,
            int lyricY,
            int lyricW,
            int lyricH,
            int hintY,
            List<Rect> buttonRects
    ) {
    }

    private record Rect(int x, int y, int w, int h) {
    }
}
