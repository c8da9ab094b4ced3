package editor.options;

import com.lanmero.util.FilterCreater;

/**
 * A labelled filter option of a given type, with an icon drawable and an enabled flag.
 */
public class FilterOption {
    public FilterCreater.OptionType type;
    public String label;
    public int iconRes;
    public boolean enabled;
    public FilterOption(FilterCreater.OptionType type, String label, int iconRes, boolean enabled){
        this.type = type;
        this.label = label;
        this.iconRes = iconRes;
        this.enabled = enabled;
    }
    /**
     * Enabled defaults to true.
     */
    public FilterOption(FilterCreater.OptionType type, String label, int iconRes){
        this(type, label, iconRes, true);
    }

    /**
     * An icon of -1 (none) is used when no icon is given.
     */
    public FilterOption(FilterCreater.OptionType type, String label){
        this(type, label, -1, true);
    }

    public int getIconRes(){
        return iconRes;
    }
    public String getLabel(){return label;}
    public FilterCreater.OptionType getType(){
        return type;
    }
}
