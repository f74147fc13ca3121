/*
 * Drives the sound mixin's handlers directly against a local HTTP server that serves the test tone
 * and counts requests. While nothing plays, the play handler leaves the return value null. Once
 * the tone is playing, two categories get field_60956, while a third is neither cancelled nor
 * given a value. A reload call then has to make the player fetch the same URL a second time.
 */
package me.brararo.zmusic.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import me.brararo.zmusic.ZMusic;
import me.brararo.zmusic.support.Frame;
import me.brararo.zmusic.support.Game;

import net.minecraft.class_1140;
import net.minecraft.class_3419;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The sound mixin's handlers, called as the injected sound engine would call them: at the head
 * of play with the sound, and at the return of reload.
 */
class SoundEventTest {
    @Test
    void mutesRecordsAndMusicWhilePlayingAndRestartsAfterReload() throws Exception {
        byte[] tone;
        try (InputStream in = SoundEventTest.class.getResourceAsStream("/tone.mp3")) {
            tone = in.readAllBytes();
        }
        // Counts requests, so the refetch after reload shows up as the second one.
        AtomicInteger fetches = new AtomicInteger();
        // Port 0 lets the system pick a free port. The URL set below reads that port back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tone.mp3", ex -> {
            fetches.incrementAndGet();
            ex.sendResponseHeaders(200, tone.length);
            ex.getResponseBody().write(tone);
            ex.close();
        });
        server.start();
        Game.start();
        // A ZMusic frame, so the join guard keeps the session.
        Game.receive(Frame.op(3).b(0).s("test").s("hi").s(null).i(1).bytes());
        SoundEvent mixin = new SoundEvent();

        CallbackInfoReturnable<class_1140.class_11518> idle = play(mixin, class_3419.field_15247);
        assertNull(idle.getReturnValue());

        ZMusic.getPlayer().setMusic("http://127.0.0.1:" + server.getAddress().getPort() + "/tone.mp3");
        // Waits up to 5000 ms for the first fetch to turn into playback before checking how play
        // is handled.
        Game.until(ZMusic.getPlayer()::isPlay, 5000);
        assertEquals(class_1140.class_11518.field_60956, play(mixin, class_3419.field_15247).getReturnValue());
        assertEquals(class_1140.class_11518.field_60956, play(mixin, class_3419.field_15253).getReturnValue());
        CallbackInfoReturnable<class_1140.class_11518> other = play(mixin, class_3419.field_15250);
        assertFalse(other.isCancelled());
        assertNull(other.getReturnValue());

        // Set to 0 right before the reload call. The test then expects that reload to trigger a
        // fetch.
        ZMusic.suppressReloadUntil = 0L;
        mixin.reload(new CallbackInfo("method_4837", false));
        // One fetch came from setMusic, so reaching 2 shows the reload restarted the same track.
        Game.until(() -> fetches.get() == 2, 5000);
        assertTrue(ZMusic.getPlayer().getRequestedUrl().endsWith("/tone.mp3"));
        server.stop(0);
    }

    private static CallbackInfoReturnable<class_1140.class_11518> play(SoundEvent mixin, class_3419 category) {
        // The true flag makes the info cancellable, as at the head of play, so the handler can
        // cancel it and set a return value.
        CallbackInfoReturnable<class_1140.class_11518> info = new CallbackInfoReturnable<>("method_4854", true);
        mixin.play(() -> category, info);
        return info;
    }
}
