/*
 * Holds process-wide static state: a MusicPlayer created only in onEnable, a settable
 * SoundManager, a version string and a reload-suppression deadline. getPlayer returns null until
 * onEnable has run, which also writes startup lines to the log.
 */
package me.brararo.zmusic;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import me.brararo.zmusic.manager.SoundManager;
import me.brararo.zmusic.player.MusicPlayer;

@Log4j2
public class ZMusic {

    @Getter
    private static MusicPlayer player;
    @Getter
    @Setter
    private static SoundManager soundManager;
    @Getter
    private static String version = "4.0.0";

    /**
     * Wall-clock time in milliseconds until which reloads are suppressed; 0 means no suppression.
     */
    public static volatile long suppressReloadUntil = 0L;

    public static void onEnable() {
        player = new MusicPlayer();

        log.info("\u6b22\u8fce\u4f7f\u7528\u70b9\u6b4c\u59ecMOD!");
        log.info("\u6b64\u4e3aExampleClan\u7279\u4f9b\u7248, Recoded by example_dev\uff0c\u539fZMusic\u4f5c\u8005\uff1aexample_author");
        log.info("ExampleClan\u5b98\u65b9Q\u7fa4: 100000000");
        log.info("Let's Make Minecraft Great Again!");
    }

}
