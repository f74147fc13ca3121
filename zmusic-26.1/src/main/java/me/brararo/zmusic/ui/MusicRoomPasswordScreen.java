/*
 * Asks for the password of a locked room, sends a JOIN_ROOM with it and waits for an outcome. Once
 * a join is sent, tick polls shared state: a room snapshot with a matching id opens the room
 * screen, a "join_room" toast newer than the attempt shows its message as an error, and after five
 * seconds with neither it shows a timeout. Cancel goes back to a new lobby screen.
 */
package me.brararo.zmusic.ui;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.RoomSnapshotModel;
import me.brararo.zmusic.sync.RoomSnapshotState;
import me.brararo.zmusic.sync.ToastState;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class MusicRoomPasswordScreen extends Screen {
    /**
     * How long tick waits for a snapshot or error toast after the last join attempt before giving
     * up.
     */
    private static final long JOIN_TIMEOUT_MS = 5000L;

    private final String roomId;
    private final String roomName;
    private EditBox passwordBox;
    private Button joinButton;
    private Button cancelButton;

    /**
     * Time of the last join attempt, used both for the timeout and as the cutoff for looking up
     * error toasts.
     */
    private long lastAttemptAt = 0L;
    private String errorMessage = null;
    /**
     * True only between sending a join and seeing success, an error toast or the timeout; tick
     * does nothing while it is false.
     */
    private boolean awaitingResult = false;

    public MusicRoomPasswordScreen(String roomId, String roomName) {
        super(Component.literal("输入房间密码"));
        this.roomId = roomId;
        this.roomName = roomName;
    }

    @Override
    protected void init() {
        int panelW = Math.min(320, this.width - 24);
        int panelH = 160;
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;

        this.passwordBox = new EditBox(this.font, panelX + 14, panelY + 48, panelW - 28, 20, Component.literal("密码"));
        this.passwordBox.setMaxLength(64);
        this.passwordBox.setHint(Component.literal("输入房间密码"));
        this.addRenderableWidget(this.passwordBox);

        this.joinButton = this.addRenderableWidget(Button.builder(Component.literal("加入"), btn -> tryJoin())
                .bounds(panelX + 14, panelY + 106, 70, 20)
                .build());

        this.cancelButton = this.addRenderableWidget(Button.builder(Component.literal("取消"), btn -> {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new MusicRoomLobbyScreen());
            }
        }).bounds(panelX + panelW - 84, panelY + 106, 70, 20).build());
    }

    /**
     * Resets the error and restarts the wait on each click; the password is sent as typed, without
     * trimming.
     */
    private void tryJoin() {
        String password = this.passwordBox == null ? "" : this.passwordBox.getValue();
        this.lastAttemptAt = System.currentTimeMillis();
        this.awaitingResult = true;
        this.errorMessage = null;
        UiChannelSender.sendRoomAction(this.roomId, "JOIN_ROOM", 0L, password == null ? "" : password);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.awaitingResult) {
            return;
        }
        RoomSnapshotModel snapshot = RoomSnapshotState.getCurrent();
        // Success is a current snapshot whose room id matches this room, ignoring case.
        if (snapshot != null && snapshot.roomId != null && snapshot.roomId.equalsIgnoreCase(this.roomId)) {
            this.awaitingResult = false;
            if (this.minecraft != null) {
                this.minecraft.setScreen(new MusicRoomScreen());
            }
            return;
        }
        // Looks up a toast in the "join_room" category using the attempt time as the cutoff, so a
        // failure from an earlier try is not shown for this one.
        ToastState.Entry err = ToastState.findLatestByCategory("join_room", this.lastAttemptAt);
        if (err != null) {
            this.awaitingResult = false;
            this.errorMessage = err.message == null ? "加入失败" : err.message;
            return;
        }
        // Reached only when neither outcome has arrived; with an attempt at t = 1000 ms, the first
        // tick after t = 6000 ms reports a timeout.
        if (System.currentTimeMillis() - this.lastAttemptAt > JOIN_TIMEOUT_MS) {
            this.awaitingResult = false;
            this.errorMessage = "加入超时，请检查网络或重试";
        }
    }

    @Override
    protected void setInitialFocus() {
        if (this.passwordBox != null) {
            this.setInitialFocus(this.passwordBox);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.fill(0, 0, this.width, this.height, 0x66000000);
        int panelW = Math.min(320, this.width - 24);
        int panelH = 160;
        int panelX = (this.width - panelW) / 2;
        int panelY = (this.height - panelH) / 2;
        ctx.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xD9101115);
        ctx.fill(panelX, panelY, panelX + panelW, panelY + 22, 0xE61A1D24);
        ctx.text(this.font, Component.literal("加入私人歌房"), panelX + 12, panelY + 7, 0xFFFFFFFF, false);
        ctx.text(this.font, Component.literal("房间: " + this.roomName), panelX + 14, panelY + 30, 0xFFB8C3CC, false);
        // An error replaces the "joining" line, and neither is drawn before the first attempt.
        if (this.errorMessage != null) {
            ctx.text(this.font, Component.literal(this.errorMessage), panelX + 14, panelY + 78, 0xFFFF5C5C, false);
        } else if (this.awaitingResult) {
            ctx.text(this.font, Component.literal("正在加入中..."), panelX + 14, panelY + 78, 0xFF96E9AF, false);
        }
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
