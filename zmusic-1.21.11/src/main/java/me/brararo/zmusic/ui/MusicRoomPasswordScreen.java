/*
 * Asks for a private room's password, sends JOIN_ROOM with it, then checks for the outcome on each
 * tick. Success means RoomSnapshotState holds a snapshot for this room id, and it opens
 * MusicRoomScreen. Failure is either a join_room toast found with the attempt time or a 5-second
 * timeout. tryJoin sets the awaiting flag and attempt time that the tick reads, and render shows
 * either the error or a pending notice.
 */
package me.brararo.zmusic.ui;

import me.brararo.zmusic.net.UiChannelSender;
import me.brararo.zmusic.protocol.RoomSnapshotModel;
import me.brararo.zmusic.sync.RoomSnapshotState;
import me.brararo.zmusic.sync.ToastState;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * 加入私人房的密码输入弹窗。
 */
public final class MusicRoomPasswordScreen extends class_437 {
    /**
     * Milliseconds after an attempt before the tick stops waiting.
     */
    private static final long JOIN_TIMEOUT_MS = 5000L;

    private final String roomId;
    private final String roomName;
    private class_342 passwordBox;
    private class_4185 joinButton;
    private class_4185 cancelButton;
    /**
     * Time of the latest attempt; both the toast lookup and the timeout measure from it.
     */
    private long lastAttemptAt = 0L;
    private String errorMessage = null;
    /**
     * True from tryJoin until the first success, error or timeout; while it is false the tick does
     * nothing.
     */
    private boolean awaitingResult = false;

    public MusicRoomPasswordScreen(String roomId, String roomName) {
        super(class_2561.method_43470("输入房间密码"));
        this.roomId = roomId;
        this.roomName = roomName;
    }

    @Override
    protected void method_25426() {
        int panelW = Math.min(320, this.field_22789 - 24);
        int panelH = 160;
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;

        this.passwordBox = new class_342(
                this.field_22793, panelX + 14, panelY + 48,
                panelW - 28, 20, class_2561.method_43470("密码"));
        this.passwordBox.method_1880(64);
        this.passwordBox.method_47404(class_2561.method_43470("输入房间密码"));
        this.method_37063(this.passwordBox);

        this.joinButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("加入"), b -> tryJoin())
                .method_46434(panelX + 14, panelY + panelH - 54, 70, 20)
                .method_46431());

        this.cancelButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("取消"), b -> {
            if (this.field_22787 != null) {
                // Cancel builds a new lobby instead of returning to the old one, so the room list
                // is requested again.
                this.field_22787.method_1507(new MusicRoomLobbyScreen());
            }
        }).method_46434(panelX + panelW - 84, panelY + panelH - 54, 70, 20)
                .method_46431());
    }

    private void tryJoin() {
        // The password is sent as typed, without trimming; null becomes an empty string.
        String password = this.passwordBox == null ? "" : this.passwordBox.method_1882();
        this.lastAttemptAt = System.currentTimeMillis();
        // Each click restarts the wait and clears any earlier error, so repeated clicks push the
        // timeout back.
        this.awaitingResult = true;
        this.errorMessage = null;
        UiChannelSender.sendRoomAction(this.roomId, "JOIN_ROOM", 0L, password == null ? "" : password);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        if (!this.awaitingResult) {
            return;
        }

        RoomSnapshotModel snapshot = RoomSnapshotState.getCurrent();
        // Room ids are compared ignoring case.
        if (snapshot != null && snapshot.roomId != null && snapshot.roomId.equalsIgnoreCase(this.roomId)) {
            this.awaitingResult = false;
            if (this.field_22787 != null) {
                this.field_22787.method_1507(new MusicRoomScreen());
            }
            return;
        }

        // Looks up the latest join_room toast, passing the attempt time; a null message falls back
        // to "加入失败".
        ToastState.Entry err = ToastState.findLatestByCategory("join_room", this.lastAttemptAt);
        if (err != null) {
            this.awaitingResult = false;
            this.errorMessage = err.message == null ? "加入失败" : err.message;
            return;
        }

        // An attempt at t=1000 times out on the first tick where the clock is past 6000.
        if (System.currentTimeMillis() - this.lastAttemptAt > JOIN_TIMEOUT_MS) {
            this.awaitingResult = false;
            this.errorMessage = "加入超时，请检查网络或重试";
        }
    }

    @Override
    protected void method_56131() {
        if (this.passwordBox != null) {
            // Puts keyboard focus in the password box when the screen opens.
            this.method_48265(this.passwordBox);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);
        int panelW = Math.min(320, this.field_22789 - 24);
        int panelH = 160;
        int panelX = (this.field_22789 - panelW) / 2;
        int panelY = (this.field_22790 - panelH) / 2;
        context.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xD9101115);
        context.method_25294(panelX, panelY, panelX + panelW, panelY + 22, 0xE61A1D24);
        context.method_51439(this.field_22793, class_2561.method_43470("加入私人歌房"), panelX + 12, panelY + 7, 0xFFFFFFFF, false);
        context.method_51439(this.field_22793, class_2561.method_43470("房间: " + this.roomName), panelX + 14, panelY + 30, 0xFFB8C3CC, false);

        // An error takes precedence over the pending notice; both are drawn just below the
        // password box.
        if (this.errorMessage != null) {
            context.method_51439(this.field_22793, class_2561.method_43470(this.errorMessage), panelX + 14, panelY + 78, 0xFFFF5C5C, false);
        } else if (this.awaitingResult) {
            context.method_51439(this.field_22793, class_2561.method_43470("正在加入中..."), panelX + 14, panelY + 78, 0xFF96E9AF, false);
        }

        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        // Keeps the game from pausing while the prompt is open.
        return false;
    }
}
