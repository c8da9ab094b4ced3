/*
 * Pairs a display label with one of twelve style kinds; each enum constant carries a fixed integer
 * id, running from 36 to 47 in declaration order.
 */
package com.lanmero.ai.base;

public class AIStyle {
    private AI_STYLE_TYPE type;
    private String label;

    public AIStyle(String label, AI_STYLE_TYPE type){
        this.label=label;this.type=type;
    }

    public AI_STYLE_TYPE getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public enum AI_STYLE_TYPE {
        real(36),
        cartoon(37),
        anim(38),
        comic(39),
        art(40),
        outfit(41),
        headshot(42),
        hair(43),
        portrait_bg(44),
        hair_color(45),
        model_photoshoot(46),
        model_outfit(47);

        /**
         * Set once by the constructor. It is public and not final, so callers read it directly.
         */
        public int id;
        AI_STYLE_TYPE(int id){
            this.id=id;
        }
    }
}
