package editor.options;

import com.lanmero.util.FilterCreater;

/**
 * A labelled filter option of a given type, with an index and an enabled flag.
 */
public class FilterOption {
    public FilterCreater.OptionType type;
    public String label;
    public int index;
    public boolean enabled;
    public FilterOption(FilterCreater.OptionType type, String label, int index, boolean enabled){
        this.type = type;
        this.label = label;
        this.index = index;
        this.enabled = enabled;
    }
    /**
     * Enabled defaults to true.
     */
    public FilterOption(FilterCreater.OptionType type, String label, int index){
        this(type, label, index, true);
    }

    /**
     * An index of -1 is used when no index is given.
     */
    public FilterOption(FilterCreater.OptionType type, String label){
        this(type, label, -1, true);
    }

    public int getIndex(){
        return index;
    }
    public String getLabel(){return label;}
    public FilterCreater.OptionType getType(){
        return type;
    }
}
