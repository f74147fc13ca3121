/*
 * Three text alignments, each with a display label; next cycles through them in order, wrapping
 * from RIGHT back to LEFT.
 */
package me.brararo.zmusic.hud;

public enum HudAlign{
    LEFT("左对齐"),
    CENTER("居中"),
    RIGHT("右对齐");
    
    private final String display;
    
    HudAlign(String display){
        this.display=display;
    }
    
    public String display(){
        return display;
    }
    
    public HudAlign next(){
        HudAlign[] v=values();
        return v[(ordinal()+1)%v.length];
    }
}
