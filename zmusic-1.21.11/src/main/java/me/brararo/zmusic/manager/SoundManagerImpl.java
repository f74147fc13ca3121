/*
 * Implements SoundManager by reading the float level for sound category class_3419.field_15247
 * from the field_1690 options of the instance class_310.method_1551 returns.
 */
package me.brararo.zmusic.manager;

import net.minecraft.class_310;
import net.minecraft.class_3419;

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
        return class_310.method_1551().field_1690.method_71978(class_3419.field_15247);
    }
}
