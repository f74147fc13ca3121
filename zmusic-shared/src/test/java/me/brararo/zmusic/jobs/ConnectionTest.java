/*
 * Checks that leaving ends the session roughly 3.5 s later when no rejoin follows, and that a
 * leave quickly followed by a join and a ZMusic frame keeps it.
 */
package me.brararo.zmusic.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import me.brararo.zmusic.support.Frame;
import me.brararo.zmusic.support.Game;
import me.brararo.zmusic.sync.DirectQueueState;
import me.brararo.zmusic.sync.RoomSnapshotState;

import org.junit.jupiter.api.Test;

/** Job 8: leaving resets the session unless a JOIN and a ZMusic frame follow within 3.5 s. */
class ConnectionTest {
    /**
     * An op-2 room snapshot for r1 with zero members and zero queue entries, which puts a room in
     * place before each leave.
     */
    private static final byte[] ROOM = Frame.op(2).s("r1").s("一号房").s("阿明").bool(false).i(0).i(0).bytes();

    @Test
    void leaveWithoutRejoinResetsAndASwitchKeepsTheSession() {
        Game.start();
        Game.idle(600);
        Game.receive(ROOM);
        Game.receive(Frame.op(9).b(0).i(0).i(0).s(null).bytes());
        Game.leave();
        long left = System.currentTimeMillis();
        Game.until(() -> RoomSnapshotState.getCurrent() == null, 6000);
        // The allowed window is 3000 to 4000 ms, because until ticks only about every 20 ms.
        assertEquals(3500, System.currentTimeMillis() - left, 500);
        // The reset also clears the direct queue that the op-9 frame set.
        assertNull(DirectQueueState.getCurrent());

        Game.join();
        Game.idle(600);
        Game.receive(ROOM);
        Game.leave();
        Game.join();
        Game.idle(600);
        // The op-3 toast is the ZMusic frame after the rejoin; the 600 and 4000 ms idles go well
        // past 3.5 s from the leave, so the snapshot outlives the reset delay.
        Game.receive(Frame.op(3).b(0).s("info").s("欢迎").s(null).i(1).bytes());
        Game.idle(4000);
        assertNotNull(RoomSnapshotState.getCurrent());
    }
}
