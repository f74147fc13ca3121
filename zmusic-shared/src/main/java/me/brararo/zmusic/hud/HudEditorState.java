/*
 * Keeps the HUD layout editor's global state in static fields. beginLayoutEditing stores a copy of
 * the config as the preview, beginDrag records where the cursor grabbed the HUD, dragTo moves the
 * preview and keeps it on screen, and endDrag and endLayoutEditing clear state. Dragging does
 * nothing unless editing was begun with a non-null config.
 */
package me.brararo.zmusic.hud;

import lombok.Getter;

public final class HudEditorState{
    
    @Getter
    private static boolean layoutEditing=false;
    @Getter
    private static boolean dragging=false;
    @Getter
    private static HudConfig previewConfig=null;
    
    private static double dragOffsetX=0.0;
    private static double dragOffsetY=0.0;
    
    private HudEditorState(){}
    
    public static void beginLayoutEditing(HudConfig config){
        layoutEditing=true;
        dragging=false;
        dragOffsetX=0.0;
        dragOffsetY=0.0;
        // The copy means drag moves change only the preview, never the object passed in.
        previewConfig=config==null?null:config.copy();
    }
    
    public static void endLayoutEditing(){
        layoutEditing=false;
        dragging=false;
        dragOffsetX=0.0;
        dragOffsetY=0.0;
        previewConfig=null;
    }
    
    public static void updatePreviewConfig(HudConfig config){
        previewConfig=config==null?null:config.copy();
    }
    
    public static void beginDrag(double mouseX,double mouseY,int hudX,int hudY){
        if(!layoutEditing||previewConfig==null){
            return;
        }
        
        dragging=true;
        // Keeps the grab point under the cursor, so the HUD does not jump to the mouse position.
        dragOffsetX=mouseX-hudX;
        dragOffsetY=mouseY-hudY;
    }
    
    public static void dragTo(double mouseX,double mouseY,int screenWidth,int screenHeight,int hudW,int hudH){
        if(!layoutEditing||!dragging||previewConfig==null){
            return;
        }
        
        // With a 320-wide screen and a 260-wide HUD the range is 0..60; mouse 300 with offset 20
        // gives 280, clamped to 60. A HUD wider than the screen is pinned to 0.
        previewConfig.x=clamp((int)Math.round(mouseX-dragOffsetX),0,Math.max(0,screenWidth-hudW));
        previewConfig.y=clamp((int)Math.round(mouseY-dragOffsetY),0,Math.max(0,screenHeight-hudH));
    }
    
    public static void endDrag(){
        dragging=false;
    }
    
    private static int clamp(int v,int min,int max){
        return Math.max(min,Math.min(max,v));
    }
}
