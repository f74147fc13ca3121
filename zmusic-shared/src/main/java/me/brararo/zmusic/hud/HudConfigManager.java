package me.brararo.zmusic.hud;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import lombok.extern.log4j.Log4j2;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Holds the live HUD config and keeps it in {@code <config dir>/zmusic_hud.json}.
 */
@Log4j2
public final class HudConfigManager{
    
    private static final String FILE_NAME="zmusic_hud.json";
    private static final Gson GSON=new GsonBuilder().setPrettyPrinting().create();
    
    /** Read every frame by the HUD; never null. */
    private static volatile HudConfig config=HudConfig.defaults();
    
    private HudConfigManager(){}
    
    /**
     * Reads the file. A missing or broken file gives the defaults; fields missing from the file
     * keep their default values.
     */
    public static void load(){
        HudConfig loaded=null;
        try{
            Path file=file();
            if(Files.isRegularFile(file)){
                try(Reader reader=Files.newBufferedReader(file,StandardCharsets.UTF_8)){
                    loaded=GSON.fromJson(reader,HudConfig.class);
                }
            }
        }catch(Exception e){
            // 文件损坏或无法读取时使用默认配置
            log.warn("[点歌姬] HUD 配置读取失败，使用默认配置: {}",e.toString());
            loaded=null;
        }
        config=loaded==null?HudConfig.defaults():loaded;
    }
    
    public static HudConfig get(){
        return config;
    }
    
    /**
     * Replaces the live config; callers pass a fresh copy.
     */
    public static void set(HudConfig cfg){
        config=cfg;
    }
    
    /**
     * Writes the live config, creating the config folder if needed.
     */
    public static void save(){
        try{
            Path file=file();
            Files.createDirectories(file.getParent());
            Files.writeString(file,GSON.toJson(config),StandardCharsets.UTF_8);
        }catch(Exception e){
            log.warn("[点歌姬] HUD 配置保存失败: {}",e.toString());
        }
    }
    
    private static Path file(){
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

}
