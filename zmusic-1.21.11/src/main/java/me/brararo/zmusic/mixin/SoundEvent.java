/*
 * Mixin on class_1140 with two injections. At the head of method_4854 it checks whether the ZMusic
 * player reports it is playing; if so, sounds in category field_15247 or field_15253 are
 * cancelled. At the return of method_4837 it calls setReload on the player.
 */
package me.brararo.zmusic.mixin;

import me.brararo.zmusic.ZMusic;

import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_3419;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 拦截游戏声音播放
 */
@Mixin(class_1140.class)
public class SoundEvent {
    /**
     * 拦截游戏声音播放
     * @param soundInstance 音频
     * @param info 回调
     */
    @Inject(method = "method_4854*",at = @At("HEAD"),cancellable = true)
    public void play(class_1113 soundInstance, CallbackInfoReturnable<class_1140.class_11518> info) {
        if (ZMusic.getPlayer().isPlay()) {
            // 正在播放时取消这两类声音的播放,其他声音照常播放
            class_3419 data = soundInstance.method_4774();
            if (data == class_3419.field_15247 || data == class_3419.field_15253) {
                // On a cancellable injection, setReturnValue stops the rest of the original method
                // from running and makes it return field_60956. Sounds in other categories fall
                // through untouched.
                info.setReturnValue(class_1140.class_11518.field_60956);
            }
        }
    }

    /**
     * Injected at RETURN, so setReload is signalled only after method_4837 has finished.
     */
    @Inject(method = "method_4837",at = @At("RETURN"))
    public void reload(CallbackInfo info) {
        ZMusic.getPlayer().setReload();
    }
}
