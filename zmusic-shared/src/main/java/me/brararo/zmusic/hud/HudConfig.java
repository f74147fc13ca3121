/*
 * Holds every HUD setting as a public mutable field whose initial value is the default.
 * HudLayoutHelper reads position, size, padding and scales to size the box, and the editor state
 * works on a copy so changes stay off the source object. Colours are packed ARGB ints; the
 * background is the exception, split into RGB and alpha and recombined by backgroundArgb.
 */
package me.brararo.zmusic.hud;

public final class HudConfig{
    
    // ==================== 基础 ====================
    public int x=10;
    public int y=10;
    /**
     * Unscaled outer width; the drawn width is width * scale, rounded, at least 1.
     */
    public int width=260;
    /**
     * Only the low 24 bits are used; any alpha bits here are masked off in backgroundArgb.
     */
    public int backgroundRgb=0x000000;
    /**
     * Only the low 8 bits are used, so 256 becomes 0.
     */
    public int backgroundAlpha=150;
    /**
     * Multiplies both the outer width and the summed inner height.
     */
    public float scale=1.0f;
    /**
     * Added on both the top and bottom of the inner height.
     */
    public int padding=8;
    
    public boolean showTranslation=true;
    public boolean showPreviousLine=true;
    /** 歌词是否平滑滚动 */
    public boolean smoothScroll=true;
    
    // ==================== 字号 ====================
    public float titleScale=1.0f;
    public float artistScale=1.0f;
    public float timeScale=1.0f;
    public float previousScale=0.92f;
    public float mainLyricScale=1.15f;
    public float translatedScale=0.85f;
    
    // ==================== 分类颜色 ====================
    public int titleColor=0xFFEAF7EE;          // 浅色（主标题）
    public int artistColor=0xFFB8C3CC;         // 中灰（歌手）
    public int timeColor=0xFF96E9AF;           // 浅绿（时间）
    
    public int lyricPreviousColor=0x99FFFFFF;  // 半透明白（上一句歌词）
    public int lyricMainColor=0xFFFFFFFF;      // 纯白（主歌词，静态）
    public int lyricTranslatedColor=0xFFD4DEE5;// 浅灰（翻译）
    
    // ==================== 显示开关 ====================
    public boolean showHud=true;
    
    public boolean titleVisible=true;
    public boolean artistVisible=true;
    public boolean timeVisible=true;
    public boolean previousVisible=true;
    public boolean translatedVisible=true;
    
    public boolean titleShadow=true;
    public boolean lyricShadow=true;
    
    public HudAlign titleAlign=HudAlign.LEFT;
    public HudAlign lyricAlign=HudAlign.LEFT;
    
    public boolean hideWhenIdle=true;
    
    // ==================== 渐变色 ====================
    public int lyricHighlightStart=0xFF0BF45D;  // 亮绿（渐变起始色）
    public int lyricHighlightEnd=0xFF96E9AF;    // 浅绿（渐变结束色）
    
    // ==================== 编辑器颜色 ====================
    public int editorBorderColor=0x99FFFFFF;          // 半透明白 边框
    public int editorDraggingBorderColor=0xFF0BF45D;  // 亮绿（与高亮起始同色）拖动边框
    public int editorHintColor=0xFF96E9AF;             // 浅绿 底部提示
    
    // ==================== 工具方法 ====================
    
    public int backgroundArgb(){
        // With the defaults, alpha 150 (0x96) and RGB 0 combine to 0x96000000; the masks keep a
        // large alpha from spilling and stray RGB bits from overwriting it.
        return((backgroundAlpha&0xFF)<<24)|(backgroundRgb&0x00FFFFFF);
    }
    
    /**
     * Every field is copied one by one, so a new field must be added here or copies will silently
     * reset it to its default. Alignments are enum constants, so sharing them is harmless.
     */
    public HudConfig copy(){
        HudConfig c=new HudConfig();
        c.x=this.x;
        c.y=this.y;
        c.width=this.width;
        c.backgroundRgb=this.backgroundRgb;
        c.backgroundAlpha=this.backgroundAlpha;
        c.scale=this.scale;
        c.padding=this.padding;
        c.showTranslation=this.showTranslation;
        c.showPreviousLine=this.showPreviousLine;
        c.smoothScroll=this.smoothScroll;
        
        c.titleScale=this.titleScale;
        c.artistScale=this.artistScale;
        c.timeScale=this.timeScale;
        c.previousScale=this.previousScale;
        c.mainLyricScale=this.mainLyricScale;
        c.translatedScale=this.translatedScale;
        
        c.titleColor=this.titleColor;
        c.artistColor=this.artistColor;
        c.timeColor=this.timeColor;
        c.lyricPreviousColor=this.lyricPreviousColor;
        c.lyricMainColor=this.lyricMainColor;
        c.lyricTranslatedColor=this.lyricTranslatedColor;
        
        c.lyricHighlightStart=this.lyricHighlightStart;
        c.lyricHighlightEnd=this.lyricHighlightEnd;
        
        c.editorBorderColor=this.editorBorderColor;
        c.editorDraggingBorderColor=this.editorDraggingBorderColor;
        c.editorHintColor=this.editorHintColor;
        
        c.showHud=this.showHud;
        c.hideWhenIdle=this.hideWhenIdle;
        
        c.titleVisible=this.titleVisible;
        c.artistVisible=this.artistVisible;
        c.timeVisible=this.timeVisible;
        c.previousVisible=this.previousVisible;
        c.translatedVisible=this.translatedVisible;
        
        c.titleShadow=this.titleShadow;
        c.lyricShadow=this.lyricShadow;
        c.titleAlign=this.titleAlign;
        c.lyricAlign=this.lyricAlign;
        
        return c;
    }
    
    /**
     * Returns a new instance each call, so callers may change it freely.
     */
    public static HudConfig defaults(){
        return new HudConfig();
    }
}
