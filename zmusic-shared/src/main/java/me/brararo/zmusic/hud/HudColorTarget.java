/*
 * Lists the HUD parts whose colour can be picked, each with a display label; next and prev step
 * through them in declaration order and wrap at both ends.
 */
package me.brararo.zmusic.hud;

public enum HudColorTarget{
    BACKGROUND("背景"),
    TITLE("标题"),
    ARTIST("歌手"),
    TIME("时间"),
    PREVIOUS("上一句"),
    MAIN("当前歌词"),
    TRANSLATED("翻译"),
    HIGHLIGHT_START("高亮起始"),
    HIGHLIGHT_END("高亮结束"),
    EDITOR_BORDER("编辑边框"),
    EDITOR_DRAGGING_BORDER("拖动边框"),
    EDITOR_HINT("编辑提示");
    
    private final String display;
    
    HudColorTarget(String display){
        this.display=display;
    }
    
    public String display(){
        return display;
    }
    
    public HudColorTarget next(){
        HudColorTarget[] values=values();
        return values[(ordinal()+1)%values.length];
    }
    
    public HudColorTarget prev(){
        HudColorTarget[] values=values();
        // Adding the length first keeps the index non-negative, since Java's % of -1 is -1;
        // BACKGROUND.prev() gives EDITOR_HINT.
        return values[(ordinal()-1+values.length)%values.length];
    }
}
