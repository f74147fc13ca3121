package me.brararo.zmusic.manager;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;

/**
 * 读取Minecraft原版声音设置
 */
public class SoundManagerImpl implements SoundManager {
    /**
     * 获取音量
     * @return 音量
     */
    @Override
    public float volume() {
        // Reads the setting for SoundSource.RECORDS on every call; nothing is cached here.
        return Minecraft.getInstance().options.getFinalSoundSourceVolume(SoundSource.RECORDS);
    }
}
