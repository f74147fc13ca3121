package me.brararo.zmusic.hud;

/**
 * Colour and geometry helpers for the HUD, its editor and the colour picker. Colours are ints:
 * ARGB as 0xAARRGGBB, RGB as 0xRRGGBB.
 */
public final class HudRenderHelper{
    
    private HudRenderHelper(){}
    
    // ==================== 数值 ====================
    
    /**
     * t is not clamped. Example: lerp(10, 0, 0.18) gives 8.2.
     */
    public static float lerp(float from,float to,float t){
        return from+(to-from)*t;
    }
    
    /**
     * NaN gives 0.
     */
    public static float clamp01(float v){
        if(!(v>0f)){
            return 0f;
        }
        return Math.min(v,1f);
    }
    
    // ==================== 颜色 ====================
    
    /**
     * Blends all four channels, alpha included; t is clamped to 0..1, so t = 0 gives a and t = 1
     * gives b.
     */
    public static int lerpColor(int argbA,int argbB,float t){
        float k=clamp01(t);
        int a=lerpChannel(argbA>>>24,argbB>>>24,k);
        int r=lerpChannel((argbA>>16)&0xFF,(argbB>>16)&0xFF,k);
        int g=lerpChannel((argbA>>8)&0xFF,(argbB>>8)&0xFF,k);
        int b=lerpChannel(argbA&0xFF,argbB&0xFF,k);
        return(a<<24)|(r<<16)|(g<<8)|b;
    }
    
    /** 0..255 */
    public static int alpha(int argb){
        return argb>>>24;
    }
    
    /** 0xRRGGBB, alpha dropped */
    public static int rgb(int argb){
        return argb&0x00FFFFFF;
    }
    
    /**
     * Returns {h, s, v}, each 0..1 (h is a fraction of the full circle, below 1). Grey gives h = 0
     * and s = 0. Example: 0xFF0000 gives {0, 1, 1}, 0x00FF00 gives {1/3, 1, 1}.
     */
    public static float[] rgbToHsv(int rgb){
        float r=((rgb>>16)&0xFF)/255f;
        float g=((rgb>>8)&0xFF)/255f;
        float b=(rgb&0xFF)/255f;
        float max=Math.max(r,Math.max(g,b));
        float min=Math.min(r,Math.min(g,b));
        float delta=max-min;
        
        float h=0f;
        if(delta>0f){
            if(max==r){
                h=(g-b)/delta;
            }else if(max==g){
                h=2f+(b-r)/delta;
            }else{
                h=4f+(r-g)/delta;
            }
            h/=6f;
            if(h<0f){
                h+=1f;
            }
            if(h>=1f){
                h-=1f;
            }
        }
        float s=max>0f?delta/max:0f;
        return new float[]{h,s,max};
    }
    
    /**
     * h, s and v are 0..1 (h wraps, so 1 is red again; s and v are clamped). Returns 0xRRGGBB
     * with no alpha: callers OR in 0xFF000000 or use {@link #withAlpha}.
     */
    public static int hsvToRgb(float h,float s,float v){
        float hh=h-(float)Math.floor(h);
        if(Float.isNaN(hh)){
            hh=0f;
        }
        float ss=clamp01(s);
        float vv=clamp01(v);
        
        float sector=hh*6f;
        int i=(int)Math.floor(sector)%6;
        float f=sector-(float)Math.floor(sector);
        float p=vv*(1f-ss);
        float q=vv*(1f-ss*f);
        float t=vv*(1f-ss*(1f-f));
        
        float r,g,b;
        switch(i){
            case 0:r=vv;g=t;b=p;break;
            case 1:r=q;g=vv;b=p;break;
            case 2:r=p;g=vv;b=t;break;
            case 3:r=p;g=q;b=vv;break;
            case 4:r=t;g=p;b=vv;break;
            default:r=vv;g=p;b=q;break;
        }
        return(toByte(r)<<16)|(toByte(g)<<8)|toByte(b);
    }
    
    /**
     * rgb is masked to 0xRRGGBB, alpha is clamped to 0..255. Example: (0x123456, 128) gives
     * 0x80123456.
     */
    public static int withAlpha(int rgb,int alpha){
        int a=Math.max(0,Math.min(255,alpha));
        return(a<<24)|(rgb&0x00FFFFFF);
    }
    
    // ==================== 几何 ====================
    
    /**
     * Left and top edges are inside, right and bottom edges are outside.
     */
    public static boolean isInRect(double mx,double my,int x,int y,int w,int h){
        return mx>=x&&mx<x+w&&my>=y&&my<y+h;
    }
    
    // ==================== 配置颜色 ====================
    
    /**
     * ARGB of the target. BACKGROUND joins backgroundRgb and backgroundAlpha.
     */
    public static int getColorByTarget(HudConfig cfg,HudColorTarget target){
        switch(target){
            case BACKGROUND:return cfg.backgroundArgb();
            case TITLE:return cfg.titleColor;
            case ARTIST:return cfg.artistColor;
            case TIME:return cfg.timeColor;
            case PREVIOUS:return cfg.lyricPreviousColor;
            case MAIN:return cfg.lyricMainColor;
            case TRANSLATED:return cfg.lyricTranslatedColor;
            case HIGHLIGHT_START:return cfg.lyricHighlightStart;
            case HIGHLIGHT_END:return cfg.lyricHighlightEnd;
            case EDITOR_BORDER:return cfg.editorBorderColor;
            case EDITOR_DRAGGING_BORDER:return cfg.editorDraggingBorderColor;
            case EDITOR_HINT:return cfg.editorHintColor;
            default:return 0xFFFFFFFF;
        }
    }
    
    /**
     * Stores argb in the target's field. BACKGROUND splits it into backgroundRgb and
     * backgroundAlpha, as HudConfig keeps them apart; otherwise an alpha edit would be lost.
     */
    public static void setColorByTarget(HudConfig cfg,HudColorTarget target,int argb){
        switch(target){
            case BACKGROUND:
                cfg.backgroundRgb=rgb(argb);
                cfg.backgroundAlpha=alpha(argb);
                break;
            case TITLE:cfg.titleColor=argb;break;
            case ARTIST:cfg.artistColor=argb;break;
            case TIME:cfg.timeColor=argb;break;
            case PREVIOUS:cfg.lyricPreviousColor=argb;break;
            case MAIN:cfg.lyricMainColor=argb;break;
            case TRANSLATED:cfg.lyricTranslatedColor=argb;break;
            case HIGHLIGHT_START:cfg.lyricHighlightStart=argb;break;
            case HIGHLIGHT_END:cfg.lyricHighlightEnd=argb;break;
            case EDITOR_BORDER:cfg.editorBorderColor=argb;break;
            case EDITOR_DRAGGING_BORDER:cfg.editorDraggingBorderColor=argb;break;
            case EDITOR_HINT:cfg.editorHintColor=argb;break;
            default:break;
        }
    }
    
    private static int lerpChannel(int a,int b,float t){
        return Math.round(a+(b-a)*t);
    }
    
    private static int toByte(float c){
        return Math.max(0,Math.min(255,Math.round(c*255f)));
    }
}
