/*
 * Shows the now-playing view for either a room or direct playback, with eight control buttons, a
 * cover image, track text, a draggable progress bar and the current and next lyric lines. Each
 * tick, method_25393 reads the shared state holders to decide room mode, enable and relabel the
 * buttons and request a cover download. Each draw rebuilds a Layout from the current size and
 * paints from the same state. currentMeta and currentPlayback keep only entries whose roomId
 * matches the current room, or "__direct__" outside a room. Downloads run off the client thread
 * and hand the decoded image back through client.execute.
 */
package me.brararo.zmusic.ui;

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

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * The button fields stay null until method_25426 has run, which is why method_25393 null-checks
 * each one before touching it.
 */
public final class MusicMainScreen extends class_437 {
    private class_4185 openSearchButton;
    private class_4185 pauseResumeButton;
    private class_4185 backwardButton;
    private class_4185 forwardButton;
    private class_4185 stopButton;
    private class_4185 queueButton;
    private class_4185 playlistButton;
    private class_4185 closeButton;
    /**
     * Recomputed on every tick from the room snapshot and true only for a non-blank roomId. Until
     * the first tick it is false, so handlers, drawing and the state filters act in direct mode.
     */
    private boolean inRoom;

    /**
     * Static, so the registered cover and download bookkeeping outlive a single screen instance,
     * and a reopened screen reuses the cover without downloading again. lastCoverUrl is set only
     * together with coverTextureId after a successful registration, and it is cleared with it.
     */
    private static String lastCoverUrl = null;
    private static class_2960 coverTextureId = null;
    private static boolean coverLoading = false;
    private static String coverStatus = "未加载";
    private boolean draggingProgress = false;
    /**
     * A value of -1 means there is no drag preview. A value of 0 or more replaces the playback
     * position in drawing while draggingProgress is set.
     */
    private long dragPreviewMs = -1L;
    private long lastSeekSendAt = 0L;
    /**
     * Throttle used by sendSeekWithCooldown. A seek that is not forced goes out at most once per
     * 120 ms.
     */
    private static final long SEEK_SEND_COOLDOWN_MS = 120L;

    /**
     * Holds the URL of the latest download started. Background completions compare their own URL
     * with it to tell whether a newer track's download has replaced theirs.
     */
    private static String lastTriedCoverUrl = null;
    private static long lastCoverFailAt = 0L;
    /**
     * After a failure at time t, the same URL is tried again no earlier than t + 5000 ms, although
     * it is requested on every tick.
     */
    private static final long COVER_RETRY_COOLDOWN_MS = 5000L;

    public MusicMainScreen() {
        super(class_2561.method_43470("怕酱点歌姬"));
    }

    @Override
    protected void method_25426() {
        // Computed once here. Rect indices 0 to 7 map to the buttons in creation order, so
        // reordering the buttons changes where each one lands, in one row or two rows of four.
        Layout layout = buildLayout();

        this.openSearchButton = this.method_37063(
                class_4185.method_46430(class_2561.method_43470("点歌"), btn -> {
                    // The search screen gets a supplier rather than an id, so the room id is read
                    // when the supplier is called. Outside a room it yields "__direct__".
                    this.field_22787.method_1507(new MusicSearchScreen(this.inRoom, () ->
                            this.inRoom ? this.currentRoomId() : "__direct__"
                    ));
                }).method_46434(layout.buttonRects.get(0).x, layout.buttonRects.get(0).y, layout.buttonRects.get(0).w, layout.buttonRects.get(0).h).method_46431()
        );

        this.pauseResumeButton = this.method_37063(
                class_4185.method_46430(class_2561.method_43470("暂停"), btn -> {
                    // In a room the toggle is sent as a room action, and only when a room id is
                    // known. Otherwise the direct toggle is sent.
                    if (this.inRoom) {
                        String roomId = this.currentRoomId();
                        if (roomId != null) {
                            UiChannelSender.sendRoomAction(roomId, "TOGGLE_PAUSE");
                        }
                    } else {
                        UiChannelSender.sendDirectTogglePause();
                    }
                }).method_46434(layout.buttonRects.get(1).x, layout.buttonRects.get(1).y, layout.buttonRects.get(1).w, layout.buttonRects.get(1).h).method_46431()
        );

        this.backwardButton = this.method_37063(
                class_4185.method_46430(class_2561.method_43470("上一首"), btn -> {
                    // In a room this click does nothing. method_25393 also sets this button's flag
                    // to false whenever inRoom holds.
                    if (!this.inRoom) {
                        UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_PREV", 0L, null);
                    }
                }).method_46434(layout.buttonRects.get(2).x, layout.buttonRects.get(2).y, layout.buttonRects.get(2).w, layout.buttonRects.get(2).h).method_46431()
        );

        this.forwardButton = this.method_37063(
                class_4185.method_46430(class_2561.method_43470("下一首"), btn -> {
                    if (this.inRoom) {
                        String roomId = this.currentRoomId();
                        if (roomId != null) {
                            UiChannelSender.sendRoomAction(roomId, "NEXT_TRACK");
                        }
                    } else {
                        UiChannelSender.sendRoomAction("__direct__", "DIRECT_PLAYLIST_NEXT", 0L, null);
                    }
                }).method_46434(layout.buttonRects.get(3).x, layout.buttonRects.get(3).y, layout.buttonRects.get(3).w, layout.buttonRects.get(3).h).method_46431()
        );

        this.stopButton = this.method_37063(
                class_4185.method_46430(class_2561.method_43470("停止"), btn -> {
                    // In a room this button leaves the room instead of stopping playback, and the
                    // tick swaps its label to match.
                    if (this.inRoom) {
                        String roomId = this.currentRoomId();
                        if (roomId != null) {
                            UiChannelSender.sendRoomAction(roomId, "LEAVE_ROOM");
                        }
                    } else {
                        UiChannelSender.sendDirectStop();
                    }
                }).method_46434(layout.buttonRects.get(4).x, layout.buttonRects.get(4).y, layout.buttonRects.get(4).w, layout.buttonRects.get(4).h).method_46431()
        );

        // The label shows the direct queue size and is rebuilt on every tick.
        this.queueButton = this.method_37063(
                class_4185.method_46430(buildQueueLabel(), btn -> {
                    // The queue screen receives this screen instance.
                    this.field_22787.method_1507(new MusicQueueScreen(this));
                }).method_46434(layout.buttonRects.get(5).x, layout.buttonRects.get(5).y, layout.buttonRects.get(5).w, layout.buttonRects.get(5).h).method_46431()
        );

        this.playlistButton = this.method_37063(
                class_4185.method_46430(class_2561.method_43470("歌单"), btn -> {
                    this.field_22787.method_1507(new MusicPlaylistHomeScreen());
                }).method_46434(layout.buttonRects.get(6).x, layout.buttonRects.get(6).y, layout.buttonRects.get(6).w, layout.buttonRects.get(6).h).method_46431()
        );

        this.closeButton = this.method_37063(
                class_4185.method_46430(class_2561.method_43470("关闭"), btn -> {
                    this.method_25419();
                }).method_46434(layout.buttonRects.get(7).x, layout.buttonRects.get(7).y, layout.buttonRects.get(7).w, layout.buttonRects.get(7).h).method_46431()
        );
    }

    private class_2561 buildQueueLabel() {
        // With three queued entries the label reads "队列(3)".
        int n = DirectQueueState.size();
        return class_2561.method_43470("队列(" + n + ")");
    }

    @Override
    public void method_25393() {
        super.method_25393();

        RoomSnapshotModel snap = RoomSnapshotState.getCurrent();
        // This must run before currentPlayback and currentMeta below, because both filter by
        // inRoom.
        this.inRoom = snap != null && snap.roomId != null && !snap.roomId.isBlank();

        PlaybackStateModel playback = currentPlayback();
        // Playback counts only when the filtered state has a non-blank audioUrl. A state for
        // another room is null here, so it counts as no playback.
        boolean hasPlayback = playback != null && playback.audioUrl != null && !playback.audioUrl.isBlank();

        // The field_22763 flag is reassigned every tick from mode and playback. For example, in a
        // room with playback, backward, queue and playlist get false, while pause, forward and
        // stop get true.
        if (this.openSearchButton != null) {
            this.openSearchButton.field_22763 = true;
        }
        if (this.pauseResumeButton != null) {
            this.pauseResumeButton.field_22763 = hasPlayback;
            // The paused label is used only when there is playback. With no playback the button
            // keeps the non-paused text.
            boolean paused = hasPlayback && playback.paused;
            this.pauseResumeButton.method_25355(class_2561.method_43470(paused ? "继续" : "暂停"));
        }
        if (this.backwardButton != null) {
            this.backwardButton.field_22763 = !this.inRoom && hasPlayback;
        }
        if (this.forwardButton != null) {
            this.forwardButton.field_22763 = hasPlayback;
        }
        if (this.stopButton != null) {
            this.stopButton.field_22763 = this.inRoom || hasPlayback;
            this.stopButton.method_25355(class_2561.method_43470(this.inRoom ? "离开歌房" : "停止"));
        }
        if (this.playlistButton != null) {
            this.playlistButton.field_22763 = !this.inRoom;
        }
        if (this.queueButton != null) {
            this.queueButton.field_22763 = !this.inRoom;
            this.queueButton.method_25355(buildQueueLabel());
        }

        TrackMetaModel meta = currentMeta();
        String coverUrl = meta == null ? null : meta.coverUrl;
        // Called on every tick with the filtered cover URL. The early returns in tryLoadCoverAsync
        // stop this from starting a new download each tick.
        tryLoadCoverAsync(coverUrl);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Painting order matters: a dim over the whole screen first, then the panel body, then the
        // header strip, so each layer covers the previous one.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);

        // Rebuilt every frame with the same computation as method_25426, so painted regions match
        // the button rects and the progress hit zone used by the mouse handlers.
        Layout layout = buildLayout();

        ctx.method_25294(layout.panelX, layout.panelY, layout.panelX + layout.panelW, layout.panelY + layout.panelH, 0xD9101115);
        ctx.method_25294(layout.panelX, layout.panelY, layout.panelX + layout.panelW, layout.panelY + layout.headerH, 0xE61A1D24);

        if (this.inRoom) {
            RoomSnapshotModel snap = RoomSnapshotState.getCurrent();
            // The header shows the raw roomId. A snapshot without one gives an empty name.
            String roomName = snap != null && snap.roomId != null ? snap.roomId : "";
            ctx.method_51439(this.field_22793, class_2561.method_43470("怕酱点歌姬  |  歌房: " + roomName), layout.panelX + 12, layout.panelY + 7, 0xFF96E9AF, false);
        } else {
            ctx.method_51439(this.field_22793, class_2561.method_43470("怕酱点歌姬"), layout.panelX + 12, layout.panelY + 7, 0xFFFFFFFF, false);
        }

        this.drawCurrentSection(ctx, layout, mouseX, mouseY);

        // Called after the panel is painted, so whatever the super call draws appears on top of it
        // rather than hidden under it.
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    private void drawCurrentSection(class_332 ctx, Layout layout, int mouseX, int mouseY) {
        TrackMetaModel meta = currentMeta();
        PlaybackStateModel playback = currentPlayback();

        ctx.method_25294(layout.contentX, layout.contentY, layout.contentX + layout.contentW, layout.contentY + layout.contentH, 0x55171A20);
        ctx.method_25294(layout.contentX, layout.contentY, layout.contentX + layout.contentW, layout.contentY + 18, 0x22171A20);
        ctx.method_51439(this.field_22793, class_2561.method_43470("当前播放"), layout.contentX + 8, layout.contentY + 5, 0xFFFFFFFF, false);

        drawCover(ctx, layout.coverX, layout.coverY, layout.coverSize, layout.coverSize);

        // Blank or missing title and artist fall back to placeholder text, so a track from another
        // room, filtered to null, shows as no track.
        String title = meta == null || meta.title == null || meta.title.isBlank() ? "暂无歌曲" : meta.title;
        String artist = meta == null || meta.artist == null || meta.artist.isBlank() ? "—" : meta.artist;
        long duration = meta == null ? 0L : meta.durationMs;
        long now = 0L;
        boolean paused = false;
        if (playback != null) {
            // While dragging with a preview, the text and bar follow the mouse position instead of
            // the bridge's approximate position. With no playback, now stays 0 and the duration
            // comes only from meta.
            now = this.draggingProgress && this.dragPreviewMs >= 0L ? this.dragPreviewMs : MusicPlaybackBridge.getApproxPositionMs();
            paused = playback.paused;
            // Meta duration takes priority. The playback duration is used only when meta gives 0
            // or less, the same order as getCurrentDurationMs.
            if (duration <= 0L) {
                duration = playback.durationMs;
            }
        }

        ctx.method_51439(this.field_22793, class_2561.method_43470(trim(title, layout.infoTextMaxChars)), layout.infoX, layout.infoY, 0xFFFFFFFF, false);
        // The character budget is cut by 4 to make room for the prefix in front of the artist.
        ctx.method_51439(this.field_22793, class_2561.method_43470("歌手: " + trim(artist, layout.infoTextMaxChars - 4)), layout.infoX, layout.infoY + 18, 0xFFB8C3CC, false);
        ctx.method_51439(this.field_22793, class_2561.method_43470("状态: " + (playback == null ? "未播放" : (paused ? "已暂停" : "播放中"))), layout.infoX, layout.infoY + 36, 0xFFD4DEE5, false);

        drawProgressBar(ctx, layout.barX, layout.barY, layout.barW, layout.barH, now, duration, mouseX, mouseY);
        ctx.method_51439(this.field_22793, class_2561.method_43470("进度: " + this.format(now) + " / " + this.format(duration)), layout.barX, layout.barY + 16, 0xFF96E9AF, false);

        // The lyric lookup uses the same now as the bar, so dragging also previews the lyric at
        // the target position.
        this.drawLyricSection(ctx, layout, now);

        ctx.method_51439(this.field_22793, class_2561.method_43470("注：首次放歌可能会卡十几秒没声，但你可以随意拖动歌曲进度条~"), layout.contentX + 10, layout.hintY, 0xFF7F8790, false);
    }

    private void drawLyricSection(class_332 ctx, Layout layout, long now) {
        ctx.method_25294(layout.lyricX, layout.lyricY, layout.lyricX + layout.lyricW, layout.lyricY + layout.lyricH, 0x3313171C);
        ctx.method_73198(layout.lyricX, layout.lyricY, layout.lyricW, layout.lyricH, 0x443A4048);

        LyricTimeline timeline = LyricState.getTimeline();
        // A missing timeline is replaced by an empty one, so current and next can be called
        // without a null check.
        if (timeline == null) {
            timeline = LyricTimeline.empty();
        }

        LyricLine current = timeline.current(now);
        LyricLine next = timeline.next(now);

        String currentMain = current == null || current.main == null || current.main.isBlank() ? "当前无歌词" : current.main;
        String currentTranslated = current == null || current.translated == null || current.translated.isBlank() ? "" : current.translated;
        String nextMain = next == null || next.main == null || next.main.isBlank() ? "" : next.main;

        int x = layout.lyricX + 10;
        int y = layout.lyricY + 10;
        int maxWidth = layout.lyricW - 20;

        ctx.method_51439(this.field_22793, class_2561.method_43470(trimByWidth(currentMain, maxWidth)), x, y, 0xFFFFFFFF, false);
        // The translation line is drawn 18 px under the main line, and only when it is non-blank.
        if (!currentTranslated.isBlank()) {
            ctx.method_51439(this.field_22793, class_2561.method_43470(trimByWidth(currentTranslated, maxWidth)), x, y + 18, 0xFFD4DEE5, false);
        }
        if (!nextMain.isBlank()) {
            // The next line is pinned 16 px above the lyric box bottom. Its width is reduced by 30
            // px for the prefix but never below 20 px.
            ctx.method_51439(this.field_22793, class_2561.method_43470("下一句: " + trimByWidth(nextMain, Math.max(20, maxWidth - 30))), x, layout.lyricY + layout.lyricH - 16, 0xFF96E9AF, false);
        }
    }

    private void drawProgressBar(class_332 ctx, int x, int y, int w, int h, long now, long total, int mouseX, int mouseY) {
        // The hover zone extends 2 px above and below the bar.
        boolean hover = isInRect(mouseX, mouseY, x, y - 2, w, h + 4);
        ctx.method_25294(x, y, x + w, y + h, hover ? 0x664A5560 : 0x553A4048);

        // With a total of 0 or less, only the track and outline are drawn, with no fill or knob.
        if (total > 0L) {
            // The ratio is clamped to 0..1, so a position past the total fills the bar without
            // overflowing. For example, now 30000 and total 120000 on a 200 px bar give 0.25, so
            // fillW is 50 and the 2 px knob sits at x + 50.
            float progress = Math.max(0f, Math.min(1f, (float) now / total));
            int fillW = Math.max(0, Math.min(w, (int) (w * progress)));
            ctx.method_25294(x, y, x + fillW, y + h, 0xFF0BF45D);

            int knobX = x + fillW;
            ctx.method_25294(knobX - 1, y - 2, knobX + 1, y + h + 2, 0xFFFFFFFF);
        }

        ctx.method_73198(x, y, w, h, hover ? 0xFF96E9AF : 0x663A4048);
    }

    private void drawCover(class_332 ctx, int x, int y, int w, int h) {
        ctx.method_25294(x, y, x + w, y + h, 0xFF20242B);

        // While no texture is registered, a placeholder with an outline is drawn, and its text
        // depends on coverLoading.
        if (coverTextureId != null) {
            ctx.method_25290(class_10799.field_56883, coverTextureId, x, y, 0.0F, 0.0F, w, h, w, h);
            ctx.method_73198(x, y, w, h, 0x663A4048);
        } else {
            ctx.method_73198(x, y, w, h, 0xFF3A4048);

            if (coverLoading) {
                ctx.method_51439(this.field_22793, class_2561.method_43470("加载中"), x + Math.max(8, w / 2 - 18), y + h / 2 - 4, 0xFF96E9AF, false);
            } else {
                ctx.method_51439(this.field_22793, class_2561.method_43470("封面"), x + Math.max(8, w / 2 - 12), y + h / 2 - 4, 0xFFB8C3CC, false);
            }
        }
    }

    private void tryLoadCoverAsync(String url) {
        // A missing URL clears the cover and resets retry bookkeeping, so the next real URL is
        // tried at once.
        if (url == null || url.isBlank()) {
            this.clearCoverTexture();
            coverStatus = "无封面链接";
            lastTriedCoverUrl = null;
            lastCoverFailAt = 0L;
            return;
        }

        long now = System.currentTimeMillis();

        // These guards run in order: the cover is already shown for this URL, then a download for
        // it is in flight, then it failed within the cooldown. A different URL passes all three,
        // even while another download is running.
        if (url.equals(lastCoverUrl) && coverTextureId != null) {
            return;
        }
        if (url.equals(lastTriedCoverUrl) && coverLoading) {
            return;
        }

        // A recently failed URL is not retried until the cooldown has passed
        if (url.equals(lastTriedCoverUrl)
                && coverTextureId == null
                && !coverLoading
                && (now - lastCoverFailAt) < COVER_RETRY_COOLDOWN_MS) {
            return;
        }

        // These are set before the task starts, so the next tick's guards already see this
        // download as in flight.
        coverLoading = true;
        coverStatus = "加载中";
        lastTriedCoverUrl = url;

        // The network fetch and decoding run on CompletableFuture's default executor, off the
        // client thread.
        CompletableFuture.runAsync(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(true);
                // Connect waits at most 5 s and each read at most 10 s. A timeout lands in the
                // outer catch as a failure.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                connection.connect();

                int code = connection.getResponseCode();
                // A non-2xx status counts as a failure, so the retry cooldown applies. The texture
                // shown, another track's, is dropped, unless a newer track's download has taken
                // over.
                if (code < 200 || code >= 300) {
                    coverStatus = "HTTP " + code;
                    if (url.equals(lastTriedCoverUrl)) this.clearCoverTexture();
                    lastCoverFailAt = System.currentTimeMillis();
                    return;
                }

                try (InputStream in = connection.getInputStream()) {
                    // ImageIO.read returns null when no installed reader recognizes the data, and
                    // that is treated like any other failure.
                    BufferedImage buffered = ImageIO.read(in);
                    if (buffered == null) {
                        coverStatus = "图片解析失败";
                        if (url.equals(lastTriedCoverUrl)) this.clearCoverTexture();
                        lastCoverFailAt = System.currentTimeMillis();
                        return;
                    }

                    // The pixel copy also runs on the background thread. Only texture registration
                    // is handed to the client thread.
                    class_1011 image = toNativeImage(buffered);

                    class_310 client = class_310.method_1551();
                    // The id comes from the URL's hash in hex. For example, a hash of -1 yields
                    // cover_ffffffff.
                    class_2960 newId = class_2960.method_60655("zmusic", "cover_" + Integer.toHexString(url.hashCode()));

                    client.execute(() -> {
                        // A download overtaken by a newer track's is dropped, so it neither
                        // replaces that cover nor ends its loading.
                        if (!url.equals(lastTriedCoverUrl)) {
                            // The unused image is closed here because nothing else owns it once
                            // the result is dropped.
                            image.close();
                            return;
                        }
                        try {
                            // The previous cover id is passed to method_4615 before the new id is
                            // registered with method_4616.
                            if (coverTextureId != null) {
                                client.method_1531().method_4615(coverTextureId);
                            }

                            class_1043 texture = new class_1043(() -> "zmusic_cover", image);

                            client.method_1531().method_4616(newId, texture);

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
                            // coverLoading is cleared on every path of this client-thread task,
                            // success or error.
                            coverLoading = false;
                        }
                    });
                }
            } catch (Exception e) {
                coverStatus = "封面加载失败";
                if (url.equals(lastTriedCoverUrl)) this.clearCoverTexture();
                lastCoverFailAt = System.currentTimeMillis();
            } finally {
                // The connection is released on every path, including the early returns for a bad
                // status or an unreadable image.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * The release is queued on the client thread because this can be called from the background
     * task. The old id is kept in a local because the field is nulled right away.
     */
    private void clearCoverTexture() {
        class_310 client = class_310.method_1551();
        if (coverTextureId != null) {
            class_2960 old = coverTextureId;
            client.execute(() -> client.method_1531().method_4615(old));
        }
        coverTextureId = null;
        lastCoverUrl = null;
        coverLoading = false;
    }

    /**
     * Copies the image pixel by pixel, passing each ARGB value from getRGB to the new image. A
     * 300×300 cover means 90000 calls.
     */
    private static class_1011 toNativeImage(BufferedImage buffered) {
        int width = buffered.getWidth();
        int height = buffered.getHeight();

        class_1011 image = new class_1011(class_1011.class_1012.field_4997, width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = buffered.getRGB(x, y);
                image.method_61941(x, y, argb);
            }
        }

        return image;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only button 0 can start a drag. The hit zone reaches 4 px above and below the bar, wider
        // than the 2 px hover zone, and a drag needs playback and a positive duration.
        if (click.method_74245() == 0) {
            Layout layout = buildLayout();
            PlaybackStateModel playback = currentPlayback();
            long duration = this.getCurrentDurationMs();
            if (playback != null && duration > 0L && isInRect(click.comp_4798(), click.comp_4799(), layout.barX, layout.barY - 4, layout.barW, layout.barH + 8)) {
                this.draggingProgress = true;
                this.dragPreviewMs = calcSeekMs(click.comp_4798(), layout.barX, layout.barW, duration);
                // Returning true consumes the press. Any other press falls through to super.
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        // Drag moves are consumed even when the duration has dropped to 0. In that case the
        // preview just keeps its last value.
        if (click.method_74245() == 0 && this.draggingProgress) {
            Layout layout = buildLayout();
            long duration = this.getCurrentDurationMs();
            if (duration > 0L) {
                this.dragPreviewMs = calcSeekMs(click.comp_4798(), layout.barX, layout.barW, duration);
            }
            return true;
        }
        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Releasing sends a single seek to the preview position, SEEK_TO with the room id in a
        // room or a direct seek otherwise. Resetting to -1 afterwards returns drawing to the
        // bridge position.
        if (click.method_74245() == 0 && this.draggingProgress) {
            this.draggingProgress = false;
            if (this.dragPreviewMs >= 0L) {
                if (this.inRoom) {
                    String roomId = this.currentRoomId();
                    if (roomId != null) {
                        UiChannelSender.sendRoomAction(roomId, "SEEK_TO", this.dragPreviewMs, null);
                    }
                } else {
                    UiChannelSender.sendDirectSeekTo(this.dragPreviewMs);
                }
            }
            this.dragPreviewMs = -1L;
            return true;
        }
        return super.method_25406(click);
    }

    /**
     * force skips the throttle. For example, with the last send at 1000 ms, a request at 1100 ms
     * is dropped and one at 1120 ms is sent.
     */
    private void sendSeekWithCooldown(long targetMs, boolean force) {
        long now = System.currentTimeMillis();
        if (force || (now - this.lastSeekSendAt) >= SEEK_SEND_COOLDOWN_MS) {
            this.lastSeekSendAt = now;
            UiChannelSender.sendDirectSeekTo(targetMs);
        }
    }

    /**
     * The ratio is clamped so positions left or right of the bar map to 0 or the full duration.
     * For example, barX 100, barW 200, mouse 150 and duration 180000 give 0.25, so the result is
     * 45000. Layout keeps barW at 80 or more.
     */
    private long calcSeekMs(double mouseX, int barX, int barW, long durationMs) {
        double ratio = (mouseX - barX) / barW;
        ratio = Math.max(0.0D, Math.min(1.0D, ratio));
        return (long) (durationMs * ratio);
    }

    private long getCurrentDurationMs() {
        TrackMetaModel meta = currentMeta();
        if (meta != null && meta.durationMs > 0L) {
            return meta.durationMs;
        }
        PlaybackStateModel playback = currentPlayback();
        // A negative playback duration is reported as 0, so callers can treat 0 or less as
        // unknown.
        return playback == null ? 0L : Math.max(0L, playback.durationMs);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private String currentRoomId() {
        RoomSnapshotModel snap = RoomSnapshotState.getCurrent();
        // Null when there is no snapshot. The roomId inside may still be null or blank.
        return snap == null ? null : snap.roomId;
    }

    /**
     * Matching is case-insensitive. Metadata for any other room, or room metadata while in direct
     * mode, is hidden by returning null.
     */
    private TrackMetaModel currentMeta() {
        TrackMetaModel meta = TrackMetaState.getCurrent();
        if (meta == null) {
            return null;
        }
        if (this.inRoom) {
            String roomId = this.currentRoomId();
            return roomId != null && roomId.equalsIgnoreCase(meta.roomId) ? meta : null;
        }
        return "__direct__".equalsIgnoreCase(meta.roomId) ? meta : null;
    }

    /**
     * Uses the same room filter as currentMeta, applied to the playback state.
     */
    private PlaybackStateModel currentPlayback() {
        PlaybackStateModel state = MusicSyncState.getCurrent();
        if (state == null) {
            return null;
        }
        if (this.inRoom) {
            String roomId = this.currentRoomId();
            return roomId != null && roomId.equalsIgnoreCase(state.roomId) ? state : null;
        }
        return "__direct__".equalsIgnoreCase(state.roomId) ? state : null;
    }

    private boolean isInRect(double mouseX, double mouseY, double x, double y, double w, double h) {
        // All four edges are inclusive.
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    /**
     * The result never exceeds max characters. For example, max 12 on a 20-character title gives
     * 11 characters plus "…". A max of 1 or less gives just "…".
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
     * Measures in pixels with the font. An overlong string is cut to the width minus the ellipsis
     * width, but never to less than 10 px, and then "…" is appended.
     */
    private String trimByWidth(String s, int maxWidth) {
        if (s == null) {
            return "";
        }
        if (this.field_22793.method_1727(s) <= maxWidth) {
            return s;
        }
        return this.field_22793.method_27523(s, Math.max(10, maxWidth - this.field_22793.method_1727("…"))) + "…";
    }

    /**
     * Negative input shows "00:00". Minutes are not wrapped into hours, so 125400 ms gives "02:05"
     * and 3600000 ms gives "60:00".
     */
    private String format(long ms) {
        if (ms < 0L) {
            ms = 0L;
        }
        long totalSec = ms / 1000L;
        long min = totalSec / 60L;
        long sec = totalSec % 60L;
        return String.format("%02d:%02d", min, sec);
    }

    private Layout buildLayout() {
        int outerMargin = 8;
        int headerH = 22;

        // The panel fills the screen minus an 8 px margin on each side. The min call then caps the
        // 240 and 180 floors at that size again.
        int panelW = Math.max(240, this.field_22789 - outerMargin * 2);
        panelW = Math.min(panelW, this.field_22789 - outerMargin * 2);
        int panelH = Math.max(180, this.field_22790 - outerMargin * 2);
        panelH = Math.min(panelH, this.field_22790 - outerMargin * 2);

        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        int buttonsBottomPadding = 6;
        int buttonGap = 4;
        int buttonH = 20;
        int totalButtons = 8;
        int availableButtonW = panelW - 16;
        int singleRowBtnW = (availableButtonW - buttonGap * (totalButtons - 1)) / totalButtons;
        // Eight buttons go in one row unless each would be narrower than 54 px. With width 500,
        // available space is 468 and (468 - 28) / 8 = 55, so one row. With width 480 it is (448 -
        // 28) / 8 = 52, so two rows of (448 - 12) / 4 = 109 px.
        boolean twoRows = singleRowBtnW < 54;

        int startX = panelX + 8;
        int row2Y = panelY + panelH - buttonsBottomPadding - buttonH;

        List<Rect> buttonRects = new ArrayList<Rect>();
        int buttonSectionTopY;

        if (!twoRows) {
            buttonSectionTopY = row2Y;
            for (int i = 0; i < totalButtons; i++) {
                buttonRects.add(new Rect(startX + i * (singleRowBtnW + buttonGap), row2Y, singleRowBtnW, buttonH));
            }
        } else {
            int perRow = 4;
            int rowW = (availableButtonW - buttonGap * (perRow - 1)) / perRow;
            // In two rows the first row sits 4 px above the bottom one. Rects 0 to 3 are on top
            // and 4 to 7 below.
            int row1Y = row2Y - buttonH - 4;

            buttonSectionTopY = row1Y;

            for (int i = 0; i < perRow; i++) {
                buttonRects.add(new Rect(startX + i * (rowW + buttonGap), row1Y, rowW, buttonH));
            }
            for (int i = 0; i < perRow; i++) {
                buttonRects.add(new Rect(startX + i * (rowW + buttonGap), row2Y, rowW, buttonH));
            }
        }

        // The hint line takes 18 px above the buttons on tall panels and 14 px otherwise.
        int hintReserve = panelH >= 260 ? 18 : 14;
        int hintY = buttonSectionTopY - hintReserve;

        int contentX = panelX + 8;
        int contentY = panelY + headerH + 4;
        int contentW = panelW - 16;
        // The content area ends 4 px above the hint but keeps at least 60 px, even if that makes
        // it overlap the hint on very short panels.
        int contentH = Math.max(60, hintY - contentY - 4);

        // The cover is a fifth of the content width or half its height, whichever is smaller,
        // clamped to 40..96. For example, 468×200 gives min(93, 100) = 93.
        int coverSize = Math.min(96, Math.max(40, Math.min(contentW / 5, contentH / 2)));
        int coverX = contentX + 6;
        int coverY = contentY + 22;

        int infoX = coverX + coverSize + 8;
        int infoY = contentY + 22;
        int infoAreaW = (contentX + contentW - 8) - infoX;
        // This assumes about 7 px per character, with a floor of 12 characters.
        int infoTextMaxChars = Math.max(12, infoAreaW / 7);

        // The bar sits 48..72 px under the info text. A content height of 200 gives 90, which is
        // clamped to 72.
        int barSpacing = Math.max(48, Math.min(72, contentH - 110));
        int barX = infoX;
        int barY = infoY + barSpacing;
        int barW = Math.max(80, infoAreaW);
        int barH = 10;

        int lyricX = contentX + 6;
        int lyricTopFromInfo = barY + 30;
        int lyricTopFromCover = coverY + coverSize + 6;
        // Lyrics start below whichever is lower, the bar's time text or the cover. The height is
        // clamped at 0 when no space is left.
        int lyricY = Math.max(lyricTopFromInfo, lyricTopFromCover);
        int lyricW = contentW - 12;
        int lyricH = Math.max(0, (contentY + contentH) - lyricY);

        return new Layout(
                panelX, panelY, panelW, panelH, headerH,
                contentX, contentY, contentW, contentH,
                coverX, coverY, coverSize,
                infoX, infoY, infoTextMaxChars,
                barX, barY, barW, barH,
                lyricX, lyricY, lyricW, lyricH,
                hintY,
                buttonRects
        );
    }

    /**
     * A button rectangle in screen pixels, used to place each button in method_25426.
     */
    private record Rect(int x, int y, int w, int h) {
    }

    /**
     * Every value is in screen pixels except infoTextMaxChars, which is a character count.
     * buttonRects holds eight rects in button order.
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
}
